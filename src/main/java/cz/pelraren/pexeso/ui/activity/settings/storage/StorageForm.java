package cz.pelraren.pexeso.ui.activity.settings.storage;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;

import java.math.BigDecimal;

/**
 * The form of a storage screen's record, built in code: a column of text fields in a dialog with
 * OK, cancel and, for a stored record, delete.
 */
final class StorageForm {

    final LinearLayout view;

    StorageForm(Activity activity) {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
    }

    /** The screen's add button, above its list. */
    static Button addButton(Activity activity, View.OnClickListener onClick) {
        Button add = new Button(activity);
        add.setText(R.string.add);
        add.setOnClickListener(onClick);
        return add;
    }

    /** A field with its hint and text; number fields take decimals. */
    EditText field(String hint, String text, boolean number) {
        EditText field = new EditText(view.getContext());
        field.setHint(hint);
        field.setText(text);
        field.setSingleLine(true);
        field.setInputType(number ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
        view.addView(field);
        return field;
    }

    static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** The field's number, null when empty. */
    static BigDecimal number(EditText field) {
        return text(field).isEmpty() ? null : new BigDecimal(text(field));
    }

    /**
     * Shows the form; delete (null for a new record) gets a button of its own. When save or
     * delete meets a field that is no number, a toast says so and the form stays open.
     */
    void show(final Activity activity, int title, final Runnable save, final Runnable delete) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((d, which) -> run(activity, d, save))
                .onNegative((d, which) -> d.dismiss());
        if (delete != null) {
            dialog.neutralText(R.string.delete).onNeutral((d, which) -> run(activity, d, delete));
        }
        dialog.show();
    }

    private static void run(Activity activity, MaterialDialog dialog, Runnable action) {
        try {
            action.run();
        } catch (NumberFormatException e) {
            Toast.makeText(activity, R.string.amount_is_not_number, Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();
    }
}
