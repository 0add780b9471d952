package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;

/**
 * Reprint of one of the last ten printed bills (permission 8). The copy goes to the bill printer,
 * framed by the "copy of bill" line at top and bottom. On the calculator the calculator's bills
 * are listed, elsewhere the till's.
 */
public class PrintedBillsDialog extends DialogFragment {

    public static final String TAG = "PrintedBillsDialog";

    public static PrintedBillsDialog newInstance() {
        return new PrintedBillsDialog();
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
        final List<BillPrinted> bills = listBills(getActivity() instanceof CalculatorActivity);
        List<String> names = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault());
        for (BillPrinted bill : bills) {
            String date = bill.getDate() == null ? "" : format.format(bill.getDate()) + "  ";
            names.add(date + (bill.getName() == null ? "" : bill.getName()) + "  " + (bill.getTotal() == null ? "" : bill.getTotal()));
        }
        return new MaterialDialog.Builder(requireActivity())
                .title(R.string.print_last_bill)
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> print(bills.get(which), true))
                .negativeText(R.string.back)
                .build();
    }

    static List<BillPrinted> listBills(boolean calculator) {
        List<BillPrinted> list = calculator ? AppStorage.BillPrintedHandler.getAllBillsLastTenCalculator()
                : AppStorage.BillPrintedHandler.getAllBillsLastTen();
        return list == null ? new ArrayList<BillPrinted>() : list;
    }

    /**
     * Prints the stored lines again; a bill copy is framed by the copy label.
     */
    static void print(BillPrinted printed, boolean billCopy) {
        PrinterService printer = billCopy ? PrinterFactory.forBills() : PrinterFactory.forOrders();
        if (printer == null || printed.getPrintedBill() == null) {
            Toast.makeText(App.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> lines = new ArrayList<>();
        if (billCopy)
            lines.add(App.getStr(R.string.copie_of_bill));
        Collections.addAll(lines, printed.getPrintedBill().split(BillPrinted.LINE_SEPARATOR));
        if (billCopy) {
            lines.add(App.getStr(R.string.copie_of_bill));
            printer.print(Printer.diacriticless(lines));
        } else {
            printer.print(new ArrayList<>(lines));
        }
    }
}
