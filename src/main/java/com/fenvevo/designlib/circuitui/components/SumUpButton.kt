package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

/**
 * The design system's button. It is a plain button styled by the theme; it exists as its own
 * type so screens and layouts can name it.
 */
class SumUpButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Sets the label; null clears it.
     */
    fun setText(text: String?) {
        super.setText(text ?: "")
    }
}
