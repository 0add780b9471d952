package cz.pelraren.pexeso.core.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.pelraren.pexeso.core.App;

/**
 * Whether the device has a network connection now.
 */
public class NetworkingUtils {

    private NetworkingUtils() {
    }

    /** @return {@code true} when an active network is connected */
    public static boolean isOnline() {
        Context context = App.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isOnline();
    }
}
