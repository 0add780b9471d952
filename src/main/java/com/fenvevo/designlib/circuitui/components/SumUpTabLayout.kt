package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.tabs.TabLayout

/**
 * The design system's tab bar: a material TabLayout whose tabs fill the width.
 */
class SumUpTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.tabStyle
) : TabLayout(context, attrs, defStyleAttr) {

    init {
        tabMode = MODE_FIXED
        tabGravity = GRAVITY_FILL
    }
}
