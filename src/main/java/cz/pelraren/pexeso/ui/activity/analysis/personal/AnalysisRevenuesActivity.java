package cz.pelraren.pexeso.ui.activity.analysis.personal;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.ui.activity.analysis.StatsAggregation;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Analysis of the personal app: the totals of each month, newest first.
 */
public class AnalysisRevenuesActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.statistics;
    }

    @Override
    protected List<Row> loadRows() {
        final SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        List<Row> rows = StatsAggregation.rows(AppStorage.StatsHandler.getALL(), new StatsAggregation.Key() {
            @Override
            public String of(Stats stats) {
                return stats.getTime() != null ? month.format(stats.getTime()) : null;
            }
        });
        Collections.reverse(rows);
        return rows;
    }
}
