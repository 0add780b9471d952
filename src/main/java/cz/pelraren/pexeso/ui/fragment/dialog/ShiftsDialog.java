package cz.pelraren.pexeso.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.ui.adapter.StornoCalDialogAdapter;

/**
 * Storno of a paid calculator bill: first the work shifts (newest first), then the paid bills of
 * the chosen shift. The chosen bill goes to the host activity (StornoCalDialogAdapter.OnItemClick),
 * which asks for confirmation and books the storno.
 */
public class ShiftsDialog extends DialogFragment implements StornoCalDialogAdapter.OnItemClick {

    public static final String TAG = "ShiftsDialog";

    private final SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    private TextView mTitle;
    private RecyclerView mList;

    public static ShiftsDialog newInstance() {
        return new ShiftsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(inflater.getContext());
        mTitle.setTextSize(20);
        root.addView(mTitle);
        mList = new RecyclerView(inflater.getContext());
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showShifts();
        return root;
    }

    private void showShifts() {
        mTitle.setText(R.string.storno);
        List<WorkShift> shifts = AppStorage.WorkShiftHandler.getAll();
        final List<WorkShift> newestFirst = shifts == null ? new ArrayList<WorkShift>() : new ArrayList<>(shifts);
        Collections.reverse(newestFirst);
        mList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(18);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final WorkShift shift = newestFirst.get(position);
                String start = shift.getStart() == null ? "" : mFormat.format(shift.getStart());
                String end = shift.getEnd() == null || WorkShift.DEFAULT_END_TIME.equals(shift.getEnd()) ? "\u2026" : mFormat.format(shift.getEnd());
                ((TextView) holder.itemView).setText("#" + shift.getId() + "  " + start + " \u2013 " + end);
                holder.itemView.setOnClickListener(v -> showBills(shift));
            }

            @Override
            public int getItemCount() {
                return newestFirst.size();
            }
        });
    }

    private void showBills(WorkShift shift) {
        mTitle.setText("#" + shift.getId());
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillByShiftId(shift.getId());
        List<CalculatorBill> newestFirst = bills == null ? new ArrayList<CalculatorBill>() : new ArrayList<>(bills);
        Collections.reverse(newestFirst);
        mList.setAdapter(new StornoCalDialogAdapter(newestFirst, this));
    }

    @Override
    public void onItem(CalculatorBill calculatorBill) {
        if (getActivity() instanceof StornoCalDialogAdapter.OnItemClick)
            ((StornoCalDialogAdapter.OnItemClick) getActivity()).onItem(calculatorBill);
        dismiss();
    }
}
