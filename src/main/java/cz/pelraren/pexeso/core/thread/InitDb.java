package cz.pelraren.pexeso.core.thread;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Creates the starting database in the background while PexesoActivity shows its "creating
 * database" dialog: the VAT rates and the service user and starter data on the first run, the
 * best-seller groups, and the basic (calculator) data, each only when its flag says it is still
 * missing. Then it marks the work DONE and closes the dialog, whose dismiss listener builds the
 * caches.
 */
public class InitDb {

    public InitDb() {
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                onPostExecute();
            }
        }, "InitDb").start();
    }

    void doInBackground() {
        try {
            if (PrefUtils.isFirstRunDb()) {
                AppStorage.initVatDatabase();
                AppStorage.initServiceWorker();
                AppStorage.initializeWithData();
                PrefUtils.setFirstRunDb(false);
            }
            if (!PrefUtils.isBestSellersCrealed()) {
                AppStorage.makeBestSellerGroups();
                PrefUtils.setBestSellersCrealed(true);
            }
            if (!PrefUtils.isInitBasicDone()) {
                AppStorage.initBasicDB();
                PrefUtils.setInitBasic(true);
            }
        } catch (Exception e) {
            App.log(e);
        }
        PrefUtils.setDONE(true);
    }

    void onPostExecute() {
        PexesoActivity.killProgres = true;
        try {
            PexesoActivity.dismistakeProgress();
        } catch (Exception e) {
            App.log(e);
        }
    }
}
