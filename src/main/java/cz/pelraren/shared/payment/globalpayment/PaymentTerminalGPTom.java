package cz.pelraren.shared.payment.globalpayment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import cz.pelraren.pexeso.core.App;

/**
 * The link to the Global Payments "GP tom" app, which turns the device itself into a card
 * terminal: the till binds to the app's service (its "SmartConnect" service) while the calculator
 * screen is open and unbinds when it closes.
 * <p>
 * The code names only the app's package, so the service is looked up in that package: the first
 * of its services that other apps may bind to. Without the app on the device there is nothing to
 * bind, and {@link #bindService2(String)} answers false (the caller then tells the user). Each
 * step is written to the GP tom log file ({@link App#logToFileTom(String)}).
 */
public class PaymentTerminalGPTom {

    private static PaymentTerminalGPTom sInstance;

    /** The application context: the service outlives the activity that asked for it. */
    private final Context context;

    private ServiceConnection connection;
    private ComponentName boundComponent;

    private PaymentTerminalGPTom(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PaymentTerminalGPTom getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PaymentTerminalGPTom(context);
        }
        return sInstance;
    }

    /**
     * Binds the SmartConnect service of the app with the given package name (creating the service
     * if needed). True when the system accepted the binding, also when it was already bound; the
     * connection itself is reported later. False when the app or a bindable service in it is
     * missing, or the system refused.
     */
    public synchronized boolean bindService2(String packageName) {
        if (connection != null) {
            App.logToFileTom("bindService: already bound to " + boundComponent);
            return true;
        }
        ComponentName component = findService(packageName);
        if (component == null) {
            return false;
        }
        ServiceConnection newConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                App.logToFileTom("onServiceConnected: " + name);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                App.logToFileTom("onServiceDisconnected: " + name);
            }

            @Override
            public void onBindingDied(ComponentName name) {
                App.logToFileTom("onBindingDied: " + name);
                unbindSmartConnectService(context);
            }

            @Override
            public void onNullBinding(ComponentName name) {
                App.logToFileTom("onNullBinding: " + name);
            }
        };
        Intent intent = new Intent();
        intent.setComponent(component);
        boolean bound;
        try {
            bound = context.bindService(intent, newConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            App.logToFileTom("bindService " + component + " refused: " + e);
            bound = false;
        }
        if (bound) {
            connection = newConnection;
            boundComponent = component;
            App.logToFileTom("bindService: binding " + component);
        } else {
            // A refused binding still has to be released.
            try {
                context.unbindService(newConnection);
            } catch (IllegalArgumentException ignored) {
            }
            App.logToFileTom("bindService: cannot bind " + component);
        }
        return bound;
    }

    /**
     * Releases the binding made by {@link #bindService2(String)}; nothing happens when there is
     * none. The given context must be the application context the binding was made with.
     */
    public synchronized void unbindSmartConnectService(Context context) {
        if (connection == null) {
            return;
        }
        Context owner = context != null ? context.getApplicationContext() : null;
        if (owner == null) {
            owner = this.context;
        }
        try {
            owner.unbindService(connection);
            App.logToFileTom("unbindService: " + boundComponent);
        } catch (IllegalArgumentException e) {
            App.logToFileTom("unbindService " + boundComponent + ": " + e);
        }
        connection = null;
        boundComponent = null;
    }

    /**
     * The first enabled service of the package that other apps may bind to; null (and a log
     * line) when the package is not installed or offers none.
     */
    private ComponentName findService(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            App.logToFileTom("bindService: no package given");
            return null;
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            App.logToFileTom("bindService: " + packageName + " is not installed");
            return null;
        }
        if (info.services != null) {
            for (ServiceInfo serviceInfo : info.services) {
                if (serviceInfo.exported && serviceInfo.enabled) {
                    return new ComponentName(serviceInfo.packageName, serviceInfo.name);
                }
            }
        }
        App.logToFileTom("bindService: " + packageName + " offers no service to bind");
        return null;
    }
}
