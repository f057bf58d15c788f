/*
 * Lets an implementer answer a back press with a Boolean from onBackPressConsumed.
 */
package com.mimenix.fastcall.base

interface BackpressConsumable {
    fun onBackPressConsumed(): Boolean
}
