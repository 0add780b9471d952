package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.OrderJACEntity;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMix;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * Taking orders on a bill: the price-list groups and items of one group (the cached group screen,
 * 20000 + group id) as buttons. An item button adds the item to the actual bill (action 6 via
 * PexesoActivity, then addBillItem), a group button opens that group on top of this screen. The
 * right column holds back, pay, notes, park (shop) and the further functions.
 */
public class OrdersFragment extends PexesoBaseFragment {

    /** The open group, -1 for the top level. */
    public static int groupId = -1;
    /** The weighed item waiting for the scale's reading. */
    public static PriceListItem scaleItem;

    private static HashMap<Integer, List> sRobotuka = new HashMap<>();
    private static Group sSuperGroup;
    private static PexesoButton sParkButton;

    private static final int ID_BACK = -2001, ID_PAY = -2002, ID_NOTES = -2003, ID_MORE = -2004, ID_SEARCH = -2005, ID_TRANSFER = -2006;

    private int mGroupId = -1;

    // ------------------------------------------------------------------ static state

    /** Orders waiting for the CyberDog robot hand: table id → items. */
    public static HashMap<Integer, List> getRobotuka() {
        return sRobotuka;
    }

    public static void setRobotuka(HashMap robotuka) {
        sRobotuka = robotuka == null ? new HashMap<Integer, List>() : robotuka;
    }

    /** The group whose screen the shop shows (its panel buttons lead back to it). */
    public static Group getSuperGroup() {
        return sSuperGroup;
    }

    public static void setSuperGroup(Group group) {
        sSuperGroup = group;
    }

    /**
     * The park button of the left panel: parks the open bill, or, with nothing on it, offers
     * the parked bills to continue.
     */
    public static PexesoButton getParkButton() {
        if (sParkButton == null) {
            sParkButton = PexesoButtonFactory.newRawButton(App.getContext(), ColorPalette.LR_CYAN, Coordinator.AUTO_COORDS,
                    PexesoButton.getButtonSizeSmall(), -1, "P", new Action(56));
        }
        sParkButton.getStyle().setDescription(String.valueOf(parkedBills().size()));
        sParkButton.redraw();
        return sParkButton;
    }

    private static List<Bill> parkedBills() {
        List<Bill> parked = new ArrayList<>();
        List<Bill> active = AppStorage.BillHandler.getAllActive();
        if (active != null) {
            for (Bill bill : active) {
                if (bill.isParked())
                    parked.add(bill);
            }
        }
        return parked;
    }

    // ------------------------------------------------------------------ screen

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("group_id") && !args.getBoolean("group_back", false)) {
            mGroupId = args.getInt("group_id", -1);
            groupId = mGroupId;
        } else {
            mGroupId = -1;
        }
        if (args != null && args.containsKey("bill_id")) {
            Bill bill = AppCache.BillHandler.getBill(args.getInt("bill_id"));
            if (bill != null)
                setmActualBill(bill);
        }
        if (getmActualBill() == null && (isShop() || isPersonal()))
            setmActualBill(AppStorage.BillHandler.getDefaultBill());
    }

    /** The canvas scrolls: in a small window the groups and items go on below it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(super.onCreateView(inflater, container, savedInstanceState));
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
        arrange();
        view.post(this::arrange);
        if (getmActualBill() != null && getLeftPaneFragment() != null) {
            getLeftPaneFragment().setVisible(true);
            getLeftPaneFragment().renderBill(getmActualBill());
        }
    }

    /** The group this screen shows, -1 for the top level. */
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public void redraw() {
        super.redraw();
        arrange();
    }

    @Override
    protected int getScreenConfigId() {
        return MyCache.GROUP_SCREEN_OFFSET + Math.max(mGroupId, 0);
    }

    @Override
    protected void loadDefaults() {
        Point center = Coordinator.i().getCenter();
        int x = center.x - 4;
        int y = -center.y;
        if (isGastro() || isMC() || mGroupId != -1)
            addFixed(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(x, y), new Point(4, 4)), ID_BACK);
        addFixed(PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.GREEN, new Point(x, y + 4), new Point(4, 4), -1,
                App.getStr(R.string.sum_to_pay), new Action(29)), ID_PAY);
        addFixed(PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.ITEM_LAVENDER_3, new Point(x, y + 8), new Point(4, 4), -1,
                App.getStr(R.string.note), new Action(21)), ID_NOTES);
        addFixed(PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.GROUP_TURQUOISE, new Point(x, y + 12), new Point(4, 4), -1,
                "\uD83D\uDD0D", new Action(57)), ID_SEARCH);
        if (isGastro() || isMC()) {
            PexesoButton transfer = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.LR_BLUE_LIGHT, new Point(x, y + 16), new Point(4, 4), -1,
                    "\u21c4", ActionFactory.noAction());
            transfer.setOnClickListener(v -> startTransfer());
            addFixed(transfer, ID_TRANSFER);
        }
        addFixed(PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.LR_PURPLE, new Point(x, y + 20), new Point(4, 4), -1,
                "\u2026", new Action(7)), ID_MORE);
    }

    private void addFixed(PexesoButton button, int id) {
        button.getStyle().setId(id);
        add(button);
    }

    @Override
    protected void loadCenter() {
    }

    /**
     * Lays the group and item buttons without a stored place out in rows, left of the right
     * column, and routes the group buttons (their action type has no case in PexesoActivity).
     */
    private void arrange() {
        if (mHierarchyOfButtons == null || getView() == null)
            return;
        Point raster = Coordinator.i().getRaster();
        Point center = Coordinator.i().getCenter();
        int paneCells = getView().getWidth() > 0 ? getView().getWidth() / raster.x : 2 * center.x;
        int widthCells = Math.max(1, paneCells - 5);
        int x = 0, y = 0, rowHeight = 0;
        for (final PexesoButton button : mHierarchyOfButtons.getButtons()) {
            final PexesoButtonProperties style = button.getStyle();
            if (style.getId() <= ID_BACK && style.getId() >= ID_TRANSFER) {
                // the right column follows the pane's width
                button.setX((paneCells - 4) * raster.x);
                continue;
            }
            Point coords = style.getCoords();
            if (coords == null || Coordinator.AUTO_COORDS.equals(coords.x, coords.y)) {
                Point size = style.getSize() != null ? style.getSize() : PexesoButton.getButtonSizeNormal();
                if (x + size.x > widthCells && x > 0) {
                    x = 0;
                    y += rowHeight + 1;
                    rowHeight = 0;
                }
                button.setX(x * raster.x);
                button.setY(y * raster.y);
                x += size.x + 1;
                rowHeight = Math.max(rowHeight, size.y);
            }
            final Action action = style.getAction();
            if (style.getButtonVisualType() == PexesoButtonProperties.GROUP && action != null) {
                button.setOnClickListener(v -> openGroup(action));
                button.setOnLongClickListener(v -> edit(9, style));
            } else if (style.getButtonVisualType() == PexesoButtonProperties.ITEM) {
                button.setOnLongClickListener(v -> edit(15, style));
            }
        }
        // as tall as the rows, so that the scroll reaches the last of them
        ((ViewGroup) getView()).getChildAt(0).setMinimumHeight(Math.max(getView().getHeight(), (y + rowHeight) * raster.y));
    }

    private boolean edit(int type, PexesoButtonProperties style) {
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (style.getId() == 0)   // a built button: its properties are stored, so the edit screen finds them
            AppStorage.ScreenConfigHandler.createButtonProperties(style);
        if (activity != null)
            activity.processAction(new Action(type).addToBundle("button_id_in_edit", style.getId())
                    .addToBundle("id_of_button", style.getId())
                    .addToBundle("describing_id", style.getDescribingPropertyId()));
        return true;
    }

    private void openGroup(Action action) {
        if (action.getBoolean("group_back")) {
            getPexesoActivity().onBackPressed();
            return;
        }
        int id = action.getInt("group_id", -1);
        groupId = id;
        Group group = AppStorage.GroupHandler.getGroup(id);
        if (group != null) {
            setSuperGroup(group);
            if (getLeftPaneFragment() != null)
                getLeftPaneFragment().initPanelButtons(group, getParkButton());
        }
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putInt("group_id", id);
        fragment.setArguments(args);
        getPexesoActivity().addFragment(fragment, OrdersFragment.class.getSimpleName());
    }

    /**
     * Moving lines to another table: the sections are shown for picking the target (action 35).
     */
    private void startTransfer() {
        if (getmActualBill() == null)
            return;
        PexesoActivity.setBillIdFrom(getmActualBill().getBillID());
        LeftPaneFragment.sIsInTransferMode = true;
        getPexesoActivity().clearAddFragment(getPexesoActivity().getSectionsFragment());
    }

    // ------------------------------------------------------------------ items

    /**
     * Adds the item of the action (item_id; optional price / special price / vat_id) to the
     * actual bill. Price-on-demand items ask for the price, weighed items wait for the scale.
     */
    public void addBillItem(Action action) {
        final PriceListItem item = AppCache.PriceListItemHandler.getItem(action.getInt("item_id", -1));
        if (item == null)
            return;
        if (getmActualBill() == null) {
            if (isShop() || isPersonal())
                setmActualBill(AppStorage.BillHandler.getDefaultBill());
            if (getmActualBill() == null)
                return;
        }
        if (item.getmSelectedScale() > 0) {
            scaleItem = item;
            Toast.makeText(App.getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
            try {
                getPexesoActivity().connect(0, null);
            } catch (Exception e) {
                App.log(e);
                scaleItem = null;
                Toast.makeText(App.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (item.isPriceOnDemand()) {
            new MaterialDialog.Builder(getPexesoActivity())
                    .title(item.getNameOnScreen())
                    .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .input(App.getStr(R.string.total_price), "", false, (dialog, input) -> proccessOnDemandPrice(item, input.toString()))
                    .show();
            return;
        }
        BigDecimal price = item.isSpecialPriceOn() && item.getSpecialPrice() != null ? item.getSpecialPrice() : item.getPrice();
        BillItem line = addLine(getmActualBill(), item, BigDecimal.ONE, price, PrefUtils.getItemsReturnActive());
        handleStorage(line, PrefUtils.getItemsReturnActive(), BigDecimal.ONE);
        refreshLeftPane();
    }

    /**
     * The scale's weight (weighed item: the amount) or the typed price (price on demand).
     */
    public void proccessOnDemandPrice(PriceListItem item, String value) {
        if (item == null || getmActualBill() == null)
            return;
        BigDecimal number;
        try {
            number = new BigDecimal(value.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            Toast.makeText(App.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean weighed = item.getmSelectedScale() > 0;
        BigDecimal amount = weighed ? number : BigDecimal.ONE;
        BigDecimal price = weighed ? item.getPrice() : number;
        BillItem line = createLine(getmActualBill(), item, amount, price, PrefUtils.getItemsReturnActive());
        if (!weighed)
            line.setPriceOnDemand(number);
        AppStorage.BillItemHandler.create(line);
        handleStorage(line, PrefUtils.getItemsReturnActive(), amount);
        if (weighed)
            scaleItem = null;
        refreshLeftPane();
    }

    private void refreshLeftPane() {
        if (getLeftPaneFragment() != null && getmActualBill() != null)
            getLeftPaneFragment().renderBill(AppStorage.BillHandler.getBill(getmActualBill().getBillID()));
    }

    private static BillItem createLine(Bill bill, PriceListItem item, BigDecimal amount, BigDecimal price, boolean isReturn) {
        BillItem line = new BillItem();
        line.setBillID(bill.getBillID());
        line.setPriceListItemID(item.getId());
        line.setAmount(amount);
        line.setCurrentPrice(price);
        VAT vat = AppStorage.VATHandler.getVAT(item.getVatID());
        line.setCurrentVAT(vat != null ? vat.getVat() : BigDecimal.ZERO);
        line.setDiscount(BigDecimal.ZERO);
        line.setPrint(item.isPrint());
        line.setReturn(isReturn);
        line.setDateCreated(new Date());
        if (PrefUtils.getLoggedUser() != null)
            line.setUserID(PrefUtils.getLoggedUser().getId());
        return line;
    }

    /**
     * One more piece of the item: an unconfirmed line of the same item and price grows, else a
     * new line is stored.
     */
    private static BillItem addLine(Bill bill, PriceListItem item, BigDecimal amount, BigDecimal price, boolean isReturn) {
        List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
        if (items != null) {
            for (BillItem line : items) {
                if (!line.isConfirmed() && !line.isCancelled() && line.getPriceListItemID() == item.getId()
                        && line.isReturn() == isReturn && line.getCurrentPrice() != null && price != null
                        && line.getCurrentPrice().compareTo(price) == 0 && (line.getNote() == null || line.getNote().isEmpty())) {
                    line.setAmount(line.getAmount().add(amount));
                    AppStorage.BillItemHandler.update(line);
                    return line;
                }
            }
        }
        BillItem line = createLine(bill, item, amount, price, isReturn);
        BillItem created = AppStorage.BillItemHandler.create(line);
        return created != null ? created : line;
    }

    /**
     * Stock of the item's composition moves by amount: down for a sale, up for a return
     * (isReturn). Only with the storage module.
     */
    public static void handleStorage(BillItem item, boolean isReturn, BigDecimal amount) {
        if (item == null || amount == null || !PrefUtils.getStorage())
            return;
        List<StorageMix> mix = AppStorage.StorageMixHandler.getByPLIid(item.getPriceListItemID());
        if (mix == null)
            return;
        for (StorageMix part : mix) {
            StorageItem stock = AppStorage.StorageItemsHandler.getById(part.getIdStorageItem());
            if (stock == null || part.getAmount() == null)
                continue;
            BigDecimal change = part.getAmount().multiply(amount);
            BigDecimal current = stock.getAmount() == null ? BigDecimal.ZERO : stock.getAmount();
            stock.setAmount(isReturn ? current.add(change) : current.subtract(change));
            AppStorage.StorageItemsHandler.Update(stock);
        }
    }

    /**
     * A JAC guest's order for a table: the guest gets a bill of their own under the table
     * (found by the guest's GUID, created when missing), which the following items go to.
     */
    public static void handleOrderFromJAC(OrderJACEntity order) {
        if (order == null || order.getTable() == null)
            return;
        Bill table = AppStorage.BillHandler.getBill(order.getTable());
        if (table == null)
            return;
        Bill guest = order.getGUID() == null ? null : AppStorage.BillHandler.getBillByGUID(order.getGUID());
        if (guest == null) {
            guest = new Bill.Builder().name(order.getName() != null ? order.getName() : table.getName())
                    .sectionID(table.getSectionID()).appType(PrefUtils.getAppType()).permanent(false)
                    .workShiftID(table.getWorkShiftId()).build();
            guest.setGUID(order.getGUID());
            guest.setIdEnclosedBill(table.getBillID());
            guest = AppStorage.BillHandler.create(guest);
            if (guest != null)
                AppCache.BillHandler.add(guest);
            MyCache.reloadBill(table.getBillID());
        }
        SectionFragment.redrawNewJac(table.getBillID());
    }

    /**
     * One confirmed piece of the item at price on the bill (a JAC discount or tip); the stored
     * line is returned for the payment.
     */
    public static BillItem handleOrderFromJAC(PriceListItem item, BigDecimal price, Bill bill) {
        BillItem line = createLine(bill, item, BigDecimal.ONE, price, false);
        line.setConfirmed(true);
        BillItem created = AppStorage.BillItemHandler.create(line);
        return created != null ? created : line;
    }

    // ------------------------------------------------------------------ park and edit

    /**
     * Parks the open bill (shop): it is put aside with its lines and a fresh bill is opened.
     * With nothing on the bill, the parked bills are offered to continue instead.
     */
    public void parkBill() {
        Bill bill = getmActualBill();
        List<BillItem> items = bill == null ? null : AppStorage.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
        if (bill != null && items != null && !items.isEmpty()) {
            bill.setParked(true);
            AppStorage.BillHandler.update(bill);
            Bill fresh = new Bill.Builder().name(bill.getName()).sectionID(bill.getSectionID()).appType(PrefUtils.getAppType())
                    .permanent(false).workShiftID(bill.getWorkShiftId()).build();
            fresh = AppStorage.BillHandler.create(fresh);
            setmActualBill(fresh);
            refreshLeftPane();
            redrawParkButton();
            return;
        }
        final List<Bill> parked = parkedBills();
        if (parked.isEmpty())
            return;
        List<String> names = new ArrayList<>();
        for (Bill b : parked)
            names.add(b.getName() + " #" + b.getBillID());
        new MaterialDialog.Builder(getPexesoActivity())
                .title(R.string.choose_bill)
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> {
                    Bill chosen = parked.get(which);
                    chosen.setParked(false);
                    AppStorage.BillHandler.update(chosen);
                    Bill empty = getmActualBill();
                    if (empty != null && empty.getBillID() != chosen.getBillID()) {
                        List<BillItem> lines = AppStorage.BillItemHandler.allNotPaidItemsByBill(empty.getBillID());
                        if (lines == null || lines.isEmpty())
                            AppStorage.BillHandler.deleteBill(empty);
                    }
                    setmActualBill(chosen);
                    refreshLeftPane();
                    redrawParkButton();
                })
                .show();
    }

    public void redrawParkButton() {
        getParkButton();
    }

    /**
     * Edit mode: removes the button (by its properties id) from this group's screen.
     */
    public void removeButton(int idOfButton) {
        if (mHierarchyOfButtons == null)
            return;
        for (PexesoButton button : mHierarchyOfButtons.getButtons()) {
            if (button.getStyle().getId() == idOfButton) {
                mHierarchyOfButtons.remove(button);
                try {
                    AppStorage.ScreenConfigHandler.deleteButtonProperties(button.getStyle());
                } catch (Exception e) {
                    App.log(e);
                }
                MyCache.ScreenConfigHandler.dropScreen(getScreenConfigId());
                break;
            }
        }
    }
}
