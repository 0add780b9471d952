package com.fenvevo.merchant.reader.events;

import android.app.Dialog;

import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;

/**
 * What the user did on a screen of the EMV flow: cancel, choose a card application, sign.
 * The progress dialog (may be null) is closed when the server answers.
 */
public class EmvUserActionEvent {

    public enum UserAction {
        CANCEL,
        SELECTION,
        SIGNATURE
    }

    private final UserAction mUserAction;
    private final Dialog mProgressDialog;
    private final Directive mDirective;
    private final Params mParams;

    public EmvUserActionEvent(UserAction userAction, Dialog progressDialog, Directive directive, Params params) {
        mUserAction = userAction;
        mProgressDialog = progressDialog;
        mDirective = directive;
        mParams = params;
    }

    public UserAction getUserAction() {
        return mUserAction;
    }

    public Dialog getProgressDialog() {
        return mProgressDialog;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public Params getParams() {
        return mParams;
    }
}
