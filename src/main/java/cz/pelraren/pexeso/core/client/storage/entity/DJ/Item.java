package cz.pelraren.pexeso.core.client.storage.entity.DJ;

import java.util.List;

/**
 * One item of a Dáme jídlo sub-order; the external id is the price-list item id.
 */
public class Item {

    private String externalId;
    private int count;
    private Price price;
    private List<Addition> additions;

    public String getExternalId() {
        return externalId;
    }

    public int getCount() {
        return count;
    }

    public Price getPrice() {
        return price;
    }

    public List<Addition> getAdditions() {
        return additions;
    }

    /** A price in whole crowns. */
    public static class Price {
        private int amount;
        private String currency;

        public int getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }
    }

}
