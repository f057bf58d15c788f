/*
 * Turns BaseResponse envelopes from Single calls into IResponse callbacks. The envelope's status
 * string, not the HTTP code, decides success. Transport errors map to the same codes as
 * BaseCompletableObserver.
 */
package com.mimenix.fastcall.domain

import com.mimenix.fastcall.domain.ressponse.BaseResponse
import com.mimenix.fastcall.extensions.showStackTrace
import io.reactivex.observers.DisposableSingleObserver
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

abstract class BaseSingleObserver<T> : DisposableSingleObserver<BaseResponse<T>>(), IResponse<T> {

    override fun onSuccess(t: BaseResponse<T>) {
        try {
            // Examples: status "0" or null calls success. Status "2" calls failure(0). Status "-1"
            // calls failure(103). Status "Success" makes toInt throw, and the catch block then
            // calls success. Status "OK" calls failure(103).
            if ((t.status?.toInt() ?: 0) > 0)
                failure(0, t.message ?: "")
            else if ((t.status?.toInt() ?: 0) == 0) {
                success(t.data, t.message ?: "")
            } else failure(103, t.message ?: "")
        } catch (ex: NumberFormatException) {
            // Non-numeric status: only the literal "Success" counts as success
            if ((t.status ?: "")== "Success") {
                success(t.data, t.message ?: "")
            }else failure(103, t.message ?: "")
        }
    }

    /**
     * A 401 gives 100, so callers can handle an expired session apart from other HTTP errors,
     * which give 102.
     */
    override fun onError(e: Throwable) {
        when {
            e is HttpException ->
                if (e.code() != 401)
                    failure(102, e.message())
                else failure(100, e.message())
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
