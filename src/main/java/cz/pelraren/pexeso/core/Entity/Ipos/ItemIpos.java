package cz.pelraren.pexeso.core.Entity.Ipos;

/**
 * Data of the IPOS display template "pexesoItem": the last line added and the running subtotal.
 */
public class ItemIpos {

    private String name;
    private String amount;
    private String price;
    private String subtotal;
    private String table;

    public ItemIpos() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
