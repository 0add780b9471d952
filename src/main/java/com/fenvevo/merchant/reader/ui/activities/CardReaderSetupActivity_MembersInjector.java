/*
 * Fills the sixteen dependency fields of a CardReaderSetupActivity. These include Bluetooth
 * helpers, the setup and firmware update controllers, analytics, reader preferences, metrics and
 * reader helpers, a Bluetooth troubleshooting presenter, the affiliate model, config, permissions,
 * a USB identifier, OS utilities, the event bus and an observability adapter. The constructor, or
 * create, stores one Provider per field. injectMembers pulls a value from each Provider and passes
 * it to the static inject method for that field, which assigns it straight into the activity. No
 * field is set until injectMembers runs, and each static method can also set its field on its own.
 */
package com.fenvevo.merchant.reader.ui.activities;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CardReaderSetupActivity_MembersInjector implements MembersInjector<CardReaderSetupActivity> {
    /**
     * All sixteen fields hold Providers, not values. Nothing is fetched until injectMembers, and
     * each call fetches again, so whether the activity gets a shared or fresh object depends on
     * how the binding is scoped, not on this class.
     */
    private final Provider<BluetoothHelper> mBluetoothHelperProvider;

    private final Provider<BluetoothStateChangeHelper> mBluetoothStateChangeHelperProvider;

    private final Provider<CardReaderSetupController> mSetupControllerProvider;

    /**
     * The name speaks of PinPlus, but the Provider's type is the general
     * CardReaderFirmwareUpdateController, and that type is what the activity's
     * mPinPlusFirmwareUpdateController field receives.
     */
    private final Provider<CardReaderFirmwareUpdateController> mPinPlusFirmwareUpdateControllerProvider;

    /**
     * Supplies an Analytics instance, which the activity stores in a field named
     * mAnalyticsTracker.
     */
    private final Provider<Analytics> mAnalyticsTrackerProvider;

    private final Provider<ReaderPreferencesManager> mReaderPreferencesManagerProvider;

    private final Provider<CardReaderMetricsHelper> mCardReaderMetricsHelperProvider;

    private final Provider<CardReaderHelper> mCardReaderHelperProvider;

    /**
     * The provided type is the Presenter nested in BtTroubleshootingContract, so the activity's
     * field is declared with that nested type.
     */
    private final Provider<BtTroubleshootingContract.Presenter> mBtTroubleshootingPresenterProvider;

    private final Provider<AffiliateModel> mAffiliateModelProvider;

    /**
     * Unlike the other fields, this name has no Provider suffix, but it still holds a
     * Provider<ConfigProvider>, and the config value is only obtained through get.
     */
    private final Provider<ConfigProvider> mConfigProvider;

    private final Provider<PermissionUtils> mPermissionUtilsProvider;

    private final Provider<SoloUsbIdentifier> mSoloUsbIdentifierProvider;

    private final Provider<ReaderOSUtils> mReaderOSUtilsProvider;

    private final Provider<EventBusWrapper> mEventBusWrapperProvider;

    private final Provider<ReaderObservabilityAdapterApi> mObservabilityAdapterProvider;

    /**
     * Takes the sixteen Providers in the same order as the fields and stores them unchecked. Every
     * Provider type differs, so swapping two arguments fails to compile. A null Provider is
     * accepted here and only throws a NullPointerException once injectMembers calls get on it.
     */
    public CardReaderSetupActivity_MembersInjector(Provider<BluetoothHelper> mBluetoothHelperProvider,
        Provider<BluetoothStateChangeHelper> mBluetoothStateChangeHelperProvider,
        Provider<CardReaderSetupController> mSetupControllerProvider,
        Provider<CardReaderFirmwareUpdateController> mPinPlusFirmwareUpdateControllerProvider,
        Provider<Analytics> mAnalyticsTrackerProvider,
        Provider<ReaderPreferencesManager> mReaderPreferencesManagerProvider,
        Provider<CardReaderMetricsHelper> mCardReaderMetricsHelperProvider,
        Provider<CardReaderHelper> mCardReaderHelperProvider,
        Provider<BtTroubleshootingContract.Presenter> mBtTroubleshootingPresenterProvider,
        Provider<AffiliateModel> mAffiliateModelProvider,
        Provider<ConfigProvider> mConfigProvider,
        Provider<PermissionUtils> mPermissionUtilsProvider,
        Provider<SoloUsbIdentifier> mSoloUsbIdentifierProvider,
        Provider<ReaderOSUtils> mReaderOSUtilsProvider,
        Provider<EventBusWrapper> mEventBusWrapperProvider,
        Provider<ReaderObservabilityAdapterApi> mObservabilityAdapterProvider) {
        this.mBluetoothHelperProvider = mBluetoothHelperProvider;
        this.mBluetoothStateChangeHelperProvider = mBluetoothStateChangeHelperProvider;
        this.mSetupControllerProvider = mSetupControllerProvider;
        this.mPinPlusFirmwareUpdateControllerProvider = mPinPlusFirmwareUpdateControllerProvider;
        this.mAnalyticsTrackerProvider = mAnalyticsTrackerProvider;
        this.mReaderPreferencesManagerProvider = mReaderPreferencesManagerProvider;
        this.mCardReaderMetricsHelperProvider = mCardReaderMetricsHelperProvider;
        this.mCardReaderHelperProvider = mCardReaderHelperProvider;
        this.mBtTroubleshootingPresenterProvider = mBtTroubleshootingPresenterProvider;
        this.mAffiliateModelProvider = mAffiliateModelProvider;
        this.mConfigProvider = mConfigProvider;
        this.mPermissionUtilsProvider = mPermissionUtilsProvider;
        this.mSoloUsbIdentifierProvider = mSoloUsbIdentifierProvider;
        this.mReaderOSUtilsProvider = mReaderOSUtilsProvider;
        this.mEventBusWrapperProvider = mEventBusWrapperProvider;
        this.mObservabilityAdapterProvider = mObservabilityAdapterProvider;
    }

    /**
     * Builds an injector exactly as the constructor does, but returns it as the MembersInjector
     * interface, so callers depend only on that interface.
     */
    public static MembersInjector<CardReaderSetupActivity> create(Provider<BluetoothHelper> mBluetoothHelperProvider,
        Provider<BluetoothStateChangeHelper> mBluetoothStateChangeHelperProvider,
        Provider<CardReaderSetupController> mSetupControllerProvider,
        Provider<CardReaderFirmwareUpdateController> mPinPlusFirmwareUpdateControllerProvider,
        Provider<Analytics> mAnalyticsTrackerProvider,
        Provider<ReaderPreferencesManager> mReaderPreferencesManagerProvider,
        Provider<CardReaderMetricsHelper> mCardReaderMetricsHelperProvider,
        Provider<CardReaderHelper> mCardReaderHelperProvider,
        Provider<BtTroubleshootingContract.Presenter> mBtTroubleshootingPresenterProvider,
        Provider<AffiliateModel> mAffiliateModelProvider,
        Provider<ConfigProvider> mConfigProvider,
        Provider<PermissionUtils> mPermissionUtilsProvider,
        Provider<SoloUsbIdentifier> mSoloUsbIdentifierProvider,
        Provider<ReaderOSUtils> mReaderOSUtilsProvider,
        Provider<EventBusWrapper> mEventBusWrapperProvider,
        Provider<ReaderObservabilityAdapterApi> mObservabilityAdapterProvider) {
        return new CardReaderSetupActivity_MembersInjector(mBluetoothHelperProvider, mBluetoothStateChangeHelperProvider, mSetupControllerProvider, mPinPlusFirmwareUpdateControllerProvider, mAnalyticsTrackerProvider, mReaderPreferencesManagerProvider, mCardReaderMetricsHelperProvider, mCardReaderHelperProvider, mBtTroubleshootingPresenterProvider, mAffiliateModelProvider, mConfigProvider, mPermissionUtilsProvider, mSoloUsbIdentifierProvider, mReaderOSUtilsProvider, mEventBusWrapperProvider, mObservabilityAdapterProvider);
    }

    /**
     * Each static inject method writes its argument into the activity's field with no checks, so
     * null is stored as null. This direct access compiles only because the activity's fields are
     * not private and this class is in the same package.
     */
    public static void injectMBluetoothHelper(CardReaderSetupActivity instance,
        BluetoothHelper mBluetoothHelper) {
        instance.mBluetoothHelper = mBluetoothHelper;
    }

    public static void injectMBluetoothStateChangeHelper(CardReaderSetupActivity instance,
        BluetoothStateChangeHelper mBluetoothStateChangeHelper) {
        instance.mBluetoothStateChangeHelper = mBluetoothStateChangeHelper;
    }

    public static void injectMSetupController(CardReaderSetupActivity instance,
        CardReaderSetupController mSetupController) {
        instance.mSetupController = mSetupController;
    }

    /**
     * The parameter type is CardReaderFirmwareUpdateController, matching the Provider held above,
     * even though the field is named after PinPlus.
     */
    public static void injectMPinPlusFirmwareUpdateController(CardReaderSetupActivity instance,
        CardReaderFirmwareUpdateController mPinPlusFirmwareUpdateController) {
        instance.mPinPlusFirmwareUpdateController = mPinPlusFirmwareUpdateController;
    }

    public static void injectMAnalyticsTracker(CardReaderSetupActivity instance,
        Analytics mAnalyticsTracker) {
        instance.mAnalyticsTracker = mAnalyticsTracker;
    }

    public static void injectMReaderPreferencesManager(CardReaderSetupActivity instance,
        ReaderPreferencesManager mReaderPreferencesManager) {
        instance.mReaderPreferencesManager = mReaderPreferencesManager;
    }

    public static void injectMCardReaderMetricsHelper(CardReaderSetupActivity instance,
        CardReaderMetricsHelper mCardReaderMetricsHelper) {
        instance.mCardReaderMetricsHelper = mCardReaderMetricsHelper;
    }

    public static void injectMCardReaderHelper(CardReaderSetupActivity instance,
        CardReaderHelper mCardReaderHelper) {
        instance.mCardReaderHelper = mCardReaderHelper;
    }

    /**
     * Assigns the troubleshooting presenter as is. Any link between the presenter and the
     * activity, such as attaching a view, is not made here.
     */
    public static void injectMBtTroubleshootingPresenter(CardReaderSetupActivity instance,
        BtTroubleshootingContract.Presenter mBtTroubleshootingPresenter) {
        instance.mBtTroubleshootingPresenter = mBtTroubleshootingPresenter;
    }

    public static void injectMAffiliateModel(CardReaderSetupActivity instance,
        AffiliateModel mAffiliateModel) {
        instance.mAffiliateModel = mAffiliateModel;
    }

    /**
     * The parameter is the ConfigProvider value and has the same name as the instance field that
     * holds its Provider; because this method is static, that field is not involved.
     */
    public static void injectMConfigProvider(CardReaderSetupActivity instance,
        ConfigProvider mConfigProvider) {
        instance.mConfigProvider = mConfigProvider;
    }

    public static void injectMPermissionUtils(CardReaderSetupActivity instance,
        PermissionUtils mPermissionUtils) {
        instance.mPermissionUtils = mPermissionUtils;
    }

    public static void injectMSoloUsbIdentifier(CardReaderSetupActivity instance,
        SoloUsbIdentifier mSoloUsbIdentifier) {
        instance.mSoloUsbIdentifier = mSoloUsbIdentifier;
    }

    public static void injectMReaderOSUtils(CardReaderSetupActivity instance,
        ReaderOSUtils mReaderOSUtils) {
        instance.mReaderOSUtils = mReaderOSUtils;
    }

    public static void injectMEventBusWrapper(CardReaderSetupActivity instance,
        EventBusWrapper mEventBusWrapper) {
        instance.mEventBusWrapper = mEventBusWrapper;
    }

    public static void injectMObservabilityAdapter(CardReaderSetupActivity instance,
        ReaderObservabilityAdapterApi mObservabilityAdapter) {
        instance.mObservabilityAdapter = mObservabilityAdapter;
    }

    /**
     * Resolves and assigns all sixteen fields in declaration order. No step reads a field set by
     * another, so reordering these calls changes nothing about the values assigned. If a get
     * throws partway, the fields assigned before it keep their new values and the later ones are
     * left untouched.
     */
    @Override
    public void injectMembers(CardReaderSetupActivity instance) {
        // The Bluetooth helper is the first field set, so it is assigned before any get that might
        // throw further down.
        injectMBluetoothHelper(instance, mBluetoothHelperProvider.get());
        injectMBluetoothStateChangeHelper(instance, mBluetoothStateChangeHelperProvider.get());
        injectMSetupController(instance, mSetupControllerProvider.get());
        injectMPinPlusFirmwareUpdateController(instance, mPinPlusFirmwareUpdateControllerProvider.get());
        injectMAnalyticsTracker(instance, mAnalyticsTrackerProvider.get());
        injectMReaderPreferencesManager(instance, mReaderPreferencesManagerProvider.get());
        injectMCardReaderMetricsHelper(instance, mCardReaderMetricsHelperProvider.get());
        injectMCardReaderHelper(instance, mCardReaderHelperProvider.get());
        // Calling get on the Presenter Provider returns the troubleshooting presenter that the
        // activity keeps.
        injectMBtTroubleshootingPresenter(instance, mBtTroubleshootingPresenterProvider.get());
        injectMAffiliateModel(instance, mAffiliateModelProvider.get());
        // Calling get on mConfigProvider turns the Provider into the ConfigProvider value passed
        // to injectMConfigProvider.
        injectMConfigProvider(instance, mConfigProvider.get());
        injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
        injectMSoloUsbIdentifier(instance, mSoloUsbIdentifierProvider.get());
        injectMReaderOSUtils(instance, mReaderOSUtilsProvider.get());
        injectMEventBusWrapper(instance, mEventBusWrapperProvider.get());
        // The observability adapter is the last field assigned; once this returns, every one of
        // the sixteen fields holds whatever its Provider supplied.
        injectMObservabilityAdapter(instance, mObservabilityAdapterProvider.get());
    }
}
