/*
 * Builds the OkHttpClient for unauthenticated calls from four provided dependencies: an
 * Authenticator, a Cache, and two interceptors for logging and headers. It mirrors the
 * authenticated client factory but has no auth-header interceptor slot. The constructor stores the
 * providers, and get() resolves them in declaration order. get() then passes them to
 * ApiModule.provideNoAuthOkHttpClient through the static method, which refuses a null client.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class ApiModule_ProvideNoAuthOkHttpClientFactory implements Factory<OkHttpClient> {

    private final ApiModule module;
    private final Provider<Authenticator> authProvider;
    private final Provider<Cache> cacheProvider;
    /**
     * loggerProvider and headerProvider have the same type, so callers must pass them in this
     * order. The compiler cannot catch a swap.
     */
    private final Provider<Interceptor> loggerProvider;
    private final Provider<Interceptor> headerProvider;

    public ApiModule_ProvideNoAuthOkHttpClientFactory(ApiModule module,
                                                      Provider<Authenticator> authProvider,
                                                      Provider<Cache> cacheProvider,
                                                      Provider<Interceptor> loggerProvider,
                                                      Provider<Interceptor> headerProvider) {
        this.module = module;
        this.authProvider = authProvider;
        this.cacheProvider = cacheProvider;
        this.loggerProvider = loggerProvider;
        this.headerProvider = headerProvider;
    }

    @Override
    public OkHttpClient get() {
        // All four providers are resolved anew on each call; the factory holds no built client.
        return provideNoAuthOkHttpClient(module,
                authProvider.get(),
                cacheProvider.get(),
                loggerProvider.get(),
                headerProvider.get());
    }

    public static ApiModule_ProvideNoAuthOkHttpClientFactory create(ApiModule module,
                                                                    Provider<Authenticator> authProvider,
                                                                    Provider<Cache> cacheProvider,
                                                                    Provider<Interceptor> loggerProvider,
                                                                    Provider<Interceptor> headerProvider) {
        return new ApiModule_ProvideNoAuthOkHttpClientFactory(
                module,
                authProvider,
                cacheProvider,
                loggerProvider,
                headerProvider);
    }

    /**
     * Although the client is named no-auth, an Authenticator is still a parameter and is forwarded
     * unchanged to the module.
     */
    public static OkHttpClient provideNoAuthOkHttpClient(ApiModule instance,
                                                         Authenticator authenticator,
                                                         Cache cache,
                                                         Interceptor httpLoggingInterceptor,
                                                         Interceptor headerInterceptor) {
        // A null client from the module becomes a NullPointerException with the message below.
        return Preconditions.checkNotNull(instance.provideNoAuthOkHttpClient(
                authenticator,
                cache,
                httpLoggingInterceptor,
                headerInterceptor),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
