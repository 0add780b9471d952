package cz.pelraren.pexeso.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.PriceListCardUtils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The price list: every item with its price. Its share button makes the price-list cards of
 * all items (PriceListCardUtils) and hands them to another app.
 */
public class SettingsPriceListActivity extends ListScreenActivity {

    private static Context context;

    private final List<PriceListItem> mItems = new ArrayList<>();

    public static Context getContext() {
        return context;
    }

    @Override
    protected int getTitleRes() {
        return R.string.pricelist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        Button share = new Button(this);
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<PriceListItem> items = new ArrayList<>(mItems);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PriceListCardUtils.makeCards(items);
                    }
                }).start();
            }
        });
        addHeaderView(share);
    }

    @Override
    protected void onResume() {
        context = this;
        super.onResume();
    }

    @Override
    protected List<Row> loadRows() {
        List<PriceListItem> items = AppStorage.PriceListItemHandler.getAll();
        final List<PriceListItem> loaded = items != null ? items : new ArrayList<PriceListItem>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mItems.clear();
                mItems.addAll(loaded);
            }
        });
        List<Row> rows = new ArrayList<>();
        for (PriceListItem item : loaded) {
            String name = item.getNameOnScreen() != null ? item.getNameOnScreen() : item.getNameOnBill();
            rows.add(new Row(name, item.getPrice() != null ? BillingUtils.convert(item.getPrice()) : "", item));
        }
        return rows;
    }
}
