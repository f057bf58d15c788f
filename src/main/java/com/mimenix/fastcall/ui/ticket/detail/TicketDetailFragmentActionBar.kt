/*
 * Hosts the ticket detail screen. It reads the ticket passed as JSON in the arguments and shows
 * its name in the toolbar. It then places TicketDetailFragment, with the same arguments, into the
 * content area, and the toolbar's back button closes the whole activity.
 */
package com.mimenix.fastcall.ui.ticket.detail

import android.os.Bundle
import android.view.View

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActionBarFragment
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.widget.AppToolbar

class TicketDetailFragmentActionBar : BaseActionBarFragment() {
    companion object {
        fun newInstance(params: Bundle) = TicketDetailFragmentActionBar().apply {
            this.arguments = params
        }
    }

    private var tickets: Tickets ?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "json" argument, Gson gets an empty string and returns null. tickets then stays
        // null and the toolbar title falls back to empty.
        tickets = Toolbox.gson.fromJson(arguments?.getString("json")?: "", Tickets::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupToolbars looks up views through view, which is only set after onCreateView returns,
        // so it must run here and not in onCreate.
        setupToolbars()
        // replace runs on every view creation, so any detail fragment left from an earlier view is
        // swapped for a fresh one.
        childFragmentManager.beginTransaction()
            .replace(R.id.view_main_content, TicketDetailFragment.newInstance(arguments ?: Bundle()), "TicketDetailFragment")
            .commit()
    }

    private fun setupToolbars() {
        view?.findViewById<AppToolbar>(R.id.toolbar)?.setCustomTitle(tickets?.name?:"")
        view?.findViewById<AppToolbar>(R.id.toolbar)?.setTitleColor(R.color.colorPrimaryText)
        view?.findViewById<AppToolbar>(R.id.toolbar)?.showDivider(false)
        view?.findViewById<AppToolbar>(R.id.toolbar)
            ?.setBackgroundToolbarDrawable(R.color.md_white_1000)
        view?.findViewById<AppToolbar>(R.id.toolbar)?.showStatusBar(true)
        view?.findViewById<AppToolbar>(R.id.toolbar)?.leftButton(R.drawable.ic_longleft)
        view?.findViewById<AppToolbar>(R.id.toolbar)?.setLeftButtonClickListener {
            activity?.finish()
        }
    }

    override fun contentLayoutRes(): Int = R.layout.fragment_single_content
}
