/*
 * Maps an agent entry from JSON. Unlike Account, accountId is a nullable String here, so a missing
 * account_id leaves null rather than 0.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Agent {
    @Expose
    @SerializedName("account_id")
    var accountId: String? = null

    @Expose
    @SerializedName("username")
    var username = ""

    @Expose
    @SerializedName("phone")
    var phone = ""

    @Expose
    @SerializedName("email")
    var email = ""

    @Expose
    @SerializedName("acc_type")
    var accType = ""
}
