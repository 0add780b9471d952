package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The goods receipts of the storage, newest first: date, supplier, invoice and price. Add takes
 * in goods from a supplier: an amount and a price per piece for each stock item received, which
 * raises its stock and shows in the history. A tap edits the invoice and note, or deletes the
 * receipt and takes its goods off the stock again.
 */
public class StoragePrijemkaActivity extends ListScreenActivity {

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
        List<Supplier> all = AppStorage.SupplierHandler.getAll();
        final List<Supplier> suppliers = all != null ? all : new ArrayList<Supplier>();
        List<String> names = new ArrayList<>();
        for (Supplier supplier : suppliers) {
            names.add(supplier.getName());
        }
        List<StorageItem> stock = AppStorage.StorageItemsHandler.getAll();
        final List<StorageItem> items = stock != null ? stock : new ArrayList<StorageItem>();
        StorageForm form = new StorageForm(this);
        final Spinner supplier = new Spinner(this);
        supplier.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        form.view.addView(supplier);
        final EditText invoice = form.field(getString(R.string.invoice), "", false);
        final List<EditText> amounts = new ArrayList<>();
        final List<EditText> prices = new ArrayList<>();
        for (StorageItem item : items) {
            amounts.add(form.field(item.getName() + " (" + item.getUnit() + ")", "", true));
            prices.add(form.field(getString(R.string.print_price), "", true));
        }
        form.show(this, R.string.add, () -> {
            BigDecimal total = BigDecimal.ZERO;
            List<ReceiptItem> lines = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BigDecimal amount = StorageForm.number(amounts.get(i));
                BigDecimal price = StorageForm.number(prices.get(i));
                if (amount == null) {
                    continue;
                }
                ReceiptItem line = new ReceiptItem();
                line.setIdItem(items.get(i).getId());
                line.setUnit(items.get(i).getUnit());
                line.setAmount(amount);
                line.setAmountPerPiece(BigDecimal.ONE);
                line.setPricePerPiece(price != null ? price : BigDecimal.ZERO);
                line.setCreate(new Date());
                total = total.add(amount.multiply(line.getPricePerPiece()));
                lines.add(line);
            }
            if (lines.isEmpty()) {
                return;
            }
            Receipt receipt = new Receipt();
            receipt.setCreated(new Date());
            receipt.setIdSupplier(suppliers.isEmpty() ? 0 : suppliers.get(supplier.getSelectedItemPosition()).getId());
            receipt.setInvoce(StorageForm.text(invoice));
            receipt.setPrice(total);
            AppStorage.ReceiptHandler.createOrUpdate(receipt);
            for (ReceiptItem line : lines) {
                line.setIdReceipt(receipt.getId());
                AppStorage.ReceiptItemHandler.createOrUpdate(line);
                StorageItem item = AppStorage.StorageItemsHandler.getById(line.getIdItem());
                item.setAmount(item.getAmount() != null ? item.getAmount().add(line.getAmount()) : line.getAmount());
                item.setLastPrice(line.getPricePerPiece());
                AppStorage.StorageItemsHandler.createOrUpdate(item);
                StorageHistoryActivity.record(receipt.getId(), -1, line.getAmount());
            }
            reload();
        }, null);
    }

    @Override
    protected void onRowClick(Row row) {
        final Receipt receipt = (Receipt) row.item;
        StorageForm form = new StorageForm(this);
        final EditText invoice = form.field(getString(R.string.invoice), receipt.getInvoce(), false);
        final EditText note = form.field(getString(R.string.note), receipt.getNote(), false);
        form.show(this, R.string.edit, () -> {
            receipt.setInvoce(StorageForm.text(invoice));
            receipt.setNote(StorageForm.text(note));
            AppStorage.ReceiptHandler.createOrUpdate(receipt);
            reload();
        }, () -> {
            List<ReceiptItem> lines = AppStorage.ReceiptItemHandler.getByReceiptId(receipt.getId());
            for (ReceiptItem line : lines != null ? lines : new ArrayList<ReceiptItem>()) {
                StorageItem item = AppStorage.StorageItemsHandler.getById(line.getIdItem());
                if (item != null && item.getAmount() != null) {
                    item.setAmount(item.getAmount().subtract(line.getAmount()));
                    AppStorage.StorageItemsHandler.createOrUpdate(item);
                }
                line.setDeleted(true);
                AppStorage.ReceiptItemHandler.createOrUpdate(line);
            }
            StorageHistoryActivity.cancel(receipt.getId(), -1);
            AppStorage.ReceiptHandler.delete(receipt);
            reload();
        });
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
