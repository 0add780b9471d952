/*
 * Defines the integer codes 0 to 30 that tag message kinds, one public static final int per kind,
 * and no two share a value. Several kinds come in pairs with a _CASA variant on an adjacent
 * number, such as BILL_SALE 4 and BILL_SALE_CASA 5, or UPDATE_ORDER_CASA 23 and UPDATE_ORDER 24,
 * where the variant comes first. These are compile-time constants, so the numbers are inlined into
 * the code that uses them, and changing one needs a rebuild of every user.
 */
package cz.pelraren.pexeso.core.utils.MobileWaiterUtils;

public class MessageType {

    public final static int CONNECT = 0;
    public final static int LOGIN_USER = 1;
    public final static int LOG_TABLE_MW = 2;
    public final static int LOG_TABLE_CASA = 3;
    public final static int BILL_SALE = 4;
    public final static int BILL_SALE_CASA = 5;
    public final static int BILLITEM_SALE = 6;
    public final static int BILLITEM_SALE_CASA = 7;
    public final static int TRANSFARE = 8;
    public final static int TRANSFARE_CASA = 9;
    public final static int PAY = 10;
    public final static int PAY_CASA = 11;
    public final static int PAY_SEPARATE = 12;
    public final static int PAY_SEPARATE_CASA = 13;
    public final static int ADD_BILLITEMS = 14;
    public final static int ADD_BILLITEMS_CASA = 15;
    public final static int UPDATE_TABLES = 16;
    public final static int UPDATE_BILLITEMS = 17;
    public final static int DELETE = 18;
    public final static int IMPORT = 19;
    public final static int ADD_TABLE = 20;
    public final static int MARSE = 21;
    public final static int USER_UPDATE = 22;
    public final static int UPDATE_ORDER_CASA = 23;
    public final static int UPDATE_ORDER = 24;
    public final static int MOVE_TO_VYDEJ = 25;
    public final static int GET_ALL_ORDERS = 26;
    public final static int UPDATE_VYDEJ_CASA = 27;
    public final static int UPDATE_VYDEJ = 28;
    public final static int MOVE_TO_TABEL = 29;
    public final static int GET_ALL_VYDEJ = 30;

}
