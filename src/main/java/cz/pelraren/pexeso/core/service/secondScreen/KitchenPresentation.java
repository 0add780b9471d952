package cz.pelraren.pexeso.core.service.secondScreen;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderItemEntity;

/**
 * The kitchen's view on a second display (gastro): every kitchen order that is still to be made,
 * oldest first, with its lines (amount, name, note). Lines already prepared are shown struck
 * through and grey. The view reloads the orders from the database while it is shown.
 * <p>
 * Built in code; as a layout it would be one file (say {@code presentation_kitchen.xml}): a
 * title, then a scrolling list of order blocks.
 */
public class KitchenPresentation extends Presentation {

    /** How often the shown orders are read again. */
    static final long REFRESH_MS = 5_000;

    private static final String TITLE = "Kuchyně";
    private static final String ORDER = "Objednávka ";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showOrders();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    private LinearLayout ordersView;

    public KitchenPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        int padding = dp(16);
        root.setPadding(padding, padding, padding, padding);

        TextView title = text(context, TITLE, 32, Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        ScrollView scroll = new ScrollView(context);
        ordersView = new LinearLayout(context);
        ordersView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(ordersView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(refresh);
        super.onStop();
    }

    /**
     * The orders still to be made: not thrown away and with nothing handed out yet (imetSolved
     * 0), in the order they were stored.
     */
    static List<OrderEntity> pendingOrders() {
        List<OrderEntity> pending = new ArrayList<>();
        for (OrderEntity order : AppStorage.OrderEntityHandler.getAll()) {
            if (!order.isTrash() && order.getImetSolved() == 0) {
                pending.add(order);
            }
        }
        return pending;
    }

    /**
     * The lines of an order: those stored under its id, or, when none are stored, the lines it
     * carries itself (as received from Firestore).
     */
    static List<OrderItemEntity> linesOf(OrderEntity order) {
        List<OrderItemEntity> lines = AppStorage.OrderItemEntityHandler.getAllByIdOrder(order.getId());
        if ((lines == null || lines.isEmpty()) && order.getOrderItemEntityList() != null) {
            lines = order.getOrderItemEntityList();
        }
        return lines == null ? new ArrayList<OrderItemEntity>() : lines;
    }

    /** "2 × Svíčková", the amount without trailing zeros. */
    static String lineText(OrderItemEntity line) {
        String amount = BigDecimal.valueOf(line.getAmount()).stripTrailingZeros().toPlainString();
        return amount + " \u00d7 " + (line.getName() == null ? "" : line.getName());
    }

    private void showOrders() {
        if (ordersView == null) {
            return;
        }
        Context context = getContext();
        ordersView.removeAllViews();
        List<OrderEntity> orders;
        try {
            orders = pendingOrders();
        } catch (Exception e) {
            App.logE(e);
            return;
        }
        if (orders.isEmpty()) {
            ordersView.addView(text(context, context.getString(R.string.no_orders_dj), 24, Color.LTGRAY));
            return;
        }
        for (OrderEntity order : orders) {
            TextView header = text(context, ORDER + order.getEnclouseID(), 26, Color.YELLOW);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(0, dp(12), 0, dp(4));
            ordersView.addView(header);

            for (OrderItemEntity line : linesOf(order)) {
                boolean prepared = Boolean.TRUE.equals(line.getPrepared());
                TextView item = text(context, lineText(line), 24, prepared ? Color.GRAY : Color.WHITE);
                if (prepared) {
                    item.setPaintFlags(item.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                ordersView.addView(item);
                if (line.getNote() != null && !line.getNote().trim().isEmpty()) {
                    TextView note = text(context, "    " + line.getNote().trim(), 20, Color.LTGRAY);
                    note.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    ordersView.addView(note);
                }
            }
        }
    }

    private static TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
