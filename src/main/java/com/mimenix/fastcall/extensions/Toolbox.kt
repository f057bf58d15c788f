/*
 * A singleton of independent helpers for the app: it formats dates and relative-time labels,
 * checks and re-encodes shared images, Base64-encodes files, colors the system bars, finds the
 * device IP and id, hashes strings and validates phone numbers. Apart from the fields holding the
 * current call, call number and notification id, which any caller can read and overwrite, the
 * methods share no state and need no call order. getHash builds its input from getKeySecretEncrypt
 * and getKey. reEncodeBitmap copies its source to a temporary cache file and deletes it before
 * returning, even on failure.
 */
package com.mimenix.fastcall.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.OpenableColumns
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.text.format.Formatter
import android.util.Base64
import android.util.Base64OutputStream
import android.util.Log
import android.util.Patterns
import android.view.WindowManager
import com.google.common.hash.Hashing
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.math.BigInteger
import java.net.Inet4Address
import java.net.NetworkInterface
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt
import okhttp3.internal.and
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.linphone.core.LinphoneCall

object Toolbox {
    const val TAG = "Toolbox"
    /**
     * One Gson instance, exposed through gson below, so callers reuse the same configuration
     * instead of building their own.
     */
    private val   defaultGson: Gson = Gson()
    var mCall:LinphoneCall?=null
    var NOTIFICATION_ID:Int=0
    val LOCALE_VN = Locale("vi", "VN")
    /**
     * Display patterns use slashes and day-first order; the api patterns use year-first or dashed
     * order. All are fixed to the vi-VN locale so formatting does not follow the device locale.
     */
    val displayDateFormat = SimpleDateFormat("dd/MM/yyyy", LOCALE_VN)
    val displayDateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", LOCALE_VN)
    val displayTimeFirstDateFormat = SimpleDateFormat("HH:mm:ss dd/MM/yyyy", LOCALE_VN)
    val apiTimeFirstDateFormat = SimpleDateFormat("HH:mm:ss dd-MM-yyyy", LOCALE_VN)
    val displayDateBulletTimeFormat = SimpleDateFormat("dd/MM/yyyy '•' HH:mm:ss", LOCALE_VN)
    val displayTimeFormat = SimpleDateFormat("HH:mm:ss", LOCALE_VN)
    val apiDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", LOCALE_VN)
    val apiDashedDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LOCALE_VN)
    val gson: Gson = defaultGson
    var currentCallNumber: String = ""

    /**
     * Builds a new formatter on each call with the same pattern as displayTimeFirstDateFormat,
     * giving the current time as time then date.
     */
    fun getDateTimeCurrent(): String {

        val currentTime = Calendar.getInstance()
        val timeFormat = SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Toolbox.LOCALE_VN)
        return timeFormat.format(currentTime.time)
    }

    /**
     * Returns 14 digits with no separators (year, month, day, hour, minute, second), so strings of
     * the same length sort in time order.
     */
    fun getDateTimeCurrentCompact(): String {

        val currentTime = Calendar.getInstance()
        val timeFormat = SimpleDateFormat("yyyyMMddHHmmss", Toolbox.LOCALE_VN)
        return timeFormat.format(currentTime.time)
    }

    /**
     * Opens the system chooser for plain text. The intent gets no new-task flag, so the context is
     * expected to be an Activity.
     */
    fun shareText(context: Context, content: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT,content)
            type = "text/plain"
        }
        context.startActivity(Intent.createChooser(sendIntent, "Share"))
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a Vietnamese relative label. An empty input
     * gives an empty string.
     */
    fun displayTimeComment(createdAt: String): String {
        if (createdAt.isEmpty()) return ""
        val myLocale = Locale("vi")
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", myLocale)
        val today = format.format(Date())
        val cal_i = Calendar.getInstance()
        // This parse runs before the try, so a createdAt in another pattern throws ParseException
        // out of the method rather than being caught below.
        val date_i = format.parse(createdAt)
        val created_time = date_i.time
        cal_i.timeInMillis = created_time
        // Both the current time and the created time go through format and then parse, so both are
        // cut to whole seconds before they are subtracted.
        val timestamp = format.format(cal_i.time)
        var diff_time: Long = 0
        var time_result = "Vừa xong"
        try {
            val date = format.parse(today)
            val date2 = format.parse(timestamp)
            // The difference is absolute, so a created time in the future gets the same label as
            // one that far in the past.
            diff_time = Math.abs(date.time - date2.time)
            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24
            // Splits the difference into days, then hours, minutes and seconds of the remainder.
            // For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, so the label is
            // the one-day text.
            val elapsedDays = diff_time / daysInMilli
            diff_time %= daysInMilli
            val elapsedHours = diff_time / hoursInMilli
            diff_time %= hoursInMilli
            val elapsedMinutes = diff_time / minutesInMilli
            diff_time %= minutesInMilli
            val elapsedSeconds = diff_time / secondsInMilli
            diff_time %= secondsInMilli

            // Within the same day, hours take priority over minutes: 3 h 20 min gives "3 giờ
            // trước". A difference under one minute matches none of these branches and ends at the
            // "Vừa xong" assignment below.
            if (elapsedDays == 0L) {
                if (elapsedHours != 0L) {
                    time_result = "$elapsedHours giờ trước"
                    return time_result
                } else if (elapsedMinutes != 0L) {
                    time_result = "$elapsedMinutes phút trước"
                    return time_result
                } else if (elapsedSeconds < 0) {
                    time_result = "0 s"
                    return time_result
                } else if (elapsedDays > 0 && elapsedSeconds < 59) {
                    time_result = "Vừa xong"
                }
            } else if (elapsedDays <= 29) {
                time_result = "$elapsedDays ngày trước"
                return time_result
            } else if (30 <= elapsedDays && elapsedDays <= 58) {
                time_result = "1 tháng trước"
                return time_result
            } else if (59 <= elapsedDays && elapsedDays <= 87) {
                time_result = "2 tháng trước"
                return time_result
            } else if (88 <= elapsedDays && elapsedDays <= 116) {
                time_result = "3 tháng trước"
                return time_result
            } else if (117 <= elapsedDays && elapsedDays <= 145) {
                time_result = "4 tháng trước"
                return time_result
            } else if (146 <= elapsedDays && elapsedDays <= 174) {
                time_result = "5 tháng trước"
                return time_result
            } else if (175 <= elapsedDays && elapsedDays <= 203) {
                time_result = "6 tháng trước"
                return time_result
            } else if (204 <= elapsedDays && elapsedDays <= 232) {
                time_result = "7 tháng trước"
                return time_result
            } else if (233 <= elapsedDays && elapsedDays <= 261) {
                time_result = "8 tháng trước"
                return time_result
            } else if (262 <= elapsedDays && elapsedDays <= 290) {
                time_result = "9 tháng trước"
                return time_result
            } else if (291 <= elapsedDays && elapsedDays <= 319) {
                time_result = "10 tháng trước"
                return time_result
            } else if (320 <= elapsedDays && elapsedDays <= 348) {
                time_result = "11 tháng trước"
                return time_result
            } else if (349 <= elapsedDays && elapsedDays <= 360) {
                time_result = "12 tháng trước"
                return time_result
            } else if (361 <= elapsedDays && elapsedDays <= 720) {
                time_result = "1 năm trước"
                return time_result
            } else if (elapsedDays > 720) {
                val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = created_time
                return simpleDateFormat.format(calendar.time).toString() + ""
            }
            time_result = "Vừa xong"
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return time_result
    }

    /**
     * Returns true when the content at uri is larger than maxSize bytes. It reads SIZE from the
     * content resolver and otherwise falls back to the file length at the uri path.
     */
    fun exceedSize(context: Context, uri: Uri, maxSize: Long): Boolean {
        var fileName: String? = null
        var result = false

        context.contentResolver
            .query(uri, null, null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    if (cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > maxSize) {
                        result = true
                    }
                }
            }

        // The fallback runs when the query returned null, no row, or a null display name. It needs
        // uri.path to be non-null, and a missing file has length 0, which never exceeds a
        // non-negative maxSize.
        if (fileName == null) {
            // Content resolver didn't work, try to use file instead.
            val file = File(uri.path!!)
            if (file.length() > maxSize) {
                result = true
            }
        }

        return result
    }

    /**
     * Reads the image at sourceUri, downsamples it so its longer side lands near targetSize,
     * applies the EXIF orientation and writes it as JPEG at quality 85 to destinationUri.
     */
    fun reEncodeBitmap(context: Context, sourceUri: Uri, targetSize: Int, destinationUri: Uri) {
        Log.d(TAG, "reEncodeBitmap: source: $sourceUri")
        Log.d(TAG, "reEncodeBitmap: targetSize: $targetSize")
        Log.d(TAG, "reEncodeBitmap: destination: $destinationUri")

        var tempFile: File? = null
        // Every stream opened here is added to this list so the finally block closes it, whichever
        // step throws.
        val closeables: MutableList<Closeable> = mutableListOf()
        try {
            val inputStream: InputStream? = context.contentResolver.openInputStream(sourceUri)?.also { closeables.add(it) }
            // The source is copied to a file because decodeFile and ExifInterface both take a
            // path, and the image must be read several times.
            tempFile = File(context.cacheDir, UUID.randomUUID().toString())
            FileUtils.copyInputStreamToFile(inputStream!!, tempFile)

            val options = BitmapFactory.Options().also {
                it.inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight; it decodes
            // no pixels.
            BitmapFactory.decodeFile(tempFile.canonicalPath, options)
            Log.d(TAG, "reEncodeBitmap: size: ${options.outWidth} x ${options.outHeight}")

            val maxSize = max(options.outWidth, options.outHeight)
            if (maxSize > targetSize) {
                // Example: a 4000x3000 image with a target of 1024 gives 4000/1024 = 3.9, which
                // rounds to 4 and decodes to 1000x750. The decoder rounds non-powers of two down,
                // so 3 acts as 2.
                options.inSampleSize = (maxSize / targetSize.toFloat()).roundToInt()
                Log.d(TAG, "reEncodeBitmap: inSampleSize = ${options.inSampleSize}")
            }
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeFile(tempFile.canonicalPath, options)

            // Decoding drops the EXIF orientation, so read it here and apply it to the bitmap below.
            val exifInterface = ExifInterface(tempFile.canonicalPath)
            // The EXIF data has already been read by the ExifInterface constructor, so the file
            // can be deleted here. The finally block deletes it again in case an earlier step
            // threw.
            tempFile.delete()

            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            Log.d(TAG, "reEncodeBitmap: orientation = $orientation")
            val matrix = Matrix()
            // Normal and undefined orientations leave the identity matrix, so createBitmap copies
            // the image unchanged. The flip and transpose cases combine a rotation with a
            // horizontal mirror.
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_FLIP_HORIZONTAL")
                    matrix.setScale(-1f, 1f);
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_ROTATE_180")
                    matrix.setRotate(180f);
                }
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_FLIP_VERTICAL")
                    matrix.setRotate(180f);
                    matrix.postScale(-1f, 1f);
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_TRANSPOSE")
                    matrix.setRotate(90f);
                    matrix.postScale(-1f, 1f);
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_ROTATE_90")
                    matrix.setRotate(90f);
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_TRANSVERSE")
                    matrix.setRotate(-90f);
                    matrix.postScale(-1f, 1f);
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    Log.d(TAG, "reEncodeBitmap: orientation = ORIENTATION_ROTATE_270")
                    matrix.setRotate(-90f);
                }
            }
            // Passing true filters the pixels when the matrix rotates or mirrors the bitmap.
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // Write the downsized image to the destination.
            val outputStream = context.contentResolver.openOutputStream(destinationUri)?.also { closeables.add(it) }
            // compress writes to the stream, which is closed by the loop in finally.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream!!)
        } finally {
            closeables.forEach { closeable ->
                IOUtils.closeQuietly(closeable)
            }
            FileUtils.deleteQuietly(tempFile)
        }
    }
    /**
     * Reads the whole file into memory as Base64 text. Base64.DEFAULT breaks the output into lines
     * with newlines.
     */
    fun convertImageFileToBase64(imageFile: File): String {
        return FileInputStream(imageFile).use { inputStream ->
            ByteArrayOutputStream().use { outputStream ->
                // Closing the encoder writes its last block and padding, so the text is read after.
                Base64OutputStream(outputStream, Base64.DEFAULT).use { base64FilterStream ->
                    inputStream.copyTo(base64FilterStream)
                }
                // The ByteArrayOutputStream was closed along with the encoder, but closing it has
                // no effect, so its bytes can still be read. Base64 text is ASCII, so the default
                // charset decodes it unchanged.
                outputStream.toString()
            }
        }
    }
    /**
     * Makes the status and navigation bars transparent and lets the window draw behind them, so
     * the window background drawable shows through as the bar color.
     */
    fun setStatusBarGradiant(activity: Activity, drawableRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            val background = activity.resources.getDrawable(drawableRes)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
            window.navigationBarColor = activity.resources.getColor(android.R.color.transparent)
            window.setBackgroundDrawable(background)
        }
    }

    /**
     * color is a color resource id, not an ARGB value, because it is resolved with getColor.
     */
    fun setColorStatusBar(activity: Activity, color:Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity.resources.getColor(color)
            window.navigationBarColor = activity.resources.getColor(color)
        }
    }
    fun getIpAddress(context: Context): String {
        var ipAddr = ""
        try {
          val  wifiInfo=(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
            // formatIpAddress turns the int address from WifiInfo into dotted form.
            ipAddr = Formatter.formatIpAddress(wifiInfo.ipAddress)
        } catch (ex: java.lang.Exception) {
        }
        // The interface scan runs when the Wi-Fi lookup threw, produced an empty string or gave
        // 0.0.0.0 (no Wi-Fi connection, e.g. on mobile data or Ethernet).
        if (ipAddr.isEmpty() || ipAddr == "0.0.0.0") {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    val addrs = networkInterface.inetAddresses
                    while (addrs.hasMoreElements()) {
                        val inetAddress = addrs.nextElement()
                        // Only non-loopback IPv4 addresses are taken. The break leaves just the
                        // address loop, so the scan moves on to later interfaces, and the last
                        // interface with a match sets the result.
                        if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                            val ip = inetAddress.getHostAddress()
                            if (ip.length > 0) {
                                ipAddr = ip
                                break
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        }
        if (ipAddr.isEmpty())
            ipAddr = "127.0.0.1"
        return ipAddr
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or null if the platform has no MD5.
     */
    fun getMd5Hash(input: String): String? {
        try {
            val md = MessageDigest.getInstance("MD5")
            val messageDigest = md.digest(input.toByteArray())
            // Signum 1 keeps the number positive, so the output has no minus sign. toString drops
            // leading zeros: a digest starting with byte 0x0a gives 31 characters until it is
            // padded.
            val hashText = BigInteger(1, messageDigest).toString(16)
            // Add preceding 0s to make it 32 characters long
            return hashText.padStart(32, '0')
        } catch (e: NoSuchAlgorithmException) {
            Log.e("MD5", e.localizedMessage)
        }
        return null
    }


    /**
     * Falls back from ANDROID_ID to the build serial, then to the build display string, taking the
     * first one that is neither null nor empty.
     */
    fun getDeviceId(context: Context): String? {
        var id: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (id.isNullOrEmpty()) {
            id = Build.SERIAL
        }
        if (id.isNullOrEmpty()) {
            id = Build.DISPLAY
        }
        return id
    }

    /**
     * Hashes the secret, a hyphen and the key with SHA-256 into 64 lowercase hex characters. Below
     * API 19 it returns an empty string.
     */
    fun getHash(): String {
        val content = Toolbox.getKeySecretEncrypt() + "-" + Toolbox.getKey()
        if (Build.VERSION.SDK_INT >= 19) {
            return Hashing.sha256()
                .hashString(content, StandardCharsets.UTF_8).toString()
        } else {
            return ""
        }
    }

    /**
     * Hex of the character code with no padding, e.g. 'A' gives "41".
     */
    fun toHexStr(c: Char): String {
        return Integer.toHexString(c.code)
    }

    /**
     * Negative values come out in two's complement, e.g. -1 gives "ffffffff".
     */
    fun toHexStr(c: Int): String {
        return Integer.toHexString(c)
    }

    private fun bytesToHex(bytes: ByteArray): String {
        val hexString = StringBuffer()
        for (b in bytes) {
            // Adding 0x100 always yields three hex digits, and dropping the first keeps two
            // zero-padded ones: 0x0A becomes "10a" and then "0a".
            val hex = Integer.toString((b and 0xFF) + 0x100, 16)
            hexString.append(hex.substring(1))
        }
        return hexString.toString()
    }
    /**
     * True only when the trimmed text is not empty, the untrimmed length is at least 10, and the
     * whole string matches Patterns.PHONE. For example, "0901234567" passes and "12345" fails the
     * length check.
     */
    fun isValidPhoneNumber(phone: String): Boolean {
        return !(!(phone.trim { it <= ' ' }).isNotEmpty() || phone.length < 10 ) && Patterns.PHONE.matcher(phone).matches()
    }
    fun isGlobalPhoneNumber(phone: String):Boolean{
        return PhoneNumberUtils.isGlobalPhoneNumber(phone)
    }
    fun getKey(): String {
        return "YOUR_KEY"
    }
    fun getKeySecretEncrypt():String{
        return "YOUR_SECRET_KEY"
    }

}
