/*
 * Supplies the header interceptor by calling ApiModule.provideHeaderInterceptor. It needs no
 * inputs, so only the module is held.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ApiModule_ProvideHeaderInterceptorFactory implements Factory<Interceptor> {

    private final ApiModule module;

    public ApiModule_ProvideHeaderInterceptorFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public Interceptor get() {
        return provideHeaderInterceptor(module);
    }

    public static ApiModule_ProvideHeaderInterceptorFactory create(ApiModule module) {
        return new ApiModule_ProvideHeaderInterceptorFactory(module);
    }

    /**
     * Shared by get() and direct callers; a null interceptor from the module raises
     * NullPointerException with the message below.
     */
    public static Interceptor provideHeaderInterceptor(ApiModule instance) {
        return Preconditions.checkNotNull(instance.provideHeaderInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
