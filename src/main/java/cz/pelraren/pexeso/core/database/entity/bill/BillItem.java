package cz.pelraren.pexeso.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One line of a bill: which price-list item, how many, at what price and VAT, whether it was
 * confirmed (sent), paid or cancelled, and how it was paid. mActualBill is the bill id.
 */
@DatabaseTable
public class BillItem extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int mID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int mActualBill;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int priceListItem;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int mUserID;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mAmount = BigDecimal.ONE;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mCurrentPrice = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mCurrentVAT = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mDiscount = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal priceOnDemand = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note = "";

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean paid;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean cancelled;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean confirmed;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean print;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean space;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private PaymentMethod paymentMethod;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int idStats;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean isReturn;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mDateClosed;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mDateCreated = new Date();

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String mTime;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mHalfPriceNew = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mPaidWithTickets = BigDecimal.ZERO;

    public BillItem() {
    }

    /**
     * How a bill item was paid. Stored by name (columns paymentMethod and Transaction.method).
     */
    public enum PaymentMethod {
        CASH, CARD, TICKET, ONLINE, FAKTURA, ALL;

        /**
         * The method for the type of the pay button that started the payment (23 card, 24 cash,
         * 30 tickets; PexesoActivity stores it as "pay_method"), 'O' for a JAC online payment,
         * or else the method's ordinal (0 = CASH, 1 = CARD, ...); CASH for an unknown number.
         */
        public static PaymentMethod recognize(int ordinal) {
            switch (ordinal) {
                case 23:
                    return CARD;
                case 24:
                    return CASH;
                case 30:
                    return TICKET;
                case 'O':
                    return ONLINE;
            }
            for (PaymentMethod method : values()) {
                if (method.ordinal() == ordinal) {
                    return method;
                }
            }
            return CASH;
        }

        /**
         * The method for a Dame jidlo payment text: "cash" is paid on delivery, every other
         * (card, online, voucher) was paid online in advance.
         */
        public static PaymentMethod recognizeDJ(String djMethod) {
            if (djMethod == null) {
                return ONLINE;
            }
            String method = djMethod.trim().toLowerCase(Locale.ROOT);
            if (method.equals("cash") || method.equals("hotovost")) {
                return CASH;
            }
            return ONLINE;
        }
    }

    /**
     * The price-list item of this line, from the cache when it has it, else from the database;
     * null when there is no such item.
     */
    public PriceListItem getPriceListItem() {
        PriceListItem item = null;
        try {
            item = AppCache.PriceListItemHandler.getItem(priceListItem);
        } catch (Exception ex) {
            item = null;
        }
        if (item == null) {
            item = AppStorage.PriceListItemHandler.getItem(priceListItem);
        }
        return item;
    }

    /**
     * Same column as getPriceListItemID: the price-list item this line sells. Merging code sets
     * it to -1 on a line it has folded into another one.
     */
    public int getItemID() {
        return priceListItem;
    }

    public void setItemID(int itemID) {
        this.priceListItem = itemID;
    }

    /**
     * Price of one half portion: half the current price.
     */
    public BigDecimal getHalfPrice() {
        return mCurrentPrice == null ? BigDecimal.ZERO : mCurrentPrice.multiply(new BigDecimal("0.5"));
    }

    /**
     * True when the line holds half portions (mHalfPriceNew counts them).
     */
    public boolean ismHalfPriceNew() {
        return mHalfPriceNew != null && mHalfPriceNew.signum() > 0;
    }

    public int getBillItemID() {
        return mID;
    }

    public void setBillItemID(int mID) {
        this.mID = mID;
    }

    public int getBillID() {
        return mActualBill;
    }

    public void setBillID(int mActualBill) {
        this.mActualBill = mActualBill;
    }

    public int getPriceListItemID() {
        return priceListItem;
    }

    public void setPriceListItemID(int priceListItem) {
        this.priceListItem = priceListItem;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int mUserID) {
        this.mUserID = mUserID;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public BigDecimal getCurrentPrice() {
        return mCurrentPrice;
    }

    public void setCurrentPrice(BigDecimal mCurrentPrice) {
        this.mCurrentPrice = mCurrentPrice;
    }

    public BigDecimal getCurrentVAT() {
        return mCurrentVAT;
    }

    public void setCurrentVAT(BigDecimal mCurrentVAT) {
        this.mCurrentVAT = mCurrentVAT;
    }

    public BigDecimal getDiscount() {
        return mDiscount;
    }

    public void setDiscount(BigDecimal mDiscount) {
        this.mDiscount = mDiscount;
    }

    public BigDecimal getPriceOnDemand() {
        return priceOnDemand;
    }

    public void setPriceOnDemand(BigDecimal priceOnDemand) {
        this.priceOnDemand = priceOnDemand;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public boolean isSpace() {
        return space;
    }

    public void setIsSpace(boolean space) {
        this.space = space;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getIdStats() {
        return idStats;
    }

    public void setIdStats(int idStats) {
        this.idStats = idStats;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

    public Date getmDateClosed() {
        return mDateClosed;
    }

    public void setmDateClosed(Date mDateClosed) {
        this.mDateClosed = mDateClosed;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public BigDecimal getmHalfPriceNew() {
        return mHalfPriceNew;
    }

    public void setmHalfPriceNew(BigDecimal mHalfPriceNew) {
        this.mHalfPriceNew = mHalfPriceNew;
    }

    public BigDecimal getPaidWithTickets() {
        return mPaidWithTickets;
    }

    public void setPaidWithTickets(BigDecimal mPaidWithTickets) {
        this.mPaidWithTickets = mPaidWithTickets;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> map = new HashMap<>();
        map.put("mID", mID);
        map.put("mActualBill", mActualBill);
        map.put("priceListItem", priceListItem);
        map.put("mUserID", mUserID);
        if (mAmount != null) {
            map.put("mAmount", mAmount.doubleValue());
        }
        if (mCurrentPrice != null) {
            map.put("mCurrentPrice", mCurrentPrice.doubleValue());
        }
        if (mCurrentVAT != null) {
            map.put("mCurrentVAT", mCurrentVAT.doubleValue());
        }
        if (mDiscount != null) {
            map.put("mDiscount", mDiscount.doubleValue());
        }
        if (priceOnDemand != null) {
            map.put("priceOnDemand", priceOnDemand.doubleValue());
        }
        map.put("note", note);
        map.put("paid", paid);
        map.put("cancelled", cancelled);
        map.put("confirmed", confirmed);
        map.put("print", print);
        map.put("space", space);
        if (paymentMethod != null) {
            map.put("paymentMethod", paymentMethod.toString());
        }
        map.put("idStats", idStats);
        map.put("isReturn", isReturn);
        if (mDateClosed != null) {
            map.put("mDateClosed", sdf.format(mDateClosed));
        }
        if (mDateCreated != null) {
            map.put("mDateCreated", sdf.format(mDateCreated));
        }
        map.put("mTime", mTime);
        if (mHalfPriceNew != null) {
            map.put("mHalfPriceNew", mHalfPriceNew.doubleValue());
        }
        if (mPaidWithTickets != null) {
            map.put("mPaidWithTickets", mPaidWithTickets.doubleValue());
        }
        putBaseFB(map);
        return map;
    }
}
