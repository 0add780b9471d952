package com.fenvevo.designlib.circuitui.components

import android.view.View

/**
 * Tapped leading or trailing icon of a [SumUpTextField].
 */
interface IconClickedListener {
    fun onIconClicked(view: View)
}
