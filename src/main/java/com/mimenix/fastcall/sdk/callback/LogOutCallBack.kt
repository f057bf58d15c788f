package com.mimenix.fastcall.sdk.callback

/**
 * Define callbacks for logout results
 */
abstract class LogOutCallBack {
    /**
     * Both hooks default to no-ops, so subclasses override only what they need.
     */
    open fun logoutSuccess() {}
    open fun logoutFailed() {}
}
