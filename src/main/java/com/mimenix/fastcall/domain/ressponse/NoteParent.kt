/*
 * Wraps notes under models together with a totalItems count kept as a string.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NoteParent {
    @Expose
    @SerializedName("models")
    var models: List<Note>? = null

    @Expose
    @SerializedName("totalItems")
    var totalItems: String? = null
}
