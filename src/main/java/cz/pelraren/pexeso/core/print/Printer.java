package cz.pelraren.pexeso.core.print;

import android.content.Context;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Printer {
    public static boolean billActive;
    static int billWidth;
    private static boolean sAOX = PrinterUtils.isAOX();
    private static String idWaiterr;
    private static Context billContext = null;
    private static String sEmail;
    static String totalString;
    static Bill sBill;
    private static Bill sBillJAC;
    private static String sDateJac;
    private static List<BillItem> sItemsJAC;
    private static BigDecimal sPaidSumJAC;
    static APICallManager mApiCallManager = null;
    static List<String> toPrint = new ArrayList<String>();
    static EET eet = new EET();
    static List<String> logo = null;
    static boolean stLeastOneEet = false;
    static BillItem.PaymentMethod payments = null;
    static boolean otherCurrency = false;


    public static boolean getPrinter() {

        return billActive;

    }

    private Printer() {
        //not called
    }


    /**
     * The running activity is cached on first use and never refreshed afterwards.
     */
    public static Context getBillContext() {
        if (billContext == null) {
            billContext = PexesoActivity.getRunningInstance();
        }
        return billContext;
    }


    public static void printOrder(List<BillItem> items, boolean isKitchen) {
        billActive = false;
        List<String> pColumns = new ArrayList<String>();
        // Assumes a non-empty list whose items all belong to one bill; the bill is looked up from
        // the first item only, and an empty list throws here.
        Bill bill = AppCache.BillHandler.getBill(items.get(0).getBillID());
        // A stored width of 1 means "derive from the order printer type"; any other value is used
        // as the column count.
        int columnWidth = PrefUtils.getSirkaOrder() == 1 ? PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders()) : PrefUtils.getSirkaOrder();
        pColumns.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), columnWidth));
        try {
            pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), columnWidth) + ao4NewLine());
        } catch (Exception e) {

        }
        pColumns.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser() == null ? "" : PrefUtils.getLoggedUser().getName(), columnWidth) + ao4NewLine());
        // The literal "note" counts as no note.
        if (!(bill.getNOTE() == null || bill.getNOTE().isEmpty() || bill.getNOTE().equals("note")))
            pColumns.add(PrinterUtils.getLine(App.getStr(R.string.note), bill.getNOTE(), columnWidth) + ao4NewLine());

        pColumns.add(PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.note_hint), columnWidth) + ao4NewLine());
        StringBuilder separator = new StringBuilder();
        for (int i = 0; i < columnWidth; i++) {
            separator.append("-");
        }

        pColumns.add(separator.toString() + ao4NewLine());
        // Items are walked from last to first, so the ticket lists them in reverse of list order.
        for (int i = items.size() - 1; i >= 0; i--) {
            BillItem nextItem = items.get(i);
            if (nextItem.isSpace()) {
                pColumns.add(separator.toString() + ao4NewLine());
                continue;
            }
            PriceListItem nextPriceItem = AppCache.PriceListItemHandler.getItem(nextItem.getPriceListItemID());
            // A zero amount skips the whole-quantity line, but the half-portion line below is
            // checked on its own, so one item can print either, both or neither.
            if (nextItem.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                //returned item
                if (PrefUtils.getItemsReturnActive()) {
                    pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("-" + nextItem.getAmount() + " x  " + nextPriceItem.getNameOnBill(), "", columnWidth) + ao4NewLine());
                    if (nextItem.getNote() != null && !nextItem.getNote().isEmpty()) {
                        pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("", nextItem.getNote(), columnWidth) + ao4NewLine());
                    }
                } else {
                    pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine(" " + nextItem.getAmount() + " x " + nextPriceItem.getNameOnBill(), "",
                            columnWidth) + ao4NewLine());
                    if (nextItem.getNote() != null && !nextItem.getNote().isEmpty()) {
                        pColumns.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "") + PrinterUtils.getLine("", nextItem.getNote(), columnWidth) + ao4NewLine());
                    }
                }
            }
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
        pColumns.add(separator.toString() + ao4NewLine());
        // The stored copy is taken before the trailing feeds and second copy are appended, with
        // accents removed; it stays null if the constructor throws.
        BillPrinted billPrinted = null;
        List<String> columnsWithoutAccents = new ArrayList<>();
        for (int i = 0; i < pColumns.size(); i++) {
            columnsWithoutAccents.add(PrinterUtils.removeAccentsOld(pColumns.get(i)));
        }
        try {
            billPrinted = new BillPrinted(bill.getName(), columnsWithoutAccents, "0", true);
        } catch (Exception e) {

        }

        pColumns.add("\n\n");
        AppStorage.BillPrintedHandler.add(billPrinted);

        // The second copy repeats every entry except the last two. For example, with feed setting
        // "3" those two entries are the feeds just added, so the copy ends on the "\n\n" gap.
        if (PrefUtils.printTwiceOrder()) {
            try {

                // Adds one newline fewer than the setting, so "4" gives 3; a non-numeric setting
                // is caught and adds none.
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                    pColumns.add("\n");
                }
            } catch (Exception e) {

            }
            // second copy of the order
            pColumns.addAll(pColumns.subList(0, pColumns.size() - 2));
        }
        try {

            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                pColumns.add("\n");
            }
        } catch (Exception e) {

        }
        // Kitchen orders go to the order printer, everything else to the bill printer; with no
        // service, nothing is printed and the last order is not saved.
        PrinterService service = isKitchen ? PrinterFactory.forOrders() : PrinterFactory.forBills();
        if (service != null) {
            PrefUtils.saveLastOrder(diacriticless(pColumns));
            service.print(diacriticless(pColumns));
        }
    }

    /**
     * Emits seven strings per item: name, line total, VAT letter, amount, unit price, unit and
     * discount. One payment-method string follows at the end. An empty item list throws at the
     * final lookup.
     */
    public static List<String> printFiskalBill(Bill side, List<BillItem> billItems, BigDecimal mCurrentRoundSettings) {
        List<String> strings = new ArrayList<>();

        billActive = false;

        List<VAT> vats = AppStorage.VATHandler.getAll();

        for (int i = 0; i <= billItems.size() - 1; i++) {
            strings.add(billItems.get(i).getPriceListItem().getNameOnBill());
            // Line total is a double product, so 3 × 2.5 becomes "7.5".
            strings.add(String.valueOf(billItems.get(i).getPriceListItem().getPrice().doubleValue() * billItems.get(i).getAmount().doubleValue()));
            billItems.get(i).getPriceListItem();
            PriceListItem item = billItems.get(i).getPriceListItem();
            int vatid = item.getVatID();
            String VAT = "";
            // The rate is matched by VAT id; with no match, VAT stays "" and falls to the default
            // letter.
            for (int a = 0; a <= vats.size() - 1; a++) {
                if (vatid == vats.get(a).getId()) {
                    vats.get(a).getVat().doubleValue();
                    VAT = String.valueOf(vats.get(a).getVat().doubleValue());
                    break;
                }
            }


            // String.valueOf of a double gives forms like "10.0". Any rate other than 0, 10 or 20
            // maps to "A".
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

            strings.add(String.valueOf(billItems.get(i).getAmount().doubleValue()));
            strings.add(String.valueOf(billItems.get(i).getPriceListItem().getPrice().doubleValue()));
            strings.add(App.getContext().getResources().getString(R.string.unit));
            strings.add(String.valueOf(billItems.get(i).getDiscount().doubleValue()));


        }


        // The payment method comes from the first item only.
        strings.add(PrinterUtils.resolvePaymentMethod(billItems.get(0)));

        return strings;
    }


}
