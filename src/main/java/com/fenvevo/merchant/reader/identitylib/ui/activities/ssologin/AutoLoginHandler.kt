package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper
import com.fenvevo.merchant.reader.identitylib.network.rpcEvents.rpcEventLogin
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent

/**
 * Answer handler of a login with an access token. A refusal the server explains (error code and
 * message) goes to [onErrorMessage]; a failure without an explanation (no connection, unreadable
 * answer) goes to [onError].
 */
class AutoLoginHandler(
    private val onSuccess: (rpcEventLogin) -> Unit,
    private val onError: (isIOError: Boolean) -> Unit,
    private val onErrorMessage: (
        errorCode: Int,
        errorMessage: String,
        userReadableErrorMessage: String,
        isIOError: Boolean
    ) -> Unit
) : RpcEventProgressHelper.ResponseProgressHandler<rpcEventLogin>() {

    override fun onSuccess(event: rpcEventLogin) {
        onSuccess.invoke(event)
    }

    override fun onError(event: rpcEvent) {
        val technicalMessage = event.technicalErrorMessage
        if (event.isIOError || technicalMessage.isNullOrEmpty()) {
            onError.invoke(event.isIOError)
        } else {
            onErrorMessage.invoke(
                event.errorCode,
                technicalMessage,
                event.printableErrorMessage ?: technicalMessage,
                event.isIOError
            )
        }
    }
}
