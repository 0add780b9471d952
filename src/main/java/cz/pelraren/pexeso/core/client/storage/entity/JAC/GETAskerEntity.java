package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Answer of the JAC check endpoint: whether the service is available, with its message.
 */
public class GETAskerEntity {

    private boolean proved;
    private String message;

    public boolean isProved() {
        return proved;
    }

    public String getMessage() {
        return message;
    }

}
