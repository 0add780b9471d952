package cz.pelraren.pexeso.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import cz.pelraren.pexeso.core.client.storage.entity.JAC.AutorizationEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * The tables to seat an authorised JAC guest at: a tap hands the table with the guest's data to
 * PexesoActivity (OnItemClick).
 */
public class BillsAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface OnItemClick {
        void onItem(Bill bill, AutorizationEntity autorizationEntity, GeneralJACEntity generalJACEntity, MaterialDialog.Builder builder);
    }

    private final List<Bill> mBills;
    private final AutorizationEntity mAutorization;
    private final GeneralJACEntity mJacEntity;
    private final MaterialDialog.Builder mBuilder;

    public BillsAdapter(List<Bill> bills, AutorizationEntity autorization, GeneralJACEntity jacEntity, MaterialDialog.Builder builder) {
        mBills = bills;
        mAutorization = autorization;
        mJacEntity = jacEntity;
        mBuilder = builder;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        final Bill bill = mBills.get(position);
        holder.text.setText(bill.getName());
        holder.text.setOnClickListener(v -> {
            PexesoActivity activity = PexesoActivity.getRunningInstance();
            if (activity instanceof OnItemClick)
                ((OnItemClick) activity).onItem(bill, mAutorization, mJacEntity, mBuilder);
        });
    }

    @Override
    public int getItemCount() {
        return mBills == null ? 0 : mBills.size();
    }
}
