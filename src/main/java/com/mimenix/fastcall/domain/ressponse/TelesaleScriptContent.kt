package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * type "2" is a choice question with answer options, "3" an essay.
 */
class TelesaleScriptContent {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("content")
    var content: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("answer")
    var answer: List<String> = listOf()

    /**
     * Local state: whether the question has been answered, and which option is chosen (-1 none).
     */
    var check: Boolean = false
    val isCheck: Boolean
        get() = check
    var checkedPosition: Int = -1
}
