/*
 * Maps a campaign summary from JSON; callStatus is an Int here, whereas CampaignDetail reads the
 * same call_status key as a String.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class Campaign {
     @Expose
     @SerializedName("call_status")
     var callStatus: Int? = null

     @Expose
     @SerializedName("id")
     var id: Int? = null

     @Expose
     @SerializedName("name")
     var name: String = ""

     @Expose
     @SerializedName("phone")
     var phone: String = ""
 }
