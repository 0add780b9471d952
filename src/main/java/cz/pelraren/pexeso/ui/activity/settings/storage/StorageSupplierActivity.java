package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.os.Bundle;
import android.widget.EditText;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppliers of the storage with their business id and contact. Add makes one, a tap edits or
 * deletes it.
 */
public class StorageSupplierActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeaderView(StorageForm.addButton(this, v -> edit(new Supplier())));
    }

    @Override
    protected void onRowClick(Row row) {
        edit((Supplier) row.item);
    }

    /** Name, business id, phone and e-mail of a new or stored supplier. */
    private void edit(final Supplier supplier) {
        StorageForm form = new StorageForm(this);
        final EditText name = form.field(getString(R.string.name), supplier.getName(), false);
        final EditText ic = form.field(getString(R.string.ico), supplier.getIc(), false);
        final EditText phone = form.field(getString(R.string.phone), supplier.getPhone(), false);
        final EditText email = form.field(getString(R.string.email), supplier.getEmail(), false);
        boolean stored = supplier.getId() != 0;
        form.show(this, stored ? R.string.edit : R.string.add, () -> {
            supplier.setName(StorageForm.text(name));
            supplier.setIc(StorageForm.text(ic));
            supplier.setPhone(StorageForm.text(phone));
            supplier.setEmail(StorageForm.text(email));
            AppStorage.SupplierHandler.createOrUpdate(supplier);
            reload();
        }, !stored ? null : () -> {
            AppStorage.SupplierHandler.delete(supplier);
            reload();
        });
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
