package com.fenvevo.designlib.circuitui.extensions

import android.content.Context
import android.view.View

import androidx.annotation.DimenRes

/** The dimension in whole pixels (rounded as layout sizes are). */
fun Context.getDimensionAsInt(@DimenRes dimenRes: Int): Int =
    resources.getDimensionPixelSize(dimenRes)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
