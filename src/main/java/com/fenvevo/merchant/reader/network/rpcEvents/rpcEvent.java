package com.fenvevo.merchant.reader.network.rpcEvents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one JSON-RPC call: its result object, or the error (code, technical message and
 * the message meant for the user), or an I/O failure (no answer at all). Subclasses read the
 * fields of their result in {@link #parseResult(JSONObject)}.
 */
public class rpcEvent {

    public static final int ERROR_CODE_NONE = 0;
    /** No answer: the server could not be reached or the connection broke. */
    public static final int ERROR_CODE_IO = -1;
    /** The answer was not the JSON-RPC the client expects. */
    public static final int ERROR_CODE_INVALID_RESPONSE = -2;

    private int mErrorCode = ERROR_CODE_NONE;
    private String mTechnicalErrorMessage;
    private String mPrintableErrorMessage;
    private boolean mIOError;
    private JSONObject mResultObject;
    private JSONObject mErrorData;

    /**
     * Fills the event from the server's JSON-RPC answer.
     */
    public final void initFromResponse(JSONObject response) {
        JSONObject error = response.optJSONObject("error");
        if (error != null) {
            setError(error.optInt("code", ERROR_CODE_INVALID_RESPONSE), error.optString("message", null),
                    null);
            mErrorData = error.optJSONObject("data");
            if (mErrorData != null) {
                mPrintableErrorMessage = mErrorData.optString("printable_message", mPrintableErrorMessage);
            }
            if (mPrintableErrorMessage == null) {
                mPrintableErrorMessage = mTechnicalErrorMessage;
            }
            return;
        }
        JSONObject result = response.optJSONObject("result");
        if (result == null) {
            result = new JSONObject();
        }
        mResultObject = result;
        try {
            parseResult(result);
        } catch (JSONException e) {
            setError(ERROR_CODE_INVALID_RESPONSE, "Unexpected result: " + e.getMessage(), null);
        }
    }

    /**
     * Marks the call as failed without an answer.
     */
    public final void initFromIOError(String message) {
        mIOError = true;
        setError(ERROR_CODE_IO, message, null);
    }

    public final void setError(int errorCode, String technicalMessage, String printableMessage) {
        mErrorCode = errorCode;
        mTechnicalErrorMessage = technicalMessage;
        mPrintableErrorMessage = printableMessage;
    }

    /**
     * Reads the call-specific fields of a successful result.
     */
    protected void parseResult(JSONObject result) throws JSONException {
    }

    public boolean isSuccess() {
        return !mIOError && mErrorCode == ERROR_CODE_NONE;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isIOError() {
        return mIOError;
    }

    public String getTechnicalErrorMessage() {
        return mTechnicalErrorMessage;
    }

    public String getPrintableErrorMessage() {
        return mPrintableErrorMessage;
    }

    /**
     * The result object (an empty one for results without fields); null after an error.
     */
    public JSONObject getResultObject() {
        return mResultObject;
    }

    /**
     * The result as JSON text (what screens are read from); null after an error.
     */
    public String getResultString() {
        return mResultObject == null ? null : mResultObject.toString();
    }

    /**
     * The server's transaction id ("tx_id") of the result, or of the error data; may be null.
     */
    public String getTransactionId() {
        JSONObject source = mResultObject != null ? mResultObject : mErrorData;
        if (source == null || source.isNull("tx_id")) {
            return null;
        }
        return source.optString("tx_id", null);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + isSuccess() + ", errorCode=" + mErrorCode
                + ", io=" + mIOError + ", message=" + mTechnicalErrorMessage + "}";
    }
}
