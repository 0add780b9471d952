package com.fenvevo.merchant.reader.helpers;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

/**
 * Receivers of JSON-RPC answers, and the progress dialog some requests show while they run.
 */
public final class RpcEventProgressHelper {

    private RpcEventProgressHelper() {
    }

    /**
     * Receives the answer to one request, on the main thread.
     */
    public interface RpcEventHandler {
        void onRpcEvent(rpcEvent event);
    }

    /**
     * Splits the answer into success and error. A handler made with a progress dialog closes it
     * when the answer arrives and, on error, also shows the error to the user
     * ({@link #showErrorMessage}, by default a toast with the server's printable message).
     */
    public abstract static class ResponseProgressHandler<T extends rpcEvent> implements RpcEventHandler {

        private final Dialog mProgressDialog;

        public ResponseProgressHandler() {
            this(null);
        }

        public ResponseProgressHandler(Dialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        public Dialog getProgressDialog() {
            return mProgressDialog;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void onRpcEvent(rpcEvent event) {
            dismissProgress();
            if (event.isSuccess()) {
                // The event is of the type the action creates for its answer.
                onSuccess((T) event);
            } else {
                onError(event);
                if (mProgressDialog != null) {
                    showErrorMessage(event);
                }
            }
        }

        private void dismissProgress() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the dialog's window is already gone
                }
            }
        }

        public abstract void onSuccess(T event);

        public abstract void onError(rpcEvent event);

        public void showErrorMessage(rpcEvent event) {
            displayErrorMessage(event.getPrintableErrorMessage());
        }
    }

    /**
     * Shows a server error to the user as a toast (nothing for an empty message).
     */
    public static void displayErrorMessage(final String message) {
        if (TextUtils.isEmpty(message) || !ReaderModuleCoreState.Instance().isInitialised()) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReaderModuleCoreState.Instance().getContext(), message, Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
