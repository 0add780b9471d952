package cz.pelraren.pexeso.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelraren.pexeso.core.repo.VatManagerWrapper;

/**
 * Hand-written Hilt base of CalculatorActivity (no annotation processor runs). Sets the
 * activity's @Inject field before onCreate, as Hilt does: VatManagerWrapper has an @Inject
 * no-argument constructor and no scope, so each activity gets a new one.
 */
public abstract class Hilt_CalculatorActivity extends AppCompatActivity {

    private boolean injected = false;

    Hilt_CalculatorActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inject();
        super.onCreate(savedInstanceState);
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            injectVatManager((CalculatorActivity) this, new VatManagerWrapper());
        }
    }

    private static void injectVatManager(CalculatorActivity instance, VatManagerWrapper vatManager) {
        instance.vatManager = vatManager;
    }
}
