/*
 * Builds the central counter settings screen from a custom layout that has a toolbar and a link
 * button, plus preferences loaded from prefs_cp. onCreate runs before onCreateView. It reads the
 * storage, customers and backup module flags once and removes preference entries to match them.
 * Its click handlers either open a web page with the hwid as a query parameter or show a contact
 * toast. The host activity's theme is switched at several points: black in onCreate, dummy before
 * inflating, and old in onStop. On each pause while the customers module or its trial is active,
 * the stored customers credentials are sent to an external activity.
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

public class CentralCounterPreferenceFragment extends PreferenceFragment {
    public CentralCounterPreferenceFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        try {
            // The theme is set before inflating so that the layout resolves its attributes against
            // it. If either step throws, the default preference list view is returned, with no
            // toolbar and no button.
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

                // The cast requires the host to be an AppCompatPreferenceActivity. A failed cast
                // or a null action bar ends this block silently and leaves the toolbar unset.
                final AppCompatPreferenceActivity pref = (AppCompatPreferenceActivity) this.getActivity();
                pref.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
                final ActionBar ab = pref.getSupportActionBar();
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayUseLogoEnabled(true);
                ab.setIcon(R.drawable.central_pokladna_bila);
                ab.setTitle(R.string.cp);

            } catch (Exception e) {
            }
        }
        // The view with id button must be a LinearLayout. Otherwise the cast throws, the exception
        // is ignored and the toast listener stays in place.
        try {
            // replaces the toast listener set above with opening the product page
            ((LinearLayout) rootView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The hwid from PrefUtils is appended as a query parameter, so the opened
                        // page receives the device identifier.
                        String url = "http://www.pos-vendor.example/pokladni-software/pobockovy-pokladni-system-pexeso/?hwid=" + PrefUtils.getFakeHwid();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_cp);

        try {
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);

        } catch (Exception e) {
        }
        // Every key must exist in prefs_cp, because listeners are attached below without null
        // checks and removePreference is given these references.
        final Preference storageLogin = findPreference("pref_storage_login");
        final Preference storagePassword = findPreference("pref_storage_password");
        final Preference storageCp = findPreference("pref_storage_id_counter");
        final Preference storageUrl = findPreference("pref_storage_url");
        final Preference customersUrl = findPreference("pref_customers_info");
        final Preference backupUrl = findPreference("backup_url");
        // The flags are read once and captured by the click handlers, so a module change made
        // while this screen is open is not seen until the fragment is recreated.
        final boolean storageModulActive = PrefUtils.getStorage();
        final boolean modulCustomers = PrefUtils.getModulCustomers();
        final boolean backupModule = PrefUtils.getBackupModule();
        storageUrl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://crm.example"));
                    startActivity(i);
                } catch (Exception e) {
                    App.log(e);
                }
                return true;
            }
        });
        customersUrl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // When the storage module is inactive, the storage message toast is shown and
                    // then the contact toast. When it is active, the modules page opens. This
                    // handler depends on the storage flag, not on the customers flag.
                    if (!storageModulActive) {
                        Toast.makeText(App.getContext(), R.string.show_storage_dialog_mesage, Toast.LENGTH_LONG).show();
                    }
                    if (storageModulActive) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        String url = "http://www.pos-vendor.example/pokladni-software/pokladni-moduly/?hwid=" + PrefUtils.getFakeHwid();
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), R.string.cp_contact_us, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    App.log(e);
                }
                return true;
            }
        });
        backupUrl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The backup link is also gated on the storage flag. It opens the cloud backup
                    // page only when storage is active and otherwise shows the contact toast.
                    if (storageModulActive) {
                        String url = "http://www.pos-vendor.example/pokladni-software/zalohovani-na-cloud-pexeso/?hwid=" + PrefUtils.getFakeHwid();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), R.string.cp_contact_us, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    App.log(e);
                }
                return true;
            }
        });
        // The login, password and counter entries stay when any of the three modules is on. They
        // are removed only when all three flags are false.
        if (storageModulActive || modulCustomers || backupModule) {
            if (storageLogin instanceof EditTextPreference) {
                EditTextPreference et = (EditTextPreference) storageLogin;
            }
            if (storagePassword instanceof EditTextPreference) {
                EditTextPreference et = (EditTextPreference) storagePassword;
            }
        } else {
            getPreferenceScreen().removePreference(storageLogin);
            getPreferenceScreen().removePreference(storagePassword);
            getPreferenceScreen().removePreference(storageCp);
        }
        // Each link entry is removed when its own module flag is set, so a link is listed only
        // while that module is off.
        if (modulCustomers) {
            getPreferenceScreen().removePreference(customersUrl);
        }
        if (storageModulActive) {
            getPreferenceScreen().removePreference(storageUrl);
        }
        if (backupModule) {
            getPreferenceScreen().removePreference(backupUrl);
        }
        // The basic edition hides the customers link even if modulCustomers is false. Removing an
        // entry that is already gone has no effect.
        if (PrefUtils.isBasic()) {
            getPreferenceScreen().removePreference(customersUrl);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Each pause, not only the first, resends the login, password, counter id and used
            // flag through an explicit SEND intent. The static SettingsOldActivity.context must be
            // set. Any failure, such as the target app not being installed, is only logged.
            boolean customersAktive = PrefUtils.getModulCustomers() || PrefUtils.getModulCustomersTrial();
            if (customersAktive) {
                final Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setClassName("com.awis.pexeso.customers", "com.awis.pexeso.customers.UI.Activity.InstalActivity");
                sendIntent.setPackage("com.awis.pexeso.customers");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                sendIntent.putExtra("cplogin", PrefUtils.getCustomersLogin());
                sendIntent.putExtra("cppassword", PrefUtils.getCustomersPassword());
                sendIntent.putExtra("cpId", PrefUtils.getCustomersCounter());
                sendIntent.putExtra("cpused", PrefUtils.getCustomersUsed());
                SettingsOldActivity.context.startActivity(sendIntent);
            }
        } catch (Exception e) {
            App.log(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // setPadding takes raw pixels, so the parent container gets an 8 px left inset, not 8 dp.
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null)
                parent.setPadding(8, 0, 0, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // PreferencesThemeOld is restored on the host when the screen stops, replacing the black
        // or dummy theme applied by this fragment.
        getActivity().setTheme(R.style.PreferencesThemeOld);
    }
}
