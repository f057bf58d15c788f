package com.mimenix.fastcall.common

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall

/**
 * Started by MyApp to learn when the app's task is removed (swiped away): then the call is hung
 * up and forgotten, FastCallService stopped and the notifications cancelled.
 */
class ClosingService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        SDKFastCall.hangUp()
        SDKFastCall.stopService(this)
        Toolbox.mCall = null
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        stopSelf()
    }
}
