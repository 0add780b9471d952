package cz.pelraren.pexeso.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Starting the POS screen afresh.
 */
public class BaseActivity {

    private BaseActivity() {
    }

    /**
     * Starts PexesoActivity as the only screen of a new task (the caller's screens are closed),
     * so it is built again with the current settings. Without an activity the application
     * context starts it.
     */
    public static void startPexesoActivity(Activity activity) {
        Context context = activity != null ? activity : App.getContext();
        Intent intent = new Intent(context, PexesoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
