package cz.pelraren.pexeso.ui.activity.install;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher. Every restart of the app (after settings, restores, logout, shift end) goes
 * through it; it routes to the first screen: the install wizard on the first run (until the
 * wizard has stored the app type) or when the wizard was asked for from the settings, else the
 * point-of-sale screen. The next screen starts a new task, so nothing of the old run stays
 * behind it.
 */
public class InstallActivity extends AppCompatActivity {

    /** Formats the licence server may give the end of a licence in. */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "d.M.yyyy HH:mm:ss", "d.M.yyyy"};

    /** The running instance; static callers use it to start activities. */
    private static Activity context;

    /**
     * Whether this start is the first of a newer version than the last start; decided once per
     * process, on the first call.
     */
    private static Boolean sNewerVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_install);
        isNewerVersion();

        Intent next;
        if (PrefUtils.isFirstAppRun() || PrefUtils.isFromSettings()) {
            PrefUtils.setFromSettings(false);
            next = new Intent(this, InstallStepperActivity.class);
        } else {
            next = new Intent(this, PexesoActivity.class);
        }
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(next);
        finish();
    }

    public static Activity getContect() {
        return context;
    }

    /**
     * True when the installed version is newer than the one of the previous start (an update;
     * not the very first start). The version seen is stored, so the answer stays the same for
     * the rest of this run only.
     */
    public static synchronized boolean isNewerVersion() {
        if (sNewerVersion == null) {
            long current = currentVersionCode();
            long last = PrefUtils.getLastVersionCode();
            sNewerVersion = last > 0 && current > last;
            if (current > 0 && current != last) {
                PrefUtils.setLastVersionCode(current);
            }
        }
        return sNewerVersion;
    }

    /**
     * Stores the end of the licence as the licence server gave it; a text in none of the known
     * formats is logged and the stored end stays.
     */
    public static void setDateOfEnd(String dateEnd) {
        if (dateEnd == null || dateEnd.trim().isEmpty()) {
            return;
        }
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                Date date = parser.parse(dateEnd.trim());
                if (date != null) {
                    PrefUtils.setDateOfEnd(date.getTime());
                    return;
                }
            } catch (ParseException ignored) {
                // next format
            }
        }
        App.logE("InstallActivity", "unknown licence end date: " + dateEnd);
    }

    private static long currentVersionCode() {
        try {
            PackageManager manager = App.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(App.getContext().getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Exception e) {
            App.log(e);
            return 0;
        }
    }
}
