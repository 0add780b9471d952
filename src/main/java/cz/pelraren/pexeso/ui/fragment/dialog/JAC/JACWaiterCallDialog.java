package cz.pelraren.pexeso.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * A JAC guest calls the waiter to a table; OK confirms the call.
 */
public class JACWaiterCallDialog extends DialogFragment {

    public static final String TAG = "JACWaiterCallDialog";

    public interface JACWaiterCall {
        void onAccept(GeneralJACEntity generalJACEntity, MaterialDialog dialog);
    }

    private GeneralJACEntity mEvent;
    private WaiterCallEntity mEntity;
    private Bill mBill;
    private boolean mActive = true;

    public JACWaiterCallDialog() {
        super();
    }

    public static JACWaiterCallDialog newInstance(GeneralJACEntity event, WaiterCallEntity entity, Bill bill) {
        return newInstance(event, entity, bill, true);
    }

    public static JACWaiterCallDialog newInstance(GeneralJACEntity event, WaiterCallEntity entity, Bill bill, boolean active) {
        JACWaiterCallDialog dialog = new JACWaiterCallDialog();
        dialog.mEvent = event;
        dialog.mEntity = entity;
        dialog.mBill = bill;
        dialog.mActive = active;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String table = mBill != null ? mBill.getName() : (mEntity != null ? String.valueOf(mEntity.getTable()) : "");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                .title(R.string.jac)
                .content(getString(R.string.mwaiter) + " \u2192 " + table)
                .positiveText(R.string.ok)
                .cancelable(!mActive);
        if (mActive && mEvent != null) {
            builder.onPositive((dialog, which) -> {
                if (PexesoActivity.getRunningInstance() instanceof JACWaiterCall)
                    ((JACWaiterCall) PexesoActivity.getRunningInstance()).onAccept(mEvent, dialog);
            });
        }
        return builder.build();
    }
}
