package cz.pelraren.pexeso.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.ui.fragment.settings.ApplicationPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.CentralCounterPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.ContactPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.DamejidloPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.DatabasePreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.LicenseDetailFragment;
import cz.pelraren.pexeso.ui.fragment.settings.ModulsPreferences;
import cz.pelraren.pexeso.ui.fragment.settings.OrdersPaymentPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.PaymentTerminalFragment;
import cz.pelraren.pexeso.ui.fragment.settings.PremiumPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.PrintPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StatsPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StorageLocalFragment;
import cz.pelraren.pexeso.ui.view.AppCompatPreferenceActivity;

import java.util.List;

/**
 * The settings: a list of headers, one per settings screen (the preference fragments of
 * ui.fragment.settings; backups have an activity of their own). Started with
 * ":android:show_fragment" it opens that screen directly. The screens report changes that need
 * the POS screen rebuilt through setChanges; the POS screen restarts the app when it sees them.
 */
public class SettingsOldActivity extends AppCompatPreferenceActivity {

    /** The running settings; the settings screens use it for their dialogs. */
    public static Context context;

    /** A change was made that needs the app started again. */
    private static boolean sChanges = false;

    /** A backup runs for the service (support) rather than for the user. */
    private static boolean sService = false;

    private static final Class<?>[] SCREENS = {
            ApplicationPreferenceFragment.class,
            OrdersPaymentPreferenceFragment.class,
            PrintPreferenceFragment.class,
            PaymentTerminalFragment.class,
            DatabasePreferenceFragment.class,
            StatsPreferenceFragment.class,
            StorageLocalFragment.class,
            DamejidloPreferenceFragment.class,
            ModulsPreferences.class,
            CentralCounterPreferenceFragment.class,
            PremiumPreferenceFragment.class,
            ContactPreferenceFragment.class,
            LicenseDetailFragment.class,
    };

    private static final int[] TITLES = {
            R.string.application,
            R.string.preferences_category_payment,
            R.string.preferences_print,
            R.string.card_payment,
            R.string.preferences_category_database,
            R.string.preferences_category_stats,
            R.string.preferences_local_storage,
            R.string.damejidlo,
            R.string.connection_pref,
            R.string.central_counter,
            R.string.cp,
            R.string.support,
            R.string.licence_details,
    };

    public static Context getContext() {
        return context;
    }

    public static boolean isChanges() {
        return sChanges;
    }

    public static void setChanges(boolean changes) {
        sChanges = changes;
    }

    public static boolean isService() {
        return sService;
    }

    public static void setService(boolean service) {
        sService = service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        for (int i = 0; i < SCREENS.length; i++) {
            Header header = new Header();
            header.fragment = SCREENS[i].getName();
            header.titleRes = TITLES[i];
            target.add(header);
            if (SCREENS[i] == DatabasePreferenceFragment.class) {
                Header backup = new Header();
                backup.titleRes = R.string.preferences_backup;
                backup.intent = new Intent(this, BackupSettingsActivity.class);
                target.add(backup);
            }
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        for (Class<?> screen : SCREENS) {
            if (screen.getName().equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHeaderClick(PreferenceActivity.Header header, int position) {
        context = this;
        super.onHeaderClick(header, position);
    }
}
