/*
 * Shared base for the app's activities. It checks that a launching intent carries each required
 * extra. In onCreate it registers network and ringer-mode receivers, plus a missed-call receiver
 * and the SDK service when a user id is set; onDestroy unregisters the receivers. The network and
 * ringer callbacks feed back into the SDK: after reconnection it logs back into SIP, and each
 * ringer mode sets the ring file. resolveError turns error codes into toasts, a snackbar or a full
 * sign-out to LoginActivity, and other helpers cover view models, fragment replacement, a single
 * toast, an update prompt and a full-screen call dialog.
 */
package com.mimenix.fastcall.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.mimenix.fastcall.R
import com.mimenix.fastcall.app.AppFactory
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseErrorSignal
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.transact
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.sdk.callback.LogOutCallBack
import com.mimenix.fastcall.sdk.service.MissedCallReceiver
import com.mimenix.fastcall.sdk.service.NetworkReceiver
import com.mimenix.fastcall.sdk.service.VolumeReceiver
import com.mimenix.fastcall.ui.login.LoginActivity

import org.linphone.core.LinphoneCore

/**
 * Implements NetworkReceiver.CheckNetwork and VolumeReceiver.CheckMedia so the receivers built in
 * onCreate with this activity can call back into it; every subclass inherits the registration.
 */
open class BaseActivity : AppCompatActivity(), NetworkReceiver.CheckNetwork,VolumeReceiver.CheckMedia {

    /**
     * Null until onCreate runs; missedCallReceiver stays null when no user id is set, which is why
     * onDestroy checks each one before unregistering.
     */
    private var missedCallReceiver: MissedCallReceiver? = null
    private var volumeReceiver: VolumeReceiver? = null
    private var networkReceiver: NetworkReceiver? = null

    override fun onSupportNavigateUp(): Boolean {
        hideKeyboard()
        onBackPressed()
        return true
    }
    @CallSuper
    protected open fun requireInput(): List<String> {
        return emptyList<String>()
    }

    /**
     * A null intent passes, and otherwise each required key must be present. For example, if
     * requireInput() returns ["id"] and the intent lacks "id", this returns false and onCreate
     * throws IllegalArgumentException; an empty list always passes.
     */
    protected open fun validateInput(intent: Intent?): Boolean {
        if (intent == null) {
            return true
        }

        requireInput().forEach {
            if (!intent.hasExtra(it)) return false
        }

        return true
    }

    /**
     * Validated again for intents delivered to an existing instance, so reusing the activity
     * cannot skip the check done in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if(!validateInput(intent)){
            throw IllegalArgumentException("Chưa truyền đủ tham số")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(!validateInput(intent)){
            throw IllegalArgumentException("Chưa truyền đủ tham số")
        }

        // Both receivers call back into this activity through the interfaces it implements, and
        // they are registered whether or not a user is signed in.
        networkReceiver = NetworkReceiver(this)
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        volumeReceiver = VolumeReceiver(this)
        registerReceiver(volumeReceiver, IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION))

        // Only a signed-in user, meaning an id above zero, gets the missed-call receiver and a
        // started SDK service.
        if(UserDataManager.currentUserId > 0) {
            missedCallReceiver = MissedCallReceiver()
            registerReceiver(
                missedCallReceiver,
                IntentFilter("com.mimenix.fastcall.MISSED_CALL")
            )

            Log.d("12344321", "onButtonNotificationClick22: ")
            SDKFastCall.startService(this)
        }
    }

    /**
     * True when any active network exists; this does not prove that the network reaches the
     * internet.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null
    }

    /**
     * Runs one ping and returns true only on exit status 0, while any exception while starting or
     * waiting yields false; waitFor blocks the calling thread until the process ends.
     */
    private fun internetIsConnected(): Boolean {
        return try {
            val command = "ping -c 1 google.com"
            Runtime.getRuntime().exec(command).waitFor() == 0
        } catch (e: java.lang.Exception) {
            false
        }
    }

    private fun showDialogUpdateVersion(
        context: Context,
        latestVersion: String,
        message: String,
        forceUpdate: Boolean
    ) {
        // The dialog is built 1500 ms later on this thread's looper and is shown only if the
        // window has focus at that moment; otherwise the prompt is dropped.
        val mHandler = Handler()
        mHandler.postDelayed({
            val builder = MaterialDialog.Builder(context)
                .title("Phiên bản: $latestVersion")
                .content(message)
                .positiveText("Cập nhật")
                .onPositive { materialDialog, _ ->

                    val marketUri =
                        "market://search?q=" + ""
                    val playUri =
                        "https://play.google.com/store/search?q=" + "" + "&c=apps"
                    val intentMarket = Intent(Intent.ACTION_VIEW, Uri.parse(marketUri))
                    // Prefers a store app that can handle the market URI and falls back to the web
                    // address; both paths dismiss the dialog, launch the intent and finish this
                    // activity.
                    if (intentMarket.resolveActivity(packageManager) != null) {
                        materialDialog.dismiss()
                        startActivity(intentMarket)
                        finish()
                    } else {
                        materialDialog.dismiss()
                        val intentPlayStore = Intent(Intent.ACTION_VIEW, Uri.parse(playUri))
                        startActivity(intentPlayStore)
                        finish()
                    }
                }

            // An optional update can be postponed, which sets skipUpdate, or dismissed by back or
            // an outside touch; a forced update cannot be cancelled that way.
            if (!forceUpdate) {
                builder.negativeText("Để sau").onNegative { _, _ ->
                    run {
                        UserDataManager.skipUpdate = true
                    }
                }
                builder.cancelable(true)
            } else {
                builder.cancelable(false)
            }

            if (hasWindowFocus()) {
                builder.show()
            }
        }, 1500)

    }

    /**
     * Codes not listed fall to the empty else branch and show nothing.
     */
    fun resolveError(error: BaseErrorSignal) {
        when (error.errorCode) {
            0 -> {
                Toast.makeText(this, error.errorMessage, Toast.LENGTH_SHORT).show()
            }
            // The logout callback only logs, so the teardown after it runs without waiting for its
            // result.
            100 -> {
                Toast.makeText(this, "Xin vui lòng đăng nhập lại", Toast.LENGTH_SHORT).show()
                SDKFastCall.logOut(object : LogOutCallBack() {
                    override fun logoutSuccess() {
                        super.logoutSuccess()
                        Log.e("LogOutCallBack", "logoutSuccess")
                    }

                    override fun logoutFailed() {
                        super.logoutFailed()
                        Log.e("LogOutCallBack", "logoutFailed")
                    }
                })
                SDKFastCall.hangUp()
                SDKFastCall.stopService(this)
                UserDataManager.clearAccountInfo()

                val intent = Intent(this, LoginActivity::class.java)
                // CLEAR_TASK with NEW_TASK makes LoginActivity the root of a fresh task;
                // finishAffinity also closes the other activities of this affinity on API 16 and
                // later.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity()
                }
            }
            101 -> {
                // Attached to the content root. setDuration(10000) replaces the LENGTH_LONG passed
                // to make, and the message text is forced to white.
                val snackbar: Snackbar =
                    Snackbar.make(findViewById(android.R.id.content), R.string.error_no_connection, BaseTransientBottomBar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE)
                        .setDuration(10000)
                val sbView: View = snackbar.view
                val textView: TextView = sbView.findViewById(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                snackbar.show()
            }
            102 -> {
                Toast.makeText(this, error.errorMessage, Toast.LENGTH_SHORT).show()
            }
            103 -> {
                Toast.makeText(this, error.errorMessage, Toast.LENGTH_SHORT).show()
            }
            else -> {
            }
        }
    }


    /**
     * Returns 0 when the device has a permanent menu key or the platform has no
     * navigation_bar_height dimen, in which case getIdentifier yields 0. c is used only for the
     * menu-key check; the size comes from this activity's resources.
     */
    fun getNavBarHeight(c: Context): Int {
        val hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey()
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0 && !hasMenuKey) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * True for large and extra-large screen layouts, since the masked size values rise with screen
     * size.
     */
    private fun isTablet(c: Context): Boolean {
        return (c.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Each call goes through an AppFactory built from the application, so the application must be
     * MyApp or the cast throws.
     */
    fun <T : ViewModel> obtainViewModel(viewModelClass: Class<T>) =
        ViewModelProviders.of(this, AppFactory(application as MyApp)).get(viewModelClass)


    /**
     * The tag defaults to the fragment's class name, and the back-stack entry, when requested, is
     * named the same way.
     */
    fun replaceFragmentInActivity(
        fragment: Fragment,
        frameId: Int,
        isAddToBackStack: Boolean = false,
        tag: String? = null
    ) {
        supportFragmentManager.transact {
            replace(frameId, fragment, tag ?: fragment::class.java.name)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            if (isAddToBackStack) addToBackStack(fragment::class.java.name)
        }
    }

    /**
     * Holds the last toast so that toast() can cancel it; repeated calls then replace the message
     * on screen instead of queueing toasts.
     */
    protected var toast: Toast? = null

    fun toast(msg: String) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT).also {
                it.show()
            }
        } else {
            toast!!.cancel()
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT).also {
                it.show()
            }
        }
    }

    /**
     * View references set by dialogCallFullScreen; they stay null until that method has built the
     * dialog.
     */
    private var constrainRoot: ConstraintLayout? = null
    private var toggleSpeak: ToggleButton? = null
    private var toggleHold: ToggleButton? = null
    private var toggleMicrophone: ToggleButton? = null
    private var longTimeCall: Long = 0
    private var handlerStatus: Handler = Handler()
    private var handlerCountDownTimer: Handler = Handler()
    private var tvCallName: TextView? = null
    private var tvCallStatus: TextView? = null
    private var btnAcceptCall: Button? = null
    private var btnAcceptCancel: Button? = null
    private val animBlink: Animation? = null
    private var strStatus: String = ""
    private var dot: String = ""
    private var dialog: Dialog? = null

    /**
     * Exposes the call dialog so other code can read or replace it; dialogCallFullScreen uses the
     * stored dialog only for its isShowing check.
     */
    fun getDialog(): Dialog? {
        return dialog
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Returns early while a dialog is already showing, so this path keeps at most one call screen
     * up. Otherwise it inflates a new full-screen dialog, binds its views into the fields and
     * wires each control to the SDK.
     */
    private fun dialogCallFullScreen() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }

        val view = layoutInflater.inflate(R.layout.dialog_call_incoming, null)
        dialog = Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen)
        dialog!!.setContentView(view)
        tvCallName = dialog!!.findViewById<View>(R.id.tvName) as TextView
        tvCallStatus = dialog!!.findViewById<View>(R.id.tvStatus) as TextView
        btnAcceptCancel = dialog!!.findViewById<View>(R.id.btnDecline) as Button
        btnAcceptCall = dialog!!.findViewById<View>(R.id.btnAccept) as Button
        toggleSpeak = dialog!!.findViewById<View>(R.id.toggleSpeak) as ToggleButton
        toggleHold = dialog!!.findViewById<View>(R.id.toggleHold) as ToggleButton
        toggleMicrophone = dialog!!.findViewById<View>(R.id.toggleMicrophone) as ToggleButton
        constrainRoot = dialog!!.findViewById<View>(R.id.constrainRoot) as ConstraintLayout

        toggleSpeak!!.setOnCheckedChangeListener { _, isChecked ->
            SDKFastCall.toggleSpeaker(isChecked)
        }
        toggleMicrophone!!.setOnCheckedChangeListener { _, isChecked ->
            SDKFastCall.toggleMicro(isChecked)
        }
        // Hold acts only when Toolbox.mCall holds a call; with none, the toggle changes state but
        // nothing is sent.
        toggleHold!!.setOnCheckedChangeListener { _, isChecked ->
            val mCall = Toolbox.mCall
            if (mCall != null) {
                SDKFastCall.toggleHold(isChecked, mCall)
            }
        }
        btnAcceptCall!!.setOnClickListener { SDKFastCall.acceptCall() }
        btnAcceptCancel!!.setOnClickListener { SDKFastCall.hangUp() }
        dialog!!.show()
    }
    /**
     * Each receiver registered in onCreate is removed here, and the null checks cover the
     * missed-call receiver, which exists only for a signed-in user.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (networkReceiver != null) unregisterReceiver(networkReceiver)
        if (volumeReceiver != null) unregisterReceiver(volumeReceiver)
        if (missedCallReceiver != null) unregisterReceiver(missedCallReceiver)
    }

    /**
     * Forwards the result to every fragment held by this activity's fragment manager, so fragments
     * receive results for requests the activity started; nested child fragments are not reached
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * On reconnect it waits 2000 ms, then logs back into SIP with the stored credentials if the
     * SDK is not registered and a user id is set. On loss it broadcasts REGISTER_STATUS with
     * RegistrationFailed for any receiver of that action.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            val handler = Handler()
            handler.postDelayed({
                if (SDKFastCall.isSipRegistered()) {
                    Log.e("isSipRegistered","true")
                } else {
                    Log.e("isSipRegistered","false")
                    if(UserDataManager.currentUserId > 0) {
                        SDKFastCall.loginAccount(UserDataManager.currentUserSip,UserDataManager.currentUserHash,UserDataManager.currentUserHost)
                    }
                }
            }, 2000)
        } else {
            val intent = Intent("com.mimenix.fastcall.REGISTER_STATUS")
            intent.putExtra("content", "RegistrationFailed")
            sendBroadcast(intent)
        }
    }

    /**
     * Modes 0 and 1, AudioManager's silent and vibrate, clear the ring file, while mode 2, normal,
     * points it at a wav in filesDir. Nothing happens when getLC() returns null, and exceptions
     * are caught and ignored.
     */
    override fun onRingModeChanged(ringerMode: Int) {
        try {
            val linphoneCore: LinphoneCore? = SDKFastCall.getLC()
            if(linphoneCore !=null){
                Log.e("onRingModeChanged", ringerMode.toString())
                when (ringerMode) {
                    0 -> {
                        linphoneCore.setRing("")
                    }
                    1 -> {
                        linphoneCore.setRing("")
                    }
                    2 -> {
                        linphoneCore.setRing(filesDir.absolutePath + "/samsung_ocean_sound" + ".wav")
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

}
