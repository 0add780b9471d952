package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * A note for the last ordered line (action 21 on the orders screen): the stored notes as buttons
 * (action 4 adds the note's text); the text collected shows in the top bar. Confirm (27) lets
 * PexesoActivity attach it through the left pane, delete (12) clears it.
 */
public class NotesFragment extends PexesoBaseFragment {

    private static final int ID_NOTE_BASE = -5000, ID_CLEAR = -5100, ID_CONFIRM = -5101, ID_BACK = -5102;

    private final StringBuilder mNote = new StringBuilder();
    private int mBillItemId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getmActualBill() != null) {
            List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(getmActualBill().getBillID());
            if (items != null && !items.isEmpty())
                mBillItemId = items.get(items.size() - 1).getBillItemID();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
        show();
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {
        List<Note> notes = AppStorage.NoteHandler.getNotes();
        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.ITEM_LAVENDER_3,
                        new Point(-15 + (i % 5) * 6, -12 + (i / 5) * 4), new Point(6, 4), -1, note.getNote(),
                        new Action(4).addToBundle("note", note.getNote()));
                b.getStyle().setId(ID_NOTE_BASE - i);
                add(b);
            }
        }
        PexesoButton clear = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.RED, new Point(-15, 8), new Point(4, 4), -1,
                "C", new Action(12));
        clear.getStyle().setId(ID_CLEAR);
        add(clear);
        PexesoButton confirm = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point(-11, 8), new Point(8, 4));
        confirm.getStyle().setId(ID_CONFIRM);
        add(confirm);
        PexesoButton back = PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(-3, 8), new Point(4, 4));
        back.getStyle().setId(ID_BACK);
        add(back);
    }

    @Override
    protected void loadCenter() {
    }

    /** Appends the note of the action ("note"). */
    public void addNote(Action action) {
        String text = action.getString("note", "");
        if (text.isEmpty())
            return;
        if (mNote.length() > 0)
            mNote.append(", ");
        mNote.append(text);
        show();
    }

    public void clearNotesView() {
        mNote.setLength(0);
        show();
    }

    private void show() {
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity != null)
            activity.setTextToInput(mNote.toString());
    }

    public String getNote() {
        return mNote.toString();
    }

    /** The line the note is for: the last line of the actual bill, -1 for none. */
    public int getBillItemId() {
        return mBillItemId;
    }
}
