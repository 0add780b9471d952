/*
 * Wraps the SumUp reader library as one shared PaymentTerminal that logs in and starts card
 * checkouts by launching the library's activities. Both flows finish asynchronously: the hosting
 * Activity must pass its onActivityResult arguments to onActivityResultHandle, which matches the
 * request code and notifies either the stored login listener or the given payment listener. The
 * static context is replaced on every getInstance call and is cast to Activity for login, checkout
 * and dialogs, so getInstance must be called from the current Activity before init or any flow. A
 * successful checkout sets wasPayment, which stays true until setWasPayment changes it.
 */
package cz.pelraren.pexeso.core.print.PaymentTerminal.sumup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.api.SumUpState;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.shared.dialog.Dialog;
import cz.pelraren.shared.payment.PaymentTerminal;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

public class SumUp implements PaymentTerminal {

    public static final String SUMUP = "SumUp";
    /**
     * Distinct request codes let onActivityResultHandle tell a login result apart from a checkout
     * result.
     */
    public static final int LOGIN_REQUEST_CODE = 1122;
    public static final int PAYMENT_REQUEST_CODE = 1133;
    private SumUpLoginListener loginListener;
    private static SumUp instance = null;
    private static Context context;
    private boolean wasPayment = false;

    private SumUp() {
    }

    public static SumUp getInstance(Context ctx) {
        if (instance == null) {
            instance = new SumUp();
        }
        // Reassigned even when the instance already exists, so every later method uses the most
        // recent caller's context.
        context = ctx;
        return instance;
    }

    public void init() {
        SumUpState.init(context);
    }

    @Override
    public void proveTerminal() {

    }

    public void loginWhenNotLogged(SumUpLoginListener listener) {
        // Stored before branching because a launched login reports back later through
        // onActivityResultHandle, which calls this listener.
        loginListener = listener;
        if (!SumUpAPI.isLoggedIn()) {
            SumUpLogin sumupLogin = SumUpLogin.builder("YOUR_SUMUP_AFFILIATE_KEY")
                    .build();
            SumUpAPI.openLoginActivity((Activity) context, sumupLogin, LOGIN_REQUEST_CODE);
        } else {
            // When already logged in, success is reported at once, with no activity round trip and
            // no call to failed.
            listener.successful((Activity) context);
        }
    }

    @Override
    public void sendPrice(BigDecimal price, boolean showDialog) {
        SumUpPayment.Currency currency;
        // The currency code comes from a Locale built from the stored language and country, picked
        // by the help-currency preference; SumUpPayment.Currency.valueOf throws
        // IllegalArgumentException if that code has no matching constant.
        if (PrefUtils.isHelpCurrency()){
            currency = SumUpPayment.Currency.valueOf(Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(),PrefUtils.getOtherCountry())).getCurrencyCode());
        } else {
            currency = SumUpPayment.Currency.valueOf(Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(),PrefUtils.getCountry())).getCurrencyCode());
        }
        // Each checkout gets a fresh random UUID as its foreign transaction id, so repeated calls
        // never reuse an id; the library's result screens are skipped, which leaves all feedback
        // to onActivityResultHandle.
        SumUpPayment payment = SumUpPayment.builder()
                .total(price)
                .currency(currency).title("cz.ekobit.kalkulacka")
                .foreignTransactionId(UUID.randomUUID().toString())
                .skipSuccessScreen()
                .skipFailedScreen()
                .build();
        SumUpAPI.checkout((Activity) context, payment, PAYMENT_REQUEST_CODE);
    }

    public void onActivityResultHandle(int requestCode, int resultCode, Intent data, SumUpPaymentListener paymentListener) {
        // The login outcome uses the activity result code directly: 1 counts as success, and any
        // other value, including the platform's cancelled result 0, leads to failed.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == 1) {
                loginListener.successful(context);
                // The success toast appends getResultString(1), which is "Operation Successful".
                Toast.makeText(App.getContext(), context.getString(R.string.sumup_success_login) + "\n" + getResultString(resultCode), Toast.LENGTH_LONG).show();
            } else {
                loginListener.failed();
                // failed() runs before the dialog is shown; the dialog repeats the raw code and
                // its name, so for example 8 becomes "Result code:8(Not Logged In)".
                new Dialog((Activity) context).ShowOkButton(context.getString(R.string.sumup_error_login), context.getString(R.string.error) + ": \nResult code:" + resultCode + "(" + getResultString(resultCode) + ")\nsmp-message", null, new Object[]{null});

            }
        }

        if (requestCode == PAYMENT_REQUEST_CODE) {
            // The checkout outcome is read from the "smp-result-code" extra rather than from
            // resultCode, so data and its extras must be present here.
            int resultCode1 = data.getExtras().getInt("smp-result-code");
            if (resultCode1 == 1) {

                Toast.makeText(context, R.string.successfull_payment, Toast.LENGTH_LONG).show();
                // Set before the listener is notified, so the listener already sees isWasPayment()
                // as true.
                wasPayment = true;
                paymentListener.successful();
            } else {
                // On failure, the library's "smp-message" text is shown after the code and its
                // name, and failed() is called afterwards.
                String message = data.getExtras().getString("smp-message");
                new Dialog((Activity) context).ShowOkButton(context.getString(R.string.general_error_sale), "Result code: " + resultCode1 + " (" + getResultString(resultCode1) + ")\n" + message, null, new Object[]{null});

                paymentListener.failed();
            }
        }
    }

    public boolean isWasPayment() {
        return wasPayment;
    }

    public void setWasPayment(boolean wasPayment) {
        this.wasPayment = wasPayment;
    }

    /**
     * Maps a SumUp result code to English text; values outside 1 to 13, such as 0 or 14, fall
     * through the switch and keep "Unknown Result Code".
     */
    public static String getResultString(int result) {
        String resultText = "Unknown Result Code";
        switch (result) {
            case 1:
                resultText = "Operation Successful";
                break;
            case 2:
                resultText = "Transaction Failed";
                break;
            case 3:
                resultText = "Geolocation Required";
                break;
            case 4:
                resultText = "Invalid Parameter";
                break;
            case 5:
                resultText = "Invalid Token";
                break;
            case 6:
                resultText = "No Connectivity";
                break;
            case 7:
                resultText = "Permission Denied";
                break;
            case 8:
                resultText = "Not Logged In";
                break;
            case 9:
                resultText = "Duplicate Foreign Transaction ID";
                break;
            case 10:
                resultText = "Invalid Affiliate Key";
                break;
            case 11:
                resultText = "Already Logged In";
                break;
            case 12:
                resultText = "Invalid Amount Decimals";
                break;
            case 13:
                resultText = "API Level Too Low";
                break;
        }
        return resultText;
    }

}
