package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer of the e-mail service.
 */
public class EmailEntity {

    private boolean ok;
    private String message;

    public boolean getOk() {
        return ok;
    }

    public String getMessage() {
        return message;
    }

}
