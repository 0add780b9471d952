package cz.pelraren.pexeso.core.client.backup;

/**
 * One backup stored on the backup server: its file name (with the time stamp) and its
 * download link.
 */
public class SingleBackupResponse {

    private String filename;
    private String link;

    public String getFilename() {
        return filename;
    }

    public String getLink() {
        return link;
    }

}
