package cz.pelraren.pexeso.ui.fragment.screen;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * A new table: its name is typed into the top bar's text field; the section (action 42) and
 * whether the table stays after payment (permanent, action 39) are chosen with buttons. Confirm
 * (27) lets PexesoActivity create it through BillFragment.
 */
public class NewBillFragment extends PexesoBaseFragment {

    private static boolean sPermanent = false;
    private static int sSectionId = -1;

    private static final int ID_SECTION_BASE = -3000, ID_PERMANENT = -3100, ID_KEYBOARD = -3101, ID_CONFIRM = -3102, ID_BACK = -3103;

    public static boolean isNewBillIsPermanent() {
        return sPermanent;
    }

    public static int getCurrentSectionId() {
        return sSectionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPermanent = false;
        Bundle args = getArguments();
        sSectionId = args != null && args.containsKey("section_id") ? args.getInt("section_id") : SectionFragment.currentSectionId();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
        EditText name = nameField();
        if (name != null) {
            name.setText("");
            name.setVisibility(View.VISIBLE);
            getPexesoActivity().resolverTopBarColor();   // the typed name in the theme's top-bar colour
            getPexesoActivity().setTopBarVisible(true);
            getPexesoActivity().getTopPanelFragmentView().setVisibility(View.VISIBLE);
            name.requestFocus();
        }
    }

    private EditText nameField() {
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        return activity == null ? null : activity.getTopBarEditText();
    }

    private String typedName() {
        EditText name = nameField();
        return name == null || name.getText() == null ? "" : name.getText().toString().trim();
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {
        List<Section> sections = AppCache.SectionHandler.getAll();
        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                Section section = sections.get(i);
                PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(),
                        section.getId() == sSectionId ? ColorPalette.LR_BLUE_DARK : ColorPalette.LR_GRAY,
                        new Point(-12 + (i % 4) * 6, -8 + (i / 4) * 4), new Point(6, 4), -1, section.getName(),
                        new Action(42).addToBundle("section_id", section.getId()));
                b.getStyle().setId(ID_SECTION_BASE - i);
                add(b);
            }
        }
        PexesoButton permanent = PexesoButtonFactory.newRawButton(getPexesoActivity(), sPermanent ? ColorPalette.GREEN : ColorPalette.SOFT_GRAY,
                new Point(-12, 4), new Point(8, 4), -1, "\u221e", new Action(39));
        permanent.getStyle().setId(ID_PERMANENT);
        add(permanent);
        PexesoButton keyboard = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.LR_KEYBOARD, new Point(-4, 4), new Point(4, 4), -1,
                "\u2328", new Action(44));
        keyboard.getStyle().setId(ID_KEYBOARD);
        add(keyboard);
        PexesoButton confirm = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point(0, 4), new Point(8, 4));
        confirm.getStyle().setId(ID_CONFIRM);
        add(confirm);
        PexesoButton back = PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(8, 4), new Point(4, 4));
        back.getStyle().setId(ID_BACK);
        add(back);
    }

    @Override
    protected void loadCenter() {
    }

    /** The table stays after payment (toggle). */
    public void setPermanent() {
        sPermanent = !sPermanent;
        redraw();
    }

    public void setBillSectionId(Action action) {
        sSectionId = action.getInt("section_id", sSectionId);
        redraw();
    }

    public void openKeyBoard() {
        EditText name = nameField();
        if (name == null)
            return;
        name.setVisibility(View.VISIBLE);
        name.requestFocus();
        InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * As PexesoActivity asks it: true when a name has been typed (false shows the
     * "name is empty" error).
     */
    public boolean nameEmpty() {
        return !typedName().isEmpty();
    }

    /** No open table of the chosen section has the typed name. */
    public boolean nameAllowed() {
        String name = typedName();
        for (Bill bill : AppCache.BillHandler.allBills(sSectionId)) {
            if (bill.getIdEnclosedBill() <= 0 && name.equalsIgnoreCase(bill.getName()))
                return false;
        }
        return true;
    }
}
