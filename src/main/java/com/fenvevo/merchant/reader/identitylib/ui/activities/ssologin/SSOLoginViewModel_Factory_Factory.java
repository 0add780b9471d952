/*
 * Builds SSOLoginViewModel.Factory objects from seventeen dependencies, each held as a provider.
 * The constructor and create only store the providers. get() resolves all seventeen, in field
 * order, and hands them to newInstance, which calls the Factory constructor with the same argument
 * order. newInstance can also be called directly with ready-made objects, skipping the providers
 * entirely. No instance is cached here, so repeated get() calls produce separate Factory objects.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.analytics.observability.FirebaseWrapper;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.identity.auth.manager.AuthManager;
import com.fenvevo.identity.auth.tracking.IdentityObservabilityLogger;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.managers.PaxStoneMigrationPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase;
import com.fenvevo.migration.MigrationTrialHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one provider per constructor argument of SSOLoginViewModel.Factory. The position of each
 * field in get() must line up with that constructor's parameter list.
 */
public final class SSOLoginViewModel_Factory_Factory implements Factory<SSOLoginViewModel.Factory> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider;

  private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  private final Provider<PaxStoneMigrationPreferencesManager> paxStoneMigrationPreferencesManagerProvider;

  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  private final Provider<IdentityModel> identityModelProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<LoginFlowTracker> loginFlowTrackerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<CancelConsentUnauthenticatedUseCase> cancelConsentUnauthenticatedUseCaseProvider;

  /**
   * The field and parameter carry a login prefix that the MigrationTrialHelper type does not. It
   * is still passed in the eleventh position, matching the Factory constructor.
   */
  private final Provider<MigrationTrialHelper> loginMigrationTrialHelperProvider;

  private final Provider<rpcReaderManager> rpcReaderManagerProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<FirebaseWrapper> firebaseWrapperProvider;

  private final Provider<AffiliateModel> affiliateModelProvider;

  /**
   * Unlike its neighbours, this field has no extra Provider suffix. It holds a Provider of
   * ConfigProvider, so configProvider.get() yields a ConfigProvider instance, not a configuration
   * value.
   */
  private final Provider<ConfigProvider> configProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * Only assigns the seventeen providers; nothing is resolved yet, so building this object never
   * triggers creation of analytics, auth or network objects.
   */
  public SSOLoginViewModel_Factory_Factory(
      Provider<Analytics> analyticsProvider,
      Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      Provider<PaxStoneMigrationPreferencesManager> paxStoneMigrationPreferencesManagerProvider,
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<IdentityModel> identityModelProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<LoginFlowTracker> loginFlowTrackerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<CancelConsentUnauthenticatedUseCase> cancelConsentUnauthenticatedUseCaseProvider,
      Provider<MigrationTrialHelper> loginMigrationTrialHelperProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<FirebaseWrapper> firebaseWrapperProvider,
      Provider<AffiliateModel> affiliateModelProvider, Provider<ConfigProvider> configProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.analyticsProvider = analyticsProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
    this.paxStoneMigrationPreferencesManagerProvider = paxStoneMigrationPreferencesManagerProvider;
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.identityModelProvider = identityModelProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.loginFlowTrackerProvider = loginFlowTrackerProvider;
    this.authManagerProvider = authManagerProvider;
    this.cancelConsentUnauthenticatedUseCaseProvider = cancelConsentUnauthenticatedUseCaseProvider;
    this.loginMigrationTrialHelperProvider = loginMigrationTrialHelperProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.firebaseWrapperProvider = firebaseWrapperProvider;
    this.affiliateModelProvider = affiliateModelProvider;
    this.configProvider = configProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  @Override
  public SSOLoginViewModel.Factory get() {
    // Resolves each provider once per call, left to right. If one provider throws, the providers
    // after it are never asked and no Factory is built. Any provider with its own scoping decides
    // whether the same object is returned across calls.
    return newInstance(analyticsProvider.get(), identityObservabilityLoggerProvider.get(), identityPreferencesManagerProvider.get(), paxStoneMigrationPreferencesManagerProvider.get(), readerConfigurationModelProvider.get(), identityModelProvider.get(), remoteConfigProvider.get(), loginFlowTrackerProvider.get(), authManagerProvider.get(), cancelConsentUnauthenticatedUseCaseProvider.get(), loginMigrationTrialHelperProvider.get(), rpcReaderManagerProvider.get(), readerPreferencesManagerProvider.get(), firebaseWrapperProvider.get(), affiliateModelProvider.get(), configProvider.get(), eventBusWrapperProvider.get());
  }

  /**
   * Equivalent to the constructor; kept as a static entry point taking the same seventeen
   * providers in the same order.
   */
  public static SSOLoginViewModel_Factory_Factory create(Provider<Analytics> analyticsProvider,
      Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      Provider<PaxStoneMigrationPreferencesManager> paxStoneMigrationPreferencesManagerProvider,
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<IdentityModel> identityModelProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<LoginFlowTracker> loginFlowTrackerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<CancelConsentUnauthenticatedUseCase> cancelConsentUnauthenticatedUseCaseProvider,
      Provider<MigrationTrialHelper> loginMigrationTrialHelperProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<FirebaseWrapper> firebaseWrapperProvider,
      Provider<AffiliateModel> affiliateModelProvider, Provider<ConfigProvider> configProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new SSOLoginViewModel_Factory_Factory(analyticsProvider, identityObservabilityLoggerProvider, identityPreferencesManagerProvider, paxStoneMigrationPreferencesManagerProvider, readerConfigurationModelProvider, identityModelProvider, remoteConfigProvider, loginFlowTrackerProvider, authManagerProvider, cancelConsentUnauthenticatedUseCaseProvider, loginMigrationTrialHelperProvider, rpcReaderManagerProvider, readerPreferencesManagerProvider, firebaseWrapperProvider, affiliateModelProvider, configProvider, eventBusWrapperProvider);
  }

  /**
   * Takes already-built objects instead of providers. It is the single place where the Factory
   * constructor is called, so a change to that constructor's signature must be mirrored here and
   * in get().
   */
  public static SSOLoginViewModel.Factory newInstance(Analytics analytics,
      IdentityObservabilityLogger identityObservabilityLogger,
      IdentityPreferencesManager identityPreferencesManager,
      PaxStoneMigrationPreferencesManager paxStoneMigrationPreferencesManager,
      ReaderConfigurationModel readerConfigurationModel, IdentityModel identityModel,
      RemoteConfig remoteConfig, LoginFlowTracker loginFlowTracker, AuthManager authManager,
      CancelConsentUnauthenticatedUseCase cancelConsentUnauthenticatedUseCase,
      MigrationTrialHelper loginMigrationTrialHelper, rpcReaderManager rpcReaderManager,
      ReaderPreferencesManager readerPreferencesManager, FirebaseWrapper firebaseWrapper,
      AffiliateModel affiliateModel, ConfigProvider configProvider,
      EventBusWrapper eventBusWrapper) {
    // The argument order here defines the mapping; swapping two arguments would hand the wrong
    // dependency to the Factory if their types were assignable.
    return new SSOLoginViewModel.Factory(analytics, identityObservabilityLogger, identityPreferencesManager, paxStoneMigrationPreferencesManager, readerConfigurationModel, identityModel, remoteConfig, loginFlowTracker, authManager, cancelConsentUnauthenticatedUseCase, loginMigrationTrialHelper, rpcReaderManager, readerPreferencesManager, firebaseWrapper, affiliateModel, configProvider, eventBusWrapper);
  }
}
