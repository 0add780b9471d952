package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where the module's servers are, and plain file downloads. The servers' base URL is a setting of
 * the host app (manifest meta-data {@link #META_API_BASE_URL}); each API is a path below it.
 */
@Singleton
public class NetworkUtils {

    public static final String META_API_BASE_URL = "com.fenvevo.merchant.reader.API_BASE_URL";
    /** Used when the host app names no server (a placeholder host). */
    public static final String DEFAULT_API_BASE_URL = "https://reader-api.example";
    static final String RPC_PATH = "/rpc";

    private final Context mContext;
    private final OkHttpClient mDownloadClient;
    private String mBaseUrl;

    @Inject
    public NetworkUtils(Context context) {
        mContext = context;
        mDownloadClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The base URL of the servers, without a trailing slash.
     */
    public synchronized String getBaseUrl() {
        if (mBaseUrl == null) {
            String configured = null;
            try {
                ApplicationInfo info = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                configured = metaData == null ? null : metaData.getString(META_API_BASE_URL);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                configured = null;
            }
            mBaseUrl = trimSlash(configured == null || configured.trim().isEmpty() ? DEFAULT_API_BASE_URL : configured.trim());
        }
        return mBaseUrl;
    }

    private static String trimSlash(String url) {
        String result = url;
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    static String getApiPath(Directive.Api api) {
        if (api == null) {
            return RPC_PATH;
        }
        switch (api) {
            case TXGW:
                return "/txgw";
            case TXGW_PINPLUS_READER:
                return "/txgw/pinplus";
            case TXGW_STONE_PAYMENT:
                return "/txgw/stone";
            case TXGW_READER_FW:
                return "/reader-firmware";
            case TRIANGLE:
                return "/triangle";
            default:
                return RPC_PATH;
        }
    }

    /**
     * The JSON-RPC endpoint for calls no directive routes (login, receipts...).
     */
    public String getDefaultRpcUrl() {
        return getBaseUrl() + RPC_PATH;
    }

    /**
     * Sends the action to the API's server; a directive's endpoint (a path, or a full https URL
     * the server gave) is added below the API's path.
     */
    public void setUrlsForRpcAction(rpcAction action, Directive.Api api, String endpoint) {
        action.setUrl(resolveUrl(api, endpoint));
    }

    String resolveUrl(Directive.Api api, String endpoint) {
        if (endpoint != null && endpoint.startsWith("https://")) {
            return endpoint;
        }
        String url = getBaseUrl() + getApiPath(api);
        if (endpoint != null && !endpoint.isEmpty()) {
            url += endpoint.startsWith("/") ? endpoint : "/" + endpoint;
        }
        return url;
    }

    /**
     * Fetches a file. The caller reads (and closes) the body.
     *
     * @throws IOException when the server cannot be reached or answers with an error status
     */
    public Response downloadFile(String url) throws IOException {
        if (url == null) {
            throw new IOException("No URL to download");
        }
        Response response = mDownloadClient.newCall(new Request.Builder().url(url).get().build()).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            throw new IOException("Download of " + url + " failed: HTTP " + code);
        }
        return response;
    }
}
