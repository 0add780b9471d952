package com.fenvevo.designlib.circuitui.components

/**
 * Told by [SumUpPin] how its content changes.
 */
interface PinAction {
    /** All positions are filled. */
    fun onPinFilled()

    /** The complete pin, once all positions are filled. */
    fun onPinEntered(pin: String)

    /** The pin was emptied. */
    fun onPinCleared()
}
