/*
 * Supplies the okhttp Authenticator by handing the Application from its provider to
 * ApiModule.provideAuthenticator, with a non-null check on the result.
 */
package com.mimenix.fastcall.app;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;

public final class ApiModule_ProvideAuthenticatorFactory implements Factory<Authenticator> {

    private final ApiModule module;
    private final Provider<Application> applicationProvider;

    public ApiModule_ProvideAuthenticatorFactory(ApiModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Authenticator get() {
        // The Application is fetched from its provider on every call, not at construction, so
        // building the factory touches neither the module nor the application.
        return provideAuthenticator(module, applicationProvider.get());
    }

    public static ApiModule_ProvideAuthenticatorFactory create(ApiModule module,
                                                               Provider<Application> applicationProvider) {
        return new ApiModule_ProvideAuthenticatorFactory(module, applicationProvider);
    }

    public static Authenticator provideAuthenticator(ApiModule instance, Application context) {
        // A null authenticator from the module is turned into a NullPointerException with the
        // message below.
        return Preconditions.checkNotNull(instance.provideAuthenticator(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
