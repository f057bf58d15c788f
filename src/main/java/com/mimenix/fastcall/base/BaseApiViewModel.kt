/*
 * Open base view model holding two field-injected services, ApiService.Auth and ApiService.NoAuth;
 * reading either before injection throws.
 */
package com.mimenix.fastcall.base

import com.mimenix.fastcall.domain.ApiService
import javax.inject.Inject

open class BaseApiViewModel : BaseViewModel() {

    @Inject
    lateinit var authService: ApiService.Auth

    @Inject
    lateinit var noAuthService: ApiService.NoAuth

    companion object {
        private const val TAG = "BaseAppViewModel"
    }
}
