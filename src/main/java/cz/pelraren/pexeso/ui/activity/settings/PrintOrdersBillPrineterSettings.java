package cz.pelraren.pexeso.ui.activity.settings;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Which groups print their orders on the bill printer instead of the order printer: each group
 * with yes / no; a tap switches it.
 */
public class PrintOrdersBillPrineterSettings extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.preferences_print;
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        if (groups != null) {
            for (Group group : groups) {
                rows.add(new Row(group.getName(), getString(group.ismPrintOnBillPrinter() ? R.string.yes : R.string.no), group));
            }
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        final Group group = (Group) row.item;
        group.setmPrintOnBillPrinter(!group.ismPrintOnBillPrinter());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppStorage.GroupHandler.update(group);
                reload();
            }
        }).start();
    }
}
