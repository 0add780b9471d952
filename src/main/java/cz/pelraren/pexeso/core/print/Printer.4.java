package cz.pelraren.pexeso.core.print;
import android.content.Intent;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.service.AOXPrinterService;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.newAccepterHandler;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for printing any documents and receipts.
 */

public class Printer {
    /**
     * Shared static state for the bill being composed. Nothing in this class clears toPrint, so it
     * has to be reset before the next bill is built.
     */
    static int billWidth;
    static List<String> toPrint = new ArrayList<>();
    static EET eet = new EET();
    static List<String> logo = null;
    static Bill sBill;
    static String totalString;
    static BillItem.PaymentMethod payments = null;
    private static String sDateJac;
    private static BigDecimal sPaidSumJAC;
    private static List<BillItem> sItemsJAC;
    private static String sEmail;
    private static String idWaiterr;
    static boolean otherCurrency = false;


    /**
     * Every line, including the last, is followed by the separator, so the payload always ends
     * with one.
     */
    private static void solveSending(String id, List<String> printbill) {
        // lines are joined with a separator that the receiving side splits on
        StringBuilder builder = new StringBuilder();
        for (String s : printbill) {
            builder.append(s).append("ščřžgzbnjí");
        }
        newAccepterHandler.addPrint(id, builder.toString());
    }


    /**
     * Builds the HTML receipt from sDateJac, sItemsJAC and sPaidSumJAC. A null bkp produces only
     * the offline notice. Otherwise a non-null pkp is shown in place of the FIK and marks the bill
     * as registered offline.
     */
    private static String makeEmailBill(String pkp, String fik, String bkp) {
        StringBuilder builderBill = new StringBuilder();
        builderBill.append("<!DOCTYPE html><html lang=\"cs\"><head><meta charset=\"utf-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Title Page</title><style type=\"text/css\">" + "html, body {" + "font-family: Tahoma, Verdana, sans-serif;" + "}" + "/*////// RESET STYLES //////*/" + "p{margin:0 0 10px 0;}" + "a{word-wrap:break-word;}" + "table{border-collapse:collapse;}" + "table, tbody, thead, tr {width: 100%;}" + "h1, h2, h3, h4, h5, h6{display:block; margin:0; padding:0;}" + "img, a img{border:0; height:auto; outline:none; text-decoration:none;}" + "body, #bodyTable, #bodyCell{height:100%; margin:0; padding:0; width:100%;}" + "/*////// CLIENT-SPECIFIC STYLES //////*/" + "#outlook a{padding:0;} /* Force Outlook 2007 and up to provide a \"view in browser\" message. */" + "@-ms-viewport{width:device-width;} /* Force IE \"snap mode\" to render widths normally. */" + "img{-ms-interpolation-mode:bicubic;} /* Force IE to smoothly render resized images. */" + "table{mso-table-lspace:0pt; mso-table-rspace:0pt;} /* Remove spacing between tables in Outlook Desktop. */" + ".ReadMsgBody{width:100%;} .ExternalClass{width:100%;} /* Force Outlook.com to display emails at full width. */" + "p, a, li, td, blockquote{mso-line-height-rule:exactly;} /* Force Outlook Desktop to render line heights as they're originally set. */" + "a[href^=\"tel\"], a[href^=\"sms\"]{color:inherit; cursor:default; text-decoration:none;} /* Force mobile devices to inherit declared link styles. */" + "p, a, li, td, body, table, blockquote{-ms-text-size-adjust:100%; -webkit-text-size-adjust:100%;} /* Prevent Windows- and Webkit-based mobile platforms from changing declared text sizes. */" + ".ExternalClass, .ExternalClass p, .ExternalClass td, .ExternalClass div, .ExternalClass span, .ExternalClass font{line-height:100%;} /* Force Outlook.com to display line heights normally. */" + "a[x-apple-data-detectors]{color:inherit !important; text-decoration:none !important; font-size:inherit !important; font-family:inherit !important; font-weight:inherit !important; line-height:inherit !important;} /* Force iOS devices to heed link styles set in CSS. */</style></head><body>" + "<div id=\"bill\" style=\"width: 90%; margin: auto;\">" + "<table id=\"header\"><tbody><tr>");
        if (PrefUtils.isEetUse()) {
            // The document number is one less than the stored number line.
            builderBill.append("<td width=\"50%\">").append("Daňový doklad: ").append(PrefUtils.getNumberLine() - 1).append("/2017</td>");
        } else {
            if (PrefUtils.isNumberLineAllow()) {
                builderBill.append("<td width=\"50%\">").append("Daňový doklad: ").append(PrefUtils.getNumberLine() - 1).append("/2017</td>");

            }
        }
        builderBill.append("<td width=\"50%\" style=\"text-align: right;\">").append(sDateJac).append("</td>").append("</tr>");
        builderBill.append("<tr><td>").append("Tisk provedl: ");
        // Any exception, including a missing logged user, prints "Admin" as the issuer.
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
        for (BillItem item : sItemsJAC) {
            builderBill.append("<tr><td>").append(item.getPriceListItem().getNameOnBill()).append("</td>").append("<td style=\"text-align: center;\"></td>").append("<td style=\"text-align: center;\">").append(item.getAmount()).append("</td>").append("<td style=\"text-align: center;\">").append(item.getCurrentVAT() + "%").append("</td>").append("<td style=\"text-align: center;\">");
            // Items with price on demand use their own price instead of the price-list price. The
            // line total is unit price × amount.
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
        builderBill.append("<td><strong style=\"font-size: 1.5em;\">").append(App.getStr(R.string.total_price)).append("</strong></td>").append("<td style=\"text-align: right;\"><strong style=\"font-size: 1.5em\">").append(BillingUtils.convertWithoutRounding(sPaidSumJAC)).append("</strong></td>").append("</tr>");
        // Payment method is taken from the first item, so sItemsJAC must not be empty; get(0)
        // throws on an empty list.
        builderBill.append("<tr><td colspan=\"2\" style=\"padding-top: 10px; padding-bottom: 10px;\">").append(App.getStr(R.string.payment_method)).append(": ").append(sItemsJAC.get(0).getPaymentMethod().toString()).append("</td>").append("</tr>");

        if (PrefUtils.getVatPayer()) {
            for (VAT vat : AppStorage.VATHandler.getAll()) {
                BigDecimal highSum = BigDecimal.ZERO;
                BigDecimal sum = BigDecimal.ZERO;
                for (BillItem item : sItemsJAC) {
                    // An item whose VAT comparison or sum throws is left out of both totals
                    // without notice.
                    try {
                        if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                            // Prices include VAT: the VAT part is gross × coefficient, and the
                            // base printed below is gross minus that part.
                            BigDecimal koeficient = VAT.calculateCoefficient(item.getCurrentVAT());
                            BigDecimal precoit = BillingUtils.getSumOfItem(item);
                            BigDecimal rate = precoit.multiply(koeficient);
                            highSum = highSum.add(rate);
                            sum = sum.add(precoit);
                        }
                    } catch (Exception e) {

                    }
                }
                // Rows are written only for rates that have items on this bill.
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
        builderBill.append("<p>").append(App.getStr(R.string.dic) + " : " + PrefUtils.getDIC()).append("</p>");
        // The second DIC line appears only when it differs from the first.
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            builderBill.append("<p>").append(App.getStr(R.string.dic_pov) + " : " + PrefUtils.getDICPov()).append("</p>");
        }
        builderBill.append("<p>").append(App.getStr(R.string.pobocka) + " " + PrefUtils.getEetProvozovna()).append("</p>");
        builderBill.append("<p>").append(App.getStr(R.string.counter) + " " + PrefUtils.getEetPokladna()).append("</p>");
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
            builderBill.append("<br>");
            builderBill.append("<p>").append(App.getStr(R.string.evidate_offline)).append("</p>");
        }
        builderBill.append("</div>");

        builderBill.append("</div></body></html>");
        return builderBill.toString();
    }

    /**
     * Finishes a bill whose EET registration failed. It appends the PKP and the offline notice,
     * then stores, pads, prints or forwards the bill. It relies on toPrint, billWidth, sBill,
     * totalString, payments and idWaiterr having been set before the call.
     */
    public static void failEET(String error) {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
        toPrint.add(PrinterUtils.getLine("www.cashregister.example", billWidth));

        // Falls back to "Ucet" both when the bill has no name and when sBill is null, since the
        // catch also covers the null dereference.
        BillPrinted toSend;
        try {
            if (sBill.getName() != null) {
                toSend = new BillPrinted(sBill.getName(), toPrint, totalString, false);
            } else {
                toSend = new BillPrinted("Ucet", toPrint, totalString, false);
            }
        } catch (Exception e) {
            toSend = new BillPrinted("Ucet", toPrint, totalString, false);
        }
        toSend.setOther(PexesoActivity.isHelpCurrency());
        // The record is created before the duplicate copy and padding are appended below.
        AppStorage.BillPrintedHandler.add(toSend);


        if (PrefUtils.printTwiceBill()) {
            try {
                // Adds padding minus one newlines, so "3" gives 2. A value of "0" or "1" adds
                // none, and a non-numeric value is swallowed, leaving no padding.
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                    toPrint.add("\n");
                }
            } catch (Exception e) {

            }
            toPrint.add("blablablabla");
            // Copies every entry except the last two, so the duplicate leaves out the marker line
            // and the final padding line. With a 10-line bill and padding "3": 2 newlines and the
            // marker make 13 entries, and subList(0, 11) appends the 10 bill lines plus one
            // newline.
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
            // Only Error is caught here, so a failing drawer setup does not stop the bill from
            // printing.
            AOXPrinterService.setOpenDrawer(true);
        } catch (Error er) {

        }
        App.logToFile(String.valueOf(pos));
        // ONLINE payments are not printed as lines. They produce the HTML bill through
        // makeBillForJac instead.
        if (pos == null || payments == BillItem.PaymentMethod.ONLINE) {

            if (payments == BillItem.PaymentMethod.ONLINE) {
                if (logo != null) {
                    pos.print(logo);
                }
                List<String> lines = new ArrayList<>();
                for (String s : toPrint) {
                    // Entries longer than 500 characters are passed through unchanged. Shorter
                    // ones are stripped of diacritics before printing or saving.
                    if (s.length() > 500) {
                        lines.add(s);
                        continue;
                    }
                    lines.add(Printer.diacriticless(s));
                }

                PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(eet.getPkp(), null, eet.getBkp()));
            }

        } else {
            if (logo != null) pos.print(logo);

            List<String> lines = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    lines.add(s);
                    continue;
                }
                lines.add(Printer.diacriticless(s));
            }
            // The saved last bill is the diacritic-free form, including the duplicate and padding.
            PrefUtils.saveLastBill(lines);
            App.logToFile(lines.toString());
            // A waiter id routes the lines to the waiter handler instead of the local printer.
            if (idWaiterr != null) {
                solveSending(idWaiterr, lines);
            } else {
                pos.print(lines);
            }

        }
        PrefUtils.setItemsReturnActive(false);
        // The flag is true when the payment came through JAC or from a waiter.
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac || idWaiterr != null);
        if (idWaiterr != null) {
            SectionFragment fragment = (SectionFragment) PexesoActivity.getRunningInstance().getSectionsFragment();
            SectionFragment.redrawNewJac();
        }
    }

    /**
     * Calculator variant of failEET. The stored record is a single string with each line followed
     * by a separator.
     */
    public static void failEETCall(String error) {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));

        StringBuilder str = new StringBuilder();

        for (String k : toPrint) {
            str.append(k).append("rtfdkerka3");
        }

        BillPrinted toSend;

        User user;
        if ((user = PrefUtils.getLoggedUser()) != null) {
            // The record is named after the logged user, or "Calculator" when no user is logged
            // in.
            toSend = new BillPrinted(user.getName(), str.toString(), totalString, false);
        } else {
            toSend = new BillPrinted("Calculator", str.toString(), totalString, false);
        }

        // These footer lines are added after the record string was built, so the stored record
        // does not contain them.
        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
        toPrint.add(PrinterUtils.getLine("www.cashregister.example", billWidth));

        toSend.setOther(otherCurrency);
        AppStorage.BillPrintedHandler.add(toSend);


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


        // Email takes precedence over printing. sEmail is cleared so the next bill is printed
        // rather than emailed.
        if (sEmail != null) {
            String email = sEmail;
            ((CalculatorActivity) CalculatorActivity.getContext()).sendEmailWithBill(email, toPrint);
            sEmail = null;
        } else if (pos != null) {
            List<String> lines = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    lines.add(s);
                    continue;
                }
                lines.add(Printer.diacriticless(s));
            }
            PrefUtils.saveLastBill(lines);
            App.logToFile(lines.toString());
            pos.print(lines);
        }

        // With logout after confirm enabled, InstallActivity is started after the bill is handled.
        if (PrefUtils.isLogoutAfterConfirm()) {
            Intent intent = new Intent(CalculatorActivity.context, InstallActivity.class);
            ((CalculatorActivity) CalculatorActivity.context).startActivity(intent);
        }


        PrefUtils.setItemsReturnActive(false);

        CalculatorActivity.dismistakeProgress();
    }

    /**
     * Finishes a bill registered online. It appends the FIK and a notice chosen by the EET regime,
     * then follows the same store, pad and print steps as failEET. Unlike failEET, sBill is
     * dereferenced without a fallback, so it must not be null here.
     */
    public static void setFik(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        if (PrefUtils.isEETRezim()) {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        } else {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online2), "", billWidth));
        }
        toPrint.add("\n" + ao4NewLine());
        toPrint.add(PrinterUtils.getLine("Pokladna PEXESO", billWidth));
        toPrint.add(PrinterUtils.getLine("www.cashregister.example", billWidth));

        BillPrinted toSend = new BillPrinted(sBill.getName(), toPrint, totalString, false);
        toSend.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(toSend);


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

                // No PKP is passed, so the HTML bill shows the FIK and the online notice.
                PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(null, fik, eet.getBkp()));
            }


        } else {
            if (logo != null) pos.print(logo);

            List<String> lines = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    lines.add(s);
                    continue;
                }
                lines.add(Printer.diacriticless(s));
            }
            PrefUtils.saveLastBill(lines);
            App.logToFile(lines.toString());
            if (idWaiterr != null) {
                solveSending(idWaiterr, lines);
            } else {
                pos.print(lines);
            }
        }
        PrefUtils.setItemsReturnActive(false);
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac || idWaiterr != null);
        if (idWaiterr != null) {
            SectionFragment fragment = (SectionFragment) PexesoActivity.getRunningInstance().getSectionsFragment();
            SectionFragment.redrawNewJac();
        }
    }

}
