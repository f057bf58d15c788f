/*
 * Sets the two API service fields of a BaseApiViewModel in one of two ways. injectMembers pulls
 * each service from its provider, while the static setters take values the caller already holds.
 */
package com.mimenix.fastcall.base;

import com.mimenix.fastcall.domain.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseApiViewModel_MembersInjector implements MembersInjector<BaseApiViewModel> {
  private final Provider<ApiService.Auth> authServiceProvider;

  private final Provider<ApiService.NoAuth> noAuthServiceProvider;

  public BaseApiViewModel_MembersInjector(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    this.authServiceProvider = authServiceProvider;
    this.noAuthServiceProvider = noAuthServiceProvider;
  }

  public static MembersInjector<BaseApiViewModel> create(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    return new BaseApiViewModel_MembersInjector(authServiceProvider, noAuthServiceProvider);
  }

  /**
   * Calls get on both providers for every injection. Whether repeated injections receive the same
   * object depends on the providers that were passed in.
   */
  @Override
  public void injectMembers(BaseApiViewModel instance) {
    injectAuthService(instance, authServiceProvider.get());
    injectNoAuthService(instance, noAuthServiceProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay visible to this package. A null argument is
   * stored as given.
   */
  public static void injectAuthService(
      BaseApiViewModel instance, ApiService.Auth authService) {
    instance.authService = authService;
  }

  public static void injectNoAuthService(
      BaseApiViewModel instance, ApiService.NoAuth noAuthService) {
    instance.noAuthService = noAuthService;
  }
}
