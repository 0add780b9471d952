/*
 * Fills six dependency fields of an SSOLoginActivity that already exists, using six providers
 * captured at construction. injectMembers asks each provider for a value and passes it to a
 * matching public static setter, which assigns the activity field directly. The activity's fields
 * must therefore be reachable from this package. The static setters can also be called on their
 * own to set a single field without any providers.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SSOLoginActivity_MembersInjector implements MembersInjector<SSOLoginActivity> {
  /**
   * Providers are stored unresolved, so no dependency is created when the injector is built.
   * Values are fetched only when injectMembers runs.
   */
  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<SSOLoginViewModel.Factory> viewModelFactoryProvider;

  private final Provider<LoginIntentProvider> loginIntentProvider;

  private final Provider<ReaderAffiliateHelper> readerAffiliateHelperProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  public SSOLoginActivity_MembersInjector(
      Provider<LocationManager> locationManagerProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<SSOLoginViewModel.Factory> viewModelFactoryProvider,
      Provider<LoginIntentProvider> loginIntentProvider,
      Provider<ReaderAffiliateHelper> readerAffiliateHelperProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.locationManagerProvider = locationManagerProvider;
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.loginIntentProvider = loginIntentProvider;
    this.readerAffiliateHelperProvider = readerAffiliateHelperProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  /**
   * Static factory that does exactly what the constructor does; the six providers must be given in
   * the same order.
   */
  public static MembersInjector<SSOLoginActivity> create(
      Provider<LocationManager> locationManagerProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<SSOLoginViewModel.Factory> viewModelFactoryProvider,
      Provider<LoginIntentProvider> loginIntentProvider,
      Provider<ReaderAffiliateHelper> readerAffiliateHelperProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new SSOLoginActivity_MembersInjector(locationManagerProvider, permissionUtilsProvider, viewModelFactoryProvider, loginIntentProvider, readerAffiliateHelperProvider, eventBusWrapperProvider);
  }

  @Override
  public void injectMembers(SSOLoginActivity instance) {
    // Every injectMembers call asks each provider again, so injecting two activities fetches
    // values twice. The fields are set in this fixed order. If a provider throws, fields set
    // earlier stay assigned and later ones keep their previous values.
    injectLocationManager(instance, locationManagerProvider.get());
    injectPermissionUtils(instance, permissionUtilsProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectLoginIntentProvider(instance, loginIntentProvider.get());
    injectReaderAffiliateHelper(instance, readerAffiliateHelperProvider.get());
    injectEventBusWrapper(instance, eventBusWrapperProvider.get());
  }

  /**
   * Plain overwrite with no null check: passing null leaves the field null, and calling again
   * replaces the earlier value.
   */
  public static void injectLocationManager(SSOLoginActivity instance, LocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  public static void injectPermissionUtils(SSOLoginActivity instance, PermissionUtils permissionUtils) {
    instance.permissionUtils = permissionUtils;
  }

  public static void injectViewModelFactory(SSOLoginActivity instance, SSOLoginViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectLoginIntentProvider(SSOLoginActivity instance, LoginIntentProvider loginIntentProvider) {
    instance.loginIntentProvider = loginIntentProvider;
  }

  public static void injectReaderAffiliateHelper(SSOLoginActivity instance,
      ReaderAffiliateHelper readerAffiliateHelper) {
    instance.readerAffiliateHelper = readerAffiliateHelper;
  }

  public static void injectEventBusWrapper(SSOLoginActivity instance, EventBusWrapper eventBusWrapper) {
    instance.eventBusWrapper = eventBusWrapper;
  }
}
