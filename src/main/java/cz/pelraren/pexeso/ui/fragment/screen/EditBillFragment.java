package cz.pelraren.pexeso.ui.fragment.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * Edit-UI screen of a table (long tap on a table, action 8 with button_id_in_edit): its name
 * (typed in the top bar's field), colour, size and image; delete (action 12) removes an empty
 * table.
 */
public class EditBillFragment extends ButtonEditScreen {

    private Bill mBill;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int billId = getArguments() != null ? getArguments().getInt("bill_id", -1) : -1;
        if (billId == -1 && mProps != null)
            billId = mProps.getDescribingPropertyId();
        mBill = billId == -1 ? null : AppStorage.BillHandler.getBill(billId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText name = nameField();
        if (name != null && mBill != null) {
            name.setText(mBill.getName());
            name.setVisibility(View.VISIBLE);
        }
    }

    private EditText nameField() {
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        return activity == null ? null : activity.getTopBarEditText();
    }

    @Override
    protected void beforeStore(PexesoButtonProperties props) {
        EditText field = nameField();
        String name = field == null || field.getText() == null ? "" : field.getText().toString().trim();
        if (mBill != null && !name.isEmpty() && !name.equals(mBill.getName())) {
            mBill.setName(name);
            AppStorage.BillHandler.update(mBill);
            AppCache.BillHandler.update(mBill);
            props.setText(name);
        }
        if (field != null)
            field.setVisibility(View.GONE);
    }

    /**
     * Deletes the table with its button, unless lines are still open on it.
     */
    public void removeBill() {
        if (mBill == null)
            return;
        List<BillItem> open = AppStorage.BillItemHandler.allNotPaidItemsByBill(mBill.getBillID());
        if (open != null && !open.isEmpty()) {
            Toast.makeText(App.getContext(), R.string.error_this_bill_is_currently_in_use, Toast.LENGTH_LONG).show();
            return;
        }
        if (mProps != null)
            AppStorage.ScreenConfigHandler.deleteButtonProperties(mProps);
        AppStorage.BillHandler.deleteBill(mBill);
        MyCache.ScreenConfigHandler.dropScreen(MyCache.SECTION_SCREEN_OFFSET + mBill.getSectionID());
        EditText field = nameField();
        if (field != null)
            field.setVisibility(View.GONE);
        mBill = null;
        getPexesoActivity().onBackPressed();
    }
}
