package cz.pelraren.pexeso.core.print;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.print.service.USBPrinterService;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds a pre-print bill from calculator items and sends it to the bill printer. All layout state
 * is kept in static fields, and each run resets them before filling toPrint.
 */
public class Printer {

    /**
     * Read once when the class loads. While it is true, the logo is never added in either branch.
     */
    private static boolean sAOX = PrinterUtils.isAOX();

    public static boolean billActive = false;
    static int billWidth = 0;
    static List<String> toPrint = new ArrayList<>();
    static String totalString = null;
    static EET eet = new EET();
    static List<String> logo = null;

    /**
     * Returns at once; building and printing happen on a new background thread. Both branches read
     * the bill currency the same way: the bill's other currency type when isOtherCurrency() is
     * true, otherwise 0.
     */
    public static void printCalculationPredTisk(final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                toPrint = new ArrayList<>();

                billActive = true;
                boolean isMPOP = false;
                // The mPOP check runs only for USB printers. Any exception from it is treated as
                // "not an mPOP".
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        isMPOP = USBPrinterService.isMpop();
                    } catch (Exception e) {
                    }
                }
                // Layout for Star printers: a Bluetooth printer whose configured name contains
                // "STAR", or a USB mPOP. Every other printer uses the layout in the else branch.
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || isMPOP) {

                    // A stored width of 1 means no explicit width was set. In that case the width
                    // is resolved from the printer type.
                    if (PrefUtils.getSirkaBill() != 1) {
                        billWidth = PrefUtils.getSirkaBill();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    final String divider = PrinterUtils.getDivider(billWidth);
                    StringBuilder billRawHeader = new StringBuilder();
                    // The logo image is converted once and cached in
                    // ImagePrinter.ACTUAL_CACHED_LOGO for later bills. If conversion fails, the
                    // error is logged, the bill prints without a logo, and the next print tries
                    // the conversion again.
                    if (PrefUtils.printLogo() && !sAOX && PrefUtils.getLogoPath() != null) {
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                // The prepared image bytes are held as a String decoded with the
                                // configured charset, so they can travel in the same list as the
                                // text lines.
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils
                                        .getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }
                    }
                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer details are printed only while IntentUtils is active and a position
                    // is selected; -1 means no selection. Newlines in the address are replaced
                    // with spaces so it fits on one bill line.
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
                    User loggedUser = PrefUtils.getLoggedUser();

                    // Both tax IDs default to the preference value. A logged-in, proved user
                    // overrides both. The second ID is printed only when it differs from the
                    // first.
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

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));
                    if (PrefUtils.getVatPayer()) {
                        String vatString = App.getStr(R.string.print_amount_name_vat);
                        String priceSting = App.getStr(R.string.print_price);

                        toPrint.add(PrinterUtils.getLine(vatString, priceSting, billWidth));
                    }
                    toPrint.add(divider);
                    // Each item takes two lines: first the VAT name and item text, then the item
                    // total right-aligned with the rate's tax ID.
                    for (CalculatorBillItems billItem : billItems) {
                        VAT vatVal = AppStorage.VATHandler.getVAT(billItem.getIdVat());

                        if (vatVal != null) {
                            toPrint.add(PrinterUtils.getLine(
                                    vatVal.getName() + " " + BillingUtils.convertWithoutRoundingBase1(billItem.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));

                            toPrint.add(PrinterUtils.getLine("",
                                    BillingUtils.convertWithoutRoundingBase(billItem.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0) + " " + vatVal.getIdTax(), billWidth));
                        } else {
                            // Items whose VAT ID matches no stored rate get the literal prefix
                            // "item" and no tax ID.
                            toPrint.add(PrinterUtils.getLine("item " +
                                    BillingUtils.convertWithoutRoundingBase1(billItem.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(billItem.getTotal(),
                                    biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));
                        }
                    }
                    toPrint.add(divider);
                    billRawHeader.setLength(0);

                    String total = BillingUtils.convert(sum,
                            biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                    String totalLabel = App.getStr(R.string.print_total);
                    toPrint.add(PrinterUtils.getLine(totalLabel, total, billWidth));

                    String paymentMethod = PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), paymentMethod, billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));
                    BigDecimal bottomLine = BigDecimal.ZERO;
                    if (PrefUtils.getVatPayer()) {
                        // VAT summary: for every known rate, the totals of the items with that VAT
                        // id are summed. The tax is total times coefficient, and the base is total
                        // minus tax. For example, items of 100 and 21 with coefficient 0.1736 give
                        // a total of 121, tax 21.0056 and base 99.9944.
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

                            // Rates with no matching items are skipped. BigDecimal.equals also
                            // compares scale, so a sum such as 0.00 does not count as zero here
                            // and that rate is still printed.
                            if (!BigDecimal.ZERO.equals(totalAmmount)) {
                                String vatVal = App.getStr(R.string.print_vat);
                                // This branch formats VAT amounts with convert. The other branch
                                // uses convertWithoutRoundingBase, so the same bill can show
                                // different figures on different printers.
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
                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else
                        toPrint.add("\n");


                    // The bill text is captured here, before the pre-print notice and trailer
                    // lines are appended, so those lines are not part of the captured text.
                    final User loggedUser1 = PrefUtils.getLoggedUser();
                    if (loggedUser1 != null) {
                        BillPrinted predtlacenyUcet = new BillPrinted(loggedUser1.getName(), toPrint.toString(), total, false);
                    } else {
                        BillPrinted predtlacenyUcet = new BillPrinted("Calculator", toPrint.toString(), total, false);
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                    toPrint.add(PrinterUtils.getLine("www.pos-shop.example", billWidth));
                    toPrint.add("\n\n");

                    // USB printers and 48-column paper get four extra line feeds after the
                    // trailer.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || billWidth == 48) {
                        toPrint.add("\n\n\n\n");
                    }

                    // If no bill printer service is available, nothing is printed and no error is
                    // raised.
                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        // Printing uses a copy of the list, so diacritics are removed only in the
                        // printed text and toPrint itself is left unchanged.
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
                    // Layout for all other printers. Compared with the Star layout, it appends
                    // ao4NewLine() to most lines, shows the pre-print notice in the header as
                    // well, uses the print_amount_name_vat2 label, prints the payment method
                    // before the total and formats VAT amounts without rounding.
                    int i;
                    if (PrefUtils.getSirkaBill() != 1) {
                        i = PrefUtils.getSirkaBill();
                    } else {
                        i = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    final String divider = PrinterUtils.getDivider(i);
                    StringBuilder billRawHeader = new StringBuilder();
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
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), i) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), i));

                    if (PrefUtils.getVatPayer()) {
                        String vatString = App.getStr(R.string.print_amount_name_vat2);
                        String priceSting = App.getStr(R.string.print_price);

                        toPrint.add(PrinterUtils.getLine(vatString, priceSting, i) + ao4NewLine());
                    }

                    toPrint.add(divider + ao4NewLine());
                    for (CalculatorBillItems billItem : billItems) {
                        // If reading the VAT ID throws, the item is looked up with ID 0 instead.
                        int vatId = 0;
                        try {
                            vatId = billItem.getIdVat();
                        } catch (Exception e) {
                        }
                        VAT vatVal = AppStorage.VATHandler.getVAT(vatId);

                        if (vatVal != null) {
                            // Unlike the Star layout, the item text here is formatted without the
                            // bill currency.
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

                    // The total is kept in the static totalString field rather than in a local
                    // variable, as the Star branch does.
                    totalString = BillingUtils.convert(sum,
                            biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                    String paymentMethod = PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), paymentMethod, i) + ao4NewLine());

                    String totalLabel = App.getStr(R.string.print_total);
                    toPrint.add(PrinterUtils.getLine(totalLabel, totalString, i) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", i) + ao4NewLine());
                    BigDecimal bottomLine = BigDecimal.ZERO;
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
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }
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
                    // The trailer added after the captured text is the same as in the Star branch:
                    // the pre-print notice, the product name and the web address.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), i));
                    toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", i));
                    toPrint.add(PrinterUtils.getLine("www.pos-shop.example", i));
                    toPrint.add("\n\n");

                    // The same extra feed rule as in the Star branch applies: USB printers or
                    // 48-column paper.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || i == 48) {
                        toPrint.add("\n\n\n\n");
                    }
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
