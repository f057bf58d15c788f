/*
 * Handles taps on a missed-call notification's actions, which are identified by an integer "id"
 * extra holding a view id. The retry and close actions both cancel one notification: its id is the
 * "phone" extra parsed as an integer, or Toolbox.NOTIFICATION_ID when there is no phone extra. If
 * parsing throws, every notification is cancelled instead. Retry then opens SplashScreenActivity
 * with the phone number. Any other id, or a missing one, cancels all notifications.
 */
package com.mimenix.fastcall.sdk.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.mimenix.fastcall.R
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.SplashScreenActivity

class MissedCallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val phone = intent?.getStringExtra("phone")
        // A null intent makes id null, and a missing extra makes it -1, so both fall through to
        // the final else.
        val id = intent?.getIntExtra("id", -1)
        if (id == R.id.btnRetryCall) {
            Log.d("12344321", "onButtonNotificationClick33: ")
            try {
                val notificationId = if (phone != null) {
                    // For example, "123" gives id 123, while "12345678901" exceeds the Int range
                    // and throws, which leads to cancelAll.
                    Integer.parseInt(phone)
                } else {
                    Toolbox.NOTIFICATION_ID
                }
                NotificationManagerCompat.from(context).cancel(notificationId)
            } catch (e: Exception) {
                // Parsing failed: clear all notifications
                NotificationManagerCompat.from(context).cancelAll()
            }
            val splashIntent = Intent(context, SplashScreenActivity::class.java)
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            splashIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The phone can be null here; the splash screen reads it back with ?: "" and so turns
            // null into an empty string.
            splashIntent.putExtra("phone", phone)
            context.startActivity(splashIntent)
        } else if (id == R.id.btnCloseNotification) {
            try {
                val notificationId = if (phone != null) {
                    Integer.parseInt(phone)
                } else {
                    Toolbox.NOTIFICATION_ID
                }
                NotificationManagerCompat.from(context).cancel(notificationId)
            } catch (e: Exception) {
                // Parsing failed: clear all notifications
                NotificationManagerCompat.from(context).cancelAll()
            }
        }else {
            NotificationManagerCompat.from(context).cancelAll()
        }
    }
}
