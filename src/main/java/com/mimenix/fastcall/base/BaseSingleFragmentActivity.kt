/*
 * Hosts one fragment in an empty container layout and offers helpers for drawing under the system
 * bars. On a fresh start, onCreate asks the subclass for the fragment via createFragment, passing
 * startupOptions. On recreation it relies on the fragment already restored in the container.
 * useNoLimitScreen and onWindowFocusChanged set hidden-navigation, sticky-immersive flags on the
 * decor view. The show and hide methods size a spacer view to the navigation bar height.
 */
package com.mimenix.fastcall.base

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment

import com.mimenix.fastcall.R

abstract class BaseSingleFragmentActivity : BaseActivity() {

    /**
     * Set only on a fresh start, so after recreation it stays null even though a fragment is
     * shown.
     */
    protected var currentFragment: Fragment? = null

    abstract fun createFragment(startupOption: Bundle): Fragment

    /**
     * Defaults to an empty Bundle; override to pass arguments into createFragment.
     */
    open fun startupOptions(): Bundle {
        return Bundle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)

        // A non-null saved state means a fragment was already restored, and adding another would
        // stack two.
        if (savedInstanceState == null) {
            currentFragment = createFragment(startupOptions())
            replaceFragmentInActivity(currentFragment!!, R.id.fragment_container)
        }
    }

    fun useNoLimitScreen() {
        if (Build.VERSION.SDK_INT >= 30) {
            // From API 30, content is laid out behind the system bars as well.
            this.window.setDecorFitsSystemWindows(false)
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        checkHideNavigation()
    }

    private fun checkHideNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.setOnSystemUiVisibilityChangeListener {
                // do nothing
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the flags every time the window regains focus, so they hold after dialogs or
        // returning to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            window.decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    fun showHeightBottomNavigation() {
        // Waits 200 ms before reading the navigation bar height; with a height of 0 the spacer is
        // left as it is.
        Handler().postDelayed({
            if (getNavBarHeight(this) > 0) {
                findViewById<View>(R.id.viewHeightBottomNavigation).visibility = View.VISIBLE
                findViewById<View>(R.id.viewHeightBottomNavigation).layoutParams.height = getNavBarHeight(this)
            }
        }, 200)
    }

    fun hideHeightBottomNavigation() {
        // The height is still set while hidden, so a later VISIBLE change alone restores the
        // spacer's size.
        findViewById<View>(R.id.viewHeightBottomNavigation).visibility = View.GONE
        findViewById<View>(R.id.viewHeightBottomNavigation).layoutParams.height = getNavBarHeight(this)
    }
}
