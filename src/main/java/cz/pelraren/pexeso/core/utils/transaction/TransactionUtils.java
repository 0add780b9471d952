package cz.pelraren.pexeso.core.utils.transaction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.TurnoverGroupsStats;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Shift figures from the payment records. Every payment writes one Stats row (shift, user, bill,
 * payment method by name, total, second-currency flag); its lines carry the row's id (idStats)
 * and stay in BillItem until they are archived into BillItemOlD, so both tables are read here.
 * A cancelled bill is recorded with the payment "Storno".
 */
public class TransactionUtils {

    public static final String STORNO = "Storno";

    private static final BigDecimal HALF = new BigDecimal("0.5");
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private TransactionUtils() {
    }

    /** Takings of a shift by payment method. */
    public static class newStats {
        public BigDecimal cash = BigDecimal.ZERO;
        public BigDecimal card = BigDecimal.ZERO;
        public BigDecimal ticket = BigDecimal.ZERO;
        public BigDecimal online = BigDecimal.ZERO;
        public BigDecimal faktura = BigDecimal.ZERO;
        public BigDecimal storno = BigDecimal.ZERO;

        void add(String payment, BigDecimal amount) {
            BigDecimal value = amount == null ? BigDecimal.ZERO : amount;
            if (STORNO.equals(payment)) {
                storno = storno.add(value);
                return;
            }
            BillItem.PaymentMethod method;
            try {
                method = BillItem.PaymentMethod.valueOf(payment);
            } catch (Exception e) {
                method = BillItem.PaymentMethod.CASH;
            }
            switch (method) {
                case CARD:
                    card = card.add(value);
                    break;
                case TICKET:
                    ticket = ticket.add(value);
                    break;
                case ONLINE:
                    online = online.add(value);
                    break;
                case FAKTURA:
                    faktura = faktura.add(value);
                    break;
                default:
                    cash = cash.add(value);
                    break;
            }
        }
    }

    /** Takings (gross) and the VAT in them, for one VAT rate. */
    public static class WorkShiftVatRates {
        private BigDecimal priceSum = BigDecimal.ZERO;
        private BigDecimal vatSum = BigDecimal.ZERO;

        public WorkShiftVatRates() {
        }

        public BigDecimal getPriceSum() {
            return priceSum;
        }

        public BigDecimal getVatSum() {
            return vatSum;
        }

        /** Adds a gross amount taxed at the rate. */
        public void add(BigDecimal rate, BigDecimal gross) {
            priceSum = priceSum.add(gross);
            vatSum = vatSum.add(VAT.calculateVatNew(rate, gross));
        }
    }

    // ------------------------------------------------------------------ lines

    /** Unit price of an archived line: the entered price for price-on-demand lines. */
    private static BigDecimal unitPrice(BillItemOlD item) {
        BigDecimal onDemand = item.getPriceOnDemand();
        if (onDemand != null && onDemand.compareTo(BigDecimal.ZERO) > 0)
            return onDemand;
        return nz(item.getCurrentPrice());
    }

    /**
     * Sum of an archived line: full portions at the unit price plus half portions at half of it,
     * less the line's discount in percent; a returned line counts negative.
     */
    public static BigDecimal getSumOfItem(BillItemOlD item) {
        if (item == null)
            return BigDecimal.ZERO;
        BigDecimal price = unitPrice(item);
        BigDecimal sum = nz(item.getAmount()).multiply(price);
        if (item.ismHalfPriceNew())
            sum = sum.add(nz(item.getmHalfPriceNew()).multiply(price).multiply(HALF));
        BigDecimal discount = nz(item.getDiscount());
        if (discount.signum() != 0)
            sum = sum.multiply(HUNDRED.subtract(discount)).divide(HUNDRED);
        if (item.isReturn())
            sum = sum.negate();
        return sum;
    }

    /** getSumOfItem rounded to the main currency's digits. */
    public static BigDecimal getSumOfItemFormattedBD(BillItemOlD item) {
        return getSumOfItem(item).setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
    }

    /** What the discount of the line took off. */
    private static BigDecimal discountOfItem(BillItemOlD item) {
        BigDecimal discount = nz(item.getDiscount());
        if (discount.signum() == 0)
            return BigDecimal.ZERO;
        BigDecimal price = unitPrice(item);
        BigDecimal gross = nz(item.getAmount()).multiply(price);
        if (item.ismHalfPriceNew())
            gross = gross.add(nz(item.getmHalfPriceNew()).multiply(price).multiply(HALF));
        return gross.multiply(discount).divide(HUNDRED);
    }

    /** The lines of one payment record: archived ones and those not yet archived. */
    private static List<BillItemOlD> itemsOf(Stats stats) {
        List<BillItemOlD> out = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        List<BillItemOlD> archived = AppStorage.BillItemOldHandler.getBillItemsByStatsId(stats.getId());
        if (archived != null) {
            for (BillItemOlD item : archived) {
                if (seen.add(item.getBillItemID()))
                    out.add(item);
            }
        }
        List<BillItem> current = AppStorage.BillItemHandler.getBillItemsByStatsId(stats.getId());
        if (current != null) {
            for (BillItem item : current) {
                if (!seen.add(item.getBillItemID()))
                    continue;
                BillItemOlD copy = new BillItemOlD();
                copy.cloneFromBillItem(item);
                out.add(copy);
            }
        }
        return out;
    }

    private static List<Stats> statsOf(int workShiftId) {
        List<Stats> stats = AppStorage.StatsHandler.getStatByWorkShift(workShiftId);
        return stats == null ? new ArrayList<Stats>() : stats;
    }

    private static List<Stats> statsOf(int workShiftId, User user) {
        List<Stats> stats = user == null ? AppStorage.StatsHandler.getStatByWorkShift(workShiftId)
                : AppStorage.StatsHandler.getStatByWorkShift(workShiftId, user);
        return stats == null ? new ArrayList<Stats>() : stats;
    }

    // ------------------------------------------------------------------ shift sums

    /** The shift's takings by payment method. */
    public static newStats getSumForShiftByMethod(int workShiftId) {
        return getSumForShiftByMethod2(workShiftId, null);
    }

    /** The takings by payment method of the shift, of one user (null = everybody). */
    public static newStats getSumForShiftByMethod2(int workShiftId, User user) {
        newStats result = new newStats();
        for (Stats stat : statsOf(workShiftId, user))
            result.add(stat.getPayment(), stat.getTotal());
        return result;
    }

    /** The shift's takings of one payment method (its name, or "Storno"). */
    public static BigDecimal getSumForShiftByMethod(int workShiftId, String payment) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : statsOf(workShiftId)) {
            if (payment != null && payment.equals(stat.getPayment()))
                sum = sum.add(nz(stat.getTotal()));
        }
        return sum;
    }

    /** The shift's takings over every payment method (cancellations left out). */
    public static BigDecimal getSumForShiftNew(int workShiftId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : statsOf(workShiftId)) {
            if (!STORNO.equals(stat.getPayment()))
                sum = sum.add(nz(stat.getTotal()));
        }
        return sum;
    }

    /** The amount of the returned lines paid in the shift (a positive number). */
    public static BigDecimal getSumForShiftReturn(int workShiftId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : statsOf(workShiftId)) {
            if (STORNO.equals(stat.getPayment()))
                continue;
            for (BillItemOlD item : itemsOf(stat)) {
                if (item.isReturn())
                    sum = sum.add(getSumOfItem(item).abs());
            }
        }
        return sum;
    }

    /** What line discounts took off in the shift. */
    public static BigDecimal getSumForShiftDiscount(int workShiftId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : statsOf(workShiftId)) {
            if (STORNO.equals(stat.getPayment()))
                continue;
            for (BillItemOlD item : itemsOf(stat))
                sum = sum.add(discountOfItem(item));
        }
        return sum;
    }

    /** The takings (in the main currency) of the shift's payments made in the other currency. */
    public static BigDecimal getSumForShiftOtherCurrency(int workShiftId) {
        return getSumForShiftByCurrency(workShiftId, true);
    }

    /** The shift's takings paid in the other currency (true) or in the main one (false). */
    public static BigDecimal getSumForShiftByCurrency(int workShiftId, boolean otherCurrency) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : statsOf(workShiftId)) {
            if (!STORNO.equals(stat.getPayment()) && stat.isSecondCurrency() == otherCurrency)
                sum = sum.add(nz(stat.getTotal()));
        }
        return sum;
    }

    /** The sum of the cash-drawer transactions (deposits and withdrawals) of a payment method. */
    public static BigDecimal getTransactionsTotalPaymentMethod(BillItem.PaymentMethod method) {
        BigDecimal sum = BigDecimal.ZERO;
        List<Transaction> transactions = AppStorage.TransactionHandler.getAll(method);
        if (transactions != null)
            for (Transaction transaction : transactions)
                sum = sum.add(nz(transaction.getAmount()));
        return sum;
    }

    /** The shift's takings and VAT by VAT rate, rates in ascending order. */
    public static Map<BigDecimal, WorkShiftVatRates> getVatRatesInWorkShiftStat(int workShiftId) {
        Map<BigDecimal, WorkShiftVatRates> rates = new TreeMap<>();
        for (Stats stat : statsOf(workShiftId)) {
            if (STORNO.equals(stat.getPayment()))
                continue;
            for (BillItemOlD item : itemsOf(stat)) {
                BigDecimal rate = nz(item.getCurrentVAT()).stripTrailingZeros();
                if (rate.scale() < 0)
                    rate = rate.setScale(0);
                WorkShiftVatRates entry = rates.get(rate);
                if (entry == null) {
                    entry = new WorkShiftVatRates();
                    rates.put(rate, entry);
                }
                entry.add(rate, getSumOfItem(item));
            }
        }
        return new LinkedHashMap<>(rates);
    }

    // ------------------------------------------------------------------ turnover groups

    /** Turnover by turnover group for a shift (of one user, null = everybody). */
    public static Map<Integer, List<TurnoverGroupsStats>> makeGroupturnOverStatsByWorkshift(int workShiftId, User user) {
        return makeGroupStats(statsOf(workShiftId, user));
    }

    /** Turnover by turnover group for the payments between the dates (of one user, or all). */
    public static Map<Integer, List<TurnoverGroupsStats>> makeGroupturnOverStatsByWorkshift(Date from, Date to, User user) {
        List<Stats> stats = user == null ? AppStorage.StatsHandler.getStatByWorkShift(from, to)
                : AppStorage.StatsHandler.getStatByWorkShift(from, to, user);
        return makeGroupStats(stats == null ? new ArrayList<Stats>() : stats);
    }

    /**
     * Per group id, a flat list: first the group's total (named as the localised total price),
     * then per VAT rate the rate as a whole number with the rate's takings, followed by its VAT
     * and its base (the two add up to the takings).
     */
    private static Map<Integer, List<TurnoverGroupsStats>> makeGroupStats(List<Stats> stats) {
        Map<Integer, BigDecimal> totals = new LinkedHashMap<>();
        Map<Integer, Map<BigDecimal, WorkShiftVatRates>> byRate = new LinkedHashMap<>();
        for (Stats stat : stats) {
            if (STORNO.equals(stat.getPayment()))
                continue;
            for (BillItemOlD item : itemsOf(stat)) {
                PriceListItem pli = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
                if (pli == null)
                    pli = AppStorage.PriceListItemHandler.getItem(item.getPriceListItemID());
                if (pli == null || pli.getTurnoverGroupId() < 0)
                    continue;
                int group = pli.getTurnoverGroupId();
                BigDecimal sum = getSumOfItem(item);
                totals.put(group, nz(totals.get(group)).add(sum));
                Map<BigDecimal, WorkShiftVatRates> rates = byRate.get(group);
                if (rates == null) {
                    rates = new TreeMap<>();
                    byRate.put(group, rates);
                }
                BigDecimal rate = nz(item.getCurrentVAT()).setScale(0, RoundingMode.HALF_UP);
                WorkShiftVatRates entry = rates.get(rate);
                if (entry == null) {
                    entry = new WorkShiftVatRates();
                    rates.put(rate, entry);
                }
                entry.add(nz(item.getCurrentVAT()), sum);
            }
        }
        Map<Integer, List<TurnoverGroupsStats>> out = new LinkedHashMap<>();
        for (Map.Entry<Integer, BigDecimal> total : totals.entrySet()) {
            List<TurnoverGroupsStats> list = new ArrayList<>();
            list.add(new TurnoverGroupsStats(App.getStr(R.string.total_price), total.getValue()));
            for (Map.Entry<BigDecimal, WorkShiftVatRates> rate : byRate.get(total.getKey()).entrySet()) {
                WorkShiftVatRates values = rate.getValue();
                list.add(new TurnoverGroupsStats(rate.getKey().toPlainString(), values.getPriceSum()));
                list.add(new TurnoverGroupsStats(App.getStr(R.string.vat), values.getVatSum()));
                list.add(new TurnoverGroupsStats(App.getStr(R.string.vat_base), values.getPriceSum().subtract(values.getVatSum())));
            }
            out.put(total.getKey(), list);
        }
        return out;
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
