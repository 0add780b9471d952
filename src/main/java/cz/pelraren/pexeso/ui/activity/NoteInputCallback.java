/*
 * Turns the typed note into a licence request. When online, a fresh APICallManager replaces
 * PexesoActivity's static one and runs a PostZadostLicenceRequest for the owner's activity;
 * offline, it only shows an internet error. The dialog is closed explicitly in both branches
 * because its builder turns auto-dismiss off.
 */
package cz.pelraren.pexeso.ui.activity;

import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostZadostLicenceRequest;

class NoteInputCallback implements MaterialDialog.InputCallback{
    final DialogButtonCallback owner;

    NoteInputCallback(DialogButtonCallback owner){

        this.owner = owner;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        if (NetworkingUtils.isOnline()) {
            PexesoActivity.mAPICallManager = new APICallManager();
            PostZadostLicenceRequest adase = new PostZadostLicenceRequest(input.toString());
            PexesoActivity.mAPICallManager.executeTask(adase, owner.activity);
            dialog.dismiss();
        }else{

            Toast.makeText(App.getContext() , R.string.error_internet , Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

    }
}
