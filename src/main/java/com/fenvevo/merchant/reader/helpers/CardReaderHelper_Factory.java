/*
 * Builds CardReaderHelper from three providers, one per constructor argument, in the constructor's
 * order: SoloUsbIdentifier, ReaderPreferencesManager, ReaderObservabilityAdapterApi.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardReaderHelper_Factory implements Factory<CardReaderHelper> {
  private final Provider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  public CardReaderHelper_Factory(Provider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
  }

  @Override
  public CardReaderHelper get() {
    // Each call resolves all three providers and constructs a new helper; the factory itself does
    // not cache the result, so any single instance has to come from the scope that uses it.
    return newInstance(soloUsbIdentifierProvider.get(), readerPreferencesManagerProvider.get(), observabilityAdapterProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get is called.
   */
  public static CardReaderHelper_Factory create(Provider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
    return new CardReaderHelper_Factory(soloUsbIdentifierProvider, readerPreferencesManagerProvider, observabilityAdapterProvider);
  }

  public static CardReaderHelper newInstance(SoloUsbIdentifier soloUsbIdentifier,
      ReaderPreferencesManager readerPreferencesManager,
      ReaderObservabilityAdapterApi observabilityAdapter) {
    return new CardReaderHelper(soloUsbIdentifier, readerPreferencesManager, observabilityAdapter);
  }
}
