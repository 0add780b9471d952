package cz.pelraren.pexeso.core;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the application context for the many static helpers that need one.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
