/*
 * Dagger factory for CardReaderFirmwareUpdateController, holding one Provider for each of the
 * seven constructor dependencies. create wraps a set of providers in a factory, and get pulls one
 * value from each provider and builds the controller through newInstance. newInstance calls the
 * constructor directly and can be used without providers. Arguments are passed by position, so
 * their order in get, create and newInstance must match the constructor's parameter list:
 * quality-indicator handler, reader helper, reader core manager, RPC manager, network utils,
 * download controller and event bus wrapper.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.util.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardReaderFirmwareUpdateController_Factory implements Factory<CardReaderFirmwareUpdateController> {
  private final Provider<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<rpcReaderManager> rpcReaderManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<FirmwareDownloadController> firmwareDownloadControllerProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  public CardReaderFirmwareUpdateController_Factory(
      Provider<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<FirmwareDownloadController> firmwareDownloadControllerProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.readerQualityIndicatorEventHandlerProvider = readerQualityIndicatorEventHandlerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.firmwareDownloadControllerProvider = firmwareDownloadControllerProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  @Override
  public CardReaderFirmwareUpdateController get() {
    // Each call builds a new controller from the providers' current values, and that controller
    // has its own file-load controller and main-looper Handler.
    return newInstance(readerQualityIndicatorEventHandlerProvider.get(), cardReaderHelperProvider.get(), readerCoreManagerProvider.get(), rpcReaderManagerProvider.get(), networkUtilsProvider.get(), firmwareDownloadControllerProvider.get(), eventBusWrapperProvider.get());
  }

  public static CardReaderFirmwareUpdateController_Factory create(
      Provider<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<FirmwareDownloadController> firmwareDownloadControllerProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new CardReaderFirmwareUpdateController_Factory(readerQualityIndicatorEventHandlerProvider, cardReaderHelperProvider, readerCoreManagerProvider, rpcReaderManagerProvider, networkUtilsProvider, firmwareDownloadControllerProvider, eventBusWrapperProvider);
  }

  /**
   * Parameter order follows the controller constructor, which assigns each argument to its
   * matching field.
   */
  public static CardReaderFirmwareUpdateController newInstance(
      ReaderQualityIndicatorEventHandler readerQualityIndicatorEventHandler,
      CardReaderHelper cardReaderHelper, ReaderCoreManager readerCoreManager,
      rpcReaderManager rpcReaderManager, NetworkUtils networkUtils,
      FirmwareDownloadController firmwareDownloadController, EventBusWrapper eventBusWrapper) {
    return new CardReaderFirmwareUpdateController(readerQualityIndicatorEventHandler, cardReaderHelper, readerCoreManager, rpcReaderManager, networkUtils, firmwareDownloadController, eventBusWrapper);
  }
}
