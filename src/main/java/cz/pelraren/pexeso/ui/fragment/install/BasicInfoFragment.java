/*
 * Collects the subject's name and its two identification numbers in the install stepper and stores
 * them in preferences when the user moves on. onCreateView binds the three fields to static
 * references and tints them. It attaches one shared watcher that resets the stepper's next-button
 * text after any edit, and it wires a link that opens the support dialog. onNextButtonHandler
 * later reads those same static fields.
 */
package cz.pelraren.pexeso.ui.fragment.install;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.DialogsUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallStepperActivity;
import cz.pelraren.pexeso.ui.components.stepper.progressMobileStepper;
import cz.pelraren.pexeso.ui.components.stepper.stepperFragment;

/*
Obrazovka zadání základních údajů subjektu
 */

public class BasicInfoFragment extends stepperFragment {

    /**
     * Static, so onNextButtonHandler reads whichever views the most recent onCreateView bound.
     */
    private static EditText name; //nazev subjektu
    private static EditText ic; //ico subjektu
    private static EditText dic; //dic subjektu

    @Override
    public boolean onNextButtonHandler() {


        // An empty field skips the write and keeps any earlier stored value. The emptiness check
        // uses the untrimmed text, so "  " passes and is stored as "".
        if (name != null && !name.getText().toString().isEmpty()) PrefUtils.setCounterName(name.getText().toString().trim());
        if (ic != null && !ic.getText().toString().isEmpty()) PrefUtils.setIC(ic.getText().toString().trim());
        if (dic != null && !dic.getText().toString().isEmpty()) PrefUtils.setDic(dic.getText().toString().trim());


            // Returns true whether or not any field was filled, so this step is optional.
            return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_klient, container, false);

        name = (EditText) rootView.findViewById(R.id.name_counter);
        ic = (EditText) rootView.findViewById(R.id.ic);
        dic = (EditText) rootView.findViewById(R.id.dic);

        // SRC_ATOP paints the white colour over the field background's own pixels only,
        // recolouring its underline without filling the transparent area.
        name.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        ic.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        dic.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);

        name.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        ic.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        dic.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));

        // One watcher instance serves all three fields; only afterTextChanged does work.
        TextWatcher watchee = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit in any of the fields sets the stepper's next button back to the plain next
            // label, through the stepper's static context.
            @Override
            public void afterTextChanged(Editable s) {
                ((progressMobileStepper)progressMobileStepper.getContext()).getmNext().setText(R.string.next);

            }
        };

        name.addTextChangedListener(watchee);
        ic.addTextChangedListener(watchee);
        dic.addTextChangedListener(watchee);

        TextView support = (TextView) rootView.findViewById(R.id.support_reg);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same activity, fetched through its static getter, is passed both as context
                // and as the typed activity the dialog needs.
                InstallStepperActivity installStepperActivity = (InstallStepperActivity) InstallStepperActivity.getContext();
                DialogsUtils.supportDialog(InstallStepperActivity.getContext(), installStepperActivity);
            }
        });

        return rootView;
    }

}
