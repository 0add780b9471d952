package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cash-counter records of the payments (invoicing module), newest first: what was paid,
 * accepted and returned, in the other currency when it was used.
 */
public class TransactionDictionaryActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return cz.pelraren.pexeso.R.string.transaction_journal;
    }

    @Override
    protected List<Row> loadRows() {
        SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy HH:mm", Locale.getDefault());
        List<Row> rows = new ArrayList<>();
        List<OtherCurrencyHistory> all = AppStorage.PaidDictionary.getAll();
        if (all == null) {
            return rows;
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            OtherCurrencyHistory record = all.get(i);
            String when = record.getTime() != null ? format.format(record.getTime()) : "";
            BigDecimal paid = record.isOtherCurrency() ? record.getPaidOther() : record.getPaid();
            String detail = (record.isOtherCurrency() ? BillingUtils.convertOther(nz(paid)) : BillingUtils.convert(nz(paid)))
                    + " / " + BillingUtils.convert(nz(record.getAccepted()))
                    + " / " + BillingUtils.convert(nz(record.getReturned()));
            rows.add(new Row(when, detail, record));
        }
        return rows;
    }

    private static BigDecimal nz(BigDecimal value) {
        return value != null ? value : BigDecimal.ZERO;
    }
}
