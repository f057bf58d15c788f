/*
 * Checks where the splash screen sends the user. Logged out it goes to login and logged in it goes
 * to main. A call intent while logged out goes to login with the phone number kept and a prompt
 * toast. The backend is started once for the class.
 */
package com.mimenix.fastcall.ui

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.login.LoginActivity
import com.mimenix.fastcall.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestSupport.startBackend()
        }
    }

    private fun routeFrom(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        // Idles 3000 ms so the splash's routing has run before the started intent is read.
        TestSupport.idleFor(3000)
        return TestSupport.nextStarted(splash)!!
    }

    private fun splashIntent() = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)

    @Test
    fun loggedOutGoesToLogin() {
        assertEquals(LoginActivity::class.java.name, routeFrom(splashIntent()).component!!.className)
    }

    @Test
    fun loggedInGoesToMain() {
        TestSupport.logIn()
        assertEquals(MainActivity::class.java.name, routeFrom(splashIntent()).component!!.className)
    }

    @Test
    fun missedCallWhileLoggedOutAsksToLogInAndCarriesThePhone() {
        // A phone extra marks this as a call to make after logging in.
        val next = routeFrom(splashIntent().putExtra("phone", "0987654321"))
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("0987654321", next.getStringExtra("phone"))
        assertEquals("Bạn cần phải đăng nhập để thực hiện cuộc gọi này.", TestSupport.latestToast())
    }
}
