package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Overview of the turnover: receipts and their total per day, newest day first.
 */
public class StatisticsOverviewActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.statistics;
    }

    @Override
    protected List<Row> loadRows() {
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<Row> rows = StatsAggregation.rows(AppStorage.StatsHandler.getALL(), new StatsAggregation.Key() {
            @Override
            public String of(Stats stats) {
                return stats.getTime() != null ? day.format(stats.getTime()) : null;
            }
        });
        Collections.reverse(rows);
        return rows;
    }
}
