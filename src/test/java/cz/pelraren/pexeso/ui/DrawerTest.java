package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.Customers.CustomersActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.analysis.CalculatorStatsActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.BackupSettingsActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.fragment.settings.PremiumPreferenceFragment;
import cz.pelraren.shared.main.secret.SecretFragment;
import standin.peers.EscPosPrinterPeer;
import standin.server.StandInServer;

/**
 * The calculator's navigation drawer, reached as after the install wizard and a PIN login: each
 * item, chosen in the opened drawer, starts its screen and the screen shows its content; and the
 * PIN login's shift rule.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (the package matches no class): the app's static state stays out of StartPathTest
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.ui.drawertest")
public class DrawerTest {

    private EscPosPrinterPeer printer;

    @Before
    public void freshDatabase() {
        AppStorage.reset();
    }

    @After
    public void stopPrinter() {
        if (printer != null) printer.stop();
    }

    @Test
    public void customersListsTheStoredCustomerAndATapGivesHerToTheNextBill() throws Exception {
        Zakaznik jana = new Zakaznik();
        jana.setJmeno("Jana");
        jana.setPrijmeni("Dvořáková");
        jana = AppStorage.createZakaznik(jana);
        CalculatorActivity calc = loggedIn("123");
        drawer(calc, "Zákazníci");
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class,
                started(calc, CustomersActivity.class)).setup().get();
        View row = waitFor(customers, "Jana Dvořáková");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(customers.isFinishing());
        pay(calc, "Espresso");
        assertEquals(jana.getId(), AppStorage.CalculatorHandler.getAllBill().get(0).getCustomerId());
    }

    @Test
    public void statisticsListThePaidBillPrintAndShowLaterBillsWhenReopened() throws Exception {
        CalculatorActivity calc = loggedIn("123");
        pay(calc, "Espresso");
        drawer(calc, "Statistiky");
        CalculatorStatsActivity stats = Robolectric.buildActivity(CalculatorStatsActivity.class,
                started(calc, CalculatorStatsActivity.class)).setup().get();
        int id = AppStorage.CalculatorHandler.getAllBill().get(0).getId();
        TextView row = (TextView) waitFor(stats, "#" + id + " ");
        assertTrue(row.getText().toString(), row.getText().toString().contains("90"));

        shadowOf(stats).clickMenuItem(R.id.print);
        assertTrue(job(2), job(2).contains("90,00"));
        stats.finish();

        Thread.sleep(10);
        pay(calc, "Čaj");
        drawer(calc, "Statistiky");
        stats = Robolectric.buildActivity(CalculatorStatsActivity.class, started(calc, CalculatorStatsActivity.class)).setup().get();
        int later = 0;
        for (CalculatorBill bill : AppStorage.CalculatorHandler.getAllBill()) {
            later = bill.getTotalSum() != null && bill.getTotalSum().signum() > 0 ? Math.max(later, bill.getId()) : later;
        }
        assertTrue(later > id);
        waitFor(stats, "#" + later + " ");
    }

    @Test
    public void printedBillsReprintTheLastBillAsACopy() throws Exception {
        CalculatorActivity calc = loggedIn("123");
        pay(calc, "Espresso");
        drawer(calc, "Vytištěné účtenky");
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        String copy = job(2);
        int line = copy.indexOf("Espresso");   // framed by the "Kopie účtenky" label
        assertTrue(copy, line > 0 && copy.indexOf("Kopie") < line && copy.lastIndexOf("Kopie") > line);
    }

    @Test
    public void settingsOpenEachListedScreen() throws Exception {
        CalculatorActivity calc = loggedIn("123");
        drawer(calc, "Nastavení");
        SettingsOldActivity settings = Robolectric.buildActivity(SettingsOldActivity.class,
                started(calc, SettingsOldActivity.class)).setup().get();
        ListView headers = settings.getListView();
        assertEquals(14, headers.getAdapter().getCount());
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            String title = header.getTitle(settings.getResources()).toString();
            headers.performItemClick(null, i, i);
            idle();
            if (header.intent != null) {   // backups have a screen of their own
                Intent screen = started(settings, BackupSettingsActivity.class);
                View shown = Robolectric.buildActivity(BackupSettingsActivity.class, screen).setup().get().getWindow().getDecorView();
                assertTrue(title, shown.isShown());
                continue;
            }
            List<android.app.Fragment> screens = settings.getFragmentManager().getFragments();
            android.app.Fragment screen = screens.get(screens.size() - 1);
            assertEquals(title, header.fragment, screen.getClass().getName());
            assertTrue(title, screen.getView().isShown());
            View version = screen.getView().findViewById(R.id.lic_verze_app);
            assertTrue(title + ": no app version", version == null || ((TextView) version).length() > 0);
            settings.onBackPressed();
            idle();
        }
    }

    @Test
    public void cdKeyEnteredInTheSettingsIsCheckedAndAWrongOneRefused() throws Exception {
        CalculatorActivity calc = loggedIn("123");
        drawer(calc, "Nastavení");
        SettingsOldActivity settings = Robolectric.buildActivity(SettingsOldActivity.class,
                started(calc, SettingsOldActivity.class)).setup().get();
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            if (PremiumPreferenceFragment.class.getName().equals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment)) {
                headers.performItemClick(null, i, i);
            }
        }
        idle();
        List<android.app.Fragment> screens = settings.getFragmentManager().getFragments();
        ListView list = screens.get(screens.size() - 1).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Zadat CD klíč".contentEquals(((android.preference.Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StandInServer.start();
        try {
            dialog.getInputEditText().setText("ABCD-EFGH-IJKL-MNOP");
            click(dialog.getActionButton(DialogAction.POSITIVE));
            long end = System.currentTimeMillis() + 10000;
            while (!settings.getString(R.string.wrong_cdkey).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
            assertEquals(settings.getString(R.string.wrong_cdkey), ShadowToast.getTextOfLatestToast());
            assertFalse(PrefUtils.isCdkey());
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void serviceAccountOpensTheSecretMenuOverTheCalculator() throws Exception {
        CalculatorActivity calc = loggedIn("000000000");
        drawer(calc, "Servis");
        SecretFragment secret = (SecretFragment) calc.getSupportFragmentManager().findFragmentByTag(SecretFragment.TAG);
        assertNotNull(secret);
        assertTrue(secret.getView().isShown());

        // its first button opens the logs; Send zips the app's log lines and uploads them
        PrefUtils.setLicenceKey("LIC-SERVIS");   // as a registered till holds it
        StandInServer server = StandInServer.start();
        try {
            clickNode(secret.getView(), null);
            clickNode(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send");
            long end = System.currentTimeMillis() + 10000;
            while (server.backups().files("LIC-SERVIS").isEmpty() && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
            assertEquals(1, server.backups().files("LIC-SERVIS").size());
            java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                    new java.io.ByteArrayInputStream(server.backups().files("LIC-SERVIS").get(0).content));
            java.util.zip.ZipEntry entry = zip.getNextEntry();
            assertNotNull(entry);
            assertTrue(entry.getName(), entry.getName().endsWith(".logcat"));
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("/" + cz.pelraren.shared.Logger.TAG + ": "));
        } finally {
            StandInServer.stop();
        }
    }

    /** Clicks the first clickable Compose node under view whose text is text (any, when null). */
    private static void clickNode(View view, String text) {
        androidx.compose.ui.semantics.SemanticsNode node = clickable(
                ((androidx.compose.ui.node.RootForTest) composeRoot(view)).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
        assertNotNull("no node " + text, node);
        node.getConfig().get(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        idle();
    }

    private static View composeRoot(View view) {
        if (view instanceof androidx.compose.ui.node.RootForTest) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = composeRoot(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static androidx.compose.ui.semantics.SemanticsNode clickable(androidx.compose.ui.semantics.SemanticsNode node, String text) {
        androidx.compose.ui.semantics.SemanticsConfiguration config = node.getConfig();
        if (config.contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick())
                && (text == null || String.valueOf(merged(node)).contains(text))) {
            return node;
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) {
            androidx.compose.ui.semantics.SemanticsNode found = clickable(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of node and its children. */
    private static StringBuilder merged(androidx.compose.ui.semantics.SemanticsNode node) {
        StringBuilder texts = new StringBuilder(String.valueOf(node.getConfig().getOrElseNullable(
                androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText(), () -> null)));
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) texts.append(merged(child));
        return texts;
    }

    /** After a shift end only a user with permission 3 may log in and open a new shift. */
    @Test
    public void onlyAUserWithPermission3OpensANewShift() throws Exception {
        PrefUtils.setLoggedUser(null);
        PrefUtils.setAppType(AppType.BASIC);
        AppStorage.WorkShiftHandler.startShift();
        AppStorage.WorkShiftHandler.endShift();
        User waiter = waiter("456", false);
        User manager = waiter("789", true);
        PexesoActivity pos = pinScreen();
        for (char digit : "456".toCharArray()) {
            click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        assertNull(PrefUtils.getLoggedUser());
        assertEquals(pos.getString(R.string.dont_have_perm_for_this), ShadowToast.getTextOfLatestToast());
        assertNull(AppStorage.WorkShiftHandler.getLast());
        for (char digit : "789".toCharArray()) {
            click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        assertEquals(manager.getId(), PrefUtils.getLoggedUser().getId());
        assertNotNull("no shift opened", AppStorage.WorkShiftHandler.getLast());
        assertTrue(waiter.getId() != manager.getId());
    }

    /** A new till of type GASTRO, and again SHOP: the PIN screen makes the owner, and 123 opens the till at once. */
    @Test
    public void ownerMadeOnThePinScreenLogsInAtTheFirstTry() throws Exception {
        for (AppType type : new AppType[] {AppType.GASTRO, AppType.SHOP}) {
            AppStorage.get().getUserDao().deleteBuilder().delete();   // no users yet, as on a fresh install
            PrefUtils.setLoggedUser(null);
            PrefUtils.setAppType(type);
            PexesoActivity pos = pinScreen();
            for (char digit : "123".toCharArray()) {
                click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
            }
            started(pos, CalculatorActivity.class);
            java.util.Set<AppType> owners = new java.util.HashSet<>();
            for (User user : AppStorage.get().getUserDao().queryForAll()) {
                assertTrue(type + ": two owners " + user.getAppType(), user.getRole() != User.UserRole.OWNER || owners.add(user.getAppType()));
            }
        }
    }

    /** The price-list cloud refuses the new till: the PIN screen's loading text still goes once the users are loaded. */
    @Test
    public void pinScreenDropsItsLoadingTextOnceTheUsersAreLoaded() throws Exception {
        StandInServer.start();
        try {
            View screen = pinScreen().getWindow().getDecorView();
            String loading = RuntimeEnvironment.getApplication().getString(R.string.loading);
            for (long end = System.currentTimeMillis() + 10000; withText(screen, loading) != null
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle();
            }
            assertNull(withText(screen, loading));
            assertFalse(screen.findViewById(R.id.progress_wheel).isShown());
        } finally {
            StandInServer.stop();
        }
    }

    private static User waiter(String pin, boolean opensShifts) {
        User user = User.UserBuilder.newBuilder().withPassword(AccountUtils.encryptPassword(pin)).withEmail("")
                .withAppType(AppType.BASIC).withRole(User.UserRole.WAITER).withName("Číšník " + pin).build();
        user.setFullPermissions();
        user.setPerm(3, opensShifts);
        AppStorage.UserHandler.createOrUpdate(user);
        return user;
    }

    @Test
    public void logoutReturnsThroughTheLauncherToThePinLogin() throws Exception {
        CalculatorActivity calc = loggedIn("123");
        drawer(calc, "Odhlásit");
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class,
                started(calc, InstallActivity.class)).setup().get();
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class,
                started(launcher, PexesoActivity.class)).setup().get();
        idle();
        assertNotNull(key(pos.getWindow().getDecorView(), "1"));
    }

    /** The app after the install wizard, logged in with the PIN: the calculator till. */
    CalculatorActivity loggedIn(String pin) throws Exception {
        PexesoActivity pos = pinScreen();
        for (char digit : pin.toCharArray()) {
            click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class,
                started(pos, CalculatorActivity.class)).setup().get();
        idle();
        return calc;
    }

    /** The launcher of a till set up earlier, with the bill printer set: the PIN screen. */
    PexesoActivity pinScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setCounterName("Bistro U Lípy");
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        if (printer == null) printer = EscPosPrinterPeer.start(0);
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class,
                started(launcher, PexesoActivity.class)).setup().get();
        long end = System.currentTimeMillis() + 10000;   // the login screen loads the users in the background
        while (AppCache.UserHandler.getAll().size() < AppStorage.UserHandler.getAll().size()
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        return pos;
    }

    /** Opens the drawer from the toolbar and chooses the item. */
    static void drawer(CalculatorActivity calc, String item) {
        androidx.appcompat.widget.Toolbar bar = calc.findViewById(R.id.toolbar);
        View open = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                open = bar.getChildAt(i);
            }
        }
        click(open);
        View window = calc.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {   // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            window.draw(screen);
        }
        click(key(calc.findViewById(R.id.nav_view), item));
    }

    /** A 90.00 line named in the VAT button's note dialog, paid in cash and printed. */
    private void pay(CalculatorActivity calc, String name) throws Exception {
        click(calc.findViewById(R.id.cal_9));
        click(calc.findViewById(R.id.cal_0));
        calc.findViewById(R.id.vat_4).performLongClick();
        idle();
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        note.getInputEditText().setText(name);
        click(note.getActionButton(DialogAction.POSITIVE));
        click(calc.findViewById(R.id.cal_print));
        Dialog pay = ShadowDialog.getLatestDialog();
        click(pay.findViewById(R.id.cash));
        job(1);
        long end = System.currentTimeMillis() + 10000;   // printed: the till starts a new bill
        while (!"0.00".contentEquals(((TextView) calc.findViewById(R.id.total_sum)).getText())
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("0.00", ((TextView) calc.findViewById(R.id.total_sum)).getText().toString());
    }

    /** The n-th job the printer got, waited for up to 10 s. */
    String job(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (printer.finishedConnections() < n && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("the printer got no job " + n, printer.waitForJobs(n, 100));
        return new String(printer.received().get(n - 1), StandardCharsets.ISO_8859_1);
    }

    /** Waits up to 10 s for a shown text view that contains text. */
    static View waitFor(Activity activity, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        View found;
        while ((found = withText(activity.getWindow().getDecorView(), text)) == null
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull(text + " not shown", found);
        return found;
    }

    /** The list row (or the view) below view whose text contains text. */
    static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view instanceof ListView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shown, clickable view with a text view whose text is label. */
    static View key(View view, String label) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        View text = withText(view, label);
        return view.hasOnClickListeners() && text instanceof TextView
                && label.contentEquals(((TextView) text).getText()) ? view : null;
    }

    static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
