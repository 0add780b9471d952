package cz.pelraren.pexeso.core.client.backup;

/**
 * Description of a backup upload (sent as JSON beside the file).
 */
public class UploadBackupRequest {

    private String licence;
    private String fileName;
    private String uploadText;
    private String backup;

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUploadText(String uploadText) {
        this.uploadText = uploadText;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

}
