package cz.pelraren.pexeso.ui.fragment.dialog;

import java.math.BigDecimal;
import java.util.Date;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Cash-drawer reconciliation at the start of a shift (invoicing module): a difference between
 * the drawer's state by the records and the amount counted is booked as a manual drawer record,
 * so the records match the drawer again, and shown to the user.
 */
public class FakturaceDialogActivity {

    private FakturaceDialogActivity() {
    }

    /**
     * @param secondary  the difference is in the second currency
     * @param recordMore the records hold more than was counted (the record is lowered)
     * @param difference the size of the difference
     */
    public static void handleDialogs(boolean secondary, boolean recordMore, BigDecimal difference) {
        if (difference == null || difference.signum() == 0)
            return;
        BigDecimal correction = recordMore ? difference.negate() : difference;
        OtherCurrencyHistory record = new OtherCurrencyHistory();
        record.setTime(new Date());
        record.setManual(true);
        record.setOtherCurrency(secondary);
        if (secondary) {
            record.setPaidOther(correction);
            record.setPaid(BigDecimal.ZERO);
        } else {
            record.setPaid(correction);
            record.setPaidOther(BigDecimal.ZERO);
        }
        record.setAccepted(BigDecimal.ZERO);
        record.setReturned(BigDecimal.ZERO);
        WorkShift shift = BillingUtils.getWorkShiftLast();
        if (shift != null)
            record.setShift(shift.getId());
        if (PrefUtils.getLoggedUser() != null)
            record.setUser(PrefUtils.getLoggedUser().getId());
        AppStorage.PaidDictionary.createOrUpdate(record);

        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity != null) {
            String amount = secondary ? BillingUtils.convertSec(correction) : BillingUtils.convert(correction);
            activity.runOnUiThread(() -> new MaterialDialog.Builder(activity)
                    .title(R.string.stale_of_counter)
                    .content(amount)
                    .positiveText(R.string.ok)
                    .show());
        } else {
            App.logE("drawer difference " + correction);
        }
    }
}
