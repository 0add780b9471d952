package com.fenvevo.merchant.reader.autoreceipt

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * The text with the (first) occurrence of link underlined in the given colour and clickable.
 * Without that occurrence the text is returned plain.
 */
fun String.getClickableUnderlinedSpan(link: String, color: Int, onClick: () -> Unit): SpannableString {
    val spannable = SpannableString(this)
    val start = indexOf(link)
    if (start < 0 || link.isEmpty()) {
        return spannable
    }
    spannable.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = true
        }
    }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}
