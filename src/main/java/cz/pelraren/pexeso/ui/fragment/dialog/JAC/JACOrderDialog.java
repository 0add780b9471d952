package cz.pelraren.pexeso.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.OrderJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * A JAC guest's order: accept it on the guest's table, or on a new table created for it
 * (needed when the order has no table here), or refuse it.
 */
public class JACOrderDialog extends DialogFragment {

    public static final String TAG = "JACOrderDialog";

    public interface JACOrder {
        void onAccept(boolean newBill, OrderJACEntity orderJACEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog);

        void onReject(OrderJACEntity orderJACEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog);
    }

    private GeneralJACEntity mEvent;
    private OrderJACEntity mEntity;
    private Bill mBill;
    private boolean mActive = true;

    public JACOrderDialog() {
        super();
    }

    public static JACOrderDialog newInstance(GeneralJACEntity event, OrderJACEntity entity, Bill bill) {
        return newInstance(event, entity, bill, true);
    }

    public static JACOrderDialog newInstance(GeneralJACEntity event, OrderJACEntity entity, Bill bill, boolean active) {
        JACOrderDialog dialog = new JACOrderDialog();
        dialog.mEvent = event;
        dialog.mEntity = entity;
        dialog.mBill = bill;
        dialog.mActive = active;
        return dialog;
    }

    private JACOrder host() {
        return PexesoActivity.getRunningInstance() instanceof JACOrder ? (JACOrder) PexesoActivity.getRunningInstance() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder content = new StringBuilder(getString(R.string.order_from));
        if (mEntity != null && mEntity.getName() != null)
            content.append(' ').append(mEntity.getName());
        if (mBill != null)
            content.append("\n").append(getString(R.string.to_table)).append(' ').append(mBill.getName());
        if (mEntity != null && mEntity.isDeliver())
            content.append("\n").append(getString(R.string.order_deliver));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                .title(R.string.jac)
                .content(content.toString())
                .cancelable(!mActive);
        if (mActive && mEntity != null && mEvent != null) {
            if (mBill != null)
                builder.positiveText(R.string.ok).onPositive((dialog, which) -> {
                    if (host() != null)
                        host().onAccept(false, mEntity, mEvent, dialog);
                });
            builder.neutralText(R.string.create_table).onNeutral((dialog, which) -> {
                if (host() != null)
                    host().onAccept(true, mEntity, mEvent, dialog);
            });
            builder.negativeText(R.string.refused).onNegative((dialog, which) -> {
                if (host() != null)
                    host().onReject(mEntity, mEvent, dialog);
            });
        } else {
            builder.positiveText(R.string.ok);
        }
        return builder.build();
    }
}
