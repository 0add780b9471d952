package cz.pelraren.pexeso.ui.activity.analysis.personal;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analysis of the personal app: what was spent in each group of items.
 */
public class AnalysisActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.statistics;
    }

    @Override
    protected List<Row> loadRows() {
        Map<Integer, String> groupOfItem = new HashMap<>();
        List<PriceListItem> items = AppStorage.PriceListItemHandler.getALL();
        if (items != null) {
            for (PriceListItem item : items) {
                Group group = item.getGroup();
                groupOfItem.put(item.getId(), group != null && group.getName() != null ? group.getName() : "");
            }
        }
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        List<BillItemOlD> spent = AppStorage.BillItemOldHandler.getAllItem();
        if (spent != null) {
            for (BillItemOlD item : spent) {
                String group = groupOfItem.containsKey(item.getPriceListItemID()) ? groupOfItem.get(item.getPriceListItemID()) : "";
                BigDecimal amount = item.getAmount() != null ? item.getAmount() : BigDecimal.ZERO;
                BigDecimal price = item.getCurrentPrice() != null ? item.getCurrentPrice() : BigDecimal.ZERO;
                BigDecimal sum = price.multiply(amount);
                sums.put(group, sums.containsKey(group) ? sums.get(group).add(sum) : sum);
            }
        }
        List<Row> rows = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> entry : sums.entrySet()) {
            rows.add(new Row(entry.getKey(), BillingUtils.convert(entry.getValue()), entry.getValue()));
        }
        return rows;
    }
}
