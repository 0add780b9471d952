/*
 * Handles callbacks from the blueterm card-terminal library during a card payment. Receipt lines
 * arrive one by one through ticketLine into the ticket buffer. ticketFinish copies and pads that
 * buffer, saves it to the printed-bill history, prints it and empties it; for a type C ticket it
 * also ends the payment on the UI thread. isSignOk asks the operator on the current screen whether
 * the signature matches and records the answer in two static flags; a no also asks the terminal
 * for a reversal.
 */
package cz.pelraren.pexeso.core.utils.mPOS.Callback;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import cz.monetplus.blueterm.PosCallbacks;

import java.util.ArrayList;
import java.util.List;

public class PosCallbackee implements PosCallbacks {
    /**
     * Static, so shared by every instance: true after the signature is confirmed, false after it
     * is rejected.
     */
    private static boolean respondeThread = true;
    /**
     * Set to true when the signature dialog opens and to false once either button is pressed.
     */
    private static boolean continueThread = true;
    private Activity activity;
    private Context context;
    private static Toast makeText = null;
    private List<String> ticket = new ArrayList<>();
    private static final String TAG = "PosCallbackee";

    public List<String> getTicket() {
        return ticket;
    }

    public void setTicket(List<String> ticket) {
        this.ticket = ticket;
    }


    public PosCallbackee(Activity lActivity, Context context) {
        this.activity = lActivity;
        this.context = context;
    }

    @Override
    public void progress(String data) {
    }

    @Override
    public Boolean ticketLine(String line) {
        getTicket().add(line);

        return true;
    }


    @Override
    public void ticketFinish(Character ticketType) {
        // Works on a copy, so clearing the buffer below does not empty the list handed to storage
        // and the printer.
        List<String> list = new ArrayList<>();
        list.addAll(getTicket());

        // Adds one fewer blank line than the padding preference: a value of 4 gives three lines,
        // while 1 or 0 gives none.
        for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
            list.add("\n");
        }
        AppStorage.BillPrintedHandler.add(new BillPrinted(App.getStr(R.string.payment_by_card_bill), list, "---", false));
        PrinterFactory.forBills().print(list);
        getTicket().clear();
        // Only a type C ticket ends the payment; any other type is just stored and printed.
        if (ticketType.toString().equals("C") ) {

            PrefUtils.setPaymentActive(false);
            // With the last-transaction flag set, finishing is skipped once and the flag is reset,
            // so the next C ticket finishes normally.
            if (!mPOSValuest.isLastTrans()){
                try {
                    // Pauses the calling thread for a second before the UI step; an interruption
                    // just shortens the wait.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Basic mode finishes the card payment in the calculator screen, otherwise
                        // in the running PexesoActivity.
                        if (PrefUtils.isBasic()) {
                            CalculatorFragment.finnishPaymentCard();
                        } else {
                            PexesoActivity.getRunningInstance().finnishPayment();
                        }
                    }
                });
            }else{
                mPOSValuest.setLastTrans(false);
            }
        }
        App.logW(TAG, "Call cut on printer");
    }

    /**
     * Can be called from any thread; the toast is posted to the UI thread of the activity field.
     */
    public void progressToast(final String line) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, line, Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public Boolean isSignOk() {
        // Replaces the activity field, so later progressToast calls also use the screen chosen
        // here.
        if (PrefUtils.isBasic()) {

            activity = (CalculatorActivity) CalculatorActivity.getContext();

        } else {

            activity = PexesoActivity.getRunningInstance();
        }
        continueThread = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back, outside touches and auto-dismiss are all off, so only the yes and no
                // buttons close the dialog, and each one dismisses it itself.
                new MaterialDialog.Builder(activity).title(R.string.signature).content(R.string.signature_matching)
                        .positiveText(R.string.yes).autoDismiss(false).cancelable(false).canceledOnTouchOutside(false)
                        .negativeText(R.string.no).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        respondeThread = true;
                        continueThread = false;
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        respondeThread = false;
                        continueThread = false;
                        // A rejected signature asks the terminal to reverse the transaction.
                        mPOSValuest.getsMPOS().reversal();
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        });
        // Returns true at once, before the operator answers; the answer is only kept in the static
        // flags.
        return true;
    }

    @Override
    public Boolean isConnectivity() {
        return true;
    }
}
