package cz.pelraren.pexeso.ui.base;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.center.CenterPanel;

import java.util.List;

/**
 * A screen of the right pane of PexesoActivity: a canvas of PexesoButtons laid on the grid.
 * The buttons come from three places, in this order once the view exists: the stored buttons of
 * the screen's configuration (getScreenConfigId, -1 for none), the screen's fixed buttons
 * (loadDefaults) and its central panel (loadCenter, left out after withoutCentralPanel).
 */
public abstract class PexesoBaseFragment extends Fragment {

    /**
     * The bill the POS screens work on; shared by all screens.
     */
    protected static Bill mActualBill;

    /**
     * The action that opened the current bill (PexesoActivity sets it).
     */
    public static Action billAction;

    protected ButtonsHierarchy mHierarchyOfButtons;

    private boolean mWithCentralPanel = true;

    public static Bill getmActualBill() {
        return mActualBill;
    }

    public static void setmActualBill(Bill bill) {
        mActualBill = bill;
    }

    /**
     * Id of the stored screen configuration whose buttons this screen shows, -1 for none.
     */
    protected abstract int getScreenConfigId();

    /**
     * Adds the buttons of the central panel (placed relative to CenterPanel.mCoords).
     */
    protected abstract void loadCenter();

    /**
     * Adds the screen's fixed buttons.
     */
    protected abstract void loadDefaults();

    /**
     * The canvas of the buttons. Subclasses inflate their own layout into it or beside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout canvas = new FrameLayout(inflater.getContext());
        canvas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        canvas.setClipChildren(false);
        mHierarchyOfButtons = new ButtonsHierarchy(canvas);
        return canvas;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadButtons();
    }

    /**
     * Builds the buttons again from scratch.
     */
    public void redraw() {
        if (mHierarchyOfButtons == null) {
            return;
        }
        mHierarchyOfButtons.removeAll();
        // from the database, so a button of a bill added meanwhile (e.g. by an MC event) stays
        MyCache.ScreenConfigHandler.dropScreen(getScreenConfigId());
        loadButtons();
    }

    private void loadButtons() {
        int screenId = getScreenConfigId();
        if (screenId >= 0) {
            ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(screenId);
            if (screen != null && screen.getButtonList() != null) {
                addAll(screen.getButtonList());
            }
        }
        loadDefaults();
        if (mWithCentralPanel) {
            CenterPanel.mCoords = new Point(0, 0);
            loadCenter();
        }
    }

    /**
     * This screen has no central panel: loadCenter is not called.
     */
    protected void withoutCentralPanel() {
        mWithCentralPanel = false;
    }

    protected void add(PexesoButton button) {
        if (mHierarchyOfButtons != null) {
            mHierarchyOfButtons.add(button);
        } else {
            App.logE("PexesoBaseFragment", "button added before the view exists: " + getClass().getSimpleName());
        }
    }

    protected void addAll(List<PexesoButton> buttons) {
        if (buttons == null) {
            return;
        }
        for (PexesoButton button : buttons) {
            add(button);
        }
    }

    /**
     * Back pressed while this screen is shown; screens that lead elsewhere override it.
     */
    public void onBackPressed() {
    }

    /**
     * Id of the actual bill, -1 when there is none.
     */
    public int getActualBillId() {
        return mActualBill != null ? mActualBill.getBillID() : -1;
    }

    /**
     * The host activity; before the screen is attached, the running PexesoActivity.
     */
    public PexesoActivity getPexesoActivity() {
        if (getActivity() instanceof PexesoActivity) {
            return (PexesoActivity) getActivity();
        }
        return PexesoActivity.getRunningInstance();
    }

    public LeftPaneFragment getLeftPaneFragment() {
        return getPexesoActivity().getLeftPaneFragment();
    }

    public boolean isGastro() {
        return PrefUtils.isGastro();
    }

    public boolean isMC() {
        return PrefUtils.isMC();
    }

    public boolean isShop() {
        return PrefUtils.isShop();
    }

    public boolean isPersonal() {
        return PrefUtils.isPersonal();
    }
}
