package cz.pelraren.pexeso.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.BackupSettingsActivity;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.threat.ExportThreat;
import standin.server.StandInServer;

/**
 * Backups as the settings make and read them: ExportThreat zips the database files to the export
 * folder; ExportUtils.importDatabaseFile (BackupPreferenceFragment, WebViewActivity) puts them back
 * after the data was wiped, keeping this device's licence key. Settings → Záloha with the cloud
 * switched on uploads to the backup server, lists its backups and restores one.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /** ExportUtils takes its folders once per JVM; Robolectric gives each test new ones, a device never does. */
    @Before
    public void exportUtilsUsesThisTestsFolders() throws Exception {
        String files = RuntimeEnvironment.getApplication().getFilesDir().toString();
        String[][] paths = {{"dbPath", (files + "/databases").replace("/files", "")},
                {"prefPath", (files + "/shared_prefs").replace("/files", "")}, {"toPatch", files}};
        for (String[] path : paths) {
            Field field = ExportUtils.class.getDeclaredField(path[0]);
            field.setAccessible(true);
            field.set(null, path[1]);
        }
    }

    /** Waits for the plain threads started since {@code before}: the database upgrade runs on one of its own. */
    private static void joinThreadsStartedSince(Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(30_000);
        }
    }

    @Test
    public void fileBackupOfExportThreatRestoresWipedBill() throws Exception {
        RuntimeEnvironment.getApplication();
        AppStorage.reset();
        PrefUtils.setAppType(AppType.SHOP);
        PrefUtils.setLicenceKey("LIC-OLD");
        PriceListItem beer = new PriceListItem();
        beer.setNameOnScreen("Pivo");
        beer.setNameOnBill("Pivo 0,5");
        beer.setPrice(new BigDecimal("45"));
        AppStorage.PriceListItemHandler.create(beer);
        Bill bill = AppStorage.BillHandler.create(new Bill.Builder().name("Stůl 4").sectionID(1)
                .appType(AppType.SHOP).permanent(false).workShiftID(0).build());
        BillItem line = new BillItem();
        line.setBillID(bill.getBillID());
        line.setPriceListItemID(beer.getId());
        line.setAmount(new BigDecimal("3"));
        line.setCurrentPrice(beer.getPrice());
        line.setCurrentVAT(BigDecimal.ZERO);
        line.setDiscount(BigDecimal.ZERO);
        line.setDateCreated(new Date());
        AppStorage.BillItemHandler.create(line);

        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ExportThreat export = new ExportThreat();
        export.start();
        long end = System.currentTimeMillis() + 10_000;
        while (export.isAlive() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        File[] backups = ExportUtils.getAvailableBackups();
        joinThreadsStartedSince(before);
        assertNotNull(backups);
        assertEquals("one backup in the export folder", 1, backups.length);
        assertTrue(backups[0].getName().matches("pexeso\\.db_\\d+\\.zip"));

        // the data is wiped, and this device got another licence key meanwhile
        TableUtils.clearTable(AppStorage.get().getConnectionSource(), BillItem.class);
        TableUtils.clearTable(AppStorage.get().getConnectionSource(), Bill.class);
        TableUtils.clearTable(AppStorage.get().getConnectionSource(), PriceListItem.class);
        assertNull(AppStorage.BillHandler.getBill(bill.getBillID()));
        PrefUtils.setLicenceKey("LIC-NEW");

        // a file backup is restored in place; the app then reopens its database (AppStorage.reset)
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
        assertNull(ExportUtils.importDatabaseFile(backups[0].getAbsolutePath(), false));
        joinThreadsStartedSince(before);
        AppStorage.reset();

        Bill back = AppStorage.BillHandler.getBill(bill.getBillID());
        assertNotNull("bill not restored", back);
        assertEquals("Stůl 4", back.getName());
        assertEquals(1, AppStorage.BillItemHandler.allItemsByBill(bill.getBillID()).size());
        assertEquals(0, new BigDecimal("3").compareTo(AppStorage.BillItemHandler.allItemsByBill(bill.getBillID()).get(0).getAmount()));
        assertEquals("Pivo 0,5", AppStorage.PriceListItemHandler.getItem(beer.getId()).getNameOnBill());
        assertEquals("LIC-NEW", PrefUtils.getLicenceKey());
    }

    @Test
    public void partlyJsonBackupRestoresPriceListThroughLoadBackup() throws Exception {
        RuntimeEnvironment.getApplication();
        AppStorage.reset();
        PrefUtils.setAppType(AppType.SHOP);
        PriceListItem tea = new PriceListItem();
        tea.setNameOnScreen("Čaj");
        tea.setNameOnBill("Čaj černý");
        tea.setPrice(new BigDecimal("35"));
        AppStorage.PriceListItemHandler.create(tea);

        // WebViewActivity's Export: one JSON zip per table in the export folder
        Thread export = new Thread(ExportUtils::exportDBQuickPartly);
        export.setDaemon(true);
        export.start();
        export.join(30_000);
        assertTrue("partly export did not finish", !export.isAlive());
        cz.pelraren.pexeso.core.backup.ImportFile priceList = null;
        for (File dir : ExportUtils.getAvailableBackups()) {
            File[] zips = dir.listFiles();
            if (zips == null || zips.length != 1) continue;
            cz.pelraren.pexeso.core.backup.ImportFile part = ExportUtils.importDatabaseFile(zips[0].getAbsolutePath(), false);
            if (part != null && part.getEntities().getPart() == 3) priceList = part;
        }
        assertNotNull("no price-list part", priceList);

        TableUtils.clearTable(AppStorage.get().getConnectionSource(), PriceListItem.class);
        AppStorage.loadBackup(priceList, new cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment());
        long end = System.currentTimeMillis() + 10_000;
        while (AppStorage.PriceListItemHandler.getItem(tea.getId()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("price list not restored", AppStorage.PriceListItemHandler.getItem(tea.getId()));
        assertEquals("Čaj černý", AppStorage.PriceListItemHandler.getItem(tea.getId()).getNameOnBill());
    }

    @Test
    public void cloudBackupFromSettingsIsUploadedListedAndRestored() throws Exception {
        RuntimeEnvironment.getApplication();
        AppStorage.reset();
        PrefUtils.setAppType(AppType.BASIC);
        PrefUtils.setLicenceKey("LIC-CLOUD");
        User admin = new User();
        admin.setName("Admin");
        admin.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(admin);
        PrefUtils.setLoggedUser(admin);
        CalculatorBill bill = new CalculatorBill();
        bill.setmDateCreated(new Date());
        bill.setTotalSum(new BigDecimal("140"));
        AppStorage.CalculatorHandler.createOrUpdateBill(bill);

        // the cloud switch on, the monthly backup agreed to (a free backup module), the server down
        ActivityController<BackupSettingsActivity> screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup();
        PreferenceFragmentCompat settings = backupSettings(screen.get());
        settings.findPreference("pref_monthly_backup_agreement").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ((SwitchPreferenceCompat) settings.findPreference("pref_backup_type_cloud")).performClick();
        assertEquals(BackupPreferenceFragment.ExportDestination.CLOUD, PrefUtils.getExportDestination());
        String done = RuntimeEnvironment.getApplication().getString(R.string.export_successful);
        assertTrue(export(settings, RuntimeEnvironment.getApplication().getString(R.string.export_failed) + " "
                + RuntimeEnvironment.getApplication().getString(R.string.error_internet)));
        assertFalse(ShadowToast.showedToast(done));

        StandInServer server = StandInServer.start();
        try {
            assertTrue(export(settings, done));
            assertEquals(1, server.backups().files("LIC-CLOUD").size());
            screen.pause().stop().destroy();

            TableUtils.clearTable(AppStorage.get().getConnectionSource(), CalculatorBill.class);
            assertEquals(0, AppStorage.CalculatorHandler.getAllBill().size());
            screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup();
            settings = backupSettings(screen.get());
            ListPreference restore = settings.findPreference("pref_db_import");
            for (long end = System.currentTimeMillis() + 10_000; !restore.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("the cloud backups are not listed", restore.isEnabled());
            assertEquals(1, restore.getEntryValues().length);
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            restore.setValue(restore.getEntryValues()[0].toString());
            Thread importing = ((BackupPreferenceFragment) settings).mBackupThread;
            for (long end = System.currentTimeMillis() + 30_000; importing.isAlive() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            joinThreadsStartedSince(before);
            assertEquals(1, AppStorage.CalculatorHandler.getAllBill().size());
            assertEquals(0, new BigDecimal("140").compareTo(AppStorage.CalculatorHandler.getAllBill().get(0).getTotalSum()));
        } finally {
            StandInServer.stop();
        }
    }

    private static PreferenceFragmentCompat backupSettings(BackupSettingsActivity screen) {
        for (androidx.fragment.app.Fragment shown : screen.getSupportFragmentManager().getFragments()) {
            if (shown instanceof BackupPreferenceFragment) return (PreferenceFragmentCompat) shown;
        }
        throw new AssertionError("no backup settings shown");
    }

    /** Taps "Zálohovat nyní"; tells whether the toast {@code expected} reported the export. */
    private static boolean export(PreferenceFragmentCompat settings, String expected) throws InterruptedException {
        ShadowToast.reset();
        settings.findPreference("pref_db_export").performClick();
        for (long end = System.currentTimeMillis() + 30_000; !ShadowToast.showedToast(expected) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.showedToast(expected);
    }
}
