/*
 * Wires the app's dependency graph by hand. The builder collects the two modules, initialize
 * chains the module factories into lazily cached providers, and the accessor and inject methods
 * read from those providers. The network graph runs from the application to an authenticator and
 * an HTTP cache, then into two OkHttp clients and two Retrofit instances, and ends at the
 * authenticated and unauthenticated API services. Every view model injection from one component
 * receives the same two service objects, because each provider is wrapped in DoubleCheck.
 */
package com.mimenix.fastcall.app;

import android.app.Application;

import com.mimenix.fastcall.base.BaseApiViewModel_MembersInjector;
import com.mimenix.fastcall.domain.ApiService;
import com.mimenix.fastcall.ui.account.AccountViewModel;
import com.mimenix.fastcall.ui.callhistory.CallHistoryViewModel;
import com.mimenix.fastcall.ui.callincoming.CallIncomingViewModel;
import com.mimenix.fastcall.ui.contact.ContactViewModel;
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel;
import com.mimenix.fastcall.ui.login.LoginViewModel;
import com.mimenix.fastcall.ui.main.MainViewModel;
import com.mimenix.fastcall.ui.ticket.TicketsViewModel;
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned once in initialize and never reassigned. A DoubleCheck wrapper
   * builds its value on the first get and returns that same value on later calls.
   */
  private Provider<Application> provideApplicationProvider;

  private Provider<ApiService.Auth> provideAuthServiceProvider;

  private Provider<ApiService.NoAuth> provideNoAuthServiceProvider;

  private Provider<Authenticator> provideAuthenticatorProvider;

  private Provider<Cache> provideOkHttpCacheProvider;

  private Provider<Interceptor> provideLoggingInterceptorProvider;

  private Provider<Interceptor> provideHeaderInterceptorProvider;

  private Provider<Interceptor> provideAuthHeaderInterceptorProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<OkHttpClient> provideAuthOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitNoAuthProvider;

  private Provider<OkHttpClient> provideNoAuthOkHttpClientProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked the modules.
   */
  private DaggerAppComponent(AppModule appModule, ApiModule apiModule) {
    initialize(appModule, apiModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here because the factories take the Provider objects themselves, not their
   * values, so a provider must be assigned before any later factory captures it. Nothing is built
   * yet; each object is created on its first get.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModule, final ApiModule apiModule) {

    // The application provider is assigned inside this expression, so it is already set when the
    // cache provider below is created. If the cache step ran first, its factory would receive the
    // still-null field.
    this.provideAuthenticatorProvider =
        DoubleCheck.provider(
            ApiModule_ProvideAuthenticatorFactory.create(
                apiModule,
                this.provideApplicationProvider =
                    DoubleCheck.provider(
                        AppModule_ProvideApplicationFactory.create(appModule))));

    this.provideOkHttpCacheProvider = DoubleCheck.provider(
            ApiModule_ProvideOkHttpCacheFactory.create(apiModule, provideApplicationProvider));

    this.provideLoggingInterceptorProvider =
        DoubleCheck.provider(ApiModule_ProvideLoggingInterceptorFactory.create(apiModule));

    this.provideHeaderInterceptorProvider =
        DoubleCheck.provider(ApiModule_ProvideHeaderInterceptorFactory.create(apiModule));

    this.provideAuthHeaderInterceptorProvider =
        DoubleCheck.provider(ApiModule_ProvideAuthHeaderInterceptorFactory.create(apiModule));
    // The authenticated client combines the authenticator, the cache, and the logging, common
    // header and auth header interceptors. Its provider is assigned inline and passed straight
    // into the Retrofit factory.
    this.provideRetrofitProvider = DoubleCheck.provider(
        ApiModule_ProvideRetrofitFactory.create(
            apiModule,
            this.provideAuthOkHttpClientProvider =
                DoubleCheck.provider(ApiModule_ProvideAuthOkHttpClientFactory.create(
                    apiModule,
                    this.provideAuthenticatorProvider,
                    this.provideOkHttpCacheProvider,
                    this.provideLoggingInterceptorProvider,
                    this.provideHeaderInterceptorProvider,
                    this.provideAuthHeaderInterceptorProvider))));

    // The auth service gets the authenticator provider as well as the Retrofit provider, so it
    // sees the same cached authenticator instance that the authenticated client uses.
    this.provideAuthServiceProvider = DoubleCheck.provider(
            ApiModule_ProvideAuthServiceFactory.create(apiModule, this.provideRetrofitProvider,
                    this.provideAuthenticatorProvider));

    // The unauthenticated client reuses the same authenticator, cache, logging and header
    // providers but leaves out the auth header interceptor. Its provider is assigned inline like
    // the authenticated one.
    this.provideRetrofitNoAuthProvider = DoubleCheck.provider(
        ApiModule_ProvideRetrofitNoAuthFactory.create(
            apiModule,
            this.provideNoAuthOkHttpClientProvider =
                DoubleCheck.provider(ApiModule_ProvideNoAuthOkHttpClientFactory.create(
                    apiModule,
                    this.provideAuthenticatorProvider,
                    this.provideOkHttpCacheProvider,
                    this.provideLoggingInterceptorProvider,
                    this.provideHeaderInterceptorProvider))));

    this.provideNoAuthServiceProvider = DoubleCheck.provider(
            ApiModule_ProvideNoAuthServiceFactory.create(apiModule, this.provideRetrofitNoAuthProvider));
  }

  /**
   * These accessors expose graph roots outside of injection. The first call builds the whole chain
   * behind a root: for example, authService() creates the application, authenticator, cache,
   * interceptors, client and Retrofit if none of them exist yet.
   */
  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public ApiService.Auth authService() {
    return provideAuthServiceProvider.get();
  }

  @Override
  public ApiService.NoAuth noAuthService() {
    return provideNoAuthServiceProvider.get();
  }

  /**
   * Each overload delegates to a helper that sets the same two service fields, so the overloads
   * differ only in the parameter type they accept.
   */
  @Override
  public void inject(MainViewModel mainViewModel) {
    injectMainViewModel(mainViewModel);
  }

  @Override
  public void inject(ContactViewModel contactViewModel) {
    injectContactViewModel(contactViewModel);
  }

  @Override
  public void inject(CallHistoryViewModel callHistoryViewModel) {
    injectCallHistoryViewModel(callHistoryViewModel);
  }

  @Override
  public void inject(TicketsViewModel ticketsViewModel) {
    injectTicketsViewModel(ticketsViewModel);
  }

  @Override
  public void inject(ContactDetailViewModel detailViewModel) {
    injectContactDetailViewModel(detailViewModel);
  }

  @Override
  public void inject(TicketDetailViewModel ticketDetailViewModel) {
    injectTicketDetailViewModel(ticketDetailViewModel);
  }

  @Override
  public void inject(AccountViewModel accountViewModel) {
    injectAccountViewModel(accountViewModel);
  }

  @Override
  public void inject(LoginViewModel loginViewModel) {
    injectLoginViewModel(loginViewModel);
  }

  @Override
  public void inject(CallIncomingViewModel callIncomingViewModel) {
    injectCallIncomingViewModel(callIncomingViewModel);
  }

  /**
   * Calls the static setters directly with services that are already resolved instead of building
   * a MembersInjector, so the view model gets the shared cached instances rather than new ones.
   */
  private MainViewModel injectMainViewModel(MainViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private ContactViewModel injectContactViewModel(ContactViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private CallHistoryViewModel injectCallHistoryViewModel(CallHistoryViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private TicketsViewModel injectTicketsViewModel(TicketsViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private ContactDetailViewModel injectContactDetailViewModel(ContactDetailViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private TicketDetailViewModel injectTicketDetailViewModel(TicketDetailViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private AccountViewModel injectAccountViewModel(AccountViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  private CallIncomingViewModel injectCallIncomingViewModel(CallIncomingViewModel instance) {
    BaseApiViewModel_MembersInjector.injectAuthService(instance, provideAuthServiceProvider.get());
    BaseApiViewModel_MembersInjector.injectNoAuthService(
        instance, provideNoAuthServiceProvider.get());
    return instance;
  }

  /**
   * Collects the modules before construction. Each setter rejects null through checkNotNull, so a
   * module can be left out but cannot be cleared once it is set.
   */
  public static final class Builder {
    private ApiModule apiModule;

    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public AppComponent build() {
      // appModule is mandatory, and checkBuilderRequirement throws if it was never set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // apiModule is optional and falls back to a new ApiModule built with no arguments.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(appModule, apiModule);
    }
  }
}
