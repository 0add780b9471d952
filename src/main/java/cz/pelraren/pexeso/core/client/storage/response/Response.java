package cz.pelraren.pexeso.core.client.storage.response;

/**
 * Result of one request: either the parsed object, or an error with its kind and text.
 *
 * @param <T> type of the parsed object
 */
public class Response<T> {

    public enum ErrorType {
        /** The server answered with another code than the request expects. */
        HTTP_STATUS,
        /** The body was there but did not hold what the request expects. */
        INVALID_DATA
    }

    private final T mResponseObject;
    private final ErrorType mErrorType;
    private final String mErrorMessage;

    public Response(T responseObject) {
        mResponseObject = responseObject;
        mErrorType = null;
        mErrorMessage = null;
    }

    public Response(ErrorType errorType, String errorMessage) {
        mResponseObject = null;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
    }

    public boolean isError() {
        return mErrorType != null;
    }

    public T getResponseObject() {
        return mResponseObject;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return isError() ? "Response{error " + mErrorType + ": " + mErrorMessage + "}"
                : "Response{" + mResponseObject + "}";
    }
}
