package cz.pelraren.pexeso.ui.fragment.screen.Calculator;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.pelraren.pexeso.core.repo.VatManagerWrapper;

/**
 * Hand-written Hilt base of CalculatorCalFragment (no annotation processor runs). Injects the
 * fragment's fields once, when it is first attached, through the checked-in
 * CalculatorCalFragment_MembersInjector; VatManagerWrapper has an @Inject no-argument
 * constructor, so its provider creates a new one.
 */
public abstract class Hilt_CalculatorCalFragment extends Fragment {

    private boolean injected = false;

    Hilt_CalculatorCalFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inject();
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            CalculatorCalFragment_GeneratedInjector injector = new CalculatorCalFragment_GeneratedInjector() {
                @Override
                public void injectCalculatorCalFragment(CalculatorCalFragment calculatorCalFragment) {
                    CalculatorCalFragment_MembersInjector.create(VatManagerWrapper::new).injectMembers(calculatorCalFragment);
                }
            };
            injector.injectCalculatorCalFragment((CalculatorCalFragment) this);
        }
    }
}
