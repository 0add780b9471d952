package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;
import androidx.core.content.FileProvider;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stock items with their amounts; add makes one (its stock starts at zero and moves with
 * receipts, write-offs and stock-takings), a tap edits or deletes it. Also writes the CSV exports
 * of the storage screens.
 */
public class StorageItemsActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.storage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeaderView(StorageForm.addButton(this, v -> {
            StorageItem item = new StorageItem();
            item.setAmount(BigDecimal.ZERO);
            edit(item);
        }));
    }

    @Override
    protected void onRowClick(Row row) {
        edit((StorageItem) row.item);
    }

    /** Name, unit and PLU of a new or stored item. */
    private void edit(final StorageItem item) {
        StorageForm form = new StorageForm(this);
        final EditText name = form.field(getString(R.string.name), item.getName(), false);
        final EditText unit = form.field(getString(R.string.storage_unit), item.getUnit() != null ? item.getUnit() : getString(R.string.unit), false);
        final EditText plu = form.field(getString(R.string.plu), item.getPlu(), false);
        boolean stored = item.getId() != 0;
        form.show(this, stored ? R.string.edit : R.string.add, () -> {
            item.setName(StorageForm.text(name));
            item.setUnit(StorageForm.text(unit));
            item.setPlu(StorageForm.text(plu));
            AppStorage.StorageItemsHandler.createOrUpdate(item);
            reload();
        }, !stored ? null : () -> {
            AppStorage.StorageItemsHandler.remove(item);
            reload();
        });
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
        if (items != null) {
            for (StorageItem item : items) {
                BigDecimal amount = item.getAmount() != null ? item.getAmount() : BigDecimal.ZERO;
                String unit = item.getUnit() != null ? " " + item.getUnit() : "";
                rows.add(new Row(item.getName(), amount.stripTrailingZeros().toPlainString() + unit, item));
            }
        }
        return rows;
    }

    /**
     * Writes a CSV export of a storage screen to Downloads/exports/&lt;name&gt;_&lt;time&gt;.csv
     * and offers to share it.
     *
     * @param text     the CSV content
     * @param activity the screen that exports
     * @param name     what is exported (first part of the file name)
     */
    public static void logToFileSklady(String text, final Activity activity, String name) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "exports");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            final File file = new File(dir, name + "_" + stamp + ".csv");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(text);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.export_successful) + " " + file.getPath(), Toast.LENGTH_LONG).show();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/csv");
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                    try {
                        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
                    } catch (Exception e) {
                        App.log(e);
                    }
                }
            });
        } catch (Exception e) {
            App.logE("StorageItemsActivity", e);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
