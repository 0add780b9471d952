package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Answer of the JAC post endpoints: whether the server took the message with this id.
 */
public class PostExportEntity {

    private boolean proved;
    private int id;
    private String message;

    public boolean isProved() {
        return proved;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

}
