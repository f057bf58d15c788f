/*
 * Integer codes for the sound mode: off, vibrate or on.
 */
package com.mimenix.fastcall.sdk.callback

object SoundStatus {
    const val SOUND_OFF = 0
    const val SOUND_VIBRATE = 1
    const val SOUND_ON = 2
}
