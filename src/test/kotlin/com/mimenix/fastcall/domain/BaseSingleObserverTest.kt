/*
 * Checks how BaseSingleObserver turns a parsed BaseResponse or a thrown error into a call to
 * success or failure. outcome feeds one input and records the callback as a string. This lets each
 * case compare the code and message the observer chose.
 */
package com.mimenix.fastcall.domain

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimenix.fastcall.domain.ressponse.BaseResponse
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class BaseSingleObserverTest {

    /** Runs one answer or error through the observer and returns "ok:<data>" or "<code>:<message>". */
    private fun outcome(json: String? = null, error: Throwable? = null): String {
        var result = ""
        val observer = object : BaseSingleObserver<String>() {
            override fun success(data: String?, message: String) { result = "ok:$data" }
            override fun failure(status: Int, message: String) { result = "$status:$message" }
        }
        // json goes through Gson into BaseResponse<String> and onSuccess. Without json, the given
        // error goes to onError, and it must then be non-null.
        if (json != null) {
            val type = object : TypeToken<BaseResponse<String>>() {}.type
            observer.onSuccess(Gson().fromJson<BaseResponse<String>>(json, type))
        } else observer.onError(error!!)
        return result
    }

    private fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))

    @Test
    fun statusOfAnAnswerDecidesSuccessOrServerRefusal() {
        assertEquals("ok:x", outcome("""{"status":"0","message":"m","data":"x"}"""))
        // A missing status counts as success, the same as "0".
        assertEquals("ok:x", outcome("""{"data":"x"}"""))
        // Worked cases: status "3" fails with code 0 and the server's message, while "-1" fails
        // with code 103. So a failure's code depends on the status value, and the message is
        // passed on either way.
        assertEquals("0:bad", outcome("""{"status":"3","message":"bad"}"""))
        assertEquals("103:neg", outcome("""{"status":"-1","message":"neg"}"""))
        // Text statuses are handled too: "Success" succeeds, and "Failed" without a message gives
        // code 103 and an empty message.
        assertEquals("ok:x", outcome("""{"status":"Success","data":"x"}"""))
        assertEquals("103:", outcome("""{"status":"Failed"}"""))
    }

    @Test
    fun transportErrorsMapToTheirCodes() {
        // Only the code is compared for HTTP errors: 401 gives 100 and 500 gives 102, whatever
        // message the observer builds.
        assertEquals(100, outcome(error = http(401)).substringBefore(':').toInt())
        assertEquals(102, outcome(error = http(500)).substringBefore(':').toInt())
        // Unknown host and socket timeout both give 101 and pass on the exception's own message.
        assertEquals("101:h", outcome(error = UnknownHostException("h")))
        assertEquals("101:t", outcome(error = SocketTimeoutException("t")))
        // Any other throwable falls through to 103.
        assertEquals("103", outcome(error = IllegalStateException("boom")).substringBefore(':'))
    }
}
