package cz.pelraren.pexeso.ui.fragment.screen;

import cz.pelraren.pexeso.ui.base.action.Action;

/**
 * A screen that edits the look of one button (edit-UI mode). PexesoActivity hands it the size
 * (action 47), colour (48) and image (49) chosen, and the confirm (27) that stores the edit.
 */
public interface EditUIComponents {

    /** Stores the edited button. */
    void editButton(Action action);

    /** size_x / size_y: the new size in grid cells. */
    void setSelectedSize(Action action);

    /** color: the name of the new ColorPalette. */
    void setSelectedColor(Action action);

    /** image: drawable resource id, -1 for none. */
    void setImage(Action action);
}
