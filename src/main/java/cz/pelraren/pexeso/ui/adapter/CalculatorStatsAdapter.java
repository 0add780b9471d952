package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;

/**
 * Calculator statistics list: one group row per bill (time, payment method, total; storno bills
 * marked), expanding to the bill's lines. The group position is the index into the list given,
 * which the activity's swipe actions rely on.
 */
public class CalculatorStatsAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<CalculatorBill> mBills;
    private final Map<Integer, List<CalculatorBillItems>> mItems = new HashMap<>();
    private final SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

    public CalculatorStatsAdapter(Context context, List<CalculatorBill> bills) {
        mContext = context;
        mBills = bills == null ? new ArrayList<CalculatorBill>() : bills;
    }

    /**
     * The bill's lines, read once when the row is first expanded.
     */
    private List<CalculatorBillItems> items(int groupPosition) {
        CalculatorBill bill = mBills.get(groupPosition);
        List<CalculatorBillItems> items = mItems.get(bill.getId());
        if (items == null) {
            items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
            if (items == null)
                items = new ArrayList<>();
            mItems.put(bill.getId(), items);
        }
        return items;
    }

    @Override
    public int getGroupCount() {
        return mBills.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items(groupPosition).size();
    }

    @Override
    public CalculatorBill getGroup(int groupPosition) {
        return mBills.get(groupPosition);
    }

    @Override
    public CalculatorBillItems getChild(int groupPosition, int childPosition) {
        return items(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mBills.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private TextView row(View convertView, int leftPadDp, float textSize) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);
        text.setPadding(Math.round(leftPadDp * density), pad, pad, pad);
        text.setTextSize(textSize);
        return text;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CalculatorBill bill = mBills.get(groupPosition);
        TextView text = row(convertView, 40, 18);
        StringBuilder sb = new StringBuilder();
        sb.append('#').append(bill.getId()).append("  ");
        if (bill.getmDateCreated() != null)
            sb.append(mFormat.format(bill.getmDateCreated())).append("  ");
        if (bill.getPaymentMethod() != null)
            sb.append(bill.getPaymentMethod().toString()).append("  ");
        sb.append(BillingUtils.convert2(bill.getTotalSum()));
        if (bill.isStorno())
            sb.append("  (").append(mContext.getString(R.string.storno)).append(')');
        text.setText(sb.toString());
        text.setTextColor(bill.isStorno() ? Color.RED : Color.BLACK);
        return text;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CalculatorBillItems item = getChild(groupPosition, childPosition);
        TextView text = row(convertView, 56, 15);
        String note = item.getNote() == null || item.getNote().isEmpty() ? "" : "  " + item.getNote();
        text.setText(item.getItem() + note + "  =  " + BillingUtils.convert2(item.getTotal()));
        text.setTextColor(item.isStorno() || item.isNegative() ? Color.RED : Color.DKGRAY);
        return text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
