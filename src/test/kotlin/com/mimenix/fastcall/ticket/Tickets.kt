package com.mimenix.fastcall.ticket

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.stub.BackendStub
import com.mimenix.fastcall.ui.main.MainActivity
import org.robolectric.Robolectric
import java.io.File

/** Shared steps of the tickets and recent-calls tests. */
object Tickets {
    /** Opens the main screen on the given tab and returns its page once it has a view. */
    fun tab(index: Int): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<com.aurelhubert.ahbottomnavigation.AHBottomNavigation>(R.id.viewBottomNavigation).currentItem = index
        var page: Fragment? = null
        TestSupport.idleUntil {
            page = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$index")
            page?.view != null
        }
        return main to page!!
    }

    /** The first text of each row the list shows. */
    fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { TestSupport.texts(list.getChildAt(it)).first() }

    fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { TestSupport.texts(it).contains(text) }

    /**
     * A stub backend of this test's own, on the shared seed changed by [edit] (records the shared
     * seed has not, such as calls made today); logs in on it and points the app at it.
     */
    fun ownBackend(edit: (JsonObject) -> Unit): String {
        val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject.also(edit)
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        val url = "http://127.0.0.1:${BackendStub(file.path).apply { start(0) }.port}/"
        TestSupport.logIn(base = url)
        return url
    }
}
