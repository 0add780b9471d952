package cz.pelraren.pexeso.ui.activity.settings.storage;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The movements of the storage: receipts, write-offs and stock-takings, newest first, with the
 * amount moved.
 */
public class StorageHistoryActivity extends ListScreenActivity {

    static final SimpleDateFormat DATE = new SimpleDateFormat("d.M.yyyy HH:mm", Locale.getDefault());

    @Override
    protected int getTitleRes() {
        return R.string.history;
    }

    @Override
    protected List<Row> loadRows() {
        return rows(AppStorage.HistoryHandler.getAll());
    }

    static List<Row> rows(List<History> history) {
        List<Row> rows = new ArrayList<>();
        if (history == null) {
            return rows;
        }
        for (int i = history.size() - 1; i >= 0; i--) {
            History h = history.get(i);
            String when = h.getCreated() != null ? DATE.format(h.getCreated()) : "";
            BigDecimal amount = h.getmAmount() != null ? h.getmAmount() : BigDecimal.ZERO;
            rows.add(new Row(when, kind(h) + " " + amount.stripTrailingZeros().toPlainString(), h));
        }
        return rows;
    }

    /** Which document moved the stock. */
    private static String kind(History h) {
        if (h.getIdReceipt() > 0) {
            return "#" + h.getIdReceipt() + " +";
        }
        if (h.getIdDepreciation() > 0) {
            return "#" + h.getIdDepreciation() + " -";
        }
        if (h.getIdInventura() > 0) {
            return "#" + h.getIdInventura() + " =";
        }
        return "";
    }
}
