/*
 * Gson model of a hotline entry in which every field is a nullable string; hotLine is read-only in
 * Kotlin, yet Gson still sets it through reflection when parsing.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Hotline {
    @Expose
    @SerializedName("hot_line_id")
    var hotLineId: String? = null

    @Expose
    @SerializedName("hot_line")
    val hotLine: String? = null

    @Expose
    @SerializedName("partner_name")
    var partnerName: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null
}
