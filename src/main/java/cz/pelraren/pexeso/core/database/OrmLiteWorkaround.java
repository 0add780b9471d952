package cz.pelraren.pexeso.core.database;

/**
 * For entities holding values ORMLite cannot store as columns: onSave copies them into storable
 * columns before a write, onRestore rebuilds them after a read. The handlers call both around
 * their DAO calls.
 */
public interface OrmLiteWorkaround {

    void onRestore();

    void onSave();
}
