package com.fenvevo.merchant.reader.di.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.observability.FirebaseWrapper;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.util.UrlUtils;
import com.fenvevo.identity.auth.manager.AuthManager;
import com.fenvevo.identity.auth.tracking.IdentityObservabilityLogger;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager_Factory;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController_Factory;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController_Factory;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController_Factory;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController_Factory;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.controllers.FirmwareDownloadController;
import com.fenvevo.merchant.reader.controllers.FirmwareDownloadController_Factory;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.controllers.PaymentController_Factory;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper_Factory;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper_Factory;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper_Factory;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper_Factory;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.authlogin.LoginViewModel;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager_Factory;
import com.fenvevo.merchant.reader.identitylib.managers.PaxStoneMigrationPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.managers.PaxStoneMigrationPreferencesManager_Factory;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel_Factory;
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker;
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginViewModel;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginViewModel_Factory_Factory;
import com.fenvevo.merchant.reader.identitylib.util.Utils;
import com.fenvevo.merchant.reader.identitylib.util.Utils_DeviceUuidFactory_Factory;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter;
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter;
import com.fenvevo.merchant.reader.tracking.ReaderCheckoutTracking;
import com.fenvevo.merchant.reader.tracking.stub.AnalyticsTrackerStub_Factory;
import com.fenvevo.merchant.reader.tracking.stub.FirebaseWrapperStub_Factory;
import com.fenvevo.merchant.reader.tracking.stub.PythiaMonitoringLoggerStub_Factory;
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub_Factory;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter_Factory;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel_Factory;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;
import com.fenvevo.merchant.reader.ui.FeatureSettingsUpdateHandler;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.merchant.reader.usecase.GetCardReaderSetupActivityIntentUseCase;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;
import com.fenvevo.merchant.reader.viewmodels.CardReaderPageViewModel;
import com.fenvevo.migration.MigrationTrialHelper;
import com.fenvevo.receipts.core.ReceiptsService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The reader module's object graph, written in the form Dagger generates it: one Provider per
 * binding, built from the checked-in factories (or the @Inject constructor where no factory is
 * checked in), wrapped in DoubleCheck where the class is a @Singleton; screens are filled through
 * their MembersInjectors. Bindings no @Inject class supplies (context, preferences, analytics,
 * remote config, image loader, stubs) are provided here.
 */
public final class DaggerReaderComponent implements ReaderComponent {

    /**
     * The module's own preferences (reader, identity and migration settings).
     */
    static final String PREFERENCES_FILE = "com.fenvevo.merchant.reader.preferences";

    private final Provider<Context> contextProvider;
    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<Analytics> analyticsProvider;
    private final Provider<RemoteConfig> remoteConfigProvider;
    private final Provider<FirebaseWrapper> firebaseWrapperProvider;
    private final Provider<PythiaMonitoringLogger> pythiaMonitoringLoggerProvider;
    private final Provider<ImageLoader> imageLoaderProvider;

    private final Provider<ConfigProvider> configProvider;
    private final Provider<EventBusWrapper> eventBusWrapperProvider;
    private final Provider<PermissionUtils> permissionUtilsProvider;
    private final Provider<AffiliateModel> affiliateModelProvider;
    private final Provider<ReaderAffiliateHelper> readerAffiliateHelperProvider;
    private final Provider<LocationManager> locationManagerProvider;
    private final Provider<UrlUtils> urlUtilsProvider;

    private final Provider<AuthManager> authManagerProvider;
    private final Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;
    private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;
    private final Provider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider;
    private final Provider<IdentityModel> identityModelProvider;
    private final Provider<PaxStoneMigrationPreferencesManager> paxStoneMigrationPreferencesManagerProvider;
    private final Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider;
    private final Provider<LoginFlowTracker> loginFlowTrackerProvider;
    private final Provider<RegisterSerialNumberTracking> registerSerialNumberTrackingProvider;
    private final Provider<LoginIntentProvider> loginIntentProvider;
    private final Provider<LoginViewModel.Factory> loginViewModelFactoryProvider;
    private final Provider<MigrationTrialHelper> migrationTrialHelperProvider;
    private final Provider<CancelConsentUnauthenticatedUseCase> cancelConsentUnauthenticatedUseCaseProvider;

    private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;
    private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;
    private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;
    private final Provider<SoloUsbIdentifier> soloUsbIdentifierProvider;
    private final Provider<ReaderOSUtils> readerOSUtilsProvider;
    private final Provider<TipOnCardReaderHelper> tipOnCardReaderHelperProvider;
    private final Provider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider;
    private final Provider<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerProvider;
    private final Provider<NetworkUtils> networkUtilsProvider;
    private final Provider<rpcReaderManager> rpcReaderManagerProvider;
    private final Provider<ReceiptsService> receiptsServiceProvider;
    private final Provider<ReaderCheckoutTracking> readerCheckoutTrackingProvider;

    private final Provider<BluetoothHelper> bluetoothHelperProvider;
    private final Provider<BluetoothStateChangeHelper> bluetoothStateChangeHelperProvider;
    private final Provider<CardReaderHelper> cardReaderHelperProvider;
    private final Provider<CardReaderMetricsHelper> cardReaderMetricsHelperProvider;
    private final Provider<ReaderCoreManager> readerCoreManagerProvider;
    private final Provider<CardReaderBTSmartDiscoveryController> discoveryControllerProvider;
    private final Provider<UsbDiscoveryController> usbDiscoveryControllerProvider;
    private final Provider<FirmwareDownloadController> firmwareDownloadControllerProvider;
    private final Provider<CardReaderFirmwareUpdateController> firmwareUpdateControllerProvider;
    private final Provider<PaymentController> paymentControllerProvider;
    private final Provider<CardReaderPaymentFlowController> paymentFlowControllerProvider;
    private final Provider<EmvCardReaderController> emvCardReaderControllerProvider;
    private final Provider<GetNextTroubleshootingStepUseCase> getNextTroubleshootingStepUseCaseProvider;
    private final Provider<CardReaderSetupController> setupControllerProvider;
    private final Provider<BtTroubleshootingModel> btTroubleshootingModelProvider;
    private final Provider<BtTroubleshootingContract.Presenter> btTroubleshootingPresenterProvider;
    private final Provider<CardReaderPresenter> cardReaderPresenterProvider;
    private final Provider<ReceiptPresenter> receiptPresenterProvider;
    private final Provider<GetCardReaderSetupActivityIntentUseCase> setupIntentUseCaseProvider;
    private final Provider<FeatureSettingsUpdateHandler> featureSettingsUpdateHandlerProvider;
    private final Provider<CardReaderPageViewModel.CardReaderPageViewModelFactory> cardReaderPageViewModelFactoryProvider;
    private final Provider<SSOLoginViewModel.Factory> ssoLoginViewModelFactoryProvider;

    public DaggerReaderComponent(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // Bindings of the module.
        contextProvider = () -> appContext;
        sharedPreferencesProvider = DoubleCheck.provider(
                (Provider<SharedPreferences>) () -> appContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE));
        analyticsProvider = DoubleCheck.provider((Provider<Analytics>) AnalyticsTrackerStub_Factory.create()::get);
        remoteConfigProvider = DoubleCheck.provider((Provider<RemoteConfig>) RemoteConfigurationStub_Factory.create()::get);
        firebaseWrapperProvider = DoubleCheck.provider((Provider<FirebaseWrapper>) FirebaseWrapperStub_Factory.create()::get);
        pythiaMonitoringLoggerProvider =
                DoubleCheck.provider((Provider<PythiaMonitoringLogger>) PythiaMonitoringLoggerStub_Factory.create()::get);
        imageLoaderProvider = DoubleCheck.provider((Provider<ImageLoader>) () -> {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
            }
            return imageLoader;
        });

        // Base.
        configProvider = DoubleCheck.provider((Provider<ConfigProvider>) ConfigProvider::new);
        eventBusWrapperProvider = DoubleCheck.provider((Provider<EventBusWrapper>) EventBusWrapper::new);
        permissionUtilsProvider = DoubleCheck.provider((Provider<PermissionUtils>) () -> new PermissionUtils(contextProvider.get()));
        affiliateModelProvider = DoubleCheck.provider((Provider<AffiliateModel>) AffiliateModel::new);
        readerAffiliateHelperProvider = DoubleCheck.provider(
                (Provider<ReaderAffiliateHelper>) () -> new ReaderAffiliateHelper(affiliateModelProvider.get()));
        locationManagerProvider = DoubleCheck.provider(
                (Provider<LocationManager>) () -> new LocationManager(contextProvider.get()));
        urlUtilsProvider = () -> new UrlUtils(contextProvider.get());

        // Identity.
        authManagerProvider = DoubleCheck.provider((Provider<AuthManager>) () -> new AuthManager(contextProvider.get()));
        identityAuthLoginToggleProvider = DoubleCheck.provider((Provider<IdentityAuthLoginToggle>) () ->
                new IdentityAuthLoginToggle(configProvider.get(), remoteConfigProvider.get()));
        identityPreferencesManagerProvider = DoubleCheck.provider(
                IdentityPreferencesManager_Factory.create(sharedPreferencesProvider));
        deviceUuidFactoryProvider = Utils_DeviceUuidFactory_Factory.create(contextProvider);
        identityModelProvider = DoubleCheck.provider(IdentityModel_Factory.create(identityAuthLoginToggleProvider,
                authManagerProvider, identityPreferencesManagerProvider, deviceUuidFactoryProvider));
        paxStoneMigrationPreferencesManagerProvider =
                PaxStoneMigrationPreferencesManager_Factory.create(sharedPreferencesProvider, identityModelProvider);
        identityObservabilityLoggerProvider = DoubleCheck.provider((Provider<IdentityObservabilityLogger>) () ->
                new IdentityObservabilityLogger(analyticsProvider.get()));
        loginFlowTrackerProvider = DoubleCheck.provider((Provider<LoginFlowTracker>) () ->
                new LoginFlowTracker(analyticsProvider.get()));
        registerSerialNumberTrackingProvider = () ->
                new RegisterSerialNumberTracking(analyticsProvider.get(), identityPreferencesManagerProvider.get());
        loginIntentProvider = () -> new LoginIntentProvider(identityAuthLoginToggleProvider.get());
        loginViewModelFactoryProvider = () -> new LoginViewModel.Factory(identityModelProvider.get(),
                identityPreferencesManagerProvider.get(), affiliateModelProvider.get(), loginIntentProvider.get(),
                registerSerialNumberTrackingProvider.get());
        migrationTrialHelperProvider = DoubleCheck.provider((Provider<MigrationTrialHelper>) () ->
                new MigrationTrialHelper(sharedPreferencesProvider.get()));

        // Reader settings, network and helpers.
        readerPreferencesManagerProvider = DoubleCheck.provider((Provider<ReaderPreferencesManager>) () ->
                new ReaderPreferencesManager(sharedPreferencesProvider.get()));
        readerConfigurationModelProvider = DoubleCheck.provider((Provider<ReaderConfigurationModel>) () ->
                new ReaderConfigurationModel(readerPreferencesManagerProvider.get()));
        observabilityAdapterProvider = DoubleCheck.provider((Provider<ReaderObservabilityAdapterApi>) () ->
                new com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapter(analyticsProvider.get()));
        soloUsbIdentifierProvider = DoubleCheck.provider((Provider<SoloUsbIdentifier>) () ->
                new SoloUsbIdentifier(contextProvider.get()));
        readerOSUtilsProvider = ReaderOSUtils::new;
        tipOnCardReaderHelperProvider = DoubleCheck.provider((Provider<TipOnCardReaderHelper>) () ->
                new TipOnCardReaderHelper(affiliateModelProvider.get()));
        mergedCheckoutFeatureFlagProvider = () -> new MergedCheckoutFeatureFlag(remoteConfigProvider.get());
        readerQualityIndicatorEventHandlerProvider = DoubleCheck.provider(
                (Provider<ReaderQualityIndicatorEventHandler>) () ->
                        new ReaderQualityIndicatorEventHandler(eventBusWrapperProvider.get(), observabilityAdapterProvider.get()));
        networkUtilsProvider = DoubleCheck.provider((Provider<NetworkUtils>) () -> new NetworkUtils(contextProvider.get()));
        cancelConsentUnauthenticatedUseCaseProvider = () ->
                new CancelConsentUnauthenticatedUseCase(networkUtilsProvider.get());
        rpcReaderManagerProvider = DoubleCheck.provider((Provider<rpcReaderManager>) () ->
                new rpcReaderManager(contextProvider.get(), identityModelProvider.get(), affiliateModelProvider.get(),
                        networkUtilsProvider.get()));
        receiptsServiceProvider = DoubleCheck.provider((Provider<ReceiptsService>) () ->
                new ReceiptsService(rpcReaderManagerProvider.get()));
        readerCheckoutTrackingProvider = () -> new ReaderCheckoutTracking(analyticsProvider.get());

        // Reader core and controllers (checked-in factories).
        bluetoothHelperProvider = BluetoothHelper_Factory.create(contextProvider, configProvider);
        bluetoothStateChangeHelperProvider = DoubleCheck.provider(BluetoothStateChangeHelper_Factory.create());
        cardReaderHelperProvider = DoubleCheck.provider(CardReaderHelper_Factory.create(soloUsbIdentifierProvider,
                readerPreferencesManagerProvider, observabilityAdapterProvider));
        cardReaderMetricsHelperProvider = DoubleCheck.provider(CardReaderMetricsHelper_Factory.create());
        readerCoreManagerProvider = DoubleCheck.provider(ReaderCoreManager_Factory.create(contextProvider,
                readerPreferencesManagerProvider, bluetoothHelperProvider, analyticsProvider, cardReaderHelperProvider,
                affiliateModelProvider, observabilityAdapterProvider, permissionUtilsProvider, remoteConfigProvider,
                configProvider, tipOnCardReaderHelperProvider, eventBusWrapperProvider));
        discoveryControllerProvider = DoubleCheck.provider(CardReaderBTSmartDiscoveryController_Factory.create(
                bluetoothHelperProvider, readerCoreManagerProvider, analyticsProvider, affiliateModelProvider,
                cardReaderHelperProvider, eventBusWrapperProvider));
        usbDiscoveryControllerProvider = () -> new UsbDiscoveryController(eventBusWrapperProvider.get(),
                readerOSUtilsProvider.get(), soloUsbIdentifierProvider.get());
        firmwareDownloadControllerProvider = FirmwareDownloadController_Factory.create(networkUtilsProvider);
        firmwareUpdateControllerProvider = CardReaderFirmwareUpdateController_Factory.create(
                readerQualityIndicatorEventHandlerProvider, cardReaderHelperProvider, readerCoreManagerProvider,
                rpcReaderManagerProvider, networkUtilsProvider, firmwareDownloadControllerProvider,
                eventBusWrapperProvider);
        paymentControllerProvider = DoubleCheck.provider(PaymentController_Factory.create(
                readerConfigurationModelProvider, cardReaderHelperProvider, rpcReaderManagerProvider,
                networkUtilsProvider, readerPreferencesManagerProvider, mergedCheckoutFeatureFlagProvider,
                eventBusWrapperProvider));
        paymentFlowControllerProvider = DoubleCheck.provider(CardReaderPaymentFlowController_Factory.create(
                paymentControllerProvider, receiptsServiceProvider, rpcReaderManagerProvider, networkUtilsProvider,
                eventBusWrapperProvider));
        emvCardReaderControllerProvider = DoubleCheck.provider((Provider<EmvCardReaderController>) () ->
                new EmvCardReaderController(paymentControllerProvider.get(), readerConfigurationModelProvider.get(),
                        readerPreferencesManagerProvider.get(), readerQualityIndicatorEventHandlerProvider.get(),
                        cardReaderHelperProvider.get(), rpcReaderManagerProvider.get(),
                        mergedCheckoutFeatureFlagProvider.get(), eventBusWrapperProvider.get()));
        getNextTroubleshootingStepUseCaseProvider = GetNextTroubleshootingStepUseCase::new;
        setupControllerProvider = DoubleCheck.provider(CardReaderSetupController_Factory.create(
                bluetoothHelperProvider, readerCoreManagerProvider, readerConfigurationModelProvider,
                cardReaderHelperProvider, readerPreferencesManagerProvider, readerQualityIndicatorEventHandlerProvider,
                locationManagerProvider, usbDiscoveryControllerProvider, analyticsProvider,
                observabilityAdapterProvider, discoveryControllerProvider, getNextTroubleshootingStepUseCaseProvider,
                eventBusWrapperProvider, soloUsbIdentifierProvider));
        btTroubleshootingModelProvider = DoubleCheck.provider(BtTroubleshootingModel_Factory.create());
        btTroubleshootingPresenterProvider = BtTroubleshootingPresenter_Factory.create(
                readerConfigurationModelProvider, readerPreferencesManagerProvider, cardReaderHelperProvider,
                analyticsProvider, observabilityAdapterProvider, btTroubleshootingModelProvider,
                eventBusWrapperProvider)::get;
        cardReaderPresenterProvider = () -> {
            CardReaderPresenter presenter = new CardReaderPresenter(bluetoothHelperProvider.get(),
                    discoveryControllerProvider.get(), emvCardReaderControllerProvider.get(),
                    paymentFlowControllerProvider.get(), paymentControllerProvider.get(),
                    readerCoreManagerProvider.get(), firmwareUpdateControllerProvider.get(),
                    readerPreferencesManagerProvider.get(), observabilityAdapterProvider.get(),
                    analyticsProvider.get(), cardReaderMetricsHelperProvider.get(),
                    readerCheckoutTrackingProvider.get(), cardReaderHelperProvider.get(),
                    locationManagerProvider.get(), configProvider.get(), tipOnCardReaderHelperProvider.get(),
                    readerQualityIndicatorEventHandlerProvider.get(), pythiaMonitoringLoggerProvider.get(),
                    identityModelProvider.get(), usbDiscoveryControllerProvider.get(), eventBusWrapperProvider.get(),
                    getNextTroubleshootingStepUseCaseProvider.get(), soloUsbIdentifierProvider.get());
            // The one @Inject field the constructor does not set.
            presenter.mRemoteConfig = remoteConfigProvider.get();
            return presenter;
        };
        receiptPresenterProvider = () -> new ReceiptPresenter(receiptsServiceProvider.get(),
                affiliateModelProvider.get(), identityModelProvider.get(), analyticsProvider.get(),
                eventBusWrapperProvider.get());
        setupIntentUseCaseProvider = GetCardReaderSetupActivityIntentUseCase::new;
        featureSettingsUpdateHandlerProvider = () -> new FeatureSettingsUpdateHandler(remoteConfigProvider.get());
        cardReaderPageViewModelFactoryProvider = () -> new CardReaderPageViewModel.CardReaderPageViewModelFactory(
                readerPreferencesManagerProvider.get(), cardReaderHelperProvider.get());
        ssoLoginViewModelFactoryProvider = SSOLoginViewModel_Factory_Factory.create(analyticsProvider,
                identityObservabilityLoggerProvider, identityPreferencesManagerProvider,
                paxStoneMigrationPreferencesManagerProvider, readerConfigurationModelProvider, identityModelProvider,
                remoteConfigProvider, loginFlowTrackerProvider, authManagerProvider,
                cancelConsentUnauthenticatedUseCaseProvider, migrationTrialHelperProvider, rpcReaderManagerProvider,
                readerPreferencesManagerProvider, firebaseWrapperProvider, affiliateModelProvider, configProvider,
                eventBusWrapperProvider);
    }

    @Override
    public IdentityModel identityModel() {
        return identityModelProvider.get();
    }

    @Override
    public AffiliateModel affiliateModel() {
        return affiliateModelProvider.get();
    }

    @Override
    public IdentityPreferencesManager identityPreferencesManager() {
        return identityPreferencesManagerProvider.get();
    }

    @Override
    public MigrationTrialHelper migrationTrialHelper() {
        return migrationTrialHelperProvider.get();
    }

    @Override
    public ConfigProvider configProvider() {
        return configProvider.get();
    }

    @Override
    public void inject(LoginActivity activity) {
        LoginActivity_MembersInjector.create(locationManagerProvider, affiliateModelProvider,
                readerAffiliateHelperProvider, analyticsProvider, identityObservabilityLoggerProvider,
                identityPreferencesManagerProvider, paxStoneMigrationPreferencesManagerProvider,
                readerConfigurationModelProvider, identityModelProvider, remoteConfigProvider, permissionUtilsProvider,
                urlUtilsProvider, identityAuthLoginToggleProvider, authManagerProvider, loginFlowTrackerProvider,
                registerSerialNumberTrackingProvider, configProvider, cancelConsentUnauthenticatedUseCaseProvider,
                rpcReaderManagerProvider, readerPreferencesManagerProvider, loginIntentProvider,
                loginViewModelFactoryProvider, eventBusWrapperProvider).injectMembers(activity);
    }

    @Override
    public void inject(SSOLoginActivity activity) {
        SSOLoginActivity_MembersInjector.create(locationManagerProvider, permissionUtilsProvider,
                ssoLoginViewModelFactoryProvider, loginIntentProvider, readerAffiliateHelperProvider,
                eventBusWrapperProvider).injectMembers(activity);
    }

    @Override
    public void inject(CardReaderPageActivity activity) {
        CardReaderPageActivity_MembersInjector.create(readerConfigurationModelProvider,
                cardReaderPageViewModelFactoryProvider, featureSettingsUpdateHandlerProvider,
                setupIntentUseCaseProvider, permissionUtilsProvider, eventBusWrapperProvider).injectMembers(activity);
    }

    @Override
    public void inject(CardReaderPaymentAPIDrivenPageActivity activity) {
        CardReaderPaymentAPIDrivenPageActivity_MembersInjector.create(paymentFlowControllerProvider,
                locationManagerProvider, affiliateModelProvider, readerAffiliateHelperProvider, identityModelProvider,
                observabilityAdapterProvider, configProvider, permissionUtilsProvider, rpcReaderManagerProvider,
                tipOnCardReaderHelperProvider, eventBusWrapperProvider).injectMembers(activity);
    }

    @Override
    public void inject(CardReaderSetupActivity activity) {
        CardReaderSetupActivity_MembersInjector.create(bluetoothHelperProvider, bluetoothStateChangeHelperProvider,
                setupControllerProvider, firmwareUpdateControllerProvider, analyticsProvider,
                readerPreferencesManagerProvider, cardReaderMetricsHelperProvider, cardReaderHelperProvider,
                btTroubleshootingPresenterProvider, affiliateModelProvider, configProvider, permissionUtilsProvider,
                soloUsbIdentifierProvider, readerOSUtilsProvider, eventBusWrapperProvider, observabilityAdapterProvider)
                .injectMembers(activity);
    }

    @Override
    public void inject(BtTroubleshootingActivity activity) {
        activity.mPresenter = btTroubleshootingPresenterProvider.get();
        activity.mBluetoothHelper = bluetoothHelperProvider.get();
        activity.mBluetoothStateChangeHelper = bluetoothStateChangeHelperProvider.get();
    }

    @Override
    public void inject(ReadCardFragment fragment) {
        fragment.mAffiliateModel = affiliateModelProvider.get();
        ((com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment) fragment).mAffiliateModel =
                affiliateModelProvider.get();
        ((com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment) fragment).mConfigProvider =
                configProvider.get();
        fragment.mImageLoader = imageLoaderProvider.get();
        fragment.mCardReaderHelper = cardReaderHelperProvider.get();
        fragment.mPermissionUtils = permissionUtilsProvider.get();
        fragment.mReaderAffiliateHelper = readerAffiliateHelperProvider.get();
        fragment.mReaderPreferencesManager = readerPreferencesManagerProvider.get();
        fragment.mEventBusWrapper = eventBusWrapperProvider.get();
        fragment.mGetCardReaderSetupActivityIntentUseCase = setupIntentUseCaseProvider.get();
        fragment.mCardReaderPresenter = cardReaderPresenterProvider.get();
        fragment.mBtTroubleshootingPresenter = btTroubleshootingPresenterProvider.get();
    }

    @Override
    public void inject(TxSuccessFragment fragment) {
        fragment.mAffiliateModel = affiliateModelProvider.get();
        fragment.mConfigProvider = configProvider.get();
        fragment.setAnalytics(analyticsProvider.get());
        fragment.setAffiliateModel(affiliateModelProvider.get());
        fragment.setEventBusWrapper(eventBusWrapperProvider.get());
        fragment.setImageLoader(imageLoaderProvider.get());
        fragment.setPermissionUtils(permissionUtilsProvider.get());
        fragment.setConfigProvider(configProvider.get());
        fragment.setReceiptPresenter(receiptPresenterProvider.get());
    }
}
