package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.List;

import cz.pelraren.pexeso.ui.view.button.PexesoButton;

/**
 * The further-functions grid: each cell (the row layout) holds one PexesoButton, as wide as a
 * column and square.
 */
public class NextFunkctionAdapter extends ArrayAdapter<PexesoButton> {

    private final int mLayout;
    private final int mColumns;

    public NextFunkctionAdapter(Context context, int layout, List<PexesoButton> buttons, int columns) {
        super(context, layout, buttons);
        mLayout = layout;
        mColumns = Math.max(1, columns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup cell = convertView instanceof ViewGroup ? (ViewGroup) convertView
                : (ViewGroup) LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        cell.removeAllViews();
        PexesoButton button = getItem(position);
        if (button == null)
            return cell;
        if (button.getParent() instanceof ViewGroup)
            ((ViewGroup) button.getParent()).removeView(button);
        int columns = parent instanceof GridView && ((GridView) parent).getNumColumns() > 0 ? ((GridView) parent).getNumColumns() : mColumns;
        int side = parent.getWidth() > 0 ? parent.getWidth() / columns : ViewGroup.LayoutParams.WRAP_CONTENT;
        android.graphics.Rect seen = new android.graphics.Rect();
        if (side > 0 && parent.getLocalVisibleRect(seen) && seen.height() > 0) {
            // whole rows fill the grid's shown height, lower where the rows would be cut; the rest scroll
            int rows = Math.min((getCount() + columns - 1) / columns, (seen.height() + side - 1) / side);
            side = Math.min(side, seen.height() / Math.max(1, rows));
        }
        button.setX(0);
        button.setY(0);
        cell.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        return cell;
    }
}
