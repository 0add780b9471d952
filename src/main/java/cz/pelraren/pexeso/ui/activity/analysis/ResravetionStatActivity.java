package cz.pelraren.pexeso.ui.activity.analysis;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The reservations: time, table and the name they are made for.
 */
public class ResravetionStatActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return R.string.reservations;
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        List<Reservation> all = AppStorage.ReservationHandler.getAll();
        if (all != null) {
            for (Reservation reservation : all) {
                String table = reservation.getNameOfTable() != null ? reservation.getNameOfTable() : "";
                rows.add(new Row(reservation.getTime() + " " + table, reservation.getName(), reservation));
            }
        }
        return rows;
    }
}
