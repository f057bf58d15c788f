/*
 * Provides extension helpers that show and hide the soft keyboard, check whether it is open, and
 * set window flags for the status bar. Every keyboard call goes through the system
 * InputMethodManager with a window token taken from a view. The open-check compares the root view
 * height with the visible display frame.
 */
package com.mimenix.fastcall.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun AppCompatActivity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(findViewById<View>(android.R.id.content)?.windowToken, 0) //hiding the keyboard
}

/**
 * Returns the result of the hide call when a context is attached; with no context it does nothing
 * and returns true.
 */
fun Fragment.hideKeyboard(): Boolean {
    return context?.let {
        val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.findViewById<View>(android.R.id.content)?.windowToken, 0) //hiding the keyboard
    } ?: kotlin.run {
        true
    }
}

/**
 * Uses the fragment's own view token rather than the activity content view, and returns true
 * whether or not a context is attached.
 */
fun Fragment.hideKeyboardForce(): Boolean {
    if (context != null) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.view?.windowToken, 0)

    }
    return true
}


fun Fragment.showKeyboard(view: View) {
    context?.let {
        val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun EditText.hideKeyboard(): Boolean {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return imm.hideSoftInputFromWindow(windowToken, 0) //hiding the keyboard
}

/**
 * Focus comes first so the view is the active input target when the keyboard is requested.
 */
fun Fragment.requestFocusEditText(view: View) {
    view.requestFocus()
    showKeyboard(view)
}

fun AppCompatActivity.setStatusBarColor() {
    if (isFinishing) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val w = window
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}

fun Activity.isKeyboardOpen(): Boolean {
    val visibleBounds = Rect()
    this.window.decorView.rootView.getWindowVisibleDisplayFrame(visibleBounds)
    // This is the height hidden from view; for example, a 2000 px root with a 1200 px visible
    // frame gives 800, which exceeds the 50.dpToPx margin, so the result is true.
    val heightDiff = this.window.decorView.rootView.height - visibleBounds.height()
    val marginOfError = 50.dpToPx(this)
    return heightDiff > marginOfError
}

fun Fragment.isKeyboardOpen(activity: Activity): Boolean {
    val visibleBounds = Rect()
    activity.window.decorView.rootView.getWindowVisibleDisplayFrame(visibleBounds)
    val heightDiff = activity.window.decorView.rootView.height - visibleBounds.height()
    val marginOfError = 50.dpToPx(activity)
    return heightDiff > marginOfError
}
