package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Reprint of one of the last ten printed orders (kitchen tickets) on the order printer
 * (permission 8).
 */
public class PrintedOrdersDialog extends DialogFragment {

    public static final String TAG = "PrintedOrdersDialog";

    public static PrintedOrdersDialog newInstance() {
        return new PrintedOrdersDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean allowed = false;
        try {
            allowed = PrefUtils.getLoggedUser().getPerm(8);
        } catch (Exception ignored) {
        }
        if (!allowed) {
            return new MaterialDialog.Builder(requireActivity()).content(R.string.not_permision).positiveText(R.string.ok).build();
        }
        List<BillPrinted> found = AppStorage.BillPrintedHandler.getAllOrdersLastTen();
        final List<BillPrinted> orders = found == null ? new ArrayList<BillPrinted>() : found;
        List<String> names = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault());
        for (BillPrinted order : orders) {
            String date = order.getDate() == null ? "" : format.format(order.getDate()) + "  ";
            names.add(date + (order.getName() == null ? "" : order.getName()));
        }
        return new MaterialDialog.Builder(requireActivity())
                .title(R.string.last_order)
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> PrintedBillsDialog.print(orders.get(which), false))
                .negativeText(R.string.back)
                .build();
    }
}
