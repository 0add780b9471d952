package cz.pelraren.pexeso.core.Entity.DisplayPX;

/**
 * One bill line sent to the PX customer display (serialised with Gson).
 */
public class BillItemEntity {

    private int id;
    private String name;
    private String amount;
    private String price;
    private String discount;

    public BillItemEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
