package cz.pelraren.pexeso.core.database;

/**
 * Enums shared between screens.
 */
public class Enum {

    /**
     * Which list the database settings screen opens (passed as the "type" extra).
     */
    public enum Mode {
        USERS_FRAGMENT, NOTES_FRAGMENT, GROUPS_FRAGMENT, SECTIONS_FRAGMENT
    }

    /**
     * How the next fragment replaces the current right pane.
     */
    public enum changeFragmentEnum {
        ADD, REPLACE, SWITCH, CLEAR, CLEARADD, CLEARREPLACE, CLEARSWITCH, NOTHING
    }
}
