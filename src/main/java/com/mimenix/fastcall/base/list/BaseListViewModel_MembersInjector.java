/*
 * Injects a BaseListViewModel by setting the two service fields declared on BaseApiViewModel. It
 * delegates to that class's static setters instead of repeating the assignments.
 */
package com.mimenix.fastcall.base.list;

import com.mimenix.fastcall.base.BaseApiViewModel_MembersInjector;
import com.mimenix.fastcall.domain.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseListViewModel_MembersInjector<T>
    implements MembersInjector<BaseListViewModel<T>> {
  private final Provider<ApiService.Auth> authServiceProvider;

  private final Provider<ApiService.NoAuth> noAuthServiceProvider;

  public BaseListViewModel_MembersInjector(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    this.authServiceProvider = authServiceProvider;
    this.noAuthServiceProvider = noAuthServiceProvider;
  }

  /**
   * The type parameter only serves type checking; the injector behaves the same for every T.
   */
  public static <T> MembersInjector<BaseListViewModel<T>> create(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    return new BaseListViewModel_MembersInjector<T>(authServiceProvider, noAuthServiceProvider);
  }

  /**
   * Only the inherited service fields are set, and each provider is queried once per call.
   */
  @Override
  public void injectMembers(BaseListViewModel<T> instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, authServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(instance, noAuthServiceProvider.get());
  }
}
