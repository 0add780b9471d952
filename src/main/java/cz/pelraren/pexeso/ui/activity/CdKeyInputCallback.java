/*
 * Submits the typed CD key: each input replaces PexesoActivity's static APICallManager with a new
 * one and runs a CdkeyRequest for the owning button callback's activity.
 */
package cz.pelraren.pexeso.ui.activity;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;

class CdKeyInputCallback implements MaterialDialog.InputCallback{
    final DialogButtonCallback owner;

    CdKeyInputCallback(DialogButtonCallback owner) {
        this.owner = owner;
    }
    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        // The static field ends up holding the manager of the latest request.
        PexesoActivity.mAPICallManager = new APICallManager();
        CdkeyRequest adase = new CdkeyRequest(input.toString());
        PexesoActivity.mAPICallManager.executeTask(adase, owner.activity);
    }}
