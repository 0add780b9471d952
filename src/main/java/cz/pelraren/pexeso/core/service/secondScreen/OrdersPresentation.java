package cz.pelraren.pexeso.core.service.secondScreen;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.trigema.VydejEntity;

/**
 * The customers' view on a second display: the numbers of the orders being prepared in one
 * column and of those ready to be picked up in the other, read from the hand-out (vydej) records.
 * {@link #startChecker()} keeps both columns current while the display is shown; stopping the
 * presentation stops the checking.
 * <p>
 * Built in code; as a layout it would be one file (say {@code presentation_orders.xml}): two
 * columns side by side, each a heading over a scrolling list of numbers.
 */
public class OrdersPresentation extends Presentation {

    /** How often the checker reads the hand-out records again. */
    static final long CHECK_MS = 3_000;

    private static final String PREPARING = "Připravujeme";
    private static final String READY = "Vydáváme";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checker = new Runnable() {
        @Override
        public void run() {
            showOrders();
            handler.postDelayed(this, CHECK_MS);
        }
    };

    private boolean checking;
    private LinearLayout preparingView;
    private LinearLayout readyView;

    public OrdersPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        int padding = dp(16);
        root.setPadding(padding, padding, padding, padding);

        preparingView = column(context, root, PREPARING, Color.LTGRAY);
        readyView = column(context, root, READY, Color.GREEN);

        setContentView(root);
        showOrders();
    }

    /**
     * Starts reading the hand-out records again and again (every {@link #CHECK_MS} ms) while
     * the presentation is shown. Calling it again restarts the cycle, it never runs twice.
     */
    public void startChecker() {
        checking = true;
        handler.removeCallbacks(checker);
        handler.post(checker);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (checking) {
            handler.removeCallbacks(checker);
            handler.post(checker);
        }
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(checker);
        super.onStop();
    }

    /** Order numbers still being prepared: nothing of them handed out yet. */
    static List<Integer> preparingNumbers() {
        return numbers(AppStorage.VydejEntityHandler.getAllUnsendedUnsolved());
    }

    /** Order numbers ready to be picked up: handed out and being processed at the counter. */
    static List<Integer> readyNumbers() {
        return numbers(AppStorage.VydejEntityHandler.getAllUnsendedVydano());
    }

    /** The distinct order (enclosure) numbers of the records, in their order. */
    private static List<Integer> numbers(List<VydejEntity> records) {
        List<Integer> numbers = new ArrayList<>();
        if (records == null) {
            return numbers;
        }
        for (VydejEntity record : records) {
            if (!numbers.contains(record.getEnclouseID())) {
                numbers.add(record.getEnclouseID());
            }
        }
        return numbers;
    }

    private void showOrders() {
        if (preparingView == null || readyView == null) {
            return;
        }
        List<Integer> preparing;
        List<Integer> ready;
        try {
            preparing = preparingNumbers();
            ready = readyNumbers();
        } catch (Exception e) {
            App.logE(e);
            return;
        }
        // A number ready for pick-up is no longer shown as being prepared.
        preparing.removeAll(ready);
        fill(preparingView, preparing, Color.WHITE);
        fill(readyView, ready, Color.GREEN);
    }

    private void fill(LinearLayout list, List<Integer> numbers, int color) {
        list.removeAllViews();
        for (Integer number : numbers) {
            TextView view = text(list.getContext(), String.valueOf(number), 48, color);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            list.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Adds a half-width column with a heading to the root; returns the list part of it. */
    private LinearLayout column(Context context, LinearLayout root, String heading, int color) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(8), 0, dp(8), 0);

        TextView title = text(context, heading, 36, color);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        column.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        root.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return list;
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
