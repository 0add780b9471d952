package com.fenvevo.merchant.reader.presenter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.util.Base64
import android.util.Patterns
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsEvent
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent
import com.fenvevo.merchant.reader.presenter.receipt.AutoReceiptUI
import com.fenvevo.merchant.reader.presenter.receipt.ReceiptUI
import com.fenvevo.merchant.reader.print.event.ReceiptPrintingFailedEvent
import com.fenvevo.merchant.reader.receipt.ReceiptScreen
import com.fenvevo.merchant.reader.serverdriven.model.Screen
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult
import com.fenvevo.receipts.core.ReceiptsService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Drives the receipt screen after a card payment: sending the receipt by e-mail or SMS through
 * the payment server, automatic receipts to known customers, printing (system printing or a Solo
 * reader's printer) and sharing the receipt document.
 */
class ReceiptPresenter @Inject constructor(
    private val receiptsService: ReceiptsService,
    private val affiliateModel: AffiliateModel,
    private val identityModel: IdentityModel,
    private val analytics: Analytics,
    private val eventBusWrapper: EventBusWrapper
) {

    private enum class SubscriptionType { NONE, EMAIL, SMS }

    private var receiptUI: ReceiptUI? = null
    private var autoReceiptUI: AutoReceiptUI? = null
    private var screen: Screen? = null
    private var transactionCode: String = ""
    private var prefilledContact: String? = null

    private var screenStartMillis = 0L
    private var email: String = ""
    private var phone: String = ""
    private var shouldSendAutoReceipt = false
    private var subscriptionType = SubscriptionType.NONE
    private var autoReceiptEmail: String? = null
    private var autoReceiptPhone: String? = null
    private var cachedReceipt: File? = null
    private var printingAborted = false

    /**
     * Binds the screen. prefilledContact (an e-mail address or phone number, may be null) is put
     * into its field when the calling app gave no receipt contact.
     */
    fun setupReceiptPresenter(
        receiptUI: ReceiptUI,
        autoReceiptUI: AutoReceiptUI,
        screen: Screen?,
        transactionCode: String,
        prefilledContact: String?
    ) {
        this.receiptUI = receiptUI
        this.autoReceiptUI = autoReceiptUI
        this.screen = screen
        this.transactionCode = transactionCode
        this.prefilledContact = prefilledContact
        screenStartMillis = System.currentTimeMillis()
    }

    fun onViewStarted() {
        if (screenStartMillis == 0L) {
            screenStartMillis = System.currentTimeMillis()
        }
        eventBusWrapper.register(this)
    }

    fun onViewStopped() {
        eventBusWrapper.unregister(this)
    }

    fun detachView() {
        receiptUI = null
        autoReceiptUI = null
    }

    fun calculateTimeOnScreenInSeconds(): Long =
        if (screenStartMillis == 0L) 0L else (System.currentTimeMillis() - screenStartMillis) / 1000L

    /**
     * The success overlay is skipped when the calling app asked to skip the success screen.
     */
    fun skipTxResult(): Boolean =
        affiliateModel.APIInformation().isApiInformationPopulated &&
            affiliateModel.APIInformation().shouldSkipSuccessScreen()

    // region sending

    fun onEmailChanged(text: String?) {
        email = text?.trim() ?: ""
        val valid = isValidEmail(email)
        receiptUI?.setSendButtonState(valid || isValidPhone(phone))
        if (isAutoReceiptsEnabled() && email.isNotEmpty()) {
            autoReceiptUI?.onEmailTextChanged(valid)
        }
    }

    fun onPhoneNumberChanged(text: String?) {
        phone = text?.trim() ?: ""
        val valid = isValidPhone(phone)
        receiptUI?.setSendButtonState(valid || isValidEmail(email))
        if (isAutoReceiptsEnabled() && phone.isNotEmpty()) {
            autoReceiptUI?.onPhoneNumberTextChanged(valid)
        }
    }

    /**
     * A number without an international prefix is read as a number of the merchant's country,
     * which the merchant confirms first.
     */
    fun sendSmsReceipt(phoneNumber: String) {
        if (!isValidPhone(phoneNumber)) {
            receiptUI?.showRequestError()
            return
        }
        val country = identityModel.businessCountryCode
        if (!phoneNumber.startsWith("+") && !phoneNumber.startsWith("00") && country != null) {
            receiptUI?.showPhoneNumberConfirmationDialog(
                phoneNumber,
                country,
                identityModel.localisedBusinessCountryName ?: country
            )
            return
        }
        executeSendSmsReceipt(phoneNumber)
    }

    fun executeSendSmsReceipt(phoneNumber: String) {
        requestReceipt(null, phoneNumber)
    }

    fun sendEmailReceipt(emailAddress: String) {
        if (!isValidEmail(emailAddress)) {
            receiptUI?.showRequestError()
            return
        }
        requestReceipt(emailAddress, null)
    }

    private fun requestReceipt(emailAddress: String?, phoneNumber: String?) {
        receiptUI?.setProgressDialog(true)
        receiptsService.requestReceipt(transactionCode, emailAddress, phoneNumber,
            handler({
                receiptUI?.setProgressDialog(false)
                if (shouldSendAutoReceipt && isAutoReceiptsEnabled()) {
                    receiptsService.setAutoReceiptSubscription(transactionCode, emailAddress, phoneNumber, true,
                        handler({ autoReceiptUI?.onSubscribeForAutoReceipt() }, { Log.e("Auto receipt subscription failed") }))
                }
                receiptUI?.finishAfterSuccess()
            }, {
                receiptUI?.setProgressDialog(false)
                receiptUI?.showRequestError()
            }))
    }

    /**
     * Fills the fields with the receipt contact the calling app gave (or the prefilled one), once;
     * after a recreation the fields keep what the user typed.
     */
    fun populateFieldsFromApi(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            return
        }
        val info = affiliateModel.APIInformation()
        val apiEmail = info.receiptEmail ?: prefilledContact?.takeIf { isValidEmail(it) }
        val apiPhone = info.receiptPhone ?: prefilledContact?.takeIf { isValidPhone(it) }
        apiEmail?.let {
            receiptUI?.setEmail(it)
            onEmailChanged(it)
        }
        apiPhone?.let {
            receiptUI?.setPhoneNumber(it)
            onPhoneNumberChanged(it)
        }
    }

    // endregion

    // region automatic receipts

    /**
     * Automatic receipts belong to the merchant's own app: not offered when another app runs the
     * checkout (it handles receipts itself) or no merchant is logged in.
     */
    fun isAutoReceiptsEnabled(): Boolean =
        !affiliateModel.APIInformation().isApiInformationPopulated && identityModel.isLoggedIn

    fun shouldSendAutoReceipt(): Boolean = shouldSendAutoReceipt

    fun setShouldSendAutoReceipt(shouldSend: Boolean) {
        shouldSendAutoReceipt = shouldSend
        autoReceiptUI?.toggleAutoReceiptState(shouldSend)
    }

    fun isCurrentSubscriptionTypeSms(): Boolean = subscriptionType == SubscriptionType.SMS

    fun isCurrentSubscriptionTypeEmail(): Boolean = subscriptionType == SubscriptionType.EMAIL

    /**
     * Asks the server whether this card's customer gets receipts automatically; if so the receipt
     * goes out at once to the known address or number.
     */
    fun checkForAutoReceipt() {
        if (!isAutoReceiptsEnabled()) {
            autoReceiptUI?.onAutoReceiptsDisabled()
            return
        }
        autoReceiptUI?.toggleAutoReceiptLoadingState(true)
        receiptsService.getAutoReceiptSettings(transactionCode, handler({ event ->
            val result = event.resultObject ?: JSONObject()
            val enabled = result.optBoolean("enabled", false)
            autoReceiptEmail = result.optStringOrNull("email")
            autoReceiptPhone = result.optStringOrNull("phone")
            setShouldSendAutoReceipt(enabled)
            subscriptionType = when {
                !enabled -> SubscriptionType.NONE
                autoReceiptPhone != null -> SubscriptionType.SMS
                autoReceiptEmail != null -> SubscriptionType.EMAIL
                else -> SubscriptionType.NONE
            }
            when (subscriptionType) {
                SubscriptionType.SMS -> sendAutoReceipt(null, autoReceiptPhone)
                SubscriptionType.EMAIL -> sendAutoReceipt(autoReceiptEmail, null)
                SubscriptionType.NONE -> autoReceiptUI?.toggleAutoReceiptLoadingState(false)
            }
        }, {
            autoReceiptUI?.toggleAutoReceiptLoadingState(false)
            autoReceiptUI?.onSendAutoReceiptError(shouldSendAutoReceipt)
        }))
    }

    private fun sendAutoReceipt(emailAddress: String?, phoneNumber: String?) {
        receiptsService.requestReceipt(transactionCode, emailAddress, phoneNumber, handler({
            autoReceiptUI?.toggleAutoReceiptLoadingState(false)
            if (phoneNumber != null) {
                autoReceiptUI?.onSendAutoReceiptViaSMS(phoneNumber, shouldSendAutoReceipt)
            } else if (emailAddress != null) {
                autoReceiptUI?.onSendAutoReceiptViaEmail(emailAddress, shouldSendAutoReceipt)
            }
        }, {
            autoReceiptUI?.toggleAutoReceiptLoadingState(false)
            autoReceiptUI?.onSendAutoReceiptError(shouldSendAutoReceipt)
        }))
    }

    /**
     * Shows the subscription card when the customer has a known e-mail address.
     */
    fun checkForMerchantEmailAddress() {
        if (isAutoReceiptsEnabled() && autoReceiptEmail != null) {
            autoReceiptUI?.toggleAutoReceiptSubscriptionUI(true)
        }
    }

    /**
     * Shows the subscription card when the customer has a known phone number.
     */
    fun checkForMerchantPhone() {
        if (isAutoReceiptsEnabled() && autoReceiptPhone != null) {
            autoReceiptUI?.toggleAutoReceiptSubscriptionUI(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopAutoReceipts(event: StopAutoReceiptsEvent) {
        receiptsService.setAutoReceiptSubscription(transactionCode, autoReceiptEmail, autoReceiptPhone, false,
            handler({
                subscriptionType = SubscriptionType.NONE
                setShouldSendAutoReceipt(false)
                autoReceiptUI?.onUnsubscribeAutoReceipt()
            }, {
                autoReceiptUI?.onUnsubscribeAutoReceiptFailed()
            }))
    }

    fun goToPrivacyPolicy(activity: Activity, receiptScreen: ReceiptScreen) {
        val link = activity.getString(R.string.sumup_autoreceipt_privacy_policy_link)
        val params = Bundle()
        params.putString("screen", receiptScreen.name)
        analytics.trackEvent("receipt_privacy_policy_opened", params)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            Log.e("No browser for the privacy policy: " + e.message)
        }
    }

    // endregion

    // region printing and sharing

    fun setupPrinting(activity: Activity) {
        printingAborted = false
        receiptUI?.setPrintingUI(isReceiptPrintingEnabled(activity))
    }

    /**
     * Receipts are printed through the system's printing service.
     */
    fun isReceiptPrintingEnabled(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PRINTING)

    /**
     * The merchant's setting to print every receipt without asking.
     */
    fun isAutoPrintingEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_PRINT, false)

    fun autoPrintReceipt(activity: Activity) {
        printReceipt(activity)
    }

    /**
     * Fetches the receipt document ahead of a print or share.
     */
    fun cacheReceipt(activity: Activity) {
        fetchReceiptDocument(activity, { }, { Log.w("Receipt document not cached") })
    }

    fun printReceipt(activity: Activity) {
        printingAborted = false
        receiptUI?.setPrintingInProgress(true)
        fetchReceiptDocument(activity, { file ->
            receiptUI?.setPrintingInProgress(false)
            if (printingAborted || activity.isFinishing) {
                return@fetchReceiptDocument
            }
            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            if (printManager == null) {
                receiptUI?.showReceiptPrintingError(
                    ReceiptPrintingFailedEvent(ReceiptPrintingFailedEvent.Reason.PRINTER_ERROR))
                return@fetchReceiptDocument
            }
            printManager.print("receipt_$transactionCode", PdfPrintAdapter(file), null)
        }, {
            receiptUI?.setPrintingInProgress(false)
            receiptUI?.showReceiptPrintingError(
                ReceiptPrintingFailedEvent(ReceiptPrintingFailedEvent.Reason.RECEIPT_UNAVAILABLE))
        })
    }

    /**
     * Prints the receipt of the transaction on the connected Solo reader's printer (ESC/POS).
     */
    fun printWithSoloPrinter(activity: Activity, transactionId: String) {
        printingAborted = false
        receiptUI?.setPrintingInProgress(true)
        receiptsService.getReceiptDocument(transactionCode, handler({ event ->
            val escPos = event.resultObject?.optStringOrNull("escpos")
            if (escPos == null || printingAborted) {
                receiptUI?.setPrintingInProgress(false)
                if (escPos == null) {
                    receiptUI?.showReceiptImageDownloadError()
                }
                return@handler
            }
            PrintWithSoloPrinterUseCase().invoke(Base64.decode(escPos, Base64.DEFAULT), 1) { result ->
                activity.runOnUiThread {
                    receiptUI?.setPrintingInProgress(false)
                    if (!result.isSuccess) {
                        Log.e("Solo printing of $transactionId failed: $result")
                        receiptUI?.showReceiptPrintingError(
                            ReceiptPrintingFailedEvent(ReceiptPrintingFailedEvent.Reason.PRINTER_ERROR))
                    }
                }
            }
        }, {
            receiptUI?.setPrintingInProgress(false)
            receiptUI?.showReceiptImageDownloadError()
        }))
    }

    /**
     * A Solo printer is only used by the merchant's own app (not in a checkout run for another
     * app); then the connected reader is asked whether its printer is ready.
     */
    suspend fun isSoloPrinterConnected(context: Context): Boolean {
        if (affiliateModel.APIInformation().isApiInformationPopulated) {
            return false
        }
        return suspendCancellableCoroutine { continuation ->
            GetIsSoloPrinterConnectedUseCase().invoke { connected ->
                if (continuation.isActive) {
                    continuation.resume(connected)
                }
            }
        }
    }

    fun showReceiptUiForSoloPrinter() {
        receiptUI?.setPrintingUI(true)
    }

    fun shareReceipt(context: Context) {
        receiptUI?.setProgressDialog(true)
        fetchReceiptDocument(context, { file ->
            receiptUI?.setProgressDialog(false)
            receiptUI?.displayShareSheet(file)
        }, {
            receiptUI?.setProgressDialog(false)
            receiptUI?.showReceiptPDFDownloadError()
        })
    }

    fun abortPrinting(context: Context) {
        printingAborted = true
        receiptUI?.setPrintingInProgress(false)
    }

    private fun fetchReceiptDocument(context: Context, onReady: (File) -> Unit, onFailure: () -> Unit) {
        cachedReceipt?.takeIf { it.exists() }?.let {
            onReady(it)
            return
        }
        receiptsService.getReceiptDocument(transactionCode, handler({ event ->
            val pdf = event.resultObject?.optStringOrNull("pdf")
            if (pdf == null) {
                onFailure()
                return@handler
            }
            try {
                val dir = File(context.cacheDir, RECEIPT_DIR).apply { mkdirs() }
                val file = File(dir, "receipt_" + transactionCode.ifEmpty { "unknown" } + ".pdf")
                FileOutputStream(file).use { it.write(Base64.decode(pdf, Base64.DEFAULT)) }
                cachedReceipt = file
                onReady(file)
            } catch (e: IOException) {
                Log.e("Receipt document not stored: " + e.message)
                onFailure()
            } catch (e: IllegalArgumentException) {
                Log.e("Receipt document not readable: " + e.message)
                onFailure()
            }
        }, { onFailure() }))
    }

    // endregion

    private fun handler(onSuccess: (rpcEvent) -> Unit, onError: (rpcEvent) -> Unit) =
        object : RpcEventProgressHelper.ResponseProgressHandler<rpcEvent>() {
            override fun onSuccess(event: rpcEvent) = onSuccess(event)
            override fun onError(event: rpcEvent) = onError(event)
            override fun showErrorMessage(event: rpcEvent) {}
        }

    private fun JSONObject.optStringOrNull(key: String): String? =
        if (isNull(key)) null else optString(key, "").takeIf { it.isNotEmpty() }

    private fun isValidEmail(text: String?): Boolean =
        !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    private fun isValidPhone(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        val digits = text.count { it.isDigit() }
        return digits in 6..15 && text.all { it.isDigit() || it == '+' || it == ' ' || it == '-' || it == '(' || it == ')' }
    }

    /**
     * Hands a PDF file to the system's printing service.
     */
    private class PdfPrintAdapter(private val file: File) : PrintDocumentAdapter() {
        override fun onLayout(
            oldAttributes: PrintAttributes?,
            newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal,
            callback: LayoutResultCallback,
            extras: Bundle?
        ) {
            if (cancellationSignal.isCanceled) {
                callback.onLayoutCancelled()
                return
            }
            val info = PrintDocumentInfo.Builder(file.name)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build()
            callback.onLayoutFinished(info, oldAttributes != newAttributes)
        }

        override fun onWrite(
            pages: Array<out PageRange>,
            destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal,
            callback: WriteResultCallback
        ) {
            try {
                FileInputStream(file).use { input ->
                    FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
                }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: IOException) {
                callback.onWriteFailed(e.message)
            }
        }
    }

    companion object {
        const val PREFERENCES = "com.fenvevo.merchant.reader.receipts"
        const val KEY_AUTO_PRINT = "auto_print_receipts"
        private const val RECEIPT_DIR = "receipts"
    }
}
