package com.fenvevo.merchant.reader.presenter.receipt

/**
 * The automatic-receipt part of the receipt screen.
 */
interface AutoReceiptUI {
    fun onUnsubscribeAutoReceipt()
    fun onUnsubscribeAutoReceiptFailed()
    fun onSubscribeForAutoReceipt()
    fun onSendAutoReceiptViaEmail(emailAddress: String, subscribeForAutoReceipt: Boolean)
    fun onSendAutoReceiptViaSMS(phoneNumber: String, subscribeForAutoReceipt: Boolean)
    fun onEmailTextChanged(validEmail: Boolean)
    fun onPhoneNumberTextChanged(validPhone: Boolean)
    fun toggleAutoReceiptLoadingState(show: Boolean)
    fun toggleAutoReceiptSubscriptionUI(show: Boolean)
    fun toggleAutoReceiptState(availabilityState: Boolean)
    fun onSendAutoReceiptError(subscribeForAutoReceipt: Boolean)
    fun onAutoReceiptsDisabled()
}
