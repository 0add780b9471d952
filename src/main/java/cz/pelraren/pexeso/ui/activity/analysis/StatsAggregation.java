package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums of receipts (Stats) grouped by a key, for the statistics screens.
 */
public class StatsAggregation {

    public interface Key {
        /** The group of a receipt; null leaves it out. */
        String of(Stats stats);
    }

    private StatsAggregation() {
    }

    /**
     * One row per key in the order the keys first appear: the key, the number of receipts and
     * their total.
     */
    public static List<ListScreenActivity.Row> rows(List<Stats> stats, Key key) {
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        if (stats != null) {
            for (Stats s : stats) {
                String k = key.of(s);
                if (k == null) {
                    continue;
                }
                BigDecimal total = s.getTotal() != null ? s.getTotal() : BigDecimal.ZERO;
                totals.put(k, totals.containsKey(k) ? totals.get(k).add(total) : total);
                counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
            }
        }
        List<ListScreenActivity.Row> rows = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> entry : totals.entrySet()) {
            rows.add(new ListScreenActivity.Row(entry.getKey(), counts.get(entry.getKey()) + " / " + BillingUtils.convert(entry.getValue()), entry.getValue()));
        }
        return rows;
    }
}
