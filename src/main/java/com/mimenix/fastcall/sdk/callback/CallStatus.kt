/*
 * Integer codes for call states: ringing, ringing out, answered, hung up, busy.
 */
package com.mimenix.fastcall.sdk.callback

object CallStatus {
    const val RING = 0
    const val RING_OUT = 1
    const val ANSWER = 2
    const val HANGUP = 3
    const val BUSY = 4
}
