package cz.pelraren.pexeso.ui;

import static cz.pelraren.pexeso.ui.DrawerTest.click;
import static cz.pelraren.pexeso.ui.DrawerTest.drawer;
import static cz.pelraren.pexeso.ui.DrawerTest.idle;
import static cz.pelraren.pexeso.ui.DrawerTest.key;
import static cz.pelraren.pexeso.ui.DrawerTest.started;
import static cz.pelraren.pexeso.ui.DrawerTest.waitFor;
import static cz.pelraren.pexeso.ui.DrawerTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.core.database.entity.Terminals.PaymentsIngenico;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.analysis.TransactionsJournalActivity;
import cz.pelraren.pexeso.ui.activity.settings.JACMessageActivity;
import cz.pelraren.pexeso.ui.activity.settings.PreferenceSettingsActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsExtendedActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.ShiftsDialog;
import cz.pelraren.pexeso.ui.fragment.settings.ApplicationPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.CentralCounterPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.DatabasePreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.MWaiterPreferences;
import cz.pelraren.pexeso.ui.fragment.settings.ModulsPreferences;
import cz.pelraren.pexeso.ui.fragment.settings.PaymentTerminalFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StatsPreferenceFragment;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;
import standin.peers.CardTerminalPeer;

/**
 * The settings reached from the calculator's drawer after a PIN login: the master-data lists of
 * Databáze, the connection modules and the payment terminal (on the card terminal stand-in).
 */
@RunWith(RobolectricTestRunner.class)
// DrawerTest's sandbox: the same app state, reset before each test
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.ui.drawertest")
public class SettingsTest {

    private final DrawerTest till = new DrawerTest();

    @Before
    public void freshDatabase() {
        AppStorage.reset();
        PrefUtils.setAppType(AppType.BASIC);
    }

    @After
    public void stopPrinter() {
        till.stopPrinter();
    }

    @Test
    public void waiterAddedWithAPinLogsInIsRefusedAStornoAndIsChangedAndDeleted() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        SettingsExtendedActivity users = list(settings(calc, DatabasePreferenceFragment.class), "Uživatelé");
        click(withText(users.getWindow().getDecorView(), "Přidat"));
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) field(form, "Jméno")).setText("Petr");
        ((EditText) field(form, "PIN")).setText("456");
        assertFalse(((CheckBox) field(form, "Storno, statistiky")).isChecked());
        click(form.getActionButton(DialogAction.POSITIVE));
        listed(users, "Petr");

        CalculatorActivity waiter = till.loggedIn("456");
        User petr = PrefUtils.getLoggedUser();
        assertEquals("Petr", petr.getName());
        NavigationView nav = waiter.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.storno).isVisible());
        nav.getMenu().performIdentifierAction(R.id.storno, 0);
        idle();
        assertEquals(waiter.getString(R.string.not_permision), ShadowToast.getTextOfLatestToast());
        assertNull(waiter.getSupportFragmentManager().findFragmentByTag(ShiftsDialog.TAG));

        form = row(users, "Petr");
        ((EditText) field(form, "Jméno")).setText("Petr Malý");
        ((EditText) field(form, "PIN")).setText("789");
        ((CheckBox) field(form, "Storno, statistiky")).setChecked(true);
        click(form.getActionButton(DialogAction.POSITIVE));
        listed(users, "Petr Malý");
        User changed = AppStorage.UserHandler.getUser(petr.getId());
        assertEquals(AccountUtils.encryptPassword("789"), changed.getEncryptedPassword());
        assertTrue(changed.getPerm(6));

        click(row(users, "Petr Malý").getActionButton(DialogAction.NEGATIVE));
        waitUntil(() -> position(users, "Petr") < 0);
        assertTrue(AppStorage.UserHandler.getUser(petr.getId()).isDeleted());
        PexesoActivity pos = till.pinScreen();
        for (char digit : "789".toCharArray()) {
            click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        assertNull(shadowOf(pos).getNextStartedActivity());
    }

    /** A note added under Databáze of a shop till is a button of the till's notes screen. */
    @Test
    public void noteAddedInTheSettingsIsOfferedOnTheTill() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        PrefUtils.setAppType(AppType.SHOP);
        SettingsExtendedActivity notes = list(settings(calc, DatabasePreferenceFragment.class), "Poznámky");
        click(withText(notes.getWindow().getDecorView(), "Přidat"));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Bez cibule");
        click(input.getActionButton(DialogAction.POSITIVE));
        listed(notes, "Bez cibule");

        PexesoActivity pos = till.pinScreen();
        PrefUtils.setAppType(AppType.SHOP);
        for (char digit : "123".toCharArray()) {
            click(key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        click(key(pos.getWindow().getDecorView(), "Poznámka"));
        assertNotNull(key(pos.getWindow().getDecorView(), "Bez cibule"));
    }

    /** Aplikace: the long-press time is typed in milliseconds, as its dialog asks, and shown in seconds. */
    @Test
    public void longPressTimeTypedInMillisecondsIsShownInSeconds() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        Fragment application = settings(calc, ApplicationPreferenceFragment.class);
        String title = calc.getString(R.string.pref_prefer_to_long_click) + ": ";
        preference(application, title + "1");
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("2500");
        click(input.getActionButton(DialogAction.POSITIVE));
        assertEquals(2500, PrefUtils.getLongClickInt());
        assertEquals(title + "2", ((PreferenceFragment) application).findPreference("time_to_long_click").getTitle());
    }

    @Test
    public void modulesOpenTheJacMessagesAndTheMWaiterPairing() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putBoolean("module_jac_show", true).commit();   // the JAC module, as the licence grants it
        Fragment modules = settings(calc, ModulsPreferences.class);
        preference(modules, "JAC");
        ActivityController<JACMessageActivity> jac = Robolectric.buildActivity(JACMessageActivity.class,
                started(modules.getActivity(), JACMessageActivity.class)).setup();
        assertTrue(jac.get().getWindow().getDecorView().isShown());
        click(withText(jac.get().getWindow().getDecorView(), "Přidat"));   // a new message, its dialog kept over a rotation
        jac.recreate();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) edit.getCustomView()).getChildAt(0)).setText("Stůl 5 platí");
        click(edit.getActionButton(DialogAction.POSITIVE));
        List<MessageEntity> messages = AppStorage.JACMessageHandler.getMessage();
        assertEquals("Stůl 5 platí", messages.get(messages.size() - 1).getMessage());

        preference(modules, "FireWaiter");
        PreferenceSettingsActivity pairing = Robolectric.buildActivity(PreferenceSettingsActivity.class,
                started(modules.getActivity(), PreferenceSettingsActivity.class)).setup().get();
        idle();
        List<Fragment> shown = pairing.getFragmentManager().getFragments();
        assertTrue(shown.get(shown.size() - 1) instanceof MWaiterPreferences);
        assertTrue(shown.get(shown.size() - 1).getView().isShown());
    }

    /** During the customers trial the central counter's settings hand its login to the customers app when left. */
    @Test
    public void customersTrialHandsTheCentralCounterLoginToTheCustomersApp() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        Fragment counter = settings(calc, CentralCounterPreferenceFragment.class);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(counter.getActivity());
        Intent handed = shadowOf(counter.getActivity()).getNextStartedActivity();
        assertNotNull("nothing handed over", handed);
        assertEquals("com.awis.pexeso.customers", handed.getPackage());
    }

    /**
     * The terminal settings pointed at the terminal stand-in: the connection test answers OK; a
     * card payment the card covers is approved and the bill paid, the next one, above what is
     * left on the card, declined, and the cashier's "no" leaves the bill open.
     */
    @Test
    public void terminalTestAndACoveredCardPaymentAreApprovedADeclinedOneLeavesTheBillOpen() throws Exception {
        CardTerminalPeer terminal = CardTerminalPeer.start(0);
        try {
            terminal.setCardBalance(10000);
            PrefUtils.setTerminalUsed(true);
            PrefUtils.setTypePaymentTerminal("Fiskal pro");
            PrefUtils.setConnectionTerminal("Ethernet");
            PrefUtils.setIpTerminall("127.0.0.1");
            PrefUtils.setPortTerminall(String.valueOf(terminal.port()));
            CalculatorActivity calc = till.loggedIn("123");
            Fragment settings = settings(calc, PaymentTerminalFragment.class);
            preference(settings, "Vyzkoušet spojení");
            click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
            String ok = calc.getString(R.string.try_conncetion) + ": " + calc.getString(R.string.ok);
            waitUntil(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(ok, ShadowToast.getTextOfLatestToast());
            settings.getActivity().finish();

            payByCard(calc, R.id.cal_9, R.id.cal_0);
            assertTrue(terminal.sales().get(0).approved);
            click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
            assertTrue(till.job(1), till.job(1).contains("90"));
            TextView total = calc.findViewById(R.id.total_sum);
            waitUntil(() -> "0.00".contentEquals(total.getText()));   // printed: the till starts a new bill
            assertEquals("[90.00]", paidBills().toString());

            payByCard(calc, R.id.cal_5, R.id.cal_0);
            assertFalse(terminal.sales().get(1).approved);
            List<PaymentsIngenico> recorded = AppStorage.CardPaymentsHandler.getAll();
            assertFalse(recorded.get(recorded.size() - 1).isSuccess());
            click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));
            assertEquals("50.00", total.getText().toString());
            assertEquals("[90.00]", paidBills().toString());
        } finally {
            terminal.stop();
        }
    }

    /**
     * Statistics count the stored reservation that is not past; the transaction journal, left
     * after an end of yesterday was chosen and opened again, lists today's transaction; turned
     * with its end date picker open, it keeps the picker, which still sets the end.
     */
    @Test
    public void statisticsCountAnActiveReservationAndTheJournalListsTodayAndKeepsItsPickerWhenTurned() throws Exception {
        CalculatorActivity calc = till.loggedIn("123");
        Reservation table = new Reservation();
        table.setName("Novák");
        AppStorage.ReservationHandler.createOrUpdateReservation(table);
        Transaction deposit = new Transaction();
        deposit.setAmount(new BigDecimal("500"));
        deposit.setNote("Vklad do pokladny");
        AppStorage.TransactionHandler.create(deposit);
        Fragment stats = settings(calc, StatsPreferenceFragment.class);
        waitUntil(() -> "1 aktivních rezervací".equals(summary(stats, "Rezervace")));
        assertEquals("1 aktivních rezervací", summary(stats, "Rezervace"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ActivityController<TransactionsJournalActivity> journal = journal(stats);
        click(journal.get().findViewById(R.id.dateEnd));
        pick(journal.get(), yesterday);
        journal.get().onBackPressed();
        journal = journal(stats);
        waitFor(journal.get(), "Vklad do pokladny");

        click(journal.get().findViewById(R.id.dateEnd));
        journal.recreate();
        pick(journal.get(), yesterday);
        assertEquals(DateFormat.getDateInstance().format(yesterday.getTime()),
                ((Button) journal.get().findViewById(R.id.dateEnd)).getText().toString());
    }

    /** The statistics' "Transakce": the transaction journal opened. */
    private static ActivityController<TransactionsJournalActivity> journal(Fragment stats) {
        preference(stats, "Transakce");
        return Robolectric.buildActivity(TransactionsJournalActivity.class,
                started(stats.getActivity(), TransactionsJournalActivity.class)).setup();
    }

    /** Sets day in the journal's open date picker and confirms it. */
    private static void pick(Activity journal, Calendar day) {
        DialogFragment picker = (DialogFragment) journal.getFragmentManager().findFragmentByTag("datePicker");
        assertNotNull("no date picker open", picker);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The summary of the screen's entry titled title, null for no such entry. */
    private static String summary(Fragment screen, String title) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference entry = (Preference) list.getAdapter().getItem(i);
            if (title.contentEquals(entry.getTitle())) {
                return entry.getSummary() == null ? null : entry.getSummary().toString();
            }
        }
        return null;
    }

    /** The totals of the bills paid. */
    private static List<String> paidBills() {
        List<String> paid = new java.util.ArrayList<>();
        for (CalculatorBill bill : AppStorage.CalculatorHandler.getAllBill()) {
            if (bill.getTotalSum() != null && bill.getTotalSum().signum() > 0) paid.add(bill.getTotalSum().setScale(2).toPlainString());
        }
        return paid;
    }

    /** Keys typed at 21 %, "Tisk", card: waits until the terminal answered the sale. */
    private static void payByCard(CalculatorActivity calc, int... keys) throws Exception {
        for (int id : keys) {
            click(calc.findViewById(id));
        }
        click(calc.findViewById(R.id.vat_4));
        int sales = AppStorage.CardPaymentsHandler.getAll().size();
        click(calc.findViewById(R.id.cal_print));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.card));
        waitUntil(() -> AppStorage.CardPaymentsHandler.getAll().size() > sales);
    }

    /** The drawer's "Nastavení" and there the header of screen: the screen shown. */
    private static Fragment settings(CalculatorActivity calc, Class<?> screen) {
        drawer(calc, "Nastavení");
        SettingsOldActivity settings = Robolectric.buildActivity(SettingsOldActivity.class,
                started(calc, SettingsOldActivity.class)).setup().get();
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            if (screen.getName().equals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment)) {
                headers.performItemClick(null, i, i);
            }
        }
        idle();
        List<Fragment> screens = settings.getFragmentManager().getFragments();
        return screens.get(screens.size() - 1);
    }

    private static void preference(Fragment screen, String title) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** The entry titled title opens the master-data list. */
    private static SettingsExtendedActivity list(Fragment database, String title) {
        preference(database, title);
        return Robolectric.buildActivity(SettingsExtendedActivity.class,
                started(database.getActivity(), SettingsExtendedActivity.class)).setup().get();
    }

    /** Taps the row titled title: its dialog. */
    private static MaterialDialog row(Activity screen, String title) throws Exception {
        rows(screen.getWindow().getDecorView()).performItemClick(null, listed(screen, title), 0);
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the list has a row titled title: its position. */
    private static int listed(Activity screen, String title) throws Exception {
        waitUntil(() -> position(screen, title) >= 0);
        assertTrue(title + " not listed", position(screen, title) >= 0);
        return position(screen, title);
    }

    /** The position of the list row titled title, -1 for none. */
    private static int position(Activity screen, String title) {
        ListView rows = rows(screen.getWindow().getDecorView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((ListScreenActivity.Row) rows.getAdapter().getItem(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    private static ListView rows(View view) {
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The field of the dialog's form whose hint or text is label. */
    private static View field(MaterialDialog dialog, String label) {
        ViewGroup form = (ViewGroup) dialog.getCustomView();
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof TextView && (label.equals(String.valueOf(((TextView) child).getHint())) || label.contentEquals(((TextView) child).getText()))) {
                return child;
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }
}
