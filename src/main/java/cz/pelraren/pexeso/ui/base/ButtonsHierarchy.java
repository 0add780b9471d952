package cz.pelraren.pexeso.ui.base;

import android.view.ViewGroup;

import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons one POS screen shows on its canvas. Buttons with an id of their own (the screens
 * give their special buttons negative ids, stored buttons have their row id) exist once: adding
 * or updating a button with the same id replaces the old one.
 */
public class ButtonsHierarchy {

    /** Payment-method buttons that open the confirm screen (card, cash, meal tickets). */
    private static final int[] PAY_METHOD_TYPES = {23, 24, 30};
    /** Buttons that pay at once (final payment). */
    private static final int FINAL_PAY_TYPE = 28;

    private final ViewGroup mCanvas;
    private final List<PexesoButton> mButtons = new ArrayList<>();

    public ButtonsHierarchy(ViewGroup canvas) {
        mCanvas = canvas;
    }

    public List<PexesoButton> getButtons() {
        return new ArrayList<>(mButtons);
    }

    public void add(PexesoButton button) {
        if (button == null) {
            return;
        }
        int index = indexOfId(button.getId());
        if (index >= 0) {
            replace(index, button);
            return;
        }
        mButtons.add(button);
        attach(button);
    }

    public void addAll(List<PexesoButton> buttons) {
        if (buttons == null) {
            return;
        }
        for (PexesoButton button : buttons) {
            add(button);
        }
    }

    /**
     * Puts a newly built button in place of the one with the same id, or adds it.
     */
    public void update(PexesoButton button) {
        add(button);
    }

    /**
     * Shows the changed style of a button already on the canvas; a new button object takes the
     * place of the one with its id.
     */
    public void update2(PexesoButton button) {
        if (button == null) {
            return;
        }
        if (mButtons.contains(button)) {
            button.redraw();
        } else {
            add(button);
        }
    }

    /**
     * Shows the sum still to pay and its colour on the payment-method buttons.
     */
    public void update3(String sum, ColorPalette color) {
        for (PexesoButton button : mButtons) {
            Action action = button.getStyle().getAction();
            if (action != null && isPayMethod(action.getType())) {
                show(button, sum, color);
            }
        }
    }

    /**
     * Shows the sum still to pay and its colour on the buttons that pay at once.
     */
    public void update4(String sum, ColorPalette color) {
        for (PexesoButton button : mButtons) {
            Action action = button.getStyle().getAction();
            if (action != null && action.getType() == FINAL_PAY_TYPE) {
                show(button, sum, color);
            }
        }
    }

    public void remove(PexesoButton button) {
        if (mButtons.remove(button)) {
            mCanvas.removeView(button);
        }
    }

    public void removeAll() {
        for (PexesoButton button : mButtons) {
            mCanvas.removeView(button);
        }
        mButtons.clear();
    }

    /**
     * Lays every button out again, e.g. after the raster size changed.
     */
    public void redraw() {
        for (PexesoButton button : mButtons) {
            button.redraw();
        }
    }

    private static boolean isPayMethod(int type) {
        for (int t : PAY_METHOD_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private static void show(PexesoButton button, String sum, ColorPalette color) {
        PexesoButtonProperties style = button.getStyle();
        style.setDescription(sum);
        style.setBackgroundColor(color);
        button.redraw();
    }

    private int indexOfId(int id) {
        if (id == 0) {
            return -1;
        }
        for (int i = 0; i < mButtons.size(); i++) {
            if (mButtons.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void replace(int index, PexesoButton button) {
        PexesoButton old = mButtons.get(index);
        if (old == button) {
            button.redraw();
            return;
        }
        mCanvas.removeView(old);
        mButtons.set(index, button);
        attach(button);
    }

    private void attach(PexesoButton button) {
        if (button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        mCanvas.addView(button);
        button.redraw();
    }
}
