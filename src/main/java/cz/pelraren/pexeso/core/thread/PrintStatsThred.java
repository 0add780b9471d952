/*
 * Builds a shift statistics report as a list of text lines and prints it on the bill printer from
 * a background task. doInBackground calls makeShiftStats on the CalStatsEntity given to the
 * constructor, appends blank feed lines, looks up the bill printer through PrinterFactory.forBills
 * and sends it the lines without diacritics. onPostExecute then passes the result to the
 * StatsPrintInterface listener. makeShiftStats chooses its sections from a comma-separated
 * preference, where an entry of "1" at a fixed position turns a section on, and takes width,
 * header and other flags from PrefUtils. The static aoxPrinter flag, fixed when the class loads,
 * decides whether many lines end with an extra line feed, and building the report advances the
 * stored turnover number whenever that number is printed.
 */
package cz.pelraren.pexeso.core.thread;

import android.os.AsyncTask;
import android.util.Log;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CalStatsEntity;
import cz.pelraren.pexeso.core.Entity.CalVatStats;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.interfaces.StatsPrintInterface;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.print.PrinterUtils;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An AsyncTask with no input and no progress values, whose Boolean result is handed to the
 * listener.
 */
public class PrintStatsThred extends AsyncTask<Void, Void, Boolean> {

    /**
     * The statistics the report is built from; only makeShiftStats reads them.
     */
    CalStatsEntity mStats;
    /**
     * Gets onPrintFinish once doInBackground has returned.
     */
    StatsPrintInterface mListener;
    /**
     * Evaluated once at class initialisation rather than per task, so every task in the same
     * process uses the value PrinterUtils.isAOX() gave at that moment.
     */
    private static boolean aoxPrinter = PrinterUtils.isAOX();

    /**
     * Only stores its arguments; nothing is built or printed until the task runs.
     */
    public PrintStatsThred(CalStatsEntity statsEntity, StatsPrintInterface mListener) {
        this.mStats = statsEntity;
        this.mListener = mListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The report is built outside the try below, so an exception thrown by makeShiftStats is
        // not caught in this method.
        List<String> lines = makeShiftStats(mStats);
        try {
            // Adds N-1 newline entries, where N is the parsed bill offset preference: "4" gives
            // three entries, and "1" or "0" gives none. If the value does not parse, or adding
            // throws, padding stops at that point and printing still goes ahead.
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                lines.add("\n");
            }
        } catch (Exception e) {

        }
        // If no bill printer is returned, nothing is printed, but the method still returns true.
        PrinterService printerService = PrinterFactory.forBills();
        if (printerService != null)
            printerService.print(Printer.diacriticless(lines));

        return true;
    }

    @Override
    protected void onPostExecute(Boolean finished) {
        // Runs on the UI thread after doInBackground and forwards its result, which is true
        // whenever this point is reached.
        mListener.onPrintFinish(finished);
    }

    /**
     * Suffix appended to many report lines: a line feed when aoxPrinter is set, an empty string
     * otherwise.
     */
    private static String ao4NewLine() {
        if (aoxPrinter)
            return "\n";
        else return "";
    }

    /**
     * Returns the report lines in print order: header, period, turnover number, print date,
     * performer, totals, VAT by rate, cancellations, payment methods, two group sections, EET
     * amounts and shift times. Positions in the turnover setting: 0 period, 1 performer, 2 total,
     * 3 amount without VAT, 4 per-rate VAT, 5 cancelled, 7 payment methods, 8 groups, 9 shift
     * start, 10 shift end, 11 turnover groups.
     */
    private List<String> makeShiftStats(CalStatsEntity stats) {
        List<String> lines = new ArrayList<>();
        final String occupancyConfig = PrefUtils.getTurnoverConfig();
        // Positions 5, 7 and 8 are read outside any try, as is 0 (and 3 and 4 for a VAT payer).
        // The setting therefore needs at least nine entries, or this method throws.
        String[] toWork = occupancyConfig.split(",");
        int sirka = PrefUtils.getSirkaBill();
        // A stored width of 1 is replaced by the width resolved from the bill printer type; any
        // other stored width is used unchanged.
        if (sirka == 1) {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        }
        // One divider string for the chosen width, reused for every separator row below.
        String row = PrinterUtils.getDivider(sirka);


        lines.add(PrinterUtils.getLine(PrefUtils.getBillHeader(), "", sirka));
        lines.add(row);
        SimpleDateFormat drf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // The period line is skipped when the from date is not after 1 ms past the epoch, so a
        // from of new Date(0) prints no period even when position 0 is "1".
        if ((toWork[0]).equals("1") && stats.getFrom().after(new Date(1))) {
            lines.add(PrinterUtils.getLine(drf.format(stats.getFrom()), drf.format(stats.getTo()), sirka));
        }
        // The current turnover number is printed and the stored value is then increased by one.
        // Building the report therefore advances the counter even if no printer is found later.
        if (PrefUtils.getPrintTurnoverNumber()) {
            lines.add(PrinterUtils.getLine(App.getStr(R.string.turnover_number), String.valueOf(PrefUtils.getTurnoverNumber()), sirka));
            PrefUtils.setTurnoverNumber(PrefUtils.getTurnoverNumber() + 1);
        }

        // Seconds-precision format, also reused for the shift start and end lines at the bottom.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sdf.format(new Date()), sirka) + ao4NewLine());
        // If getting the logged user or its name throws, the catch prints the same line with
        // "Administrator" instead. Position 1 is checked again there.
        try {
            if ((toWork[1]).equals("1"))
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
        } catch (Exception e) {
            if ((toWork[1]).equals("1"))
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka) + ao4NewLine());
        }

        lines.add(row + ao4NewLine());

        // If formatting the total throws, only this line is left out.
        try {
            if ((toWork[2]).equals("1"))
                lines.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(stats.getTotal()), sirka) + ao4NewLine());
        } catch (Exception e) {
        }

        // The vatless total is turned into a BigDecimal through its string form.
        BigDecimal bezDPH = new BigDecimal(stats.getTotalVatless().toString());

        // Positions 3 and 4 are read only for a VAT payer, so a non-payer gets neither the vatless
        // total nor the rate breakdown.
        if (PrefUtils.getVatPayer()) {

            if ((toWork[3]).equals("1"))
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(bezDPH), sirka) + ao4NewLine());

            // Four blocks of the same form, one for each rate slot vat1 to vat4 of stats. Each
            // block has its own try, so a failing slot does not stop the slots after it.
            if ((toWork[4]).equals("1")) {
                BigDecimal sazba;
                BigDecimal dph;
                BigDecimal mezisoucet;

                sazba = BigDecimal.ZERO;
                dph = BigDecimal.ZERO;
                mezisoucet = BigDecimal.ZERO;
                try {
                    // The rate name goes on its own line and the gross amount on the next. Both
                    // are added before any parsing.
                    lines.add(PrinterUtils.getLine(stats.getVat1Name(), "", sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(stats.getVat1()), sirka) + ao4NewLine());
                    try {
                        // The regex keeps only digits and dots of the name: "21 %" gives "21" and
                        // "15.5%" gives "15.5". Every digit counts, so a name like "Rate2 21%"
                        // gives "221".
                        VAT.calculateCoefficient(new BigDecimal(stats.getVat1Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception e) {
                        sazba = BigDecimal.ZERO;
                        e.printStackTrace();
                    }
                    // calculateVatNew gives the VAT part of the gross amount dph, and the base
                    // line prints dph minus that part. A name without digits yields an empty string and
                    // BigDecimal throws. This rate then keeps only its name and amount lines, and
                    // the next rate is still tried.
                    dph = stats.getVat1();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat1Name().replaceAll("[^0-9.]", "")),
                            dph);
                    // In this section the VAT line comes before the base line; the group sections
                    // below print them in the opposite order.
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());
                    // Worked case: for a gross of 121.00, if calculateVatNew returns 21.00, the
                    // base line shows 100.00. The two derived values use convertWithoutRounding,
                    // while the gross uses convert.
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());


                } catch (Exception e) {

                }

                try {
                    // Second rate slot, with the same steps and failure handling as the first.
                    lines.add(PrinterUtils.getLine(stats.getVat2Name(), "", sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(stats.getVat2()), sirka) + ao4NewLine());
                    try {
                        VAT.calculateCoefficient(new BigDecimal(stats.getVat2Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception e) {
                        sazba = BigDecimal.ZERO;
                        e.printStackTrace();
                    }
                    dph = stats.getVat2();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat2Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());

                } catch (Exception e) {

                }

                try {
                    // Third rate slot, handled like the first.
                    lines.add(PrinterUtils.getLine(stats.getVat3Name(), "", sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(stats.getVat3()), sirka) + ao4NewLine());
                    try {
                        VAT.calculateCoefficient(new BigDecimal(stats.getVat3Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception e) {
                        sazba = BigDecimal.ZERO;
                        e.printStackTrace();
                    }
                    dph = stats.getVat3();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat3Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());

                } catch (Exception e) {

                }

                try {
                    // Fourth rate slot, handled like the first.
                    lines.add(PrinterUtils.getLine(stats.getVat4Name(), "", sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(stats.getVat4()), sirka) + ao4NewLine());
                    try {
                        VAT.calculateCoefficient(new BigDecimal(stats.getVat4Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception e) {
                        sazba = BigDecimal.ZERO;
                        e.printStackTrace();
                    }
                    dph = stats.getVat4();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat4Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                } catch (Exception e) {

                }
            }
        }
        // The cancelled amount is printed whether or not the shop is a VAT payer.
        if ((toWork[5]).equals("1"))
            lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(stats.getStorno()), sirka) + ao4NewLine());

        lines.add(row);

        // A heading line, then one line each for cash, card and ticket, labelled with the
        // PaymentMethod constant's toString and showing the matching total from stats.
        if ((toWork[7]).equals("1")) {
            lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(BillItem.PaymentMethod.CASH.toString(), BillingUtils.convert(stats.getCash()), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(BillItem.PaymentMethod.CARD.toString(), BillingUtils.convert(stats.getCard()), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(BillItem.PaymentMethod.TICKET.toString(), BillingUtils.convert(stats.getTicket()), sirka) + ao4NewLine());
        }

        // Per-group VAT breakdown from stats.getGroups(), with the out-of-groups entry held back
        // and printed after all named groups.
        if ((toWork[8]).equals("1")) {

            // Holds the out-of-groups entry when the loop meets it, so it can be printed last.
            CalVatStats osatni = null;

            // Two divider rows open the group section.
            lines.add(row);
            lines.add(row);

            // Groups are printed in the iteration order of the map that getGroups returns.
            for (String nazevSkupiny : stats.getGroups().keySet()) {
                // The blank line is added before the out-of-groups check, so the held-back entry
                // still leaves a blank line at its place in the loop.
                lines.add("\n");
                // the "out of groups" entry is printed last
                if (nazevSkupiny.equals(App.getStr(R.string.out_of_groups))) {
                    osatni = stats.getGroups().get(nazevSkupiny);
                    continue;
                }
                // Nothing in this loop is inside a try, so an exception here, such as a rate name
                // without digits, propagates out of makeShiftStats.
                CalVatStats vatGroup = stats.getGroups().get(nazevSkupiny);
                lines.add(PrinterUtils.getLine(nazevSkupiny, "", sirka) + ao4NewLine());

                BigDecimal sazba;
                BigDecimal dph;
                BigDecimal mezisoucet;

                sazba = BigDecimal.ZERO;
                dph = BigDecimal.ZERO;
                mezisoucet = BigDecimal.ZERO;


                // The label is the group's own rate name reduced to digits plus " %", next to the
                // group's gross amount for that slot.
                lines.add(PrinterUtils.getLine(vatGroup.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat1()), sirka) + ao4NewLine());
                VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat1Name().replaceAll("[^0-9.]", "")));
                dph = vatGroup.getVat1();
                // The VAT part is computed with the rate parsed from the overall stats name for
                // slot 1, not from the group's own name. This assumes slot 1 means the same rate
                // in both.
                mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat1Name().replaceAll("[^0-9.]", "")),
                        dph);
                // Base before VAT here, the reverse of the period breakdown above.
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                lines.add(PrinterUtils.getLine(vatGroup.getVat2Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat2()), sirka) + ao4NewLine());
                VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat2Name().replaceAll("[^0-9.]", "")));
                dph = vatGroup.getVat2();
                mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat2Name().replaceAll("[^0-9.]", "")),
                        dph);
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                lines.add(PrinterUtils.getLine(vatGroup.getVat3Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat3()), sirka) + ao4NewLine());
                VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat3Name().replaceAll("[^0-9.]", "")));
                dph = vatGroup.getVat3();
                mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat3Name().replaceAll("[^0-9.]", "")),
                        dph);
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                lines.add(PrinterUtils.getLine(vatGroup.getVat4Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat4()), sirka) + ao4NewLine());
                VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat4Name().replaceAll("[^0-9.]", "")));
                dph = vatGroup.getVat4();
                mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat4Name().replaceAll("[^0-9.]", "")),
                        dph);
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

            }
            // The out-of-groups entry is printed after all named groups, under the out_of_groups
            // heading.
            if (osatni != null) {
                lines.add("\n");
                lines.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", sirka) + ao4NewLine());

                BigDecimal sazba;
                BigDecimal dph;
                BigDecimal mezisoucet;

                sazba = BigDecimal.ZERO;
                dph = BigDecimal.ZERO;
                mezisoucet = BigDecimal.ZERO;

                if (osatni != null) {
                    // Unlike the named groups, each slot here has its own try, so a failure drops
                    // the rest of that slot only. A label line already added stays in the report.
                    try {
                        lines.add(PrinterUtils.getLine(osatni.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat1()), sirka) + ao4NewLine());
                        VAT.calculateCoefficient(new BigDecimal(osatni.getVat1Name().replaceAll("[^0-9.]", "")));
                        dph = osatni.getVat1();
                        // As for named groups, the rate comes from the overall stats name for the
                        // slot.
                        mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat1Name().replaceAll("[^0-9.]", "")),
                                dph);
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    } catch (Exception ex) {

                    }
                }

                try {
                    lines.add(PrinterUtils.getLine(osatni.getVat2Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat2()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(osatni.getVat2Name().replaceAll("[^0-9.]", "")));
                    dph = osatni.getVat2();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat2Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }

                try {
                    lines.add(PrinterUtils.getLine(osatni.getVat3Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat3()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(osatni.getVat3Name().replaceAll("[^0-9.]", "")));
                    dph = osatni.getVat3();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat3Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }

                try {
                    lines.add(PrinterUtils.getLine(osatni.getVat4Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat4()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(osatni.getVat4Name().replaceAll("[^0-9.]", "")));
                    dph = osatni.getVat4();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat4Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }

            }
        }

        // Divider printed whether or not either group section was printed.
        lines.add(row);

        // The whole turnover-group section is inside one try. A short setting without position 11,
        // or any failure in a named group, ends the section, and lines already added stay in the
        // report.
        try {
            if ((toWork[11]).equals("1")) {
                lines.add(row);

                CalVatStats osatni = null;

                // Same layout as the group section above, fed from getTurnoverGroups instead of
                // getGroups.
                for (String nazevSkupiny : stats.getTurnoverGroups().keySet()) {
                    lines.add("\n");
                    // The out-of-groups turnover entry is held back and printed after the named
                    // groups.
                    if (nazevSkupiny.equals(App.getStr(R.string.out_of_groups))) {
                        osatni = stats.getTurnoverGroups().get(nazevSkupiny);
                        continue;
                    }
                    CalVatStats vatGroup = stats.getTurnoverGroups().get(nazevSkupiny);
                    lines.add(PrinterUtils.getLine(nazevSkupiny, "", sirka) + ao4NewLine());

                    BigDecimal sazba;
                    BigDecimal dph;
                    BigDecimal mezisoucet;

                    sazba = BigDecimal.ZERO;
                    dph = BigDecimal.ZERO;
                    mezisoucet = BigDecimal.ZERO;


                    // Label and amount come from this turnover group, while the VAT part below
                    // uses the overall stats rate name for the slot.
                    lines.add(PrinterUtils.getLine(vatGroup.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat1()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat1Name().replaceAll("[^0-9.]", "")));
                    dph = vatGroup.getVat1();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat1Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    lines.add(PrinterUtils.getLine(vatGroup.getVat2Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat2()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat2Name().replaceAll("[^0-9.]", "")));
                    dph = vatGroup.getVat2();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat2Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    lines.add(PrinterUtils.getLine(vatGroup.getVat3Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat3()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat3Name().replaceAll("[^0-9.]", "")));
                    dph = vatGroup.getVat3();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat3Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    lines.add(PrinterUtils.getLine(vatGroup.getVat4Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(vatGroup.getVat4()), sirka) + ao4NewLine());
                    VAT.calculateCoefficient(new BigDecimal(vatGroup.getVat4Name().replaceAll("[^0-9.]", "")));
                    dph = vatGroup.getVat4();
                    mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat4Name().replaceAll("[^0-9.]", "")),
                            dph);
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                }
                // Out-of-groups turnover entry, with one try per slot as in the group section.
                if (osatni != null) {
                    lines.add("\n");
                    lines.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", sirka) + ao4NewLine());

                    BigDecimal sazba;
                    BigDecimal dph;
                    BigDecimal mezisoucet;

                    sazba = BigDecimal.ZERO;
                    dph = BigDecimal.ZERO;
                    mezisoucet = BigDecimal.ZERO;

                    if (osatni != null) {
                        try {
                            // The label line is added first inside the try, so it stays even if
                            // parsing the rate then throws.
                            lines.add(PrinterUtils.getLine(osatni.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat1()), sirka) + ao4NewLine());
                            VAT.calculateCoefficient(new BigDecimal(osatni.getVat1Name().replaceAll("[^0-9.]", "")));
                            dph = osatni.getVat1();
                            mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat1Name().replaceAll("[^0-9.]", "")),
                                    dph);
                            lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                            lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                        } catch (Exception ex) {

                        }
                    }

                    try {
                        lines.add(PrinterUtils.getLine(osatni.getVat2Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat2()), sirka) + ao4NewLine());
                        VAT.calculateCoefficient(new BigDecimal(osatni.getVat2Name().replaceAll("[^0-9.]", "")));
                        dph = osatni.getVat2();
                        mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat2Name().replaceAll("[^0-9.]", "")),
                                dph);
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    } catch (Exception ex) {

                    }

                    try {
                        lines.add(PrinterUtils.getLine(osatni.getVat3Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat3()), sirka) + ao4NewLine());
                        VAT.calculateCoefficient(new BigDecimal(osatni.getVat3Name().replaceAll("[^0-9.]", "")));
                        dph = osatni.getVat3();
                        mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat3Name().replaceAll("[^0-9.]", "")),
                                dph);
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    } catch (Exception ex) {

                    }

                    try {
                        lines.add(PrinterUtils.getLine(osatni.getVat4Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(osatni.getVat4()), sirka) + ao4NewLine());
                        VAT.calculateCoefficient(new BigDecimal(osatni.getVat4Name().replaceAll("[^0-9.]", "")));
                        dph = osatni.getVat4();
                        mezisoucet = VAT.calculateVatNew(new BigDecimal(stats.getVat4Name().replaceAll("[^0-9.]", "")),
                                dph);
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(dph.subtract(mezisoucet)), sirka) + ao4NewLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convertWithoutRounding(mezisoucet), sirka) + ao4NewLine());

                    } catch (Exception ex) {

                    }

                }
            }
        } catch (Exception e) {

        }


        // When the EET preference is on, prints a divider, the EET total and four fixed rows for
        // the EET amounts in stats, each value prefixed with a space.
        if (PrefUtils.isEetUse()) {
            lines.add(row);
            lines.add(PrinterUtils.getLine(App.getStr(R.string.eet_cekova_castka) + " ", " " + BillingUtils.convert(stats.getEetVatTotal()), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(App.getStr(R.string.eet_21_dph) + " ", " " + BillingUtils.convert(stats.getEetVat21()), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(App.getStr(R.string.eet_15_dph) + " ", " " + BillingUtils.convert(stats.getEetVat15()), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(App.getStr(R.string.eet_10_dph) + " ", " " + BillingUtils.convert(stats.getEetVat10()), sirka) + ao4NewLine());
            lines.add(PrinterUtils.getLine(App.getStr(R.string.eet_bez_dph) + " ", " " + BillingUtils.convert(stats.getEetVat0()), sirka) + ao4NewLine());
        }
        // Closing divider before the shift times, always printed.
        lines.add(row);

        // Shift start in seconds precision. If there is no work shift or formatting throws, the
        // line is just left out.
        if ((toWork[9]).equals("1")) {
            try {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", sdf.format(stats.getWorkShift().getStart()), sirka) + ao4NewLine());
            } catch (Exception e) {
            }
        }
        try {
            // The end is printed only when it differs from WorkShift.DEFAULT_END_TIME and position
            // 10 is "1". The end is compared first, and any exception from either check leaves the
            // line out.
            if (!stats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME) && (toWork[10]).equals("1")) {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", sdf.format(stats.getWorkShift().getEnd()), sirka) + ao4NewLine());
            }
        } catch (Exception e) {
        }

        // Joins the lines with newlines only for the debug log below. The returned list is not
        // affected.
        String toPrint = "";
        for (int i = 0; i < lines.size() - 1; i++) {
            toPrint = toPrint + lines.get(i) + "\n";
        }

        // Index size-1 is always valid, because the header and the divider are added at the start
        // in every path.
        toPrint += lines.get(lines.size() - 1);
        Log.d("toPrint", toPrint);

        // Returns the list without diacritics. doInBackground adds padding to it and passes it
        // through Printer.diacriticless again before printing.
        return Printer.diacriticless(lines);
    }
}
