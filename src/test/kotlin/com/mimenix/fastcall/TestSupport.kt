package com.mimenix.fastcall

import org.robolectric.Robolectric
import com.mimenix.fastcall.sdk.service.FastCallService
import com.mimenix.fastcall.sdk.SDKFastCall
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.mimenix.fastcall.app.AppFactory
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.ui.login.LoginViewModel
import com.mimenix.fastcall.domain.ressponse.Account
import com.mimenix.fastcall.stub.BackendStub
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Shared test helpers: the stub backend (started once, in-process, on a free loopback port), a
 * stored session, and bounded waits on the main looper.
 */
object TestSupport {

    const val USER = "agent01"
    const val PASSWORD = "agent@123"
    const val EMAIL = "agent01@example.com"

    private var stub: BackendStub? = null

    /** Starts the stub once and points the app at it (fastcall.backend); returns its base URL. */
    @Synchronized
    fun startBackend(): String {
        val running = stub ?: BackendStub().also { it.start(0); stub = it }
        val url = "http://127.0.0.1:${running.port}/"
        System.setProperty("fastcall.backend", url)
        System.setProperty("fastcall.ping.host", "127.0.0.1")
        return url
    }

    /**
     * Logs in against the stub at [base] through the login screen's view model, which stores the
     * session and points the app at that stub; call it after the application exists
     * (UserDataManager is initialised by MyApp).
     */
    fun logIn(user: String = USER, password: String = PASSWORD, base: String = startBackend()): Account {
        // Timers, queued calls and EventBus subscribers left by an earlier test's screens (which
        // Robolectric never destroys) must not reach this test's session: they are cut off here,
        // and what they already answered is delivered before the session is stored.
        Completable.complete().subscribeOn(Schedulers.single()).blockingAwait(5, TimeUnit.SECONDS)
        Schedulers.shutdown()
        Schedulers.start()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Completable.complete().subscribeOn(Schedulers.single()).blockingAwait(5, TimeUnit.SECONDS)
        }
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.reset()
        System.setProperty("fastcall.backend", base)
        val login = AppFactory(RuntimeEnvironment.getApplication() as MyApp).create(LoginViewModel::class.java)
        login.login(user, password)
        Completable.complete().subscribeOn(Schedulers.single()).blockingAwait(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        return login.loginSuccess.value!!
    }

    /** Runs the main looper (and lets background calls finish) until the condition holds. */
    fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** Lets the main looper's clock run on (delayed posts such as the splash's 3 s). */
    fun idleFor(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Waits for the next activity the given one starts. */
    fun nextStarted(activity: Activity, timeoutMs: Long = 15000): Intent? {
        var intent: Intent? = null
        idleUntil(timeoutMs) {
            intent = shadowOf(activity).nextStartedActivity
            intent != null
        }
        return intent
    }

    /** The text of every visible TextView under the view, for finding what a screen shows. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return own
        return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    /** Starts FastCallService as BaseActivity does and registers the logged-in user's SIP account. */
    fun startSip(): FastCallService {
        val service = Robolectric.buildService(FastCallService::class.java).create().get()
        SDKFastCall.loginAccount(UserDataManager.currentUserSip, UserDataManager.currentUserHash, UserDataManager.currentUserHost)
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }

    /**
     * Posts a form to the stub (or to the one at [base]) as the logged-in user; returns the
     * answer's "data".
     */
    fun post(path: String, vararg form: Pair<String, String>, base: String = startBackend()): JsonElement {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        form.forEach { body.addFormDataPart(it.first, it.second) }
        val request = Request.Builder().url(base + path).post(body.build())
            .header("Authorization", "Bearer " + UserDataManager.accessToken).build()
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return JsonParser.parseString(json).asJsonObject.get("data")
    }
}
