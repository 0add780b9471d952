package cz.pelraren.shared.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Simple message dialogs over an activity.
 */
public class Dialog {

    private final Activity activity;

    public Dialog(Activity activity) {
        this.activity = activity;
    }

    public void ShowOkButton(String title, String message) {
        ShowOkButton(title, message, null);
    }

    /**
     * Shows the message with one OK button, on the UI thread. The listener (may be null) is told
     * when OK is pressed; the extra arguments, when given, are formatted into the message.
     */
    public void ShowOkButton(final String title, final String message,
                             final DialogInterface.OnClickListener onOk, final Object... formatArgs) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String text = format(message, formatArgs);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, onOk)
                        .setCancelable(true)
                        .show();
            }
        });
    }

    private static String format(String message, Object[] args) {
        if (message == null || args == null || args.length == 0 || !message.contains("%")) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
