package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.os.Bundle;
import android.widget.EditText;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The write-offs of the storage, newest first: date, type and note of each. Add writes off an
 * amount of stock items with a note, which lowers their stock and shows in the history. A tap
 * edits the note, or deletes the write-off and puts its amounts back on the stock.
 */
public class StorageOdpisActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeaderView(StorageForm.addButton(this, v -> add()));
    }

    private void add() {
        List<StorageItem> stock = AppStorage.StorageItemsHandler.getAll();
        final List<StorageItem> items = stock != null ? stock : new ArrayList<StorageItem>();
        StorageForm form = new StorageForm(this);
        final EditText note = form.field(getString(R.string.note), "", false);
        final List<EditText> amounts = new ArrayList<>();
        for (StorageItem item : items) {
            amounts.add(form.field(item.getName() + " (" + item.getUnit() + ")", "", true));
        }
        form.show(this, R.string.add, () -> {
            List<DepreciationItem> lines = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BigDecimal amount = StorageForm.number(amounts.get(i));
                if (amount == null) {
                    continue;
                }
                DepreciationItem line = new DepreciationItem();
                line.setIdItem(items.get(i).getId());
                line.setIdPli(-1);
                line.setUnit(items.get(i).getUnit());
                line.setAmount(amount);
                lines.add(line);
            }
            if (lines.isEmpty()) {
                return;
            }
            Depreciation depreciation = new Depreciation();
            depreciation.setCreate(new Date());
            depreciation.setIdUser(PrefUtils.getLoggedUserId());
            depreciation.setNote(StorageForm.text(note));
            AppStorage.DepreciationHandler.createOrUpdate(depreciation);
            for (DepreciationItem line : lines) {
                line.setIdDepreciation(depreciation.getId());
                AppStorage.DepreciationItemHandler.createOrUpdate(line);
                StorageItem item = AppStorage.StorageItemsHandler.getById(line.getIdItem());
                item.setAmount(item.getAmount() != null ? item.getAmount().subtract(line.getAmount()) : line.getAmount().negate());
                AppStorage.StorageItemsHandler.createOrUpdate(item);
                StorageHistoryActivity.record(-1, depreciation.getId(), line.getAmount());
            }
            reload();
        }, null);
    }

    @Override
    protected void onRowClick(Row row) {
        final Depreciation depreciation = (Depreciation) row.item;
        StorageForm form = new StorageForm(this);
        final EditText note = form.field(getString(R.string.note), depreciation.getNote(), false);
        form.show(this, R.string.edit, () -> {
            depreciation.setNote(StorageForm.text(note));
            AppStorage.DepreciationHandler.createOrUpdate(depreciation);
            reload();
        }, () -> {
            List<DepreciationItem> lines = AppStorage.DepreciationItemHandler.getByReceiptId(depreciation.getId());
            for (DepreciationItem line : lines != null ? lines : new ArrayList<DepreciationItem>()) {
                StorageItem item = AppStorage.StorageItemsHandler.getById(line.getIdItem());
                if (item != null && item.getAmount() != null) {
                    item.setAmount(item.getAmount().add(line.getAmount()));
                    AppStorage.StorageItemsHandler.createOrUpdate(item);
                }
                line.setDeleted(true);
                AppStorage.DepreciationItemHandler.createOrUpdate(line);
            }
            StorageHistoryActivity.cancel(-1, depreciation.getId());
            AppStorage.DepreciationHandler.delete(depreciation);
            reload();
        });
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<History> history = AppStorage.HistoryHandler.getAllDepr();
        if (history == null) {
            return rows;
        }
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            ids.add(history.get(i).getIdDepreciation());
        }
        for (int id : ids) {
            Depreciation depreciation = AppStorage.DepreciationHandler.getById(id);
            if (depreciation == null) {
                continue;
            }
            String when = depreciation.getCreate() != null ? StorageHistoryActivity.DATE.format(depreciation.getCreate()) : "";
            String type = depreciation.getType() != null ? depreciation.getType() : "";
            String note = depreciation.getNote() != null ? depreciation.getNote() : "";
            rows.add(new Row(when + " " + type, note, depreciation));
        }
        return rows;
    }
}
