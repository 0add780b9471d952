package com.fenvevo.merchant.reader;

import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.OrderModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tipping on the reader's keypad before the card is read. The reader is given the total and
 * three suggestions: percentages of the total, or, for small totals ("smart tipping"), fixed
 * amounts it offers itself. All amounts are in minor units of the order's currency.
 */
@Singleton
public class TipOnCardReaderHelper {

    static final int[] TIP_PERCENTAGES = {10, 15, 20};
    /** Below this total (minor units) the reader offers fixed amounts instead of percentages. */
    static final int SMART_TIPPING_THRESHOLD_MINOR = 1000;

    private final AffiliateModel mAffiliateModel;
    private boolean mShowTipOnDevice;
    private int mTipAmount;

    @Inject
    public TipOnCardReaderHelper(AffiliateModel affiliateModel) {
        mAffiliateModel = affiliateModel;
    }

    /**
     * Tipping needs a checkout started by a calling app with an amount.
     */
    public boolean isTipOnDeviceAvailable() {
        return mAffiliateModel.APIInformation().isApiInformationPopulated() && OrderModel.Instance().getTotal() != null;
    }

    public boolean getShowTipOnDevice() {
        return mShowTipOnDevice && isTipOnDeviceAvailable();
    }

    public void setShowTipOnDevice(boolean showTipOnDevice) {
        mShowTipOnDevice = showTipOnDevice;
        if (!showTipOnDevice) {
            mTipAmount = 0;
        }
    }

    /**
     * The order's total in minor units (0 without one).
     */
    public int getTotalAmount() {
        OrderModel order = OrderModel.Instance();
        BigDecimal total = order.getTotal();
        if (total == null) {
            return 0;
        }
        int digits = 2;
        try {
            if (order.getCurrency() != null) {
                digits = Math.max(0, Currency.getInstance(order.getCurrency()).getDefaultFractionDigits());
            }
        } catch (IllegalArgumentException e) {
            digits = 2;
        }
        return total.movePointRight(digits).setScale(0, RoundingMode.HALF_UP).intValueExact();
    }

    public boolean shouldDoSmartTipping() {
        return getTotalAmount() < SMART_TIPPING_THRESHOLD_MINOR;
    }

    /**
     * The suggested tips: each percentage of the total, rounded to a minor unit.
     */
    public int[] getCalculatedRates() {
        int total = getTotalAmount();
        int[] rates = new int[TIP_PERCENTAGES.length];
        for (int i = 0; i < TIP_PERCENTAGES.length; i++) {
            rates[i] = BigDecimal.valueOf(total).multiply(BigDecimal.valueOf(TIP_PERCENTAGES[i]))
                    .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).intValue();
        }
        return rates;
    }

    /**
     * The tip the customer chose on the reader (minor units).
     */
    public void setTipAmount(int tipAmount) {
        mTipAmount = tipAmount;
    }

    public int getTipAmount() {
        return mTipAmount;
    }
}
