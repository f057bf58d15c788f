/*
 * Fixed base address; ApiService's relative paths resolve against it.
 */
package com.mimenix.fastcall.domain

class StaticBaseURL {
    companion object {
        const val BASE_URL = "https://api.backend.example/"
    }
}
