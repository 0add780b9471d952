package cz.pelraren.pexeso.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * The left pane of the POS screen: the lines of the open bill with its total. Lines are chosen
 * by a tap (discount per line, notes, split). In split mode a tap moves one piece of a line to a
 * separate "virtual" bill that is then paid on its own.
 */
public class LeftPaneFragment extends Fragment {

    /** Moving items to another table is in progress (gastro). */
    public static boolean sIsInTransferMode = false;
    /** Moving a JAC guest's bill to another table is in progress. */
    public static boolean sIsInJACTransferMode = false;

    /** Part of the bill paid by meal tickets, subtracted from the sum still to pay. */
    private static BigDecimal sPaidWithTickets = BigDecimal.ZERO;
    /** The bill the meal tickets were given for: no other bill is lessened by them. */
    private static int sPaidWithTicketsBillId = -1;

    /** Result of resolveAction when the actual bill stays as it is. */
    public static final int BILL_UNCHANGED = -3;

    private LinearLayout mRoot;
    private TextView mHeader;
    private TextView mTotal;
    private ListView mListView;
    private LinearLayout mPanelButtons;
    private final BillItemAdapter mAdapter = new BillItemAdapter();

    private Bill mBill;
    private Bill mVirtualBill;
    private boolean mSplitMode = false;
    private boolean mDiscountItem = false;
    private int mPexesoButtonConfigIdToDelete = -1;
    private final Set<Integer> mSelected = new HashSet<>();
    private ViewGroup.LayoutParams mParams;
    private int mWidth = -1;
    private float mWidthFactor = 1f;
    private boolean mBelow = false;
    private boolean mSearchButtonAsTransfer = false;

    public static BigDecimal getPaidWithTickets() {
        Bill actual = PexesoBaseFragment.getmActualBill();
        return actual == null || actual.getBillID() == sPaidWithTicketsBillId ? sPaidWithTickets : BigDecimal.ZERO;
    }

    public static void setPaidWithTickets(BigDecimal paid) {
        sPaidWithTickets = paid == null ? BigDecimal.ZERO : paid;
        sPaidWithTicketsBillId = PexesoBaseFragment.getmActualBill() == null ? -1 : PexesoBaseFragment.getmActualBill().getBillID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mWidth = Math.round(280 * context.getResources().getDisplayMetrics().density);
        mRoot.setLayoutParams(new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        mHeader = new TextView(context);
        mHeader.setTextSize(18);
        mHeader.setTypeface(Typeface.DEFAULT_BOLD);
        mHeader.setPadding(16, 8, 16, 8);
        mRoot.addView(mHeader);

        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemTap(position));
        mRoot.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mTotal = new TextView(context);
        mTotal.setTextSize(22);
        // a sum wider than a narrow pane is drawn smaller rather than broken
        mTotal.setMaxLines(1);
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTotal, 10, 22, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
        mTotal.setGravity(Gravity.END);
        mTotal.setPadding(16, 8, 16, 8);
        mRoot.addView(mTotal);

        mPanelButtons = new LinearLayout(context);
        mPanelButtons.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.addView(mPanelButtons);

        redrawBlackWhiteMode();
        if (mBill != null)
            renderBill(mBill);
        return mRoot;
    }

    // ------------------------------------------------------------------ showing

    public void setParams(ViewGroup.LayoutParams params) {
        mParams = params;
        if (params != null && params.width > 0)
            mWidth = params.width;
        if (mRoot != null && params != null)
            mRoot.setLayoutParams(params);
    }

    public void setVisible(boolean visible) {
        if (getView() != null)
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showPanel() {
        setVisible(true);
        if (mParams != null && mRoot != null)
            mRoot.setLayoutParams(mParams);
    }

    /** Shows or hides the pane (action 62). */
    public void visibleUnvisiblePanel() {
        if (getView() != null)
            setVisible(getView().getVisibility() != View.VISIBLE);
    }

    public void setHeaderVisible(boolean visible) {
        if (mHeader != null)
            mHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The right pane changed: show the bill it works on. */
    public void onLoadRightPanel() {
        Bill actual = PexesoBaseFragment.getmActualBill();
        if (actual != null)
            renderBill(actual);
        else
            clearCurrentBill(false);
    }

    private void setPaneWidth(float factor) {
        mWidthFactor = factor;
        if (mRoot == null || mWidth <= 0 || mBelow)
            return;
        ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
        lp.width = Math.round(mWidth * factor);
        mRoot.setLayoutParams(lp);
    }

    /**
     * Where a portrait window is too narrow for the pane beside a screen whose buttons take more
     * cells across than down (the pay screen), the pane stands below that screen, in the height
     * its cells leave at the window's width; beside any other.
     */
    public void placeFor(android.graphics.Rect cells) {
        View box = getActivity() == null ? null : getActivity().findViewById(R.id.relativeLayoutleftPaneFragment);
        View screen = getActivity() == null ? null : getActivity().findViewById(R.id.rightPaneFrameLayout);
        android.content.res.Configuration window = getResources().getConfiguration();
        boolean below = cells.width() > cells.height() && window.screenWidthDp < Math.min(600, window.screenHeightDp);
        if (box == null || mRoot == null || mWidth <= 0 || screen.getHeight() == 0 || (!below && !mBelow))
            return;
        int cell = Math.min(Coordinator.convertDpToPixel(PrefUtils.getScale()), screen.getWidth() / Math.max(1, cells.width()));
        int height = below ? Math.max(0, screen.getHeight() + (mBelow ? box.getHeight() : 0) - cell * cells.height()) : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
        if (below == mBelow && lp.height == height)
            return;
        mBelow = below;
        RelativeLayout.LayoutParams pane = (RelativeLayout.LayoutParams) box.getLayoutParams();
        RelativeLayout.LayoutParams grid = (RelativeLayout.LayoutParams) screen.getLayoutParams();
        pane.width = below ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        pane.height = below ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        pane.addRule(RelativeLayout.BELOW, below ? 0 : R.id.topLine);
        grid.addRule(RelativeLayout.RIGHT_OF, below ? 0 : R.id.relativeLayoutleftPaneFragment);
        grid.addRule(RelativeLayout.ABOVE, below ? R.id.relativeLayoutleftPaneFragment : R.id.banner);
        box.setLayoutParams(pane);
        lp.width = below ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(mWidth * mWidthFactor);
        lp.height = height;
        mRoot.setLayoutParams(lp);
    }

    public void longLeftPanel() {
        setPaneWidth(1.4f);
    }

    public void longLeftPanelGastro() {
        setPaneWidth(1.2f);
    }

    public void shortLeftPanel() {
        setPaneWidth(1f);
    }

    public void showLeftPanelButtons() {
        if (mPanelButtons != null)
            mPanelButtons.setVisibility(View.VISIBLE);
    }

    public void hideLeftPanelButtons() {
        if (mPanelButtons != null)
            mPanelButtons.setVisibility(View.GONE);
    }

    /** The number pad of the pane is the panel button row below the list. */
    public void setVisibilityNumberPad(boolean visible) {
        if (visible)
            showLeftPanelButtons();
        else
            hideLeftPanelButtons();
    }

    /**
     * The buttons under the list on the orders screen: back to the parent group of the shown
     * group and the park button.
     */
    public void initPanelButtons(Group group, PexesoButton parkButton) {
        if (mPanelButtons == null)
            return;
        mPanelButtons.removeAllViews();
        if (group != null) {
            PexesoButton groupButton = PexesoButtonFactory.newRawButton(getContext(), group.getColor() != null ? group.getColor() : ColorPalette.GROUP_TURQUOISE,
                    new android.graphics.Point(0, 0), PexesoButton.getButtonSizeSmall(), -1, group.getName(), new Action(1));
            addPanelButton(groupButton);
        }
        if (parkButton != null)
            addPanelButton(parkButton);
        showLeftPanelButtons();
    }

    private void addPanelButton(PexesoButton button) {
        if (button.getParent() instanceof ViewGroup)
            ((ViewGroup) button.getParent()).removeView(button);
        // the row lays it out: no offset from the grid or from a row it stood in before
        button.setTranslationX(0);
        button.setTranslationY(0);
        // its own width, which a redraw sets again, plus an equal share of the rest
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(button.getStyle().getWidth(), button.getStyle().getHeight() > 0 ? button.getStyle().getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        mPanelButtons.addView(button, lp);
    }

    /** Colours of the pane for the current theme (0 = white theme, black text). */
    public void redrawBlackWhiteMode() {
        if (mRoot == null)
            return;
        boolean white = PrefUtils.getTheme() == 0;
        mRoot.setBackgroundColor(white ? Color.WHITE : Color.rgb(0x26, 0x32, 0x38));
        int text = white ? Color.BLACK : Color.WHITE;
        mHeader.setTextColor(text);
        mTotal.setTextColor(text);
        mAdapter.notifyDataSetChanged();
    }

    /** While transferring items the header says so. */
    public void renderSearchmButtonAsTransferOrRevenueButton() {
        mSearchButtonAsTransfer = true;
        renderHeader();
    }

    public void renderTransferOrRevenueButtonAsSearchmButton() {
        mSearchButtonAsTransfer = false;
        renderHeader();
    }

    public void showSearchKeyboard() {
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (imm != null && focus != null)
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    }

    // ------------------------------------------------------------------ the bill

    public void renderBill(Bill bill) {
        mBill = bill;
        mSelected.clear();
        Bill split = mVirtualBill == null ? null : AppStorage.BillHandler.getBill(mVirtualBill.getBillID());
        if (split != null && !Bill.DEFAULT_CLOSE_TIME.equals(split.getDateClosed())) {
            mVirtualBill = null;   // its part is paid: the split is over
            mSplitMode = false;
        }
        reloadItems();
    }

    public void renderCurrentSum(int billId) {
        if (mTotal == null)
            return;
        BigDecimal sum = BillingUtils.sumOfBill2(billId).subtract(getPaidWithTickets());
        mTotal.setText(BillingUtils.convert(sum));
    }

    private void reloadItems() {
        List<BillItem> items = new ArrayList<>();
        Bill shown = mSplitMode && mVirtualBill != null ? mVirtualBill : mBill;
        if (mBill != null) {
            List<BillItem> found = AppStorage.BillItemHandler.allNotPaidItemsByBill(mBill.getBillID());
            if (found != null)
                items.addAll(found);
        }
        mAdapter.setItems(items);
        if (mSplitMode && mVirtualBill != null) {
            List<BillItem> split = AppStorage.BillItemHandler.allNotPaidItemsByBill(mVirtualBill.getBillID());
            mAdapter.setSplitItems(split == null ? new ArrayList<BillItem>() : split);
        } else {
            mAdapter.setSplitItems(new ArrayList<BillItem>());
        }
        renderHeader();
        if (shown != null)
            renderCurrentSum(shown.getBillID());
        else if (mTotal != null)
            mTotal.setText(BillingUtils.convert(BigDecimal.ZERO));
    }

    private void renderHeader() {
        if (mHeader == null)
            return;
        String name = mBill == null ? "" : mBill.getName();
        if (mSplitMode)
            name = name + " \u2192 " + App.getStr(R.string.split_bill);
        if (mSearchButtonAsTransfer || sIsInTransferMode)
            name = "\u21c4 " + name;
        mHeader.setText(name);
    }

    public void clearCurrentBill(boolean keepBill) {
        mSelected.clear();
        leaveSplit(true);
        if (!keepBill)
            mBill = null;
        reloadItems();
    }

    /**
     * Leaving the till (logout): the lines that were ordered but not confirmed are dropped and
     * the pane is emptied.
     */
    public void cleanCurrent() {
        leaveSplit(true);
        if (mBill != null) {
            List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(mBill.getBillID());
            if (items != null) {
                for (BillItem item : items) {
                    if (!item.isConfirmed())
                        AppStorage.BillItemHandler.delete(item);
                }
            }
        }
        clearCurrentBill(false);
    }

    /**
     * Confirms the new lines of the bill and prints them as an order.
     */
    public void confirmItems() {
        if (mBill == null)
            return;
        List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(mBill.getBillID());
        if (items == null)
            return;
        List<BillItem> toPrint = new ArrayList<>();
        for (BillItem item : items) {
            if (!item.isConfirmed()) {
                item.setConfirmed(true);
                AppStorage.BillItemHandler.update(item);
                if (item.isPrint())
                    toPrint.add(item);
            }
        }
        if (!toPrint.isEmpty()) {
            try {
                Printer.printOrder(toPrint, true);
            } catch (Exception e) {
                App.log(e);
            }
        }
        reloadItems();
    }

    /**
     * Caller's use (storno, action 69): true when the bill has no line left, i.e. there is
     * nothing to cancel.
     */
    public boolean isAtleastOneItem() {
        return mAdapter.getBillItems().isEmpty();
    }

    public void setPexesoButtonConfigIdToDelete(int id) {
        mPexesoButtonConfigIdToDelete = id;
    }

    public int getPexesoButtonConfigIdToDelete() {
        return mPexesoButtonConfigIdToDelete;
    }

    // ------------------------------------------------------------------ split

    public boolean isSplitMode() {
        return mSplitMode;
    }

    /**
     * Switches split mode. Entering creates the virtual bill (enclosed in the actual one);
     * leaving moves its lines back.
     */
    public void setSplitView() {
        if (mSplitMode) {
            leaveSplit(true);
        } else if (mBill != null) {
            Bill virtual = new Bill.Builder().name("virtual").sectionID(mBill.getSectionID())
                    .appType(PrefUtils.getAppType()).permanent(false).workShiftID(mBill.getWorkShiftId()).build();
            virtual.setIdEnclosedBill(mBill.getBillID());
            mVirtualBill = AppStorage.BillHandler.create(virtual);
            mSplitMode = mVirtualBill != null;
        }
        reloadItems();
    }

    private void leaveSplit(boolean moveBack) {
        if (mVirtualBill != null) {
            List<BillItem> split = AppStorage.BillItemHandler.allNotPaidItemsByBill(mVirtualBill.getBillID());
            if (split != null && moveBack && mBill != null) {
                for (BillItem item : split) {
                    item.setBillID(mBill.getBillID());
                    AppStorage.BillItemHandler.update(item);
                }
            }
            if (split == null || split.isEmpty() || moveBack)
                AppStorage.BillHandler.deleteBill(mVirtualBill);
        }
        mVirtualBill = null;
        mSplitMode = false;
    }

    /**
     * The bill being paid: the virtual bill in split mode, otherwise the shown bill.
     */
    public Bill getVirtualBill() {
        if (mSplitMode && mVirtualBill != null)
            return mVirtualBill;
        if (mBill != null)
            return mBill;
        Bill actual = PexesoBaseFragment.getmActualBill();
        return actual != null ? actual : new Bill();
    }

    /** Moves one piece of the line to the virtual bill. */
    private void moveToSplit(BillItem item) {
        BigDecimal amount = item.getAmount() == null ? BigDecimal.ZERO : item.getAmount();
        if (amount.compareTo(BigDecimal.ONE) <= 0) {
            item.setBillID(mVirtualBill.getBillID());
            AppStorage.BillItemHandler.update(item);
        } else {
            item.setAmount(amount.subtract(BigDecimal.ONE));
            AppStorage.BillItemHandler.update(item);
            BillItem piece = copyOf(item, BigDecimal.ONE);
            piece.setBillID(mVirtualBill.getBillID());
            AppStorage.BillItemHandler.create(piece);
        }
    }

    /**
     * A new line like item with the given amount (not stored); used to move pieces of a line.
     */
    public static BillItem copyOf(BillItem item, BigDecimal amount) {
        BillItem copy = new BillItem();
        copy.setBillID(item.getBillID());
        copy.setPriceListItemID(item.getPriceListItemID());
        copy.setItemID(item.getItemID());
        copy.setUserID(item.getUserID());
        copy.setAmount(amount);
        copy.setCurrentPrice(item.getCurrentPrice());
        copy.setCurrentVAT(item.getCurrentVAT());
        copy.setDiscount(item.getDiscount());
        copy.setPriceOnDemand(item.getPriceOnDemand());
        copy.setNote(item.getNote());
        copy.setConfirmed(item.isConfirmed());
        copy.setPrint(item.isPrint());
        copy.setReturn(item.isReturn());
        copy.setDateCreated(item.getDateCreated());
        copy.setmTime(item.getmTime());
        return copy;
    }

    // ------------------------------------------------------------------ line actions

    private void onItemTap(int position) {
        BillItem item = mAdapter.getItemAt(position);
        if (item == null)
            return;
        if (mSplitMode && mVirtualBill != null && item.getBillID() != mVirtualBill.getBillID()) {
            moveToSplit(item);
            reloadItems();
            // the pay screen's price and pay buttons follow the split bill
            if (getActivity() instanceof PexesoActivity && ((PexesoActivity) getActivity()).getRightPaneFragment() instanceof PayFragment)
                ((PayFragment) ((PexesoActivity) getActivity()).getRightPaneFragment()).redrawWithNewPriceNew();
            return;
        }
        int id = item.getBillItemID();
        PayFragment pay = payScreen();
        boolean own = mDiscountItem && pay != null && pay.requestFocusDiscount;
        if (mSelected.contains(id) && !own)
            mSelected.remove(id);
        else
            mSelected.add(id);
        mAdapter.notifyDataSetChanged();
        // line-discount mode: an own discount asked for now, or the chosen percentage, goes on the chosen lines
        if (own) {
            askDiscount(pay);
        } else if (mDiscountItem && pay != null && pay.getSelectedDiscount() > 0 && mSelected.contains(id)) {
            setDiscountToAllBillItem(BigDecimal.valueOf(pay.getSelectedDiscount()));
            pay.redrawWithNewPrice();
        }
    }

    private PayFragment payScreen() {
        return getActivity() instanceof PexesoActivity && ((PexesoActivity) getActivity()).getRightPaneFragment() instanceof PayFragment
                ? (PayFragment) ((PexesoActivity) getActivity()).getRightPaneFragment() : null;
    }

    /** "Vlastní sleva": asks for the percentage, which goes on the chosen lines (every line in whole-bill mode). */
    private void askDiscount(final PayFragment pay) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.own_discount)
                .positiveText(R.string.ok)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("%", "", false, (dialog, input) -> {
                    pay.setSelectedDiscount(new BigDecimal(input.toString()).intValue());
                    pay.requestFocusDiscount = false;
                    setDiscountToAllBillItem(BigDecimal.valueOf(pay.getSelectedDiscount()));
                    pay.redrawWithNewPrice();
                })
                .show();
    }

    /**
     * Confirm of the bill-item keypad (BillItemActionsFragment): cancels amount pieces of the
     * line, or with "bill_item_action_add" adds them. Returns the bill id of the line, or
     * BILL_UNCHANGED when nothing was done.
     */
    public int resolveAction(Action action) {
        int billItemId = action.getInt("bill_item_id", -1);
        BillItem item = billItemId == -1 ? null : AppStorage.BillItemHandler.getItem(billItemId);
        if (item == null)
            return BILL_UNCHANGED;
        BigDecimal amount = BigDecimal.valueOf(action.getBundle().getDouble("amount", 0d));
        if (amount.signum() == 0)
            return BILL_UNCHANGED;
        BigDecimal current = item.getAmount() == null ? BigDecimal.ZERO : item.getAmount();
        if (action.getBoolean("bill_item_action_add")) {
            item.setAmount(current.add(amount));
            AppStorage.BillItemHandler.update(item);
        } else {
            BigDecimal rest = current.subtract(amount.abs());
            if (rest.signum() <= 0) {
                if (item.isConfirmed()) {
                    item.setCancelled(true);
                    item.setAmount(BigDecimal.ZERO);
                    AppStorage.BillItemHandler.update(item);
                } else {
                    AppStorage.BillItemHandler.delete(item);
                }
            } else {
                item.setAmount(rest);
                AppStorage.BillItemHandler.update(item);
            }
        }
        Bill bill = AppStorage.BillHandler.getBill(item.getBillID());
        if (bill != null)
            renderBill(bill);
        return item.getBillID();
    }

    /** Attaches the note to the line (billItemId), or to the last line when none is given. */
    public void addNote(String note, int billItemId) {
        BillItem item = billItemId > 0 ? AppStorage.BillItemHandler.getItem(billItemId) : null;
        if (item == null) {
            List<BillItem> items = mAdapter.getBillItems();
            if (items.isEmpty())
                return;
            item = items.get(items.size() - 1);
        }
        String old = item.getNote();
        item.setNote(old == null || old.isEmpty() ? note : old + ", " + note);
        AppStorage.BillItemHandler.update(item);
        reloadItems();
    }

    /** Turns one piece of the line into a half portion (action 43). */
    public void setHalfServingPrice(Action action) {
        BillItem item = AppStorage.BillItemHandler.getItem(action.getInt("bill_item_id", -1));
        if (item == null)
            return;
        BigDecimal amount = item.getAmount() == null ? BigDecimal.ZERO : item.getAmount();
        if (amount.compareTo(BigDecimal.ONE) < 0)
            return;
        item.setAmount(amount.subtract(BigDecimal.ONE));
        BigDecimal halves = item.getmHalfPriceNew() == null ? BigDecimal.ZERO : item.getmHalfPriceNew();
        item.setmHalfPriceNew(halves.add(BigDecimal.ONE));
        AppStorage.BillItemHandler.update(item);
        reloadItems();
    }

    /** The next discount chosen applies to the selected lines (true) or to the whole bill. */
    public void setDiscountItem(boolean discountItem) {
        mDiscountItem = discountItem;
    }

    /** Whole-bill discount mode: the selection is dropped and the own discount asked for goes to every line. */
    public void discountForWholeBill() {
        mDiscountItem = false;
        mSelected.clear();
        mAdapter.notifyDataSetChanged();
        if (payScreen() != null)
            askDiscount(payScreen());
    }

    /**
     * Sets the discount (percent) on the selected lines in line mode, else on every line of the
     * bill; the selection is then dropped.
     */
    public void setDiscountToAllBillItem(BigDecimal discount) {
        for (BillItem item : mAdapter.getBillItems()) {
            if (mDiscountItem && !mSelected.contains(item.getBillItemID()))
                continue;
            item.setDiscount(discount);
            AppStorage.BillItemHandler.update(item);
        }
        mSelected.clear();   // the chosen lines have their discount
        reloadItems();
    }

    /** Lets the user pick one VAT rate for every line of the bill. */
    public void selectVATForWholeBill() {
        final List<VAT> vats = AppStorage.VATHandler.getAll();
        if (vats == null || vats.isEmpty() || getActivity() == null)
            return;
        List<String> names = new ArrayList<>();
        for (VAT vat : vats)
            names.add(vat.getVat().abs().stripTrailingZeros().toPlainString() + " %");
        new MaterialDialog.Builder(getActivity())
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> {
                    BigDecimal rate = vats.get(which).getVat();
                    for (BillItem item : mAdapter.getBillItems()) {
                        item.setCurrentVAT(rate);
                        AppStorage.BillItemHandler.update(item);
                    }
                    reloadItems();
                })
                .show();
    }

    /**
     * The VAT rate of the bill: the rate of its first line, 0 for an empty bill.
     */
    public BigDecimal getCurrentSelectedVat() {
        for (BillItem item : mAdapter.getBillItems()) {
            if (item.getCurrentVAT() != null)
                return item.getCurrentVAT().abs();
        }
        return BigDecimal.ZERO;
    }

    /**
     * Storno of the whole (unpaid) bill: every line is cancelled and the bill closed.
     */
    public void resolvedStornoBill(int billId) {
        List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(billId);
        if (items != null) {
            for (BillItem item : items) {
                item.setCancelled(true);
                AppStorage.BillItemHandler.update(item);
            }
        }
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill != null && !bill.isPermanent())
            AppStorage.BillHandler.deleteBill(bill);
        clearCurrentBill(false);
    }

    public BillItemAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * The lines of the shown bill (and in split mode of the virtual bill, listed first).
     */
    public class BillItemAdapter extends BaseAdapter {

        private List<BillItem> mItems = new ArrayList<>();
        private List<BillItem> mSplitItems = new ArrayList<>();

        void setItems(List<BillItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        void setSplitItems(List<BillItem> items) {
            mSplitItems = items;
            notifyDataSetChanged();
        }

        /** The lines of the bill (without the split-off ones). */
        public List<BillItem> getBillItems() {
            return mItems;
        }

        /** Sum of the bill's lines without cancelled ones. */
        public BigDecimal getTotalPrice() {
            BigDecimal sum = BigDecimal.ZERO;
            for (BillItem item : mItems) {
                if (!item.isCancelled())
                    sum = sum.add(BillingUtils.getSumOfItem2(item));
            }
            return sum;
        }

        BillItem getItemAt(int position) {
            if (position < mSplitItems.size())
                return mSplitItems.get(position);
            int p = position - mSplitItems.size();
            return p < mItems.size() ? mItems.get(p) : null;
        }

        @Override
        public int getCount() {
            return mSplitItems.size() + mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            BillItem item = getItemAt(position);
            return item == null ? position : item.getBillItemID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            row.setPadding(16, 10, 16, 10);
            row.setTextSize(16);
            BillItem item = getItemAt(position);
            if (item == null)
                return row;
            String name = item.getPriceListItem() != null ? item.getPriceListItem().getNameOnBill() : "";
            StringBuilder sb = new StringBuilder();
            sb.append(item.getAmount() == null ? "0" : item.getAmount().stripTrailingZeros().toPlainString()).append(" x ").append(name);
            if (item.ismHalfPriceNew())
                sb.append(" + ").append(item.getmHalfPriceNew().stripTrailingZeros().toPlainString()).append(" x \u00bd");
            if (item.getDiscount() != null && item.getDiscount().signum() != 0)
                sb.append("  -").append(item.getDiscount().stripTrailingZeros().toPlainString()).append(" %");
            if (item.getNote() != null && !item.getNote().isEmpty())
                sb.append("\n  ").append(item.getNote());
            sb.append("\n").append(BillingUtils.convert(BillingUtils.getSumOfItem2(item)));
            row.setText(sb.toString());
            boolean white = PrefUtils.getTheme() == 0;
            int text = white ? Color.BLACK : Color.WHITE;
            if (item.isCancelled())
                text = Color.GRAY;
            else if (!item.isConfirmed())
                text = ColorPalette.LR_YELLOW.getColor();
            row.setTextColor(text);
            boolean split = position < mSplitItems.size();
            if (split)
                row.setBackgroundColor(ColorPalette.LR_BLUE_DARK.getColor());
            else if (mSelected.contains(item.getBillItemID()))
                row.setBackgroundColor(ColorPalette.LR_GRAY.getColor());
            else
                row.setBackgroundColor(Color.TRANSPARENT);
            return row;
        }
    }
}
