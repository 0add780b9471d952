package cz.pelraren.pexeso.core.interfaces;

/**
 * Told when a shift report has been printed (or printing was given up), so the caller can end the
 * shift afterwards.
 */
public interface StatsPrintInterface {

    void onPrintFinish(boolean printOk);
}
