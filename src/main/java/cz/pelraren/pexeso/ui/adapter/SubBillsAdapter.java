package cz.pelraren.pexeso.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * The bills of one table (sub-bills of JAC guests and the table's own): name, open sum, lock.
 * A tap opens the bill through PexesoActivity (OnItemClick; PexesoActivity holds the dialog).
 */
public class SubBillsAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface OnItemClick {
        void onItem(Bill bill, MaterialDialog dialog);
    }

    private final List<Bill> mBills;

    public SubBillsAdapter(List<Bill> bills) {
        mBills = bills;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        final Bill bill = mBills.get(position);
        holder.text.setText((bill.isLocked() ? "\uD83D\uDD12 " : "") + bill.getName() + "  " + BillingUtils.convert(BillingUtils.sumOfBill2(bill.getBillID())));
        holder.text.setOnClickListener(v -> {
            PexesoActivity activity = PexesoActivity.getRunningInstance();
            if (activity instanceof OnItemClick)
                ((OnItemClick) activity).onItem(bill, null);
        });
    }

    @Override
    public int getItemCount() {
        return mBills == null ? 0 : mBills.size();
    }
}
