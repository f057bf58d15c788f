/*
 * Holds one call record parsed by Gson from exposed, annotated keys. Every mapped property is
 * nullable, so absent keys read as null.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CallHistory  {
    @Expose
    @SerializedName("agent")
    var agent: String? = null

    @Expose
    @SerializedName("agent_name")
    var agentName: String? = null

    /**
     * Typed as Any, so Gson picks the runtime type from the JSON value itself, such as a String, a
     * Double or a map.
     */
    @Expose
    @SerializedName("answer_stamp")
    var answerStamp: Any? = null

    @Expose
    @SerializedName("customer")
    var customer: String? = null

    @Expose
    @SerializedName("hot_line")
    var hotLine: String? = null

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("time_end")
    var timeEnd: String? = null

    @Expose
    @SerializedName("time_ring")
    var timeRing: String? = null

    @Expose
    @SerializedName("time_start")
    var timeStart: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("uiid")
    var uiid: String? = null

    /**
     * Lacking Expose, these two fields are skipped when Gson excludes unannotated fields, and then
     * stay false and empty.
     */
    var isParent: Boolean = false
    var titleParent: String = ""
}
