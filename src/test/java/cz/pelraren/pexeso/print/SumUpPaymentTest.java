package cz.pelraren.pexeso.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.AbsSpinner;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUpLoginListener;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import standin.server.StandInServer;

/**
 * The card reader on the calculator till: SumUp.loginWhenNotLogged opens the SDK's SSO login,
 * whose browser step (auth server's /authorize, redirect with a code back to the SDK's screen)
 * is played by the test; the SDK exchanges the code at /token, logs in at the reader API and
 * hands "logged in" back through CalculatorActivity.onActivityResult to
 * SumUp.onActivityResultHandle (request 1122). Then sendPrice(12.50) opens the SDK's checkout,
 * which opens the transaction at the payment service and shows its read-card screen; no card
 * reader is paired, the merchant cancels, and the SDK's failure result reaches
 * onActivityResultHandle (request 1133), which calls the app's payment listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SumUpPaymentTest.DeviceSpinner.class)
public class SumUpPaymentTest {

    /**
     * Robolectric's own AbsSpinner shadow calls onItemSelected inside setSelection(); a device
     * does not (it reports a changed selection after layout).
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView {
    }

    private StandInServer server;

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void loginAndCheckoutResultsReachTheCalculator() throws Exception {
        server = StandInServer.start();
        RuntimeEnvironment.getApplication();
        PrefUtils.setAppType(AppType.BASIC);
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        PrefUtils.setLoggedUser(AppStorage.UserHandler.getAll().get(0));
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity calculatorShadow = shadowOf(calculator);

        // login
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
        ShadowActivity.IntentForResult loginRequest = calculatorShadow.getNextStartedActivityForResult();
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
        assertEquals("login listener: successful", 1, logins[0]);
        assertEquals(0, logins[1]);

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

    private static void waitFor(String message, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
