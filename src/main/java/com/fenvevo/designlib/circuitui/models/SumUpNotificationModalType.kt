package com.fenvevo.designlib.circuitui.models

/**
 * Button arrangement of a notification modal: side by side or stacked, and whether the primary
 * action destroys something (shown in the alert colour).
 */
enum class SumUpNotificationModalType {
    HORIZONTAL,
    VERTICAL,
    HORIZONTAL_DESTRUCTIVE,
    VERTICAL_DESTRUCTIVE
}
