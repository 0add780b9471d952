package cz.pelraren.pexeso.ui.activity.install;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RegistrationPost;
import cz.pelraren.pexeso.ui.components.stepper.progressMobileStepper;
import cz.pelraren.pexeso.ui.components.stepper.stepperFragment;
import cz.pelraren.pexeso.ui.fragment.install.AppTypeFragment;
import cz.pelraren.pexeso.ui.fragment.install.BasicInfoFragment;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.install.TermsFragment;

/**
 * The first-run wizard: app type, terms, company data, registration. When the last step is
 * done the app starts again through InstallActivity, which then opens the POS screen.
 */
public class InstallStepperActivity extends progressMobileStepper implements AppTypeFragment.OnAppTypeChosenListener, LicenceKeyFragment.OnLicenceVerifiedListener {

    /** The progress dialog of the running wizard, null while none is shown. */
    private static MaterialDialog sProgress;

    private AppTypeFragment mAppTypeFragment;
    private TermsFragment mTermsFragment;
    private BasicInfoFragment mBasicInfoFragment;
    private LicenceKeyFragment mLicenceKeyFragment;

    @Override
    protected void init() {
        mAppTypeFragment = new AppTypeFragment();
        mAppTypeFragment.setListener(this);
        mTermsFragment = new TermsFragment();
        mBasicInfoFragment = new BasicInfoFragment();
        mLicenceKeyFragment = new LicenceKeyFragment();
        mLicenceKeyFragment.setListener(this);

        addStep(mAppTypeFragment);
        addStep(mTermsFragment);
        addStep(mBasicInfoFragment);
        addStep(mLicenceKeyFragment);
    }

    /**
     * On the terms step Next shows only once the terms are accepted (TermsFragment shows it).
     */
    @Override
    protected void onStepShown(stepperFragment step) {
        if (step instanceof TermsFragment) {
            getmNext().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStepperCompleted() {
        dismissProgress();
        Intent intent = new Intent(this, InstallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Registers the e-mail and phone typed on the registration step; the answer goes to that
     * step (LicenceKeyFragment.onAPICallRespond), which stores the licence key.
     */
    public void registrace() {
        String email = LicenceKeyFragment.getEmail() != null ? LicenceKeyFragment.getEmail().getText().toString().trim() : "";
        String phone = LicenceKeyFragment.getTel() != null ? LicenceKeyFragment.getTel().getText().toString().trim() : "";
        LicenceKeyFragment.mAPICallManager = new APICallManager();
        LicenceKeyFragment.mAPICallManager.executeTask(new RegistrationPost(email, phone), mLicenceKeyFragment);
    }

    /**
     * The app type is stored (by the step's own install button): on to the next step. When it
     * was stored by Next, the stepper moves on itself.
     */
    @Override
    public void appTypeChosen() {
        if (!isHandlingNext() && getCurrentStep() == mAppTypeFragment) {
            nextStep();
        }
    }

    /**
     * A licence key is stored already: the registration step is skipped. Called while the step
     * is being created, so the move waits for the main loop.
     */
    @Override
    public void licenceVerified() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && getCurrentStep() == mLicenceKeyFragment) {
                    nextStep();
                }
            }
        });
    }

    /**
     * Shows the registration step.
     */
    @Override
    public void RegistrationFragment() {
        if (getCurrentStep() != mLicenceKeyFragment) {
            showStep(3);
        }
    }

    /**
     * The registration gave a licence key: the registration step is done.
     */
    @Override
    public void VarifyLicence() {
        dismissProgress();
        if (getCurrentStep() == mLicenceKeyFragment) {
            nextStep();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, on the running wizard.
     */
    public static void makeProgress() {
        final InstallStepperActivity activity = getContext() instanceof InstallStepperActivity ? (InstallStepperActivity) getContext() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                sProgress = new MaterialDialog.Builder(activity)
                        .content(R.string.loading)
                        .progress(true, 0)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();
            }
        });
    }

    /**
     * Closes the progress dialog, if one is shown; callable from any thread.
     */
    public static void dismissProgress() {
        final MaterialDialog dialog = sProgress;
        sProgress = null;
        if (dialog == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                    // the window is gone already
                }
            }
        });
    }
}
