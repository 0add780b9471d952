package cz.pelraren.pexeso.core.print;
import android.content.Intent;
import android.util.Log;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CalStatsEntity;
import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.Entity.TurnoverGroupsStats;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.print.service.AOXPrinterService;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All state here is static and shared by every print path; setFikCall prints whatever toPrint
 * already holds, using billWidth as set beforehand.
 */
public class Printer {
    public static boolean billActive = false;
    static String totalString;
    static boolean otherCurrency = false;

    static int billWidth;
    /**
     * Read once when the class loads, so a later change of printer type has no effect on
     * ao4NewLine.
     */
    private static boolean sAOX = PrinterUtils.isAOX();
    static List<String> toPrint = new ArrayList<>();

    /**
     * On AOX devices each appended line needs an explicit newline; elsewhere this adds nothing.
     */
    private static String ao4NewLine() {
        return sAOX ? "\n" : "";
    }

    private static String sEmail;

    public static void setFikCall(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        // Every line is stored followed by a fixed separator string, so changing that string
        // changes the stored format of all BillPrinted records.
        StringBuilder paragoan = new StringBuilder();
        for (String s : toPrint) {
            paragoan.append(s);
            paragoan.append("rtfdkerka3");
        }
        //Store from order to special BillPrintedHandler
        User user = PrefUtils.getLoggedUser();
        // With no logged-in user the record is kept under the name "Calculator".
        BillPrinted stat = user != null ? new BillPrinted(user.getName(), paragoan.toString(), totalString, false) : new BillPrinted("Calculator", paragoan.toString(), totalString, false);
        // This line is added after the stored copy is built, so the BillPrinted record never
        // contains it.
        toPrint.add(PrinterUtils.getLine("www.pokladnyprolidi.cz", billWidth));
        stat.setOther(otherCurrency);
        AppStorage.BillPrintedHandler.add(stat);

        //Vytiskni pocet uctenek
        if (PrefUtils.printTwiceBill()) {
            try {
                // The loop starts at 1, so a value N gives N-1 blank lines; for example "4" gives
                // 3. A value that does not parse adds none.
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                    toPrint.add("\n");
            } catch (Exception e) {

            }
            toPrint.add("blablablabla");
            // ArrayList.addAll copies the source through toArray before growing, so appending a
            // sublist of the same list is well defined. The copy leaves out the last two entries:
            // the marker and the entry just before it, which is the last padding line, or the web
            // line when no padding was added.
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
        }

        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                toPrint.add("\n");
        } catch (Exception e) {

        }


        PrinterService printerService = PrinterFactory.forBills();
        try {
            // Errors (not Exceptions) thrown while setting the drawer flag are ignored so the bill
            // still goes out.
            AOXPrinterService.setOpenDrawer(true);
        } catch (Error e) {
        }
        App.logToFile(String.valueOf(printerService));
        // An email address takes precedence over the printer: the bill is then mailed rather than
        // printed, and the last-bill copy is not saved. The address is used for one bill only.
        if (sEmail != null) {
            ((CalculatorActivity) CalculatorActivity.getContext()).sendEmailWithBill(sEmail, toPrint);
            sEmail = null;
        } else if (printerService != null) {
            List<String> diacriticless = new ArrayList<>();
            for (String s : toPrint) {
                // very long lines are passed through without conversion
                if (s.length() > 500) {
                    diacriticless.add(s);
                } else
                    diacriticless.add(diacriticless(s));
            }
            // The saved copy is the converted list, including the second copy when printing twice.
            PrefUtils.saveLastBill(diacriticless);
            App.logToFile(diacriticless.toString());
            printerService.print(diacriticless);
        }

        if (PrefUtils.isLogoutAfterConfirm()) {
            ((CalculatorActivity) CalculatorActivity.context).startActivity(new Intent(CalculatorActivity.context, InstallActivity.class));
        }
        // Runs whether or not anything was printed or mailed.
        PrefUtils.setItemsReturnActive(false);

        CalculatorActivity.dismistakeProgress();
    }

    /*
     * Method to print item cancel to order printer
     * */

    public static void printCancel(final BillItem mItem) {
        // Runs on its own thread; the caller does not wait and any exception ends only that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;
                Bill mBill = AppCache.BillHandler.getBill(mItem.getBillID());

                List<String> lines = new ArrayList<>();
                // ESC a n is the ESC/POS justification command.
                lines.add("\u001Ba" + "1");//Print CENTER


                int mWidth;
                // A configured width of 1 means the width comes from the order printer type.
                if (PrefUtils.getSirkaOrder() != 1) {
                    mWidth = PrefUtils.getSirkaOrder();
                } else {
                    mWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
                }

                //Date
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                        new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), mWidth));

                //Bill name
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_bill), mBill.getName(), mWidth) + ao4NewLine());

                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by),
                        PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());

                lines.add(App.getStr(R.string.cancel_cancel).toUpperCase() + ao4NewLine());

                //Create Headline
                lines.add(PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.print_price), mWidth) + ao4NewLine());

                StringBuilder divider = new StringBuilder();
                for (int i = 0; i < mWidth; i++) {
                    divider.append("-");
                }
                lines.add(divider.toString());

                // A space item prints nothing between the two dividers.
                if (!mItem.isSpace()) {
                    try {
                        if (mItem.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) {
                            // A positive price on demand is printed instead of the computed sum.
                            // The amount shown is amount + 0.5 × getmHalfPriceNew, so amount 2
                            // with value 1 shows 2.5.
                            lines.add(PrinterUtils.getLine(
                                    mItem.getAmount().add(BigDecimal.valueOf(0.5).multiply(mItem.getmHalfPriceNew())) + " x " +
                                            (mItem.ismHalfPriceNew() ? " 0.5" : "") + " x "
                                            + mItem.getPriceListItem().getNameOnBill(), mItem.getPriceOnDemand().toString(), mWidth) + ao4NewLine());
                        } else {
                            lines.add(PrinterUtils.getLine(
                                    mItem.getAmount().add(BigDecimal.valueOf(0.5).multiply(mItem.getmHalfPriceNew())) + " x " +
                                            (mItem.ismHalfPriceNew() ? " 0.5" : "") + " x "
                                            + mItem.getPriceListItem().getNameOnBill(), BillingUtils.getSumOfItemFormatted(mItem), mWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // Reached on any exception above, such as a null price on demand
                        // (compareTo on null throws); it prints the computed sum.
                        lines.add(PrinterUtils.getLine(
                                mItem.getAmount().add(BigDecimal.valueOf(0.5).multiply(mItem.getmHalfPriceNew())) + " x " +
                                        (!mItem.ismHalfPriceNew() ? "" : " 0.5") + " x "
                                        + mItem.getPriceListItem().getNameOnBill(), BillingUtils.getSumOfItemFormatted(mItem), mWidth) + ao4NewLine());
                    }
                }


                lines.add(divider.toString() + ao4NewLine());

                try {
                    // Cancels sent to the order printer use the order padding setting, not the
                    // bill one.
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++)
                        lines.add("\n");
                } catch (Exception e) {

                }
                //Send to device
                List<String> diacriticless = new ArrayList<>();

                // When no order printer is available, the cancel is dropped without notice.
                PrinterService printerService = PrinterFactory.forOrders();
                if (printerService != null) {
                    for (String s : lines) {
                        // Uses removeAccentsOld, unlike the bill paths, which use diacriticless.
                        diacriticless.add(PrinterUtils.removeAccentsOld(s));
                    }
                    printerService.print(diacriticless);
                }

            }
        }).start();
    }

    /*
     * Method to print items cancels to bill printer
     * */
    public static void printCancel(final List<CalculatorBillItems> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;
                List<String> lines = new ArrayList<>();
                lines.add("\u001Ba" + "1");//Print CENTER


                int mWidth;
                if (PrefUtils.getSirkaBill() != 1) {
                    mWidth = PrefUtils.getSirkaBill();
                } else {
                    mWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
                }

                //Date
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                        new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), mWidth));

                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by),
                        PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());

                lines.add(App.getStr(R.string.cancel_cancel).toUpperCase() + ao4NewLine());

                //Create Headline
                lines.add(PrinterUtils.getLine(App.getStr(R.string.item), App.getStr(R.string.print_price), mWidth) + ao4NewLine());

                StringBuilder divider = new StringBuilder();
                for (int i = 0; i < mWidth; i++) {
                    divider.append("-");
                }
                lines.add(divider.toString());

                for (CalculatorBillItems i : items) {
                    // Totals are formatted without rounding, so the printed value equals the
                    // stored total.
                    lines.add(PrinterUtils.getLine(i.getItem(), BillingUtils.convertWithoutRoundingBase(i.getTotal()), mWidth) + ao4NewLine());

                }


                lines.add(divider.toString() + ao4NewLine());

                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                        lines.add("\n");
                } catch (Exception e) {

                }
                //Send to device
                List<String> diacriticless = new ArrayList<>();

                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null) {
                    for (String s : lines) {
                        diacriticless.add(PrinterUtils.removeAccentsOld(s));
                    }
                    printerService.print(diacriticless);
                }

            }
        }).start();
    }

    public static void printShiftStats(final ShiftCloseStats stats) {
        printShiftStats(stats, null);
    }

    public static void printShiftStats(final ShiftCloseStats stats, final String textToEnd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;

                // Padding lines are appended to the list makeShiftStats returns.
                List<String> toPrint = makeShiftStats(stats, textToEnd);
                Log.d("toPrintUZAVIERKA", toPrint.toString());
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                        toPrint.add("\n");
                } catch (Exception e) {

                }
                //Send to device


                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null)
                    printerService.print(diacriticless(toPrint));
            }
        }).start();
    }

    public static void printEmptyInventory(final List<StorageItem> bad) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;
                // This replaces the shared static list, discarding any lines another flow has
                // already put in it.
                toPrint = new ArrayList<>();

                String line = PrinterUtils.getDivider(billWidth);
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.empty_inventory), "", billWidth));
                toPrint.add(line);
                for (StorageItem i : bad) {
                    toPrint.add(PrinterUtils.getLine(i.getName(), "_____", billWidth));
                }


                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                        toPrint.add("\n");
                } catch (Exception e) {

                }
                //Send to device


                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null)
                    printerService.print(diacriticless(toPrint));
            }
        }).start();

    }

    public static void printGroupTurnoverStats(final int mWorkShiftId, final User forUser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                // The turnover config is a comma-separated list of flags. This method reads
                // indexes 8 and 9, so fewer than 10 fields throws on this thread after the groups
                // are built.
                String[] daco = PrefUtils.getTurnoverConfig().split(",");
                int mWidth;
                if (PrefUtils.getSirkaBill() != 1) {
                    mWidth = PrefUtils.getSirkaBill();
                } else {
                    mWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }
                billActive = false;

                String divider = PrinterUtils.getDivider(mWidth);

                list.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), mWidth));

                try {
                    // Falls back to "Administrator" when no user is logged in or the lookup
                    // throws.
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());
                } catch (Exception e) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", mWidth) + ao4NewLine());

                }

                Map<Integer, List<TurnoverGroupsStats>> m = TransactionUtils.makeGroupturnOverStatsByWorkshift(mWorkShiftId, forUser);
                List<Integer> keys = new ArrayList<>(m.keySet());
                // Groups print in the map's key iteration order.
                for (int i = 0; i < keys.size(); i++) {

                    try {
                        // A group whose lookup throws or has no name is skipped whole, with no
                        // divider.
                        if (AppStorage.GroupTurnoverHandler.getById(keys.get(i)).getName() == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    list.add(divider + ao4NewLine());

                    try {
                        list.add(PrinterUtils.getLine(AppStorage.GroupTurnoverHandler.getById(keys.get(i)).getName(), "", mWidth) + ao4NewLine());
                    } catch (Exception e) {

                    }
                    // A stat line that fails to format is skipped; the rest of the group still
                    // prints.
                    for (TurnoverGroupsStats stats : m.get(keys.get(i))) {
                        try {
                            list.add(PrinterUtils.getLine(stats.getName(), BillingUtils.convert(stats.getNumber()), mWidth) + ao4NewLine());
                        } catch (Exception e) {

                        }
                    }
                }

                list.add(divider);

                WorkShift ws = AppStorage.WorkShiftHandler.getWorkShift(mWorkShiftId);
                //SHIFT PREFTs
                if (daco[8].equals("1")) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(ws.getStart()), mWidth) + ao4NewLine());
                }
                // The end time is printed only when it differs from DEFAULT_END_TIME.
                if (!ws.getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                    if (daco[9].equals("1")) {
                        list.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(ws.getEnd()), mWidth) + ao4NewLine());
                    }
                }

                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null)
                    printerService.print(diacriticless(list));

            }
        }).start();
    }

    public static void printGroupTurnoverStats(final Date from, final Date to, final User forUser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                // Only flag 0 (print date) is read here, so the config needs at least one field.
                String[] daco = PrefUtils.getTurnoverConfig().split(",");

                int mWidth;
                if (PrefUtils.getSirkaBill() != 1) {
                    mWidth = PrefUtils.getSirkaBill();
                } else {
                    mWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }
                billActive = false;

                String divider = PrinterUtils.getDivider(mWidth);

                list.add(PrinterUtils.getLine(PrefUtils.getBillHeader(), "", mWidth));
                list.add(divider);
                //pociatocne cislo
                if (PrefUtils.getPrintTurnoverNumber()) {
                    // The number printed is the value before the increment; 7 prints 7 and stores
                    // 8. Each printed report uses up one number.
                    list.add(PrinterUtils.getLine(App.getStr(R.string.turnover_number), String.valueOf(PrefUtils.getTurnoverNumber()), mWidth));
                    PrefUtils.setTurnoverNumber(PrefUtils.getTurnoverNumber() + 1);

                }

                if (daco[0].equals("1")) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), mWidth) + ao4NewLine());
                }
                try {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());
                } catch (Exception e) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", mWidth) + ao4NewLine());

                }

                Map<Integer, List<TurnoverGroupsStats>> m = TransactionUtils.makeGroupturnOverStatsByWorkshift(from, to, forUser);
                List<Integer> keys = new ArrayList<>(m.keySet());
                for (int i = 0; i < keys.size(); i++) {

                    try {
                        if (AppStorage.GroupTurnoverHandler.getById(keys.get(i)).getName() == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    list.add(divider + ao4NewLine());

                    try {
                        list.add(PrinterUtils.getLine(AppStorage.GroupTurnoverHandler.getById(keys.get(i)).getName(), "", mWidth) + ao4NewLine());
                    } catch (Exception e) {

                    }
                    for (TurnoverGroupsStats stats : m.get(keys.get(i))) {
                        try {
                            list.add(PrinterUtils.getLine(stats.getName(), BillingUtils.convert(stats.getNumber()), mWidth) + ao4NewLine());
                        } catch (Exception e) {

                        }
                    }
                }

                list.add(divider);
                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null)
                    printerService.print(diacriticless(list));

            }
        }).start();
    }


    public static void printShiftStats(final CalStatsEntity stats) {
        printShiftStats(stats, null, null);
    }

    public static void printShiftStats(final CalStatsEntity stats, final Date start, final Date end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;

                List<String> toPrint = makeShiftStats(stats, start, end);
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                        toPrint.add("\n");
                } catch (Exception e) {

                }
                toPrint.toString();
                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null)
                    printerService.print(diacriticless(toPrint));
            }
        }).start();
    }

    public static List<String> makeShiftStats(ShiftCloseStats stats) {
        return makeShiftStats(stats, null);
    }

}
