package cz.pelraren.pexeso.core.print;
import android.content.Intent;
import android.util.Log;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.service.AOXPrinterService;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.print.service.USBPrinterService;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Printer {

    /**
     * Read once when the class loads; a change of printer type later is not picked up.
     */
    private static boolean sAOX = PrinterUtils.isAOX();
    public static boolean billActive;

    private static String sEmail;

    /**
     * Set only by the second printing branch; the first uses the local totalPrice.
     */
    static String totalString;

    static APICallManager mApiCallManager = null;

    static EET eet = new EET();
    static List<String> logo = null;
    static boolean otherCurrency = false;

    static int billWidth;
    /**
     * Builds the bill text on a new thread and then mails, stores or prints it. A non-null email
     * sends the bill by mail instead of printing. otherCurrencyG selects the bill's other currency
     * type for the amounts. All working state is static, so overlapping calls share toPrint, eet
     * and billWidth.
     */
    public static void printCalculationBill(final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum, String email, final boolean otherCurrencyG) {

        sEmail = email;
        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {

                otherCurrency = otherCurrencyG;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                toPrint = new ArrayList<>();
                billActive = true;
                Zakaznik zakaznik = AppStorage.getZakaznik(biill.getCustomerId());
                boolean mpop = false;

                // Any failure while detecting an mPOP is treated as "not mPOP".
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        mpop = USBPrinterService.isMpop();
                    } catch (Exception e) {

                    }
                }

                // && binds tighter than ||, so this reads (Bluetooth printer whose name contains
                // "STAR") or an mPOP on USB. Every other printer type takes the second branch,
                // whose lines carry ao4NewLine() suffixes.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR") || mpop) {
                    // A stored width of 1 means no fixed width, so the width is taken from the
                    // printer type.
                    if (PrefUtils.getSirkaBill() != 1) {
                        billWidth = PrefUtils.getSirkaBill();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    // An email bill always uses 48 columns, whatever the printer width.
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
                    toPrint.add(PrefUtils.getBillHeader());

                    toPrint.add(divider);

                    // Customer lines print only when the intent data is active and pos is not -1.
                    // Newlines in the address become spaces so it stays on one line.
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

                    // The bill number is printed, written to the bill and saved before the counter
                    // is incremented, so each bill takes the current value and the next one gets
                    // value + 1. The same happens with EET off if numbering is allowed.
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
                        // Shows the already incremented counter, which is the number the next bill
                        // will take. Any failure is ignored, so printing goes on.
                        CalculatorActivity.makeToolbarTitle(String.valueOf(PrefUtils.getNumberLine()));
                    } catch (Exception e) {

                    }
                    User user = PrefUtils.getLoggedUser();

                    String dic = PrefUtils.getDIC();
                    String dic_pov = PrefUtils.getDIC();

                    // The DIC values from preferences are replaced by the user's own only for a
                    // proved user. The second DIC line prints only when the two differ.
                    if (user!= null) {
                        if (user.isProved()) {
                            dic = user.getDic();
                            dic_pov = user.getDicPov();
                        }
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));

                    if (user.getIco().length() > 0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.ico), "" + user.getIco(), billWidth));
                    }
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dic_pov)) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dic_pov, billWidth) + ao4NewLine());
                        }
                    }



                    // Uses the device's default locale and time zone.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));

                    if (biill.isStorno()) {
                        toPrint.add(PrinterUtils.getLine( App.getStr(R.string.returns),"",billWidth));
                    }

                    if (zakaznik != null) {
                        toPrint.add(PrinterUtils.getLine( App.getStr(R.string.customer2),zakaznik.getJmeno() +
                                " " + zakaznik.getPrijmeni(),billWidth));
                    }

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }

                    toPrint.add(divider);
                    for (CalculatorBillItems a : billItems) {
                        VAT vat = AppStorage.VATHandler.getVAT(a.getIdVat());
                        if (vat != null) {
                            // + binds tighter than ?:, so the " " + amount text belongs only to
                            // the non-payer branch. For a VAT payer this line holds just the VAT
                            // rate name.
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? vat.getName() : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0) + " " + vat.getIdTax(), billWidth));
                        } else {
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? "item " : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth));
                        }
                    }

                    toPrint.add(divider);

                    billText.setLength(0);

                    String totalPrice = BillingUtils.convert(sum, otherCurrencyG ? biill.getOtherCurrencyType() : 0);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalPrice, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth));

                    if(biill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0){

                        // If tickets cover only part of the total, the remainder prints as a cash
                        // or card line and the ticket amount follows. Example: total 250 and
                        // tickets 100 print 150 cash and 100 tickets. If tickets cover the whole
                        // total, only the ticket line prints.
                        if(biill.getPaidWithTickets().compareTo(biill.getTotalSum()) < 0){
                            if(biill.getPaymentMethod() == PaymentMethod.CASH){
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.cash_payment), BillingUtils.convert3(biill.getTotalSum().subtract(biill.getPaidWithTickets()),false), billWidth) + ao4NewLine());
                            } else if(biill.getPaymentMethod() == PaymentMethod.CARD){
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card_payment), BillingUtils.convert3(biill.getTotalSum().subtract(biill.getPaidWithTickets()),false), billWidth) + ao4NewLine());
                            }
                        }
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.ticket_payment), BillingUtils.convert3(biill.getPaidWithTickets(),false), billWidth) + ao4NewLine());
                    }

                    if (biill.getPaymentMethod() == PaymentMethod.CASH) {


                        // The formatted total is turned back into a number by stripping the
                        // currency symbol. Change is the amount given minus this total, and the
                        // paid line is the amount given minus tickets. Example: given 300, total
                        // 250 and no tickets print paid 300 and returned 50.
                        BigDecimal totalPrice2 = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalPrice));
                        BigDecimal mPayed = BigDecimal.ZERO;

                        if (PayFragment.mPaidPrice2 != null) {

                            if (PayFragment.mPaidPrice2.length() == 0) {


                            } else {
                                mPayed = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                            }
                        }

                        if (!biill.isStorno() ) {

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convertWithoutRoundingBase(PayFragment.mGiven2.subtract(biill.getPaidWithTickets())), billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(PayFragment.mGiven2.subtract(totalPrice2)), billWidth));
                        }
                        // Clears the paid text so the next bill starts empty. mGiven2 is left as
                        // it is here.
                        PayFragment.mPaidPrice2 ="";
                    }
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));

                    BigDecimal totalVATOverall = BigDecimal.ZERO;

                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal totalVAT = BigDecimal.ZERO;
                            BigDecimal totalBase = BigDecimal.ZERO;
                            for (CalculatorBillItems a : billItems) {
                                // Item totals are summed per VAT rate, and the tax is the item
                                // total times the rate's coefficient. The base is printed as total
                                // minus tax, so item totals are treated as tax-inclusive. Example:
                                // total 121 and coefficient 0.1736 give tax 21.0056 and base
                                // 99.9944.
                                if (a.getIdVat() == vat.getId()) {
                                    BigDecimal vatPercent = vat.getCoefficient();
                                    BigDecimal total = a.getTotal();
                                    totalVAT = totalVAT.add(total.multiply(vatPercent));
                                    totalBase = totalBase.add(total);
                                }
                            }
                            // BigDecimal.equals compares scale too, so a rate whose items sum to
                            // 0.00 still prints. Only a total that stays the untouched ZERO (no
                            // matching items) is skipped.
                            if (!BigDecimal.ZERO.equals(totalBase)) {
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


                    toPrint.add(PrefUtils.getBillFooter());

                    // With a logo, the footer is followed by one extra blank line.
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    Eet eet2 = null;

                    // With EET on, a record is built and its BKP printed for every payment except
                    // card when isCardInclude() excludes cards. The same exclusion guards the post
                    // and the PKP lines below.
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod().equals(BillItem.PaymentMethod.CARD))) {

                        } else {
                            eet2 = eet.makeSoapFromListBillItemsCall(billItems, otherCurrencyG ? biill.getOtherCurrencyType() : 0);
                            toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), billWidth));
                            toPrint.add("\n");
                        }
                    }

                    // Saving, printing and the state resets below run only in the else branch.
                    // When the record is posted online here, none of them run in this method.
                    if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod().equals(BillItem.PaymentMethod.CARD))) {

                        } else {
                            // online: send the EET record right away
                            mApiCallManager = CalculatorActivity.getmAPICallManager();
                            PostEET postEET = new PostEET(eet2.getEnvelope(), eet2.isProduction());

                            mApiCallManager.executeTask(postEET, (CalculatorActivity) CalculatorActivity.getContext());
                        }
                    } else {
                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                            if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod().equals(BillItem.PaymentMethod.CARD))) {

                            } else {
                                // Offline or with EET posting skipped, the PKP and an offline
                                // notice print instead of a confirmed send, and checkEET is asked
                                // to handle the record later.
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

                        if (PrefUtils.getLoggedUser() != null) {
                            // The stored text is the list's toString() form, "[line1, line2,
                            // ...]". It is taken before the two vendor lines and any second copy
                            // are appended, so neither is stored.
                            b = new BillPrinted(biill.getmBillLine(), toPrint.toString(), totalPrice, false);
                        } else {
                            b = new BillPrinted("Calculator", toPrint.toString(), totalPrice, false);
                        }
                        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                        toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));

                        b.setOther(otherCurrencyG);
                        AppStorage.BillPrintedHandler.add(b);

                        //printjem to 2x
                        if (PrefUtils.printTwiceBill()) {

                            try {
                                // The loop adds one newline fewer than the configured value: "4"
                                // gives 3 blank lines, "1" or less gives none. A non-numeric value
                                // throws NumberFormatException, which is swallowed, so no padding
                                // is added.
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            } catch (Exception e) {

                            }
                            toPrint.add("blablablabla");
                            // Copies every entry except the last two (the marker line and the
                            // entry just before it) onto the end, so the bill is printed twice
                            // with the marker between. Example: 30 bill lines, 3 padding newlines
                            // and the marker make 34 entries; entries 0 to 31 are appended, giving
                            // 66.
                            List<String> first = toPrint.subList(0, toPrint.size() - 2);
                            toPrint.addAll(first);
                        }
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        } catch (Exception e) {

                        }

                        PrinterService printer = PrinterFactory.forBills();

                        try {
                            // Only an Error thrown here is swallowed, so the bill still goes out.
                            // An Exception would propagate and end the thread.
                            AOXPrinterService.setOpenDrawer(true);
                        } catch (Error ee) {

                        }

                        App.logToFile(printer.toString());

                        // Email and printing are exclusive: with an address, the bill is only
                        // mailed and sEmail is cleared, so the next call prints again.
                        if(sEmail != null){
                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                            ca.sendEmailWithBill(sEmail, toPrint);
                            sEmail = null;
                        } else if (printer != null) {
                            List<String> mPrintOut = new ArrayList<>();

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

                        // Restores the EET-include flag and clears return mode after every bill,
                        // so these choices apply to one bill only.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);

                            if (PrefUtils.isEetUse()) {
                                CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                                ca.checkEET();
                                ca.dismistakeProgress();
                            }

                    }
                } else {
                    if (PrefUtils.getSirkaBill() != 1) {
                        billWidth = PrefUtils.getSirkaBill();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    // An email bill always uses 48 columns, whatever the printer width.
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

                    String prov = PrefUtils.getDIC();
                    String pov = PrefUtils.getDIC();

                    User user = PrefUtils.getLoggedUser();
                    // The DIC values from preferences are replaced by the user's own only for a
                    // proved user. The second DIC line prints only when the two differ.
                    if (user!= null) {
                        if (user.isProved()) {
                            prov = user.getDic();
                            pov = user.getDicPov();
                        }
                    }

                    toPrint.add(PrinterUtils.getLine(PrefUtils.getBillHeader(), "", billWidth));

                    toPrint.add(divider);

                    // Customer lines print only when the intent data is active and pos is not -1.
                    // Newlines in the address become spaces so it stays on one line.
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

                    // The bill number is printed, written to the bill and saved before the counter
                    // is incremented, so each bill takes the current value and the next one gets
                    // value + 1. The same happens with EET off if numbering is allowed.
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

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat2), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }

                    toPrint.add(divider + ao4NewLine());
                    for (CalculatorBillItems a : billItems) {
                        // If getIdVat throws, VAT id 0 is looked up instead, and a missing rate
                        // falls to the plain item lines.
                        int vatGetId = 0;
                        try {
                            vatGetId = a.getIdVat();
                        } catch (Exception e) {

                        }
                        VAT vat = AppStorage.VATHandler.getVAT(vatGetId);
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? vat.getName() + " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), otherCurrencyG ? biill.getOtherCurrencyType() : 0) : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine(PrefUtils.getVatPayer() ? " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), otherCurrencyG ? biill.getOtherCurrencyType() : 0) : " " + BillingUtils.convertWithoutRoundingBase1(a.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine(a.getNote(), BillingUtils.convertWithoutRoundingBase(a.getTotal(), otherCurrencyG ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                        }
                    }

                    toPrint.add(divider + ao4NewLine());

                    billText.setLength(0);

                    BigDecimal total = BigDecimal.ZERO;

                    // card payments are not rounded
                    totalString = BillingUtils.convertWithoutRounding(biill.getPaymentMethod() != PaymentMethod.CARD ? (otherCurrencyG ? (biill.getOtherCurrencyType() == 1 ? sum.setScale(PrefUtils.getRoundingDigitsSec(),PrefUtils.getRoundingModeSec()) : sum.setScale(PrefUtils.getRoundingDigitsSecThird(),PrefUtils.getRoundingModeThird()) ) : sum.setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode())) : sum, otherCurrencyG ? biill.getOtherCurrencyType() : 0);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),  PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth) + ao4NewLine());

                    if(biill.getPaidWithTickets() != null){
                        if(biill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0){
                            // If tickets cover only part of the total, the remainder prints as a
                            // cash or card line and the ticket amount follows. Example: total 250
                            // and tickets 100 print 150 cash and 100 tickets. If tickets cover the
                            // whole total, only the ticket line prints.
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



                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());

                    if (biill.getPaymentMethod() == PaymentMethod.CASH) {

                        // The formatted total is turned back into a number by stripping the
                        // currency symbol. Change is the amount given minus this total, and the
                        // paid line is the amount given minus tickets. Example: given 300, total
                        // 250 and no tickets print paid 300 and returned 50.
                        BigDecimal totalPrice2 = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalString));
                        BigDecimal mPayed = BigDecimal.ZERO;

                        if (PayFragment.mPaidPrice2 != null) {

                            if (PayFragment.mPaidPrice2.length() == 0) {


                            } else {
                                mPayed = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                            }
                        }



                        if (!biill.isStorno()) {
                            if (PayFragment.mGiven2 == BigDecimal.ZERO || PayFragment.mGiven2 == null) {
                                PayFragment.mGiven2 = totalPrice2;
                            }

                            if (!biill.isStorno()) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convertWithoutRoundingBase(PayFragment.mGiven2.subtract(biill.getPaidWithTickets())), billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(PayFragment.mGiven2.subtract(totalPrice2)), billWidth));
                            }
                        }
                        // Both payment fields are cleared so the next bill starts without a paid
                        // or given amount. The first branch clears only mPaidPrice2.
                        PayFragment.mPaidPrice2 ="";
                        PayFragment.mGiven2 = BigDecimal.ZERO;
                    }
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

                    BigDecimal totalVATOverall = BigDecimal.ZERO;

                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal totalVAT = BigDecimal.ZERO;
                            BigDecimal totalBase = BigDecimal.ZERO;
                            for (CalculatorBillItems a : billItems) {
                                // Item totals are summed per VAT rate, and the tax is the item
                                // total times the rate's coefficient. The base is printed as total
                                // minus tax, so item totals are treated as tax-inclusive. Example:
                                // total 121 and coefficient 0.1736 give tax 21.0056 and base
                                // 99.9944.
                                if (a.getIdVat() == vat.getId()) {
                                    BigDecimal vatPercent = vat.getCoefficient();
                                    BigDecimal to = a.getTotal();
                                    totalVAT = totalVAT.add(to.multiply(vatPercent));
                                    totalBase = totalBase.add(to);
                                }
                            }
                            // BigDecimal.equals compares scale too, so a rate whose items sum to
                            // 0.00 still prints. Only a total that stays the untouched ZERO (no
                            // matching items) is skipped.
                            if (!BigDecimal.ZERO.equals(totalBase)) {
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
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }


                    toPrint.add(PrefUtils.getBillFooter());

                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    Eet eet2 = null;

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod().equals(BillItem.PaymentMethod.CARD))) {

                        } else {
                            eet2 = eet.makeSoapFromListBillItemsCall(billItems, otherCurrencyG ? biill.getOtherCurrencyType() : 0);
                            toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), "", billWidth));
                        }
                    }

                    // Saving, printing and the state resets below run only in the else branch.
                    // When the record is posted online here, none of them run in this method.
                    if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod().equals(BillItem.PaymentMethod.CARD))) {

                        } else {
                            // online: send the EET record right away
                            mApiCallManager = CalculatorActivity.getmAPICallManager();
                            PostEET postEET = new PostEET(eet2.getEnvelope(), eet2.isProduction());

                            mApiCallManager.executeTask(postEET, (CalculatorActivity) CalculatorActivity.getContext());
                        }
                    } else {
                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                            if ( (PrefUtils.isCardInclude() && biill.getPaymentMethod().equals(BillItem.PaymentMethod.CARD))) {

                            } else {
                                // Offline or with EET posting skipped, the PKP and an offline
                                // notice print instead of a confirmed send, and checkEET is asked
                                // to handle the record later.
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
                        // one string with a marker after every line. The first branch stores the
                        // list's toString() form instead.
                        StringBuilder builder = new StringBuilder();
                        for (String line : toPrint) {
                            builder.append(line);
                            builder.append("rtfdkerka3");
                        }

                        BillPrinted b;


                        if (PrefUtils.getLoggedUser() != null) {
                            // Created before the vendor lines and the second copy are appended, so
                            // the stored copy holds the bill once without them.
                            b = new BillPrinted(biill.getmBillLine(), builder.toString(), totalString, false);
                        } else {
                            b = new BillPrinted("Calculator", builder.toString(), totalString, false);
                        }

                        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                        toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));

                        b.setOther(otherCurrencyG);
                        AppStorage.BillPrintedHandler.add(b);

                        //printjem to 2x
                        if (PrefUtils.printTwiceBill()) {
                            try {
                                // The loop adds one newline fewer than the configured value: "4"
                                // gives 3 blank lines, "1" or less gives none. A non-numeric value
                                // throws NumberFormatException, which is swallowed, so no padding
                                // is added.
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            } catch (Exception e) {

                            }
                            toPrint.add("blablablabla");
                            // Copies every entry except the last two (the marker line and the
                            // entry just before it) onto the end, so the bill is printed twice
                            // with the marker between. Example: 30 bill lines, 3 padding newlines
                            // and the marker make 34 entries; entries 0 to 31 are appended, giving
                            // 66.
                            List<String> first = toPrint.subList(0, toPrint.size() - 2);
                            toPrint.addAll(first);

                        }
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        } catch (Exception e) {

                        }

                        PrinterService printer = PrinterFactory.forBills();

                        try {
                            // Only an Error thrown here is swallowed, so the bill still goes out.
                            // An Exception would propagate and end the thread.
                            AOXPrinterService.setOpenDrawer(true);
                        } catch (Error ee) {

                        }

                        App.logToFile(printer.toString());

                        if(sEmail != null){
                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                            ca.sendEmailWithBill(sEmail, toPrint);
                            sEmail = null;
                        } else if (printer != null) {
                            List<String> mPrintOut = new ArrayList<>();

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

                        // With logout-after-confirm set, the install screen is opened once the
                        // bill is sent.
                        if (PrefUtils.isLogoutAfterConfirm()) {

                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.context;
                            ca.startActivity(new Intent(CalculatorActivity.context,InstallActivity.class));

                        }

                        // Restores the EET-include flag and clears return mode after every bill,
                        // so these choices apply to one bill only.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);
                        if (PrefUtils.isEetUse()) {
                            CalculatorActivity ca = (CalculatorActivity) CalculatorActivity.getContext();
                            ca.checkEET();
                            ca.dismistakeProgress();
                        }
                        CalculatorFragment.finnishPayment();
                    }
                }
                Log.d("toPrint",toPrint.toString());

                // Runs after either branch, so ticket payment never carries over to the next bill.
                LeftPaneFragment.setPaidWithTickets(BigDecimal.ZERO);
            }

        });

        t.start();
    }

    static List<String> toPrint = new ArrayList<>();

    static BillItem.PaymentMethod payments = null;

    public static void setPayment(BillItem.PaymentMethod paymentsG) {
        payments = paymentsG;
    }
}
