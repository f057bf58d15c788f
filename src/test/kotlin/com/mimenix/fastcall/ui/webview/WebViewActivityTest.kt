/*
 * Robolectric test that starts WebViewActivity with a "title" extra and a "url" extra. The URL
 * points at a "policy" path on the base URL that TestSupport.startBackend returns. The test checks
 * that the toolbar shows the title and that the WebView's shadow recorded that URL as the last one
 * loaded. It idles until the WebView can be found before asserting.
 */
package com.mimenix.fastcall.ui.webview

import android.content.Intent
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.widget.AppToolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun showsTheTitleAndLoadsTheUrl() {
        val url = TestSupport.startBackend() + "policy"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "Chính sách bảo mật")
            .putExtra("url", url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        TestSupport.idleUntil { activity.findViewById<WebView>(R.id.view_webview) != null }
        assertEquals("Chính sách bảo mật", activity.findViewById<AppToolbar>(R.id.toolbar).getTitleView().text.toString())
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.view_webview)).lastLoadedUrl)
    }
}
