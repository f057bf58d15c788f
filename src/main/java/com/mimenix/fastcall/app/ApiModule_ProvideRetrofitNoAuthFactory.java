/*
 * Supplies the Retrofit used without authentication by passing an OkHttpClient from its provider
 * to ApiModule.provideRetrofitNoAuth, and fails fast on a null result.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitNoAuthFactory implements Factory<Retrofit> {

    private final ApiModule module;
    /**
     * Typed only as OkHttpClient, so this factory cannot tell the auth and no-auth clients apart.
     * The caller of create must pass the intended one.
     */
    private final Provider<OkHttpClient> okHttpClientProvider;

    public ApiModule_ProvideRetrofitNoAuthFactory(ApiModule module,
                                                  Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        return provideRetrofitNoAuth(module, okHttpClientProvider.get());
    }

    public static ApiModule_ProvideRetrofitNoAuthFactory create(ApiModule module,
                                                                Provider<OkHttpClient> okHttpClientProvider) {
        return new ApiModule_ProvideRetrofitNoAuthFactory(module, okHttpClientProvider);
    }

    public static Retrofit provideRetrofitNoAuth(ApiModule instance, OkHttpClient okHttpClient) {
        // The static path performs the same null check as get(), throwing NullPointerException
        // with the message below.
        return Preconditions.checkNotNull(instance.provideRetrofitNoAuth(okHttpClient),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
