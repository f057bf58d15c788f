/*
 * Passes each ringer-mode change broadcast to the CheckMedia callback given to the constructor.
 */
package com.mimenix.fastcall.sdk.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class VolumeReceiver(private val checkMedia: CheckMedia) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null intent, the null action never equals the string, so the !! below only runs
        // on a non-null intent.
        if (intent?.action.equals("android.media.RINGER_MODE_CHANGED", false)){
            // The callback receives -1 when the extra is absent.
            val ringerMode = intent!!.getIntExtra("android.media.EXTRA_RINGER_MODE", -1)
            checkMedia.onRingModeChanged(ringerMode)
        }
    }

    interface CheckMedia {
        fun onRingModeChanged(ringerMode:Int)
    }
}
