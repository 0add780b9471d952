package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Time of the vendor server, in milliseconds since the epoch.
 */
public class GetTimeEntity {

    private long mtime;

    public long getMtime() {
        return mtime;
    }

}
