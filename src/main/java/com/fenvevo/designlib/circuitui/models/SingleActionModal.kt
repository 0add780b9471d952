package com.fenvevo.designlib.circuitui.models

/**
 * The one button a notification modal keeps when it offers a single action.
 */
enum class SingleActionModal {
    PRIMARY,
    SECONDARY
}
