package cz.pelraren.pexeso.ui.activity.settings.storage;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppliers of the storage with their business id and contact.
 */
public class StorageSupplierActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<Supplier> suppliers = AppStorage.SupplierHandler.getAll();
        if (suppliers != null) {
            for (Supplier supplier : suppliers) {
                StringBuilder detail = new StringBuilder();
                append(detail, supplier.getIc());
                append(detail, supplier.getPhone());
                append(detail, supplier.getEmail());
                rows.add(new Row(supplier.getName(), detail.toString(), supplier));
            }
        }
        return rows;
    }

    private static void append(StringBuilder text, String value) {
        if (value != null && !value.isEmpty()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(value);
        }
    }
}
