/*
 * Supplies the okhttp Cache by giving ApiModule.provideOkHttpCache the Application from its
 * provider, then rejecting a null result.
 */
package com.mimenix.fastcall.app;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class ApiModule_ProvideOkHttpCacheFactory implements Factory<Cache> {

    private final ApiModule module;
    private final Provider<Application> applicationProvider;

    public ApiModule_ProvideOkHttpCacheFactory(ApiModule module,
                                               Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Cache get() {
        // Resolves the Application at call time, and each get() asks the module again. Whether
        // clients share one Cache therefore depends on how this factory is scoped or wrapped.
        return provideOkHttpCache(module, applicationProvider.get());
    }

    public static ApiModule_ProvideOkHttpCacheFactory create(ApiModule module,
                                                             Provider<Application> applicationProvider) {
        return new ApiModule_ProvideOkHttpCacheFactory(module, applicationProvider);
    }

    public static Cache provideOkHttpCache(ApiModule instance, Application application) {
        // Throws NullPointerException with the message below if the module returns null.
        return Preconditions.checkNotNull(instance.provideOkHttpCache(application),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
