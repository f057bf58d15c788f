package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The answer of save-hotline; the app reads nothing from it.
 */
class Hotline2
