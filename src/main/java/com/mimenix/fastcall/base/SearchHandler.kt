/*
 * The same search callbacks as FilterHandler, without opening a filter.
 */
package com.mimenix.fastcall.base

interface SearchHandler {

    fun triggerSearch(key: String)

    fun searchReset()

    fun dismissSearch()
}
