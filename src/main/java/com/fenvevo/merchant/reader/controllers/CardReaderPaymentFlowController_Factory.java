/*
 * Builds CardReaderPaymentFlowController instances from injection providers. The static create
 * method wraps five providers in a factory, and each call to get() resolves four of them and hands
 * everything to newInstance, which calls the constructor. Every construction registers a fresh
 * controller with the event bus.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.receipts.core.ReceiptsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardReaderPaymentFlowController_Factory implements Factory<CardReaderPaymentFlowController> {
  private final Provider<PaymentController> paymentControllerProvider;

  /**
   * Kept as a Provider rather than resolved, so ReceiptsService is obtained only when the
   * controller itself calls get() while handling a receipt event.
   */
  private final Provider<ReceiptsService> receiptsServiceLazyProvider;

  private final Provider<rpcReaderManager> rpcReaderManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  public CardReaderPaymentFlowController_Factory(
      Provider<PaymentController> paymentControllerProvider,
      Provider<ReceiptsService> receiptsServiceLazyProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.paymentControllerProvider = paymentControllerProvider;
    this.receiptsServiceLazyProvider = receiptsServiceLazyProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  @Override
  public CardReaderPaymentFlowController get() {
    // Each call builds a new controller, and therefore another bus registration. The receipts
    // provider is passed through unresolved, matching the constructor's Provider parameter.
    return newInstance(paymentControllerProvider.get(), receiptsServiceLazyProvider, rpcReaderManagerProvider.get(), networkUtilsProvider.get(), eventBusWrapperProvider.get());
  }

  public static CardReaderPaymentFlowController_Factory create(
      Provider<PaymentController> paymentControllerProvider,
      Provider<ReceiptsService> receiptsServiceLazyProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new CardReaderPaymentFlowController_Factory(paymentControllerProvider, receiptsServiceLazyProvider, rpcReaderManagerProvider, networkUtilsProvider, eventBusWrapperProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies build the controller without going
   * through providers for everything except receipts.
   */
  public static CardReaderPaymentFlowController newInstance(
      PaymentController paymentController, Provider<ReceiptsService> receiptsServiceLazy,
      rpcReaderManager rpcManager, NetworkUtils networkUtils, EventBusWrapper eventBusWrapper) {
    return new CardReaderPaymentFlowController(paymentController, receiptsServiceLazy, rpcManager, networkUtils, eventBusWrapper);
  }
}
