/*
 * Builds the database settings screen: it loads the preference XML, styles the action bar by
 * theme, and wires each entry either to a dialog or to SettingsExtendedActivity with a Mode extra
 * that selects what that activity shows. Which entries remain depends on two permission checks for
 * the logged-in user and on the edition flags from PrefUtils, applied in a fixed order so that
 * later steps see what earlier ones removed. As a date-set listener, it confirms a chosen date in
 * a dialog and then uses it as the cutoff for deleting old data on a background thread.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.Mode;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsExtendedActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This fragment shows database preferences only.
 */
public class DatabasePreferenceFragment extends PreferenceFragment implements DatePickerDialog.OnDateSetListener {

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        // Zeroes the padding of the container around the list so the preferences fill the host
        // edge to edge; nothing happens before the view exists.
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null)
                parent.setPadding(0, 0, 0, 0);
        }
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the entries that the lookups below rely on; a key missing from this XML makes
        // findPreference return null.
        addPreferencesFromResource(R.xml.prefs_database);
        // Styling failures, such as a host activity without an action bar, are swallowed so the
        // preference list still loads.
        try {
            getActivity().getActionBar().setIcon(R.drawable.new_0029);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            // Theme codes 2, 3, 4 and 5 map to their own toolbar drawables; all other values use
            // the default one.
            switch (PrefUtils.getTheme()) {
                case 3:
                    getActivity().getActionBar().setBackgroundDrawable(
                            App.getContext().getResources()
                                    .getDrawable(R.drawable.tool_bar_fresh));
                    break;
                case 4:
                    getActivity().getActionBar().setBackgroundDrawable(
                            App.getContext().getResources()
                                    .getDrawable(R.drawable.tool_bar_coffe));
                    break;
                case 5:
                    getActivity().getActionBar().setBackgroundDrawable(
                            App.getContext().getResources()
                                    .getDrawable(R.drawable.tool_bar_lady));
                    break;
                case 2:
                    getActivity().getActionBar().setBackgroundDrawable(
                            App.getContext().getResources()
                                    .getDrawable(R.drawable.tool_bar_awis));
                    break;
                default:
                    getActivity().getActionBar().setBackgroundDrawable(
                            App.getContext().getResources()
                                    .getDrawable(R.drawable.tool_bar));
                    break;
            }
            getActivity().getActionBar().setTitle(
                    Html.fromHtml("<font color=\"white\">"
                            + getString(R.string.preferences_category_database) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {

        }

        Preference pref = findPreference("pref_delete_demo");
        // A click asks for confirmation first; only the positive button calls deleteDemoData, and
        // the negative one just closes the dialog.
        pref.setOnPreferenceClickListener(preference -> {
            AlertDialog.Builder adb1 = new AlertDialog.Builder(getActivity());
            adb1.setTitle(getString(R.string.delete_old_data_demo))
                    .setMessage(getString(R.string.storno_content))
                    .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppStorage.deleteDemoData(getActivity());
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = adb1.create();
            alert.show();
            // Returning true marks the click as handled, so the framework does nothing further
            // with it.
            return true;
        });
        Preference pref2 = findPreference("pref_db_notes");
        pref2.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), SettingsExtendedActivity.class);
            // The Mode extra tells SettingsExtendedActivity which screen to show, here the notes
            // screen.
            intent.putExtra("type", Mode.NOTES_FRAGMENT);
            startActivity(intent);
            return true;
        });

        // The users entry needs permission 10 and the groups entry needs permission 1 for the
        // logged-in user; without it the entry is removed from the screen, and later
        // findPreference calls for that key return null.
        if (!User.hasPermission(10, PrefUtils.getLoggedUser())) {
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_USERS));
        }
        if (!User.hasPermission(1, PrefUtils.getLoggedUser())) {
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_GROUPS));
        }
        // The edition checks are independent ifs, so if more than one flag is true, their removals
        // and actions all apply in this order.
        if (PrefUtils.isGastro()) {
            // setPreferenceAction skips keys whose preference is gone, so entries removed by the
            // permission checks above get no listener.
            setPreferenceAction(PrefUtils.PREF_USERS, Mode.USERS_FRAGMENT);
            setPreferenceAction(PrefUtils.PREF_SECTIONS, Mode.SECTIONS_FRAGMENT);
            setPreferenceAction(PrefUtils.PREF_GROUPS, Mode.GROUPS_FRAGMENT);
        }
        // This branch only removes the sections entry and wires no click actions.
        if (PrefUtils.isMC())
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_SECTIONS));
        if (PrefUtils.isShop()) {
            setPreferenceAction(PrefUtils.PREF_USERS, Mode.USERS_FRAGMENT);
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_SECTIONS));
            setPreferenceAction(PrefUtils.PREF_GROUPS, Mode.GROUPS_FRAGMENT);
        }
        if (PrefUtils.isPersonal()) {
            // The users entry may already have been removed by the permission check, so its
            // removal here is wrapped in a try.
            try {
                getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_USERS));
            } catch (Exception e) {
            }
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_SECTIONS));
            setPreferenceAction(PrefUtils.PREF_GROUPS, Mode.GROUPS_FRAGMENT);
        }
        if (PrefUtils.isBasic()) {
            try {
                // Sections and groups are removed in separate tries, so a failure on one, for
                // instance a key already removed, does not stop the other.
                getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_SECTIONS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_GROUPS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setPreferenceAction(PrefUtils.PREF_USERS, Mode.USERS_FRAGMENT);
        }
    }


    /**
     * Attaches a click that starts SettingsExtendedActivity with the given Mode as the type extra;
     * a key with no preference on the screen is silently ignored.
     */
    private void setPreferenceAction(String key, final Mode type) {
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Intent intent = new Intent(getActivity(), SettingsExtendedActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }

    /**
     * Holds the most recent cleanup progress dialog; the background thread works with its own
     * captured reference, not this field.
     */
    MaterialDialog loadingDialog = null;

    @Override
    public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {

        // DatePicker months are zero-based, like those of the deprecated Date constructor, whose
        // year counts from 1900. Subtracting 1900 and passing the month unchanged therefore gives
        // the picked day, and month 0 is shown as 01 by this pattern.
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
        final String yyyy = fmt.format(new Date(year - 1900, month, dayOfMonth));
        AlertDialog.Builder adb2 = new AlertDialog.Builder(getActivity());
        adb2.setTitle(getString(R.string.delete_old_data))
                .setMessage(getString(R.string.delete_old_data_dialog) + " " + yyyy)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The progress dialog is indeterminate and cannot be cancelled, so the
                        // user waits until the deletion thread finishes.
                        loadingDialog = new MaterialDialog.Builder(getActivity())
                                .title(R.string.wait)
                                .content(R.string.please_wait_clean)
                                .progress(true, 100, false)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .autoDismiss(false)
                                .show();
                        // The activity and the dialog are captured before the thread starts, so
                        // the thread still reaches them after getActivity stops returning the
                        // activity or the field is replaced.
                        final Activity activity = getActivity();
                        final MaterialDialog dialogToClose = loadingDialog;
                        new Thread() {
                            public void run() {
                                // The cutoff passed to deleteOldData is the epoch milliseconds of
                                // local midnight at the start of the chosen day.
                                AppStorage.deleteOldData(new Date(year - 1900, month, dayOfMonth).getTime());
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Dismisses only while the dialog's window is still
                                        // attached, as shown by a non-null window token, so the
                                        // call is skipped once the screen has gone.
                                        if (dialogToClose.getWindow().getDecorView().getWindowToken() != null)
                                            dialogToClose.dismiss();
                                    }
                                });

                            }
                        }.start();

                    }
                }).setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    // Nothing happens here; the dialog closes on its own after a button click, so
                    // cancelling just skips the deletion.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        AlertDialog alert2 = adb2.create();
        alert2.show();

    }


}
