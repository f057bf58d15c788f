/*
 * A custom toolbar view that inflates the content_toolbar layout into itself and exposes setters
 * for the title, colours, background, a left button, up to four right icon buttons and a right
 * text button. Child views are reached through Kotlin synthetic accessors, so the inflation in
 * init must run before any other method touches them. Each button has a click-listener setter plus
 * a getter that returns the button view itself. Badge counts appear only when positive.
 */
package com.mimenix.fastcall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import kotlinx.android.synthetic.main.content_toolbar.view.*

class AppToolbar(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyleAttr) {

    // Delegates with a null attribute set and style 0 so the view can be built from code or from
    // XML.
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    // Inflating with this as root attaches the layout's children directly under this
    // ConstraintLayout; the bottom divider starts shown.
    init {
        inflate(context, R.layout.content_toolbar, this)
        showDivider(true)
    }

    fun setCustomTitle(title: CharSequence) {
        view_toolbar_title.text = title
    }

    fun showStatusBar(isShow: Boolean) {
        viewStatusBar.isVisible = isShow
    }

    // color is a colour resource id, not an ARGB value; it is resolved through resources before
    // being applied.
    fun setTitleColor(color: Int = R.color.md_black_1000) {
        view_toolbar_title.setTextColor(resources.getColor(color))
    }

    fun getTitleView(): VectorSupportTextView {
        return view_toolbar_title
    }

    val returnCallView: VectorSupportTextView
        get() = tvReturnCall

    fun showDivider(isShow: Boolean) {
        view_divider_toolbar_bottom.isVisible = isShow
    }

    fun showLogo(isShow: Boolean) {
        view_logo_toolbar.isVisible = isShow
    }

    fun setBackgroundToolbarColor(color: Int = R.color.md_white_1000) {
        view_toolbar.setBackgroundColor(resources.getColor(color))
    }

    // Any drawable resource id is accepted, including a colour resource as the default shows; the
    // background image view is made visible on every call.
    fun setBackgroundToolbarDrawable(icon: Int = R.color.md_white_1000) {
        view_background_toolbar.setImageDrawable(AppCompatResources.getDrawable(context, icon))
        view_background_toolbar.isVisible = true
    }

    // Switching to text mode hides the first two icon buttons and shows view_option_end5; the
    // third and fourth icon buttons keep their current visibility.
    fun setRightButtonText(title: CharSequence, color: Int = R.color.md_white_1000) {
        view_text_right.text = title
        view_text_right.setTextColor(resources.getColor(color))
        view_option_end2.isVisible = false
        view_option_end.isVisible = false
        view_option_end5.isVisible = true
    }

    // Only view_option_end5 gets the listener, so this pairs with setRightButtonText rather than
    // the icon buttons.
    fun setRightButtonTextClickListener(listener: (View) -> Unit) {
        view_option_end5.setOnClickListener {
            listener(it)
        }
    }

    // Icon 0 hides the left button and clears both its image and listener, so after showing it
    // again setLeftButtonClickListener must be called again. For the badge, count 3 shows "3",
    // while 0 or any negative value hides it.
    fun leftButton(icon: Int = R.drawable.ic_left_arrow, count: Int = 0) {
        if (icon == 0) {
            view_option_left.isVisible = false
            view_toolbar_start.setOnClickListener(null)
            view_toolbar_start.setImageDrawable(null)
        } else {
            view_option_left.isVisible = true
            view_toolbar_start.setImageDrawable(AppCompatResources.getDrawable(context, icon))
        }
        if (count > 0) {
            tv_unread_count_left.isVisible = true
            tv_unread_count_left.text = count.toString()
        } else {
            tv_unread_count_left.isVisible = false
        }
    }

    fun setLeftButtonClickListener(listener: (View) -> Unit) {
        view_toolbar_start.setOnClickListener {
            listener(it)
        }
    }

    // Returns the left button view rather than a listener, so callers can style or reposition it.
    fun getLeftButtonClickListener(): View {
        return view_toolbar_start
    }

    fun setRightButtonClickListener(listener: (View) -> Unit) {
        view_option_end.setOnClickListener {
            listener(it)
        }
    }

    fun getRightButtonClickListener(): View {
        return view_option_end
    }

    fun setRight2ButtonClickListener(listener: (View) -> Unit) {
        view_option_end2.setOnClickListener {
            listener(it)
        }
    }

    fun getRight2ButtonClickListener(): View {
        return view_option_end2
    }

    fun setRight3ButtonClickListener(listener: (View) -> Unit) {
        view_option_end3.setOnClickListener {
            listener(it)
        }
    }

    fun getRight3ButtonClickListener(): View {
        return view_option_end3
    }

    fun setRight4ButtonClickListener(listener: (View) -> Unit) {
        view_option_end4.setOnClickListener {
            listener(it)
        }
    }

    fun getRight4ButtonClickListener(): View {
        return view_option_end4
    }

    // The container is made visible in both branches and the icon resource id is loaded through
    // Glide into view_toolbar_end; the badge follows the same rule as the left button, for example
    // count 12 shows "12".
    fun rightButton(icon: Int, count: Int = 0) {
        if (icon == 0) {
            view_option_end.isVisible = true
            view_option_end.setOnClickListener(null)
        } else {
            view_option_end.isVisible = true
        }
        Glide.with(context).load(icon).into(view_toolbar_end)
        if (count > 0) {
            tv_unread_count.isVisible = true
            tv_unread_count.text = count.toString()
        } else {
            tv_unread_count.isVisible = false
        }
    }

    // Same pattern as rightButton, applied to the second slot's container, image and badge.
    fun rightButton2(icon: Int, count: Int = 0) {
        if (icon == 0) {
            view_option_end2.isVisible = true
            view_option_end2.setOnClickListener(null)
        } else {
            view_option_end2.isVisible = true
        }
        Glide.with(context).load(icon).into(view_toolbar_end2)
        if (count > 0) {
            tv_unread_count2.isVisible = true
            tv_unread_count2.text = count.toString()
        } else {
            tv_unread_count2.isVisible = false
        }
    }

    // Same pattern as rightButton, applied to the third slot.
    fun rightButton3(icon: Int, count: Int = 0) {
        if (icon == 0) {
            view_option_end3.isVisible = true
            view_option_end3.setOnClickListener(null)
        } else {
            view_option_end3.isVisible = true
        }
        Glide.with(context).load(icon).into(view_toolbar_end3)
        if (count > 0) {
            tv_unread_count3.isVisible = true
            tv_unread_count3.text = count.toString()
        } else {
            tv_unread_count3.isVisible = false
        }
    }

    // Same pattern as rightButton, applied to the fourth slot.
    fun rightButton4(icon: Int, count: Int = 0) {
        if (icon == 0) {
            view_option_end4.isVisible = true
            view_option_end4.setOnClickListener(null)
        } else {
            view_option_end4.isVisible = true
        }
        Glide.with(context).load(icon).into(view_toolbar_end4)
        if (count > 0) {
            tv_unread_count4.isVisible = true
            tv_unread_count4.text = count.toString()
        } else {
            tv_unread_count4.isVisible = false
        }
    }

}
