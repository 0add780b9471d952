package cz.pelraren.pexeso.ui.base;

import android.graphics.Point;

/**
 * A dialog of the POS screens: a button screen shown in PexesoActivity's dialog pane, which
 * zooms to the dialog's size.
 */
public abstract class PexesoDialogBaseFragment extends PexesoBaseFragment {

    /**
     * Size of the dialog in grid cells.
     */
    public abstract Point getSizeOfDialog();

    /**
     * Whether a tap beside the dialog closes it.
     */
    public boolean isCancelable() {
        return true;
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }
}
