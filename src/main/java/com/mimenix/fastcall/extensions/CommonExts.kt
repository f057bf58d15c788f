/*
 * Extension helpers used across the app: date and time strings are reparsed through the Toolbox
 * formats, numbers become Vietnamese duration, money and clock text, and views get keyboard, span
 * and text-change helpers. Each date, time and phone converter catches any exception and returns
 * its input unchanged, so callers never handle a parse failure. The span helpers work in pairs: a
 * TextView wrapper builds a SpannableString through its CharSequence counterpart and then installs
 * LinkMovementMethod. The functions keep no state of their own beyond the Toolbox formats and the
 * Const emoji set they read.
 */
package com.mimenix.fastcall.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mimenix.fastcall.R
import com.mimenix.fastcall.common.Const

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.io.PrintWriter
import java.io.StringWriter
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

/**
 * Captures what printStackTrace would print, including any cause chain, as a string instead of
 * writing it to stderr.
 */
fun Throwable.showStackTrace(): String {
    val writer = StringWriter()
    printStackTrace(PrintWriter(writer))
    return writer.toString()
}

/**
 * On API 23 and later the theme-aware getColor is used; older devices only have the
 * single-argument form.
 */
fun @receiver:ColorRes Int.asColor(context: Context): Int {
    return if (Build.VERSION.SDK_INT >= 23) {
        context.resources.getColor(this, context.theme)
    } else {
        context.resources.getColor(this)
    }
}

/**
 * Parses with one Toolbox format and formats with another; any parse or format failure returns the
 * raw string, so bad input is shown as-is rather than crashing.
 */
fun String.asDate(): String {
    try {
        val date = Toolbox.apiDashedDateFormat.parse(this)
        return Toolbox.displayDateFormat.format(date)
    } catch (e: Exception) {
        return this
    }
}

/**
 * Same input format as asDate, but output uses the bullet date-and-time display format.
 */
fun String.asDateBulletTime(): String {
    try {
        val date = Toolbox.apiDashedDateFormat.parse(this)
        return Toolbox.displayDateBulletTimeFormat.format(date)
    } catch (e: Exception) {
        return this
    }
}

/**
 * Uses the time-first input format rather than the dashed one, so the two date helpers are not
 * interchangeable for the same input string.
 */
fun String.asDateFromTimeFirst(): String {
    try {
        val date = Toolbox.apiTimeFirstDateFormat.parse(this)
        return Toolbox.displayDateFormat.format(date)
    } catch (e: Exception) {
        return this
    }
}

/**
 * Shares asDateFromTimeFirst's input format and keeps only the time part on output.
 */
fun String.asTime(): String {
    try {
        val date = Toolbox.apiTimeFirstDateFormat.parse(this)
        return Toolbox.displayTimeFormat.format(date)
    } catch (e: Exception) {
        return this
    }
}

fun String.asDateTime(): String {
    try {
        val date = Toolbox.apiDateFormat.parse(this)
        return Toolbox.displayDateTimeFormat.format(date)
    } catch (e: Exception) {
        return this
    }
}

/**
 * The receiver is whole seconds since the epoch; Date takes milliseconds, hence the multiply by
 * 1000.
 */
fun String.asConvertUnixtime() : String {
    try {
        // Non-numeric text throws here and falls through to returning the input.
        val unixSeconds = this.toLong()
        val unixMillis = unixSeconds * 1000
        val date = Date(unixMillis)

        return Toolbox.displayDateTimeFormat.format(date)
    } catch (e:Exception) {
        return this
    }
}

/**
 * Numbers without a country code are read as Vietnamese because of the "VN" default region; valid
 * ones come back in E.164 form with a leading + and country code, and invalid or unparseable ones
 * come back untouched.
 */
fun String.asPhone(): String {
    val phoneUtil = PhoneNumberUtil.getInstance()
    return try {
        phoneUtil.parse(this, "VN").let {
            if (phoneUtil.isValidNumber(it)) {
                phoneUtil.format(it, PhoneNumberUtil.PhoneNumberFormat.E164)
            } else {
                this
            }
        }
    } catch (ex: Exception) {
        this
    }
}

/**
 * The receiver is unused. Hours become seconds, then each pass peels off one unit (60 seconds,
 * 60 minutes, 24 hours), last slot first. Example: 1.5 gives 5400 s, which is "1 giờ 30 phút "
 * with a trailing space, and 30 gives "1 ngày 6 giờ ". Zero units are skipped, and all-zero gives
 * "0".
 */
fun String.asNumber(hour: Double): String {
    var seconds = hour * 60.0 * 60.0
    val result = IntArray(4)
    // The days slot uses Double.MAX_VALUE as its radix so it never wraps; every remaining whole
    // day lands there.
    val radix = doubleArrayOf(Double.MAX_VALUE, 24.0, 60.0, 60.0)
    var i = result.size

    while (i > 0) {
        i--
        result[i] = (seconds % radix[i]).toInt()
        seconds /= radix[i]
    }

    val sb = StringBuilder()

    if (result[0] > 0) {
        sb.append(result[0])
        sb.append(" ngày ")
    }

    if (result[1] > 0) {
        sb.append(result[1])
        sb.append(" giờ ")
    }

    if (result[2] > 0) {
        sb.append(result[2])
        sb.append(" phút ")
    }

    if (result[3] > 0) {
        sb.append(result[3])
        sb.append(" giây ")
    }

    return when (sb.isEmpty()) {
        true -> "0"
        else -> sb.toString()
    }
}

fun Long.asNumber() : String {
    // The receiver is in seconds; whole minutes split into days, hours of the day and minutes.
    var minutes = this / 60
    val result = IntArray(3)
    // Long.MAX_VALUE for the first slot keeps all remaining days there. Example: 90061 gives 1501
    // minutes, then 1 minute, 1 hour and 1 day, so "1 ngày 1 giờ 1 phút". Leftover seconds are
    // dropped, so anything under 60 yields "0".
    val radix = longArrayOf(Long.MAX_VALUE, 24, 60)
    var i = result.size

    while (i > 0) {
        i--
        result[i] = (minutes % radix[i]).toInt()
        minutes /= radix[i]
    }

    val sb = StringBuilder()

    if (result[0] > 0) {
        sb.append(result[0])
        sb.append(" ngày ")
    }

    if (result[1] > 0) {
        sb.append(result[1])
        sb.append(" giờ ")
    }

    if (result[2] > 0) {
        sb.append(result[2])
        // Unlike the Double version, the last unit has no trailing space.
        sb.append(" phút")
    }

    return when (sb.isEmpty()) {
        true -> "0"
        else -> sb.toString()
    }
}

// True if every character is a digit, a Latin letter, a space or an accepted Vietnamese letter
fun String.checkRegexLettersNumberOnly() : Boolean {
    var checkSpecial = true
    for ( value in this) {
        // Lowercasing first lets uppercase Vietnamese letters match their lowercase entries. An
        // empty string passes, since the loop never runs.
        val ch = Character.toLowerCase(value)
        if (!(ch >= '0' && ch <= '9' ||
                        ch >= 'a' && ch <= 'z' ||
                        ch >= 'A' && ch <= 'Z' || ch == ' ' || ch == 'á' || ch == 'ă' || ch == 'â' || ch == 'à' || ch == 'ạ' || ch == 'ã' ||
                        ch == 'ắ' || ch == 'ằ' || ch == 'ặ' || ch == 'ẵ' ||
                        ch == 'ầ' || ch == 'ấ' || ch == 'ậ' || ch == 'ẫ' || ch == 'đ' ||
                        ch == 'e' || ch == 'é' || ch == 'è' || ch == 'ẽ' || ch == 'ê' ||
                        ch == 'ề' || ch == 'ế' || ch == 'ệ' || ch == 'ễ' || ch == 'ỡ' ||
                        ch == 'ủ' || ch == 'ẹ' || ch == 'u' || ch == 'ù' || ch == 'ú' ||
                        ch == 'ụ' || ch == 'ũ' || ch == 'ư' || ch == 'ừ' || ch == 'ứ' ||
                        ch == 'ự' || ch == 'ữ' || ch == 'o' || ch == 'ó' || ch == 'ò' ||
                        ch == 'õ' || ch == 'ọ' || ch == 'ô' || ch == 'ồ' || ch == 'ố' ||
                        ch == 'ỗ' || ch == 'ộ' || ch == 'i' || ch == 'ì' || ch == 'ĩ' ||
                        ch == 'ị' || ch == 'í' || ch == 'y' || ch == 'ý' || ch == 'ỹ' ||
                        ch == 'ỳ' || ch == 'ỵ' || ch == 'ơ' || ch == 'ờ' || ch == 'ớ' || ch == 'ợ' ||
                        ch == 'ả' || ch == 'ẳ' || ch == 'ẩ' || ch == 'ẻ' || ch == 'ể' || ch == 'ỉ' ||
                        ch == 'ỏ' || ch == 'ổ' || ch == 'ở' || ch == 'ử' || ch == 'ỷ'
                        )) {
            checkSpecial = false
            break
        }
    }

    return checkSpecial
}

fun String.checkEmoji() : Boolean {
    var checkSpecial = false
    var i = 0
    // Counting code points rather than chars keeps a surrogate-pair emoji as one lookup value
    // instead of two halves.
    val length = this.codePointCount(0, this.length)
    while (i < length) {
        // Converts the code-point index i into the char offset that codePointAt needs.
        val offset =this.offsetByCodePoints(0, i)
        // Returns true at the first code point whose hex form is in the emoji set; an empty string
        // returns false.
        if (Const.EMOJI_HASH_SET.contains(Toolbox.toHexStr(this.codePointAt(offset)))) {
            checkSpecial  = true
            break
        }
        i++
    }
    return checkSpecial
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so the view must be attached for the keyboard to be hidden.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Emits the full text after each edit. A PublishSubject gives subscribers only changes made after
 * they subscribe, not the current text, and the watcher stays attached for the EditText's
 * lifetime.
 */
fun EditText.observable(): Observable<String> {
    val subject = PublishSubject.create<String>()
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            subject.onNext(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    return subject
}

fun String.asHtml() : Spanned
{
    return if (Build.VERSION.SDK_INT >= 24) {
        // FROM_HTML_MODE_LEGACY matches how the older single-argument fromHtml lays out block
        // elements.
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

/**
 * The integer instance for the vi locale groups thousands with dots, so 1500000 becomes "1.500.000
 * VNĐ".
 */
fun Long.asMoney(): String = NumberFormat.getIntegerInstance(Locale("vi")).format(this) + " VNĐ"

/**
 * Any fraction is rounded away by the integer formatter before the currency suffix is added.
 */
fun Double.asMoney(): String = NumberFormat.getIntegerInstance(Locale("vi")).format(this) + " VNĐ"

fun TextView.setPhone(phone: CharSequence, phoneNumber: String) {
    // The length check keeps the span's end inside the text; shorter text is shown without a link.
    if (phone.length >= phoneNumber.length){
        this.text = phone.setPhone(phoneNumber)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        this.movementMethod = LinkMovementMethod.getInstance()
    } else {
        this.text = phone
    }
}

fun CharSequence.setPhone(phoneNumber: String): CharSequence {
    val cs = SpannableString(this)
    if (cs.isNotEmpty() && phoneNumber.isNotEmpty()) {
        // The span starts at the number's position only when it is found past index 0; when it is
        // at the start or absent, the span starts at 0. Example: "Gọi 19001234" with "19001234"
        // gives start 4 and end 12.
        val start = if (this.indexOf(phoneNumber.substring(0)) > 0) this.indexOf(phoneNumber.substring(0)) else 0
        // Callers must keep phoneNumber no longer than the text, as TextView.setPhone checks, or
        // the span end falls outside it.
        val end = start + phoneNumber.length
        cs.setSpan(ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cs.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cs.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                view.context.startActivity(intent)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return cs
}

fun TextView.setUnderLine(context: Context, s: CharSequence){
    // Passing the whole text as s makes the styled range cover all of it.
    this.text = s.asUnderLine(context, s.toString())
    this.movementMethod = LinkMovementMethod.getInstance()
}

fun CharSequence.asUnderLine(context: Context, s: String): CharSequence {
    val cs = SpannableString(this)
    if (cs.isNotEmpty() && s.isNotEmpty()) {
        val start =  0
        // The styled range always starts at 0 and spans s.length chars, so s must not be longer
        // than the receiver.
        val end = start + s.length
        cs.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.md_deep_orange_500)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cs.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return cs
}

/**
 * Truncates toward zero, so fractional pixels are lost.
 */
fun Int.dpToPx(ctx: Context): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), ctx.resources.displayMetrics)
        .toInt()

/**
 * 160 dpi is Android's baseline density, where one dp equals one pixel.
 */
fun Int.pxToDp(ctx: Context): Float = this / (ctx.resources.displayMetrics.densityDpi / 160f)

fun View.showSoftKeyboard() {
    // The keyboard is only requested when this view actually takes focus.
    if (this.requestFocus()) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun Long.asLongToTime() : String {
    // The receiver is in milliseconds. Hours wrap at 24, so 90,000,000 ms (25 h) shows as
    // "01:00:00", and zero hours drop the hour field, giving "mm:ss".
    val second = this / 1000
    val sec = second.toInt() % 60
    val min = (((second / 60) % 60)).toInt()
    val hour = (second / 3600).toInt() % 24
    val r_sec : String = if (sec.toString().length < 2) "0$sec" else sec.toString()
    val r_min : String = if (min.toString().length < 2) "0$min" else min.toString()
    val r_hour : String = if (hour.toString().length < 2) "0$hour" else hour.toString()

    return when (r_hour.toInt()) {
        0 -> "$r_min:$r_sec"
        else -> "$r_hour:$r_min:$r_sec"
    }
}

/**
 * The receiver is in seconds, and hours are not wrapped: 3725 gives "01:02:05" and 59 gives
 * "00:59".
 */
fun Long.asLongSecondToTime() : String {
    val second = this
    val sec = (second % 60)
    val min = ((second / 60) % 60)
    val hour = (second / 3600)
    val r_sec : String = if (sec.toString().length < 2) "0$sec" else sec.toString()
    val r_min : String = if (min.toString().length < 2) "0$min" else min.toString()
    val r_hour : String = if (hour.toString().length < 2) "0$hour" else hour.toString()

    return when (r_hour.toInt()) {
        0 -> "$r_min:$r_sec"
        else -> "$r_hour:$r_min:$r_sec"
    }
}
