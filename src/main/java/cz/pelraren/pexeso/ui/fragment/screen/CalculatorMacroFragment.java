package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;

/**
 * Quick-items page of the calculator: one tile per stored macro (name and price). A tap puts one
 * piece of the macro on the open bill, the same line a scanned EAN gives.
 */
public class CalculatorMacroFragment extends Fragment {

    private final List<CalculatorMacro> mMacros = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(110));
        grid.setVerticalSpacing(dp(6));
        grid.setHorizontalSpacing(dp(6));
        grid.setPadding(dp(6), dp(6), dp(6), dp(6));
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mMacros.size();
            }

            @Override
            public Object getItem(int position) {
                return mMacros.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mMacros.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                CalculatorMacro macro = mMacros.get(position);
                tile.setGravity(Gravity.CENTER);
                tile.setMinHeight(dp(70));
                tile.setTextColor(Color.WHITE);
                tile.setBackgroundColor(macro.getColor() != 0 ? macro.getColor() : Color.DKGRAY);
                String note = macro.getNote() == null ? "" : macro.getNote();
                tile.setText(note + "\n" + (macro.isNegative() ? "-" : "") + BillingUtils.convert2(macro.getTotal()));
                return tile;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> addMacro(mMacros.get(position)));
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMacros.clear();
        mMacros.addAll(AppStorage.CalculatorMacroHandler.getAll());
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * One piece of the macro as a bill line, storno when the macro is negative or the sum is
     * switched to minus.
     */
    private void addMacro(CalculatorMacro macro) {
        CalculatorBillItems item = new CalculatorBillItems();
        item.setItem("1 x " + macro.getTotal());
        item.setIdVat(macro.getIdVat());
        item.setTotal(macro.getTotal());
        item.setIdItem(macro.getId());
        item.setIdBill(CalculatorFragment.getBill().getId());
        item.setStorno(CalculatorFragment.stornoActive);
        item.setNote(macro.getNote());
        if (macro.isNegative() || CalculatorFragment.stornoActive)
            item.setNegative(true);
        CalculatorFragment.addItem(item);
        Toast.makeText(App.getContext(), macro.getNote() == null ? App.getStr(R.string.ok) : macro.getNote(), Toast.LENGTH_SHORT).show();
    }

    private int dp(int value) {
        return Math.round(value * App.getContext().getResources().getDisplayMetrics().density);
    }
}
