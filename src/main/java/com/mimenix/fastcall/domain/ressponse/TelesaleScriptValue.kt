/*
 * Gson model pairing a script item's id with a value and a content, all nullable strings.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TelesaleScriptValue {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null

    @Expose
    @SerializedName("content")
    var content: String? = null
}
