package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;

import java.util.List;

import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;

/**
 * Stock-taking search suggestions: storage items whose name or PLU contains the typed text,
 * shown with the amount in stock.
 */
public class StorageWhispererAdapter extends FilterAdapter<StorageItem> {

    public StorageWhispererAdapter(Context context, List<StorageItem> items) {
        super(context, items);
    }

    @Override
    protected String searchText(StorageItem item) {
        return item.getName() + " " + (item.getPlu() == null ? "" : item.getPlu());
    }

    @Override
    protected String label(StorageItem item) {
        return item.getName() + (item.getAmount() == null ? "" : "  (" + item.getAmount().stripTrailingZeros().toPlainString() + ")");
    }

    @Override
    protected String resultText(StorageItem item) {
        return item.getName();
    }
}
