/*
 * Sends the typed licence key to the server as a CdkeyRequest, with the login fragment as the
 * listener that handles the reply.
 */
package cz.pelraren.pexeso.ui.fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;

class CdkeyInputCallback implements MaterialDialog.InputCallback{

    final CdkeyDialogCallback dialogCallback;

    CdkeyInputCallback(CdkeyDialogCallback callCallback) {
        this.dialogCallback = callCallback;
    }


    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        // A fresh manager is stored in the fragment's field because onAPICallRespond later calls
        // finishTask through that field.
        dialogCallback.fragment.mAPICallManager = new APICallManager();

        final CdkeyRequest request = new CdkeyRequest(input.toString());
        dialogCallback.fragment.mAPICallManager.executeTask(request, dialogCallback.fragment);
    }
}
