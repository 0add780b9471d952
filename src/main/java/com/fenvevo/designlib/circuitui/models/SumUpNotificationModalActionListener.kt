package com.fenvevo.designlib.circuitui.models

/**
 * Action of a notification modal's button; the modal closes after it.
 */
fun interface SumUpNotificationModalActionListener {
    fun onAction()
}
