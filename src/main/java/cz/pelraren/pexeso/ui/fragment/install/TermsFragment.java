/*
 * Terms step of the install stepper. Its checkbox shows or hides the host activity's "next"
 * button, so the user can move on only once it is checked. The next handler and the install button
 * both call install(). showTerms toggles the terms scroll view, and the radio group and buttons
 * for the install type are kept in static fields.
 */
package cz.pelraren.pexeso.ui.fragment.install;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.ui.components.stepper.stepperFragment;

public class TermsFragment extends stepperFragment {


    ImageButton instal;

    private static RadioGroup mInstallGroup;
    private static RadioButton mButtonGastro;
    private static RadioButton mButtonShop;
    private static RadioButton mButtonBasic;


    OnAppTypeChosenListener mListener;

    public interface OnAppTypeChosenListener {
        void appTypeChosen();
    }




    @Override
    public boolean onNextButtonHandler() {
        // Returning true follows the stepper's next-button contract after install() runs.
        install();
        return true;
    }

    public void showTerms(boolean b) {
        // Before the view exists or after it is destroyed, getView() is null; the resulting
        // exception is caught and printed instead of thrown.
        try {
            if (b) {
                getView().findViewById(R.id.scr).setVisibility(View.VISIBLE);

            } else {
                getView().findViewById(R.id.scr).setVisibility(View.GONE);
            }
            // Invalidating and requesting layout make the visibility change show at once.
            getView().findViewById(R.id.scr).invalidate();
            getView().findViewById(R.id.scr).requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {


        // Not attached to the container here, since the fragment manager adds the returned view
        // itself.
        View viewLayout = inflater.inflate(R.layout.fragment_install_terms,
                container, false);


        instal = (ImageButton) viewLayout.findViewById(R.id.button_install);
        instal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });




        mButtonGastro = (RadioButton) viewLayout.findViewById(R.id.button_gastro);
        mButtonShop = (RadioButton) viewLayout.findViewById(R.id.button_shop);
        mInstallGroup = (RadioGroup) viewLayout.findViewById(R.id.radioGroupInstall);

        final AppCompatCheckBox mCalc = (AppCompatCheckBox) viewLayout.findViewById(R.id.termsC);
        mCalc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Looks up "next" in the host activity, not in this fragment's layout, so it works
                // only when the stepper layout holds R.id.next.
                if (!mCalc.isChecked())
                    ((Button) getActivity().findViewById(R.id.next)).setVisibility(View.GONE);
                else
                    ((Button) getActivity().findViewById(R.id.next)).setVisibility(View.VISIBLE);

            }
        });


        return viewLayout;
    }

    public void install() {


    }





}
