/*
 * Reprints a chosen stored bill as a marked copy on the bill printer when an item of the dialog
 * list is picked.
 */
package cz.pelraren.pexeso.ui.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BillPrintCallback implements MaterialDialog.ListCallback {
    final List lastTen;
    final PexesoActivity activity;

    BillPrintCallback(PexesoActivity activity, List lastTen) {
        this.activity = activity;
        this.lastTen = lastTen;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        PrinterService printerService = PrinterFactory.forBills();
        List<String> arrayList = new ArrayList<>();
        // which is the picked row and indexes lastTen directly; the stored text is split on the
        // marker string back into its printed lines.
        String[] s = ((BillPrinted) lastTen.get(which)).getPrintedBill().split("rtfdkerka3");
        arrayList.add(activity.getString(R.string.copie_of_bill));
        Collections.addAll(arrayList, s);
        arrayList.add(activity.getString(R.string.copie_of_bill));
        // The copy headers at top and bottom are stripped of diacritics together with the bill
        // lines.
        printerService.print(Printer.diacriticless(arrayList));
    }
}
