package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;

import java.util.List;

/**
 * A printer driver. print sends the text lines of one job (lines may hold ESC/POS codes such as
 * ESC a n); printCheck prints a short test page from the settings screen.
 */
public interface PrinterService {
    void print(List<String> textLines);

    void printCheck(Activity activity);
}
