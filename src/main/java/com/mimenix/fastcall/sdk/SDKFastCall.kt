package com.mimenix.fastcall.sdk

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.mimenix.fastcall.sdk.callback.LogOutCallBack
import com.mimenix.fastcall.sdk.linphone.SDKFastCallManager
import com.mimenix.fastcall.sdk.service.FastCallService
import org.linphone.core.LinphoneCall
import org.linphone.core.LinphoneCore
import org.linphone.core.LinphoneCoreFactoryImpl

/**
 * The app's entry to SIP: the account, the service and the current call. Every call is a no-op
 * while there is no core.
 */
object SDKFastCall {
    private const val PREF_NAME = "sdk_fast_call"
    private const val KEY_SIP = "sip"
    private const val KEY_HASH = "hash"
    private const val KEY_HOST = "host"

    /** A failed registration is retried once this long after the failure. */
    private const val RETRY_DELAY = 30000L

    private var pref: SharedPreferences? = null
    private val handler = Handler(Looper.getMainLooper())
    private val retry = Runnable { SDKFastCallManager.lc?.refreshRegisters() }

    fun initPrefs(context: Context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun startService(context: Context) {
        context.startService(Intent(context, FastCallService::class.java))
    }

    /**
     * Stops FastCallService and destroys the core, so KeepAliveHandler finds none.
     */
    fun stopService(context: Context?) {
        context?.stopService(Intent(context, FastCallService::class.java))
        SDKFastCallManager.lc?.destroy()
        SDKFastCallManager.lc = null
    }

    /**
     * Stores the account (user, HA1 hash, "ip:port") and registers it; the result arrives as
     * registrationState on FastCallService.
     */
    fun loginAccount(sip: String, hash: String, host: String) {
        pref?.edit()?.putString(KEY_SIP, sip)?.putString(KEY_HASH, hash)?.putString(KEY_HOST, host)?.apply()
        registerStoredAccount()
    }

    internal fun registerStoredAccount() {
        val lc = SDKFastCallManager.lc ?: return
        val sip = pref?.getString(KEY_SIP, null) ?: return
        val hash = pref?.getString(KEY_HASH, "") ?: ""
        val host = pref?.getString(KEY_HOST, "") ?: ""
        SDKFastCallManager.logout()
        lc.addAuthInfo(LinphoneCoreFactoryImpl.instance().createAuthInfo(sip, null, null, hash, null, host))
        lc.addProxyConfig(lc.createProxyConfig("sip:$sip@$host", "sip:$host", null, true))
    }

    fun isSipRegistered(): Boolean {
        return SDKFastCallManager.lc?.defaultProxyConfig?.isRegistered == true
    }

    /**
     * Registers the account again RETRY_DELAY after the last failure. An account dropped meanwhile
     * (logout) is not registered again.
     */
    fun retryConnect() {
        handler.removeCallbacks(retry)
        handler.postDelayed(retry, RETRY_DELAY)
    }

    fun logOut(callBack: LogOutCallBack) {
        if (SDKFastCallManager.lc == null) {
            callBack.logoutFailed()
            return
        }
        SDKFastCallManager.logout()
        callBack.logoutSuccess()
    }

    fun clearAccountInfo() {
        pref?.edit()?.remove(KEY_SIP)?.remove(KEY_HASH)?.remove(KEY_HOST)?.apply()
    }

    fun callTo(number: String) {
        SDKFastCallManager.lc?.invite(number)
    }

    fun acceptCall() {
        val lc = SDKFastCallManager.lc ?: return
        lc.currentCall?.let { lc.acceptCall(it) }
    }

    fun hangUp() {
        SDKFastCallManager.lc?.terminateAllCalls()
    }

    fun toggleSpeaker(on: Boolean) {
        SDKFastCallManager.lc?.enableSpeaker(on)
    }

    /** Checked means muted. */
    fun toggleMicro(on: Boolean) {
        SDKFastCallManager.lc?.muteMic(on)
    }

    fun toggleHold(on: Boolean, call: LinphoneCall) {
        val lc = SDKFastCallManager.lc ?: return
        if (on) lc.pauseCall(call) else lc.resumeCall(call)
    }

    fun isSpeaker(): Boolean {
        return SDKFastCallManager.lc?.isSpeakerEnabled == true
    }

    fun isMicro(): Boolean {
        return SDKFastCallManager.lc?.isMicMuted == true
    }

    fun isHold(): Boolean {
        return SDKFastCallManager.lc?.currentCall?.state == LinphoneCall.State.Paused
    }

    fun getLC(): LinphoneCore? {
        return SDKFastCallManager.getLcIfManagerNotDestroyOrNull()
    }
}
