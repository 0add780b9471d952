package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cz.pelraren.pexeso.ui.DrawerTest.click;
import static cz.pelraren.pexeso.ui.DrawerTest.idle;
import static cz.pelraren.pexeso.ui.DrawerTest.key;
import static cz.pelraren.pexeso.ui.DrawerTest.withText;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.app.Dialog;
import android.graphics.Point;
import android.content.ComponentName;
import android.content.Intent;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheEvent;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.DjActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.TransferToBillFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import standin.peers.EscPosPrinterPeer;
import standin.scale.Scale;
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
        tap(pos, "6\u00d74");
        tap(pos, "Potvrdit");
        tap(pos, "Zahrádka");
        PexesoButtonProperties edited = ((PexesoButton) key(screen(pos).getView(), "Limonáda")).getStyle();
        assertEquals(ColorPalette.GREEN, edited.getBackgroundColorRAW());
        assertEquals(new Point(6, 4), edited.getSize());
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
        shown.setSelection(shown.getCount() - 1);   // the pane below the pay screen shows a line or two
        idle();
        View lemonade = withText(shown, "Limonáda");
        shown.performItemClick(lemonade, shown.getPositionForView(lemonade), 0);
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

    /**
     * Card payment with the card reader's SDK as the terminal: the till asks for the SDK's login,
     * then for its checkout of the bill's sum, and the SDK's approval pays the bill by card.
     */
    @Test
    public void shopCardPaymentGoesThroughTheCardReaderSdk() throws Exception {
        PexesoActivity pos = till(AppType.SHOP);
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal(SumUp.SUMUP);
        Bill shop = PexesoBaseFragment.getmActualBill();
        tap(pos, "Vývar");
        moreFunctionsOpen(pos);
        tap(pos, "K úhradě");
        tap(pos, "Karta");
        ShadowActivity.IntentForResult login = shadowOf(pos).getNextStartedActivityForResult();
        assertEquals(SumUp.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(pos).receiveResult(login.intent, 1, new Intent().putExtra("smp-result-code", 1));
        idle();
        ShadowActivity.IntentForResult checkout = shadowOf(pos).getNextStartedActivityForResult();
        assertEquals(SumUp.PAYMENT_REQUEST_CODE, checkout.requestCode);
        assertEquals(0, new BigDecimal("45").compareTo(new BigDecimal(checkout.intent.getStringExtra("smp-total"))));
        shadowOf(pos).receiveResult(checkout.intent, 1, new Intent().putExtra("smp-result-code", 1));
        assertTrue(job(1), job(1).contains("45,00"));
        assertEquals(45, paid(shop, "CARD"));
    }

    /**
     * With EET on, a login the card reader's SDK ends as cancelled (result 8) takes the waiting
     * progress off the shop's pay screen; "Karta" again logs in and pays.
     */
    @Test
    public void cancelledCardReaderLoginLeavesTheShopTillUsable() throws Exception {
        PexesoActivity pos = till(AppType.SHOP);
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal(SumUp.SUMUP);
        PrefUtils.setEetUse(true);
        tap(pos, "Vývar");
        moreFunctionsOpen(pos);
        tap(pos, "K úhradě");
        tap(pos, "Karta");
        assertNotNull(shown(pos.getString(R.string.waiting_for_ministry)));
        ShadowActivity.IntentForResult login = shadowOf(pos).getNextStartedActivityForResult();
        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, login.intent).setup().get();
        sso.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(sso::isFinishing);
        assertEquals(8, shadowOf(sso).getResultCode());
        shadowOf(pos).receiveResult(login.intent, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        idle();
        assertNull("the till is blocked", shown(pos.getString(R.string.waiting_for_ministry)));

        tap(pos, "Karta");
        login = shadowOf(pos).getNextStartedActivityForResult();
        assertEquals(SumUp.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(pos).receiveResult(login.intent, 1, new Intent().putExtra("smp-result-code", 1));
        idle();
        ShadowActivity.IntentForResult checkout = shadowOf(pos).getNextStartedActivityForResult();
        shadowOf(pos).receiveResult(checkout.intent, 1, new Intent().putExtra("smp-result-code", 1));
        assertTrue(job(1), job(1).contains("45,00"));
        assertEquals(45, paid(PexesoBaseFragment.getmActualBill(), "CARD"));
    }

    /**
     * A till with only Dáme jídlo on starts and offers the two orders waiting at the service; both
     * accepted, the orders button, shown again after the login, opens their list.
     */
    @Test
    public void tillWithOnlyDameJidloOffersTheNewOrdersAndListsThemFromItsButton() throws Exception {
        PrefUtils.setLicenceKey("LIC-DJ");
        PrefUtils.setDJUsed(true);
        StandInServer server = StandInServer.start();
        try {
            for (String[] order : new String[][]{{"DJ-7", "Eva Nová"}, {"DJ-8", "Petr Malý"}})
                server.dameJidlo().addOrder("LIC-DJ", new Gson().fromJson("{\"orderId\":\"" + order[0] + "\",\"customer\":{\"name\":\""
                        + order[1] + "\",\"phoneNumber\":\"777123456\"},\"orders\":[]}", JsonObject.class));
            PexesoActivity pos = till(AppType.GASTRO);
            for (int accepted = 0; accepted < 2; accepted++) {
                long end = System.currentTimeMillis() + 10000;   // asked at start; offered once the sections show
                while (offered() == null && System.currentTimeMillis() < end) {
                    idle();
                    Thread.sleep(50);
                }
                assertNotNull("the order is not offered", offered());
                click(offered().getActionButton(DialogAction.POSITIVE));
            }
            View orders = pos.findViewById(R.id.dj_indicator);
            assertTrue("the orders button is hidden", orders.isShown());
            click(orders);
            DjActivity list = Robolectric.buildActivity(DjActivity.class, shadowOf(pos).getNextStartedActivity()).setup().get();
            assertNotNull(withText(list.getWindow().getDecorView(), "Eva Nová"));
            assertNotNull(withText(list.getWindow().getDecorView(), "Petr Malý"));
        } finally {
            PrefUtils.setDJUsed(false);
            StandInServer.stop();
        }
    }

    /** A table paid in full stays on its section and opens again for the next guests. */
    @Test
    public void paidTableStaysOnItsSection() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        tap(pos, "13");
        tap(pos, "Vývar");
        tap(pos, "K úhradě");
        tap(pos, "Hotovost");
        job(1);
        tap(pos, "13");
        assertTrue(screen(pos) instanceof OrdersFragment);
    }

    /**
     * On the pay screen "Zákazníci" shows the customer bar, where Petr (20 %) is picked; then Eva's
     * loyalty card is read (10 %): the price, the payment and the receipt are lessened by it.
     */
    @Test
    public void customerPickedOrReadByCardGivesTheBillHerDiscount() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        PreferenceManager.getDefaultSharedPreferences(pos).edit().putBoolean("pref_customers_used", true).commit();   // as set in the settings
        customer("Petr", "2222", 20);
        customer("Eva", "1111", 10);
        tap(pos, "2");
        tap(pos, "Vývar");
        tap(pos, "Limonáda");
        tap(pos, "K úhradě");
        assertTrue(shows(screen(pos).getView(), "84,00"));

        tap(pos, "Zákazníci");
        AutoCompleteTextView bar = pos.findViewById(R.id.search_autocomplete2);
        assertTrue("the customer bar is hidden", bar.isShown());
        bar.setText("Pet");
        waitUntil(() -> bar.getAdapter().getCount() == 1);
        ListView offered = new ListView(pos);
        offered.setAdapter(bar.getAdapter());
        bar.getOnItemClickListener().onItemClick(offered, null, 0, 0);
        idle();
        assertTrue(shows(screen(pos).getView(), "67,20"));

        for (char key : "1111\n".toCharArray()) {   // the card reader types the card's number and Enter
            int code = key == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + key - '0';
            pos.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
        assertTrue(shows(screen(pos).getView(), "75,60"));
        tap(pos, "Zpět");
        tap(pos, "Zpět");
        tap(pos, "3");   // another table meanwhile: her discount stays on her bill
        tap(pos, "Vývar");
        tap(pos, "K úhradě");
        assertTrue(shows(screen(pos).getView(), "45,00"));
        tap(pos, "Zpět");
        tap(pos, "Zpět");
        tap(pos, "2");
        tap(pos, "K úhradě");
        assertTrue(shows(screen(pos).getView(), "75,60"));
        tap(pos, "Hotovost");
        String receipt = job(1);
        assertTrue(receipt, receipt.contains("75,60") && !receipt.contains("84,00"));
        assertEquals(75, paid(bill("2"), "CASH"));

        tap(pos, "2");   // the next guests at her table pay in full
        tap(pos, "Vývar");
        tap(pos, "K úhradě");
        assertTrue(shows(screen(pos).getView(), "45,00"));
        tap(pos, "Hotovost");
        receipt = job(2);
        assertTrue(receipt, receipt.contains("45,00") && !receipt.contains("40,50"));
    }

    /** With payment confirmation on, meal tickets confirmed and typed pay the bill. */
    @Test
    public void mealTicketsWithPaymentConfirmationPayTheBill() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        PreferenceManager.getDefaultSharedPreferences(pos).edit().putBoolean("pref_confirm_payment", true).commit();
        tap(pos, "4");
        tap(pos, "Vývar");
        tap(pos, "Limonáda");
        tap(pos, "K úhradě");
        tap(pos, "Stravenky");
        tap(pos, "Potvrdit");
        typeMealTickets("84");
        assertTrue(job(1).contains("84,00"));
        assertEquals(0, lines(bill("4")).size());
        assertEquals(84, paid(bill("4"), "TICKET"));

        tap(pos, "5");   // tickets short of the sum: the rest is confirmed in cash
        tap(pos, "Vývar");
        tap(pos, "K úhradě");
        tap(pos, "Stravenky");
        tap(pos, "Potvrdit");
        typeMealTickets("20");
        tap(pos, "Zpět");
        tap(pos, "Hotovost");
        tap(pos, "Potvrdit");
        job(2);
        assertEquals(20, paid(bill("5"), "TICKET"));
        assertEquals(25, paid(bill("5"), "CASH"));
    }

    /** Top groups, of the install and as the settings' group editor makes them, show on the orders screen and sell their items. */
    @Test
    public void topGroupsShowOnTheOrdersScreenAndTheirItemsSell() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        Group chef = AppStorage.GroupHandler.createOrUpdate(new Group("Od šéfa", -1, AppType.GASTRO));
        PriceListItem soup = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(60).groupID(chef.getGroupID())
                .vatID(AppStorage.VATHandler.getAll().get(0).getId()).name("Gulášovka").active(true).appType(AppType.GASTRO).build());
        tap(pos, "5");
        for (Group group : AppStorage.GroupHandler.getTopGroups())
            assertNotNull("no group " + group.getName(), key(screen(pos).getView(), group.getName()));
        tap(pos, "Od šéfa");
        tap(pos, "Gulášovka");
        assertEquals(soup.getId(), lines(bill("5")).get(0).getPriceListItemID());
    }

    /**
     * "Sleva na položku": 10 %, then the soup's line, lessens it alone; "Vlastní sleva", then the
     * lemonade's line, asks for the line's own percentage: the price, payment and receipt. With
     * "Sleva" (the whole bill) "Vlastní sleva" asks for the percentage of every line.
     */
    @Test
    public void itemAndOwnDiscountLessenTheChosenLinesOnly() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        tap(pos, "2");
        tap(pos, "Vývar");
        tap(pos, "Limonáda");
        tap(pos, "K úhradě");
        tap(pos, "Sleva na položku");
        tap(pos, "10 %");
        ListView shown = pos.getLeftPaneFragment().getListView();
        View soup = withText(shown, "Vývar");
        shown.performItemClick(soup, shown.getPositionForView(soup), 0);
        tap(pos, "Vlastní sleva");
        shown.setSelection(shown.getCount() - 1);   // the pane below the pay screen shows a line or two
        idle();
        View lemonade = withText(shown, "Limonáda");
        shown.performItemClick(lemonade, shown.getPositionForView(lemonade), 0);
        ownDiscount("20");
        assertTrue(shows(screen(pos).getView(), "71,70"));
        tap(pos, "Hotovost");
        String receipt = job(1);
        assertTrue(receipt, receipt.contains("40,50") && receipt.contains("31,20") && !receipt.contains("84,00"));
        assertEquals(71, paid(bill("2"), "CASH"));

        tap(pos, "3");
        tap(pos, "Vývar");
        tap(pos, "Limonáda");
        tap(pos, "K úhradě");
        tap(pos, "Sleva");
        tap(pos, "Vlastní sleva");
        ownDiscount("50");
        assertTrue(shows(screen(pos).getView(), "42,00"));
    }

    /** Types percent into the shown "Vlastní sleva" dialog and confirms it. */
    private static void ownDiscount(String percent) {
        idle();
        MaterialDialog own = (MaterialDialog) ShadowDialog.getLatestDialog();
        own.getInputEditText().setText(percent);
        click(own.getActionButton(DialogAction.POSITIVE));
    }

    /** A second start with the user logged in and the customers module on opens the pay screen. */
    @Test
    public void coldStartWithLoggedUserOpens() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        PreferenceManager.getDefaultSharedPreferences(pos).edit().putBoolean("pref_customers_used", true).commit();
        PexesoBaseFragment.setmActualBill(null);   // as in a new process
        Application app = RuntimeEnvironment.getApplication();
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        PexesoActivity again = Robolectric.buildActivity(PexesoActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(screen(again) instanceof PayFragment);
        assertNotNull(key(screen(again).getView(), "Hotovost"));
    }

    /** A customer with a valid loyalty card. */
    public static void customer(String name, String card, int discount) {
        Zakaznik customer = new Zakaznik();
        customer.setJmeno(name);
        customer = AppStorage.createZakaznik(customer);
        Zakaznik_karta loyalty = new Zakaznik_karta();
        loyalty.setZakaznik_id(customer.getId());
        loyalty.setCislo_karty(card);
        loyalty.setPlatna(true);
        loyalty.setDiscount(discount);
        AppStorage.createZakaznikKarta(loyalty);
    }

    /**
     * The USB cable to the scale stand-in: what the app reads from the IN endpoint is what the
     * scale sends.
     */
    @Implements(UsbDeviceConnection.class)
    public static class ScaleCable extends ShadowUsbDeviceConnection {
        static volatile Scale sScale;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) return length;
            try {
                byte[] line = sScale.toHost(timeout);
                if (line == null) return 0;
                System.arraycopy(line, 0, buffer, 0, Math.min(length, line.length));
                return Math.min(length, line.length);
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    /** The USB service as on a device: a device opens only with the user's permission, which is asked for. */
    @Implements(UsbManager.class)
    public static class AskingUsbManager extends ShadowUsbManager {
        static PendingIntent sAsked;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return hasPermission(device) ? super.openDevice(device) : null;
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent answer) {
            sAsked = answer;
        }
    }

    /**
     * A weighed item asks for the USB scale's permission; granted, the scale connects and its
     * weight goes on the bill; the second weighing needs no new permission.
     */
    @Test
    @Config(shadows = {ScaleCable.class, AskingUsbManager.class})
    public void weighedItemsAreBookedFromTheUsbScale() throws Exception {
        Scale scale = new Scale(100);
        scale.load(new BigDecimal("1.250"));
        ScaleCable.sScale = scale;
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = scaleDevice();
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        PexesoActivity pos = till(AppType.GASTRO);
        PriceListItem cheese = new PriceListItem.Builder().print(true).price(200).groupID(0)
                .vatID(AppStorage.VATHandler.getAll().get(0).getId()).name("Sýr").active(true).appType(AppType.GASTRO).build();
        cheese.setmSelectedScale(1);
        AppStorage.PriceListItemHandler.createOrUpdate(cheese);
        tap(pos, "3");
        tap(pos, "Sýr");
        assertNotNull("no permission asked", AskingUsbManager.sAsked);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        AskingUsbManager.sAsked.send(pos, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitUntil(() -> lines(bill("3")).size() == 1);
        scale.load(new BigDecimal("0.750"));
        tap(pos, "Sýr");
        waitUntil(() -> lines(bill("3")).size() == 2);
        assertEquals(0, new BigDecimal("1.250").compareTo(lines(bill("3")).get(0).getAmount()));
        assertEquals(0, new BigDecimal("0.750").compareTo(lines(bill("3")).get(1).getAmount()));
        assertTrue(shows(pos.getLeftPaneFragment().getView(), "400,00"));
    }

    /** A scale on a USB serial (CDC data) interface with a bulk endpoint each way. */
    private static UsbDevice scaleDevice() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "Scale", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/003"),
                ClassParameter.from(int.class, 0x0403), ClassParameter.from(int.class, 0x6001),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Váhy"), ClassParameter.from(String.class, "Scale"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SCALE001";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** Under MC a table opened on another till shows at once on its section here. */
    @Test
    public void mcTableOpenedElsewhereShowsOnItsSection() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        PrefUtils.setAppType(AppType.MC);   // joined to a central counter, whose hall this till shows
        Section hall = Section.SectionBuilder.newBuilder().withName("Sál").withAppType(AppType.MC).build();
        AppStorage.SectionHandler.createOrUpdate(hall);
        AppStorage.BillHandler.create(new Bill.Builder().name("Okno").sectionID(hall.getId()).appType(AppType.MC).build());
        AppCache.clearCache();   // the till's data is the central counter's from now on
        pos.clearAddFragment(pos.getSectionsFragment());   // the sections shown again, now the hall's
        idle();
        assertNotNull(key(screen(pos).getView(), "Okno"));

        Bill door = AppStorage.BillHandler.create(new Bill.Builder().name("Dveře").sectionID(hall.getId()).appType(AppType.MC).build());
        CacheEvent created = CacheEvent.BILL_CREATED;
        created.setData(new PexesoButton(pos, PexesoButtonFactory.newBillButtonProps(door)));
        pos.onCacheEvent(created);   // as the central counter's cache reports it
        idle();
        assertNotNull("the new table is not shown", key(screen(pos).getView(), "Dveře"));
        assertNotNull(key(screen(pos).getView(), "Okno"));
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }


    /** The shown dialog that offers a Dáme jídlo order. */
    private static MaterialDialog offered() {
        return (MaterialDialog) shown("Dáme jídlo");
    }

    /** The shown dialog with the text. */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) return dialog;
        return null;
    }

    /** Pays amount in meal tickets in the pay screen's ticket dialog. */
    static void mealTickets(String amount) {
        tap(PexesoActivity.getRunningInstance(), "Stravenky");
        typeMealTickets(amount);
    }

    /** Types amount into the ticket dialog shown and confirms it. */
    private static void typeMealTickets(String amount) {
        Dialog tickets = null;   // the ticket dialog, whatever other dialog (a progress) shows after it
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.ticket) != null) tickets = dialog;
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

    static boolean filling() {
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

    public static void tap(PexesoActivity pos, String label) {
        View button = key(screen(pos).getView(), label);
        assertNotNull("no " + label + " on " + screen(pos), button);
        click(button);
    }

    /** The shown button of the right pane with the properties id. */
    private static View byId(PexesoActivity pos, int id) {
        return find(screen(pos).getView(), id);
    }

    static View find(View view, int id) {
        if (view instanceof PexesoButton && ((PexesoButton) view).getStyle().getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a shown text view below view starts with text (a sum, not a line). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * A split left with the device's Back key, and again with Zpět, gives its line back to the
     * table each time; the next table shows only its own lines.
     */
    @Test
    public void splitLeftWithBackGivesItsLinesBack() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        tap(pos, "1");
        tap(pos, "Vývar");
        tap(pos, "Limonáda");
        for (boolean key : new boolean[] {true, false}) {
            tap(pos, "K úhradě");
            tap(pos, "Rozdělit účet");
            ListView shown = pos.getLeftPaneFragment().getListView();
            shown.performItemClick(shown.getChildAt(0), 0, 0);
            idle();
            if (key) {
                pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                idle();
            } else {
                tap(pos, "Zpět");
            }
            assertEquals(2, lines(bill("1")).size());
            assertNull(withText(pos.getLeftPaneFragment().getView(), "Rozdělit účet"));
        }
        tap(pos, "Zpět");
        tap(pos, "2");
        tap(pos, "Vývar");
        tap(pos, "Vývar");
        assertTrue(shows(pos.getLeftPaneFragment().getView(), "90,00"));
    }

    /** Back from a sub-group shows its group, Back from that group the top groups, a further Back leaves the table. */
    @Test
    public void backFromSubGroupAndItsGroupReturnsToTheTopGroups() throws Exception {
        PexesoActivity pos = till(AppType.GASTRO);
        Group hot = AppStorage.GroupHandler.createOrUpdate(new Group("Teplé nápoje", -1, AppType.GASTRO));
        AppStorage.GroupHandler.createOrUpdate(new Group("Čaje", hot.getGroupID(), AppType.GASTRO));
        tap(pos, "1");
        tap(pos, "Teplé nápoje");
        tap(pos, "Čaje");
        tap(pos, "Zpět");
        assertNotNull(key(screen(pos).getView(), "Čaje"));
        tap(pos, "Zpět");
        assertNotNull(key(screen(pos).getView(), "Teplé nápoje"));
        tap(pos, "Zpět");
        assertTrue(screen(pos) instanceof cz.pelraren.pexeso.ui.fragment.screen.SectionFragment);
    }
}
