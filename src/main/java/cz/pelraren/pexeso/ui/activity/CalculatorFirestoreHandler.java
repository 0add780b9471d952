package cz.pelraren.pexeso.ui.activity;

import cz.pelraren.pexeso.core.database.FireStoreHandler;

/**
 * Firestore sync while the calculator is shown. The calculator shares the listeners of the
 * licence's Firestore tree that FireStoreHandler registers; when the calculator closes they are
 * detached.
 */
public class CalculatorFirestoreHandler {

    private CalculatorFirestoreHandler() {
    }

    public static void stopListeners() {
        FireStoreHandler.stopListeners();
    }
}
