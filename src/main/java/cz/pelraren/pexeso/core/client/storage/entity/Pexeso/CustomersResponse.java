package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * A customer of the on-line customer register.
 */
public class CustomersResponse {

    private int id;
    private String jmeno;
    private String prijmeni;
    private String email;

    public int getId() {
        return id;
    }

    public String getJmeno() {
        return jmeno;
    }

    public String getPrijmeni() {
        return prijmeni;
    }

    public String getEmail() {
        return email;
    }

}
