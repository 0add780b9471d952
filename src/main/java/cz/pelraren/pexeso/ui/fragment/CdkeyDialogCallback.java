/*
 * Shows the choices of a licence key dialog. The negative button opens a second dialog that asks
 * for the key and hands it to CdkeyInputCallback. The neutral button opens a web page tagged with
 * the hardware id and then ends the process. The positive button only closes the dialog.
 */
package cz.pelraren.pexeso.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

class CdkeyDialogCallback extends MaterialDialog.ButtonCallback {
    /**
     * The login fragment that owns the shared API call manager and receives the key check
     * response.
     */
    final LoginFragment fragment;


    CdkeyDialogCallback(LoginFragment fragment) {

        this.fragment = fragment;
    }
    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);

        dialog.dismiss();
        dialog.cancel();

    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);

        new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                .title(R.string.preferences_cdkey)
                .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                .inputRange(19,50)
                .input(App.getStr(R.string.put_cd_key), "",false, new CdkeyInputCallback(this))
                .show();

    }
    @Override
    public void onNeutral(MaterialDialog dialog) {
        super.onNeutral(dialog);
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pos-vendor.example/software/?hwid=" + App.getHWID())));
        }
        catch(Exception e){

        }

        // System.exit ends the whole process right after the browser intent is started, whether or
        // not starting it threw.
        System.exit(0);

        dialog.dismiss();
        dialog.cancel();

    }

}
