/*
 * Sets up process-wide state when the app starts: Stetho, user data, SDK preferences, a
 * ClosingService start, the Dagger component and the WebView stylesheet in Const.webViewCSS.
 * Activities are created only after this onCreate returns, so appComponent is set before
 * AppFactory reads it. Activity lifecycle callbacks count activity creations and destructions, and
 * the app's notifications are cleared once every created activity has been destroyed.
 */
package com.mimenix.fastcall.app

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.facebook.stetho.Stetho
import com.mimenix.fastcall.common.ClosingService
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.sdk.SDKFastCall

import org.apache.commons.io.IOUtils

class MyApp : MultiDexApplication(), LifecycleObserver {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent
    /**
     * Lifecycle callbacks update both counters on the main thread, and neither is ever reset, so
     * only their difference matters.
     */
    private var createdActivities = 0
    private var destroyedActivities = 0

    override fun onCreate() {
        super.onCreate()
        Stetho.initializeWithDefaults(this)
        UserDataManager.init(this)
        SDKFastCall.initPrefs(this)

        startService(Intent(this, ClosingService::class.java))

        // AppModule(this) gives the graph its Application.
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()

        val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(this)

        try {
            // use() closes the asset stream even when reading fails, and the whole file is read as
            // one UTF-8 string.
            Const.webViewCSS = assets.open("WebViewStyle.css").use { IOUtils.toString(it, "UTF-8") }
        } catch (e: Exception) {
            // A missing or unreadable asset only prints a stack trace and leaves Const.webViewCSS
            // unchanged, so startup goes on.
            e.printStackTrace()
        }

        // When destroyedActivities catches up with createdActivities, no activity is alive and
        // notifications are cleared.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                createdActivities++
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                destroyedActivities++
                if (createdActivities <= destroyedActivities) {
                    //clear notification
                    val notificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationId)
                    // Removes every notification this app has posted.
                    notificationManager.cancelAll()
                }
            }
        })
    }

    companion object {
        /**
         * Shared and writable from anywhere; it is the id cancelled when the last activity is
         * destroyed.
         */
        var notificationId = 0
    }
}
