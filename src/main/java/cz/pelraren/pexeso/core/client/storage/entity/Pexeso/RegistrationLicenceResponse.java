package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * Answer to a registration: on success msg is the new licence key, otherwise the text for
 * the user.
 */
public class RegistrationLicenceResponse {

    private boolean result;
    private String msg;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

}
