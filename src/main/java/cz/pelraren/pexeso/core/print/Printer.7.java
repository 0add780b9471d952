package cz.pelraren.pexeso.core.print;
import android.util.Log;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CalStatsEntity;
import cz.pelraren.pexeso.core.Entity.CalVatStats;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.preference.TypePrint;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Printer {
    public static boolean billActive = false;

    /**
     * Builds the shift statistics printout as a list of text lines, with diacritics handled at the
     * end. Sections appear in fixed order and each is switched by the turnover config. A null
     * orderday or billday just omits that line.
     */
    public static List<String> makeShiftStats(CalStatsEntity calStatsEntity, Date orderday, Date billday) {
        List<String> toPrintBill = new ArrayList<>();
        // Each comma-separated entry switches one section on when it is exactly "1". Indices read:
        // 0 period, 1 performer, 2 total, 3 without VAT, 4 VAT breakdown, 5 cancelled, 7 payment
        // methods, 8 groups, 9 shift start, 10 shift end. Indices 0, 3, 4, 5, 7 and 8 are read
        // outside any try, so a config with too few entries throws out of this method.
        String[] split = PrefUtils.getTurnoverConfig().split(",");
        int sirka = 0;
        // A stored width of 1 means "derive the width from the configured bill printer type".
        if (PrefUtils.getSirkaBill() != 1) {
            sirka = PrefUtils.getSirkaBill();
        } else {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        }
        // Static flag shared by all print paths. Only printLastBill sets it to true; every other
        // entry point clears it before building.
        billActive = false;
        String divider = PrinterUtils.getDivider(sirka);

        SimpleDateFormat sdf = new SimpleDateFormat(" dd.MM.yyyy HH:mm");
        // A start no later than 1 ms after the epoch counts as unset, and the period line is
        // skipped.
        if (split[0].equals("1") && calStatsEntity.getFrom().after(new Date(1))) {
            toPrintBill.add(PrinterUtils.getLine(sdf.format(calStatsEntity.getFrom()), sdf.format(calStatsEntity.getTo()), sirka));
        }
        sdf = new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss");

        toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sdf.format(new Date()), sirka));
        // If reading the logged user's name throws, the performer line is printed with
        // "Administrator" instead.
        try {
            if (split[1].equals("1")) {
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
            }
        } catch (Exception ex) {
            if (split[1].equals("1"))
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka) + ao4NewLine());

        }
        toPrintBill.add(divider + ao4NewLine());

        try {
            if (split[2].equals("1")) {
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(calStatsEntity.getTotal()), sirka) + ao4NewLine());
            }
        } catch (Exception ex) {


        }
        BigDecimal coef;

        BigDecimal vatBase;
        BigDecimal tmp;
        // Copied through its string form, so value and scale match the entity's amount.
        BigDecimal vatless = new BigDecimal(calStatsEntity.getTotalVatless().toString());
        // The VAT lines are printed only for a VAT payer. The cancelled, payment and group
        // sections below do not depend on this.
        if (PrefUtils.getVatPayer()) {


            if (split[3].equals("1"))
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(vatless), sirka) + ao4NewLine());
            if (split[4].equals("1")) {

                BigDecimal vatBase1 = BigDecimal.ZERO;
                BigDecimal vatBase2 = BigDecimal.ZERO;
                BigDecimal vatBase3 = BigDecimal.ZERO;
                BigDecimal vatBase4 = BigDecimal.ZERO;

                // Each rate sits in its own try, so a null or unparsable rate name stops only that
                // rate. Lines already added for that rate before the failure stay in the output.
                try {

                    toPrintBill.add(PrinterUtils.getLine(calStatsEntity.getVat1Name(), "", sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine("", BillingUtils.convert(calStatsEntity.getVat1()), sirka) + ao4NewLine());
                    try {

                        // Keeps only digits and dots of the rate name, e.g. "21 %" becomes "21". A
                        // name with no digits gives an empty string, which BigDecimal rejects;
                        // coef falls back to zero, but the same parse below throws again and ends
                        // this rate's block.
                        coef = VAT.calculateCoefficient(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception ex) {

                        coef = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }
                    BigDecimal vatdph = calStatsEntity.getVat1();

                    // The VAT line prints the gross amount minus the value returned here, and the
                    // base line prints that value itself.
                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                try {

                    toPrintBill.add(PrinterUtils.getLine(calStatsEntity.getVat2Name(), "", sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine("", BillingUtils.convert(calStatsEntity.getVat2()), sirka) + ao4NewLine());
                    try {

                        coef = VAT.calculateCoefficient(new BigDecimal(calStatsEntity.getVat2Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception ex) {

                        coef = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }
                    BigDecimal vatdph = calStatsEntity.getVat2();

                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat2Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                try {

                    toPrintBill.add(PrinterUtils.getLine(calStatsEntity.getVat3Name(), "", sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine("", BillingUtils.convert(calStatsEntity.getVat3()), sirka) + ao4NewLine());
                    try {

                        coef = VAT.calculateCoefficient(new BigDecimal(calStatsEntity.getVat3Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception ex) {

                        coef = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }
                    BigDecimal vatdph = calStatsEntity.getVat3();

                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat3Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                try {

                    toPrintBill.add(PrinterUtils.getLine(calStatsEntity.getVat4Name(), "", sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine("", BillingUtils.convert(calStatsEntity.getVat4()), sirka) + ao4NewLine());
                    try {

                        coef = VAT.calculateCoefficient(new BigDecimal(calStatsEntity.getVat4Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception ex) {

                        coef = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }
                    BigDecimal vatdph = calStatsEntity.getVat4();

                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat4Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }

            }

        }


        if (split[5].equals("1"))
            toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(calStatsEntity.getStorno()), sirka) + ao4NewLine());

        // Printed whether or not the payment section is enabled.
        toPrintBill.add(divider);
//payment methods
        if (split[7].equals("1")) {
            toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka) + ao4NewLine());
            toPrintBill.add(PrinterUtils.getLine(BillItem.PaymentMethod.CASH.toString(), BillingUtils.convert(calStatsEntity.getCash()), sirka) + ao4NewLine());
            toPrintBill.add(PrinterUtils.getLine(BillItem.PaymentMethod.CARD.toString(), BillingUtils.convert(calStatsEntity.getCard()), sirka) + ao4NewLine());
            toPrintBill.add(PrinterUtils.getLine(BillItem.PaymentMethod.TICKET.toString(), BillingUtils.convert(calStatsEntity.getTicket()), sirka) + ao4NewLine());
        }
        if (split[8].equals("1")) {
            toPrintBill.add(divider);
            toPrintBill.add(divider);
            // The out-of-groups entry is found by its localized name, held back and printed after
            // all other groups.
            Set<String> groupsNames = calStatsEntity.getGroups().keySet();
            CalVatStats outOfGroups = null;
            for (String name : groupsNames) {
                // The blank line is added before the out-of-groups check, so that key still leaves
                // a blank line at its place in the iteration.
                toPrintBill.add("\n");
                if (name.equals(App.getStr(R.string.out_of_groups))) {
                    outOfGroups = (CalVatStats) calStatsEntity.getGroups().get(name);
                    continue;
                }
                // Group blocks have no try, so a group with a null or non-numeric rate name throws
                // out of makeShiftStats. The out-of-groups blocks below catch per rate instead.
                CalVatStats groupStats = (CalVatStats) calStatsEntity.getGroups().get(name);
                toPrintBill.add(PrinterUtils.getLine(name, "", sirka) + ao4NewLine());

                BigDecimal vatBase1 = BigDecimal.ZERO;
                BigDecimal vatBase2 = BigDecimal.ZERO;
                BigDecimal vatBase3 = BigDecimal.ZERO;
                BigDecimal vatBase4 = BigDecimal.ZERO;

                //vat1
                toPrintBill.add(PrinterUtils.getLine(groupStats.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(groupStats.getVat1()), sirka) + ao4NewLine());

                vatBase1 = VAT.calculateCoefficient(new BigDecimal(groupStats.getVat1Name().replaceAll("[^0-9.]", "")));

                BigDecimal vatdph = groupStats.getVat1();

                // The amount comes from the group, but the rate used for the split is read from
                // the shift-wide rate name of the same slot.
                vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")), vatdph);
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                        BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                //vat2
                toPrintBill.add(PrinterUtils.getLine(groupStats.getVat2Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(groupStats.getVat2()), sirka) + ao4NewLine());

                vatBase2 = VAT.calculateCoefficient(new BigDecimal(groupStats.getVat2Name().replaceAll("[^0-9.]", "")));

                vatdph = groupStats.getVat2();

                vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat2Name().replaceAll("[^0-9.]", "")), vatdph);
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                        BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                //vat3
                toPrintBill.add(PrinterUtils.getLine(groupStats.getVat3Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(groupStats.getVat3()), sirka) + ao4NewLine());

                vatBase3 = VAT.calculateCoefficient(new BigDecimal(groupStats.getVat3Name().replaceAll("[^0-9.]", "")));

                vatdph = groupStats.getVat3();

                vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat3Name().replaceAll("[^0-9.]", "")), vatdph);
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                        BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                //vat4
                toPrintBill.add(PrinterUtils.getLine(groupStats.getVat4Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(groupStats.getVat4()), sirka) + ao4NewLine());

                vatBase4 = VAT.calculateCoefficient(new BigDecimal(groupStats.getVat4Name().replaceAll("[^0-9.]", "")));

                vatdph = groupStats.getVat4();

                vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat4Name().replaceAll("[^0-9.]", "")), vatdph);
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                        BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());


            } //OUT OF GROUP
            if (outOfGroups != null) {
                toPrintBill.add("\n");
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", sirka) + ao4NewLine());

                BigDecimal vatBase1 = BigDecimal.ZERO;
                BigDecimal vatBase2 = BigDecimal.ZERO;
                BigDecimal vatBase3 = BigDecimal.ZERO;
                BigDecimal vatBase4 = BigDecimal.ZERO;

//vat1
                if (outOfGroups != null) {
                    try {


                        toPrintBill.add(PrinterUtils.getLine(outOfGroups.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(outOfGroups.getVat1()), sirka) + ao4NewLine());

                        vatBase1 = VAT.calculateCoefficient(new BigDecimal(outOfGroups.getVat1Name().replaceAll("[^0-9.]", "")));

                        BigDecimal vatdph = outOfGroups.getVat1();

                        vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")), vatdph);
                        toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                                BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                        toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());
                    } catch (Exception ex) {

                    }
                }


                //vat2
                try {

                    toPrintBill.add(PrinterUtils.getLine(outOfGroups.getVat2Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(outOfGroups.getVat2()), sirka) + ao4NewLine());

                    vatBase2 = VAT.calculateCoefficient(new BigDecimal(outOfGroups.getVat2Name().replaceAll("[^0-9.]", "")));

                    BigDecimal vatdph = outOfGroups.getVat2();

                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat2Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());
                } catch (Exception ex) {

                }
                //vat3
                try {

                    toPrintBill.add(PrinterUtils.getLine(outOfGroups.getVat3Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(outOfGroups.getVat3()), sirka) + ao4NewLine());

                    vatBase3 = VAT.calculateCoefficient(new BigDecimal(outOfGroups.getVat3Name().replaceAll("[^0-9.]", "")));

                    BigDecimal vatdph = outOfGroups.getVat3();

                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat3Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                //vat4
                try {

                    toPrintBill.add(PrinterUtils.getLine(outOfGroups.getVat4Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(outOfGroups.getVat4()), sirka) + ao4NewLine());

                    vatBase4 = VAT.calculateCoefficient(new BigDecimal(outOfGroups.getVat4Name().replaceAll("[^0-9.]", "")));

                    BigDecimal vatdph = outOfGroups.getVat4();

                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat4Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base),
                            BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }
            }
        }
        // The double divider always follows, even when the group section is off.
        toPrintBill.add(divider);
        toPrintBill.add(divider);


        // A missing work shift or start time only drops this line.
        if (split[9].equals("1")) {
            try {
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss").format(calStatsEntity.getWorkShift().getStart()), sirka) + ao4NewLine());
            } catch (Exception ex) {

            }
        }
        try {
            // The end time prints only when it differs from WorkShift.DEFAULT_END_TIME, so an open
            // shift shows no end. A missing work shift is swallowed by the catch, as is a config
            // too short for index 10.
            if (!calStatsEntity.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                if (split[10].equals("1"))
                    toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss").format(calStatsEntity.getWorkShift().getEnd()), sirka) + ao4NewLine());
            }
        } catch (Exception ex) {

        }

        SimpleDateFormat df = new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss");
        if (orderday != null)
            toPrintBill.add(PrinterUtils.getLine("", df.format(orderday), sirka) + ao4NewLine());
        if (billday != null)
            toPrintBill.add(PrinterUtils.getLine("", df.format(billday), sirka) + ao4NewLine());

        Log.d("toPrintBill", toPrintBill.toString());
        // Diacritic handling is applied last, to every line, including localized labels and user
        // names.
        return diacriticless(toPrintBill);
    }

    /**
     * Reprints the stored last bill on the bill printer with billActive set. Nothing is printed if
     * no bill printer is configured or nothing is stored.
     */
    public static void printLastBill() {
        billActive = true;
        PrinterService bills = PrinterFactory.forBills();
        List<String> toPrint = PrefUtils.getLastBill();
        if (bills != null && toPrint != null)
            bills.print(toPrint);
    }

    /**
     * Reprints the stored last order, also on the bill printer, with billActive cleared.
     */
    public static void printLastOrder() {
        billActive = false;
        PrinterService bills = PrinterFactory.forBills();
        List<String> toPrint = PrefUtils.getLastOrder();
        if (bills != null && toPrint != null)
            bills.print(toPrint);
    }

    /**
     * Prints a "next course" slip for the bill of groupId on the order printer. The bill must
     * exist in the cache, since its name is read without a null check.
     */
    public static void margin(int groupId) {
        billActive = false;
        Bill tmpBill = AppCache.BillHandler.getBill(groupId);
        List<String> toPrintBill = new ArrayList<>();
        int sirka = 0;
        // Same width rule as the shift stats, but taken from the order printer settings.
        if (PrefUtils.getSirkaOrder() != 1) {
            sirka = PrefUtils.getSirkaOrder();
        } else {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
        }

        SimpleDateFormat sdf = new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss");
        toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sdf.format(new Date()), sirka));

        toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_bill), tmpBill.getName(), sirka) + ao4NewLine());
        try {

            toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
        } catch (Exception ex) {

        }
        // Dash line of exactly sirka characters, e.g. width 32 gives 32 dashes.
        String dash = "";
        for (int i = 0; i < sirka; i++) {

            dash += "-";
        }

        toPrintBill.add(dash + ao4NewLine());
        toPrintBill.add(App.getStr(R.string.next_course));
        toPrintBill.add(dash + ao4NewLine());

        try {
            // Counting starts at 1, so a setting of "3" adds 2 blank lines. A null or non-numeric
            // setting adds none.
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                toPrintBill.add("\n");
            }
        } catch (Exception ex) {

        }

        // The print type is stored as ORDERS before the order printer is fetched.
        PrefUtils.setPrintType(TypePrint.ORDERS);
        PrinterService service = PrinterFactory.forOrders();
        if (service != null)
            service.print(diacriticless(toPrintBill));
    }

    /**
     * With diacritics switched off, the text goes through removeAccentsOld, then NFD decomposition
     * with combining marks stripped, e.g. "Káva" becomes "Kava". With them on, only the euro sign
     * is replaced by "E".
     */
    public static String diacriticless(String order) {
        if (!PrefUtils.isDiacritic()) {
            return Normalizer.normalize(PrinterUtils.removeAccentsOld(order), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } else {
            return order.replace("\u20ac", "E");
        }
    }

    /**
     * Returns a new list in the same order; the input list is not modified.
     */
    public static List<String> diacriticless(List<String> order) {
        List<String> finalOrder = new ArrayList<>();
        for (String line : order) {
            finalOrder.add(diacriticless(line));
        }
        return finalOrder;
    }
}
