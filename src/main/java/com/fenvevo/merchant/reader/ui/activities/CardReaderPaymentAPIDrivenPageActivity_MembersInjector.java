/*
 * Fills the eleven dependency fields of a CardReaderPaymentAPIDrivenPageActivity: its payment flow
 * controller, location manager, affiliate and identity models, observability adapter, config,
 * permissions, reader manager, tip helper and event bus. The constructor stores one Provider per
 * field, and create simply wraps the constructor. injectMembers then calls get on each Provider in
 * turn and hands the value to a static inject method that writes the activity's field directly.
 * Nothing in the activity is set until injectMembers runs. The static methods let a single field
 * be set without building an injector.
 */
package com.fenvevo.merchant.reader.ui.activities;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.network.rpcReaderManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CardReaderPaymentAPIDrivenPageActivity_MembersInjector implements MembersInjector<CardReaderPaymentAPIDrivenPageActivity> {
    /**
     * Every field is a Provider, not the dependency itself. The value is fetched only inside
     * injectMembers, and each call fetches again, so whether repeated calls return the same object
     * depends on how the binding is scoped elsewhere.
     */
    private final Provider<CardReaderPaymentFlowController> mCardReaderPaymentFlowControllerProvider;

    private final Provider<LocationManager> mLocationManagerProvider;

    private final Provider<AffiliateModel> mAffiliateModelProvider;

    private final Provider<ReaderAffiliateHelper> mReaderAffiliateHelperProvider;

    private final Provider<IdentityModel> mIdentityModelProvider;

    private final Provider<ReaderObservabilityAdapterApi> mObservabilityAdapterProvider;

    /**
     * Unlike the other fields, this name lacks the Provider suffix, yet it still holds a
     * Provider<ConfigProvider>, not the ConfigProvider itself.
     */
    private final Provider<ConfigProvider> mConfigProvider;

    private final Provider<PermissionUtils> mPermissionUtilsProvider;

    private final Provider<rpcReaderManager> mRpcReaderManagerProvider;

    private final Provider<TipOnCardReaderHelper> mTipOnCardReaderHelperProvider;

    private final Provider<EventBusWrapper> mEventBusWrapperProvider;

    /**
     * Stores the eleven Providers as given. Their types are all distinct, so an argument in the
     * wrong slot fails to compile. A null Provider is accepted here and only fails, with a
     * NullPointerException, when injectMembers calls get on it.
     */
    public CardReaderPaymentAPIDrivenPageActivity_MembersInjector(
        Provider<CardReaderPaymentFlowController> mCardReaderPaymentFlowControllerProvider,
        Provider<LocationManager> mLocationManagerProvider,
        Provider<AffiliateModel> mAffiliateModelProvider,
        Provider<ReaderAffiliateHelper> mReaderAffiliateHelperProvider,
        Provider<IdentityModel> mIdentityModelProvider,
        Provider<ReaderObservabilityAdapterApi> mObservabilityAdapterProvider,
        Provider<ConfigProvider> mConfigProvider,
        Provider<PermissionUtils> mPermissionUtilsProvider,
        Provider<rpcReaderManager> mRpcReaderManagerProvider,
        Provider<TipOnCardReaderHelper> mTipOnCardReaderHelperProvider,
        Provider<EventBusWrapper> mEventBusWrapperProvider) {
        this.mCardReaderPaymentFlowControllerProvider = mCardReaderPaymentFlowControllerProvider;
        this.mLocationManagerProvider = mLocationManagerProvider;
        this.mAffiliateModelProvider = mAffiliateModelProvider;
        this.mReaderAffiliateHelperProvider = mReaderAffiliateHelperProvider;
        this.mIdentityModelProvider = mIdentityModelProvider;
        this.mObservabilityAdapterProvider = mObservabilityAdapterProvider;
        this.mConfigProvider = mConfigProvider;
        this.mPermissionUtilsProvider = mPermissionUtilsProvider;
        this.mRpcReaderManagerProvider = mRpcReaderManagerProvider;
        this.mTipOnCardReaderHelperProvider = mTipOnCardReaderHelperProvider;
        this.mEventBusWrapperProvider = mEventBusWrapperProvider;
    }

    /**
     * Has the same effect as the constructor, but returns the result as the MembersInjector
     * interface.
     */
    public static MembersInjector<CardReaderPaymentAPIDrivenPageActivity> create(
        Provider<CardReaderPaymentFlowController> mCardReaderPaymentFlowControllerProvider,
        Provider<LocationManager> mLocationManagerProvider,
        Provider<AffiliateModel> mAffiliateModelProvider,
        Provider<ReaderAffiliateHelper> mReaderAffiliateHelperProvider,
        Provider<IdentityModel> mIdentityModelProvider,
        Provider<ReaderObservabilityAdapterApi> mObservabilityAdapterProvider,
        Provider<ConfigProvider> mConfigProvider,
        Provider<PermissionUtils> mPermissionUtilsProvider,
        Provider<rpcReaderManager> mRpcReaderManagerProvider,
        Provider<TipOnCardReaderHelper> mTipOnCardReaderHelperProvider,
        Provider<EventBusWrapper> mEventBusWrapperProvider) {
        return new CardReaderPaymentAPIDrivenPageActivity_MembersInjector(
            mCardReaderPaymentFlowControllerProvider,
            mLocationManagerProvider,
            mAffiliateModelProvider,
            mReaderAffiliateHelperProvider,
            mIdentityModelProvider,
            mObservabilityAdapterProvider,
            mConfigProvider,
            mPermissionUtilsProvider,
            mRpcReaderManagerProvider,
            mTipOnCardReaderHelperProvider,
            mEventBusWrapperProvider);
    }

    /**
     * Each static inject method is a plain assignment into the activity, which needs the target
     * field to be non-private and reachable from this package. The value is stored without checks,
     * so null is written as null.
     */
    public static void injectMCardReaderPaymentFlowController(
        CardReaderPaymentAPIDrivenPageActivity instance,
        CardReaderPaymentFlowController mCardReaderPaymentFlowController) {
        instance.mCardReaderPaymentFlowController = mCardReaderPaymentFlowController;
    }

    public static void injectMLocationManager(CardReaderPaymentAPIDrivenPageActivity instance,
        LocationManager mLocationManager) {
        instance.mLocationManager = mLocationManager;
    }

    public static void injectMAffiliateModel(CardReaderPaymentAPIDrivenPageActivity instance,
        AffiliateModel mAffiliateModel) {
        instance.mAffiliateModel = mAffiliateModel;
    }

    public static void injectMReaderAffiliateHelper(CardReaderPaymentAPIDrivenPageActivity instance,
        ReaderAffiliateHelper mReaderAffiliateHelper) {
        instance.mReaderAffiliateHelper = mReaderAffiliateHelper;
    }

    public static void injectMIdentityModel(CardReaderPaymentAPIDrivenPageActivity instance,
        IdentityModel mIdentityModel) {
        instance.mIdentityModel = mIdentityModel;
    }

    public static void injectMObservabilityAdapter(
        CardReaderPaymentAPIDrivenPageActivity instance,
        ReaderObservabilityAdapterApi mObservabilityAdapter) {
        instance.mObservabilityAdapter = mObservabilityAdapter;
    }

    /**
     * The parameter here is the ConfigProvider value itself and has the same name as the instance
     * field that holds its Provider. Because this method is static, it never touches that field.
     */
    public static void injectMConfigProvider(CardReaderPaymentAPIDrivenPageActivity instance,
        ConfigProvider mConfigProvider) {
        instance.mConfigProvider = mConfigProvider;
    }

    public static void injectMPermissionUtils(CardReaderPaymentAPIDrivenPageActivity instance,
        PermissionUtils mPermissionUtils) {
        instance.mPermissionUtils = mPermissionUtils;
    }

    public static void injectMRpcReaderManager(CardReaderPaymentAPIDrivenPageActivity instance,
        rpcReaderManager mRpcReaderManager) {
        instance.mRpcReaderManager = mRpcReaderManager;
    }

    public static void injectMTipOnCardReaderHelper(CardReaderPaymentAPIDrivenPageActivity instance,
        TipOnCardReaderHelper mTipOnCardReaderHelper) {
        instance.mTipOnCardReaderHelper = mTipOnCardReaderHelper;
    }

    public static void injectMEventBusWrapper(CardReaderPaymentAPIDrivenPageActivity instance,
        EventBusWrapper mEventBusWrapper) {
        instance.mEventBusWrapper = mEventBusWrapper;
    }

    /**
     * Resolves each Provider and assigns the result in field order. No step reads a field set by
     * another, so the sequence carries no dependency. If any get throws, the fields already
     * assigned keep their new values and the rest are left as they were.
     */
    @Override
    public void injectMembers(CardReaderPaymentAPIDrivenPageActivity instance) {
        injectMCardReaderPaymentFlowController(instance, mCardReaderPaymentFlowControllerProvider.get());
        injectMLocationManager(instance, mLocationManagerProvider.get());
        injectMAffiliateModel(instance, mAffiliateModelProvider.get());
        injectMReaderAffiliateHelper(instance, mReaderAffiliateHelperProvider.get());
        injectMIdentityModel(instance, mIdentityModelProvider.get());
        injectMObservabilityAdapter(instance, mObservabilityAdapterProvider.get());
        // Calling get on mConfigProvider unwraps the Provider into the ConfigProvider that the
        // activity receives.
        injectMConfigProvider(instance, mConfigProvider.get());
        injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
        injectMRpcReaderManager(instance, mRpcReaderManagerProvider.get());
        injectMTipOnCardReaderHelper(instance, mTipOnCardReaderHelperProvider.get());
        // The event bus wrapper is the last field set, so once this returns, all eleven fields
        // hold whatever their Providers supplied.
        injectMEventBusWrapper(instance, mEventBusWrapperProvider.get());
    }
}
