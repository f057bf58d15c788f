/*
 * Supplies ApiService.NoAuth by passing a Retrofit from its provider to
 * ApiModule.provideNoAuthService and checking that the result is not null. Unlike the Auth service
 * factory, it involves no Authenticator.
 */
package com.mimenix.fastcall.app;

import com.mimenix.fastcall.domain.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideNoAuthServiceFactory implements Factory<ApiService.NoAuth> {

    private final ApiModule module;
    /**
     * Named for the no-auth Retrofit, but which Retrofit binding it actually delivers is decided
     * by whoever calls create.
     */
    private final Provider<Retrofit> retrofitNoAuthProvider;

    public ApiModule_ProvideNoAuthServiceFactory(ApiModule module,
                                                 Provider<Retrofit> retrofitNoAuthProvider) {
        this.module = module;
        this.retrofitNoAuthProvider = retrofitNoAuthProvider;
    }

    @Override
    public ApiService.NoAuth get() {
        return provideNoAuthService(module, retrofitNoAuthProvider.get());
    }

    public static ApiModule_ProvideNoAuthServiceFactory create(ApiModule module,
                                                               Provider<Retrofit> retrofitNoAuthProvider) {
        return new ApiModule_ProvideNoAuthServiceFactory(module, retrofitNoAuthProvider);
    }

    public static ApiService.NoAuth provideNoAuthService(ApiModule instance,
                                                         Retrofit retrofit) {
        // Throws NullPointerException with this message if the module yields null, so injected
        // ApiService.NoAuth references are never null.
        return Preconditions.checkNotNull(instance.provideNoAuthService(retrofit),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
