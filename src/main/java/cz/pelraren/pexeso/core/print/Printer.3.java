package cz.pelraren.pexeso.core.print;
import android.text.Html;
import android.util.Log;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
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
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds bills from static state, so only one bill may be built at a time. Every printBill call
 * replaces the fields below, and they keep the last bill's data afterwards.
 */
public class Printer {

    /**
     * Set to true each time printBill starts.
     */
    public static boolean billActive = false;
    private static Bill sBillJAC;
    private static List<BillItem> sItemsJAC;
    private static BigDecimal sPaidSumJAC;
    private static String idWaiterr = null;

    /**
     * Lines of the bill being built, replaced at the start of each call.
     */
    static List<String> toPrint = new ArrayList<>();
    /**
     * Replaced on each call; BKP and PKP are read from it after the EET message is made.
     */
    static EET eet = new EET();
    /**
     * Printed before the bill when non-null; printBill resets it to null first.
     */
    static List<String> logo = null;

    static APICallManager mApiCallManager = null;

    private static String sDateJac;

    /**
     * Set when any printed item's price-list entry is marked for EET. It decides whether the EET
     * module needs a message.
     */
    static boolean stLeastOneEet = false;

    /**
     * Formatted total of the last bill, stored with the printed-bill history.
     */
    static String totalString;

    /**
     * The EET conditions compare this with equals, so it must be non-null by the time printBill
     * reaches them. printBill itself never assigns it.
     */
    static BillItem.PaymentMethod payments = null;

    static Bill sBill;

    /**
     * Characters per printed line, worked out at the start of each call.
     */
    static int billWidth;

    /**
     * Builds the printed bill, handles EET registration and sends the bill to the bill printer
     * (or to the waiter given by {@code mSent}).
     */
    public static void printBill(Bill bill, List<BillItem> items, BigDecimal paidSum, String mSent) {
        // bill, items and paidSum stay in static fields until the next call. The method expects a
        // non-empty item list and a logged-in user; both are dereferenced without a check.
        idWaiterr = mSent;
        sBillJAC = bill;
        sItemsJAC = items;
        sPaidSumJAC = paidSum;
        Printer.sBill = bill;

        stLeastOneEet = false;

        boolean personalEet = bill.isPersonal();

        // A fresh list and EET instance per call, so nothing from the previous bill carries over.
        toPrint = new ArrayList<>();
        eet = new EET();
        logo = null;
        billActive = true;

        // Only USB bill printers are probed for mPOP. A probe that throws counts as not mPOP.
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
            // A stored width of 1 means not set, so the default for the printer type is used. Any
            // other stored value is taken as the number of characters per line.
            if (PrefUtils.getSirkaBill() != 1) {
                billWidth = PrefUtils.getSirkaBill();
            } else {
                billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            }
            String divider = PrinterUtils.getDivider(billWidth);
            StringBuilder text = new StringBuilder();
            PrinterType printerType = PrefUtils.getPrinterTypeBills();
            toPrint.add(PrefUtils.getBillHeader());
            toPrint.add(divider);
            if (PrefUtils.isModulFakturace()) {
                // Customer id -1 means no stored customer. Name and card are then taken from the
                // IntentUtils lists at index pos.
                int id = sBillJAC.getmCustomerID();
                if (id != -1) {
                    Zakaznik zakaznik = AppStorage.getZakaznik(id);
                    // Line breaks become spaces so the name stays on one printed line.
                    String name = (zakaznik.getJmeno() + " " + zakaznik.getPrijmeni()).replace("\n", " ");

                    toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), name, billWidth) + ao4NewLine());

                    // Only the first phone number and first address are printed.
                    if (!zakaznik.getPhone_list().isEmpty()) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), zakaznik.getPhone_list().get(0).getTelefon(), billWidth) + ao4NewLine());

                    }

                    if (!zakaznik.getAddress_list().isEmpty()) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), zakaznik.getAddress_list().get(0).toStringForUser(), billWidth) + ao4NewLine());

                    }

                } else {
                    // Each field has its own try, so a bad index or missing list skips just that
                    // line.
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
                // Any lookup or field failure here drops the remaining customer lines silently.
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
                } else {
                    // Without a stored customer, name, address, phone and note come from
                    // IntentUtils at index pos, each guarded separately.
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
            if (PrefUtils.isEetUse()) {

                // When EET is used the bill number is always printed; otherwise it is printed only
                // if number lines are allowed. The counter is raised while the bill is built, so a
                // bill that later fails to print still uses up its number.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
            } else {
                if (PrefUtils.isNumberLineAllow()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
                }
            }
            User user = PrefUtils.getLoggedUser();
            // Both default to the stored DIC, and a proved logged-in user supplies his own pair.
            // The second line appears only when the two differ.
            String dic = PrefUtils.getDIC();
            String dicpov = PrefUtils.getDIC();
            if (user != null && user.isProved()) {
                dic = user.getDic();
                dicpov = user.getDicPov();
            }

            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));

            // Unlike the ESC/POS path, no enclosed-bill name is appended here.
            String nameOnBill = sBillJAC.getName();

            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), nameOnBill, billWidth) + ao4NewLine());

            String ico = user.getIco();
            // The ICO line is printed only when the value is non-empty.
            if (ico != null && ico.length()>0){
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.ico),""+ico,billWidth));
            }
            if (PrefUtils.isShowDIC()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                if (!dic.equals(dicpov)) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicpov, billWidth) + ao4NewLine());
                }
            }
            // Day.month.year with 24-hour time in the device's default time zone. The string is
            // also kept in sDateJac.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            sDateJac = format.format(new Date());
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sDateJac, billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

            // The return flag, payment method and paid/returned lines all follow the first item
            // only, so items must not be empty.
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

            // Running total at list price: amount times price-list price, or the on-demand price.
            // It is compared with paidSum below to print the overall discount. Items skipped for a
            // zero amount are not counted.
            BigDecimal pridaneOproti = BigDecimal.ZERO;
            for (BillItem item : items) {
                String name;

                // A missing price-list entry prints the placeholder name "item".
                try {
                    name = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                } catch (Exception e) {
                    name = "item";
                }


                try {
                    // Zero-amount items are left off the bill unless they carry half portions. If
                    // the check itself throws, the item is printed.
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


                // The VAT id stays 0 when the price-list item is missing. If no VAT is found, the
                // item's price line is printed without a VAT code.
                int id = 0;
                try {
                    id = item.getPriceListItem().getVatID();
                } catch (Exception e) {

                }


                VAT vat = AppStorage.VATHandler.getVAT(id);

                if (vat != null) {
                    // Fractional amounts such as 1.5 print one name line plus the formatted price
                    // line. Half-portion lines are only printed for whole amounts.
                    if (item.getAmount().doubleValue() % 1 != 0) {
                        toPrint.add(PrinterUtils.getLine(name, "", billWidth) + ao4NewLine());
                        if (PrefUtils.isVatPayer() && PrefUtils.isUseVatOut()) {
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        }
                    } else {
                        // Half portions get their own two lines. With 2 halves the first reads
                        // "name 0.5 x 2" and the second shows 2, the half price and their product.
                        // The full-price lines follow only when the whole part of the amount is at
                        // least 1.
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


                // The item note follows the item's price lines and is printed only when the
                // setting is on and the note is non-empty.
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

            // Card totals are shown unrounded and every other method rounded, based on the first
            // item's method.
            if (items.get(0).getPaymentMethod() != BillItem.PaymentMethod.CARD) {
                totalString = BillingUtils.convert(paidSum);
            } else {
                totalString = BillingUtils.convertWithoutRounding(paidSum, true);
            }
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth) + ao4NewLine());

            // When tickets cover only part of the bill, the remainder is shown as cash or card.
            // For example, a sum of 250 with 100 in tickets prints 150, then the 100 in tickets.
            // When tickets cover the whole sum, only the tickets line appears.
            if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO) > 0) {
                if (bill.getPaidWithTickets().compareTo(BillingUtils.sumOfBill(bill)) < 0) {
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.cash_payment), BillingUtils.convert3(BillingUtils.sumOfBill(bill).subtract(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                    else if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card_payment), BillingUtils.convert3(BillingUtils.sumOfBill(bill).subtract(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                }
                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.ticket_payment), BillingUtils.convert3(bill.getPaidWithTickets(), false), billWidth) + ao4NewLine());
            }

            // Amounts come from PayFragment's other-currency history. An accepted amount of zero
            // means the paid amount is used; otherwise the accepted one is used.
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
                    if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.card), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                    } else if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.cash_payment), BillingUtils.convertWithoutRounding(summarized, true), billWidth) + ao4NewLine());
                    } else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc), BillingUtils.convert(summarized, false), billWidth) + ao4NewLine());
                    }
                }
                if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CARD && bill.getPaidWithTickets().compareTo(BillingUtils.sumOfBill(bill)) != 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money), BillingUtils.convert(PayFragment.getsOtherCurrencyHistoryForPrint().getReturned().add(bill.getPaidWithTickets()), false), billWidth) + ao4NewLine());
                }
            }

            // Html.fromHtml(...).toString() keeps only the text, so the line holds the plain
            // total.
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), Html.fromHtml("<big>" + totalString + "</big>").toString(), billWidth) + ao4NewLine());
            if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                BigDecimal tt = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalString));

                BigDecimal bbb = null;
                if (!(PayFragment.mPaidPrice2 == null || PayFragment.mPaidPrice2.length()==0 || "0".equals(PayFragment.mPaidPrice2))){
                    bbb = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                }else {
                    bbb =tt.subtract(bill.getPaidWithTickets());
                }
                if (!items.get(0).isReturn()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convert(bbb), billWidth));
                    if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO)>0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt.subtract(bill.getPaidWithTickets()))), billWidth));
                    }else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt)), billWidth));
                    }
                }
                // Cleared after every cash bill so a tendered amount is not carried into the next
                // bill.
                PayFragment.mPaidPrice2 = "";
            }
            Log.d("MPPP2", PayFragment.mPaidPrice);


            if (bill.getCustomerDiscount() > 0) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_customer_discount), bill.getCustomerDiscount() + "%", billWidth) + ao4NewLine());

            }

            toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

            // The discount line is skipped while the help currency is active.
            if (!PexesoActivity.isHelpCurrency()) {
                // Magnitudes are compared so that returns work too. A list value of 120 against a
                // paid sum of 100 prints 20; a list value of -120 against -100 prints -20.
                if (pridaneOproti.abs().compareTo(paidSum.abs()) > 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(pridaneOproti.subtract(paidSum)), billWidth) + ao4NewLine());
                }
            }
            // One recap block per VAT rate, matching items by their current VAT.
            if (PrefUtils.getVatPayer()) {

                List<VAT> list = AppStorage.VATHandler.getAll();

                for (VAT vat : list) {

                    BigDecimal vatBase = BigDecimal.ZERO;
                    BigDecimal vatTotal = BigDecimal.ZERO;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getCurrentVAT().compareTo(vat.getVat()) == 0) {
                            BigDecimal vatValue = VAT.calculateCoefficient(items.get(i).getCurrentVAT());
                            BigDecimal suma = BillingUtils.getSumOfItem(items.get(i));
                            vatBase = vatBase.add(suma.multiply(vatValue));
                            vatTotal = vatTotal.add(suma);
                        }
                    }

                    // Rates with no matching items are skipped. vatBase holds sum times
                    // coefficient and is printed first; the second line is the remainder. For
                    // example, a sum of 121 with a coefficient of 0.2 prints 24.2, then 96.8.
                    if (BigDecimal.ZERO.compareTo(vatTotal) != 0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convertWithoutRounding(vatBase), billWidth) + ao4NewLine());
                        vatTotal = vatTotal.subtract(vatBase);
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRounding(vatTotal), billWidth) + ao4NewLine());
                    }
                }
            } else {
                toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
            }
            if (!PrefUtils.getBillFooter().equals("")) {
                toPrint.add(PrefUtils.getBillFooter());
                toPrint.add("\n");
            }

            // False only when the EET module is on and no printed item is marked for EET. Items
            // skipped for a zero amount never set the flag.
            boolean BillEetNeeded = PrefUtils.isEetModul() && !stLeastOneEet ? false : true;

            // False only when JAC is used with online-only EET and the payment method is not
            // ONLINE.
            boolean jacEetNeeded = PrefUtils.isJacUsed() && PrefUtils.isEETOnlineOnly() && !payments.equals(BillItem.PaymentMethod.ONLINE) ? false : true;

            Eet eet = null;

            // The local eet shadows the static field. BKP and PKP are read from Printer.eet, the
            // instance created fresh for this call. With the card-include setting on, card
            // payments get no EET message.
            if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)) {
                if (!PrefUtils.isCardInclude()) {
                    eet = Printer.eet.makeSoapFromListBillItems(items);
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                }else if (!payments.equals(BillItem.PaymentMethod.CARD)){
                    eet = Printer.eet.makeSoapFromListBillItems(items);
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                }
            }

            // Keep this condition equal to the one that builds the EET message above, plus the
            // online check. The local eet is only assigned there, and getEnvelope is called on it
            // here. When this branch runs, the method ends after posting: no PKP line, trailer,
            // stored copy, printing or finishPayment happens in this method.
            if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)
                    && (!PrefUtils.isCardInclude() || !payments.equals(BillItem.PaymentMethod.CARD))) {
                mApiCallManager = PexesoActivity.getmAPICallManager();
                PostEET postEET = new PostEET(eet.getEnvelope(), eet.isProduction());
                mApiCallManager.executeTask(postEET, (PexesoActivity) getBillContext());
            } else {
                // When offline, the PKP and an offline note are printed instead, and checkEET is
                // called on the running activity. A failure there is only logged.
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
                // Trailer lines are added only on the local printing path, never when EET is
                // posted online.
                toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));
                try {
                    // The history entry is made from toPrint before the second copy and feed lines
                    // are appended, and before diacritics are removed. A storage failure is only
                    // logged and does not stop printing.
                    BillPrinted billPrinted = new BillPrinted(bill.getName(), toPrint, totalString, false);
                    billPrinted.setOther(PexesoActivity.isHelpCurrency());
                    AppStorage.BillPrintedHandler.add(billPrinted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (PrefUtils.printTwiceBill()) {

                    try {
                        // Adds one line feed fewer than the configured count, so "4" gives three.
                        // A non-numeric value adds none. The same count is applied again after the
                        // copy.
                        int pocet = Integer.parseInt(PrefUtils.getOdsazeniBill());
                        for (int i = 1; i < pocet; i++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {

                    }

                    // The marker is added before the copy is taken, so subList(0, size - 2) leaves
                    // out the marker and the one entry before it. With a feed setting of "3", two
                    // blank lines are added, then the marker, and the copy holds the bill plus one
                    // of those blank lines. With a setting of 1 or less no blank line is added, so
                    // the copy loses the last trailer line instead.
                    toPrint.add("blablablabla");

                    // second copy: everything except the marker and the last line before it
                    toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                }

                try {
                    // Feed lines after the last copy, with the same count rule as above.
                    int pocet = Integer.parseInt(PrefUtils.getOdsazeniBill());
                    for (int i = 1; i < pocet; i++) {
                        toPrint.add("\n");
                    }
                } catch (Exception e) {

                }

                PrinterService printerService = PrinterFactory.forBills();
                try {
                    // Drawer opening is requested before every printed bill, whatever the printer
                    // type. Only Error is caught here, so an exception would leave printBill.
                    AOXPrinterService.setOpenDrawer(true);
                }catch (Error e){

                }
                App.logToFile(String.valueOf(printerService));

                // Without a printer service nothing is printed, saved as the last bill or sent,
                // yet the payment is still finished below.
                if (printerService != null) {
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
                    // The saved last bill is the diacritic-free list, including any second copy
                    // and the feed lines.
                    PrefUtils.saveLastBill(printUTF);
                    App.logToFile(printUTF.toString());
                    // With a waiter id the bill goes to solveSending instead of the local printer.
                    if (idWaiterr != null) {
                        solveSending(idWaiterr, printUTF);
                    } else {
                        printerService.print(printUTF);
                    }
                }

                // Resets the per-bill EET-include choice and return mode for the next bill.
                PrefUtils.setEetInclude(true);
                PrefUtils.setItemsReturnActive(false);
                PexesoActivity.getRunningInstance().finishPayment();
            }
        } else {
            // A stored width of 1 means not set; the printer type's default width is used instead.
            if (PrefUtils.getSirkaBill()!=1){
                billWidth = PrefUtils.getSirkaBill();
            }else {
                billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            }
            String divider = PrinterUtils.getDivider(billWidth);
            StringBuilder text = new StringBuilder();
            // ESC a 1: centre alignment
            toPrint.add("\u001ba1");
            PrinterType printerType = PrefUtils.getPrinterTypeBills();
            toPrint.add(PrefUtils.getBillHeader());
            toPrint.add(divider);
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
                } else {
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
                } else {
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

            String nameOnBill = sBillJAC.getName();
            // A linked enclosed bill adds its name in brackets, e.g. "Table 5 (Table 2)".
            if (sBillJAC.getIdEnclosedBill() != -1) {
                Bill enclosedBill = AppStorage.BillHandler.getBill(sBillJAC.getIdEnclosedBill());
                if (enclosedBill != null) {
                    nameOnBill += " (" + enclosedBill.getName() + ")";
                }
            }
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), nameOnBill, billWidth) + ao4NewLine());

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
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            sDateJac = format.format(new Date());
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), sDateJac, billWidth));
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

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

            // This path formats the total with convert3 for every payment method, passing the
            // help-currency flag.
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

            if (PrefUtils.isModulFakturace() && !PrefUtils.isCyberDogUsed()) {
                BigDecimal summarized = BigDecimal.ZERO;
                // Any failure in this block drops the remaining payment lines without a message.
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
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro), BillingUtils.convert3(summarized, true), billWidth) + ao4NewLine());
                        // No change is shown when the whole foreign amount paid was counted.
                        if (summarized.compareTo(PayFragment.getsOtherCurrencyHistoryForPrint().getPaidOther()) == 0) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money), BillingUtils.convert3(BigDecimal.ZERO, false), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money), BillingUtils.convert3(PayFragment.getsOtherCurrencyHistoryForPrint().getReturned(), false), billWidth) + ao4NewLine());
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
                        // Payment lines appear only when tickets do not cover the whole sum.
                        // Without a typed paid price, the ticket part is subtracted from the shown
                        // amount.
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
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc), BillingUtils.convert3(summarized, false), billWidth) + ao4NewLine());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            // toString() keeps only the text of the parsed HTML, so the line holds the plain
            // total.
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), Html.fromHtml("<h2><strong>" + totalString + "</strong></h2>").toString(), billWidth) + ao4NewLine());
            if (items.get(0).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                BigDecimal tt = new BigDecimal(BillingUtils.clearConvertedFromSymbol(totalString));

                BigDecimal bbb = null;
                if (!(PayFragment.mPaidPrice2 == null || PayFragment.mPaidPrice2.length()==0 || "0".equals(PayFragment.mPaidPrice2))){
                    bbb = new BigDecimal(BillingUtils.clearConvertedFromSymbol(PayFragment.mPaidPrice2));
                }else {
                    bbb =tt.subtract(bill.getPaidWithTickets());
                }
                if (!items.get(0).isReturn()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_amount), BillingUtils.convert(bbb), billWidth));
                    if (bill.getPaidWithTickets().compareTo(BigDecimal.ZERO)>0) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt.subtract(bill.getPaidWithTickets()))), billWidth));
                    }else {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.returned), BillingUtils.convertWithoutRounding(bbb.subtract(tt)), billWidth));
                    }
                }
                PayFragment.mPaidPrice2 = "";
            }

            if (bill.getCustomerDiscount() > 0) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_customer_discount), bill.getCustomerDiscount() + "%", billWidth) + ao4NewLine());
            }
            toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());
            if (!PexesoActivity.isHelpCurrency()) {
                if (pridaneOproti.abs().compareTo(paidSum.abs()) > 0) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(pridaneOproti.subtract(paidSum)), billWidth) + ao4NewLine());
                }
            }

            if (PrefUtils.getVatPayer()) {

                List<VAT> list = AppStorage.VATHandler.getAll();

                for (VAT vat : list) {

                    BigDecimal vatBase = BigDecimal.ZERO;
                    BigDecimal vatTotal = BigDecimal.ZERO;

                    for (int i = 0; i < items.size(); i++) {
                        try {
                            if (items.get(i).getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                BigDecimal vatValue = VAT.calculateCoefficient(items.get(i).getCurrentVAT());
                                BigDecimal suma = BillingUtils.getSumOfItem(items.get(i));
                                // For cash items the recap uses convertDecRelevant of the current
                                // price instead of getSumOfItem. An item that throws is left out
                                // of its rate.
                                if (items.get(i).getPaymentMethod() == BillItem.PaymentMethod.CASH) {
                                    suma = BillingUtils.convertDecRelevant(items.get(i).getCurrentPrice());
                                }
                                vatBase = vatBase.add(suma.multiply(vatValue));
                                vatTotal = vatTotal.add(suma);
                            }
                        } catch (Exception e) {

                        }
                    }

                    if (BigDecimal.ZERO.compareTo(vatTotal) != 0) {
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
            if (!PrefUtils.getBillFooter().equals("")) {
                toPrint.add(PrefUtils.getBillFooter());
                toPrint.add("\n");
            }

            boolean BillEetNeeded = PrefUtils.isEetModul() && !stLeastOneEet ? false : true;

            boolean jacEetNeeded = PrefUtils.isJacUsed() && PrefUtils.isEETOnlineOnly() && !payments.equals(BillItem.PaymentMethod.ONLINE) ? false : true;

            Eet eet = null;
            if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && jacEetNeeded && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)) {
                if (!PrefUtils.isCardInclude()) {
                    eet = Printer.eet.makeSoapFromListBillItems(items);
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                } else if (!payments.equals(BillItem.PaymentMethod.CARD)) {
                    eet = Printer.eet.makeSoapFromListBillItems(items);
                    toPrint.add(PrinterUtils.getLine("BKP= " + Printer.eet.getBkp(), "", billWidth));
                }
            }

            // Keep this condition equal to the one that builds the EET message above, plus the
            // online check, because eet is dereferenced here. When it holds, nothing is printed,
            // stored or finished in this method.
            if (NetworkingUtils.isOnline() && PrefUtils.isEetUse() && jacEetNeeded && PrefUtils.isEETInclude() && BillEetNeeded && !personalEet && !payments.equals(BillItem.PaymentMethod.FAKTURA)
                    && (!PrefUtils.isCardInclude() || !payments.equals(BillItem.PaymentMethod.CARD))) {
                mApiCallManager = PexesoActivity.getmAPICallManager();
                PostEET postEET = new PostEET(eet.getEnvelope(), eet.isProduction());
                mApiCallManager.executeTask(postEET, (PexesoActivity) getBillContext());
            } else {
                // Offline fallback, same as the other path: PKP line, offline note, then checkEET
                // with failures only logged.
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
                toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
                toPrint.add(PrinterUtils.getLine("www.pos-vendor.example", billWidth));
                try {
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

                    // Same rule as in the STAR/mPOP path: the copy omits the marker and the entry
                    // just before it.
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

                PrinterService printerService = PrinterFactory.forBills();
                // Only Error is caught here, so an exception from the drawer request leaves
                // printBill.
                try {
                    AOXPrinterService.setOpenDrawer(true);
                }catch (Error e){

                }
                App.logToFile(String.valueOf(printerService));

                // Printing here also needs a payment method other than ONLINE, and either bill
                // printing or EET use switched on.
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
                        PrefUtils.saveLastBill(printUTF);
                        App.logToFile(printUTF.toString());
                        if (idWaiterr != null) {
                            solveSending(idWaiterr, printUTF);
                        } else {
                            printerService.print(printUTF);
                        }
                    }
                } else {
                    // ONLINE payments get an e-mail bill built from this call's PKP and BKP
                    // instead of a printout.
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

                PrefUtils.setEetInclude(true);
                PrefUtils.setItemsReturnActive(false);
                // finishPayment gets true for bills that come from JAC or are sent to a waiter.
                boolean jac = false;
                if (BillingUtils.fromJac) {
                    jac = true;
                }
                if (idWaiterr != null) {
                    jac = true;
                }
                PexesoActivity.getRunningInstance().finishPayment(jac);
                // After sending to a waiter, the section view is redrawn for this bill. The
                // fragment must be a SectionFragment for the cast to hold.
                if (idWaiterr != null) {
                    SectionFragment sectionsFragment = (SectionFragment) PexesoActivity.getRunningInstance().getSectionsFragment();
                    sectionsFragment.redrawNewJac(sBillJAC.getBillID());
                }
            }
        }

        // Reset after every call, including when the online EET post ends the bill early.
        PexesoActivity.setHelpCurrency(false);

        // Debug dump: entries are joined by line breaks with no trailing one. Both paths add the
        // header first, so toPrint is never empty here.
        StringBuilder toPrintString = new StringBuilder();
        for (int i=0;i<toPrint.size()-1;i++){
            toPrintString.append(toPrint.get(i));
            toPrintString.append('\n');
        }

        int i = toPrint.size()-1;
        toPrintString.append(toPrint.get(i));

        Log.d("toPrint",toPrintString.toString());
    }


}
