/*
 * Wraps WebViewFragment in a screen with a toolbar. The "title" argument sets the toolbar text,
 * and the whole bundle is forwarded to the child so its "url" entry reaches the WebView.
 */
package com.mimenix.fastcall.ui.webview

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActionBarFragment
import com.mimenix.fastcall.widget.AppToolbar

class WebViewFragmentActionBar : BaseActionBarFragment() {
    /**
     * Filled from the "title" argument in onCreate. It is read in setupToolbars, which runs later
     * in onViewCreated.
     */
    private var title = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title") ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbars()

        val transaction = childFragmentManager.beginTransaction()
        // replace swaps out any child already in view_main_content. The fallback gives the child
        // an empty bundle when this fragment has no arguments.
        transaction.replace(R.id.view_main_content, WebViewFragment.newInstance(arguments ?: Bundle()), "WebViewFragment").commit()
    }

    /**
     * requireView throws unless the view exists, so this may only run from onViewCreated onward.
     */
    private fun setupToolbars() {
        val toolbar = requireView().findViewById<AppToolbar>(R.id.toolbar)

        toolbar.setCustomTitle(title)
        toolbar.setTitleColor(R.color.colorPrimaryText)
        toolbar.showDivider(false)
        toolbar.setBackgroundToolbarDrawable(R.color.md_white_1000)
        toolbar.showStatusBar(true)

        toolbar.leftButton(R.drawable.ic_longleft)
        // The back button finishes the whole activity instead of popping a fragment.
        toolbar.setLeftButtonClickListener { activity?.finish() }
    }

    @LayoutRes
    override fun contentLayoutRes(): Int {
        return R.layout.fragment_single_content
    }

    companion object{
        fun newInstance(params: Bundle): WebViewFragmentActionBar = WebViewFragmentActionBar().also {
            it.arguments = params
        }
    }

}
