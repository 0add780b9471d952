package cz.pelraren.pexeso.core.print;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.print.service.USBPrinterService;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Printer {

    static int billWidth;
    static EET eet = new EET();
    static List<String> toPrint = new ArrayList<>();
    static Bill sBill;
    public static boolean billActive;
    static boolean stLeastOneEet = false;
    static String totalString;
    private static boolean sAOX = PrinterUtils.isAOX();
    static List<String> logo = null;


    public static void printPredtisk(final Bill bill, final List<BillItem> billItems, final BigDecimal paidSum) {
        // The whole bill is built and printed on a new thread, and the caller returns at once. The
        // content lives in static fields, so a second call started before the first finishes
        // resets and refills the same list the first thread is still using.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset shared state so nothing from the previous bill is carried over. Clearing
                // logo matters because the Bluetooth path prints it as a separate job whenever it
                // is non-null.
                sBill = bill;
                stLeastOneEet = false;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                billActive = true;

                // This stays false for non-USB printers and whenever the mPOP check throws, so a
                // failing check falls back to the generic layout.
                boolean mpop = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        mpop = USBPrinterService.isMpop();
                    } catch (Exception e) {
                        mpop = false;
                    }
                }
                // Bluetooth printers whose name contains "STAR", and USB printers that report
                // mPOP, use this layout. Every other printer uses the layout in the else branch,
                // which adds escape sequences and other line and logo handling.
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || mpop) {

                    // A width setting of 1 means "auto": the width is taken from the printer type.
                    // Any other value is used directly as the line width in characters.
                    if (PrefUtils.getSirkaBill() != 1) {
                        Printer.billWidth = PrefUtils.getSirkaBill();
                    } else {
                        Printer.billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    final String divider = PrinterUtils.getDivider(billWidth);
                    final StringBuilder sb = new StringBuilder();
                    //logo tisk

                    if (PrefUtils.printLogo() && (!sAOX )) {
                        if (PrefUtils.getLogoPath() != null) {

                            // The converted logo is cached across bills in the configured charset.
                            // If conversion throws, nothing is cached and this bill prints without
                            // a logo; the next bill tries again.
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

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer lines are printed only when IntentUtils is active and pos is set
                    // (-1 means no customer). Newlines in the address are replaced with spaces so
                    // it stays on one printed line.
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

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    User user = PrefUtils.getLoggedUser();
                    String dicOp = PrefUtils.getDIC(); // dic provozovatele
                    String dicPovujici = PrefUtils.getDIC(); // dic subjektu ktery zast  kasu
                    // Both DIC values default to the preference. A logged-in user with isProved()
                    // replaces both, and the second DIC line is printed only when the two differ.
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
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));

                    //pokud je v nastaveni true vytiskni i motto
                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));

//            End Hlavicka
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }
                    toPrint.add(divider);


                    // Items with zero amount are left off the bill. The name lookup runs before
                    // this check, so it is done even for skipped items.
                    for (BillItem billItem : billItems) {
                        String nameOnBill = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        String amount = billItem.getAmount().toString();
                        if (billItem.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }


                        VAT vat = AppStorage.VATHandler.getVAT(billItem.getPriceListItem().getVatID());
                        if (vat != null) {
                            // In this layout the half-price note sits in the right column beside
                            // the name. The price line is tagged with the VAT's getIdTax().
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

                    // The printed total is the amount actually paid, not a sum of the items.
                    totalString = BillingUtils.convert(paidSum);


                    //celkem na uctence
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth));

                    //zpusob platby
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(billItems.get(0)), billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));



                    // This is the list-price total: amount times price, or the on-demand price
                    // when the item has one. For example, 2 × 50 plus an on-demand 30 gives 130;
                    // if 120 was paid, a discount of 10 is printed.
                    BigDecimal newPriceTotal = BigDecimal.ZERO;
                    for (BillItem billItem : billItems) {
                        if (billItem.getPriceListItem().isPriceOnDemand()) {
                            newPriceTotal = newPriceTotal.add(billItem.getPriceOnDemand());
                        } else {
                            newPriceTotal = newPriceTotal.add(billItem.getAmount().multiply(billItem.getPriceListItem().getPrice()));
                        }

                    }
                    // equals also compares scale, so 100 and 100.00 count as different here and
                    // the discount line is printed. The other layout uses compareTo.
                    if (PexesoActivity.isHelpCurrency() || newPriceTotal.equals(paidSum)) {

                    } else {
                        //vypis snizeni ceny uctenky
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(newPriceTotal.subtract(paidSum)), billWidth));
                    }

                    //pokud je uzivatel platcem DPH
                    if (PrefUtils.getVatPayer()) {
                        // VAT summary, one block per stored VAT record. Items are grouped by the
                        // VAT id of their price-list item. Each item sum is treated as including
                        // VAT: the coefficient gives the VAT share, and the base is the sum minus
                        // that share.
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
                            // A rate with no items is skipped. equals is scale-sensitive, so a sum
                            // of 0.00 does not match ZERO and that rate is still printed.
                            if (BigDecimal.ZERO.equals(valueWithoutVat)) continue;
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), BillingUtils.convert(vatValue), billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(valueWithoutVat.subtract(vatValue)), billWidth));
                        }

                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }

                    toPrint.add(PrefUtils.getBillFooter());


                    // One extra blank line is added when a logo was requested.
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add(PrinterUtils.getLine("www.vendor.example", billWidth));
                    try {
                        // A setting of N adds N-1 newlines; for example, "4" gives 3. A null or
                        // non-numeric value throws, the exception is swallowed, and no feed is
                        // added.
                        for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                    }
                    // When no bill printer is configured, nothing is printed, saved or logged.
                    PrinterService printerService = PrinterFactory.forBills();
                    if (printerService != null) {
                        // The logo is sent as its own print job ahead of the text. It is only ever
                        // set in the generic layout for Bluetooth printers.
                        if (logo != null) {
                            printerService.print(logo);
                        }
                        List<String> blah = new ArrayList<>();
                        for (String bil : toPrint) {
                            // Entries over 500 characters, such as inline logo data, are passed
                            // through unchanged. All other lines have their diacritics removed.
                            if (bil.length() > 500) {
                                blah.add(bil);
                            } else {
                                blah.add(diacriticless(bil));
                            }
                        }
                        // Only this layout stores the printed lines as the last bill and writes
                        // them to the log file.
                        PrefUtils.saveLastBill(blah);
                        App.logToFile(blah.toString());
                        printerService.print(blah);
                    }

                } else {
                    if (PrefUtils.getSirkaBill() != 1) {
                        Printer.billWidth = PrefUtils.getSirkaBill();
                    } else {
                        Printer.billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    final String divider = PrinterUtils.getDivider(billWidth);
                    final StringBuilder sb = new StringBuilder();

                    toPrint.add("\u001ba1");
                    //logo tisk
                    if (PrefUtils.getPrinterTypeBills() != PrinterType.BLUETOOTH) {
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
                    // From here on, most lines in this layout end with ao4NewLine().
                    toPrint.add(divider + ao4NewLine());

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
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
//            End Hlavicka
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(divider + ao4NewLine());

                    // tisk vseho
                    BigDecimal newPriceTotal = BigDecimal.ZERO;
                    for (BillItem billItem : billItems) {
                        // Fallback name used when the price-list lookup throws.
                        String nameOnBill = "item";
                        try {
                            nameOnBill = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        } catch (Exception e) {
                        }
                        // Zero-amount items are still printed when they carry the half-price flag.
                        if (billItem.getAmount().compareTo(BigDecimal.ZERO) == 0 && !billItem.ismHalfPriceNew()) {
                            continue;
                        }
                        // In this layout the list-price total is built inside the print loop.
                        // Skipped zero-amount items therefore never count, and an item whose price
                        // lookup throws adds nothing.
                        try {
                            if (billItem.getPriceListItem().isPriceOnDemand()) {
                                newPriceTotal = newPriceTotal.add(billItem.getPriceOnDemand());
                            } else {
                                newPriceTotal = newPriceTotal.add(billItem.getAmount().multiply(billItem.getPriceListItem().getPrice()));
                            }
                        } catch (Exception e) {
                        }

                        // If the VAT id lookup fails, 0 is used. When getVAT(0) returns null, the
                        // item prints without a VAT marker.
                        int vatID = 0;
                        try {
                            vatID = billItem.getPriceListItem().getVatID();
                        } catch (Exception e) {
                        }
                        VAT vat = AppStorage.VATHandler.getVAT(vatID);
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(
                                    nameOnBill + " " + (billItem.ismHalfPriceNew()? "0.5 x " + billItem.getmHalfPriceNew() : ""),
                                    "",
                                    billWidth
                            ) + ao4NewLine());

                            // This layout tags the price with the VAT's getId(), not getIdTax().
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

                    totalString = BillingUtils.convert(paidSum);

                    //zpusob platby
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(billItems.get(0)), billWidth) + ao4NewLine());

                    //celkem na uctence
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

                    // The discount line appears only when the list total exceeds the amount paid.
                    // An overpayment is never shown, and help-currency mode suppresses the line
                    // entirely.
                    if (PexesoActivity.isHelpCurrency() || newPriceTotal.compareTo(paidSum) <= 0) {

                    } else {


                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(newPriceTotal.subtract(paidSum)), billWidth) + ao4NewLine());
                    }

                    //pokud je uzivatel platcem DPH
                    if (PrefUtils.getVatPayer()) {
                        List<VAT> list = AppStorage.VATHandler.getAll();
                        for (final VAT vat : list) {
                            BigDecimal vatValue = BigDecimal.ZERO;
                            BigDecimal valueWithoutVat = BigDecimal.ZERO;
                            for (final BillItem billItem : billItems) {
                                // Items are matched by their current VAT rate, not by VAT id. Two
                                // VAT records with the same rate would therefore each collect the
                                // same items.
                                if (billItem.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                    BigDecimal coeff = VAT.calculateCoefficient(billItem.getCurrentVAT());
                                    BigDecimal value = BillingUtils.getSumOfItem(billItem);
                                    vatValue = vatValue.add(value.multiply(coeff));
                                    valueWithoutVat = valueWithoutVat.add(value);
                                }
                            }
                            // compareTo ignores scale, so both 0 and 0.00 skip the rate.
                            if (BigDecimal.ZERO.compareTo(valueWithoutVat) == 0) continue;
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convert(vatValue), billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(valueWithoutVat.subtract(vatValue)), billWidth) + ao4NewLine());
                        }

                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }

                    toPrint.add("\u001ba1");
                    // The footer and its trailing newline are added only when the footer is
                    // non-empty.
                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                    toPrint.add(PrinterUtils.getLine("www.vendor.example", billWidth));
                    try {
                        for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                    }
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

                        printerService.print(blah);
                    }
                }
            }
        });
        // The thread is not joined, so print failures never reach the caller.
        t.start();
    }

}
