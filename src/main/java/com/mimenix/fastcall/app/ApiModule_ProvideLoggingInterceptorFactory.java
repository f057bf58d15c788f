/*
 * Supplies the logging interceptor from ApiModule.provideLoggingInterceptor. With no dependencies,
 * the module is the only state.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ApiModule_ProvideLoggingInterceptorFactory implements Factory<Interceptor> {

    private final ApiModule module;

    public ApiModule_ProvideLoggingInterceptorFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public Interceptor get() {
        return provideLoggingInterceptor(module);
    }

    public static ApiModule_ProvideLoggingInterceptorFactory create(ApiModule module) {
        return new ApiModule_ProvideLoggingInterceptorFactory(module);
    }

    /**
     * Each call invokes the module again and throws NullPointerException with this message if it
     * returns null.
     */
    public static Interceptor provideLoggingInterceptor(ApiModule instance) {
        return Preconditions.checkNotNull(instance.provideLoggingInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
