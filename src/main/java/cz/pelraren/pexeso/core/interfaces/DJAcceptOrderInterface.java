package cz.pelraren.pexeso.core.interfaces;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrder;

/**
 * Answer of the user to a Dame jidlo order shown in a dialog: accept it, or reject it with a
 * message for the customer.
 */
public interface DJAcceptOrderInterface {

    void onAcceptOrder(MaterialDialog dialog, DJOrder order);

    void onRejecttOrder(MaterialDialog dialog, DJOrder order, String message);
}
