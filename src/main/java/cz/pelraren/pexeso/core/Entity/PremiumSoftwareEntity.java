package cz.pelraren.pexeso.core.Entity;

/**
 * One premium module shown in the premium list: its name, picture, prices, the shop page and the
 * store tokens of the one-off and the subscription product. Active says whether the module is on
 * (from the settings, never set by this class).
 */
public class PremiumSoftwareEntity {

    private String name;
    private int picture;
    private String price;
    private String priceSubs;
    private String token;
    private String token_subs;
    private String url;
    private boolean active;

    public PremiumSoftwareEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceSubs() {
        return priceSubs;
    }

    public void setPriceSubs(String priceSubs) {
        this.priceSubs = priceSubs;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken_subs() {
        return token_subs;
    }

    public void setToken_subs(String token_subs) {
        this.token_subs = token_subs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
