package cz.pelraren.pexeso.core.print;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Line layout for the text printers (a line is padded to the paper width in characters), the
 * paper width each printer type has, and the device checks the print settings use.
 */
public class PrinterUtils {
    /** Characters per line on 58 mm paper (built-in and mobile printers). */
    static final int WIDTH_58_MM = 32;
    /** Characters per line on 80 mm paper (desktop printers). */
    static final int WIDTH_80_MM = 48;

    private PrinterUtils() {
    }

    /** True on an AOX terminal, whose printer and cash drawer are built in. */
    public static boolean isAOX() {
        return deviceNameContains("aox");
    }

    public static boolean isPoynt() {
        return deviceNameContains("poynt");
    }

    public static boolean isWintec() {
        return deviceNameContains("wintec");
    }

    public static boolean hasBlueTooth() {
        try {
            return BluetoothAdapter.getDefaultAdapter() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean deviceNameContains(String name) {
        String device = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " " + Build.DEVICE)
                .toLowerCase(Locale.ROOT);
        return device.contains(name);
    }

    /** Characters per line of the printer type (used when the width setting is 1 = automatic). */
    public static int resolveWidth(PrinterType type) {
        if (type == null) {
            return WIDTH_58_MM;
        }
        switch (type) {
            case USB:
            case ETHERNET:
            case WINTEC:
            case IPOS:
            case MAIN_CASH_MACHINE:
                return WIDTH_80_MM;
            case INTERNAL:
            case BLUETOOTH:
            case VERIFONE:
            case POYNT:
            case SUNMIV2:
            case CITAQV1:
            default:
                return WIDTH_58_MM;
        }
    }

    /**
     * left at the start and right at the end of a line of width characters. When both do not
     * fit on one line, left gets its own line and right follows on the next, aligned right.
     */
    public static String getLine(String left, String right, int width) {
        left = left == null ? "" : left;
        right = right == null ? "" : right;
        int gap = width - left.length() - right.length();
        if (gap >= 1 || (gap == 0 && (left.isEmpty() || right.isEmpty()))) {
            return left + spaces(gap) + right;
        }
        return left + "\n" + spaces(width - right.length()) + right;
    }

    /** text centred on a line of width characters (text longer than the line is left as it is). */
    public static String getLine(String text, int width) {
        text = text == null ? "" : text;
        int free = width - text.length();
        if (free <= 0) {
            return text;
        }
        int before = free / 2;
        return spaces(before) + text + spaces(free - before);
    }

    /** A divider line of width dashes. */
    public static String getDivider(int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width; i++) {
            sb.append('-');
        }
        return sb.toString();
    }

    private static String spaces(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** The text without diacritics ("Příjem" gives "Prijem"), for printers without a code page. */
    public static String removeAccentsOld(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** Label of the payment method of a gastro/shop bill item. */
    public static String resolvePaymentMethod(BillItem item) {
        return resolvePaymentMethod(item == null ? null : item.getPaymentMethod());
    }

    public static String resolvePaymentMethod(BillItem.PaymentMethod method) {
        if (method == null) {
            return "";
        }
        switch (method) {
            case CASH:
                return App.getStr(R.string.cash);
            case CARD:
                return App.getStr(R.string.card);
            case TICKET:
                return App.getStr(R.string.ticket);
            case FAKTURA:
                return App.getStr(R.string.invoice);
            default:
                return method.name();
        }
    }

    /** Label of the payment method of a calculator bill. */
    public static String resolvePaymentMethod(PaymentMethod method) {
        if (method == null) {
            return "";
        }
        switch (method) {
            case CARD:
                return App.getStr(R.string.card);
            case TICKET:
                return App.getStr(R.string.ticket);
            case CASH:
            default:
                return App.getStr(R.string.cash);
        }
    }
}
