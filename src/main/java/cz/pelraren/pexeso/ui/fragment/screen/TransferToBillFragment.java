package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;

/**
 * Moving lines between two tables (action 35: "bill_id" the source, "bill_id_to_transfer" the
 * target). The source's lines stand left (a tap moves one piece over, action 38), the target's
 * right (a tap moves one piece back, action 71); whole bill (37), undo all (36), done (27).
 */
public class TransferToBillFragment extends PexesoBaseFragment {

    private static final int ID_FROM_BASE = -6000, ID_TO_BASE = -6500, ID_WHOLE = -6900, ID_UNDO = -6901, ID_DONE = -6902;

    private int mFromId = -1;
    private int mToId = -1;
    /** Lines moved in this session, as (line id, amount) pairs, with the bill moved to when it is the source, for undo. */
    private final List<Object[]> mMoved = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFromId = args.getInt("bill_id", -1);
            mToId = args.getInt("bill_id_to_transfer", -1);
        }
        if (mFromId == -1 && getmActualBill() != null)
            mFromId = getmActualBill().getBillID();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    private static List<BillItem> lines(int billId) {
        List<BillItem> items = billId == -1 ? null : AppStorage.BillItemHandler.allNotPaidItemsByBill(billId);
        return items == null ? new ArrayList<BillItem>() : items;
    }

    private static String label(BillItem item) {
        String name = item.getPriceListItem() != null ? item.getPriceListItem().getNameOnBill() : "";
        return item.getAmount().stripTrailingZeros().toPlainString() + " x " + name;
    }

    @Override
    protected void loadDefaults() {
        // in a narrow portrait window the columns are narrower and the three actions stand in a
        // row below the lines, so that the cells are large enough to read; beside them elsewhere
        android.content.res.Configuration window = getResources().getConfiguration();
        boolean row = window.screenWidthDp < Math.min(600, window.screenHeightDp);
        int left = row ? -13 : -16, wide = row ? 12 : 14;
        Bill from = AppCache.BillHandler.getBill(mFromId);
        Bill to = AppCache.BillHandler.getBill(mToId);
        PexesoButton fromTitle = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.DARK_GRAY, new Point(left, -14), new Point(wide, 2),
                from != null ? from.getName() : "", BillingUtils.convert(BillingUtils.sumOfBill2(mFromId)));
        fromTitle.getStyle().setId(ID_FROM_BASE + 1);
        add(fromTitle);
        PexesoButton toTitle = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.DARK_GRAY, new Point(0, -14), new Point(wide, 2),
                to != null ? to.getName() : "", BillingUtils.convert(BillingUtils.sumOfBill2(mToId)));
        toTitle.getStyle().setId(ID_TO_BASE + 1);
        add(toTitle);
        List<BillItem> fromLines = lines(mFromId);
        for (int i = 0; i < fromLines.size(); i++) {
            BillItem item = fromLines.get(i);
            PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.LR_GRAY, new Point(left, -11 + i * 3), new Point(wide, 3), -1,
                    label(item), new Action(38).addToBundle("bill_item_id", item.getBillItemID()));
            b.getStyle().setId(ID_FROM_BASE - i);
            add(b);
        }
        List<BillItem> toLines = lines(mToId);
        for (int i = 0; i < toLines.size(); i++) {
            BillItem item = toLines.get(i);
            PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.LR_BLUE_DARK, new Point(0, -11 + i * 3), new Point(wide, 3), -1,
                    label(item), new Action(71).addToBundle("bill_item_id", item.getBillItemID()));
            b.getStyle().setId(ID_TO_BASE - i);
            add(b);
        }
        int below = -11 + 3 * Math.max(fromLines.size(), toLines.size()) + 1;
        PexesoButton whole = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.ORANGE, row ? new Point(-13, below) : new Point(16, -11), new Point(row ? 8 : 6, 4), -1,
                "\u21d2", new Action(37));
        whole.getStyle().setId(ID_WHOLE);
        add(whole);
        PexesoButton undo = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.RED, row ? new Point(-4, below) : new Point(16, -7), new Point(row ? 8 : 6, 4), -1,
                "\u21b6", new Action(36));
        undo.getStyle().setId(ID_UNDO);
        add(undo);
        PexesoButton done = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), row ? new Point(5, below) : new Point(16, -3), new Point(row ? 7 : 6, 4));
        done.getStyle().setId(ID_DONE);
        add(done);
    }

    @Override
    protected void loadCenter() {
    }

    /** Moves one piece of the line to billId; returns the line now holding the piece. */
    private static BillItem movePiece(BillItem item, int billId) {
        BigDecimal amount = item.getAmount() == null ? BigDecimal.ZERO : item.getAmount();
        if (amount.compareTo(BigDecimal.ONE) <= 0) {
            item.setBillID(billId);
            AppStorage.BillItemHandler.update(item);
            return item;
        }
        item.setAmount(amount.subtract(BigDecimal.ONE));
        AppStorage.BillItemHandler.update(item);
        BillItem piece = LeftPaneFragment.copyOf(item, BigDecimal.ONE);
        piece.setBillID(billId);
        BillItem created = AppStorage.BillItemHandler.create(piece);
        return created != null ? created : piece;
    }

    private void refresh() {
        redraw();
        Bill from = AppStorage.BillHandler.getBill(mFromId);
        if (getLeftPaneFragment() != null && from != null)
            getLeftPaneFragment().renderBill(from);
        SectionFragment.redrawNew(mFromId);
        SectionFragment.redrawNew(mToId);
    }

    public void transferBillItem(Action action) {
        BillItem item = AppStorage.BillItemHandler.getItem(action.getInt("bill_item_id", -1));
        if (item == null || item.getBillID() != mFromId || mToId == -1)
            return;
        BillItem moved = movePiece(item, mToId);
        mMoved.add(new Object[]{moved.getBillItemID(), BigDecimal.ONE});
        refresh();
    }

    public void transferBillItemBack(Action action) {
        BillItem item = AppStorage.BillItemHandler.getItem(action.getInt("bill_item_id", -1));
        if (item == null || item.getBillID() != mToId)
            return;
        BillItem moved = movePiece(item, mFromId);
        mMoved.add(new Object[]{moved.getBillItemID(), BigDecimal.ONE, mFromId});
        refresh();
    }

    public void transferWholeBill() {
        if (mToId == -1)
            return;
        for (BillItem item : lines(mFromId)) {
            item.setBillID(mToId);
            AppStorage.BillItemHandler.update(item);
            mMoved.add(new Object[]{item.getBillItemID(), item.getAmount()});
        }
        refresh();
    }

    /** Moves back every line moved in this session. */
    public void transferBack() {
        for (int i = mMoved.size() - 1; i >= 0; i--) {
            BillItem item = AppStorage.BillItemHandler.getItem((Integer) mMoved.get(i)[0]);
            int movedTo = mMoved.get(i).length > 2 ? (Integer) mMoved.get(i)[2] : mToId;
            if (item != null && item.getBillID() == movedTo) {
                item.setBillID(movedTo == mToId ? mFromId : mToId);
                AppStorage.BillItemHandler.update(item);
            }
        }
        mMoved.clear();
        refresh();
    }
}
