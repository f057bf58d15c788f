/*
 * Provides a fragment base that places subclass content under a shared toolbar and keeps the
 * toolbar's return-to-call banner in step with call broadcasts. onCreateView builds the view tree,
 * onViewCreated registers five receivers on the host activity, and onDestroyView unregisters them.
 * This means receivers only fire while a view exists, which matters because each one calls
 * requireView. End and error broadcasts hide the banner. Ring, status and duration broadcasts show
 * it while Toolbox.mCall is non-null and hide it otherwise.
 */
package com.mimenix.fastcall.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mimenix.fastcall.R
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.asLongSecondToTime
import com.mimenix.fastcall.ui.callincoming.CallIncomingActivity
import com.mimenix.fastcall.widget.AppToolbar

abstract class BaseActionBarFragment : BaseFragment(), ContentDescription {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the framework adds the returned view to the container
        // itself.
        val view = inflater.inflate(R.layout.fragment_base_actionbar, container, false)
        val contentLayoutRes = contentLayoutRes()
        // A zero resource means the subclass has no content layout to inflate
        if (contentLayoutRes != 0) {
            // Passing true attaches the subclass layout directly inside the base layout's content
            // frame, so the subclass does not attach it itself.
            inflater.inflate(contentLayoutRes, view.findViewById<FrameLayout>(R.id.content), true)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered on the activity rather than the fragment, and each filter matches exactly one
        // action string, which senders must use verbatim for the banner to react.
        activity?.registerReceiver(broadcastStatus, IntentFilter("com.mimenix.fastcall.CALL_STATUS"))
        activity?.registerReceiver(broadcastError, IntentFilter("com.mimenix.fastcall.CALL_ERROR"))
        activity?.registerReceiver(broadcastEnd, IntentFilter("com.mimenix.fastcall.CALL_END"))
        activity?.registerReceiver(broadcastDuration, IntentFilter("com.mimenix.fastcall.CALL_DURATION"))
        activity?.registerReceiver(broadcastRingRealtime, IntentFilter("com.mimenix.fastcall.CALL_RING_REALTIME"))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // One try covers all five calls, so if any call throws, the later ones do not run and the
        // exception is dropped.
        try {
            activity?.unregisterReceiver(broadcastStatus)
            activity?.unregisterReceiver(broadcastEnd)
            activity?.unregisterReceiver(broadcastError)
            activity?.unregisterReceiver(broadcastDuration)
            activity?.unregisterReceiver(broadcastRingRealtime)
        } catch (e: Exception) {
        }
    }

    /**
     * Call end and call error both only hide the banner, whatever extras the intent carries.
     */
    private val broadcastEnd: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.GONE
        }
    }

    private val broadcastError: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.GONE
        }
    }

    /**
     * Ring, status and duration receivers share one pattern: show the banner while Toolbox.mCall
     * exists, otherwise hide it.
     */
    private val broadcastRingRealtime: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView != null) {
                if (Toolbox.mCall != null) {
                    // The click listener is attached only on the GONE to VISIBLE transition. While
                    // the banner stays visible, later broadcasts only refresh its text and reuse
                    // the listener set earlier.
                    if (requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility == View.GONE) {
                        requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.VISIBLE
                        requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {
                                // The intent is built from the receiver's context, and the
                                // activity is started through the fragment.
                                val mIntent = Intent(context, CallIncomingActivity::class.java)
                                startActivity(mIntent)
                            }
                        })
                    }

                    requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.text =
                        "Bấm vào đây để trở lại cuộc gọi"
                } else {
                    requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.GONE
                }
            }
        }
    }

    private val broadcastStatus: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras
            // Bundle.getInt yields 0 for a missing key, so an intent with extras but no json key
            // passes the check as 0. Null extras give null and skip everything. For example, json
            // 2 leaves the banner untouched.
            val json = extras?.getInt("json")

            if (json != null && (json == 0 || json == 1)) {

                if (requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView != null) {
                    if (Toolbox.mCall != null) {
                        if (requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility == View.GONE) {
                            requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.VISIBLE
                            requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View) {
                                    val mIntent = Intent(context, CallIncomingActivity::class.java)
                                    startActivity(mIntent)
                                }
                            })
                        }

                        requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.text =
                            "Bấm vào đây để trở lại cuộc gọi"
                    } else {
                        requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.GONE
                    }
                }
            }
        }
    }

    private val broadcastDuration: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras
            // A missing key and null extras both yield 0L, and that value still shows the banner
            // with a zero duration.
            val json = extras?.getLong("json") ?: 0L

            if (requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView != null) {
                if (Toolbox.mCall != null) {
                    if (requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility == View.GONE) {
                        requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.VISIBLE
                        requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {
                                val mIntent = Intent(context, CallIncomingActivity::class.java)
                                startActivity(mIntent)
                            }
                        })
                    }

                    // The long is formatted by asLongSecondToTime and appended in parentheses, so
                    // each duration broadcast rewrites the whole text.
                    requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.text =
                        "Bấm vào đây để trở lại cuộc gọi (${json.asLongSecondToTime()})"
                } else {
                    requireView().findViewById<AppToolbar>(R.id.toolbar).returnCallView.visibility = View.GONE
                }
            }
        }
    }
}
