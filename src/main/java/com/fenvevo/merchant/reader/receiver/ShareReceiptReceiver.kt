package com.fenvevo.merchant.reader.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.fenvevo.android.logging.Log

/**
 * Told by the share sheet which app the user shared a receipt with.
 */
class ShareReceiptReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val chosen: ComponentName? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)
        }
        lastSharedWith = chosen?.packageName
        Log.dAndCrashTracker("Receipt shared with " + lastSharedWith)
    }

    companion object {
        /** The package of the app the last receipt was shared with, if any. */
        @Volatile
        var lastSharedWith: String? = null
    }
}
