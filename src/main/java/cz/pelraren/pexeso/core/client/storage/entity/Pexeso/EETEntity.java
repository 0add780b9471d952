package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer of the EET registry to one sale: the message uuid, the FIK when the sale was
 * registered, else the error text. In the test mode the registry answers with the error text
 * "Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat".
 */
public class EETEntity {

    private String uuid;
    private String fik;
    private String bkp;
    private String error;
    private int errorCode;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFik() {
        return fik;
    }

    public void setFik(String fik) {
        this.fik = fik;
    }

    public String getBkp() {
        return bkp;
    }

    public void setBkp(String bkp) {
        this.bkp = bkp;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
