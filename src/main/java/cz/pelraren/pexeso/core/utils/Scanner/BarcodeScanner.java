package cz.pelraren.pexeso.core.utils.Scanner;

import android.view.KeyEvent;
import android.widget.Toast;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;

/**
 * A keyboard-wedge barcode or card reader: it "types" the code and ends it with Enter. The key
 * codes are gathered here until Enter, then the code is used: an item EAN adds the item to the
 * open bill (a price-list item in gastro/shop, a calculator macro in basic mode); a customer card
 * attaches the customer on the payment screen or logs the user in on the login screen.
 */
public class BarcodeScanner {

    /** Action type that adds a price-list item ("item_id") to the open bill. */
    private static final int ADD_ITEM = 6;

    /** A reader types a whole code within this time between keys; a slower key starts anew. */
    static final long MAX_KEY_GAP_MS = 500;
    /** Shorter codes are taken for keys typed by hand. */
    static final int MIN_CODE_LENGTH = 3;

    private static final StringBuilder sItemCode = new StringBuilder();
    private static final StringBuilder sCardCode = new StringBuilder();
    private static long sLastItemKey = 0;
    private static long sLastCardKey = 0;

    private BarcodeScanner() {
    }

    /** One key of an item code; Enter looks the EAN up. */
    public static void decodeASCII(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            String code = sItemCode.toString().trim();
            sItemCode.setLength(0);
            if (code.length() >= MIN_CODE_LENGTH)
                handleItem(code);
            return;
        }
        char c = charOf(keyCode, null);
        if (c == 0)
            return;
        long now = android.os.SystemClock.uptimeMillis();
        if (now - sLastItemKey > MAX_KEY_GAP_MS)
            sItemCode.setLength(0);
        sLastItemKey = now;
        sItemCode.append(c);
    }

    /** One key of a customer card code (payment screen, or the login screen when login). */
    public static void decodeASCIICustomers(int keyCode, KeyEvent event, boolean login) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            String code = sCardCode.toString().trim();
            sCardCode.setLength(0);
            if (code.length() >= MIN_CODE_LENGTH)
                handleCard(code, login);
            return;
        }
        char c = charOf(keyCode, event);
        if (c == 0)
            return;
        long now = android.os.SystemClock.uptimeMillis();
        if (now - sLastCardKey > MAX_KEY_GAP_MS)
            sCardCode.setLength(0);
        sLastCardKey = now;
        sCardCode.append(c);
    }

    public static void decodeASCIICustomers(int keyCode, boolean login) {
        decodeASCIICustomers(keyCode, null, login);
    }

    /** The character of the key (digits, letters, '-', '.', '/'), 0 for any other key. */
    static char charOf(int keyCode, KeyEvent event) {
        if (event != null) {
            int unicode = event.getUnicodeChar();
            if (unicode > 32 && unicode < 127)
                return (char) unicode;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
            return (char) ('A' + keyCode - KeyEvent.KEYCODE_A);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MINUS:
                return '-';
            case KeyEvent.KEYCODE_PERIOD:
                return '.';
            case KeyEvent.KEYCODE_SLASH:
                return '/';
            default:
                return 0;
        }
    }

    private static void handleItem(String ean) {
        if (PrefUtils.isBasic()) {
            CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getByEan(ean);
            if (macro == null) {
                Toast.makeText(App.getContext(), "EAN: " + ean + " ?", Toast.LENGTH_LONG).show();
                return;
            }
            // one piece at the macro price, as when scanned with the camera
            CalculatorBillItems item = new CalculatorBillItems();
            item.setItem("1 x " + macro.getTotal());
            item.setIdVat(macro.getIdVat());
            item.setTotal(macro.getTotal());
            item.setIdItem(macro.getId());
            item.setIdBill(CalculatorFragment.getBill().getId());
            item.setStorno(CalculatorFragment.stornoActive);
            item.setNote(macro.getNote());
            if (macro.isNegative() || CalculatorFragment.stornoActive)
                item.setNegative(true);
            CalculatorFragment.addItem(item);
            return;
        }
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity == null)
            return;
        PriceListItem item = AppStorage.PriceListItemHandler.getItemByEAN(ean);
        if (item == null)
            item = AppStorage.PriceListItemHandler.getItemByPLU(ean);
        if (item == null) {
            Toast.makeText(App.getContext(), "EAN: " + ean + " ?", Toast.LENGTH_LONG).show();
            return;
        }
        activity.processAction(new Action(ADD_ITEM).addToBundle("item_id", item.getId()));
    }

    private static void handleCard(String code, boolean login) {
        if (login) {
            PexesoActivity activity = PexesoActivity.getRunningInstance();
            if (activity != null && activity.getRightPaneFragment() instanceof LoginFragment)
                ((LoginFragment) activity.getRightPaneFragment()).verifyUserByPassword(code);
            return;
        }
        PexesoActivity.setCustomer(code);
    }
}
