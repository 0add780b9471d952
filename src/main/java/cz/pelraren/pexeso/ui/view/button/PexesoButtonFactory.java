package cz.pelraren.pexeso.ui.view.button;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.PointO;

/**
 * Builds the standard buttons of the POS screens. Each button carries the Action whose type
 * PexesoActivity.processAction dispatches on (1 back, 3 analysis, 6 add item, 17 logout,
 * 18 settings, 22 keypad key, 23/24/30 payment method chosen, 27 confirm, 43 half portion,
 * 62 left pane toggle, 65 customer search, 68 licence, 72 main currency, 73 support,
 * 76 pre-print, -2 nothing).
 */
public class PexesoButtonFactory {

    /** Action types, see PexesoActivity.processAction. */
    private static final int NO_ACTION = -2;
    private static final int BACK = 1;
    private static final int ANALYSIS = 3;
    private static final int ADD_ITEM = 6;
    private static final int LOGOUT = 17;
    private static final int SETTINGS = 18;
    private static final int KEYBOARD = 22;
    private static final int PAY_CARD = 23;
    private static final int PAY_CASH = 24;
    private static final int CONFIRM = 27;
    private static final int PAY_TICKET = 30;
    private static final int HALF_PORTION = 43;
    private static final int LEFT_PANEL_VISIBILITY = 62;
    private static final int CUSTOMER_SEARCH = 65;
    private static final int PAY = 67;
    private static final int LICENCE = 68;
    private static final int MAIN_CURRENCY = 72;
    private static final int SUPPORT = 73;
    private static final int PRE_PRINT = 76;

    /** Key values handed to KeyboardButtonListener.onKeyboardClicked: digits, -1 backspace. */
    public static final int KEY_BACKSPACE = -1;

    private PexesoButtonFactory() {
    }

    private static PexesoButton button(Context context, ColorPalette background, ColorPalette text, Point coords, Point size, int image, String label, String description, ButtonType type, Action action) {
        PexesoButtonProperties props = new PexesoButtonProperties(background, text, coords, size, image, label, description, type, action);
        return new PexesoButton(context != null ? context : App.getContext(), props);
    }

    private static Action billAction(int type, int billId, int virtualBillId) {
        return new Action(type).addToBundle("bill_id", billId).addToBundle("virtual_bill_id", virtualBillId);
    }

    // ---------------------------------------------------------------- generic buttons

    public static PexesoButton newRawButton(Context context, ColorPalette color, Point coords, Point size, int image, String text, Action action) {
        return button(context, color, ColorPalette.WHITE, coords, size, image, text, "", ButtonType.SQUARE, action);
    }

    public static PexesoButton newRawButton(Context context, ColorPalette color, Point coords, Point size, int image, String text, String description, Action action) {
        return button(context, color, ColorPalette.WHITE, coords, size, image, text, description, ButtonType.SQUARE, action);
    }

    /**
     * A text field (value plus a small label above it); its action does nothing.
     */
    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coords, Point size, String text, String description) {
        PexesoButton b = button(context, color, ColorPalette.WHITE, coords, size, -1, text, description, ButtonType.TEXT, new Action(NO_ACTION));
        b.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
        return b;
    }

    /**
     * Text button with its own text colour and text size in sp (0 = by raster); clickable, the
     * caller sets the action.
     */
    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coords, Point size, int textSize, String text, String description, ColorPalette textColor) {
        PexesoButtonProperties props = new PexesoButtonProperties(color, textColor, coords, size, -1, text, textSize, description, ButtonType.SQUARE, new Action(NO_ACTION));
        return new PexesoButton(context != null ? context : App.getContext(), props);
    }

    /**
     * Text button with a text size in sp that runs the action when tapped.
     */
    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coords, Point size, int textSize, String text, String description, Action action) {
        PexesoButtonProperties props = new PexesoButtonProperties(color, ColorPalette.WHITE, coords, size, -1, text, textSize, description, ButtonType.SQUARE, action);
        return new PexesoButton(context != null ? context : App.getContext(), props);
    }

    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coords, Point size, int textSize, String text, String description) {
        return newTextButton(context, color, coords, size, textSize, text, description, ColorPalette.WHITE);
    }

    public static PexesoButton newTextButtonWithAlpha(Context context, ColorPalette color, String text, Point coords, Point size, float alpha, Action action) {
        PexesoButton b = button(context, color, ColorPalette.WHITE, coords, size, -1, text, "", ButtonType.SQUARE, action);
        b.setAlpha(alpha);
        return b;
    }

    // ---------------------------------------------------------------- navigation

    public static PexesoButton newBackButton(Context context, Point coords, Point size, Action action) {
        return button(context, ColorPalette.RED, ColorPalette.WHITE, coords, size, -1, App.getStr(R.string.back), "", ButtonType.SQUARE, action);
    }

    public static PexesoButton newBackButton(Context context, Point coords, Point size) {
        return newBackButton(context, coords, size, new Action(BACK));
    }

    public static PexesoButton newConfirmButton(Context context, Point coords, Point size, Action action) {
        return button(context, ColorPalette.GREEN, ColorPalette.WHITE, coords, size, -1, App.getStr(R.string.confirm), "", ButtonType.SQUARE, action);
    }

    public static PexesoButton newConfirmButton(Context context, Point coords, Point size) {
        return newConfirmButton(context, coords, size, new Action(CONFIRM));
    }

    public static PexesoButton newExitButton(Context context, Point coords) {
        return button(context, ColorPalette.RED, ColorPalette.WHITE, coords, PexesoButton.getButtonSizeSmall(), -1, App.getStr(R.string.log_out), "", ButtonType.SQUARE, new Action(LOGOUT));
    }

    public static PexesoButton newHelpButton(Context context, Point coords) {
        return button(context, ColorPalette.LR_BLUE_LIGHT, ColorPalette.WHITE, coords, PexesoButton.getButtonSizeSmall(), -1, "?", App.getStr(R.string.want_support), ButtonType.SQUARE, new Action(SUPPORT));
    }

    /**
     * Settings button; from the login screen the action says so, so PexesoActivity can ask for
     * the owner first.
     */
    public static PexesoButton newSettingsButton(Context context, Point coords, Point size, boolean fromLogin) {
        Action action = new Action(SETTINGS);
        if (fromLogin)
            action.addToBundle("from_login_fragment", true);
        return button(context, ColorPalette.LR_GRAY, ColorPalette.WHITE, coords, size, -1, "\u2699", "", ButtonType.SQUARE, action);
    }

    public static PexesoButton newSettingsButton(Context context, Point coords, Point size) {
        return newSettingsButton(context, coords, size, false);
    }

    public static PexesoButton newSettingsButton(Context context, Point coords) {
        return newSettingsButton(context, coords, PexesoButton.getButtonSizeSmall(), false);
    }

    public static PexesoButton newAnalysisButton(Context context, Point coords) {
        return button(context, ColorPalette.LR_RED_LIGHT, ColorPalette.WHITE, coords, PexesoButton.getButtonSizeSmall(), -1, App.getStr(R.string.statistics), "", ButtonType.SQUARE, new Action(ANALYSIS));
    }

    /**
     * The small button that shows or hides the left (bill) pane.
     */
    public static PexesoButton LeftPanelVisibilityButton(Context context, Point coords, Point size) {
        return button(context, ColorPalette.DARK_GRAY, ColorPalette.WHITE, coords, size, -1, "\u2194", "", ButtonType.SQUARE, new Action(LEFT_PANEL_VISIBILITY));
    }

    public static PexesoButton newLogoButton(PexesoActivity activity, Point coords, Point size, int image, Action action) {
        PexesoButton b = button(activity, ColorPalette.WHITE, ColorPalette.WHITE, coords, size, image, "", "", ButtonType.TEXT, action != null ? action : new Action(NO_ACTION));
        b.getStyle().setButtonVisualType(PexesoButtonProperties.LOGO);
        return b;
    }

    /**
     * The shop's motto shown on the pay screen; a text field.
     */
    public static PexesoButton newMoto(Context context, ColorPalette color, Point coords, Point size, String motto, String description) {
        PexesoButton b = newTextButton(context, color, coords, size, motto, description);
        b.getStyle().setButtonVisualType(PexesoButtonProperties.REMINDER);
        // without a motto there is nothing to show: no empty box
        b.getStyle().setVisible(motto != null && !motto.trim().isEmpty());
        b.redraw();
        return b;
    }

    // ---------------------------------------------------------------- licence and modules

    public static PexesoButton Lock(Context context, ColorPalette color, Point coords, Point size, int image, String text, String description) {
        return newRawButton(context, color, coords, size, image, text, description, new Action(LICENCE));
    }

    public static PexesoButton Customers(Context context, ColorPalette color, Point coords, Point size, int image, String text, String description, Action action) {
        return newRawButton(context, color, coords, size, image, text, description, action);
    }

    public static PexesoButton newPexesoButtonBuy(PexesoActivity activity) {
        return button(activity, ColorPalette.ORANGE, ColorPalette.WHITE, new Point(0, 8), new Point(8, 4), R.drawable.icon_licence_neoveno, App.getStr(R.string.buy), App.getStr(R.string.licence_word), ButtonType.SQUARE, new Action(LICENCE));
    }

    // ---------------------------------------------------------------- keypads

    /**
     * A numeric keypad: 7 8 9 / 4 5 6 / 1 2 3 / [backspace] 0, each key keySize cells square,
     * top-left at offset. Every key sends action 22 with its value under "key".
     */
    public static List<PexesoButton> getKeyboardLayout(Context context, Point offset, int keySize, boolean withBackspace, float alpha, ColorPalette background, ColorPalette text) {
        List<PexesoButton> keys = new ArrayList<>();
        int[][] rows = {{7, 8, 9}, {4, 5, 6}, {1, 2, 3}};
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < 3; col++) {
                keys.add(key(context, PointO.add(offset, new Point(col * keySize, row * keySize)), keySize, rows[row][col], String.valueOf(rows[row][col]), alpha, background, text));
            }
        }
        keys.add(key(context, PointO.add(offset, new Point(keySize, 3 * keySize)), keySize, 0, "0", alpha, background, text));
        if (withBackspace)
            keys.add(key(context, PointO.add(offset, new Point(0, 3 * keySize)), keySize, KEY_BACKSPACE, "\u232B", alpha, background, text));
        return keys;
    }

    private static PexesoButton key(Context context, Point coords, int keySize, int value, String label, float alpha, ColorPalette background, ColorPalette text) {
        PexesoButton b = button(context, background, text, coords, new Point(keySize, keySize), -1, label, "", ButtonType.SQUARE, new Action(KEYBOARD).addToBundle("key", value));
        b.setAlpha(alpha);
        return b;
    }

    /**
     * The clear key of the login keypad; grey while nothing has been typed.
     */
    public static PexesoButton newClearPasswordButton(Context context, Point coords, boolean active) {
        PexesoButton b = key(context, coords, 4, KEY_BACKSPACE, "C", 1f, active ? ColorPalette.LR_RED : ColorPalette.LR_GRAY, ColorPalette.WHITE);
        b.getStyle().setSize(new Point(4, 4));
        b.redraw();
        return b;
    }

    // ---------------------------------------------------------------- bill items

    /**
     * Confirms cancelling (or adding) amount pieces of one bill item; LeftPaneFragment resolves
     * the confirm action.
     */
    public static PexesoButton newConfirmStornoButton(Context context, Point coords, Point size, int billItemId, double amount) {
        Action action = new Action(CONFIRM).addToBundle("bill_item_id", billItemId).addToBundle("amount", amount);
        return button(context, ColorPalette.RED, ColorPalette.WHITE, coords, size, -1, App.getStr(R.string.storno), String.valueOf(amount), ButtonType.SQUARE, action);
    }

    public static PexesoButton newHalfPortionButton(Context context, Point coords, Point size, int billItemId) {
        return button(context, ColorPalette.ORANGE, ColorPalette.WHITE, coords, size, -1, "1/2", App.getStr(R.string.preferences_half_serving_price), ButtonType.SQUARE, new Action(HALF_PORTION).addToBundle("bill_item_id", billItemId));
    }

    // ---------------------------------------------------------------- price list, groups, bills

    public static PexesoButtonProperties newItemButtonProps(PriceListItem item) {
        ColorPalette color = item.getGroup() != null && item.getGroup().getColor() != null
                ? ColorPalette.getRandomItemColor(item.getGroup().getColor()) : ColorPalette.randomColor();
        PexesoButtonProperties props = new PexesoButtonProperties(color, ColorPalette.WHITE, cz.pelraren.pexeso.ui.view.helper.Coordinator.AUTO_COORDS,
                PexesoButton.getButtonSizeNormal(), -1, item.getNameOnScreen(), priceText(item), ButtonType.SQUARE,
                new Action(ADD_ITEM).addToBundle("item_id", item.getId()));
        props.setButtonVisualType(PexesoButtonProperties.ITEM);
        props.setDescribingPropertyId(item.getId());
        return props;
    }

    public static PexesoButton newItemButton(Context context, ColorPalette color, int image, Point coords, Point size, PriceListItem item) {
        PexesoButtonProperties props = new PexesoButtonProperties(color, ColorPalette.WHITE, coords, size, image, item.getNameOnScreen(), priceText(item), ButtonType.SQUARE,
                new Action(ADD_ITEM).addToBundle("item_id", item.getId()));
        props.setButtonVisualType(PexesoButtonProperties.ITEM);
        props.setDescribingPropertyId(item.getId());
        return new PexesoButton(context != null ? context : App.getContext(), props);
    }

    private static String priceText(PriceListItem item) {
        return item.getPrice() == null ? "" : BillingUtils.convert2(item.getPrice());
    }

    public static PexesoButtonProperties newGroupButtonProperties(Point coords, Point size, Group group) {
        PexesoButtonProperties props = new PexesoButtonProperties(group.getColor() != null ? group.getColor() : ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, coords, size, -1,
                group.getName(), "", ButtonType.SQUARE, ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
        props.setButtonVisualType(PexesoButtonProperties.GROUP);
        props.setDescribingPropertyId(group.getGroupID());
        return props;
    }

    public static PexesoButton newGroupButtonPersonal(PexesoActivity activity, Point coords, Point size, Group group, Action action) {
        PexesoButtonProperties props = newGroupButtonProperties(coords, size, group);
        props.setAction(action);
        return new PexesoButton(activity != null ? activity : App.getContext(), props);
    }

    /**
     * A table button: the bill's name, its open sum below, opening the bill detail.
     */
    public static PexesoButtonProperties newBillButtonProps(Bill bill) {
        PexesoButtonProperties props = new PexesoButtonProperties(ColorPalette.BILL_LAVENDER, ColorPalette.WHITE, cz.pelraren.pexeso.ui.view.helper.Coordinator.AUTO_COORDS,
                PexesoButton.getButtonSizeNormal(), -1, bill.getName(), BillingUtils.convert2(BillingUtils.sumOfBill2(bill.getBillID())),
                ButtonType.TABLE_SQUARE, ActionFactory.Account.billDetail(bill));
        props.setButtonVisualType(PexesoButtonProperties.BILL);
        props.setDescribingPropertyId(bill.getBillID());
        return props;
    }

    // ---------------------------------------------------------------- pay screen

    public static PexesoButton maincurrencySumButton(Context context, ColorPalette color, Point coords, Point size, String sum, String description) {
        return button(context, color, ColorPalette.WHITE, coords, size, -1, sum, description, ButtonType.SQUARE, new Action(MAIN_CURRENCY));
    }

    public static PexesoButton getOneCustomers(Context context, ColorPalette color, Point coords, Point size, String sum, String description) {
        return button(context, color, ColorPalette.WHITE, coords, size, -1, App.getStr(R.string.preferences_customers), description + " " + sum, ButtonType.SQUARE, new Action(CUSTOMER_SEARCH));
    }

    public static PexesoButton getPredtisk(Context context, ColorPalette color, Point coords, Point size, String sum, String label, int billId, int virtualBillId) {
        return button(context, color, ColorPalette.WHITE, coords, size, -1, label, sum, ButtonType.SQUARE, billAction(PRE_PRINT, billId, virtualBillId));
    }

    private static final Point PAY_SIZE = new Point(4, 4);

    private static PexesoButton payButton(Context context, ColorPalette color, int label, int type, int billId, int virtualBillId, Point coords) {
        return button(context, color, ColorPalette.WHITE, coords, PAY_SIZE, -1, App.getStr(label), "", ButtonType.SQUARE, billAction(type, billId, virtualBillId));
    }

    private static PexesoButton fastPayButton(Context context, ColorPalette color, int label, BillItem.PaymentMethod method, int billId, int virtualBillId, Point coords) {
        return button(context, color, ColorPalette.WHITE, coords, PAY_SIZE, -1, App.getStr(label), "", ButtonType.SQUARE,
                billAction(PAY, billId, virtualBillId).addToBundle("pay_method", method.ordinal()).addToBundle("is_payed_virtual", virtualBillId != billId));
    }

    /** Opens the confirm-payment screen for cash. The pay buttons fill the cells right of the pay screen's keypad. */
    public static PexesoButton newPayCashButton(Context context, int billId, int virtualBillId) {
        return payButton(context, ColorPalette.GREEN, R.string.cash, PAY_CASH, billId, virtualBillId, new Point(0, 4));
    }

    public static PexesoButton newPayByCardButton(Context context, int billId, int virtualBillId) {
        return payButton(context, ColorPalette.BLUE, R.string.card, PAY_CARD, billId, virtualBillId, new Point(4, 4));
    }

    public static PexesoButton newPayByTicketButton(Context context, int billId, int virtualBillId) {
        return payButton(context, ColorPalette.ORANGE, R.string.ticket, PAY_TICKET, billId, virtualBillId, new Point(0, 8));
    }

    /** Invoice goes straight to the final payment: there is no change to give. */
    public static PexesoButton newPayInvoiceButton(Context context, int billId, int virtualBillId) {
        return fastPayButton(context, ColorPalette.VIOLET, R.string.invoice, BillItem.PaymentMethod.FAKTURA, billId, virtualBillId, new Point(4, 8));
    }

    /** Pays at once, without the confirm screen. */
    public static PexesoButton newPayCashButtonFast(Context context, int billId, int virtualBillId) {
        return fastPayButton(context, ColorPalette.GREEN, R.string.cash, BillItem.PaymentMethod.CASH, billId, virtualBillId, new Point(0, 4));
    }

    public static PexesoButton newPayByCardButtonFast(Context context, int billId, int virtualBillId) {
        return fastPayButton(context, ColorPalette.BLUE, R.string.card, BillItem.PaymentMethod.CARD, billId, virtualBillId, new Point(4, 4));
    }

    public static PexesoButton newPayByTicketButtonFast(Context context, int billId, int virtualBillId) {
        return fastPayButton(context, ColorPalette.ORANGE, R.string.ticket, BillItem.PaymentMethod.TICKET, billId, virtualBillId, new Point(0, 8));
    }

    public static PexesoButton newPayInvoiceButtonFast(Context context, int billId, int virtualBillId) {
        return newPayInvoiceButton(context, billId, virtualBillId);
    }
}
