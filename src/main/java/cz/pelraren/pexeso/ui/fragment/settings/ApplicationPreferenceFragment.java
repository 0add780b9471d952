/*
 * Builds the application settings screen from an XML resource, then removes the entries that do
 * not apply to the current app type, flavour flags from PrefUtils, device brand and the logged-in
 * user's role. Click handlers on the remaining entries open dialogs, write values through
 * PrefUtils and launch other activities. Between onResume and onPause the fragment listens for
 * shared-preference changes: app type, language, orientation and server IP changes clear caches
 * and relaunch InstallActivity or PexesoActivity, while layout keys only mark SettingsOldActivity
 * as changed. Static fields hold a progress dialog that makeProgres creates and that the reset
 * threads or the orientation handler close after relaunching InstallActivity.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.mc.config.MCApiCalls;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.Mode;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.install.RasterChooserActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsExtendedActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.base.BaseActivity;

import java.util.Locale;

public class ApplicationPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Raster scale captured when the fragment object is constructed; onPause compares it with the
     * current scale to tell PexesoActivity the raster changed.
     */
    private int mOriginalRaster = PrefUtils.getScale();
    private AppType mOriginalAppType = PrefUtils.getAppType();
    /**
     * Server IP captured at construction; when the server IP key changes, this earlier address is
     * the one passed to MCApiCalls.unRegister.
     */
    private String mPreviousServerIp = PrefUtils.getMCServerIp();
    /**
     * Set false each time the tablet-layout dialog opens and true by either of its buttons, so the
     * cancel listener can tell whether a button was pressed.
     */
    boolean done = false;
    /**
     * Screen orientation read in onCreate; the orientation change handler rebuilds screens only
     * when the newly stored value differs from this one.
     */
    private static String previus;
    /**
     * Progress dialog shown while screens are rebuilt; static so the static makeProgres methods
     * and the inner reset threads share the same instance.
     */
    private static MaterialDialog matt;
    /**
     * Copied from SettingsOldActivity.context during onCreate.
     */
    private static Context context;

    /**
     * Shows an indeterminate, non-cancelable wait dialog on SettingsOldActivity's UI thread;
     * getContext must return a SettingsOldActivity or the cast throws. matt is assigned when the
     * posted runnable runs, not when this method returns, and an exception while building or
     * showing leaves matt unchanged.
     */
    private static void makeProgres() {

        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                            .title(R.string.wait)
                            .content(R.string.please_wait_to_restart)
                            .progress(true, 0)
                            .cancelable(false)
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .show();
                } catch (Exception ex) {
                }
            }
        });

    }

    /**
     * Same as the other overload but with a determinate bar from 0 to max whose counts are
     * displayed, and without the content text.
     */
    private static void makeProgres(final int max) {

        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                            .title(R.string.wait)
                            .progress(false, max, true)
                            .cancelable(false)
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .show();
                } catch (Exception ex) {
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference tree must be inflated before any findPreference call below.
        addPreferencesFromResource(R.xml.prefs_application);

        // A BASIC app loses the whole "application" entry; the user-management entry below is kept
        // only for BASIC.
        if (PrefUtils.getAppType() == AppType.BASIC) {
            getPreferenceScreen().removePreference(findPreference("application"));
        }

        if (PrefUtils.getAppType() != AppType.BASIC) {
            getPreferenceScreen().removePreference(findPreference("pref_users2"));
        } else {
            findPreference("pref_users2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes Mode.USERS_FRAGMENT under the "type" extra to
                    // SettingsExtendedActivity.
                    Intent intent = new Intent(getActivity(), SettingsExtendedActivity.class);
                    intent.putExtra("type", Mode.USERS_FRAGMENT);
                    startActivity(intent);
                    return true;
                }
            });
        }


        // getActionBar returns null when the activity has no action bar; the resulting exception
        // is caught here and skips the rest of the styling.
        try {

            getActivity().getActionBar().setIcon(R.drawable.nastaveni);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

            // Theme numbers 2 to 5 pick their own toolbar drawable and any other number uses the
            // default; only theme 2 also applies PreferencesThemeAwis, every other theme gets
            // PreferencesThemeOld below.
            switch (PrefUtils.getTheme()) {

                case 2:

                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
                    getActivity().setTheme(R.style.PreferencesThemeAwis);
                    break;
                case 3:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
                    break;
                case 4:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
                    break;
                case 5:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
                    break;

                default:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;


            }

            // The title is passed through Html.fromHtml so the font tag renders it in white.
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.application) + "</font>"));
            if (PrefUtils.getTheme() != 2) getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception ex) {
        }


        // The checkbox state follows PrefUtils.isLeftPanelLeft rather than its own stored value.
        final CheckBoxPreference leftPanel = (CheckBoxPreference) findPreference("pref_central_panel_in_left_panel");
        leftPanel.setChecked(PrefUtils.isLeftPanelLeft());
        leftPanel.setOnPreferenceChangeListener(null);
        leftPanel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Flips the stored flag, then sets the checkbox from it so both agree after the
                // click.
                PrefUtils.setLeftPanelLeft(!PrefUtils.isLeftPanelLeft());
                leftPanel.setChecked(PrefUtils.isLeftPanelLeft());
                return false;
            }
        });
        context = SettingsOldActivity.context;
        // Opens a text dialog prefilled with the current note; empty input is allowed and whatever
        // is entered replaces the stored note on OK.
        findPreference("note_calculator").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.note)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setNoteCalculator(input.toString());
                            }
                        }).show();
                return false;
            }
        });
        email = (CheckBoxPreference) findPreference(PrefUtils.SEND_EMAIL_STAT);

        // The literal "00.00.0000" is treated as no email sent yet; otherwise the summary shows
        // the address and the last send date.
        if (PrefUtils.getLastEmailSend().equals("00.00.0000")) {
            email.setSummary(App.getStr(R.string.email_didnt));
        } else {

            email.setSummary("Email:" + PrefUtils.getSendEmailStatEmail()+" poslední email odeslán: " + PrefUtils.getLastEmailSend());

        }
        // Turning the option on stores true, opens the address dialog and returns true so the
        // change is accepted. Turning it off stores false and returns false, so the unchecked
        // state comes from the explicit setChecked call.
        email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if ((Boolean) newValue) {
                    PrefUtils.setSendEmailStat(true);
                    makeDialog();
                    PrefUtils.setSendEmailStat(true);
                    email.setChecked(true);
                    return true;
                } else {

                    PrefUtils.setSendEmailStat(false);
                    email.setChecked(false);

                }

                return false;
            }
        });
        // Apps that are not basic lose the logoff, email statistics, shift-end turnover print,
        // calculator style, both calculator note entries and used items.
        Preference logof = findPreference("pref_logoff");

        if (!PrefUtils.isBasic()) {

            getPreferenceScreen().removePreference(logof);
            getPreferenceScreen().removePreference(email);
            getPreferenceScreen().removePreference(findPreference("print_turnover_shift_end"));
            getPreferenceScreen().removePreference(findPreference("pref_calculator_style"));
            getPreferenceScreen().removePreference(findPreference("note_calculator"));
            getPreferenceScreen().removePreference(findPreference("note_calculator_everytime"));
            getPreferenceScreen().removePreference(findPreference("used_items"));
        }


        // Disabled when no user is logged in or the role is neither OWNER nor SERVICE;
        // hideIrrelevantPrefs, called below, also removes this entry for the same users.
        Preference reset = findPreference("pref_reset_current");
        final User user = PrefUtils.getLoggedUser();

        // Only owners and service users may reset
        if (user == null) {
            reset.setEnabled(false);
        } else {

            if (!(user.getRole() == User.UserRole.OWNER)) {
                if (!user.getRole().equals(User.UserRole.SERVICE)) {

                    reset.setEnabled(false);
                }
            }
        }

        // Snapshot compared against later orientation changes in onSharedPreferenceChanged.
        previus = PrefUtils.getScreenOrientation();

        Preference leftPanelShow = findPreference("pref_show_leftpanel");
        final Preference orientation = findPreference("pref_screen_orientation");

        // Basic apps show the login variant of the orientation title.
        if (PrefUtils.isBasic()) {
            orientation.setTitle(App.getStr(R.string.pref_screen_orientation_login));
        }
        // renderCurrentPrefValues runs first; it also drops the app-type list, then
        // hideIrrelevantPrefs removes entries by flavour and role.
        renderCurrentPrefValues();
        hideIrrelevantPrefs();

        // The central-panel-in-left-panel entry exists only in shop mode.
        if (!PrefUtils.isShop()) {
            getPreferenceScreen().removePreference(findPreference("pref_central_panel_in_left_panel"));
        }


        if (PrefUtils.getAppType() != null) {

            // GASTRO removes both the orientation and left-panel entries; the summary set after
            // removal does not reach the screen.
            if (PrefUtils.getAppType().equals(AppType.GASTRO)) {

                orientation.setEnabled(false);
                leftPanelShow.setEnabled(false);
                getPreferenceScreen().removePreference(orientation);
                getPreferenceScreen().removePreference(leftPanelShow);
                leftPanelShow.setSummary(R.string.only_in_shop);

            } else {
                orientation.setEnabled(true);
                leftPanelShow.setEnabled(true);

                // The summary here is chosen by comparing the stored orientation with the literal
                // "vertical".
                if ((PrefUtils.getScreenOrientation().equals("vertical"))) {
                    orientation.setSummary(R.string.preferences_screen_orientation_vertical);
                } else {
                    orientation.setSummary(R.string.preferences_screen_orientation_horizontal);
                }
                leftPanelShow.setSummary(R.string.preference_show_leftpanel_summary);
            }

        }


        // By the time this click listener runs, the framework has already toggled the checkbox, so
        // the dialog confirms or undoes that toggle. OK rebuilds coordinates on a worker thread
        // and relaunches setup; the negative button flips the stored flag back; cancelling without
        // a button flips only the checkbox back.
        try {
            final CheckBoxPreference panel = (CheckBoxPreference) findPreference(PrefUtils.TABLET_LAYOUT);
            panel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    done = false;
                    new MaterialDialog.Builder(SettingsOldActivity.getContext())
                            .content(R.string.panel_wearing_title)
                            .title(R.string.panel_wearing_content)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.no)
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Dialog dismissed without a choice: revert the checkbox
                                    if (!done) {
                                        panel.setChecked(!panel.isChecked());
                                        done = false;
                                    }
                                }
                            }).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            makeProgres();
                            done = true;
                            // Resyncs the box with the stored tablet-layout flag before the
                            // rebuild starts.
                            panel.setChecked(PrefUtils.isTabletLayout());

                            // The reset thread ends by starting InstallActivity and closing the
                            // progress dialog opened just above.
                            new resetCords().start();
                            SettingsOldActivity.setChanges(true);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            done = true;
                            // Reverts the stored flag the framework toggle changed, then matches
                            // the box to it.
                            PrefUtils.setTabletLayout(!PrefUtils.isTabletLayout());
                            panel.setChecked(PrefUtils.isTabletLayout());
                        }
                    }).show();

                    return false;
                }
            });

        } catch (Exception ex) {
            // Any failure while looking up or wiring the tablet-layout entry is logged and the
            // rest of setup continues.
            App.logE(ex);
        }


        // The title shows the stored long-click time in whole seconds by integer division, so a
        // stored 2500 ms displays as 2.
        final Preference timeLong = findPreference("time_to_long_click");

        timeLong.setTitle(getString(R.string.pref_prefer_to_long_click) + ": " + (PrefUtils.getLongClickInt() / 1000));

        timeLong.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.pref_prefer_to_long_click)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input(App.getStr(R.string.time_in_ms), "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // The entered number is stored in milliseconds, e.g. "3000";
                                // the title divides by 1000 to show 3. The dialog refuses empty
                                // input and shows a number keyboard, but parseInt still throws on
                                // anything that is not an integer.
                                PrefUtils.setLongClick("" + Integer.parseInt(input.toString().trim()));
                                // The title update is posted to the activity's UI thread after the
                                // new value is stored.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timeLong.setTitle(getString(R.string.pref_prefer_to_long_click) + ": " + (PrefUtils.getLongClickInt() / 1000));
                                    }
                                });
                            }
                        }).show();
                return false;
            }
        });


        // Each removal has its own try so a failure for one entry, such as the central-panel entry
        // already removed above, does not skip the others.
        if (PrefUtils.isBasic()) {
            try {
                getPreferenceScreen().removePreference(findPreference("raster_setup"));
            } catch (Exception ex) {
            }
            try {
                getPreferenceScreen().removePreference(findPreference("pref_table_screen"));
            } catch (Exception ex) {
            }
            try {
                getPreferenceScreen().removePreference(findPreference("pref_central_panel_in_left_panel"));
            } catch (Exception ex) {
            }
            try {
                getPreferenceScreen().removePreference(findPreference("pref_show_leftpanel"));
            } catch (Exception ex) {
            }
            try {
                getPreferenceScreen().removePreference(findPreference("pref_reset"));
            } catch (Exception ex) {
            }
            try {
                getPreferenceScreen().removePreference(findPreference("pref_hints"));
            } catch (Exception ex) {
            }
        }

        // On devices whose brand is exactly "SUNMI" and whose model contains "V1", the
        // "application" entry is removed.
        if (Build.BRAND.equals("SUNMI")) {

            if (Build.MODEL.contains("V1")) {
                try {
                    getPreferenceScreen().removePreference(findPreference("application"));
                } catch (Exception e) {
                }
            }
        }

        // When PrefUtils.isEetUse is true both number-line entries are hidden; failures are
        // printed and skipped.
        if (PrefUtils.isEetUse()) {
            try {
                getPreferenceScreen().removePreference(findPreference("pref_number_line_allow"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                getPreferenceScreen().removePreference(findPreference("pref_number_line"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Asks for confirmation; on OK drops the bills table data through AppStorage.dropCalBills,
        // calls MyCache.filForCal and starts InstallActivity. Returning true marks the click as
        // handled.
        findPreference("pref_drop_db_cal_bills").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.drop_pli_bills)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                AppStorage.dropCalBills();
                                MyCache.filForCal();
                                ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent((SettingsOldActivity) SettingsOldActivity.getContext(), InstallActivity.class));
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        }).show();

                return true;
            }
        });
        // Same flow as the entry above, but calls AppStorage.dropCalPLI on OK.
        findPreference("pref_drop_db_cal").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.drop_pli)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                AppStorage.dropCalPLI();
                                MyCache.filForCal();
                                ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent((SettingsOldActivity) SettingsOldActivity.getContext(), InstallActivity.class));
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        }).show();

                return true;
            }
        });
        // Non-basic apps lose this database drop entry and the calculator note entry.
        if (!PrefUtils.isBasic()) {
            try {
                getPreferenceScreen().removePreference(findPreference("pref_drop_db_cal"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                getPreferenceScreen().removePreference(findPreference("note_calculator"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The hints entry is removed for every app type.
        try {
            getPreferenceScreen().removePreference(findPreference("pref_hints"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Email statistics checkbox, assigned in onCreate and also updated from the makeDialog input
     * callback.
     */
    CheckBoxPreference email;

    /**
     * Personal mode hides the tablet layout option. Without MC the server IP and reimport entries
     * go; with MC the IP entry shows the stored address as its summary. Users who are not OWNER or
     * SERVICE lose the database drop and reset entries, both removed inside one try, so an
     * exception on the first skips the second.
     */
    private void hideIrrelevantPrefs() {


        if (PrefUtils.isPersonal()) {
            try {
                getPreferenceScreen().removePreference(findPreference(PrefUtils.TABLET_LAYOUT));
            } catch (Exception ex) {

            }
        }
        if (!PrefUtils.isMC()) {
            getPreferenceScreen().removePreference(findPreference(PrefUtils.MC_SERVER_IP));
            getPreferenceScreen().removePreference(findPreference(PrefUtils.MC_DIALOG_REIMPORT));
        } else {
            Preference mc = findPreference(PrefUtils.MC_SERVER_IP);
            if (mc instanceof EditTextPreference) {
                EditTextPreference et = (EditTextPreference) mc;
                et.setSummary(PrefUtils.getMCServerIp());
            }
        }


        final User user = PrefUtils.getLoggedUser();

        // Only owners and service users keep the destructive options
        if (user == null || (user.getRole() != User.UserRole.OWNER && user.getRole() != User.UserRole.SERVICE)) {
            try {
                getPreferenceScreen().removePreference(findPreference(PrefUtils.DROP_DATABASE));
                getPreferenceScreen().removePreference(findPreference("pref_reset_current"));
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Removes the app-type list, then shows stored values: language value and its label,
     * orientation value and summary, raster scale. Everything runs in one try that catches
     * Exception and Error, so a failure at one step skips the later ones, including the raster
     * click listener.
     */
    private void renderCurrentPrefValues() {
        try {
            PreferenceScreen rootScreen = getPreferenceScreen();

            try {
                rootScreen.removePreference((ListPreference) findPreference(PrefUtils.APP_TYPE));
            } catch (Exception e) {
            }

            Preference languagePref = findPreference(PrefUtils.APP_LANGUAGE);
            if (languagePref instanceof ListPreference) {
                ListPreference lp = (ListPreference) languagePref;

                lp.setValue(PrefUtils.getAppLanguage());
                // getEntry returns the human-readable label that matches the value just set.
                lp.setSummary(lp.getEntry());
            }

            try {
                Preference screenOrientation = findPreference(PrefUtils.SCREEN_ORIENTATION);
                if (screenOrientation instanceof ListPreference) {
                    ListPreference or = (ListPreference) screenOrientation;

                    // Any stored value other than the displ_vertical string is shown as
                    // horizontal.
                    if (PrefUtils.getScreenOrientation().equals(getString(R.string.displ_vertical))) {
                        or.setValue(getString(R.string.displ_vertical));
                        or.setSummary(R.string.vertical_view);
                    } else {
                        or.setValue(getString(R.string.displ_horizontal));
                        or.setSummary(R.string.horizontal_view);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            Preference screenDensity = findPreference(PrefUtils.RASTER);
            // Shows the scale with a dp suffix, so a stored scale of 48 reads "48 dp".
            screenDensity.setSummary(PrefUtils.getScale() + " dp");
            screenDensity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), RasterChooserActivity.class);
                    // RasterChooserActivity receives start_from_settings=true and opens without a
                    // transition animation.
                    intent.putExtra("start_from_settings", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for every changed key while registered between onResume and onPause; the branches are
     * tested in order and the first matching key wins.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {


        final Activity activity = getActivity();

        if (PrefUtils.APP_TYPE.equals(key)) {

            Preference connectionPref = findPreference(key);
            if (connectionPref instanceof ListPreference) {
                final AppType mAppType;

                final ListPreference appType = (ListPreference) connectionPref;

                // The stored value is upper-cased and mapped to an AppType constant, so "gastro"
                // becomes AppType.GASTRO; valueOf throws IllegalArgumentException for a value with
                // no matching constant.
                mAppType = AppType.valueOf(appType.getValue().toUpperCase());

                // Caches and screen configurations are cleared before the new type is stored and
                // setup is relaunched.
                AppCache.clearCache();
                MyCache.ScreenConfigHandler.dropAllScreens();
                PrefUtils.setAppType(mAppType);
                ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));

            }

        } else if (PrefUtils.COLOR_SCHEMA.equals(key)) {
            // colour schema changes need no handling here
        } else if ("pref_tablet_layout".equals(key)) {
            SettingsOldActivity.setChanges(true);
        } else if ("pref_central_panel_in_left_panel".equals(key)) {
            SettingsOldActivity.setChanges(true);
        } else if ("pref_show_leftpanel".equals(key)) {
            SettingsOldActivity.setChanges(true);
        } else if (PrefUtils.TABLET_LAYOUT.equals(key)) {
            SettingsOldActivity.setChanges(true);
        } else if (PrefUtils.MC_SERVER_IP.equals(key)) {
            // Unregisters at the address captured on construction, refreshes the summary, clears
            // the stored GCM registration id and restarts the main activity.
            MCApiCalls.unRegister(mPreviousServerIp);
            findPreference(PrefUtils.MC_SERVER_IP).setSummary(PrefUtils.getMCServerIp());
            PrefUtils.setGcmPropertyRegId(null);
            BaseActivity.startPexesoActivity(activity);
        } else if (PrefUtils.APP_LANGUAGE.equals(key)) {
            Preference langNamePref = findPreference(key);
            if (langNamePref instanceof ListPreference) {
                ListPreference lang = (ListPreference) langNamePref;
                String localeStr = lang.getValue();
                // The value must look like "language_COUNTRY", for example "en_US" gives
                // Locale("en", "US"); a value without an underscore makes temp[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] temp = localeStr.split("_");
                Locale locale = new Locale(temp[0], temp[1]);
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                conf.locale = locale;
                // The new locale is applied to the resources before InstallActivity is started.
                resources.updateConfiguration(conf, dm);

                startActivity(new Intent(getActivity(), InstallActivity.class));
            }
        } else if (PrefUtils.SCREEN_ORIENTATION.equals(key)) {
            // Updates the summary and, when the orientation differs from the value seen in
            // onCreate, shows the progress dialog and drops all screens. On the first turn a reset
            // thread matching the orientation rebuilds coordinates and the flag is cleared; later
            // turns start InstallActivity directly and close the dialog. Every exception in this
            // branch is ignored.
            try {
                String or = PrefUtils.getScreenOrientation();
                Preference langNamePref = findPreference(PrefUtils.SCREEN_ORIENTATION);
                if (langNamePref instanceof ListPreference) {
                    ListPreference lang = (ListPreference) langNamePref;


                    // Nothing is updated while no app type is stored.
                    if (!(PrefUtils.getAppType() == null)) {

                        if (or.equals(getString(R.string.displ_vertical))) {

                            lang.setSummary(R.string.vertical_view);
                        } else {
                            lang.setSummary(R.string.horizontal_view);
                        }
                        if (!or.equals(previus)) {

                            makeProgres();

                            MyCache.ScreenConfigHandler.dropAllScreens();
                            if (PrefUtils.isFirtsTurn()) {

                                if (or.equals(getString(R.string.displ_vertical))) {
                                    new resetVerCords().start();
                                } else {
                                    new resetCords().start();
                                }
                                PrefUtils.setFirstTurn(false);
                            } else {

                                ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
                                matt.setCancelable(true);
                                matt.dismiss();
                                matt.cancel();

                            }
                        }

                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Registers before super.onResume so no change made while the screen is visible is missed, and
     * clears the padding of the list's parent view.
     */
    @Override
    public void onResume() {
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null) {
                parent.setPadding(0, 0, 0, 0);
            }
        }
        super.onResume();
    }

    /**
     * Reports a raster change when the scale differs from the one captured at construction, then
     * stops listening for preference changes.
     */
    @Override
    public void onPause() {
        if (mOriginalRaster != PrefUtils.getScale()) {
            PexesoActivity.setRasterChanged(true);
        }
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    /**
     * Worker thread used after the tablet-layout confirmation and on a first horizontal turn. It
     * flags the raster change, resets stored coordinates from cache, drops cached screens, starts
     * InstallActivity and closes the progress dialog held in matt.
     */
    class resetCords extends Thread {
        @Override
        public void run() {

            PexesoActivity.setRasterChanged(true);
            AppStorage.ScreenConfigHandler.resetCoordsFromCache();
            MyCache.ScreenConfigHandler.dropAllScreens();


            ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
            super.run();

        }
    }

    /**
     * Used on a first turn to vertical; it performs the same steps as resetCords in the same
     * order.
     */
    class resetVerCords extends Thread {
        @Override
        public void run() {

            PexesoActivity.setRasterChanged(true);

            AppStorage.ScreenConfigHandler.resetCoordsFromCache();
            MyCache.ScreenConfigHandler.dropAllScreens();


            ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
            super.run();
        }
    }

    /**
     * Asks for the statistics address, prefilled with the stored one; empty input is refused. The
     * entered text is stored as is, and an input of exactly one space turns the option off again
     * and unchecks the box.
     */
    private void makeDialog() {
        new MaterialDialog.Builder(SettingsOldActivity.getContext())
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input(App.getStr(R.string.email), PrefUtils.getSendEmailStatEmail(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        PrefUtils.setSendEmailStatEmail(input.toString());
                        if (PrefUtils.getSendEmailStatEmail().equals(" ")) {

                            PrefUtils.setSendEmailStat(false);
                            email.setChecked(false);
                        }
                    }
                }).title(R.string.write_email).show();
    }

}
