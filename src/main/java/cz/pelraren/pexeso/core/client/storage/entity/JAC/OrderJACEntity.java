package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Detail of a JAC "order" action: the guest (GUID, name), the table it comes from, the table it
 * goes to (-1 = the same) and whether it is a delivery.
 */
public class OrderJACEntity {

    private String GUID;
    private String name;
    private Integer table;
    private int toTable;
    private boolean deliver;

    public String getGUID() {
        return GUID;
    }

    public String getName() {
        return name;
    }

    public Integer getTable() {
        return table;
    }

    public void setTable(Integer table) {
        this.table = table;
    }

    public int getToTable() {
        return toTable;
    }

    public boolean isDeliver() {
        return deliver;
    }

}
