package com.fenvevo.merchant.reader.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.cardreader.events.UpdateAppEvent;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.events.AffiliateResponseEvent;
import com.fenvevo.merchant.reader.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.reader.events.CompleteTransactionEvent;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.ShowCardReaderCheckoutScreenEvent;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionStatus;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.serverdriven.CardReaderPaymentFlowState;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.merchant.reader.ui.interfaces.CheckoutScreenTitleChangeListener;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The card payment a calling app asked for through SumUpAPI.checkout. It checks the request
 * (merchant logged in, amount and currency), asks the server for the checkout's screens, shows
 * the read-card screen (reader detection, EMV flow), then the receipt screen or the failure, and
 * hands the outcome back to the caller: SumUpAPI.Response codes SUCCESSFUL,
 * ERROR_TRANSACTION_FAILED, ERROR_NOT_LOGGED_IN, ERROR_INVALID_PARAM,
 * ERROR_INVALID_AMOUNT_DECIMALS, ERROR_NO_CONNECTIVITY. A result Intent is set from the start, so
 * every way out carries a result code.
 */
public class CardReaderPaymentAPIDrivenPageActivity extends AppCompatActivity
        implements CheckoutScreenTitleChangeListener {

    private static final String TAG = "CardReaderPaymentAPIDriven";

    private static final String FRAGMENT_TAG = "checkout_screen";
    private static final String STATE_FLOW_STATE = "flow_state";
    private static final String STATE_OUTCOME_HANDLED = "outcome_handled";

    @Inject
    public CardReaderPaymentFlowController mCardReaderPaymentFlowController;
    @Inject
    public LocationManager mLocationManager;
    @Inject
    public AffiliateModel mAffiliateModel;
    @Inject
    public ReaderAffiliateHelper mReaderAffiliateHelper;
    @Inject
    public IdentityModel mIdentityModel;
    @Inject
    public ReaderObservabilityAdapterApi mObservabilityAdapter;
    @Inject
    public ConfigProvider mConfigProvider;
    @Inject
    public PermissionUtils mPermissionUtils;
    @Inject
    public rpcReaderManager mRpcReaderManager;
    @Inject
    public TipOnCardReaderHelper mTipOnCardReaderHelper;
    @Inject
    public EventBusWrapper mEventBusWrapper;

    private CardReaderPaymentFlowState mFlowState;

    private TextView mTitleView;
    private TextView mProductView;
    private TextView mTipLabel;
    private View mProgress;
    private int mContainerId;

    /**
     * Set once the outcome (success or failure) is being shown, so a late event cannot end the
     * checkout a second time.
     */
    private boolean mOutcomeHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ReaderModuleCoreState.Instance().isInitialised()) {
            ReaderModuleCoreState.Instance().init(getApplicationContext(), true);
        }
        DaggerHandler.INSTANCE.getReaderComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(createContentView());

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCheckoutBackPressed();
            }
        });

        if (savedInstanceState != null) {
            mFlowState = (CardReaderPaymentFlowState) savedInstanceState.getSerializable(STATE_FLOW_STATE);
            mOutcomeHandled = savedInstanceState.getBoolean(STATE_OUTCOME_HANDLED, false);
        }

        mEventBusWrapper.register(this);

        if (savedInstanceState == null) {
            mAffiliateModel.APIInformation().init(getIntent());
            // Until the payment succeeds, the caller learns that it failed.
            sendResult(SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED, "Transaction failed.");
            if (!validateRequest()) {
                return;
            }
            showProductLine();
            startCheckout();
        } else {
            showProductLine();
            if (getCurrentScreen() == null && !mOutcomeHandled) {
                startCheckout();
            }
        }
    }

    /**
     * Checks the calling app's request; on a bad request the result is set and the screen closes.
     */
    private boolean validateRequest() {
        AffiliateModel.APIInformation info = mAffiliateModel.APIInformation();
        if (!mIdentityModel.isLoggedIn()) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_NOT_LOGGED_IN, "Not logged in.");
            return false;
        }
        BigDecimal total = info.getTotal();
        String currencyCode = info.getCurrency();
        if (total == null || total.signum() <= 0 || TextUtils.isEmpty(currencyCode)) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_INVALID_PARAM, "Invalid amount or currency.");
            return false;
        }
        SumUpPayment.Currency currency;
        try {
            currency = SumUpPayment.Currency.valueOf(currencyCode);
        } catch (IllegalArgumentException e) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_INVALID_PARAM, "Unsupported currency " + currencyCode + ".");
            return false;
        }
        String merchantCurrency = mIdentityModel.getServerCurrencyCode();
        if (merchantCurrency != null && !merchantCurrency.equalsIgnoreCase(currencyCode)) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_INVALID_PARAM,
                    "Currency " + currencyCode + " does not match the merchant's currency " + merchantCurrency + ".");
            return false;
        }
        if (total.stripTrailingZeros().scale() > currency.getDecimals()) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_INVALID_AMOUNT_DECIMALS,
                    "Too many decimal places for " + currencyCode + ".");
            return false;
        }
        return true;
    }

    /**
     * Puts the request into the order and asks the server (API-driven checkout) for the screens of
     * the payment; the read-card screen follows.
     */
    private void startCheckout() {
        AffiliateModel.APIInformation info = mAffiliateModel.APIInformation();
        OrderModel order = OrderModel.Instance();
        order.resetTransactionDetails();
        order.setupCheckout(info.getTotal(), info.getCurrency(), info.getTitle(),
                info.getForeignTransactionId(), info.getReceiptEmail(), info.getReceiptPhone());
        if (mFlowState == null) {
            mFlowState = new CardReaderPaymentFlowState();
        }
        showProgress(true);
        mCardReaderPaymentFlowController.setApi(Directive.Api.TRIANGLE);
        mEventBusWrapper.postEvent(new SendCheckoutRequestEvent(null, null, new CheckoutScreensHandler()));
    }

    private void onCheckoutScreens(String screensJson) {
        showProgress(false);
        if (mOutcomeHandled || isFinishing()) {
            return;
        }
        Screen screen = mFlowState.getScreenData(mFlowState.addScreens(screensJson));
        if (screen == null) {
            showFailure("The server sent no checkout screen.", SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED);
            return;
        }
        showScreen(ReadCardFragment.newInstance(screen, mFlowState));
    }

    private void showScreen(CardReaderPaymentFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(mContainerId, fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
        String title = fragment.getTitle();
        if (title != null) {
            onScreenTitleChange(title);
        }
    }

    private CardReaderPaymentFragment getCurrentScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return fragment instanceof CardReaderPaymentFragment ? (CardReaderPaymentFragment) fragment : null;
    }

    /**
     * The end of the EMV flow. A server "stop" carries the result screens: a success screen means
     * the card was charged. Cancellations, reader and connection problems are failures.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteTransaction(CompleteTransactionEvent event) {
        if (mOutcomeHandled) {
            return;
        }
        Log.dAndCrashTracker("Transaction complete: " + event.getStatus());
        TransactionStatus status = event.getStatus();
        Screen resultScreen = null;
        if (!TextUtils.isEmpty(event.getResultMessage())) {
            resultScreen = mFlowState.getScreenData(mFlowState.addScreens(event.getResultMessage()));
        }
        if (status == TransactionStatus.UNKNOWN && resultScreen != null
                && resultScreen.getType() == Screen.Type.SUCCESS) {
            onPaymentSuccessful(resultScreen);
            return;
        }
        int resultCode = status == TransactionStatus.SERVER_CONNECTION_LOST
                ? SumUpAPI.Response.ResultCode.ERROR_NO_CONNECTIVITY
                : SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED;
        String message = event.getPrintableErrorMessage();
        if (TextUtils.isEmpty(message) && resultScreen != null) {
            message = resultScreen.getMessage();
        }
        if (TextUtils.isEmpty(message)) {
            message = status == TransactionStatus.CANCELLED_IN_APP
                    ? getString(R.string.sumup_reader_payment_cancelled)
                    : "Transaction failed (" + status + ").";
        }
        showFailure(message, resultCode);
    }

    private void onPaymentSuccessful(Screen successScreen) {
        mOutcomeHandled = true;
        if (mAffiliateModel.APIInformation().shouldSkipSuccessScreen()) {
            finishWithResult(SumUpAPI.Response.ResultCode.SUCCESSFUL, "Transaction successful.");
            return;
        }
        sendResult(SumUpAPI.Response.ResultCode.SUCCESSFUL, "Transaction successful.");
        showScreen(TxSuccessFragment.newInstance(successScreen));
    }

    private void showFailure(String message, final int resultCode) {
        mOutcomeHandled = true;
        showProgress(false);
        sendResult(resultCode, message);
        if (mAffiliateModel.APIInformation().shouldSkipFailedScreen() || isFinishing()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.sumup_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_ok, (dialog, which) -> finish())
                .show();
    }

    /**
     * Screens the server sends during the EMV flow are kept in the flow state, where the
     * read-card screen and the receipt screen look them up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckoutScreensReceived(CheckoutScreensReceivedEvent event) {
        if (mFlowState != null && !TextUtils.isEmpty(event.getResultString())) {
            mFlowState.addScreens(event.getResultString());
        }
    }

    /**
     * A button of the read-card screen (for example another payment method) asks for the screens
     * of its directive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCheckoutScreen(ShowCardReaderCheckoutScreenEvent event) {
        if (mOutcomeHandled) {
            return;
        }
        showProgress(true);
        mEventBusWrapper.postEvent(new SendCheckoutRequestEvent(event.getDirective(), null,
                new CheckoutScreensHandler()));
    }

    /**
     * The receipt screen reports the outcome for the caller before it closes the checkout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAffiliateResponse(AffiliateResponseEvent event) {
        mReaderAffiliateHelper.sendAffiliateResponse(this, event.getResultCode(), event.getMessage(),
                event.isReceiptSent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApp(UpdateAppEvent event) {
        if (!mOutcomeHandled) {
            showFailure("The payment needs a newer version of the app.",
                    SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED);
        }
    }

    private void onCheckoutBackPressed() {
        CardReaderPaymentFragment screen = getCurrentScreen();
        if (screen != null && screen.handleOnBackPressed()) {
            return;
        }
        if (!mOutcomeHandled) {
            sendResult(SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED,
                    getString(R.string.sumup_reader_payment_cancelled));
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CardReaderPaymentFragment screen = getCurrentScreen();
        if (screen != null) {
            screen.handleActivityOnPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FLOW_STATE, mFlowState);
        outState.putBoolean(STATE_OUTCOME_HANDLED, mOutcomeHandled);
    }

    @Override
    protected void onDestroy() {
        mEventBusWrapper.unregister(this);
        super.onDestroy();
    }

    /**
     * Shows or hides the tip line under the amount; it shows while a tip chosen on the reader is
     * part of the payment.
     */
    public void updateTipLabel(boolean showTipBar) {
        if (mTipLabel == null) {
            return;
        }
        boolean show = showTipBar && mTipOnCardReaderHelper.getShowTipOnDevice();
        mTipLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScreenTitleChange(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title == null || title.isEmpty() ? getString(R.string.sumup_reader_payment) : title);
        }
    }

    @Override
    public void hideProductToolbarData() {
        if (mProductView != null) {
            mProductView.setVisibility(View.GONE);
        }
        if (mTipLabel != null) {
            mTipLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public TextView getTitleTextView() {
        return mTitleView;
    }

    private void sendResult(int resultCode, String message) {
        mReaderAffiliateHelper.sendAffiliateResponse(this, resultCode, message, false);
    }

    private void finishWithResult(int resultCode, String message) {
        sendResult(resultCode, message);
        finish();
    }

    private void showProgress(boolean show) {
        if (mProgress != null) {
            mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showProductLine() {
        AffiliateModel.APIInformation info = mAffiliateModel.APIInformation();
        if (info.getTotal() == null || info.getCurrency() == null) {
            return;
        }
        String amount;
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(info.getCurrency()));
            amount = format.format(info.getTotal());
        } catch (IllegalArgumentException e) {
            amount = info.getTotal().toPlainString() + " " + info.getCurrency();
        }
        mProductView.setText(TextUtils.isEmpty(info.getTitle()) ? amount : amount + " · " + info.getTitle());
        mProductView.setVisibility(View.VISIBLE);
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);

        mTitleView = new TextView(this);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setPadding(padding, padding, padding, 0);
        mTitleView.setText(R.string.sumup_reader_payment);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mProductView = new TextView(this);
        mProductView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mProductView.setPadding(padding, dp(4), padding, 0);
        mProductView.setVisibility(View.GONE);
        root.addView(mProductView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTipLabel = new TextView(this);
        mTipLabel.setPadding(padding, dp(4), padding, 0);
        mTipLabel.setText(R.string.sumup_tipping);
        mTipLabel.setVisibility(View.GONE);
        root.addView(mTipLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(this);
        mContainerId = View.generateViewId();
        container.setId(mContainerId);
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        mProgress = progress;
        container.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Answer to the checkout request: its screens, or why there are none.
     */
    private class CheckoutScreensHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        @Override
        public void onSuccess(rpcEventCheckout event) {
            onCheckoutScreens(event.getResultString());
        }

        @Override
        public void onError(rpcEvent event) {
            if (mOutcomeHandled) {
                return;
            }
            int resultCode = event.isIOError()
                    ? SumUpAPI.Response.ResultCode.ERROR_NO_CONNECTIVITY
                    : SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED;
            String message = event.getPrintableErrorMessage();
            showFailure(TextUtils.isEmpty(message) ? "Checkout failed." : message, resultCode);
        }
    }
}
