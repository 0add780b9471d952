package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * Confirmation of a payment chosen on the pay screen (actions 23 card, 24 cash, 30 meal tickets):
 * method, sum to pay, amount given (typed on the pay screen) and change. The confirm button pays
 * through the pay step (action 67 with the method's BillItem.PaymentMethod ordinal), which at an
 * airport asks for the tax type first. A pay screen of its own: the meal
 * tickets typed after the confirmation lessen its sum to pay.
 */
public class ConfirmPayFragment extends PayFragment {

    private static final int ID_METHOD = -7000, ID_SUM = -7001, ID_GIVEN = -7002, ID_RETURN = -7003, ID_PAY = -7004, ID_BACK = -7005;

    private int mBillId = -1;
    private int mVirtualBillId = -1;
    private boolean mPayedVirtual = false;
    private BillItem.PaymentMethod mMethod = BillItem.PaymentMethod.CASH;

    /** The method of a pay-method action type. */
    static BillItem.PaymentMethod methodOf(int type) {
        switch (type) {
            case 23:
                return BillItem.PaymentMethod.CARD;
            case 30:
                return BillItem.PaymentMethod.TICKET;
            case 24:
            default:
                return BillItem.PaymentMethod.CASH;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mBillId = args.getInt("bill_id", getActualBillId());
            mVirtualBillId = args.getInt("virtual_bill_id", mBillId);
            mPayedVirtual = args.getBoolean("is_payed_virtual", false);
            mMethod = methodOf(args.getInt("pay_method", 24));
        } else {
            mBillId = getActualBillId();
            mVirtualBillId = mBillId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // typed on the pay screen below, which the pay screen's view clears
        String given = mPaidPrice;
        BigDecimal tickets = LeftPaneFragment.getPaidWithTickets();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mPaidPrice = given;
        LeftPaneFragment.setPaidWithTickets(tickets);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // the payment record action 24 parked for this screen: stored when paid, dropped when left unpaid
        sOtherCurrencyHistory = null;
        super.onDestroy();
    }

    @Override
    public int getScreenConfigId() {
        return -1;
    }

    private int methodLabel() {
        switch (mMethod) {
            case CARD:
                return R.string.card;
            case TICKET:
                return R.string.ticket;
            default:
                return R.string.cash;
        }
    }

    @Override
    protected void loadDefaults() {
        BigDecimal toPay = BillingUtils.sumOfBill2(mPayedVirtual ? mVirtualBillId : mBillId).subtract(LeftPaneFragment.getPaidWithTickets());
        BigDecimal given;
        try {
            // cash: the record action 24 parked (it took the typed amount, which is cleared since)
            given = sOtherCurrencyHistory != null ? sOtherCurrencyHistory.getAccepted()
                    : PayFragment.mPaidPrice == null || PayFragment.mPaidPrice.isEmpty() ? toPay : new BigDecimal(PayFragment.mPaidPrice);
        } catch (NumberFormatException e) {
            given = toPay;
        }
        add(text(ID_METHOD, new Point(-12, -12), App.getStr(methodLabel()), App.getStr(R.string.payment_method)));
        mSumTxtButton = text(ID_SUM, new Point(-12, -8), BillingUtils.convert(toPay), App.getStr(R.string.sum_to_pay));
        add(mSumTxtButton);
        if (mMethod == BillItem.PaymentMethod.CASH) {
            add(text(ID_GIVEN, new Point(-12, -4), BillingUtils.convert(given, sOtherCurrencyHistory != null && sOtherCurrencyHistory.isOtherCurrency()), App.getStr(R.string.cash)));
            BigDecimal change = sOtherCurrencyHistory != null ? sOtherCurrencyHistory.getReturned() : given.subtract(toPay);
            add(text(ID_RETURN, new Point(-12, 0), BillingUtils.convert(change.signum() < 0 ? BigDecimal.ZERO : change), App.getStr(R.string.to_return)));
        }
        PexesoButton pay = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.GREEN, new Point(-12, 4), new Point(16, 6), -1,
                App.getStr(R.string.confirm), new Action(67).addToBundle("bill_id", mBillId).addToBundle("virtual_bill_id", mVirtualBillId)
                        .addToBundle("pay_method", mMethod.ordinal()).addToBundle("is_payed_virtual", mPayedVirtual));
        pay.getStyle().setId(ID_PAY);
        add(pay);
        PexesoButton back = PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(4, 4), new Point(4, 6));
        back.getStyle().setId(ID_BACK);
        add(back);
    }

    private PexesoButton text(int id, Point coords, String value, String label) {
        PexesoButton b = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, coords, new Point(16, 4), value, label);
        b.getStyle().setId(id);
        return b;
    }

    @Override
    protected void loadCenter() {
    }
}
