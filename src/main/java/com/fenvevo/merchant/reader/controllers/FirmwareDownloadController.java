/*
 * Looks up whether a card reader needs new firmware and downloads the firmware images off the main
 * thread. getFirmwareUpdateInfo posts an RPC action, and FirmwareInfoResponseHandler turns its
 * reply into either an update-found or a no-update callback. startFirmwareDownload runs a
 * DownloadFirmwareTask that fetches each file's firmware and optional signature into memory, then
 * reports success or failure on the main thread. The controller keeps the last started task so
 * that cancelFirmwareDownload can stop it.
 */
package com.fenvevo.merchant.reader.controllers;

import android.os.AsyncTask;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.FirmwareBytes;
import com.fenvevo.merchant.reader.models.FirmwareFile;
import com.fenvevo.merchant.reader.models.FirmwareInfo;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionGetFirmwareUpdateInfo;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.util.InputStreamUtil;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FirmwareDownloadController {

    @Inject
    public FirmwareDownloadController(NetworkUtils networkUtils) {
        mNetworkUtils = networkUtils;
    }

    private NetworkUtils mNetworkUtils;
    /**
     * Holds only the task from the latest startFirmwareDownload call, so cancelFirmwareDownload
     * reaches that task and no earlier one.
     */
    private DownloadFirmwareTask mDownloadFirmwareAsyncTask;

    public void cancelFirmwareDownload() {
        if (mDownloadFirmwareAsyncTask != null) {
            // cancel(false) does not interrupt a download in progress; it lets doInBackground
            // finish, and AsyncTask then calls onCancelled, which reports failure, instead of
            // onPostExecute.
            mDownloadFirmwareAsyncTask.cancel(false);
        }
    }

    /**
     * Uses the networkUtils argument, not the injected field, to set the action's URLs; the result
     * arrives later through FirmwareInfoResponseHandler, not as a return value.
     */
    public void getFirmwareUpdateInfo(OnFirmwareInfoResult callback,
                                      CardReaderDeviceInfo stoneDeviceInfo,
                                      rpcReaderManager rpcReaderManager,
                                      NetworkUtils networkUtils) {
        rpcActionGetFirmwareUpdateInfo firmwareAction = new rpcActionGetFirmwareUpdateInfo(stoneDeviceInfo);
        networkUtils.setUrlsForRpcAction(firmwareAction, Directive.Api.TXGW_READER_FW, null);
        rpcReaderManager.postAction(firmwareAction, new FirmwareInfoResponseHandler(callback));
    }

    public void startFirmwareDownload(OnFirmwareDownloadResult callback, List<FirmwareFile> firmwareFiles) {
        // A fresh task is built on each call because an AsyncTask instance can be executed only
        // once.
        mDownloadFirmwareAsyncTask = new DownloadFirmwareTask(callback, mNetworkUtils);
        // The list becomes params[0] in doInBackground.
        mDownloadFirmwareAsyncTask.execute(firmwareFiles);
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareFileList);

        void onFirmwareDownloadFailed();
    }

    public interface OnFirmwareInfoResult {
        void onFirmwareUpdateFound(FirmwareInfo firmwareInfo);

        void onNoFirmwareUpdateFound();
    }

    public static class FirmwareInfoResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

        private final OnFirmwareInfoResult mCallback;

        public FirmwareInfoResponseHandler(OnFirmwareInfoResult callback) {
            mCallback = callback;
        }

        @Override
        public void onError(rpcEvent rpcEvent) {
            // Any RPC error is reported as "no update", so callers cannot tell a failed lookup
            // from an up-to-date reader.
            mCallback.onNoFirmwareUpdateFound();
        }

        @Override
        public void onSuccess(rpcEvent rpcEvent) {
            // Assumes the reply is a rpcEventGetFirmwareUpdateInfo; any other event type throws
            // ClassCastException here.
            rpcEventGetFirmwareUpdateInfo event = (rpcEventGetFirmwareUpdateInfo) rpcEvent;
            if (event.getFirmwareInfo().isUpToDate()) {
                mCallback.onNoFirmwareUpdateFound();
            } else {
                FirmwareInfo firmwareInfo = event.getFirmwareInfo();
                mCallback.onFirmwareUpdateFound(firmwareInfo);
            }
        }

        @Override
        public void showErrorMessage(rpcEvent rpcEvent) {
            // No error message is shown.
        }
    }

    /**
     * doInBackground runs on a worker thread, while onPostExecute and onCancelled run on the main
     * thread, so the callbacks always arrive on the main thread.
     */
    public static class DownloadFirmwareTask extends AsyncTask<List<FirmwareFile>, Void, List<FirmwareBytes>> {

        private OnFirmwareDownloadResult mCallback;
        private NetworkUtils mNetworkUtils;

        public DownloadFirmwareTask(OnFirmwareDownloadResult callback, NetworkUtils networkUtils) {
            mCallback = callback;
            mNetworkUtils = networkUtils;
        }

        @Override
        public void onCancelled() {
            mCallback.onFirmwareDownloadFailed();
        }

        @Override
        public List<FirmwareBytes> doInBackground(List<FirmwareFile>... params) {
            try {
                // Only the first list passed to execute is read; further arguments are ignored.
                List<FirmwareFile> firmwareFiles = params[0];
                List<FirmwareBytes> firmwareBytesList = new ArrayList<>();
                for (FirmwareFile file : firmwareFiles) {
                    byte[] firmwareBytes;
                    byte[] signatureBytes;
                    // Files are fetched one after another and each body is read fully into memory,
                    // the firmware before its signature.
                    InputStream firmwareInputStream = mNetworkUtils.downloadFile(file.getFirmwareUrl()).body().byteStream();
                    firmwareBytes = InputStreamUtil.getBytesFromInputStream(firmwareInputStream);
                    String signatureUrl = file.getSignatureUrl();
                    if (signatureUrl == null) {
                        // No separate signature file to download
                        firmwareBytesList.add(new FirmwareBytes(null, firmwareBytes));
                    } else {
                        InputStream signatureInputStream = mNetworkUtils.downloadFile(signatureUrl).body().byteStream();
                        signatureBytes = InputStreamUtil.getBytesFromInputStream(signatureInputStream);
                        // The signature goes first in the FirmwareBytes constructor; without a
                        // signature URL it is null.
                        firmwareBytesList.add(new FirmwareBytes(signatureBytes, firmwareBytes));
                    }
                }
                return firmwareBytesList;
            } catch (IOException e) {
                Log.e("Error downloading firmware: ", e);
                // An IOException on any file discards every file already downloaded; the null
                // return is the failure signal that onPostExecute checks.
                return null;
            }

        }

        @Override
        public void onPostExecute(List<FirmwareBytes> firmwareFileList) {
            if (firmwareFileList == null) {
                Log.e("Firmware download failed.");
                mCallback.onFirmwareDownloadFailed();
                return;
            }
            mCallback.onFirmwareDownloadSucceeded(firmwareFileList);
        }

    }

}
