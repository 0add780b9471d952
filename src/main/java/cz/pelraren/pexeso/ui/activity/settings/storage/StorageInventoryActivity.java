package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.content.Intent;
import android.os.Bundle;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stock-takings, newest first; a tap opens one for counting (StorageInventoryItemActivity).
 * Add starts a new stock-taking of all current stock items (no groups: the counting screen then
 * makes a line for each) and opens it.
 */
public class StorageInventoryActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.inventory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeaderView(StorageForm.addButton(this, v -> {
            Inventura inventura = new Inventura();
            inventura.setCreated(new Date());
            inventura.setIdUser(PrefUtils.getLoggedUserId());
            inventura.setNote("");
            AppStorage.InventoryHandler.createOrUpdate(inventura);
            open(inventura);
        }));
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<Inventura> all = AppStorage.InventoryHandler.getAll();
        if (all == null) {
            return rows;
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            Inventura inventura = all.get(i);
            String created = inventura.getCreated() != null ? StorageHistoryActivity.DATE.format(inventura.getCreated()) : "";
            String closed = inventura.getClosed() != null ? " - " + StorageHistoryActivity.DATE.format(inventura.getClosed()) : "";
            rows.add(new Row(created + closed, inventura.getNote(), inventura));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        open((Inventura) row.item);
    }

    private void open(Inventura inventura) {
        Intent intent = new Intent(this, StorageInventoryItemActivity.class);
        intent.putExtra("RECEIPT", inventura);
        startActivity(intent);
    }
}
