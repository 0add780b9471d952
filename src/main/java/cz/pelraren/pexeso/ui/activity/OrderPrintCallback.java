/*
 * Reprints a chosen stored entry on the order printer: the picked index selects a BillPrinted from
 * lastTen, and its text, split on the marker string, is printed line by line.
 */
package cz.pelraren.pexeso.ui.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.print.service.PrinterFactory;
import cz.pelraren.pexeso.core.print.service.PrinterService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OrderPrintCallback implements MaterialDialog.ListCallback {
    final List lastTen;
    final PexesoActivity activity;

    OrderPrintCallback(PexesoActivity activity, List lastTen) {
        this.activity = activity;
        this.lastTen = lastTen;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
        PrinterService printerService = PrinterFactory.forOrders();
        ArrayList<String> strings = new ArrayList<>();
        String[] s = ((BillPrinted) lastTen.get(which)).getPrintedBill().split("rtfdkerka3");
        Collections.addAll(strings, s);
        // Unlike the bill reprint, no copy headers are added and diacritics are kept.
        printerService.print(strings);
    }

}
