package cz.pelraren.pexeso.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrder;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Item;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Order;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;

/**
 * A new Dáme jídlo order: customer, delivery and the ordered items. Accept takes the order,
 * reject asks for a message for the customer; the answer goes to the listener.
 */
public class DjAcceptOrderDialog extends DialogFragment {

    public static final String TAG = "DjAcceptOrderDialog";

    private DJOrder mOrder;
    private DJAcceptOrderInterface mListener;

    public DjAcceptOrderDialog() {
        super();
    }

    public static DjAcceptOrderDialog newInstance(DJOrder order, DJAcceptOrderInterface listener) {
        DjAcceptOrderDialog dialog = new DjAcceptOrderDialog();
        dialog.mOrder = order;
        dialog.mListener = listener;
        dialog.setRetainInstance(true);
        return dialog;
    }

    private String describe() {
        StringBuilder sb = new StringBuilder();
        if (mOrder == null)
            return "";
        if (mOrder.getCustomer() != null) {
            sb.append(mOrder.getCustomer().getName()).append("\n");
            if (!mOrder.getTakeaway())
                sb.append(getString(R.string.delivery_dj)).append(": ").append(mOrder.getCustomer().getDeliveryAddress()).append("\n");
            sb.append(mOrder.getCustomer().getPhoneNumber()).append("\n");
        }
        sb.append(mOrder.getDeliveryTime()).append("\n");
        if (mOrder.getOrders() != null) {
            for (Order order : mOrder.getOrders()) {
                sb.append("\n").append(order.getName() == null ? "" : order.getName());
                if (order.getItems() != null) {
                    for (Item item : order.getItems()) {
                        sb.append("\n  ").append(item.getCount()).append(" x ").append(item.getExternalId());
                        if (item.getPrice() != null)
                            sb.append("  ").append(item.getPrice().getAmount()).append(' ').append(item.getPrice().getCurrency());
                    }
                }
                if (order.getNote() != null && !order.getNote().isEmpty())
                    sb.append("\n  ").append(order.getNote());
            }
        }
        return sb.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.damejidlo)
                .content(describe())
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.refused)
                .onPositive((dialog, which) -> {
                    if (mListener != null)
                        mListener.onAcceptOrder(dialog, mOrder);
                    dialog.dismiss();
                })
                .onNegative((dialog, which) -> new MaterialDialog.Builder(getActivity())
                        .title(R.string.refused)
                        .input(null, null, false, (input, text) -> {
                            if (mListener != null)
                                mListener.onRejecttOrder(dialog, mOrder, text.toString());
                            dialog.dismiss();
                        })
                        .show())
                .build();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
