package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Detail of a JAC "waiterCall" or "cartCall" action: the guest (GUID) and the table.
 */
public class WaiterCallEntity {

    private String GUID;
    private int table;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }

}
