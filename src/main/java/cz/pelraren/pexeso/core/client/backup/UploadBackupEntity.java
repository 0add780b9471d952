package cz.pelraren.pexeso.core.client.backup;

/**
 * Description of a service backup upload: the licence, the device and the help request it
 * belongs to, and the password of the backup user created for the service.
 */
public class UploadBackupEntity {

    private String licence;
    private String fileName;
    private String uploadText;
    private String backup;
    private String heslo;
    private String androidVersion;
    private String pexesoVersion;
    private String deviceName;
    private String hwid;
    private String screenSize;
    private String type;
    private String description;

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

    public void setHeslo(String heslo) {
        this.heslo = heslo;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setPexesoVersion(String pexesoVersion) {
        this.pexesoVersion = pexesoVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setHwid(String hwid) {
        this.hwid = hwid;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
