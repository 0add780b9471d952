package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.config.DatabaseHelper;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.analysis.CalculatorStatsActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.ShiftsDialog;
import standin.peers.EscPosPrinterPeer;
import standin.server.StandInServer;

/**
 * The calculator till driven as a user does: the wizard's settings stored, the launcher, the PIN
 * login (default 123), then the keypad, the pay dialog and the drawer; bills and shift reports
 * print on the ESC/POS printer stand-in chosen in the print settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartPathTest.DeviceSpinner.class)
public class CalculatorTest {

    private EscPosPrinterPeer printer;
    private ActivityController<CalculatorActivity> till;

    /** Test classes run later in this JVM keep the open database: they find it empty, as new. */
    @After
    public void tearDown() {
        if (printer != null) printer.stop();
        AppStorage.get().close();
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME);
        AppStorage.reset();
    }

    /**
     * Two lines typed on the keypad, "3 x 30" at 21 % and "12 + 38" at 12 % (plain VAT buttons):
     * the total shown, the lines stored with their amount and rate, the bill paid in cash, and the
     * printed bill splitting each rate into VAT (gross times the rate's coefficient, in the
     * currency's two decimals) and base, adding up to the rate's total.
     */
    @Test
    public void linesAtTwoRatesAreTotalledStoredAndPrintedWithTheirVat() throws Exception {
        CalculatorActivity calc = openCalculator();
        keys(calc, R.id.cal_3, R.id.cal_krat, R.id.cal_3, R.id.cal_0, R.id.vat_4);
        keys(calc, R.id.cal_1, R.id.cal_2, R.id.cal_plus, R.id.cal_3, R.id.cal_8, R.id.vat_2);
        assertEquals("140.00", ((TextView) calc.findViewById(R.id.total_sum)).getText().toString());

        String job = pay(calc, R.id.cash);
        CalculatorBill bill = AppStorage.CalculatorHandler.getAllBill().get(0);
        assertEquals(PaymentMethod.CASH, bill.getPaymentMethod());
        assertEquals(0, new BigDecimal("140").compareTo(bill.getTotalSum()));
        List<CalculatorBillItems> lines = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
        assertEquals(2, lines.size());
        assertEquals(0, new BigDecimal("90").compareTo(lines.get(0).getTotal()));
        assertEquals(rate("21"), lines.get(0).getIdVat());
        assertEquals(0, new BigDecimal("50").compareTo(lines.get(1).getTotal()));
        assertEquals(rate("12"), lines.get(1).getIdVat());
        assertTrue(job, job.matches("(?s).*DPH 21 %: +15\\.62\\s.*Základ 21 %: +74\\.38\\s.*"));
        assertTrue(job, job.matches("(?s).*DPH 12 %: +5\\.36\\s.*Základ 12 %: +44\\.64\\s.*"));

        // The plus key turned to minus by a long press still subtracts after the till is left and
        // resumed; a finger held on a rate asks for the line's note and enters the line once, with it.
        calc.findViewById(R.id.cal_plus).performLongClick();
        till.pause().resume();
        keys(calc, R.id.cal_5, R.id.cal_0, R.id.cal_plus, R.id.cal_2, R.id.cal_0);
        View rate = calc.findViewById(R.id.vat_4);
        long down = SystemClock.uptimeMillis();
        rate.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rate.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        note.getInputEditText().setText("Bez cibule");
        click(note.getActionButton(DialogAction.POSITIVE));
        pay(calc, R.id.cash);
        lines = AppStorage.CalculatorHandler.getAllBillItemsByBill(AppStorage.CalculatorHandler.getAllBill().get(1));
        assertEquals(1, lines.size());
        assertEquals(0, new BigDecimal("30").compareTo(lines.get(0).getTotal()));
        assertEquals("Bez cibule", lines.get(0).getNote());
    }

    /**
     * Settings changed while the till was left show on its return: calculator style turned off
     * puts 1-2-3 back on the top row, as its keys then type, and rate names with a rate removed
     * (fewer than four) label the rates that are left.
     */
    @Test
    public void keypadAndRateLabelsFollowTheSettingsChangedWhileTheTillWasLeft() throws Exception {
        CalculatorActivity calc = openCalculator();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
        prefs.edit().putBoolean("pref_calculator_style", true).commit();
        till.pause().resume();
        assertEquals("7", ((TextView) calc.findViewById(R.id.cal_1)).getText().toString());

        List<VAT> rates = AppStorage.VATHandler.getAll();
        AppStorage.VATHandler.delete(rates.get(rates.size() - 1));
        prefs.edit().putBoolean("pref_calculator_style", false).putBoolean("pref_vat_name", true).commit();
        till.pause().resume();
        assertEquals("1", ((TextView) calc.findViewById(R.id.cal_1)).getText().toString());
        assertEquals(rates.get(0).getName(), ((TextView) calc.findViewById(R.id.vat_1)).getText().toString());
        keys(calc, R.id.cal_1, R.id.cal_0, R.id.vat_1);
        assertEquals("10.00", ((TextView) calc.findViewById(R.id.total_sum)).getText().toString());
        pay(calc, R.id.cash);
    }

    /**
     * Shift end from the drawer with the shift report printed and e-mailed, after sales at the
     * rate keys (21 % in cash with two quick items at 15 %; 12 % and 0 % by card): the statistics
     * screen prints each rate's VAT and base, the report's payment figures are those of the bills,
     * its VAT rows and the e-mail's add up to the total, the shift is closed and the app restarts
     * through InstallActivity.
     */
    @Test
    public void shiftEndPrintsAndMailsTheShiftsFiguresClosesItAndRestarts() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            CalculatorActivity calc = openCalculator();
            PrefUtils.setSendEmailStat(true);
            PrefUtils.setSendEmailStatEmail("majitel@bistro.example");
            keys(calc, R.id.cal_1, R.id.cal_2, R.id.cal_1, R.id.vat_4);
            quickItems(calc, "Coca cola", "Muffin");
            pay(calc, R.id.cash);
            keys(calc, R.id.cal_5, R.id.cal_6, R.id.vat_2, R.id.cal_2, R.id.cal_0, R.id.vat_1);
            pay(calc, R.id.card);
            WorkShift shift = AppStorage.WorkShiftHandler.getLast();

            drawer(calc, R.id.statistiky);   // Tisk on the statistics screen: VAT, then the base
            CalculatorStatsActivity stats = Robolectric.buildActivity(CalculatorStatsActivity.class,
                    started(calc, CalculatorStatsActivity.class)).setup().get();
            int jobs = printer.received().size();
            shadowOf(stats).clickMenuItem(R.id.print);
            waitFor(() -> printer.finishedConnections() > jobs);
            String print = new String(printer.received().get(jobs), StandardCharsets.UTF_8).replace('\u00a0', ' ');
            assertTrue(print, print.matches("(?s).*\\(15 %\\)\\s+154,00 Kč\\s+DPH +20,09 Kč\\s+Základ +133,91 Kč\\s.*"));
            assertTrue(print, print.matches("(?s).*\\(21 %\\)\\s+121,00 Kč\\s+DPH +21,00 Kč\\s+Základ +100,00 Kč\\s.*"));
            stats.finish();

            String report = endShift(calc);
            assertLine(report, "Tržba celkem", "351,00 Kč");
            assertLine(report, "CASH", "275,00 Kč");
            assertLine(report, "CARD", "76,00 Kč");
            assertTrue(report, report.matches("(?s).*\\(21 %\\)\\s+121,00 Kč\\s+DPH +21,00 Kč\\s+Základ +100,00 Kč\\s.*"));
            assertTrue(report, report.matches("(?s).*\\(15 %\\)\\s+154,00 Kč\\s+DPH +20,09 Kč\\s+Základ +133,91 Kč\\s.*"));
            assertTrue(report, report.matches("(?s).*\\(12 %\\)\\s+56,00 Kč\\s+DPH +6,00 Kč\\s+Základ +50,00 Kč\\s.*"));
            assertTrue(report, report.matches("(?s).*\\(0 %\\)\\s+20,00 Kč\\s+DPH +0,00 Kč\\s+Základ +20,00 Kč\\s.*"));
            assertNull(AppStorage.WorkShiftHandler.getLast());
            assertNotEquals(WorkShift.DEFAULT_END_TIME, AppStorage.WorkShiftHandler.getWorkShift(shift.getId()).getEnd());
            started(calc, InstallActivity.class);

            waitFor(() -> !server.vendor().outbox().isEmpty());
            String mail = server.vendor().outbox().get(0).get("body").replace('\u00a0', ' ');
            assertTrue(mail, mail.contains("<td align=\"center\">351 Kč</td>"));
            for (String row : new String[] {"(0 %)</td><td align=\"center\">20,00 Kč", "(12 %)</td><td align=\"center\">56,00 Kč",
                    "(15 %)</td><td align=\"center\">154,00 Kč", "(21 %)</td><td align=\"center\">121,00 Kč"}) {
                assertTrue(mail, mail.contains(row));
            }
        } finally {
            StandInServer.stop();
        }
    }

    /** The amount given typed for a card bill is not printed on the next bill, paid in cash. */
    @Test
    public void givenAmountOfACardBillIsNotPrintedOnTheNextCashBill() throws Exception {
        CalculatorActivity calc = openCalculator();
        keys(calc, R.id.cal_2, R.id.cal_0, R.id.vat_4);
        pay(calc, R.id.card, R.id.cal_5, R.id.cal_0);
        keys(calc, R.id.cal_1, R.id.cal_0, R.id.vat_4);
        String cash = pay(calc, R.id.cash);
        assertTrue(cash, cash.matches("(?s).*\\nZaplaceno +10\\.00\\s.*"));
        assertTrue(cash, cash.matches("(?s).*\\nVráceno: +0,00 Kč\\s.*"));
    }

    /**
     * Storno of a paid bill through the drawer: the shift list, the shift's bills, the bill, OK.
     * A negated storno bill with negated lines is stored in the shift, and the shift report then
     * leaves the cancelled bill out of the payments and the VAT figures and shows it as cancelled.
     */
    @Test
    public void stornoOfAPaidBillStoresANegativeBillThatTheShiftReportLeavesOut() throws Exception {
        CalculatorActivity calc = openCalculator();
        keys(calc, R.id.cal_9, R.id.cal_0, R.id.vat_4);
        pay(calc, R.id.cash);
        keys(calc, R.id.cal_2, R.id.cal_0, R.id.vat_1);
        pay(calc, R.id.card);
        CalculatorBill paid = AppStorage.CalculatorHandler.getAllBill().get(0);

        drawer(calc, R.id.storno);
        ShiftsDialog shifts = (ShiftsDialog) calc.getSupportFragmentManager().findFragmentByTag(ShiftsDialog.TAG);
        RecyclerView list = (RecyclerView) ((ViewGroup) shifts.getView()).getChildAt(1);
        click(row(list, "#" + paid.getShiftId() + " "));
        click(row(list, "#" + paid.getId() + " "));
        int jobs = printer.received().size();
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> printer.finishedConnections() > jobs);

        List<CalculatorBill> storno = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(paid.getShiftId());
        assertEquals(1, storno.size());
        assertEquals(0, new BigDecimal("-90").compareTo(storno.get(0).getTotalSum()));
        assertEquals(PaymentMethod.CASH, storno.get(0).getPaymentMethod());
        List<CalculatorBillItems> negated = AppStorage.CalculatorHandler.getAllBillItemsByBillStorno(storno.get(0));
        assertEquals(0, new BigDecimal("-90").compareTo(negated.get(0).getTotal()));
        assertTrue(AppStorage.CalculatorHandler.getAllBillItemsByBill(paid).isEmpty());

        String report = endShift(calc);
        assertLine(report, "Tržba celkem", "20,00 Kč");
        assertLine(report, "CASH", "0,00 Kč");
        assertLine(report, "CARD", "20,00 Kč");
        assertLine(report, "Stornováno", "90,00 Kč");
        assertTrue(report, report.matches("(?s).*\\(21 %\\)\\s+0,00 Kč\\s.*"));
    }

    /** Shift end by a user without permission 4: refused, the shift stays open, no restart. */
    @Test
    public void shiftEndWithoutPermissionLeavesTheShiftOpen() throws Exception {
        CalculatorActivity calc = openCalculator();
        PrefUtils.getLoggedUser().setPerm(4, false);
        drawer(calc, R.id.shift_end);
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertEquals(calc.getString(R.string.not_permision), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppStorage.WorkShiftHandler.getLast());
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    /** A USB barcode scanner types two stored EANs, each ended with ENTER, and an unknown one. */
    @Test
    public void scannedEansAddTheirItemsAndAnUnknownOneIsToasted() throws Exception {
        CalculatorActivity calc = openCalculator();
        for (String[] stored : new String[][] {{"8590001", "35"}, {"8590002", "12.5"}}) {
            CalculatorMacro macro = new CalculatorMacro();
            macro.setEan(stored[0]);
            macro.setTotal(new BigDecimal(stored[1]));
            macro.setIdVat(rate("21"));
            AppStorage.CalculatorMacroHandler.createOrUpdate(macro);
        }
        scan(calc, "8590001");
        scan(calc, "8590002");
        assertEquals("47.50", ((TextView) calc.findViewById(R.id.total_sum)).getText().toString());
        scan(calc, "8591234");
        assertEquals("EAN: 8591234 ?", ShadowToast.getTextOfLatestToast());
        pay(calc, R.id.cash);
        assertEquals(2, AppStorage.CalculatorHandler.getAllBillItemsByBill(AppStorage.CalculatorHandler.getAllBill().get(0)).size());
    }

    private static void scan(CalculatorActivity calc, String ean) {
        for (char c : (ean + "\n").toCharArray()) {
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0';
            calc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            calc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idle();
    }

    /** The quick items so named tapped on the till's items page (the extra tools' items key), then back to the keypad. */
    static void quickItems(CalculatorActivity calc, String... names) {
        keys(calc, R.id.extra_show, R.id.extra_items);
        for (String name : names) {
            View tile = DrawerTest.withText(calc.getWindow().getDecorView(), name + "\n");
            GridView tiles = (GridView) tile.getParent();
            assertTrue(tiles.performItemClick(tile, tiles.getPositionForView(tile), tile.getId()));
            idle();
        }
        keys(calc, R.id.extra_show, R.id.extra_items);
    }

    private static int rate(String percent) {
        for (VAT vat : AppStorage.VATHandler.getAll()) {
            if (vat.getVat().compareTo(new BigDecimal(percent)) == 0) return vat.getId();
        }
        throw new AssertionError("no rate " + percent);
    }

    private static void assertLine(String report, String label, String value) {
        assertTrue(report, report.matches("(?s).*\\n" + label + " +" + value + "\\s.*"));
    }

    /** Drawer "shift end", OK; the shift report printed on the bill printer is returned. */
    private String endShift(CalculatorActivity calc) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putBoolean("print_turnover_shift_end", true).commit();
        int jobs = printer.received().size();
        drawer(calc, R.id.shift_end);
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> printer.finishedConnections() > jobs && shadowOf(calc).peekNextStartedActivity() != null);
        assertTrue("no shift report", printer.finishedConnections() > jobs);
        return new String(printer.received().get(jobs), StandardCharsets.UTF_8).replace('\u00a0', ' ');
    }

    private static View row(RecyclerView list, String prefix) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().startsWith(prefix)) return row;
        }
        throw new AssertionError("no row " + prefix);
    }

    /** The wizard's settings stored; then the launcher, the PIN login (default 123) and the till. */
    private CalculatorActivity openCalculator() throws Exception {
        AppStorage.reset();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setAppType(AppType.BASIC);
        PrefUtils.setCounterName("Bistro U Lípy");
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class, started(launcher, PexesoActivity.class)).setup().get();
        idle();
        for (String digit : new String[] {"1", "2", "3"}) {
            click(key(pos.getWindow().getDecorView(), digit));
        }
        till = Robolectric.buildActivity(CalculatorActivity.class, started(pos, CalculatorActivity.class)).setup();
        CalculatorActivity calc = till.get();
        idle();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
        return calc;
    }

    /** "Tisk", the given amount typed on the pay dialog's keys, then cash or card; the printed bill is returned. */
    private String pay(CalculatorActivity calc, int button, int... given) throws Exception {
        int jobs = printer.received().size();
        click(calc.findViewById(R.id.cal_print));
        for (int key : given) {
            click(ShadowDialog.getLatestDialog().findViewById(key));
        }
        click(ShadowDialog.getLatestDialog().findViewById(button));
        TextView total = calc.findViewById(R.id.total_sum);
        waitFor(() -> printer.finishedConnections() > jobs && "0.00".contentEquals(total.getText()));
        assertTrue("no bill printed", printer.finishedConnections() > jobs);
        return new String(printer.received().get(jobs), StandardCharsets.UTF_8).replace('\u00a0', ' ');
    }

    private static void drawer(CalculatorActivity calc, int item) {
        NavigationView nav = calc.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    interface Check { boolean ok(); }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    private static void keys(Activity a, int... ids) {
        for (int id : ids) click(a.findViewById(id));
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View key(View view, String label) {
        if (!view.isShown() || !(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = key(group.getChildAt(i), label);
            if (found != null) return found;
        }
        return view.hasOnClickListeners() && hasText(view, label) ? view : null;
    }

    private static boolean hasText(View view, String label) {
        if (!view.isShown()) return false;
        if (view instanceof TextView) return label.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (hasText(group.getChildAt(i), label)) return true;
        }
        return false;
    }

    static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A € bill (4,48 € at 12 %, 25 Kč a euro, chosen on the till's currency list) and a Kč bill
     * (121 at 21 %): "Bez DPH" on the statistics print and on the shift-end print is the sum of
     * the rate bases, the € line counted in Kč as in its rate's sum; the e-mail has those bases.
     */
    @Test
    public void withAEuroBillBezDphIsTheSumOfTheRateBases() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            CalculatorActivity calc = openCalculator();
            PrefUtils.setSendEmailStat(true);
            PrefUtils.setSendEmailStatEmail("majitel@bistro.example");
            PrefUtils.setOtherCurrencyLanguage("de");
            PrefUtils.setOtherCountry("DE");
            PrefUtils.getPrefs().edit().putString("pref_other_currency_rate", "25").commit();
            ((Spinner) calc.findViewById(R.id.currency_spinner)).setSelection(1);
            idle();
            keys(calc, R.id.cal_4, R.id.cal_tecka, R.id.cal_4, R.id.cal_8, R.id.vat_2);
            pay(calc, R.id.card);
            keys(calc, R.id.cal_1, R.id.cal_2, R.id.cal_1, R.id.vat_4);
            pay(calc, R.id.cash);

            drawer(calc, R.id.statistiky);
            CalculatorStatsActivity stats = Robolectric.buildActivity(CalculatorStatsActivity.class,
                    started(calc, CalculatorStatsActivity.class)).setup().get();
            int jobs = printer.received().size();
            shadowOf(stats).clickMenuItem(R.id.print);
            waitFor(() -> printer.finishedConnections() > jobs);
            String print = new String(printer.received().get(jobs), StandardCharsets.UTF_8).replace('\u00a0', ' ');
            stats.finish();
            for (String figures : new String[] {print, endShift(calc)}) {
                assertLine(figures, "Bez DPH:", "200,00 Kč");
                assertTrue(figures, figures.matches("(?s).*\\(12 %\\)\\s+112,00 Kč\\s+DPH +12,00 Kč\\s+Základ +100,00 Kč\\s.*"));
                assertTrue(figures, figures.matches("(?s).*\\(21 %\\)\\s+121,00 Kč\\s+DPH +21,00 Kč\\s+Základ +100,00 Kč\\s.*"));
            }
            waitFor(() -> !server.vendor().outbox().isEmpty());
            String mail = server.vendor().outbox().get(0).get("body").replace('\u00a0', ' ');
            assertTrue(mail, mail.contains("(12 %)</td><td align=\"center\">112,00 Kč</td><td align=\"center\">100,00 Kč"));
        } finally {
            StandInServer.stop();
        }
    }
}
