package cz.pelraren.pexeso.core.print;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ItemStatEntity;
import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Builds the text lines sent to the bill printer for the shift close summary.
 */
public class Printer {

    /**
     * Shared flag, cleared by makeShiftStats.
     */
    public static boolean billActive;

    /**
     * Returns the shift summary as printable lines. Which rows appear depends on the printer, the
     * turnover flags and the invoicing, VAT, item and EET settings. A null deleteMessage adds no
     * closing line.
     */
    public static List<String> makeShiftStats(ShiftCloseStats shiftCloseStats, String deleteMessage) {
        BigDecimal totalOtherCurrencyOld, zarazene, zarazeneOld, casovaSlevaProcent;
        totalOtherCurrencyOld = BigDecimal.ZERO;
        zarazene = BigDecimal.ZERO;
        zarazeneOld = BigDecimal.ZERO;
        casovaSlevaProcent = BigDecimal.ZERO;
        List<String> toPrint = new ArrayList<>();

        // Comma separated "1"/"0" flags selecting which lines get printed
        String[] settingsShiftStats = PrefUtils.getTurnoverConfig().split(",");

        // Bluetooth printers whose name contains "STAR" get a reduced layout. It has no alignment
        // commands, no other-currency row, no sold-item list and no EET block, but it does print
        // the returns row in the invoicing section.
        if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) {
            // A stored width of 1 means the width is taken from the printer type instead.
            int sirka = (PrefUtils.getSirkaBill() != 1) ? PrefUtils.getSirkaBill() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            // Both layouts clear billActive before any line is built.
            billActive = false;
            String divider = PrinterUtils.getDivider(sirka);

            if (settingsShiftStats[0].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), sirka));

            // If reading the logged-in user's name throws, the performer is printed as
            // "Administrator".
            try {
                if (settingsShiftStats[1].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
            } catch (Exception e) {
                if (settingsShiftStats[1].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka) + ao4NewLine());
            }

            if (PrefUtils.isModulFakturace()) {
                toPrint.add(divider + ao4NewLine());
                BigDecimal totalPaidOC, totalPaid, totalAcceptedOC, totalAccepted, totalReturned, totalInCountMain, totalInCountHelp, totalPaidManualMain, totalPaidManualOC;
                totalPaidOC = BigDecimal.ZERO;
                totalPaid = BigDecimal.ZERO;
                totalAcceptedOC = BigDecimal.ZERO;
                totalAccepted = BigDecimal.ZERO;
                totalReturned = BigDecimal.ZERO;
                totalInCountMain = BigDecimal.ZERO;
                totalInCountHelp = BigDecimal.ZERO;
                totalPaidManualMain = BigDecimal.ZERO;
                totalPaidManualOC = BigDecimal.ZERO;

                List<OtherCurrencyHistory> paidDictionary = AppStorage.PaidDictionary.getAll();
                // A null dictionary leaves every total at zero, and the invoicing rows are still
                // printed with zeros.
                if (paidDictionary != null) {
                    for (OtherCurrencyHistory rec : paidDictionary) {
                        // Manual records are added without a try, so a null amount here throws out
                        // of the method. The automatic branch below catches errors per amount and
                        // skips that value only.
                        if (rec.isManual()) {
                            if (rec.isOtherCurrency())
                                totalPaidManualOC = totalPaidManualOC.add(rec.getPaidOther());
                            else
                                totalPaidManualMain = totalPaidManualMain.add(rec.getPaid());
                        } else {
                            if (rec.isOtherCurrency())
                                try {
                                    totalPaidOC = totalPaidOC.add(rec.getPaidOther());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                try {
                                    totalPaid = totalPaid.add(rec.getPaid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            // An accepted amount of zero falls back to the paid amount, so a
                            // record with nothing entered as accepted still counts what was paid.
                            if (rec.isOtherCurrency())
                                if (rec.getAccepted().compareTo(BigDecimal.ZERO) == 0)
                                    try {
                                        totalAcceptedOC = totalAcceptedOC.add(rec.getPaidOther());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                else
                                    try {
                                        totalAcceptedOC = totalAcceptedOC.add(rec.getAccepted());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            else if (rec.getAccepted().compareTo(BigDecimal.ZERO) == 0)
                                try {
                                    totalAccepted = totalAccepted.add(rec.getPaid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                try {
                                    totalAccepted = totalAccepted.add(rec.getAccepted());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            try {
                                // Each return is rounded to the configured digits before summing,
                                // so the total equals the sum of the rounded returns.
                                totalReturned = totalReturned.add(rec.getReturned().setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Main till balance is accepted cash minus change returned plus manual
                    // main-currency payments. For example, 500 accepted, 20 returned and 100
                    // manual gives 580. The secondary balance on the next line subtracts no
                    // returns.
                    totalInCountMain = totalAccepted.subtract(totalReturned).add(totalPaidManualMain);
                    totalInCountHelp = totalAcceptedOC.add(totalPaidManualOC);
                }

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary), BillingUtils.convert3(totalInCountMain, false), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary), BillingUtils.convert3(totalInCountHelp, true), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_ss), BillingUtils.convert3(totalReturned, false), sirka) + ao4NewLine());
            }

            toPrint.add(divider + ao4NewLine());

            // A failure reading the shift total here only drops this row.
            try {
                if (settingsShiftStats[2].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(shiftCloseStats.getWorkShiftTotal()), sirka) + ao4NewLine());
            } catch (Exception e) {
            }

            // Net amount is the shift total minus every rate's VAT sum. For example, a total of
            // 121 with one rate whose VAT sum is 21 gives 100. This line is outside any try, so a
            // null shift total throws here. If the rate loop fails partway, totals keeps only the
            // subtractions done so far.
            BigDecimal totals = new BigDecimal(shiftCloseStats.getWorkShiftTotal().toString());
            try {
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                    totals = totals.subtract(entry.getValue().getVatSum());
                }
            } catch (Exception e) {
            }

            if (PrefUtils.getVatPayer()) {
                if (settingsShiftStats[3].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(totals), sirka) + ao4NewLine());

                if (settingsShiftStats[4].equals("1"))
                    for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                        toPrint.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), (BillingUtils.convert(entry.getValue().getVatSum())), sirka) + ao4NewLine());
                    }
            }

            if (settingsShiftStats[5].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(shiftCloseStats.getCancelled()), sirka) + ao4NewLine());

            if (settingsShiftStats[6].equals("1")) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(shiftCloseStats.getDiscount()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returns), BillingUtils.convert(shiftCloseStats.getmVratka()), sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            if (settingsShiftStats[7].equals("1")) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka) + ao4NewLine());
                // Raw entries are cast, so the map must have PaymentMethod keys and BigDecimal
                // values or a ClassCastException is thrown.
                for (Map.Entry entry : shiftCloseStats.getPaymentMethods().entrySet()) {
                    toPrint.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod((BillItem.PaymentMethod) entry.getKey()), BillingUtils.convert((BigDecimal) entry.getValue()), sirka) + ao4NewLine());
                }
            }

            toPrint.add(divider);

            if (settingsShiftStats[8].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getStart()), sirka) + ao4NewLine());

            // The end time is printed only once it differs from WorkShift.DEFAULT_END_TIME, that
            // is, once the shift has an actual end.
            if (!shiftCloseStats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME) && settingsShiftStats[9].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getEnd()), sirka) + ao4NewLine());

            if (deleteMessage != null)
                toPrint.add(PrinterUtils.getLine(deleteMessage, sirka) + ao4NewLine());
        } else {
            int sirka = (PrefUtils.getSirkaBill() != 1) ? PrefUtils.getSirkaBill() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive = false;
            String divider = PrinterUtils.getDivider(sirka);

            // ESC a n: printer alignment commands
            toPrint.add("\u001ba1");
            toPrint.add("\u001ba0");
            if (settingsShiftStats[0].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), sirka));

            try {
                if (settingsShiftStats[1].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
            } catch (Exception e) {
                // The fallback has its own try, so a failure while printing it is only logged.
                try {
                    if (settingsShiftStats[1].equals("1"))
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka) + ao4NewLine());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (PrefUtils.isModulFakturace()) {
                toPrint.add(divider + ao4NewLine());
                BigDecimal totalPaidOC, totalPaid, totalAcceptedOC, totalAccepted, totalReturned, totalInCountMain, totalInCountHelp, totalPaidManualMain, totalPaidManualOC;
                totalPaidOC = BigDecimal.ZERO;
                totalPaid = BigDecimal.ZERO;
                totalAcceptedOC = BigDecimal.ZERO;
                totalAccepted = BigDecimal.ZERO;
                totalReturned = BigDecimal.ZERO;
                totalInCountMain = BigDecimal.ZERO;
                totalInCountHelp = BigDecimal.ZERO;
                totalPaidManualMain = BigDecimal.ZERO;
                totalPaidManualOC = BigDecimal.ZERO;

                List<OtherCurrencyHistory> paidDictionary = AppStorage.PaidDictionary.getAll();
                if (paidDictionary != null) {
                    for (OtherCurrencyHistory rec : paidDictionary) {
                        if (rec.isManual()) {
                            if (rec.isOtherCurrency())
                                totalPaidManualOC = totalPaidManualOC.add(rec.getPaidOther());
                            else
                                totalPaidManualMain = totalPaidManualMain.add(rec.getPaid());
                        } else {
                            if (rec.isOtherCurrency())
                                try {
                                    totalPaidOC = totalPaidOC.add(rec.getPaidOther());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                try {
                                    totalPaid = totalPaid.add(rec.getPaid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            if (rec.isOtherCurrency())
                                if (rec.getAccepted().compareTo(BigDecimal.ZERO) == 0)
                                    try {
                                        totalAcceptedOC = totalAcceptedOC.add(rec.getPaidOther());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                else
                                    try {
                                        totalAcceptedOC = totalAcceptedOC.add(rec.getAccepted());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            else if (rec.getAccepted().compareTo(BigDecimal.ZERO) == 0)
                                try {
                                    totalAccepted = totalAccepted.add(rec.getPaid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                try {
                                    totalAccepted = totalAccepted.add(rec.getAccepted());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            try {
                                totalReturned = totalReturned.add(rec.getReturned().setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    totalInCountMain = totalAccepted.subtract(totalReturned).add(totalPaidManualMain);
                    totalInCountHelp = totalAcceptedOC.add(totalPaidManualOC);
                }

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary), BillingUtils.convert3(totalInCountMain, false), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary), BillingUtils.convert3(totalInCountHelp, true), sirka) + ao4NewLine());
            }

            toPrint.add(divider + ao4NewLine());

            try {
                if (settingsShiftStats[2].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(shiftCloseStats.getWorkShiftTotal()), sirka) + ao4NewLine());
            } catch (Exception e) {
            }

            BigDecimal totals = new BigDecimal(shiftCloseStats.getWorkShiftTotal().toString());
            try {
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                    totals = totals.subtract(entry.getValue().getVatSum());
                }
            } catch (Exception e) {
            }

            if (PrefUtils.getVatPayer()) {
                if (settingsShiftStats[3].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(totals), sirka) + ao4NewLine());

                if (settingsShiftStats[4].equals("1")) {
                    try {
                        for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                            // Stays zero if the coefficient cannot be computed. The division below
                            // then fails and the rows for this rate are skipped.
                            BigDecimal vat = BigDecimal.ZERO;
                            try {
                                vat = VAT.calculateCoefficient(entry.getKey());
                            } catch (Exception ex) {
                                vat = BigDecimal.ZERO;
                                ex.printStackTrace();
                            }

                            try {
                                // Splits each VAT sum by the coefficient from
                                // VAT.calculateCoefficient to get the amount printed beside the
                                // rate. If the coefficient lookup failed, vat is zero, divide
                                // throws ArithmeticException and all three rows for that rate are
                                // skipped.
                                BigDecimal base = entry.getValue().getVatSum().divide(vat, PrefUtils.getRoundingDigits(), PrefUtils.getRoundingDigits());

                                toPrint.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), (BillingUtils.convertWithoutRounding(base)), sirka) + ao4NewLine());
                                // Prints base minus the VAT sum, so this row and the next are both
                                // derived from the same base value.
                                toPrint.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), (BillingUtils.convertWithoutRounding(base.subtract(entry.getValue().getVatSum()))), sirka) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), (BillingUtils.convertWithoutRounding(entry.getValue().getVatSum())), sirka) + ao4NewLine());
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (settingsShiftStats[5].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(shiftCloseStats.getCancelled()), sirka) + ao4NewLine());

            if (settingsShiftStats[6].equals("1")) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(shiftCloseStats.getDiscount()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returns), BillingUtils.convert(shiftCloseStats.getmVratka()), sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            if (settingsShiftStats[7].equals("1")) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka) + ao4NewLine());
                for (Map.Entry entry : shiftCloseStats.getPaymentMethods().entrySet()) {
                    toPrint.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod((BillItem.PaymentMethod) entry.getKey()), BillingUtils.convert((BigDecimal) entry.getValue()), sirka) + ao4NewLine());
                }
                // Shows the secondary-currency amount, then the same amount converted by the
                // configured rate in parentheses. For example, 10 at a rate of 25 shows 250.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.other_currency), BillingUtils.convert3(shiftCloseStats.getmHelpCurrecy(), true) + "(" + BillingUtils.convert3(shiftCloseStats.getmHelpCurrecy().multiply(PrefUtils.getOtherCurrencyRate()), false) + ")", sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            if (PrefUtils.isPrintItemShift()) {
                toPrint.add(PrinterUtils.getLine(" " + App.getStr(R.string.sold_item), "", sirka) + ao4NewLine());

                List<PriceListItem> itemList = AppStorage.PriceListItemHandler.getALL();

                List<ItemStatEntity> itemStatList = new ArrayList<>();

                // Collects bill items from every stats record of this shift. A null stats list or
                // null item list contributes nothing.
                List<Stats> statsList = AppStorage.StatsHandler.getStatByWorkShift(shiftCloseStats.getWorkShift().getId());

                List<BillItemOlD> billItemList = new ArrayList<>();

                if (statsList != null) {
                    for (Stats record : statsList) {
                        List<BillItemOlD> tempList = AppStorage.BillItemOldHandler.getBillItemsByStatsId(record.getId());
                        if (tempList != null)
                            billItemList.addAll(tempList);
                    }
                }

                // Every price list item starts with a zero amount, deleted ones included. Items
                // that sold nothing are dropped when printing, because zero amounts are filtered
                // out.
                for (PriceListItem temp : itemList) {
                    ItemStatEntity temp2 = new ItemStatEntity();
                    temp2.setDeleted(temp.isDeleted());
                    temp2.setName(temp.getNameOnBill());
                    temp2.setPrice(BigDecimal.ZERO);
                    temp2.setAmount(BigDecimal.ZERO);
                    temp2.setHalfPrice(BigDecimal.ZERO);
                    temp2.setPriceListItemId(temp.getId());
                    itemStatList.add(temp2);
                }

                // Sum amounts and prices of paid bill items per price list item
                try {
                    // An exception escaping the inner catch stops accumulation for all remaining
                    // bill items. Each comparison also has its own catch, so a failing entry is
                    // skipped on its own.
                    if (!billItemList.isEmpty()) {
                        for (BillItemOlD temp : billItemList) {

                            for (int i = 0; i < itemStatList.size(); i++) {
                                try {
                                    // Only paid items are counted. The break after the first match
                                    // keeps a bill item from being added to two entries.
                                    if (temp.getPriceListItemID() == itemStatList.get(i).getPriceListItemId()) {
                                        if (temp.isPaid()) {
                                            BigDecimal amount = itemStatList.get(i).getAmount();
                                            itemStatList.get(i).setAmount(amount.add(temp.getAmount()));
                                            BigDecimal temp2 = itemStatList.get(i).getPrice().add(TransactionUtils.getSumOfItemFormattedBD(temp));
                                            itemStatList.get(i).setPrice(temp2);
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }
                    }
                } catch (Exception ex) {

                }

                // sortList sorts itemStatList in place, so the list is reordered, not copied.
                for (ItemStatEntity total : sortList(itemStatList)) {
                    if (total.getAmount().compareTo(BigDecimal.ZERO) != 0)
                        toPrint.add(PrinterUtils.getLine(total.getName(), String.valueOf(total.getAmount()), sirka) + ao4NewLine());
                }
                toPrint.add(divider);
            }

            // The EET figures are printed only in this layout and only when EET use is enabled.
            if (PrefUtils.isEetUse()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_cekova_castka) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVatTotal()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_21_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat21()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_15_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat15()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_10_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat10()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_bez_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat0()), sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            try {
                if (settingsShiftStats[8].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getStart()), sirka) + ao4NewLine());
            } catch (Exception e) {

            }
            try {
                if (!shiftCloseStats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME) && settingsShiftStats[9].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getEnd()), sirka) + ao4NewLine());
            } catch (Exception e) {

            }
            // The delete message is the last line. Unlike the STAR layout, it gets no trailing
            // newline here.
            if (deleteMessage != null)
                toPrint.add(PrinterUtils.getLine(deleteMessage, sirka));
        }
        // Both layouts return through diacriticless, so every line goes through that step before
        // it leaves this method.
        return diacriticless(toPrint);
    }

    // Sorts by amount, highest first
    private static List<ItemStatEntity> sortList(List<ItemStatEntity> itemList) {
        // Ascending by amount, compared as double.
        Collections.sort(itemList, new Comparator<ItemStatEntity>() {
            @Override
            public int compare(ItemStatEntity o1, ItemStatEntity o2) {
                return Double.compare(o1.getAmount().doubleValue(), o2.getAmount().doubleValue());
            }
        });
        // Reversing the stable ascending sort gives highest amount first. Items with equal amounts
        // come out in the reverse of their original order.
        Collections.reverse(itemList);
        return itemList;
    }

}
