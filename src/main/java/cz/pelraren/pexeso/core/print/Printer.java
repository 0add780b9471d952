/*
 * Turns bills, kitchen orders, cancellations, pre-bills and shift or turnover statistics into
 * lists of text lines, and hands them to a PrinterService from PrinterFactory, to a waiter through
 * newAccepterHandler, or to an email or HTML bill. Each line is laid out by PrinterUtils.getLine
 * at a width taken from preferences, where a stored width of 1 means the width resolved from the
 * printer type. A bill builder (printBill or the five-argument printCalculationBill) fills shared
 * static state: toPrint, eet, billWidth, totalString, sBill, payments, idWaiterr, sEmail and
 * otherCurrency. When the builder sends an EET request online, it stops after queueing the
 * request. setFik, setFikCall, failEET and failEETCall then append to that same toPrint and store,
 * print and finish the bill, so they only make sense after a builder has filled the state. Offline
 * or without EET, the builder stores the BillPrinted record, prints the bill and finishes the
 * payment itself.
 */
package cz.pelraren.pexeso.core.print;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import cz.pelraren.pexeso.core.utils.EET;
import java.util.ArrayList;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import java.util.Date;
import java.util.List;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import android.content.Context;
import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.print.service.USBPrinterService;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import android.util.Log;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.print.service.AOXPrinterService;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import android.content.Intent;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import android.text.Html;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.newAccepterHandler;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import java.util.Map;
import cz.pelraren.pexeso.core.Entity.TurnoverGroupsStats;
import cz.pelraren.pexeso.core.Entity.CalStatsEntity;
import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import java.util.Comparator;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import java.text.DateFormat;
import cz.pelraren.pexeso.core.Entity.ItemStatEntity;
import java.util.Collections;
import cz.pelraren.pexeso.core.Entity.CalVatStats;
import cz.pelraren.pexeso.core.utils.preference.TypePrint;
import java.text.Normalizer;
import java.util.Set;

public class Printer {
    /**
     * Set true by the bill builders and printLastBill, and false by the order, cancellation,
     * margin and statistics paths. getPrinter returns it, so it tells which kind of job was
     * prepared most recently.
     */
    public static boolean billActive;
    /**
     * Column width of the bill being built. The builders set it, and setFik, setFikCall, failEET
     * and failEETCall reuse it for the lines they append, so those callbacks depend on a builder
     * having run first.
     */
    static int billWidth;
    /**
     * Evaluated once, when the class is loaded, and never reassigned. It decides whether
     * ao4NewLine adds a newline, and it keeps the inline logo off in the pre-bill paths.
     */
    private static boolean sAOX = PrinterUtils.isAOX();
    /**
     * Waiter id passed to printBill as mSent. When it is non-null, finished bills go to
     * solveSending instead of the printer, finishPayment receives true and the sections fragment
     * is redrawn.
     */
    private static String idWaiterr;
    /**
     * Activity cached by getBillContext. It starts null and is replaced whenever the running
     * instance is a different object.
     */
    private static Context billContext = null;
    /**
     * Email address of the calculator bill being built. Non-null forces a 48-column width and
     * sends the lines to CalculatorActivity.sendEmailWithBill instead of the printer. It is reset
     * to null after sending, so the next bill prints again.
     */
    private static String sEmail;
    /**
     * Formatted total of the last bill. It is stored in BillPrinted records, including those
     * created later by the EET callbacks.
     */
    static String totalString;
    /**
     * Bill last passed to printBill or printPredtisk. failEET and setFik name their BillPrinted
     * records after it.
     */
    static Bill sBill;
    /**
     * This field and the three below copy printBill's bill, items and paid sum, plus the time text
     * it printed. makeEmailBill reads them to build the HTML bill after printBill has moved on.
     */
    private static Bill sBillJAC;
    private static String sDateJac;
    private static List<BillItem> sItemsJAC;
    private static BigDecimal sPaidSumJAC;
    /**
     * API manager used for the last EET request. It is fetched from the activity each time a
     * request is sent.
     */
    static APICallManager mApiCallManager = null;
    /**
     * Shared line buffer of the bill in progress. Bill builders, pre-bill paths and
     * printEmptyInventory replace it, and the EET callbacks append to it.
     */
    static List<String> toPrint = new ArrayList<String>();
    /**
     * EET helper of the current bill. Each builder replaces it, and the callbacks read its BKP and
     * PKP codes again.
     */
    static EET eet = new EET();
    /**
     * Logo entries printed as a separate job before the bill when non-null. The builders reset it
     * to null, and only the Bluetooth branch of printPredtisk's generic layout fills it.
     */
    static List<String> logo = null;
    /**
     * Becomes true when any printed item's price list item is marked for EET. With the EET module
     * enabled, a bill without such an item is not registered.
     */
    static boolean stLeastOneEet = false;
    /**
     * Payment method set by setPayment. printBill calls equals on it once EET is used or JAC with
     * online-only EET is on, so it must be set before such a bill. The callbacks compare it with
     * ONLINE to choose between printing and the HTML bill.
     */
    static BillItem.PaymentMethod payments = null;
    /**
     * Other-currency flag of the last calculator bill. setFikCall and failEETCall copy it into
     * their BillPrinted records.
     */
    static boolean otherCurrency = false;


    /**
     * Reports billActive and changes nothing.
     */
    public static boolean getPrinter() {

        return billActive;

    }

    /**
     * Private, so the class is used only through its static members.
     */
    private Printer() {
        //not called
    }


    /**
     * The running activity is cached and refreshed whenever a different instance is running.
     */
    public static Context getBillContext() {
        if (billContext != PexesoActivity.getRunningInstance()) {
            billContext = PexesoActivity.getRunningInstance();
        }
        return billContext;
    }


    /**
     * Prints an order slip for items that all belong to one bill. The bill is looked up from the
     * first item, so an empty list throws. Items are listed from the end of the list backwards, a
     * copy is stored as a BillPrinted record, and the slip goes to the order printer when
     * isKitchen is true, otherwise to the bill printer.
     */
    public static void printOrder(List<BillItem> items, boolean isKitchen) {
        // Marks this job as a non-bill for getPrinter.
        billActive = false;
        List<String> pColumns = new ArrayList<String>();
        Bill bill = AppCache.BillHandler.getBill(items.get(0).getBillID());
        // A stored order width of 1 means automatic: the width comes from the order printer type.
        // Any other stored value is used as is, so a stored 42 gives 42 columns.
        int columnWidth = PrefUtils.getSirkaOrder() == 1 ? PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders()) : PrefUtils.getSirkaOrder();
        // The date line shows the current device time, not the bill's creation time.
        pColumns.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), columnWidth));
        try {
            // When the order size preference is the string "3", a fixed prefix string is put
            // before this line and before every item and note line. A failure here only drops the
            // bill name line.
            pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), columnWidth) + ao4NewLine());
        } catch (Exception e) {

        }
        // Without a logged user the committed-by field is printed empty instead of failing.
        pColumns.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser() == null ? "" : PrefUtils.getLoggedUser().getName(), columnWidth) + ao4NewLine());
        // The bill note is skipped when it is null, empty or equal to the literal text "note".
        if (!(bill.getNOTE() == null || bill.getNOTE().isEmpty() || bill.getNOTE().equals("note")))
            pColumns.add(PrinterUtils.getLine(App.getStr(R.string.note), bill.getNOTE(), columnWidth) + ao4NewLine());

        // Heading line: amount and name on the left, the note_hint label on the right.
        pColumns.add(PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.note_hint), columnWidth) + ao4NewLine());
        // The separator is exactly columnWidth dashes. It frames the item list and is printed in
        // place of spacer items.
        StringBuilder separator = new StringBuilder();
        for (int i = 0; i < columnWidth; i++) {
            separator.append("-");
        }

        pColumns.add(separator.toString() + ao4NewLine());
        // Walks from the last element to the first, so the slip shows items in reverse list order.
        for (int i = items.size() - 1; i >= 0; i--) {
            BillItem nextItem = items.get(i);
            // A spacer item prints only a separator line; its amounts and note are ignored.
            if (nextItem.isSpace()) {
                pColumns.add(separator.toString() + ao4NewLine());
                continue;
            }
            // Price list entry looked up once per item; it supplies the printed name.
            PriceListItem nextPriceItem = AppCache.PriceListItemHandler.getItem(nextItem.getPriceListItemID());
            // A zero whole amount prints no whole-amount line. The half-portion check below still
            // runs, so an item with only half portions prints just its half line.
            if (nextItem.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                //returned item
                if (PrefUtils.getItemsReturnActive()) {
                    // In return mode the amount gets a leading minus, followed by " x  " and the
                    // item's bill name. The item note, if present, follows as its own line, passed
                    // as getLine's second argument with an empty first one.
                    pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("-" + nextItem.getAmount() + " x  " + nextPriceItem.getNameOnBill(), "", columnWidth) + ao4NewLine());
                    if (nextItem.getNote() != null && !nextItem.getNote().isEmpty()) {
                        pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("", nextItem.getNote(), columnWidth) + ao4NewLine());
                    }
                } else {
                    // Outside return mode the amount gets a leading space instead of the minus.
                    pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine(" " + nextItem.getAmount() + " x " + nextPriceItem.getNameOnBill(), "",
                            columnWidth) + ao4NewLine());
                    if (nextItem.getNote() != null && !nextItem.getNote().isEmpty()) {
                        pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("", nextItem.getNote(), columnWidth) + ao4NewLine());
                    }
                }
            }
            // getmHalfPriceNew counts half portions: 3 of them print as "3 x 0.5" before the name.
            // In return mode the line gets a minus and the note is repeated under it; outside
            // return mode the half line has no note.
            if (nextItem.getmHalfPriceNew().compareTo(BigDecimal.ZERO) > 0) {
                if (PrefUtils.getItemsReturnActive()) {
                    pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("-" + nextItem.getmHalfPriceNew() + " x 0.5 " + nextPriceItem.getNameOnBill(), "", columnWidth) + ao4NewLine());
                    if (nextItem.getNote() != null && !nextItem.getNote().isEmpty()) {
                        pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("", nextItem.getNote(), columnWidth) + ao4NewLine());
                    }

                } else {
                    pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine(" " + nextItem.getmHalfPriceNew() + " x 0.5 " + nextPriceItem.getNameOnBill(), "", columnWidth) + ao4NewLine());
                }
            }
        }
        // Closing separator. Every entry up to here goes into the stored record.
        pColumns.add(separator.toString() + ao4NewLine());
        BillPrinted billPrinted = null;
        // The stored copy is stripped with removeAccentsOld, while the printed lines later go
        // through diacriticless.
        List<String> columnsWithoutAccents = new ArrayList<>();
        for (int i = 0; i < pColumns.size(); i++) {
            columnsWithoutAccents.add(PrinterUtils.removeAccentsOld(pColumns.get(i)));
        }
        try {
            // The record is named after the bill, with total "0" and the flag true. If
            // construction throws, billPrinted stays null.
            billPrinted = new BillPrinted(bill.getName(), columnsWithoutAccents, "0", true);
        } catch (Exception e) {

        }

        // Added after the record was built, so the stored copy does not contain this gap.
        pColumns.add("\n\n");
        AppStorage.BillPrintedHandler.add(billPrinted);

        // Second copy. getOdsazeniOrder gives a feed count n, and n - 1 newlines are added. The
        // copy is every entry except the last two, so with "3" the two new newlines are left out
        // and the copy runs up to and including the "\n\n" gap. A non-numeric setting throws
        // NumberFormatException, which is caught, so no feed is added.
        if (PrefUtils.printTwiceOrder()) {
            try {

                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                    pColumns.add("\n");
                }
            } catch (Exception e) {

            }
            // second copy of the order
            pColumns.addAll(pColumns.subList(0, pColumns.size() - 2));
        }
        try {

            // Trailing feed after the last copy, again n - 1 newlines for a setting of n. A
            // setting of "1" or less adds none.
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                pColumns.add("\n");
            }
        } catch (Exception e) {

        }
        // With no service configured, nothing is printed and the last order is not saved.
        PrinterService service = isKitchen ? PrinterFactory.forOrders() : PrinterFactory.forBills();
        if (service != null) {
            // The saved copy lets printLastOrder reprint exactly these lines later.
            PrefUtils.saveLastOrder(diacriticless(pColumns));
            service.print(diacriticless(pColumns));
        }
    }

    /**
     * Builds the entry list for a fiscal printer instead of printing. Each item adds seven
     * entries: name, line total, VAT letter, amount, unit price, unit name and discount. One
     * payment-method entry, taken from the first item, closes the list, so an empty item list
     * throws there.
     */
    public static List<String> printFiskalBill(Bill side, List<BillItem> billItems, BigDecimal mCurrentRoundSettings) {
        List<String> strings = new ArrayList<>();

        // Sets billActive to false before the list is built.
        billActive = false;

        // All VAT rates are loaded once, then searched for each item by id.
        List<VAT> vats = AppStorage.VATHandler.getAll();

        for (int i = 0; i <= billItems.size() - 1; i++) {
            strings.add(billItems.get(i).getPriceListItem().getNameOnBill());
            // The line total is computed in double and turned into text, so 1.5 times 25 gives
            // "37.5".
            strings.add(String.valueOf(billItems.get(i).getPriceListItem().getPrice().doubleValue() * billItems.get(i).getAmount().doubleValue()));
            billItems.get(i).getPriceListItem();
            PriceListItem item = billItems.get(i).getPriceListItem();
            int vatid = item.getVatID();
            String VAT = "";
            // Linear search; the first rate with the item's VAT id wins, and when no rate matches,
            // VAT stays unmatched.
            for (int a = 0; a <= vats.size() - 1; a++) {
                if (vatid == vats.get(a).getId()) {
                    vats.get(a).getVat().doubleValue();
                    VAT = String.valueOf(vats.get(a).getVat().doubleValue());
                    break;
                }
            }


            // Letters are chosen from the text of the rate's double value: 0 gives C, 10 gives B
            // and 20 gives A. Any other rate, such as 15 ("15.0"), or an unmatched rate falls to
            // the default and also gives A.
            switch (VAT) {

                case "0":
                case "0.0":
                    strings.add("C");
                    break;
                case "10":
                case "10.0":
                    strings.add("B");
                    break;
                case "20":
                case "20.0":
                    strings.add("A");
                    break;
                default:
                    strings.add("A");
                    break;
            }

            // Amount, unit price and discount are double strings too, so an amount of 2 becomes
            // "2.0".
            strings.add(String.valueOf(billItems.get(i).getAmount().doubleValue()));
            strings.add(String.valueOf(billItems.get(i).getPriceListItem().getPrice().doubleValue()));
            strings.add(App.getContext().getResources().getString(R.string.unit));
            strings.add(String.valueOf(billItems.get(i).getDiscount().doubleValue()));


        }


        // The payment method comes from the first item, so one method is assumed for the whole
        // list.
        strings.add(PrinterUtils.resolvePaymentMethod(billItems.get(0)));

        return strings;
    }
    /**
     * Prints a calculator bill on a new thread, in one of two layouts chosen by printer: STAR
     * Bluetooth or mPOP, or everything else. It numbers and saves the bill, adds the VAT summary
     * and the EET codes, and then takes one of two routes. Online EET queues the request and
     * stops, leaving storing and printing to setFikCall or failEETCall. Otherwise it stores a
     * BillPrinted record, prints or emails the bill and calls CalculatorFragment.finnishPayment.
     */
    public static void printCalculationBill(final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum, String email, final boolean otherCurrencyG) {

        // Set on the caller's thread before the worker starts. The worker and the later callbacks
        // read it and clear it after emailing.
        sEmail = email;
        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {

                // Each job resets the shared bill state, so the callbacks see only this bill:
                // other-currency flag, line list, EET helper and logo.
                otherCurrency = otherCurrencyG;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                toPrint = new ArrayList<>();
                // Marks the job as a bill for getPrinter.
                billActive = true;
                // Customer looked up by the bill's customer id. A null result prints no customer
                // line.
                Zakaznik zakaznik = AppStorage.getZakaznik(biill.getCustomerId());
                boolean mpop = false;

                // mPOP detection runs only for USB printers; an exception keeps the flag false.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        mpop = USBPrinterService.isMpop();
                    } catch (Exception e) {

                    }
                }

                // Java groups this as (Bluetooth and a STAR name) or mPOP, so an mPOP printer
                // takes this layout whatever its name.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR") || mpop) {
                    // A width of 1 means automatic, resolved from the bill printer type. Any other
                    // stored width is used directly.
                    if (PrefUtils.getSirkaBill() != 1) {
                        billWidth = PrefUtils.getSirkaBill();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    // An emailed bill is 48 columns in this builder, so a stored 32 becomes 48.
                    if (sEmail != null) {
                        billWidth = 48;
                    }

                    // Divider line for the chosen width, reused around the customer block and the
                    // item list.
                    String divider = PrinterUtils.getDivider(billWidth);

                    StringBuilder billText = new StringBuilder();

                    if (PrefUtils.printLogo() && !sAOX && PrefUtils.getPrinterTypeBills() != PrinterType.SUNMIV2) {

                        PrinterType printerType = PrefUtils.getPrinterTypeBills();

                        if (printerType == PrinterType.CITAQV1) {

                        } else {

                        }
                    }
                    // The header text from preferences goes out as a raw entry, not through
                    // getLine.
                    toPrint.add(PrefUtils.getBillHeader());

                    toPrint.add(divider);

                    // Customer address, phone and note come from IntentUtils at index pos, only
                    // when IntentUtils.active is set and pos is not -1. Each field is checked for
                    // null separately.
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null &&
                        IntentUtils.pos != -1) {
                            if (IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress),
                                        IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n"," "),
                                        billWidth) + ao4NewLine());
                            }
                    }
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null &&
                            IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone),
                                    IntentUtils.zakaznik_phone.get(IntentUtils.pos),billWidth)+ao4NewLine());
                        }
                    }
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null &&
                            IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint),
                                    IntentUtils.zakaznik_note.get(IntentUtils.pos),billWidth)+ao4NewLine());
                        }
                    }

                    toPrint.add(divider);

                    // With EET in use every bill is numbered; without it, only when number lines
                    // are allowed. The current counter is printed, written into the bill's
                    // mBillLine and saved, and then the counter advances. Example: counter 57
                    // prints 57, stores "57" and leaves 58.
                    if (PrefUtils.isEetUse()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                        biill.setmBillLine(String.valueOf(PrefUtils.getNumberLine()));
                        AppStorage.CalculatorHandler.createOrUpdateBill(biill);
                        PrefUtils.setNumberLine(PrefUtils.getNumberLine()+1);

                    } else {
                        if (PrefUtils.isNumberLineAllow()) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                            biill.setmBillLine(String.valueOf(PrefUtils.getNumberLine()));
                            AppStorage.CalculatorHandler.createOrUpdateBill(biill);
                            PrefUtils.setNumberLine(PrefUtils.getNumberLine()+1);
                        }
                    }

                    try {
                        // The toolbar shows the next number, 58 in the example. A failure here is
                        // ignored.
                        CalculatorActivity.makeToolbarTitle(String.valueOf(PrefUtils.getNumberLine()));
                    } catch (Exception e) {

                    }
                    // The DIC lines default to the preference value, and a proved logged user
                    // replaces both with its own DIC and DIC pov.
                    User user = PrefUtils.getLoggedUser();

                    String dic = PrefUtils.getDIC();
                    String dic_pov = PrefUtils.getDIC();

                    if (user!= null) {
                        if (user.isProved()) {
                            dic = user.getDic();
                            dic_pov = user.getDicPov();
                        }
                    }

                    // Branch and counter identifiers from the EET preferences, printed as text.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));

                    // The ICO line is printed only for a logged user with a non-empty ICO.
                    if (user != null && user.getIco().length() > 0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.ico), "" + user.getIco(), billWidth));
                    }
                    // The second DIC line is printed only when the two values differ.
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dic_pov)) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dic_pov, billWidth) + ao4NewLine());
                        }
                    }



                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), billWidth));

                    // An empty server name is printed when nobody is logged in.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), user == null ? "" : user.getName(), billWidth));

                    // A storno bill gets the returns label line.
                    if (biill.isStorno()) {
                        toPrint.add(PrinterUtils.getLine( App.getStr(R.string.returns),"",billWidth));
                    }

                    if (zakaznik != null) {
                        toPrint.add(PrinterUtils.getLine( App.getStr(R.string.customer2),zakaznik.getJmeno() +
                                " " + zakaznik.getPrijmeni(),billWidth));
                    }

                    // Column heading printed only for VAT payers.
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }

                    toPrint.add(divider);
                    // Each item prints two lines. With a known rate, a VAT payer's first line
                    // shows only the rate name, because the ternary takes the whole concatenation
                    // as its else part, while a non-payer sees a space plus the item text. The
                    // second line shows the note and the total, followed by the rate's tax id.
                    for (CalculatorBillItems a : billItems) {
                        VAT vat = AppStorage.VATHandler.getVAT(a.getIdVat());
                        if (vat != null) {
                            // The item text uses the currency type when the bill itself is marked
                            // other-currency. The total on the next line follows the
                            // otherCurrencyG argument instead.
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? vat.getName() : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0) + " " + vat.getIdTax(), billWidth));
                        } else {
                            // Without a known rate, a payer sees "item " and a non-payer a space
                            // plus the item text, and the total has no tax id.
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? "item " : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth));
                        }
                    }

                    toPrint.add(divider);

                    billText.setLength(0);

                    // The total is formatted with convert in the chosen currency. The cash change
                    // below is computed from this text, parsed back, rather than from the sum.
                    String totalPrice = BillingUtils.convert(sum, otherCurrencyG ? biill.getOtherCurrencyType() : 0);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalPrice, billWidth));
                    // Payment method resolved from the bill's own method.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth));

                    // Tickets: when part of the bill was paid with tickets, the remainder is
                    // printed as cash or card, followed by the ticket amount. Example: total 300
                    // with 100 in tickets, paid in cash, prints cash 200 and tickets 100. Tickets
                    // covering the whole total print only the ticket line.
                    if(biill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0){

                        if(biill.getPaidWithTickets().compareTo(biill.getTotalSum()) < 0){
                            if(biill.getPaymentMethod() == PaymentMethod.CASH){
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.cash_payment), BillingUtils.convert3(biill.getTotalSum().subtract(biill.getPaidWithTickets()),false), billWidth) + ao4NewLine());
                            } else if(biill.getPaymentMethod() == PaymentMethod.CARD){
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card_payment), BillingUtils.convert3(biill.getTotalSum().subtract(biill.getPaidWithTickets()),false), billWidth) + ao4NewLine());
                            }
                        }
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.ticket_payment), BillingUtils.convert3(biill.getPaidWithTickets(),false), billWidth) + ao4NewLine());
                    }

                    // Cash only: the paid and returned lines use PayFragment.mGiven2, the amount
                    // handed over.
                    if (biill.getPaymentMethod() == PaymentMethod.CASH) {


                        // The printed total is parsed back with its currency symbol removed, so
                        // the change is computed from the same figure printed above.
                        BigDecimal totalPrice2 = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalPrice));
                        BigDecimal mPayed = BigDecimal.ZERO;

                        if (PayFragment.mPaidPrice2 != null) {

                            if (PayFragment.mPaidPrice2.length() == 0) {


                            } else {
                                mPayed = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                            }
                        }

                        // Storno bills print no paid or change lines. Otherwise paid is the given
                        // amount minus tickets, and change is the given amount minus the total.
                        // Example: given 500, total 320, no tickets prints paid 500 and returned
                        // 180.
                        if (!biill.isStorno() ) {

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convertWithoutRoundingBase(PayFragment.mGiven2.subtract(biill.getPaidWithTickets())), billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(PayFragment.mGiven2.subtract(totalPrice2)), billWidth));
                        }
                        // The typed paid text is cleared after each cash bill of this layout.
                        PayFragment.mPaidPrice2 ="";
                    }
                    // Blank spacer line of the bill width.
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));

                    BigDecimal totalVATOverall = BigDecimal.ZERO;

                    // The VAT summary is printed only for VAT payers; others get a single
                    // not_vat_payer line.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal totalVAT = BigDecimal.ZERO;
                            BigDecimal totalBase = BigDecimal.ZERO;
                            for (CalculatorBillItems a : billItems) {
                                // Item totals are summed per VAT rate, and the tax is the item
                                // total times the rate's coefficient. The base is printed as total
                                // minus tax, so item totals are treated as tax-inclusive. Example:
                                // total 121 and coefficient 0.1736 give tax 21.0056, printed as
                                // 21.01 (the currency's decimals), and base 99.99.
                                if (a.getIdVat() == vat.getId()) {
                                    BigDecimal vatPercent = vat.getCoefficient();
                                    BigDecimal total = a.getTotal();
                                    totalVAT = totalVAT.add(total.multiply(vatPercent));
                                    totalBase = totalBase.add(total);
                                }
                            }
                            // A rate whose matching items sum to zero prints nothing.
                            if (!BigDecimal.ZERO.equals(totalBase)) {
                                // The tax is rounded by the currency's rule before both lines are
                                // built. The base is the unrounded gross minus that printed tax.
                                totalVAT = BillingUtils.roundWithoutRounding(totalVAT, otherCurrencyG ? biill.getOtherCurrencyType() : 0);
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " +
                                                BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(),
                                        BillingUtils.convert(totalVAT,otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth));
                               toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " +
                                                BillingUtils.convertPercent(vat.getVat()) + ": ",
                                        BillingUtils.convert(totalBase.subtract(totalVAT),otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth));
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }


                    // Footer from preferences, followed by one blank entry, or two when a logo is
                    // enabled.
                    toPrint.add(PrefUtils.getBillFooter());

                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    // Stays null when EET is off, not included, or skipped for a card payment.
                    Eet eet2 = null;

                    // An EET record is made when EET is in use and included for this bill, unless
                    // isCardInclude is set and the bill is paid by card. The helper's BKP code is
                    // printed right away.
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {

                        } else {
                            eet2 = eet.makeSoapFromListBillItemsCall(billItems, otherCurrencyG ? biill.getOtherCurrencyType() : 0);
                            toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), billWidth));
                            toPrint.add("\n");
                        }
                    }

                    // Online, under the same conditions, the envelope is posted through the
                    // activity's API manager and this builder ends here, without storing, printing
                    // or finishing the payment. setFikCall and failEETCall work on the same shared
                    // toPrint and carry out those steps.
                    if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude()
                            && !(PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {

                        } else {
                            // online: send the EET record right away
                            mApiCallManager = CalculatorActivity.getmAPICallManager();
                            // Built from the envelope and production flag of the record made
                            // above.
                            PostEET postEET = new PostEET(eet2.getEnvelope(), eet2.isProduction());

                            mApiCallManager.executeTask(postEET, (CalculatorActivity) CalculatorActivity.getContext());
                        }
                    } else {
                        // Offline or without EET. When a record was made, the PKP code and the
                        // offline notice are printed and the activity is asked to check EET. The
                        // bill is then stored, printed and finished here.
                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                            if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {

                            } else {
                                toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                                try {
                                    CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                                    ca.checkEET();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        BillPrinted b;

                        // Every line is followed by BillPrinted.LINE_SEPARATOR.
                        // storedCalculationBill splits on the same separator to rebuild the lines
                        // for a copy.
                        StringBuilder stored = new StringBuilder();
                        for (String line : toPrint) {
                            stored.append(line).append(BillPrinted.LINE_SEPARATOR);
                        }

                        // The record is named by the bill number when someone is logged in,
                        // otherwise by the fixed label "Calculator".
                        if (PrefUtils.getLoggedUser() != null) {
                            // The stored text is every line followed by the line separator. It is
                            // taken before the two vendor lines and any second copy
                            // are appended, so neither is stored.
                            b = new BillPrinted(biill.getmBillLine(), stored.toString(), totalPrice, false);
                        } else {
                            b = new BillPrinted("Calculator", stored.toString(), totalPrice, false);
                        }
                        // The vendor lines go to the printout only, not into the stored record.
                        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                        toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));

                        // The other-currency flag is stored with the record.
                        b.setOther(otherCurrencyG);
                        AppStorage.BillPrintedHandler.add(b);

                        //printjem to 2x
                        if (PrefUtils.printTwiceBill()) {

                            // Feed before the second copy: n - 1 newlines for a setting of n. An
                            // unparsable setting adds none.
                            try {
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            } catch (Exception e) {

                            }
                            // The marker entry stays in the list between the two copies. The copy
                            // leaves out the marker and the entry just before it, so with a
                            // setting of "3" (two newlines) the copy holds the bill, the vendor
                            // lines and one newline.
                            toPrint.add("blablablabla");
                            List<String> first = toPrint.subList(0, toPrint.size() - 2);
                            toPrint.addAll(first);
                        }
                        // Trailing feed after the last copy.
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        } catch (Exception e) {

                        }

                        // Bill printer service, or null when none is configured; in that case only
                        // the email route can still send the bill.
                        PrinterService printer = PrinterFactory.forBills();

                        try {
                            // Asks the AOX service to open the cash drawer. Only an Error is
                            // caught here, so an Exception from this call propagates.
                            AOXPrinterService.setOpenDrawer(true);
                        } catch (Error ee) {

                        }

                        // Logs which service was chosen.
                        App.logToFile(String.valueOf(printer));

                        // Email takes priority over printing. sEmail is cleared so the next bill
                        // prints again.
                        if(sEmail != null){
                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                            ca.sendEmailWithBill(sEmail, toPrint);
                            sEmail = null;
                        } else if (printer != null) {
                            List<String> mPrintOut = new ArrayList<>();

                            // Entries longer than 500 characters pass through unchanged; all
                            // others lose their diacritics before printing.
                            for (String item : toPrint) {
                                if (item.length() > 500) {
                                    mPrintOut.add(item);
                                } else {
                                    mPrintOut.add(diacriticless(item));
                                }
                            }
                            //uloží jej pro tisk odblokovaný
                            PrefUtils.saveLastBill(mPrintOut);
                            App.logToFile(mPrintOut.toString());

                            printer.print(mPrintOut);
                        }

                        // With logout after confirm set, InstallActivity is started from the
                        // calculator context.
                        if (PrefUtils.isLogoutAfterConfirm()) {

                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.context;
                            ca.startActivity(new Intent(CalculatorActivity.context,InstallActivity.class));

                        }

                        // Per-bill switches are restored: EET inclusion back on, item returns off.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);

                            // With EET in use, the activity re-checks EET and its progress
                            // indicator is dismissed.
                            if (PrefUtils.isEetUse()) {
                                CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                                ca.checkEET();
                                ca.dismistakeProgress();
                            }
                        // Ends the payment in the calculator fragment.
                        CalculatorFragment.finnishPayment();

                    }
                } else {
                    // Generic layout. It follows the same steps, but appends ao4NewLine to most
                    // lines, prints the DIC lines before the bill number, and rounds the total by
                    // payment method and currency.
                    if (PrefUtils.getSirkaBill() != 1) {
                        billWidth = PrefUtils.getSirkaBill();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    // Email forces 48 columns here too.
                    if (sEmail != null) {
                        billWidth = 48;
                    }

                    String divider = PrinterUtils.getDivider(billWidth);

                    StringBuilder billText = new StringBuilder();

                    if (PrefUtils.printLogo() && !sAOX && PrefUtils.getPrinterTypeBills() != PrinterType.SUNMIV2) {

                        PrinterType printerType = PrefUtils.getPrinterTypeBills();

                        if (printerType == PrinterType.CITAQV1) {

                        } else {

                        }
                    }

                    // prov and pov start as the preference DIC, and a proved user replaces them
                    // with its own values.
                    String prov = PrefUtils.getDIC();
                    String pov = PrefUtils.getDIC();

                    User user = PrefUtils.getLoggedUser();
                    if (user!= null) {
                        if (user.isProved()) {
                            prov = user.getDic();
                            pov = user.getDicPov();
                        }
                    }

                    // The header goes through getLine in this layout, unlike the STAR layout,
                    // which adds it raw.
                    toPrint.add(PrinterUtils.getLine(PrefUtils.getBillHeader(), "", billWidth));

                    toPrint.add(divider);

                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null &&
                            IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress),
                                    IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n"," "),
                                    billWidth) + ao4NewLine());
                        }
                    }
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null &&
                            IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone),
                                    IntentUtils.zakaznik_phone.get(IntentUtils.pos),billWidth)+ao4NewLine());
                        }
                    }
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null &&
                            IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint),
                                    IntentUtils.zakaznik_note.get(IntentUtils.pos),billWidth)+ao4NewLine());
                        }
                    }
                    toPrint.add(divider + ao4NewLine());


                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() +"", billWidth));

                    if (PrefUtils.isShowDIC()) {

                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":",prov, billWidth) + ao4NewLine());
                        if(!prov.equals(pov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov)+ ":",pov, billWidth) + ao4NewLine());
                    }

                    // Same numbering rule as the other layout: counter 57 prints 57, is saved on
                    // the bill and leaves 58.
                    if (PrefUtils.isEetUse()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                        biill.setmBillLine(String.valueOf(PrefUtils.getNumberLine()));
                        AppStorage.CalculatorHandler.createOrUpdateBill(biill);
                        PrefUtils.setNumberLine(PrefUtils.getNumberLine()+1);

                    } else {
                        if (PrefUtils.isNumberLineAllow()) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                            biill.setmBillLine(String.valueOf(PrefUtils.getNumberLine()));
                            AppStorage.CalculatorHandler.createOrUpdateBill(biill);
                            PrefUtils.setNumberLine(PrefUtils.getNumberLine()+1);
                        }
                    }

                    try {
                        CalculatorActivity.makeToolbarTitle(String.valueOf(PrefUtils.getNumberLine()));
                    } catch (Exception e) {

                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), billWidth));

                    // The server name needs a logged user; without one the exception is printed
                    // and the line is skipped.
                    try {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth)
                                + ao4NewLine());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (biill.isStorno()) {
                        toPrint.add(PrinterUtils.getLine( App.getStr(R.string.returns),"",billWidth ) );
                    }

                    if (zakaznik != null) {
                        toPrint.add(PrinterUtils.getLine( App.getStr(R.string.customer2),zakaznik.getJmeno() +
                                " " + zakaznik.getPrijmeni(),billWidth));
                    }

                    // This layout uses the print_amount_name_vat2 heading.
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat2), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }

                    toPrint.add(divider + ao4NewLine());
                    for (CalculatorBillItems a : billItems) {
                        // When the VAT id cannot be read it stays 0, and 0 is then looked up like
                        // any other id.
                        int vatGetId = 0;
                        try {
                            vatGetId = a.getIdVat();
                        } catch (Exception e) {

                        }
                        VAT vat = AppStorage.VATHandler.getVAT(vatGetId);
                        if (vat != null) {
                            // With a known rate, payers see the rate name plus the item text, and
                            // non-payers a space plus the item text. The item's currency type
                            // follows otherCurrencyG for payers and the bill's own flag for
                            // non-payers.
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? vat.getName() + " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), otherCurrencyG ? biill.getOtherCurrencyType() : 0) : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), "", billWidth) + ao4NewLine());
                            // Second line: note on the left and total on the right, without a tax
                            // id in this layout.
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                        } else {
                            // Without a known rate, both cases print a space plus the item text.
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), otherCurrencyG ? biill.getOtherCurrencyType() : 0) : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                        }
                    }

                    toPrint.add(divider + ao4NewLine());

                    billText.setLength(0);

                    // Non-card sums are scaled before formatting. The main currency uses
                    // getRoundingDigits and getRoundingMode, other-currency type 1 uses the Sec
                    // settings, and any other type uses the Third settings. Example: 123.46 with 0
                    // digits and HALF_UP becomes 123.
                    BigDecimal total = BigDecimal.ZERO;

                    // card payments are not rounded
                    totalString = BillingUtils.convertWithoutRounding(biill.getPaymentMethod() != PaymentMethod.CARD ? (otherCurrencyG ? (biill.getOtherCurrencyType() == 1 ? sum.setScale(PrefUtils.getRoundingDigitsSec(),PrefUtils.getRoundingModeSec()) : sum.setScale(PrefUtils.getRoundingDigitsSecThird(),PrefUtils.getRoundingModeThird()) ) : sum.setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode())) : sum, otherCurrencyG ? biill.getOtherCurrencyType() : 0);

                    // The payment method comes before the total in this layout.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),  PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth) + ao4NewLine());

                    // Null-guarded here. The ticket split follows the same rule as in the other
                    // layout.
                    if(biill.getPaidWithTickets() != null){
                        if(biill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0){
                            if(biill.getPaidWithTickets().compareTo(biill.getTotalSum()) < 0){
                                if(biill.getPaymentMethod() == PaymentMethod.CASH){
                                    toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.cash_payment), BillingUtils.convert3(biill.getTotalSum().subtract(biill.getPaidWithTickets()),false), billWidth) + ao4NewLine());
                                } else if(biill.getPaymentMethod() == PaymentMethod.CARD){
                                    toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card_payment), BillingUtils.convert3(biill.getTotalSum().subtract(biill.getPaidWithTickets()),false), billWidth) + ao4NewLine());
                                }
                            }
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.ticket_payment), BillingUtils.convert3(biill.getPaidWithTickets(),false), billWidth) + ao4NewLine());
                        }
                    }



                    // The rounded total string is both printed and later stored in the record.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());

                    if (biill.getPaymentMethod() == PaymentMethod.CASH) {

                        // The cash change uses the rounded total, parsed back from totalString.
                        BigDecimal totalPrice2 = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalString));
                        BigDecimal mPayed = BigDecimal.ZERO;

                        if (PayFragment.mPaidPrice2 != null) {

                            if (PayFragment.mPaidPrice2.length() == 0) {


                            } else {
                                mPayed = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                            }
                        }



                        // When nothing was handed over, the given amount defaults to the total, so
                        // the change prints 0. The == test matches the BigDecimal.ZERO instance
                        // that the reset below assigns. Example: total 250 and given 300 print
                        // paid 300 and returned 50.
                        if (!biill.isStorno()) {
                            if (PayFragment.mGiven2 == BigDecimal.ZERO || PayFragment.mGiven2 == null) {
                                PayFragment.mGiven2 = totalPrice2;
                            }

                            if (!biill.isStorno()) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convertWithoutRoundingBase(PayFragment.mGiven2.subtract(biill.getPaidWithTickets())), billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(PayFragment.mGiven2.subtract(totalPrice2)), billWidth));
                            }
                        }
                    }
                    // Both payment fields are cleared after every bill, so the next bill starts
                    // without a paid or given amount.
                    PayFragment.mPaidPrice2 ="";
                    PayFragment.mGiven2 = BigDecimal.ZERO;
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

                    BigDecimal totalVATOverall = BigDecimal.ZERO;

                    // VAT summary per rate, built like the STAR layout's.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal totalVAT = BigDecimal.ZERO;
                            BigDecimal totalBase = BigDecimal.ZERO;
                            for (CalculatorBillItems a : billItems) {
                                // Item totals are summed per VAT rate, and the tax is the item
                                // total times the rate's coefficient. The base is printed as total
                                // minus tax, so item totals are treated as tax-inclusive. Example:
                                // total 121 and coefficient 0.1736 give tax 21.0056, printed as
                                // 21.01 (the currency's decimals), and base 99.99.
                                if (a.getIdVat() == vat.getId()) {
                                    BigDecimal vatPercent = vat.getCoefficient();
                                    BigDecimal to = a.getTotal();
                                    totalVAT = totalVAT.add(to.multiply(vatPercent));
                                    totalBase = totalBase.add(to);
                                }
                            }
                            if (!BigDecimal.ZERO.equals(totalBase)) {
                                // The tax is rounded by currency as above. Both figures use
                                // convertWithoutRoundingBase, and the labels carry no tax id.
                                totalVAT = BillingUtils.roundWithoutRounding(totalVAT, otherCurrencyG ? biill.getOtherCurrencyType() : 0);
                                toPrint.add(
                                        PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " +
                                                        BillingUtils.convertPercent(vat.getVat()) + ": ",
                                                BillingUtils.convertWithoutRoundingBase(totalVAT,otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth)
                                                + ao4NewLine()
                                );

                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " +
                                                        BillingUtils.convertPercent(vat.getVat()) + ": ",
                                                BillingUtils.convertWithoutRoundingBase(totalBase.subtract(totalVAT),otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth)
                                                + ao4NewLine()
                                );

                            }
                        }
                    } else {
                        // Non-payers get the not_vat_payer line with the AOX newline.
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }


                    // Footer from preferences, followed by one blank entry, or two with a logo.
                    toPrint.add(PrefUtils.getBillFooter());

                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    Eet eet2 = null;

                    // Same EET record rule as the other layout: no record when isCardInclude is
                    // set and the bill is paid by card.
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {

                        } else {
                            eet2 = eet.makeSoapFromListBillItemsCall(billItems, otherCurrencyG ? biill.getOtherCurrencyType() : 0);
                            toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), "", billWidth));
                        }
                    }

                    // Online, the envelope is posted and the builder stops; storing, printing and
                    // finishing are left to setFikCall or failEETCall.
                    if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude()
                            && !(PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {

                        } else {
                            // online: send the EET record right away
                            mApiCallManager = CalculatorActivity.getmAPICallManager();
                            PostEET postEET = new PostEET(eet2.getEnvelope(), eet2.isProduction());

                            mApiCallManager.executeTask(postEET, (CalculatorActivity) CalculatorActivity.getContext());
                        }
                    } else {
                        // Offline with a record: the PKP code and the offline notice are printed,
                        // and the activity re-checks EET.
                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                            if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod() == PaymentMethod.CARD)) {

                            } else {
                                toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                                try {
                                    CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                                    ca.checkEET();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        // Each line is followed by a fixed marker string, so the stored copy is
                        // one string with a marker after every line. The first branch also stores
                        // each line followed by a separator.
                        StringBuilder builder = new StringBuilder();
                        for (String line : toPrint) {
                            builder.append(line);
                            builder.append("rtfdkerka3");
                        }

                        BillPrinted b;


                        // Named by the bill number for a logged user, otherwise by "Calculator".
                        if (PrefUtils.getLoggedUser() != null) {
                            b = new BillPrinted(biill.getmBillLine(), builder.toString(), totalString, false);
                        } else {
                            b = new BillPrinted("Calculator", builder.toString(), totalString, false);
                        }

                        // The vendor lines are appended after the record text was taken.
                        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                        toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));

                        b.setOther(otherCurrencyG);
                        AppStorage.BillPrintedHandler.add(b);

                        //printjem to 2x
                        if (PrefUtils.printTwiceBill()) {
                            try {
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            } catch (Exception e) {

                            }
                            // Same marker-and-copy step as above: the copy leaves out the marker
                            // and the entry before it.
                            toPrint.add("blablablabla");
                            List<String> first = toPrint.subList(0, toPrint.size() - 2);
                            toPrint.addAll(first);

                        }
                        // Trailing feed of n - 1 newlines.
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        } catch (Exception e) {

                        }

                        // Bill printer service; with none configured, only the email route
                        // remains.
                        PrinterService printer = PrinterFactory.forBills();

                        try {
                            AOXPrinterService.setOpenDrawer(true);
                        } catch (Error ee) {

                        }

                        App.logToFile(String.valueOf(printer));

                        // Email first, then printing; sEmail is cleared after sending.
                        if(sEmail != null){
                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                            ca.sendEmailWithBill(sEmail, toPrint);
                            sEmail = null;
                        } else if (printer != null) {
                            List<String> mPrintOut = new ArrayList<>();

                            // Entries over 500 characters pass through unchanged; the rest lose
                            // their diacritics.
                            for (String item : toPrint) {
                                if (item.length() > 500) {
                                    mPrintOut.add(item);
                                } else {
                                    mPrintOut.add(diacriticless(item));
                                }
                            }
                            //uloží jej pro tisk odblokovaný
                            PrefUtils.saveLastBill(mPrintOut);
                            App.logToFile(mPrintOut.toString());

                            printer.print(mPrintOut);
                        }

                        // Logout after confirm opens InstallActivity.
                        if (PrefUtils.isLogoutAfterConfirm()) {

                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.context;
                            ca.startActivity(new Intent(CalculatorActivity.context,InstallActivity.class));

                        }

                        // EET inclusion back on and item returns off for the next bill.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);
                        if (PrefUtils.isEetUse()) {
                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                            ca.checkEET();
                            ca.dismistakeProgress();
                        }
                        // Ends the payment in the calculator fragment.
                        CalculatorFragment.finnishPayment();
                    }
                }
                // Logs the final list, which still holds everything appended, including any second
                // copy.
                Log.d("toPrint",toPrint.toString());

                // Runs after either layout, including the online EET route, and resets the ticket
                // amount in LeftPaneFragment to zero.
                LeftPaneFragment.setPaidWithTickets(BigDecimal.ZERO);
            }

        });

        t.start();
    }

    /**
     * Calculator bill with the VAT rates of vatManager. A storno bill (copy false) is a new bill:
     * it is numbered, registered and printed like any calculator bill. A copy (copy true) reprints
     * an old bill without touching its number, EET or payment: the text stored when the bill was
     * printed, or, when none was stored, the bill rebuilt from its items. A non-null email sends
     * the copy by mail instead of printing it.
     */
    public static void printCalculationBill(final VatManagerWrapper vatManager, final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum, final String email, final boolean otherCurrencyG, final boolean copy) {
        // A non-copy is delegated whole to the five-argument version; neither vatManager nor copy
        // is passed on.
        if (!copy) {
            printCalculationBill(biill, billItems, sum, email, otherCurrencyG);
            return;
        }
        // Copies are built and sent on a new thread, using only local lists, so the shared bill
        // state is not touched.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stored text is preferred so the copy matches what was printed. Rebuilding from
                // the items is the fallback.
                List<String> lines = storedCalculationBill(biill);
                if (lines == null) {
                    lines = makeCalculationCopy(vatManager, biill, billItems, sum, otherCurrencyG);
                }
                // Email returns right after sending, before the feed and printing.
                if (email != null) {
                    CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                    ca.sendEmailWithBill(email, lines);
                    return;
                }
                // Feed of n - 1 newlines for a setting of n; a parse failure is logged.
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        lines.add("\n");
                    }
                } catch (Exception e) {
                    App.log(e);
                }
                PrinterService printer = PrinterFactory.forBills();
                // Without a configured printer the copy is dropped.
                if (printer == null) {
                    return;
                }
                // Long entries pass through unchanged. The copy is not saved as the last bill, so
                // printLastBill still reprints the bill printed before it.
                List<String> mPrintOut = new ArrayList<>();
                for (String item : lines) {
                    mPrintOut.add(item.length() > 500 ? item : diacriticless(item));
                }
                printer.print(mPrintOut);
            }
        });
        t.start();
    }

    /** The lines stored when the bill was printed (newest record under its number), or null. */
    private static List<String> storedCalculationBill(CalculatorBill bill) {
        // Records are named by the bill number, so a bill without one has no stored text.
        String number = bill.getmBillLine();
        if (number == null || number.isEmpty()) {
            return null;
        }
        // Every printed record is scanned; a null list means nothing is stored.
        List<BillPrinted> printed = AppStorage.BillPrintedHandler.getAllBills();
        if (printed == null) {
            return null;
        }
        BillPrinted found = null;
        // The first matching record is taken. A later match replaces it only when the later one
        // has a date and the kept one has none or an earlier one. Example: matches dated 10:00 and
        // 12:00 give the 12:00 record. Records without stored text are ignored.
        for (BillPrinted b : printed) {
            if (number.equals(b.getName()) && b.getPrintedBill() != null
                    && (found == null || (b.getDate() != null && (found.getDate() == null || b.getDate().after(found.getDate()))))) {
                found = b;
            }
        }
        if (found == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        // split treats the separator as a regular expression. The -1 limit keeps trailing empty
        // pieces, and the loop then drops those along with any other empty piece.
        for (String line : found.getPrintedBill().split(BillPrinted.LINE_SEPARATOR, -1)) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        // An empty result counts as not stored, so the caller rebuilds the bill.
        return lines.isEmpty() ? null : lines;
    }

    /** The bill rebuilt from its stored data: header, number, date, items, total, payment, VAT. */
    private static List<String> makeCalculationCopy(VatManagerWrapper vatManager, CalculatorBill bill, List<CalculatorBillItems> items, BigDecimal sum, boolean otherCurrencyG) {
        // The width follows the bill preference, with 1 meaning automatic. Unlike the builder, an
        // emailed copy keeps this width instead of 48 columns.
        int width = PrefUtils.getSirkaBill() != 1 ? PrefUtils.getSirkaBill() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        // Currency type 0 is the main currency, used when the other-currency flag is false.
        int currency = otherCurrencyG ? bill.getOtherCurrencyType() : 0;
        String divider = PrinterUtils.getDivider(width);
        // Rates come from the wrapper's selectable list when a wrapper is given, otherwise from
        // every stored rate.
        List<VAT> rates = vatManager == null ? AppStorage.VATHandler.getAll() : vatManager.getAllSelectable();
        List<String> lines = new ArrayList<>();
        // Raw header entry followed by a divider.
        lines.add(PrefUtils.getBillHeader());
        lines.add(divider);
        // The number line is printed only when the bill was numbered.
        if (bill.getmBillLine() != null && !bill.getmBillLine().isEmpty()) {
            lines.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), bill.getmBillLine(), width));
        }
        // The bill's creation time when known, otherwise the current time.
        Date created = bill.getmDateCreated() == null ? new Date() : bill.getmDateCreated();
        lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(created), width));
        if (bill.isStorno()) {
            lines.add(PrinterUtils.getLine(App.getStr(R.string.returns), "", width));
        }
        lines.add(divider);
        // A null item list gives a copy with no item lines and no VAT summary.
        if (items != null) {
            for (CalculatorBillItems item : items) {
                VAT vat = null;
                // Rate found by the item's VAT id within the chosen list. No match means no tax id
                // after the total.
                if (rates != null) {
                    for (VAT rate : rates) {
                        if (rate.getId() == item.getIdVat()) {
                            vat = rate;
                            break;
                        }
                    }
                }
                // Label: the item note, else the rate name, else empty text.
                String name = item.getNote() == null || item.getNote().isEmpty() ? (vat != null ? vat.getName() : "") : item.getNote();
                // Total in the bill's currency, followed by the rate's tax id when a rate was
                // found.
                lines.add(PrinterUtils.getLine(name, BillingUtils.convertWithoutRoundingBase(item.getTotal(), currency)
                        + (vat != null ? " " + vat.getIdTax() : ""), width));
            }
        }
        lines.add(divider);
        // The total is the passed sum, formatted with convert. The copy has no ticket or change
        // lines.
        lines.add(PrinterUtils.getLine(App.getStr(R.string.print_total), BillingUtils.convert(sum, currency), width));
        lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(bill.getPaymentMethod()), width));
        // VAT summary per rate: totals of matching items are summed, the tax is the sum times the
        // coefficient, rounded by currency, and the base is the sum minus the tax. Example: items
        // of 50 and 60.50 at coefficient 0.1736 give 110.50, tax 19.18 and base 91.32.
        if (PrefUtils.getVatPayer() && rates != null && items != null) {
            for (VAT rate : rates) {
                BigDecimal base = BigDecimal.ZERO;
                BigDecimal tax = BigDecimal.ZERO;
                for (CalculatorBillItems item : items) {
                    if (item.getIdVat() == rate.getId() && item.getTotal() != null) {
                        base = base.add(item.getTotal());
                        tax = tax.add(item.getTotal().multiply(rate.getCoefficient()));
                    }
                }
                // signum ignores scale, so a sum of 0.00 also counts as zero and prints nothing.
                if (base.signum() != 0) {
                    tax = BillingUtils.roundWithoutRounding(tax, currency);
                    lines.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(rate.getVat()) + ": " + rate.getIdTax(),
                            BillingUtils.convert(tax, currency), width));
                    lines.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(rate.getVat()) + ": ",
                            BillingUtils.convert(base.subtract(tax), currency), width));
                }
            }
        } else if (!PrefUtils.getVatPayer()) {
            // Non-payers get the not_vat_payer line. A payer with no rates or no items gets no VAT
            // lines.
            lines.add(App.getStr(R.string.not_vat_payer));
        }
        return lines;
    }

    /**
     * Must be called before printBill when EET or the JAC online-only rule is in use. It also
     * decides the callbacks' ONLINE check.
     */
    public static void setPayment(BillItem.PaymentMethod paymentsG) {
        payments = paymentsG;
    }

    /**
     * Builds the printed bill, handles EET registration and sends the bill to the bill printer
     * (or to the waiter given by {@code mSent}).
     */
    public static void printBill(Bill bill, List<BillItem> items, BigDecimal paidSum, String mSent) {
        // Saves the arguments for makeEmailBill and the EET callbacks, which read them after this
        // call.
        idWaiterr = mSent;
        sBillJAC = bill;
        sItemsJAC = items;
        sPaidSumJAC = paidSum;
        Printer.sBill = bill;

        // Reset before the items are scanned; any EET-marked item sets it again.
        stLeastOneEet = false;

        // Personal bills skip EET registration: every EET condition below requires this to be
        // false.
        boolean personalEet = bill.isPersonal();

        // Fresh state for this bill: new line list, new EET helper, no logo.
        toPrint = new ArrayList<>();
        eet = new EET();
        logo = null;
        billActive = true;

        // The variable named aox holds the mPOP detection, made only for USB printers. A failure
        // counts as no mPOP.
        boolean aox = false;
        if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
            try {
                aox = USBPrinterService.isMpop();
            } catch (Exception e) {
                aox = false;
            }
        }
        // STAR Bluetooth and mPOP printers get the bill without ESC/POS alignment commands
        if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || aox) {
            // A width of 1 means automatic. This builder has no email override.
            if (PrefUtils.getSirkaBill() != 1) {
                billWidth = PrefUtils.getSirkaBill();
            } else {
                billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            }
            String divider = PrinterUtils.getDivider(billWidth);
            StringBuilder text = new StringBuilder();
            PrinterType printerType = PrefUtils.getPrinterTypeBills();
            // Raw header entry followed by a divider.
            toPrint.add(PrefUtils.getBillHeader());
            toPrint.add(divider);
            // With the invoicing module, a stored customer (id other than -1) prints its name,
            // first phone and first address. Otherwise a customer bill takes its name and card
            // from IntentUtils.
            if (PrefUtils.isModulFakturace()) {
                int id = sBillJAC.getmCustomerID();
                if (id != -1) {
                    Zakaznik zakaznik = AppStorage.getZakaznik(id);
                    // Line breaks in names become spaces, so the field stays on one printed line.
                    String name = (zakaznik.getJmeno() + " " + zakaznik.getPrijmeni()).replace("\n", " ");

                    toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), name, billWidth) + ao4NewLine());

                    // Only the first phone and the first address are printed.
                    if (!zakaznik.getPhone_list().isEmpty()) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), zakaznik.getPhone_list().get(0).getTelefon(), billWidth) + ao4NewLine());

                    }

                    if (!zakaznik.getAddress_list().isEmpty()) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), zakaznik.getAddress_list().get(0).toStringForUser(), billWidth) + ao4NewLine());

                    }

                } else if (BillingUtils.isCustomerBill(sBillJAC.getBillID())) {
                    // Each IntentUtils field is read inside its own try, so one failing field does
                    // not drop the other.
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_name != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_card != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_card.get(IntentUtils.pos) != null) {

                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card), IntentUtils.zakaznik_card.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());

                            }
                        }
                    } catch (Exception e) {
                    }
                }


            } else {
                // Without the invoicing module, the stored-customer block is guarded as a whole.
                // The IntentUtils fallback prints name, address, phone and note instead of the
                // card.
                if (sBillJAC.getmCustomerID() != -1) {
                    Zakaznik zakaznik = AppStorage.getZakaznik(sBillJAC.getmCustomerID());
                    try {
                        String name = (zakaznik.getJmeno() + " " + zakaznik.getPrijmeni()).replace("\n", " ");
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), name, billWidth) + ao4NewLine());
                        if (!zakaznik.getPhone_list().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), zakaznik.getPhone_list().get(0).getTelefon(), billWidth) + ao4NewLine());
                        }
                        if (!zakaznik.getAddress_list().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), zakaznik.getAddress_list().get(0).toStringForUser(), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                    }
                } else if (BillingUtils.isCustomerBill(sBillJAC.getBillID())) {
                    // Without a stored customer, the chosen customer's own bill gets his name,
                    // address, phone and note from IntentUtils at index pos, each guarded separately.
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_name != null) {
                            if (IntentUtils.pos!=-1 &&IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_adress != null) {
                            if (IntentUtils.pos!=-1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_phone != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_note != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            toPrint.add(divider + ao4NewLine());
            // Numbered like the calculator bills, but the number is not stored on the bill.
            // makeEmailBill later prints getNumberLine() - 1, which is this number: counter 120
            // prints 120 here and in the HTML bill.
            if (PrefUtils.isEetUse()) {

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
            } else {
                if (PrefUtils.isNumberLineAllow()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
                }
            }
            // DIC defaults and a proved user's override, as in the calculator bill.
            User user = PrefUtils.getLoggedUser();
            String dic = PrefUtils.getDIC();
            String dicpov = PrefUtils.getDIC();
            if (user != null && user.isProved()) {
                dic = user.getDic();
                dicpov = user.getDicPov();
            }

            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));

            // Bill name line; the generic layout also appends an enclosed bill's name.
            String nameOnBill = sBillJAC.getName();

            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), nameOnBill, billWidth) + ao4NewLine());

            // The user is dereferenced here and at the server line, so this layout needs a
            // logged-in user.
            String ico = user.getIco();
            if (ico != null && ico.length()>0){
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.ico),""+ico,billWidth));
            }
            if (PrefUtils.isShowDIC()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                if (!dic.equals(dicpov)) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicpov, billWidth) + ao4NewLine());
                }
            }
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            // Kept in sDateJac so the HTML bill shows the same time.
            sDateJac = format.format(new Date());
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sDateJac, billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

            // The first item's return flag marks the whole bill as a return.
            if (items.get(0).isReturn()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returns), "", billWidth));
            }

            // The motto line is printed when the preference enables it.
            if (PrefUtils.isPrintMoto()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
            }

            if (PrefUtils.getVatPayer()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
            }

            toPrint.add(divider + ao4NewLine());

            // Undiscounted total: items with a price on demand add that price, and others add
            // amount times list price. It is compared with paidSum later: a list total of 200
            // against 180 paid prints a discount of 20.
            BigDecimal pridaneOproti = BigDecimal.ZERO;
            for (BillItem item : items) {
                String name;

                // The name falls back to "item" when the price list entry cannot be read.
                try {
                    name = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                } catch (Exception e) {
                    name = "item";
                }


                try {
                    // Zero-amount items are skipped unless marked as half portions; if the check
                    // throws, the item is kept. Skipped items add nothing to the undiscounted
                    // total.
                    if (item.getAmount().compareTo(BigDecimal.ZERO) == 0 && !item.ismHalfPriceNew()) {
                        continue;
                    }
                } catch (Exception e) {

                }

                // A failing price read leaves the undiscounted total unchanged for this item.
                try {
                    if (item.getPriceListItem().isPriceOnDemand()) {
                        pridaneOproti = pridaneOproti.add(item.getPriceOnDemand());
                    } else {
                        pridaneOproti = pridaneOproti.add(item.getAmount().multiply(item.getPriceListItem().getPrice()));
                    }
                } catch (Exception e) {

                }


                // The VAT id defaults to 0 when the price list item is unavailable.
                int id = 0;
                try {
                    id = item.getPriceListItem().getVatID();
                } catch (Exception e) {

                }


                VAT vat = AppStorage.VATHandler.getVAT(id);

                if (vat != null) {
                    // Fractional amounts such as 1.5 print a name line and a formatted price line
                    // ending in the rate id.
                    if (item.getAmount().doubleValue() % 1 != 0) {
                        toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                        if (PrefUtils.isVatPayer() && PrefUtils.isUseVatOut()) {
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        }
                    } else {
                        // Whole amounts print a half-portion pair first when half portions exist:
                        // 2 halves at a half price of 45 show 2, 45 and their product 90, with the
                        // rate id. The whole-amount pair follows when the integer part of the
                        // amount is above 0.
                        if (item.getmHalfPriceNew().signum() > 0) {
                            toPrint.add(PrinterUtils.getLine(name + " 0.5 x " + item.getmHalfPriceNew(), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", item.getmHalfPriceNew() + "x" + BillingUtils.convertWithoutRounding(item.getHalfPrice())
                                    + " = " + BillingUtils.convert(item.getmHalfPriceNew().multiply(item.getHalfPrice())) + " " + vat.getId(), billWidth));
                        }
                        if ((int) item.getAmount().doubleValue() > 0) {
                            toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        }
                    }
                } else {
                    // Same lines without the rate id when the rate is unknown.
                    if (item.getAmount().doubleValue() % 1 != 0) {
                        toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                        toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth) + ao4NewLine());
                    } else {
                        if (item.getmHalfPriceNew().signum() > 0) {
                            toPrint.add(PrinterUtils.getLine(name + " 0.5 x " + item.getmHalfPriceNew(), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", item.getmHalfPriceNew() + "x" + BillingUtils.convertWithoutRounding(item.getHalfPrice())
                                    + " = " + BillingUtils.convert(item.getmHalfPriceNew().multiply(item.getHalfPrice())), billWidth));
                        }
                        if ((int) item.getAmount().doubleValue() > 0) {
                            toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth) + ao4NewLine());
                        }
                    }
                }


                // Item notes are printed when the preference allows it and the note is non-empty.
                if (PrefUtils.isPrintNoteOnBill() && item.getNote() != null && !item.getNote().isEmpty()) {
                    toPrint.add(PrinterUtils.getLine(item.getNote(), "", billWidth) + ao4NewLine());
                }
                // Marks the bill as containing an EET item, for the BillEetNeeded rule below.
                try {
                    if (item.getPriceListItem().isEet()) {
                        stLeastOneEet = true;
                    }
                } catch (Exception e) {

                }
            }

            toPrint.add(divider + ao4NewLine());
            text.setLength(0);

            // Non-card totals go through convert and card totals through convertWithoutRounding,
            // both in the help currency when it is active.
            if (items.get(0).getPaymentMethod() != BillItem.PaymentMethod.CARD) {
                totalString = BillingUtils.convert(paidSum, PexesoActivity.isHelpCurrency());
            } else {
                totalString = BillingUtils.convertWithoutRounding(paidSum, PexesoActivity.isHelpCurrency());
            }
            // Payment method of the first item, used for the whole bill.
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth) + ao4NewLine());

            // Ticket split as in the calculator bill, measured against BillingUtils.sumOfBill.
            if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0) {
                if (bill.getPaidWithTickets().compareTo(BillingUtils.sumOfBill(bill)) < 0) {
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.cash_payment), BillingUtils.convert3(BillingUtils.sumOfBill(bill).subtract(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                    else if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card_payment), BillingUtils.convert3(BillingUtils.sumOfBill(bill).subtract(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                }
                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.ticket_payment), BillingUtils.convert3(bill.getPaidWithTickets(), false), billWidth) + ao4NewLine());
            }

            // With invoicing and without CyberDog, the received amount comes from PayFragment's
            // other-currency history: the accepted amount when non-zero, otherwise the paid amount
            // (paidOther for the other currency).
            if (PrefUtils.isModulFakturace() && !PrefUtils.isCyberDogUsed()) {
                BigDecimal summarized = BigDecimal.ZERO;
                if (PayFragment.getsOtherCurrencyHistoryForPrint().isOtherCurrency()) {
                    if (PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                        try {
                            summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getPaidOther());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Other currency prints the paid_in_euro line, unrounded for card payments.
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                    } else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro), BillingUtils.convert(summarized, true), billWidth) + ao4NewLine());
                    }


                } else {
                    if (PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                        try {
                            summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getPaid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Main currency: card and cash print their own labels unrounded, and other
                    // methods print paid_in_kc rounded.
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.card), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                    } else if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.cash_payment), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                    } else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc), BillingUtils.convert(summarized, false), billWidth) + ao4NewLine());
                    }
                }
                // Card bills not fully covered by tickets add a return_money line of the returned
                // amount plus the tickets.
                if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD && bill.getPaidWithTickets().compareTo(BillingUtils.sumOfBill(bill)) != 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money), BillingUtils.convert(PayFragment.getsOtherCurrencyHistoryForPrint().getReturned().add(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                }
            }

            // Html.fromHtml parses the tag and toString drops it, so only the plain total text
            // reaches the line.
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), Html.fromHtml("<big>" + totalString + "</big>").toString(), billWidth) + ao4NewLine());
            if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                // The change is computed from the printed total text, parsed back.
                BigDecimal tt = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalString));
                // In the help currency, the ticket amount is divided by the other-currency rate
                // with the Sec rounding settings: 100 at rate 25 gives 4.
                BigDecimal tickets = PexesoActivity.isHelpCurrency() ? bill.getPaidWithTickets().divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : bill.getPaidWithTickets();

                BigDecimal bbb = null;
                // Paid amount: the typed PayFragment.mPaidPrice2 unless it is null, empty or "0".
                // Otherwise total minus tickets, which makes the change zero.
                if (!(PayFragment.mPaidPrice2 == null || PayFragment.mPaidPrice2.length()==0 || "0".equals(PayFragment.mPaidPrice2))){
                    bbb = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                }else {
                    bbb =tt.subtract(tickets);
                }
                if (!items.get(0).isReturn()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convert(bbb, PexesoActivity.isHelpCurrency()), billWidth));
                    // With tickets, change is paid minus (total minus tickets); without, paid
                    // minus total. Example: total 300, tickets 100 and 500 typed give a change of
                    // 300.
                    if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO)>0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt.subtract(tickets)), PexesoActivity.isHelpCurrency()), billWidth));
                    }else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt), PexesoActivity.isHelpCurrency()), billWidth));
                    }
                }
                // The typed amount is cleared after a cash bill.
                PayFragment.mPaidPrice2 = "";
            }
            Log.d("MPPP2", PayFragment.mPaidPrice);


            // The customer discount is printed as a percentage, so 10 prints "10%".
            if (bill.getCustomerDiscount() > 0) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_customer_discount), bill.getCustomerDiscount() + "%", billWidth) + ao4NewLine());

            }

            toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

            // The discount line appears only in the main currency, when the undiscounted total
            // exceeds the paid sum in absolute value.
            if (!PexesoActivity.isHelpCurrency()) {
                if (pridaneOproti.abs().compareTo(paidSum.abs()) > 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(pridaneOproti.subtract(paidSum)), billWidth) + ao4NewLine());
                }
            }
            // Items match rates by VAT percentage, not by id, and each item's sum is scaled by the
            // customer discount factor from BillingUtils.getDiscount. The tax accumulated in the
            // loop is replaced by calculateVatNew on the rate's gross sum before printing.
            if (PrefUtils.getVatPayer()) {

                List<VAT> list = AppStorage.VATHandler.getAll();

                for (VAT vat : list) {

                    BigDecimal vatBase = BigDecimal.ZERO;
                    BigDecimal vatTotal = BigDecimal.ZERO;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getCurrentVAT().compareTo(vat.getVat()) == 0) {
                            BigDecimal vatValue = VAT.calculateCoefficient(items.get(i).getCurrentVAT());
                            BigDecimal suma = BillingUtils.getSumOfItem(items.get(i)).multiply(BillingUtils.getDiscount(BigDecimal.valueOf(bill.getCustomerDiscount())));
                            vatBase = vatBase.add(suma.multiply(vatValue));
                            vatTotal = vatTotal.add(suma);
                        }
                    }

                    // Rates with no matching items are skipped. The VAT of the rate's sum, to
                    // the cent, is printed first; the second line is the remainder. For example,
                    // a sum of 121 at 21 % prints 21.00, then 100.00.
                    if (BigDecimal.ZERO.compareTo(vatTotal) != 0) {
                        vatBase = VAT.calculateVatNew(vat.getVat(), vatTotal);
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convertWithoutRounding(vatBase), billWidth) + ao4NewLine());
                        vatTotal = vatTotal.subtract(vatBase);
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRounding(vatTotal), billWidth) + ao4NewLine());
                    }
                }
            } else {
                toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
            }
            // The footer and its following newline are added only when the footer is non-empty.
            if (!PrefUtils.getBillFooter().equals("")) {
                toPrint.add(PrefUtils.getBillFooter());
                toPrint.add("\n");
            }

            // Needed unless the EET module is on and no EET-marked item was printed.
            boolean BillEetNeeded = PrefUtils.isEetModul() && !stLeastOneEet ? false : true;

            // Not needed when JAC is used with online-only EET and the payment is not ONLINE.
            boolean jacEetNeeded = PrefUtils.isJacUsed() && PrefUtils.isEETOnlineOnly() && !payments.equals(BillItem.PaymentMethod.ONLINE) ? false : true;

            // This local shadows the static eet field, so Printer.eet names the helper and this
            // variable holds only the record made from it.
            Eet eet = null;

            // A record is made when all of these hold: EET is used and included, both needs hold,
            // the bill is not personal and not paid by FAKTURA, and either isCardInclude is off or
            // the payment is not CARD.
            if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)) {
                if (!PrefUtils.isCardInclude()) {
                    eet = Printer.eet.makeSoapFromListBillItems(items, bill.getCustomerDiscount());
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                }else if (!payments.equals(BillItem.PaymentMethod.CARD)){
                    eet = Printer.eet.makeSoapFromListBillItems(items, bill.getCustomerDiscount());
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                }
            }

            // Online, under the same conditions, the envelope is posted through PexesoActivity's
            // API manager. This branch neither stores, prints nor finishes; setFik and failEET
            // append to the shared toPrint and perform those steps.
            if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)
                    && (!PrefUtils.isCardInclude() || !payments.equals(BillItem.PaymentMethod.CARD))) {
                mApiCallManager = PexesoActivity.getmAPICallManager();
                PostEET postEET = new PostEET(eet.getEnvelope(), eet.isProduction());
                mApiCallManager.executeTask(postEET, (PexesoActivity) getBillContext());
            } else {
                // Offline with a record: the PKP code and the offline notice are printed, and the
                // running activity re-checks EET.
                if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)) {
                    if (!PrefUtils.isCardInclude()) {
                        toPrint.add(PrinterUtils.getLine("PKP= " + Printer.eet.getPkp(), "", billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                        try {
                            PexesoActivity.getRunningInstance().checkEET();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (!payments.equals(BillItem.PaymentMethod.CARD)){
                        toPrint.add(PrinterUtils.getLine("PKP= " + Printer.eet.getPkp(), "", billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                        try {
                            PexesoActivity.getRunningInstance().checkEET();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Vendor lines, added before the record here, so they are stored too.
                toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));
                try {
                    // The record is named by the bill name and saved before the second copy and
                    // feed are added. A failure is only printed.
                    BillPrinted billPrinted = new BillPrinted(bill.getName(), toPrint, totalString, false);
                    billPrinted.setOther(PexesoActivity.isHelpCurrency());
                    AppStorage.BillPrintedHandler.add(billPrinted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (PrefUtils.printTwiceBill()) {

                    try {
                        int pocet = Integer.parseInt(PrefUtils.getOdsazeniBill());
                        for (int i = 1; i < pocet; i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {

                    }

                    // Marker between copies; the copy leaves out the marker and the entry before
                    // it.
                    toPrint.add("blablablabla");

                    // second copy: everything except the marker and the last line before it
                    toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                }

                // Trailing feed of n - 1 newlines.
                try {
                    int pocet = Integer.parseInt(PrefUtils.getOdsazeniBill());
                    for (int i = 1; i < pocet; i++) {
                        toPrint.add("\n");
                    }
                } catch (Exception e) {

                }

                // Bill printer service; with none configured, nothing is printed or saved below.
                PrinterService printerService = PrinterFactory.forBills();
                try {
                    AOXPrinterService.setOpenDrawer(true);
                }catch (Error e){

                }
                App.logToFile(String.valueOf(printerService));

                if (printerService != null) {
                    if (logo != null) {
                        printerService.print(logo);
                    }
                    // Entries over 500 characters pass through unchanged; all others lose their
                    // diacritics.
                    List<String> printUTF = new ArrayList<>();
                    for (String s : toPrint) {
                        // long entries are passed through without removing diacritics
                        if (s.length() > 500) {
                            printUTF.add(s);
                        } else {
                            printUTF.add(diacriticless(s));
                        }
                    }
                    // Saved for printLastBill before the lines are routed.
                    PrefUtils.saveLastBill(printUTF);
                    App.logToFile(printUTF.toString());
                    // A waiter id sends the lines to solveSending instead of the printer.
                    if (idWaiterr != null) {
                        solveSending(idWaiterr, printUTF);
                    } else {
                        printerService.print(printUTF);
                    }
                }

                // EET inclusion back on and item returns off.
                PrefUtils.setEetInclude(true);
                PrefUtils.setItemsReturnActive(false);
                // finishPayment without arguments in this layout; the generic layout passes the
                // JAC or waiter flag.
                PexesoActivity.getRunningInstance().finishPayment();
            }
        } else {
            // Generic layout with ESC alignment commands, a null-guarded customer block, the
            // enclosed bill name and printing rules that depend on the payment method.
            if (PrefUtils.getSirkaBill()!=1){
                billWidth = PrefUtils.getSirkaBill();
            }else {
                billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            }
            // Divider for the resolved width.
            String divider = PrinterUtils.getDivider(billWidth);
            StringBuilder text = new StringBuilder();
            // ESC a 1: centre alignment
            toPrint.add("\u001ba1");
            PrinterType printerType = PrefUtils.getPrinterTypeBills();
            toPrint.add(PrefUtils.getBillHeader());
            toPrint.add(divider);
            // The invoicing customer block matches the STAR layout, but the stored-customer part
            // is inside a try.
            if (PrefUtils.isModulFakturace()) {
                int id = sBillJAC.getmCustomerID();
                if (id != -1) {
                    try {
                        Zakaznik zakaznik = AppStorage.getZakaznik(id);
                        String name = (zakaznik.getJmeno() + " " + zakaznik.getPrijmeni()).replace("\n", " ");

                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), name, billWidth) + ao4NewLine());

                        if (!zakaznik.getPhone_list().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), zakaznik.getPhone_list().get(0).getTelefon(), billWidth) + ao4NewLine());

                        }

                        if (!zakaznik.getAddress_list().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), zakaznik.getAddress_list().get(0).toStringForUser(), billWidth) + ao4NewLine());

                        }
                    } catch (Exception e) {
                    }
                } else if (BillingUtils.isCustomerBill(sBillJAC.getBillID())) {
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_name != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_card != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_card.get(IntentUtils.pos) != null) {

                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card), IntentUtils.zakaznik_card.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Without invoicing, the IntentUtils fallback prints address, phone and note, but
                // no name in this layout.
                if (sBillJAC.getmCustomerID() != -1) {
                    try {
                        Zakaznik zakaznik = AppStorage.getZakaznik(sBillJAC.getmCustomerID());
                        String name = (zakaznik.getJmeno() + " " + zakaznik.getPrijmeni()).replace("\n", " ");

                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), name, billWidth) + ao4NewLine());
                        if (!zakaznik.getPhone_list().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), zakaznik.getPhone_list().get(0).getTelefon(), billWidth) + ao4NewLine());
                        }
                        if (!zakaznik.getAddress_list().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), zakaznik.getAddress_list().get(0).toStringForUser(), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                    }
                } else if (BillingUtils.isCustomerBill(sBillJAC.getBillID())) {
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_adress != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_phone != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_note != null) {
                            if (IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            toPrint.add(divider + ao4NewLine());
            // ESC a 0: left alignment
            toPrint.add("\u001ba0");
            // Numbered as in the STAR layout; the counter advances and the number is not stored on
            // the bill.
            if (PrefUtils.isEetUse()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
            } else {
                if (PrefUtils.isNumberLineAllow()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
                }
            }

            User user = PrefUtils.getLoggedUser();
            String dic = PrefUtils.getDIC();
            String dicpov = PrefUtils.getDIC();
            if (user != null && user.isProved()) {
                dic = user.getDic();
                dicpov = user.getDicPov();
            }

            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));

            // The name line starts from the bill's own name.
            String nameOnBill = sBillJAC.getName();
            // An enclosed bill adds its name in parentheses, such as "Table 5 (Table 2)". An id of
            // -1 means none, and a missing bill adds nothing.
            if (sBillJAC.getIdEnclosedBill() != -1) {
                Bill enclosedBill = AppStorage.BillHandler.getBill(sBillJAC.getIdEnclosedBill());
                if (enclosedBill != null) {
                    nameOnBill += " (" + enclosedBill.getName() + ")";
                }
            }
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), nameOnBill, billWidth) + ao4NewLine());

            // ico is null-checked, but user itself is dereferenced, so a logged-in user is
            // required.
            String ico = user.getIco();
            if (ico != null) {
                if (ico.length() > 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.ico), "" + ico, billWidth));
                }
            }
            if (PrefUtils.isShowDIC()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                if (!dic.equals(dicpov)) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicpov, billWidth) + ao4NewLine());
                }
            }
            // Time text kept for the HTML bill.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            sDateJac = format.format(new Date());
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sDateJac, billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

            // The first item's return flag marks the bill as a return.
            if (items.get(0).isReturn()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returns), "", billWidth));
            }

            if (PrefUtils.isPrintMoto()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
            }

            if (PrefUtils.getVatPayer()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
            }

            toPrint.add(divider + ao4NewLine());

            // Undiscounted total, built as in the STAR layout.
            BigDecimal pridaneOproti = BigDecimal.ZERO;
            for (BillItem item : items) {
                String name;

                try {
                    name = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                } catch (Exception e) {
                    name = "item";
                }


                try {
                    if (item.getAmount().compareTo(BigDecimal.ZERO) == 0 && !item.ismHalfPriceNew()) {
                        continue;
                    }
                } catch (Exception e) {

                }

                try {
                    if (item.getPriceListItem().isPriceOnDemand()) {
                        pridaneOproti = pridaneOproti.add(item.getPriceOnDemand());
                    } else {
                        pridaneOproti = pridaneOproti.add(item.getAmount().multiply(item.getPriceListItem().getPrice()));
                    }
                } catch (Exception e) {

                }


                int id = 0;
                try {
                    id = item.getPriceListItem().getVatID();
                } catch (Exception e) {

                }


                VAT vat = AppStorage.VATHandler.getVAT(id);

                // Item lines as in the STAR layout, with the rate id after prices.
                if (vat != null) {
                    if (item.getAmount().doubleValue() % 1 != 0) {
                        toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                        toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                    } else {
                        if (item.getmHalfPriceNew().signum() > 0) {
                            toPrint.add(PrinterUtils.getLine(name + " 0.5 x " + item.getmHalfPriceNew(), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", item.getmHalfPriceNew() + "x" + BillingUtils.convertWithoutRounding(item.getHalfPrice())
                                    + " = " + BillingUtils.convert(item.getmHalfPriceNew().multiply(item.getHalfPrice())) + " " + vat.getId(), billWidth));
                        }
                        if ((int) item.getAmount().doubleValue() > 0) {
                            toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        }
                    }
                } else {
                    if (item.getAmount().doubleValue() % 1 != 0) {
                        toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                        toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth) + ao4NewLine());
                    } else {
                        if (item.getmHalfPriceNew().signum() > 0) {
                            toPrint.add(PrinterUtils.getLine(name + " 0.5 x " + item.getmHalfPriceNew(), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", item.getmHalfPriceNew() + "x" + BillingUtils.convertWithoutRounding(item.getHalfPrice())
                                    + " = " + BillingUtils.convert(item.getmHalfPriceNew().multiply(item.getHalfPrice())), billWidth));
                        }
                        if ((int) item.getAmount().doubleValue() > 0) {
                            toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth) + ao4NewLine());
                        }
                    }
                }


                if (PrefUtils.isPrintNoteOnBill() && item.getNote() != null && !item.getNote().isEmpty()) {
                    toPrint.add(PrinterUtils.getLine(item.getNote(), "", billWidth) + ao4NewLine());
                }
                try {
                    if (item.getPriceListItem().isEet()) {
                        stLeastOneEet = true;
                    }
                } catch (Exception e) {

                }
            }

            toPrint.add(divider + ao4NewLine());
            text.setLength(0);

            // convert3 formats the total regardless of payment method in this layout.
            totalString = BillingUtils.convert3(paidSum, PexesoActivity.isHelpCurrency());
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth) + ao4NewLine());

            if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0) {
                if (bill.getPaidWithTickets().compareTo(BillingUtils.sumOfBill(bill)) < 0) {
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.cash_payment), BillingUtils.convert3(BillingUtils.sumOfBill(bill).subtract(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                    else if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card_payment), BillingUtils.convert3(BillingUtils.sumOfBill(bill).subtract(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                }
                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.ticket_payment), BillingUtils.convert3(bill.getPaidWithTickets(), false), billWidth) + ao4NewLine());
            }

            // The whole received-amount block sits in one try, so any failure drops its remaining
            // lines.
            if (PrefUtils.isModulFakturace() && !PrefUtils.isCyberDogUsed()) {
                BigDecimal summarized = BigDecimal.ZERO;
                try {
                    if (PayFragment.getsOtherCurrencyHistoryForPrint().isOtherCurrency()) {
                        if (PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                            try {
                                summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getPaidOther());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // count the smaller of the accepted and the paid amount in the other currency
                                summarized = PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted()
                                        .compareTo(PayFragment.getsOtherCurrencyHistoryForPrint().getPaidOther()) >= 0
                                        ? summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getPaidOther())
                                        : summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Other currency prints paid_in_euro, then return_money: 0 when the
                        // counted amount equals paidOther, otherwise the stored returned amount.
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro), BillingUtils.convert3(summarized, true), billWidth) + ao4NewLine());
                        if (summarized.compareTo(PayFragment.getsOtherCurrencyHistoryForPrint().getPaidOther()) == 0) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money), BillingUtils.convert3(BigDecimal.ZERO, false), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money), BillingUtils.convert3(PayFragment.getsOtherCurrencyHistoryForPrint().getReturned(), false), billWidth) + ao4NewLine());
                        }
                    } else {
                        // Main currency counts the accepted amount when non-zero, otherwise the
                        // paid amount.
                        if (PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                            try {
                                summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getPaid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                summarized = summarized.add(PayFragment.getsOtherCurrencyHistoryForPrint().getAccepted());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Main-currency lines appear only when tickets do not cover the whole
                        // bill. With an empty PayFragment.mPaidPrice, tickets are subtracted: 500
                        // counted with 100 in tickets prints 400.
                        if (bill.getPaidWithTickets().compareTo(BillingUtils.sumOfBill(bill)) != 0) {
                            if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD) {
                                if (PayFragment.mPaidPrice.isEmpty()) {
                                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.card), BillingUtils.convertWithoutRounding(summarized.subtract(bill.getPaidWithTickets()), true), billWidth) + ao4NewLine());
                                } else {
                                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.card), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                                }
                            } else if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                                if (PayFragment.mPaidPrice.isEmpty()) {
                                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.cash_payment), BillingUtils.convertWithoutRounding(summarized.subtract(bill.getPaidWithTickets()), true), billWidth) + ao4NewLine());
                                } else {
                                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.cash_payment), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                                }
                            } else {
                                // Methods other than card and cash print paid_in_kc with the
                                // counted amount.
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc), BillingUtils.convert3(summarized, false), billWidth) + ao4NewLine());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            // The tags are parsed and dropped as above; only the total text remains.
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), Html.fromHtml("<h2><strong>" + totalString + "</strong></h2>").toString(), billWidth) + ao4NewLine());
            // Cash change, computed as in the STAR layout.
            if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                BigDecimal tt = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalString));
                // Tickets are converted to the help currency by the other-currency rate when it is
                // active.
                BigDecimal tickets = PexesoActivity.isHelpCurrency() ? bill.getPaidWithTickets().divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : bill.getPaidWithTickets();

                BigDecimal bbb = null;
                if (!(PayFragment.mPaidPrice2 == null || PayFragment.mPaidPrice2.length()==0 || "0".equals(PayFragment.mPaidPrice2))){
                    bbb = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                }else {
                    bbb =tt.subtract(tickets);
                }
                if (!items.get(0).isReturn()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convert(bbb, PexesoActivity.isHelpCurrency()), billWidth));
                    if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO)>0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt.subtract(tickets)), PexesoActivity.isHelpCurrency()), billWidth));
                    }else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt), PexesoActivity.isHelpCurrency()), billWidth));
                    }
                }
                PayFragment.mPaidPrice2 = "";
            }

            // Customer discount percentage line.
            if (bill.getCustomerDiscount() > 0) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_customer_discount), bill.getCustomerDiscount() + "%", billWidth) + ao4NewLine());
            }
            toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());
            // Discount line in the main currency only.
            if (!PexesoActivity.isHelpCurrency()) {
                if (pridaneOproti.abs().compareTo(paidSum.abs()) > 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(pridaneOproti.subtract(paidSum)), billWidth) + ao4NewLine());
                }
            }

            // VAT summary matched by percentage, with the customer discount applied to each item.
            if (PrefUtils.getVatPayer()) {

                List<VAT> list = AppStorage.VATHandler.getAll();

                for (VAT vat : list) {

                    BigDecimal vatBase = BigDecimal.ZERO;
                    BigDecimal vatTotal = BigDecimal.ZERO;

                    for (int i = 0; i < items.size(); i++) {
                        try {
                            if (items.get(i).getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                BigDecimal vatValue = VAT.calculateCoefficient(items.get(i).getCurrentVAT());
                                BigDecimal suma = BillingUtils.getSumOfItem(items.get(i)).multiply(BillingUtils.getDiscount(BigDecimal.valueOf(bill.getCustomerDiscount())));
                                // An item that throws is left out of its rate.
                                vatBase = vatBase.add(suma.multiply(vatValue));
                                vatTotal = vatTotal.add(suma);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Same VAT lines as the STAR layout, with the rate id in the label.
                    if (BigDecimal.ZERO.compareTo(vatTotal) != 0) {
                        vatBase = VAT.calculateVatNew(vat.getVat(), vatTotal);
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convertWithoutRounding(vatBase), billWidth) + ao4NewLine());
                        vatTotal = vatTotal.subtract(vatBase);
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRounding(vatTotal), billWidth) + ao4NewLine());
                    }
                }
            } else {
                toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
            }
            // ESC a 1: centre alignment
            toPrint.add("\u001ba1");
            // Footer and newline only when the footer is non-empty.
            if (!PrefUtils.getBillFooter().equals("")) {
                toPrint.add(PrefUtils.getBillFooter());
                toPrint.add("\n");
            }

            // Same EET need rules as the STAR layout.
            boolean BillEetNeeded = PrefUtils.isEetModul() && !stLeastOneEet ? false : true;

            boolean jacEetNeeded = PrefUtils.isJacUsed() && PrefUtils.isEETOnlineOnly() && !payments.equals(BillItem.PaymentMethod.ONLINE) ? false : true;

            Eet eet = null;
            // Same record conditions as the STAR layout.
            if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)) {
                if (!PrefUtils.isCardInclude()) {
                    eet = Printer.eet.makeSoapFromListBillItems(items, bill.getCustomerDiscount());
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                } else if (!payments.equals(BillItem.PaymentMethod.CARD)) {
                    eet = Printer.eet.makeSoapFromListBillItems(items, bill.getCustomerDiscount());
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                }
            }

            // Online, the envelope is posted and the builder stops; setFik or failEET later append
            // to the shared toPrint.
            if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && jacEetNeeded && PrefUtils.isEETInclude() && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)
                    && (!PrefUtils.isCardInclude() || !payments.equals(BillItem.PaymentMethod.CARD))) {
                mApiCallManager = PexesoActivity.getmAPICallManager();
                PostEET postEET = new PostEET(eet.getEnvelope(), eet.isProduction());
                mApiCallManager.executeTask(postEET, (PexesoActivity) getBillContext());
            } else {
                // Offline with a record: PKP, the offline notice and an EET re-check.
                if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)) {
                    if (!PrefUtils.isCardInclude()) {
                        toPrint.add(PrinterUtils.getLine("PKP= " + Printer.eet.getPkp(), "", billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                        try {
                            PexesoActivity.getRunningInstance().checkEET();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!payments.equals(BillItem.PaymentMethod.CARD)) {
                        toPrint.add(PrinterUtils.getLine("PKP= " + Printer.eet.getPkp(), "", billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                        try {
                            PexesoActivity.getRunningInstance().checkEET();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Vendor lines, which are part of the stored record.
                toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));
                // Record named by the bill name with the help-currency flag; a failure is only
                // printed.
                try {
                    BillPrinted billPrinted = new BillPrinted(bill.getName(), toPrint, totalString, false);
                    billPrinted.setOther(PexesoActivity.isHelpCurrency());
                    AppStorage.BillPrintedHandler.add(billPrinted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Second copy with the marker and feed rule used throughout.
                if (PrefUtils.printTwiceBill()) {

                    try {
                        int pocet = Integer.parseInt(PrefUtils.getOdsazeniBill());
                        for (int i = 1; i < pocet; i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {

                    }

                    toPrint.add("blablablabla");

                    // second copy: everything except the marker and the last line before it
                    toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                }

                try {
                    int pocet = Integer.parseInt(PrefUtils.getOdsazeniBill());
                    for (int i = 1; i < pocet; i++) {
                        toPrint.add("\n");
                    }
                } catch (Exception e) {

                }

                // Bill printer service.
                PrinterService printerService = PrinterFactory.forBills();
                try {
                    AOXPrinterService.setOpenDrawer(true);
                }catch (Error e){

                }
                App.logToFile(String.valueOf(printerService));

                // Printing needs a printer, a non-ONLINE payment, and either bill printing enabled
                // or EET in use; otherwise nothing prints here.
                if (printerService != null && items.get(0).getPaymentMethod() != BillItem.PaymentMethod.ONLINE) {
                    if (PrefUtils.printingBills() || PrefUtils.isEetUse()) {
                        if (logo != null) {
                            printerService.print(logo);
                        }
                        List<String> printUTF = new ArrayList<>();
                        for (String s : toPrint) {
                            // long entries are passed through without removing diacritics
                            if (s.length() > 500) {
                                printUTF.add(s);
                            } else {
                                printUTF.add(diacriticless(s));
                            }
                        }
                        // Saved for printLastBill, then sent to the waiter or the printer.
                        PrefUtils.saveLastBill(printUTF);
                        App.logToFile(printUTF.toString());
                        if (idWaiterr != null) {
                            solveSending(idWaiterr, printUTF);
                        } else {
                            printerService.print(printUTF);
                        }
                    }
                } else {
                    // ONLINE payments get the HTML bill from makeEmailBill, with the current PKP
                    // and BKP and no FIK, handed to makeBillForJac.
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.ONLINE) {
                        if (logo != null) {
                            printerService.print(logo);
                        }
                        List<String> printUTF = new ArrayList<>();
                        for (String s : toPrint) {
                            if (s.length() > 500) {
                                printUTF.add(s);
                            } else {
                                printUTF.add(diacriticless(s));
                            }
                        }
                        PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(Printer.eet.getPkp(), null, Printer.eet.getBkp()));
                    }
                }

                // EET inclusion back on and item returns off.
                PrefUtils.setEetInclude(true);
                PrefUtils.setItemsReturnActive(false);
                // finishPayment gets true when BillingUtils.fromJac is set or a waiter id is
                // present.
                boolean jac = false;
                if (BillingUtils.fromJac) {
                    jac = true;
                }
                if (idWaiterr != null) {
                    jac = true;
                }
                PexesoActivity.getRunningInstance().finishPayment(jac);
                // For a waiter bill, the sections fragment redraws that bill by its id.
                if (idWaiterr != null) {
                    SectionFragment sectionsFragment = (SectionFragment) PexesoActivity.getRunningInstance().getSectionsFragment();
                    sectionsFragment.redrawNewJac(sBillJAC.getBillID());
                }
            }
        }

        // The help currency is switched off after every printBill, whichever route ran.
        PexesoActivity.setHelpCurrency(false);

        // Debug log: entries joined by newlines, the last without one. The header is added on both
        // routes, so the list is never empty here.
        StringBuilder toPrintString = new StringBuilder();
        for (int i=0;i<toPrint.size()-1;i++){
            toPrintString.append(toPrint.get(i));
            toPrintString.append('\n');
        }

        int i = toPrint.size()-1;
        toPrintString.append(toPrint.get(i));

        Log.d("toPrint",toPrintString.toString());
    }
/**
 * Helper for printing any documents and receipts.
 */


    private static void solveSending(String id, List<String> printbill) {
        // lines are joined with a separator that the receiving side splits on
        StringBuilder builder = new StringBuilder();
        // Every line, the last included, is followed by the fixed separator string, and the whole
        // text is queued for the waiter id through newAccepterHandler.addPrint.
        for (String s : printbill) {
            builder.append(s).append("ščřžgzbnjí");
        }
        newAccepterHandler.addPrint(id, builder.toString());
    }


    /**
     * Builds a standalone HTML page of the last printBill bill from sItemsJAC, sPaidSumJAC and
     * sDateJac: a header table, an item table, the total and VAT rows, then identifiers and EET
     * codes. With a BKP, the PKP is shown when given, otherwise the FIK; without a BKP, only the
     * offline notice is shown.
     */
    private static String makeEmailBill(String pkp, String fik, String bkp) {
        StringBuilder builderBill = new StringBuilder();
        // Fixed head with inline CSS; the body opens with the header table.
        builderBill.append("<!DOCTYPE html><html lang=\"cs\"><head><meta charset=\"utf-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Title Page</title><style type=\"text/css\">" + "html, body {" + "font-family: Tahoma, Verdana, sans-serif;" + "}" + "/*////// RESET STYLES //////*/" + "p{margin:0 0 10px 0;}" + "a{word-wrap:break-word;}" + "table{border-collapse:collapse;}" + "table, tbody, thead, tr {width: 100%;}" + "h1, h2, h3, h4, h5, h6{display:block; margin:0; padding:0;}" + "img, a img{border:0; height:auto; outline:none; text-decoration:none;}" + "body, #bodyTable, #bodyCell{height:100%; margin:0; padding:0; width:100%;}" + "/*////// CLIENT-SPECIFIC STYLES //////*/" + "#outlook a{padding:0;} /* Force Outlook 2007 and up to provide a \"view in browser\" message. */" + "@-ms-viewport{width:device-width;} /* Force IE \"snap mode\" to render widths normally. */" + "img{-ms-interpolation-mode:bicubic;} /* Force IE to smoothly render resized images. */" + "table{mso-table-lspace:0pt; mso-table-rspace:0pt;} /* Remove spacing between tables in Outlook Desktop. */" + ".ReadMsgBody{width:100%;} .ExternalClass{width:100%;} /* Force Outlook.com to display emails at full width. */" + "p, a, li, td, blockquote{mso-line-height-rule:exactly;} /* Force Outlook Desktop to render line heights as they're originally set. */" + "a[href^=\"tel\"], a[href^=\"sms\"]{color:inherit; cursor:default; text-decoration:none;} /* Force mobile devices to inherit declared link styles. */" + "p, a, li, td, body, table, blockquote{-ms-text-size-adjust:100%; -webkit-text-size-adjust:100%;} /* Prevent Windows- and Webkit-based mobile platforms from changing declared text sizes. */" + ".ExternalClass, .ExternalClass p, .ExternalClass td, .ExternalClass div, .ExternalClass span, .ExternalClass font{line-height:100%;} /* Force Outlook.com to display line heights normally. */" + "a[x-apple-data-detectors]{color:inherit !important; text-decoration:none !important; font-size:inherit !important; font-family:inherit !important; font-weight:inherit !important; line-height:inherit !important;} /* Force iOS devices to heed link styles set in CSS. */</style></head><body>" + "<div id=\"bill\" style=\"width: 90%; margin: auto;\">" + "<table id=\"header\"><tbody><tr>");
        // The document number is the counter minus one, which is the number printBill just used,
        // followed by a slash and the current year: counter 121 shows 120. The number is shown
        // under the same EET or number-line rule.
        if (PrefUtils.isEetUse()) {
            builderBill.append("<td width=\"50%\">").append("Daňový doklad: ").append(PrefUtils.getNumberLine() - 1).append("/").append(new SimpleDateFormat("yyyy").format(new Date())).append("</td>");
        } else {
            if (PrefUtils.isNumberLineAllow()) {
                builderBill.append("<td width=\"50%\">").append("Daňový doklad: ").append(PrefUtils.getNumberLine() - 1).append("/").append(new SimpleDateFormat("yyyy").format(new Date())).append("</td>");

            }
        }
        // Time text saved by printBill.
        builderBill.append("<td width=\"50%\" style=\"text-align: right;\">").append(sDateJac).append("</td>").append("</tr>");
        // The logged user's name, or "Admin" when it cannot be read.
        builderBill.append("<tr><td>").append("Tisk provedl: ");
        try {
            String name = PrefUtils.getLoggedUser().getName();
            builderBill.append(name);
        } catch (Exception e) {
            builderBill.append("Admin");
        }

        builderBill.append("</td>").append("\n").append("<td></td>").append("</tr></tbody></table>");

        builderBill.append("<hr style=\"display: block; width: 100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">")
                .append("<hr style=\"display: block; width: 100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");
        builderBill.append("<table id=\"body\"><tbody>");
        builderBill.append("<tr><th width=\"50%\" style=\"text-align: left;\">Položka</th><th width=\"10%\"></th>").append("<th width=\"10%\">Množ</th>").append("<th width=\"10%\">DPH</th>").append("<th width=\"10%\">Kč/jed</th>").append("<th width=\"10%\">Cena Kč</th></tr>");
        // One row per item: name, amount, VAT percent, unit price and line total. A price on
        // demand replaces the list price, and the line total is unit price times amount, so 2 at
        // 35 gives 70.
        for (BillItem item : sItemsJAC) {
            builderBill.append("<tr><td>").append(item.getPriceListItem().getNameOnBill()).append("</td>").append("<td style=\"text-align: center;\"></td>").append("<td style=\"text-align: center;\">").append(item.getAmount()).append("</td>").append("<td style=\"text-align: center;\">").append(item.getCurrentVAT() + "%").append("</td>").append("<td style=\"text-align: center;\">");
            if (item.getPriceListItem().isPriceOnDemand())
                builderBill.append(item.getPriceOnDemand().toString());
            else builderBill.append(item.getPriceListItem().getPrice().toString());
            builderBill.append("</td>").append("<td style=\"text-align: center;\">");
            if (item.getPriceListItem().isPriceOnDemand())
                builderBill.append(item.getPriceOnDemand().multiply(item.getAmount()).toString());
            else
                builderBill.append(item.getPriceListItem().getPrice().multiply(item.getAmount()).toString());

            builderBill.append("</td>");
            builderBill.append("</tr>");
        }
        builderBill.append("</tbody></table>");

        builderBill.append("<hr style=\"display: block; width: 100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">")
                .append("<hr style=\"display: block; width: 100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");
        builderBill.append("<table id=\"footer\"><tbody>").append("<tr>");
        // The total row shows the paid sum without rounding.
        builderBill.append("<td><strong style=\"font-size: 1.5em;\">").append(App.getStr(R.string.total_price)).append("</strong></td>").append("<td style=\"text-align: right;\"><strong style=\"font-size: 1.5em\">").append(BillingUtils.convertWithoutRounding(sPaidSumJAC)).append("</strong></td>").append("</tr>");
        // Payment method of the first item, written with its toString.
        builderBill.append("<tr><td colspan=\"2\" style=\"padding-top: 10px; padding-bottom: 10px;\">").append(App.getStr(R.string.payment_method)).append(": ").append(sItemsJAC.get(0).getPaymentMethod().toString()).append("</td>").append("</tr>");

        // VAT rows per rate, matched by percentage: the tax is the sum times the coefficient, not
        // rounded before formatting, and the base is the sum minus the tax.
        if (PrefUtils.getVatPayer()) {
            for (VAT vat : AppStorage.VATHandler.getAll()) {
                BigDecimal highSum = BigDecimal.ZERO;
                BigDecimal sum = BigDecimal.ZERO;
                for (BillItem item : sItemsJAC) {
                    try {
                        if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                            BigDecimal koeficient = VAT.calculateCoefficient(item.getCurrentVAT());
                            BigDecimal precoit = BillingUtils.getSumOfItem(item);
                            BigDecimal rate = precoit.multiply(koeficient);
                            highSum = highSum.add(rate);
                            sum = sum.add(precoit);
                        }
                    } catch (Exception e) {

                    }
                }
                if (BigDecimal.ZERO.compareTo(sum) != 0) {
                    builderBill.append("<tr><td>").append(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat())).append("<td style=\"text-align: right;\">").append(BillingUtils.convert(highSum)).append("</td>").append("</tr>");
                    builderBill.append("<tr><td>").append(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat())).append("</td>").append("<td style=\"text-align: right;\">").append(BillingUtils.convert(sum.subtract(highSum))).append("</td>").append("</tr>");

                }
            }
        } else {
            builderBill.append(App.getStr(R.string.not_vat_payer));
        }
        builderBill.append("</tbody></table>");
        builderBill.append("<div style=\"text-align: center\">");
        // The DIC values here come from preferences, not from the logged user.
        builderBill.append("<p>").append(App.getStr(R.string.dic) + " : " + PrefUtils.getDIC()).append("</p>");
        // The DIC pov line appears only when it differs from the DIC.
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            builderBill.append("<p>").append(App.getStr(R.string.dic_pov) + " : " + PrefUtils.getDICPov()).append("</p>");
        }
        builderBill.append("<p>").append(App.getStr(R.string.pobocka) + " " + PrefUtils.getEetProvozovna()).append("</p>");
        builderBill.append("<p>").append(App.getStr(R.string.counter) + " " + PrefUtils.getEetPokladna()).append("</p>");
        // With a BKP: the PKP when given, otherwise the FIK, then the BKP and a notice. The notice
        // is offline after a PKP, and after a FIK one of the two online texts, chosen by
        // isEETRezim.
        if (bkp != null) {
            builderBill.append("<br>");
            if (pkp != null) {
                builderBill.append("<p><strong>PKP</strong>").append(pkp).append("</p>");
            } else {
                builderBill.append("<p><strong>FIK</strong>").append(fik).append("</p>");
            }
            builderBill.append("<p><strong>BKP</strong>").append(bkp).append("</p>").append("<br>");
            if (pkp != null) {
                builderBill.append("<p>").append(App.getStr(R.string.evidate_offline)).append("</p>");
            } else {
                if (PrefUtils.isEETRezim()) {
                    builderBill.append("<p>").append(App.getStr(R.string.evidate_online)).append("</p>");
                } else {
                    builderBill.append("<p>").append(App.getStr(R.string.evidate_online2)).append("</p>");
                }
            }
        } else {
            // Without a BKP, only the evidate_offline notice is shown.
            builderBill.append("<br>");
            builderBill.append("<p>").append(App.getStr(R.string.evidate_offline)).append("</p>");
        }
        builderBill.append("</div>");

        builderBill.append("</div></body></html>");
        return builderBill.toString();
    }

    /**
     * Finishes a printBill bill whose online EET request failed. It appends the PKP and the
     * offline notice to the shared toPrint, then stores, prints or routes the bill and finishes
     * the payment, like printBill's offline route.
     */
    public static void failEET(String error) {
        // Uses the helper and width left by printBill.
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
        // The vendor lines become part of the stored record here.
        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
        toPrint.add(PrinterUtils.getLine("www.cashregister.example", billWidth));

        BillPrinted toSend;
        // Named by sBill's name; a null name, or any failure reading it, falls back to "Ucet".
        try {
            if (sBill.getName() != null) {
                toSend = new BillPrinted(sBill.getName(), toPrint, totalString, false);
            } else {
                toSend = new BillPrinted("Ucet", toPrint, totalString, false);
            }
        } catch (Exception e) {
            toSend = new BillPrinted("Ucet", toPrint, totalString, false);
        }
        // Stored with the current help-currency flag.
        toSend.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(toSend);


        // Second copy with the marker and feed rule used throughout.
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                    toPrint.add("\n");
                }
            } catch (Exception e) {

            }
            toPrint.add("blablablabla");
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));

        }

        // Trailing feed of n - 1 newlines.
        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                toPrint.add("\n");
            }
        } catch (Exception e) {

        }

        PrinterService pos = PrinterFactory.forBills();
        // Drawer opening; only an Error is caught.
        try {
            AOXPrinterService.setOpenDrawer(true);
        } catch (Error er) {

        }
        App.logToFile(String.valueOf(pos));
        // No printout when there is no printer or the payment is ONLINE. An ONLINE payment gets
        // the HTML bill with the PKP instead.
        if (pos == null || payments == BillItem.PaymentMethod.ONLINE) {

            if (payments == BillItem.PaymentMethod.ONLINE) {
                if (logo != null) {
                    pos.print(logo);
                }
                List<String> lines = new ArrayList<>();
                for (String s : toPrint) {
                    if (s.length() > 500) {
                        lines.add(s);
                        continue;
                    }
                    lines.add(Printer.diacriticless(s));
                }

                PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(eet.getPkp(), null, eet.getBkp()));
            }

        } else {
            // The logo list, when set, is printed as a separate job first.
            if (logo != null) pos.print(logo);

            List<String> lines = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    lines.add(s);
                    continue;
                }
                lines.add(Printer.diacriticless(s));
            }
            // Saved for printLastBill, then sent to the waiter or the printer.
            PrefUtils.saveLastBill(lines);
            App.logToFile(lines.toString());
            if (idWaiterr != null) {
                solveSending(idWaiterr, lines);
            } else {
                pos.print(lines);
            }

        }
        // Item returns are switched off after the bill.
        PrefUtils.setItemsReturnActive(false);
        // finishPayment gets true for JAC or waiter bills.
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac || idWaiterr != null);
        // Waiter bills trigger the static redrawNewJac, with no bill id.
        if (idWaiterr != null) {
            SectionFragment fragment = (SectionFragment) PexesoActivity.getRunningInstance().getSectionsFragment();
            SectionFragment.redrawNewJac();
        }
    }

    /**
     * Finishes a calculator bill whose online EET request failed. The PKP and the offline notice
     * are appended, the record is stored, and the bill is emailed or printed before the calculator
     * progress is dismissed.
     */
    public static void failEETCall(String error) {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));

        // The stored text puts the fixed marker after each line, as the generic calculator layout
        // does.
        StringBuilder str = new StringBuilder();

        for (String k : toPrint) {
            str.append(k).append("rtfdkerka3");
        }

        BillPrinted toSend;

        User user;
        // Named by the logged user's name here, or "Calculator" without a user.
        if ((user = PrefUtils.getLoggedUser()) != null) {
            toSend = new BillPrinted(user.getName(), str.toString(), totalString, false);
        } else {
            toSend = new BillPrinted("Calculator", str.toString(), totalString, false);
        }

        // Vendor lines are added after the stored text was taken.
        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
        toPrint.add(PrinterUtils.getLine("www.cashregister.example", billWidth));

        // Other-currency flag copied from the builder.
        toSend.setOther(otherCurrency);
        AppStorage.BillPrintedHandler.add(toSend);


        // Second copy with the marker and feed rule.
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                    toPrint.add("\n");
                }
            } catch (Exception e) {

            }
            toPrint.add("blablablabla");
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));

        }

        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                toPrint.add("\n");
            }
        } catch (Exception e) {

        }

        PrinterService pos = PrinterFactory.forBills();
        try {
            AOXPrinterService.setOpenDrawer(true);
        } catch (Error er) {

        }
        App.logToFile(String.valueOf(pos));


        // Email first; the address is cleared after sending.
        if (sEmail != null) {
            String email = sEmail;
            ((CalculatorActivity) CalculatorActivity.getContext()).sendEmailWithBill(email, toPrint);
            sEmail = null;
        } else if (pos != null) {
            // Entries over 500 characters pass through unchanged; all others lose their diacritics
            // before printing.
            List<String> lines = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    lines.add(s);
                    continue;
                }
                lines.add(Printer.diacriticless(s));
            }
            // Saved for printLastBill before printing.
            PrefUtils.saveLastBill(lines);
            App.logToFile(lines.toString());
            pos.print(lines);
        }

        // Logout after confirm opens InstallActivity.
        if (PrefUtils.isLogoutAfterConfirm()) {
            Intent intent = new Intent(CalculatorActivity.context, InstallActivity.class);
            ((CalculatorActivity) CalculatorActivity.context).startActivity(intent);
        }


        // Item returns are switched off after the bill.
        PrefUtils.setItemsReturnActive(false);

        // The progress indicator is dismissed through the static call.
        CalculatorActivity.dismistakeProgress();
    }

    /**
     * Completes a printBill bill after an online EET response with the received FIK. It appends
     * the FIK line and an online notice, then stores, prints or routes the bill and finishes the
     * payment, like failEET.
     */
    public static void setFik(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        // isEETRezim chooses between the two online notices.
        if (PrefUtils.isEETRezim()) {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        } else {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online2), "", billWidth));
        }
        // Blank line, with the extra newline on AOX devices.
        toPrint.add("\n" + ao4NewLine());
        // Vendor lines, stored with the record.
        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
        toPrint.add(PrinterUtils.getLine("www.cashregister.example", billWidth));

        // Needs sBill to have been set by printBill or printPredtisk.
        BillPrinted toSend = new BillPrinted(sBill.getName(), toPrint, totalString, false);
        toSend.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(toSend);


        // Second copy with the marker and feed rule.
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                    toPrint.add("\n");
                }
            } catch (Exception e) {

            }
            toPrint.add("blablablabla");
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));

        }

        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                toPrint.add("\n");
            }
        } catch (Exception e) {

        }

        // Bill printer service.
        PrinterService pos = PrinterFactory.forBills();
        try {
            AOXPrinterService.setOpenDrawer(true);
        } catch (Error er) {

        }
        App.logToFile(String.valueOf(pos));
        // No printout without a printer or for an ONLINE payment. ONLINE gets the HTML bill with
        // the FIK and BKP instead.
        if (pos == null || payments == BillItem.PaymentMethod.ONLINE) {

            if (payments == BillItem.PaymentMethod.ONLINE) {
                if (logo != null) {
                    pos.print(logo);
                }
                List<String> lines = new ArrayList<>();
                for (String s : toPrint) {
                    if (s.length() > 500) {
                        lines.add(s);
                        continue;
                    }
                    lines.add(Printer.diacriticless(s));
                }

                PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(null, fik, eet.getBkp()));
            }


        } else {
            // The logo list, when set, is printed first as its own job.
            if (logo != null) pos.print(logo);

            List<String> lines = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    lines.add(s);
                    continue;
                }
                lines.add(Printer.diacriticless(s));
            }
            // Saved for printLastBill, then sent to the waiter or the printer.
            PrefUtils.saveLastBill(lines);
            App.logToFile(lines.toString());
            if (idWaiterr != null) {
                solveSending(idWaiterr, lines);
            } else {
                pos.print(lines);
            }
        }
        // Item returns are switched off after the bill.
        PrefUtils.setItemsReturnActive(false);
        // finishPayment gets true for JAC or waiter bills.
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac || idWaiterr != null);
        // Waiter bills trigger the static sections redraw.
        if (idWaiterr != null) {
            SectionFragment fragment = (SectionFragment) PexesoActivity.getRunningInstance().getSectionsFragment();
            SectionFragment.redrawNewJac();
        }
    }

    /**
     * Suffix appended to many lines: a newline on AOX devices, nothing elsewhere, as decided by
     * sAOX.
     */
    private static String ao4NewLine() {
        return sAOX ? "\n" : "";
    }

    /**
     * Completes a calculator bill after an online EET response. It appends the FIK line and the
     * evidate_online notice, whatever isEETRezim is set to, then stores the record, prints or
     * emails the bill and dismisses the progress.
     */
    public static void setFikCall(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        // Stored text with the fixed marker after each line.
        StringBuilder paragoan = new StringBuilder();
        for (String s : toPrint) {
            paragoan.append(s);
            paragoan.append("rtfdkerka3");
        }
        //Store from order to special BillPrintedHandler
        User user = PrefUtils.getLoggedUser();
        // Named by the logged user's name, or "Calculator" without a user.
        BillPrinted stat = user != null ? new BillPrinted(user.getName(), paragoan.toString(), totalString, false) : new BillPrinted("Calculator", paragoan.toString(), totalString, false);
        // A single vendor line, added after the stored text was taken.
        toPrint.add(PrinterUtils.getLine("www.pokladnyprolidi.cz", billWidth));
        // Other-currency flag copied from the builder.
        stat.setOther(otherCurrency);
        AppStorage.BillPrintedHandler.add(stat);

        //Vytiskni pocet uctenek
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                    toPrint.add("\n");
            } catch (Exception e) {

            }
            // Second copy with the marker and feed rule.
            toPrint.add("blablablabla");
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
        }

        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                toPrint.add("\n");
        } catch (Exception e) {

        }


        // Bill printer service.
        PrinterService printerService = PrinterFactory.forBills();
        try {
            AOXPrinterService.setOpenDrawer(true);
        } catch (Error e) {
        }
        App.logToFile(String.valueOf(printerService));
        // Email first; the address is cleared after sending.
        if (sEmail != null) {
            ((CalculatorActivity) CalculatorActivity.getContext()).sendEmailWithBill(sEmail, toPrint);
            sEmail = null;
        } else if (printerService != null) {
            // This local list has the same name as the method diacriticless, and the call below
            // still resolves to the method, because Java keeps variable and method names apart.
            List<String> diacriticless = new ArrayList<>();
            for (String s : toPrint) {
                // very long lines are passed through without conversion
                if (s.length() > 500) {
                    diacriticless.add(s);
                } else
                    diacriticless.add(diacriticless(s));
            }
            // Saved for printLastBill before printing.
            PrefUtils.saveLastBill(diacriticless);
            App.logToFile(diacriticless.toString());
            printerService.print(diacriticless);
        }

        // Logout after confirm opens InstallActivity.
        if (PrefUtils.isLogoutAfterConfirm()) {
            ((CalculatorActivity) CalculatorActivity.context).startActivity(new Intent(CalculatorActivity.context, InstallActivity.class));
        }
        PrefUtils.setItemsReturnActive(false);

        // The progress indicator is dismissed.
        CalculatorActivity.dismistakeProgress();
    }

    /*
     * Method to print item cancel to order printer
     * */

    public static void printCancel(final BillItem mItem) {
        // Prints a cancellation slip for one item on the order printer, on a new thread: date,
        // bill name, the logged user, a cancel heading and the item's amount and price.
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;
                // Bill read from the cache by the item's bill id. A null bill throws at the name
                // line, and the thread ends without printing.
                Bill mBill = AppCache.BillHandler.getBill(mItem.getBillID());

                List<String> lines = new ArrayList<>();
                lines.add("\u001Ba" + "1");//Print CENTER


                int mWidth;
                // Order printer width, with 1 meaning automatic.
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

                // Requires a logged user; without one the thread ends before printing.
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by),
                        PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());

                // The cancel label is printed in upper case.
                lines.add(App.getStr(R.string.cancel_cancel).toUpperCase() + ao4NewLine());

                //Create Headline
                lines.add(PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.print_price), mWidth) + ao4NewLine());

                // Divider of mWidth dashes.
                StringBuilder divider = new StringBuilder();
                for (int i = 0; i < mWidth; i++) {
                    divider.append("-");
                }
                lines.add(divider.toString());

                // Spacer items print no item line. The amount adds half a unit per half portion,
                // so amount 2 with 1 half portion counts as 2.5.
                if (!mItem.isSpace()) {
                    try {
                        // A positive price on demand is printed as is, otherwise the formatted
                        // item sum. If reading either throws, the catch prints the formatted sum.
                        if (mItem.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) {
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
                        lines.add(PrinterUtils.getLine(
                                mItem.getAmount().add(BigDecimal.valueOf(0.5).multiply(mItem.getmHalfPriceNew())) + " x " +
                                        (!mItem.ismHalfPriceNew() ? "" : " 0.5") + " x "
                                        + mItem.getPriceListItem().getNameOnBill(), BillingUtils.getSumOfItemFormatted(mItem), mWidth) + ao4NewLine());
                    }
                }


                lines.add(divider.toString() + ao4NewLine());

                // Feed from the order setting: n - 1 newlines.
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++)
                        lines.add("\n");
                } catch (Exception e) {

                }
                //Send to device
                List<String> diacriticless = new ArrayList<>();

                // Accents are removed with removeAccentsOld only, without the diacritic
                // preference.
                PrinterService printerService = PrinterFactory.forOrders();
                if (printerService != null) {
                    for (String s : lines) {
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
        // Prints cancelled calculator items on the bill printer, on a new thread: one line per
        // item with its text and total.
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;
                List<String> lines = new ArrayList<>();
                lines.add("\u001Ba" + "1");//Print CENTER


                int mWidth;
                // Bill printer width, with 1 meaning automatic.
                if (PrefUtils.getSirkaBill() != 1) {
                    mWidth = PrefUtils.getSirkaBill();
                } else {
                    mWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }

                //Date
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                        new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), mWidth));

                // Requires a logged user, like the single-item version.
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

                // Item text on the left, total formatted without rounding on the right.
                for (CalculatorBillItems i : items) {
                    lines.add(PrinterUtils.getLine(i.getItem(), BillingUtils.convertWithoutRoundingBase(i.getTotal()), mWidth) + ao4NewLine());

                }


                lines.add(divider.toString() + ao4NewLine());

                // Feed from the bill setting: n - 1 newlines.
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                        lines.add("\n");
                } catch (Exception e) {

                }
                //Send to device
                List<String> diacriticless = new ArrayList<>();

                // Lines stripped with removeAccentsOld and printed only when a bill printer
                // exists.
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

    /**
     * Prints the close report without a closing message.
     */
    public static void printShiftStats(final ShiftCloseStats stats) {
        printShiftStats(stats, null);
    }

    /**
     * Builds the shift close report with makeShiftStats on a new thread, adds the bill feed and
     * prints it on the bill printer.
     */
    public static void printShiftStats(final ShiftCloseStats stats, final String textToEnd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;

                // This local list shadows the shared toPrint, so a bill in progress is left
                // untouched.
                List<String> toPrint = makeShiftStats(stats, textToEnd);
                Log.d("toPrintUZAVIERKA", toPrint.toString());
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++)
                        toPrint.add("\n");
                } catch (Exception e) {

                }
                //Send to device


                PrinterService printerService = PrinterFactory.forBills();
                // Without a printer, nothing is printed.
                if (printerService != null)
                    printerService.print(diacriticless(toPrint));
            }
        }).start();
    }

    /**
     * Prints a list of storage items on the bill printer, on a new thread, each with a run of
     * underscores on the right. It replaces the shared toPrint field with its own list.
     */
    public static void printEmptyInventory(final List<StorageItem> bad) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;
                toPrint = new ArrayList<>();

                // Bill width, with 1 meaning automatic.
                int width = PrefUtils.getSirkaBill() != 1 ? PrefUtils.getSirkaBill() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                String line = PrinterUtils.getDivider(width);
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.empty_inventory), "", width));
                toPrint.add(line);
                // One line per storage item name.
                for (StorageItem i : bad) {
                    toPrint.add(PrinterUtils.getLine(i.getName(), "_____", width));
                }


                // Feed of n - 1 newlines.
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

    /**
     * Prints turnover per turnover group for one work shift, on a new thread. The turnover config
     * needs at least ten comma-separated flags, because indexes 8 and 9 are read.
     */
    public static void printGroupTurnoverStats(final int mWorkShiftId, final User forUser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                // Comma-separated flags, where "1" switches a line on.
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

                // The performer falls back to "Administrator" when no user name can be read.
                try {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());
                } catch (Exception e) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", mWidth) + ao4NewLine());

                }

                // Stats keyed by turnover group id, printed in the map's key order.
                Map<Integer, List<TurnoverGroupsStats>> m = TransactionUtils.makeGroupturnOverStatsByWorkshift(mWorkShiftId, forUser);
                List<Integer> keys = new ArrayList<>(m.keySet());
                for (int i = 0; i < keys.size(); i++) {

                    // Groups whose record is missing or has no name are skipped together with
                    // their stats.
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
                    // Each stat prints its name and its number formatted with convert; a failing
                    // one is skipped.
                    for (TurnoverGroupsStats stats : m.get(keys.get(i))) {
                        try {
                            list.add(PrinterUtils.getLine(stats.getName(), BillingUtils.convert(stats.getNumber()), mWidth) + ao4NewLine());
                        } catch (Exception e) {

                        }
                    }
                }

                list.add(divider);

                // Work shift read by id. Flag 8 prints its start, and flag 9 its end, but only
                // when the end differs from WorkShift.DEFAULT_END_TIME.
                WorkShift ws = AppStorage.WorkShiftHandler.getWorkShift(mWorkShiftId);
                //SHIFT PREFTs
                if (daco[8].equals("1")) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(ws.getStart()), mWidth) + ao4NewLine());
                }
                if (!ws.getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                    if (daco[9].equals("1")) {
                        list.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(ws.getEnd()), mWidth) + ao4NewLine());
                    }
                }

                // This report has no feed lines.
                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null)
                    printerService.print(diacriticless(list));

            }
        }).start();
    }

    /**
     * Same report for a date range, with the bill header and, when enabled, a running turnover
     * number that advances on each print: 7 prints 7 and stores 8.
     */
    public static void printGroupTurnoverStats(final Date from, final Date to, final User forUser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                String[] daco = PrefUtils.getTurnoverConfig().split(",");

                int mWidth;
                if (PrefUtils.getSirkaBill() != 1) {
                    mWidth = PrefUtils.getSirkaBill();
                } else {
                    mWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }
                billActive = false;

                String divider = PrinterUtils.getDivider(mWidth);

                // Header through getLine, then a divider.
                list.add(PrinterUtils.getLine(PrefUtils.getBillHeader(), "", mWidth));
                list.add(divider);
                //pociatocne cislo
                if (PrefUtils.getPrintTurnoverNumber()) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.turnover_number), String.valueOf(PrefUtils.getTurnoverNumber()), mWidth));
                    PrefUtils.setTurnoverNumber(PrefUtils.getTurnoverNumber() + 1);

                }

                // Flag 0 prints the current date.
                if (daco[0].equals("1")) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), mWidth) + ao4NewLine());
                }
                try {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), mWidth) + ao4NewLine());
                } catch (Exception e) {
                    list.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", mWidth) + ao4NewLine());

                }

                // Groups gathered for the range and user, printed in key order.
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


    /**
     * Prints the calculator statistics without a date range.
     */
    public static void printShiftStats(final CalStatsEntity stats) {
        printShiftStats(stats, null, null);
    }

    /**
     * Builds the calculator statistics with makeShiftStats on a new thread and prints them with
     * the bill feed.
     */
    public static void printShiftStats(final CalStatsEntity stats, final Date start, final Date end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                billActive = false;

                // The local list shadows the shared toPrint.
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

    /**
     * Builds the report without a closing message.
     */
    public static List<String> makeShiftStats(ShiftCloseStats stats) {
        return makeShiftStats(stats, null);
    }

    /**
     * Builds the restaurant shift close report and returns its lines without diacritics. Config
     * flags select lines by index: 0 date, 1 performer, 2 total, 3 without VAT, 4 per-rate VAT, 5
     * cancelled, 6 discount and returns, 7 payment methods, 8 shift start, 9 shift end. A shorter
     * config can throw. STAR Bluetooth printers get a short layout; others also get sold items,
     * EET totals and the help-currency line.
     */
    public static List<String> makeShiftStats(ShiftCloseStats shiftCloseStats, String deleteMessage) {
        BigDecimal totalOtherCurrencyOld, zarazene, zarazeneOld, casovaSlevaProcent;
        totalOtherCurrencyOld = BigDecimal.ZERO;
        zarazene = BigDecimal.ZERO;
        zarazeneOld = BigDecimal.ZERO;
        casovaSlevaProcent = BigDecimal.ZERO;
        // Local list, separate from the shared toPrint.
        List<String> toPrint = new ArrayList<>();

        // Comma separated "1"/"0" flags selecting which lines get printed
        String[] settingsShiftStats = PrefUtils.getTurnoverConfig().split(",");

        // Only STAR Bluetooth printers take the short layout; mPOP detection plays no part here.
        if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) {
            // Bill width, with 1 meaning automatic.
            int sirka = (PrefUtils.getSirkaBill() != 1) ? PrefUtils.getSirkaBill() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive = false;
            String divider = PrinterUtils.getDivider(sirka);

            // Flag 0: current date and time.
            if (settingsShiftStats[0].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), sirka));

            // Flag 1: performer, or "Administrator" when the user name cannot be read.
            try {
                if (settingsShiftStats[1].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
            } catch (Exception e) {
                if (settingsShiftStats[1].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka) + ao4NewLine());
            }

            // With invoicing, the counter totals are summed over every record from
            // PaidDictionary.getAll().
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
                        // Manual records add only to the manual totals; the others add to paid,
                        // accepted and returned.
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

                            // Accepted falls back to the paid amount when the accepted amount is
                            // zero.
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

                            // Returned amounts are rounded with the main rounding settings before
                            // adding.
                            try {
                                totalReturned = totalReturned.add(rec.getReturned().setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // In the counter, main equals accepted minus returned plus manual main, and
                    // help equals accepted other plus manual other. Example: accepted 1000,
                    // returned 50 and manual 200 give 1150.
                    totalInCountMain = totalAccepted.subtract(totalReturned).add(totalPaidManualMain);
                    totalInCountHelp = totalAcceptedOC.add(totalPaidManualOC);
                }

                // Both counter totals use convert3, in the main and the help currency.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary), BillingUtils.convert3(totalInCountMain, false), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary), BillingUtils.convert3(totalInCountHelp, true), sirka) + ao4NewLine());
                // This layout also prints the returned total; the generic layout does not.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_ss), BillingUtils.convert3(totalReturned, false), sirka) + ao4NewLine());
            }

            toPrint.add(divider + ao4NewLine());

            // Flag 2 prints the shift total.
            try {
                if (settingsShiftStats[2].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(shiftCloseStats.getWorkShiftTotal()), sirka) + ao4NewLine());
            } catch (Exception e) {
            }

            // Net total: the shift total minus each rate's VAT sum, so 1210 with VAT sums of 100
            // and 110 gives 1000. A failure keeps whatever had been subtracted so far.
            BigDecimal totals = new BigDecimal(shiftCloseStats.getWorkShiftTotal().toString());
            try {
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                    totals = totals.subtract(entry.getValue().getVatSum());
                }
            } catch (Exception e) {
            }

            // Only for VAT payers: flag 3 prints the net total, and flag 4 each rate's VAT sum in
            // this layout.
            if (PrefUtils.getVatPayer()) {
                if (settingsShiftStats[3].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(totals), sirka) + ao4NewLine());

                if (settingsShiftStats[4].equals("1"))
                    for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                        toPrint.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), (BillingUtils.convert(entry.getValue().getVatSum())), sirka) + ao4NewLine());
                    }
            }

            // Flag 5: cancelled total.
            if (settingsShiftStats[5].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(shiftCloseStats.getCancelled()), sirka) + ao4NewLine());

            // Flag 6 prints both the discount and the returns lines.
            if (settingsShiftStats[6].equals("1")) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(shiftCloseStats.getDiscount()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returns), BillingUtils.convert(shiftCloseStats.getmVratka()), sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            // Flag 7 prints one line per payment method, casting the map entries to the method and
            // BigDecimal.
            if (settingsShiftStats[7].equals("1")) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka) + ao4NewLine());
                for (Map.Entry entry : shiftCloseStats.getPaymentMethods().entrySet()) {
                    toPrint.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod((BillItem.PaymentMethod) entry.getKey()), BillingUtils.convert((BigDecimal) entry.getValue()), sirka) + ao4NewLine());
                }
            }

            toPrint.add(divider);

            // Shift times use the device's default DateFormat here, not the fixed patterns used
            // elsewhere.
            if (settingsShiftStats[8].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getStart()), sirka) + ao4NewLine());

            if (!shiftCloseStats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME) && settingsShiftStats[9].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getEnd()), sirka) + ao4NewLine());

            // The optional closing message is the last line.
            if (deleteMessage != null)
                toPrint.add(PrinterUtils.getLine(deleteMessage, sirka) + ao4NewLine());
        } else {
            // Generic layout, with the same flags plus extra sections.
            int sirka = (PrefUtils.getSirkaBill() != 1) ? PrefUtils.getSirkaBill() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive = false;
            String divider = PrinterUtils.getDivider(sirka);

            // ESC a n: printer alignment commands
            toPrint.add("\u001ba1");
            // Centre is followed at once by left alignment, so the report prints left-aligned.
            toPrint.add("\u001ba0");
            if (settingsShiftStats[0].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), sirka));

            try {
                if (settingsShiftStats[1].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
            } catch (Exception e) {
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

                // Counter totals without a returned line in this layout.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary), BillingUtils.convert3(totalInCountMain, false), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary), BillingUtils.convert3(totalInCountHelp, true), sirka) + ao4NewLine());
            }

            toPrint.add(divider + ao4NewLine());

            try {
                if (settingsShiftStats[2].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(shiftCloseStats.getWorkShiftTotal()), sirka) + ao4NewLine());
            } catch (Exception e) {
            }

            // Net total, as in the STAR layout.
            BigDecimal totals = new BigDecimal(shiftCloseStats.getWorkShiftTotal().toString());
            try {
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                    totals = totals.subtract(entry.getValue().getVatSum());
                }
            } catch (Exception e) {
            }

            // Flags 3 and 4, for VAT payers only.
            if (PrefUtils.getVatPayer()) {
                if (settingsShiftStats[3].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(totals), sirka) + ao4NewLine());

                // Flag 4 prints each rate in its own try, so a failing rate is skipped without
                // stopping the others.
                if (settingsShiftStats[4].equals("1")) {
                    try {
                        for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : shiftCloseStats.getVatRates().entrySet()) {
                            try {
                                // The rate's gross is the sum of its sales; the base is the gross
                                // minus the rate's VAT.
                                BigDecimal base = entry.getValue().getPriceSum();

                                toPrint.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), (BillingUtils.convertWithoutRounding(base)), sirka) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), (BillingUtils.convertWithoutRounding(base.subtract(entry.getValue().getVatSum()))), sirka) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), (BillingUtils.convertWithoutRounding(entry.getValue().getVatSum())), sirka) + ao4NewLine());
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Flag 5: cancelled total.
            if (settingsShiftStats[5].equals("1"))
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(shiftCloseStats.getCancelled()), sirka) + ao4NewLine());

            // Flag 6: discount and returns.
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
                // Flag 7 also prints the help-currency total and, in parentheses, its value at the
                // other-currency rate: 10 at rate 25 shows 250.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.other_currency), BillingUtils.convert3(shiftCloseStats.getmHelpCurrecy(), true) + "(" + BillingUtils.convert3(shiftCloseStats.getmHelpCurrecy().multiply(PrefUtils.getOtherCurrencyRate()), false) + ")", sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            // Sold-items section, when the preference enables it.
            if (PrefUtils.isPrintItemShift()) {
                toPrint.add(PrinterUtils.getLine(" " + App.getStr(R.string.sold_item), "", sirka) + ao4NewLine());

                // A zero counter is started for every price list item, deleted ones included.
                List<PriceListItem> itemList = AppStorage.PriceListItemHandler.getALL();

                List<ItemStatEntity> itemStatList = new ArrayList<>();

                // Old bill items are gathered from each stats record of this work shift.
                List<Stats> statsList = AppStorage.StatsHandler.getStatByWorkShift(shiftCloseStats.getWorkShift().getId());

                List<BillItemOlD> billItemList = new ArrayList<>();

                if (statsList != null) {
                    for (Stats record : statsList) {
                        List<BillItemOlD> tempList = AppStorage.BillItemOldHandler.getBillItemsByStatsId(record.getId());
                        if (tempList != null)
                            billItemList.addAll(tempList);
                    }
                }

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
                    if (!billItemList.isEmpty()) {
                        for (BillItemOlD temp : billItemList) {

                            for (int i = 0; i < itemStatList.size(); i++) {
                                try {
                                    // Only paid items count. The first counter with the same price
                                    // list id receives the amount and sum, and the inner loop
                                    // stops there.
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

                // Sorted by amount, highest first; counters still at zero are not printed.
                for (ItemStatEntity total : sortList(itemStatList)) {
                    if (total.getAmount().compareTo(BigDecimal.ZERO) != 0)
                        toPrint.add(PrinterUtils.getLine(total.getName(), String.valueOf(total.getAmount()), sirka) + ao4NewLine());
                }
                toPrint.add(divider);
            }

            // With EET, one line each for the check amount and the eet_21_dph, eet_15_dph,
            // eet_10_dph and eet_bez_dph labels, taken from the stats object.
            if (PrefUtils.isEetUse()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_cekova_castka) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVatTotal()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_21_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat21()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_15_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat15()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_10_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat10()), sirka) + ao4NewLine());
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.eet_bez_dph) + " ", " " + BillingUtils.convert(shiftCloseStats.getEetVat0()), sirka) + ao4NewLine());
            }

            toPrint.add(divider);

            // Flag 8 prints the shift start; a failure is ignored.
            try {
                if (settingsShiftStats[8].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getStart()), sirka) + ao4NewLine());
            } catch (Exception e) {

            }
            // Flag 9 prints the end, only when it differs from the default end time.
            try {
                if (!shiftCloseStats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME) && settingsShiftStats[9].equals("1"))
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", " " + DateFormat.getDateTimeInstance().format(shiftCloseStats.getWorkShift().getEnd()), sirka) + ao4NewLine());
            } catch (Exception e) {

            }
            // The closing message here has no AOX newline.
            if (deleteMessage != null)
                toPrint.add(PrinterUtils.getLine(deleteMessage, sirka));
        }
        // The returned lines are passed through diacriticless.
        return diacriticless(toPrint);
    }

    // Sorts by amount, highest first
    private static List<ItemStatEntity> sortList(List<ItemStatEntity> itemList) {
        // Sorts the given list in place, ascending by amount as double, then reverses it, and
        // returns the same list. Collections.sort is stable, so equal amounts end up in the
        // reverse of their previous order.
        Collections.sort(itemList, new Comparator<ItemStatEntity>() {
            @Override
            public int compare(ItemStatEntity o1, ItemStatEntity o2) {
                return Double.compare(o1.getAmount().doubleValue(), o2.getAmount().doubleValue());
            }
        });
        Collections.reverse(itemList);
        return itemList;
    }

    /**
     * Builds the calculator statistics report and returns its lines without diacritics. Flags: 0
     * period, 1 performer, 2 total, 3 without VAT, 4 per-rate VAT, 5 storno, 7 payment methods, 8
     * groups, 9 shift start, 10 shift end; index 6 is not read, and at least ten flags are needed.
     * orderday and billday, when given, print as extra dated lines.
     */
    public static List<String> makeShiftStats(CalStatsEntity calStatsEntity, Date orderday, Date billday) {
        List<String> toPrintBill = new ArrayList<>();
        String[] split = PrefUtils.getTurnoverConfig().split(",");
        int sirka = 0;
        // Bill width, with 1 meaning automatic.
        if (PrefUtils.getSirkaBill() != 1) {
            sirka = PrefUtils.getSirkaBill();
        } else {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        }
        billActive = false;
        String divider = PrinterUtils.getDivider(sirka);

        SimpleDateFormat sdf = new SimpleDateFormat(" dd.MM.yyyy HH:mm");
        // The period line shows from and to, only when from is later than one millisecond after
        // the epoch.
        if (split[0].equals("1") && calStatsEntity.getFrom().after(new Date(1))) {
            toPrintBill.add(PrinterUtils.getLine(sdf.format(calStatsEntity.getFrom()), sdf.format(calStatsEntity.getTo()), sirka));
        }
        // Seconds are added to the pattern for the remaining date lines.
        sdf = new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss");

        // The current date is printed regardless of the flags.
        toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sdf.format(new Date()), sirka));
        try {
            // Flag 1: performer, or "Administrator" when the name cannot be read.
            if (split[1].equals("1")) {
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
            }
        } catch (Exception ex) {
            if (split[1].equals("1"))
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka) + ao4NewLine());

        }
        toPrintBill.add(divider + ao4NewLine());

        try {
            // Flag 2: overall total.
            if (split[2].equals("1")) {
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(calStatsEntity.getTotal()), sirka) + ao4NewLine());
            }
        } catch (Exception ex) {


        }
        BigDecimal coef;

        BigDecimal vatBase;
        BigDecimal tmp;
        // Net total copied from the entity; flag 3 prints it for VAT payers.
        BigDecimal vatless = new BigDecimal(calStatsEntity.getTotalVatless().toString());
        if (PrefUtils.getVatPayer()) {


            if (split[3].equals("1"))
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(vatless), sirka) + ao4NewLine());
            if (split[4].equals("1")) {

                BigDecimal vatBase1 = BigDecimal.ZERO;
                BigDecimal vatBase2 = BigDecimal.ZERO;
                BigDecimal vatBase3 = BigDecimal.ZERO;
                BigDecimal vatBase4 = BigDecimal.ZERO;

                // Each of the four rate blocks has its own try, so a failing block keeps the lines
                // it already added and the next block still runs.
                try {

                    toPrintBill.add(PrinterUtils.getLine(calStatsEntity.getVat1Name(), "", sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine("", BillingUtils.convert(calStatsEntity.getVat1()), sirka) + ao4NewLine());
                    try {

                        // The rate is parsed from the name by keeping only digits and dots, so "21
                        // %" becomes 21.
                        coef = VAT.calculateCoefficient(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")));
                    } catch (Exception ex) {

                        coef = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }
                    BigDecimal vatdph = calStatsEntity.getVat1();

                    // calculateVatNew returns the VAT part: the VAT line prints it, and the base
                    // line prints the gross amount minus it.
                    vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")), vatdph);
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat),
                            BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());
                    // The base is printed as the gross minus that VAT: gross 242 at 21 gives VAT
                    // 42 and base 200.
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                // Second rate, built the same way.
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
                            BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                // Third rate, built the same way.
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
                            BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }


                // Fourth rate, built the same way.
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
                            BillingUtils.convertWithoutRounding(vatBase), sirka) + ao4NewLine());
                    toPrintBill.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convertWithoutRounding(tmp = vatdph.subtract(vatBase)), sirka) + ao4NewLine());

                } catch (Exception ex) {

                }

            }

        }


        // Flag 5: storno total.
        if (split[5].equals("1"))
            toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(calStatsEntity.getStorno()), sirka) + ao4NewLine());

        toPrintBill.add(divider);
//payment methods
        if (split[7].equals("1")) {
            // Cash, card and ticket totals, labelled with the enum constants' toString.
            toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka) + ao4NewLine());
            toPrintBill.add(PrinterUtils.getLine(BillItem.PaymentMethod.CASH.toString(), BillingUtils.convert(calStatsEntity.getCash()), sirka) + ao4NewLine());
            toPrintBill.add(PrinterUtils.getLine(BillItem.PaymentMethod.CARD.toString(), BillingUtils.convert(calStatsEntity.getCard()), sirka) + ao4NewLine());
            toPrintBill.add(PrinterUtils.getLine(BillItem.PaymentMethod.TICKET.toString(), BillingUtils.convert(calStatsEntity.getTicket()), sirka) + ao4NewLine());
        }
        // Flag 8 prints per-group VAT blocks between double dividers. The group named like the
        // out_of_groups resource is held back and printed last.
        if (split[8].equals("1")) {
            toPrintBill.add(divider);
            toPrintBill.add(divider);
            // Groups print in the order of the groups map's key set.
            Set<String> groupsNames = calStatsEntity.getGroups().keySet();
            CalVatStats outOfGroups = null;
            for (String name : groupsNames) {
                toPrintBill.add("\n");
                if (name.equals(App.getStr(R.string.out_of_groups))) {
                    outOfGroups = (CalVatStats) calStatsEntity.getGroups().get(name);
                    continue;
                }
                // Group stats cast from the map value.
                CalVatStats groupStats = (CalVatStats) calStatsEntity.getGroups().get(name);
                toPrintBill.add(PrinterUtils.getLine(name, "", sirka) + ao4NewLine());

                BigDecimal vatBase1 = BigDecimal.ZERO;
                BigDecimal vatBase2 = BigDecimal.ZERO;
                BigDecimal vatBase3 = BigDecimal.ZERO;
                BigDecimal vatBase4 = BigDecimal.ZERO;

                //vat1
                toPrintBill.add(PrinterUtils.getLine(groupStats.getVat1Name().replaceAll("[^0-9.]", "") + " %", BillingUtils.convert(groupStats.getVat1()), sirka) + ao4NewLine());

                // Each group prints its four rates. The amounts come from the group, while
                // calculateVatNew takes its rate from the entity-level rate names. These blocks
                // have no try, so an unparsable rate name throws NumberFormatException out of the
                // method.
                vatBase1 = VAT.calculateCoefficient(new BigDecimal(groupStats.getVat1Name().replaceAll("[^0-9.]", "")));

                BigDecimal vatdph = groupStats.getVat1();

                vatBase = VAT.calculateVatNew(new BigDecimal(calStatsEntity.getVat1Name().replaceAll("[^0-9.]", "")), vatdph);
                // In groups the base line comes before the VAT line, the reverse of the totals
                // section.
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
            // The out-of-groups block prints last; each of its rates is wrapped in its own try.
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
        // Double divider closing the groups section.
        toPrintBill.add(divider);
        toPrintBill.add(divider);


        // Flag 9 prints the shift start; a missing work shift is caught.
        if (split[9].equals("1")) {
            try {
                toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss").format(calStatsEntity.getWorkShift().getStart()), sirka) + ao4NewLine());
            } catch (Exception ex) {

            }
        }
        try {
            // Flag 10 prints the end, only when it differs from the default end time; failures are
            // caught.
            if (!calStatsEntity.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                if (split[10].equals("1"))
                    toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss").format(calStatsEntity.getWorkShift().getEnd()), sirka) + ao4NewLine());
            }
        } catch (Exception ex) {

        }

        // Optional dates printed with an empty label.
        SimpleDateFormat df = new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss");
        if (orderday != null)
            toPrintBill.add(PrinterUtils.getLine("", df.format(orderday), sirka) + ao4NewLine());
        if (billday != null)
            toPrintBill.add(PrinterUtils.getLine("", df.format(billday), sirka) + ao4NewLine());

        // Logs the report lines before stripping.
        Log.d("toPrintBill", toPrintBill.toString());
        return diacriticless(toPrintBill);
    }

    /**
     * Reprints the lines saved by the last saveLastBill, unchanged, on the bill printer. Nothing
     * happens without a printer or a saved bill.
     */
    public static void printLastBill() {
        billActive = true;
        PrinterService bills = PrinterFactory.forBills();
        List<String> toPrint = PrefUtils.getLastBill();
        if (bills != null && toPrint != null)
            bills.print(toPrint);
    }

    /**
     * Reprints the saved order on the bill printer service, not the order printer.
     */
    public static void printLastOrder() {
        billActive = false;
        PrinterService bills = PrinterFactory.forBills();
        List<String> toPrint = PrefUtils.getLastOrder();
        if (bills != null && toPrint != null)
            bills.print(toPrint);
    }

    /**
     * Prints a next-course slip for the bill with the given id on the order printer: date, bill
     * name, the user, the next_course text between dashes, and the order feed.
     */
    public static void margin(int groupId) {
        billActive = false;
        // The bill comes from the cache; a null bill throws at the name line.
        Bill tmpBill = AppCache.BillHandler.getBill(groupId);
        List<String> toPrintBill = new ArrayList<>();
        int sirka = 0;
        // Order width, with 1 meaning automatic.
        if (PrefUtils.getSirkaOrder() != 1) {
            sirka = PrefUtils.getSirkaOrder();
        } else {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
        }

        SimpleDateFormat sdf = new SimpleDateFormat(" dd.MM.yyyy HH:mm:ss");
        toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sdf.format(new Date()), sirka));

        toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_bill), tmpBill.getName(), sirka) + ao4NewLine());
        try {

            // The user line is skipped when no name can be read.
            toPrintBill.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());
        } catch (Exception ex) {

        }
        // Dash line of sirka characters.
        String dash = "";
        for (int i = 0; i < sirka; i++) {

            dash += "-";
        }

        toPrintBill.add(dash + ao4NewLine());
        toPrintBill.add(App.getStr(R.string.next_course));
        toPrintBill.add(dash + ao4NewLine());

        // Order feed of n - 1 newlines.
        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                toPrintBill.add("\n");
            }
        } catch (Exception ex) {

        }

        // The print type preference is set to ORDERS before the service is fetched.
        PrefUtils.setPrintType(TypePrint.ORDERS);
        PrinterService service = PrinterFactory.forOrders();
        if (service != null)
            service.print(diacriticless(toPrintBill));
    }

    /**
     * With diacritics off, removeAccentsOld runs first, then NFD decomposition separates letters
     * from combining marks, which the pattern removes, so "č" becomes "c". With diacritics on,
     * only the euro sign is replaced, by "E".
     */
    public static String diacriticless(String order) {
        if (!PrefUtils.isDiacritic()) {
            return Normalizer.normalize(PrinterUtils.removeAccentsOld(order), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } else {
            return order.replace("\u20ac", "E");
        }
    }

    /**
     * Returns a new list; the input list is left unchanged.
     */
    public static List<String> diacriticless(List<String> order) {
        List<String> finalOrder = new ArrayList<>();
        for (String line : order) {
            finalOrder.add(diacriticless(line));
        }
        return finalOrder;
    }


    /**
     * Prints a pre-bill marked with the prePrint label, on a new thread, in the STAR/mPOP layout
     * or the generic layout. It has no number, EET or stored record. It resets the shared bill
     * state and sets sBill and totalString.
     */
    public static void printPredtisk(final Bill bill, final List<BillItem> billItems, final BigDecimal paidSum) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // sBill and the shared state are replaced, as a bill builder does.
                sBill = bill;
                stLeastOneEet = false;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                billActive = true;

                // mPOP detection only for USB printers.
                boolean mpop = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        mpop = USBPrinterService.isMpop();
                    } catch (Exception e) {
                        mpop = false;
                    }
                }
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || mpop) {

                    // Bill width, with 1 meaning automatic.
                    if (PrefUtils.getSirkaBill() != 1) {
                        Printer.billWidth = PrefUtils.getSirkaBill();
                    } else {
                        Printer.billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    final String divider = PrinterUtils.getDivider(billWidth);
                    final StringBuilder sb = new StringBuilder();
                    //logo tisk

                    if (PrefUtils.printLogo() && (!sAOX )) {
                        // The logo is taken from ImagePrinter.ACTUAL_CACHED_LOGO, or prepared once
                        // from the logo path with the configured charset and cached for later
                        // jobs. A failure is logged and no logo is added.
                        if (PrefUtils.getLogoPath() != null) {

                            if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } else {
                                if (PrefUtils.getLogoPath() != null) {
                                    ImagePrinter imagePrinter = new ImagePrinter();
                                    try {
                                        ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());

                                        toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);

                                    } catch (Exception e) {
                                        App.log(e);
                                    }

                                }
                            }
                        }

                    }

                    // Raw header entry and divider.
                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer fields from IntentUtils at pos, as in the calculator bill.
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null)
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress),
                                    IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    }
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null)
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone),
                                    IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1) {
                        if (IntentUtils.zakaznik_note.get(IntentUtils.pos) != null)
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint),
                                    IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }
                    toPrint.add(divider);

                    // Branch and counter identifiers.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    // DIC defaults and a proved user's override.
                    User user = PrefUtils.getLoggedUser();
                    String dicOp = PrefUtils.getDIC(); // dic provozovatele
                    String dicPovujici = PrefUtils.getDIC(); // dic subjektu ktery zast  kasu
                    if (user != null) {
                        if(user.isProved()) {
                            dicOp = user.getDic();
                            dicPovujici = user.getDicPov();
                        }
                    }

                    //tisk hlavicky
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), bill.getName() , billWidth));
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dicOp, billWidth) + ao4NewLine());
                        if (!dicOp.equals(dicPovujici))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPovujici, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), billWidth));
                    // Requires a logged user.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));

                    //pokud je v nastaveni true vytiskni i motto
                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }
                    // The prePrint label marks the slip at the top and again at the end.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));

//            End Hlavicka
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }
                    toPrint.add(divider);


                    // In this layout the name lookup has no guard, and every zero-amount item is
                    // skipped, half portions included.
                    for (BillItem billItem : billItems) {
                        String nameOnBill = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        String amount = billItem.getAmount().toString();
                        if (billItem.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }


                        // Rate found by the item's list VAT id. The right side of the name line
                        // shows "0.5 x n" for half portions.
                        VAT vat = AppStorage.VATHandler.getVAT(billItem.getPriceListItem().getVatID());
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(
                                    nameOnBill,
                                    " " + (billItem.ismHalfPriceNew()? "0.5 x " + billItem.getmHalfPriceNew() : ""),
                                    billWidth
                            ));
                            toPrint.add(PrinterUtils.getLine(
                                    "",
                                    BillingUtils.formatPriceToPrint(billItem) + " " + vat.getIdTax(),
                                    billWidth
                            ));
                            // end vat true

                        } else {
                            // unit name  vat false
                            toPrint.add(PrinterUtils.getLine(
                                    nameOnBill,
                                    " " + (billItem.ismHalfPriceNew()? "0.5 x " + billItem.getmHalfPriceNew() : ""),
                                    billWidth
                            ));

                            toPrint.add(PrinterUtils.getLine(
                                    "",
                                    BillingUtils.formatPriceToPrint(billItem),
                                    billWidth
                            ));
                        }
                        // End vat false
                    }
                    toPrint.add(divider);
                    sb.setLength(0);

                    // Total formatted with convert, without currency type.
                    totalString = BillingUtils.convert(paidSum);


                    //celkem na uctence
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth));

                    //zpusob platby
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(billItems.get(0)), billWidth));
                    // Blank spacer line.
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));



                    // Undiscounted total as in printBill. It is printed as a discount unless the
                    // help currency is active or it equals paidSum.
                    BigDecimal newPriceTotal = BigDecimal.ZERO;
                    for (BillItem billItem : billItems) {
                        if (billItem.getPriceListItem().isPriceOnDemand()) {
                            newPriceTotal = newPriceTotal.add(billItem.getPriceOnDemand());
                        } else {
                            newPriceTotal = newPriceTotal.add(billItem.getAmount().multiply(billItem.getPriceListItem().getPrice()));
                        }

                    }
                    if (PexesoActivity.isHelpCurrency() || newPriceTotal.equals(paidSum)) {

                    } else {
                        //vypis snizeni ceny uctenky
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(newPriceTotal.subtract(paidSum)), billWidth));
                    }

                    //pokud je uzivatel platcem DPH
                    if (PrefUtils.getVatPayer()) {
                        // VAT matched by the list item's VAT id. The tax is not rounded before
                        // formatting, and the base is the sum minus the tax.
                        List<VAT> list = AppStorage.VATHandler.getAll();

                        for (final VAT vat : list) {


                            BigDecimal vatValue = BigDecimal.ZERO;
                            BigDecimal valueWithoutVat = BigDecimal.ZERO;

                            for (final BillItem billItem : billItems) {
                                if (billItem.getPriceListItem().getVatID() == vat.getId()) {
                                    BigDecimal coeff = VAT.calculateCoefficient(billItem.getCurrentVAT());
                                    BigDecimal value = BillingUtils.getSumOfItem(billItem);
                                    vatValue = vatValue.add(value.multiply(coeff));
                                    valueWithoutVat = valueWithoutVat.add(value);
                                }
                            }
                            // Rates without matching items are skipped.
                            if (BigDecimal.ZERO.equals(valueWithoutVat)) continue;
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), BillingUtils.convert(vatValue), billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(valueWithoutVat.subtract(vatValue)), billWidth));
                        }

                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }

                    // Footer, then one blank entry, or two with a logo.
                    toPrint.add(PrefUtils.getBillFooter());


                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }
                    // The prePrint label is repeated at the end, followed by the vendor line.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add(PrinterUtils.getLine("www.vendor.example", billWidth));
                    // Feed of n - 1 newlines.
                    try {
                        for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                    }
                    // A set logo list is printed as its own job first.
                    PrinterService printerService = PrinterFactory.forBills();
                    if (printerService != null) {
                        if (logo != null) {
                            printerService.print(logo);
                        }
                        List<String> blah = new ArrayList<>();
                        for (String bil : toPrint) {
                            if (bil.length() > 500) {
                                blah.add(bil);
                            } else {
                                blah.add(diacriticless(bil));
                            }
                        }
                        // Saved as the last bill, so printLastBill now reprints this pre-bill.
                        PrefUtils.saveLastBill(blah);
                        App.logToFile(blah.toString());
                        printerService.print(blah);
                    }

                } else {
                    // Generic layout with alignment commands.
                    if (PrefUtils.getSirkaBill() != 1) {
                        Printer.billWidth = PrefUtils.getSirkaBill();
                    } else {
                        Printer.billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    final String divider = PrinterUtils.getDivider(billWidth);
                    final StringBuilder sb = new StringBuilder();

                    // Centre alignment for the header block.
                    toPrint.add("\u001ba1");
                    //logo tisk
                    if (PrefUtils.getPrinterTypeBills() != PrinterType.BLUETOOTH) {
                        // Non-Bluetooth printers get the logo inline.
                        if (PrefUtils.printLogo() && (!sAOX )) {
                            if (PrefUtils.getLogoPath() != null) {

                                if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                    toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                } else {
                                    if (PrefUtils.getLogoPath() != null) {
                                        ImagePrinter imagePrinter = new ImagePrinter();
                                        try {
                                            ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());

                                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);

                                        } catch (Exception e) {
                                            App.log(e);
                                        }

                                    }
                                }
                            }

                        }
                    } else {
                        // Bluetooth printers get the logo in the separate logo list, printed as
                        // its own job before the bill.
                        if (PrefUtils.printLogo()) {
                            if (PrefUtils.getLogoPath() != null) {

                                if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                    logo = new ArrayList<>();
                                    logo.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                } else {
                                    if (PrefUtils.getLogoPath() != null) {
                                        ImagePrinter imagePrinter = new ImagePrinter();
                                        try {
                                            ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());

                                            logo = new ArrayList<>();
                                            logo.add(ImagePrinter.ACTUAL_CACHED_LOGO);

                                        } catch (Exception e) {
                                            App.log(e);
                                        }

                                    }
                                }
                            }
                        }

                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer fields, each inside its own try.
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1) {
                            if (IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null)
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress),
                                        IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1) {
                            if (IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null)
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone),
                                        IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1) {
                            if (IntentUtils.zakaznik_note.get(IntentUtils.pos) != null)
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint),
                                        IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                    }
                    // Divider closing the customer block.
                    toPrint.add(divider + ao4NewLine());

                    // DIC defaults and a proved user's override.
                    User user = PrefUtils.getLoggedUser();
                    String dicOp = PrefUtils.getDIC(); // dic provozovatele
                    String dicPovujici = PrefUtils.getDIC(); // dic subjektu ktery zast  kasu
                    if (user != null) {
                        if(user.isProved()) {
                            dicOp = user.getDic();
                            dicPovujici = user.getDicPov();
                        }
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    //tisk hlavicky
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), bill.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dicOp, billWidth) + ao4NewLine());
                        if (!dicOp.equals(dicPovujici))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPovujici, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());
                    //pokud je v nastaveni true vytiskni i motto
                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }
                    // The prePrint label follows the header lines.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
//            End Hlavicka
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(divider + ao4NewLine());

                    // tisk vseho
                    BigDecimal newPriceTotal = BigDecimal.ZERO;
                    // Names fall back to "item"; zero amounts are skipped unless they are half
                    // portions.
                    for (BillItem billItem : billItems) {
                        String nameOnBill = "item";
                        try {
                            nameOnBill = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        } catch (Exception e) {
                        }
                        if (billItem.getAmount().compareTo(BigDecimal.ZERO) == 0 && !billItem.ismHalfPriceNew()) {
                            continue;
                        }
                        // Undiscounted total; a failing read adds nothing.
                        try {
                            if (billItem.getPriceListItem().isPriceOnDemand()) {
                                newPriceTotal = newPriceTotal.add(billItem.getPriceOnDemand());
                            } else {
                                newPriceTotal = newPriceTotal.add(billItem.getAmount().multiply(billItem.getPriceListItem().getPrice()));
                            }
                        } catch (Exception e) {
                        }

                        // The VAT id defaults to 0 when it cannot be read.
                        int vatID = 0;
                        try {
                            vatID = billItem.getPriceListItem().getVatID();
                        } catch (Exception e) {
                        }
                        VAT vat = AppStorage.VATHandler.getVAT(vatID);
                        if (vat != null) {
                            // Half portions are shown on the left, after the name.
                            toPrint.add(PrinterUtils.getLine(
                                    nameOnBill + " " + (billItem.ismHalfPriceNew()? "0.5 x " + billItem.getmHalfPriceNew() : ""),
                                    "",
                                    billWidth
                            ) + ao4NewLine());

                            toPrint.add(PrinterUtils.getLine(
                                    "",
                                    BillingUtils.formatPriceToPrint(billItem) + " " + vat.getId(),
                                    billWidth
                            ) + ao4NewLine());
                            // end vat true
                        } else {

                            // unit name  vat false
                            toPrint.add(PrinterUtils.getLine(
                                    nameOnBill + " " + (billItem.ismHalfPriceNew()? "0.5 x " + billItem.getmHalfPriceNew() : ""),
                                    "",
                                    billWidth
                            ) + ao4NewLine());

                            toPrint.add(PrinterUtils.getLine(
                                    "",
                                    BillingUtils.formatPriceToPrint(billItem),
                                    billWidth
                            ) + ao4NewLine());

                        }
                        // End vat false
                    }
                    toPrint.add(divider + ao4NewLine());
                    sb.setLength(0);

                    // Total formatted with convert.
                    totalString = BillingUtils.convert(paidSum);

                    //zpusob platby
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(billItems.get(0)), billWidth) + ao4NewLine());

                    //celkem na uctence
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());
                    // Blank spacer line.
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

                    // The discount line is printed only when the undiscounted total exceeds
                    // paidSum, and not in the help currency.
                    if (PexesoActivity.isHelpCurrency() || newPriceTotal.compareTo(paidSum) <= 0) {

                    } else {


                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(newPriceTotal.subtract(paidSum)), billWidth) + ao4NewLine());
                    }

                    //pokud je uzivatel platcem DPH
                    if (PrefUtils.getVatPayer()) {
                        // VAT matched by percentage in this layout, with the tax not rounded
                        // before formatting.
                        List<VAT> list = AppStorage.VATHandler.getAll();
                        for (final VAT vat : list) {
                            BigDecimal vatValue = BigDecimal.ZERO;
                            BigDecimal valueWithoutVat = BigDecimal.ZERO;
                            for (final BillItem billItem : billItems) {
                                if (billItem.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                    BigDecimal coeff = VAT.calculateCoefficient(billItem.getCurrentVAT());
                                    BigDecimal value = BillingUtils.getSumOfItem(billItem);
                                    vatValue = vatValue.add(value.multiply(coeff));
                                    valueWithoutVat = valueWithoutVat.add(value);
                                }
                            }
                            // Rates without matching items are skipped.
                            if (BigDecimal.ZERO.compareTo(valueWithoutVat) == 0) continue;
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convert(vatValue), billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(valueWithoutVat.subtract(vatValue)), billWidth) + ao4NewLine());
                        }

                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }

                    // Centre alignment for the footer block.
                    toPrint.add("\u001ba1");
                    // The footer and its newline are added only when the footer is non-empty.
                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }
                    // Closing prePrint label and vendor lines.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                    toPrint.add(PrinterUtils.getLine("www.vendor.example", billWidth));
                    // Feed of n - 1 newlines.
                    try {
                        for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                    }
                    // A set logo list is printed as its own job first.
                    PrinterService printerService = PrinterFactory.forBills();
                    if (printerService != null) {
                        if (logo != null) {
                            printerService.print(logo);
                        }
                        List<String> blah = new ArrayList<>();
                        for (String bil : toPrint) {
                            if (bil.length() > 500) {
                                blah.add(bil);
                            } else {
                                blah.add(diacriticless(bil));
                            }
                        }

                        // This layout does not save the pre-bill as the last bill.
                        printerService.print(blah);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Prints a calculator pre-bill on a new thread, with the calculator bill's sections but
     * without number, EET, ticket or change lines, and without a stored record.
     */
    public static void printCalculationPredTisk(final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets the shared line list, EET helper and logo.
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                toPrint = new ArrayList<>();

                // Marks the job as a bill for getPrinter.
                billActive = true;
                // mPOP detection only for USB printers; an exception keeps the flag false.
                boolean isMPOP = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        isMPOP = USBPrinterService.isMpop();
                    } catch (Exception e) {
                    }
                }
                // STAR Bluetooth or mPOP layout.
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || isMPOP) {

                    // Sets the shared billWidth, with 1 meaning automatic.
                    if (PrefUtils.getSirkaBill() != 1) {
                        billWidth = PrefUtils.getSirkaBill();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    final String divider = PrinterUtils.getDivider(billWidth);
                    StringBuilder billRawHeader = new StringBuilder();
                    // Inline logo from the ImagePrinter cache, or prepared once and cached; a
                    // failure is logged.
                    if (PrefUtils.printLogo() && !sAOX && PrefUtils.getLogoPath() != null) {
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils
                                        .getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }
                    }
                    // Raw header entry and divider.
                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer fields from IntentUtils, each checked in a single condition.
                    if (IntentUtils.active &&
                            IntentUtils.zakaznik_adress != null &&
                            IntentUtils.pos != -1 &&
                            IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources()
                                .getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos)
                                .replace("\n", " "), billWidth) + ao4NewLine());
                    }
                    if (IntentUtils.active &&
                            IntentUtils.zakaznik_phone != null &&
                            IntentUtils.pos != -1 &&
                            IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources()
                                .getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }
                    if (IntentUtils.active &&
                            IntentUtils.zakaznik_note != null &&
                            IntentUtils.pos != -1 &&
                            IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources()
                                .getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }
                    toPrint.add(divider);
                    // DIC defaults and a proved user's override.
                    User loggedUser = PrefUtils.getLoggedUser();

                    String dic = PrefUtils.getDIC();
                    String dicPov = PrefUtils.getDIC();
                    if (loggedUser != null && loggedUser.isProved()) {
                        dic = loggedUser.getDic();
                        dicPov = loggedUser.getDicPov();
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));
                    if ((PrefUtils.isShowDIC())) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dicPov)) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPov, billWidth) + ao4NewLine());
                        }
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), billWidth));

                    // Requires a logged user.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));
                    if (PrefUtils.getVatPayer()) {
                        String vatString = App.getStr(R.string.print_amount_name_vat);
                        String priceSting = App.getStr(R.string.print_price);

                        toPrint.add(PrinterUtils.getLine(vatString, priceSting, billWidth));
                    }
                    toPrint.add(divider);
                    // Item lines as in the calculator bill's STAR layout; every currency type
                    // follows the bill's own other-currency flag.
                    for (CalculatorBillItems billItem : billItems) {
                        VAT vatVal = AppStorage.VATHandler.getVAT(billItem.getIdVat());

                        if (vatVal != null) {
                            toPrint.add(PrinterUtils.getLine(
                                    vatVal.getName() + " " + BillingUtils.convertWithoutRoundingBase1(billItem.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));

                            toPrint.add(PrinterUtils.getLine("",
                                    BillingUtils.convertWithoutRoundingBase(billItem.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0) + " " + vatVal.getIdTax(), billWidth));
                        } else {
                            toPrint.add(PrinterUtils.getLine("item " +
                                    BillingUtils.convertWithoutRoundingBase1(billItem.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(billItem.getTotal(),
                                    biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));
                        }
                    }
                    toPrint.add(divider);
                    billRawHeader.setLength(0);

                    // Total in the bill's currency, kept locally and not in totalString.
                    String total = BillingUtils.convert(sum,
                            biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                    String totalLabel = App.getStr(R.string.print_total);
                    toPrint.add(PrinterUtils.getLine(totalLabel, total, billWidth));

                    // Payment method after the total in this layout.
                    String paymentMethod = PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), paymentMethod, billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));
                    BigDecimal bottomLine = BigDecimal.ZERO;
                    if (PrefUtils.getVatPayer()) {
                        // VAT summary: for every known rate, the totals of the items with that VAT
                        // id are summed. The tax is total times coefficient, and the base is total
                        // minus tax. For example, items of 100 and 21 with coefficient 0.1736 give
                        // a total of 121, tax 21.0056, printed as 21.01 (the currency's decimals),
                        // and base 99.99.
                        for (VAT vat : AppStorage.VATHandler.getAll()) {

                            BigDecimal taxAmmount = BigDecimal.ZERO;
                            BigDecimal totalAmmount = BigDecimal.ZERO;
                            for (CalculatorBillItems billItem : billItems) {
                                if (billItem.getIdVat() == vat.getId()) {

                                    BigDecimal vatRate = vat.getCoefficient();
                                    BigDecimal taxedPrice = billItem.getTotal();
                                    BigDecimal tax = taxedPrice.multiply(vatRate);
                                    BigDecimal untaxedPrice = taxedPrice;

                                    taxAmmount = taxAmmount.add(tax);
                                    totalAmmount = totalAmmount.add(untaxedPrice);
                                }
                            }

                            if (!BigDecimal.ZERO.equals(totalAmmount)) {
                                taxAmmount = BillingUtils.roundWithoutRounding(taxAmmount, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);
                                String vatVal = App.getStr(R.string.print_vat);
                                String vdut = BillingUtils.convert(taxAmmount,
                                        biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                                toPrint.add(PrinterUtils.getLine(vatVal + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), vdut, billWidth));

                                String vdub = App.getStr(R.string.print_vat_base);
                                String vdubVal = BillingUtils.convert(totalAmmount.subtract(taxAmmount),
                                        biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                                toPrint.add(PrinterUtils.getLine(vdub + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", vdubVal, billWidth));
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }
                    // Footer, then one blank entry, or two with a logo.
                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else
                        toPrint.add("\n");


                    final User loggedUser1 = PrefUtils.getLoggedUser();
                    if (loggedUser1 != null) {
                        BillPrinted predtlacenyUcet = new BillPrinted(loggedUser1.getName(), toPrint.toString(), total, false);
                    } else {
                        BillPrinted predtlacenyUcet = new BillPrinted("Calculator", toPrint.toString(), total, false);
                    }

                    // prePrint label and vendor lines close the slip.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                    toPrint.add(PrinterUtils.getLine("www.pos-shop.example", billWidth));
                    toPrint.add("\n\n");

                    // USB printers and 48-column widths get four extra newlines. This pre-bill
                    // does not use the feed setting.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || billWidth == 48) {
                        toPrint.add("\n\n\n\n");
                    }

                    // Bill printer service.
                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        // Entries are stripped unless longer than 500 characters.
                        List<String> strings = new ArrayList<>();
                        for (String txt : toPrint) {
                            // long entries are raw logo data and are sent unchanged
                            if (txt.length() > 500)
                                strings.add(txt);
                            else strings.add(diacriticless(txt));
                        }
                        service.print(strings);
                    }
                } else {
                    // The generic layout keeps its width in the local i and leaves billWidth
                    // unchanged.
                    int i;
                    if (PrefUtils.getSirkaBill() != 1) {
                        i = PrefUtils.getSirkaBill();
                    } else {
                        i = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    // Divider for the local width.
                    final String divider = PrinterUtils.getDivider(i);
                    StringBuilder billRawHeader = new StringBuilder();
                    // Inline logo, handled as in the STAR layout.
                    if (PrefUtils.printLogo() && !sAOX && PrefUtils.getLogoPath() != null) {
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils
                                        .getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }
                    }
                    // Raw header entry and divider.
                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    if (IntentUtils.active &&
                            IntentUtils.zakaznik_adress != null &&
                            IntentUtils.pos != -1 &&
                            IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources()
                                .getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos)
                                .replace("\n", " "), i) + ao4NewLine());
                    }
                    if (IntentUtils.active &&
                            IntentUtils.zakaznik_phone != null &&
                            IntentUtils.pos != -1 &&
                            IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources()
                                .getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), i) + ao4NewLine());
                    }
                    if (IntentUtils.active &&
                            IntentUtils.zakaznik_note != null &&
                            IntentUtils.pos != -1 &&
                            IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources()
                                .getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), i) + ao4NewLine());
                    }
                    // Divider closing the customer block.
                    toPrint.add(divider + ao4NewLine());
                    User loggedUser = PrefUtils.getLoggedUser();
                    String dic = PrefUtils.getDIC();
                    String dicPov = PrefUtils.getDIC();
                    if (loggedUser != null && loggedUser.isProved()) {
                        dic = loggedUser.getDic();
                        dicPov = loggedUser.getDicPov();
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", i));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", i));
                    if ((PrefUtils.isShowDIC())) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, i) + ao4NewLine());
                        if (!dic.equals(dicPov)) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPov, i) + ao4NewLine());
                        }
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), i));
                    // Requires a logged user.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), i) + ao4NewLine());
                    // The prePrint label follows the header lines.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), i));

                    // Heading print_amount_name_vat2, shown only for VAT payers.
                    if (PrefUtils.getVatPayer()) {
                        String vatString = App.getStr(R.string.print_amount_name_vat2);
                        String priceSting = App.getStr(R.string.print_price);

                        toPrint.add(PrinterUtils.getLine(vatString, priceSting, i) + ao4NewLine());
                    }

                    toPrint.add(divider + ao4NewLine());
                    // The item text has no currency type, and the totals use the bill's currency
                    // when it is marked other-currency.
                    for (CalculatorBillItems billItem : billItems) {
                        int vatId = 0;
                        try {
                            vatId = billItem.getIdVat();
                        } catch (Exception e) {
                        }
                        // VAT id 0 when it cannot be read.
                        VAT vatVal = AppStorage.VATHandler.getVAT(vatId);

                        if (vatVal != null) {
                            toPrint.add(PrinterUtils.getLine(vatVal.getName() + " " + BillingUtils.convertWithoutRoundingBase1(billItem.getItem()), "", i) + ao4NewLine());

                            toPrint.add((PrinterUtils.getLine("",
                                    BillingUtils.convertWithoutRoundingBase(billItem.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), i))
                                    + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine("item " + BillingUtils.convertWithoutRoundingBase1(billItem.getItem()), "", i) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("",
                                    BillingUtils.convertWithoutRoundingBase(billItem.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), i) + ao4NewLine());
                        }
                    }
                    toPrint.add(divider + ao4NewLine());
                    billRawHeader.setLength(0);

                    // Sets totalString, which the STAR layout above leaves untouched.
                    totalString = BillingUtils.convert(sum,
                            biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                    // Payment method before the total in this layout.
                    String paymentMethod = PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), paymentMethod, i) + ao4NewLine());

                    String totalLabel = App.getStr(R.string.print_total);
                    toPrint.add(PrinterUtils.getLine(totalLabel, totalString, i) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", i) + ao4NewLine());
                    BigDecimal bottomLine = BigDecimal.ZERO;
                    // VAT per rate matched by id. The tax is rounded by currency and both figures
                    // use convertWithoutRoundingBase, with no tax id in the labels.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal taxAmmount = BigDecimal.ZERO;
                            BigDecimal totalAmmount = BigDecimal.ZERO;
                            for (CalculatorBillItems billItem : billItems) {
                                if (billItem.getIdVat() == vat.getId()) {

                                    BigDecimal vatRate = vat.getCoefficient();
                                    BigDecimal taxedPrice = billItem.getTotal();
                                    BigDecimal tax = taxedPrice.multiply(vatRate);
                                    BigDecimal untaxedPrice = taxedPrice;

                                    taxAmmount = taxAmmount.add(tax);
                                    totalAmmount = totalAmmount.add(untaxedPrice);
                                }
                            }

                            if (!BigDecimal.ZERO.equals(totalAmmount)) {
                                taxAmmount = BillingUtils.roundWithoutRounding(taxAmmount, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                                String vatVal = App.getStr(R.string.print_vat);
                                String vdut = BillingUtils.convertWithoutRoundingBase(taxAmmount, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                                toPrint.add(PrinterUtils.getLine(vatVal + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", vdut, i) + ao4NewLine());

                                String vdub = App.getStr(R.string.print_vat_base);
                                String vdubVal = BillingUtils.convertWithoutRoundingBase(totalAmmount.subtract(taxAmmount), biill.isOtherCurrency() ? biill
                                        .getOtherCurrencyType() : 0);

                                toPrint.add(PrinterUtils.getLine(vdub + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", vdubVal, i) + ao4NewLine());
                            }
                        }


                    } else {
                        // Non-payers get the not_vat_payer line.
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }
                    // Footer, then one blank entry, or two with a logo.
                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else toPrint.add("\n");

                    final User loggedUser1 = PrefUtils.getLoggedUser();
                    if (loggedUser1 != null) {
                        BillPrinted predtlacenyUcet = new BillPrinted(loggedUser1.getName(), toPrint.toString(), totalString, false);
                    } else {
                        BillPrinted predtlacenyUcet = new BillPrinted("Calculator", toPrint.toString(), totalString, false);
                    }
                    // prePrint label and vendor lines close the slip.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), i));
                    toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", i));
                    toPrint.add(PrinterUtils.getLine("www.pos-shop.example", i));
                    toPrint.add("\n\n");

                    // USB printers and 48-column widths get four extra newlines.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || i == 48) {
                        toPrint.add("\n\n\n\n");
                    }
                    // Bill printer service; entries are stripped unless longer than 500
                    // characters.
                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        List<String> strings = new ArrayList<>();
                        for (String txt : toPrint) {
                            // long entries are raw logo data and are sent unchanged
                            if (txt.length() > 500)
                                strings.add(txt);
                            else strings.add(diacriticless(txt));
                        }
                        service.print(strings);

                    }
                }
            }
        }).start();
    }
}
