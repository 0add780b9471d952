package cz.pelraren.pexeso.ui.view.button;

/**
 * Shape of a button. Stored by name (ORMLite enum column) and sent by name to Firestore
 * (toString), so the names must not change.
 */
public enum ButtonType {
    /**
     * Ordinary rectangular button with rounded corners.
     */
    SQUARE,
    /**
     * A table (bill) button on a section screen.
     */
    TABLE_SQUARE,
    /**
     * Round button.
     */
    ROUND,
    /**
     * Text field, not clickable.
     */
    TEXT
}
