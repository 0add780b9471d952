package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Detail of a JAC "authorization" or "unauthorization" action: a guest at a table identified by
 * its GUID, with the guest's name and the link to the guest's order page.
 */
public class AutorizationEntity {

    private String GUID;
    private String name;
    private String surname;
    private int table;
    private String url;

    public String getGUID() {
        return GUID;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public int getTable() {
        return table;
    }

    public String getUrl() {
        return url;
    }

}
