package cz.pelraren.pexeso.ui.activity.settings.storage;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The movements of the storage: receipts, write-offs and stock-takings, newest first, with the
 * amount moved; those of a deleted receipt or write-off are marked cancelled.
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
            String storno = h.isStorno() ? " " + App.getStr(R.string.statistics_workshift_cancelled) : "";
            rows.add(new Row(when, kind(h) + " " + amount.stripTrailingZeros().toPlainString() + storno, h));
        }
        return rows;
    }

    /**
     * Writes a movement of amount by a receipt or a write-off (the other id -1) in the history.
     */
    static void record(int idReceipt, int idDepreciation, BigDecimal amount) {
        History h = new History();
        h.setCreated(new Date());
        h.setIdUser(PrefUtils.getLoggedUserId());
        h.setIdReceipt(idReceipt);
        h.setIdDepreciation(idDepreciation);
        h.setmAmount(amount);
        AppStorage.HistoryHandler.createOrUpdate(h);
    }

    /** Marks the movements of a deleted receipt or write-off (the other id -1) cancelled. */
    static void cancel(int idReceipt, int idDepreciation) {
        List<History> all = idReceipt != -1 ? AppStorage.HistoryHandler.getAllReceipt() : AppStorage.HistoryHandler.getAllDepr();
        if (all == null) {
            return;
        }
        for (History h : all) {
            if (h.getIdReceipt() == idReceipt && h.getIdDepreciation() == idDepreciation) {
                h.setStorno(true);
                AppStorage.HistoryHandler.createOrUpdate(h);
            }
        }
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
