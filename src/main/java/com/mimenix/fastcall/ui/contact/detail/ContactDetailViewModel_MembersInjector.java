/*
 * Injects the API service members of an existing ContactDetailViewModel. The two providers are
 * held unchanged; on each injection the authenticated service is fetched and set first, then the
 * unauthenticated one, both through static helpers shared by the other view model injectors.
 */
package com.mimenix.fastcall.ui.contact.detail;

import com.mimenix.fastcall.base.BaseApiViewModel_MembersInjector;
import com.mimenix.fastcall.domain.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactDetailViewModel_MembersInjector implements MembersInjector<ContactDetailViewModel> {
  private final Provider<ApiService.Auth> authServiceProvider;

  private final Provider<ApiService.NoAuth> noAuthServiceProvider;

  public ContactDetailViewModel_MembersInjector(Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    this.authServiceProvider = authServiceProvider;
    this.noAuthServiceProvider = noAuthServiceProvider;
  }

  public static MembersInjector<ContactDetailViewModel> create(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    return new ContactDetailViewModel_MembersInjector(authServiceProvider, noAuthServiceProvider);
  }

  @Override
  public void injectMembers(ContactDetailViewModel instance) {
    // A fresh get() on each provider per call, with no state kept in this object apart from the
    // two providers.
    BaseApiViewModel_MembersInjector.injectAuthService(instance, authServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(instance, noAuthServiceProvider.get());
  }
}
