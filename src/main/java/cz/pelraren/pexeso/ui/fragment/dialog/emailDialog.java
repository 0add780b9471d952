package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * The address the statistics are e-mailed to (statistics settings): a valid address is stored,
 * an empty or invalid one leaves the stored address and switches the e-mails off.
 */
public class emailDialog extends DialogFragment {

    public static final String TAG = "emailDialog";

    public static emailDialog newInstance() {
        return new emailDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.email)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input(App.getStr(R.string.email), PrefUtils.getSendEmailStatEmail(), true, (dialog, input) -> {
                    String address = input.toString().trim();
                    if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                        PrefUtils.setSendEmailStatEmail(address);
                    } else {
                        PrefUtils.setSendEmailStat(false);
                        Toast.makeText(App.getContext(), R.string.email_didnt, Toast.LENGTH_SHORT).show();
                    }
                })
                .negativeText(R.string.cancel)
                .build();
    }
}
