package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The current (last) work shift: receipts and their total per payment method.
 */
public class StatsWorkshiftActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.statistics_workshift_table_summary;
    }

    @Override
    protected List<Row> loadRows() {
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        if (shift == null) {
            return new ArrayList<>();
        }
        return StatsAggregation.rows(AppStorage.StatsHandler.getStatByWorkShift(shift.getId()), new StatsAggregation.Key() {
            @Override
            public String of(Stats stats) {
                return stats.getPayment() != null ? stats.getPayment() : "";
            }
        });
    }
}
