/*
 * Runs the given edits on a new transaction and commits, even after state saving.
 */
package com.mimenix.fastcall.extensions

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply(action).commitAllowingStateLoss()
}
