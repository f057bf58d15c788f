package com.mimenix.fastcall.sdk.linphone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Receiver that refreshes the SIP registrations.
 */
class KeepAliveHandler : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Skips the refresh when the manager is destroyed or has no core.
        if (SDKFastCallManager.getLcIfManagerNotDestroyOrNull() != null) {
            SDKFastCallManager.lc?.refreshRegisters()

            // Stay awake for 2s after refreshing the registrations
            try {
                // onReceive runs on the main thread, so this blocks it for 2s; an interrupt only
                // logs and ends the wait early.
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                Log.e(TAG, "Cannot sleep for 2s")
            }
        }
    }

    companion object {

        /** the TAG for logging */
        private const val TAG = "KeepAliveHandler"
    }
}
