/*
 * Drives the screen for a single SIP call. It listens for app-internal call broadcasts (status,
 * incoming, connect, progress dots, duration, end and error), updates the caller labels, status
 * label and control buttons to match, and the buttons send accept, hang-up, speaker, microphone
 * and hold commands through SDKFastCall. The current call is shared through Toolbox.mCall.
 * Whenever it is set, the other party's user name is shown and, if it passes the global phone
 * number check, it is looked up through the view model, whose contact result then replaces the
 * name. Receivers are registered in onCreate, before the view exists, yet each handler calls
 * requireView, so they expect broadcasts only while the view is alive. While resumed, a
 * main-thread handler ticks every 3 seconds to refresh the caller and grade the connection by
 * pinging the server on a worker thread.
 */
package com.mimenix.fastcall.ui.callincoming

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.asLongSecondToTime
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import com.mimenix.fastcall.widget.VectorSupportTextView
import java.io.BufferedReader
import java.io.InputStreamReader

class CallIncomingFragment : BaseFragment() {
    companion object {
        /**
         * Builds the fragment with the given bundle as its arguments; onCreate later reads the
         * "phone" key from that bundle, falling back to an empty string.
         */
        fun newInstance(params: Bundle): CallIncomingFragment {
            val fragment = CallIncomingFragment()
            fragment.arguments = params
            return fragment
        }
    }

    /** Animation blink text */
    internal var animBlink: Animation? = null
    /**
     * Holds the last contact delivered by the dataContact observer.
     */
    private var contact: Contact? = null
    /** variable ticket */
    internal var ticket: Tickets? = null
    /** providing view model for the view*/
    internal lateinit var viewModel: CallIncomingViewModel
    /** status call */
    private var strStatus = ""
    /** number phone of client */
    private var numberPhone = ""
    /** ticket id of client */
    private var ticketId = ""
    /** reason of ticket */
    private var reason = ""
    /** ticket name of ticket */
    private var ticketName = ""

    /** BroadcastReceiver for RECEIVE InComing */
    private val broadcastInComing = object : BroadcastReceiver() {
        // Runs while a call is ringing in: turns the speaker on through the SDK and makes both the
        // accept and the reject buttons visible.
        override fun onReceive(context: Context?, intent: Intent) {
            SDKFastCall.toggleSpeaker(true)
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCall)!!.visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCancel)!!.visibility = View.VISIBLE
        }
    }

    /** BroadcastReceiver for RECEIVE ENDCALL */
    private val broadcastEnd = object : BroadcastReceiver() {
        // Handles call end by disabling all five controls and blinking the status label, so no
        // further command can be sent during the 3-second wait before the screen closes.
        override fun onReceive(context: Context?, intent: Intent) {
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCall)!!.isEnabled = false
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCancel)!!.isEnabled = false
            requireView().findViewById<ToggleButton>(R.id.toggleSpeak)!!.isEnabled = false
            requireView().findViewById<ToggleButton>(R.id.toggleHold)!!.isEnabled = false
            requireView().findViewById<ToggleButton>(R.id.toggleMicrophone)!!.isEnabled = false
            requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.startAnimation(animBlink)
            // This local ticketId from the broadcast shadows the field of the same name; null,
            // empty and "-1" all mean there is no ticket, and then no lookup is made.
            val ticketId = intent.getStringExtra("ticket_id")
            if (ticketId != null && ticketId.isNotEmpty() && ticketId != "-1") {
                // The fetched ticket arrives later through the dataReturned observer, which sets
                // the ticket field that the delayed task below checks.
                viewModel.getTicketInfo(ticketId)
            }
            // Once the shared call is cleared, any later dot, status or ping tick skips its caller
            // refresh.
            Toolbox.mCall = null

            // After 3 seconds, if a ticket has arrived and the id was valid, the ticket detail
            // screen is opened with the ticket serialized to JSON under "json" and request code 2.
            // In every case the host activity is then finished, so a ticket that arrives later
            // than 3 seconds is never shown. The host must be a CallIncomingActivity or the cast
            // throws.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (ticket != null) {
                        if (ticketId != null && ticketId.isNotEmpty() && ticketId != "-1") {
                            val intent = Intent(context, TicketDetailActivity::class.java)
                            intent.putExtra("json", Toolbox.gson.toJson(ticket))
                            (activity as CallIncomingActivity).startActivityForResult(intent, 2)
                        }
                    }
                    (activity as CallIncomingActivity).finish()
                }
            }, 3000)
        }
    }

    /** BroadcastReceiver for RECEIVE CONNECT */
    private val broadcastConnect = object : BroadcastReceiver() {
        // On connect the accept button is hidden and the speaker, hold and microphone toggles
        // appear. Speaker and microphone are first both sent false through the SDK, replacing the
        // speaker state set while ringing.
        override fun onReceive(context: Context?, intent: Intent) {
            SDKFastCall.toggleMicro(false)
            SDKFastCall.toggleSpeaker(false)
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCall)!!.visibility = View.GONE
            requireView().findViewById<ToggleButton>(R.id.toggleSpeak)!!.visibility = View.VISIBLE
            requireView().findViewById<ToggleButton>(R.id.toggleHold)!!.visibility = View.VISIBLE
            requireView().findViewById<ToggleButton>(R.id.toggleMicrophone)!!.visibility = View.VISIBLE
        }
    }

    /** BroadcastReceiver for RECEIVE ERROR */
    private val broadcastError = object : BroadcastReceiver() {
        // Same lockdown as call end but without the ticket step: the activity is finished after 3
        // seconds, and the "json" extra, empty when missing, is only logged.
        override fun onReceive(context: Context?, intent: Intent) {
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCall)!!.isEnabled = false
            requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCancel)!!.isEnabled = false
            requireView().findViewById<ToggleButton>(R.id.toggleSpeak)!!.isEnabled = false
            requireView().findViewById<ToggleButton>(R.id.toggleHold)!!.isEnabled = false
            requireView().findViewById<ToggleButton>(R.id.toggleMicrophone)!!.isEnabled = false
            requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.startAnimation(animBlink)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    activity?.finish()
                }
            }, 3000)
            val data = intent.extras?.getString("json", "") ?: ""
            Log.e("123123123", data)
        }
    }

    /** BroadcastReceiver for RECEIVE DURATION */
    private val broadcastDuration = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Reads the elapsed time as a long under "json", falling back to 0 when the intent has
            // no extras. Each tick also applies the call status background and white text,
            // replacing the green colour the dot receiver uses before connect.
            val duration = intent.extras?.getLong("json") ?: 0L
            if (requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus) != null) {
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setBackground(resources.getDrawable(R.drawable.bg_call_status))
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setTextColor(Color.parseColor("#FFFFFF"))
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setText(duration.asLongSecondToTime())
            }
        }
    }

    /** BroadcastReceiver for RECEIVE DURATION END */
    private val broadcastDurationEnd = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Only the text is updated with the final duration, so the styling from the last
            // duration tick stays.
            val duration = intent.extras?.getLong("json") ?: 0L
            if (requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus) != null) {
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setText(duration.asLongSecondToTime())
            }
        }
    }

    /** BroadcastReceiver for RECEIVE DOT */
    private val broadcastDot = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Animates the status by appending the dot string from "json", a single "." when
            // absent, to strStatus; for example a status prefix followed by "..". strStatus comes
            // from onViewCreated or the status receiver.
            val dot = intent.extras?.getString("json") ?: "."
            if (requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus) != null) {
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setText(strStatus + dot)
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setTextColor(Color.parseColor("#159B80"))
            }
            // Any exception while filling in the caller is caught and ignored, leaving the labels
            // as they were.
            try {
                if (requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber) != null) {
                    val number = requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber)!!.text
                    // Fill in the caller only while no number is shown yet
                    if (number.isEmpty()) {
                        val mCall = Toolbox.mCall
                        if (mCall != null) {
                            // Picks the other party. If the call's sender is the current SIP user,
                            // the call is outgoing and the receiver's name is used, otherwise the
                            // sender's; for example, with current user 1001, from 1001 and to
                            // 1002, the labels show 1002.
                            val callName = if (mCall.callLog.from.userName == UserDataManager.currentUserSip) {
                                mCall.callLog.to.userName
                            } else {
                                mCall.callLog.from.userName
                            }
                            Log.e("12349 post", callName)
                            requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.setText(callName)
                            requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber)!!.setText(callName)
                            if (Toolbox.isGlobalPhoneNumber(callName)) {
                                viewModel.searchNumberPhone(callName)
                            }
                        }
                    }

                }
            } catch (e: Exception) {
            }

        }
    }

    /** BroadcastReceiver for STATUS */
    private val broadcastStatus = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Maps the status code under "json", or -1 without extras. Codes 0 and 1 set the
            // status prefix used by the dot receiver plus reason and ticketName, code 2 resets the
            // status label to "00:00", and any other code leaves them untouched. The caller labels
            // are then refreshed from the shared call in every case.
            var status = intent.extras?.getInt("json") ?: -1
            if (status == 0) {
                strStatus = "Gọi đến bạn"
                reason = "2"
                ticketName = "Cuộc gọi từ "
            } else if (status == 1) {
                strStatus = "Đang gọi"
                reason = "1"
                ticketName = "Cuộc gọi đến "
            } else if (status == 2) {
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.setText("00:00")
            }
            val name = requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.text.toString()
            Log.e("123123123", name)
            var mCall = Toolbox.mCall
            Log.e("12349 post", "$mCall")
            if (mCall != null) {
                val number = if (mCall.callLog.from.userName == UserDataManager.currentUserSip) {
                    mCall.callLog.to.userName
                } else {
                    mCall.callLog.from.userName
                }
                Log.e("12349 post", number)
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.setText(number)
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber)!!.setText(number)
                if (Toolbox.isGlobalPhoneNumber(number)) {
                    viewModel.searchNumberPhone(number)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the call layout; every view used below is found by id inside it.
        return inflater.inflate(R.layout.fragment_call_incoming, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These eight actions match the eight unregister calls in onDestroyView.
        registerAppReceiver(broadcastStatus, "com.mimenix.fastcall.CALL_STATUS")
        registerAppReceiver(broadcastInComing, "com.mimenix.fastcall.CALL_IN_COMING")
        registerAppReceiver(broadcastError, "com.mimenix.fastcall.CALL_ERROR")
        registerAppReceiver(broadcastEnd, "com.mimenix.fastcall.CALL_END")
        registerAppReceiver(broadcastDuration, "com.mimenix.fastcall.CALL_DURATION")
        registerAppReceiver(broadcastConnect, "com.mimenix.fastcall.CALL_CONNECT")
        registerAppReceiver(broadcastDot, "com.mimenix.fastcall.CALL_DOT")
        registerAppReceiver(broadcastDurationEnd, "com.mimenix.fastcall.CALL_DURATION_END")
        numberPhone = arguments?.getString("phone", "") ?: ""

    }

    /** Registers a receiver that only accepts broadcasts from this app */
    private fun registerAppReceiver(receiver: BroadcastReceiver, action: String) {
        // Receivers are registered on the host activity, and nothing is registered when no
        // activity is attached. On Android 13 and later the receiver is flagged as not exported,
        // so broadcasts from other apps are not delivered to it; older versions register without a
        // flag.
        activity?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
            else it.registerReceiver(receiver, IntentFilter(action))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = obtainViewModel(CallIncomingViewModel::class.java, false)
        animBlink = AnimationUtils.loadAnimation(context, R.anim.blink)
        // Observers are bound to viewLifecycleOwner and stop with the view. A found contact
        // replaces only the displayed name with the customer name; the number label keeps the raw
        // user name.
        viewModel.dataContact.observe(viewLifecycleOwner, Observer {
            contact = it
            Log.e("12349 post33", it.customerName!!)
            requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.setText(it.customerName)
        })

        // When the lookup yields no contact, both the name and number labels fall back to the
        // other party's user name.
        viewModel.dataNull.observe(viewLifecycleOwner, Observer {
            Log.e("12349 post22", "${Toolbox.mCall}")
            var mCall = Toolbox.mCall
            if (mCall != null) {
                val number = if (mCall.callLog.from.userName == UserDataManager.currentUserSip) {
                    mCall.callLog.to.userName
                } else {
                    mCall.callLog.from.userName
                }
                Log.e("12349 post22", number)
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.setText(number)
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber)!!.setText(number)
            }

        })
        viewModel.saveTicketSuccess.observe(viewLifecycleOwner, Observer {
            // Keeps the saved ticket's id, or an empty string when it is null.
            ticketId = it.id ?: ""
        })

        viewModel.dataReturned.observe(viewLifecycleOwner, Observer {
            // The emitted value is cast to Tickets; this is the field the end receiver checks
            // before opening the detail screen.
            ticket = it as Tickets
        })

        val ivAvatar = requireView().findViewById<ImageView>(R.id.ivAvatar)
        // Loads the default avatar and a plain white fill into the border image, both
        // center-cropped.
        Glide.with(ivAvatar.context)
            .load(R.drawable.ic_avatar)
            .apply(RequestOptions().centerCrop())
            .into(ivAvatar)
        Glide.with(ivAvatar.context)
            .load(R.color.md_white_1000)
            .apply(RequestOptions().centerCrop())
            .into(requireView().findViewById<ImageView>(R.id.ivAvatarBorder))

        // Each toggle sends its checked state straight to the SDK; hold is sent only while a
        // shared call exists.
        requireView().findViewById<ToggleButton>(R.id.toggleSpeak).setOnCheckedChangeListener { buttonView, isChecked -> SDKFastCall.toggleSpeaker(isChecked) }
        requireView().findViewById<ToggleButton>(R.id.toggleMicrophone).setOnCheckedChangeListener { buttonView, isChecked -> SDKFastCall.toggleMicro(isChecked) }
        requireView().findViewById<ToggleButton>(R.id.toggleHold).setOnCheckedChangeListener { buttonView, isChecked ->
            var mCall = Toolbox.mCall
            if (mCall != null) {
                SDKFastCall.toggleHold(isChecked, mCall)
            }
        }
        requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCall).setOnClickListener {
            SDKFastCall.acceptCall()
        }

        // Hang-up locks the controls at once, but the shared call is cleared only after the
        // 3-second delay, right before finishing, so receivers that fire in between still see it.
        requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SDKFastCall.hangUp()
                requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCall)!!.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.btnAcceptCancel)!!.isEnabled = false
                requireView().findViewById<ToggleButton>(R.id.toggleSpeak)!!.isEnabled = false
                requireView().findViewById<ToggleButton>(R.id.toggleHold)!!.isEnabled = false
                requireView().findViewById<ToggleButton>(R.id.toggleMicrophone)!!.isEnabled = false
                requireView().findViewById<VectorSupportTextView>(R.id.tvCallStatus)!!.startAnimation(animBlink)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        Toolbox.mCall = null
                        Log.e("12349 post55", "174 : CallIncomingFragment" + Toolbox.mCall)
                        activity?.finish()
                    }
                }, 3000)
            }
        })
        Log.e("12349 post11", "${Toolbox.mCall}")
        var mCall = Toolbox.mCall
        if (mCall != null) {
            val number = if (mCall.callLog.from.userName == UserDataManager.currentUserSip) {
                // Sets the first status prefix from the call direction so the dot receiver has
                // text to append to before any status broadcast arrives.
                strStatus = "Đang gọi"
                mCall.callLog.to.userName
            } else {
                strStatus = "Gọi đến bạn"
                mCall.callLog.from.userName
            }
            Log.e("12349 post11", number)
            requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.setText(number)
            requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber)!!.setText(number)
            if (Toolbox.isGlobalPhoneNumber(number)) {
                viewModel.searchNumberPhone(number)
            }
            try {
                // The listeners are already attached, so a state change here fires them and sends
                // the SDK's own state back to it. Any exception is ignored and the toggles keep
                // their layout state.
                requireView().findViewById<ToggleButton>(R.id.toggleSpeak)!!.isChecked = SDKFastCall.isSpeaker()
                requireView().findViewById<ToggleButton>(R.id.toggleMicrophone)!!.isChecked = SDKFastCall.isMicro()
                requireView().findViewById<ToggleButton>(R.id.toggleHold)!!.isChecked = SDKFastCall.isHold()
            } catch (e: Exception) {
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /** Pings the call server once and returns the round trip time in ms, or -1 on failure */
    private fun pingServer(): Float {
        try {
            // The host comes from the fastcall.ping.host system property, with a built-in
            // fallback; one packet is sent.
            val process = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("fastcall.ping.host", "203.0.113.6"))
            val inputStream = process.inputStream
            val inputReader = BufferedReader(InputStreamReader(inputStream))
            var res = ""
            // Reads the process output in 4096-character chunks until read returns a count of zero
            // or less, which collects the whole output.
            var buffer = CharArray(4096)
            var output = StringBuffer()
            var count = inputReader.read(buffer)
            while (count > 0) {
                output.append(buffer, 0, count)
                count = inputReader.read(buffer)
            }
            inputReader.close()
            if (output.contains("time=")) {
                res = output.toString()
                val indexBegin = output.indexOf("time=")
                val indexEnd = output.indexOf("ms")
                // Takes the text from the first "time=" up to the first "ms"; for example
                // "time=12.3 ms" gives "time=12.3 ", then "12.3 " after removing the prefix, which
                // parses to 12.3. Output without "time=", or any exception, yields -1.
                val subStringRespond = res.substring(indexBegin, indexEnd)
                val strExtract = subStringRespond.replace("time=", "")
                return strExtract.toFloat()
            }
        } catch (ex: Exception) {
            return -1f
        }
        return -1f
    }

    /** handler ping call */
    private val handlerPing = Handler()
    /** run handler ping */
    private var isRunHandler = true
    /** post delay ping */
    private val pingRunnable: Runnable = object : Runnable {
        override fun run() {
            // Each tick runs on the main looper. It returns at once if the fragment is detached,
            // and when isRunHandler is false it removes itself instead of rescheduling.
            if (!isAdded) {
                return
            }
            if (isRunHandler) {
                var mCall = Toolbox.mCall
                if (mCall != null) {
                    val number = if (mCall.callLog.from.userName == UserDataManager.currentUserSip) {
                        mCall.callLog.to.userName
                    } else {
                        mCall.callLog.from.userName
                    }
                    Log.e("12349 post44", number)
                    requireView().findViewById<VectorSupportTextView>(R.id.tvCallName)!!.setText(number)
                    requireView().findViewById<VectorSupportTextView>(R.id.tvCallNumber)!!.setText(number)
                    if (Toolbox.isGlobalPhoneNumber(number)) {
                        viewModel.searchNumberPhone(number)
                    }
                }
                // The caller fields and contact search are refreshed on every tick before the ping
                // is measured. The ping blocks, so it runs on its own thread and its label is set
                // back on the main thread while the view still exists.
                Thread {
                    var ping = pingServer()
                    handlerPing.post {
                        if (view == null) return@post
                        // Grades the round trip: for example 12 falls in (0, 30] with green text,
                        // 45 in (30, 70] with yellow, 120 above 70 with red 400, and -1 gets the
                        // no-connection text in red 500.
                        if (ping > 0 && ping <= 30) {
                            if (requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus) != null) {
                                requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setText("Kết nối ổn định")
                                context?.resources?.let {
                                    requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setTextColor(it.getColor(R.color.md_green_500))
                                }
                            }
                        }
                        if (ping > 30 && ping <= 70) {
                            if (requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus) != null) {
                                requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setText("Kết nối yếu")
                                context?.resources?.let {
                                    requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setTextColor(it.getColor(R.color.md_yellow_500))
                                }
                            }
                        }
                        if (ping > 70) {
                            if (requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus) != null) {
                                requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setText("Kết nối không ổn định")
                                context?.resources?.let {
                                    requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setTextColor(it.getColor(R.color.md_red_400))
                                }
                            }
                        }

                        if (ping == -1f) {
                            if (requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus) != null) {
                                requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setText("Không có kết nối")
                                context?.resources?.let {
                                    requireView().findViewById<VectorSupportTextView>(R.id.tvPingStatus)!!.setTextColor(it.getColor(R.color.md_red_500))
                                }
                            }
                        }
                    }
                }.start()

                // Reschedules 3 seconds after starting the worker, without waiting for the ping to
                // finish.
                handlerPing.postDelayed(this, 3000)
            } else {
                handlerPing.removeCallbacks(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isRunHandler = true
        // The first tick comes 3 seconds after resume; onPause clears the flag and the pending
        // tick.
        handlerPing.postDelayed(pingRunnable, 3000)
    }

    override fun onPause() {
        super.onPause()
        isRunHandler = false
        handlerPing.removeCallbacks(pingRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ping loop, then unregisters all eight receivers from the activity.
        isRunHandler = false
        handlerPing.removeCallbacks(pingRunnable)
        activity?.unregisterReceiver(broadcastStatus)
        activity?.unregisterReceiver(broadcastInComing)
        activity?.unregisterReceiver(broadcastEnd)
        activity?.unregisterReceiver(broadcastConnect)
        activity?.unregisterReceiver(broadcastDuration)
        activity?.unregisterReceiver(broadcastDurationEnd)
        activity?.unregisterReceiver(broadcastError)
        activity?.unregisterReceiver(broadcastDot)
    }
}
