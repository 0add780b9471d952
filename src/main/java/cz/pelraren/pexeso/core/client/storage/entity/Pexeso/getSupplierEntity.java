package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * A subject found in the ARES business register: name, IČO and registered address.
 */
public class getSupplierEntity {

    private String name;
    private String ic;
    private String adress;
    private String city;
    private String psc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }
}
