/*
 * Gson model of a note: its text, its creation time as a string and an optional attached File
 * object; absent keys stay null.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Note {
    @Expose
    @SerializedName("content")
    var content: String? = null

    @Expose
    @SerializedName("created_time")
    var createdTime: String? = null

    @Expose
    @SerializedName("file")
    var file: File? = null
}
