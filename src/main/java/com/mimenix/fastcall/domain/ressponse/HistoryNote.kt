/*
 * Wraps a Gson-parsed list of notes under the JSON key models.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HistoryNote {
    @Expose
    @SerializedName("models")
    var models: List<Note>? = null
}
