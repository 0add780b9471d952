package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer of the CD key check: whether the key is valid.
 */
public class cdKeyEntity {

    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

}
