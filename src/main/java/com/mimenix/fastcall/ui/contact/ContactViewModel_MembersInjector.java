/*
 * Supplies a ContactViewModel with its authenticated and unauthenticated API services. Providers
 * come in through the constructor or create, and injectMembers takes one value from each and
 * passes it to the base view model's injector helpers.
 */
package com.mimenix.fastcall.ui.contact;

import com.mimenix.fastcall.base.BaseApiViewModel_MembersInjector;
import com.mimenix.fastcall.domain.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactViewModel_MembersInjector implements MembersInjector<ContactViewModel> {
  private final Provider<ApiService.Auth> authServiceProvider;

  private final Provider<ApiService.NoAuth> noAuthServiceProvider;

  public ContactViewModel_MembersInjector(Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    this.authServiceProvider = authServiceProvider;
    this.noAuthServiceProvider = noAuthServiceProvider;
  }

  public static MembersInjector<ContactViewModel> create(
      Provider<ApiService.Auth> authServiceProvider,
      Provider<ApiService.NoAuth> noAuthServiceProvider) {
    return new ContactViewModel_MembersInjector(authServiceProvider, noAuthServiceProvider);
  }

  @Override
  public void injectMembers(ContactViewModel instance) {
    // Only the base class members are set here. The view model's own state is left as it is, and
    // no value is cached between calls.
    BaseApiViewModel_MembersInjector.injectAuthService(instance, authServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(instance, noAuthServiceProvider.get());
  }
}
