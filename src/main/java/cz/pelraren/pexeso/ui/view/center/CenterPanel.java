package cz.pelraren.pexeso.ui.view.center;

import android.graphics.Point;

/**
 * The centre panel of the POS screen. Screens lay their keypads out relative to its grid
 * position, which PexesoBaseFragment keeps here while the panel is shown.
 */
public class CenterPanel {

    /**
     * Grid offset of the centre panel; (0, 0) until a screen places it.
     */
    public static Point mCoords = new Point(0, 0);

    private CenterPanel() {
    }
}
