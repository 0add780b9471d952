package cz.pelraren.pexeso.core.Entity;

import java.math.BigDecimal;

/**
 * Sales of one price-list item in a shift: the amount sold and the money taken for it.
 */
public class ItemStatEntity {

    private int priceListItemId;
    private String name;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal price = BigDecimal.ZERO;
    private BigDecimal halfPrice = BigDecimal.ZERO;
    private boolean deleted;

    public ItemStatEntity() {
    }

    public int getPriceListItemId() {
        return priceListItemId;
    }

    public void setPriceListItemId(int priceListItemId) {
        this.priceListItemId = priceListItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price == null ? BigDecimal.ZERO : price;
    }

    public BigDecimal getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(BigDecimal halfPrice) {
        this.halfPrice = halfPrice == null ? BigDecimal.ZERO : halfPrice;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
