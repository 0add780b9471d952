package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

/**
 * Sends again the SOAP message of a sale the EET registry has not confirmed yet. Its answer only
 * marks the stored record as sent, so it has its own class.
 */
public class RePostEET extends PostEET {

    /** A repeated message is not bound to the 2 s limit of the on-line mode. */
    private static final int TIMEOUT = 30000;

    public RePostEET(String envelope, boolean production) {
        super(envelope, production);
    }

    @Override
    public int getTimeout() {
        return TIMEOUT;
    }
}
