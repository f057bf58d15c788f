/*
 * The three playback states that PlayAudioManager moves between.
 */
package com.mimenix.fastcall.common

enum class StatusPlay {
    RUNNING, PAUSE, STOP
}
