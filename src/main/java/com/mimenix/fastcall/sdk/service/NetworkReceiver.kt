package com.mimenix.fastcall.sdk.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler

class NetworkReceiver(private val checkNetwork: CheckNetwork) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The ping blocks, so the checks run on their own thread and the result is handed back
        // on the main thread.
        val handler = Handler()
        Thread {
            // Without a context the connection is assumed to be available
            var hasInternet = true
            if (context != null) {
                hasInternet = false
                // Both checks must pass: an active network interface alone does not show that the
                // internet answers.
                if (isNetworkConnected(context)) {
                    if (internetIsConnected()) {
                        hasInternet = true
                    }
                }
            }
            handler.post { checkNetwork.onNetworkConnectionChanged(hasInternet) }
        }.start()
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return (ni != null && ni.isConnectedOrConnecting)
    }

    private fun internetIsConnected(): Boolean {
        return try {
            val command = "ping -c 1 " + System.getProperty("fastcall.ping.host", "google.com")
            // Exit status 0 means one ping reply came back. waitFor blocks this worker thread until
            // ping exits, and any failure to run it counts as offline.
            Runtime.getRuntime().exec(command).waitFor() == 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Gets false only when a context was given and either check failed.
     */
    interface CheckNetwork {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
