package cz.pelraren.pexeso.core.client.storage;

import cz.pelraren.pexeso.core.client.storage.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts requests in the background and keeps track of the ones still running. The outcome of
 * each task reaches its listener on the main thread.
 */
public class APICallManager {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /** One pool for all managers: callers create a new manager for nearly every request. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "api-call-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<APICallTask> mTasks = new ArrayList<>();

    public APICallManager() {
    }

    /**
     * Runs the request in the background; the listener gets the parsed response or the error.
     */
    public void executeTask(Request request, APICallListener listener) {
        APICallTask task = new APICallTask(this, request, listener);
        synchronized (mTasks) {
            mTasks.add(task);
        }
        EXECUTOR.execute(task);
    }

    /**
     * Called by the listener when it has handled the task: the manager stops tracking it.
     */
    public void finishTask(APICallTask task) {
        if (task == null) {
            return;
        }
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }

    void taskDone(APICallTask task) {
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }
}
