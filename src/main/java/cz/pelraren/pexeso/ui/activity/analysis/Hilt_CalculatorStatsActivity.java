package cz.pelraren.pexeso.ui.activity.analysis;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelraren.pexeso.core.repo.VatManagerWrapper;

/**
 * Hand-written Hilt base of CalculatorStatsActivity (no annotation processor or Hilt bytecode
 * transform runs, so the activity names it as its superclass). Sets the activity's @Inject field
 * before onCreate, as Hilt does: VatManagerWrapper has an @Inject no-argument constructor and no
 * scope, so each activity gets a new one.
 */
public abstract class Hilt_CalculatorStatsActivity extends AppCompatActivity {

    private boolean injected = false;

    Hilt_CalculatorStatsActivity() {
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
            ((CalculatorStatsActivity) this).vatManager = new VatManagerWrapper();
        }
    }
}
