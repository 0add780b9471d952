/*
 * Shows the card-reading step of a card reader payment and acts as the view that
 * CardReaderPresenter drives through ReadCardUI. onCreate reads the screen and flow state from the
 * arguments and hands them to the presenter. It then either starts the presenter or asks for
 * Bluetooth permissions, which in turn gates reader detection in onResume. While the fragment is
 * started, event bus messages carry new screens, and each one updates the instruction text and
 * shows either an animation or an overlay image. Buttons post directives back onto the bus. Reader
 * setup and troubleshooting run in separate activities whose results are routed back to the
 * presenter.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.util.RobolectricUtil;
import com.fenvevo.base.common.util.ThemeUtils;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.events.ShowCardReaderCheckoutScreenEvent;
import com.fenvevo.merchant.reader.events.UnsolicitedMessageScreenEvent;
import com.fenvevo.merchant.reader.events.UpdateReadCardUiEvent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter;
import com.fenvevo.merchant.reader.serverdriven.CardReaderPaymentFlowState;
import com.fenvevo.merchant.reader.serverdriven.model.ButtonData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Notification;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.animations.CheckoutAnimationManager;
import com.fenvevo.merchant.reader.ui.interfaces.CheckoutScreenTitleChangeListener;
import com.fenvevo.merchant.reader.usecase.GetCardReaderSetupActivityIntentUseCase;
import com.fenvevo.merchant.reader.util.BitmapUtils;
import com.fenvevo.reader.core.model.ConnectionMode;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most ReadCardUI callbacks touch views, so they depend on onCreateView having run; several of
 * them check getView() or the activity's state first.
 */
public class ReadCardFragment extends CardReaderPaymentFragment implements ReadCardUI {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String SCREEN_DATA_ARG = "SCREEN_DATA_ARG";

    private static final String FLOW_STATE_ARG = "FLOW_STATE_ARG";

    /**
     * Button reference looked up in the screen data by initializeScreen; the same goes for the
     * manual entry reference below.
     */
    public static final String REF_BUTTON_VISA_PAYMENT = "visa_payment_button";

    public static final String REF_BUTTON_MANUAL_ENTRY = "manual_entry_button";

    /**
     * Request code passed with the permission request and matched in onRequestPermissionsResult;
     * any other code is left to the superclass.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 205;

    @Inject
    public ImageLoader mImageLoader;

    @Inject
    public CardReaderHelper mCardReaderHelper;

    @Inject
    public PermissionUtils mPermissionUtils;

    @Inject
    public ReaderAffiliateHelper mReaderAffiliateHelper;

    @Inject
    public AffiliateModel mAffiliateModel;

    @Inject
    public ReaderPreferencesManager mReaderPreferencesManager;

    @Inject
    public EventBusWrapper mEventBusWrapper;

    @Inject
    public GetCardReaderSetupActivityIntentUseCase mGetCardReaderSetupActivityIntentUseCase;

    @Inject
    public CardReaderPresenter mCardReaderPresenter;

    @Inject
    public BtTroubleshootingContract.Presenter mBtTroubleshootingPresenter;

    /**
     * Set in onCreate from the arguments and left null when the fragment has no arguments.
     */
    public Screen mScreenData;

    /**
     * Holds the screens of the flow; onUpdateReadCardUiEvent adds incoming screens to it and looks
     * them up by id.
     */
    public CardReaderPaymentFlowState mCardReaderPaymentFlowState;

    private ImageView mReaderStatusImageView;

    private ImageView mReaderOverlayView;

    private ViewGroup mReaderStatusViewGroup;

    private View mPinPlusBatteryWarningView;

    private TextView mLowBatteryWarningView;

    private TextView mReaderInstruction;

    /**
     * Filled by initializeScreen and applied by setUpButtons in onCreateView; a null value hides
     * the matching button.
     */
    private ButtonData mManualEntryData;

    private ButtonData mVisaData;

    private Notification mUnsupportedReaderNotification;

    /**
     * Created in onCreateView, so onStop, updateCardUiWithScreen and isOverlayBeingShown all rely
     * on the view having been created.
     */
    public CheckoutAnimationManager mCheckoutAnimationManager;

    /**
     * Assigned in onCreateOptionsMenu; animateTroubleshooting and hideTroubleshootingMenuItem
     * dereference it, so they need the options menu to exist.
     */
    public Menu mMenu;

    /**
     * Read the next time onCreateOptionsMenu runs, which showReaderSetupButton triggers by
     * invalidating the menu.
     */
    public boolean mShowPinPlusSetupButton;

    private View mBatteryLevelLayout;

    private View mBatteryFillView;

    private TextView mBatteryLevelTextView;

    /**
     * Created by initializeScreen, registered in handleOnResume and unregistered in onPause when
     * it is non-null.
     */
    private BroadcastReceiver mBluetoothPairingReceiver;

    /**
     * Set to true by any result for request code 1994, whatever the result code was; nothing in
     * this class sets it back.
     */
    private boolean mShouldShowLongTroubleshooting = false;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires; the result's data, possibly null, goes straight to
     * the presenter.
     */
    public ActivityResultLauncher<Intent> mReaderTroubleshootingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    mCardReaderPresenter.onTroubleshootingActivityResult(result.getData());
                }
            });

    /**
     * Swaps the troubleshooting menu item for an inflated icon tinted with the theme's
     * colorPrimary and zooms it in. Called from onCreateOptionsMenu only after mMenu has been
     * assigned.
     */
    private void animateTroubleshooting() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final ImageView actionView =
                (ImageView) inflater.inflate(R.layout.sumup_action_bar_item_troubleshooting, null);
        actionView.setColorFilter(
                ThemeUtils.getColorFromThemeAttribute(androidx.appcompat.R.attr.colorPrimary,
                        requireContext()));
        Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        actionView.startAnimation(startAnimation);

        MenuItemCompat.setActionView(
                mMenu.findItem(R.id.menu_troubleshooting), actionView);

        final View menuItemView =
                MenuItemCompat.getActionView(mMenu.findItem(R.id.menu_troubleshooting));
        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning clickability off after the first tap stops repeated taps from calling
                // both presenters again; a fresh action view is only built when the menu is
                // recreated.
                menuItemView.setClickable(false);
                mCardReaderPresenter.handleConnectivityIssue();
                mBtTroubleshootingPresenter.onTroubleshootingIconClicked();
            }
        });
    }

    /**
     * Hides the button when there is no data; otherwise it shows the data's name and, on click,
     * posts the data's directive on the event bus.
     */
    private void fillButtonWithData(View rootView, int buttonId, final ButtonData buttonData) {

        Button button = rootView.findViewById(buttonId);
        if (buttonData == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonData.getName());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendChangeScreenEvent(buttonData.getDirective());
                }
            });
        }
    }

    /**
     * Must run before the CheckoutAnimationManager is built in onCreateView, because that manager
     * receives the status group and image views found here.
     */
    private void findViews(View rootView) {
        mReaderInstruction = rootView.findViewById(R.id.reader_instruction);
        mReaderStatusImageView = rootView.findViewById(R.id.card_reader_status_image);
        mReaderOverlayView = rootView.findViewById(R.id.card_reader_overlay);
        mReaderStatusViewGroup = rootView.findViewById(R.id.group_card_reader);
        mPinPlusBatteryWarningView =
                rootView.findViewById(R.id.card_reader_pinplus_battery_warning);
        mBatteryLevelLayout = rootView.findViewById(R.id.battery_level_layout);
        mBatteryFillView = rootView.findViewById(R.id.battery_fill_level);
        mBatteryLevelTextView = rootView.findViewById(R.id.battery_level);
        mLowBatteryWarningView = rootView.findViewById(R.id.low_battery_warning);
    }

    /**
     * Without Bluetooth permissions nothing runs here, so detection and the receiver are skipped;
     * onRequestPermissionsResult calls this again once permission is granted.
     */
    private void handleOnResume() {
        if (!hasBtPermissions()) {
            return;
        }

        mCardReaderPresenter.initDetection();

        registerBondingReceiver();
        // Paired with onPause, which hides the tip bar again.
        showTipBarIfTipAdded(true);
    }

    private boolean hasBtPermissions() {
        return mPermissionUtils.hasBluetoothPermissions(requireActivity());
    }

    /**
     * All three actions in registerBondingReceiver's filter reach this receiver, but only a
     * pairing request does anything, and that is just a log line.
     */
    private void initBondingReceiver() {
        mBluetoothPairingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    Log.e("Bonding request in checkout");
                }
            }
        };
    }

    /**
     * True while the overlay image is visible or the animation manager is playing;
     * showLowBatteryLevel uses it to keep the battery warning off during either.
     */
    private boolean isOverlayBeingShown() {
        return (mReaderOverlayView.getVisibility() == View.VISIBLE)
                || mCheckoutAnimationManager.isShowingAnimation();
    }

    /**
     * A null URL leaves the image view unchanged. Once the bitmap loads, the overlay is sized to
     * the status image's current width and height so that it covers it exactly.
     */
    private void loadOverlayImage(final Screen screen, final ImageView imageView) {
        String imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(getActivity(), screen.
                getImage());

        if (imageUrl != null) {
            mImageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(mReaderStatusImageView.
                            getWidth(), mReaderStatusImageView.getHeight()));
                    imageView.setImageBitmap(loadedImage);
                }
            });
        }
    }

    /**
     * Both values are stored as Serializable arguments, so they are available again after the
     * fragment is recreated.
     */
    public static ReadCardFragment newInstance(Screen screenData, CardReaderPaymentFlowState
            cardReaderPaymentFlowState) {
        final Bundle args = new Bundle();
        args.putSerializable(SCREEN_DATA_ARG, screenData);
        args.putSerializable(FLOW_STATE_ARG, cardReaderPaymentFlowState);

        ReadCardFragment readCardFragment = new ReadCardFragment();
        readCardFragment.setArguments(args);

        return readCardFragment;
    }

    /**
     * Listens for adapter state changes, bond state changes and pairing requests on the activity's
     * context.
     */
    private void registerBondingReceiver() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        getActivity().registerReceiver(mBluetoothPairingReceiver, intentFilter);
    }

    private void sendChangeScreenEvent(Directive directive) {
        mEventBusWrapper.postEvent(new ShowCardReaderCheckoutScreenEvent(directive));
    }

    private void setUpButtons(View view) {
        fillButtonWithData(view, R.id.manual_entry_btn, mManualEntryData);
        fillButtonWithData(view, R.id.visa_payment_btn, mVisaData);
    }

    /**
     * Has an effect only when the host is CardReaderPaymentAPIDrivenPageActivity; any other host
     * is left untouched.
     */
    private void showTipBarIfTipAdded(boolean showTipBar) {
        if (getActivity() instanceof CardReaderPaymentAPIDrivenPageActivity) {
            ((CardReaderPaymentAPIDrivenPageActivity) getActivity()).
                    updateTipLabel(showTipBar);
        }
    }

    /**
     * Does nothing when the view is null, such as before onCreateView has run.
     */
    private void toggleButtons(boolean enable) {
        if (getView() != null) {
            getView().findViewById(R.id.manual_entry_btn).setEnabled(enable);
            getView().findViewById(R.id.visa_payment_btn).setEnabled(enable);
        }
    }

    /**
     * Shows the screen's message, or lets the presenter set its processing message when there is
     * none. It then stops the running animation and, in the stop callback, picks what to show: the
     * screen's animation first, its image if there is no animation, otherwise nothing. A true flag
     * in the callback skips all of this.
     */
    private void updateCardUiWithScreen(final Screen screen) {
        if (screen.getMessage() != null) {
            mReaderInstruction.setText(screen.getMessage());
        } else {
            mCardReaderPresenter.setEmvProcessingMessage();
        }

        mCheckoutAnimationManager.stopAnimation(new CheckoutAnimationManager
                .AnimationStopListener() {
            @Override
            public void onStopComplete(boolean isEndAnimatedException) {
                if (isEndAnimatedException) {
                    return;
                }
                if (screen.getAnimation() != null) {
                    mReaderOverlayView.setVisibility(View.GONE);
                    mCheckoutAnimationManager.animate(mReaderPreferencesManager.
                            getSavedReaderType(), screen.getAnimation());
                } else {
                    // show image only if there is no animation available
                    if (screen.getImage() != null) {
                        mReaderOverlayView.setVisibility(View.VISIBLE);
                        loadOverlayImage(screen, mReaderOverlayView);
                    } else {
                        mReaderOverlayView.setVisibility(View.GONE);
                        // Returning here leaves the battery warning as it was, since no overlay is
                        // covering it.
                        return;
                    }
                }

                // The animation or overlay now fills the reader area, so the battery warning is
                // hidden, in line with showLowBatteryLevel.
                mPinPlusBatteryWarningView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void cancelCheckout() {

        Toast.makeText(requireActivity(), getString(R.string.sumup_reader_payment_cancelled),
                Toast.LENGTH_LONG).show();
        requireActivity().finish();
    }

    @Override
    public void handleActivityOnPause() {
        mCardReaderPresenter.cancelEmvTransactionOnPause();
    }

    /**
     * Returns the presenter's decision. When it does not cancel and air troubleshooting is
     * enabled, troubleshooting is reported as completed with "close_checkout".
     */
    @Override
    public boolean handleOnBackPressed() {
        boolean shouldCancel = mCardReaderPresenter.onBackPressed();
        if (!shouldCancel && mCardReaderPresenter.isAirTroubleshootingEnabled()) {
            mBtTroubleshootingPresenter.onTroubleshootingCompleted("close_checkout");
        }
        return shouldCancel;
    }

    @Override
    public void hideTroubleshootingMenuItem() {
        mMenu.findItem(R.id.menu_troubleshooting).setVisible(false);
    }

    /**
     * Resets troubleshooting state when air troubleshooting is on, then reads the unmatched reader
     * notification and both button definitions. It also creates the bonding receiver that
     * handleOnResume registers.
     */
    @Override
    public void initializeScreen() {
        if (mCardReaderPresenter.isAirTroubleshootingEnabled()) {
            mBtTroubleshootingPresenter.resetTroubleshootingOptionsState();
            mBtTroubleshootingPresenter.resetReaderTroubleshootingMetrics();
        }

        mUnsupportedReaderNotification =
                mCardReaderPaymentFlowState.getUnmatchedReaderNotification();

        mManualEntryData = mScreenData.getButton(REF_BUTTON_MANUAL_ENTRY);
        mVisaData = mScreenData.getButton(REF_BUTTON_VISA_PAYMENT);

        initBondingReceiver();
    }

    /**
     * Every call is logged first. The request code is then dispatched: 1 comes from
     * promptForBluetooth, 1001 from startReaderSetup and 1994 from startTroubleshooting(Mode). The
     * superclass is called last in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.dAndCrashTracker(String.format("ReadCardFragment.onActivityResult() - Request Code %s"
                + " - Result Code %s" + " - data %s", requestCode, resultCode, data));
        if (getActivity() != null) {
            Log.dAndCrashTracker("ReadCardFragment.onActivityResult() -- callingActivity = "
                    + getActivity().getCallingActivity());
        } else {
            Log.dAndCrashTracker("ReadCardFragment.onActivityResult() -- fragment detached from "
                    + "the activity.");
        }
        // The device scan starts whether or not the user turned Bluetooth on; a refusal is only
        // logged.
        if (requestCode == 1) {
            new StringBuilder().append("Processing bluetooth request, result was ")
                    .append(resultCode);
            if (resultCode != Activity.RESULT_OK) {
                Log.e("User did not enable bluetooth");
            }

            mCardReaderPresenter.startDeviceScan();
        } else if (requestCode == 1001) {
            Activity activity = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                mCardReaderPresenter.onSetupSuccessful();
            } else if (activity != null) {
                if (mAffiliateModel.APIInformation().isApiInformationPopulated()) {
                    mReaderAffiliateHelper.sendAffiliateResponse(getActivity(), 2,
                            "Transaction failed.", false);
                }
                activity.finish();
            }
        } else if (requestCode == 1994) {
            mShouldShowLongTroubleshooting = true;
            // A new setup starts only for an OK result whose data carries "new_air_setup". The
            // caller is set to "troubleshooting" first because startReaderSetup reads it from the
            // presenter.
            if (resultCode == Activity.RESULT_OK
                    && data != null
                    && data.hasExtra("new_air_setup")) {
                mCardReaderPresenter.setReaderSetUpCaller("troubleshooting");
                startReaderSetup(mCardReaderHelper.getConnectionMode());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Injection runs before super.onAttach so the injected presenters are ready by the time
     * onCreate calls them.
     */
    @Override
    public void onAttach(Context context) {
        DaggerHandler.INSTANCE.getReaderComponent().inject(this);
        super.onAttach(context);
    }

    /**
     * Arguments are read before the presenter is set up, because the presenter receives
     * mScreenData. The presenter is started at once when permissions are held; otherwise the start
     * waits for onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Bundle args = getArguments();

        if (args != null) {
            mScreenData = (Screen) args.getSerializable(SCREEN_DATA_ARG);
            mCardReaderPaymentFlowState = (CardReaderPaymentFlowState) args.getSerializable
                (FLOW_STATE_ARG);
        }
        mCardReaderPresenter.setupCardReaderPresenter(this, mScreenData);

        boolean hasBtPermissions = hasBtPermissions();
        if (hasBtPermissions) {
            mCardReaderPresenter.init();
        } else {
            mPermissionUtils.requestBluetoothPermissions(this, REQUEST_BLUETOOTH_PERMISSIONS);
        }
    }

    /**
     * Runs again after each showReaderSetupButton call; the troubleshooting item is shown and
     * animated only while mShowPinPlusSetupButton is true.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.troubleshooting, menu);

        mMenu = menu;

        MenuItem menuItem = menu.findItem(R.id.menu_troubleshooting);
        if (mShowPinPlusSetupButton) {
            menuItem.setVisible(true);
            animateTroubleshooting();
        } else {
            menuItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * setUpButtons uses the button data as it stands at this point, so initializeScreen has to
     * have run already for the buttons to appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sumup_fragment_read_card, container, false);

        setUpButtons(view);
        findViews(view);

        mCheckoutAnimationManager = new CheckoutAnimationManager(getActivity(),
                mReaderStatusViewGroup, mReaderStatusImageView, mReaderPreferencesManager,
                mCardReaderHelper);

        return view;
    }

    /**
     * Buttons stay disabled until showConnectingToReader enables them again.
     */
    @Override
    public void onEmvCheckoutStarted() {
        toggleButtons(false);
    }

    /**
     * Undoes handleOnResume: unregisters the Bluetooth receiver and hides the tip bar.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBluetoothPairingReceiver != null) {
            requireActivity().unregisterReceiver(mBluetoothPairingReceiver);
        }
        showTipBarIfTipAdded(false);
    }

    /**
     * Only the first grant result is checked, and an empty result array counts as a denial. A
     * grant starts the presenter and reruns the resume work that was skipped earlier. A denial is
     * recorded and the activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]  grantResults) {
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCardReaderPresenter.init();
                handleOnResume();
            } else {
                mPermissionUtils.setBluetoothPermissionDenied();
                requireActivity().finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    /**
     * Registers on the event bus here and unregisters in onStop, so screen update events only
     * arrive while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        mCardReaderPresenter.onStart();
        mBtTroubleshootingPresenter.onStart();
        mEventBusWrapper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mCardReaderPresenter.onStop();
        mBtTroubleshootingPresenter.onStop();
        mEventBusWrapper.unregister(this);
        // A null listener just stops the animation, without the screen handling that
        // updateCardUiWithScreen does in its callback.
        mCheckoutAnimationManager.stopAnimation(null);
    }

    /**
     * Applies the event's screen directly, with none of the type check done in
     * onUpdateReadCardUiEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateForUnsolicitedMessage(UnsolicitedMessageScreenEvent event) {
        Screen screen = event.getScreen();
        updateCardUiWithScreen(screen);
    }

    /**
     * With no screens, the presenter handles the event. Otherwise the JSON screens are added to
     * the flow state, which returns the id of the screen to show. Only a screen of type
     * TRANSACTION_PROGRESS is applied; a missing screen or any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateReadCardUiEvent(UpdateReadCardUiEvent event) {
        if (!event.hasScreens()) {
            mCardReaderPresenter.onUpdateReadCardUiEventReceivedWithNoScreen();
            return;
        }

        String readCardScreenUiId = mCardReaderPaymentFlowState.addScreens(event.getScreensJson());
        Screen screen = mCardReaderPaymentFlowState.getScreenData(readCardScreenUiId);

        if (screen == null || screen.getType() != Screen.Type.TRANSACTION_PROGRESS) {
            return;
        }

        updateCardUiWithScreen(screen);
    }

    /**
     * Opens the system dialog for enabling Bluetooth; the outcome returns to onActivityResult with
     * request code 1.
     */
    @Override
    public void promptForBluetooth() {
        // Ask the user to turn bluetooth on
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 1);
    }

    @Override
    public void setInstructionText(String instructionText) {
        mReaderInstruction.setText(instructionText);
    }

    /**
     * Becomes true after any result from the troubleshooting activity started with request code
     * 1994.
     */
    @Override
    public boolean shouldShowLongTroubleshooting() {
        return mShouldShowLongTroubleshooting;
    }

    /**
     * Shows the battery layout, sizes the fill bar and sets the percentage text. A level of 20 or
     * below turns the fill to the alert colour and shows the low battery warning; for example, 20
     * gives alert while 21 gives the confirm colour with the warning hidden.
     */
    @Override
    public void showBatteryLevelForPinCless(int level) {
        String batteryLevelText = getString(R.string.sumup_card_reader_battery_level_percentage,
                level);

        mBatteryLevelLayout.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = mBatteryFillView.getLayoutParams();
        View batteryFillParent = (View) mBatteryFillView.getParent();
        int measuredWidth = batteryFillParent.getMeasuredWidth()
                - batteryFillParent.getPaddingLeft() - batteryFillParent.getPaddingRight();
        // The fill is a fraction of the inner measured width of the fill view's parent. For
        // example, level 45 with a width of 200 px gives 0.45 * 200 = 90 px. Before the parent is
        // measured the width is 0, so the fill is 0.
        float batteryPercentage = level / 100f;
        layoutParams.width = (int) (batteryPercentage * measuredWidth);

        // Defaults to the confirm colour attribute; it is replaced only in the low level branch.
        int low_battery_color = com.fenvevo.designlib.circuitui.R.attr.sumupColorConfirm;

        if (level <= 20) {
            mLowBatteryWarningView.setVisibility(View.VISIBLE);
            low_battery_color = com.fenvevo.designlib.circuitui.R.attr.sumupColorAlert;
        } else {
            mLowBatteryWarningView.setVisibility(View.GONE);
        }

        mBatteryFillView.setBackgroundColor(
                ThemeUtils.getColorFromThemeAttribute(low_battery_color,
                        requireContext()));
        // The width was changed in place on the existing LayoutParams, so a layout pass has to be
        // requested for the bar to resize.
        mBatteryFillView.requestLayout();
        mBatteryLevelTextView.setText(batteryLevelText);
    }

    /**
     * Skipped once the activity is finishing or the view is gone. Otherwise it shows the status
     * image, stops any animation and enables the buttons again.
     */
    @Override
    public void showConnectingToReader(int resourceId) {
        if (getActivity() != null
                && !getActivity().isFinishing()
                && getView() != null) {
            mReaderStatusImageView.setImageResource(resourceId);
            mReaderStatusViewGroup.setVisibility(View.VISIBLE);
            mCheckoutAnimationManager.stopAnimation(null);
            toggleButtons(true);
        }
    }

    /**
     * Hidden while an overlay or animation is shown. Otherwise the warning becomes visible and the
     * flicker starts only when the indicator has no animation yet, so repeated calls do not
     * restart it; the flicker is also skipped when RobolectricUtil reports a unit test run.
     */
    @Override
    public void showLowBatteryLevel() {

        if (isOverlayBeingShown()) {
            mPinPlusBatteryWarningView.setVisibility(View.GONE);
        } else {
            mPinPlusBatteryWarningView.setVisibility(View.VISIBLE);
            final ImageView indicator = mPinPlusBatteryWarningView.findViewById(
                    R.id.card_reader_pinplus_battery_warning_indicator);
            final Animation animation = indicator.getAnimation();

            if (animation == null && !RobolectricUtil.isRoboUnitTest()) {
                Animation animFlicker = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.tween);
                indicator.startAnimation(animFlicker);
            }
        }
    }

    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again, and that is where the
     * stored flag is applied.
     */
    @Override
    public void showReaderSetupButton(boolean shouldShow) {
        mShowPinPlusSetupButton = shouldShow;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void showTipBar() {
        showTipBarIfTipAdded(true);
    }

    /**
     * Unlike showTransactionInProgress, this only makes the status image visible; the group and
     * the buttons are left as they are.
     */
    @Override
    public void showTipOnDeviceInProgress(int resourceId) {
        if (getActivity() != null
                && !getActivity().isFinishing()
                && getView() != null) {
            mReaderStatusImageView.setImageResource(resourceId);
            mReaderStatusImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same guard as showConnectingToReader, but it disables the buttons while the transaction
     * runs.
     */
    @Override
    public void showTransactionInProgress(int resourceId) {
        if (getActivity() != null
                && !getActivity().isFinishing()
                && getView() != null) {
            mReaderStatusImageView.setImageResource(resourceId);
            mReaderStatusViewGroup.setVisibility(View.VISIBLE);
            toggleButtons(false);
        }
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog; tapping outside cancels it
     * as well.
     */
    @Override
    public void showTxCancelInstructions(int stringId) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(stringId)
                .setCancelable(true)
                .setPositiveButton(R.string.sumup_btn_ok, null);

        showDialog(alertDialogBuilder.create());
    }

    /**
     * The setup intent is built from the presenter's current setup caller; its result comes back
     * to onActivityResult with request code 1001.
     */
    @Override
    public void startReaderSetup(ConnectionMode mode) {
        new StringBuilder().append("startReaderSetup() called with: mode = [")
                .append(mode)
                .append("]");
        Intent intent = mGetCardReaderSetupActivityIntentUseCase.invoke(getActivity(),
                mCardReaderPresenter.getReaderSetUpCaller(), true);
        Log.i("readercaller is " + mCardReaderPresenter.getReaderSetUpCaller());
        // start the reader setup activity
        startActivityForResult(intent, 1001);
    }

    /**
     * Starts troubleshooting with the checkout caller under request code 1994, and its result sets
     * mShouldShowLongTroubleshooting.
     */
    @Override
    @Deprecated
    public void startTroubleshooting(BtTroubleshootingActivity.Mode mode) {
        new StringBuilder().append("startTroubleshooting() called with: mode = [")
                .append(mode)
                .append("]");
        startActivityForResult(BtTroubleshootingActivity.getIntent(getActivity(), mode,
                BtTroubleshootingActivity.Caller.CHECKOUT), 1994);
    }

    /**
     * The cast requires the host activity to implement CheckoutScreenTitleChangeListener; any
     * other host throws ClassCastException.
     */
    @Override
    public void updateTitle(String updatedTitle) {
        new StringBuilder().append("updateTitle() called with: updatedTitle = [")
                .append(updatedTitle)
                .append("]");
        ((CheckoutScreenTitleChangeListener) getActivity()).onScreenTitleChange(updatedTitle);
    }

    @Override
    public void setInstructionText(int stringId) {
        mReaderInstruction.setText(getString(stringId));
    }

    /**
     * Goes through the result launcher, so the result reaches the presenter's
     * onTroubleshootingActivityResult and not onActivityResult, and mShouldShowLongTroubleshooting
     * stays as it was.
     */
    @Override
    public void startTroubleshooting(TroubleshootingData troubleshootingData) {
        new StringBuilder().append("startTroubleshooting() called with: troubleshootingData = [")
                .append(troubleshootingData)
                .append("]");
        Intent intent = ReaderTroubleshootingActivity.getIntent(getActivity(), troubleshootingData);
        mReaderTroubleshootingActivityResultLauncher.launch(intent);
    }

    /**
     * Returns null, so this fragment supplies no title of its own.
     */
    @Override
    public String getTitle() {
        return null;
    }
}
