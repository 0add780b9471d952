package cz.pelraren.pexeso.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.GastroTest;
import cz.pelraren.pexeso.ui.ShiftEndTest;
import cz.pelraren.pexeso.ui.StartPathTest;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.EetActivity;
import standin.peers.EscPosPrinterPeer;
import standin.server.StandInServer;

/**
 * EET registration of a calculator sale: with EET on (the shop's PKCS#12 certificate, made here
 * with the JDK's keytool, its password, DIČ, premises and till ids in the settings), a bill paid
 * in cash on the calculator till is signed by EET, posted by Printer.printCalculationBill as
 * PostEET, and the answer handled by CalculatorActivity; the Eet record keeps the outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartPathTest.DeviceSpinner.class)   // spinners report selections as on a device
public class EetTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        AppStorage.reset();
        File p12 = new File(mFolder.getRoot(), "eet.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "1", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "heslo1", "-keypass", "heslo1",
                "-dname", "CN=CZ12345678", "-validity", "30").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        PrefUtils.setEetWay2(p12.getPath());
        PrefUtils.setEetPassword("heslo1");
        PrefUtils.setEetProvozovna("11");
        PrefUtils.setEetPokladna("K1");
        PrefUtils.setEetUse(true);
        // what the install wizard stored on a Czech device
        PrefUtils.setMainCurrencyLanguage("cs");
        PrefUtils.setCountry("CZ");
        PrefUtils.setOtherCurrencyLanguage("cs");
        PrefUtils.setOtherCountry("CZ");
        mServer = LicenceTest.startServer();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void acceptedSaleKeepsItsFikAndIsMarkedSentAndTheNextSaleIsANewBill() throws Exception {
        PrefUtils.setDic("CZ12345678");
        CalculatorActivity calculator = payOnCalculator();
        Eet eet = waitForEet(true);
        assertEquals(1, mServer.eet().sales().size());
        assertEquals(mServer.eet().sales().get(0).fik, eet.getFik());
        assertTrue(eet.isOdeslano());
        assertTrue(lastReceipt(), lastReceipt().contains("FIK= " + eet.getFik()));

        sell(calculator, R.id.cal_1, R.id.cal_0, R.id.cal_0);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (AppStorage.EETHandler.getAll().size() < 2 || mServer.eet().sales().size() < 2); Thread.sleep(50)) {
            idle();
        }
        assertEquals(2, mServer.eet().sales().size());
        assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(mServer.eet().sales().get(1).data.get("celk_trzba"))));
        int paid = 0;
        for (CalculatorBill bill : AppStorage.CalculatorHandler.getAllBill()) {
            paid += bill.getTotalSum() != null && bill.getTotalSum().signum() > 0 ? 1 : 0;
        }
        assertEquals(2, paid);
    }

    @Test
    public void rejectedSaleIsKeptUnsentForResending() throws Exception {
        PrefUtils.setDic("CZ1");    // no valid DIČ: the registry refuses the message
        payOnCalculator();
        Eet eet = waitForEet(false);
        assertFalse(eet.isOdeslano());
        assertNull(eet.getFik());
        assertEquals(1, AppStorage.EETHandler.getAllUnsended().size());
        assertEquals(0, mServer.eet().sales().size());
        assertTrue(lastReceipt(), lastReceipt().contains("PKP= " + eet.getPkp()));
    }

    /**
     * A sale made while the registry can't be reached is kept unsent, its receipt with the PKP;
     * resent once the registry is back (as the resend loop does), it keeps the FIK it gets.
     */
    @Test
    public void saleWithoutConnectionIsKeptUnsentAndTheReceiptDone() throws Exception {
        PrefUtils.setDic("CZ12345678");
        StandInServer.stop();    // the registry can't be reached
        payOnCalculator();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && AppStorage.BillPrintedHandler.getLastBill() == null; Thread.sleep(50)) {
            idle();
        }
        List<Eet> unsent = AppStorage.EETHandler.getAllUnsended();
        assertEquals(1, unsent.size());
        assertNull(unsent.get(0).getFik());
        assertTrue(lastReceipt(), lastReceipt().contains("PKP= " + unsent.get(0).getPkp()));

        mServer = LicenceTest.startServer();
        PexesoActivity.getRunningInstance().resendEETStuff(unsent);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !AppStorage.EETHandler.getAll().get(0).isOdeslano(); Thread.sleep(50)) {
            idle();
        }
        Eet resent = AppStorage.EETHandler.getAll().get(0);
        assertTrue(resent.isOdeslano());
        assertEquals(mServer.eet().sales().get(0).fik, resent.getFik());
    }

    /**
     * A calculator sale of 7 at 21 %, 150 at 12 % and 20 at 0 %: the receipt prints each rate's
     * VAT (its total times the rate's coefficient, to the haléř) and a base adding up to the
     * rate's total, and EET is sent the same figures.
     */
    @Test
    public void calculatorSaleSendsEetTheVatAndBaseItsReceiptPrints() throws Exception {
        PrefUtils.setDic("CZ12345678");
        CalculatorActivity calculator = payOnCalculator();
        waitForEet(true);
        for (int key : new int[] {R.id.cal_7, R.id.vat_4, R.id.cal_1, R.id.cal_5, R.id.cal_0, R.id.vat_2,
                R.id.cal_2, R.id.cal_0, R.id.vat_1, R.id.cal_print}) {
            click(calculator.findViewById(key));
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cash));
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && AppStorage.BillPrintedHandler.getAllBills().size() < 2; Thread.sleep(50)) {
            idle();
        }
        Map<String, String> sent = mServer.eet().sales().get(1).data;
        String receipt = lastReceipt().replace(BillPrinted.LINE_SEPARATOR, "\n");
        for (String[] rate : new String[][] {{"21", "dan1", "1.22", "5.78"}, {"12", "dan2", "16.07", "133.93"}}) {
            assertTrue(receipt, receipt.matches("(?s).*\\nDPH " + rate[0] + " %: +" + Pattern.quote(rate[2])
                    + "\\nZáklad " + rate[0] + " %: +" + Pattern.quote(rate[3]) + "\\n.*"));
            assertEquals(rate[2], sent.get(rate[1]));
            assertEquals(rate[3], sent.get("zakl_" + rate[1]));
        }
    }

    /**
     * Eva's card (10 %) read on table 2's pay screen: table 3, paid meanwhile, gets no customer
     * block; her Víno (159) is paid 143,10, and its receipt and EET give a VAT and base adding
     * up to that.
     */
    @Test
    public void customersDiscountIsInTheVatOfHerBillAndHerBlockOnItOnly() throws Exception {
        PrefUtils.setDic("CZ12345678");
        EscPosPrinterPeer printer = EscPosPrinterPeer.start(0);
        try {
            PexesoActivity pos = ShiftEndTest.loggedIn(AppType.GASTRO, printer);
            PreferenceManager.getDefaultSharedPreferences(pos).edit().putBoolean("pref_customers_used", true).commit();
            GastroTest.customer("Eva", "1111", 10);
            for (String label : new String[] {"2", "Nápoje", "Víno", "K úhradě"}) {
                GastroTest.tap(pos, label);
            }
            for (char key : "1111\n".toCharArray()) {   // the card reader types the card's number and Enter
                int code = key == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + key - '0';
                pos.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            for (String label : new String[] {"Zpět", "Zpět", "Zpět", "3", "Nápoje", "Pivo", "K úhradě", "Hotovost"}) {
                GastroTest.tap(pos, label);
            }
            ShiftEndTest.waitFor(() -> printer.finishedConnections() > 0);
            String other = new String(printer.received().get(0), StandardCharsets.UTF_8);
            assertFalse(other, other.contains("Adresa"));
            for (String label : new String[] {"2", "K úhradě", "Hotovost"}) {
                GastroTest.tap(pos, label);
            }
            ShiftEndTest.waitFor(() -> printer.finishedConnections() > 1);
            String hers = new String(printer.received().get(1), StandardCharsets.UTF_8).replace('\u00a0', ' ');
            assertTrue(hers, hers.contains("Adresa")
                    && hers.matches("(?s).*\\nCelkem: +143,10 Kč\\s.*\\nDPH 21 %: \\d+ +24,84 Kč\\s+Základ 21 %: +118,26 Kč\\s.*"));
            Map<String, String> sent = mServer.eet().sales().get(1).data;
            assertEquals("143.10 24.84 118.26", sent.get("celk_trzba") + " " + sent.get("dan1") + " " + sent.get("zakl_dan1"));
        } finally {
            printer.stop();
        }
    }

    /** A gastro bill of two lines at one rate sends EET that rate's VAT and base as its receipt prints them. */
    @Test
    public void gastroSaleSendsEetTheVatAndBaseItsReceiptPrints() throws Exception {
        PrefUtils.setDic("CZ12345678");
        EscPosPrinterPeer printer = EscPosPrinterPeer.start(0);
        try {
            PexesoActivity pos = ShiftEndTest.loggedIn(AppType.GASTRO, printer);
            for (String label : new String[] {"2", "Nápoje", "Víno", "Pivo", "K úhradě", "Hotovost"}) {
                GastroTest.tap(pos, label);
            }
            ShiftEndTest.waitFor(() -> printer.finishedConnections() > 0 && !mServer.eet().sales().isEmpty());
            String receipt = new String(printer.received().get(0), StandardCharsets.UTF_8).replace('\u00a0', ' ');
            assertTrue(receipt, receipt.matches("(?s).*\\nDPH 21 %: \\d+ +35,40 Kč\\s+Základ 21 %: +168,60 Kč\\s.*"));
            Map<String, String> sent = mServer.eet().sales().get(0).data;
            assertEquals("204.00 35.40 168.60", sent.get("celk_trzba") + " " + sent.get("dan1") + " " + sent.get("zakl_dan1"));
        } finally {
            printer.stop();
        }
    }

    /**
     * The stored certificate checked again on the EET settings screen, no file picked there: EET is
     * on again with the certificate's path kept, and the next sale is signed and gets its FIK.
     */
    @Test
    public void certificateCheckedAgainOnTheEetScreenKeepsItsPathForTheNextSale() throws Exception {
        PrefUtils.setDic("CZ12345678");
        String certificate = PrefUtils.getEetWay2();
        CalculatorActivity calculator = payOnCalculator();
        waitForEet(true);
        EetActivity settings = Robolectric.buildActivity(EetActivity.class).setup().get();
        settings.findViewById(R.id.useit).performClick();   // EET off, then checked again
        click(settings.findViewById(R.id.eet_check));
        ShiftEndTest.waitFor(() -> PrefUtils.isEetUse());
        assertTrue(PrefUtils.isEetUse());
        assertEquals(certificate, PrefUtils.getEetWay2());
        settings.finish();
        sell(calculator, R.id.cal_1, R.id.cal_0, R.id.cal_0);
        ShiftEndTest.waitFor(() -> AppStorage.EETHandler.getAll().size() == 2
                && AppStorage.EETHandler.getAll().get(1).getFik() != null);
        assertEquals(2, mServer.eet().sales().size());
        assertEquals(mServer.eet().sales().get(1).fik, AppStorage.EETHandler.getAll().get(1).getFik());
    }

    /**
     * With card payments left out of EET (the EET screen's box), a calculator bill paid by card is
     * not sent to EET: it is stored and printed without FIK or BKP, and the till is cleared.
     */
    @Test
    public void cardBillLeftOutOfEetIsStoredAndPrintedWithoutEet() throws Exception {
        PrefUtils.setDic("CZ12345678");
        PrefUtils.setCardInclude(true);
        CalculatorActivity calculator = payOnCalculator();
        waitForEet(true);
        EscPosPrinterPeer printer = EscPosPrinterPeer.start(0);
        try {
            PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
            PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
            for (int key : new int[] {R.id.cal_5, R.id.cal_0, R.id.vat_4, R.id.cal_print}) {
                click(calculator.findViewById(key));
            }
            click(ShadowDialog.getLatestDialog().findViewById(R.id.card));
            TextView total = calculator.findViewById(R.id.total_sum);
            ShiftEndTest.waitFor(() -> printer.finishedConnections() > 0 && "0.00".contentEquals(total.getText()));
            assertEquals(1, mServer.eet().sales().size());
            assertEquals(2, AppStorage.BillPrintedHandler.getAllBills().size());
            assertTrue("no bill printed", printer.finishedConnections() > 0);
            String receipt = new String(printer.received().get(0), StandardCharsets.UTF_8);
            assertFalse(receipt, receipt.contains("FIK") || receipt.contains("BKP"));
            assertEquals("0.00", total.getText().toString());
        } finally {
            printer.stop();
        }
    }

    /** The receipt copy the app kept of the last bill. */
    private static String lastReceipt() {
        return String.valueOf(AppStorage.BillPrintedHandler.getLastBill() == null ? null
                : AppStorage.BillPrintedHandler.getLastBill().getPrintedBill());
    }

    /** The only Eet record once the registry answered (refusal or sale), waiting up to 10 s. */
    private Eet waitForEet(boolean accepted) throws Exception {
        List<Eet> all = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            all = AppStorage.EETHandler.getAll();
            boolean answered = accepted ? !mServer.eet().sales().isEmpty() : !mServer.eet().refusals().isEmpty();
            if (answered && all.size() == 1 && AppStorage.BillPrintedHandler.getLastBill() != null) {
                break;
            }
        }
        assertEquals("Eet records; server saw " + mServer.log(), 1, all.size());
        return all.get(0);
    }

    /** Launcher, PIN login (123), calculator: a line of 90 at 21 % VAT paid in cash. */
    private static CalculatorActivity payOnCalculator() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setAppType(AppType.BASIC);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        for (String digit : new String[] {"1", "2", "3"}) {
            click(key(pos.getWindow().getDecorView(), digit));
        }
        Intent toCalculator = shadowOf(pos).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), toCalculator.getComponent().getClassName());
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, toCalculator).setup().get();
        idle();
        sell(calculator, R.id.cal_9, R.id.cal_0);
        return calculator;
    }

    /** The amount keyed in, named "Espresso" in the 21 % VAT key's note, paid in cash. */
    private static void sell(CalculatorActivity calculator, int... keys) {
        for (int key : keys) {
            click(calculator.findViewById(key));
        }
        calculator.findViewById(R.id.vat_4).performLongClick();
        idle();
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        note.getInputEditText().setText("Espresso");
        click(note.getActionButton(DialogAction.POSITIVE));
        click(calculator.findViewById(R.id.cal_print));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cash));
    }

    /** The shown, clickable key whose label is label. */
    private static View key(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = key(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.hasOnClickListeners() && hasText(view, label) ? view : null;
    }

    private static boolean hasText(View view, String label) {
        if (view instanceof TextView) {
            return view.isShown() && label.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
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
