/*
 * Callback pair that reports each call's outcome with a numeric status.
 */
package com.mimenix.fastcall.domain

interface IResponse<T> {
    fun success(data: T?, message: String)
    fun failure(status: Int, message: String)
}
