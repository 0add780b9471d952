package cz.pelraren.pexeso.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;

/**
 * Editing one prepared JAC message: its text, whether it is meant for a table, and active. OK
 * hands the message to the listener to store, cancel closes.
 */
public class JACMessageEditDialog extends DialogFragment {

    public static final String TAG = "JACMessageEditDialog";

    public interface JACEditMessageLisener {
        void onReject(MaterialDialog dialog);

        void onAccept(MessageEntity message, MaterialDialog dialog);
    }

    private MessageEntity mMessage;
    private boolean mEdit;
    private JACEditMessageLisener mListener;

    public static JACMessageEditDialog newInstance(MessageEntity message, boolean edit, JACEditMessageLisener listener) {
        JACMessageEditDialog dialog = new JACMessageEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("message", message != null ? message : new MessageEntity());
        args.putBoolean("edit", edit);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // kept in the arguments, so a dialog re-created by the system (a rotation) has them too
        mMessage = (MessageEntity) requireArguments().getSerializable("message");
        mEdit = requireArguments().getBoolean("edit");
        if (mListener == null && getActivity() instanceof JACEditMessageLisener)
            mListener = (JACEditMessageLisener) getActivity();
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(requireContext());
        text.setText(mMessage.getMessage());
        form.addView(text);
        final CheckBox table = new CheckBox(requireContext());
        table.setText(R.string.to_table);
        table.setChecked(mMessage.isTable());
        form.addView(table);
        final CheckBox active = new CheckBox(requireContext());
        active.setText(R.string.jac);
        active.setChecked(mMessage.isActive() || !mEdit && mMessage.getId() == 0);
        form.addView(active);
        return new MaterialDialog.Builder(requireActivity())
                .title(R.string.jac)
                .customView(form, true)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    mMessage.setMessage(text.getText().toString().trim());
                    mMessage.setTable(table.isChecked());
                    mMessage.setActive(active.isChecked());
                    if (mListener != null)
                        mListener.onAccept(mMessage, dialog);
                    else
                        dialog.dismiss();
                })
                .onNegative((dialog, which) -> {
                    if (mListener != null)
                        mListener.onReject(dialog);
                    else
                        dialog.dismiss();
                })
                .build();
    }
}
