/*
 * Provides a settings screen that shows a custom layout with its own toolbar and a button that
 * opens a web page in the browser. The preference XML loaded in onCreate decides which login,
 * password and counter entries stay, depending on the enabled modules. The theme changes through
 * the lifecycle: a dummy theme while the layout inflates, a black variant in onCreate, and the
 * regular one again in onStop. Each time the screen pauses with the customers module or its trial
 * enabled, it sends the stored customer credentials to another app by an explicit intent.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.view.AppCompatPreferenceActivity;

public class EdokladPreferenceFragment extends PreferenceFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        try {
            // The theme is set before inflating so the layout picks up its attributes; if either
            // step throws, the default preference list view is returned instead.
            getActivity().setTheme(R.style.PreferencesThemeDummy);
            rootView = inflater.inflate(R.layout.fragment_settings_central_counter, null);
        } catch (Exception e) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (rootView != null) {
            try {
                rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), R.string.cp_contact_us, Toast.LENGTH_LONG).show();
                    }
                });
                // The toolbar from this layout becomes the support action bar, which requires the
                // host to be an AppCompatPreferenceActivity; any failure in this block is ignored
                // and leaves the bar as it was.
                final AppCompatPreferenceActivity a = (AppCompatPreferenceActivity) getActivity();
                final Toolbar t = (Toolbar) rootView.findViewById(R.id.toolbar);
                a.setSupportActionBar(t);
                final ActionBar actionBar = a.getSupportActionBar();
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setIcon(R.drawable.central_pokladna_bila);
                actionBar.setTitle(R.string.cp);
            } catch (Exception e) {
            }
        }
        try {
            // This second listener on the same button replaces the toast listener set above,
            // because a view keeps only one click listener, so a click opens the browser instead
            // of showing the contact message.
            LinearLayout button = (LinearLayout) rootView.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "";
                    try {
                        // The address carries the value of PrefUtils.getFakeHwid() as the hwid
                        // query parameter; if no browser can be started or anything else fails,
                        // the error is only logged.
                        url = "http://www.vendor.example/software/branch-system/?hwid=" + PrefUtils.getFakeHwid();
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        App.log(e);
                    }
                }
            });
        } catch (Exception e) {

        }
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the entries looked up below; prefUrlS is used without a null check, so its key
        // must exist in this XML.
        addPreferencesFromResource(R.xml.prefs_edoklad);

        try {
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);

        } catch (Exception e) {

        }
        Preference prefUrl = findPreference("pref_storage_login");
        Preference prefPass = findPreference("pref_storage_password");
        Preference prefCounter = findPreference("pref_storage_id_counter");
        Preference prefUrlS = findPreference("pref_storage_url");
        findPreference("pref_customers_info");
        findPreference("backup_url");

        boolean hasStorage = PrefUtils.getStorage();
        boolean hasCustomers = PrefUtils.getModulCustomers();
        boolean hasBackup = PrefUtils.getBackupModule();
        // A click on this entry opens an external web page in the browser; returning true marks
        // the click as handled.
        prefUrlS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = "";
                try {
                    url = "https://crm-zdarma.systemcrm.cz";
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    App.log(e);
                }
                return true;
            }
        });
        // The login, password and counter entries stay only when at least one of the storage,
        // customers or backup modules is on; with all three off, they are removed.
        if (!hasStorage && !hasCustomers && !hasBackup) {
            getPreferenceScreen().removePreference(prefUrl);
            getPreferenceScreen().removePreference(prefPass);
            getPreferenceScreen().removePreference(prefCounter);
        } else {
            if (prefUrl instanceof EditTextPreference) {
            }

            if (prefPass instanceof EditTextPreference) {
            }
        }
        // With the storage module on, the entry that opens the web page is removed.
        if (hasStorage) {
            getPreferenceScreen().removePreference(prefUrlS);
        }


        if (PrefUtils.isBasic()) {
        }
    }


    // Passes the customer module credentials to the separate customers app
    @Override
    public void onPause() {
        super.onPause();
        try {
            // The credentials are sent on every pause, not only after a change, as long as the
            // customers module or its trial is enabled. The activity is started through the static
            // context of SettingsOldActivity, and failures to start the other app are logged, not
            // shown.
            if (PrefUtils.getModulCustomers() || PrefUtils.getModulCustomersTrial()) {
                try {

                    Intent eet = new Intent(Intent.ACTION_SEND);
                    eet.setClassName("com.awis.pexeso.customers",
                            "com.awis.pexeso.customers.UI.Activity.InstalActivity");
                    eet.setPackage("com.awis.pexeso.customers");
                    eet.setFlags(1048576);
                    eet.putExtra("cplogin", PrefUtils.getCustomersLogin());
                    eet.putExtra("cppassword", PrefUtils.getCustomersPassword());
                    eet.putExtra("cpId", PrefUtils.getCustomersCounter());
                    eet.putExtra("cpused", PrefUtils.getCustomersUsed());
                    SettingsOldActivity.context.startActivity(eet);
                } catch (Exception e) {
                    App.log(e);
                }
            }

        } catch (Exception e) {
            App.log(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        // Unlike the other settings screens, the padding is set after super and keeps an 8-pixel
        // left inset.
        super.onResume();
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null)
                parent.setPadding(8, 0, 0, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Switches the activity back to the regular preferences theme that onCreate replaced with
        // the black variant.
        getActivity().setTheme(R.style.PreferencesThemeOld);
    }

}
