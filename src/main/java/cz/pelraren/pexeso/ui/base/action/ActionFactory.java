package cz.pelraren.pexeso.ui.base.action;

import cz.pelraren.pexeso.core.database.entity.bill.Bill;

/**
 * Builds the actions of the POS buttons. The numbers are the types PexesoActivity.processAction
 * dispatches on; the bundle keys are the ones processAction and the screens read.
 */
public class ActionFactory {

    /** Type -2: processAction ignores it. */
    public static final int NO_ACTION = -2;
    public static final int BACK = 1;
    public static final int BILL_DETAIL = 2;
    public static final int ADD_ITEM = 6;
    public static final int SETTINGS = 18;
    /**
     * A group of the price list. processAction has no case for it (it only logs the type); the
     * orders screen reads the group from the bundle of the button it shows.
     */
    public static final int GROUP = 20;
    public static final int SPLIT_BILL = 25;
    public static final int FINAL_PAY = 28;
    public static final int DISCOUNT = 31;
    public static final int DISCOUNT_ITEM = 32;
    public static final int END_SHIFT = 40;
    public static final int PRINT_LAST_BILL = 50;
    public static final int PRINT_LAST_ORDER = 51;
    public static final int INSERT_VAT = 53;
    public static final int DISCOUNT_NUMBER = 54;
    public static final int DISCOUNT_BUTTON = 55;
    public static final int SEARCH = 57;
    public static final int ITEMS_RETURN = 58;
    public static final int HELP_CURRENCY = 59;
    public static final int CUSTOMERS = 61;
    public static final int NEW_RESERVATION = 64;
    public static final int CORRECTION = 66;
    public static final int EET_INCLUDE = 75;
    public static final int JAC = 81;
    public static final int RESERVATIONS = 85;

    /** Values of "setting_stats" in a settings action (type 18). */
    public static final int SETTINGS_STATS = 1;
    public static final int SETTINGS_PRICE_LIST = 2;
    public static final int SETTINGS_STORAGE = 3;

    private ActionFactory() {
    }

    public static Action noAction() {
        return new Action(NO_ACTION);
    }

    public static Action endShift() {
        return new Action(END_SHIFT);
    }

    public static Action new_reservation() {
        return new Action(NEW_RESERVATION);
    }

    public static Action show_reservations() {
        return new Action(RESERVATIONS);
    }

    /** Customers (the premium module decides in processAction whether they open). */
    public static Action noveToCustomers() {
        return new Action(CUSTOMERS);
    }

    /** The list of printed bills, to print one again. */
    public static Action printLastBill() {
        return new Action(PRINT_LAST_BILL);
    }

    public static Action printLastOrder() {
        return new Action(PRINT_LAST_ORDER);
    }

    /** A correction bill (gastro). */
    public static Action setCorrcer() {
        return new Action(CORRECTION);
    }

    /** Return-of-items mode on or off. */
    public static Action setItemsReturn() {
        return new Action(ITEMS_RETURN);
    }

    /** JAC guest ordering: stop or restart the orders. */
    public static Action setJac() {
        return new Action(JAC);
    }

    /** Scanning: the search bar with its keyboard, which takes the scanner's input. */
    public static Action setScan() {
        return new Action(SEARCH);
    }

    public static Action settingsStats2() {
        return new Action(SETTINGS).addToBundle("setting_stats", SETTINGS_STATS);
    }

    public static Action settingsPriceListItems2() {
        return new Action(SETTINGS).addToBundle("setting_stats", SETTINGS_PRICE_LIST);
    }

    public static Action settingsStorage() {
        return new Action(SETTINGS).addToBundle("setting_stats", SETTINGS_STORAGE);
    }

    /**
     * Navigation on the POS screens.
     */
    public static class UI {

        private UI() {
        }

        public static Action back() {
            return new Action(BACK);
        }

        /**
         * The button of a price-list group.
         *
         * @param parentGroupId the group the button sits in, -1 for the top level
         * @param back          true for the button that leads back to the parent group
         * @param groupId       the group the button opens
         */
        public static Action createGroup(int parentGroupId, boolean back, int groupId) {
            return new Action(GROUP)
                    .addToBundle("parent_group_id", parentGroupId)
                    .addToBundle("group_back", back)
                    .addToBundle("group_id", groupId);
        }
    }

    /**
     * Actions on a bill and its items.
     */
    public static class Account {

        private Account() {
        }

        /** Opens the bill (type 2 reads bill_id). */
        public static Action billDetail(Bill bill) {
            return new Action(BILL_DETAIL).addToBundle("bill_id", bill.getBillID());
        }

        /**
         * Adds a price-list item to the open bill (type 6 reads item_id; the orders screen the
         * price, the special price when it is on, and the VAT).
         */
        public static Action setPrice(int itemId, double price, boolean specialPriceOn, double specialPrice, int vatId) {
            return new Action(ADD_ITEM)
                    .addToBundle("item_id", itemId)
                    .addToBundle("price", price)
                    .addToBundle("special_price_on", specialPriceOn)
                    .addToBundle("special_price", specialPrice)
                    .addToBundle("vat_id", vatId);
        }
    }

    /**
     * Actions of the payment screen.
     */
    public static class BillAction {

        private BillAction() {
        }

        /** Toggles whether EET is included in the payment. */
        public static Action EETResolver() {
            return new Action(EET_INCLUDE);
        }

        /** Applies the selected VAT to the whole bill. */
        public static Action insertVAT() {
            return new Action(INSERT_VAT);
        }

        /** Starts entering a discount of one's own. */
        public static Action discount() {
            return new Action(DISCOUNT);
        }

        /** Toggles the discount of the whole bill. */
        public static Action discountButton() {
            return new Action(DISCOUNT_BUTTON);
        }

        /** Toggles the discount of single items. */
        public static Action discountItem() {
            return new Action(DISCOUNT_ITEM);
        }

        /**
         * One of the percent buttons.
         *
         * @param value percent, read as discount_value
         * @param index position of the button on the screen
         */
        public static Action discountButtonNumber(int value, int index) {
            return new Action(DISCOUNT_NUMBER)
                    .addToBundle("discount_value", value)
                    .addToBundle("discount_index", index);
        }

        /** Switches the amounts to the help (other) currency. */
        public static Action helpCurrency() {
            return new Action(HELP_CURRENCY);
        }

        /** Splits the bill into a virtual bill paid on its own. */
        public static Action splitBill(int billId) {
            return new Action(SPLIT_BILL).addToBundle("bill_id", billId);
        }

        /**
         * Pays the bill (type 28).
         *
         * @param billId        the bill
         * @param virtualBillId the virtual (split) bill, when paid separately
         * @param payMethod     ordinal of BillItem.PaymentMethod
         * @param payedVirtual  true when the virtual bill is paid
         */
        public static Action finalPay(int billId, int virtualBillId, int payMethod, boolean payedVirtual) {
            return new Action(FINAL_PAY)
                    .addToBundle("bill_id", billId)
                    .addToBundle("virtual_bill_id", virtualBillId)
                    .addToBundle("pay_method", payMethod)
                    .addToBundle("is_payed_virtual", payedVirtual);
        }
    }
}
