package cz.pelraren.pexeso.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import cz.pelraren.pexeso.ui.activity.settings.storage.StorageInventoryItemActivity;

import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;

/**
 * The lines of a stock-taking: item, amount in stock and amount counted (blank while not
 * counted); a difference shows in red.
 */
public class StorageInventoryItemAdapter extends BaseAdapter {

    private final StorageInventoryItemActivity mActivity;
    private final List<InventuraItem> mItems;

    public StorageInventoryItemAdapter(StorageInventoryItemActivity activity, List<InventuraItem> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * The line at position; null past the last line (the fast count walks on until it gets null).
     */
    @Override
    public InventuraItem getItem(int position) {
        return position < getCount() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    /**
     * Position of the line of the storage item (its id), -1 when it has no line yet.
     */
    public int getItemPosition(int storageItemId) {
        for (int i = 0; i < getCount(); i++) {
            if (mItems.get(i).getIdItem() == storageItemId)
                return i;
        }
        return -1;
    }

    private static String amount(BigDecimal value) {
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = Math.round(10 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(17);
        InventuraItem item = getItem(position);
        row.setText(item.getName() + "\n" + amount(item.getAmountOld()) + "  \u2192  " + amount(item.getAmountReal()));
        boolean differs = item.getAmountReal() != null && item.getAmountOld() != null && item.getAmountReal().compareTo(item.getAmountOld()) != 0;
        row.setTextColor(differs ? Color.RED : Color.BLACK);
        return row;
    }
}
