/*
 * Shows a settings screen whose checkbox turns a feature flag on and, when it is switched on,
 * seeds three price-list items. A second entry writes every price-list item as quoted CSV to a
 * text file on external storage. onCreate loads the preference XML, styles the action bar by theme
 * and wires both listeners. The export shares one static progress dialog with makeProgress and
 * dismistakeProgress: makeProgress replaces any open dialog, makeExport advances it once per item,
 * and dismistakeProgress closes it at the end.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DamejidloPreferenceFragment extends PreferenceFragment {

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        // Clears the padding of the container around the preference list before the normal resume,
        // so the list fills the host edge to edge; nothing happens while the view or its parent
        // does not exist yet.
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
        // The keys used below, used_dj and export, come from this XML, so it must be loaded before
        // findPreference runs or those lookups return null.
        addPreferencesFromResource(R.xml.pref_damejidlo);
        // All action bar styling sits in one try whose empty catch ignores any failure, for
        // example an activity with no action bar, so the screen still opens unstyled.
        try {
            getActivity().getActionBar().setIcon(R.mipmap.ic_dj_white);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

            // Theme codes 2, 3, 4 and 5 each pick their own toolbar drawable; any other value
            // falls back to the plain tool_bar drawable.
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
            // The title is wrapped in an HTML font tag so it renders white whatever the action
            // bar's default text color is.
            getActivity().getActionBar().setTitle(
                    Html.fromHtml("<font color=\"white\">"
                            + getString(R.string.damejidlo) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {

        }
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("used_dj");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // Returning false stops the framework from storing newValue itself; the flag is
                // saved through PrefUtils and setChecked updates the box, so the two stay in step.
                // Seeding runs only when the box is switched on, and switching it off leaves
                // existing items alone.
                Boolean newval = (Boolean) newValue;
                PrefUtils.setDJUsed(newval);
                ((CheckBoxPreference) preference).setChecked(newval);
                if (newval)
                    makeItems();
                return false;
            }
        });
        Preference prefe = findPreference("export");
        prefe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                makeExport();
                // Returning false leaves default click handling to the framework; the export
                // itself runs synchronously inside this click.
                return false;
            }
        });

    }

    /**
     * Single static progress dialog shared by every caller of makeProgress; it is null until the
     * first call and is replaced, not reused, on each call.
     */
    private static MaterialDialog matt;

    /**
     * Posts to the UI thread of the context held by SettingsOldActivity, so it can be called from
     * any thread but needs that context to be a SettingsOldActivity. The dialog shows a
     * determinate bar with max steps, for example max 40 for 40 exported items, and the user
     * cannot close it.
     */
    public static void makeProgress(final int max) {
        ((SettingsOldActivity) SettingsOldActivity.getContext())
                .runOnUiThread(new Runnable() {
                    public void run() {
                        // Closes any dialog left over from an earlier call, so matt refers to the
                        // only visible one.
                        dismistakeProgress();
                        matt = new MaterialDialog.Builder(
                                SettingsOldActivity.getContext())
                                .title(R.string.wait)
                                .content(R.string.please_wait_to_restart)
                                .progress(false, max, true)
                                .canceledOnTouchOutside(false)
                                .cancelable(false).autoDismiss(false).show();
                    }
                });
    }

    public static void dismistakeProgress() {
        // Cancelable is set back to true before dismiss and cancel because the dialog was built
        // non-cancelable; every exception, including the null pointer when no dialog was ever
        // created, is ignored.
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        } catch (Exception e) {

        }
    }

    // Appends all price list items as CSV lines to mcc_log.txt on external storage
    private void makeExport() {
        StringBuilder sb = new StringBuilder();
        // When the list is null or empty, nothing is added to the builder and no progress dialog
        // opens, but the file is still created if absent and the toast still shows.
        List<PriceListItem> lis = AppStorage.PriceListItemHandler.getAll();
        if (lis != null && !lis.isEmpty()) {
            makeProgress(lis.size());
            // Every field is wrapped in double quotes and each row ends with CRLF, so an item with
            // id 7 and bill name Soup produces the row "7","Soup".
            sb.append("\"").append("ID AWIS").append("\"").append(",");
            sb.append("\"").append("NÁZEV").append("\"");
            sb.append("\r\n");
            for (PriceListItem item : lis) {
                try {
                    // Failures while advancing the bar are ignored so they never stop the export;
                    // matt is assigned on the UI thread by makeProgress.
                    matt.incrementProgress(1);
                } catch (Exception ee) {

                }
                sb.append("\"").append(item.getId()).append("\"").append(",");
                sb.append("\"").append(item.getNameOnBill()).append("\"");
                sb.append("\r\n");

            }
        }
        SimpleDateFormat mdformat = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm:ss");
        try {
            File exportFile = Environment.getExternalStorageDirectory();

            // The file name is fixed and the writer opens in append mode, so each export adds a
            // new header and all its rows after the content of earlier exports.
            File file = new File(exportFile.getPath() + "/mcc_log.txt");
            try {
                if (!file.exists()) {
                    // If the file cannot be created, the method returns without writing anything
                    // or showing a toast.
                    if (!file.createNewFile()) {
                        return;

                    }

                }
                FileWriter fileWritter = new FileWriter(file, true);
                try {
                    fileWritter.append(sb.toString());
                } finally {
                    fileWritter.close();
                }

            } catch (IOException e) {
                // Write errors are logged and passed to the outer handler, which shows the error.
                App.log(e);
                throw e;
            }
            // The success toast names the external storage directory, not the full path of the
            // file.
            Toast.makeText(
                    App.getContext(),
                    App.getStr(R.string.export_into) + " "
                            + exportFile.getAbsolutePath(), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            // Any failure, including the rethrown IOException, is shown to the user as the
            // exception's text instead of escaping from the click.
            Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT)
                    .show();
        }

        // Closes the progress dialog after success and failure alike.
        dismistakeProgress();

    }

    private void makeItems() {
        // Each of the three items is created only while its stored id is still -1, so switching
        // the checkbox on again adds no duplicates once an id has been saved.
        if (PrefUtils.getSpropitne() == -1) {
            makeSpropitne();
        }
        if (PrefUtils.getDoprava() == -1) {
            makeDoprava();
        }
        if (PrefUtils.getDoplatek() == -1) {
            makeDoplatek();
        }
    }

    /**
     * Builds an active, non-printed, non-discountable item in group -4 with price on request and
     * dependent price, stores it, and saves its id so that makeItems skips it next time. The VAT
     * is taken from index 1 of VATHandler.getAll(), so at least two VAT rates must exist;
     * otherwise get throws before anything is stored.
     */
    private void makeDoplatek() {
        PriceListItem item = new PriceListItem();
        item.setNameOnScreen(App.getStr(R.string.min_doplatek));
        item.setNameOnBill(App.getStr(R.string.min_doplatek));
        item.setPrint(false);
        item.setDeleted(false);
        item.setMenu(false);
        item.setActive(true);
        item.setBox(false);
        item.setDiscountable(false);
        item.setEet(true);
        item.setNegative(false);
        item.setGroupID(-4);
        item.setmDependPrice(true);
        item.setPrice(PriceListItem.PRICE_ON_REQUEST);
        item.setVatID(AppStorage.VATHandler.getAll().get(1).getId());
        AppStorage.PriceListItemHandler.create(item);
        // The id is read after create, so the value saved is the one the item holds once it has
        // been stored.
        PrefUtils.setDoplatek(item.getId());
    }

    /**
     * Same construction as makeDoplatek; only the delivery name and the preference that keeps the
     * id differ.
     */
    private void makeDoprava() {
        PriceListItem item = new PriceListItem();
        item.setNameOnScreen(App.getStr(R.string.delivery_dj));
        item.setNameOnBill(App.getStr(R.string.delivery_dj));
        item.setPrint(false);
        item.setDeleted(false);
        item.setMenu(false);
        item.setActive(true);
        item.setBox(false);
        item.setDiscountable(false);
        item.setEet(true);
        item.setNegative(false);
        item.setGroupID(-4);
        item.setmDependPrice(true);
        item.setPrice(PriceListItem.PRICE_ON_REQUEST);
        item.setVatID(AppStorage.VATHandler.getAll().get(1).getId());
        AppStorage.PriceListItemHandler.create(item);
        PrefUtils.setDoprava(item.getId());
    }

    /**
     * Same construction as makeDoplatek for the tips item; its id goes to the preference that
     * makeItems checks first.
     */
    private void makeSpropitne() {
        PriceListItem item = new PriceListItem();
        item.setNameOnScreen(App.getStr(R.string.tips_dj));
        item.setNameOnBill(App.getStr(R.string.tips_dj));
        item.setPrint(false);
        item.setDeleted(false);
        item.setMenu(false);
        item.setActive(true);
        item.setBox(false);
        item.setDiscountable(false);
        item.setEet(true);
        item.setNegative(false);
        item.setGroupID(-4);
        item.setmDependPrice(true);
        item.setPrice(PriceListItem.PRICE_ON_REQUEST);
        item.setVatID(AppStorage.VATHandler.getAll().get(1).getId());
        AppStorage.PriceListItemHandler.create(item);
        PrefUtils.setSpropitne(item.getId());
    }
}
