package cz.pelraren.pexeso.ui.activity.settings;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Which groups are printed on the order printers: each group with the number of its items that
 * print an order ticket; a tap switches the order printing of all items of the group (on when
 * some do not print, else off).
 */
public class PrintOrdersSettings extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.preferences_print;
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        if (groups == null) {
            return rows;
        }
        for (Group group : groups) {
            List<PriceListItem> items = AppStorage.PriceListItemHandler.getByGroupId(group.getGroupID());
            int all = items != null ? items.size() : 0;
            int printed = 0;
            if (items != null) {
                for (PriceListItem item : items) {
                    if (item.isPrint()) {
                        printed++;
                    }
                }
            }
            rows.add(new Row(group.getName(), printed + " / " + all, group));
        }
        return rows;
    }

    @Override
    protected void onRowClick(final Row row) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PriceListItem> items = AppStorage.PriceListItemHandler.getByGroupId(((Group) row.item).getGroupID());
                if (items == null || items.isEmpty()) {
                    return;
                }
                boolean allPrinted = true;
                for (PriceListItem item : items) {
                    allPrinted &= item.isPrint();
                }
                for (PriceListItem item : items) {
                    item.setPrint(!allPrinted);
                    AppStorage.PriceListItemHandler.update(item);
                }
                reload();
            }
        }).start();
    }
}
