package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * The statistics menu (action 3): transaction journal (45), sales analysis (46), revenues (52),
 * reservations (85), the statistics settings (18) and reprints of the last bills and orders
 * (50, 51).
 */
public class AnalysisFragment extends PexesoBaseFragment {

    private static final int ID_BASE = -8000;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {
        add(entry(0, ColorPalette.LR_BLUE_DARK, App.getStr(R.string.transaction_journal), new Action(45)));
        add(entry(1, ColorPalette.LR_GREEN, App.getStr(R.string.statistics), new Action(46)));
        add(entry(2, ColorPalette.LR_CYAN, App.getStr(R.string.total_price), new Action(52)));
        add(entry(3, ColorPalette.ITEM_ORANGE_2, App.getStr(R.string.reservations), new Action(85)));
        add(entry(4, ColorPalette.LR_GRAY, App.getStr(R.string.statistics) + " \u2699", new Action(18).addToBundle("setting_stats", 1)));
        add(entry(5, ColorPalette.ORANGE, App.getStr(R.string.print_last_bill), new Action(50)));
        add(entry(6, ColorPalette.LR_BLUE_LIGHT, App.getStr(R.string.last_order), new Action(51)));
        PexesoButton back = PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(-12, 8), new Point(24, 4));
        back.getStyle().setId(ID_BASE - 99);
        add(back);
    }

    private PexesoButton entry(int index, ColorPalette color, String text, Action action) {
        PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), color, new Point(-12 + (index % 4) * 6, -8 + (index / 4) * 6),
                new Point(6, 6), -1, text, action);
        b.getStyle().setId(ID_BASE - index);
        return b;
    }

    @Override
    protected void loadCenter() {
    }
}
