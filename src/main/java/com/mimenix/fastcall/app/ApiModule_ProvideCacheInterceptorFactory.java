/*
 * Supplies the cache interceptor from ApiModule.provideCacheInterceptor. That method takes no
 * arguments, so the factory needs only the module instance.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ApiModule_ProvideCacheInterceptorFactory implements Factory<Interceptor> {

    private final ApiModule module;

    public ApiModule_ProvideCacheInterceptorFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public Interceptor get() {
        return provideCacheInterceptor(module);
    }

    public static ApiModule_ProvideCacheInterceptorFactory create(ApiModule module) {
        return new ApiModule_ProvideCacheInterceptorFactory(module);
    }

    /**
     * Both get() and direct callers go through here, and a null from the module throws
     * NullPointerException instead of being returned.
     */
    public static Interceptor provideCacheInterceptor(ApiModule instance) {
        return Preconditions.checkNotNull(instance.provideCacheInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
