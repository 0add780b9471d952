/*
 * Runs the backup settings screen. It lets the user pick one export destination (cloud, internal
 * or an external folder), the backup interval and the monthly cloud-backup agreement, starts
 * exports on a background thread, and imports the backup chosen from a list. Export runs through
 * the nested Export thread, which closes the shared progress dialog when it ends. Import runs on
 * mBackupThread: AppStorage.loadBackup gets this fragment and reports each step through
 * increaseCounter and each failure through processException. Static fields (the last fragment, the
 * progress dialog, counter and totalCount, and three rows) are shared across instances, so
 * onCreatePreferences must run before setSumary or the static progress helpers are used.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportFile;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.backup.ImportFile;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.backup.AvailableBackupsResponse;
import cz.pelraren.pexeso.core.client.backup.BackupApiCalls;
import cz.pelraren.pexeso.core.client.backup.SingleBackupResponse;
import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.configuration.PexesoLicenceRestrictionsUtils;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.BackupSettingsActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.NumberPickerDialog;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Preference fragment that listens for shared-preference changes, which start imports and switch
 * destinations, and for clicks on the export row and the three destination switches.
 */
public class BackupPreferenceFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {

    /**
     * Temporary "loading" row shown while an import runs; it is replaced on the next import and
     * removed when an import error is shown.
     */
    private Preference mStatusPref;
    Preference buy;

    /**
     * Backup-module licence flag. The constructor sets it from the licence restrictions, and
     * onCreatePreferences overwrites it from PrefUtils. It gates the interval choice, the
     * shift-end switch and cloud export.
     */
    private boolean mFullModule;

    /**
     * Thread that reads and loads the selected backup; a new one is created for each import.
     */
    public Thread mBackupThread;

    private
    ImportFile mImport;
    private
    ExportFile mBackup;

    private AtomicInteger mAllBackupItems;

    /**
     * Working asynchronous task.
     */
    private AsyncTask<Void, Void, AvailableBackupsResponse> mCurrentTask;

    /**
     * Returns the fragment last stored by onCreatePreferences or setFragment, which the static
     * progress helpers use to reach an activity.
     */
    public static BackupPreferenceFragment getFragment() {
        return fragment;
    }

    private AtomicInteger mCurrentItems = new AtomicInteger();

    /**
     * Fills mFullModule early so it has a value even on instances that never reach
     * onCreatePreferences, such as the ones created only to call setSumary.
     */
    public BackupPreferenceFragment() {
        mFullModule = PexesoLicenceRestrictionsUtils.hasFullModule(LicenceResponse.AppModule.BACKUP);
    }

    /**
     * Date format used for listing available backups.
     */
    private final static SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("HH:mm, dd MMMM yyyy");


    /**
     * Set to true once an import reaches totalCount steps; it is never reset here.
     */
    private static boolean done = false;
    /**
     * Number of import progress steps counted so far; it is reset to 0 when an import starts and
     * again when it completes.
     */
    private static int counter = 0;
    static BackupPreferenceFragment fragment;

    /**
     * The single progress dialog shared by all makeProgress variants, the import and the export.
     * Each new dialog replaces this reference, and dismistakeProgress closes whichever one is
     * current.
     */
    private static MaterialDialog matt;

    /**
     * The number of progress steps an import must report before it counts as finished. It is
     * lowered in processException and restored when an import starts.
     */
    private static final int IMPORT_STEPS = 43;
    /**
     * Step target for the current import. It is set back to IMPORT_STEPS at each import start and
     * lowered by one per failure in processException, so failed steps still let the counter reach
     * the target. With 43 steps and two failures, 41 increments finish the import.
     */
    static private int totalCount= IMPORT_STEPS;
    /**
     * These rows are static so that setSumary, called on any instance, updates the rows of the
     * screen that is currently built.
     */
    private static Preference interval;
    private static Preference preference;
    private static Preference export;


    public static void setFragment(BackupPreferenceFragment fragment) {
        BackupPreferenceFragment.fragment = fragment;
    }

    /**
     * The three destination switches are kept mutually exclusive in onPreferenceClick; shiftEnd is
     * only disabled for unlicensed users.
     */
    SwitchPreferenceCompat shiftEnd;
    SwitchPreferenceCompat cloud;
    SwitchPreferenceCompat internal;
    SwitchPreferenceCompat external;


    /**
     * Builds the screen, fills the import list, wires click listeners and the licence
     * restrictions, then writes the summaries. The static rows must be assigned before the final
     * setSumary call, which dereferences them.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {


        addPreferencesFromResource(R.xml.prefs_backup);
        // Runs right after the XML is inflated, because it needs the import ListPreference from
        // that resource.
        renderCurrentPrefValues();
        fragment = BackupPreferenceFragment.this;
        mFullModule = PrefUtils.getBackupModule();



        // The partial-backup switch mirrors the stored flag and is removed from the screen for any
        // logged user whose role is not SERVICE.
        SwitchPreferenceCompat partly = (SwitchPreferenceCompat)findPreference("pref_backup_partly");
        partly.setChecked(PrefUtils.isBackupPartly());

        if (PrefUtils.getLoggedUser().getRole()!= User.UserRole.SERVICE){
            getPreferenceScreen().removePreference(partly);
        }

        // Clicking the interval row opens a number picker inside a MaterialDialog; the value is
        // read back from NumberPickerDialog when OK is pressed.
        getPreferenceManager().findPreference("pref_backup_interval").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                new MaterialDialog.Builder(BackupSettingsActivity.getContext())
                                .title(R.string.dialog_backup_interval)
                                .customView(NumberPickerDialog.onCreateDialogView(BackupSettingsActivity.getContext()), false)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Licensed users store the picked number of days. The summaries
                                // are refreshed through a fresh instance, which works because
                                // setSumary writes only to the static rows.
                                if (mFullModule){
                                    PrefUtils.setBackupInterval(NumberPickerDialog.getInaValue2());
                                    new BackupPreferenceFragment().setSumary();
                                }

                                else {
                                    // Without the module, the choice is discarded: a toast is
                                    // shown and the interval is forced to 30 days.
                                    Toast.makeText(App.getContext(),R.string.paid_bachup,Toast.LENGTH_SHORT).show();
                                    PrefUtils.setBackupInterval(30);
                                }
                            }


                        })
                        .show();

                // Returning true marks the click as handled.
                return true;
            }
        });

        // Agreement dialog: OK stores agreement plus the current agreement time, No stores
        // refusal, and the neutral Cancel button changes nothing. Any exception while building the
        // dialog is swallowed.
        getPreferenceManager().findPreference("pref_monthly_backup_agreement").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {

                    new MaterialDialog.Builder(BackupSettingsActivity.getContext())
                            .title(R.string.dialog_monthly_backup_agreement_message)

                            .positiveText(R.string.ok)
                            .negativeText(R.string.no)
                            .neutralText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    PrefUtils.setAgreeWithMonthlyBackup(true);
                                    // The stored agreement time is the date setSumary prints and
                                    // compares against the last monthly backup time.
                                    PrefUtils.setBackupAgreementTime();
                                    new BackupPreferenceFragment().setSumary();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    PrefUtils.setAgreeWithMonthlyBackup(false);
                                    new BackupPreferenceFragment().setSumary();
                                }

                            })
                            .show();

                } catch (Exception e) {
                }
                return true;
            }
        });

        // Caches the rows that setSumary writes to; they must exist before setSumary runs below.
        interval = getPreferenceManager().findPreference("pref_backup_interval");
        cloud = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_CLOUD);
        internal = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_INTERNAL);
        external = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL);
        shiftEnd = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_SHIFT_END);

        // Export clicks go to this fragment's onPreferenceClick, which starts the export.
        export = getPreferenceManager().findPreference(PrefUtils.DB_EXPORT);
        export.setOnPreferenceClickListener(this);


        // Provisional summary showing the current destination; setSumary at the end of this method
        // replaces it.
        export.setSummary(App.getStr(R.string.backup_export_summary) + PrefUtils.getExportDestination().toString());

        getPreferenceManager().findPreference(PrefUtils.BACKUP_TYPE_CLOUD).setOnPreferenceClickListener(this);
        getPreferenceManager().findPreference(PrefUtils.BACKUP_TYPE_INTERNAL).setOnPreferenceClickListener(this);
        getPreferenceManager().findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL).setOnPreferenceClickListener(this);



        // Without the module, the shift-end backup switch is locked with an explanatory summary.
        if (!mFullModule){
            shiftEnd.setEnabled(false);
            shiftEnd.setSummary(R.string.shift_end_backup_summary);

            try {
                // First tries to put the free-version notice in the action bar title. If that
                // throws, the notice goes into the category summary instead, and a second failure
                // is ignored.
                getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.free_backup) + "</font>"));
            } catch (Exception e) {
                try {
                    PreferenceCategory cat = (PreferenceCategory) getPreferenceManager().findPreference("pref_finance_category");
                    cat.setSummary(R.string.free_backup);
                } catch (Exception e1) {
                }
            }
        }

        preference = getPreferenceManager().findPreference(PrefUtils.MONTHLY_BACKUP_AGREEMENT);
        setSumary();


    }


    /**
     * Shows a determinate dialog with maximum i on the stored fragment's UI thread, closing any
     * dialog shown before it. The fragment must have been stored first, or getFragment returns
     * null.
     */
    public static void makeProgress(final int i) {
        getFragment().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismistakeProgress();
                matt = new MaterialDialog.Builder(BackupPreferenceFragment.getFragment().getContext())
                        .title(R.string.wait)
                        .content(R.string.please_wait_to_restart)
                        .progress(false, i, true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });

    }
    /**
     * Indeterminate "please wait" dialog built on the activity held statically by
     * BackupSettingsActivity; it does not close an earlier dialog before replacing the reference.
     */
    public static void makeProgress() {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(BackupSettingsActivity.getContext())
                        .title(R.string.wait)
                        .content(R.string.please_wait_to_restart)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });

    }
    /**
     * Indeterminate dialog shown while an export runs; Export closes it on both success and
     * failure.
     */
    public static void makeProgress1() {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(BackupSettingsActivity.getContext())
                        .title(R.string.wait)
                        .content(R.string.export_in_progress)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });

    }

    /**
     * Closes the current dialog. It is made cancelable first because every dialog here is built
     * non-cancelable. If no dialog was ever shown, matt is null and the resulting exception is
     * swallowed.
     */
    public static void dismistakeProgress(){
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        }
        catch (Exception e){
        }
    }





    /**
     * Rewrites three summaries: the interval row, the agreement row and the export row. It reads
     * only PrefUtils and the static rows, so it works on any instance once onCreatePreferences has
     * run.
     */
    public void setSumary() {

        preference.setTitle(App.getStr(R.string.dialog_monthly_backup_agreement) + " - PEXESO CLOUD");
        StringBuilder b = new StringBuilder();
        // Joins the strings with single spaces. An interval of 30 yields the "every" text, then
        // 30, then the "days" and "inTo" texts.
        b.append(App.getStr(R.string.every))
        .append(" ")
        .append(PrefUtils.getBackupInterval())
        .append(" ")
        .append(App.getStr(R.string.days))
        .append(" ")
        .append(App.getStr(R.string.inTo));
        interval.setSummary(b.toString());

        // When agreed, the summary shows the agreement date and adds the last monthly backup date
        // only if that backup is newer than the agreement.
        if (PrefUtils.getAgreeWithMonthlyBackup()) {

            long lastBackup = PrefUtils.getLastMonthlyBackupTime();
            StringBuilder sb = new StringBuilder();
            sb.append(App.getStr(R.string.agree_automatic_backup))
                    .append(" ");

            long backuptime = PrefUtils.getBackupAgreementTime();
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            Date date = new Date();
            date.setTime(backuptime);
            sb.append(df.format(date));

            // With an agreement time of 1000 and a last backup at 5000, both dates are shown. With
            // a last backup of 0, meaning none yet, only the agreement date appears.
            if (backuptime < lastBackup){

                sb.append(" ")
                        .append(App.getStr(R.string.last_backup_done))
                        .append(" ");

                Date bacDate = new Date();
                bacDate.setTime(lastBackup);
                sb.append(df.format(bacDate));
            }
            preference.setSummary(sb.toString());
        } else {
            preference.setSummary(App.getStr(R.string.text_disagree));
        }
        // Shown when either timestamp is non-zero, and then the newer one wins. If neither backup
        // exists (0), the click prompt shows.
        if (!(PrefUtils.getLastBackup()==0)||!(PrefUtils.getLastMonthlyBackupTime()==0)){
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            Date date = new Date();
            // If both timestamps are equal, the monthly backup time is used.
            if (PrefUtils.getLastBackup() > PrefUtils.getLastMonthlyBackupTime()){
                date.setTime(PrefUtils.getLastBackup());
            }else {
                date.setTime(PrefUtils.getLastMonthlyBackupTime());
            }
            // The summary ends with the stored type of the last export, which onPreferenceClick
            // records before each export attempt.
            export.setSummary(App.getStr(R.string.last_backup) +" "+ df.format(date)+" "+ App.getStr(R.string.on) +" "+PrefUtils.getTypefLastExport());
        }else{
            export.setSummary(App.getStr(R.string.click_for_export));
        }

    }

    /**
     * Init all values of preferences with custom values and changes visibility of some preference.
     */
    @SuppressWarnings("deprecation")
    public void renderCurrentPrefValues() {

        ListPreference mListPreference = (ListPreference) findPreference(PrefUtils.DB_IMPORT);
                    // Local destinations list backup files synchronously. For the cloud
                    // destination, the list stays disabled until a background fetch fills it.
                    if (PrefUtils.getExportDestination() != ExportDestination.CLOUD) {
                try {

                    final File[] availableBackups = ExportUtils.getAvailableBackups();

                    // No files found, or any exception while listing them, leaves the import list
                    // disabled.
                    if (availableBackups == null || availableBackups.length == 0) {
                        mListPreference.setEnabled(false);
                    } else {
                        // Clears the stored import choice before the list gets new entries.
                        PrefUtils.unsetImportDB();
                        mListPreference.setEnabled(true);

                        /* Parse backups timestamp */
                        List<String> entries = new ArrayList<>();
                        List<String> entryValues = new ArrayList<>();
                        // A file whose name yields no timestamp is skipped entirely. Both lists
                        // grow only after the timestamp parses, so labels and values stay aligned
                        // by index.
                        for (File file : availableBackups) {
                            try {
                                final Date date = new Date(ExportUtils.extractTimestamp(file.getName()));
                                // The entry value is the absolute path; onSharedPreferenceChanged
                                // passes it to ExportUtils.importDatabaseFile when chosen.
                                entryValues.add(file.getAbsolutePath());
                                entries.add(DATETIME_FORMAT.format(date));
                            } catch (Exception ignored) {
                            }
                        }

                        mListPreference.setEntries(entries.toArray(new String[entries.size()]));
                        mListPreference.setEntryValues(entryValues.toArray(new String[entryValues.size()]));
                    }
                } catch (Exception e) {
                    App.log(e);

                    mListPreference.setEnabled(false);
                }
            } else {

                // The list is disabled before the fetch. When offline, the method returns early,
                // and the list stays disabled without any task being started.
                mListPreference.setEnabled(false);
                if (NetworkingUtils.isOffline()) {
                    Toast.makeText(getActivity(), R.string.error_cannot_perform_action_offline, Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(getActivity(), App.getStr(R.string.notification_fetching_data_from_cloud), Toast.LENGTH_LONG).show();

                // The network call runs in doInBackground, and the list is filled in onPostExecute
                // on the UI thread. The task is kept so onDestroyView can cancel it.
                mCurrentTask = new AsyncTask<Void, Void, AvailableBackupsResponse>() {
                    @Override
                    protected AvailableBackupsResponse doInBackground(Void... params) {
                        return BackupApiCalls.getAvailableBackupsSync();
                    }



                    @Override
                    protected void onPostExecute(AvailableBackupsResponse backupsResponse) {
                        super.onPostExecute(backupsResponse);
                        // A null response, a null backup list or an empty list all leave the
                        // import list disabled.
                        if (backupsResponse==null || backupsResponse.getSingleBackupResponse()==null || backupsResponse.getSingleBackupResponse().size()<=0){
                            mListPreference.setEnabled(false);
                        } else {
                            try {
                                PrefUtils.unsetImportDB();
                                mListPreference.setEnabled(true);

                                /* Parse backups timestamp */
                                List<String> entries = new ArrayList<>();
                                List<String> entryValues = new ArrayList<>();
                                for (SingleBackupResponse backup : backupsResponse.getSingleBackupResponse()) {
                                    try {
                                        final Date date = new Date(ExportUtils.extractTimestamp(backup.getFilename()));
                                        // For cloud backups the entry value is the backup's link
                                        // rather than a file path, and it becomes the import path.
                                        entryValues.add(backup.getLink());
                                        entries.add(DATETIME_FORMAT.format(date));
                                    } catch (Exception e) {
                                        App.log(e);
                                    }
                                }

                                mListPreference.setEntries(entries.toArray(new String[entries.size()]));
                                mListPreference.setEntryValues(entryValues.toArray(new String[entryValues.size()]));
                            } catch (Exception e) {
                                App.log(e);
                                mListPreference.setEnabled(false);
                            }
                        }
                    }
                };
                // Runs on the thread-pool executor instead of the default serial one, so it does
                // not queue behind other AsyncTasks.
                mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
    }



    /**
     * Posts the toast to the activity's UI thread, so it can be called from the export thread.
     */
    private static void toastMaker(final String message) {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BackupSettingsActivity.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Export destinations; NONE is stored whenever the switch for the current destination is
     * turned off. onSharedPreferenceChanged maps list values onto these names with valueOf after
     * upper-casing.
     */
    public enum ExportDestination{INTERNAL, EXTERNAL, CLOUD, NONE}


    /**
     * Handles the export row and the three destination switches, and returns false for any other
     * key so default handling continues.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (PrefUtils.DB_EXPORT.equals(preference.getKey())) {

            // A cloud export needs the network, so offline the click only shows a toast.
            if (PrefUtils.getExportDestination() == ExportDestination.CLOUD && NetworkingUtils.isOffline()) {
                Toast.makeText(getActivity(), R.string.error_cannot_perform_action_offline, Toast.LENGTH_LONG).show();
                return true;
            }

            // The export type is recorded before the licence check, even when the buy dialog then
            // stops the export.
            PrefUtils.setTypeOfLastexport();
            // Unlicensed users may export to the cloud only when ExportUtils reports a monthly
            // export as due; otherwise the purchase dialog opens.
            if (!mFullModule && !ExportUtils.shouldExecuteMonthlyExport() &&PrefUtils.getExportDestination() == ExportDestination.CLOUD){
                showBuyModuleDialog();
                return true;
            }
            // The dialog is shown before the thread starts, and Export closes it when it finishes.
            makeProgress1();
            new Export().start();



            return true;
        }

        String key = preference.getKey();

        if (PrefUtils.BACKUP_TYPE_CLOUD.equals(key)) {

            // isChecked already reports the new state, since the switch toggles itself before its
            // click listener runs. Checking one destination unchecks the other two; unchecking
            // stores NONE.
            if (cloud.isChecked()) {
                PrefUtils.setExportDestination(ExportDestination.CLOUD);
                SwitchPreferenceCompat intern = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_INTERNAL);
                SwitchPreferenceCompat ext = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL);
                intern.setChecked(false);
                ext.setChecked(false);

                // Reloads the import list, because backups are listed from the newly chosen
                // destination.
                renderCurrentPrefValues();
            } else {
                PrefUtils.setExportDestination(ExportDestination.NONE);
            }
            return true;
        }

        if (PrefUtils.BACKUP_TYPE_INTERNAL.equals(key)) {

            if (internal.isChecked()) {
                PrefUtils.setExportDestination(ExportDestination.INTERNAL);
                SwitchPreferenceCompat pexesoCloud = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_CLOUD);
                SwitchPreferenceCompat ext = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL);
                pexesoCloud.setChecked(false);
                ext.setChecked(false);
                renderCurrentPrefValues();
            } else {
                PrefUtils.setExportDestination(ExportDestination.NONE);
            }
            return true;
        }

        if (PrefUtils.BACKUP_TYPE_EXTERNAL.equals(key)) {

            if (external.isChecked()) {
                PrefUtils.setExportDestination(ExportDestination.EXTERNAL);
                SwitchPreferenceCompat pexesoCloud = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_CLOUD);
                SwitchPreferenceCompat extUsb = (SwitchPreferenceCompat)findPreference(PrefUtils.BACKUP_TYPE_INTERNAL);
                pexesoCloud.setChecked(false);
                extUsb.setChecked(false);
                renderCurrentPrefValues();

                // For external storage, a folder chooser also opens on the hosting activity,
                // starting in the public Downloads directory.
                new FolderChooserDialog.Builder((BackupSettingsActivity)BackupSettingsActivity.getContext())
                        .chooseButton(R.string.choose)  // changes label of the choose button
                        .initialPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())  // changes initial path, defaults to external storage directory
                        .tag("optional-identifier")
                        .show((BackupSettingsActivity)BackupSettingsActivity.getContext());
            } else {
                PrefUtils.setExportDestination(ExportDestination.NONE);
            }
            return true;
        }


        return false;
    }



    /**
     * Purchase prompt: Yes opens the module's shop page in a browser with the licence key as a
     * query parameter, logging any failure, and No just closes the prompt.
     */
    private void showBuyModuleDialog() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_licence_not_purchased)
                .setMessage(R.string.error_licence_not_purchased_text)
                .setPositiveButton(R.string.exit_app_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("http://www.shop.example/backup-module/?hwid=" + PrefUtils.getLicenceKey())));
                        } catch (Exception ignored) {
                            App.log(ignored);
                        }
                    }
                })
                .setNegativeButton(R.string.exit_app_dialog_no, null)
                .setCancelable(true)
                .show();
    }



    /**
     * Only called between onResume and onPause, when the listener is registered. Picking an import
     * entry starts an import; the other keys change the destination or refresh the agreement
     * summary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PrefUtils.DB_IMPORT.equals(key)) {
            final Preference preference = findPreference(key);
            if (preference instanceof ListPreference) {
                // The value is either a local file path or a cloud link, depending on how
                // renderCurrentPrefValues filled the list.
                final String importPath = ((ListPreference) preference).getValue();

                PrefUtils.setEetDatesFixed(false);
                Toast.makeText(getActivity(), R.string.notification_import_in_progress, Toast.LENGTH_LONG).show();

                // Drops the status row left by a previous import before adding a new one.
                if (mStatusPref != null) {
                    getPreferenceScreen().removePreference(mStatusPref);
                }

                // Replaces any current dialog with a non-cancelable determinate one whose maximum
                // is totalCount; increaseCounter advances it by one per step.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismistakeProgress();
                        matt = new MaterialDialog.Builder(getActivity())
                                .title(R.string.wait)
                                .content(R.string.please_wait_to_restart)
                                .progress(false, totalCount, false)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .autoDismiss(false)
                                .show();
                    }
                });

                mStatusPref = new Preference(getActivity());
                mStatusPref.setSummary(R.string.notification_loading_backup_file);
                mStatusPref.setTitle(R.string.loading);
                getPreferenceScreen().addPreference(mStatusPref);
                // The counter and target are reset, and the first step is counted at once. After
                // this call, the counter reads 1 of 43.
                counter = 0;
                totalCount = IMPORT_STEPS;
                increaseCounter();

             // Waits 2 seconds, reads the backup, then loads it into storage. The loader receives
             // this fragment and reports progress and failures back through increaseCounter and
             // processException.
             mBackupThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The licence key and fake HWID are saved before the import and written
                        // back after it, whether it succeeded or failed, so the values held before
                        // the import are what remain.
                        String licencekey = PrefUtils.getLicenceKey();
                        String fakeHWID = PrefUtils.getFakeHwid();
                        try {

                            mImport = ExportUtils.importDatabaseFile(importPath, false);

                            // Loading is skipped entirely when PrefUtils reports service mode.
                            if (!PrefUtils.isSerivice()) {
                                if (allowLoadBackup(mImport)) {
                                    AppStorage.loadBackup(mImport, BackupPreferenceFragment.this);
                                }
                            }
                        } catch (Exception e) {
                            // If reading or loading throws, the dialog is closed, storage is reset
                            // and InstallActivity is started through the activity context
                            // statically held by SettingsOldActivity.
                            dismistakeProgress();
                            ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppStorage.reset();
                                    ((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
                                }
                            });
                        }

                        PrefUtils.setLicenceKey(licencekey);
                        PrefUtils.setFakeHWID(fakeHWID);

                    }
                });
                mBackupThread.start();
            }



        } else if (PrefUtils.DB_EXPORT_DESTINATION.equals(key)) {
            // The list value must be an ExportDestination name in any letter case, since it is
            // upper-cased and passed to valueOf; the import list is then rebuilt for that
            // destination.
            final Preference preference = findPreference(key);
            if (preference instanceof ListPreference) {
                PrefUtils.setExportDestination(ExportDestination.valueOf(((ListPreference) preference).getValue().toUpperCase()));

               renderCurrentPrefValues();
            }
        } else if (PrefUtils.MONTHLY_BACKUP_AGREEMENT.equals(key)) {
            Preference pre = findPreference(PrefUtils.MONTHLY_BACKUP_AGREEMENT);
            // Agreement changes made outside the dialog get the plain agree or disagree text
            // rather than setSumary's dated text.
            pre.setSummary(PrefUtils.getAgreeWithMonthlyBackup() ? R.string.text_agree : R.string.text_disagree);
        }
    }

    /**
     * Warns when the backup comes from a much larger screen and resets the screen layout.
     */
    private void notifyUserAboutUpdate(ExportFile exportFile) {
        Point screenSize = exportFile.getTags().getScreenSize();
        int backupScreenSize = screenSize.x * screenSize.y;

        Point currentScreenSize = Coordinator.getSizeOfScreen2();
        if (backupScreenSize > currentScreenSize.x * currentScreenSize.y * 1.5) {
            final Activity activity = getActivity();
            if (!activity.isFinishing()) {
                Toast.makeText(activity, R.string.error_screen_size, Toast.LENGTH_LONG).show();
            }
            AppStorage.ScreenConfigHandler.resetCoords();
            PrefUtils.setScale(10);
        }
    }


    private boolean allowLoadBackup(ImportFile importFile) {
       return true;
    }

    /**
     * Counts one import step and advances the dialog, ignoring dialog errors. When the counter
     * reaches totalCount, it marks the import done, resets the counter, closes the dialog, starts
     * InstallActivity and cancels pending toasts. With a target of 43, the 43rd call does this.
     */
    public void increaseCounter() {
        try {
            counter = counter +1;
            App.log(counter);

            try {
                matt.incrementProgress(1);
            }catch (Exception e){}
            if (counter >= totalCount) {
                try {

                        done = true;
                        counter = 0;
                        dismistakeProgress();
                        startActivity(new Intent(BackupSettingsActivity.getContext(), InstallActivity.class));
                        ToastManager.cancelAllToast();


                } catch (Exception e) {
                    App.log(e);
                    App.logToFile(e.toString());

                }
            }
        } catch (Exception e) {


        }
    }

    /**
     * Runs the same completion check without counting a step. processException calls it after
     * lowering the target: with the counter at 42 and the target at 43, one failure lowers the
     * target to 42 and finishes the import.
     */
    private void isDone() {
        if (counter >= totalCount) {
            try {

                done = true;
                counter = 0;
                dismistakeProgress();
                startActivity(new Intent(BackupSettingsActivity.getContext(), InstallActivity.class));
                ToastManager.cancelAllToast();


            } catch (Exception e) {
                App.log(e);
                App.logToFile(e.toString());

            }
        }

    }

    /**
     * Called for a failed import step. It lowers the target by one and checks for completion, then
     * rethrows the exception so the catch clauses pick an error message by type: SQL, I/O or
     * anything else. A null exception is only logged, and every exception raised inside is
     * swallowed.
     */
    public void processException(Exception e){

        try {

                    App.logE(e);

            if (e!=null) {
            try {
                totalCount = totalCount-1;
                isDone();
                throw e;
            } catch (SQLException e1) {
                // Database errors also remove the status row directly, in addition to the removal
                // done by showErrorOnUIThread.
                showErrorOnUIThread(getString(R.string.error_import_failed) + " " + getString(R.string.error_while_writing_into_database) + " " + e1.getLocalizedMessage());
                App.log(e1);
                removeStatusPref();
            } catch (IOException e1) {
                showErrorOnUIThread(getString(R.string.error_import_failed) + " " + e1.getLocalizedMessage());
                App.log(e1);
            } catch (Exception ignored) {
                showErrorOnUIThread(getString(R.string.error_import_failed) + " " + getString(R.string.error_import_file_corrupted) + " " + ignored.getLocalizedMessage());
                App.log(ignored);
            }
        }
        }catch (Exception e3){}
    }

    /**
     * Shows the error toast and removes the status row on the UI thread. Nothing happens when the
     * activity is already finishing.
     */
    private void showErrorOnUIThread(final String error) {
        final Activity activity = getActivity();
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (!activity.isFinishing()) {
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }

                    removeStatusPref();
                }
            });
        }
    }

    /**
     * Posts the removal to the UI thread, so it can be called from the import thread.
     */
    private void removeStatusPref() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getPreferenceScreen().removePreference(mStatusPref);
            }
        });
    }

    @Override
    public void onResume() {
        // The listener is registered here and unregistered in onPause, so list changes start
        // imports only while the screen is in the foreground.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Left padding for the parent of the fragment view
        if (getView() != null) {
            View fragmentView = (View) getView().getParent();
            if (fragmentView != null) {
                // setPadding takes pixels, so this is 8 px on the left of the fragment view's
                // parent, not 8 dp.
                int padding = 8;
                fragmentView.setPadding(padding, 0, 0, 0);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    /**
     * Adds export type to {@link ListPreference}.
     *
     * @param list     List to be modified.
     * @param entry    Entry to be added.
     * @param entryVal Entry value
     */
    private void addExportMethod(final ListPreference list, final int entry, final ExportDestination entryVal) {
        /* Update entries */
        final List<CharSequence> entries = new ArrayList<>();
        Collections.addAll(entries, list.getEntries());
        entries.add(getString(entry));
        list.setEntries(entries.toArray(new CharSequence[entries.size()]));

        /* Update values */
        final List<CharSequence> values = new ArrayList<>();
        Collections.addAll(values, list.getEntryValues());
        values.add(entryVal.name());
        list.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * Runs the export off the UI thread. The progress dialog from makeProgress1 is closed when the
     * export ends.
     */
    class Export extends Thread{

        /**
         * In partial mode, it writes 40 separate backups, passing indices 0 through 39 to
         * prepareEntities, each zipped and moved to external storage. Otherwise it runs one full
         * export to the chosen destination. It then records the backup time and refreshes the
         * screen.
         */
        @Override
        public void run() {
            try {
                if (PrefUtils.isBackupPartly()) {
                    for (int i = 0; i <= 39; i++) {
                        // A failed pass is skipped silently. An OutOfMemoryError starts an
                        // asynchronous upload call, and the loop continues with the next index.
                        try {
                            ExportFile exportFile = new ExportFile();
                            exportFile.prepareTags();
                            exportFile.prepareEntities(i);
                            exportFile.preparePreferences(false);

                            final File tmpBackupFile = ExportUtils.writePlainBackup(exportFile);
                            ExportUtils.moveFileExter(ExportUtils.createZipFile(tmpBackupFile), false);
                            ExportUtils.cleanTmpDirectory();
                        } catch (Exception e) {
                        } catch (OutOfMemoryError e) {
                            BackupApiCalls.uploadBackupAsync("3");

                        }
                    }


                } else {

                    ExportUtils.exportDB(PrefUtils.getExportDestination(), false, "");

                }

                // Reached only if no exception escaped, which covers every partial run, since each
                // pass catches its own errors.
                PrefUtils.setLastMonthlyBackupTime();
                toastMaker(App.getStr(R.string.export_successful));
                ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilding the lists and summaries touches views, so it is posted to the
                        // UI thread along with closing the dialog.
                        renderCurrentPrefValues();
                        setSumary();
                        dismistakeProgress();

                    }
                });

            } catch (Exception e) {
                // A failed full export shows the error message in a toast and closes the dialog;
                // the backup time is not updated.
                toastMaker(getString(R.string.export_failed) + " " + e.getLocalizedMessage());
                dismistakeProgress();

            }
            super.run();
        }
    }

    /**
     * Cancelling the pending cloud fetch means AsyncTask calls onCancelled instead of
     * onPostExecute, so the list of a destroyed view is never filled.
     */
    @Override
    public void onDestroyView() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }

        super.onDestroyView();
    }

    /**
     * Switches the hosting activity back to the older preferences theme whenever this screen
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        getActivity().setTheme(R.style.PreferencesThemeOld);
    }


}
