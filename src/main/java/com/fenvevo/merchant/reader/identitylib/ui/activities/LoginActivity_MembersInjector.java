/*
 * Fills the dependency fields of a LoginActivity through Dagger's members-injection contract.
 * Twenty-three javax.inject providers are captured once, by the constructor or through create, and
 * stay fixed for the injector's lifetime. Each injectMembers call asks every provider for a value
 * and passes it to a matching static setter, which writes one field of the activity directly. The
 * static setters can also be called on their own to set a single field without any provider. The
 * injector only writes to the activity and reads nothing from it, so the activity must exist
 * first, and its fields keep their earlier values until injectMembers has run.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.util.UrlUtils;
import com.fenvevo.identity.auth.manager.AuthManager;
import com.fenvevo.identity.auth.tracking.IdentityObservabilityLogger;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.authlogin.LoginViewModel;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.managers.PaxStoneMigrationPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker;
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state besides the providers, so one instance can inject any number of LoginActivity
 * objects. Each injectMembers call fetches values from the providers again. Whether those values
 * are new objects or shared ones depends on how each type is bound elsewhere.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  /**
   * Each field below stores a provider, not the dependency itself. get() is called only inside
   * injectMembers, so creating this injector builds none of the 23 dependencies.
   */
  private final Provider<LocationManager> mLocationManagerProvider;

  private final Provider<AffiliateModel> mAffiliateModelProvider;

  private final Provider<ReaderAffiliateHelper> mReaderAffiliateHelperProvider;

  /**
   * Holds a provider of Analytics, although both this field and the activity field it feeds are
   * named as a tracker.
   */
  private final Provider<Analytics> mAnalyticsTrackerProvider;

  private final Provider<IdentityObservabilityLogger> mIdentityObservabilityLoggerProvider;

  private final Provider<IdentityPreferencesManager> mIdentityPreferencesManagerProvider;

  private final Provider<PaxStoneMigrationPreferencesManager> mPaxStoneMigrationPreferencesManagerProvider;

  private final Provider<ReaderConfigurationModel> mReaderConfigurationModelProvider;

  private final Provider<IdentityModel> mIdentityModelProvider;

  /**
   * The field name says remote configuration while the type is RemoteConfig. The name is only a
   * label, and the type decides what is injected.
   */
  private final Provider<RemoteConfig> mRemoteConfigurationProvider;

  private final Provider<PermissionUtils> mPermissionUtilsProvider;

  private final Provider<UrlUtils> mUrlUtilsProvider;

  private final Provider<IdentityAuthLoginToggle> mIdentityAuthLoginToggleProvider;

  private final Provider<AuthManager> mAuthManagerProvider;

  private final Provider<LoginFlowTracker> mLoginFlowTrackerProvider;

  private final Provider<RegisterSerialNumberTracking> mRegisterSerialNumberTrackingProvider;

  /**
   * Unlike its neighbours, this field has no Provider suffix. mConfigProvider is a
   * Provider<ConfigProvider>, so mConfigProvider.get() returns the ConfigProvider instance itself.
   */
  private final Provider<ConfigProvider> mConfigProvider;

  private final Provider<CancelConsentUnauthenticatedUseCase> mCancelConsentUnauthenticatedUseCaseProvider;

  private final Provider<rpcReaderManager> mRpcReaderManagerProvider;

  private final Provider<ReaderPreferencesManager> mReaderPreferencesManagerProvider;

  /**
   * A provider of LoginIntentProvider: get() on it yields the LoginIntentProvider object, which
   * lands in the activity field of the same name.
   */
  private final Provider<LoginIntentProvider> mLoginIntentProvider;

  /**
   * Supplies the nested LoginViewModel.Factory type, so the activity receives a factory object
   * rather than a LoginViewModel instance.
   */
  private final Provider<LoginViewModel.Factory> mLoginViewModelFactoryProvider;

  private final Provider<EventBusWrapper> mEventBusWrapperProvider;

  /**
   * Parameters are positional, but all 23 provider types differ, so passing two in swapped order
   * fails to compile instead of injecting the wrong object. No null checks are made here. A null
   * provider is accepted and only fails with a NullPointerException when injectMembers calls get()
   * on it.
   */
  public LoginActivity_MembersInjector(Provider<LocationManager> mLocationManagerProvider,
      Provider<AffiliateModel> mAffiliateModelProvider,
      Provider<ReaderAffiliateHelper> mReaderAffiliateHelperProvider,
      Provider<Analytics> mAnalyticsTrackerProvider,
      Provider<IdentityObservabilityLogger> mIdentityObservabilityLoggerProvider,
      Provider<IdentityPreferencesManager> mIdentityPreferencesManagerProvider,
      Provider<PaxStoneMigrationPreferencesManager> mPaxStoneMigrationPreferencesManagerProvider,
      Provider<ReaderConfigurationModel> mReaderConfigurationModelProvider,
      Provider<IdentityModel> mIdentityModelProvider,
      Provider<RemoteConfig> mRemoteConfigurationProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider, Provider<UrlUtils> mUrlUtilsProvider,
      Provider<IdentityAuthLoginToggle> mIdentityAuthLoginToggleProvider,
      Provider<AuthManager> mAuthManagerProvider,
      Provider<LoginFlowTracker> mLoginFlowTrackerProvider,
      Provider<RegisterSerialNumberTracking> mRegisterSerialNumberTrackingProvider,
      Provider<ConfigProvider> mConfigProvider,
      Provider<CancelConsentUnauthenticatedUseCase> mCancelConsentUnauthenticatedUseCaseProvider,
      Provider<rpcReaderManager> mRpcReaderManagerProvider,
      Provider<ReaderPreferencesManager> mReaderPreferencesManagerProvider,
      Provider<LoginIntentProvider> mLoginIntentProvider,
      Provider<LoginViewModel.Factory> mLoginViewModelFactoryProvider,
      Provider<EventBusWrapper> mEventBusWrapperProvider) {
    // These are plain assignments into final fields. After the constructor the set of providers
    // cannot change, so every later injectMembers call draws from the same sources.
    this.mLocationManagerProvider = mLocationManagerProvider;
    this.mAffiliateModelProvider = mAffiliateModelProvider;
    this.mReaderAffiliateHelperProvider = mReaderAffiliateHelperProvider;
    this.mAnalyticsTrackerProvider = mAnalyticsTrackerProvider;
    this.mIdentityObservabilityLoggerProvider = mIdentityObservabilityLoggerProvider;
    this.mIdentityPreferencesManagerProvider = mIdentityPreferencesManagerProvider;
    this.mPaxStoneMigrationPreferencesManagerProvider = mPaxStoneMigrationPreferencesManagerProvider;
    this.mReaderConfigurationModelProvider = mReaderConfigurationModelProvider;
    this.mIdentityModelProvider = mIdentityModelProvider;
    this.mRemoteConfigurationProvider = mRemoteConfigurationProvider;
    this.mPermissionUtilsProvider = mPermissionUtilsProvider;
    this.mUrlUtilsProvider = mUrlUtilsProvider;
    this.mIdentityAuthLoginToggleProvider = mIdentityAuthLoginToggleProvider;
    this.mAuthManagerProvider = mAuthManagerProvider;
    this.mLoginFlowTrackerProvider = mLoginFlowTrackerProvider;
    this.mRegisterSerialNumberTrackingProvider = mRegisterSerialNumberTrackingProvider;
    this.mConfigProvider = mConfigProvider;
    this.mCancelConsentUnauthenticatedUseCaseProvider = mCancelConsentUnauthenticatedUseCaseProvider;
    this.mRpcReaderManagerProvider = mRpcReaderManagerProvider;
    this.mReaderPreferencesManagerProvider = mReaderPreferencesManagerProvider;
    this.mLoginIntentProvider = mLoginIntentProvider;
    this.mLoginViewModelFactoryProvider = mLoginViewModelFactoryProvider;
    this.mEventBusWrapperProvider = mEventBusWrapperProvider;
  }

  /**
   * Static factory that returns the injector typed as MembersInjector<LoginActivity>, so callers
   * depend only on the interface. It takes the same 23 providers in the same order as the
   * constructor and adds no logic of its own.
   */
  public static MembersInjector<LoginActivity> create(Provider<LocationManager> mLocationManagerProvider, Provider<AffiliateModel> mAffiliateModelProvider, Provider<ReaderAffiliateHelper> mReaderAffiliateHelperProvider, Provider<Analytics> mAnalyticsTrackerProvider, Provider<IdentityObservabilityLogger> mIdentityObservabilityLoggerProvider, Provider<IdentityPreferencesManager> mIdentityPreferencesManagerProvider, Provider<PaxStoneMigrationPreferencesManager> mPaxStoneMigrationPreferencesManagerProvider, Provider<ReaderConfigurationModel> mReaderConfigurationModelProvider, Provider<IdentityModel> mIdentityModelProvider, Provider<RemoteConfig> mRemoteConfigurationProvider, Provider<PermissionUtils> mPermissionUtilsProvider, Provider<UrlUtils> mUrlUtilsProvider, Provider<IdentityAuthLoginToggle> mIdentityAuthLoginToggleProvider, Provider<AuthManager> mAuthManagerProvider, Provider<LoginFlowTracker> mLoginFlowTrackerProvider, Provider<RegisterSerialNumberTracking> mRegisterSerialNumberTrackingProvider, Provider<ConfigProvider> mConfigProvider, Provider<CancelConsentUnauthenticatedUseCase> mCancelConsentUnauthenticatedUseCaseProvider, Provider<rpcReaderManager> mRpcReaderManagerProvider, Provider<ReaderPreferencesManager> mReaderPreferencesManagerProvider, Provider<LoginIntentProvider> mLoginIntentProvider, Provider<LoginViewModel.Factory> mLoginViewModelFactoryProvider, Provider<EventBusWrapper> mEventBusWrapperProvider) {
    return new LoginActivity_MembersInjector(mLocationManagerProvider, mAffiliateModelProvider, mReaderAffiliateHelperProvider, mAnalyticsTrackerProvider, mIdentityObservabilityLoggerProvider, mIdentityPreferencesManagerProvider, mPaxStoneMigrationPreferencesManagerProvider, mReaderConfigurationModelProvider, mIdentityModelProvider, mRemoteConfigurationProvider, mPermissionUtilsProvider, mUrlUtilsProvider, mIdentityAuthLoginToggleProvider, mAuthManagerProvider, mLoginFlowTrackerProvider, mRegisterSerialNumberTrackingProvider, mConfigProvider, mCancelConsentUnauthenticatedUseCaseProvider, mRpcReaderManagerProvider, mReaderPreferencesManagerProvider, mLoginIntentProvider, mLoginViewModelFactoryProvider, mEventBusWrapperProvider);
  }

  /**
   * Writes the value straight into the activity's field, which compiles only because that field is
   * visible from this package. Making the field private in LoginActivity would break this setter.
   * The value is stored as given, null included, and any earlier value is overwritten.
   */
  public static void injectMAffiliateModel(LoginActivity instance, AffiliateModel mAffiliateModel) {
    instance.mAffiliateModel = mAffiliateModel;
  }

  /**
   * Stores an Analytics object into the field named mAnalyticsTracker. Like every setter here, it
   * does no checks and returns nothing.
   */
  public static void injectMAnalyticsTracker(LoginActivity instance, Analytics mAnalyticsTracker) {
    instance.mAnalyticsTracker = mAnalyticsTracker;
  }

  public static void injectMAuthManager(LoginActivity instance, AuthManager mAuthManager) {
    instance.mAuthManager = mAuthManager;
  }

  public static void injectMCancelConsentUnauthenticatedUseCase(LoginActivity instance,
      CancelConsentUnauthenticatedUseCase mCancelConsentUnauthenticatedUseCase) {
    instance.mCancelConsentUnauthenticatedUseCase = mCancelConsentUnauthenticatedUseCase;
  }

  public static void injectMConfigProvider(LoginActivity instance, ConfigProvider mConfigProvider) {
    instance.mConfigProvider = mConfigProvider;
  }

  public static void injectMEventBusWrapper(LoginActivity instance,
      EventBusWrapper mEventBusWrapper) {
    instance.mEventBusWrapper = mEventBusWrapper;
  }

  public static void injectMIdentityAuthLoginToggle(LoginActivity instance,
      IdentityAuthLoginToggle mIdentityAuthLoginToggle) {
    instance.mIdentityAuthLoginToggle = mIdentityAuthLoginToggle;
  }

  public static void injectMIdentityModel(LoginActivity instance, IdentityModel mIdentityModel) {
    instance.mIdentityModel = mIdentityModel;
  }

  public static void injectMIdentityObservabilityLogger(LoginActivity instance,
      IdentityObservabilityLogger mIdentityObservabilityLogger) {
    instance.mIdentityObservabilityLogger = mIdentityObservabilityLogger;
  }

  public static void injectMIdentityPreferencesManager(LoginActivity instance,
      IdentityPreferencesManager mIdentityPreferencesManager) {
    instance.mIdentityPreferencesManager = mIdentityPreferencesManager;
  }

  /**
   * Setters are listed alphabetically, while injectMembers calls them in constructor order. The
   * difference is harmless because each setter writes a separate field and none reads another.
   */
  public static void injectMLocationManager(LoginActivity instance, LocationManager mLocationManager) {
    instance.mLocationManager = mLocationManager;
  }

  public static void injectMLoginFlowTracker(LoginActivity instance,
      LoginFlowTracker mLoginFlowTracker) {
    instance.mLoginFlowTracker = mLoginFlowTracker;
  }

  public static void injectMLoginIntentProvider(LoginActivity instance,
      LoginIntentProvider mLoginIntentProvider) {
    instance.mLoginIntentProvider = mLoginIntentProvider;
  }

  /**
   * Passing a LoginViewModel.Factory here replaces only the factory reference. Any view model the
   * activity has already obtained is not touched by this setter.
   */
  public static void injectMLoginViewModelFactory(LoginActivity instance,
      LoginViewModel.Factory mLoginViewModelFactory) {
    instance.mLoginViewModelFactory = mLoginViewModelFactory;
  }

  public static void injectMPaxStoneMigrationPreferencesManager(LoginActivity instance,
      PaxStoneMigrationPreferencesManager mPaxStoneMigrationPreferencesManager) {
    instance.mPaxStoneMigrationPreferencesManager = mPaxStoneMigrationPreferencesManager;
  }

  public static void injectMPermissionUtils(LoginActivity instance,
      PermissionUtils mPermissionUtils) {
    instance.mPermissionUtils = mPermissionUtils;
  }

  public static void injectMReaderAffiliateHelper(LoginActivity instance,
      ReaderAffiliateHelper mReaderAffiliateHelper) {
    instance.mReaderAffiliateHelper = mReaderAffiliateHelper;
  }

  public static void injectMReaderConfigurationModel(LoginActivity instance,
      ReaderConfigurationModel mReaderConfigurationModel) {
    instance.mReaderConfigurationModel = mReaderConfigurationModel;
  }

  public static void injectMReaderPreferencesManager(LoginActivity instance,
      ReaderPreferencesManager mReaderPreferencesManager) {
    instance.mReaderPreferencesManager = mReaderPreferencesManager;
  }

  public static void injectMRegisterSerialNumberTracking(LoginActivity instance,
      RegisterSerialNumberTracking mRegisterSerialNumberTracking) {
    instance.mRegisterSerialNumberTracking = mRegisterSerialNumberTracking;
  }

  public static void injectMRemoteConfiguration(LoginActivity instance,
      RemoteConfig mRemoteConfiguration) {
    instance.mRemoteConfiguration = mRemoteConfiguration;
  }

  /**
   * The type name rpcReaderManager starts in lower case, while the setter name capitalizes it.
   * Search for both spellings when renaming.
   */
  public static void injectMRpcReaderManager(LoginActivity instance,
      rpcReaderManager mRpcReaderManager) {
    instance.mRpcReaderManager = mRpcReaderManager;
  }

  public static void injectMUrlUtils(LoginActivity instance, UrlUtils mUrlUtils) {
    instance.mUrlUtils = mUrlUtils;
  }

  /**
   * Makes the 23 setter calls one after another on the same instance, calling get() exactly once
   * per provider per invocation. Calling it twice on one activity fetches values again and
   * replaces every field. If any get() throws, the exception leaves this method. Fields set on
   * earlier lines keep their new values, and those on later lines stay as they were.
   */
  @Override
  public void injectMembers(LoginActivity instance) {
    // Order follows the constructor parameters, starting with LocationManager. Since the setters
    // only assign, order matters only through the providers: a get() that builds an object runs
    // before every get() on the lines below it.
    injectMLocationManager(instance, mLocationManagerProvider.get());
    injectMAffiliateModel(instance, mAffiliateModelProvider.get());
    injectMReaderAffiliateHelper(instance, mReaderAffiliateHelperProvider.get());
    injectMAnalyticsTracker(instance, mAnalyticsTrackerProvider.get());
    injectMIdentityObservabilityLogger(instance, mIdentityObservabilityLoggerProvider.get());
    injectMIdentityPreferencesManager(instance, mIdentityPreferencesManagerProvider.get());
    // Same pattern as the other lines: the provider is asked first, then the result is written. A
    // provider that returns null leaves this activity field null without any error at this point.
    injectMPaxStoneMigrationPreferencesManager(instance, mPaxStoneMigrationPreferencesManagerProvider.get());
    injectMReaderConfigurationModel(instance, mReaderConfigurationModelProvider.get());
    injectMIdentityModel(instance, mIdentityModelProvider.get());
    injectMRemoteConfiguration(instance, mRemoteConfigurationProvider.get());
    injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
    injectMUrlUtils(instance, mUrlUtilsProvider.get());
    injectMIdentityAuthLoginToggle(instance, mIdentityAuthLoginToggleProvider.get());
    injectMAuthManager(instance, mAuthManagerProvider.get());
    injectMLoginFlowTracker(instance, mLoginFlowTrackerProvider.get());
    injectMRegisterSerialNumberTracking(instance, mRegisterSerialNumberTrackingProvider.get());
    // mConfigProvider.get() is the provider call, and its result is the ConfigProvider passed to
    // the setter. When editing, keep the field and the resulting object apart.
    injectMConfigProvider(instance, mConfigProvider.get());
    injectMCancelConsentUnauthenticatedUseCase(instance, mCancelConsentUnauthenticatedUseCaseProvider.get());
    injectMRpcReaderManager(instance, mRpcReaderManagerProvider.get());
    injectMReaderPreferencesManager(instance, mReaderPreferencesManagerProvider.get());
    // mLoginIntentProvider here is this injector's provider field, not the activity field set by
    // the call. get() turns the first into the value stored in the second.
    injectMLoginIntentProvider(instance, mLoginIntentProvider.get());
    injectMLoginViewModelFactory(instance, mLoginViewModelFactoryProvider.get());
    // Last field written. Once this line returns, all 23 activity fields listed above hold values
    // taken from this injector's providers during this call.
    injectMEventBusWrapper(instance, mEventBusWrapperProvider.get());
  }
}
