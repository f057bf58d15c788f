package com.mimenix.fastcall.domain.ressponse

/**
 * The answer of save-hotline; the app reads nothing from it.
 */
class SavedHotline
