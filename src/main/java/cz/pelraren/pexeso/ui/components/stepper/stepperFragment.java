package cz.pelraren.pexeso.ui.components.stepper;

import androidx.fragment.app.Fragment;

/**
 * One step of a progressMobileStepper. The stepper asks the step before it moves on.
 */
public abstract class stepperFragment extends Fragment {

    /**
     * Called when Next is pressed on this step: store what the step collected and answer true
     * to move on, false to stay (the step tells the user why).
     */
    public abstract boolean onNextButtonHandler();
}
