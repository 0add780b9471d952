package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.TransferToBillFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import standin.peers.EscPosPrinterPeer;
import standin.server.StandInServer;

/**
 * The gastro and shop till after a PIN login (app type set as the settings switch it): tables
 * with lines, a new named table, "…", an item button edited, a line transferred, a split bill
 * and a bill partly paid in meal tickets, printed on the ESC/POS peer.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's static state stays out of the other UI tests
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.ui.gastrotest")
public class GastroTest {

    private EscPosPrinterPeer printer;

    @After
    public void stopPrinter() {
        if (printer != null) printer.stop();
    }

    @Before
    public void freshStart() {
        AppStorage.reset();
        PexesoBaseFragment.setmActualBill(null);   // as in a new process
        PexesoActivity.mAPICallManager = null;
        LeftPaneFragment.sIsInTransferMode = false;
    }

    @Test
    public void gastroTablesAreOrderedEditedTransferredSplitAndPaid() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        moreFunctionsOpen(pos);

        // a new table, named in the top bar's field
        tap(pos, "+");
        EditText name = pos.getTopBarEditText();
        assertTrue("the name field is hidden", name.isShown());
        name.setText("Zahrádka");
        tap(pos, "Potvrdit");
        Bill garden = bill("Zahrádka");
        tap(pos, "Zahrádka");
        tap(pos, "Vývar");
        tap(pos, "Vývar");

        // the item button's colour is edited and kept; the button still orders
        assertTrue(key(screen(pos).getView(), "Limonáda").performLongClick());
        idle();
        click(byId(pos, -4103));   // the fourth colour: green
        tap(pos, "Potvrdit");
        tap(pos, "Zahrádka");
        assertEquals(ColorPalette.GREEN, ((PexesoButton) key(screen(pos).getView(), "Limonáda")).getStyle().getBackgroundColorRAW());
        tap(pos, "Limonáda");

        // the lemonade goes over to table 1
        tap(pos, "\u21c4");
        tap(pos, "1");
        assertTrue(screen(pos) instanceof TransferToBillFragment);
        tap(pos, "1 x Limonáda");
        tap(pos, "Potvrdit");
        Bill one = bill("1");
        assertEquals(1, lines(one).size());
        assertEquals(2, lines(garden).get(0).getAmount().intValue());

        // 100 of table 1's 129 in meal tickets: they lessen no other table, and are booked
        tap(pos, "1");
        tap(pos, "Vývar");
        tap(pos, "Vývar");
        tap(pos, "K úhradě");
        mealTickets("100");
        tap(pos, "Zpět");
        tap(pos, "Zpět");
        tap(pos, "Zahrádka");
        assertTrue("the garden's sum", shows(pos.getLeftPaneFragment().getView(), "90,00"));
        tap(pos, "Zpět");
        tap(pos, "1");
        tap(pos, "K úhradě");
        mealTickets("100");
        tap(pos, "Hotovost");
        String receipt = job(1);
        assertTrue(receipt, receipt.contains("100,00") && receipt.contains("29,00"));
        assertEquals(0, lines(one).size());
        assertEquals(100, paid(one, "TICKET"));
        assertEquals(29, paid(one, "CASH"));

        // split: the soup tapped over is paid, then the rest
        tap(pos, "Zahrádka");
        tap(pos, "K úhradě");
        tap(pos, "Rozdělit účet");
        ListView shown = pos.getLeftPaneFragment().getListView();
        shown.performItemClick(shown.getChildAt(0), 0, 0);
        idle();
        tap(pos, "Hotovost");
        job(2);
        assertEquals(1, lines(garden).size());
        assertEquals(1, lines(garden).get(0).getAmount().intValue());
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));   // the next part
        tap(pos, "Hotovost");
        receipt = job(3);
        assertTrue(receipt, receipt.contains("45,00"));
        assertEquals(0, lines(garden).size());
    }

    @Test
    public void shopBillIsSplitAndItsRestPaidPartlyInMealTickets() throws Exception {
        PexesoActivity pos = till(AppType.SHOP);
        Bill shop = PexesoBaseFragment.getmActualBill();
        tap(pos, "Vývar");
        tap(pos, "Vývar");
        tap(pos, "Limonáda");
        moreFunctionsOpen(pos);
        tap(pos, "K úhradě");
        tap(pos, "Rozdělit účet");
        ListView shown = pos.getLeftPaneFragment().getListView();
        View lemonade = withText(shown, "Limonáda");
        shown.performItemClick(lemonade, shown.indexOfChild(lemonade), 0);
        idle();
        tap(pos, "Hotovost");
        String receipt = job(1);
        assertTrue(receipt, receipt.contains("39,00") && !receipt.contains("90,00"));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        mealTickets("50");
        tap(pos, "Hotovost");
        receipt = job(2);
        assertTrue(receipt, receipt.contains("50,00") && receipt.contains("40,00"));
        assertEquals(50, paid(shop, "TICKET"));
    }

    /** A till with only Dáme jídlo on starts and offers the order waiting at the service. */
    @Test
    public void tillWithOnlyDameJidloStartsAndOffersTheNewOrder() throws Exception {
        PrefUtils.setLicenceKey("LIC-DJ");
        PrefUtils.setDJUsed(true);
        StandInServer server = StandInServer.start();
        try {
            server.dameJidlo().addOrder("LIC-DJ", new Gson().fromJson(
                    "{\"orderId\":\"DJ-7\",\"customer\":{\"name\":\"Eva Nová\",\"phoneNumber\":\"777123456\"},\"orders\":[]}", JsonObject.class));
            till(AppType.GASTRO);
            long end = System.currentTimeMillis() + 10000;   // asked at start; offered once the sections show
            while (offered() == null && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
            assertNotNull("the order is not offered", offered());
        } finally {
            PrefUtils.setDJUsed(false);
            StandInServer.stop();
        }
    }

    /** The shown dialog that offers Eva's order. */
    private static View offered() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), "Eva Nová") != null) return dialog.getWindow().getDecorView();
        return null;
    }

    /** Pays amount in meal tickets in the pay screen's ticket dialog. */
    private static void mealTickets(String amount) {
        PexesoActivity pos = PexesoActivity.getRunningInstance();
        tap(pos, "Stravenky");
        Dialog tickets = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.cal_0, R.id.cal_1, R.id.cal_2, R.id.cal_3, R.id.cal_4, R.id.cal_5, R.id.cal_6, R.id.cal_7, R.id.cal_8, R.id.cal_9};
        for (char digit : amount.toCharArray()) click(tickets.findViewById(keys[digit - '0']));
        click(tickets.findViewById(R.id.ticket));
    }

    /** What the bill's payments recorded for the method. */
    private static int paid(Bill bill, String method) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stats : AppStorage.StatsHandler.getALL())
            if (stats.getIdBill() == bill.getBillID() && method.equals(stats.getPayment())) sum = sum.add(stats.getTotal());
        return sum.intValue();
    }

    /** "…" opens the further functions, with the licence's buy button while the unlimited module is off. */
    private static void moreFunctionsOpen(PexesoActivity pos) {
        tap(pos, "\u2026");
        assertTrue(screen(pos) instanceof NextFunctionsFragment);
        assertNotNull(key(screen(pos).getView(), "Koupit"));
        tap(pos, "Zpět");
    }

    /**
     * The launcher of a till set up earlier (bill printer at the peer, meal tickets accepted), its
     * app type switched as the settings switch it, two items of the price list in no group (soup
     * 45 at 12 %, lemonade 39 at 21 %), logged in with PIN 123.
     */
    private PexesoActivity till(AppType type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setCounterName("Bistro U Lípy");
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_platba_stravenkami", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        long end = System.currentTimeMillis() + 10000;   // the first start fills the database and the caches in the background
        while ((PrefUtils.isFirstRunDb() || PrefUtils.isDONE() || filling()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        AppCache.clearCache();
        MyCache.ScreenConfigHandler.dropAllScreens();
        PrefUtils.setAppType(type);
        VAT twelve = AppStorage.VATHandler.newVAT(new VAT.Builder().name("12").vat(new BigDecimal("12")).appType(type).build());
        VAT full = null;
        for (VAT vat : AppStorage.VATHandler.getAll())
            if (vat.getVat().compareTo(new BigDecimal("21")) == 0) full = vat;
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(45).groupID(0)
                .vatID(twelve.getId()).name("Vývar").active(true).appType(type).build());
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(0)
                .vatID(full.getId()).name("Limonáda").active(true).appType(type).build());
        for (char digit : "123".toCharArray()) {
            click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        return pos;
    }

    private static boolean filling() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("InitDb") || thread.getName().endsWith("Cache.init")) return true;
        return false;
    }

    private static Bill bill(String name) {
        for (Bill bill : AppStorage.BillHandler.getAll())
            if (name.equals(bill.getName())) return bill;
        throw new AssertionError("no bill " + name);
    }

    /** The bill's open lines. */
    private static List<BillItem> lines(Bill bill) {
        return AppStorage.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
    }

    /** The n-th job the printer got, waited for up to 10 s. */
    private String job(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (printer.finishedConnections() < n && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("the printer got no job " + n, printer.waitForJobs(n, 100));
        idle();
        return new String(printer.received().get(n - 1), StandardCharsets.ISO_8859_1);
    }

    /** The screen shown in the right pane. */
    private static Fragment screen(PexesoActivity pos) {
        return pos.getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
    }

    private static void tap(PexesoActivity pos, String label) {
        View button = key(screen(pos).getView(), label);
        assertNotNull("no " + label + " on " + screen(pos), button);
        click(button);
    }

    /** The shown button of the right pane with the properties id. */
    private static View byId(PexesoActivity pos, int id) {
        return find(screen(pos).getView(), id);
    }

    private static View find(View view, int id) {
        if (view instanceof PexesoButton && ((PexesoButton) view).getStyle().getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a shown text view below view starts with text (a sum, not a line). */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The view below view whose text contains text. */
    private static View withText(View view, String text) {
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
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown, clickable view with a text view whose text is label. */
    private static View key(View view, String label) {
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

    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
