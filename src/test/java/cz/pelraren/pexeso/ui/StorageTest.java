package cz.pelraren.pexeso.ui;

import static cz.pelraren.pexeso.ui.DrawerTest.click;
import static cz.pelraren.pexeso.ui.DrawerTest.idle;
import static cz.pelraren.pexeso.ui.DrawerTest.started;
import static cz.pelraren.pexeso.ui.DrawerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageHistoryActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageInventoryActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageInventoryItemActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageItemsActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageOdpisActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StoragePrijemkaActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageSupplierActivity;
import cz.pelraren.pexeso.ui.fragment.settings.StorageLocalFragment;
import standin.server.StandInServer;

/**
 * The storage module from the settings (Místní sklad) of a till that bought it: a supplier and
 * two stock items made, a goods receipt and a write-off moving their stock and shown in the
 * history, then a stock-taking counted single and fast to its last row, printed as a count
 * sheet, finished, exported and e-mailed, and a second one counted and finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.ui.storagetest")
public class StorageTest {

    private final DrawerTest till = new DrawerTest();

    @Before
    public void freshDatabase() {
        AppStorage.reset();
        // Downloads inside the external storage, as on a device (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void stopPrinter() {
        till.stopPrinter();
    }

    @Test
    public void receiptWriteOffAndAStockTakingMoveTheStockOfNewItems() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        PrefUtils.setStorage(true);   // as a till that bought the storage module holds it
        PrefUtils.setSendEmailStatEmail("majitel@bistro.example");
        DrawerTest.drawer(calc, "Nastavení");
        SettingsOldActivity settings = Robolectric.buildActivity(SettingsOldActivity.class,
                started(calc, SettingsOldActivity.class)).setup().get();
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            if (StorageLocalFragment.class.getName().equals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment)) {
                headers.performItemClick(null, i, i);
            }
        }
        idle();

        StorageSupplierActivity suppliers = open(settings, "Dodavatelé", StorageSupplierActivity.class);
        fill(add(suppliers), "Jméno", "Mlékárna Vzor", "Telefon", "700000009");
        waitFor(suppliers, "Mlékárna Vzor");

        StorageItemsActivity items = open(settings, "Skladové položky", StorageItemsActivity.class);
        fill(add(items), "Jméno", "Mléko", "Jednotka", "l");
        fill(add(items), "Jméno", "Máslo");
        waitFor(items, "Máslo");

        StoragePrijemkaActivity receipts = open(settings, "Příjemky", StoragePrijemkaActivity.class);
        fill(add(receipts), "Faktura", "F-17", "Mléko (l)", "10", "Máslo (ks)", "4");
        waitFor(receipts, "Mlékárna Vzor");
        assertStock("10", "4");

        StorageOdpisActivity writeOffs = open(settings, "Odpisy", StorageOdpisActivity.class);
        fill(add(writeOffs), "Poznámka", "Rozlité mléko", "Mléko (l)", "2");
        waitFor(writeOffs, "Rozlité mléko");
        assertStock("8", "4");

        StorageHistoryActivity history = open(settings, "Historie skladu", StorageHistoryActivity.class);
        waitFor(history, "+ 10");
        waitFor(history, "+ 4");
        waitFor(history, "- 2");

        StorageInventoryActivity takings = open(settings, "Inventura", StorageInventoryActivity.class);
        click(add(takings));
        StorageInventoryItemActivity taking = Robolectric.buildActivity(StorageInventoryItemActivity.class,
                started(takings, StorageInventoryItemActivity.class)).setup().get();
        View milk = waitFor(taking, "Mléko");
        ListView lines = (ListView) milk.getParent();
        lines.performItemClick(milk, lines.getPositionForView(milk), 0);   // counted single
        count("6");
        click(taking.findViewById(R.id.fast));                              // and fast to the last row
        count("7");
        count("3");
        waitFor(taking, "8  \u2192  7");

        click(taking.findViewById(R.id.exportik));
        String sheet = new String(till.job(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        assertTrue(sheet, sheet.matches("(?s).*Inventura.*\\nMléko +\\.{8}\\n.*\\nMáslo +\\.{8}\\n.*"));

        click(taking.findViewById(R.id.done));
        click(taking.findViewById(R.id.done));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertStock("7", "3");

        click(taking.findViewById(R.id.export));
        File[] csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "exports").listFiles();
        assertEquals(1, csv.length);
        String export = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(export, export.contains("Mléko;8;7\n") && export.contains("Máslo;4;3\n"));
        Intent share = shadowOf(taking).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);   // offered to other apps by a content URI
        assertEquals("content", shared.getScheme());
        try (Cursor file = taking.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(csv[0].getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }

        StandInServer server = StandInServer.start();
        try {
            click(taking.findViewById(R.id.mail));
            long end = System.currentTimeMillis() + 10000;
            while (server.vendor().outbox().isEmpty() && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
            Map<String, String> mail = server.vendor().outbox().get(0);
            assertEquals("majitel@bistro.example", mail.get("to"));
            assertTrue(mail.get("body"), mail.get("body").contains("<td>Mléko</td><td>8</td><td>7</td><td>-1</td>"));
        } finally {
            StandInServer.stop();
        }

        // the next stock-taking of the same run starts uncounted: by row and fast again
        click(taking.findViewById(R.id.done));
        click(add(takings));
        taking = Robolectric.buildActivity(StorageInventoryItemActivity.class,
                started(takings, StorageInventoryItemActivity.class)).setup().get();
        milk = waitFor(taking, "Mléko");
        lines = (ListView) milk.getParent();
        lines.performItemClick(milk, lines.getPositionForView(milk), 0);
        count("5");
        click(taking.findViewById(R.id.fast));
        count("6");
        count("2");
        click(taking.findViewById(R.id.done));
        click(taking.findViewById(R.id.done));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertStock("6", "2");
    }

    /** Chooses the entry of the storage settings and opens the screen it starts. */
    private static <T extends Activity> T open(SettingsOldActivity settings, String entry, Class<T> screen) {
        List<android.app.Fragment> shown = settings.getFragmentManager().getFragments();
        ListView list = shown.get(shown.size() - 1).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.contentEquals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        return Robolectric.buildActivity(screen, started(settings, screen)).setup().get();
    }

    /** The add button above the screen's list. */
    private static Button add(Activity screen) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (Button) root.getChildAt(0);
    }

    /** Opens the form with the add button, types each value into the field of its hint, OK. */
    private static void fill(Button add, String... hintsAndValues) {
        click(add);
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < hintsAndValues.length; i += 2) {
            EditText field = field(form.getCustomView(), hintsAndValues[i]);
            assertNotNull(hintsAndValues[i], field);
            field.setText(hintsAndValues[i + 1]);
        }
        click(form.getActionButton(DialogAction.POSITIVE));
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** Types the count into the counting dialog shown and confirms it. */
    private static void count(String amount) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(amount);
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** The stock of the milk and the butter. */
    private static void assertStock(String milk, String butter) {
        for (StorageItem item : AppStorage.StorageItemsHandler.getAll()) {
            String expected = "Mléko".equals(item.getName()) ? milk : butter;
            assertEquals(item.getName(), 0, new BigDecimal(expected).compareTo(item.getAmount()));
        }
    }
}
