/*
 * Runs the point-of-sale screen's payment, reporting, stock and reservation helpers, and keeps the
 * screen's shared state in static fields. makeReport turns the bill named by the static action
 * into a header, one sale per unpaid item and a payment record, all tied by one transaction number
 * and written through App.logToFileAirport. The meal-ticket dialog collects an amount on its own
 * number pad, stores it on the bill and starts payment when the right pane is a pay screen. The
 * other helpers raise low-stock reminders, total the last work shift by payment method, refresh
 * cached table-button sums after a transfer, and create reservations. Those last two read the
 * static date and time fields, so the fields must be set first.
 */
package cz.pelraren.pexeso.ui.activity;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.PragueAirport.Header;
import cz.pelraren.pexeso.core.Entity.PragueAirport.Payment;
import cz.pelraren.pexeso.core.Entity.PragueAirport.Sale;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.ConfirmPayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.utils.StatsUtils;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
        KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

    /**
     * Static handle to the activity; the meal-ticket handler passes it to BillingUtils.pay along
     * with action.
     */
    private static PexesoActivity sInstance;

    private static ComercialList list;

    /**
     * Shared action whose "bill_id" and "virtual_bill_id" values makeReport and the meal-ticket
     * handler read; it must be set before either runs.
     */
    public static Action action;
    /**
     * Bill that makeReservation reserves; it must name a cached bill, because that bill's button
     * properties and name are read without a null check.
     */
    public static int ID_bill;
    /**
     * Guest name copied into the reservation.
     */
    private static String mName;
    /**
     * Source and target bill IDs of a transfer; changeneCache recomputes and redisplays the sums
     * of both.
     */
    private static int billIdFrom = 0;
    private static int billIdTo = 0;
    /**
     * Reservation-mode flag; makeReservation clears it as its first step.
     */
    private static boolean reservation = false;
    /**
     * Picked date and time. isFuture compares mMonth with Calendar.MONTH + 1, so it must be
     * 1-based (January is 1); isHourAround compares the same fields with the parts of a stored
     * time string.
     */
    public static int mDay;
    public static int mMonth;
    public static int mYear;
    public static int mHour;
    public static int mMinute;
    /**
     * Right-pane screen; the meal-ticket handler pays only when this is a PayFragment or
     * ConfirmPayFragment.
     */
    protected Fragment mRightPaneFragment;

    /**
     * Overwritten from action on each report or meal-ticket payment, so it always reflects the
     * latest action and not an earlier call.
     */
    int billId;
    int visrtualBillId;
    /**
     * Calculator keys, bound by ShowMealTicketsDialog before setNumberPad attaches listeners;
     * calling setNumberPad without a shown dialog would fail on null views.
     */
    AppCompatButton ctyri, pet, sest, sedm, osm, devet, tecka, nula, jedna, dva, tri;
    AppCompatImageButton del;
    /**
     * sum2 holds the digits typed on the pad and is parsed as the ticket amount; get is only
     * cleared by a long press on delete.
     */
    AppCompatTextView get, sum2;
    List<Eet> eet;

    /**
     * Both non-null checks use OR, so passing only one of the two strings still yields tax type
     * "DF" with the other field left null; passing neither gives "DP".
     */
    private void makeReport(String tajnePC, String telefon, int payment) {

        billId = action.getInt("bill_id");
        visrtualBillId = action.getInt("virtual_bill_id");

        Header h = new Header();
        if (tajnePC != null || telefon != null) {
            h.setTAX_TYPE("DF");
            h.setFLIGHT_NUM(tajnePC);
            h.setFLIGHT_DESTIN(telefon);
        } else {
            h.setTAX_TYPE("DP");
        }


        // The int from the caller is mapped to a payment method; the method decides the rounding
        // and is written as PAY_TYPE.
        BillItem.PaymentMethod method = BillItem.PaymentMethod.recognize(payment);
        Bill bill = AppCache.BillHandler.getBill(billId);

        // The header amount uses the currency-less bill sum. It is negated while item return is
        // active and, for all non-card methods, rounded with the primary or secondary digit and
        // mode settings; for example, two digits with a half-up mode turn 123.456 into 123.46.
        // Card amounts keep full precision.
        BigDecimal sumCZK = BillingUtils.sumOfBillCurrencyLess(bill.getBillID());

        if (PrefUtils.getItemsReturnActive()) {
            sumCZK = sumCZK.negate();
        }
        if (method != BillItem.PaymentMethod.CARD) {
            if (isHelpCurrency()) {
                sumCZK = sumCZK.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            } else {
                sumCZK = sumCZK.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }
        h.setSALE_AMT_CZK(sumCZK);
        h.setTRANS_DATE(new Date());
        // One transaction number from preferences is copied into the header, each sale and the
        // payment, which is what links the three kinds of logged record.
        h.setTRANS_NO(String.valueOf(PrefUtils.getNumberLine()));
        App.logToFileAirport(h.getSum());

        // A sale is built only for items still unpaid on the bill, and each one is logged right
        // away; a null list logs no sales but the payment is still written.
        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(billId);
        if (billItems != null) {
            for (BillItem item : billItems) {
                Sale sale = new Sale();
                sale.setTRANS_NO(h.getTRANS_NO());
                sale.setPROD_CODE(String.valueOf(item.getPriceListItemID()));
                PriceListItem pItem = item.getPriceListItem();
                sale.setPROD_DESC(pItem.getNameOnBill());
                // A missing group or any error while reading it falls back to a fixed category
                // text, so one item without a group does not stop the report.
                try {
                    sale.setPROD_CATEG(pItem.getGroup().getName());
                } catch (Exception e) {
                    sale.setPROD_CATEG("Bez skupiny");
                }
                VAT vat = AppStorage.VATHandler.getVAT(pItem.getVatID());
                // Price-on-demand items carry their own entered price; the others take the
                // price-list price, and both are passed with the item's VAT.
                if (pItem.isPriceOnDemand()) {
                    sale.setPROD_PRICE(item.getPriceOnDemand(), vat);
                } else {
                    sale.setPROD_PRICE(pItem.getPrice(), vat);
                }
                // If the VAT or its conversion fails, the trace is printed and the sale is still
                // logged without a tax value.
                try {
                    sale.setPROD_TAX(BillingUtils.convertPercentAirport(vat.getVat()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sale.setPROD_QTY(item.getAmount());
                sale.setPROD_DISCOUNT(item.getDiscount());
                App.logToFileAirport(sale.getSum());
            }
        }

        // The payment amount is computed again from sumOfBill rather than the currency-less sum,
        // then goes through the same negation and rounding rules before convertAir adapts it to
        // the active currency.
        BigDecimal sumCZKSend = BillingUtils.sumOfBill(bill.getBillID());
        if (PrefUtils.getItemsReturnActive()) {
            sumCZKSend = sumCZKSend.negate();
        }
        if (method != BillItem.PaymentMethod.CARD) {
            if (isHelpCurrency()) {
                sumCZKSend = sumCZKSend.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            } else {
                sumCZKSend = sumCZKSend.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }

        Payment pay = new Payment();
        pay.setTRANS_NO(h.getTRANS_NO());
        pay.setPAY_AMOUNT(BillingUtils.convertAir(sumCZKSend, isHelpCurrency()));

        //CURRENCY
        Currency currency = null;
        // The currency code comes from a Locale built from the language and country preferences,
        // using the other-currency pair when the help currency is active.
        if (isHelpCurrency()) {
            currency = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
        } else {
            currency = Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        }
        pay.setPAY_CURRENCY(currency.getCurrencyCode());

        // Main-currency payments always carry a rate of 1; only help-currency payments take the
        // configured other-currency rate.
        BigDecimal rate = BigDecimal.ONE;
        if (isHelpCurrency()) {
            rate = PrefUtils.getOtherCurrencyRate();
        }
        pay.setPAY_EXCH_RATE(rate);

        pay.setPAY_TYPE(method.toString());
        App.logToFileAirport(pay.getSum());
    }


    /**
     * Shows a non-auto-dismissing calculator dialog for meal-ticket payment. It binds the pad
     * views, wires the keys, and on the ticket button parses the typed amount and pays.
     */
    void ShowMealTicketsDialog() {
        final MaterialDialog materialDialog = new MaterialDialog
                .Builder(this)
                .customView(R.layout.dialog_calculator_meal_tickets, false)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .autoDismiss(false)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .show();

        // Every key must be found before setNumberPad runs, because that method sets text and
        // listeners on these fields directly.
        jedna = (AppCompatButton) materialDialog.findViewById(R.id.cal_1);
        dva = (AppCompatButton) materialDialog.findViewById(R.id.cal_2);
        tri = (AppCompatButton) materialDialog.findViewById(R.id.cal_3);
        ctyri = (AppCompatButton) materialDialog.findViewById(R.id.cal_4);
        pet = (AppCompatButton) materialDialog.findViewById(R.id.cal_5);
        sest = (AppCompatButton) materialDialog.findViewById(R.id.cal_6);
        sedm = (AppCompatButton) materialDialog.findViewById(R.id.cal_7);
        osm = (AppCompatButton) materialDialog.findViewById(R.id.cal_8);
        devet = (AppCompatButton) materialDialog.findViewById(R.id.cal_9);
        nula = (AppCompatButton) materialDialog.findViewById(R.id.cal_0);
        tecka = (AppCompatButton) materialDialog.findViewById(R.id.cal_tecka_tecka);
        del = (AppCompatImageButton) materialDialog.findViewById(R.id.cal_del);
        sum2 = (AppCompatTextView) materialDialog.findViewById(R.id.price_to_pay);
        get = (AppCompatTextView) materialDialog.findViewById(R.id.price_given);

        setNumberPad();


        materialDialog.findViewById(R.id.ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text, a lone "." or text with two dots throws NumberFormatException, which
                // is only printed. The dialog then stays open and the bill is not changed.
                BigDecimal paid = null;
                try {
                    paid = new BigDecimal(sum2.getText().toString().trim());
                    Log.d("Calculator", "paidByTicket " + paid);
                    try {
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bill ID is read from action again here rather than taken from the
                    // dialog's opening, and the amount is stored as confirmed money through
                    // AppStorage before any payment is tried.
                    PexesoActivity.this.billId = action.getInt("bill_id");
                    Bill bill = AppStorage.BillHandler.getBill(billId);
                    bill.setConfirmedMoney(paid);
                    AppStorage.BillHandler.update(bill);
                    boolean showPayFragment = false;
                    // The result is cast to PayFragment whichever of the two screens matched. EET
                    // progress is shown and BillingUtils.pay is called only when
                    // payWithMealTickets reports true, and EET progress appears only when EET is
                    // both used and included.
                    if (mRightPaneFragment instanceof PayFragment || mRightPaneFragment instanceof ConfirmPayFragment)
                        showPayFragment = true;
                    if (showPayFragment) {
                        if (((PayFragment) mRightPaneFragment).payWithMealTickets(paid)) {
                            if (PrefUtils.isEetUse() && PrefUtils.isEETInclude())
                                makeProgress2();
                            BillingUtils.pay(action, sInstance);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends one character with no validation; the ticket handler's BigDecimal parse is the only
     * check on the result.
     */
    private void addNumber2(String number) {
        String st = sum2.getText().toString().trim();
        sum2.setText(st + number);
    }

    /**
     * Calculator style relabels the top and bottom key rows: jedna shows 7 and devet shows 3
     * instead of 1 and 9. Each listener reads the same preference again when clicked, so the
     * appended digit matches the label as long as the preference has not changed since the dialog
     * opened.
     */
    private void setNumberPad() {
        if (PrefUtils.isCalculatorStyle()) {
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
        jedna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "7" : "1";
                addNumber2(s);
            }
        });
        dva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "8" : "2";
                addNumber2(s);
            }
        });
        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "9" : "3";
                addNumber2(s);
            }
        });
        ctyri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "4" : "4";
                addNumber2(s);
            }
        });
        pet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "5" : "5";
                addNumber2(s);
            }
        });
        sest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "6" : "6";
                addNumber2(s);
            }
        });
        sedm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "1" : "7";
                addNumber2(s);
            }
        });
        osm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "2" : "8";
                addNumber2(s);
            }
        });
        devet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "3" : "9";
                addNumber2(s);
            }
        });
        tecka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ".";
                addNumber2(s);
            }
        });
        // Removes the last typed character; on empty text nothing happens, so repeated presses
        // cannot go below an empty field.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actual = sum2.getText().toString().trim();
                if (actual != null) {
                    if (!TextUtils.isEmpty(actual)) {
                        try {
                            actual = actual.substring(0, actual.length() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sum2.setText(actual);

                    }

                }
            }
        });
        // A long press clears the get field, not the typed amount in sum2. Returning false leaves
        // the long press unconsumed.
        del.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                get.setText("");
                return false;
            }
        });
        nula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = "0";
                addNumber2(s);
            }
        });
    }

    /**
     * Collects stock items with reminders enabled whose amount is at or below the minimum and
     * which are not yet marked as reminded. Each one is marked on the object as it is added, and
     * one reminder covers the whole batch. For example, an amount of 5 against a minimum of 5
     * qualifies.
     */
    private void checkStorage() {
        List<StorageItem> storages = AppStorage.StorageItemsHandler.getAll();
        List<StorageItem> toRemind = new ArrayList<StorageItem>();
        if (storages != null) {
            for (StorageItem item : storages) {
                if (item.getRemindIt() && item.getAmount().compareTo(item.getMinAmount()) <= 0 && !item.isRemined()) {
                    item.setRemined(true);
                    toRemind.add(item);
                }
            }
            if (!toRemind.isEmpty())
                makeReminder(toRemind);
        }
    }

    /**
     * Builds one HTML line per item and sends it through the running instance, so it depends on
     * getRunningInstance returning a live activity even though the method is static.
     */
    public static void makeReminder(List<StorageItem> list) {
        StringBuilder message = new StringBuilder();
        for (StorageItem item : list) {
            message.append("<br>");
            message.append(App.getStr(R.string.reminder1) + " " + item.getName() + " " + App.getStr(R.string.reminder2) + " " + item.getMinAmount().toString() + " " + item.getUnit());
            message.append("</br>");

        }
        getRunningInstance().sendStorageReminder(App.getStr(R.string.pexeso_storage_report), App.getStr(R.string.storage_reminder_email_subject), message.toString());
    }

    /**
     * All totals are taken for the last work shift's ID. Invoice and online totals stay zero
     * unless their module is enabled, so the shift total never includes a payment method that is
     * switched off.
     */
    private ShiftCloseStats makeStats() {
        ShiftCloseStats shiftStats = new ShiftCloseStats();
        int id = BillingUtils.getWorkShiftLast().getId();


        TransactionUtils.newStats workShiftByMethod = TransactionUtils.getSumForShiftByMethod(id);

        BigDecimal faktura = BigDecimal.ZERO;
        BigDecimal online = BigDecimal.ZERO;

        BigDecimal hotovost = workShiftByMethod.cash;
        BigDecimal karty = workShiftByMethod.card;
        BigDecimal stravenky = workShiftByMethod.ticket;
        if (PrefUtils.isModulFakturace())
            faktura = workShiftByMethod.faktura;
        if (PrefUtils.isJacUsed())
            online = TransactionUtils.getSumForShiftByMethod(id, BillItem.PaymentMethod.ONLINE.toString());


        BigDecimal vratky = TransactionUtils.getSumForShiftReturn(id);
        BigDecimal helpCurrency = TransactionUtils.getSumForShiftOtherCurrency(id);
        BigDecimal slevy = TransactionUtils.getSumForShiftDiscount(id);
        BigDecimal stornu = TransactionUtils.getSumForShiftByMethod(id, "Storno");
        shiftStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(id));
        // The shift total adds only the five payment methods; returns, discounts and cancellations
        // are stored separately and are not subtracted here.
        shiftStats.setWorkShiftTotal(hotovost.add(karty).add(stravenky).add(faktura).add(online));
        if (PrefUtils.isModulFakturace())
            shiftStats.addMethod(BillItem.PaymentMethod.FAKTURA, faktura);
        shiftStats.addMethod(BillItem.PaymentMethod.CASH, hotovost);

        if (PrefUtils.isPlatbaKartou())
            shiftStats.addMethod(BillItem.PaymentMethod.CARD, karty);
        if (PrefUtils.isPlatbaStravenkami())
            shiftStats.addMethod(BillItem.PaymentMethod.TICKET, stravenky);
        if (PrefUtils.isJacUsed())
            shiftStats.addMethod(BillItem.PaymentMethod.ONLINE, online);

        // With EET on, each EET record sent during the last shift is folded into the stats by
        // StatsUtils.calculateEET, which returns the object used from then on.
        if (PrefUtils.isEetUse()) {
            for (Eet item : AppStorage.EETHandler.getSentByDate(BillingUtils.getWorkShiftLast())) {
                shiftStats = StatsUtils.calculateEET(shiftStats, item);
            }
        }
        // This raw other-currency sum is replaced further down by the value converted through the
        // rate.
        shiftStats.setmHelpCurrecy(helpCurrency);
        shiftStats.setCancelled(stornu);
        shiftStats.setmVratka(vratky);
        shiftStats.setDiscount(slevy);

        // The other-currency sum is divided by the other-currency rate at the secondary digits and
        // mode; with two digits, a sum of 100 at a rate of 25 gives 4.00. A zero rate would make
        // this divide throw ArithmeticException.
        BigDecimal helpCurrecyInMainCurrency = TransactionUtils.getSumForShiftOtherCurrency(id);
        helpCurrecyInMainCurrency = helpCurrecyInMainCurrency.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
        shiftStats.setmHelpCurrecy(helpCurrecyInMainCurrency);
        // VAT rate breakdown is attached only for VAT payers; otherwise the stats carry none.
        if (PrefUtils.getVatPayer())
            shiftStats.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(id));

        return shiftStats;
    }

    /**
     * Recomputes the sums of both transfer bills and writes them onto their cached table buttons;
     * a bill missing from the cache is skipped, but its sum is still computed.
     */
    private void changeneCache() {
        Bill bill = AppCache.BillHandler.getBill(billIdFrom);
        Bill billTo = AppCache.BillHandler.getBill(billIdTo);
        BigDecimal sum1 = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;

        sum1 = BillingUtils.sumOfBill(billIdFrom);
        sum2 = BillingUtils.sumOfBill(billIdTo);
        if (bill != null)
            changeCache(bill, sum1);
        if (billTo != null)
            changeCache(billTo, sum2);

    }

    /**
     * The screen is looked up and written back under the bill's section ID plus 10000. Every
     * button is kept in order, and only those whose describing property ID equals the bill ID get
     * the formatted sum as their description; if no screen is cached, nothing changes.
     */
    private void changeCache(Bill bill, BigDecimal sum) {
        ScreenEntity entity = MyCache.ScreenConfigHandler.getScreenn(bill.getSectionID() + 10000);
        if (entity != null) {
            List<PexesoButton> listBut = new ArrayList<PexesoButton>();
            for (PexesoButton buttona : entity.getButtonList()) {
                if (buttona.getStyle().getDescribingPropertyId() == bill.getBillID()) {
                    buttona.getStyle().setDescription(BillingUtils.convert(sum));
                }
                listBut.add(buttona);
            }

            MyCache.ScreenConfigHandler.updateScreen(bill.getSectionID() + 10000, listBut);
        }

    }

    /**
     * Leaves reservation and transfer mode first, then builds the reservation from ID_bill and the
     * static date, time and name, stores it, drops the cached reservations so they are loaded
     * again, and returns to the section screen.
     */
    private void makeReservation(PexesoButton but) {
        PexesoActivity.reservation = false;
        LeftPaneFragment.sIsInTransferMode = false;
        Bill bill = AppCache.BillHandler.getBill(ID_bill);
        Reservation rez = new Reservation();
        rez.setBillID(ID_bill);
        rez.setPropertiesID(bill.getButtonPropertiesId());
        rez.setTime(makeTwoDigit(mDay, mMonth, mYear, mHour, mMinute));
        // A reservation whose time has already passed is stored with the past flag set rather than
        // being refused.
        rez.setPast(!isFuture(mDay, mMonth, mYear, mHour, mMinute));
        rez.setName(mName);
        rez.setNameOfTable(bill.getName());
        AppStorage.ReservationHandler.createOrUpdateReservation(rez);
        AppCache.ReservationHandler.dropReservation();
        this.clearAddFragment(new SectionFragment());
    }


    /**
     * Compares year, then month, then day, then hour, then minute against the clock, with month
     * taken as 1-based. An exactly equal minute counts as the future. On the same day at 14:30, a
     * pick of 14:29 or 13:59 returns false, and 14:30 returns true.
     */
    private boolean isFuture(int day, int month, int year, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        int mDayCal = cal.get(Calendar.DAY_OF_MONTH);
        int mMonthCal = cal.get(Calendar.MONTH) + 1;
        int mYearCal = cal.get(Calendar.YEAR);
        int mHourCal = cal.get(Calendar.HOUR_OF_DAY);
        int mMinuteCal = cal.get(Calendar.MINUTE);


        if (year < mYearCal) {
            return false;
        } else {
            if (year == mYearCal && month < mMonthCal) {
                return false;
            } else {
                if (year == mYearCal && month == mMonthCal && day < mDayCal) {
                    return false;
                } else {
                    if (mYearCal == year && mMonthCal == month && mDayCal == day) {
                        if (hour < mHourCal) {
                            return false;
                        } else {
                            if (mHourCal == hour) {
                                if (minute < mMinuteCal) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    // time is "year:month:day:hour:minute"; true when it is on the selected day within one hour of mHour
    private boolean isHourAround(String time) {
        // A string with fewer than five parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException; neither is caught here.
        String[] parts = time.split(":");
        int d = Integer.parseInt(parts[2]);
        int m = Integer.parseInt(parts[1]);
        int y = Integer.parseInt(parts[0]);
        int h = Integer.parseInt(parts[3]);
        int mi = Integer.parseInt(parts[4]);


        // Any mismatch of year, month or day with the picked date falls through to false.
        if (mYear == y) {
            if (mMonth == m) {
                if (mDay == d) {
                    if (y == mYear && m == mMonth && d == mDay) {
                        // Only hours are compared, as an absolute difference, and minutes play no
                        // part. With mHour 10, hours 9, 10 and 11 match and 12 does not, so 10:59
                        // and 11:59 both count as around.
                        int sum = mHour - h;
                        int sum2 = 0;
                        if (sum < 0) {
                            sum2 = sum * -1;
                        } else {
                            sum2 = sum;

                        }
                        if (sum2 <= 1) {
                            return true;
                        } else
                            return false;

                    } else {
                        return false;
                    }

                }
            }

        }

        return false;
    }
}
