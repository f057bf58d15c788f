/*
 * Produces the ApiService.Auth instance by resolving a Retrofit and an Authenticator from their
 * providers and passing both to ApiModule.provideAuthService. Resolution happens only inside
 * get(), in that order, and the static method wraps the module call in a non-null check.
 */
package com.mimenix.fastcall.app;

import com.mimenix.fastcall.domain.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;

import retrofit2.Retrofit;

public final class ApiModule_ProvideAuthServiceFactory implements Factory<ApiService.Auth> {

    private final ApiModule module;
    private final Provider<Retrofit> retrofitProvider;
    private final Provider<Authenticator> authProvider;

    public ApiModule_ProvideAuthServiceFactory(ApiModule module,
                                               Provider<Retrofit> retrofitProvider,
                                               Provider<Authenticator> authProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
        this.authProvider = authProvider;
    }

    @Override
    public ApiService.Auth get() {
        // The Retrofit provider is resolved before the authenticator provider. Each call to get()
        // resolves both again and asks the module for a new result.
        return provideAuthService(module, retrofitProvider.get(), authProvider.get());
    }

    public static ApiModule_ProvideAuthServiceFactory create(ApiModule module,
                                                             Provider<Retrofit> retrofitProvider,
                                                             Provider<Authenticator> authProvider) {
        return new ApiModule_ProvideAuthServiceFactory(module, retrofitProvider, authProvider);
    }

    public static ApiService.Auth provideAuthService(ApiModule instance,
                                                     Retrofit retrofit,
                                                     Authenticator authProvider) {
        // Rejects a null service with a NullPointerException carrying the message below.
        return Preconditions.checkNotNull(instance.provideAuthService(retrofit, authProvider),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
