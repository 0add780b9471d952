package cz.pelraren.pexeso.core.client.storage.entity;

/**
 * Confirmation of one JAC action, sent as JSON by PostConfrmRequest: whether it was accepted,
 * the action id, and for authorizations the table (-1 = none) and a bill text.
 */
public class PostConfirmEntity {

    private boolean proved;
    private int id;
    private int table;
    private String bill;

    public PostConfirmEntity() {
        table = -1;
    }

    public void setProved(boolean proved) {
        this.proved = proved;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

}
