/*
 * Builds the app's HTTP stack for Dagger as singletons: one disk cache, named interceptors, an
 * authenticator, two OkHttp clients, two Retrofit instances and the two ApiService interfaces made
 * from them. Requests flow from a service through its Retrofit instance into an OkHttp client and
 * then through that client's interceptors. Only the authenticated client adds the bearer token,
 * which it reads from UserDataManager on every request, and it runs its enqueued calls one at a
 * time. Once the Auth service exists, it is handed back to the AppAuthenticator that both clients
 * share.
 */
package com.mimenix.fastcall.app

import android.app.Application

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.mimenix.fastcall.BuildConfig
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ApiService
import com.mimenix.fastcall.domain.auth.AppAuthenticator

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Authenticator
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class ApiModule {
    companion object {
        /**
         * Counted in seconds; both clients use it for their connect and read timeouts.
         */
        const val TIME_OUT = 30L
        /**
         * This is only a default: both Retrofit builders use the "fastcall.backend" system
         * property when it is set.
         */
        const val BASE_URL = "https://api.service.example/"
    }

    @Provides
    @Singleton
    fun provideOkHttpCache(application: Application): Cache {
        val cacheSize = 10 * 1024 * 1024    // 10 MiB
        // Lives in the app's cache directory; as a singleton it is shared by both clients.
        return Cache(application.cacheDir, cacheSize.toLong())
    }

    @Singleton
    @Provides
    @Named(value = "log")
    fun provideLoggingInterceptor(): Interceptor {
        val logging = HttpLoggingInterceptor()
        // Only a debug build logs headers and bodies (passwords and tokens among them); a release
        // build logs nothing.
        logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // This keeps the bearer token out of the debug log output.
        logging.redactHeader("Authorization")
        return logging
    }

    @Singleton
    @Provides
    @Named(value = "minute_cache")
    fun provideCacheInterceptor(): Interceptor {
        // Replaces any Cache-Control the request carried with max-age of 30 seconds, so a cached
        // response up to 30 seconds old may be served.
        return Interceptor { chain ->
            val request: Request = chain.request()
            chain.proceed(
                request.newBuilder()
                    .cacheControl(
                        CacheControl.Builder()
                            .maxAge(30, TimeUnit.SECONDS)
                            .build()
                    )
                    .build()
            )
        }
    }

    @Singleton
    @Provides
    @Named(value = "header")
    fun provideHeaderInterceptor(): Interceptor {
        // Rebuilds the request with its own method and body and adds no header.
        return Interceptor { chain ->
            val request: Request = chain.request()
            chain.proceed(
                request.newBuilder()
                    .method(request.method, request.body)
                    .build()
            )
        }
    }

    @Singleton
    @Provides
    @Named(value = "auth_header")
    fun provideAuthHeaderInterceptor(): Interceptor {
        // The token is read at call time, so a token stored after login or refresh applies to the
        // next request without rebuilding the client; header() replaces any Authorization header
        // already present.
        return Interceptor { chain ->
            val request: Request = chain.request()
            chain.proceed(
                request.newBuilder()
                    .header("Authorization", "Bearer ${UserDataManager.accessToken}")
                    .method(request.method, request.body)
                    .build()
            )
        }
    }

    @Singleton
    @Provides
    @Named(value = "auth")
    fun provideAuthenticator(
        application: Application
    ): Authenticator {
        // As a singleton this one instance serves both clients and also receives the Auth service
        // in provideAuthService.
        return AppAuthenticator(application)
    }

    @Singleton
    @Provides
    @Named(value = "okhttp_noauth_authenticator")
    fun provideNoAuthOkHttpClient(
        @Named("auth") auth: Authenticator,
        cache: Cache,
        @Named("log") logger: Interceptor,
        @Named("header") header: Interceptor
    ): OkHttpClient {
        // Application interceptors run in the order added, so the logger sees the request after
        // header has rebuilt it; Stetho, as a network interceptor, sees it after OkHttp adds its
        // own headers.
        val builder = OkHttpClient.Builder()
        builder.cache(cache)
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .authenticator(auth)
            .addInterceptor(header)
            .addInterceptor(logger)
            .addNetworkInterceptor(StethoInterceptor())
        return builder.build()
    }

    @Singleton
    @Provides
    @Named(value = "okhttp_auth_authenticator")
    fun provideAuthOkHttpClient(
        @Named("auth") auth: Authenticator,
        cache: Cache,
        @Named("log") logger: Interceptor,
        @Named("header") header: Interceptor,
        @Named("auth_header") authHeader: Interceptor
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val dispatcher = Dispatcher()
        // With a limit of 1, calls enqueued on this client wait until the one in flight finishes.
        dispatcher.maxRequests = 1
        builder.cache(cache)
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .authenticator(auth)
            .addInterceptor(authHeader)
            .addInterceptor(header)
            .addInterceptor(logger)
            .addNetworkInterceptor(StethoInterceptor())
            .dispatcher(dispatcher)
        return builder.build()
    }

    @Singleton
    @Provides
    @Named("retrofit_authenticator")
    fun provideRetrofit(@Named("okhttp_auth_authenticator") okHttpClient: OkHttpClient): Retrofit {
        val builder = Retrofit.Builder()
        // The RxJava2 adapter lets ApiService methods return Rx types, and Gson converts request
        // and response bodies; Retrofit rejects a base URL that does not end in "/".
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(System.getProperty("fastcall.backend", BASE_URL))
            .client(okHttpClient)
        return builder.build()
    }

    @Singleton
    @Provides
    @Named(value = "retrofit_no_authenticator")
    fun provideRetrofitNoAuth(@Named("okhttp_noauth_authenticator") okHttpClient: OkHttpClient): Retrofit {
        val builder = Retrofit.Builder()
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(System.getProperty("fastcall.backend", BASE_URL))
            .client(okHttpClient)
        return builder.build()
    }

    @Singleton
    @Provides
    fun provideNoAuthService(@Named("retrofit_no_authenticator") retrofitNoAuth: Retrofit): ApiService.NoAuth {
        return retrofitNoAuth.create(ApiService.NoAuth::class.java)
    }

    @Singleton
    @Provides
    fun provideAuthService(
        @Named("retrofit_authenticator") retrofit: Retrofit,
        @Named("auth") auth: Authenticator
    ): ApiService.Auth {
        // The authenticator has to exist before the client, the Retrofit instance and this
        // service, so it cannot take the service in its constructor and gets it here instead;
        // until this runs it holds no service.
        val authService = retrofit.create(ApiService.Auth::class.java)
        if (auth is AppAuthenticator)
            auth.setAuthService(authService)
        return authService
    }

}
