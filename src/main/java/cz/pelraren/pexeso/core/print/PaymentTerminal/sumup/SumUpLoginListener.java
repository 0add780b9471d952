/*
 * Callback pair that SumUp notifies when a login attempt succeeds or fails.
 */
package cz.pelraren.pexeso.core.print.PaymentTerminal.sumup;

import android.content.Context;

public interface SumUpLoginListener {

    public void successful(Context context);

    public void failed();
}
