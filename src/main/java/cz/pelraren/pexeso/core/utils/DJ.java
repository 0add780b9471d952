package cz.pelraren.pexeso.core.utils;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.request.DJ.GETNewsRequest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Dáme jídlo (delivery orders): asks the service for new orders in the background. The answers
 * go to the running PexesoActivity, which caches the orders and offers them one at a time.
 */
public class DJ {

    /** Seconds between two questions. */
    public static final int INTERVAL_SECONDS = 30;

    private static Thread sAsker = null;

    private DJ() {
    }

    /**
     * Starts the asking thread unless it runs already. It asks every INTERVAL_SECONDS while the
     * module is switched on and a main screen is running, and ends when the module is switched
     * off.
     */
    public static synchronized void asyAsker() {
        if (sAsker != null && sAsker.isAlive())
            return;
        sAsker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (PrefUtils.isDJUsed()) {
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    if (activity != null) {
                        try {
                            PexesoActivity.getmAPICallManager().executeTask(new GETNewsRequest(), activity);
                        } catch (Exception e) {
                            App.logE(e);
                        }
                    }
                    try {
                        Thread.sleep(INTERVAL_SECONDS * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "dj-asker");
        sAsker.setDaemon(true);
        sAsker.start();
    }
}
