package cz.pelraren.pexeso.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;

/**
 * Paid calculator bills to pick one for storno: time and total per row. A tap hands the bill to
 * the listener (CalculatorActivity.onItem).
 */
public class StornoCalDialogAdapter extends RecyclerView.Adapter<StornoCalDialogAdapter.Holder> {

    public interface OnItemClick {
        void onItem(CalculatorBill calculatorBill);
    }

    private final List<CalculatorBill> mBills;
    private final OnItemClick mListener;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

    public StornoCalDialogAdapter(List<CalculatorBill> bills, OnItemClick listener) {
        mBills = bills;
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(18);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CalculatorBill bill = mBills.get(position);
        String time = bill.getmDateCreated() == null ? "" : mFormat.format(bill.getmDateCreated());
        holder.text.setText("#" + bill.getId() + "  " + time + "  " + BillingUtils.convert2(bill.getTotalSum()));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItem(bill);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBills == null ? 0 : mBills.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
