package cz.pelraren.pexeso.core.client.storage;

/**
 * HTTP status line of an answer; code -1 when no answer came.
 */
public class ResponseStatus {

    private final int mStatusCode;
    private final String mStatusMessage;

    public ResponseStatus(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public String toString() {
        return mStatusCode + " " + mStatusMessage;
    }
}
