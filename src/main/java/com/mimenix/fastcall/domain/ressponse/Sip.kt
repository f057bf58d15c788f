/*
 * Holds one SIP entry parsed by Gson from a JSON response: each field is bound to the snake_case
 * key named in its @SerializedName, and every field is nullable with a null default, so any key
 * missing from the JSON leaves its field null.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Sip {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("contact")
    @Expose
    var contact: String? = null

    @SerializedName("sip_ip")
    @Expose
    var sipIp: String? = null

    /**
     * The port and the delay, limit and wrap-up values are stored as strings, so callers must
     * parse them before using them as numbers.
     */
    @SerializedName("sip_port")
    @Expose
    var sipPort: String? = null

    @SerializedName("hash")
    @Expose
    var hash: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("state")
    @Expose
    var state: Int? = null

    @SerializedName("status_sip")
    @Expose
    var statusSip: String? = null

    @SerializedName("max_no_answer")
    @Expose
    var maxNoAnswer: String? = null

    @SerializedName("busy_delay_time")
    @Expose
    var busyDelayTime: String? = null

    @SerializedName("reject_delay_time")
    @Expose
    var rejectDelayTime: String? = null

    @SerializedName("no_answer_delay_time")
    @Expose
    var noAnswerDelayTime: String? = null

    @SerializedName("wrap_up_time")
    @Expose
    var wrapUpTime: String? = null

}
