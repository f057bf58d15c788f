/*
 * Describes a call-related file entry from JSON, covering caller, callee, start, duration and its
 * src value, all as nullable strings.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class File {
    @Expose
    @SerializedName("call_duration")
    var callDuration: String? = null

    @Expose
    @SerializedName("call_from")
    var callFrom: String? = null

    @Expose
    @SerializedName("call_start")
    var callStart: String? = null

    @Expose
    @SerializedName("call_to")
    var callTo: String? = null

    @Expose
    @SerializedName("src")
    var src: String? = null

    /**
     * The key uiid maps to a property spelled uiId.
     */
    @Expose
    @SerializedName("uiid")
    var uiId: String? = null
}
