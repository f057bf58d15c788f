/*
 * Gson wrapper for a script: its list of questions, null when the key is missing.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TelesaleScript {
    @Expose
    @SerializedName("telesale_script_content")
    var telesaleScriptContent: List<TelesaleScriptContent>? = null
}
