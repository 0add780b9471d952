package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * Today's reservations in a grid: time, name and table on a coloured tile (colours taken in
 * turn from the list given). A tap opens the reserved table.
 */
public class ReservationAdapter extends ArrayAdapter<Reservation> {

    private final int mLayout;
    private final int mColumns;
    private final List<ColorPalette> mColors;

    public ReservationAdapter(Context context, int layout, List<Reservation> reservations, int columns, List<ColorPalette> colors) {
        super(context, layout, reservations);
        mLayout = layout;
        mColumns = Math.max(1, columns);
        mColors = colors;
    }

    /** "Y:M:D:hh:mm" shows as hh:mm. */
    private static String time(String stored) {
        if (stored == null)
            return "";
        String[] parts = stored.split(":");
        return parts.length >= 5 ? parts[3] + ":" + parts[4] : stored;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup cell = convertView instanceof ViewGroup ? (ViewGroup) convertView
                : (ViewGroup) LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        cell.removeAllViews();
        final Reservation reservation = getItem(position);
        TextView tile = new TextView(getContext());
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(Color.WHITE);
        ColorPalette color = mColors != null && !mColors.isEmpty() ? mColors.get(position % mColors.size()) : ColorPalette.LR_GRAY;
        tile.setBackgroundColor(color.getColor());
        if (reservation != null) {
            tile.setText(time(reservation.getTime()) + "\n" + (reservation.getName() == null ? "" : reservation.getName())
                    + "\n" + (reservation.getNameOfTable() == null ? "" : reservation.getNameOfTable()));
            tile.setOnClickListener(v -> {
                Bill bill = AppCache.BillHandler.getBill(reservation.getBillID());
                PexesoActivity activity = PexesoActivity.getRunningInstance();
                if (bill != null && activity != null)
                    activity.processAction(ActionFactory.Account.billDetail(bill));
            });
        }
        int side = parent.getWidth() > 0 ? parent.getWidth() / mColumns : ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.addView(tile, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        return cell;
    }
}
