package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer that only says whether the server took the message.
 */
public class provedUniEntity {

    private boolean proved;
    private String message;

    public boolean isProved() {
        return proved;
    }

    public String getMessage() {
        return message;
    }

}
