package cz.pelraren.pexeso.core.cache;

import cz.pelraren.pexeso.core.App;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper to register event caches
 */
public class CacheCallbacks {

    /**
     * We need synchronized operations in this registry.
     * That we use as a lock.
     */
    private static final ReentrantLock sStateRegisterLock = new ReentrantLock();

    /**
     * We need synchronized operations in this registry.
     * That we use as a lock for listener notifications.
     */
    private static final ReentrantLock sNotifyListenersLock = new ReentrantLock();

    /**
     * Cache event update count
     */
    private static final AtomicInteger sUpdateCount = new AtomicInteger();

    /**
     * Actual event listeners
     */
    private static List<AppCacheEventListener> sEventListeners = new ArrayList<>();

    /**
     * Actual event
     */
    private static CacheEvent sActualEvent = CacheEvent.NOT_UPDATED;

    /**
     * {@code true} if the data is up to date, {@code false} otherwise.
     */
    private static volatile boolean sUpdated;

    /**
     * Increments update entity count.
     */
    private static void incrementUpdateCount() {
        try {
            sStateRegisterLock.lock();
            final int count = sUpdateCount.incrementAndGet();
            App.log("Actual cache count: " + String.valueOf(count));
            if (count >= CacheEvent.UPDATED_COUNT) {
                CacheCallbacks.setActualCacheEvent(CacheEvent.DONE);
                sUpdateCount.set(0);
            }
        } finally {
            sStateRegisterLock.unlock();
        }
    }

    /**
     * Set event as actual
     *
     * @param event actual event is notified
     */
    public static void setActualCacheEvent(CacheEvent event) {
        try {
            sStateRegisterLock.lock();
            if (event == CacheEvent.DONE) {
                sUpdated = true;
            }
            if (event == CacheEvent.UPDATE_STARTED) {
                sUpdated = false;
            }

            sActualEvent = event;

            notifyListeners(event);

            if (event.name().endsWith(CacheEvent.ENTITY_UPDATED_SUFFIX)) {
                CacheCallbacks.incrementUpdateCount();
            }

        } finally {
            sStateRegisterLock.unlock();
        }
    }

    /**
     * @return {@code true} if the data is up to date, {@code false} otherwise.
     */
    public static boolean isUpdated() {
        return sUpdated;
    }

    /**
     * @return Actual event
     */
    public static CacheEvent getActualCacheState() {
        try {
            sStateRegisterLock.lock();
            return sActualEvent;
        } finally {
            sStateRegisterLock.unlock();
        }
    }

    /**
     * Register new listener
     *
     * @param listener cache state listener
     */
    public static void registerEventListener(CacheCallbacks.AppCacheEventListener listener) {
        try {
            sNotifyListenersLock.lock();
            sEventListeners.add(listener);
        } finally {
            sNotifyListenersLock.unlock();
        }
    }

    /**
     * Unregister listener
     *
     * @param listener cache state listener to remove
     */
    public static void unRegisterEventListener(CacheCallbacks.AppCacheEventListener listener) {
        try {
            sNotifyListenersLock.lock();
            sEventListeners.remove(listener);
        } finally {
            sNotifyListenersLock.unlock();
        }
    }

    /**
     * Notify all listeners with event.
     *
     * @param event event to broadcast
     */
    private static void notifyListeners(CacheEvent event) {
        try {
            sNotifyListenersLock.lock();
            for (CacheCallbacks.AppCacheEventListener cacheEventListener : new ArrayList<>(sEventListeners)) {
                cacheEventListener.onCacheEvent(event);
            }
        } finally {
            sNotifyListenersLock.unlock();
        }
    }


    public interface AppCacheEventListener {
        void onCacheEvent(CacheEvent event);
    }
}
