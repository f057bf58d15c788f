/*
 * Models a contact as read by Gson, gathering identity fields with nested notes, services, tickets
 * and telesale script data in one record. The class is open so other types may extend it. Nested
 * objects and lists stay null when their keys are absent, while most scalar fields start as empty
 * strings and id starts at -1.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Contact {
    @Expose
    @SerializedName("account_id")
     var accountId: String? = null

    @Expose
    @SerializedName("customer_name")
     var customerName: String? = null

    @Expose
    @SerializedName("customer_telesale_script")
     var customerTelesaleScript: TelesaleScriptResult? = null

    @Expose
    @SerializedName("duration")
     var duration: Long? = null

    @Expose
    @SerializedName("note")
     var note: List<Note>? = null

    @Expose
    @SerializedName("parent_id")
     var parentId: String? = null

    @Expose
    @SerializedName("priority")
     var priority: Float? = null

    @Expose
    @SerializedName("services")
     var services: List<Services>? = null

    @Expose
    @SerializedName("telesale_script")
     var telesaleScript: TelesaleScript? = null

    @Expose
    @SerializedName("telesale_script_id")
     var telesaleScriptId: String? = null

    @Expose
    @SerializedName("ticket")
     var ticket: List<Tickets>? = null

    /**
     * Keeps -1 when the response carries no id key.
     */
    @Expose
    @SerializedName("id")
     var id: Int = -1

    /**
     * This key is camelCase numberPhone, unlike the snake_case keys around it, and is separate
     * from the phone key below.
     */
    @Expose
    @SerializedName("numberPhone")
     var numberPhone: String = ""

    @Expose
    @SerializedName("name")
     var name: String = ""

    @Expose
    @SerializedName("company")
     var company: String = ""

    @Expose
    @SerializedName("avatar")
     var avatar: String = ""

    @Expose
    @SerializedName("phone")
     var phone: String = ""

    /**
     * Declared nullable but defaulted to empty, so it reads empty when the key is absent and null
     * only when the JSON sends an explicit null; status below behaves the same.
     */
    @Expose
    @SerializedName("rank")
     var rank: String? = ""

    @Expose
    @SerializedName("status")
     var status: String? = ""

    @Expose
    @SerializedName("created_time")
     var createdTime: String = ""

    @Expose
    @SerializedName("enterprises_name")
     var enterprisesName: String = ""

    /**
     * The plural property name enterprisesId maps the singular key enterprise_id.
     */
    @Expose
    @SerializedName("enterprise_id")
     var enterprisesId: String = ""

    @Expose
    @SerializedName("parent_name")
     var parentName: String = ""
}
