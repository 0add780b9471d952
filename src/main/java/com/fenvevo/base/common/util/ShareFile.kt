package com.fenvevo.base.common.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Opens the system share sheet for a PDF. The file is shared through the app's FileProvider
 * (authority "<package>.fileprovider"); the receiver is told which app the user picked.
 */
fun Fragment.sharePdfFile(file: File, chosenReceiver: BroadcastReceiver) {
    val context = requireContext()
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val share = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val callback = Intent(context, chosenReceiver.javaClass).setPackage(context.packageName)
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
    val pendingIntent = PendingIntent.getBroadcast(context, 0, callback, flags)
    startActivity(Intent.createChooser(share, null, pendingIntent.intentSender))
}
