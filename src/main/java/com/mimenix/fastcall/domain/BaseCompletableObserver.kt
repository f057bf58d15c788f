/*
 * Maps errors from a Completable into IResponse.failure codes. HTTP 401 gives 100, other HTTP
 * errors 102, unknown host or timeout 101, and anything else 103 with the stack trace text.
 * onComplete is empty, so subclasses must override it to act on completion.
 */
package com.mimenix.fastcall.domain

import com.mimenix.fastcall.extensions.showStackTrace
import io.reactivex.observers.DisposableCompletableObserver
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

abstract class BaseCompletableObserver : DisposableCompletableObserver(), IResponse<Any> {
    override fun onComplete() {

    }

    override fun onError(e: Throwable) {
        when {
            e is HttpException ->
                if (e.code() != 401)
                    failure(102, e.message() ?: "")
                else failure(100, e.message ?: "")
            e is UnknownHostException -> {
                failure(101, e.message ?: "")
            }
            e is SocketTimeoutException -> {
                failure(101, e.message ?: "")
            }
            else -> failure(103, e.showStackTrace())

        }
    }

}
