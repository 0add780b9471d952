package cz.pelraren.pexeso.ui.listener.view;

/**
 * A screen that takes the keys of the on-screen keypad. PexesoActivity hands it the "key" value
 * of a keypad action (type 22): the digit pressed, or a negative code for the special keys.
 */
public interface KeyboardButtonListener {

    void onKeyboardClicked(int value);
}
