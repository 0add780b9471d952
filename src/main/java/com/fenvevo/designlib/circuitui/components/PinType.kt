package com.fenvevo.designlib.circuitui.components

import android.text.InputType

import androidx.annotation.StringRes

import com.fenvevo.designlib.circuitui.R

/**
 * What a [SumUpPin] accepts. The index in the `sumupPinType` attribute is the entry's ordinal.
 *
 * @property inputType the keyboard the hidden input field asks for
 * @property validCharacters string resource listing every character the pin may contain
 */
enum class PinType(val inputType: Int, @StringRes val validCharacters: Int) {
    ONLY_DIGITS(
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
        R.string.sumup_pin_valid_characters_digits
    ),
    ALPHANUMERIC(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
        R.string.sumup_pin_valid_characters_alphanumeric
    )
}

/**
 * The pin type with this ordinal; an unknown index gives [PinType.ONLY_DIGITS].
 */
fun getPinTypeFromIndex(index: Int): PinType =
    PinType.values().getOrNull(index) ?: PinType.ONLY_DIGITS
