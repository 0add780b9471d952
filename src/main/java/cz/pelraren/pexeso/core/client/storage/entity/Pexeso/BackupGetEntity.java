package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer of the backup API.
 */
public class BackupGetEntity {

    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

}
