/*
 * Holds an account record mapped by Gson, where each exposed property is filled from the JSON key
 * named in its SerializedName annotation. A property keeps its default when that key is absent, so
 * numbers read as 0 and text as empty.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Account {
    @Expose
    @SerializedName("account_id")
    var accountId = 0

    @Expose
    @SerializedName("cp_id")
    var cpId = 0

    @Expose
    @SerializedName("parent_id")
    var parentId = 0

    /**
     * The only nested object here; it stays null when the response has no sip_settings key.
     */
    @Expose
    @SerializedName("sip_settings")
     var sipSettings : Sip? = null

    @Expose
    @SerializedName("status")
    var status = 0

    @Expose
    @SerializedName("username")
    var username = ""

    @Expose
    @SerializedName("fullname")
    var fullname = ""

    @Expose
    @SerializedName("email")
    var email = ""

    @Expose
    @SerializedName("acc_type")
    var accType = ""

    @Expose
    @SerializedName("phone")
    var phone = ""

    @Expose
    @SerializedName("cp_name")
    var cpName = ""

    @Expose
    @SerializedName("token")
    var token = ""
}
