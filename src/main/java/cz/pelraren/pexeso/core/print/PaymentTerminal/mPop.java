package cz.pelraren.pexeso.core.print.PaymentTerminal;

import android.app.Activity;
import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Terminals.PaymentsIngenico;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.util.List;

/**
 * Glue between the till and its card terminal (mPOSValuest): after a bill is printed it checks
 * the last stored card payment, and it lets the terminal go when the till's activity ends.
 */
public class mPop {
    private mPop() {
    }

    /**
     * When a card terminal is in use and the newest stored card payment (table of terminal
     * payments) failed, tells the cashier (with the terminal's answer) so the bill is not taken
     * as paid by card.
     */
    public static void checkIngenicoPayments() {
        if (!PrefUtils.isTerminalUsed()) {
            return;
        }
        List<PaymentsIngenico> payments = AppStorage.CardPaymentsHandler.getAll();
        if (payments == null || payments.isEmpty()) {
            return;
        }
        PaymentsIngenico newest = null;
        for (PaymentsIngenico payment : payments) {
            if (newest == null || (payment.getDateOfCreated() != null && (newest.getDateOfCreated() == null
                    || payment.getDateOfCreated().after(newest.getDateOfCreated())))) {
                newest = payment;
            }
        }
        if (newest == null || newest.isSuccess()) {
            return;
        }
        final String text = App.getStr(R.string.payment_by_card) + ": "
                + (newest.getResponse() == null ? "?" : newest.getResponse());
        final Activity activity = mPOSValuest.getActivity();
        if (activity == null) {
            App.logE(text);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Closes an open payment dialog and drops the terminal driver bound to the ending activity. */
    public static void onDestroy() {
        mPOSValuest.killDialog();
        mPOSValuest.setActivity(null);
    }
}
