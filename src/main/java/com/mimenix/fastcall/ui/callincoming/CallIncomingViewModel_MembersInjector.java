/*
 * Injects the two API service members into a CallIncomingViewModel after it is built. The
 * constructor stores one provider per service; injectMembers reads both and delegates the
 * assignment to the base view model's static helpers, in a fixed order of auth first and no-auth
 * second.
 */
package com.mimenix.fastcall.ui.callincoming;

import com.mimenix.fastcall.base.BaseApiViewModel_MembersInjector;
import com.mimenix.fastcall.domain.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallIncomingViewModel_MembersInjector implements MembersInjector<CallIncomingViewModel> {
  private final Provider<ApiService.Auth> authServiceProvider;

  private final Provider<ApiService.NoAuth> noAuthServiceProvider;

  public CallIncomingViewModel_MembersInjector(Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    this.authServiceProvider = authServiceProvider;
    this.noAuthServiceProvider = noAuthServiceProvider;
  }

  public static MembersInjector<CallIncomingViewModel> create(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    return new CallIncomingViewModel_MembersInjector(authServiceProvider, noAuthServiceProvider);
  }

  @Override
  public void injectMembers(CallIncomingViewModel instance) {
    // Providers are read on every call, so reusing this injector on several view models gives each
    // whatever its provider returns at that moment.
    BaseApiViewModel_MembersInjector.injectAuthService(instance, authServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(instance, noAuthServiceProvider.get());
  }
}
