/*
 * Gson model of a ticket with its customer, agent and support-channel details. Every field is a
 * nullable string, ids and times included, so callers parse them themselves. The class is open for
 * subclassing.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * reason: "1" outgoing, "2" incoming, "4" missed; status "0".."3".
 */
open class Tickets {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("customer_id")
    var customerId: String? = null

    @Expose
    @SerializedName("customer_name")
    var customerName: String? = null

    @Expose
    @SerializedName("customer_phone")
    var customerPhone: String? = null

    @Expose
    @SerializedName("agent_username")
    var agentUsername: String? = null

    @Expose
    @SerializedName("agent_name")
    var agentName: String? = null

    @Expose
    @SerializedName("account_id")
    var accountId: String? = null

    @Expose
    @SerializedName("reason")
    var reason: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("priority")
    var priority: String? = null

    /**
     * Times arrive as strings and are not parsed here.
     */
    @Expose
    @SerializedName("created_time")
    var createdTime: String? = null

    @Expose
    @SerializedName("updated_time")
    var updatedTime: String? = null

    /**
     * Gson matches this key literally, so it must stay exactly as the backend writes it; it is a
     * separate key from support_channel_name below.
     */
    @Expose
    @SerializedName("support_chanel")
    var supportChanel: String? = null

    @Expose
    @SerializedName("support_channel_name")
    var supportChannelName: String? = null
}
