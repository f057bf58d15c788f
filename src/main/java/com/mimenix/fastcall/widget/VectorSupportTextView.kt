/*
 * Loads compound drawables by resource id through AppCompatResources, which can inflate vector
 * drawables on older platforms, and sets them at their intrinsic size.
 */
package com.mimenix.fastcall.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose compound drawables may be vector drawables, set through drawableCompat.
 */
class VectorSupportTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * An id of 0, the default, leaves that side empty; each call sets all four sides, so a side
     * left out is cleared.
     */
    fun drawableCompat(@DrawableRes startResId: Int = 0,
                @DrawableRes topResId: Int = 0,
                @DrawableRes endResId: Int = 0,
                @DrawableRes bottomResId: Int = 0) {

        val s = if (startResId != 0) AppCompatResources.getDrawable(context, startResId) else null
        val t = if (topResId != 0) AppCompatResources.getDrawable(context, topResId) else null
        val e = if (endResId != 0) AppCompatResources.getDrawable(context, endResId) else null
        val b = if (bottomResId != 0) AppCompatResources.getDrawable(context, bottomResId) else null
        // Start and end follow the layout direction, so they swap sides in right-to-left layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(s, t, e, b)
    }
}
