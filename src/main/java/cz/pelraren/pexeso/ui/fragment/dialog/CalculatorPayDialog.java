/*
 * Shows the amount due on a calculator bill, takes the amount the customer hands over on a numeric
 * keypad, and shows the change to return. A payment button passes the built dialog, the bill and
 * the email choice to a listener. The bill comes in through the fragment arguments in onCreate.
 * onCreateDialog then inflates the keypad, applies preference-driven visibility, colours and key
 * order, builds a MaterialDialog and wires every button. Each key press goes through addNumber or
 * deleteLastChar, which re-parse the typed text and call setNewReturn; that refreshes the change
 * field and writes the change and given amount into static fields of PayFragment. bill, context,
 * mat and builder are static, so every instance shares whatever the most recently created dialog
 * stored.
 */
package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;

import java.math.BigDecimal;

public class CalculatorPayDialog extends DialogFragment {

    /**
     * ARGUMENT is the bundle key for the bill. Both strings are public and non-final, and they
     * hold the same text.
     */
    public static String TAG = "CalculatorPayDialog";
    public static String ARGUMENT = "CalculatorPayDialog";

    /**
     * All button callbacks go through this listener. onCreate assigns it a newly constructed
     * CalculatorFragment.
     */
    private CalculatorPayDialogListener mListener;
    /**
     * Public, unlike the other buttons. It is hidden when PrefUtils.isPlatbaStravenkami() is
     * false.
     */
    public AppCompatButton ticket;

    /**
     * Static, so it is shared by every instance. handleArguments writes it, and setNewReturn and
     * the payment listeners read it when they run.
     */
    private static CalculatorBill bill;
    private static Context context;
    /**
     * The dialog returned by onCreateDialog. The payment listeners read this static field at click
     * time, so they send whichever dialog was built last.
     */
    private static MaterialDialog mat;
    private static MaterialDialog.Builder builder;

    private View dialogView;
    /**
     * Only shown when PrefUtils.isEetUse() is true; otherwise it is set to GONE.
     */
    CheckBox includeEET;
    /**
     * Digit keys jedna to devet append 1 to 9 by default. In calculator style their labels and the
     * digits they append are remapped together.
     */
    private AppCompatButton jedna;
    private AppCompatButton dva;
    private AppCompatButton tri;
    private AppCompatButton ctyri;
    private AppCompatButton pet;
    private AppCompatButton sest;
    private AppCompatButton sedm;
    private AppCompatButton osm;
    private AppCompatButton devet;
    private AppCompatButton nula;
    /**
     * Bound to R.id.cal_tecka, while tecka is bound to cal_tecka_tecka. PrefUtils.isEetModul()
     * decides which one is visible.
     */
    private AppCompatImageButton predtisk;
    private AppCompatButton tecka;
    private RadioButton printer;
    private RadioButton email;
    private AppCompatImageButton del;
    /**
     * sum shows the amount due, get shows the typed amount given, and ret shows the computed
     * change.
     */
    private AppCompatTextView sum;
    private AppCompatTextView get;
    private AppCompatTextView ret;
    private AppCompatButton card;
    private AppCompatButton cash;

    private AppCompatImageButton history;

    /**
     * The bill travels in the fragment arguments under ARGUMENT, so onCreate can read it back when
     * the fragment is recreated from its arguments.
     */
    public static CalculatorPayDialog newInstance(CalculatorBill parameter) {
        CalculatorPayDialog frag = new CalculatorPayDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, parameter);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Skipped when there are no arguments, which leaves the static bill from an earlier
            // instance in place.
            handleArguments(arguments);
        }
        try {
            // The callbacks reach this new object, not any fragment already on screen.
            mListener = new CalculatorFragment();
        } catch (ClassCastException e) {

        }
    }


    @Override
    public void onActivityCreated(Bundle arguments) {
        super.onActivityCreated(arguments);
        if (getDialog() != null) {
            // A tap outside the dialog dismisses it.
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        // When the instance is retained, clearing the dismiss message before super.onDestroyView
        // stops the dialog's dismissal from being reported back while the view is torn down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Chooses a dialog theme by API level: DeviceDefault on API 14 and up, Holo on 11 to 13, and
     * plain Theme_Dialog below that, which ignores light. onCreateDialog only passes true.
     */
    private int getTheme(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }

    private void handleArguments(Bundle arguments) {
        if (arguments.containsKey(ARGUMENT)) {
            // Reads through getArguments() rather than the parameter. The two are the same bundle
            // when this is called from onCreate.
            bill = (CalculatorBill) getArguments().getSerializable(ARGUMENT);
        }
    }


    public interface CalculatorPayDialogListener {

        void onCashClick(MaterialDialog mDialog, CalculatorBill bill, boolean getEmail);

        void onCardClick(MaterialDialog mDialog, CalculatorBill bill, boolean getEmail);

        void onTicketClick(MaterialDialog mDialog, CalculatorBill bill, boolean getEmail);

        /**
         * One long-press callback serves all three payment buttons; the PaymentMethod argument
         * tells them apart.
         */
        void onLongClick(MaterialDialog mDialog, CalculatorBill bill, boolean getEmail, PaymentMethod ucetkyp);

        void onHistoryClick(MaterialDialog mDialog, CalculatorBill bill);

        void onPrePrintClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The MaterialDialog builder gets the activity wrapped in the light dialog theme.
        context = new ContextThemeWrapper(getActivity(), getTheme(true));
        builder = new MaterialDialog.Builder(context);

        // The layout is inflated with no parent. Only its lin container is later handed to
        // customView, but the views are looked up through dialogView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_calculator_pay, null);

        LinearLayout lin = dialogView.findViewById(R.id.dialog_calculator_pay_lin);

        includeEET = dialogView.findViewById(R.id.eet_include);
        jedna = dialogView.findViewById(R.id.cal_1);
        dva = dialogView.findViewById(R.id.cal_2);
        tri = dialogView.findViewById(R.id.cal_3);
        ctyri = dialogView.findViewById(R.id.cal_4);
        pet = dialogView.findViewById(R.id.cal_5);
        sest = dialogView.findViewById(R.id.cal_6);
        sedm = dialogView.findViewById(R.id.cal_7);
        osm = dialogView.findViewById(R.id.cal_8);
        devet = dialogView.findViewById(R.id.cal_9);
        nula = dialogView.findViewById(R.id.cal_0);
        predtisk = dialogView.findViewById(R.id.cal_tecka);
        tecka = dialogView.findViewById(R.id.cal_tecka_tecka);
        printer = dialogView.findViewById(R.id.printer);
        email = dialogView.findViewById(R.id.email);
        del = dialogView.findViewById(R.id.cal_del);
        sum = dialogView.findViewById(R.id.price_to_pay);
        get = dialogView.findViewById(R.id.price_given);
        ret = dialogView.findViewById(R.id.price_to_return);

        // Shows the full bill total. Ticket payments are subtracted only later, in setNewReturn.
        sum.setText(BillingUtils.convertWithoutRoundingBase(bill.getTotalSum()));

        card = dialogView.findViewById(R.id.card);
        cash = dialogView.findViewById(R.id.cash);
        ticket = dialogView.findViewById(R.id.ticket);

        // The card and ticket buttons appear only when their payment preferences are enabled.
        if(!PrefUtils.isPlatbaKartou()){
            card.setVisibility(View.GONE);
        }
        if(!PrefUtils.isPlatbaStravenkami()){
            ticket.setVisibility(View.GONE);
        }


        AppCompatTextView zatim = dialogView.findViewById(R.id.zaplacenotext);
        AppCompatTextView vratit = dialogView.findViewById(R.id.vratitext);

        // theme 5 is the "lady" colour scheme
        if(PrefUtils.getTheme() == 5){
            lin.setBackgroundResource(R.color.lady_background);

            jedna.setBackgroundResource(R.drawable.cal_num_lady_number);
            dva.setBackgroundResource(R.drawable.cal_num_lady_number);
            tri.setBackgroundResource(R.drawable.cal_num_lady_number);
            ctyri.setBackgroundResource(R.drawable.cal_num_lady_number);
            pet.setBackgroundResource(R.drawable.cal_num_lady_number);
            sest.setBackgroundResource(R.drawable.cal_num_lady_number);
            sedm.setBackgroundResource(R.drawable.cal_num_lady_number);
            osm.setBackgroundResource(R.drawable.cal_num_lady_number);
            devet.setBackgroundResource(R.drawable.cal_num_lady_number);
            nula.setBackgroundResource(R.drawable.cal_num_lady_number);
            del.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
            tecka.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
            predtisk.setBackgroundResource(R.drawable.cal_funcion_lady_selector);

            zatim.setTextColor(App.getColors(R.color.lady_vat2));
            vratit.setTextColor(App.getColors(R.color.lady_vat2));
            sum.setTextColor(App.getColors(R.color.lady_vat2));
            get.setTextColor(App.getColors(R.color.lady_vat2));
            ret.setTextColor(App.getColors(R.color.lady_vat2));

            ticket.setBackgroundResource(R.drawable.cal_vat2_lady_selector);
            card.setBackgroundResource(R.drawable.cal_vat3_lady_selector);
            cash.setBackgroundResource(R.drawable.cal_vat4_lady_selector);
        }

        // On devices whose brand and model pass this check, the three payment buttons lose their
        // text labels.
        if(Build.BRAND.equals("SUNMI")) {
            if(Build.MODEL.contains("V1")){
                card.setText("");
                cash.setText("");
                ticket.setText("");
            }
        }

        if(PrefUtils.isEetUse()){
            // Whenever EET is in use, the include flag is forced to true, so the checkbox starts
            // checked each time the dialog opens. Toggling it writes the new value straight back
            // to preferences.
            PrefUtils.setEetInclude(true);
            includeEET.setChecked(PrefUtils.isEETInclude());
            includeEET.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefUtils.setEetInclude(isChecked);
                }
            });
        }else{
            includeEET.setVisibility(View.GONE);
        }

        // Calculator style puts 7-8-9 on the top row and 1-2-3 on the bottom row. Each key's click
        // listener must mirror this relabelling. For example, jedna shows 7 and appends 7.
        if(PrefUtils.isCalculatorStyle()){
            jedna.setText("7");
            dva.setText("8");
            tri.setText("9");
            ctyri.setText("4");
            pet.setText("5");
            sest.setText("6");
            sedm.setText("1");
            osm.setText("2");
            devet.setText("3");
        }

        // Each digit listener re-reads the preference on every press. A mismatch between label and
        // appended digit would appear only if the preference changed while the dialog was open.
        jedna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "1";
                if(PrefUtils.isCalculatorStyle()){
                    num = "7";
                }
                addNumber(num);
            }
        });
        dva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "2";
                if(PrefUtils.isCalculatorStyle()){
                    num = "8";
                }
                addNumber(num);
            }
        });
        tri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "3";
                if(PrefUtils.isCalculatorStyle()){
                    num = "9";
                }
                addNumber(num);
            }
        });
        ctyri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The middle row keeps 4, 5 and 6 in both layouts.
                String num = "4";
                if(PrefUtils.isCalculatorStyle()){
                    num = "4";
                }
                addNumber(num);
            }
        });
        pet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "5";
                if(PrefUtils.isCalculatorStyle()){
                    num = "5";
                }
                addNumber(num);
            }
        });
        sest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "6";
                if(PrefUtils.isCalculatorStyle()){
                    num = "6";
                }
                addNumber(num);
            }
        });
        sedm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "7";
                if(PrefUtils.isCalculatorStyle()){
                    num = "1";
                }
                addNumber(num);
            }
        });
        osm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "8";
                if(PrefUtils.isCalculatorStyle()){
                    num = "2";
                }
                addNumber(num);
            }
        });
        devet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String num = "9";
                if(PrefUtils.isCalculatorStyle()){
                    num = "3";
                }
                addNumber(num);
            }
        });

        // With the EET module on, the pre-print key takes the decimal key's place. Only whole
        // amounts can then be typed.
        if(PrefUtils.isEetModul()){
            predtisk.setVisibility(View.VISIBLE);
            tecka.setVisibility(View.GONE);
        }else{
            predtisk.setVisibility(View.GONE);
            tecka.setVisibility(View.VISIBLE);
        }

        nula.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                addNumber("0");
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                deleteLastChar();
            }
        });
        predtisk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pre-printing is refused with a toast while the email option is selected.
                if (email.isChecked()) {
                    Toast.makeText(App.getContext(), R.string.no_predtisk, Toast.LENGTH_SHORT).show();
                } else {
                    mListener.onPrePrintClick();
                }

            }
        });
        tecka.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                addNumber(".");
            }
        });


        int defValue = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        App.getContext().getResources().getDrawable(defValue);

        // Applies the dialog colours and hands lin to the builder as its content, without wrapping
        // it in a scroll view.
        builder.titleColorRes(R.color.white).backgroundColorRes(R.color.calculator_back)
                .contentColorRes(R.color.calculator_back).widgetColorRes(R.color.calculator_back)
                .positiveColorRes(R.color.white).negativeColorRes(R.color.white).customView(lin, false);
        // The dialog is built only after all views are configured. The payment listeners below
        // read mat when clicked.
        mat = builder.build();


        cash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The getEmail argument is the email radio button's state at click time.
                mListener.onCashClick(mat, bill, email.isChecked());
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onCardClick(mat, bill, email.isChecked());
            }
        });
        ticket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onTicketClick(mat, bill, email.isChecked());
            }
        });

        cash.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(mat, bill, email.isChecked(), PaymentMethod.CASH);
                // Returning false leaves the long press unconsumed. The button's click listener
                // then also runs when the finger lifts, so the listener gets both calls.
                return false;
            }
        });
        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(mat, bill, email.isChecked(), PaymentMethod.CARD);
                return false;
            }
        });
        ticket.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(mat, bill, email.isChecked(), PaymentMethod.TICKET);
                return false;
            }
        });

        return mat;
    }

    /**
     * Appends the key to the trimmed text in get and re-parses the whole string. Text BigDecimal
     * rejects, such as a lone "." or "1.2.", is still shown, but the change is left unchanged
     * because the exception is swallowed. "12." parses as 12.
     */
    private void addNumber(String num) {

        String snum = get.getText().toString().trim();

        get.setText(snum + num);
        try {
            setNewReturn(new BigDecimal(snum + num));
        } catch (Exception e) {

        }
    }

    private void setNewReturn(BigDecimal bigDecimal) {

        // Change = given − (total − paid with tickets). For example, total 250, tickets 100 and
        // given 200 give 200 − 150 = 50. A negative result means the customer has not yet paid
        // enough.
        BigDecimal newReturn = bigDecimal.subtract(bill.getTotalSum().subtract(LeftPaneFragment.getPaidWithTickets()));
        ret.setText(BillingUtils.convertWithoutRoundingBase(newReturn));

        // Publishes the formatted change and the given amount plus tickets (300 in the example) to
        // PayFragment's static fields for use after the dialog closes.
        PayFragment.mPaidPrice2 = BillingUtils.convertWithoutRoundingBase(newReturn);
        PayFragment.mGiven2 = bigDecimal.add(LeftPaneFragment.getPaidWithTickets());
    }

    /**
     * Updates only the displayed amount. setNewReturn still computes change from the static bill's
     * total.
     */
    public void setSum(BigDecimal total) {
        sum.setText(BillingUtils.convertWithoutRoundingBase(total));
    }

    /**
     * Drops the last typed character and recomputes the change. If the field was already empty,
     * parsing "" fails and nothing is updated.
     */
    private void deleteLastChar() {

        String snum = get.getText().toString().trim();
        if (snum.length() > 0) {

            snum = snum.substring(0, snum.length() - 1);
            get.setText(snum);

            // an emptied field counts as zero given
            if (snum.length() == 0) {
                // For example, with total 250 and no tickets, emptying the field makes the change
                // −250.
                snum = "0";
            }
        }
        try {
            setNewReturn(new BigDecimal(snum));
        } catch (Exception Ex) {

        }
    }
}
