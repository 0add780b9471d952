package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cz.pelraren.pexeso.ui.DrawerTest.click;
import static cz.pelraren.pexeso.ui.DrawerTest.idle;
import static cz.pelraren.pexeso.ui.DrawerTest.started;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallStepperActivity;
import standin.peers.EscPosPrinterPeer;
import standin.server.StandInServer;

/**
 * A new user's first start: launcher, install wizard (app type, terms, company data,
 * registration), launcher again, login with the owner's card on the PIN screen, calculator till; there a bill of
 * two lines (typed on the keypad, each named in the note dialog of a long-pressed VAT button) is
 * paid in cash ("Tisk", then "Hotovost"): it is stored, and printed on the network (ETHERNET)
 * bill printer chosen in the print settings, the ESC/POS printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartPathTest.DeviceSpinner.class)
public class StartPathTest {

    /**
     * Robolectric's own AbsSpinner shadow calls onItemSelected inside setSelection(); a device
     * does not (it reports a changed selection after layout). This one lets the framework's code
     * run, as on a device.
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
    public void newUserGetsFromLauncherToCalculatorAndPaysABillInCash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();

        InstallStepperActivity wizard = Robolectric.buildActivity(InstallStepperActivity.class,
                started(launcher, InstallStepperActivity.class)).setup().get();
        idle();
        View next = wizard.findViewById(R.id.next);
        click(next);                                   // app type
        click(wizard.findViewById(R.id.termsC));       // accept the terms: Next shows again
        click(next);
        ((EditText) wizard.findViewById(R.id.name_counter)).setText("Bistro U Lípy");
        click(next);                                   // company data
        // registration: it waits for an e-mail and a phone, checks the e-mail, and shows the
        // licence server's refusal
        click(next);
        assertEquals(wizard.getString(R.string.fill_more), ShadowToast.getTextOfLatestToast());
        ((EditText) wizard.findViewById(R.id.regEmail)).setText("jana");
        ((EditText) wizard.findViewById(R.id.regPhone)).setText("777123456");
        click(wizard.findViewById(R.id.button_register_nonPaid));
        assertEquals(wizard.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());
        ((EditText) wizard.findViewById(R.id.regEmail)).setText("jana@bistro.example");
        // the licence server out of reach: the request fails and its progress closes
        click(wizard.findViewById(R.id.button_register_nonPaid));
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && wizard.getString(R.string.wrong_email).equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(50)) {
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StandInServer.start();
        try {
            click(wizard.findViewById(R.id.button_register_nonPaid));
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Registration of"); Thread.sleep(50)) {
                idle();
            }
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("no licence is issued"));
            assertFalse("the progress stays", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandInServer.stop();
        }
        assertNull(PrefUtils.getLicenceKey());
        click(next);                                   // the wizard is done

        launcher = Robolectric.buildActivity(InstallActivity.class,
                started(wizard, InstallActivity.class)).setup().get();
        Intent toPos = started(launcher, PexesoActivity.class);
        // the system binds the scale service that PexesoActivity binds to
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);   // a touch screen
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class, toPos).setup().get();
        idle();

        // the owner's card, as the user settings store it; the card reader on the PIN screen
        // types its code and Enter
        User owner = AppStorage.UserHandler.getAll().get(0);
        owner.setAccessCode("4217");
        AppStorage.UserHandler.createOrUpdate(owner);
        for (int code : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
        assertEquals(owner.getId(), PrefUtils.getLoggedUser().getId());

        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                started(pos, CalculatorActivity.class)).setup().get();
        idle();
        TextView total = calculator.findViewById(R.id.total_sum);
        assertTrue(total.isShown());
        assertEquals("0.00", total.getText().toString());
        for (int keyId : new int[] {R.id.cal_1, R.id.cal_0, R.id.cal_plus, R.id.cal_print, R.id.vat_4}) {
            assertTrue(calculator.getResources().getResourceEntryName(keyId),
                    calculator.findViewById(keyId).isShown());
        }

        // the print settings: a network printer for bills at this address
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());

        addLine(calculator, new int[] {R.id.cal_9, R.id.cal_0}, "Espresso");
        addLine(calculator, new int[] {R.id.cal_3, R.id.cal_5}, "Limonada");
        click(calculator.findViewById(R.id.cal_print));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull("no pay dialog", pay);
        click(pay.findViewById(R.id.cash));

        long end = System.currentTimeMillis() + 10000;
        while (printer.finishedConnections() < 1 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("the printer got no bill", printer.waitForJobs(1, 100));
        String job = new String(printer.received().get(0), StandardCharsets.ISO_8859_1);
        assertTrue(job, job.contains("Espresso"));
        assertTrue(job, job.contains("Limonada"));
        assertTrue(job, job.contains("125,00"));

        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBill();
        assertEquals(1, bills.size());
        CalculatorBill bill = bills.get(0);
        assertEquals(0, new BigDecimal("125").compareTo(bill.getTotalSum()));
        assertEquals(PaymentMethod.CASH, bill.getPaymentMethod());
        List<CalculatorBillItems> lines = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
        assertEquals(2, lines.size());
    }

    /** Types the amount on the keypad and names the line in the note dialog of the 21 % VAT button. */
    private static void addLine(CalculatorActivity activity, int[] keys, String name) {
        for (int key : keys) {
            click(activity.findViewById(key));
        }
        activity.findViewById(R.id.vat_4).performLongClick();
        idle();
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        note.getInputEditText().setText(name);
        click(note.getActionButton(DialogAction.POSITIVE));
    }
}
