/*
 * Shows the splash layout full-screen and then decides which screen comes next. If Toolbox.mCall
 * holds a call, CallIncomingActivity opens at once. Otherwise, after 3000 ms, a user with
 * currentUserId above 0 goes to MainActivity and anyone else goes to LoginActivity. The "phone"
 * extra is passed on when it is not empty. Each target is started with NEW_TASK and CLEAR_TASK,
 * which replaces the existing task, so back does not return to the splash.
 */
package com.mimenix.fastcall.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActivity
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.callincoming.CallIncomingActivity
import com.mimenix.fastcall.ui.login.LoginActivity
import com.mimenix.fastcall.ui.main.MainActivity

class SplashScreenActivity : BaseActivity() {

    /**
     * An empty string means no number was passed, so every later check uses isNotEmpty rather than
     * a null test.
     */
    private var numberPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // Missing extras and a missing "phone" key both leave the value as "".
        numberPhone = intent.extras?.getString("phone") ?: ""
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        checkHideNavigation()
        // A call in progress skips the 3000 ms delay and the login check entirely.
        if (Toolbox.mCall != null) {
            val launchIntent = Intent(this, CallIncomingActivity::class.java)
            launchIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(launchIntent)
        } else {
            if (UserDataManager.currentUserId > 0) {
                // Each Handler here posts to the main thread, and the three-second delay keeps the
                // splash layout on screen before the next activity starts.
                Handler().postDelayed({
                    val launchIntent = Intent(this, MainActivity::class.java)
                    if (numberPhone.isNotEmpty()) {
                        launchIntent.putExtra("phone", numberPhone)
                    }
                    launchIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(launchIntent)
                }, 3000)
            } else {
                // If a number came in but no user is logged in, a toast is shown and the number is
                // still passed to LoginActivity.
                if (numberPhone.isNotEmpty()) {
                    Handler().postDelayed({
                        toast("Bạn cần phải đăng nhập để thực hiện cuộc gọi này.")
                        val launchIntent = Intent(this, LoginActivity::class.java)
                        launchIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        launchIntent.putExtra("phone", numberPhone)
                        startActivity(launchIntent)
                    }, 3000)
                } else {
                    // Without a number, LoginActivity is opened with no extras.
                    Handler().postDelayed({
                        val launchIntent = Intent(this, LoginActivity::class.java)
                        launchIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(launchIntent)
                    }, 3000)
                }
            }
        }
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status-bar icons. IMMERSIVE_STICKY lets a
     * swipe reveal the navigation bar for a moment, after which it hides again on its own.
     */
    private fun checkHideNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide the nav bar in sticky immersive mode
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

            window.decorView
                .setOnSystemUiVisibilityChangeListener { visibility ->
                }
        }
    }

}
