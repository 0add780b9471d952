package cz.pelraren.pexeso.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import com.fenvevo.designlib.circuitui.components.SumUpTextField;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.identitylib.util.LoginUtils;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.reader.core.CardReaderManager;
import com.google.android.material.tabs.TabLayout;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.ui.StartPathTest;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUpLoginListener;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import standin.peers.EscPosPrinterPeer;
import standin.reader.SoloReader;
import standin.server.StandInServer;

/**
 * The card reader on the calculator till: SumUp.loginWhenNotLogged opens the SDK's SSO login,
 * whose browser step (auth server's /authorize, redirect with a code back to the SDK's screen)
 * is played by the test; the SDK exchanges the code at /token, logs in at the reader API and
 * hands "logged in" back through CalculatorActivity.onActivityResult to
 * SumUp.onActivityResultHandle (request 1122). Then sendPrice(12.50) opens the SDK's checkout,
 * which opens the transaction at the payment service and shows its read-card screen; no card
 * reader is paired, the merchant cancels, and the SDK's failure result reaches
 * onActivityResultHandle (request 1133), which calls the app's payment listener. With a Solo
 * reader on the USB cable (standin.reader.SoloReader behind the test's USB connection shadow) the
 * same checkout runs the reader setup and the EMV exchange to a successful card payment; after
 * it the SDK's receipt screen sends an e-mail receipt, and the read-card screen's firmware check
 * offers a newer firmware that the SDK downloads and loads onto the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartPathTest.DeviceSpinner.class, SumUpPaymentTest.ReaderCable.class})
public class SumUpPaymentTest {

    /**
     * The USB cable to the card reader: bulk transfers to the OUT endpoint reach the reader
     * stand-in, those from the IN endpoint return what it sends (Robolectric's own connection
     * writes every transfer to one pipe, whatever the endpoint's direction).
     */
    @Implements(UsbDeviceConnection.class)
    public static class ReaderCable extends ShadowUsbDeviceConnection {
        static volatile SoloReader sReader;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            SoloReader reader = sReader;
            if (reader == null) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                reader.fromHost(buffer, offset, length);
                return length;
            }
            try {
                byte[] chunk = reader.toHost(timeout);
                if (chunk == null) {
                    return 0;
                }
                int n = Math.min(length, chunk.length);
                System.arraycopy(chunk, 0, buffer, offset, n);
                return n;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    private StandInServer server;
    private EscPosPrinterPeer printer;

    @After
    public void stopServer() {
        StandInServer.stop();
        if (printer != null) printer.stop();
        // A process ends with its app: the next test's app builds a new reader-module graph, whose
        // controllers must not share the process-wide event bus with this test's.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        FirmwareUpdateInfoModel.reset();
        if (ReaderCable.sReader != null) {
            ReaderCable.sReader.shutdown();
            ReaderCable.sReader = null;
        }
    }

    @Test
    public void loginAndCheckoutResultsReachTheCalculator() throws Exception {
        server = StandInServer.start();
        CalculatorActivity calculator = calculator();
        ShadowLooper.idleMainLooper();
        ShadowActivity calculatorShadow = shadowOf(calculator);

        login(calculator, calculatorShadow);

        // checkout of 12.50
        SumUp.getInstance(calculator).sendPrice(new BigDecimal("12.50"), false);
        ShadowActivity.IntentForResult payRequest = calculatorShadow.getNextStartedActivityForResult();
        assertNotNull("no checkout screen", payRequest);
        assertEquals(SumUp.PAYMENT_REQUEST_CODE, payRequest.requestCode);
        ActivityController<CardReaderPaymentAPIDrivenPageActivity> payController =
                Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup();
        CardReaderPaymentAPIDrivenPageActivity pay = payController.get();
        waitFor("no transaction opened", () -> !server.cardReader().transactions().isEmpty());
        Map<String, JsonObject> transactions = server.cardReader().transactions();
        JsonObject tx = transactions.values().iterator().next();
        assertEquals("12.50", tx.get("amount").getAsString());
        assertEquals("CZK", tx.get("currency").getAsString());
        waitFor("no read-card screen", () -> pay.getSupportFragmentManager().findFragmentByTag("checkout_screen") != null);

        // no reader: the merchant gives up
        pay.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        waitFor("checkout not finished", pay::isFinishing);
        ShadowActivity payShadow = shadowOf(pay);
        Intent result = payShadow.getResultIntent();
        assertEquals(2, result.getIntExtra("smp-result-code", 0));
        calculatorShadow.receiveResult(payRequest.intent, payShadow.getResultCode(), result);
        ShadowLooper.idleMainLooper();
        // onActivityResultHandle: the till shows why the sale failed and records no card payment
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no failure dialog", shown);
        ShadowAlertDialog failure = shadowOf(shown);
        assertEquals(calculator.getString(R.string.general_error_sale), failure.getTitle().toString());
        assertTrue(failure.getMessage().toString(), failure.getMessage().toString()
                .startsWith("Result code: 2 (Transaction Failed)\nPayment cancelled"));
        assertFalse(SumUp.getInstance(calculator).isWasPayment());
        assertEquals("PENDING", server.cardReader().transactions().get(tx.get("id").getAsString())
                .get("status").getAsString());
    }

    /**
     * A Solo reader on the USB cable: the checkout asks for a reader setup, the merchant picks
     * USB there, the setup reads the reader's device info; back on the read-card screen the SDK
     * connects, opens the EMV session with the payment service (start), runs the commands it
     * gets (card status, wait for a card), the customer inserts the card, the reader's protected
     * session answers the service's EMV commands, and the service's "stop" with the success
     * screen ends the checkout with result 1; the till stores and prints the card bill. The
     * second payment needs neither login nor setup; a card its issuer does not know is declined
     * and the bill stays open; a checkout the merchant leaves is cancelled, and the next one the
     * card pays is approved.
     */
    @Test
    public void cardPaymentsOnUsbReader() throws Exception {
        server = StandInServer.start();
        RuntimeEnvironment.getApplication();
        PrefUtils.setAppType(AppType.BASIC);
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        PrefUtils.setLoggedUser(AppStorage.UserHandler.getAll().get(0));
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());

        SoloReader reader = plugInReader();

        // the till's card terminal is the card reader: 12.50 keyed in, "Tisk", card; the SDK's
        // login comes first, then its checkout
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal(SumUp.SUMUP);
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity calculatorShadow = shadowOf(calculator);
        payByCard(calculator, R.id.cal_1, R.id.cal_2, R.id.cal_tecka, R.id.cal_5);
        signIn(calculatorShadow.getNextStartedActivityForResult(), calculatorShadow);

        ShadowActivity.IntentForResult payRequest = calculatorShadow.getNextStartedActivityForResult();
        CardReaderPaymentAPIDrivenPageActivity pay = payOnUsbReader(payRequest, reader).get();
        ShadowActivity payShadow = shadowOf(pay);
        waitForTime("checkout not finished", pay::isFinishing);
        Intent result = payShadow.getResultIntent();
        assertEquals(result.getStringExtra("smp-message"), 1, result.getIntExtra("smp-result-code", 0));
        assertEquals("Transaction successful.", result.getStringExtra("smp-message"));
        JsonObject tx = server.cardReader().transactions().values().iterator().next();
        assertEquals(1, server.cardReader().transactions().size());
        assertEquals("SUCCESSFUL", tx.get("status").getAsString());
        assertEquals(0, new BigDecimal("12.50").compareTo(tx.get("amount").getAsBigDecimal()));
        assertEquals("1234", tx.get("card_last4").getAsString());
        assertCardBillStoredAndPrinted(calculator, payRequest, payShadow, result, "12.50");

        // a second sale of 7: no new login, the saved reader, the same card
        String pan = "4999990000001234";
        SoloReader.Card card = new SoloReader.Card(pan, "2812", server.cardReader().issueCard(pan));
        payByCard(calculator, R.id.cal_7);
        payRequest = calculatorShadow.getNextStartedActivityForResult();
        assertEquals(SumUp.PAYMENT_REQUEST_CODE, payRequest.requestCode);
        pay = Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup().get();
        result = readCard(reader, card, pay);
        assertEquals(result.getStringExtra("smp-message"), 1, result.getIntExtra("smp-result-code", 0));
        assertCardBillStoredAndPrinted(calculator, payRequest, shadowOf(pay), result, "7");

        // a card its issuer never gave out is declined: the till says why, the bill stays open
        payByCard(calculator, R.id.cal_3);
        payRequest = calculatorShadow.getNextStartedActivityForResult();
        pay = Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup().get();
        result = readCard(reader, new SoloReader.Card("5999990000005678", "2812", new byte[16]), pay);
        assertEquals(2, result.getIntExtra("smp-result-code", 0));
        int bills = paidBills().size();
        calculatorShadow.receiveResult(payRequest.intent, shadowOf(pay).getResultCode(), result);
        ShadowLooper.idleMainLooper();
        assertEquals(calculator.getString(R.string.general_error_sale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(bills, paidBills().size());
        assertEquals("3.00", ((TextView) calculator.findViewById(R.id.total_sum)).getText().toString());

        // the merchant leaves the checkout of the open bill while the reader asks for the card: the
        // sale is cancelled (result 2), the customer inserts the card too late; the card pays the
        // bill at the next checkout
        payByCard(calculator);
        payRequest = calculatorShadow.getNextStartedActivityForResult();
        ActivityController<CardReaderPaymentAPIDrivenPageActivity> left =
                Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup();
        int asked = java.util.Collections.frequency(reader.display(), "INSERT CARD");
        reader.removeCard();
        waitForTime("reader never asked for a card",
                () -> java.util.Collections.frequency(reader.display(), "INSERT CARD") > asked);
        left.pause();
        waitForTime("checkout not cancelled", () -> server.cardReader().transactions().values().stream()
                .anyMatch(t -> "CANCELLED".equals(t.get("status").getAsString())));
        reader.insertCard(card);
        ShadowActivity leftShadow = shadowOf(left.get());
        assertEquals(2, leftShadow.getResultIntent().getIntExtra("smp-result-code", 0));
        calculatorShadow.receiveResult(payRequest.intent, leftShadow.getResultCode(), leftShadow.getResultIntent());
        ShadowLooper.idleMainLooper();
        payByCard(calculator);
        payRequest = calculatorShadow.getNextStartedActivityForResult();
        pay = Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup().get();
        result = readCard(reader, card, pay);
        assertEquals(result.getStringExtra("smp-message"), 1, result.getIntExtra("smp-result-code", 0));
        assertCardBillStoredAndPrinted(calculator, payRequest, shadowOf(pay), result, "3");
    }

    /** The amount's keys, the standard VAT key, "Tisk" and card on the pay dialog. */
    private static void payByCard(CalculatorActivity calculator, int... amount) {
        int[] keys = java.util.Arrays.copyOf(amount, amount.length + 2);
        keys[amount.length] = R.id.vat_4;
        keys[amount.length + 1] = R.id.cal_print;
        for (int key : keys) {
            assertTrue(calculator.findViewById(key).performClick());
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.card).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static java.util.List<CalculatorBill> paidBills() {
        java.util.List<CalculatorBill> paid = new java.util.ArrayList<>();
        for (CalculatorBill bill : AppStorage.CalculatorHandler.getAllBill()) {
            if (bill.getTotalSum() != null && bill.getTotalSum().signum() > 0) paid.add(bill);
        }
        return paid;
    }

    /** The reader asks for the card, the customer inserts it; the checkout's result once it ends. */
    private static Intent readCard(SoloReader reader, SoloReader.Card card, CardReaderPaymentAPIDrivenPageActivity pay)
            throws InterruptedException {
        int asked = java.util.Collections.frequency(reader.display(), "INSERT CARD");
        reader.removeCard();
        waitForTime("reader never asked for a card",
                () -> java.util.Collections.frequency(reader.display(), "INSERT CARD") > asked);
        reader.insertCard(card);
        waitForTime("checkout not finished", pay::isFinishing);
        return shadowOf(pay).getResultIntent();
    }

    /** onActivityResultHandle: the till stores the card bill of that amount and prints it. */
    private void assertCardBillStoredAndPrinted(CalculatorActivity calculator, ShadowActivity.IntentForResult payRequest,
                                                ShadowActivity payShadow, Intent result, String amount) throws Exception {
        int jobs = printer.received().size();
        int bills = paidBills().size();
        shadowOf(calculator).receiveResult(payRequest.intent, payShadow.getResultCode(), result);
        ShadowLooper.idleMainLooper();
        assertTrue(SumUp.getInstance(calculator).isWasPayment());
        assertEquals(calculator.getString(R.string.successfull_payment), ShadowToast.getTextOfLatestToast());
        assertEquals(bills + 1, paidBills().size());
        CalculatorBill paid = paidBills().get(bills);
        assertEquals(PaymentMethod.CARD, paid.getPaymentMethod());
        assertEquals(0, new BigDecimal(amount).compareTo(paid.getTotalSum()));
        TextView total = calculator.findViewById(R.id.total_sum);
        waitFor("no bill printed", () -> printer.finishedConnections() > jobs && "0.00".contentEquals(total.getText()));
        String printed = new String(printer.received().get(jobs), StandardCharsets.UTF_8);
        assertTrue(printed, printed.matches("(?s).*Způsob platby +Karta\n.*"));
        assertTrue(printed, printed.contains(paid.getTotalSum().setScale(2).toPlainString()));
    }

    /** A zero amount is refused by the SDK's checkout with its result code: the till says the sale failed. */
    @Test
    public void zeroAmountIsRefusedByTheCheckout() throws Exception {
        server = StandInServer.start();
        CalculatorActivity calculator = calculator();
        login(calculator, shadowOf(calculator));
        SumUp.getInstance(calculator).sendPrice(new BigDecimal("0.00"), false);
        ShadowActivity.IntentForResult payRequest = shadowOf(calculator).getNextStartedActivityForResult();
        CardReaderPaymentAPIDrivenPageActivity pay =
                Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(4, shadowOf(pay).getResultIntent().getIntExtra("smp-result-code", 0));
        shadowOf(calculator).receiveResult(payRequest.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(calculator.getString(R.string.general_error_sale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(server.cardReader().transactions().isEmpty());
    }

    /** A card number typed in by hand, encrypted, pays the open checkout (the SDK's manual entry). */
    @Test
    public void manualEntryCheckoutIsApproved() throws Exception {
        server = StandInServer.start();
        CalculatorActivity calculator = calculator();
        login(calculator, shadowOf(calculator));
        SumUp.getInstance(calculator).sendPrice(new BigDecimal("6.40"), false);
        Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class,
                shadowOf(calculator).getNextStartedActivityForResult().intent).setup();
        waitFor("no transaction opened", () -> !server.cardReader().transactions().isEmpty());
        String txId = server.cardReader().transactions().keySet().iterator().next();
        String pan = "4999990000001234";
        server.cardReader().issueCard(pan);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, server.cardReader().panEncryptionKey());
        String encryptedPan = Base64.getEncoder().encodeToString(cipher.doFinal(pan.getBytes(StandardCharsets.US_ASCII)));
        String[] answer = new String[1];
        EventBus.getDefault().post(new SendManualEntryRequestEvent(null, encryptedPan, new CheckoutResponseData(txId),
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout>() {
                    @Override
                    public void onSuccess(rpcEventCheckout event) {
                        answer[0] = event.getResultString();
                    }

                    @Override
                    public void onError(rpcEvent event) {
                        answer[0] = "error: " + event.getPrintableErrorMessage();
                    }
                }));
        waitFor("no answer", () -> answer[0] != null);
        JsonObject tx = server.cardReader().transactions().get(txId);
        assertEquals(answer[0], "SUCCESSFUL", tx.get("status").getAsString());
        assertEquals("MANUAL", tx.get("entry_mode").getAsString());
        assertTrue(answer[0], answer[0].contains("\"SUCCESS\""));
    }

    /** A login given up while a payment initiation waits: the service refuses an unknown one. */
    @Test
    public void givingUpTheLoginReportsThatAnUnknownPaymentInitiationWasNotCancelled() throws Exception {
        Intent request = tillLoginRequest();
        request.putExtra(LoginUtils.EXTRA_INTERACTION_ID, "pi-unknown");
        SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class, request).setup().get();
        login.getOnBackPressedDispatcher().onBackPressed();
        waitFor("login not finished", login::isFinishing);
        String message = shadowOf(login).getResultIntent().getStringExtra("smp-message");
        assertTrue(message, message.contains("refused: HTTP 404"));
    }

    /** A caller's own access token that the reader API does not know ends the login as invalid. */
    @Test
    public void transparentLoginWithARefusedTokenEnds() throws Exception {
        Intent request = tillLoginRequest();
        request.putExtra(AffiliateModel.EXTRA_ACCESS_TOKEN, "token-nobody-issued");
        SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class, request).setup().get();
        waitFor("login not finished", login::isFinishing);
        assertEquals("Invalid access token.", shadowOf(login).getResultIntent().getStringExtra("smp-message"));
    }

    /**
     * A caller's own access token that the reader API knows (one it issued before, on an SDK that
     * has since forgotten its login) logs in for the checkout that follows.
     */
    @Test
    public void transparentLoginWithAnAcceptedTokenLogsIn() throws Exception {
        server = StandInServer.start();
        CalculatorActivity calculator = calculator();
        login(calculator, shadowOf(calculator));
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fenvevo.identity.auth", 0).edit().clear().commit();
        DaggerHandler.INSTANCE.getReaderComponent().identityModel().setIsLoggedInWithAuth(false);
        assertFalse(SumUpAPI.isLoggedIn());

        SumUp.getInstance(calculator).loginWhenNotLogged(null);
        Intent request = shadowOf(calculator).getNextStartedActivityForResult().intent;
        request.putExtra(AffiliateModel.EXTRA_ACCESS_TOKEN, server.cardReader().issuedTokens().get(0));
        SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class, request).setup().get();
        waitFor("login not finished", login::isFinishing);
        assertEquals("Login successful.", shadowOf(login).getResultIntent().getStringExtra("smp-message"));
        assertTrue(SumUpAPI.isLoggedIn());

        SumUp.getInstance(calculator).sendPrice(new BigDecimal("4.20"), false);
        Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class,
                shadowOf(calculator).getNextStartedActivityForResult().intent).setup();
        waitFor("no transaction opened", () -> !server.cardReader().transactions().isEmpty());
    }

    /** The SDK's login screen the calculator till asks for, the stand-in server running. */
    private Intent tillLoginRequest() throws Exception {
        server = StandInServer.start();
        CalculatorActivity calculator = calculator();
        SumUp.getInstance(calculator).loginWhenNotLogged(null);
        return shadowOf(calculator).getNextStartedActivityForResult().intent;
    }

    /** The calculator till of a logged-in owner. */
    private static CalculatorActivity calculator() {
        RuntimeEnvironment.getApplication();
        PrefUtils.setAppType(AppType.BASIC);
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        PrefUtils.setLoggedUser(AppStorage.UserHandler.getAll().get(0));
        return Robolectric.buildActivity(CalculatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)).setup().get();
    }

    /** Bluetooth troubleshooting: retry, then "restart the card reader" shows its first step. */
    @Test
    public void readerRestartInTheBluetoothTroubleshootingShowsItsFirstStep() throws Exception {
        BtTroubleshootingActivity help = Robolectric.buildActivity(BtTroubleshootingActivity.class).setup().get();
        findButton(help.getWindow().getDecorView(), help.getString(R.string.sumup_btn_retry)).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView options = recycler(help.getWindow().getDecorView());
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1000, options.getMeasuredHeight());
        assertTrue(options.getChildAt(1).findViewById(com.fenvevo.merchant.reader.R.id.option_card_view).performClick());   // the reader
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(help.getWindow().getDecorView(), help.getString(R.string.sumup_checkout_power_on_reader)));
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * SumUp.loginWhenNotLogged: the SDK's SSO screen, its browser step played against the auth
     * stand-in, the code exchanged, and "logged in" handed back to the till.
     */
    private void login(CalculatorActivity calculator, ShadowActivity calculatorShadow) throws Exception {
        final int[] logins = new int[2];
        SumUp.getInstance(calculator).loginWhenNotLogged(new SumUpLoginListener() {
            @Override
            public void successful(Context context) {
                logins[0]++;
            }

            @Override
            public void failed() {
                logins[1]++;
            }
        });
        signIn(calculatorShadow.getNextStartedActivityForResult(), calculatorShadow);
        assertEquals("login listener: successful", 1, logins[0]);
        assertEquals(0, logins[1]);
    }

    /** The SDK's login screen the till opened: its browser step, and its result back to the till. */
    private void signIn(ShadowActivity.IntentForResult loginRequest, ShadowActivity calculatorShadow) throws Exception {
        assertNotNull("no login screen", loginRequest);
        assertEquals(SumUp.LOGIN_REQUEST_CODE, loginRequest.requestCode);
        ActivityController<SSOLoginActivity> loginController =
                Robolectric.buildActivity(SSOLoginActivity.class, loginRequest.intent).setup();
        SSOLoginActivity login = loginController.get();

        // the browser: the SDK opens the auth server's login page
        Intent[] browser = new Intent[1];
        waitFor("no browser login", () -> (browser[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        Uri page = browser[0].getData();
        assertEquals("auth.example", page.getHost());
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        connection.disconnect();
        Intent back = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0);
        assertNotNull("nothing takes the redirect " + redirect, target);
        assertEquals(SSOLoginActivity.class.getName(), target.activityInfo.name);
        loginController.newIntent(back);     // singleTop: the waiting login screen gets it

        waitFor("login not finished", login::isFinishing);
        assertEquals(1, server.cardReader().issuedTokens().size());
        ShadowActivity loginShadow = shadowOf(login);
        assertEquals(1, loginShadow.getResultCode());
        calculatorShadow.receiveResult(loginRequest.intent, loginShadow.getResultCode(), loginShadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** A Solo whose keys the payment service injected, plugged in by cable; Bluetooth allowed. */
    private SoloReader plugInReader() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        SoloReader reader = new SoloReader("SOLO00012345", server.cardReader().injectReaderKey("SOLO00012345"),
                0x01020304, 87, "Solo");
        ReaderCable.sReader = reader;
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(soloUsbDevice(), true);
        return reader;
    }

    /**
     * The SDK's checkout the till opened, paid with a card the service issued: with no reader
     * saved yet the read-card screen opens the reader setup, the merchant picks USB there, the SDK
     * connects, the service starts the EMV session and the customer inserts the card.
     */
    private ActivityController<CardReaderPaymentAPIDrivenPageActivity> payOnUsbReader(
            ShadowActivity.IntentForResult payRequest, SoloReader reader) throws Exception {
        assertNotNull("no checkout screen", payRequest);
        ActivityController<CardReaderPaymentAPIDrivenPageActivity> payController =
                Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup();
        ShadowActivity payShadow = shadowOf(payController.get());
        // the setup becomes the last screen started (Robolectric keeps them as a stack; the login's
        // browser page lies below and must not be taken for it)
        ComponentName setupScreen =
                new ComponentName(RuntimeEnvironment.getApplication(), CardReaderSetupActivity.class);
        waitForTime("no reader setup", () -> payShadow.peekNextStartedActivityForResult() != null
                && setupScreen.equals(payShadow.peekNextStartedActivityForResult().intent.getComponent()));
        ShadowActivity.IntentForResult setupRequest = payShadow.getNextStartedActivityForResult();
        payController.pause().stop();
        ActivityController<CardReaderSetupActivity> setupController =
                Robolectric.buildActivity(CardReaderSetupActivity.class, setupRequest.intent).setup();
        CardReaderSetupActivity setup = setupController.get();
        findButton(setup.getWindow().getDecorView(), "USB").performClick();
        waitForTime("reader setup not finished", setup::isFinishing);
        ShadowActivity setupShadow = shadowOf(setup);
        assertEquals(Activity.RESULT_OK, setupShadow.getResultCode());
        assertTrue(reader.log().toString(), reader.log().contains("0101"));
        payController.restart();
        payShadow.receiveResult(setupRequest.intent, setupShadow.getResultCode(), setupShadow.getResultIntent());
        payController.resume();

        waitForTime("reader never asked for a card", () -> reader.display().contains("INSERT CARD"));
        String pan = "4999990000001234";
        reader.insertCard(new SoloReader.Card(pan, "2812", server.cardReader().issueCard(pan)));
        return payController;
    }

    /** A Solo as the USB host sees it: one vendor-specific interface with a bulk IN and OUT endpoint. */
    private static UsbDevice soloUsbDevice() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface vendor = new UsbInterface(0, 0, "PIN+", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        vendor.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "Solo", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{vendor});
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x1d50),
                ClassParameter.from(int.class, 0x6108),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Fenvevo"),
                ClassParameter.from(String.class, "Solo"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SOLO00012345";
                    }
                }),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Like waitFor, and the main looper's clock runs with the wall clock (the USB transport and
     * the reader's link timeouts post delayed work on it).
     */
    private static void waitForTime(String message, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void waitFor(String message, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** After a card payment the SDK's receipt screen sends the receipt to the e-mail address typed in. */
    @Test
    public void receiptScreenSendsTheReceiptByEmail() throws Exception {
        server = StandInServer.start();
        CalculatorActivity calculator = calculator();
        SoloReader reader = plugInReader();
        login(calculator, shadowOf(calculator));
        SumUpAPI.checkout(calculator, SumUpPayment.builder().total(new BigDecimal("8.90"))
                .currency(SumUpPayment.Currency.CZK).build(), SumUp.PAYMENT_REQUEST_CODE);
        CardReaderPaymentAPIDrivenPageActivity pay =
                payOnUsbReader(shadowOf(calculator).getNextStartedActivityForResult(), reader).get();
        waitForTime("no receipt screen", () ->
                pay.getSupportFragmentManager().findFragmentByTag("checkout_screen") instanceof TxSuccessFragment);
        View screen = pay.getWindow().getDecorView();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();      // the e-mail tab
        ((SumUpTextField) screen.findViewById(R.id.receipt_email)).setText("jana.novakova@example.com");
        View send = screen.findViewById(R.id.receipt_btn_send);
        waitForTime("no send button", () -> send.isShown() && send.isEnabled());
        assertTrue(send.performClick());
        waitFor("receipt screen not finished", pay::isFinishing);
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra(SumUpAPI.Response.RECEIPT_SENT, false));
        JsonObject receipt = server.cardReader().receipts().get(0);
        assertEquals("jana.novakova@example.com", receipt.get("email").getAsString());
        assertEquals(server.cardReader().transactions().values().iterator().next().get("transaction_code"),
                receipt.get("transaction_code"));
    }

    /**
     * The read-card screen's firmware check finds the newer firmware the service released; the
     * SDK downloads it and loads it onto the reader, which then runs it.
     */
    @Test
    public void firmwareCheckOffersTheNewerFirmwareWhichLoadsOntoTheReader() throws Exception {
        server = StandInServer.start();
        byte[] image = new byte[1300];
        new java.util.Random(7).nextBytes(image);
        server.cardReader().releaseFirmware("1.2.3.5", image);
        CalculatorActivity calculator = calculator();
        SoloReader reader = plugInReader();
        login(calculator, shadowOf(calculator));
        SumUp.getInstance(calculator).sendPrice(new BigDecimal("3.00"), false);
        ActivityController<CardReaderPaymentAPIDrivenPageActivity> pay =
                payOnUsbReader(shadowOf(calculator).getNextStartedActivityForResult(), reader);
        CardReaderFirmwareUpdateController update = ((ReadCardFragment) pay.get().getSupportFragmentManager()
                .findFragmentByTag("checkout_screen")).mCardReaderPresenter.mCardReaderFirmwareUpdateController;
        waitForTime("no firmware update offered", update::isUpdateAvailable);
        assertEquals("1.2.3.5", update.getFirmwareInfo().getVersion());
        waitForTime("checkout not finished", pay.get()::isFinishing);
        pay.pause().stop().destroy();

        String[] download = new String[1];
        update.startFirmwareDownload(new CardReaderFirmwareUpdateController.OnFirmwareDownloadResult() {
            @Override
            public void onFirmwareDownloadFailed() {
                download[0] = "failed";
            }

            @Override
            public void onFirmwareDownloadSucceeded() {
                download[0] = "done";
            }
        });
        waitForTime("firmware not downloaded", () -> download[0] != null);
        assertEquals("done", download[0]);
        update.startFirmwareUpload();
        waitForTime("firmware not loaded", () -> reader.display().contains("FIRMWARE 1.2.3.5")
                && CardReaderManager.getInstance().getDevice() == null);      // the SDK lets the reader restart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));      // and waits for it
        waitForTime("update not finished", () -> !update.mIsFirmwareUpdateOnGoing);
        assertNull("the update did not succeed", update.getFirmwareInfo());
    }

    /**
     * Approved card-reader payments from the pay dialog close it: with its e-mail tick on the till
     * asks the address until a valid one is typed and mails the bill of 12.50 once; the next sale,
     * without the tick, is printed.
     */
    @Test
    public void approvedPaymentClosesThePayDialog() throws Exception {
        server = StandInServer.start();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal(SumUp.SUMUP);
        CalculatorActivity calculator = calculator();
        SoloReader reader = plugInReader();
        for (int key : new int[] {R.id.cal_1, R.id.cal_2, R.id.cal_tecka, R.id.cal_5, R.id.vat_4, R.id.cal_print}) {
            assertTrue(calculator.findViewById(key).performClick());
            ShadowLooper.idleMainLooper();
        }
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.email).performClick();        // the e-mail tick
        assertTrue(payDialog.findViewById(R.id.card).performClick());
        ShadowLooper.idleMainLooper();
        signIn(shadowOf(calculator).getNextStartedActivityForResult(), shadowOf(calculator));
        ShadowActivity.IntentForResult payRequest = shadowOf(calculator).getNextStartedActivityForResult();
        CardReaderPaymentAPIDrivenPageActivity pay = payOnUsbReader(payRequest, reader).get();
        waitForTime("checkout not finished", pay::isFinishing);
        shadowOf(calculator).receiveResult(payRequest.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertFalse("the pay dialog stays", payDialog.isShowing());
        MaterialDialog email = (MaterialDialog) ShadowDialog.getLatestDialog();
        int bills = paidBills().size();
        email.getInputEditText().setText("jana-at-example");             // mistyped: the charged sale waits for a valid one
        assertTrue(email.getActionButton(DialogAction.POSITIVE).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue("the address dialog closed", email.isShowing());
        assertEquals(bills, paidBills().size());
        email.getInputEditText().setText("jana.novakova@example.com");
        assertTrue(email.getActionButton(DialogAction.POSITIVE).performClick());
        waitFor("no bill mailed", () -> !server.vendor().outbox().isEmpty());
        assertEquals(bills + 1, paidBills().size());
        assertEquals("jana.novakova@example.com", server.vendor().outbox().get(0).get("to"));
        String mailed = server.vendor().outbox().get(0).get("body");
        assertTrue(mailed, mailed.contains("Karta") && mailed.contains("12.50"));

        payByCard(calculator, R.id.cal_7);
        payDialog = ShadowDialog.getLatestDialog();
        payRequest = shadowOf(calculator).getNextStartedActivityForResult();
        pay = Robolectric.buildActivity(CardReaderPaymentAPIDrivenPageActivity.class, payRequest.intent).setup().get();
        String pan = "4999990000001234";
        Intent result = readCard(reader, new SoloReader.Card(pan, "2812", server.cardReader().issueCard(pan)), pay);
        assertCardBillStoredAndPrinted(calculator, payRequest, shadowOf(pay), result, "7");
        assertFalse("the pay dialog stays", payDialog.isShowing());
    }
}
