/*
 * Names the layout resource a screen inflates into its content area.
 */
package com.mimenix.fastcall.base

import androidx.annotation.LayoutRes

interface ContentDescription {
    @LayoutRes
    fun contentLayoutRes(): Int
}
