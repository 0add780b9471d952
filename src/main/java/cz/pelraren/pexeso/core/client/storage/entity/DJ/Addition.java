package cz.pelraren.pexeso.core.client.storage.entity.DJ;

/**
 * An addition to an item of a Dáme jídlo sub-order; the external id is the price-list item id.
 */
public class Addition {

    private String externalId;
    private int count;
    private Item.Price price;

    public String getExternalId() {
        return externalId;
    }

    public int getCount() {
        return count;
    }

    public Item.Price getPrice() {
        return price;
    }

}
