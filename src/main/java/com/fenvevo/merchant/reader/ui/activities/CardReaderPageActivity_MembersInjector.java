/*
 * Fills the six dependency fields of a CardReaderPageActivity from javax.inject Providers. The
 * injector keeps one Provider per field, handed over by the constructor or by create.
 * injectMembers calls get on each Provider and passes the result to the matching static inject
 * method, which writes it straight into the activity. None of the activity's fields are set until
 * injectMembers runs, so it has to be called before the activity reads them. The static methods
 * can also set a single field without an injector.
 */
package com.fenvevo.merchant.reader.ui.activities;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.ui.FeatureSettingsUpdateHandler;
import com.fenvevo.merchant.reader.usecase.GetCardReaderSetupActivityIntentUseCase;
import com.fenvevo.merchant.reader.viewmodels.CardReaderPageViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CardReaderPageActivity_MembersInjector implements MembersInjector<CardReaderPageActivity> {
  /**
   * Each field holds a Provider rather than a value, so every injectMembers call asks it again;
   * whether that returns the same object each time depends on how the binding is scoped, which
   * this class does not decide.
   */
  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  private final Provider<CardReaderPageViewModel.CardReaderPageViewModelFactory> viewModelFactoryProvider;

  private final Provider<FeatureSettingsUpdateHandler> featureSettingsHandlerProvider;

  private final Provider<GetCardReaderSetupActivityIntentUseCase> getCardReaderSetupActivityIntentUseCaseProvider;

  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * The six Provider types all differ, so passing them in the wrong order fails to compile. No
   * null check is made here, so a null Provider only shows up as a NullPointerException when
   * injectMembers calls get on it.
   */
  public CardReaderPageActivity_MembersInjector(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<CardReaderPageViewModel.CardReaderPageViewModelFactory> viewModelFactoryProvider,
      Provider<FeatureSettingsUpdateHandler> featureSettingsHandlerProvider,
      Provider<GetCardReaderSetupActivityIntentUseCase> getCardReaderSetupActivityIntentUseCaseProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.featureSettingsHandlerProvider = featureSettingsHandlerProvider;
    this.getCardReaderSetupActivityIntentUseCaseProvider = getCardReaderSetupActivityIntentUseCaseProvider;
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  /**
   * Does nothing beyond the constructor, but returns the MembersInjector interface type, so
   * callers need not name this class.
   */
  public static MembersInjector<CardReaderPageActivity> create(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<CardReaderPageViewModel.CardReaderPageViewModelFactory> viewModelFactoryProvider,
      Provider<FeatureSettingsUpdateHandler> featureSettingsHandlerProvider,
      Provider<GetCardReaderSetupActivityIntentUseCase> getCardReaderSetupActivityIntentUseCaseProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new CardReaderPageActivity_MembersInjector(readerConfigurationModelProvider, viewModelFactoryProvider, featureSettingsHandlerProvider, getCardReaderSetupActivityIntentUseCaseProvider, permissionUtilsProvider, eventBusWrapperProvider);
  }

  /**
   * Each static inject method assigns the activity's field directly, which works only because that
   * field is not private and this class shares the activity's package. Whatever value is passed,
   * null included, is stored unchanged.
   */
  public static void injectReaderConfigurationModel(CardReaderPageActivity instance,
      ReaderConfigurationModel readerConfigurationModel) {
    instance.readerConfigurationModel = readerConfigurationModel;
  }

  public static void injectViewModelFactory(CardReaderPageActivity instance,
      CardReaderPageViewModel.CardReaderPageViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectFeatureSettingsHandler(CardReaderPageActivity instance,
      FeatureSettingsUpdateHandler featureSettingsHandler) {
    instance.featureSettingsHandler = featureSettingsHandler;
  }

  public static void injectGetCardReaderSetupActivityIntentUseCase(
      CardReaderPageActivity instance,
      GetCardReaderSetupActivityIntentUseCase getCardReaderSetupActivityIntentUseCase) {
    instance.getCardReaderSetupActivityIntentUseCase = getCardReaderSetupActivityIntentUseCase;
  }

  public static void injectPermissionUtils(CardReaderPageActivity instance,
      PermissionUtils permissionUtils) {
    instance.permissionUtils = permissionUtils;
  }

  public static void injectEventBusWrapper(CardReaderPageActivity instance,
      EventBusWrapper eventBusWrapper) {
    instance.eventBusWrapper = eventBusWrapper;
  }

  /**
   * Fetches and assigns in the order the fields are declared. No step reads a field set by
   * another, so the order carries no dependency. If a get call throws, the fields set before it
   * keep their new values and the later ones keep what they held.
   */
  @Override
  public void injectMembers(CardReaderPageActivity instance) {
    injectReaderConfigurationModel(instance, readerConfigurationModelProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectFeatureSettingsHandler(instance, featureSettingsHandlerProvider.get());
    injectGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCaseProvider.get());
    injectPermissionUtils(instance, permissionUtilsProvider.get());
    injectEventBusWrapper(instance, eventBusWrapperProvider.get());
  }
}
