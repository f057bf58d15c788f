package com.mimenix.fastcall.domain.auth

import android.app.Application
import com.mimenix.fastcall.domain.ApiService
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401. The backend has no token refresh, so it gives up (null) and the 401 reaches the
 * caller, which logs the user out.
 */
class AppAuthenticator(private val application: Application) : Authenticator {
    private var authService: ApiService.Auth? = null

    fun setAuthService(authService: ApiService.Auth) {
        this.authService = authService
    }

    override fun authenticate(route: Route?, response: Response): Request? = null
}
