package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Turnover by the hour of the day: receipts and their total for each hour, over all days.
 */
public class StatTimeActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected List<Row> loadRows() {
        List<Stats> all = AppStorage.StatsHandler.getALL();
        List<Stats> byHour = all != null ? new ArrayList<>(all) : new ArrayList<Stats>();
        final Calendar calendar = Calendar.getInstance();
        java.util.Collections.sort(byHour, new java.util.Comparator<Stats>() {
            @Override
            public int compare(Stats a, Stats b) {
                return Integer.compare(hour(calendar, a), hour(calendar, b));
            }
        });
        return StatsAggregation.rows(byHour, new StatsAggregation.Key() {
            @Override
            public String of(Stats stats) {
                int hour = hour(calendar, stats);
                return hour < 0 ? null : String.format(java.util.Locale.US, "%02d:00 - %02d:59", hour, hour);
            }
        });
    }

    private static int hour(Calendar calendar, Stats stats) {
        if (stats.getTime() == null) {
            return -1;
        }
        calendar.setTime(stats.getTime());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
