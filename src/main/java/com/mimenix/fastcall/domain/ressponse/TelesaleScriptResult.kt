/*
 * Carries telesale script entries split by input kind, read from the "text" and "radio" JSON
 * arrays, each left null when absent.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TelesaleScriptResult {

    @SerializedName("text")
    @Expose
    var text: List<TelesaleScriptValue>? = null

    @SerializedName("radio")
    @Expose
    var radio : List<TelesaleScriptValue>? = null

}
