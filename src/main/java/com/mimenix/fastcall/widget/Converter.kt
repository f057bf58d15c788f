/*
 * Declares a single-method conversion from type FROM to type TO.
 */
package com.mimenix.fastcall.widget

interface Converter<FROM, TO> {
    fun convert(from: FROM): TO
}
