/*
 * Declares an empty open base class that request types can extend.
 */
package com.mimenix.fastcall.domain.request

open class Request{
}
