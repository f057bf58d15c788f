/*
 * Holds one campaign's full record from JSON, pairing its telesale script with the customer's
 * result for that script. Nested objects stay null when their keys are absent, while string fields
 * default to empty.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CampaignDetail {
    @Expose
    @SerializedName("call_status")
    var callStatus: String? = null

    @Expose
    @SerializedName("customer_telesale_script")
    var customerTelesaleScript: TelesaleScriptResult? = null

    @Expose
    @SerializedName("id")
    var id: Int? = null

    /**
     * Holds the nested script object, while telesaleScriptId below carries only its id as a
     * string.
     */
    @Expose
    @SerializedName("telesale_script")
    var telesaleScript: TelesaleScript? = null

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("phone")
    var phone: String = ""

    @Expose
    @SerializedName("agent")
    var agent: String = ""

    @Expose
    @SerializedName("manual_call_id")
    var manualCallId: String = ""

    @Expose
    @SerializedName("telesale_script_id")
    var telesaleScriptId: String = ""
}
