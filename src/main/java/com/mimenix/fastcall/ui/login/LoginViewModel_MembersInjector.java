/*
 * Gives a LoginViewModel its two API service members after construction. Providers passed to the
 * constructor or to create are kept, and injectMembers reads each one and delegates the assignment
 * to the base view model's injector helpers.
 */
package com.mimenix.fastcall.ui.login;

import com.mimenix.fastcall.base.BaseApiViewModel_MembersInjector;
import com.mimenix.fastcall.domain.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<ApiService.Auth> authServiceProvider;

  private final Provider<ApiService.NoAuth> noAuthServiceProvider;

  public LoginViewModel_MembersInjector(Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    this.authServiceProvider = authServiceProvider;
    this.noAuthServiceProvider = noAuthServiceProvider;
  }

  public static MembersInjector<LoginViewModel> create(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    return new LoginViewModel_MembersInjector(authServiceProvider, noAuthServiceProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    // Both services are fetched on every call. Whether they are new or shared instances is decided
    // by the providers, not here.
    BaseApiViewModel_MembersInjector.injectAuthService(instance, authServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(instance, noAuthServiceProvider.get());
  }
}
