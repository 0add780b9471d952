package cz.pelraren.pexeso.ui.fragment.screen;

/**
 * Edit-UI screen of an item button (action 15 on the orders screen): colour, size and image of
 * the button.
 */
public class EditPriceListItemFragment extends ButtonEditScreen {
}
