/*
 * A base fragment that puts a search bar above a content layout supplied by a subclass, with a
 * return-to-call banner in its toolbar. onCreateView inflates the shared layout and nests the
 * content inside view_content. onViewCreated then registers five call broadcast receivers and
 * wires up the search field, back and cancel buttons; onDestroyView undoes both. Text edits pass
 * through a debounced RxJava stream to triggerSearch on the main thread. The receivers share
 * returnCallView: status, ring and duration events show it while Toolbox.mCall is set, and end and
 * error events hide it.
 */
package com.mimenix.fastcall.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimenix.fastcall.R
import com.mimenix.fastcall.extensions.asLongSecondToTime
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.observable
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.callincoming.CallIncomingActivity
import com.mimenix.fastcall.widget.VectorSupportEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.base_fragment_search.view.*

import java.util.concurrent.TimeUnit

abstract class BaseSearchActionBarFragment : BaseFragment(), ContentDescription, SearchHandler {

    /**
     * Holds the search-field subscription. onDestroyView clears it so the next onViewCreated can
     * add a fresh one, and onDetach disposes it.
     */
    private val disposables = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.base_fragment_search, container, false)
        val contentRes = contentLayoutRes()
        // A content layout id of 0 means the subclass has no content, so view_content stays empty.
        // Any other id is inflated straight into view_content with attachToRoot true.
        if (contentRes != 0)
            inflater.inflate(contentRes, rootView.view_content, true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of these five registrations is paired with an unregister in onDestroyView, so the
        // receivers live only as long as this view.
        activity?.registerReceiver(broadcastStatus, IntentFilter("com.mimenix.fastcall.CALL_STATUS"))
        activity?.registerReceiver(broadcastError, IntentFilter("com.mimenix.fastcall.CALL_ERROR"))
        activity?.registerReceiver(broadcastEnd, IntentFilter("com.mimenix.fastcall.CALL_END"))
        activity?.registerReceiver(broadcastDuration, IntentFilter("com.mimenix.fastcall.CALL_DURATION"))
        activity?.registerReceiver(broadcastRingRealtime, IntentFilter("com.mimenix.fastcall.CALL_RING_REALTIME"))
        // A search fires only after 2000 ms without edits. Repeats are dropped before the debounce,
        // so a term typed again after the field was cleared searches again.
        disposables.add(
            requireView().view_search_field.observable()
                .distinctUntilChanged()
                .debounce(2000, TimeUnit.MILLISECONDS)
                .filter { true }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Because of observeOn, this runs on the main thread, so triggerSearch may
                    // touch views directly.
                    triggerSearch(it)
                }
        )
        requireView().view_back.setOnClickListener {
            if (requireView().view_search_field!=null){
                requireView().view_search_field.hideKeyboard()
            }
            // Back always leaves search, whatever the field holds.
            dismissSearch()
        }
        requireView().view_cancel.setOnClickListener {
            if (requireView().view_search_field!=null){
                requireView().view_search_field.hideKeyboard()
            }
            // Cancel works in two steps. If the field has text, it only clears it and calls
            // searchReset; a second press on the now empty field dismisses search.
            if (requireView().view_search_field.text.toString().isEmpty()) {
                dismissSearch()
            } else {
                requireView().view_search_field.setText("")
                searchReset()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        if (requireView().view_search_field!=null){
            // The delayed hide reads view?. so it does nothing if the view is destroyed within the
            // 1000 ms.
            Handler().postDelayed({
                view?.view_search_field?.hideKeyboard()
            }, 1000)
        }
    }
    override fun onDetach() {
        super.onDetach()
        disposables.dispose()
    }

    /**
     * Both getters call requireView on every access, so they work only while the fragment has a
     * view.
     */
    val searchField: VectorSupportEditText
        get() {
            return requireView().view_search_field
        }
    val recyclerViewSuggest: RecyclerView
        get() {
            return requireView().view_suggest
        }
    /**
     * A call end hides the banner without checking Toolbox.mCall.
     */
    private val broadcastEnd = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            requireView().toolbar.returnCallView.visibility = View.GONE
        }
    }
    private val broadcastDuration = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            // Missing extras give 0 seconds, and Bundle.getLong also returns 0 when the key is
            // absent.
            val callLength = intent.extras?.getLong("json") ?: 0L
            if(requireView().toolbar.returnCallView != null) {
                if(Toolbox.mCall != null) {
                    // The click listener is set only when the banner goes from hidden to visible.
                    // Later ticks just refresh the text.
                    if(requireView().toolbar.returnCallView.visibility == View.GONE) {
                        requireView().toolbar.returnCallView.visibility = View.VISIBLE
                        requireView().toolbar.returnCallView.setOnClickListener {
                            var intent = Intent(context, CallIncomingActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    // Each tick rewrites the label, appending the elapsed time from
                    // asLongSecondToTime in parentheses.
                    requireView().toolbar.returnCallView.setText("B\u1ea5m v\u00e0o \u0111\u00e2y \u0111\u1ec3 tr\u1edf l\u1ea1i cu\u1ed9c g\u1ecdi" + " (${callLength.asLongSecondToTime()})")
                }else {
                    requireView().toolbar.returnCallView.visibility = View.GONE
                }
            }

        }
    }
    private val broadcastStatus = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent) {
            val status : Int?

            status = intent.extras?.getInt("json")

            // status is null when the intent has no extras, and 0 when the key is absent because
            // Bundle.getInt defaults to 0. Only 0 and 1 update the banner; any other value leaves
            // it as it is.
            if((status == 0) || (status == 1)) {

                if(requireView().toolbar.returnCallView != null) {
                    if(Toolbox.mCall != null) {
                        if(requireView().toolbar.returnCallView.visibility == View.GONE) {
                            requireView().toolbar.returnCallView.visibility = View.VISIBLE
                            requireView().toolbar.returnCallView.setOnClickListener {
                                var intent = Intent(context, CallIncomingActivity::class.java)
                                startActivity(intent)
                            }
                        }
                        // Unlike in the duration receiver, this label carries no elapsed time.
                        requireView().toolbar.returnCallView.setText("B\u1ea5m v\u00e0o \u0111\u00e2y \u0111\u1ec3 tr\u1edf l\u1ea1i cu\u1ed9c g\u1ecdi")
                    }else {
                        requireView().toolbar.returnCallView.visibility = View.GONE
                    }
                }

            }
        }
    }
    private val broadcastError = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            // An error hides the banner just as a call end does.
            requireView().toolbar.returnCallView.visibility = View.GONE
        }
    }
    /**
     * Uses the same show-or-hide logic as the status receiver, but applies it to every ring event
     * with no status check.
     */
    private val broadcastRingRealtime = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            if(requireView().toolbar.returnCallView != null) {
                if(Toolbox.mCall != null) {
                    if(requireView().toolbar.returnCallView.visibility == View.GONE) {
                        requireView().toolbar.returnCallView.visibility = View.VISIBLE
                        requireView().toolbar.returnCallView.setOnClickListener {
                            var intent = Intent(context, CallIncomingActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    requireView().toolbar.returnCallView.setText("B\u1ea5m v\u00e0o \u0111\u00e2y \u0111\u1ec3 tr\u1edf l\u1ea1i cu\u1ed9c g\u1ecdi")
                }else {
                    requireView().toolbar.returnCallView.visibility = View.GONE
                }
            }

        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The text subscription belongs to this view; onViewCreated makes a new one.
        disposables.clear()
        // Any exception from these calls is caught and ignored, so onDestroyView always finishes.
        try {
            activity?.unregisterReceiver(broadcastStatus)
            activity?.unregisterReceiver(broadcastDuration)
            activity?.unregisterReceiver(broadcastEnd)
            activity?.unregisterReceiver(broadcastError)
            activity?.unregisterReceiver(broadcastRingRealtime)
        }catch (e : Exception) {

        }
    }
}
