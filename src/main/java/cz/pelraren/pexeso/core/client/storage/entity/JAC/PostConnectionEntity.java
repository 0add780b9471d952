package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Answer of the JAC login. {@link #isToken()} returns the access token (the name is the
 * server's).
 */
public class PostConnectionEntity {

    private boolean proved;
    private String token;
    private String message;

    public boolean isProved() {
        return proved;
    }

    public String isToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

}
