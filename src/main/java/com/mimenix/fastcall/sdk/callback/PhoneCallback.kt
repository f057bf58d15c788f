/*
 * Base class of call-event hooks whose methods all default to doing nothing, so a subclass
 * overrides only the events it needs.
 */
package com.mimenix.fastcall.sdk.callback

import org.linphone.core.LinphoneCall

/**
 * Define callbacks for call events
 */
abstract class PhoneCallback {
    /**
     * This hook, callConnected and callEnd receive a nullable LinphoneCall, while outgoingInit and
     * callReleased take no argument.
     */
    open fun incomingCall(linphoneCall: LinphoneCall?) {}

    open fun outgoingInit() {}
    open fun callConnected(linphoneCall: LinphoneCall?) {}
    open fun callEnd(linphoneCall: LinphoneCall?) {}
    open fun callReleased() {}
    open fun error(error: String) {}
    open fun callId(callId: String?) {}
    open fun callPhoneNumber(phoneNumber: String?) {}
    open fun callDuration(duration: Long) {}
    open fun callTimeAnswer(time: String?) {}
    open fun callTimeRing(time: String?) {}
    open fun callTimeEnd(time: String?) {}
    open fun callStatus(status: Int) {}
}
