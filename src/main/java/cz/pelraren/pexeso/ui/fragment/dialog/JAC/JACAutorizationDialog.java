package cz.pelraren.pexeso.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.AutorizationEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * A JAC guest asks to be authorised at a table: accept seats the guest (a bill of their own under
 * the table), reject refuses. Opened from the history while the event is no longer answerable,
 * it only shows the request.
 */
public class JACAutorizationDialog extends DialogFragment {

    public static final String TAG = "JACAutorizationDialog";

    public interface JACAutorization {
        void onAccept(Bill bill, AutorizationEntity autorizationEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog);

        void onReject(Bill bill, AutorizationEntity autorizationEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog);
    }

    private GeneralJACEntity mEvent;
    private AutorizationEntity mEntity;
    private Bill mBill;
    private boolean mActive = true;

    public JACAutorizationDialog() {
        super();
    }

    public static JACAutorizationDialog newInstance(GeneralJACEntity event, AutorizationEntity entity, Bill bill) {
        return newInstance(event, entity, bill, true);
    }

    /**
     * @param active whether the request can still be answered
     */
    public static JACAutorizationDialog newInstance(GeneralJACEntity event, AutorizationEntity entity, Bill bill, boolean active) {
        JACAutorizationDialog dialog = new JACAutorizationDialog();
        dialog.mEvent = event;
        dialog.mEntity = entity;
        dialog.mBill = bill;
        dialog.mActive = active;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String who = mEntity == null ? "" : mEntity.getName() + " " + mEntity.getSurname();
        String table = mBill == null ? "" : "\n" + getString(R.string.to_table) + " " + mBill.getName();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                .title(R.string.jac)
                .content(getString(R.string.authorization_body) + " " + who + table)
                .cancelable(!mActive);
        if (mActive && mEntity != null && mEvent != null) {
            builder.positiveText(R.string.ok)
                    .negativeText(R.string.refused)
                    .onPositive((dialog, which) -> {
                        if (PexesoActivity.getRunningInstance() instanceof JACAutorization)
                            ((JACAutorization) PexesoActivity.getRunningInstance()).onAccept(mBill, mEntity, mEvent, dialog);
                    })
                    .onNegative((dialog, which) -> {
                        if (PexesoActivity.getRunningInstance() instanceof JACAutorization)
                            ((JACAutorization) PexesoActivity.getRunningInstance()).onReject(mBill, mEntity, mEvent, dialog);
                    });
        } else {
            builder.positiveText(R.string.ok);
        }
        return builder.build();
    }
}
