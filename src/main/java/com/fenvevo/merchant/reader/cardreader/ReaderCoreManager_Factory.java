/*
 * Builds ReaderCoreManager instances for Dagger's injection graph. Each of the twelve constructor
 * dependencies arrives as a Provider and is kept in a final field. get() reads every provider once
 * and hands the values to newInstance, which calls the ReaderCoreManager constructor in its
 * parameter order. create is a static shortcut for the constructor, and newInstance lets a caller
 * build a manager from ready values without any providers.
 */
package com.fenvevo.merchant.reader.cardreader;

import android.content.Context;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so the graph can ask it for a ReaderCoreManager. The factory itself
 * keeps no instance, and any reuse of one manager is left to whatever holds the factory.
 */
public final class ReaderCoreManager_Factory implements Factory<ReaderCoreManager> {
  /**
   * Each provider field is set once in the constructor and read only in get(). No provider is
   * queried before get() runs, so dependencies are resolved only when a manager is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<BluetoothHelper> bluetoothHelperProvider;

  private final Provider<Analytics> analyticsTrackerProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<AffiliateModel> affiliateModelProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<TipOnCardReaderHelper> tipOnCardReaderHelperProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * Stores the providers without checking them for null. A null provider only fails later, when
   * get() dereferences it.
   */
  public ReaderCoreManager_Factory(Provider<Context> contextProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<BluetoothHelper> bluetoothHelperProvider, Provider<Analytics> analyticsTrackerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<ConfigProvider> configProvider,
      Provider<TipOnCardReaderHelper> tipOnCardReaderHelperProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.contextProvider = contextProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.bluetoothHelperProvider = bluetoothHelperProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.affiliateModelProvider = affiliateModelProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.configProvider = configProvider;
    this.tipOnCardReaderHelperProvider = tipOnCardReaderHelperProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  /**
   * Each call queries all twelve providers, in constructor order, and returns a new manager.
   * Whether the dependencies themselves are shared between managers depends on what each provider
   * returns.
   */
  @Override
  public ReaderCoreManager get() {
    return newInstance(contextProvider.get(), readerPreferencesManagerProvider.get(), bluetoothHelperProvider.get(), analyticsTrackerProvider.get(), cardReaderHelperProvider.get(), affiliateModelProvider.get(), observabilityAdapterProvider.get(), permissionUtilsProvider.get(), remoteConfigProvider.get(), configProvider.get(), tipOnCardReaderHelperProvider.get(), eventBusWrapperProvider.get());
  }

  /**
   * Static entry point that is equivalent to calling the constructor with the same twelve
   * providers in the same order.
   */
  public static ReaderCoreManager_Factory create(Provider<Context> contextProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<BluetoothHelper> bluetoothHelperProvider, Provider<Analytics> analyticsTrackerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<ConfigProvider> configProvider,
      Provider<TipOnCardReaderHelper> tipOnCardReaderHelperProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new ReaderCoreManager_Factory(contextProvider, readerPreferencesManagerProvider, bluetoothHelperProvider, analyticsTrackerProvider, cardReaderHelperProvider, affiliateModelProvider, observabilityAdapterProvider, permissionUtilsProvider, remoteConfigProvider, configProvider, tipOnCardReaderHelperProvider, eventBusWrapperProvider);
  }

  /**
   * Builds a manager directly from resolved values, so a caller can construct one without wrapping
   * each dependency in a Provider.
   */
  public static ReaderCoreManager newInstance(Context context,
      ReaderPreferencesManager readerPreferencesManager, BluetoothHelper bluetoothHelper,
      Analytics analyticsTracker, CardReaderHelper cardReaderHelper,
      AffiliateModel affiliateModel, ReaderObservabilityAdapterApi observabilityAdapter,
      PermissionUtils permissionUtils, RemoteConfig remoteConfig, ConfigProvider configProvider,
      TipOnCardReaderHelper tipOnCardReaderHelper, EventBusWrapper eventBusWrapper) {
    // Arguments must stay in the ReaderCoreManager constructor's order. Here configProvider is the
    // resolved ConfigProvider value, not a Provider, even though it shares its name with the
    // field.
    return new ReaderCoreManager(context, readerPreferencesManager, bluetoothHelper, analyticsTracker, cardReaderHelper, affiliateModel, observabilityAdapter, permissionUtils, remoteConfig, configProvider, tipOnCardReaderHelper, eventBusWrapper);
  }
}
