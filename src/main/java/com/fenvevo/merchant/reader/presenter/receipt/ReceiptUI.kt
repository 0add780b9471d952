package com.fenvevo.merchant.reader.presenter.receipt

import com.fenvevo.merchant.reader.print.event.ReceiptPrintingFailedEvent
import java.io.File

/**
 * The receipt screen as the receipt presenter drives it.
 */
interface ReceiptUI {
    fun setPhoneNumber(phoneNumber: String)
    fun setEmail(email: String)
    fun setSendButtonState(isEnabled: Boolean)
    fun setPrintingUI(isEnabled: Boolean)
    fun setPrintingInProgress(isLoading: Boolean)
    fun setProgressDialog(show: Boolean)
    fun displayShareSheet(receiptFile: File)
    fun finishAfterSuccess()
    fun showRequestError()
    fun showReceiptPDFDownloadError()
    fun showReceiptImageDownloadError()
    fun showReceiptPrintingError(event: ReceiptPrintingFailedEvent)
    fun showPhoneNumberConfirmationDialog(phoneNumber: String, countryCode: String, countryName: String)
}
