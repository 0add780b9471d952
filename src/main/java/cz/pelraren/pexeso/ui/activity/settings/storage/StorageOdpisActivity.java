package cz.pelraren.pexeso.ui.activity.settings.storage;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The write-offs of the storage, newest first: date, type and note of each.
 */
public class StorageOdpisActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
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
