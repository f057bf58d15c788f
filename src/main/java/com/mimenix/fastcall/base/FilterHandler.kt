/*
 * Callbacks for search, reset, filter opening and dismissing the search.
 */
package com.mimenix.fastcall.base

interface FilterHandler {
    fun triggerSearch(key: String)

    fun searchReset()

    fun openFilter()

    fun dismissSearch()
}
