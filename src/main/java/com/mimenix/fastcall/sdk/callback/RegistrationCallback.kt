package com.mimenix.fastcall.sdk.callback

/**
 * Define callbacks for registration state change for
 * current account
 */
abstract class RegistrationCallback {
    // Do nothing
    open fun registrationOk() {}
    /**
     * These states also default to no-ops; override only those the caller reacts to.
     */
    open fun registrationNone() {}
    open fun registrationCleared() {}
    open fun registrationFailed() {}
    open fun registrationProgress() {}
}
