package com.fenvevo.merchant.reader.troubleshooting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.troubleshooting.BtResetOptionAdapterLegacy;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOptionLegacy;

import java.util.List;

import javax.inject.Inject;

/**
 * Bluetooth troubleshooting for Air readers the checkout cannot reach: it explains that the
 * reader is not connected, then offers to restart Bluetooth on the phone (done here) and on the
 * reader (a few instruction pages). The presenter decides what is shown; back presses go through
 * it with the tag of the page shown. The result carries "new_air_setup" when the merchant chose
 * to set the reader up again.
 */
public class BtTroubleshootingActivity extends AppCompatActivity implements BtTroubleshootingContract.View {

    /**
     * SHORT right after a failed connection, LONG when troubleshooting was already shown.
     */
    public enum Mode {
        SHORT,
        LONG
    }

    public enum Caller {
        CHECKOUT,
        SETUP
    }

    public static final String EXTRA_MODE = "bt_troubleshooting_mode";
    public static final String EXTRA_CALLER = "bt_troubleshooting_caller";
    public static final String EXTRA_NEW_AIR_SETUP = "new_air_setup";

    static final String TAG_READER_NOT_CONNECTED = "ReaderNotConnectedFragment";
    static final String TAG_RESET_HOME = "BtResetHomeFragment";
    static final String TAG_PHONE_RESET = "PinPlusBtToggleFragment";
    static final String TAG_READER_RESET = "BtResetAirReaderFragment";

    /**
     * The pages of the reader's Bluetooth reset.
     */
    private static final int[] READER_RESET_PAGES = {
            R.string.sumup_checkout_power_on_reader,
            R.string.sumup_bt_reset_option_reader,
            R.string.sumup_reader_connecting_text
    };

    @Inject
    public BtTroubleshootingContract.Presenter mPresenter;
    @Inject
    public BluetoothHelper mBluetoothHelper;
    @Inject
    public BluetoothStateChangeHelper mBluetoothStateChangeHelper;

    private Caller mCaller;
    private Mode mMode;
    private String mCurrentTag = TAG_READER_NOT_CONNECTED;
    private LinearLayout mContent;
    private int mReaderResetPage;

    public static Intent getIntent(Context context, Mode mode, Caller caller) {
        Intent intent = new Intent(context, BtTroubleshootingActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_CALLER, caller);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ReaderModuleCoreState.Instance().isInitialised()) {
            ReaderModuleCoreState.Instance().init(getApplicationContext(), true);
        }
        DaggerHandler.INSTANCE.getReaderComponent().inject(this);
        super.onCreate(savedInstanceState);
        mMode = (Mode) getIntent().getSerializableExtra(EXTRA_MODE);
        mCaller = (Caller) getIntent().getSerializableExtra(EXTRA_CALLER);
        if (mMode == null) {
            mMode = Mode.SHORT;
        }
        if (mCaller == null) {
            mCaller = Caller.CHECKOUT;
        }
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        mContent.setPadding(padding, padding, padding, padding);
        setContentView(mContent);
        setTitle(R.string.sumup_reader_connecting_title);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mPresenter.onBackPressed(mCurrentTag, mCaller)) {
                    mPresenter.onTroubleshootingCompleted("close");
                    finish();
                }
            }
        });

        mPresenter.attachView(this);
        mPresenter.onBtTroubleshootingStarted(mCaller, mMode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    @Override
    protected void onStop() {
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showReaderNotConnected(Caller troubleshootingCaller, Mode troubleshootingMode) {
        mCurrentTag = TAG_READER_NOT_CONNECTED;
        mContent.removeAllViews();
        addText(troubleshootingMode == Mode.LONG
                ? R.string.sumup_card_checkout_insert_and_turn_on_card_reader
                : R.string.sumup_reader_connecting_text);
        addButton(R.string.sumup_btn_retry, v -> mPresenter.onHelpButtonClicked());
        addButton(R.string.sumup_btn_not_my_reader, v -> {
            mPresenter.onTroubleshootingCompleted("new_setup");
            Intent result = new Intent();
            result.putExtra(EXTRA_NEW_AIR_SETUP, true);
            setResult(Activity.RESULT_OK, result);
            finish();
        });
    }

    @Override
    public void showBtResetHome(boolean hasDoneAllBtResetOptions, boolean wereAllBtResetDone) {
        mCurrentTag = TAG_RESET_HOME;
        mContent.removeAllViews();
        RecyclerView options = new RecyclerView(this);
        options.setId(View.generateViewId());
        options.setLayoutManager(new LinearLayoutManager(this));
        mContent.addView(options, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mPresenter.createBtResetOptionsList(isTablet());
        if (hasDoneAllBtResetOptions || wereAllBtResetDone) {
            addButton(R.string.sumup_btn_ok, v -> {
                mPresenter.onBackPressed(TAG_RESET_HOME, mCaller);
                mPresenter.onTroubleshootingCompleted("all_resets_done");
                setResult(Activity.RESULT_OK);
                finish();
            });
        }
    }

    @Override
    public void showBtResetOptions(List<Pair<BtResetOptionLegacy, Boolean>> options) {
        for (int i = 0; i < mContent.getChildCount(); i++) {
            View child = mContent.getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).setAdapter(new BtResetOptionAdapterLegacy(options,
                        option -> mPresenter.onBtResetOptionSelected(option)));
                return;
            }
        }
    }

    @Override
    public void showMobileBluetoothResetInstruction() {
        mCurrentTag = TAG_PHONE_RESET;
        mContent.removeAllViews();
        addText(isTablet() ? R.string.sumup_bt_reset_option_tablet : R.string.sumup_bt_reset_option_phone);
        addButton(R.string.sumup_btn_ok, v -> {
            v.setEnabled(false);
            mBluetoothStateChangeHelper.toggleBluetooth(mBluetoothHelper, () -> mPresenter.onPhoneResetCompleted());
        });
    }

    @Override
    public void showReaderBluetoothResetInstructions() {
        mCurrentTag = TAG_READER_RESET;
        mReaderResetPage = 0;
        // posted: the presenter resets its metrics after asking for this page
        mContent.post(() -> mPresenter.onBtReaderResetInstructionPageChanged(0, READER_RESET_PAGES.length));
    }

    @Override
    public void showNextBtReaderResetInstructionPage(int slideIndex, int slidesCount) {
        mCurrentTag = TAG_READER_RESET;
        mReaderResetPage = slideIndex;
        mContent.removeAllViews();
        addText(READER_RESET_PAGES[Math.max(0, Math.min(slideIndex, READER_RESET_PAGES.length - 1))]);
        TextView pageIndicator = new TextView(this);
        pageIndicator.setText((slideIndex + 1) + " / " + slidesCount);
        mContent.addView(pageIndicator);
        addButton(R.string.sumup_btn_ok, v -> {
            if (mReaderResetPage + 1 < READER_RESET_PAGES.length) {
                mPresenter.onBtReaderResetInstructionPageChanged(mReaderResetPage + 1, READER_RESET_PAGES.length);
            } else {
                mPresenter.onBtReaderResetCompleted(mCaller);
            }
        });
    }

    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void addText(int stringRes) {
        TextView text = new TextView(this);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setText(stringRes);
        mContent.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addButton(int stringRes, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(stringRes);
        button.setOnClickListener(listener);
        mContent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
