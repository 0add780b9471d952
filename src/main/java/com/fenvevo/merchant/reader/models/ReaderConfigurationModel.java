package com.fenvevo.merchant.reader.models;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.reader.core.model.ReaderType;

import org.json.JSONObject;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The merchant's reader configuration from the login answer: which reader family they use (the
 * module's own readers or a PAX Stone terminal), and for merchants of countries that need one,
 * the activation code of their terminal.
 */
@Singleton
public class ReaderConfigurationModel {

    static final String KEY_READER_CONFIGURATION = "reader_configuration";
    static final String KEY_READER_TYPE = "reader_type";
    /** Remote setting: comma-separated ISO country codes whose merchants need an activation code. */
    static final String REMOTE_KEY_ACTIVATION_CODE_COUNTRIES = "merchant_activation_code_countries";

    private final ReaderPreferencesManager mReaderPreferencesManager;
    private ReaderType mSelectedReaderType;

    @Inject
    public ReaderConfigurationModel(ReaderPreferencesManager readerPreferencesManager) {
        mReaderPreferencesManager = readerPreferencesManager;
    }

    /**
     * The merchant's reader family; null until a login answer named one.
     */
    public synchronized ReaderType getSelectedReaderType() {
        return mSelectedReaderType;
    }

    /**
     * Reads {"reader_configuration": {"reader_type": "SUMUP_READER" | "PAX_STONE_READER"}} of a
     * login answer; without it the merchant uses the module's own readers.
     */
    public synchronized void processEvent(JSONObject loginResult) {
        JSONObject configuration = loginResult == null ? null : loginResult.optJSONObject(KEY_READER_CONFIGURATION);
        String type = configuration == null ? null : configuration.optString(KEY_READER_TYPE, null);
        ReaderType readerType = ReaderType.SUMUP_READER;
        if (type != null) {
            try {
                readerType = ReaderType.valueOf(type.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                Log.w("Unknown reader type " + type);
            }
        }
        mSelectedReaderType = readerType;
    }

    /**
     * Fetches the terminal activation code when the merchant's country needs one and keeps it in
     * the reader preferences; for other countries (or no country) a stored code is removed.
     */
    public void fetchActivationCode(String country, rpcReaderManager rpcReaderManager, RemoteConfig remoteConfig,
                                    final ReaderPreferencesManager readerPreferencesManager) {
        if (country == null || !isActivationCodeCountry(country, remoteConfig)) {
            readerPreferencesManager.setActivationCode(null);
            return;
        }
        rpcReaderManager.postAction(new ActivationCodeAction(country),
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEvent>() {
                    @Override
                    public void onSuccess(rpcEvent event) {
                        JSONObject result = event.getResultObject();
                        String code = result == null || result.isNull("activation_code") ? null
                                : result.optString("activation_code", null);
                        readerPreferencesManager.setActivationCode(code);
                    }

                    @Override
                    public void onError(rpcEvent event) {
                        Log.e("Activation code not fetched: " + event.getTechnicalErrorMessage());
                    }
                });
    }

    static boolean isActivationCodeCountry(String country, RemoteConfig remoteConfig) {
        String countries = remoteConfig == null ? null : remoteConfig.cachedStringForIdentifier(REMOTE_KEY_ACTIVATION_CODE_COUNTRIES);
        if (countries == null) {
            return false;
        }
        for (String entry : countries.split(",")) {
            if (entry.trim().equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    static class ActivationCodeAction extends rpcAction {

        static final String METHOD = "get_activation_code";

        ActivationCodeAction(String country) {
            super(METHOD);
            putParam("country", country);
        }
    }
}
