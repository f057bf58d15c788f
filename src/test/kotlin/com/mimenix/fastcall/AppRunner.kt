package com.mimenix.fastcall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.mimenix.fastcall.ui.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README, "Run the app"): `mvn -B test -Dtest=AppRunner`. It starts the stub
 * backend, points the app at it (fastcall.backend), runs the app in Robolectric from the manifest
 * (MyApp, then the launcher activity) and prints each screen that shows. With
 * -Dfastcall.user=NAME -Dfastcall.password=PASSWORD it logs in on the login screen and goes on.
 * Not a test: the file name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {

    @Test
    fun run() {
        println("Backend stub: " + TestSupport.startBackend())
        val context = RuntimeEnvironment.getApplication()
        println("Application: " + context.javaClass.name)
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var screens = 0
        while (intent != null && screens < 4) {
            screens++
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            TestSupport.idleUntil(3000) { false }
            show(activity)
            val user = System.getProperty("fastcall.user")
            if (activity is LoginActivity && user != null) {
                println("Logging in as $user")
                activity.findViewById<EditText>(R.id.edtAccount).setText(user)
                activity.findViewById<EditText>(R.id.edtPassword).setText(System.getProperty("fastcall.password", ""))
                activity.findViewById<View>(R.id.btnLogin).performClick()
            }
            TestSupport.idleFor(3000)
            intent = TestSupport.nextStarted(activity, 5000)
        }
    }

    private fun show(activity: Activity) {
        println("Screen: " + activity.javaClass.simpleName)
        if (activity is FragmentActivity) {
            activity.supportFragmentManager.fragments.forEach { println("  fragment: " + it.javaClass.simpleName) }
        }
        val texts = TestSupport.texts(activity.window.decorView).filter { it.isNotBlank() }
        println("  shows: " + texts.joinToString(" | "))
        TestSupport.latestToast()?.let { println("  toast: $it") }
    }
}
