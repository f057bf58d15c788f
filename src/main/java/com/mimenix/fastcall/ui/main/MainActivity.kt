/*
 * Runs the app's main screen, where a five-tab bottom navigation bar and a view pager of customer,
 * ticket, call, call-history and account fragments each switch the other. On creation it reads an
 * optional "phone" extra and either hands it to the view model or dials it directly through
 * SDKFastCall, after registering view model observers that move the selected tab. The activity and
 * its view model share positionOld, the last tab other than the call tab, which is passed to
 * onClickCallFragment whenever the call tab opens. On Android Q and above it also posts a
 * notification and asks for the overlay permission, and back presses open a close-app
 * confirmation.
 */
package com.mimenix.fastcall.ui.main

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActivity
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.SplashScreenActivity
import com.mimenix.fastcall.ui.account.AccountFragment
import com.mimenix.fastcall.ui.callhistory.CallHistoryFragment
import com.mimenix.fastcall.ui.callpopup.CallPopupFragment
import com.mimenix.fastcall.ui.contact.ContactFragment
import com.mimenix.fastcall.ui.ticket.TicketsFragment
import com.mimenix.fastcall.widget.CountSpecificPager

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // Created in setUpViewPager, so it stays null until onCreate has run that step.
    private var pagerAdapter: MainPagerAdapter? = null
    private lateinit var viewModel: MainViewModel
    // Holds the trimmed-or-raw "phone" extra, or an empty string when the activity was started
    // without one; only a non-empty value triggers a call in onCreate.
    private var numberPhone: String = "";
    // The last selected tab that is not TAB_CALL, starting at TAB_CUSTOMER (0); both the pager
    // listener and the tab listener update it with the same rule.
    private var positionOld = 0
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Both a missing extras bundle and a missing key end up as an empty string, so numberPhone
        // is never null.
        numberPhone = intent.extras?.getString("phone", "") ?: ""
        viewModel = obtainViewModel(MainViewModel::class.java)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        checkHideNavigation()
        viewModel.onReturnPositionLaterSuccess.observe(this, Observer{
            viewBottomNavigation.currentItem = it
        })
        // A phone number result from the view model brings the call tab forward, and the check
        // avoids re-selecting it when it is already shown.
        viewModel.onResultPhoneNumber.observe(this, Observer {
            if (viewBottomNavigation.currentItem != TAB_CALL) viewBottomNavigation.currentItem = TAB_CALL
        })
        // The tab listener sets the pager page and the page listener sets the bottom bar item, so
        // the two stay in step whichever one the user touches.
        setUpNavigation()
        setUpViewPager()
        showNotification()
        viewModel.changeAgentStatus()

        if (numberPhone.isNotEmpty()) {
            // Numbers that pass the global-number check are dialed through the view model;
            // anything else is treated as an internal target and called directly.
            if (Toolbox.isGlobalPhoneNumber(numberPhone)) {
                viewModel.onClickCallNumber(numberPhone)
            } else {
                // The comparison uses the trimmed value, so " 101 " matches a currentUserSip of
                // "101" and the call is refused with a toast.
                if (numberPhone.trim() == UserDataManager.currentUserSip) {
                    toast("Không thể gọi đến chính mình")
                } else {
                    // Any ongoing call is hung up before dialing the new target.
                    SDKFastCall.hangUp()
               
                    SDKFastCall.callTo(numberPhone.trim())
                }
            }
        }
    }

    // Applies a light status bar with immersive-sticky hidden navigation; the visibility-change
    // listener is set but does nothing.
    private fun checkHideNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.decorView.setOnSystemUiVisibilityChangeListener {}
        }
    }

    // Applies the same flags as checkHideNavigation again each time the window gets focus back.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    // Only on Android Q and above: it creates the "channel-01" channel, posts a high-priority
    // ongoing notification that opens SplashScreenActivity, and then runs checkPermission, so
    // below Q neither step happens.
    private fun showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val intent = Intent(this, SplashScreenActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                "channel-01", "Channel Name",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.let {
                notificationManager.createNotificationChannel(it)
            }
            val builder = NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(R.drawable.ic_stat_name) //icon (ref drawable)
                .setContentTitle("FastCall") //title
                .setContentText("Nhấn để mở app") //message
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setLights(Color.GREEN, 1, 1)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
            // Posts under the current shared NOTIFICATION_ID and then increments it, so each call
            // posts a new notification instead of replacing the earlier one.
            notificationManager.notify(Toolbox.NOTIFICATION_ID, builder.build())
            Toolbox.NOTIFICATION_ID++
            checkPermission()
        }
    }

    // On Android M and above, when the app cannot draw overlays, the dialog sends the user to this
    // package's overlay settings with request code 1, the code that onActivityResult checks.
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                MaterialDialog.Builder(this)
                    .content("Hãy cấp quyền cho ứng dụng chạy nền")
                    .positiveText("Đi tới cài đặt")
                    .onPositive { dialog, which ->
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                        startActivityForResult(intent, 1)
                        dialog.dismiss()
                    }
                    .negativeText("Huỷ")
                    .show()
            }
        }
    }

    private fun setUpViewPager() {
        viewPager.setPagingEnabled(true)
        // A limit of 5 is more than the four neighbours any of the five pages can have, so the
        // pager keeps every tab fragment alive.
        viewPager.setOffscreenPageLimit(5)
        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Example: swiping from page 1 to page 2 leaves positionOld at 1, and
                // onClickCallFragment(1) then receives the tickets tab as the one to go back to.
                if (positionOld != position && position != TAB_CALL) positionOld = position
                if (position == TAB_CALL) {
                    viewModel.onClickCallFragment(positionOld)
                }
                // Mirrors the selected page onto the bottom bar.
                viewBottomNavigation.setCurrentItem(position)
            }
        })
    }

    private fun setUpNavigation() {
        viewBottomNavigation.defaultBackgroundColor =
            ResourcesCompat.getColor(resources, R.color.colorPureWhite, null)
        viewBottomNavigation.accentColor =
            ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, null)
        viewBottomNavigation.inactiveColor =
            ResourcesCompat.getColor(resources, R.color.colorHomeInActive, null)
        val contact = AHBottomNavigationItem(
            "Khách hàng",
            AppCompatResources.getDrawable(viewBottomNavigation.context, R.drawable.ic_home_customer),
            ResourcesCompat.getColor(resources, R.color.colorHomeInActive, null)
        )
        val ticket = AHBottomNavigationItem(
            "Tickets",
            AppCompatResources.getDrawable(viewBottomNavigation.context, R.drawable.ic_home_ticket),
            ResourcesCompat.getColor(resources, R.color.colorHomeInActive, null)
        )
        val call = AHBottomNavigationItem(
            "Gọi điện",
            AppCompatResources.getDrawable(
                viewBottomNavigation.context,
                R.drawable.ic_home_call_number
            ),
            ResourcesCompat.getColor(resources, R.color.colorHomeInActive, null)
        )
        val callHistory = AHBottomNavigationItem(
            "Gọi gần đây",
            AppCompatResources.getDrawable(
                viewBottomNavigation.context,
                R.drawable.ic_home_call_history
            ),
            ResourcesCompat.getColor(resources, R.color.colorHomeInActive, null)
        )
        val account = AHBottomNavigationItem(
            "Tài khoản",
            AppCompatResources.getDrawable(viewBottomNavigation.context, R.drawable.ic_home_account),
            ResourcesCompat.getColor(resources, R.color.colorHomeInActive, null)
        )
        // The order of the added items sets their indices, which must match the TAB_ constants and
        // the cases in MainPagerAdapter.getItem.
        viewBottomNavigation.addItem(contact)
        viewBottomNavigation.addItem(ticket)
        viewBottomNavigation.addItem(call)
        viewBottomNavigation.addItem(callHistory)
        viewBottomNavigation.addItem(account)
        viewBottomNavigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        // Uses the same positionOld rule as the page listener and returns true so the bar accepts
        // the selection.
        viewBottomNavigation.setOnTabSelectedListener { position, wasSelected ->
            if (positionOld != position && position != TAB_CALL) positionOld = position
            if (position == TAB_CALL) viewModel.onClickCallFragment(positionOld)
            viewPager.currentItem = position
            true
        }
    }

    @SuppressLint("SetTextI18n")
    private fun dialogCloseApp(context: Context) {

        // With autoDismiss off, each button dismisses the dialog itself, and touching outside does
        // not close it.
        val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_close_app, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialog.view.findViewById<View>(R.id.tvNo).setOnClickListener { dialog.dismiss() }

        // Confirming hangs up any call, stops the SDK service, clears Toolbox.mCall, and then
        // closes the task, removing it from recents on Lollipop and above.
        dialog.view.findViewById<View>(R.id.tvYes).setOnClickListener {
            SDKFastCall.hangUp()
            SDKFastCall.stopService(it.context)
            Toolbox.mCall = null
            Log.e(
                "12349 post55",
                "311 : MainActivity" + Toolbox.mCall
            )
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            } else {
                finishAffinity()
            }

        }
        // The window can be null, so the bottom animation style and transparent background are
        // applied only when it exists.
        dialog.window?.let {
            it.attributes.windowAnimations = R.style.BottomDialog
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.show()
    }

    // Passes 5 to CountSpecificPager, one page per TAB_ constant, and getItem builds a new
    // fragment for each index, falling back to a blank Fragment for any other value.
    inner class MainPagerAdapter(fm: FragmentManager) :
        CountSpecificPager(fm, 5) {
        override fun getItem(position: Int): Fragment = when (position) {
            TAB_CUSTOMER -> ContactFragment.newInstance(Bundle())
            TAB_TICKETS -> TicketsFragment.newInstance(Bundle())
            TAB_CALL -> CallPopupFragment.newInstance(Bundle())
            TAB_CALL_HISTORY -> CallHistoryFragment.newInstance(Bundle())
            TAB_ACCOUNT -> AccountFragment.newInstance(Bundle())
            else -> Fragment()
        }
    }

    // After a 200 ms delay, it shows the spacer view at the navigation bar's height, but only when
    // that height is greater than zero.
    fun showHeightBottomNavigation() {
        Handler().postDelayed({
            if (getNavBarHeight(this) > 0) {
                viewHeightBottomNavigation.visibility = View.VISIBLE
                viewHeightBottomNavigation.layoutParams.height = getNavBarHeight(this)
            }
        }, 200)
    }

    // Hides the spacer but still sets its height to the navigation bar height.
    fun hideHeightBottomNavigation() {
        viewHeightBottomNavigation.visibility = View.GONE
        viewHeightBottomNavigation.layoutParams.height = getNavBarHeight(this)
    }

    // Back never finishes the activity directly; it opens the close-app confirmation instead.
    override fun onBackPressed() {
        dialogCloseApp(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the settings screen with the overlay permission granted switches to the
        // call tab; that screen gives no result of its own.
        if (requestCode == 1 && Settings.canDrawOverlays(this)) {
            if (viewBottomNavigation.currentItem != TAB_CALL) viewBottomNavigation.currentItem =
                TAB_CALL
        }
    }

    // These indices are shared by the bottom bar item order, the pager adapter and both selection
    // listeners.
    companion object {
        private const val TAG = "MainActivity"

        const val TAB_CUSTOMER = 0
        const val TAB_TICKETS = 1
        const val TAB_CALL = 2
        const val TAB_CALL_HISTORY = 3
        const val TAB_ACCOUNT = 4
    }
}
