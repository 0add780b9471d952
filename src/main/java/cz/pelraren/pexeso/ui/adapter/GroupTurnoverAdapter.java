package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;

/**
 * The turnover groups, one row (the given TextView layout) each: name and how many price-list
 * items count into it.
 */
public class GroupTurnoverAdapter extends ArrayAdapter<GroupTurnover> {

    private final int mLayout;

    public GroupTurnoverAdapter(Context context, int layout, List<GroupTurnover> groups) {
        super(context, layout, groups == null ? new ArrayList<GroupTurnover>() : groups);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        GroupTurnover group = getItem(position);
        if (row instanceof TextView && group != null) {
            List<?> items = AppStorage.PriceListItemHandler.getPLIByGroupTurnOver(group.getId());
            ((TextView) row).setText(group.getName() + (items == null ? "" : "  (" + items.size() + ")"));
        }
        return row;
    }
}
