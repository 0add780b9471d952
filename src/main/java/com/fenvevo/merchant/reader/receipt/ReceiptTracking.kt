package com.fenvevo.merchant.reader.receipt

import android.os.Bundle
import com.fenvevo.analyticskit.Analytics

/** Whether automatic receipts were switched while on the receipt screen. */
enum class AutoReceiptToggleState {
    NONE,
    TURNED_ON,
    TURNED_OFF
}

/** Where a receipt went. */
enum class ReceiptDestination {
    NONE,
    EMAIL,
    SMS
}

/** The receipt screen (tab) an event happened on. */
enum class ReceiptScreen {
    SEND_RECEIPT_SCREEN,
    SEND_RECEIPT_TO_MOBILE_SCREEN
}

/** What the user did with the receipt. */
enum class ReceiptScreenAction {
    SKIP_RECEIPT,
    CLOSE_RECEIPT,
    SEND_RECEIPT,
    SHARE_RECEIPT,
    SHARE_RECEIPT_CANCELLED,
    SHARE_RECEIPT_FAILED
}

/**
 * Analytics events of the receipt screen.
 */
sealed class ReceiptEvent(val name: String) {

    /** The receipt screen was left. */
    class DismissReceiptEvent(
        val action: ReceiptScreenAction,
        val screen: ReceiptScreen,
        val destination: ReceiptDestination,
        val autoReceiptToggleState: AutoReceiptToggleState,
        val autoReceiptsEnabled: Boolean,
        val timeOnScreenSeconds: Long
    ) : ReceiptEvent("receipt_dismissed")

    /** The receipt was (or was not) shared; sharedWith names the app chosen, if known. */
    class ShareReceiptEvent(
        val action: ReceiptScreenAction,
        val sharedWith: String?
    ) : ReceiptEvent("receipt_shared")
}

/**
 * Reports the receipt event to analytics.
 */
fun trackReceiptEvent(analytics: Analytics, event: ReceiptEvent) {
    val params = Bundle()
    when (event) {
        is ReceiptEvent.DismissReceiptEvent -> {
            params.putString("action", event.action.name)
            params.putString("screen", event.screen.name)
            params.putString("destination", event.destination.name)
            params.putString("auto_receipt_toggle", event.autoReceiptToggleState.name)
            params.putBoolean("auto_receipts_enabled", event.autoReceiptsEnabled)
            params.putLong("time_on_screen_s", event.timeOnScreenSeconds)
        }
        is ReceiptEvent.ShareReceiptEvent -> {
            params.putString("action", event.action.name)
            event.sharedWith?.let { params.putString("shared_with", it) }
        }
    }
    analytics.trackEvent(event.name, params)
}
