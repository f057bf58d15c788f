package com.mimenix.fastcall.sdk.linphone

import android.content.Context
import com.mimenix.fastcall.sdk.SDKFastCall
import org.linphone.core.LinphoneCore
import org.linphone.core.LinphoneCoreFactoryImpl
import org.linphone.core.LinphoneCoreListener

/**
 * Holds the one linphone core. FastCallService creates it with itself as the listener.
 */
object SDKFastCallManager {
    /** Null before createAndStart and after the core is destroyed. */
    var lc: LinphoneCore? = null

    /**
     * Creates the core with the given service (a LinphoneCoreListener) as listener, replacing any
     * earlier core, and registers the stored SIP account.
     */
    fun createAndStart(context: Context) {
        lc?.destroy()
        lc = LinphoneCoreFactoryImpl.instance().createLinphoneCore(context as LinphoneCoreListener, context)
        SDKFastCall.registerStoredAccount()
    }

    fun getLcIfManagerNotDestroyOrNull(): LinphoneCore? {
        return lc
    }

    /**
     * Drops the SIP account from the core; a registered one is unregistered.
     */
    fun logout() {
        lc?.clearProxyConfigs()
        lc?.clearAuthInfos()
    }
}
