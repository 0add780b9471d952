/*
 * Lists calculator bills for a chosen date range, work shift or user, totals them by payment
 * method and currency, and lets the user reprint a bill or cancel it with a storno bill. onCreate
 * wires the footer buttons and the total view, then calls makeList() for the default range. Each
 * makeList overload rebuilds listik, the adapter and the running-total fields, which the total
 * dialog, makeVats and the swipe menu read afterwards. The print menu item goes through shiftEnd
 * to makeStats, which queries the bills again and builds a CalStatsEntity with VAT-slot and group
 * breakdowns for the printer. The fields idShift, idUser, fromDate and toDate decide which query
 * each of these paths uses.
 */
package cz.pelraren.pexeso.ui.activity.analysis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.expandablelistview.SwipeMenuExpandableCreator;
import com.baoyz.expandablelistview.SwipeMenuExpandableListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CalStatsEntity;
import cz.pelraren.pexeso.core.Entity.CalVatStats;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.adapter.CalculatorStatsAdapter;
import cz.pelraren.shared.repo.vat.VatManager;

import dagger.hilt.android.AndroidEntryPoint;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

@AndroidEntryPoint
public class CalculatorStatsActivity extends Hilt_CalculatorStatsActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * These fields are static, so they outlive the activity. onCreate resets fromDate and toDate
     * to the last day.
     */
    private static Context context;
    /**
     * Upper end of the date filter. onDateSet moves it to 23:59 of the picked day, so bills from
     * that whole day fall inside the range.
     */
    private static Date toDate = new Date();
    /**
     * Lower end of the date filter. onDateSet moves it to midnight of the picked day, and picking
     * all users in the user dialog sets it to the epoch, new Date(0).
     */
    private static Date fromDate = new Date();
    /*
     * Toolbar component
     */
    public static Toolbar toolbar;
    /**
     * Its adapter is rebuilt from listik by every makeList overload, and addSwipeToList attaches
     * the reprint and storno menu to it.
     */
    SwipeMenuExpandableListView list;
    /**
     * List of bills from date/date
     */
    List<CalculatorBill> listik;
    /**
     * Buttons in footer for setting time interval in witch the bills to display are filtered
     */
    Button from, to, workShift, user, print;
    /**
     * The from button sets this to true and the to button sets it to false before opening the
     * shared date picker, so onDateSet knows which end of the range to change.
     */
    private boolean fromB; // If it is chosen "FROM" in the DateTimePicker
    /**
     * Total currency sales
     */
    public static TextView total;
    /**
     * Totals for bills in another currency: type 1 goes into other, any other type into third.
     * They are printed with convertWithoutRoundingBase using index 1 and 2, while main-currency
     * values use index 0.
     */
    private BigDecimal other = BigDecimal.ZERO;
    private BigDecimal third = BigDecimal.ZERO;
    /**
     * Main-currency totals per payment method. Card and ticket grow only while PrefUtils enables
     * those payment methods, but cash is always counted.
     */
    private BigDecimal cash = BigDecimal.ZERO;
    private BigDecimal card = BigDecimal.ZERO;
    private BigDecimal ticket = BigDecimal.ZERO;

    /**
     * Storno totals, split by currency the same way as other and third. The makeList overloads
     * fold stornoOther and stornoOtherThird into other and third once the loop ends.
     */
    private BigDecimal storno = BigDecimal.ZERO;
    private BigDecimal stornoOther = BigDecimal.ZERO;
    private BigDecimal stornoOtherThird = BigDecimal.ZERO;
    /**
     * The ID of the selected work shift, -1 if no work shift is selected
     */
    int idShift = -1;
    /**
     * The ID of the selected user, -1 if no user is selected
     */
    int idUser = -1;
    /**
     * Holds the shifts from the last work shift dialog, reversed. The index that the dialog
     * returns points into this list, so the list must stay the same between showing the dialog and
     * handling the selection.
     */
    List<WorkShift> workShifts;
    @Inject
    VatManagerWrapper vatManager;
    /**
     * Sums per VAT id, filled by makeVats. The map is cleared at the start of every call, so it
     * holds only the latest result.
     */
    Map<Integer, BigDecimal> vats = new ConcurrentHashMap<Integer, BigDecimal>();

    /**
     * Returns the same list field, typed as its ExpandableListView superclass.
     */
    public ExpandableListView getList() {
        return list;
    }

    public void setList(SwipeMenuExpandableListView list) {
        this.list = list;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_calculator_stats);
        // The static context is reassigned on every onCreate, so it refers to the newest activity
        // instance. The work shift dialog and the adapters are built with it.
        context = this;
        /*
         * Render toolbar
         */
        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Default range: from exactly one day before now up to now, at the current time of day
        // rather than at midnight.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());
        rightNow.add(Calendar.DATE, -1);

        fromDate = rightNow.getTime();
        toDate = new Date();

        // Any exception while styling the action bar, including a null from getSupportActionBar,
        // is swallowed, so the screen still opens without that styling.
        try {
            this.getSupportActionBar().setIcon(R.drawable.new_0017);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
            this.getSupportActionBar().setTitle("  " + App.getStr(R.string.statistics));

        } catch (Exception npe) {
        }

        from = findViewById(R.id.stat_item_from);
        to = findViewById(R.id.stat_item_to);
        workShift = findViewById(R.id.stat_item_email);
        user = findViewById(R.id.stat_item_user);

        // The screen starts in date mode, with only the from and to buttons visible. The shift,
        // user and time menu items swap which buttons are shown.
        from.setVisibility(View.VISIBLE);
        to.setVisibility(View.VISIBLE);
        workShift.setVisibility(View.GONE);
        user.setVisibility(View.GONE);


        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the query returns null the dialog is not shown at all.
                final List<User> users = AppStorage.UserHandler.getAllWithoutService();
                List<String> items = new ArrayList<>();
                if (users != null) {
                    for (User u : users) {
                        items.add(u.getName());
                    }
                    // The all-users entry is appended after the real users, so its index equals
                    // users.size().
                    items.add(App.getStr(R.string.all_users));
                    new MaterialDialog.Builder(CalculatorStatsActivity.this)
                            .title(R.string.user)
                            .items(items)
                            .itemsCallbackSingleChoice(
                                    -1,
                                    new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            // Picking the last entry makes users.get throw
                                            // IndexOutOfBoundsException. The catch branch treats
                                            // that as all users: idUser becomes -1, the range
                                            // becomes epoch to now, and the date-based makeList()
                                            // reloads.
                                            try {
                                                User u = users.get(which);
                                                idUser = u.getId();
                                                user.setText(u.getName());
                                                // makeList(u) queries by user only. It leaves
                                                // fromDate and toDate unchanged.
                                                makeList(u);
                                            } catch (Exception ayy) {
                                                idUser = -1;
                                                user.setText(App.getStr(R.string.all_users));
                                                toDate = new Date();
                                                fromDate = new Date(0);
                                                makeList();
                                            }
                                            return false; // allow selection
                                        }
                                    })
                            .show();
                }
            }
        });

        // -1 means no shift is selected. Only the shift dialog sets a real id.
        idShift = -1;
        workShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts are reloaded on each click and reversed in place, so the dialog lists
                // them in the opposite order to the query result.
                workShifts = AppStorage.WorkShiftHandler.getAll();
                if (workShifts == null)
                    return;
                Collections.reverse(workShifts);
                // Pattern gives hours:minutes followed by day.month.year for each shift start and
                // end.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd.MM.yyyy");
                List<String> items = new ArrayList<>();
                String end;
                StringBuilder build = new StringBuilder();
                for (WorkShift s : workShifts) {
                    // An end date whose toString contains 1970 is shown with the R.string.actual
                    // label. Any other end date is formatted.
                    end = s.getEnd().toString().contains("1970") ? getString(R.string.actual) : formatter.format(s.getEnd());
                    build.append(formatter.format(s.getStart()));
                    build.append(" - ");
                    build.append(end);
                    items.add(build.toString());
                    // Clearing the builder lets the next shift reuse it. Without this, each entry
                    // would contain all the previous ones.
                    build.setLength(0);
                }
                new MaterialDialog.Builder(context)
                        .title(R.string.work_shift)
                        .items(items)
                        .itemsCallbackSingleChoice(
                                0,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog,
                                                               View view, int which, CharSequence text) {
                                        // which indexes the reversed workShifts list. The id is
                                        // kept in idShift so that shiftEnd prints this same shift.
                                        idShift = workShifts.get(which).getId();
                                        makeList(workShifts.get(which).getId());
                                        return false; // allow selection
                                    }
                                }
                        )
                        .show();
            }
        });

        list = findViewById(R.id.list_expandable);

        total = findViewById(R.id.total_price);
        // Builds the breakdown from the current field values, so it reflects the last makeList
        // call. After the date-based makeList, the background thread may still be adding to those
        // fields.
        total.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         StringBuilder build = new StringBuilder();
                                         build.append(App.getStr(R.string.cash_payment));
                                         build.append(": ");
                                         build.append(BillingUtils.convertWithoutRoundingBase(cash));
                                         build.append("\n");
                                         // Card and ticket lines appear only when those methods
                                         // are enabled, matching makeList, which does not count
                                         // them otherwise.
                                         if (PrefUtils.isPlatbaKartou()) {
                                             build.append(App.getStr(R.string.card));
                                             build.append(": ");
                                             build.append(BillingUtils.convertWithoutRoundingBase(card));
                                             build.append("\n");
                                         }
                                         if (PrefUtils.isPlatbaStravenkami()) {
                                             build.append(App.getStr(R.string.ticket));
                                             build.append(": ");
                                             build.append(BillingUtils.convertWithoutRoundingBase(ticket));
                                             build.append("\n");
                                         }
                                         build.append(App.getStr(R.string.currency_second));
                                         build.append(": ");
                                         // After any makeList, other and third already include
                                         // stornoOther and stornoOtherThird, so the storno line
                                         // below repeats part of this line.
                                         build.append(BillingUtils.convertWithoutRoundingBase(other, 1) + " | " + BillingUtils.convertWithoutRoundingBase(third, 2));
                                         build.append("\n");
                                         build.append(App.getStr(R.string.storno));
                                         build.append(": ");
                                         build.append(BillingUtils.convertWithoutRoundingBase(storno, 0) + " | " + BillingUtils.convertWithoutRoundingBase(stornoOther, 1) + " | " + BillingUtils.convertWithoutRoundingBase(stornoOtherThird, 2));
                                         build.append("\n");
                                         new MaterialDialog.Builder(CalculatorStatsActivity.this).title(R.string.payment_method)
                                                 .content(build.toString())
                                                 .neutralText(R.string.vat_resolver)
                                                 .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                                     @Override
                                                     public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                         CalculatorStatsActivity.this.makeVats();
                                                     }
                                                 })
                                                 .positiveText(R.string.ok)
                                                 .show();
                                     }
                                 }
        );
        // The buttons start with the default range shown as day.month.year.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        from.setText(df.format(fromDate));
        to.setText(df.format(toDate));

        // The picker opens on today's date, not on the current fromDate.
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                fromB = true;
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        CalculatorStatsActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                // dismissOnPause(false) keeps the picker open when the activity is paused.
                dpd.dismissOnPause(false);
                dpd.setAccentColor(Color.parseColor("#261CA8")); // Blue
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });
        // Same picker as the from button, except that fromB is false, so onDateSet updates toDate.
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                fromB = false;
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        CalculatorStatsActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.dismissOnPause(false);
                dpd.setAccentColor(Color.parseColor("#261CA8")); // Blue
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        // First load, with the default one-day range set above.
        makeList();

    }

    /**
     * Sums the item totals of the non-storno bills in listik per VAT id, converting other-currency
     * items with the bill's rate, then shows one line per VAT name.
     */
    private void makeVats() {
        vats.clear();
        // Uses listik, so the result follows whichever filter built the list last. In date mode
        // that list also holds zero-total bills.
        for (CalculatorBill cb : listik) {
            // Only bills flagged storno are skipped. showStornoDialog flags the new cancelling
            // bill, not the bill it cancels.
            if (cb.isStorno()) {
                continue;
            }
            List<CalculatorBillItems> bi = AppStorage.CalculatorHandler.getAllBillItemsByBill(cb);
            if (bi != null) {
                for (CalculatorBillItems cbi : bi) {
                    // The first item for a VAT id stores its value and later items add to it.
                    // Example: main-currency items of 10 and 5 give 15; an other-currency item of
                    // 2 at rate 25 adds 50.
                    if (vats.get(cbi.getIdVat()) != null) {
                        if (cb.isOtherCurrency()) {
                            vats.put(cbi.getIdVat(), vats.get(cbi.getIdVat()).add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                        } else {
                            vats.put(cbi.getIdVat(), vats.get(cbi.getIdVat()).add(cbi.getTotal()));
                        }
                    } else {
                        if (cb.isOtherCurrency()) {
                            vats.put(cbi.getIdVat(), cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                        } else {
                            vats.put(cbi.getIdVat(), cbi.getTotal());
                        }
                    }

                }
            }
        }
        StringBuilder string = new StringBuilder();
        // ConcurrentHashMap keys come in no sorted order, so the lines can appear in any order.
        for (Integer i : vats.keySet()) {
            try {
                // If an id fails to resolve through getVAT, or the line cannot be built, the
                // exception is swallowed and that id is left out of the text.
                string.append(AppStorage.VATHandler.getVAT(i).getName()).append(": ").append(BillingUtils.convert(vats.get(i))).append("\n");
            } catch (Exception err) {
            }
        }
        new MaterialDialog.Builder(this)
                .title(R.string.statistics)
                .content(string.toString())
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Get bills from fromDate interval to toDate interval + make and display the interface of stats
     *
     */
    private void makeList() {
        /*
         * Get list of bills
         */
        List<CalculatorBill> billList = AppStorage.CalculatorHandler.getAllBillWithStornoFromTo(fromDate, toDate);
        // When the query returns null, nothing below runs, and the totals keep the values from the
        // previous load.
        listik = new ArrayList<>();
        if (billList != null) {
            // The totals are zeroed here, on the calling thread, before the background thread adds
            // to them.
            card = BigDecimal.ZERO;
            ticket = BigDecimal.ZERO;
            cash = BigDecimal.ZERO;
            other = BigDecimal.ZERO;
            third = BigDecimal.ZERO;
            storno = BigDecimal.ZERO;
            stornoOther = BigDecimal.ZERO;
            stornoOtherThird = BigDecimal.ZERO;
            listik.addAll(billList);
            // Reversed, so the adapter shows the bills in the opposite order to the query. Group
            // positions from the list index this reversed listik, and the swipe menu relies on
            // that.
            Collections.reverse(listik);
            list.setAdapter(new CalculatorStatsAdapter(context, listik));
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);

            // Only this overload attaches the swipe menu. It runs first, from onCreate.
            addSwipeToList();
            // Totals are computed on a new thread while the list is already shown. The thread
            // loops over billList in query order and writes the fields off the UI thread;
            // runOnUiThread below then reads them. Zero-total bills are not skipped here; they add
            // nothing.
            new Thread(() -> {
                    for (CalculatorBill cb : billList) {
                        // Storno bills are split by currency only. Every other bill goes through
                        // the payment-method switch.
                        if (cb.isStorno()) {
                            if (cb.isOtherCurrency()) {
                                if (cb.getOtherCurrencyType() == 1) {
                                    stornoOther = stornoOther.add(cb.getTotalSum());
                                } else {
                                    stornoOtherThird = stornoOtherThird.add(cb.getTotalSum());
                                }
                            } else {
                                storno = storno.add(cb.getTotalSum());
                            }
                        }else
                            switch (cb.getPaymentMethod()) {
                                // Ticket bills count only while ticket payment is enabled. They
                                // are then split as elsewhere: currency type 1 goes to other, any
                                // other type to third, and main currency to ticket.
                                case TICKET:
                                    if (PrefUtils.isPlatbaStravenkami()) {
                                        if (cb.isOtherCurrency()) {
                                            if (cb.getOtherCurrencyType() == 1) {
                                                other = other.add(cb.getTotalSum());
                                            } else {
                                                third = third.add(cb.getTotalSum());
                                            }
                                        } else {
                                            ticket = ticket.add(cb.getTotalSum());
                                        }
                                    }
                                    break;
                                // Card bills follow the same rule, gated on card payment being
                                // enabled.
                                case CARD:
                                    if (PrefUtils.isPlatbaKartou()) {
                                        if (cb.isOtherCurrency()) {
                                            if (cb.getOtherCurrencyType() == 1) {
                                                other = other.add(cb.getTotalSum());
                                            } else {
                                                third = third.add(cb.getTotalSum());
                                            }
                                        } else {
                                            card = card.add(cb.getTotalSum());
                                        }
                                    }
                                    break;
                                // Cash bills are counted whatever the preferences say.
                                case CASH:
                                    if (cb.isOtherCurrency()) {
                                        if (cb.getOtherCurrencyType() == 1) {
                                            other = other.add(cb.getTotalSum());
                                        } else {
                                            third = third.add(cb.getTotalSum());
                                        }
                                    } else {
                                        cash = cash.add(cb.getTotalSum());
                                    }
                                    break;
                            }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The main-currency storno total is included here. Storno bills from
                        // showStornoDialog carry negated totals, so they lower the sum. Example:
                        // cash 300, card 100 and storno -50 show 350.
                        BigDecimal sum = cash.add(ticket).add(card).add(storno);
                        // Folding the storno parts into other and third means the total dialog's
                        // currency line already contains the cancellations.
                        other = other.add(stornoOther);
                        third = third.add(stornoOtherThird);
                        String totalStr = BillingUtils.convertWithoutRoundingBase(sum, 0);
                        // The other-currency parts are appended only when positive, so a zero or
                        // negative total in those currencies does not appear in the text.
                        if (other.compareTo(BigDecimal.ZERO) > 0) {
                            totalStr = totalStr
                                    + " " + App.getStr(R.string.and) + " "
                                    + BillingUtils.convertWithoutRoundingBase(other, 1);
                        }
                        if (third.compareTo(BigDecimal.ZERO) > 0) {
                            totalStr = totalStr + " " + App.getStr(R.string.and) + " "
                                    + BillingUtils.convertWithoutRoundingBase(third, 2);
                        }
                        total.setText(totalStr);
                    }
                });
            }).start();
        }

    }

    /**
     * Loads the bills of one work shift and computes the totals synchronously on the calling
     * thread, then rebuilds the adapter. Zero-total bills are dropped from both listik and the
     * totals.
     */
    private void makeList(int shift) {
        /*
         * Get list of bills
         */
        List<CalculatorBill> billList = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(shift);
        listik = new ArrayList<>();
        if (billList != null) {
            card = BigDecimal.ZERO;
            ticket = BigDecimal.ZERO;
            cash = BigDecimal.ZERO;
            other = BigDecimal.ZERO;
            third = BigDecimal.ZERO;
            storno = BigDecimal.ZERO;
            stornoOther = BigDecimal.ZERO;
            stornoOtherThird = BigDecimal.ZERO;
            for (CalculatorBill cb : billList) {
                // A zero-total bill is skipped before anything else, so it never reaches the
                // storno or payment handling.
                if (cb.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    listik.add(cb);
                } else
                    continue;
                // Storno bills are counted by currency, and continue keeps them out of the payment
                // switch.
                if (cb.isStorno()) {
                    if (cb.isOtherCurrency()) {
                        if (cb.getOtherCurrencyType() == 1) {
                            stornoOther = stornoOther.add(cb.getTotalSum());
                        } else {
                            stornoOtherThird = stornoOtherThird.add(cb.getTotalSum());
                        }
                    } else {
                        storno = storno.add(cb.getTotalSum());
                    }
                    continue;
                }
                switch (cb.getPaymentMethod()) {
                    case TICKET:
                        if (PrefUtils.isPlatbaStravenkami()) {
                            if (cb.isOtherCurrency()) {
                                if (cb.getOtherCurrencyType() == 1) {
                                    other = other.add(cb.getTotalSum());
                                } else {
                                    third = third.add(cb.getTotalSum());
                                }
                            } else {
                                ticket = ticket.add(cb.getTotalSum());
                            }
                        }
                        break;
                    case CARD:
                        if (PrefUtils.isPlatbaKartou()) {
                            if (cb.isOtherCurrency()) {
                                if (cb.getOtherCurrencyType() == 1) {
                                    other = other.add(cb.getTotalSum());
                                } else {
                                    third = third.add(cb.getTotalSum());
                                }
                            } else {
                                card = card.add(cb.getTotalSum());
                            }
                        }
                        break;
                    case CASH:
                        if (cb.isOtherCurrency()) {
                            if (cb.getOtherCurrencyType() == 1) {
                                other = other.add(cb.getTotalSum());
                            } else {
                                third = third.add(cb.getTotalSum());
                            }
                        } else {
                            cash = cash.add(cb.getTotalSum());
                        }
                        break;
                }
            }
            // Unlike makeList(), this sum leaves the main-currency storno out, while other and
            // third still include their storno parts. Example: cash 300 and storno -50 show 300.
            BigDecimal sum = cash.add(ticket).add(card);

            other = other.add(stornoOther);
            third = third.add(stornoOtherThird);

            // Reversed after the totals are computed, giving the same display order as makeList(),
            // so swipe positions still index listik correctly.
            Collections.reverse(listik);
            list.setAdapter(new CalculatorStatsAdapter(context, listik));
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);

            // All three currency parts are always shown here, even when they are zero.
            total.setText(BillingUtils.convertWithoutRoundingBase(sum, 0)
                    + " " + App.getStr(R.string.and) + " "
                    + BillingUtils.convertWithoutRoundingBase(other, 1)
                    + " " + App.getStr(R.string.and) + " "
                    + BillingUtils.convertWithoutRoundingBase(third, 2)
            );
        }

    }

    /**
     * Same flow as the shift overload, but the storage query takes a User instead of a shift id.
     * Zero-total bills are dropped, and the main-currency sum leaves storno out.
     */
    private void makeList(User u) {
        /*
         * Get list of bills
         */
        List<CalculatorBill> billList = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(u);
        // As in the other overloads, listik is replaced before the null check.
        listik = new ArrayList<>();
        if (billList != null) {
            card = BigDecimal.ZERO;
            ticket = BigDecimal.ZERO;
            cash = BigDecimal.ZERO;
            other = BigDecimal.ZERO;
            third = BigDecimal.ZERO;
            storno = BigDecimal.ZERO;
            stornoOther = BigDecimal.ZERO;
            stornoOtherThird = BigDecimal.ZERO;
            // Same per-bill rules as makeList(int): zero totals skipped, storno split by currency,
            // then the payment switch.
            for (CalculatorBill cb : billList) {
                if (cb.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    listik.add(cb);
                } else
                    continue;
                if (cb.isStorno()) {
                    if (cb.isOtherCurrency()) {
                        if (cb.getOtherCurrencyType() == 1) {
                            stornoOther = stornoOther.add(cb.getTotalSum());
                        } else {
                            stornoOtherThird = stornoOtherThird.add(cb.getTotalSum());
                        }
                    } else {
                        storno = storno.add(cb.getTotalSum());
                    }
                    continue;
                }
                switch (cb.getPaymentMethod()) {
                    case TICKET:
                        if (PrefUtils.isPlatbaStravenkami()) {
                            if (cb.isOtherCurrency()) {
                                if (cb.getOtherCurrencyType() == 1) {
                                    other = other.add(cb.getTotalSum());
                                } else {
                                    third = third.add(cb.getTotalSum());
                                }
                            } else {
                                ticket = ticket.add(cb.getTotalSum());
                            }
                        }
                        break;
                    case CARD:
                        if (PrefUtils.isPlatbaKartou()) {
                            if (cb.isOtherCurrency()) {
                                if (cb.getOtherCurrencyType() == 1) {
                                    other = other.add(cb.getTotalSum());
                                } else {
                                    third = third.add(cb.getTotalSum());
                                }
                            } else {
                                card = card.add(cb.getTotalSum());
                            }
                        }
                        break;
                    case CASH:
                        if (cb.isOtherCurrency()) {
                            if (cb.getOtherCurrencyType() == 1) {
                                other = other.add(cb.getTotalSum());
                            } else {
                                third = third.add(cb.getTotalSum());
                            }
                        } else {
                            cash = cash.add(cb.getTotalSum());
                        }
                        break;
                }
            }
            // The storno total is left out of the main-currency sum here, exactly as in
            // makeList(int).
            BigDecimal sum = cash.add(ticket).add(card);
            Collections.reverse(listik);

            other = other.add(stornoOther);
            third = third.add(stornoOtherThird);

            list.setAdapter(new CalculatorStatsAdapter(context, listik));
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);

            total.setText(BillingUtils.convertWithoutRoundingBase(sum, 0)
                    + " " + App.getStr(R.string.and) + " "
                    + BillingUtils.convertWithoutRoundingBase(other, 1)
                    + " " + App.getStr(R.string.and) + " "
                    + BillingUtils.convertWithoutRoundingBase(third, 2)
            );
        }

    }

    /**
     * monthOfYear is zero-based, hence the +1 in the button text; for example, 2 is shown as 3.
     * The deprecated Date(int, int, int) constructor takes the year minus 1900 and uses the local
     * time zone. Only idShift is cleared here; idUser stays, so shiftEnd keeps reporting a
     * previously picked user.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        idShift = -1;
        if (fromB) {
            from.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            // A new start date begins at midnight of the picked day.
            fromDate = new Date(year - 1900, monthOfYear, dayOfMonth);
        } else {
            to.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            // A new end date is set to 23:59 of the picked day, so the range covers that day up to
            // its last minute.
            toDate = new Date(year - 1900, monthOfYear, dayOfMonth, 23, 59);
        }
        // Reloads by date range, even if a user was picked earlier.
        makeList();
    }


    /**
     * The shift, user and time items only swap which footer buttons are visible. They neither
     * reload the list nor reset idShift or idUser.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.print:
                shiftEnd();
                return true;
            case R.id.shift:
                from.setVisibility(View.GONE);
                to.setVisibility(View.GONE);
                workShift.setVisibility(View.VISIBLE);
                user.setVisibility(View.GONE);
                return true;
            case R.id.user:
                from.setVisibility(View.GONE);
                to.setVisibility(View.GONE);
                workShift.setVisibility(View.GONE);
                user.setVisibility(View.VISIBLE);
                return true;
            case R.id.time:
                from.setVisibility(View.VISIBLE);
                to.setVisibility(View.VISIBLE);
                workShift.setVisibility(View.GONE);
                user.setVisibility(View.GONE);
                return true;
        }
        // Any unhandled item id behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Picks the source for the printed statistics. A selected shift wins over a selected user;
     * with neither selected, the current date range is used. It prints only when a printer type is
     * set and printing is enabled.
     */
    private void shiftEnd() {
        // This initial entity is replaced in every branch below.
        CalStatsEntity entity = new CalStatsEntity();

        if (idShift == -1 && idUser == -1) {
            entity = makeStats(null, this.fromDate, this.toDate);
        } else if (idShift == -1) {
            if (idUser != -1) {
                // The user is fetched again by its stored id and passed to makeStats, which then
                // queries by that user.
                User user = AppStorage.UserHandler.getUser(idUser);
                entity = makeStats(user, null, null);
            } else
                entity = makeStats(null, null, null);
        } else
            entity = makeStats(null, null, null);

        // Without a printer type, or with printing off, only a toast is shown, and the statistics
        // built above go unused.
        if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
            if (idShift == -1 && idUser == -1) {
                // The printer receives the date range only in date mode. Shift and user reports
                // get the entity alone.
                Printer.printShiftStats(entity, this.fromDate, this.toDate);
            } else {
                Printer.printShiftStats(entity);
            }
        } else {
            Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the statistics the printer uses. The bill source is u if non-null, otherwise the
     * range f to t, otherwise the idShift field. It returns null when idShift is -1 and both u and
     * f are null.
     */
    private CalStatsEntity makeStats(User u, Date f, Date t) {
        CalStatsEntity calStatsEntity = new CalStatsEntity();
        BigDecimal cashSum = BigDecimal.ZERO;
        BigDecimal ticketSum = BigDecimal.ZERO;
        BigDecimal cardSum = BigDecimal.ZERO;
        BigDecimal vatLessSum = BigDecimal.ZERO;
        BigDecimal vat1 = BigDecimal.ZERO;
        BigDecimal vat4 = BigDecimal.ZERO;
        BigDecimal vat2 = BigDecimal.ZERO;
        BigDecimal vat3 = BigDecimal.ZERO;
        BigDecimal other = BigDecimal.ZERO;

        // This local list shadows the vats field. It is used only for the emptiness check here and
        // the null check inside the loop.
        List<VAT> vats = vatManager.getAllSelectable();
        VAT vat1T = null;
        VAT vat2T = null;
        VAT vat4T = null;
        // The fourth rate (15 %: the third key and quick items), kept in the Vat3 slot.
        VAT vat3T = null;
        // The four slots are found by the rate constants from VatManager. With no selectable VATs,
        // all four stay null.
        if (!vats.isEmpty()) {
            vat1T = vatManager.getSelectableByValue(VatManager.Companion.getVat0());
            vat2T = vatManager.getSelectableByValue(VatManager.Companion.getVat12());
            vat4T = vatManager.getSelectableByValue(VatManager.Companion.getVat21());
            vat3T = vatManager.getSelectableByValue(VatManager.Companion.getVat15());
        }

        // No shift, no user and no start date means there is nothing to report, so null is
        // returned.
        try {
            if (idShift == -1 && u == null && f == null)
                return null;
        } catch (Exception err) {
        }
        // The storno total starts at zero and is summed from its own query. A failure on one bill
        // is swallowed, so the other bills still count.
        calStatsEntity.setStorno(BigDecimal.ZERO);
        List<CalculatorBill> stornos;
        if (u != null) {
            stornos = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(u);
        } else if (f != null) {
            stornos = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(f, t);
        } else {
            stornos = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(idShift);
        }
        if (stornos != null) {

            for (CalculatorBill cb : stornos) {
                try {
                    if (cb.isOtherCurrency()) {
                        // Other-currency stornos are converted with the bill's rate. Example: a
                        // storno of -4 at rate 25 adds -100.
                        calStatsEntity.setStorno(calStatsEntity.getStorno().add(cb.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                    } else {
                        calStatsEntity.setStorno(calStatsEntity.getStorno().add(cb.getTotalSum()));
                    }
                } catch (Exception err) {
                }
            }
        }

        // This initial map is replaced by calStatsEntity.getGroups() before it is ever read.
        Map<String, CalVatStats> stats = new ConcurrentHashMap<>();

        List<CalculatorBill> billList;
        if (u != null) {
            billList = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(u);
        } else if (f != null) {
            billList = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(f, t);
        } else {
            billList = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(idShift);
        }
        if (billList != null) {
            List<CalculatorBillItems> billItems;
            for (CalculatorBill cb : billList) {
                // Zero-total bills are skipped entirely, their items included.
                if (cb.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    switch (cb.getPaymentMethod()) {
                        case CASH:
                            if (cb.isOtherCurrency()) {
                                // For other-currency cash, the ticket part is subtracted before
                                // conversion, while ticketSum takes the ticket part unconverted.
                                // Example: total 10, tickets 2, rate 25 adds 200 to cash and 2 to
                                // ticket.
                                cashSum = cashSum.add((cb.getTotalSum().subtract(cb.getPaidWithTickets())).multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                ticketSum = ticketSum.add(cb.getPaidWithTickets());
                            } else {
                                // Example: a main-currency cash bill of 500 with 100 paid by
                                // tickets adds 400 to cash and 100 to ticket.
                                cashSum = cashSum.add(cb.getTotalSum().subtract(cb.getPaidWithTickets()));
                                ticketSum = ticketSum.add(cb.getPaidWithTickets());
                            }
                            break;
                        case CARD:
                            if (cb.isOtherCurrency()) {
                                cardSum = cardSum.add((cb.getTotalSum().subtract(cb.getPaidWithTickets())).multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                ticketSum = ticketSum.add(cb.getPaidWithTickets());
                            } else {
                                cardSum = cardSum.add(cb.getTotalSum().subtract(cb.getPaidWithTickets()));
                                ticketSum = ticketSum.add(cb.getPaidWithTickets());
                            }
                            break;
                        // Ticket bills go wholly into ticketSum, converted with the rate when they
                        // are in another currency.
                        case TICKET:
                            if (cb.isOtherCurrency()) {
                                ticketSum = ticketSum.add((cb.getTotalSum()).multiply(PrefUtils.getOtherCurrencyRate(cb)));
                            } else {
                                ticketSum = ticketSum.add(cb.getTotalSum());
                            }
                            break;
                    }

                    // Items are loaded with one storage query per bill.
                    billItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(cb);

                    if (billItems != null) {
                        // Only the selectable list is checked for null here. Precondition: vat1T,
                        // vat2T and vat4T must have resolved, because the comparisons below read
                        // their ids directly.
                        if (vats != null) {
                            for (CalculatorBillItems cbi : billItems) {
                                // The coefficient stays zero for an item whose VAT id matches none
                                // of the four slots. Such an item adds nothing to vatLessSum.
                                BigDecimal coeficient = BigDecimal.ZERO;
                                // An item goes to the first slot whose id matches, checked in the
                                // order vat1T, vat2T, vat4T, vat3T. Its total is converted for
                                // other-currency bills. Storno items from showStornoDialog hold
                                // negative totals, so they lower the slot.
                                if (cbi.getIdVat() == vat1T.getId()) {
                                    if (cb.isOtherCurrency()) {
                                        if (cb.isStorno()) {
                                            vat1 = vat1.add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                        } else {
                                            vat1 = vat1.add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                        }
                                    } else {
                                        if (cb.isStorno()) {
                                            vat1 = vat1.add(cbi.getTotal());
                                        } else {
                                            vat1 = vat1.add(cbi.getTotal());
                                        }
                                    }
                                    // The coefficient comes from the matched slot's rate and is
                                    // applied to this item's converted total just below.
                                    coeficient = VAT.calculateCoefficient(vat1T.getVat());
                                } else if (cbi.getIdVat() == vat2T.getId()) {
                                    if (cb.isOtherCurrency()) {
                                        if (cb.isStorno()) {
                                            vat2 = vat2.add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                        } else {
                                            vat2 = vat2.add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                        }
                                    } else {
                                        if (cb.isStorno()) {
                                            vat2 = vat2.add(cbi.getTotal());
                                        } else {
                                            vat2 = vat2.add(cbi.getTotal());
                                        }
                                    }
                                    coeficient = VAT.calculateCoefficient(vat2T.getVat());
                                } else if (cbi.getIdVat() == vat4T.getId()) {
                                    if (cb.isOtherCurrency()) {
                                        if (cb.isStorno()) {
                                            vat4 = vat4.add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                        } else {
                                            vat4 = vat4.add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)));
                                        }
                                    } else {
                                        if (cb.isStorno()) {
                                            vat4 = vat4.add(cbi.getTotal());
                                        } else {
                                            vat4 = vat4.add(cbi.getTotal());
                                        }
                                    }
                                    coeficient = VAT.calculateCoefficient(vat4T.getVat());
                                } else if (vat3T != null && cbi.getIdVat() == vat3T.getId()) {
                                    vat3 = vat3.add(cb.isOtherCurrency() ? cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)) : cbi.getTotal());
                                    coeficient = VAT.calculateCoefficient(vat3T.getVat());
                                }
                                // Example: a converted item total of 200 with coefficient 0.1 adds
                                // 20 to vatLessSum. The sum is later subtracted from the overall
                                // total.
                                vatLessSum = vatLessSum.add((cb.isOtherCurrency() ? cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)) : cbi.getTotal()).multiply(coeficient));

                                // Items with an idItem go into the breakdown under their macro's
                                // group. If the macro or the group is not found, the item stays
                                // out of the group breakdown but still counts in the slot totals
                                // above.
                                if (cbi.getIdItem() != -1) {
                                    CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(cbi.getIdItem());
                                    if (macro != null) {
                                        CalcutalorGroup group = AppStorage.CalculatorGroupHandler.getById(macro.getIdGroup());
                                        if (group != null) {
                                            // Groups are keyed by name, so two groups with the
                                            // same name share one entry.
                                            CalVatStats statz = calStatsEntity.getGroups().get(group.getName());
                                            if (statz == null) {
                                                // The slot labels, each as name plus percent in
                                                // brackets, are set only when a group's entry is
                                                // first created. The vat3 label is set only when
                                                // that slot resolved.
                                                statz = new CalVatStats();
                                                statz.setVat1Name(vat1T.getName() + " (" + BillingUtils.convertPercent(vat1T.getVat()) + ")");
                                                statz.setVat2Name(vat2T.getName() + " (" + BillingUtils.convertPercent(vat2T.getVat()) + ")");
                                                statz.setVat4Name(vat4T.getName() + " (" + BillingUtils.convertPercent(vat4T.getVat()) + ")");
                                                if (vat3T != null) {
                                                    statz.setVat3Name(vat3T.getName() + " (" + BillingUtils.convertPercent(vat3T.getVat()) + ")");
                                                }
                                            }
                                            if (cbi.getIdVat() == vat1T.getId()) {
                                                if (cb.isOtherCurrency()) {
                                                    if (cb.isStorno()) {
                                                        statz.setVat1(statz.getVat1().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                                    } else {
                                                        statz.setVat1(statz.getVat1().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                                    }
                                                } else {
                                                    if (cb.isStorno()) {
                                                        statz.setVat1(statz.getVat1().add(cbi.getTotal()));
                                                    } else {
                                                        statz.setVat1(statz.getVat1().add(cbi.getTotal()));
                                                    }
                                                }
                                            } else if (cbi.getIdVat() == vat2T.getId()) {

                                                if (cb.isOtherCurrency()) {
                                                    if (cb.isStorno()) {
                                                        statz.setVat2(statz.getVat2().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                                    } else {
                                                        statz.setVat2(statz.getVat2().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                                    }
                                                } else {
                                                    if (cb.isStorno()) {
                                                        statz.setVat2(statz.getVat2().add(cbi.getTotal()));
                                                    } else {
                                                        statz.setVat2(statz.getVat2().add(cbi.getTotal()));
                                                    }
                                                }

                                            } else if (cbi.getIdVat() == vat4T.getId()) {
                                                if (cb.isOtherCurrency()) {
                                                    if (cb.isStorno()) {
                                                        statz.setVat4(statz.getVat4().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                                    } else {
                                                        statz.setVat4(statz.getVat4().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                                    }
                                                } else {
                                                    if (cb.isStorno()) {
                                                        statz.setVat4(statz.getVat4().add(cbi.getTotal()));
                                                    } else {
                                                        statz.setVat4(statz.getVat4().add(cbi.getTotal()));
                                                    }
                                                }
                                            } else if (vat3T != null && cbi.getIdVat() == vat3T.getId()) {
                                                statz.setVat3(statz.getVat3().add(cb.isOtherCurrency() ? cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)) : cbi.getTotal()));
                                            }
                                            // stats is reassigned to the entity's own group map,
                                            // the old entry is removed, the updated one is put
                                            // back, and the map is stored on the entity again.
                                            stats = calStatsEntity.getGroups();
                                            try {
                                                stats.remove(group.getName());
                                            } catch (Exception err) {
                                                err.printStackTrace();
                                            }
                                            stats.put(group.getName(), statz);
                                            calStatsEntity.setGroups(stats);
                                        }
                                    }
                                } else {
                                    // Items with idItem -1 are collected under the out_of_groups
                                    // string, using the same slot rules as the named groups.
                                    CalVatStats statz = calStatsEntity.getGroups().get(App.getStr(R.string.out_of_groups));
                                    if (statz == null) {
                                        statz = new CalVatStats();
                                        statz.setVat1Name(vat1T.getName() + " (" + BillingUtils.convertPercent(vat1T.getVat()) + ")");
                                        statz.setVat2Name(vat2T.getName() + " (" + BillingUtils.convertPercent(vat2T.getVat()) + ")");
                                        statz.setVat4Name(vat4T.getName() + " (" + BillingUtils.convertPercent(vat4T.getVat()) + ")");
                                        if (vat3T != null) {
                                            statz.setVat3Name(vat3T.getName() + " (" + BillingUtils.convertPercent(vat3T.getVat()) + ")");
                                        }
                                    }
                                    if (cbi.getIdVat() == vat1T.getId()) {
                                        if (cb.isOtherCurrency()) {
                                            if (cb.isStorno()) {
                                                statz.setVat1(statz.getVat1().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                            } else {
                                                statz.setVat1(statz.getVat1().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                            }
                                        } else {
                                            if (cb.isStorno()) {
                                                statz.setVat1(statz.getVat1().add(cbi.getTotal()));
                                            } else {
                                                statz.setVat1(statz.getVat1().add(cbi.getTotal()));
                                            }
                                        }
                                    } else if (cbi.getIdVat() == vat2T.getId()) {
                                        if (cb.isOtherCurrency()) {
                                            if (cb.isStorno()) {
                                                statz.setVat2(statz.getVat2().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                            } else {
                                                statz.setVat2(statz.getVat2().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                            }
                                        } else {
                                            if (cb.isStorno()) {
                                                statz.setVat2(statz.getVat2().add(cbi.getTotal()));
                                            } else {
                                                statz.setVat2(statz.getVat2().add(cbi.getTotal()));
                                            }
                                        }
                                    } else if (cbi.getIdVat() == vat4T.getId()) {
                                        if (cb.isOtherCurrency()) {
                                            if (cb.isStorno()) {
                                                statz.setVat4(statz.getVat4().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                            } else {
                                                statz.setVat4(statz.getVat4().add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb))));
                                            }
                                        } else {
                                            if (cb.isStorno()) {
                                                statz.setVat4(statz.getVat4().add(cbi.getTotal()));
                                            } else {
                                                statz.setVat4(statz.getVat4().add(cbi.getTotal()));
                                            }
                                        }
                                    } else if (vat3T != null && cbi.getIdVat() == vat3T.getId()) {
                                        statz.setVat3(statz.getVat3().add(cb.isOtherCurrency() ? cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(cb)) : cbi.getTotal()));
                                    }
                                    // Same remove, put and set sequence as for named groups, keyed
                                    // by the out_of_groups string.
                                    stats = calStatsEntity.getGroups();
                                    try {
                                        stats.remove(App.getStr(R.string.out_of_groups));
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                    stats.put(App.getStr(R.string.out_of_groups), statz);
                                    calStatsEntity.setGroups(stats);
                                }


                            }
                        }
                    }
                }
            }
        }
        // Total is card plus ticket plus cash. Storno appears only in its own field, and any
        // storno bills in billList have already passed through the payment switch above.
        calStatsEntity.setCard(cardSum);
        calStatsEntity.setCash(cashSum);
        calStatsEntity.setTicket(ticketSum);
        calStatsEntity.setTotal(cardSum.add(ticketSum).add(cashSum));
        calStatsEntity.setVat1(vat1);
        // Each label is set inside try, so a slot that did not resolve leaves its label unset
        // instead of aborting the report.
        try {
            calStatsEntity.setVat1Name(vat1T.getName() + " (" + BillingUtils.convertPercent(vat1T.getVat()) + ")");
        } catch (Exception err) {
        }
        calStatsEntity.setVat2(vat2);
        try {
            calStatsEntity.setVat2Name(vat2T.getName() + " (" + BillingUtils.convertPercent(vat2T.getVat()) + ")");
        } catch (Exception err) {
        }
        calStatsEntity.setVat3(vat3);
        try {
            calStatsEntity.setVat3Name(vat3T.getName() + " (" + BillingUtils.convertPercent(vat3T.getVat()) + ")");
        } catch (Exception err) {
        }
        calStatsEntity.setVat4(vat4);
        try {
            calStatsEntity.setVat4Name(vat4T.getName() + " (" + BillingUtils.convertPercent(vat4T.getVat()) + ")");
        } catch (Exception err) {
        }

        // Example: a total of 1000 with vatLessSum 150 gives totalVatless 850.
        calStatsEntity.setTotalVatless(calStatsEntity.getTotal().subtract(vatLessSum));
        try {
            // The work shift is looked up from the idShift field even in user or date mode. Any
            // failure is ignored.
            calStatsEntity.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(idShift));
        } catch (Exception err) {
        }
        return calStatsEntity;
    }

    /**
     * Returning false leaves expanding and collapsing groups to the list itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return false;
    }

    /**
     * Returning false lets the list handle child clicks with its default behaviour.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * The inflated items carry the ids that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calculacka_stats_menu, menu);
        return true;
    }

    /**
     * Converts dp to whole pixels with the screen density, rounding half up. Example: 90 dp at
     * density 2.0 gives 180.5, truncated to 180.
     */
    public static int dp2px(float dp) {
        return (int) (dp * App.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    void addSwipeToList() {
        SwipeMenuExpandableCreator creatorOne = new SwipeMenuExpandableCreator() {
            // Children get an empty swipe menu; only group rows offer actions.
            @Override
            public void createChild(SwipeMenu menu) {

            }

            @Override
            public void createGroup(SwipeMenu menu) {
                // Items take their index from the order of addMenuItem: print is 0 and storno is
                // 1. The index switch in onMenuItemClick depends on this order.
                SwipeMenuItem all = new SwipeMenuItem(
                        getApplicationContext());

                // Both items are 90 dp wide with white titles of size 18; only the background
                // colour and title tell them apart.
                all.setBackground(new ColorDrawable(getResources().getColor(R.color.lr_blue_light)));
                all.setWidth(dp2px(90));
                all.setTitle(R.string.print);
                all.setTitleColor(Color.WHITE);
                all.setTitleSize(18);
                menu.addMenuItem(all);

                SwipeMenuItem storno = new SwipeMenuItem(
                        getApplicationContext());
                storno.setBackground(new ColorDrawable(getResources().getColor(R.color.lr_red_light)));
                storno.setWidth(dp2px(90));

                storno.setTitleColor(Color.WHITE);
                storno.setTitle(R.string.storno);
                storno.setTitleSize(18);
                menu.addMenuItem(storno);
            }
        };

        list.setMenuCreator(creatorOne);

        list.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {

            @Override
            public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {

                // groupPosition indexes listik directly. This holds because the adapter was built
                // from the same listik.
                switch (index) {
                    case 0:
                        // The toast is shown first because printOldBill returns at once and prints
                        // on its own thread.
                        Toast.makeText(getApplicationContext(), R.string.please_wait, Toast.LENGTH_LONG).show();
                        printOldBill(vatManager, listik.get(groupPosition));
                        break;
                    case 1:
                        showStornoDialog(vatManager, listik.get(groupPosition));
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }

        });
    }

    /**
     * Prints a stored bill again on a new thread. The total passed to the printer is summed from
     * the bill's items, not taken from cb.getTotalSum, and the last argument is true, where the
     * storno print passes false.
     */
    public void printOldBill(VatManagerWrapper vatManager, final CalculatorBill cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CalculatorBillItems> billItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(cb);
                // This local total shadows the static TextView of the same name.
                BigDecimal total = BigDecimal.ZERO;
                if (billItems != null) {
                    for (CalculatorBillItems item : billItems) {
                        total = total.add(item.getTotal());
                    }
                }
                Printer.printCalculationBill(vatManager, cb, billItems, total, null, cb.isOtherCurrency(), true);
            }
        }).start();
    }

    /**
     * Shows a dialog that asks an employee for confirmation of creating STORNO doc.
     *
     */
    void showStornoDialog(VatManagerWrapper vatManager, final CalculatorBill cb) {
        // On confirmation, creates and prints a storno bill that mirrors cb with negated totals.
        // The list and the totals are not reloaded, so they change only on the next makeList call.
        new MaterialDialog.Builder(this)
                .title(R.string.storno).content(R.string.storno_confirm)
                .positiveText(R.string.ok).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The storno copies currency type, currency flag and payment method, so
                        // every total puts it in the same bucket as the original. Example: a cash
                        // bill of 120 gets a cash storno of -120, netting cash to 0.
                        CalculatorBill bill = new CalculatorBill();
                        bill.setStorno(true);
                        bill.setOtherCurrencyType(cb.getOtherCurrencyType());
                        bill.setmDateCreated(new Date());
                        bill.setOtherCurrency(cb.isOtherCurrency());
                        bill.setPaymentMethod(cb.getPaymentMethod());
                        // The shift id comes from the last work shift. If that lookup fails, the
                        // stack trace is printed and the bill is saved without a shift id.
                        try {
                            bill.setShiftId(AppStorage.WorkShiftHandler.getLast().getId());
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        // The bill total is the negation of the original bill's stored total, not
                        // of its item sum.
                        bill.setTotalSum(cb.getTotalSum().negate());
                        bill.setUserCreatedID(PrefUtils.getLoggedUserId());
                        BigDecimal sumTotal = BigDecimal.ZERO;
                        // The bill is stored before its items, which take bill.getId() as their
                        // idBill.
                        AppStorage.CalculatorHandler.createOrUpdateBill(bill);

                        List<CalculatorBillItems> billItemsN = new ArrayList<>();
                        List<CalculatorBillItems> billItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(cb);
                        if (billItems != null) {
                            for (CalculatorBillItems item : billItems) {
                                CalculatorBillItems billItem = new CalculatorBillItems();
                                billItem.setIdBill(bill.getId());
                                // sumTotal adds up the original item totals, and the printer gets
                                // its negation. Example: items of 30 and 20 become copies of -30
                                // and -20, printed with a total of -50.
                                sumTotal = sumTotal.add(item.getTotal());
                                billItem.setIdItem(item.getIdItem());
                                billItem.setIdVat(item.getIdVat());
                                billItem.setNote(item.getNote());
                                billItem.setItem(item.getItem());
                                billItem.setStorno(true);
                                billItem.setTotal(item.getTotal().negate());
                                AppStorage.CalculatorHandler.createOrUpdateBillItem(billItem, true);
                                billItemsN.add(billItem);
                                // Each original item is flagged storno and saved again. The
                                // original bill itself is left unchanged.
                                item.setStorno(true);
                                AppStorage.CalculatorHandler.createOrUpdateBillItem(item, true);
                            }
                        }
                        /*
                         * Print the storno bill.
                         */

                        Printer.printCalculationBill(vatManager, bill, billItemsN, sumTotal.negate(), null, bill.isOtherCurrency(), false);

                    }
                })
                .show();


    }
}
