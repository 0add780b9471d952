/*
 * Shows the install step where the application type is chosen and applies first-run defaults
 * before the user continues. onCreateView inflates the layout. On a first database run it presets
 * the type, the screen orientation and the receipt layout for particular hardware, and it hides
 * the options that hardware cannot use. It also fills in missing currency and country preferences
 * from the device locale. Both the install button and the stepper's next button go through
 * install(), which stores the final type and then notifies the listener registered through
 * setListener.
 */
package cz.pelraren.pexeso.ui.fragment.install;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.components.stepper.stepperFragment;

import java.util.Locale;

/**
 * Čeká na zvolení typu instalace
 *
 */

public class AppTypeFragment extends stepperFragment {

    /**
     * Callback that install() fires once the type and the related preferences have been written.
     */
    public interface OnAppTypeChosenListener {

        public void appTypeChosen();
    }

    OnAppTypeChosenListener mListener;
    ImageButton instal;
    /**
     * The views are held in static fields, so they are shared by every instance and replaced on
     * each onCreateView.
     */
    private static RadioButton mButtonGastro;
    private static RadioButton mButtonShop;
    private static RadioButton mButtonBasic;
    private static RadioGroup mInstallGroup;



    @Override
    public boolean onNextButtonHandler() {
        // Always returns true after install(), so this step never blocks on a check.
        install();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_install_app_type, container, false);

        instal = (ImageButton) rootView.findViewById(R.id.button_install);
        instal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                install();
            }
        });

        mButtonGastro = (RadioButton) rootView.findViewById(R.id.button_gastro);
        mButtonShop = (RadioButton) rootView.findViewById(R.id.button_shop);
        mInstallGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupInstall);

        /*
        na zařízeních Aclas a handheldech se při prvním spuštění nastaví typ shop a skryje volba gastro
         */
        if ((Build.BRAND.contains("Aclas") || Build.MODEL.contains("Aclas") || App.isHandheld()) && PrefUtils.isFirstRunDb()) {
            // Only runs on first database run, so a type stored on a later launch is not
            // overwritten here.
            PrefUtils.setAppType(AppType.SHOP);
            PrefUtils.setScreenOrientation("vertical");
            mButtonGastro.setVisibility(View.GONE);
        }

        /*
        na V1 zbývá pouze možnost basic
        šířka účtenky 30 znaků
         */
        if (App.isV1() && PrefUtils.isFirstRunDb()) {
            // Runs after the previous block, so when both conditions hold the BASIC type and the
            // hidden shop option win, along with receipt width 30 and indent 3.
            PrefUtils.setAppType(AppType.BASIC);
            PrefUtils.setScreenOrientation("vertical");
            mButtonGastro.setVisibility(View.GONE);
            mButtonShop.setVisibility(View.GONE);
            PrefUtils.setSirkaBill("30");
            PrefUtils.setOdsazeniBill("3");
        }


        // Pokud nejsou prefy nastaveny při prvním spuštění nastavuje je podle jazyka zařízení
        if (PrefUtils.getMainCurrencyLanguage()==null || PrefUtils.getCountry()==null) {
            // The locale's language code is stored as both currency language and country, e.g. a
            // "cs" locale gives "cs" for each.
            Locale l = getResources().getConfiguration().locale;
            String lang = l.getLanguage();
            PrefUtils.setMainCurrencyLanguage(lang);
            PrefUtils.setCountry(lang);
        }
        // Must follow the block above so that the main values it copies are already filled in.
        if (PrefUtils.getOtherCurrencyLanguage()==null || PrefUtils.getOtherCountry()==null) {
            String mlang = PrefUtils.getMainCurrencyLanguage();
            String mstat = PrefUtils.getCountry();
            PrefUtils.setOtherCurrencyLanguage(mlang);
            PrefUtils.setOtherCountry(mstat);
        }

        return rootView;
    }

    public void install() {
        // Marks the first run as finished before anything else, even if the listener is never set.
        PrefUtils.setFirstAppRun(false);
        // The radio buttons are not read; BASIC is stored on every call before any device check.
        PrefUtils.setAppType(AppType.BASIC);

        // Brand must match exactly while the model only has to contain the substring; unlike the
        // first-run block, no receipt indent is set here.
        if (Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1")) {
            PrefUtils.setAppType(AppType.BASIC);
            PrefUtils.setScreenOrientation("vertical");
            PrefUtils.setSirkaBill("30");
        }

        // Without a listener registered through setListener, the choice is saved but no one is
        // told.
        if (mListener != null) {
            mListener.appTypeChosen();
        }
    }

    public void setListener(OnAppTypeChosenListener listener) {
        mListener = listener;
    }
}
