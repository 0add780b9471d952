package cz.pelraren.pexeso.core.utils.billing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.widget.Toast;

import com.google.gson.Gson;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.JAC.POSAdditionalActionRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostPayFromCounterJacRequest;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.PostOrderJacEntity;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;

/**
 * Money helpers of the till: formatting amounts in the main, the other ("help") and the third
 * currency (locale and rounding from the settings), and the sums of bill lines and bills.
 * Currency type 0 is the main currency, 1 the other currency, 2 the third one.
 */
public class BillingUtils {

    /** Set while a payment that came from the JAC guest-ordering service is being processed. */
    public static boolean fromJac = false;

    // ------------------------------------------------------------------ currencies

    private static Locale localeOf(int currencyType) {
        try {
            switch (currencyType) {
                case 1:
                    return new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry());
                case 2:
                    return new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird());
                default:
                    return new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());
            }
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    private static int digitsOf(int currencyType) {
        switch (currencyType) {
            case 1:
                return PrefUtils.getRoundingDigitsSec();
            case 2:
                return PrefUtils.getRoundingDigitsSecThird();
            default:
                return PrefUtils.getRoundingDigits();
        }
    }

    private static RoundingMode modeOf(int currencyType) {
        switch (currencyType) {
            case 1:
                return PrefUtils.getRoundingModeSec();
            case 2:
                return PrefUtils.getRoundingModeThird();
            default:
                return PrefUtils.getRoundingMode();
        }
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /** The amount as a currency text of the currency type, rounded to the given digits. */
    private static String format(BigDecimal value, int currencyType, int digits, RoundingMode mode) {
        Locale locale = localeOf(currencyType);
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        try {
            nf.setCurrency(Currency.getInstance(locale));
        } catch (Exception e) {
            // a locale without a country keeps the format's own currency
        }
        nf.setMinimumFractionDigits(Math.max(digits, 0));
        nf.setMaximumFractionDigits(Math.max(digits, 0));
        nf.setRoundingMode(mode);
        return nf.format(nz(value).setScale(Math.max(digits, 0), mode));
    }

    /** The amount as a plain number text (no symbol, no grouping, '.' as decimal mark). */
    private static String plain(BigDecimal value, int digits, RoundingMode mode) {
        return nz(value).setScale(Math.max(digits, 0), mode).toPlainString();
    }

    /** The decimals of the currency type's currency (two for Kč and €), two when it has none. */
    private static int currencyDigits(int currencyType) {
        try {
            int digits = Currency.getInstance(localeOf(currencyType)).getDefaultFractionDigits();
            return digits < 0 ? 2 : digits;
        } catch (Exception e) {
            return 2;
        }
    }

    public static String convert(BigDecimal value) {
        return convert(value, 0);
    }

    public static String convert(BigDecimal value, int currencyType) {
        return format(value, currencyType, digitsOf(currencyType), modeOf(currencyType));
    }

    /** In the other currency when help is true, else in the main one. */
    public static String convert(BigDecimal value, boolean help) {
        return convert(value, help ? 1 : 0);
    }

    public static String convert(String value) {
        try {
            return convert(new BigDecimal(value.trim()));
        } catch (Exception e) {
            return value;
        }
    }

    /** Plain number with two decimals, for customer displays. */
    public static String convert2(BigDecimal value) {
        return plain(value, 2, RoundingMode.HALF_UP);
    }

    public static String convert2(String value) {
        try {
            return convert2(new BigDecimal(value.trim()));
        } catch (Exception e) {
            return value;
        }
    }

    /** Like convert(value, help): other currency when help is true. */
    public static String convert3(BigDecimal value, boolean help) {
        return convert(value, help ? 1 : 0);
    }

    /** The main-currency amount with thousands grouping, for the big sum button. */
    public static String convert4(BigDecimal value) {
        return convert(value, 0);
    }

    /** Plain number for the airport export, in the active currency's digits. */
    public static String convertAir(BigDecimal value, boolean help) {
        int type = help ? 1 : 0;
        return plain(value, digitsOf(type), modeOf(type));
    }

    /** The value rounded as it will be paid in the main currency. */
    public static BigDecimal convertDecRelevant(BigDecimal value) {
        return nz(value).setScale(digitsOf(0), modeOf(0));
    }

    /**
     * The amount as it will be paid (other currency when help is true), as currency text that
     * shows decimals only when the rounded amount has a fraction: 100 gives "100 Kč", 100.5
     * gives "100,50 Kč".
     */
    public static String convertDecRelevant(BigDecimal value, boolean help) {
        int type = help ? 1 : 0;
        BigDecimal rounded = nz(value).setScale(digitsOf(type), modeOf(type));
        if (rounded.signum() == 0 || rounded.stripTrailingZeros().scale() <= 0)
            return format(rounded, type, 0, modeOf(type));
        return format(rounded, type, digitsOf(type), modeOf(type));
    }

    public static String convertOther(BigDecimal value) {
        return convert(value, 1);
    }

    public static String convertSec(BigDecimal value) {
        return convert(value, 1);
    }

    /** A VAT rate as "21 %" (no needless decimals). */
    public static String convertPercent(BigDecimal rate) {
        return percentNumber(rate) + " %";
    }

    /** A VAT rate as a bare number ("21") for the airport export. */
    public static String convertPercentAirport(BigDecimal rate) {
        return percentNumber(rate);
    }

    private static String percentNumber(BigDecimal rate) {
        BigDecimal r = nz(rate).stripTrailingZeros();
        if (r.scale() < 0)
            r = r.setScale(0);
        return r.toPlainString();
    }

    /** Currency text in the currency's decimals, without the till's cash rounding (digitsOf). */
    public static String convertWithoutRounding(BigDecimal value) {
        return convertWithoutRounding(value, 0);
    }

    public static String convertWithoutRounding(BigDecimal value, boolean help) {
        return convertWithoutRounding(value, help ? 1 : 0);
    }

    public static String convertWithoutRounding(BigDecimal value, int currencyType) {
        return format(value, currencyType, currencyDigits(currencyType), RoundingMode.HALF_UP);
    }

    /** The amount rounded to the currency's decimals, without the till's cash rounding. */
    public static BigDecimal roundWithoutRounding(BigDecimal value, int currencyType) {
        return nz(value).setScale(currencyDigits(currencyType), RoundingMode.HALF_UP);
    }

    /** Plain number in the main currency's decimals, without the till's cash rounding. */
    public static String convertWithoutRoundingBase(BigDecimal value) {
        return convertWithoutRoundingBase(value, 0);
    }

    /** Plain number in the currency's decimals, without the till's cash rounding. */
    public static String convertWithoutRoundingBase(BigDecimal value, int currencyType) {
        return plain(value, currencyDigits(currencyType), RoundingMode.HALF_UP);
    }

    /**
     * A calculator line text "amount x price" (for example "2 x 45.5") with the price written
     * as currency text of the currency type, in its decimals: "2 x 45,50 Kč". A
     * text of another form is returned unchanged.
     */
    public static String convertWithoutRoundingBase1(String item, int currencyType) {
        if (item == null)
            return "";
        int x = item.lastIndexOf(" x ");
        if (x < 0)
            return item;
        try {
            BigDecimal price = new BigDecimal(item.substring(x + 3).trim());
            return item.substring(0, x) + " x " + convertWithoutRounding(price, currencyType);
        } catch (NumberFormatException e) {
            return item;
        }
    }

    public static String convertWithoutRoundingBase1(String item) {
        return convertWithoutRoundingBase1(item, 0);
    }

    /** Turns a text made by convert() back into a number text (symbols, spaces, grouping removed). */
    public static String clearConvertedFromSymbol(String text) {
        if (text == null)
            return "0";
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(localeOf(0));
        String s = text.replace('\u00a0', ' ').replace('\u202f', ' ');
        StringBuilder sb = new StringBuilder();
        char decimal = symbols.getDecimalSeparator();
        for (char c : s.toCharArray()) {
            if (Character.isDigit(c) || c == '-')
                sb.append(c);
            else if (c == decimal || c == '.' || c == ',')
                sb.append('.');
        }
        String out = sb.toString();
        // only the last separator is the decimal mark, unless three digits follow it: amounts
        // have at most two decimals, so then it groups thousands ("1.234 €" with no decimals)
        int last = out.lastIndexOf('.');
        if (last >= 0 && out.length() - last == 4)
            out = out.replace(".", "");
        else if (last >= 0)
            out = out.substring(0, last).replace(".", "") + out.substring(last);
        if (out.isEmpty() || out.equals("-") || out.equals("."))
            return "0";
        return out;
    }

    // ------------------------------------------------------------------ sums

    /** Multiplier for a discount in percent: 10 gives 0.9. */
    public static BigDecimal getDiscount(BigDecimal discountPercent) {
        return BigDecimal.valueOf(100).subtract(nz(discountPercent)).divide(BigDecimal.valueOf(100));
    }

    /** Unit price of the line: the entered price for price-on-demand items, else the current price. */
    private static BigDecimal unitPrice(BillItem item) {
        BigDecimal onDemand = item.getPriceOnDemand();
        PriceListItem pli = null;
        try {
            pli = item.getPriceListItem();
        } catch (Exception e) {
            pli = null;
        }
        if (onDemand != null && onDemand.signum() != 0 && (pli == null || pli.isPriceOnDemand()))
            return onDemand;
        if (item.getCurrentPrice() != null)
            return item.getCurrentPrice();
        return pli != null ? nz(pli.getPrice()) : BigDecimal.ZERO;
    }

    /**
     * Sum of one bill line: full portions at the unit price plus half portions at half of it, less
     * the line's discount in percent; a returned line counts negative.
     */
    public static BigDecimal getSumOfItem(BillItem item) {
        if (item == null)
            return BigDecimal.ZERO;
        BigDecimal price = unitPrice(item);
        BigDecimal sum = nz(item.getAmount()).multiply(price);
        if (item.ismHalfPriceNew())
            sum = sum.add(item.getmHalfPriceNew().multiply(price).multiply(new BigDecimal("0.5")));
        sum = sum.multiply(getDiscount(item.getDiscount()));
        if (item.isReturn())
            sum = sum.negate();
        return sum;
    }

    /** Like getSumOfItem, rounded to the main currency's digits. */
    public static BigDecimal getSumOfItem2(BillItem item) {
        return getSumOfItem(item).setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
    }

    public static String getSumOfItemFormatted(BillItem item) {
        return convert(getSumOfItem(item));
    }

    /** The line sum as printed on a receipt. */
    public static String formatPriceToPrint(BillItem item) {
        return convert(getSumOfItem(item));
    }

    public static BigDecimal totalBillItemSum(List<BillItem> items) {
        BigDecimal sum = BigDecimal.ZERO;
        if (items != null)
            for (BillItem item : items)
                sum = sum.add(getSumOfItem(item));
        return sum;
    }

    /** Sum of the bill's unpaid lines. */
    public static BigDecimal sumOfBill(int billId) {
        return totalBillItemSum(AppStorage.BillItemHandler.allNotPaidItemsByBill(billId));
    }

    public static BigDecimal sumOfBill(Bill bill) {
        return bill == null ? BigDecimal.ZERO : sumOfBill(bill.getBillID());
    }

    /** The chosen customer (IntentUtils.pos) and the bill he is attached to, until it is paid. */
    private static int sCustomerPos = -1, sCustomerBillId = -1;

    /** True for the bill the chosen customer is attached to (see sumOfBill2). */
    public static boolean isCustomerBill(int billId) {
        return billId == sCustomerBillId;
    }

    /**
     * What is left to pay: the unpaid lines less the customer's discount (percent) of the bill,
     * rounded to the main currency's digits.
     */
    public static BigDecimal sumOfBill2(int billId) {
        BigDecimal sum = sumOfBill(billId);
        Bill bill = AppStorage.BillHandler.getBill(billId);
        // the customer chosen (PexesoActivity.setCustomer, the customer bar, the customers list)
        // is attached to the first bill worked on after the choice and gives that bill his
        // discount, which the payment and the receipt read from it
        Bill actual = PexesoBaseFragment.getmActualBill();
        if (bill != null && IntentUtils.active && IntentUtils.pos != -1 && actual != null && actual.getBillID() == billId) {
            if (sCustomerPos != IntentUtils.pos) {
                sCustomerPos = IntentUtils.pos;
                sCustomerBillId = billId;
            }
            if (sCustomerBillId == billId) {
                bill.setCustomerDiscount(Integer.parseInt(IntentUtils.zakaznik_sale.get(IntentUtils.pos)));
                AppStorage.BillHandler.update(bill);
            }
        }
        if (bill != null && bill.getCustomerDiscount() > 0)
            sum = sum.multiply(getDiscount(BigDecimal.valueOf(bill.getCustomerDiscount())));
        return sum.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
    }

    /** The unpaid sum in the main currency, before any conversion to another currency. */
    public static BigDecimal sumOfBillCurrencyLess(int billId) {
        return sumOfBill(billId);
    }

    // ------------------------------------------------------------------ shifts

    public static WorkShift getWorkShiftLast() {
        return AppStorage.WorkShiftHandler.getLast();
    }

    /** True when no open bill has an unpaid line. */
    public static boolean everyBillIsPaidInCurrentWorkShift2() {
        List<BillItem> open = AppStorage.BillItemHandler.notPaidItems();
        if (open == null || open.isEmpty())
            return true;
        for (BillItem item : open) {
            if (!item.isCancelled() && !item.isSpace())
                return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ payment

    /**
     * Pays the bill of the action ("bill_id"; the split-off "virtual_bill_id" when
     * "is_payed_virtual") with its "pay_method", in the other currency when the pay screen is
     * switched to it. The receipt is printed when bills are printed; the printer then ends the
     * payment on the screen, otherwise the caller does.
     */
    public static void pay(Action action, PexesoActivity activity) {
        pay(action, action.getInt("bill_id", -1), false);
    }

    /**
     * Pays a bill the JAC guest-ordering service reported as paid by the guest (the bill found by
     * the guest's GUID), with the action's "pay_method" (23 card, 24 cash, 'O' online): the
     * receipt is marked as coming from JAC and JAC is not told about it again.
     */
    public static void pay(Action action, PexesoActivity activity, int billId) {
        pay(action, billId, true);
    }

    private static void pay(Action action, int billId, boolean jac) {
        fromJac = jac;
        int payId = billId;
        if (action.containsKey("is_payed_virtual") && action.getBoolean("is_payed_virtual")) {
            int virtualId = action.getInt("virtual_bill_id", -1);
            if (virtualId > 0)
                payId = virtualId;
        }
        Bill bill = AppStorage.BillHandler.getBill(payId);
        if (bill == null) {
            toast(R.string.error_no_items_to_pay);
            return;
        }
        List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(payId);
        BillItem.PaymentMethod method = BillItem.PaymentMethod.recognize(action.getInt("pay_method", 0));
        payItems(bill, items, method, !jac && PexesoActivity.isHelpCurrency(), null);
    }

    /**
     * Pays lines the JAC guest-ordering service reported as paid (the guest paid through JAC):
     * the receipt is marked as coming from JAC and goes to the waiter mSent when given.
     */
    public static void payJAC(List<BillItem> items, Bill bill, BillItem.PaymentMethod method, String mSent) {
        if (bill == null || items == null)
            return;
        fromJac = true;
        List<BillItem> unpaid = new ArrayList<>();
        for (BillItem item : items) {
            if (item != null && !item.isPaid() && !item.isCancelled())
                unpaid.add(item);
        }
        payItems(bill, unpaid, method, false, mSent);
    }

    /**
     * Records the payment of the lines: one payment record (Stats) for the shift, and a second
     * one for the part covered by meal tickets; every line is marked paid with the method and
     * the record's id. A bill with nothing left to pay is closed unless it is a permanent one (a
     * table). Then the receipt is printed (bills printing on), or sent to the waiter mSent.
     * Returns the sum paid.
     */
    public static BigDecimal payItems(Bill bill, List<BillItem> items, BillItem.PaymentMethod method, boolean otherCurrency, String mSent) {
        if (bill == null || items == null || items.isEmpty()) {
            toast(R.string.error_no_items_to_pay);
            return BigDecimal.ZERO;
        }
        if (method == null)
            method = BillItem.PaymentMethod.CASH;
        Date now = new Date();

        BigDecimal sum = totalBillItemSum(items);
        if (bill.getCustomerDiscount() > 0)
            sum = sum.multiply(getDiscount(BigDecimal.valueOf(bill.getCustomerDiscount())));
        BigDecimal paidSum = method == BillItem.PaymentMethod.CASH
                ? sum.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode())
                : sum.setScale(2, RoundingMode.HALF_UP);

        // meal tickets typed on this till's pay screen; payments from JAC or a waiter bring none
        boolean local = !fromJac && mSent == null;
        BigDecimal tickets = local ? nz(LeftPaneFragment.getPaidWithTickets()) : BigDecimal.ZERO;
        if (tickets.signum() <= 0)
            tickets = nz(bill.getPaidWithTickets());
        if (tickets.compareTo(paidSum) > 0 && paidSum.signum() > 0)
            tickets = paidSum;

        AppStorage.WorkShiftHandler.ensureWorkShift();
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        int shiftId = shift == null ? -1 : shift.getId();
        User user = PrefUtils.getLoggedUser();
        int userId = user != null ? user.getId() : items.get(0).getUserID();
        boolean eet = PrefUtils.isEetUse() && PrefUtils.isEETInclude();

        Stats stats = newStats(now, userId, shiftId, bill.getBillID(), method.toString(),
                method == BillItem.PaymentMethod.TICKET ? paidSum : paidSum.subtract(tickets), tickets, otherCurrency, eet);
        stats = AppStorage.StatsHandler.createStat(stats);
        if (stats == null) {
            toast(R.string.error_while_writing_into_database);
            return BigDecimal.ZERO;
        }
        if (tickets.signum() > 0 && method != BillItem.PaymentMethod.TICKET) {
            AppStorage.StatsHandler.createStat(newStats(now, userId, shiftId, bill.getBillID(),
                    BillItem.PaymentMethod.TICKET.toString(), tickets, tickets, otherCurrency, eet));
        }

        String time = new java.text.SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);
        for (BillItem item : items) {
            item.setPaid(true);
            item.setPaymentMethod(method);
            item.setIdStats(stats.getId());
            item.setmDateClosed(now);
            if (item.getmTime() == null || item.getmTime().isEmpty())
                item.setmTime(time);
            AppCache.BillItemHandler.updateSyn(item);
        }

        bill.setPaidWithTickets(tickets);
        List<BillItem> left = AppStorage.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
        boolean everythingPaid = left == null || left.isEmpty();
        boolean virtual = "virtual".equals(bill.getName());
        if (everythingPaid && (!bill.isPermanent() || virtual)) {
            bill.setDateClosed(now);
            bill.setLocked(false);
        }
        AppStorage.BillHandler.update(bill);
        AppCache.BillHandler.update(bill);
        int tableId = virtual && bill.getOldBillID() > 0 ? bill.getOldBillID() : bill.getBillID();
        try {
            MyCache.reloadBill(tableId);
        } catch (Exception e) {
            App.logE(e);
        }

        if (!fromJac && PrefUtils.isJacUsed() && bill.getGUID() != null && !bill.getGUID().isEmpty()) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("GUID", bill.getGUID());
            data.put("table", bill.getIdEnclosedBill());
            data.put("paymentType", method.toString().toLowerCase(Locale.ROOT));
            data.put("finalPayment", paidSum);
            data.put("tips", BigDecimal.ZERO);
            data.put("sale", BigDecimal.ZERO);
            sendToJac("pay", data);
        }

        if (local)
            LeftPaneFragment.setPaidWithTickets(BigDecimal.ZERO);
        if (PrefUtils.printingBills() || mSent != null) {
            Printer.setPayment(method);
            try {
                // the receipt's total is in the currency paid in (its lines format it as such)
                Printer.printBill(bill, items, otherCurrency ? paidSum.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : paidSum, mSent);
            } catch (Exception e) {
                // the payment is recorded; the screen must still leave the payment
                App.logE(e);
                PexesoActivity activity = PexesoActivity.getRunningInstance();
                if (activity != null && mSent == null)
                    activity.finishPayment(fromJac);
            }
        }
        // The receipt read the tickets from the bill; the stored bill no longer owes them (a
        // table stays open for the next guests). The printer keeps its own copy of the bill.
        if (tickets.signum() != 0 || (everythingPaid && bill.isPermanent() && !virtual)) {
            Bill fresh = AppStorage.BillHandler.getBill(bill.getBillID());
            if (fresh != null) {
                fresh.setPaidWithTickets(BigDecimal.ZERO);
                if (everythingPaid) {
                    fresh.setConfirmedMoney(BigDecimal.ZERO);
                    fresh.setCustomerDiscount(0);
                }
                AppStorage.BillHandler.update(fresh);
                AppCache.BillHandler.update(fresh);
            }
        }
        if (everythingPaid && bill.getBillID() == sCustomerBillId) {
            // the customer's bill is paid: his choice ends, the next guests pay in full
            IntentUtils.active = false;
            IntentUtils.pos = -1;
            sCustomerPos = sCustomerBillId = -1;
        }
        return paidSum;
    }

    private static Stats newStats(Date time, int userId, int shiftId, int billId, String payment, BigDecimal total,
                                  BigDecimal tickets, boolean otherCurrency, boolean eet) {
        Stats stats = new Stats();
        stats.setAppType(PrefUtils.getAppType());
        stats.setTime(time);
        stats.setIdUser(userId);
        stats.setWorkShiftId(shiftId);
        stats.setIdBill(billId);
        stats.setPayment(payment);
        stats.setTotal(total);
        stats.setPaidWithTickets(tickets);
        stats.setSecondCurrency(otherCurrency);
        stats.setEet(eet);
        return stats;
    }

    /**
     * Prints the pre-bill (proforma) of the action's bill, or of its split-off part while the
     * bill is being split, with what is left to pay.
     */
    public static void Predtisk(Action action, PexesoActivity activity) {
        int billId = action.getInt("bill_id", -1);
        int virtualId = action.getInt("virtual_bill_id", -1);
        try {
            if (virtualId > 0 && activity != null && activity.getLeftPaneFragment() != null
                    && activity.getLeftPaneFragment().isSplitMode())
                billId = virtualId;
        } catch (Exception e) {
            App.logE(e);
        }
        Bill bill = AppStorage.BillHandler.getBill(billId);
        List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(billId);
        if (bill == null || items == null || items.isEmpty()) {
            toast(R.string.error_no_items_to_pay);
            return;
        }
        Printer.printPredtisk(bill, items, sumOfBill2(billId));
    }

    /**
     * Prints the lines of a Dame jidlo order as order tickets, split by printer: lines of groups
     * printed on the bill printer go there, the others to the order (kitchen) printer. Lines not
     * meant for printing are left out.
     */
    public static void separateItemsDJ(List<BillItem> items) {
        if (items == null || items.isEmpty())
            return;
        List<BillItem> kitchen = new ArrayList<>();
        List<BillItem> bar = new ArrayList<>();
        for (BillItem item : items) {
            PriceListItem pli = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
            if (pli == null || !pli.isPrint() || !item.isPrint())
                continue;
            Group group = AppCache.GroupHandler.getGroup(pli.getGroupID());
            if (group != null && group.ismPrintOnBillPrinter())
                bar.add(item);
            else
                kitchen.add(item);
        }
        try {
            if (!kitchen.isEmpty())
                Printer.printOrder(kitchen, true);
            if (!bar.isEmpty())
                Printer.printOrder(bar, false);
        } catch (Exception e) {
            App.logE(e);
        }
    }

    /** Sends a text message to the JAC guest of the bill (shown in the guest's order page). */
    public static void sendMessageJAC(Bill bill, String title, String message) {
        if (bill == null || message == null || message.trim().isEmpty())
            return;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("GUID", bill.getGUID());
        data.put("table", bill.getIdEnclosedBill());
        if (title != null)
            data.put("title", title);
        data.put("message", message.trim());
        sendToJac("message", data);
    }

    /**
     * Moves the JAC guest's bill from the table bill from to the table bill to, and tells JAC
     * the guest's new table.
     */
    public static void changeTableJac(Bill user, Bill from, Bill to) {
        if (user == null || to == null)
            return;
        user.setIdEnclosedBill(to.getBillID());
        AppStorage.BillHandler.update(user);
        AppCache.BillHandler.update(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("GUID", user.getGUID());
        data.put("table", from == null ? -1 : from.getBillID());
        data.put("toTable", to.getBillID());
        data.put("tableName", to.getName());
        sendToJac("changeTable", data);
        try {
            MyCache.reloadBill(to.getBillID());
            if (from != null)
                MyCache.reloadBill(from.getBillID());
        } catch (Exception e) {
            App.logE(e);
        }
    }

    /**
     * Keeps the message for JAC (PostOrderJacEntity, deleted when JAC confirms its id) and sends
     * it with the entity's id, the counter's JAC id and the time; payments go to the order
     * endpoint, the rest to the additional actions. When offline it waits for the next send.
     */
    private static void sendToJac(String type, Map<String, Object> data) {
        try {
            PostOrderJacEntity entity = new PostOrderJacEntity();
            entity.setType(type);
            entity.setDate(new Date());
            entity.setAppType(PrefUtils.getAppType());
            entity.setData("");
            AppStorage.JACHandler.createOrUpdae(entity);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("id", entity.getId());
            body.put("type", type);
            body.put("idCounter", PrefUtils.getJacId());
            body.put("time", String.valueOf(System.currentTimeMillis()));
            body.putAll(data);
            String json = new Gson().toJson(body);
            entity.setData(json);
            AppStorage.JACHandler.createOrUpdae(entity);
            sendUnsentJac();
        } catch (Exception e) {
            App.logE(e);
        }
    }

    /** Sends every JAC message not yet confirmed, answers going to the running main screen. */
    public static void sendUnsentJac() {
        if (!NetworkingUtils.isOnline())
            return;
        PexesoActivity listener = PexesoActivity.getRunningInstance();
        if (listener == null)
            return;
        for (PostOrderJacEntity entity : AppStorage.JACHandler.getAllUnSended()) {
            if (entity.getData() == null || entity.getData().isEmpty())
                continue;
            APICallManager manager = new APICallManager();
            if ("pay".equals(entity.getType()))
                manager.executeTask(new PostPayFromCounterJacRequest(entity.getData()), listener);
            else
                manager.executeTask(new POSAdditionalActionRequest(entity.getData()), listener);
        }
    }

    private static void toast(final int text) {
        try {
            PexesoActivity activity = PexesoActivity.getRunningInstance();
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            };
            if (activity != null)
                activity.runOnUiThread(show);
        } catch (Exception e) {
            App.logE(e);
        }
    }

    private BillingUtils() {
    }
}
