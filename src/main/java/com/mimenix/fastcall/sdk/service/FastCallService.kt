/*
 * Runs as a background Android service that starts the SIP core through SDKFastCallManager,
 * listens to its events as a LinphoneCoreListener, and turns registration and call state changes
 * into app-wide broadcasts. On an incoming or outgoing call it opens CallIncomingActivity, looks
 * up the customer by the remote number and starts one-second ring and dot tickers. On Connected it
 * stops those tickers, starts a per-second duration counter and creates a ticket from the contact
 * found. On CallEnd it notes that ticket, broadcasts the duration and ticket id, and schedules a
 * missed-call notification for unanswered incoming calls. Mutable fields (contact, ticketId,
 * ticketName, reason) are filled by asynchronous Retrofit callbacks and by delayed Handler posts,
 * so a later step only sees what earlier async work finished in time.
 */
package com.mimenix.fastcall.sdk.service

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.os.Vibrator
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.mimenix.fastcall.R
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.BaseResponse
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.event.UpdateCampaignEvent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.sdk.callback.CallStatus
import com.mimenix.fastcall.sdk.callback.PhoneCallback
import com.mimenix.fastcall.sdk.callback.RegistrationCallback
import com.mimenix.fastcall.sdk.linphone.KeepAliveHandler
import com.mimenix.fastcall.sdk.linphone.SDKFastCallManager
import com.mimenix.fastcall.sdk.service.api.ApiService
import com.mimenix.fastcall.sdk.service.api.ApiServiceUtils
import com.mimenix.fastcall.ui.callincoming.CallIncomingActivity

import java.nio.ByteBuffer

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.linphone.core.LinphoneAddress
import org.linphone.core.LinphoneAuthInfo
import org.linphone.core.LinphoneCall
import org.linphone.core.LinphoneCallStats
import org.linphone.core.LinphoneChatMessage
import org.linphone.core.LinphoneChatRoom
import org.linphone.core.LinphoneContent
import org.linphone.core.LinphoneCore
import org.linphone.core.LinphoneCoreFactoryImpl
import org.linphone.core.LinphoneCoreListener
import org.linphone.core.LinphoneEvent
import org.linphone.core.LinphoneFriend
import org.linphone.core.LinphoneFriendList
import org.linphone.core.LinphoneInfoMessage
import org.linphone.core.LinphoneProxyConfig
import org.linphone.core.PublishState
import org.linphone.core.SubscriptionState

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as the core's listener; most listener methods are empty because the interface requires
 * every one of them.
 */
class FastCallService : Service(), LinphoneCoreListener {
    /**
     * Broadcast to KeepAliveHandler that the repeating alarm fires; it is kept in a field so
     * onDestroy cancels that same alarm.
     */
    private var mKeepAlivePendingIntent: PendingIntent? = null
    private var vibrator: Vibrator? = null
    /**
     * Retrofit API used by the customer, ticket and note requests; while it is null, those methods
     * send nothing.
     */
    private var mServices: ApiService? = null
    /**
     * Contact returned by the last customer lookup; it is cleared when a lookup starts, set in the
     * async response, and read on Connected to create a ticket.
     */
    private var contact: Contact? = null

    /**
     * Runs before any call event: it creates the core factory and starts the core with this
     * service, then prepares the API, the static instance and the keep-alive alarm.
     */
    override fun onCreate() {
        super.onCreate()
        LinphoneCoreFactoryImpl.instance()
        SDKFastCallManager.createAndStart(this)
        mServices = ApiServiceUtils.getAPIService()
        // Setting the static instance is what makes isReady return true.
        instance = this
        mKeepAlivePendingIntent = PendingIntent.getBroadcast(this, 0, Intent(this, KeepAliveHandler::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME_WAKEUP wakes the device: the first keep-alive fires 60000 ms after now
        // and then every 60000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, 60000, mKeepAlivePendingIntent!!)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("LinphoneService", "LinphoneService onDestroy execute")
        // Clears both static callback slots before the alarm is cancelled.
        removeAllCallback()

        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(mKeepAlivePendingIntent!!)
    }

    /**
     * No binding is offered; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun globalState(linphoneCore: LinphoneCore, globalState: LinphoneCore.GlobalState, s: String) {}

    override fun notifyPresenceReceived(linphoneCore: LinphoneCore, linphoneFriend: LinphoneFriend) {

    }

    override fun newSubscriptionRequest(linphoneCore: LinphoneCore, linphoneFriend: LinphoneFriend, s: String) {

    }

    /**
     * Broadcasts the registration state; on failure retries the connection
     * and logs out when registration is disabled or forbidden.
     *
     * @param linphoneCore          The linphone core.
     * @param linphoneProxyConfig   The proxy config.
     * @param registrationState     The state of registration.
     * @param message               The message of the state change.
     */
    override fun registrationState(
            linphoneCore: LinphoneCore,
            linphoneProxyConfig: LinphoneProxyConfig,
            registrationState: LinphoneCore.RegistrationState,
            message: String) {

        // States are compared by their string form, so the same text is both broadcast and tested.
        val s = registrationState.toString()
        Log.e("RegistrationState", "$s - $message")

        // Sent for every registration state, success and progress included, with the state name in
        // the "content" extra.
        val returnIntent = Intent("com.mimenix.fastcall.REGISTER_STATUS")
        returnIntent.putExtra("content", s)
        sendBroadcast(returnIntent)

        // On failure a reconnect is always requested first; logout follows only for the two exact
        // messages, e.g. "Forbidden" triggers retry and then logout, while "Timeout" only retries.
        if (s == LinphoneCore.RegistrationState.RegistrationFailed.toString()) {
            SDKFastCall.retryConnect()
            Log.e("RegistrationFailed", message)
            val isError = message == "Registration disabled" || message == "Forbidden"
            if (isError) {
                SDKFastCallManager.logout()
            }
        }
    }

    /**
     * Each state has its own if-block, and a state matches at most one of them; several blocks
     * clear the same three handlers because a call can end in Error, CallEnd or CallReleased.
     */
    override fun callState(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, state: LinphoneCall.State, message: String) {

        Log.e("LinphoneService", "callState: $state $linphoneCall")

        if (state == LinphoneCall.State.IncomingReceived) {
            // As at OutgoingInit: CallEnd adds no note to the previous call's ticket.
            ticketId = -1
            // Toolbox.mCall holds the current call for other screens; every handled state
            // refreshes it and CallReleased sets it to null.
            Toolbox.mCall = linphoneCall
            isCallInComing = true
            turnOnScreen()

            // Repeat index 1 loops the pattern from its second entry until cancel() is called on
            // Connected, Error or CallEnd.
            vibrator?.vibrate(longArrayOf(60, 120, 180, 240, 300, 360, 420, 480), 1)

            // Picks the remote party: if the caller is our own SIP user the callee is used,
            // otherwise the caller; e.g. own user "101" calling "0901" yields "0901".
            val phone: String = if (linphoneCall.callLog.from.userName == UserDataManager.currentUserSip) {
                linphoneCall.callLog.to.userName
            } else {
                linphoneCall.callLog.from.userName
            }

            Log.e("LinphoneService", phone)

            // Only numbers Toolbox accepts as global phone numbers are looked up; the result
            // arrives asynchronously in contact.
            if (Toolbox.isGlobalPhoneNumber(phone)) {
                getCustomerByPhone(phone)
            }

            val intent = Intent(this, CallIncomingActivity::class.java)
            // A new task is required because the activity is started from a service context, not
            // from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)

            // Starts the ring ticker, which rebroadcasts every second until a connected, error,
            // end or released state removes it.
            handlerCallRing.postDelayed(runnableCallRing, 1000)

            // After 500 ms this reports CALL_STATUS 0. Other codes: 1 outgoing, 2 connected, 3
            // ended, 4 error. Reason "2" and this title prefix are later sent to saveTicket on
            // Connected. It is posted on handlerStatus, so a call that errors or ends first
            // removes it together with the dot ticker.
            handlerStatus.postDelayed({
                val returnIntent = Intent("com.mimenix.fastcall.CALL_STATUS")
                returnIntent.putExtra("json", CallStatus.RING)
                sendBroadcast(returnIntent)

                reason = "2"
                ticketName = "Cuộc gọi từ "
                handlerStatus.postDelayed(runnableDot, 1000)

                val incomingIntent = Intent("com.mimenix.fastcall.CALL_IN_COMING")
                sendBroadcast(incomingIntent)

            }, 500)

        }

        // Outgoing calls follow the same steps as incoming ones but without vibration or waking
        // the screen.
        if (state == LinphoneCall.State.OutgoingInit) {
            ticketId = -1
            Toolbox.mCall = linphoneCall

            val intent = Intent(this, CallIncomingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)

            val phone: String = if (linphoneCall.callLog.from.userName == UserDataManager.currentUserSip) {
                linphoneCall.callLog.to.userName
            } else {
                linphoneCall.callLog.from.userName
            }

            if (Toolbox.isGlobalPhoneNumber(phone)) {
                getCustomerByPhone(phone)
            }

            // Same ring ticker as for incoming calls.
            handlerCallRing.postDelayed(runnableCallRing, 1000)

            // The delayed post reports RING_OUT and stores reason "1" and the outgoing title
            // prefix for saveTicket on Connected.
            handlerStatus.postDelayed({
                val returnIntent = Intent("com.mimenix.fastcall.CALL_STATUS")
                returnIntent.putExtra("json", CallStatus.RING_OUT)
                sendBroadcast(returnIntent)

                reason = "1"
                ticketName = "Cuộc gọi đến "
                handlerStatus.postDelayed(runnableDot, 1000)

            }, 500)
        }

        // Answer: the counter restarts at zero, the dot and ring tickers stop, and the duration
        // ticker first fires one second later.
        if (state == LinphoneCall.State.Connected) {
            vibrator?.cancel()
            Toolbox.mCall = linphoneCall
            callDuration = 0
            val returnIntent = Intent("com.mimenix.fastcall.CALL_STATUS")
            returnIntent.putExtra("json", CallStatus.ANSWER)
            sendBroadcast(returnIntent)

            handlerStatus.removeCallbacks(runnableDot)
            handlerCallRing.removeCallbacks(runnableCallRing)
            // The duration ticker runs on its own handler so that clearing handlerStatus does not
            // stop it.
            handlerCountDownTimer.postDelayed(runnableTimeCall, 1000)

            val connectIntent = Intent("com.mimenix.fastcall.CALL_CONNECT")
            sendBroadcast(connectIntent)

            val phone: String = if (linphoneCall.callLog.from.userName == UserDataManager.currentUserSip) {
                linphoneCall.callLog.to.userName
            } else {
                linphoneCall.callLog.from.userName
            }

            if (Toolbox.isGlobalPhoneNumber(phone)) {
                // A ticket is created only if the customer lookup has already returned; otherwise
                // contact is null and no ticket exists for this call.
                contact?.let {
                    // Falls back to the phone when the customer name is null or empty, e.g. name
                    // "" and phone "0901" give the prefix followed by "0901".
                    val name: String? = if (it.customerName != null && !it.customerName!!.isEmpty()) {
                        it.customerName
                    } else {
                        it.phone
                    }

                    // ticketName already holds the prefix set by the delayed status post, so the
                    // name is appended to it.
                    ticketName += name

                    // saveTicket stores the returned id in ticketId, which CallEnd then uses for
                    // the auto note.
                    saveTicket(it.id.toString(), ticketName, reason)
                }
            }
        }

        if (state == LinphoneCall.State.Error) {
            vibrator?.cancel()
            Toolbox.mCall = linphoneCall
            val returnIntent = Intent("com.mimenix.fastcall.CALL_STATUS")
            // Status 4 is sent as a literal here, matching the error code listed at
            // IncomingReceived.
            returnIntent.putExtra("json", 4)
            sendBroadcast(returnIntent)

            val errorIntent = Intent("com.mimenix.fastcall.CALL_ERROR")
            errorIntent.putExtra("json", message)
            sendBroadcast(errorIntent)

            Toast.makeText(this, "Lỗi kết nối cuộc gọi hoặc số điện thoại không đúng", Toast.LENGTH_SHORT).show()

            // Removing every message on handlerStatus cancels both a pending 500 ms status post
            // and the dot ticker.
            handlerStatus.removeCallbacksAndMessages(null)
            handlerCallRing.removeCallbacks(runnableCallRing)
            handlerCountDownTimer.removeCallbacks(runnableTimeCall)

        }

        // Hang-up: notes the ticket, broadcasts end status, duration and ticket id, stops the
        // tickers and decides on a missed-call notification.
        if (state == LinphoneCall.State.CallEnd) {
            vibrator?.cancel()
            Toolbox.mCall = linphoneCall

            val phone: String = if (linphoneCall.callLog.from.userName == UserDataManager.currentUserSip) {
                linphoneCall.callLog.to.userName
            } else {
                linphoneCall.callLog.from.userName
            }

            if (Toolbox.isGlobalPhoneNumber(phone)) {
                // The note is added only if saveTicket's response arrived before the call ended;
                // otherwise ticketId is still -1.
                if (ticketId != -1) {
                    addNoteTicketAuto(ticketId.toString())
                }
            }

            // The duration reported by the core decides below whether an incoming call counts as
            // missed.
            endedCallDuration = linphoneCall.duration.toLong()
            val returnIntent = Intent("com.mimenix.fastcall.CALL_STATUS")
            returnIntent.putExtra("json", CallStatus.HANGUP)
            sendBroadcast(returnIntent)

            val durationEndIntent = Intent("com.mimenix.fastcall.CALL_DURATION_END")
            durationEndIntent.putExtra("json", linphoneCall.duration.toLong())
            sendBroadcast(durationEndIntent)

            val endIntent = Intent("com.mimenix.fastcall.CALL_END")
            // The ticket_id extra is "-1" when no ticket was saved for a global number, and empty
            // for other numbers.
            if (Toolbox.isGlobalPhoneNumber(phone)) {
                endIntent.putExtra("ticket_id", ticketId.toString())
            } else {
                endIntent.putExtra("ticket_id", "")
            }
            sendBroadcast(endIntent)

            handlerStatus.removeCallbacksAndMessages(null)
            handlerCallRing.removeCallbacks(runnableCallRing)
            handlerCountDownTimer.removeCallbacks(runnableTimeCall)

            // An incoming call that ends with zero duration is treated as missed and notified
            // after 3000 ms; any other call clears the incoming flag and the stored duration.
            if (endedCallDuration == 0L && isCallInComing) {

                Handler().postDelayed({ showNotification(linphoneCall) }, 3000)

            } else {
                endedCallDuration = -1
                isCallInComing = false
            }
        }

        // Final state: speaker off, campaign refresh posted on EventBus, current call cleared and
        // all tickers removed once more.
        if (state == LinphoneCall.State.CallReleased) {
            SDKFastCall.toggleSpeaker(false)
            EventBus.getDefault().post(UpdateCampaignEvent())
            Toolbox.mCall = null
            Log.e("12349 post55", "332 : FCService" + Toolbox.mCall)

            handlerStatus.removeCallbacksAndMessages(null)
            handlerCallRing.removeCallbacks(runnableCallRing)
            handlerCountDownTimer.removeCallbacks(runnableTimeCall)
        }
    }

    override fun callStatsUpdated(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, linphoneCallStats: LinphoneCallStats) {
    }

    /**
     * Clears both static callback slots; called from onDestroy.
     */
    private fun removeAllCallback() {
        removePhoneCallback()
        removeRegistrationCallback()
    }

    override fun transferState(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, state: LinphoneCall.State) {

    }


    override fun infoReceived(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, linphoneInfoMessage: LinphoneInfoMessage) {

    }

    override fun subscriptionStateChanged(linphoneCore: LinphoneCore, linphoneEvent: LinphoneEvent, subscriptionState: SubscriptionState) {

    }

    override fun notifyReceived(linphoneCore: LinphoneCore, linphoneEvent: LinphoneEvent, s: String, linphoneContent: LinphoneContent) {

    }

    override fun publishStateChanged(linphoneCore: LinphoneCore, linphoneEvent: LinphoneEvent, publishState: PublishState) {

    }

    override fun configuringStatus(linphoneCore: LinphoneCore, remoteProvisioningState: LinphoneCore.RemoteProvisioningState, s: String) {

    }

    override fun show(linphoneCore: LinphoneCore) {

    }

    override fun displayStatus(linphoneCore: LinphoneCore, s: String) {

    }

    override fun displayMessage(linphoneCore: LinphoneCore, s: String) {

    }

    override fun displayWarning(linphoneCore: LinphoneCore, s: String) {

    }

    override fun fileTransferProgressIndication(linphoneCore: LinphoneCore, linphoneChatMessage: LinphoneChatMessage, linphoneContent: LinphoneContent, i: Int) {

    }

    override fun fileTransferRecv(linphoneCore: LinphoneCore, linphoneChatMessage: LinphoneChatMessage, linphoneContent: LinphoneContent, bytes: ByteArray, i: Int) {

    }

    override fun fileTransferSend(linphoneCore: LinphoneCore, linphoneChatMessage: LinphoneChatMessage, linphoneContent: LinphoneContent, byteBuffer: ByteBuffer, i: Int): Int {
        return 0
    }

    override fun callEncryptionChanged(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, b: Boolean, s: String) {

    }

    override fun messageReceived(linphoneCore: LinphoneCore, linphoneChatRoom: LinphoneChatRoom, linphoneChatMessage: LinphoneChatMessage) {

    }

    override fun messageReceivedUnableToDecrypted(linphoneCore: LinphoneCore, linphoneChatRoom: LinphoneChatRoom, linphoneChatMessage: LinphoneChatMessage) {

    }

    override fun isComposingReceived(linphoneCore: LinphoneCore, linphoneChatRoom: LinphoneChatRoom) {

    }

    override fun authInfoRequested(linphoneCore: LinphoneCore, s: String, s1: String, s2: String) {

    }

    override fun authenticationRequested(linphoneCore: LinphoneCore, linphoneAuthInfo: LinphoneAuthInfo, authMethod: LinphoneCore.AuthMethod) {

    }

    override fun dtmfReceived(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, i: Int) {}

    override fun ecCalibrationStatus(linphoneCore: LinphoneCore, ecCalibratorStatus: LinphoneCore.EcCalibratorStatus, i: Int, o: Any) {}

    override fun networkReachableChanged(linphoneCore: LinphoneCore, b: Boolean) {

    }

    override fun notifyReceived(linphoneCore: LinphoneCore, linphoneCall: LinphoneCall, linphoneAddress: LinphoneAddress, bytes: ByteArray) {

    }

    override fun uploadProgressIndication(linphoneCore: LinphoneCore, i: Int, i1: Int) {

    }

    override fun uploadStateChanged(linphoneCore: LinphoneCore, logCollectionUploadState: LinphoneCore.LogCollectionUploadState, s: String) {

    }

    override fun friendListCreated(linphoneCore: LinphoneCore, linphoneFriendList: LinphoneFriendList) {

    }

    override fun friendListRemoved(linphoneCore: LinphoneCore, linphoneFriendList: LinphoneFriendList) {

    }

    /**
     * Static state shared across the process; instance is set in onCreate, and callbacks can be
     * set before the service starts.
     */
    companion object {

        private var instance: FastCallService? = null
        private var sPhoneCallback: PhoneCallback? = null
        private var sRegistrationCallback: RegistrationCallback? = null

        /**
         * True once onCreate has run in this process.
         */
        fun isReady(): Boolean {
            return instance != null
        }

        /**
         * Single slot: a new callback replaces the previous one, and null clears it.
         */
        @JvmStatic
        fun addPhoneCallback(phoneCallback: PhoneCallback?) {
            sPhoneCallback = phoneCallback
        }

        /**
         * The null check does not change the result; the slot ends up null either way.
         */
        fun removePhoneCallback() {
            if (sPhoneCallback != null) sPhoneCallback = null
        }

        /**
         * Single slot, with the same replace-on-add rule as the phone callback.
         */
        @JvmStatic
        fun addRegistrationCallback(registrationCallback: RegistrationCallback?) {
            sRegistrationCallback = registrationCallback
        }

        fun removeRegistrationCallback() {
            if (sRegistrationCallback != null) sRegistrationCallback = null
        }
    }

    /**
     * endedCallDuration is -1 when no ended call is pending; isCallInComing is set on
     * IncomingReceived and read at CallEnd to detect a missed call.
     */
    private var endedCallDuration = -1L
    private var isCallInComing = false

    /**
     * Each Handler() is bound to the looper of the thread that builds the service, so all tickers
     * and their broadcasts run on that thread.
     */
    private var handlerStatus = Handler()
    private var handlerCallRing = Handler()
    private var handlerCountDownTimer = Handler()
    /**
     * Dot text cycles ".", "..", "" because the third dot resets it to empty before broadcasting.
     */
    private var dot: String = ""

    /**
     * -1 means no ticket was saved for the current call; it is reset at each call start and set by
     * saveTicket.
     */
    private var ticketId: Int = -1
    private var ticketName: String = ""
    private var reason: String = ""

    /**
     * Seconds counted since Connected by runnableTimeCall.
     */
    private var callDuration: Long = 0

    /**
     * Reposts itself on handlerStatus every second, so only removeCallbacks or
     * removeCallbacksAndMessages on that handler stops it.
     */
    private val runnableDot = object : Runnable {
        override fun run() {
            dot += "."
            if (dot.contains("..."))
                dot = ""
            val returnIntent = Intent("com.mimenix.fastcall.CALL_DOT")
            returnIntent.putExtra("json", dot)

            sendBroadcast(returnIntent)
            handlerStatus.postDelayed(this, 1000) //you can change the timing to whatever you prefer.
        }
    }

    private val runnableTimeCall = object : Runnable {
        override fun run() {
            // Removes the dot ticker on every tick, so it stays stopped even if a delayed status
            // post restarted it after Connected.
            handlerStatus.removeCallbacks(runnableDot)

            // Increments before broadcasting, so the first CALL_DURATION value is 1, sent one
            // second after Connected.
            this@FastCallService.callDuration++
            val returnIntent = Intent("com.mimenix.fastcall.CALL_DURATION")
            returnIntent.putExtra("json", callDuration)

            sendBroadcast(returnIntent)
            handlerCountDownTimer.postDelayed(this, 1000) //you can change the timing to whatever you prefer.
        }
    }

    /**
     * Broadcasts a ring tick every second while the call is ringing; Connected, Error, CallEnd and
     * CallReleased remove it.
     */
    private val runnableCallRing = object : Runnable {
        override fun run() {
            val returnIntent = Intent("com.mimenix.fastcall.CALL_RING_REALTIME")
            sendBroadcast(returnIntent)
            Log.e("callState", "handlerCallRing")

            handlerCallRing.postDelayed(this, 1000) //you can change the timing to whatever you prefer.
        }
    }

    /**
     * Sends the API hash and key with the phone as multipart form data and a bearer token; contact
     * is cleared first so that a failed or late lookup leaves it null.
     */
    private fun getCustomerByPhone(numberPhone: String) {
        contact = null
        val bodyUpdate = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("phone", numberPhone)

        val call = mServices?.getCustomerByPhone(bodyUpdate.build(), "Bearer " + UserDataManager.accessToken)
        call?.enqueue(object : Callback<BaseResponse<Contact>> {
            override fun onResponse(call: Call<BaseResponse<Contact>>, response: Response<BaseResponse<Contact>>) {
                // Only a successful response with a body sets contact; a failure or an error
                // status leaves it null.
                if (response.isSuccessful) {
                    val baseResponse = response.body()
                    if (baseResponse != null) {

                        contact = baseResponse.data
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse<Contact>>, t: Throwable) {
            }
        })
    }

    /**
     * Asks the server to add an automatic note to the ticket; both response callbacks are empty,
     * so the result is ignored.
     */
    private fun addNoteTicketAuto(ticketId: String) {
        val bodyUpdate = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("ticket_id", ticketId)

        val call = mServices?.addNoteAuto(bodyUpdate.build(), "Bearer " + UserDataManager.accessToken)
        call?.enqueue(object : Callback<BaseResponse<Any>> {
            override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
            }
        })
    }

    /**
     * Creates a ticket for the customer with the title and reason set at call start; the async
     * response decides whether CallEnd can add a note.
     */
    private fun saveTicket(customerId: String, name: String, reason: String) {
        val bodyUpdate = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("name", name)
                .addFormDataPart("customer_id", customerId)
                .addFormDataPart("reason", reason)

        val call = mServices?.saveTicket(bodyUpdate.build(), "Bearer " + UserDataManager.accessToken)
        call?.enqueue(object : Callback<BaseResponse<TicketDetail>> {
            override fun onResponse(call: Call<BaseResponse<TicketDetail>>, response: Response<BaseResponse<TicketDetail>>) {
                if (response.isSuccessful) {
                    val baseResponse = response.body()
                    if (baseResponse != null) {
                        // Missing data or id gives -1, which stops CallEnd from adding a note.
                        ticketId = baseResponse.data?.id?.toInt() ?: -1
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse<TicketDetail>>, t: Throwable) {
            }
        })
    }

    /**
     * Builds a missed-call notification with retry and close buttons whose clicks send MISSED_CALL
     * broadcasts.
     */
    private fun showNotification(linphoneCall: LinphoneCall) {
        val remoteViews = RemoteViews(packageName, R.layout.notification_missed_call)
        val callId = linphoneCall.callLog.callId

        // Missed-call notifications are shown only for calls from other parties
        val phone = if (linphoneCall.callLog.from.userName == UserDataManager.currentUserSip) {
            return
        } else {
            linphoneCall.callLog.from.userName
        }

        val name = phone.toString()

        remoteViews.setOnClickPendingIntent(R.id.btnRetryCall, onButtonNotificationClick(R.id.btnRetryCall, phone))
        remoteViews.setOnClickPendingIntent(R.id.btnCloseNotification, onButtonNotificationClick(R.id.btnCloseNotification, phone))

        remoteViews.setTextViewText(R.id.tvTitleMessage, phone)
        remoteViews.setTextColor(R.id.tvTitleMessage, resources.getColor(R.color.md_black_1000))
        remoteViews.setTextColor(R.id.textView, resources.getColor(R.color.md_black_1000))

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        var notificationId: Int
        // On Android O and above, a channel is created per call, using the call id as its id and
        // the phone as its name, and the builder posts to that channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(callId, name, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // setDefaults(-1) turns on every default (sound, vibration, lights) and the high priority
        // matches the channel's importance.
        val notificationBuilder = NotificationCompat.Builder(this, callId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(resources.getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setLights(Color.RED, 1, 1)
                .setDefaults(-1)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(remoteViews)

        // The phone number is used as the notification id when it is numeric
        notificationId = try {
            // A numeric phone that fits in an Int becomes the id, e.g. "0901234567" gives
            // 901234567; a longer value like "84901234567" overflows, so the shared counter is
            // used instead.
            phone.toInt()
        } catch (e: Exception) {
            Toolbox.NOTIFICATION_ID
        }
        // The id used is stored on MyApp.
        MyApp.notificationId = notificationId
        notificationManager.notify(notificationId, notificationBuilder.build())
        // The counter advances after every notification, whether or not it was used as the id.
        Toolbox.NOTIFICATION_ID++
    }

    /**
     * Returns the broadcast fired when a notification button is clicked, carrying the button's
     * view id and the phone number.
     */
    private fun onButtonNotificationClick(id: Int, numberPhone: String): PendingIntent {
        Log.d("12344321", "onButtonNotificationClick: ")
        val intent = Intent("com.mimenix.fastcall.MISSED_CALL")
        intent.putExtra("id", id)
        intent.putExtra("phone", numberPhone)
        // The request code comes from the button id and the phone, so each button of each
        // number gets its own PendingIntent.
        return PendingIntent.getBroadcast(this, (numberPhone + id).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Wakes the screen for an incoming call: ACQUIRE_CAUSES_WAKEUP makes acquiring a bright screen
     * lock turn the display on.
     */
    private fun turnOnScreen() {
        // Without a power service, the screen is left as it is.
        if (getSystemService(Context.POWER_SERVICE) == null) {
            return
        }
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        @SuppressLint("InvalidWakeLockTag") val wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        or PowerManager.ACQUIRE_CAUSES_WAKEUP
                , "TAG")
        // 600000 ms is only the lock's timeout; the lock is released on the next line.
        wakeLock.acquire(600000)
        wakeLock.release()
    }
}
