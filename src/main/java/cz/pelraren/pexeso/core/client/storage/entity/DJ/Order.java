package cz.pelraren.pexeso.core.client.storage.entity.DJ;

import java.util.List;

/**
 * One sub-order of a Dáme jídlo order; it becomes one bill.
 */
public class Order {

    private String orderId;
    private String name;
    private String note;
    private String paymentMethod;
    private boolean alreadyPaid;
    private List<Item> items;

    public String getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public boolean getAlreadyPaid() {
        return alreadyPaid;
    }

    public List<Item> getItems() {
        return items;
    }

}
