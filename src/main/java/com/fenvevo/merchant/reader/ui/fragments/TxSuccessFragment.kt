/*
 * Runs the screen shown after a successful card payment, where the merchant sends the receipt by
 * SMS or email, prints or shares it, or dismisses the screen. The fragment is a thin view layer.
 * In onCreate it builds two anonymous callback objects, one for ReceiptUI and one for
 * AutoReceiptUI, and passes both to ReceiptPresenter. The presenter then drives field text, button
 * states, printing and the auto-receipt panels, while text watchers and click listeners send user
 * input back to it. Lifecycle order matters: onAttach injects, onCreate sets up the presenter,
 * onCreateView binds the views, and onActivityCreated wires the listeners and starts either the
 * success animation or the auto-receipt checks. The skip, done, back, timeout and
 * finishAfterSuccess paths all end in cleanOrderTransactionDataAndFinish, and a coroutine scope
 * cancelled in onDestroy runs the printer detection and the idle timeout.
 */
package com.fenvevo.merchant.reader.ui.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager

import com.evernote.android.state.StateSaver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.base.common.util.ViewUtils
import com.fenvevo.base.common.util.sharePdfFile
import com.fenvevo.designlib.circuitui.components.SumUpButton
import com.fenvevo.designlib.circuitui.components.SumUpNotificationToast
import com.fenvevo.designlib.circuitui.components.SumUpTabLayout
import com.fenvevo.designlib.circuitui.components.SumUpTextField
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldState
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal
import com.fenvevo.merchant.reader.autoreceipt.getClickableUnderlinedSpan
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.events.AffiliateResponseEvent
import com.fenvevo.merchant.reader.events.CreateOrderMetadataEvent
import com.fenvevo.merchant.reader.helpers.KeyboardHelper
import com.fenvevo.merchant.reader.helpers.SnackbarHelper
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.models.OrderModel
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter
import com.fenvevo.merchant.reader.presenter.receipt.AutoReceiptUI
import com.fenvevo.merchant.reader.presenter.receipt.ReceiptUI
import com.fenvevo.merchant.reader.print.event.ReceiptPrintingFailedEvent
import com.fenvevo.merchant.reader.receipt.AutoReceiptToggleState
import com.fenvevo.merchant.reader.receipt.ReceiptDestination
import com.fenvevo.merchant.reader.receipt.ReceiptEvent
import com.fenvevo.merchant.reader.receipt.ReceiptScreen
import com.fenvevo.merchant.reader.receipt.ReceiptScreenAction
import com.fenvevo.merchant.reader.receipt.trackReceiptEvent
import com.fenvevo.merchant.reader.receiver.ShareReceiptReceiver
import com.fenvevo.merchant.reader.serverdriven.model.Field
import com.fenvevo.merchant.reader.serverdriven.model.Screen
import com.fenvevo.merchant.reader.serverdriven.model.Section
import com.fenvevo.merchant.reader.ui.interfaces.CheckoutScreenTitleChangeListener
import com.fenvevo.merchant.reader.util.DrawableUtils
import com.fenvevo.merchant.reader.util.KeyboardUtils
import com.fenvevo.merchant.reader.util.Utils

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Overrides getTitle and handleOnBackPressed from CardReaderPaymentFragment, so the base class
 * must declare both of them as open.
 */
class TxSuccessFragment : CardReaderPaymentFragment() {
    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var affiliateModel: AffiliateModel

    @Inject
    lateinit var eventBusWrapper: EventBusWrapper

    @Inject
    lateinit var imageLoader: ImageLoader

    @Inject
    lateinit var permissionUtils: PermissionUtils

    @Inject
    lateinit var configProvider: ConfigProvider

    /**
     * Holds all receipt logic, including validation, sending, printing and auto-receipt state;
     * this fragment only forwards events to it and renders what it calls back.
     */
    @Inject
    lateinit var receiptPresenter: ReceiptPresenter

    /**
     * Server-driven description of the screen, read from the arguments in onCreate. When it is
     * null, the default title is used and both inputs keep their layout visibility.
     */
    var screenData: Screen? = null

    private lateinit var email: SumUpTextField
    private lateinit var phone: SumUpTextField
    private lateinit var rootView: View
    private lateinit var sendButton: Button
    private lateinit var skipButton: Button
    private lateinit var doneButton: Button
    private lateinit var viewPager: ViewPager
    private lateinit var layoutReceipt: View
    private lateinit var successOverlayLayout: View
    private lateinit var receiptButtonLayout: LinearLayout
    private lateinit var autoReceiptButtonLayout: LinearLayout

    private lateinit var autoReceiptDescription: TextView

    private lateinit var autoReceiptsStateCard: MaterialCardView


    private lateinit var autoReceiptIllustration: ImageView

    private lateinit var autoReceiptLoadingProgress: View

    private lateinit var autoReceiptsInfoCard: LinearLayout

    private lateinit var autoReceiptPrivacyPolicyDescription: TextView

    private lateinit var autoReceiptInfoHolder: LinearLayout

    private lateinit var stopAutoReceiptsButton: SumUpButton

    private lateinit var stopAutoReceiptsFailedToast: SumUpNotificationToast
    private lateinit var stopAutoReceiptsSuccessToast: SumUpNotificationToast

    private lateinit var autoReceiptsState: TextView

    private lateinit var sumUpTabLayout: SumUpTabLayout

    /**
     * Behavior of the share bottom sheet; the back press, a touch on the root view and the
     * keyboard opening all collapse it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * Copied from OrderModel in onCreate; both this and transactionId become empty strings when no
     * transaction exists, so they are non-null after onCreate.
     */
    private var transactionCode: String? = null
    private var transactionId: String? = null

    private var keyBoardHelper: KeyboardHelper? = null
    /**
     * Stays null until onCreateOptionsMenu runs, and remains null when the SDK configuration skips
     * the menu, which is why every access uses a safe call.
     */
    private var printItem: MenuItem? = null
    private var screenTitle: String? = null
    /**
     * Last value pushed by the presenter through setPrintingUI; handleLoading restores the print
     * item to this visibility once the spinner is removed.
     */
    private var isPrintingEnabled = false
    /**
     * Written asynchronously by checkForSoloPrinter, so a print triggered before that coroutine
     * finishes takes the generic printReceipt path.
     */
    private var isSoloPrinterAvailable = false
    /**
     * The pending idle-timeout coroutine, or null when none was started or it has been cancelled.
     */
    private var timerJob: Job? = null

    /**
     * Parent job of uiScope; cancelling it in onDestroy also cancels the printer check and the
     * timeout, so neither can finish the screen afterwards.
     */
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Called from onCreateView and assigns every lateinit view field; any use of one of those
     * fields before this point throws UninitializedPropertyAccessException.
     */
    private fun findViews(rootView: View) {
        email = rootView.findViewById(R.id.receipt_email)
        phone = rootView.findViewById(R.id.receipt_phone)
        // The parameter shadows the field, so this. is needed. The field ends up holding the inner
        // root_view child, and that child is the view that gets the touch listener and the
        // KeyboardHelper.
        this.rootView = rootView.findViewById(R.id.root_view)
        sendButton = rootView.findViewById(R.id.receipt_btn_send)
        skipButton = rootView.findViewById(R.id.receipt_btn_skip)
        viewPager = rootView.findViewById(R.id.view_pager)
        val bottomSheet = rootView.findViewById<View>(R.id.share)
        // BottomSheetBehavior.from throws IllegalArgumentException unless the share view is a
        // direct child of a CoordinatorLayout that carries the behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        successOverlayLayout = rootView.findViewById(R.id.layout_success_overlay)
        layoutReceipt = rootView.findViewById(R.id.content_container)

        receiptButtonLayout = rootView.findViewById(R.id.receipt_button_layout)
        autoReceiptButtonLayout = rootView.findViewById(R.id.auto_receipt_button_layout)

        doneButton = rootView.findViewById(R.id.receipt_btn_done)
        autoReceiptDescription = rootView.findViewById(R.id.auto_receipt_description)
        autoReceiptLoadingProgress = rootView.findViewById(R.id.auto_receipts_progress)
        autoReceiptsInfoCard = rootView.findViewById(R.id.auto_receipt_description_holder)
        autoReceiptPrivacyPolicyDescription = rootView.findViewById(R.id.auto_receipts_privacy_policy_description)
        autoReceiptInfoHolder = rootView.findViewById(R.id.auto_receipt_info_holder)
        stopAutoReceiptsButton = rootView.findViewById<SumUpButton>(R.id.btn_stop_auto_receipts)
        stopAutoReceiptsFailedToast = rootView.findViewById(R.id.unsubscribe_failed_notification_toast)
        stopAutoReceiptsSuccessToast = rootView.findViewById(R.id.unsubscribe_success_notification_toast)

        sumUpTabLayout = rootView.findViewById(R.id.tab_layout)

        autoReceiptsState = rootView.findViewById(R.id.auto_receipt_state)

        autoReceiptsStateCard = rootView.findViewById(R.id.auto_receipts_description_card)

        autoReceiptIllustration = rootView.findViewById(R.id.auto_receipt_sent_image)

        // The clickable privacy text is built only when auto receipts are enabled; otherwise the
        // TextView keeps whatever the layout gives it.
        if (receiptPresenter.isAutoReceiptsEnabled()) {
            initAutomagicalReceiptsPrivacyPolicyText()
        }
    }

    /**
     * Runs only when screenData is non-null. Without a receipt_input_section the send button is
     * hidden altogether; with one, each input whose field is missing from the section is hidden.
     */
    private fun populateUiFromScreenData() {
        requireActivity().title = screenTitle

        val inputSection = screenData?.getSection("receipt_input_section")

        if (inputSection == null) {
            sendButton.visibility = View.GONE
        } else {
            setUpInputField(inputSection.getField("email"), email)
            setUpInputField(inputSection.getField("phone"), phone)
        }
    }

    /**
     * Called once from onActivityCreated, after findViews has bound the views, and installs every
     * listener that routes user input to the presenter.
     */
    private fun initViews() {
        email.addTextWatcher(object : Utils.AfterTextChangedOnlyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                receiptPresenter.onEmailChanged(s.toString().trim { it <= ' ' })
            }
        })

        phone.addTextWatcher(object : Utils.AfterTextChangedOnlyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                receiptPresenter.onPhoneNumberChanged(s.toString())
            }
        })

        sendButton.setOnClickListener { handleSendReceipt() }

        // Starts disabled; only the presenter re-enables it through setSendButtonState.
        sendButton.isEnabled = false

        skipButton.setOnClickListener {
            Log.dAndCrashTracker("onClick() called for skipping receipt")
            // The affiliate event is posted with false on skip, back and timeout;
            // finishAfterSuccess is the one path that posts it with true.
            if (mAffiliateModel.APIInformation().isApiInformationPopulated) {
                eventBusWrapper.postEvent(
                    AffiliateResponseEvent(
                        1,
                        "Transaction successful.",
                        false
                    )
                )
            }

            // Analytics are recorded before finishing here, so the time on screen is measured
            // while the fragment is still active.
            trackReceiptEvent(
                analytics,
                ReceiptEvent.DismissReceiptEvent(
                    ReceiptScreenAction.SKIP_RECEIPT,
                    ReceiptScreen.SEND_RECEIPT_SCREEN,
                    ReceiptDestination.NONE,
                    AutoReceiptToggleState.NONE,
                    receiptPresenter.isAutoReceiptsEnabled(),
                    receiptPresenter.calculateTimeOnScreenInSeconds()
                )
            )

            cleanOrderTransactionDataAndFinish()
        }

        // Showing the keyboard collapses the share sheet and cancels the idle timeout for good,
        // because nothing in this class restarts it. Hiding the keyboard reapplies the print item
        // visibility.
        val keyboardListener = object : KeyboardHelper.KeyboardListener {
            override fun onKeyboardShown() {
                hideShareBottomSheet()
                cancelScreenTimeout()
            }

            override fun onKeyboardHidden() {
                updatePrintingUi()
            }
        }

        keyBoardHelper = KeyboardHelper(rootView, keyboardListener, email, phone)

        // A touch anywhere on the root hides the keyboard and the share sheet; returning false
        // lets the touch continue to the normal handling.
        rootView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                KeyboardUtils.hideKeyboard(requireActivity())
                hideShareBottomSheet()
                return false
            }
        })

        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                trackReceiptEvent(
                    analytics,
                    ReceiptEvent.DismissReceiptEvent(
                        ReceiptScreenAction.CLOSE_RECEIPT,
                        ReceiptScreen.SEND_RECEIPT_SCREEN,
                        ReceiptDestination.NONE,
                        AutoReceiptToggleState.NONE,
                        receiptPresenter.isAutoReceiptsEnabled(),
                        receiptPresenter.calculateTimeOnScreenInSeconds()
                    )
                )

                cleanOrderTransactionDataAndFinish()
            }
        })

        // Shown on the parent fragment manager without a tag; the outcome is rendered by
        // onUnsubscribeAutoReceipt or onUnsubscribeAutoReceiptFailed in autoReceiptUI.
        stopAutoReceiptsButton.setOnClickListener {
            StopAutoReceiptsNotificationModal().show(
                parentFragmentManager,
                null
            )
        }

        // Tab position 0 is SMS and position 1 is email. Any tab change also cancels the idle
        // timeout.
        sumUpTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                toggleUIOnTabSelected(tab.position)
                cancelScreenTimeout()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Passes the current auto-receipt flag to the settings screen; the result returns in
        // onActivityResult under the same request code 99.
        autoReceiptsStateCard.setOnClickListener {
            startActivityForResult(
                AutoReceiptSettingsActivity.getIntent(
                    requireContext(),
                    receiptPresenter.shouldSendAutoReceipt()
                ), 99
            )
        }
    }

    /**
     * Does nothing until the options menu has created printItem.
     */
    private fun updatePrintingUi() {
        printItem?.isVisible = isPrintingEnabled
    }

    /**
     * Casts the host activity to both CheckoutScreenTitleChangeListener and AppCompatActivity, so
     * it throws ClassCastException if the host is not both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (requireActivity() as CheckoutScreenTitleChangeListener).onScreenTitleChange("")
        (requireActivity() as CheckoutScreenTitleChangeListener).hideProductToolbarData()
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayShowTitleEnabled(true)

        initViews()

        // Register-app builds show an empty title; all other builds show the send-receipt title.
        screenTitle =
            if (!mConfigProvider.isRegisterApp) getString(R.string.sumup_receipt_title_send_receipt) else ""

        if (screenData == null) {
            requireActivity().title = screenTitle
        } else {
            populateUiFromScreenData()
        }

        // Three cases. skipTxResult hides the success overlay at once. With auto receipts enabled,
        // the overlay is left to the presenter's toggleAutoReceiptLoadingState. Otherwise the
        // overlay cross-fades into the receipt content.
        if (receiptPresenter.skipTxResult()) {
            successOverlayLayout.visibility = View.GONE
        } else if (receiptPresenter.isAutoReceiptsEnabled()) {
            receiptPresenter.checkForAutoReceipt()
            receiptPresenter.checkForMerchantEmailAddress()
            receiptPresenter.checkForMerchantPhone()
        } else {
            animateSuccessScreenTransition()
        }

        // Runs after initViews, so any text the presenter sets through setEmail or setPhoneNumber
        // also passes through the text watchers and back into onEmailChanged or
        // onPhoneNumberChanged.
        receiptPresenter.populateFieldsFromApi(savedInstanceState)

        eventBusWrapper.postEvent(CreateOrderMetadataEvent())
    }

    /**
     * Returns null because the title is set directly on the activity in onActivityCreated and
     * populateUiFromScreenData.
     */
    override fun getTitle(): String? {
        return null
    }

    /**
     * A null field text becomes an empty string. Only the channel of the selected tab is sent: on
     * tab 0 an SMS goes to the phone text even if an email was also typed.
     */
    private fun handleSendReceipt() {
        val phoneNumber = phone.getText() ?: ""

        val emailAddress = email.getText() ?: ""

        if (isSmsTabSelected()) {
            receiptPresenter.sendSmsReceipt(phoneNumber)
        } else {
            receiptPresenter.sendEmailReceipt(emailAddress)
        }
    }

    /**
     * Prints on the solo printer only when one was detected and transactionId is non-null;
     * otherwise it uses the generic path. Without Bluetooth permission it asks for it, and the
     * flow comes back through onRequestPermissionsResult or onActivityResult.
     */
    private fun handlePrintReceipt() {
        if (permissionUtils.hasBluetoothPermissions(requireContext())) {
            if (isSoloPrinterAvailable && transactionId != null) {
                receiptPresenter.printWithSoloPrinter(requireActivity(), transactionId!!)
            } else {
                receiptPresenter.printReceipt(requireActivity())
            }
        } else {
            // The same constant is passed for both of the helper's request-code parameters.
            permissionUtils.requestBluetoothPermissions(
                this,
                REQUEST_BLUETOOTH_PERMISSIONS,
                REQUEST_BLUETOOTH_PERMISSIONS
            )
        }
    }

    /**
     * Only the first grant result is checked. An empty result, as when the request is interrupted,
     * is treated as a denial and recorded through setBluetoothPermissionDenied. super is called
     * for every request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handlePrintReceipt()
            } else {
                permissionUtils.setBluetoothPermissionDenied()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * With the SDK configuration no menu is inflated, printItem stays null, and the printing setup
     * and auto-print below never run.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        if (mConfigProvider.isSdk) {
            return
        }

        inflater.inflate(R.menu.menu_tx_success, menu)
        val shareItem = menu.findItem(R.id.share)
        printItem = menu.findItem(R.id.print)

        // The register app hides only the share item; the print item keeps its menu visibility.
        if (mConfigProvider.isRegisterApp) {
            shareItem.isVisible = false
        }

        shareItem.icon = DrawableUtils.getColoredVectorDrawable(
            context,
            com.fenvevo.designlib.circuitui.R.drawable.sumup_ic_share_24,
            androidx.appcompat.R.attr.colorPrimary
        )

        printItem?.icon = DrawableUtils.getColoredVectorDrawable(
            context,
            com.fenvevo.designlib.circuitui.R.drawable.sumup_ic_printer_24,
            androidx.appcompat.R.attr.colorPrimary
        )

        // Printing is set up before the enabled check. Auto-print happens only when it is enabled
        // and Bluetooth permission is already held; otherwise the receipt is cached for a later
        // manual print.
        receiptPresenter.setupPrinting(requireActivity())

        if (receiptPresenter.isReceiptPrintingEnabled(requireContext())) {
            if (receiptPresenter.isAutoPrintingEnabled(requireContext()) &&
                permissionUtils.hasBluetoothPermissions(requireContext())
            ) {
                receiptPresenter.autoPrintReceipt(requireActivity())
            } else {
                receiptPresenter.cacheReceipt(requireActivity())
            }
        }
    }

    /**
     * Returns the super result, so selecting share or print does not mark the item as consumed
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            receiptPresenter.shareReceipt(requireContext())
        } else if (item.itemId == R.id.print) {
            handlePrintReceipt()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates the layout and binds all view fields before onActivityCreated wires them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.sumup_fragment_tx_success, container, false)
        findViews(view)
        return view
    }

    /**
     * Injects before super.onAttach, so the injected fields already exist when the base class's
     * onAttach runs.
     */
    override fun onAttach(context: Context) {
        DaggerHandler.getReaderComponent().inject(this)
        super.onAttach(context)
    }

    /**
     * Order matters here: state restore, arguments, presenter setup and then printer and timeout
     * start. The presenter callbacks touch views that findViews assigns only later, so they must
     * not be invoked before onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Restores the StateSaver-managed fields before the arguments and presenter are set up.
        StateSaver.restoreInstanceState(this, savedInstanceState)

        // Yields null when the argument is absent or was stored as null by newInstance().
        screenData = arguments?.getSerializable(SCREEN_DATA_ARG) as Screen?

        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // Callbacks through which the presenter updates the manual receipt UI; each one just maps
        // to a view update or navigation.
        val receiptUI = object : ReceiptUI {
            override fun setPhoneNumber(phoneNumber: String) {
                phone.setText(phoneNumber)
            }

            override fun setEmail(email: String) {
                this@TxSuccessFragment.email.setText(email)
            }

            override fun setSendButtonState(isEnabled: Boolean) {
                sendButton.isEnabled = isEnabled
            }

            // Stores the flag first so that handleLoading can restore the same visibility after a
            // print finishes.
            override fun setPrintingUI(isEnabled: Boolean) {
                isPrintingEnabled = isEnabled
                updatePrintingUi()
            }

            override fun setPrintingInProgress(isLoading: Boolean) {
                setProgressDialog(isLoading)
                // Disable the print option when printing
                printItem?.isEnabled = !isLoading
            }

            // Ignores the call once the fragment is detached, because callbacks can still arrive
            // after that.
            override fun setProgressDialog(show: Boolean) {
                if (activity == null) {
                    return
                }
                handleLoading(show)
            }

            // Shares the generated PDF and passes ShareReceiptReceiver as the receiver for the
            // share.
            override fun displayShareSheet(receiptFile: File) {
                this@TxSuccessFragment.sharePdfFile(
                    receiptFile,
                    ShareReceiptReceiver()
                )
            }

            // The one path that posts the affiliate event with true before finishing.
            override fun finishAfterSuccess() {
                Log.dAndCrashTracker("finishAfterSuccess()")
                if (mAffiliateModel.APIInformation().isApiInformationPopulated) {
                    eventBusWrapper.postEvent(
                        AffiliateResponseEvent(
                            1,
                            "Transaction successful.",
                            true
                        )
                    )
                }
                cleanOrderTransactionDataAndFinish()
            }

            // Shows the failure message and notifies the affiliate caller, but does not finish, so
            // the merchant can retry or skip.
            override fun showRequestError() {
                Log.dAndCrashTracker("showRequestError() called")
                ViewUtils.showMessage(requireActivity(), getString(R.string.sumup_receipt_request_failed))
                if (mAffiliateModel.APIInformation().isApiInformationPopulated) {
                    eventBusWrapper.postEvent(
                        AffiliateResponseEvent(
                            1,
                            "Transaction successful.",
                            false
                        )
                    )
                }
            }

            // Uses the same image-unavailable message as showReceiptImageDownloadError.
            override fun showReceiptPDFDownloadError() {
                SnackbarHelper.createSnackBarLong(layoutReceipt, R.string.sumup_l10n_print_failed_image_unavailable).show()
            }

            override fun showReceiptImageDownloadError() {
                SnackbarHelper.createSnackBarLong(layoutReceipt, R.string.sumup_l10n_print_failed_image_unavailable).show()
            }

            // The message resource comes from the failure reason carried by the event.
            override fun showReceiptPrintingError(event: ReceiptPrintingFailedEvent) {
                SnackbarHelper.createSnackBarLong(layoutReceipt, event.reason.messageId).show()
            }

            // The SMS is sent only from the dialog's click listener, through executeSendSmsReceipt
            // with the unchanged number.
            override fun showPhoneNumberConfirmationDialog(
                phoneNumber: String,
                countryCode: String,
                countryName: String
            ) {
                Utils.showPhoneNumberConfimationDialog(
                    requireActivity(),
                    phoneNumber,
                    countryCode,
                    countryName
                ) { _: DialogInterface?, _: Int ->
                    receiptPresenter.executeSendSmsReceipt(
                        phoneNumber
                    )
                }
            }
        }

        // Callbacks through which the presenter switches between the manual inputs and the
        // auto-receipt panels.
        val autoReceiptUI = object : AutoReceiptUI {
            // Restores the manual receipt UI, shows the success toast for 3000 ms, then reapplies
            // the layout of the current tab. toggleUIOnTabSelected throws for any position other
            // than 0 or 1.
            override fun onUnsubscribeAutoReceipt() {
                layoutReceipt.visibility = View.VISIBLE
                autoReceiptInfoHolder.visibility = View.GONE
                autoReceiptsInfoCard.visibility = View.GONE
                autoReceiptButtonLayout.visibility = View.GONE
                receiptButtonLayout.visibility = View.VISIBLE
                stopAutoReceiptsSuccessToast.visibility = View.VISIBLE

                toggleAutoReceiptSubscriptionUI(true)

                stopAutoReceiptsSuccessToast.postDelayed({
                    stopAutoReceiptsSuccessToast.visibility = View.GONE
                }, 3000)
                toggleUIOnTabSelected(sumUpTabLayout.selectedTabPosition)
            }

            // The failure toast is shown and hidden again after 3000 ms; the rest of the layout is
            // left as it was.
            override fun onUnsubscribeAutoReceiptFailed() {
                stopAutoReceiptsFailedToast.visibility = View.VISIBLE
                stopAutoReceiptsFailedToast.postDelayed({
                    stopAutoReceiptsFailedToast.visibility = View.GONE
                }, 3000)
            }

            // Intentionally empty; subscribing needs no UI change here.
            override fun onSubscribeForAutoReceipt() {}

            // Replaces the inputs with the sent confirmation and selects tab 1. When tab 1 is not
            // already selected, onTabSelected fires, which runs presentEmailTab and cancels the
            // idle timeout; reselecting an already selected tab goes to onTabReselected, which
            // does nothing.
            override fun onSendAutoReceiptViaEmail(emailAddress: String, subscribeForAutoReceipt: Boolean) {
                receiptButtonLayout.visibility = View.GONE
                autoReceiptButtonLayout.visibility = View.VISIBLE
                autoReceiptInfoHolder.visibility = View.VISIBLE
                phone.visibility = View.GONE
                email.visibility = View.GONE

                autoReceiptDescription.text = getString(
                    R.string.sumup_autoreceipt_label_sent,
                    emailAddress
                )

                autoReceiptIllustration.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_sumup_autoreceipt_email_illustration
                    )
                )

                sumUpTabLayout.getTabAt(1)?.select()
            }

            // The SMS counterpart: the same panel swap with the SMS illustration, and it selects
            // tab 0.
            override fun onSendAutoReceiptViaSMS(phoneNumber: String, subscribeForAutoReceipt: Boolean) {
                receiptButtonLayout.visibility = View.GONE
                autoReceiptButtonLayout.visibility = View.VISIBLE
                autoReceiptInfoHolder.visibility = View.VISIBLE
                phone.visibility = View.GONE
                email.visibility = View.GONE

                autoReceiptIllustration.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_sumup_autoreceipt_sms_illustration
                    )
                )

                autoReceiptDescription.text = getString(
                    R.string.sumup_autoreceipt_label_sent,
                    phoneNumber
                )

                sumUpTabLayout.getTabAt(0)?.select()
            }

            // A valid email clears the hint and shows the focused style; an invalid one shows the
            // credentials error text with the error style.
            override fun onEmailTextChanged(validEmail: Boolean) {
                if (validEmail) {
                    email.setDescription("")
                    email.setTextFieldState(SumUpTextFieldState.FOCUSED)
                } else {
                    email.setDescription(getString(R.string.sumup_autoreceipt_customer_credentials_error))
                    email.setTextFieldState(SumUpTextFieldState.ERROR)
                }
            }

            override fun onPhoneNumberTextChanged(validPhone: Boolean) {
                if (validPhone) {
                    phone.setDescription("")
                    phone.setTextFieldState(SumUpTextFieldState.FOCUSED)
                } else {
                    phone.setDescription(getString(R.string.sumup_autoreceipt_customer_credentials_error))
                    phone.setTextFieldState(SumUpTextFieldState.ERROR)
                }
            }

            // When true, shows the success overlay and the progress view and hides the receipt
            // content and buttons; false reverses all four.
            override fun toggleAutoReceiptLoadingState(show: Boolean) {
                successOverlayLayout.visibility = if (show) View.VISIBLE else View.GONE

                layoutReceipt.visibility = if (show) View.GONE else View.VISIBLE
                receiptButtonLayout.visibility = if (show) View.GONE else View.VISIBLE
                autoReceiptLoadingProgress.visibility = if (show) View.VISIBLE else View.GONE
            }

            override fun toggleAutoReceiptSubscriptionUI(show: Boolean) {
                autoReceiptsInfoCard.visibility = if (show) View.VISIBLE else View.GONE
            }

            override fun toggleAutoReceiptState(availabilityState: Boolean) {
                autoReceiptsState.text = if (availabilityState) {
                    getString(R.string.sumup_autoreceipt_on_text)
                } else {
                    getString(R.string.sumup_autoreceipt_off_text)
                }
            }

            // Falls back to the manual UI with the info card visible, and sets the state label
            // from the subscribe flag, on or off.
            override fun onSendAutoReceiptError(subscribeForAutoReceipt: Boolean) {
                layoutReceipt.visibility = View.VISIBLE
                autoReceiptInfoHolder.visibility = View.GONE
                autoReceiptButtonLayout.visibility = View.GONE
                receiptButtonLayout.visibility = View.VISIBLE
                autoReceiptsInfoCard.visibility = View.VISIBLE
                autoReceiptsState.text = getString(
                    if (subscribeForAutoReceipt) {
                        R.string.sumup_autoreceipt_on_text
                    } else {
                        R.string.sumup_autoreceipt_off_text
                    }
                )
            }

            // Leaves the input and tab visibility unchanged; only the button layouts and the info
            // holder are switched.
            override fun onAutoReceiptsDisabled() {
                receiptButtonLayout.visibility = View.VISIBLE
                autoReceiptButtonLayout.visibility = View.GONE
                autoReceiptInfoHolder.visibility = View.GONE
            }
        }

        // Without a transaction, both identifiers become empty strings and a warning is logged.
        if (OrderModel.Instance().transaction == null) {
            Log.w("Transaction is null when showing TxSuccessFragment, and therefore no txCode available")
            transactionCode = ""
            transactionId = ""
        } else {
            transactionCode = OrderModel.Instance().transaction.txCode
            transactionId = OrderModel.Instance().transactionId
        }

        // A null transactionCode is passed as "", so the presenter always receives a non-null
        // code.
        receiptPresenter.setupReceiptPresenter(receiptUI, autoReceiptUI, screenData, transactionCode ?: "", null)
        // Both of these start coroutines in uiScope, so both are cancelled by job.cancel() in
        // onDestroy.
        checkForSoloPrinter()
        initializeDisplayTimeout()
    }

    /**
     * Paired with onViewStopped in onStop.
     */
    override fun onStart() {
        super.onStart()
        receiptPresenter.onViewStarted()
    }

    /**
     * Hides the keyboard on every resume, not only the first one.
     */
    override fun onResume() {
        super.onResume()
        KeyboardUtils.hideKeyboard(requireActivity())
    }

    /**
     * Request 99 is the auto-receipt settings result. The current field text is fed back so the
     * presenter revalidates with the new toggle; a null intent changes nothing. The Bluetooth
     * branch prints only if the permission is now held.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Defaults to false when the settings screen returns no value under that key.
                val toggleValue = data.getBooleanExtra("AUTO_RECEIPTS_TOGGLE_EXTRA", false)

                receiptPresenter.setShouldSendAutoReceipt(toggleValue)
                receiptPresenter.onEmailChanged(email.getText())
                receiptPresenter.onPhoneNumberChanged(phone.getText())
            }
        } else if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            if (permissionUtils.hasBluetoothPermissions(requireContext())) {
                handlePrintReceipt()
            }
        }
    }

    override fun onStop() {
        receiptPresenter.onViewStopped()
        super.onStop()
    }

    /**
     * Detaches the presenter before the view hierarchy is torn down.
     */
    override fun onDestroyView() {
        receiptPresenter.detachView()
        super.onDestroyView()
    }

    /**
     * The keyboard helper is released only while the activity is not finishing. Printing is
     * aborted except under the SDK configuration, and job.cancel() stops any pending timeout or
     * printer check.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (keyBoardHelper != null) {
            if (!requireActivity().isFinishing) {
                keyBoardHelper!!.onDestroy()
            }
        }

        if (!mConfigProvider.isSdk) {
            receiptPresenter.abortPrinting(requireContext())
        }

        job.cancel()
    }

    /**
     * Persists the StateSaver-managed fields that onCreate restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    /**
     * Only ever hides the view; a field that is present does not make a hidden input visible
     * again.
     */
    private fun setUpInputField(fieldData: Field?, parent: View?) {
        // Hide the input when the screen data does not provide this field
        if (fieldData == null && parent != null) {
            parent.visibility = View.GONE
        }
    }

    /**
     * While loading, the print item is forced visible with a small spinner even if printing is
     * disabled. Afterwards the spinner is removed and the item's visibility returns to
     * isPrintingEnabled.
     */
    private fun handleLoading(show: Boolean) {
        if (show) {
            printItem?.isVisible = true
            printItem?.setActionView(R.layout.sumup_view_indeterminate_small_circular_action_bar_progress)
        } else {
            printItem?.actionView = null
            printItem?.isVisible = isPrintingEnabled
        }
    }

    /**
     * Uses the section's own title when it is non-empty; otherwise it falls back to the screen's
     * message_text_2 supplementary value, which may be null.
     */
    private fun getSectionTitle(section: Section): String? {
        return if (!TextUtils.isEmpty(section.getTitle())) {
            section.getTitle()
        } else {
            screenData?.getSuppInfo("message_text_2", String::class.java)
        }
    }

    /**
     * Returns true only when it actually collapsed an expanded sheet, which lets the back press
     * consume the event. While the affiliate API information is populated, it never collapses the
     * sheet.
     */
    private fun hideShareBottomSheet(): Boolean {
        // Hide Share BottomSheet only when user has this opened
        if (!mAffiliateModel.APIInformation().isApiInformationPopulated) {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                trackReceiptEvent(
                    analytics,
                    ReceiptEvent.ShareReceiptEvent(
                        ReceiptScreenAction.SHARE_RECEIPT_CANCELLED,
                        null
                    )
                )
                return true
            }
        }
        return false
    }

    /**
     * A back press with the share sheet open only closes the sheet. Otherwise it finishes and then
     * tracks the skip, so the time on screen is computed after the finish call.
     */
    override fun handleOnBackPressed(): Boolean {
        Log.dAndCrashTracker("handleOnBackPressed() called")
        if (hideShareBottomSheet()) {
            return true
        }

        if (mAffiliateModel.APIInformation().isApiInformationPopulated) {
            eventBusWrapper.postEvent(
                AffiliateResponseEvent(
                    1,
                    "Transaction successful.",
                    false
                )
            )
        }

        cleanOrderTransactionDataAndFinish()

        trackReceiptEvent(
            analytics,
            ReceiptEvent.DismissReceiptEvent(
                ReceiptScreenAction.SKIP_RECEIPT,
                ReceiptScreen.SEND_RECEIPT_SCREEN,
                ReceiptDestination.NONE,
                AutoReceiptToggleState.NONE,
                receiptPresenter.isAutoReceiptsEnabled(),
                receiptPresenter.calculateTimeOnScreenInSeconds()
            )
        )

        return true
    }

    /**
     * Hides the keyboard, then maps position 0 to the SMS layout and 1 to the email layout; any
     * other value, such as -1 when no tab is selected, throws IllegalStateException.
     */
    private fun toggleUIOnTabSelected(position: Int?) {
        KeyboardUtils.hideKeyboard(requireActivity())
        when (position) {
            0 -> {
                presentSmsTab()
            }
            1 -> {
                presentEmailTab()
            }
            else -> {
                throw IllegalStateException("Position $position" + "not supported")
            }
        }
    }

    /**
     * When the current subscription type is SMS, the auto-receipt panel and its buttons replace
     * the phone input and send buttons. The email input is hidden on this tab either way.
     */
    private fun presentSmsTab() {
        phone.visibility = if (receiptPresenter.isCurrentSubscriptionTypeSms()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        email.visibility = View.GONE
        autoReceiptInfoHolder.visibility = if (receiptPresenter.isCurrentSubscriptionTypeSms()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        receiptButtonLayout.visibility = if (receiptPresenter.isCurrentSubscriptionTypeSms()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        autoReceiptButtonLayout.visibility = if (receiptPresenter.isCurrentSubscriptionTypeSms()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Mirrors presentSmsTab for email: the phone input is always hidden, and an email subscription
     * swaps the input for the auto-receipt panel.
     */
    private fun presentEmailTab() {
        phone.visibility = View.GONE

        email.visibility = if (receiptPresenter.isCurrentSubscriptionTypeEmail()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        autoReceiptInfoHolder.visibility = if (receiptPresenter.isCurrentSubscriptionTypeEmail()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        receiptButtonLayout.visibility = if (receiptPresenter.isCurrentSubscriptionTypeEmail()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        autoReceiptButtonLayout.visibility = if (receiptPresenter.isCurrentSubscriptionTypeEmail()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Only position 0 counts as SMS, so handleSendReceipt sends email for any other position.
     */
    private fun isSmsTabSelected(): Boolean {
        return sumUpTabLayout.selectedTabPosition == 0
    }

    /**
     * Builds the privacy note with the link text underlined and clickable. The click reports the
     * mobile screen when tab 0 is selected and the send-receipt screen otherwise.
     */
    private fun initAutomagicalReceiptsPrivacyPolicyText() {
        val website = getString(R.string.sumup_autoreceipt_privacy_policy_link)
        val note = getString(R.string.sumup_autoreceipt_privacy_policy_text, website)
        val textColor = ContextCompat.getColor(requireContext(), com.fenvevo.designlib.circuitui.R.color.sumup_n_100)
        val spannable = note.getClickableUnderlinedSpan(website, textColor) {
            val screenName = if (sumUpTabLayout.selectedTabPosition == 0) {
                ReceiptScreen.SEND_RECEIPT_TO_MOBILE_SCREEN
            } else {
                ReceiptScreen.SEND_RECEIPT_SCREEN
            }

            receiptPresenter.goToPrivacyPolicy(requireActivity(), screenName)
        }

        // LinkMovementMethod is needed for the clickable span to receive taps.
        autoReceiptPrivacyPolicyDescription.movementMethod = LinkMovementMethod.getInstance()
        autoReceiptPrivacyPolicyDescription.text = spannable
    }

    /**
     * Runs in uiScope on the main dispatcher. When a solo printer is connected, it switches the
     * receipt UI and, if auto-printing is on, prints at once; in that case handlePrintReceipt asks
     * for Bluetooth permission when it is missing.
     */
    private fun checkForSoloPrinter() {
        uiScope.launch {
            isSoloPrinterAvailable = receiptPresenter.isSoloPrinterConnected(requireContext())

            if (isSoloPrinterAvailable) {
                receiptPresenter.showReceiptUiForSoloPrinter()

                if (receiptPresenter.isAutoPrintingEnabled(requireContext())) {
                    handlePrintReceipt()
                }
            }
        }
    }

    /**
     * Safe to call repeatedly. The timer is started only in onCreate, so once cancelled it stays
     * off for this fragment.
     */
    private fun cancelScreenTimeout() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Follows the same steps as the skip button: the affiliate event with false, the skip
     * analytics event, then finish.
     */
    private fun onScreenTimeoutReached() {
        Log.dAndCrashTracker("Finishing receipt screen due to screen timeout")

        if (mAffiliateModel.APIInformation().isApiInformationPopulated) {
            eventBusWrapper.postEvent(
                AffiliateResponseEvent(
                    1,
                    "Transaction successful.",
                    false
                )
            )
        }

        trackReceiptEvent(
            analytics,
            ReceiptEvent.DismissReceiptEvent(
                ReceiptScreenAction.SKIP_RECEIPT,
                ReceiptScreen.SEND_RECEIPT_SCREEN,
                ReceiptDestination.NONE,
                AutoReceiptToggleState.NONE,
                receiptPresenter.isAutoReceiptsEnabled(),
                receiptPresenter.calculateTimeOnScreenInSeconds()
            )
        )

        cleanOrderTransactionDataAndFinish()
    }

    /**
     * 120 × 1000 = 120000 ms. delay is cancellable, so cancelling timerJob during the wait
     * prevents onScreenTimeoutReached.
     */
    private suspend fun waitForScreenTimeout() {
        delay(SCREEN_TIMEOUT_IN_SECONDS * 1000L)
        onScreenTimeoutReached()
    }

    /**
     * Collapses the share sheet, records a failed share in analytics and prints the exception's
     * stack trace.
     */
    private fun abortDisplayShareSheetSendReportForPrinterHelperReflectionIssue(e: Exception) {
        // Hide Share BottomSheet
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // Send Share Receipt Failed Event to Analytics
        trackReceiptEvent(
            analytics,
            ReceiptEvent.ShareReceiptEvent(
                ReceiptScreenAction.SHARE_RECEIPT_FAILED,
                null
            )
        )
        e.printStackTrace()
    }

    /**
     * Starts the timer only for the register app, and only once, from onCreate.
     */
    private fun initializeDisplayTimeout() {
        // Timeout after 120 seconds, if the screen has been idle.
        // Timeout is cancelled when the keyboard is shown or a tab is selected
        if (configProvider.isRegisterApp) {
            timerJob = uiScope.launch { waitForScreenTimeout() }
        }
    }

    /**
     * When the system animator scale is 0, the overlay is simply hidden and the receipt content
     * keeps its current visibility. Otherwise the receipt is hidden, and after 1000 ms a 500 ms
     * cross-fade runs.
     */
    private fun animateSuccessScreenTransition() {
        if (Settings.Global.getFloat(requireContext().contentResolver, "animator_duration_scale", 1.0f) != 0f) {
            layoutReceipt.visibility = View.GONE
            // Only animatedFraction is read in the update listener, so the int range does not
            // affect the alphas.
            val animator = ValueAnimator.ofInt(1, 100)
            animator.interpolator = FastOutSlowInInterpolator()
            animator.duration = 500
            // The interpolated fraction drives both alphas in opposite directions: at 0.25 the
            // overlay is 0.75 and the receipt and title are 0.25.
            animator.addUpdateListener { valueAnimator: ValueAnimator ->
                val successOverlayAnimatedValue = 1 - valueAnimator.animatedFraction
                val receiptAnimatedValue = valueAnimator.animatedFraction
                successOverlayLayout.alpha = successOverlayAnimatedValue
                layoutReceipt.alpha = receiptAnimatedValue
                // The isAdded checks guard requireActivity, which throws once the fragment has
                // been detached while the animation is still running.
                if (isAdded) {
                    (requireActivity() as CheckoutScreenTitleChangeListener).getTitleTextView()
                        .alpha = receiptAnimatedValue
                }
            }
            // End and cancel both leave the same final state, with the overlay gone, the receipt
            // visible and the title fully opaque.
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    successOverlayLayout.visibility = View.GONE
                    layoutReceipt.visibility = View.VISIBLE
                    if (isAdded) {
                        (requireActivity() as CheckoutScreenTitleChangeListener).getTitleTextView().alpha = 1f
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    successOverlayLayout.visibility = View.GONE
                    layoutReceipt.visibility = View.VISIBLE
                    if (isAdded) {
                        (requireActivity() as CheckoutScreenTitleChangeListener).getTitleTextView().alpha = 1f
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {}
                // Makes the receipt visible at the first frame with the title transparent, so the
                // fade-in starts from 0.
                override fun onAnimationStart(animation: Animator) {
                    if (isAdded) {
                        (requireActivity() as CheckoutScreenTitleChangeListener).getTitleTextView().alpha = 0f
                        layoutReceipt.visibility = View.VISIBLE
                    }
                }
            })
            // Posted on the main looper rather than tied to the fragment, so the isAdded checks
            // above handle a fragment that has gone by the time the animation runs.
            Handler(Looper.getMainLooper()).postDelayed({ animator.start() }, 1000)
        } else {
            successOverlayLayout.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Request code shared by the permission request and the activity-result path that both
         * lead back into handlePrintReceipt.
         */
        private const val REQUEST_BLUETOOTH_PERMISSIONS = 208
        private const val SCREEN_DATA_ARG = "SCREEN_DATA_ARG"
        /**
         * Idle time in seconds before the register app closes the screen.
         */
        private const val SCREEN_TIMEOUT_IN_SECONDS = 120

        /**
         * JvmOverloads adds a no-argument overload for Java callers. A null screenData is stored
         * under the key and read back as null in onCreate.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(screenData: Screen? = null): TxSuccessFragment {
            val args = Bundle()
            args.putSerializable(SCREEN_DATA_ARG, screenData)
            val txSuccessFragment = TxSuccessFragment()
            txSuccessFragment.arguments = args
            return txSuccessFragment
        }
    }
}
