package com.fenvevo.merchant.reader.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The module's JSON-RPC client. Each action is POSTed as a JSON-RPC 2.0 request to its URL over
 * HTTPS, with the merchant's access token; the answer becomes the action's event type and is
 * handed to the handler on the main thread. Calls of a card payment ("chip") may wait as long as
 * the reader operation they carry.
 */
@Singleton
public class rpcReaderManager {

    static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    static final String HEADER_AFFILIATE_KEY = "X-Affiliate-Key";
    static final long TIMEOUT_SECONDS = 30;
    static final long CHIP_READ_TIMEOUT_SECONDS = 120;

    private final IdentityModel mIdentityModel;
    private final AffiliateModel mAffiliateModel;
    private final NetworkUtils mNetworkUtils;
    private final OkHttpClient mClient;
    private final OkHttpClient mChipClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong mNextId = new AtomicLong(1);
    /** Answers of calls posted before the last clearResponseListeners() are dropped. */
    private final AtomicInteger mListenerGeneration = new AtomicInteger();

    @Inject
    public rpcReaderManager(Context context, IdentityModel identityModel, AffiliateModel affiliateModel,
                            NetworkUtils networkUtils) {
        mIdentityModel = identityModel;
        mAffiliateModel = affiliateModel;
        mNetworkUtils = networkUtils;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        mChipClient = mClient.newBuilder()
                .readTimeout(CHIP_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public void postAction(rpcAction action, RpcEventProgressHelper.RpcEventHandler handler) {
        postAction(action, false, null, handler, true);
    }

    public void postAction(rpcAction action, boolean isChip, Dialog progressDialog,
                           RpcEventProgressHelper.RpcEventHandler handler) {
        postAction(action, isChip, progressDialog, handler, true);
    }

    /**
     * Sends the action.
     *
     * @param isChip         a call of a card payment: the server may answer only after the
     *                       reader work it starts
     * @param progressDialog shown while the call runs (may be null)
     * @param handler        gets the answer on the main thread (may be null)
     * @param sendAuthorization whether the merchant's stored access token goes with the call
     *                       (false when the call itself authenticates, e.g. with a token the
     *                       calling app handed over)
     */
    public void postAction(final rpcAction action, boolean isChip, final Dialog progressDialog,
                           final RpcEventProgressHelper.RpcEventHandler handler, boolean sendAuthorization) {
        final int generation = mListenerGeneration.get();
        String url = action.getUrl() != null ? action.getUrl() : mNetworkUtils.getDefaultRpcUrl();
        final long id = mNextId.getAndIncrement();
        Request request;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(action.toJsonRpc(id).toString(), JSON))
                    .header("Accept", "application/json");
            String token = sendAuthorization ? getAccessToken() : null;
            if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", "Bearer " + token);
            }
            String affiliateKey = mAffiliateModel.APIInformation().getAffiliateKey();
            if (!TextUtils.isEmpty(affiliateKey)) {
                builder.header(HEADER_AFFILIATE_KEY, affiliateKey);
            }
            request = builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            rpcEvent event = action.createEvent();
            event.setError(rpcEvent.ERROR_CODE_INVALID_RESPONSE, "Request not sent: " + e.getMessage(), null);
            deliver(handler, event, generation, progressDialog);
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        Log.d("rpc " + action.getMethod() + " -> " + url);
        (isChip ? mChipClient : mClient).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rpcEvent event = action.createEvent();
                event.initFromIOError(e.getMessage());
                deliver(handler, event, generation, progressDialog);
            }

            @Override
            public void onResponse(Call call, Response response) {
                rpcEvent event = action.createEvent();
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    JSONObject json = text.isEmpty() ? null : parseObject(text);
                    if (json != null && (json.has("result") || json.has("error"))) {
                        event.initFromResponse(json);
                    } else if (!response.isSuccessful()) {
                        event.setError(response.code(), "HTTP " + response.code(), null);
                    } else {
                        event.setError(rpcEvent.ERROR_CODE_INVALID_RESPONSE, "Not a JSON-RPC answer", null);
                    }
                } catch (IOException e) {
                    event.initFromIOError(e.getMessage());
                }
                deliver(handler, event, generation, progressDialog);
            }
        });
    }

    private static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private String getAccessToken() {
        String token = mIdentityModel.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            token = mAffiliateModel.APIInformation().getAccessToken();
        }
        return token;
    }

    private void deliver(final RpcEventProgressHelper.RpcEventHandler handler, final rpcEvent event,
                         final int generation, final Dialog progressDialog) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // its window is already gone
                    }
                }
                if (handler == null) {
                    return;
                }
                if (generation != mListenerGeneration.get()) {
                    Log.d("Dropped answer of a cleared listener: " + event);
                    return;
                }
                handler.onRpcEvent(event);
            }
        });
    }

    /**
     * Answers of calls already sent will not reach their handlers (used when a payment is
     * cancelled and later answers would be out of date).
     */
    public void clearResponseListeners() {
        mListenerGeneration.incrementAndGet();
    }
}
