package cz.pelraren.pexeso.ui.adapter.spinner;

import android.content.Context;

import java.util.List;

import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.adapter.FilterAdapter;

/**
 * Product search bar suggestions: price-list items whose name, EAN or PLU contains the typed
 * text, shown with their price in the main currency.
 */
public class WhispererAdapter extends FilterAdapter<PriceListItem> {

    private final String mCurrencySymbol;

    public WhispererAdapter(Context context, List<PriceListItem> items, String currencySymbol) {
        super(context, items);
        mCurrencySymbol = currencySymbol == null ? "" : currencySymbol;
    }

    @Override
    protected String searchText(PriceListItem item) {
        return item.getNameOnScreen() + " " + item.getNameOnBill() + " " + (item.getEAN() == null ? "" : item.getEAN()) + " " + (item.getPlu() == null ? "" : item.getPlu());
    }

    @Override
    protected String label(PriceListItem item) {
        String price = item.getPrice() == null ? "" : BillingUtils.convert2(item.getPrice()) + " " + mCurrencySymbol;
        return item.getNameOnScreen() + "  " + price;
    }

    @Override
    protected String resultText(PriceListItem item) {
        return item.getNameOnScreen();
    }
}
