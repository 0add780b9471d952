package com.fenvevo.merchant.reader.helpers

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.fenvevo.designlib.circuitui.components.SumUpTextField

/**
 * Tells when the soft keyboard opens and closes over the receipt screen: the keyboard is taken as
 * shown when it hides more than a quarter of the root view. When it closes, the receipt fields
 * lose focus.
 */
class KeyboardHelper(
    private val rootView: View,
    private val listener: KeyboardListener,
    private val emailField: SumUpTextField?,
    private val phoneField: SumUpTextField?
) {

    interface KeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    private var keyboardShown = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val total = rootView.rootView.height
        if (total <= 0) {
            return@OnGlobalLayoutListener
        }
        val hidden = total - visible.height()
        val shown = hidden > total / 4
        if (shown != keyboardShown) {
            keyboardShown = shown
            if (shown) {
                listener.onKeyboardShown()
            } else {
                emailField?.clearFocus()
                phoneField?.clearFocus()
                listener.onKeyboardHidden()
            }
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun onDestroy() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
