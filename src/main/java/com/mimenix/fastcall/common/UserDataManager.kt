/*
 * Keeps the signed-in user's session and profile in a private SharedPreferences file, and holds
 * the screen size read at startup. Each property reads from or writes to that file directly, with
 * no in-memory copy. init must run first, because every accessor uses the lateinit pref.
 * clearAccountInfo wipes the local profile and then the SDK's own account state.
 */
package com.mimenix.fastcall.common

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall

object UserDataManager {
    /**
     * Set only in init. Any property access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pref: SharedPreferences

    private const val PREF_NAME = "user_data_manager"

    private const val KEY_ACCESS_TOKEN = "access_token"
    /**
     * These strings are the names stored on the device. Changing one leaves values already saved
     * under the old name unreadable.
     */
    private const val KEY_USER_CPID = "user_cp"
    private const val KEY_SKIP_UPDATE = "skip_update"

    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_PHONE = "user_phone"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_USER_TYPE = "user_type"
    private const val KEY_USER_SIP = "user_sip"
    private const val KEY_USER_HASH = "user_hash"
    private const val KEY_USER_HOST = "user_host"
    private const val KEY_USER_HOTLINE = "user_hotline"
    private const val KEY_USER_DEVICE = "user_device"

    /**
     * Pixel size from context.resources.displayMetrics, set in init. It stays 0 until init runs
     * and is never persisted.
     */
    var displayWidth = 0
    var displayHeight = 0

    // User Data
    var accessToken: String
        get() {
            // The String getters return "" when the key is missing, so callers never receive null.
            return pref.getString(KEY_ACCESS_TOKEN, "") ?: ""
        }
        set(value) {
            // apply updates the in-memory map at once and writes to disk in the background, so the
            // next getter already sees the new value.
            pref.edit().putString(KEY_ACCESS_TOKEN, value).apply()
        }

    var skipUpdate: Boolean
        get() {
            return pref.getBoolean(KEY_SKIP_UPDATE, false)
        }
        set(value) {
            pref.edit().putBoolean(KEY_SKIP_UPDATE, value).apply()
        }

    /**
     * Returns -1 when nothing is stored, for example after deleteUserInfo has removed the key.
     */
    var currentUserId: Int
        get() {
            return pref.getInt(KEY_USER_ID, -1)
        }
        set(value) {
            pref.edit().putInt(KEY_USER_ID, value).apply()
        }

    var currentUserPhone: String
        get() {
            return pref.getString(KEY_USER_PHONE, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_PHONE, value).apply()
        }

    var currentUserName: String
        get() {
            return pref.getString(KEY_USER_NAME, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_NAME, value).apply()
        }
    var currentUserCP: Int
        get() {
            // The default here is 0, unlike the -1 default of currentUserId.
            return pref.getInt(KEY_USER_CPID, 0)
        }
        set(value) {
            pref.edit().putInt(KEY_USER_CPID, value).apply()
        }
    var currentUserType: String
        get() {
            return pref.getString(KEY_USER_TYPE, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_TYPE, value).apply()
        }
    var currentUserSip: String
        get() {
            return pref.getString(KEY_USER_SIP, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_SIP, value).apply()
        }

    var currentUserHash: String
        get() {
            return pref.getString(KEY_USER_HASH, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_HASH, value).apply()
        }

    var currentUserHost: String
        get() {
            return pref.getString(KEY_USER_HOST, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_HOST, value).apply()
        }
    var currentUserHotline: String
        get() {
            return pref.getString(KEY_USER_HOTLINE, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_HOTLINE, value).apply()
        }
    var currentUserDevice: String
        get() {
            return pref.getString(KEY_USER_DEVICE, "") ?: ""
        }
        set(value) {
            pref.edit().putString(KEY_USER_DEVICE, value).apply()
        }

    /**
     * MODE_PRIVATE limits the file to this app's uid. Repeated calls with the same name return the
     * same SharedPreferences instance.
     */
    private fun getPrefs(context: Context) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun init(context: Context) {
        pref = getPrefs(context)
        // skipUpdate is reset to false on every init and only holds until the next one.
        pref.edit {
            remove(KEY_SKIP_UPDATE)
        }
        val displayMetrics = context.resources.displayMetrics
        displayWidth = displayMetrics.widthPixels
        displayHeight = displayMetrics.heightPixels
    }

    /**
     * Removes every profile key but not KEY_SKIP_UPDATE. The androidx edit block collects all
     * removals and applies them together once.
     */
    private fun deleteUserInfo() {
        pref.edit {
            remove(KEY_ACCESS_TOKEN)
            remove(KEY_USER_ID)
            remove(KEY_USER_PHONE)
            remove(KEY_USER_NAME)
            remove(KEY_USER_CPID)
            remove(KEY_USER_DEVICE)
            remove(KEY_USER_TYPE)
            remove(KEY_USER_SIP)
            remove(KEY_USER_HASH)
            remove(KEY_USER_HOST)
            remove(KEY_USER_HOTLINE)
        }
    }

    /**
     * Clears Toolbox.mCall first, then the stored profile, then the SDK's account state.
     */
    fun clearAccountInfo() {
        Toolbox.mCall = null
        Log.e("12349 post55", "100 : UserDataManager" + Toolbox.mCall)
        deleteUserInfo()
        SDKFastCall.clearAccountInfo()

    }
}
