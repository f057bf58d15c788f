/*
 * Drives SIP registration and teardown through broadcasts and timers. Each test starts the
 * backend, points the network ping at the local host, resets Pbx and collects REGISTER_STATUS
 * broadcasts. It then triggers a network change, a ringer change, the keep-alive alarm, a refused
 * registration or a task removal, and it checks the collected statuses and SDKFastCall's state.
 * Statuses build up in arrival order, so the assertions compare the whole sequence seen so far in
 * the test. tearDown stops the SIP service and clears the ping property.
 */
package com.mimenix.fastcall.sdk

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.common.ClosingService
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.service.FastCallService
import com.mimenix.fastcall.ui.SplashScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Pbx
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * SIP jobs: FastCallService, the SDK facades and BaseActivity's receivers against the linphone
 * stand-in (org.linphone.core.Pbx plays the remote party) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SipTest {

    private val app = RuntimeEnvironment.getApplication() as MyApp
    /**
     * Every REGISTER_STATUS intent the app receives, kept in arrival order for statuses().
     */
    private val heard = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            heard.add(intent)
        }
    }

    @Before
    fun setUp() {
        TestSupport.startBackend()
        System.setProperty("fastcall.ping.host", "127.0.0.1")
        Pbx.reset()
        app.registerReceiver(receiver, IntentFilter("com.mimenix.fastcall.REGISTER_STATUS"))
    }

    @After
    fun tearDown() {
        SDKFastCall.stopService(app)
        System.clearProperty("fastcall.ping.host")
    }

    private fun idle(ms: Long = 0) = TestSupport.idleFor(ms)

    private fun heard(action: String) = heard.filter { it.action == "com.mimenix.fastcall.$action" }

    private fun statuses() = heard("REGISTER_STATUS").map { it.getStringExtra("content") }

    /** Logs in, creates the service BaseActivity starts and registers the SIP account. */
    private fun registered(): FastCallService {
        TestSupport.logIn()
        return TestSupport.startSip()
    }

    @Test
    fun registersWhenTheNetworkIsBackAfterLogin() {
        TestSupport.logIn()
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Robolectric only records startService, so the FastCallService intent is taken from the
        // queue and the service is created by hand. first throws if no such intent was started.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == FastCallService::class.java.name }
        Robolectric.buildService(FastCallService::class.java, started).create()

        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The condition is never true, so this always waits the full 1000 and gives the ping
        // thread time to finish before the looper runs on.
        TestSupport.idleUntil(1000) { false } // the network check pings on its own thread
        idle(2000)

        // One network-back broadcast registers exactly once: progress, then ok.
        assertEquals(listOf("RegistrationProgress", "RegistrationOk"), statuses())
        assertTrue(SDKFastCall.isSipRegistered())
    }

    @Test
    fun forbiddenRegistrationLogsTheAccountOut() {
        Pbx.refuseRegistration("agent01", "Forbidden")
        registered()
        // Sixty seconds pass, yet only one failure is seen. A "Forbidden" refusal is not retried,
        // and the proxy config is removed.
        idle(60000)

        assertEquals(listOf("RegistrationProgress", "RegistrationFailed"), statuses())
        assertFalse(SDKFastCall.isSipRegistered())
        assertNull(SDKFastCall.getLC()!!.defaultProxyConfig)
    }

    @Test
    fun ringerModeSetsTheRing() {
        registered()
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

        // Ringer mode 2 is AudioManager.RINGER_MODE_NORMAL, which sets the ring to the wav file in
        // filesDir. Mode 0 (silent) then clears it.
        activity.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, 2))
        idle()
        assertEquals(activity.filesDir.absolutePath + "/samsung_ocean_sound.wav", SDKFastCall.getLC()!!.ring)

        activity.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, 0))
        idle()
        assertEquals("", SDKFastCall.getLC()!!.ring)
    }

    @Test
    fun keepAliveRefreshesAndAFailedRegistrationIsRetried() {
        registered()
        // Registering schedules exactly one keep-alive alarm. Firing its PendingIntent refreshes
        // the registration and adds a second progress and ok pair.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        alarm.operation!!.send()
        idle()
        assertEquals(listOf("RegistrationProgress", "RegistrationOk", "RegistrationProgress", "RegistrationOk"), statuses())

        Pbx.refuseRegistration("agent01", "Service Unavailable")
        SDKFastCall.getLC()!!.refreshRegisters()
        idle()
        assertEquals("RegistrationFailed", statuses().last())
        assertFalse(SDKFastCall.isSipRegistered())
        // Passing null lifts the refusal. Unlike "Forbidden", a "Service Unavailable" failure is
        // retried, and within 30 seconds the registration is ok again.
        Pbx.refuseRegistration("agent01", null)
        idle(30000)
        assertEquals("RegistrationOk", statuses().last())
        assertTrue(SDKFastCall.isSipRegistered())
    }

    @Test
    fun closingTheTaskEndsTheCallAndTheSipService() {
        registered()
        Pbx.callIn("0912345001")
        // 600 ms lets the incoming call reach the core before the task is removed.
        idle(600)
        val closing = Robolectric.buildService(ClosingService::class.java).create().get()

        // Removing the task must end the call and stop everything: the core is gone,
        // FastCallService is stopped, ClosingService stops itself, Toolbox.mCall is cleared and no
        // notification is left.
        closing.onTaskRemoved(Intent())
        idle()

        assertNull(SDKFastCall.getLC())
        assertEquals(FastCallService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(shadowOf(closing).isStoppedBySelf)
        assertNull(Toolbox.mCall)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }
}
