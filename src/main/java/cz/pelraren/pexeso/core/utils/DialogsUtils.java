package cz.pelraren.pexeso.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;

/**
 * Dialogs shared by several screens.
 */
public class DialogsUtils {

    public static final String SUPPORT_EMAIL = "support@pos.example";

    private DialogsUtils() {
    }

    /**
     * "Need help?": call the support number, or write an e-mail to support. The activity starts
     * the dialer or the e-mail chooser; context builds the dialog.
     */
    public static void supportDialog(Context context, final Activity activity) {
        Context host = context != null ? context : activity;
        if (host == null)
            return;
        new MaterialDialog.Builder(host)
                .title(R.string.want_support)
                .positiveText(R.string.phone2)
                .negativeText(R.string.email)
                .neutralText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + App.getStr(R.string.support_call))));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
                        intent.putExtra(Intent.EXTRA_SUBJECT, App.getStr(R.string.support));
                        start(activity, Intent.createChooser(intent, App.getStr(R.string.email)));
                    }
                })
                .show();
    }

    private static void start(Activity activity, Intent intent) {
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            App.logE(e);
        }
    }
}
