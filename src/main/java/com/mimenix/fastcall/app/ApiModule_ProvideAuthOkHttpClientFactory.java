/*
 * Builds the OkHttpClient for authenticated calls by fetching five dependencies from Dagger
 * providers and handing them to ApiModule.provideAuthOkHttpClient. The constructor only stores the
 * providers, and nothing is resolved until get(). get() pulls each one in a fixed order
 * (authenticator, cache, logging, header, auth-header) and passes them straight through. The
 * static provide method is the single point that calls the module and rejects a null client. The
 * factory keeps no instance, so each get() asks the module again.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class ApiModule_ProvideAuthOkHttpClientFactory implements Factory<OkHttpClient> {

    private final ApiModule module;
    private final Provider<Authenticator> authProvider;
    private final Provider<Cache> cacheProvider;
    /**
     * The three interceptor providers share the type Provider<Interceptor>, so only argument
     * position tells them apart. Swapping two in a caller still compiles but wires the wrong
     * interceptor into that slot.
     */
    private final Provider<Interceptor> loggerProvider;
    private final Provider<Interceptor> headerProvider;
    private final Provider<Interceptor> authHeaderProvider;

    public ApiModule_ProvideAuthOkHttpClientFactory(ApiModule module,
                                                    Provider<Authenticator> authProvider,
                                                    Provider<Cache> cacheProvider,
                                                    Provider<Interceptor> loggerProvider,
                                                    Provider<Interceptor> headerProvider,
                                                    Provider<Interceptor> authHeaderProvider) {
        this.module = module;
        this.authProvider = authProvider;
        this.cacheProvider = cacheProvider;
        this.loggerProvider = loggerProvider;
        this.headerProvider = headerProvider;
        this.authHeaderProvider = authHeaderProvider;
    }

    @Override
    public OkHttpClient get() {
        // Each provider's get() runs here, once per call, before the module method is invoked. A
        // failure in any of them aborts building this client.
        return provideAuthOkHttpClient(module,
                authProvider.get(),
                cacheProvider.get(),
                loggerProvider.get(),
                headerProvider.get(),
                authHeaderProvider.get());
    }

    public static ApiModule_ProvideAuthOkHttpClientFactory create(ApiModule module,
                                                                  Provider<Authenticator> authProvider,
                                                                  Provider<Cache> cacheProvider,
                                                                  Provider<Interceptor> loggerProvider,
                                                                  Provider<Interceptor> headerProvider,
                                                                  Provider<Interceptor> authHeaderProvider) {
        return new ApiModule_ProvideAuthOkHttpClientFactory(
                module,
                authProvider,
                cacheProvider,
                loggerProvider,
                headerProvider,
                authHeaderProvider);
    }

    public static OkHttpClient provideAuthOkHttpClient(ApiModule instance,
                                                       Authenticator authenticator,
                                                       Cache cache,
                                                       Interceptor httpLoggingInterceptor,
                                                       Interceptor headerInterceptor,
                                                       Interceptor authHeaderInterceptor) {
        // A null return from the module becomes a NullPointerException carrying this message
        // rather than a null client.
        return Preconditions.checkNotNull(instance.provideAuthOkHttpClient(
                authenticator,
                cache,
                httpLoggingInterceptor,
                headerInterceptor,
                authHeaderInterceptor),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
