/*
 * The state of a piece of work as a screen shows it: still loading, done with data, or failed
 * with a message (and the throwable, when one caused it). An error with an empty message is the
 * neutral state: nothing running and nothing to report (SecretViewModel.cancel posts it).
 */
package cz.pelraren.shared.repo

class Result<T> private constructor(
    val status: Status,
    val data: T?,
    val message: String?,
    val throwable: Throwable?,
) {

    enum class Status {
        LOADING,
        SUCCESS,
        ERROR,
    }

    override fun toString(): String =
        "Result(status=$status, data=$data, message=$message, throwable=$throwable)"

    companion object {

        @JvmStatic
        fun <T> loading(): Result<T> = Result(Status.LOADING, null, null, null)

        @JvmStatic
        fun <T> success(data: T): Result<T> = Result(Status.SUCCESS, data, null, null)

        @JvmStatic
        fun <T> error(message: String): Result<T> = Result(Status.ERROR, null, message, null)

        /** The message is the throwable's own, or its class name when it has none. */
        @JvmStatic
        fun <T> error(throwable: Throwable): Result<T> =
            Result(Status.ERROR, null, throwable.message ?: throwable.javaClass.simpleName, throwable)
    }
}
