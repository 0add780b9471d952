package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * The tables (open bills) of one section, as buttons from the section's cached screen
 * (MyCache, 10000 + section id). A tap opens the bill (action 2), a long tap edits it (action 8
 * with button_id_in_edit). Buttons without a stored place are laid out in rows.
 */
public class BillFragment extends PexesoBaseFragment {

    private static final String ARG_SECTION = "section_id";
    private int mSectionId = -1;

    public BillFragment() {
        super();
    }

    static BillFragment newInstance(int sectionId) {
        BillFragment fragment = new BillFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION, sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = getArguments() != null ? getArguments().getInt(ARG_SECTION, -1) : SectionFragment.currentSectionId();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
        arrange();
        view.post(this::arrange);
        // the bill pane beside the section may change its width while the tables are shown or
        // covered by another screen: their rows follow
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol)
                v.post(this::arrange);
        });
    }

    public int getSectionId() {
        return mSectionId;
    }

    @Override
    protected int getScreenConfigId() {
        return mSectionId < 0 ? -1 : MyCache.SECTION_SCREEN_OFFSET + mSectionId;
    }

    @Override
    protected void loadDefaults() {
    }

    @Override
    protected void loadCenter() {
    }

    /** Adds a table button (a bill created while the screen is shown). */
    @Override
    public void add(PexesoButton button) {
        super.add(button);
        if (mHierarchyOfButtons != null)
            arrange();
    }

    @Override
    public void redraw() {
        super.redraw();
        arrange();
    }

    /**
     * Puts the buttons without a stored place in rows from the top left, and gives every table
     * button its edit long-tap.
     */
    private void arrange() {
        if (mHierarchyOfButtons == null || getView() == null)
            return;
        List<PexesoButton> buttons = mHierarchyOfButtons.getButtons();
        Point raster = Coordinator.i().getRaster();
        int widthCells = Math.max(1, getView().getWidth() > 0 ? getView().getWidth() / raster.x : Coordinator.getSizeOfScreen2().x / raster.x);
        int x = 0, y = 0, rowHeight = 0;
        for (final PexesoButton button : buttons) {
            PexesoButtonProperties style = button.getStyle();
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
                // as tall as its rows, so that the section screen scrolls to the last ones
                getView().setMinimumHeight((y + rowHeight) * raster.y);
            }
            if (style.getButtonVisualType() == PexesoButtonProperties.BILL) {
                // while lines are being moved (transfer mode) a tap picks the target table
                button.setOnClickListener(v -> {
                    if (LeftPaneFragment.sIsInTransferMode)
                        PexesoActivity.getRunningInstance().processAction(new Action(35).addToBundle("bill_id_to_transfer", style.getDescribingPropertyId()));
                    else
                        PexesoActivity.getRunningInstance().processAction(button);
                });
                button.setOnLongClickListener(v -> {
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    if (activity != null) {
                        activity.processAction(new Action(8)
                                .addToBundle("button_id_in_edit", style.getId())
                                .addToBundle("bill_id", style.getDescribingPropertyId()));
                    }
                    return true;
                });
            }
        }
    }

    // ------------------------------------------------------------------ new tables

    /**
     * Creates the table from the new-bill screen's action (number_of_bill, temp_account,
     * section_id) and shows its button.
     */
    public static void addNewBillButtonStat(Action action) {
        addNewBillButtonStatNew(action);
    }

    public static Bill addNewBillButtonStatNew(Action action) {
        int sectionId = action.getInt("section_id", SectionFragment.currentSectionId());
        String name = action.getString("number_of_bill", "");
        boolean permanent = action.getBoolean("temp_account");
        return addNewBillButtonStatNew(sectionId, name, permanent, null, false);
    }

    /**
     * Creates an open bill in the section with its table button (stored), and shows it when the
     * section is on display.
     *
     * @param guid     the JAC guest's id, null for an ordinary table
     * @param personal a waiter's personal bill
     */
    public static Bill addNewBillButtonStatNew(int sectionId, String name, boolean permanent, String guid, boolean personal) {
        WorkShift shift = BillingUtils.getWorkShiftLast();
        Bill bill = new Bill.Builder().name(name).sectionID(sectionId).appType(PrefUtils.getAppType())
                .permanent(permanent).workShiftID(shift != null ? shift.getId() : 0).build();
        if (guid != null)
            bill.setGUID(guid);
        bill.setPersonal(personal);
        if (PrefUtils.getLoggedUser() != null)
            bill.setUserId(PrefUtils.getLoggedUser().getId());
        bill = AppStorage.BillHandler.create(bill);
        if (bill == null) {
            App.logE("BillFragment: bill not created");
            return null;
        }
        try {
            PexesoButtonProperties props = AppCache.ScreenConfigHandler.createButtonProperties(PexesoButtonFactory.newBillButtonProps(bill), bill);
            bill.setButtonPropertiesId(props.getId());
            AppStorage.BillHandler.update(bill);
        } catch (Exception e) {
            App.log(e);
        }
        AppCache.BillHandler.add(bill);
        SectionFragment.redrawNew(bill);
        return bill;
    }
}
