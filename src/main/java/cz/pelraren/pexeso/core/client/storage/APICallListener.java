package cz.pelraren.pexeso.core.client.storage;

import cz.pelraren.pexeso.core.client.storage.response.Response;

/**
 * Receives the outcome of a task on the main thread. The listener ends the task with
 * {@link APICallManager#finishTask(APICallTask)}.
 */
public interface APICallListener {

    /**
     * The server answered. {@code response.isError()} is true when the code was not the expected
     * one.
     */
    void onAPICallRespond(APICallTask apiCallTask, ResponseStatus responseCode, Response<?> callResponse);

    /**
     * No usable answer: the connection failed or the body could not be read.
     */
    void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseCode, Exception exception);
}
