package com.fenvevo.merchant.reader.ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.events.CardReaderBTScanResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderConnectionResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.reader.events.UsbConnectionEvent;
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;
import com.fenvevo.reader.core.model.ConnectionMode;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pairs a card reader: scans for Bluetooth readers and lists them, or takes a Solo on the USB
 * cable; the chosen reader is connected and saved by CardReaderSetupController. The screen ends
 * with RESULT_OK once a reader answered, RESULT_CANCELED otherwise. Repeated failures open the
 * reader troubleshooting.
 */
public class CardReaderSetupActivity extends AppCompatActivity {

    public static final String EXTRA_CALLER = "reader_setup_caller";
    public static final String EXTRA_FROM_CHECKOUT = "reader_setup_from_checkout";

    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 2;
    private static final int REQUEST_READER_TROUBLESHOOTING = 3;

    @Inject
    public BluetoothHelper mBluetoothHelper;
    @Inject
    public BluetoothStateChangeHelper mBluetoothStateChangeHelper;
    @Inject
    public CardReaderSetupController mSetupController;
    @Inject
    public CardReaderFirmwareUpdateController mPinPlusFirmwareUpdateController;
    @Inject
    public Analytics mAnalyticsTracker;
    @Inject
    public ReaderPreferencesManager mReaderPreferencesManager;
    @Inject
    public CardReaderMetricsHelper mCardReaderMetricsHelper;
    @Inject
    public CardReaderHelper mCardReaderHelper;
    @Inject
    public BtTroubleshootingContract.Presenter mBtTroubleshootingPresenter;
    @Inject
    public AffiliateModel mAffiliateModel;
    @Inject
    public ConfigProvider mConfigProvider;
    @Inject
    public PermissionUtils mPermissionUtils;
    @Inject
    public SoloUsbIdentifier mSoloUsbIdentifier;
    @Inject
    public ReaderOSUtils mReaderOSUtils;
    @Inject
    public EventBusWrapper mEventBusWrapper;
    @Inject
    public ReaderObservabilityAdapterApi mObservabilityAdapter;

    private final List<ScannedCardReaderDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mDeviceAdapter;
    private TextView mStatusText;
    private ProgressBar mProgress;
    private Button mRescanButton;
    private boolean mConnecting;
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ReaderModuleCoreState.Instance().isInitialised()) {
            ReaderModuleCoreState.Instance().init(getApplicationContext(), true);
        }
        DaggerHandler.INSTANCE.getReaderComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        setTitle(R.string.sumup_reader_connecting_title);
        setResult(Activity.RESULT_CANCELED);

        Log.i("Reader setup opened by " + getIntent().getStringExtra(EXTRA_CALLER));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishSetup(false);
            }
        });

        mSetupController.setActivityReference(this);
        mSetupController.getShowTroubleshooting().observe(this, data -> {
            if (data != null && !mFinished) {
                startActivityForResult(ReaderTroubleshootingActivity.getIntent(this, data),
                        REQUEST_READER_TROUBLESHOOTING);
            }
        });
        mEventBusWrapper.register(this);

        if (savedInstanceState == null) {
            startBluetoothSetup();
        }
    }

    /**
     * Bluetooth needs its runtime permissions and the adapter switched on before a scan.
     */
    private void startBluetoothSetup() {
        if (!mPermissionUtils.hasBluetoothPermissions(this)) {
            ActivityCompat.requestPermissions(this, PermissionUtils.getBluetoothPermissions(),
                    REQUEST_BLUETOOTH_PERMISSIONS);
            return;
        }
        if (!mBluetoothHelper.isBluetoothEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
            return;
        }
        startScan();
    }

    private void startScan() {
        mDevices.clear();
        mDeviceAdapter.clear();
        mConnecting = false;
        showStatus(getString(R.string.sumup_reader_connecting_text), true);
        mSetupController.setConnectionMode(ConnectionMode.BLUETOOTH_SMART);
        mSetupController.startDeviceScan(ConnectionMode.BLUETOOTH_SMART, false);
    }

    private void onRescanClicked() {
        mSetupController.onRescanBtnClicked();
        if (mSetupController.isMaxRescanCountReached()) {
            // The reader is not among those found: troubleshooting helps find it.
            mSetupController.showTroubleshooting();
            return;
        }
        mSetupController.abortBtScan(this::startBluetoothSetup);
    }

    private void onUsbClicked() {
        mConnecting = true;
        showStatus(getString(R.string.sumup_reader_connecting_text), true);
        mSetupController.setConnectionMode(ConnectionMode.CABLE);
        mSetupController.onUsbInterfaceSelected();
    }

    private void onDeviceSelected(int position) {
        if (mConnecting || position < 0 || position >= mDevices.size()) {
            return;
        }
        final ScannedCardReaderDevice device = mDevices.get(position);
        mConnecting = true;
        showStatus(getString(R.string.sumup_reader_connecting_text) + "\n"
                + (device.getName() != null ? device.getName() : device.getAddress()), true);
        mSetupController.abortBtScan(() -> mSetupController.onBtSmartDeviceSelected(device));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanResult(CardReaderBTScanResultEvent event) {
        if (mConnecting) {
            return;
        }
        mDevices.clear();
        mDeviceAdapter.clear();
        if (event.getDevices() != null) {
            for (ScannedCardReaderDevice device : event.getDevices()) {
                mDevices.add(device);
                mDeviceAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
            }
        }
        mDeviceAdapter.notifyDataSetChanged();
        if (mDevices.isEmpty()) {
            showStatus(getString(R.string.sumup_card_checkout_insert_and_turn_on_card_reader), false);
            mSetupController.onEmptyScanResult();
        } else {
            showStatus(getString(R.string.sumup_waiting_reader_action), false);
        }
        mRescanButton.setText(mSetupController.getDiscoveryLeftButtonStringId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectionResult(CardReaderConnectionResultEvent event) {
        mEventBusWrapper.getBus().removeStickyEvent(event);
        mConnecting = false;
        if (event.isSuccess()) {
            finishSetup(true);
            return;
        }
        CardReaderResultEvent.Result result = event.getResult();
        if (result == CardReaderResultEvent.Result.LOCATION_DISABLED) {
            showStatus(getString(R.string.sumup_identity_login_location_permission_denied_message), false);
        } else {
            showStatus(getString(R.string.sumup_checkout_power_on_reader), false);
            mSetupController.onConnectionAttemptFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinPlusConnectionRetry(PinPlusConnectionRetryEvent event) {
        showStatus(getString(R.string.sumup_checkout_power_on_reader), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsbConnection(UsbConnectionEvent event) {
        showStatus(getString(R.string.sumup_reader_connecting_text), true);
        // USB permission is there: connect the reader on the cable
        mSetupController.startDeviceScan(ConnectionMode.CABLE, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsbConnectionFailed(UsbConnectionFailedEvent event) {
        mConnecting = false;
        showStatus(getString(R.string.sumup_checkout_power_on_reader) + " (" + event.getReason() + ")", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK || mBluetoothHelper.isBluetoothEnabled()) {
                startScan();
            } else {
                finishSetup(false);
            }
        } else if (requestCode == REQUEST_READER_TROUBLESHOOTING) {
            mSetupController.onReaderTroubleshootingActivityResult(data);
            if (data != null && data.getBooleanExtra(ReaderTroubleshootingActivity.EXTRA_NEW_SETUP_REQUIRED, false)) {
                mSetupController.forgetSelectedReaderType();
            }
            startBluetoothSetup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_BLUETOOTH_PERMISSIONS) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            startBluetoothSetup();
        } else {
            mPermissionUtils.setBluetoothPermissionDenied();
            finishSetup(false);
        }
    }

    private void finishSetup(boolean success) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (!success) {
            mSetupController.abortBtScan(() -> { });
        }
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        mEventBusWrapper.unregister(this);
        mSetupController.unregister();
        mSetupController.onDestroy();
        super.onDestroy();
    }

    private void showStatus(String text, boolean busy) {
        mStatusText.setText(text);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        root.setPadding(padding, padding, padding, padding);

        mProgress = new ProgressBar(this);
        mProgress.setIndeterminate(true);
        root.addView(mProgress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mStatusText = new TextView(this);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mStatusText.setText(R.string.sumup_card_checkout_insert_and_turn_on_card_reader);
        root.addView(mStatusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(this);
        mDeviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mDeviceAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> onDeviceSelected(position));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mRescanButton = new Button(this);
        mRescanButton.setText(R.string.sumup_btn_rescan);
        mRescanButton.setOnClickListener(v -> onRescanClicked());
        root.addView(mRescanButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button usbButton = new Button(this);
        usbButton.setText("USB");
        usbButton.setOnClickListener(v -> onUsbClicked());
        root.addView(usbButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.sumup_btn_cancel);
        cancelButton.setOnClickListener(v -> finishSetup(false));
        root.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
