package com.mimenix.fastcall.ui.webview

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity

class WebViewActivity : BaseSingleFragmentActivity() {

    override fun createFragment(startupOption: Bundle): Fragment {
        // "title" and "url" are handed on to the fragment as arguments.
        return WebViewFragmentActionBar.newInstance(startupOption)
    }

    override fun startupOptions(): Bundle {
        return intent?.extras ?: Bundle()
    }
}
