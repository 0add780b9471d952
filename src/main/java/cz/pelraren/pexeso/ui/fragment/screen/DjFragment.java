package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder;

/**
 * The accepted Dáme jídlo orders still active (DjActivity): customer, delivery time, address and
 * phone. The menu sorts them by name, time or order id.
 */
public class DjFragment extends Fragment {

    private final List<DJOrder> mOrders = new ArrayList<>();
    private BaseAdapter mAdapter;

    /**
     * Stores a demo order (takeaway, delivery in 30 minutes) so the list and its handling can be
     * tried without the delivery service.
     */
    public static void demodata() {
        DJOrder order = new DJOrder();
        order.setOrderId("demo-" + UUID.randomUUID().toString().substring(0, 8));
        order.setPlaceId("demo");
        order.setTakeaway(true);
        order.setDeliveryOnTime(true);
        order.setDeliveryTime(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 30 * 60 * 1000L)));
        order.setName("Demo");
        order.setDeliveryAddress("-");
        order.setPhoneNumber("-");
        order.setBillsId("");
        AppStorage.DJHandler.createOrUpdate(order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mOrders.size();
            }

            @Override
            public Object getItem(int position) {
                return mOrders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mOrders.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(16);
                row.setTextColor(Color.BLACK);
                DJOrder order = mOrders.get(position);
                row.setText(order.getDeliveryTime() + "  " + order.getName() + "  (" + order.getOrderId() + ")\n"
                        + (order.isTakeaway() ? "\u2302 " : "") + order.getDeliveryAddress() + "  " + order.getPhoneNumber());
                return row;
            }
        };
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        mOrders.clear();
        List<DJOrder> active = AppStorage.DJHandler.getAllActive();
        if (active != null)
            mOrders.addAll(active);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts by customer name, by delivery time or by order id (the first flag set wins).
     */
    public void sortList(boolean byName, boolean byTime, boolean byId) {
        Comparator<DJOrder> comparator;
        if (byName)
            comparator = (a, b) -> nz(a.getName()).compareToIgnoreCase(nz(b.getName()));
        else if (byTime)
            comparator = (a, b) -> nz(a.getDeliveryTime()).compareTo(nz(b.getDeliveryTime()));
        else if (byId)
            comparator = (a, b) -> nz(a.getOrderId()).compareTo(nz(b.getOrderId()));
        else
            return;
        Collections.sort(mOrders, comparator);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
