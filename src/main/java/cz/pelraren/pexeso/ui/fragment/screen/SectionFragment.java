package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * The gastro main screen: one tab per section (room) along the top and, below, the tables (open
 * bills) of the chosen section, shown by a BillFragment. Beside the tabs: a new table (action 8)
 * and the further functions (action 7).
 */
public class SectionFragment extends PexesoBaseFragment {

    /** Index of the shown section in the list of sections; kept while the app runs. */
    public static int mActualPosition = 0;

    /** The section screen on display, for the static redraws. */
    private static SectionFragment sShown;

    private static final int TAB_HEIGHT = 3;
    private static final int TAB_WIDTH = 6;
    private static final int TAB_ID_BASE = -1000;

    private final int mContainerId = View.generateViewId();
    private BillFragment mBillFragment;
    private ScrollView mBillsScroll;
    private int mCurrentlyLockedBillId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup canvas = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        withoutCentralPanel();
        FrameLayout bills = new FrameLayout(inflater.getContext());
        bills.setId(mContainerId);
        // more tables than the pane holds scroll
        mBillsScroll = new ScrollView(inflater.getContext());
        mBillsScroll.addView(bills, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = (TAB_HEIGHT + 1) * Coordinator.i().getRaster().y;
        canvas.addView(mBillsScroll, lp);
        return canvas;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sShown = this;
        // in a narrow portrait window its tabs and tables need the whole width: the bill pane goes
        android.content.res.Configuration window = getResources().getConfiguration();
        if (window.screenWidthDp < Math.min(600, window.screenHeightDp) && getLeftPaneFragment() != null)
            getLeftPaneFragment().setVisible(false);
        // the login screen hid the Dáme jídlo orders button; the tables screen shows it again
        if (PrefUtils.isDJUsed())
            PexesoActivity.djButtonVisibilitysVisibility(true);
        showSection(mActualPosition);
        view.post(this::placeRightButtons);
    }

    /** The new-table and further-functions buttons go to the right edge of the pane. */
    private void placeRightButtons() {
        if (mHierarchyOfButtons == null || getView() == null || getView().getWidth() == 0)
            return;
        int raster = Coordinator.i().getRaster().x;
        int paneCells = getView().getWidth() / raster;
        int width = tabWidth(paneCells);
        for (PexesoButton button : mHierarchyOfButtons.getButtons()) {
            int id = button.getStyle().getId();
            if (id == TAB_ID_BASE - 100)
                button.setX((paneCells - 2 * width) * raster);
            else if (id == TAB_ID_BASE - 101)
                button.setX((paneCells - width) * raster);
        }
    }

    /** The tabs, the new table and the further functions share the top row: narrower where it is narrow. */
    private static int tabWidth(int rowCells) {
        return Math.max(1, Math.min(TAB_WIDTH, rowCells / (sections().size() + 2)));
    }

    @Override
    public void onDestroyView() {
        if (sShown == this)
            sShown = null;
        super.onDestroyView();
    }

    private static List<Section> sections() {
        List<Section> sections = AppCache.SectionHandler.getAll();
        return sections == null ? new ArrayList<Section>() : sections;
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    /**
     * The section tabs plus the new-table and further-functions buttons, in the top row.
     */
    @Override
    protected void loadDefaults() {
        Point center = Coordinator.i().getCenter();
        List<Section> sections = sections();
        if (mActualPosition >= sections.size())
            mActualPosition = 0;
        int width = tabWidth(2 * center.x);
        if (mBillsScroll != null) {
            // below the tabs, on the grid the screen is laid on now
            ((ViewGroup.MarginLayoutParams) mBillsScroll.getLayoutParams()).topMargin = (TAB_HEIGHT + 1) * Coordinator.i().getRaster().y;
            mBillsScroll.requestLayout();
        }
        for (int i = 0; i < sections.size(); i++) {
            final int position = i;
            Section section = sections.get(i);
            PexesoButton tab = PexesoButtonFactory.newRawButton(getPexesoActivity(),
                    i == mActualPosition ? ColorPalette.LR_BLUE_DARK : ColorPalette.LR_GRAY,
                    new Point(-center.x + i * width, -center.y), new Point(width, TAB_HEIGHT), -1,
                    section.getName(), ActionFactory.noAction());
            tab.getStyle().setId(TAB_ID_BASE - i);
            tab.setOnClickListener(v -> showSection(position));
            add(tab);
        }
        int sectionId = currentSectionId();
        PexesoButton newBill = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.GREEN,
                new Point(center.x - 2 * width, -center.y), new Point(width, TAB_HEIGHT), -1,
                "+", new Action(8).addToBundle("section_id", sectionId));
        newBill.getStyle().setId(TAB_ID_BASE - 100);
        add(newBill);
        PexesoButton more = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.LR_PURPLE,
                new Point(center.x - width, -center.y), new Point(width, TAB_HEIGHT), -1,
                "\u2026", new Action(7));
        more.getStyle().setId(TAB_ID_BASE - 101);
        add(more);
    }

    @Override
    protected void loadCenter() {
    }

    /** Id of the shown section, -1 when there is none. */
    static int currentSectionId() {
        List<Section> sections = sections();
        if (sections.isEmpty())
            return -1;
        if (mActualPosition >= sections.size())
            mActualPosition = 0;
        return sections.get(mActualPosition).getId();
    }

    /**
     * Shows the tables of the section at position and marks its tab.
     */
    private void showSection(int position) {
        boolean changed = position != mActualPosition;
        mActualPosition = position;
        if (changed) {
            redraw();
            placeRightButtons();
        }
        if (!isAdded())
            return;
        mBillFragment = BillFragment.newInstance(currentSectionId());
        getChildFragmentManager().beginTransaction().replace(mContainerId, mBillFragment).commitAllowingStateLoss();
        setTopBar(position);
    }

    /**
     * Top bar: the logged user and the name of the section at position.
     */
    public void setTopBar(int position) {
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity == null)
            return;
        List<Section> sections = sections();
        String section = position >= 0 && position < sections.size() ? sections.get(position).getName() : "";
        User user = PrefUtils.getLoggedUser();
        activity.setTopBar(user != null ? user.getName() : "", section, "");
    }

    public BillFragment getBillsFragment() {
        return mBillFragment;
    }

    /** The bill this screen holds locked on the MC server, -1 for none. */
    public int getCurrentlyLockedBillId() {
        return mCurrentlyLockedBillId;
    }

    public void setCurrentlyLockedBillId(int billId) {
        mCurrentlyLockedBillId = billId;
    }

    // ------------------------------------------------------------------ redraws from elsewhere

    /**
     * The table of the bill changed (items, sum, sub-bills): its section screen is built again and
     * shown if it is the one on display.
     */
    public static void redrawNew(Bill bill) {
        if (bill == null) {
            redrawNewJac();
            return;
        }
        MyCache.ScreenConfigHandler.dropScreen(MyCache.SECTION_SCREEN_OFFSET + bill.getSectionID());
        redrawShown();
    }

    public static void redrawNew(int billId) {
        redrawNew(AppCache.BillHandler.getBill(billId));
    }

    /** A JAC guest changed the bill (order, payment, authorisation). */
    public static void redrawNewJAC(Bill bill) {
        redrawNew(bill);
    }

    /** The JAC state of some tables changed: the shown section is built again. */
    public static void redrawNewJac() {
        int sectionId = currentSectionId();
        if (sectionId != -1)
            MyCache.ScreenConfigHandler.dropScreen(MyCache.SECTION_SCREEN_OFFSET + sectionId);
        redrawShown();
    }

    public static void redrawNewJac(int billId) {
        redrawNew(billId);
    }

    private static void redrawShown() {
        final SectionFragment shown = sShown;
        if (shown == null || shown.getActivity() == null)
            return;
        shown.getActivity().runOnUiThread(() -> {
            if (shown.mBillFragment != null && shown.mBillFragment.isAdded())
                shown.mBillFragment.redraw();
        });
    }

    static SectionFragment getShown() {
        return sShown;
    }
}
