/*
 * Shows start, top, end and bottom compound drawables on an EditText, read from XML attributes
 * together with optional pixel sizes. The init block passes the attribute set to initAttrs. On API
 * 21 and above, initAttrs loads drawables straight from the typed array; below that it loads them
 * through AppCompatResources by resource id. It then sizes their bounds and applies them as
 * relative drawables. drawableCompat does the same loading from code by resource id, always with
 * intrinsic bounds.
 */
package com.mimenix.fastcall.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import com.mimenix.fastcall.R

/**
 * 支持 VectorDrawable 的 EditText：从 xml 属性读取四个方向的 Drawable，
 * 低于 21 时通过 AppCompatResources 加载资源。
 */
class VectorSupportEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // Without an attribute set, such as when the view is built from code, nothing is read and
        // no drawables are set.
        attrs ?: return
        // run makes the TypedArray the receiver, so getDrawable, getResourceId,
        // getDimensionPixelSize and recycle below all act on it, with recycle as the last step.
        context.obtainStyledAttributes(attrs, R.styleable.VectorSupportEditText).run {
            var left: Drawable? = null
            var top: Drawable? = null
            var right: Drawable? = null
            var bottom: Drawable? = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                left = getDrawable(R.styleable.VectorSupportEditText_vse_drawableStart)
                top = getDrawable(R.styleable.VectorSupportEditText_vse_drawableTop)
                right = getDrawable(R.styleable.VectorSupportEditText_vse_drawableEnd)
                bottom = getDrawable(R.styleable.VectorSupportEditText_vse_drawableBottom)
            } else {
                // 0 is the default for an absent attribute, and a 0 id is skipped below so that
                // side stays null.
                val leftId = getResourceId(R.styleable.VectorSupportEditText_vse_drawableStart, 0)
                val topId = getResourceId(R.styleable.VectorSupportEditText_vse_drawableTop, 0)
                val rightId = getResourceId(R.styleable.VectorSupportEditText_vse_drawableEnd, 0)
                val bottomId = getResourceId(R.styleable.VectorSupportEditText_vse_drawableBottom, 0)

                if (leftId != 0) left = AppCompatResources.getDrawable(context, leftId)
                if (topId != 0) top = AppCompatResources.getDrawable(context, topId)
                if (rightId != 0) right = AppCompatResources.getDrawable(context, rightId)
                if (bottomId != 0) bottom = AppCompatResources.getDrawable(context, bottomId)
            }

            // 设置 Drawable size
            val drawableSize = getDimensionPixelSize(R.styleable.VectorSupportEditText_vse_drawableSize, -1)
            // -1 marks a size attribute that was not given; a given dimension such as 24dp becomes
            // its pixel value for the screen density, e.g. 72 at 3x.
            val drawableSizeLeft = getDimensionPixelSize(R.styleable.VectorSupportEditText_vse_drawableSizeStart, -1)
            val drawableSizeTop = getDimensionPixelSize(R.styleable.VectorSupportEditText_vse_drawableSizeTop, -1)
            val drawableSizeRight = getDimensionPixelSize(R.styleable.VectorSupportEditText_vse_drawableSizeEnd, -1)
            // Intrinsic bounds first, then the shared size for every side, then a per-side size,
            // so the later one wins, e.g. 24px then 16px leaves 16x16.
            listOf(left, top, right, bottom).forEach { it?.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
            if (drawableSize != -1) listOf(left, top, right, bottom).forEach { it?.setBounds(0, 0, drawableSize, drawableSize) }
            if (drawableSizeLeft != -1) left?.setBounds(0, 0, drawableSizeLeft, drawableSizeLeft)
            if (drawableSizeTop != -1) top?.setBounds(0, 0, drawableSizeTop, drawableSizeTop)
            if (drawableSizeRight != -1) right?.setBounds(0, 0, drawableSizeRight, drawableSizeRight)

            // When any size was given, the bounds set above must be kept, so the plain relative
            // setter is used; otherwise the intrinsic-bounds variant resets each drawable to its
            // natural size.
            if (drawableSize != -1 || drawableSizeLeft != -1 || drawableSizeTop != -1 || drawableSizeRight != -1) {
                setCompoundDrawablesRelative(left, top, right, bottom)
            } else {
                setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom)
            }
            recycle()
        }
    }

    /**
     * A 0 id leaves that side null, so drawableCompat(startResId = id) also clears any top, end
     * and bottom drawables, and sizes from XML are not applied here.
     */
    fun drawableCompat(@DrawableRes startResId: Int = 0,
                @DrawableRes topResId: Int = 0,
                @DrawableRes endResId: Int = 0,
                @DrawableRes bottomResId: Int = 0) {

        val s = if (startResId != 0) AppCompatResources.getDrawable(context, startResId) else null
        val t = if (topResId != 0) AppCompatResources.getDrawable(context, topResId) else null
        val e = if (endResId != 0) AppCompatResources.getDrawable(context, endResId) else null
        val b = if (bottomResId != 0) AppCompatResources.getDrawable(context, bottomResId) else null
        setCompoundDrawablesRelativeWithIntrinsicBounds(s, t, e, b)
    }

}
