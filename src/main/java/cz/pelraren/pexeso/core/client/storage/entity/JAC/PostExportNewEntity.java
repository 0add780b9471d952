package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Answer of the JAC data import.
 */
public class PostExportNewEntity {

    private boolean proved;
    private String message;

    public boolean isProved() {
        return proved;
    }

    public String getMessage() {
        return message;
    }

}
