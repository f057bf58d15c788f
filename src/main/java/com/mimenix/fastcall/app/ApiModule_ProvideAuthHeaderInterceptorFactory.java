/*
 * Supplies an okhttp Interceptor to Dagger by asking the held ApiModule for its auth-header
 * interceptor. get() and the static provide method share one path, so both reject a null result.
 */
package com.mimenix.fastcall.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ApiModule_ProvideAuthHeaderInterceptorFactory implements Factory<Interceptor> {

    private final ApiModule module;

    public ApiModule_ProvideAuthHeaderInterceptorFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public Interceptor get() {
        return provideAuthHeaderInterceptor(module);
    }

    public static ApiModule_ProvideAuthHeaderInterceptorFactory create(ApiModule module) {
        return new ApiModule_ProvideAuthHeaderInterceptorFactory(module);
    }

    /**
     * Throws NullPointerException with the message below if the module method returns null, so
     * consumers never receive a null interceptor.
     */
    public static Interceptor provideAuthHeaderInterceptor(ApiModule instance) {
        return Preconditions.checkNotNull(instance.provideAuthHeaderInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
