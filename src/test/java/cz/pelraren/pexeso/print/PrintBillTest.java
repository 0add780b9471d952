package cz.pelraren.pexeso.print;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsSpinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import standin.peers.EscPosPrinterPeer;

/**
 * A bill paid in cash on the calculator till is printed on the network (ETHERNET) bill printer
 * chosen in the print settings: two lines typed on the keypad, each named in the note dialog of a
 * long-pressed VAT button, "Tisk", then "Hotovost" in the pay dialog. The ESC/POS printer
 * stand-in receives the bill with both names and the total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintBillTest.DeviceSpinner.class)
public class PrintBillTest {

    /**
     * Robolectric's own AbsSpinner shadow calls onItemSelected inside setSelection(); a device
     * does not (it reports a changed selection after layout).
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView {
    }

    private EscPosPrinterPeer printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.stop();
        }
    }

    @Test
    public void cashBillIsPrintedOnTheNetworkPrinter() throws Exception {
        RuntimeEnvironment.getApplication();
        printer = EscPosPrinterPeer.start(0);
        // Installed as the calculator till (AppTypeFragment stores BASIC and the second currency)
        PrefUtils.setAppType(AppType.BASIC);
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        // the print settings: a network printer for bills at this address
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
        // the waiter logged in (LoginFragment.loginUser), which starts the calculator
        PrefUtils.setLoggedUser(AppStorage.UserHandler.getAll().get(0));
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        addLine(activity, new int[]{R.id.cal_9, R.id.cal_0}, "Espresso");
        addLine(activity, new int[]{R.id.cal_3, R.id.cal_5}, "Limonada");

        click(activity.findViewById(R.id.cal_print));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull("no pay dialog", pay);
        click(pay.findViewById(R.id.cash));

        long end = System.currentTimeMillis() + 10000;
        while (printer.finishedConnections() < 1 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the printer got no bill", printer.waitForJobs(1, 100));
        String job = new String(printer.received().get(0), StandardCharsets.ISO_8859_1);
        assertTrue(job, job.contains("Espresso"));
        assertTrue(job, job.contains("Limonada"));
        assertTrue(job, job.contains("125,00"));
    }

    /** Types the amount on the keypad and names the line in the note dialog of the 21 % VAT button. */
    private static void addLine(CalculatorActivity activity, int[] keys, String name) {
        for (int key : keys) {
            click(activity.findViewById(key));
        }
        activity.findViewById(R.id.vat_4).performLongClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        note.getInputEditText().setText(name);
        click(note.getActionButton(DialogAction.POSITIVE));
    }

    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }
}
