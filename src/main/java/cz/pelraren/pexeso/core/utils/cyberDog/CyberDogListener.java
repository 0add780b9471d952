package cz.pelraren.pexeso.core.utils.cyberDog;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Receives what the CyberDog robot answers: the status text of a command (a wine state list, or
 * "C005" when a wine order was taken), and the request to refill a wine position.
 */
public interface CyberDogListener {
    void answareForOrder(String status);

    void makeWineRefile(CyberDogWineEntity answare, boolean isRefile, MaterialDialog d);
}
