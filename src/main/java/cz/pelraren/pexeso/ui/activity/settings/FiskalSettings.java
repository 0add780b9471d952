package cz.pelraren.pexeso.ui.activity.settings;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fiscal printer: none, or the type the app can drive (BOWA, over Bluetooth; the shift end
 * prints its Z report). A tap chooses it; the print settings react to the change.
 */
public class FiskalSettings extends ListScreenActivity {

    /** The fiscal printer types the app drives; "" is none. */
    private static final String[] TYPES = {"", "BOWA"};

    @Override
    protected int getTitleRes() {
        return R.string.preferences_print;
    }

    @Override
    protected List<Row> loadRows() {
        String current = PrefUtils.getFiskalType();
        List<Row> rows = new ArrayList<>();
        for (String type : TYPES) {
            String title = type.isEmpty() ? getString(R.string.no) : type;
            rows.add(new Row(title, type.equals(current) ? getString(R.string.yes) : "", type));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        PrefUtils.getPrefs().edit().putString(PrefUtils.PRINT_FISKAL_TYPE, (String) row.item).apply();
        reload();
    }
}
