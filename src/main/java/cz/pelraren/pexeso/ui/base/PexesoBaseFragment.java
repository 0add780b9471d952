package cz.pelraren.pexeso.ui.base;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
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

    /** The cells this screen's fixed buttons took at its last fit, relative to the centre. */
    private Rect mCells;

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
        // the screen is shown: the overlay the login or logout put up ("Přihlašování…") goes
        PexesoActivity.getMat();
        if (isScreen()) {
            // a screen added over another hides it (its canvas would show through and take taps)
            for (Fragment other : getParentFragmentManager().getFragments()) {
                if (other != this && other instanceof PexesoBaseFragment && ((PexesoBaseFragment) other).isScreen() && other.getView() != null) {
                    other.getView().setVisibility(View.INVISIBLE);
                }
            }
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                if (r - l != or - ol || b - t != ob - ot) {
                    v.post(this::fit);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (isScreen()) {
            // the screen under this one shows again, on its own grid
            PexesoBaseFragment under = null;
            for (Fragment other : getParentFragmentManager().getFragments()) {
                if (other != this && other instanceof PexesoBaseFragment && ((PexesoBaseFragment) other).isScreen() && other.getView() != null) {
                    under = (PexesoBaseFragment) other;
                }
            }
            if (under != null) {
                // it shows again without being created: the loading overlay put up on leaving this one goes
                PexesoActivity.getMat();
                under.getView().setVisibility(View.VISIBLE);
                under.layGrid();
                under.fit();
            }
        }
        super.onDestroyView();
    }

    /** A screen of the right pane (not a part of one or a dialog pane). */
    private boolean isScreen() {
        return getId() == R.id.rightPaneFragment;
    }

    /**
     * Lays this screen's grid: its canvas and the cells its fixed buttons took at its last fit.
     * True when the grid changed.
     */
    private boolean layGrid() {
        View canvas = getView();
        return isScreen() && canvas != null && canvas.getWidth() > 0 && Coordinator.fit(canvas.getWidth(), canvas.getHeight(), mCells);
    }

    /**
     * Lays the grid on this screen's canvas so that its fixed buttons are inside it (see
     * Coordinator.fit), building the buttons again when the grid changed; then a logo that a
     * control would cover moves beside them.
     */
    private void fit() {
        View canvas = getView();
        if (canvas == null || mHierarchyOfButtons == null || canvas.getWidth() == 0) {
            return;
        }
        for (int round = 0; round < 3; round++) {
            // the sections screen lays its tabs across any grid and its tables scroll below them:
            // they neither shrink the grid nor put the bill pane below
            mCells = this instanceof SectionFragment ? new Rect() : cells(true);
            if (isScreen() && canvas.getVisibility() == View.VISIBLE && getActivity() instanceof PexesoActivity && getLeftPaneFragment() != null) {
                getLeftPaneFragment().placeFor(mCells);
            }
            if (!layGrid()) {
                break;
            }
            redraw();
        }
        Rect controls = cells(true);
        int cell = Coordinator.i().getRaster().x;
        Point origin = Coordinator.i().getOrigin();
        if (controls.isEmpty()) {
            return;
        }
        controls.set(origin.x + controls.left * cell, origin.y + controls.top * cell, origin.x + controls.right * cell, origin.y + controls.bottom * cell);
        for (PexesoButton logo : mHierarchyOfButtons.getButtons()) {
            if (logo.getStyle().getButtonVisualType() != PexesoButtonProperties.LOGO || logo.getVisibility() != View.VISIBLE) {
                continue;
            }
            Rect place = new Rect((int) logo.getX(), (int) logo.getY(), (int) logo.getX() + logo.getStyle().getWidth(), (int) logo.getY() + logo.getStyle().getHeight());
            if (!Rect.intersects(place, controls) && place.left >= 0 && place.top >= 0 && place.right <= canvas.getWidth() && place.bottom <= canvas.getHeight()) {
                continue;
            }
            // the largest copy of its shape that fits the free band below, left or right of them
            Rect[] bands = {new Rect(0, controls.bottom, canvas.getWidth(), canvas.getHeight()),
                    new Rect(0, 0, controls.left, canvas.getHeight()), new Rect(controls.right, 0, canvas.getWidth(), canvas.getHeight())};
            Rect best = null;
            for (Rect band : bands) {
                float scale = Math.min(band.width() / (float) place.width(), band.height() / (float) place.height());
                Rect fitted = new Rect(0, 0, (int) (place.width() * scale), (int) (place.height() * scale));
                fitted.offset(band.centerX() - fitted.centerX(), band.centerY() - fitted.centerY());
                if (best == null || fitted.width() > best.width()) {
                    best = fitted;
                }
            }
            ViewGroup.LayoutParams lp = logo.getLayoutParams();
            lp.width = best.width();
            lp.height = best.height();
            logo.setLayoutParams(lp);
            logo.setX(best.left);
            logo.setY(best.top);
        }
    }

    /** The cells the fixed buttons take (without a logo when controlsOnly), relative to the centre. */
    private Rect cells(boolean controlsOnly) {
        Rect cells = new Rect();
        for (PexesoButton button : mHierarchyOfButtons.getButtons()) {
            PexesoButtonProperties style = button.getStyle();
            Point coords = style.getCoords();
            if (coords == null || Coordinator.AUTO_COORDS.equals(coords.x, coords.y) || style.getSize() == null
                    || button.getVisibility() == View.GONE || (controlsOnly && style.getButtonVisualType() == PexesoButtonProperties.LOGO)) {
                continue;
            }
            int x = style.getX() / Coordinator.i().getRaster().x, y = style.getY() / Coordinator.i().getRaster().y;
            cells.union(new Rect(x, y, x + style.getSize().x, y + style.getSize().y));
        }
        return cells;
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
        // built on this screen's own grid, also while another screen (and its grid) is over it
        Object[] shown = Coordinator.getGrid();
        layGrid();
        loadButtons();
        Coordinator.setGrid(shown);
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
