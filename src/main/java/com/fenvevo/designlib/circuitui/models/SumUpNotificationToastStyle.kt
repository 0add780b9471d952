package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes

import com.fenvevo.designlib.circuitui.R

/**
 * Look of a notification toast: its outline and icon colour (a theme attribute) and its icon.
 *
 * @property attributeValue the value of the `sumupNotificationToastStyle` layout attribute
 */
enum class SumUpNotificationToastStyle(
    val attributeValue: Int,
    @AttrRes val highlightColorAttrRes: Int,
    @DrawableRes val notificationIcon: Int
) {
    Neutral(0, R.attr.colorPrimary, android.R.drawable.ic_dialog_info),
    Success(1, R.attr.sumupColorConfirm, R.drawable.sumup_ic_confirm_16),
    Alert(2, R.attr.sumupColorAlert, R.drawable.sumup_ic_alert_16)
}
