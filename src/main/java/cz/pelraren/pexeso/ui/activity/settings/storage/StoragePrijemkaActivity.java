package cz.pelraren.pexeso.ui.activity.settings.storage;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The goods receipts of the storage, newest first: date, supplier, invoice and price.
 */
public class StoragePrijemkaActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<History> history = AppStorage.HistoryHandler.getAllReceipt();
        if (history == null) {
            return rows;
        }
        Map<Integer, String> suppliers = new HashMap<>();
        List<Supplier> all = AppStorage.SupplierHandler.getAll();
        if (all != null) {
            for (Supplier supplier : all) {
                suppliers.put(supplier.getId(), supplier.getName());
            }
        }
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            ids.add(history.get(i).getIdReceipt());
        }
        for (int id : ids) {
            Receipt receipt = AppStorage.ReceiptHandler.getById(id);
            if (receipt == null) {
                continue;
            }
            String when = receipt.getCreated() != null ? StorageHistoryActivity.DATE.format(receipt.getCreated()) : "";
            String supplier = suppliers.containsKey(receipt.getIdSupplier()) ? suppliers.get(receipt.getIdSupplier()) : "";
            String invoice = receipt.getInvoce() != null ? receipt.getInvoce() : "";
            String price = receipt.getPrice() != null ? BillingUtils.convert(receipt.getPrice()) : "";
            rows.add(new Row(when + " " + supplier, invoice + " " + price, receipt));
        }
        return rows;
    }
}
