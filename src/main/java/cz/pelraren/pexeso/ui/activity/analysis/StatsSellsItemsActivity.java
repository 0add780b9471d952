package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sold items: for each price-list item the amount sold and its revenue, best sellers first.
 */
public class StatsSellsItemsActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.sold_item;
    }

    @Override
    protected List<Row> loadRows() {
        Map<Integer, String> names = new HashMap<>();
        List<PriceListItem> items = AppStorage.PriceListItemHandler.getALL();
        if (items != null) {
            for (PriceListItem item : items) {
                names.put(item.getId(), item.getNameOnBill() != null ? item.getNameOnBill() : item.getNameOnScreen());
            }
        }
        final Map<Integer, BigDecimal> amounts = new LinkedHashMap<>();
        Map<Integer, BigDecimal> revenues = new HashMap<>();
        List<BillItemOlD> sold = AppStorage.BillItemOldHandler.getAllItem();
        if (sold != null) {
            for (BillItemOlD item : sold) {
                BigDecimal amount = item.getAmount() != null ? item.getAmount() : BigDecimal.ZERO;
                BigDecimal price = item.getCurrentPrice() != null ? item.getCurrentPrice() : BigDecimal.ZERO;
                int id = item.getPriceListItemID();
                amounts.put(id, amounts.containsKey(id) ? amounts.get(id).add(amount) : amount);
                BigDecimal revenue = price.multiply(amount);
                revenues.put(id, revenues.containsKey(id) ? revenues.get(id).add(revenue) : revenue);
            }
        }
        List<Integer> ids = new ArrayList<>(amounts.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return amounts.get(b).compareTo(amounts.get(a));
            }
        });
        List<Row> rows = new ArrayList<>();
        for (int id : ids) {
            String name = names.containsKey(id) ? names.get(id) : "#" + id;
            rows.add(new Row(name, amounts.get(id).stripTrailingZeros().toPlainString() + " / " + BillingUtils.convert(revenues.get(id)), id));
        }
        return rows;
    }
}
