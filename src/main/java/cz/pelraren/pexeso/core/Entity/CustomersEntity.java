package cz.pelraren.pexeso.core.Entity;

/**
 * A customer offered in the customer search bar: name, phone, the customer service's id and the
 * customer card number.
 */
public class CustomersEntity {

    private String name;
    private String phone;
    private String customersId;
    private String karta;

    public CustomersEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCustomersId() {
        return customersId;
    }

    public void setCustomersId(String customersId) {
        this.customersId = customersId;
    }

    public String getKarta() {
        return karta;
    }

    public void setKarta(String karta) {
        this.karta = karta;
    }

    /** The text the search bar's adapter shows and filters on. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (name != null)
            sb.append(name);
        if (phone != null && !phone.isEmpty())
            sb.append(" ").append(phone);
        if (karta != null && !karta.isEmpty())
            sb.append(" (").append(karta).append(")");
        return sb.toString().trim();
    }
}
