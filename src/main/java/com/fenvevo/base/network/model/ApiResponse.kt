package com.fenvevo.base.network.model

/**
 * The outcome of a call to one of the module's HTTP services: its data, or why there is none.
 */
sealed class ApiResponse<out T> {

    data class Success<out T>(val data: T) : ApiResponse<T>()

    data class Error(val message: String) : ApiResponse<Nothing>()
}
