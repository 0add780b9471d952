package com.fenvevo.merchant.reader.print.event

import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.R

/**
 * A receipt could not be printed; the reason carries the message to show.
 */
class ReceiptPrintingFailedEvent(val reason: Reason) {

    enum class Reason(@StringRes val messageId: Int) {
        /** The receipt document could not be fetched. */
        RECEIPT_UNAVAILABLE(R.string.sumup_l10n_print_failed_image_unavailable),
        /** The printer refused or failed the job. */
        PRINTER_ERROR(R.string.sumup_receipt_request_failed)
    }
}
