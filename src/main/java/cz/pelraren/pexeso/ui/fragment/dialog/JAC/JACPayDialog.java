package cz.pelraren.pexeso.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayJACEntity;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * A JAC guest wants to pay: payment type, discount, tips and the final sum. Accept pays the
 * guest's bill (with its open lines when the guest's bill is known), reject refuses.
 */
public class JACPayDialog extends DialogFragment {

    public static final String TAG = "JACPayDialog";

    public interface JACPay {
        void onAccept(PayJACEntity payJACEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog);

        void onReject(PayJACEntity payJACEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog);

        void onAcceptPayment(PayJACEntity payJACEntity, GeneralJACEntity generalJACEntity, MaterialDialog dialog, Bill bill, List<BillItem> listToUpdate);
    }

    private GeneralJACEntity mEvent;
    private PayJACEntity mEntity;
    private Bill mTable;
    private Bill mGuestBill;
    private boolean mActive = true;

    public JACPayDialog() {
        super();
    }

    /**
     * @param table     the table
     * @param guestBill the guest's own bill under the table
     */
    public static JACPayDialog newInstance(GeneralJACEntity event, PayJACEntity entity, Bill table, Bill guestBill) {
        JACPayDialog dialog = new JACPayDialog();
        dialog.mEvent = event;
        dialog.mEntity = entity;
        dialog.mTable = table;
        dialog.mGuestBill = guestBill;
        return dialog;
    }

    public static JACPayDialog newInstance(GeneralJACEntity event, PayJACEntity entity, Bill table, boolean active) {
        JACPayDialog dialog = newInstance(event, entity, table, (Bill) null);
        dialog.mActive = active;
        return dialog;
    }

    private JACPay host() {
        return PexesoActivity.getRunningInstance() instanceof JACPay ? (JACPay) PexesoActivity.getRunningInstance() : null;
    }

    private static String money(BigDecimal value) {
        return BillingUtils.convert(value == null ? BigDecimal.ZERO : value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder content = new StringBuilder();
        if (mTable != null)
            content.append(mTable.getName()).append("\n");
        if (mEntity != null) {
            content.append(getString(R.string.payment_method)).append(": ").append(mEntity.getPaymentType()).append("\n");
            content.append(getString(R.string.sale)).append(": ").append(money(mEntity.getSale())).append("\n");
            content.append(getString(R.string.tips)).append(": ").append(money(mEntity.getTips())).append("\n");
            content.append(getString(R.string.sum_to_pay)).append(": ").append(money(mEntity.getFinalPayment()));
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                .title(R.string.jac)
                .content(content.toString())
                .cancelable(!mActive);
        if (mActive && mEntity != null && mEvent != null) {
            builder.positiveText(R.string.ok).onPositive((dialog, which) -> {
                if (host() == null)
                    return;
                if (mGuestBill != null) {
                    List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(mGuestBill.getBillID());
                    host().onAcceptPayment(mEntity, mEvent, dialog, mGuestBill, items == null ? new ArrayList<BillItem>() : new ArrayList<>(items));
                } else {
                    host().onAccept(mEntity, mEvent, dialog);
                }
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
