/*
 * Handles the buttons of a dialog on PexesoActivity. Neutral opens a note input handled by
 * NoteInputCallback, negative opens a CD-key input handled by CdKeyInputCallback unless a key was
 * already used, and positive only closes; every handler dismisses the dialog it belongs to.
 */
package cz.pelraren.pexeso.ui.activity;

import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

class DialogButtonCallback extends MaterialDialog.ButtonCallback {
    final PexesoActivity activity;

    DialogButtonCallback(PexesoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNeutral(final MaterialDialog dialog) {
        // Built on PexesoActivity's static context; auto-dismiss is off, so NoteInputCallback
        // closes it.
        new MaterialDialog.Builder(PexesoActivity.context)
                .title(R.string.note_hint)
                .autoDismiss(false)
                .input(App.getStr(R.string.note_hint), "", false, new NoteInputCallback(this))
                .show();


        super.onNeutral(dialog);
        dialog.dismiss();
    }

    @Override
    public void onPositive(final MaterialDialog dialog) {
        dialog.dismiss();
        super.onPositive(dialog);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        // Once a CD key is recorded, only a toast appears and no input dialog opens.
        if (PrefUtils.isCdkey()){
            Toast.makeText(App.getContext(), R.string.cd_key_has_been_used, Toast.LENGTH_SHORT).show();
        }else {
            new MaterialDialog.Builder(PexesoActivity.context)
                    .title(R.string.preferences_cdkey)
                    .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                    .inputRange(19, 50)

                    .input(App.getStr(R.string.put_cd_key), "", false, new CdKeyInputCallback(this))
                    .show();

        }

        dialog.dismiss();
        super.onNegative(dialog);
    }
}
