/*
 * Runs the calculator till screen inside a navigation drawer and handles shift closing, receipt
 * e-mails and payment results for it. onCreate sets the locale, binds a payment-terminal service
 * when configured, and builds the toolbar, drawer and menu, hiding items by role and permission.
 * Other classes reach the live screen through static fields (context, toolbar, mat) to show
 * titles, progress dialogs and toasts. Ending a shift sets PexesoActivity.sShiftId, builds a
 * CalStatsEntity with makeStats, may e-mail it as HTML and print it, and onPrintFinish then ends
 * the shift and opens InstallActivity. Network replies come back through onAPICallRespond or
 * onAPICallFail, and terminal, scanner and customer-picker results come back through
 * onActivityResult.
 */
package cz.pelraren.pexeso.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.keenfin.sfcdialog.SimpleFileChooser;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CalStatsEntity;
import cz.pelraren.pexeso.core.Entity.CalVatStats;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EmailEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.interfaces.StatsPrintInterface;
import cz.pelraren.pexeso.core.print.PaymentTerminal.mPop;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUpPaymentListener;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.core.thread.PrintStatsThred;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.Scanner.BarcodeScanner;
import cz.pelraren.pexeso.core.utils.Utils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.ui.activity.Customers.CustomersActivity;
import cz.pelraren.pexeso.ui.activity.analysis.CalculatorStatsActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.PreferenceSettingsActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.adapter.StornoCalDialogAdapter;
import cz.pelraren.pexeso.ui.fragment.dialog.PrintedBillsDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.ShiftsDialog;
import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import cz.pelraren.pexeso.ui.fragment.settings.CenterOfHelpFragment;
import cz.pelraren.pexeso.ui.threat.ExportThreat;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.shared.Logger;
import cz.pelraren.shared.dialog.Dialog;
import cz.pelraren.shared.main.secret.SecretFragment;
import cz.pelraren.shared.payment.globalpayment.PaymentTerminalGPTom;
import cz.pelraren.shared.repo.vat.VatManager;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

/**
 * The activity is its own listener in four roles: API replies (onAPICallRespond, onAPICallFail),
 * drawer item clicks, storno picks from the bill list (onItem) and the end of stats printing
 * (onPrintFinish). The Hilt base class injects vatManager during super.onCreate, so the field is
 * only set once onCreate has called super.
 */
public class CalculatorActivity extends Hilt_CalculatorActivity implements APICallListener, NavigationView.OnNavigationItemSelectedListener, StornoCalDialogAdapter.OnItemClick, StatsPrintInterface {

    /**
     * Supplies the selectable VAT rates. makeStats uses it to find the four rates it totals. It is
     * also passed to the terminal start in onResume, to receipt printing in onItem and to the
     * customer e-mail step in onActivityResult.
     */
    @Inject
    VatManagerWrapper vatManager;

    /**
     * Holds the one progress dialog that both makeProgress variants create and dismistakeProgress
     * closes. Each makeProgress call replaces the reference, so only the most recently shown
     * dialog can be closed through this field.
     */
    public static MaterialDialog mat;
    /**
     * Set to this activity in onCreate and replaceable through setContext. makeProgress,
     * onBackPressed and resetFragment cast it to CalculatorActivity, so it must hold this activity
     * type whenever they run.
     */
    public static Context context;
    /**
     * Static, so it outlives a recreated activity within the same process. onResume clears it
     * after the first terminal start, and later resumes skip that start.
     */
    private static boolean startWithCheck = true;
    /**
     * Kept locked closed so a swipe cannot open it. Only the toolbar's navigation button unlocks
     * it, and closing it locks it again.
     */
    DrawerLayout drawer;
    /**
     * Static so that makeToolbarTitle can reach it without an activity reference. It is set in
     * onCreate, so makeToolbarTitle works only after that has run.
     */
    public static Toolbar toolbar;
    /**
     * Starts at 1 and is read and written only through getHelpCurrency and setHelpCurrency in this
     * class.
     */
    public static int helpCurrencyThird = 1;
    public static boolean helpCurrency;

    /**
     * Replaced by a fresh manager on each e-mail send and each getmAPICallManager call.
     * onAPICallRespond finishes the task on whatever manager this field holds when the reply
     * arrives.
     */
    private static APICallManager mAPICallManager;

    /**
     * Resends the unsent EET messages of the calculator: the EET records are shared with the POS
     * screen, so its resend loop (started at most once) sends them. Needs no running calculator.
     */
    public void checkEET() {
        // When the POS screen is not running, nothing is resent from here, and the records wait
        // for that screen's own loop.
        PexesoActivity running = PexesoActivity.getRunningInstance();
        if (running != null) {
            running.checkEET();
        }
    }

    public static int getHelpCurrency() {
        return helpCurrencyThird;
    }

    public static void setHelpCurrency(int helpCurrencyThird) {
        CalculatorActivity.helpCurrencyThird = helpCurrencyThird;
    }


    /**
     * Always builds a new manager and stores it in the shared field, so the field follows the most
     * recent caller rather than the one that started an earlier task.
     */
    public static APICallManager getmAPICallManager() {
        mAPICallManager = new APICallManager();
        return mAPICallManager;
    }

    /**
     * Back does not close the calculator. It opens InstallActivity, and because this activity is
     * not finished here it stays in the back stack below it.
     */
    @Override
    public void onBackPressed() {
        CalculatorActivity activity = (CalculatorActivity) getContext();
        Intent intent = new Intent(activity, InstallActivity.class);
        startActivity(intent);
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is first handed to BarcodeScanner.decodeASCII. The key is not consumed
        // here, so the default handling still runs and its result is returned.
        BarcodeScanner.decodeASCII(keyCode);
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Changes both the JVM default locale and this activity's resource configuration in place.
     * Only strings and layouts loaded afterwards use the new language, which is why onCreate calls
     * this before setContentView.
     */
    public static void setLocale(Activity activity, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The stored language keeps only the part before the first underscore, so "cs_CZ" becomes
        // "cs" and a value without an underscore is used whole.
        setLocale(this, PrefUtils.getAppLanguage().split("_")[0]);
        setContentView(R.layout.drawer_activity);

        // The terminal service is bound only when the terminal-type preference equals this exact
        // literal. A successful bind shows a short toast, and a failed one shows an error dialog
        // naming the service package.
        if (PrefUtils.getTypePaymentTerminal().equals("Global Payment - GP Tom")) {
            if (PaymentTerminalGPTom.getInstance(this).bindService2("com.globalpayments.atom")) {
                Toast.makeText(this, R.string.gp_successful_bindservice, Toast.LENGTH_SHORT).show();
            } else {
                new Dialog(this).ShowOkButton(
                        getString(R.string.error),
                        getResources().getString(R.string.gp_failed_bindservice, "com.globalpayments.atom"));
            }
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the logo opens a licence dialog with the hardware id, the licence key and a text
        // that depends on the licence and app type.
        ImageView imageView = toolbar.findViewById(R.id.calculator_activity_toolbar_logo);
        imageView.setOnClickListener(view -> {
            String expire = getString(R.string.pouzivate_verzi_zdarma);
            String premium = getString(R.string.pouzivate_placenou_verzi_pexeso);
            String message;
            // The paid-licence flag picks between the paid-version and free-version texts.
            if (PrefUtils.isUsingPaidLicense()) {
                message = premium;
            } else {
                message = expire;
            }
            String content;
            // For the BASIC app type, the fixed calculator text shown here replaces the licence
            // text chosen above. Every other type shows the paid or free text.
            if (PrefUtils.getAppType().equals(AppType.BASIC)) {
                content = "\n" +
                        "Pou\u017e\u00edvate aplikaci PEXESO Kalkula\u010dka\n\n" +
                        "Pokladna PEXESO Kalkula\u010dka je ZDARMA";
            } else {
                content = message;
            }
            // The positive button only closes the dialog. The neutral export button opens a file
            // chooser from the callback below.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                    .title(R.string.licence_details)
                    .content("HWID: " + PrefUtils.getFakeHwid() + "\n"
                            + getString(R.string.licence_word) + ": " + PrefUtils.getLicenceKey() + "\n"
                            + content)
                    .positiveText(R.string.ok)
                    .neutralText(R.string.export_backup)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Choosing a file shows a long toast asking for a folder. Choosing a
                            // directory or cancelling runs the empty handlers, so neither does
                            // anything here.
                            SimpleFileChooser fileChooserDialog = new SimpleFileChooser();
                            fileChooserDialog.setOnChosenListener(new SimpleFileChooser.SimpleFileChooserListener() {
                                @Override
                                public void onFileChosen(File chosenDir) {
                                    Toast.makeText(context, getString(R.string.musite_vybrat_slozku), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onDirectoryChosen(File chosenDir) {

                                }
                            });
                            // The chooser is shown through the framework FragmentManager rather
                            // than the support one used for the other dialogs of this screen.
                            fileChooserDialog.show(CalculatorActivity.this.getFragmentManager(), "SimpleFileChooserDialog");
                        }
                    });
            builder.build().show();
        });

        // The basic database setup runs only for VAT payers. The zero-VAT item repair after it
        // runs on every onCreate, whatever the VAT status.
        if (PrefUtils.isVatPayer()) {
            AppStorage.initBasicDB();
        }

        AppStorage.fixZeroVatItemsForCalculator();


        if (PrefUtils.getTypePaymentTerminal().equals("Global Payment - GP Tom")) {
            if (PaymentTerminalGPTom.getInstance(this).bindService2("com.globalpayments.atom")) {
                Toast.makeText(this, R.string.gp_successful_bindservice, Toast.LENGTH_SHORT).show();
            } else {
                new Dialog(this).ShowOkButton(
                        getString(R.string.error),
                        getString(R.string.gp_failed_bindservice, "com.globalpayments.atom"));
            }
        }

        drawer = findViewById(R.id.drawer_layout);

        // The anonymous toggle locks the drawer again each time it closes. A swipe therefore
        // cannot reopen it, and only the toolbar button can.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(toggle);
        // The drawer starts locked closed. syncState runs after the listener is added so the
        // toolbar icon matches the drawer's current state.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        // The footer shows the logged-in user's name. With no logged user the footer keeps its
        // layout text.
        if (PrefUtils.getLoggedUser() != null) {
            TextView textView = findViewById(R.id.nav_footer_textview);
            textView.setText(getString(R.string.loged_user) + " " + Objects.requireNonNull(PrefUtils.getLoggedUser()).getName());
        }

        navigationView.setNavigationItemSelectedListener(this);

        // Waiters lose the note, storno and settings items. Any user without permission 8 loses
        // the print-bill item. An exception anywhere in these checks is swallowed and leaves the
        // items still hidden visible.
        try {
            if (PrefUtils.getLoggedUser() != null)
                if (Objects.requireNonNull(PrefUtils.getLoggedUser()).getRole() != null)
                    if (Objects.requireNonNull(PrefUtils.getLoggedUser()).getRole() == User.UserRole.WAITER) {
                        Menu navigationMenu = navigationView.getMenu();
                        navigationMenu.findItem(R.id.note).setVisible(false);
                        navigationMenu.findItem(R.id.storno).setVisible(false);
                        navigationMenu.findItem(R.id.settings).setVisible(false);
                    }

            if (PrefUtils.getLoggedUser() != null) {
                if (!Objects.requireNonNull(PrefUtils.getLoggedUser()).getPerm(8)) {
                    navigationView.getMenu().findItem(R.id.print_bill).setVisible(false);
                }
            }
        } catch (Exception e) {
        }

        // The secret item is visible only while the logged-in user is a service account, and
        // hidden for everyone else.
        navigationView.getMenu().findItem(R.id.secret).setVisible(PrefUtils.loggedUserIsServiceAccount());

        // The header is inflated without a parent and added below, after its text is filled. With
        // no logged user, requireNonNull throws, the trace is printed and the header keeps its
        // layout text.
        View navi = getLayoutInflater().inflate(R.layout.nav_header_main, null, false);
        try {
            String name = Objects.requireNonNull(PrefUtils.getLoggedUser()).getName();
            TextView loggedUser = ((TextView) navi.findViewById(R.id.user_name));
            loggedUser.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This listener replaces the toggle's own navigation click. It unlocks the drawer before
        // opening it, because a locked-closed drawer ignores openDrawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawer.openDrawer(GravityCompat.START);
            }
        });

        navigationView.addHeaderView(navi);

        // The fullscreen flag hides the status bar for this window.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Relies on the static toolbar set in onCreate, so it can only be called once this screen has
     * been created.
     */
    public static void makeToolbarTitle(String title) {
        TextView titleT = (toolbar.findViewById(R.id.calculator_toolbar_title));
        titleT.setText(title);
    }

    /**
     * Posts to the UI thread, so any thread may call it. The dialog is indeterminate
     * (progress(true, 0)) and cannot be cancelled by touch, back or button, so only
     * dismistakeProgress closes it.
     */
    public static void makeProgress() {
        CalculatorActivity activity = (CalculatorActivity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mat = new MaterialDialog.Builder(CalculatorActivity.context)
                        .title(R.string.wait)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
                return;
            }
        });
    }

    /**
     * Same as makeProgress() but uses the given text as the title. Any exception while building or
     * showing is swallowed, and mat then keeps its previous dialog, because the assignment happens
     * only after show returns.
     */
    public static void makeProgress(String message) {
        CalculatorActivity activity = (CalculatorActivity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mat = new MaterialDialog.Builder(CalculatorActivity.context)
                            .title(message)
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .autoDismiss(false)
                            .show();
                } catch (Exception e) {

                }
                return;
            }
        });
    }

    /**
     * The View argument is not read. The message resource is shown as a long Toast through the
     * shared context.
     */
    public static void makeSnackBar(View activity, int toast_not_selected_item_msg) {
        Toast.makeText(getContext(), getContext().getString(toast_not_selected_item_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is made cancelable first, then dismissed and cancelled. Any exception is
     * swallowed, including the one when mat is still null because no makeProgress has run yet.
     */
    public static void dismistakeProgress() {
        try {
            CalculatorActivity.mat.setCancelable(true);
            CalculatorActivity.mat.dismiss();
            CalculatorActivity.mat.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the shared context that onCreate or setContext stored.
     */
    @NonNull
    public static Context getContext() {
        if (context == null) {
            context = new CalculatorActivity();
        }
        return context;
    }

    /**
     * Replaces the shared context for every static helper. Callers that cast it to
     * CalculatorActivity break if another type is stored here.
     */
    public static void setContext(Context contextX) {
        context = contextX;
    }

    /**
     * The menu is inflated before the permission check. If the check throws, for example with no
     * logged user, the exception is swallowed, the sale item stays visible and the menu is still
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.calculacka_menu, menu);
            if (!Objects.requireNonNull(PrefUtils.getLoggedUser()).getPerm(9)) {
                menu.findItem(R.id.sale).setVisible(false);
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Every branch returns true, so the item is always reported as handled, including ids not
     * listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sale:
                // The sale dialog takes a required numeric input with "%" as its hint.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.sale)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input("%", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(final MaterialDialog dialog, CharSequence input) {
                                // Input that cannot be parsed leaves the sale at 0. The value is
                                // then clamped to 0 to 100, so "150" becomes 100 and "-5" becomes
                                // 0.
                                BigDecimal sale = BigDecimal.ZERO;
                                try {
                                    sale = new BigDecimal(input.toString().trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (sale.compareTo(BigDecimal.ZERO) < 0) {
                                    sale = BigDecimal.ZERO;
                                }
                                if (sale.compareTo(new BigDecimal("100")) > 0) {
                                    sale = new BigDecimal("100");
                                }
                                // showSale is called on a new CalculatorFragment instance that
                                // this code never adds to a fragment manager. The pay item below
                                // does the same with showHistory.
                                CalculatorFragment calculatorFragment = new CalculatorFragment();
                                calculatorFragment.showSale(sale);
                            }
                        }).show();
                return true;
            case R.id.pay:
                CalculatorFragment calculatorFragment = new CalculatorFragment();
                calculatorFragment.showHistory();
                return true;
            // The settings screen opens directly on CenterOfHelpFragment through
            // EXTRA_SHOW_FRAGMENT, and EXTRA_NO_HEADERS hides its header list.
            case R.id.podpora:
                Intent detailsSettings = new Intent(this.getApplicationContext(), PreferenceSettingsActivity.class);
                detailsSettings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, CenterOfHelpFragment.class.getName());
                detailsSettings.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(detailsSettings);
                return true;
            default:
                return true;
        }

    }

    /**
     * Only a user with permission 4 can end a shift, and others get a not-permitted toast. When a
     * last shift exists its id goes into PexesoActivity.sShiftId, the stats may be e-mailed, and
     * then the shift either ends at once or waits for the printing result.
     */
    private void shiftEnd() {
        User usedUser = PrefUtils.getLoggedUser();
        if (usedUser != null && usedUser.getPerm(4)) {

            // When the backup-on-shift-end preference is set, an export thread starts before the
            // stats are built. This method does not wait for that thread.
            if (PrefUtils.getBackUpShiftEnd()) {
                new ExportThreat().start();
            }

            WorkShift lastWorkShift = null;
            try {
                lastWorkShift = AppStorage.WorkShiftHandler.getLast();
            } catch (Exception e) {

            }
            CalStatsEntity entitys = null;
            if (lastWorkShift != null) {
                // makeStats reads PexesoActivity.sShiftId, so it has to be set here before any
                // stats are built.
                PexesoActivity.sShiftId = lastWorkShift.getId();

                // The e-mail report needs the stats, so they are built here first. The print
                // branch below reuses them, so makeStats runs at most once per call.
                if (PrefUtils.getSendEmailStat()) {
                    entitys = makeStats();
                    printShift(entitys);
                }

                if (PrefUtils.isPritTurnover()) {
                    if (entitys == null) {
                        entitys = makeStats();
                    }
                    // With no bill printer chosen, a toast is shown and the shift is neither
                    // printed nor ended. With a printer, PrintStatsThred prints and then calls
                    // onPrintFinish on this activity, which ends the shift.
                    if (PrefUtils.getPrinterTypeBills() == null) {
                        Toast.makeText(App.getContext(),
                                R.string.error_no_printer_chosen,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        new PrintStatsThred(entitys, this)
                                .execute();
                    }
                } else {
                    // When turnover printing is off, the shift ends at once and InstallActivity
                    // opens, whether or not an e-mail was queued above.
                    AppStorage.WorkShiftHandler.endShift();
                    Intent intent = new Intent(this, InstallActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(App.getContext(), "no shift running", Toast.LENGTH_SHORT).show();
            }
            // Terminal balancing runs for the terminal type compared here whether or not a shift
            // was found, but only for users who passed the permission check.
            if (PrefUtils.isTerminalUsed()) {
                if (PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
                    mPOSValuest.getsMPOS().ballancing();
                }
            }
        } else {
            Toast.makeText(App.getContext(), R.string.not_permision, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Totals the calculator bills of the shift in PexesoActivity.sShiftId, with amounts in another
     * currency converted by that bill's rate. It sums storno items, then makes one pass over the
     * shift's bills and one over its storno bills. Each pass adds to the payment-method sums, the
     * four per-rate sums, the per-group and per-turnover-group tables, and the deduction used for
     * the net total.
     */
    private CalStatsEntity makeStats() {
        CalStatsEntity stats = new CalStatsEntity();

        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal card = BigDecimal.ZERO;
        BigDecimal ticket = BigDecimal.ZERO;

        BigDecimal totalPriceVatLess = BigDecimal.ZERO;

        BigDecimal vat1 = BigDecimal.ZERO;
        BigDecimal vat2 = BigDecimal.ZERO;
        BigDecimal vat3 = BigDecimal.ZERO;

        BigDecimal vat1Card = BigDecimal.ZERO;
        BigDecimal vat2Card = BigDecimal.ZERO;
        BigDecimal vat3Card = BigDecimal.ZERO;

        BigDecimal vat1Cash = BigDecimal.ZERO;
        BigDecimal vat2Cash = BigDecimal.ZERO;
        BigDecimal vat3Cash = BigDecimal.ZERO;

        // The calculator's fourth rate (15 %: its third key and quick items), kept in the Vat3 slot.
        BigDecimal vat15 = BigDecimal.ZERO;
        BigDecimal vat15Card = BigDecimal.ZERO;
        BigDecimal vat15Cash = BigDecimal.ZERO;

        // The four rates are looked up only when some selectable rate exists. With an empty list
        // they stay null, and both item loops are skipped by their !vatList.isEmpty() guard, so
        // only the payment sums are built.
        VAT vatObj1 = null;
        VAT vatObj2 = null;
        VAT vatObj3 = null;
        VAT vatObj15 = null;
        List<VAT> vatList = vatManager.getAllSelectable();
        if (!vatList.isEmpty()) {
            vatObj1 = vatManager.getSelectableByValue(VatManager.Companion.getVat0());
            vatObj2 = vatManager.getSelectableByValue(VatManager.Companion.getVat12());
            vatObj3 = vatManager.getSelectableByValue(VatManager.Companion.getVat21());
            vatObj15 = vatManager.getSelectableByValue(VatManager.Companion.getVat15());
        }

        // Falls back to shift 0 if reading the static shift id fails.
        int lastShiftId = 0;

        try {
            lastShiftId = PexesoActivity.sShiftId;
        } catch (Exception e) {

        }

        // The storno figure adds the total of each storno item of each bill in the shift,
        // multiplied by the bill's rate when it is in another currency. For example, an item of 50
        // at rate 25 adds 1250. An item that throws is skipped without changing the sum.
        stats.setStorno(BigDecimal.ZERO);
        List<CalculatorBill> storno = AppStorage.CalculatorHandler.getAllBillByShiftId(lastShiftId);
        if (storno != null) {
            for (CalculatorBill bill : storno) {
                List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBillStorno(bill);
                if (items != null) {
                    for (CalculatorBillItems item : items) {
                        if (item.isStorno()) {
                            try {
                                if (bill.isOtherCurrency()) {
                                    stats.setStorno(stats.getStorno().add((item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)))));
                                } else {
                                    stats.setStorno(stats.getStorno().add((item.getTotal())));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
        // First pass, over the shift's bills. Bills with a zero total are skipped entirely, items
        // included. For card and cash, the part paid with tickets goes to the ticket sum and only
        // the rest to card or cash. For example, a 300 cash bill with 100 in tickets adds 200 to
        // cash and 100 to ticket. Ticket bills add their whole total to ticket.
        List<CalculatorBill> billsNormal = AppStorage.CalculatorHandler.getAllBillByShiftId(lastShiftId);
        if (billsNormal != null) {
            for (CalculatorBill bill : billsNormal) {
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    switch (bill.getPaymentMethod()) {
                        case CARD:
                            if (bill.isOtherCurrency()) {
                                card = card.add(bill.getTotalSum().subtract(bill.getPaidWithTickets()).multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                ticket = ticket.add(bill.getPaidWithTickets());
                            } else {
                                card = card.add(bill.getTotalSum().subtract(bill.getPaidWithTickets()));
                                ticket = ticket.add(bill.getPaidWithTickets());
                            }
                            break;
                        case CASH:
                            if (bill.isOtherCurrency()) {
                                cash = cash.add(bill.getTotalSum().subtract(bill.getPaidWithTickets()).multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                ticket = ticket.add(bill.getPaidWithTickets());
                            } else {
                                cash = cash.add(bill.getTotalSum().subtract(bill.getPaidWithTickets()));
                                ticket = ticket.add(bill.getPaidWithTickets());
                            }
                            break;
                        case TICKET:
                            if (bill.isOtherCurrency()) {
                                ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                ticket = ticket.add(bill.getTotalSum());
                            }
                            break;
                    }
                    // The item's rate is found by comparing its VAT id with the ids of the four
                    // rates. The rate's sum grows by the converted total, and so does its card or
                    // cash split when the bill was paid that way. Ticket-paid items only reach the
                    // rate's overall sum.
                    List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                    if (items != null && !vatList.isEmpty()) {
                        for (CalculatorBillItems item : items) {
                            BigDecimal vatCoeficient = BigDecimal.ZERO;
                            if (item.getIdVat() == vatObj1.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat1 = vat1.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                        vat1Card = vat1Card.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    }
                                    if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                        vat1Cash = vat1Cash.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    }
                                } else {
                                    vat1 = vat1.add((item.getTotal()));
                                    if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                        vat1Card = vat1Card.add((item.getTotal()));
                                    }
                                    if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                        vat1Cash = vat1Cash.add((item.getTotal()));
                                    }
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj1.getVat());
                            } else if (item.getIdVat() == vatObj2.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat2 = vat2.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                        vat2Card = vat2Card.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    }
                                    if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                        vat2Cash = vat2Cash.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    }
                                } else {
                                    vat2 = vat2.add((item.getTotal()));
                                    if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                        vat2Card = vat2Card.add((item.getTotal()));
                                    }
                                    if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                        vat2Cash = vat2Cash.add((item.getTotal()));
                                    }
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj2.getVat());
                            } else if (item.getIdVat() == vatObj3.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat3 = vat3.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                        vat3Card = vat3Card.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    }
                                    if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                        vat3Cash = vat3Cash.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                    }
                                } else {
                                    vat3 = vat3.add((item.getTotal()));
                                    if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                        vat3Card = vat3Card.add((item.getTotal()));
                                    }
                                    if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                        vat3Cash = vat3Cash.add((item.getTotal()));
                                    }
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj3.getVat());
                            } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                BigDecimal amount = bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal();
                                vat15 = vat15.add(amount);
                                if (bill.getPaymentMethod() == PaymentMethod.CARD) {
                                    vat15Card = vat15Card.add(amount);
                                }
                                if (bill.getPaymentMethod() == PaymentMethod.CASH) {
                                    vat15Cash = vat15Cash.add(amount);
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj15.getVat());
                            }
                            // The coefficient stays zero unless the item's VAT id matched one of
                            // the four rates above. With coefficient c, an item of 121 adds 121·c
                            // to the deduction made at the end.
                            totalPriceVatLess = totalPriceVatLess.add((bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()).multiply(vatCoeficient));
                            // A macro item goes to its calculator group's row, keyed by group
                            // name, so groups with the same name share one row. If the macro or
                            // group no longer exists, the item is left out of the group table.
                            // Items with id -1 go to the "out of groups" row.
                            if (item.getIdItem() != -1) {
                                CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (macro != null) {
                                    CalcutalorGroup grp = AppStorage.CalculatorGroupHandler.getById(macro.getIdGroup());
                                    if (grp != null) {
                                        CalVatStats currentStats = stats.getGroups().get(grp.getName());
                                        if (currentStats == null) {
                                            currentStats = new CalVatStats();
                                            currentStats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
                                            currentStats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
                                            // A new row carries the labels of all four rates. The
                                            // third rate lives in the Vat4 fields, matching
                                            // setVat4 at the end of this method, the 15 % in Vat3.
                                            currentStats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
                                            if (vatObj15 != null) {
                                                currentStats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
                                            }
                                        }
                                        if (item.getIdVat() == vatObj1.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                currentStats.setVat1(currentStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                currentStats.setVat1(currentStats.getVat1().add((item.getTotal())));
                                            }
                                        } else if (item.getIdVat() == vatObj2.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                currentStats.setVat2(currentStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                currentStats.setVat2(currentStats.getVat2().add((item.getTotal())));
                                            }
                                        } else if (item.getIdVat() == vatObj3.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                currentStats.setVat4(currentStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                currentStats.setVat4(currentStats.getVat4().add((item.getTotal())));
                                            }
                                        } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                            currentStats.setVat3(currentStats.getVat3().add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()));
                                        }
                                        // Removing and then putting the key stores the row under
                                        // the group name, and setGroups writes the map back to the
                                        // stats.
                                        Map<String, CalVatStats> currentStatsmap = stats.getGroups();
                                        try {
                                            currentStatsmap.remove(grp.getName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        currentStatsmap.put(grp.getName(), currentStats);
                                        stats.setGroups(currentStatsmap);
                                    }
                                }
                            } else {
                                // Items without a macro id share one row keyed by the localized
                                // "out of groups" string and follow the same per-rate slots as
                                // group rows.
                                CalVatStats currentStats = stats.getGroups().get(App.getStr(R.string.out_of_groups));
                                if (currentStats == null) {
                                    currentStats = new CalVatStats();
                                    currentStats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
                                    currentStats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
                                    currentStats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
                                    if (vatObj15 != null) {
                                        currentStats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
                                    }
                                }
                                if (item.getIdVat() == vatObj1.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        currentStats.setVat1(currentStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        currentStats.setVat1(currentStats.getVat1().add((item.getTotal())));
                                    }
                                } else if (item.getIdVat() == vatObj2.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        currentStats.setVat2(currentStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        currentStats.setVat2(currentStats.getVat2().add((item.getTotal())));
                                    }
                                } else if (item.getIdVat() == vatObj3.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        currentStats.setVat4(currentStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        currentStats.setVat4(currentStats.getVat4().add((item.getTotal())));
                                    }
                                } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                    currentStats.setVat3(currentStats.getVat3().add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()));
                                }
                                Map<String, CalVatStats> currentStatsmap = stats.getGroups();
                                try {
                                    currentStatsmap.remove(App.getStr(R.string.out_of_groups));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentStatsmap.put(App.getStr(R.string.out_of_groups), currentStats);
                                stats.setGroups(currentStatsmap);
                            }
                            // Turnover groups count only macro items whose turnover-group id is
                            // not -1 and whose group still exists. No "out of groups" row is kept
                            // for them.
                            if (item.getIdItem() != -1) {
                                CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (macro != null) {
                                    if (macro.getTurnOverGroupId() != -1) {
                                        GroupTurnover grp = null;
                                        grp = AppStorage.GroupTurnoverHandler.getById(macro.getTurnOverGroupId());
                                        if (grp != null) {
                                            CalVatStats currentStats = stats.getTurnoverGroups().get(grp.getName());
                                            if (currentStats == null) {
                                                currentStats = new CalVatStats();
                                                currentStats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
                                                currentStats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
                                                currentStats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
                                                if (vatObj15 != null) {
                                                    currentStats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
                                                }
                                            }
                                            if (item.getIdVat() == vatObj1.getId()) {
                                                if (bill.isOtherCurrency()) {
                                                    currentStats.setVat1(currentStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                                } else {
                                                    currentStats.setVat1(currentStats.getVat1().add((item.getTotal())));
                                                }
                                            } else if (item.getIdVat() == vatObj2.getId()) {
                                                if (bill.isOtherCurrency()) {
                                                    currentStats.setVat2(currentStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                                } else {
                                                    currentStats.setVat2(currentStats.getVat2().add((item.getTotal())));
                                                }
                                            } else if (item.getIdVat() == vatObj3.getId()) {
                                                if (bill.isOtherCurrency()) {
                                                    currentStats.setVat4(currentStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                                } else {
                                                    currentStats.setVat4(currentStats.getVat4().add((item.getTotal())));
                                                }
                                            } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                                currentStats.setVat3(currentStats.getVat3().add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()));
                                            }
                                            Map<String, CalVatStats> currentStatsmap = stats.getTurnoverGroups();
                                            try {
                                                currentStatsmap.remove(grp.getName());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            currentStatsmap.put(grp.getName(), currentStats);
                                            stats.setTurnoverGroups(currentStatsmap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Second pass, over the shift's storno bills. Their totals go whole into the matching
        // payment sum, with no ticket split, and their items go into the overall per-rate sums but
        // not into the card or cash splits. A storno written by onItem stores negated totals, so
        // cancelling a 300 cash bill adds -300 to cash.
        List<CalculatorBill> billsReturned = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(lastShiftId);
        if (billsReturned != null) {
            for (CalculatorBill bill : billsReturned) {
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    switch (bill.getPaymentMethod()) {
                        case CARD:
                            if (bill.isOtherCurrency()) {
                                card = card.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                card = card.add(bill.getTotalSum());
                            }
                            break;
                        case CASH:
                            if (bill.isOtherCurrency()) {
                                cash = cash.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                cash = cash.add(bill.getTotalSum());
                            }
                            break;
                        case TICKET:
                            if (bill.isOtherCurrency()) {
                                ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                ticket = ticket.add(bill.getTotalSum());
                            }
                            break;
                    }
                    List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                    if (items != null && !vatList.isEmpty()) {
                        for (CalculatorBillItems item : items) {
                            // As in the first pass, an item whose VAT id matches none of the four
                            // rates keeps a zero coefficient, so it adds nothing to the deduction.
                            BigDecimal vatCoeficient = BigDecimal.ZERO;
                            if (item.getIdVat() == vatObj1.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat1 = vat1.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat1 = vat1.add((item.getTotal()));
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj1.getVat());
                            } else if (item.getIdVat() == vatObj2.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat2 = vat2.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat2 = vat2.add((item.getTotal()));
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj2.getVat());
                            } else if (item.getIdVat() == vatObj3.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat3 = vat3.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat3 = vat3.add((item.getTotal()));
                                }
                                vatCoeficient = VAT.calculateCoefficient(vatObj3.getVat());
                            } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                vat15 = vat15.add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal());
                                vatCoeficient = VAT.calculateCoefficient(vatObj15.getVat());
                            }
                            totalPriceVatLess = totalPriceVatLess.add((bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()).multiply(vatCoeficient));
                            // Storno items are placed into group and turnover-group rows by the
                            // same rules as the first pass, so cancelled amounts are taken off the
                            // same rows.
                            if (item.getIdItem() != -1) {
                                CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (macro != null) {
                                    CalcutalorGroup grp = AppStorage.CalculatorGroupHandler.getById(macro.getIdGroup());
                                    if (grp != null) {
                                        CalVatStats currentStats = stats.getGroups().get(grp.getName());
                                        if (currentStats == null) {
                                            currentStats = new CalVatStats();
                                            currentStats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
                                            currentStats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
                                            currentStats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
                                            if (vatObj15 != null) {
                                                currentStats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
                                            }
                                        }
                                        if (item.getIdVat() == vatObj1.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                currentStats.setVat1(currentStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                currentStats.setVat1(currentStats.getVat1().add((item.getTotal())));
                                            }
                                        } else if (item.getIdVat() == vatObj2.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                currentStats.setVat2(currentStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                currentStats.setVat2(currentStats.getVat2().add((item.getTotal())));
                                            }
                                        } else if (item.getIdVat() == vatObj3.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                currentStats.setVat4(currentStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                currentStats.setVat4(currentStats.getVat4().add((item.getTotal())));
                                            }
                                        } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                            currentStats.setVat3(currentStats.getVat3().add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()));
                                        }
                                        Map<String, CalVatStats> currentStatsmap = stats.getGroups();
                                        try {
                                            currentStatsmap.remove(grp.getName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        currentStatsmap.put(grp.getName(), currentStats);
                                        stats.setGroups(currentStatsmap);
                                    }
                                }
                            } else {
                                CalVatStats currentStats = stats.getGroups().get(App.getStr(R.string.out_of_groups));
                                if (currentStats == null) {
                                    currentStats = new CalVatStats();
                                    currentStats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
                                    currentStats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
                                    currentStats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
                                    if (vatObj15 != null) {
                                        currentStats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
                                    }
                                }
                                if (item.getIdVat() == vatObj1.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        currentStats.setVat1(currentStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        currentStats.setVat1(currentStats.getVat1().add((item.getTotal())));
                                    }
                                } else if (item.getIdVat() == vatObj2.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        currentStats.setVat2(currentStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        currentStats.setVat2(currentStats.getVat2().add((item.getTotal())));
                                    }
                                } else if (item.getIdVat() == vatObj3.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        currentStats.setVat4(currentStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        currentStats.setVat4(currentStats.getVat4().add((item.getTotal())));
                                    }
                                } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                    currentStats.setVat3(currentStats.getVat3().add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()));
                                }
                                Map<String, CalVatStats> currentStatsmap = stats.getGroups();
                                try {
                                    currentStatsmap.remove(App.getStr(R.string.out_of_groups));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentStatsmap.put(App.getStr(R.string.out_of_groups), currentStats);
                                stats.setGroups(currentStatsmap);
                            }
                            if (item.getIdItem() != -1) {
                                CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (macro != null) {
                                    if (macro.getTurnOverGroupId() != -1) {
                                        GroupTurnover grp = null;
                                        grp = AppStorage.GroupTurnoverHandler.getById(macro.getTurnOverGroupId());
                                        if (grp != null) {
                                            CalVatStats currentStats = stats.getTurnoverGroups().get(grp.getName());
                                            if (currentStats == null) {
                                                currentStats = new CalVatStats();
                                                currentStats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
                                                currentStats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
                                                currentStats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
                                                if (vatObj15 != null) {
                                                    currentStats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
                                                }
                                            }
                                            if (item.getIdVat() == vatObj1.getId()) {
                                                if (bill.isOtherCurrency()) {
                                                    currentStats.setVat1(currentStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                                } else {
                                                    currentStats.setVat1(currentStats.getVat1().add((item.getTotal())));
                                                }
                                            } else if (item.getIdVat() == vatObj2.getId()) {
                                                if (bill.isOtherCurrency()) {
                                                    currentStats.setVat2(currentStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                                } else {
                                                    currentStats.setVat2(currentStats.getVat2().add((item.getTotal())));
                                                }
                                            } else if (item.getIdVat() == vatObj3.getId()) {
                                                if (bill.isOtherCurrency()) {
                                                    currentStats.setVat4(currentStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                                } else {
                                                    currentStats.setVat4(currentStats.getVat4().add((item.getTotal())));
                                                }
                                            } else if (vatObj15 != null && item.getIdVat() == vatObj15.getId()) {
                                                currentStats.setVat3(currentStats.getVat3().add(bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()));
                                            }
                                            Map<String, CalVatStats> currentStatsmap = stats.getTurnoverGroups();
                                            try {
                                                currentStatsmap.remove(grp.getName());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            currentStatsmap.put(grp.getName(), currentStats);
                                            stats.setTurnoverGroups(currentStatsmap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The grand total is card plus ticket plus cash, taken from the payment sums of both
        // passes. The storno figure is not included in it.
        stats.setCard(card);
        stats.setCash(cash);
        stats.setTicket(ticket);
        stats.setTotal(card.add(ticket).add(cash));

        // Slot mapping: Vat1 holds the rate returned by getVat0 and Vat2 the rate returned by
        // getVat12. The names are built in try blocks because the rate objects are null when no
        // selectable rate exists, and the names then stay unset.
        stats.setVat1(vat1);
        stats.setVat1Card(vat1Card);
        stats.setVat1Cash(vat1Cash);
        stats.setVat1O(vatObj1);
        try {
            stats.setVat1Name(vatObj1.getName() + " (" + BillingUtils.convertPercent(vatObj1.getVat()) + ")");
        } catch (Exception e) {

        }
        stats.setVat2(vat2);
        stats.setVat2Card(vat2Card);
        stats.setVat2Cash(vat2Cash);
        stats.setVat2O(vatObj2);
        try {
            stats.setVat2Name(vatObj2.getName() + " (" + BillingUtils.convertPercent(vatObj2.getVat()) + ")");
        } catch (Exception e) {

        }

        // The fourth rate's sums go into the Vat3 fields, and its name is only set when that rate
        // exists.
        stats.setVat3(vat15);
        stats.setVat3Card(vat15Card);
        stats.setVat3Cash(vat15Cash);
        stats.setVat3O(vatObj15);
        try {
            stats.setVat3Name(vatObj15.getName() + " (" + BillingUtils.convertPercent(vatObj15.getVat()) + ")");
        } catch (Exception e) {

        }

        // The third rate's sums go into the Vat4 fields, matching the Vat4 names given to the
        // group rows above.
        stats.setVat4(vat3);
        stats.setVat4Card(vat3Card);
        stats.setVat4Cash(vat3Cash);
        stats.setVat4O(vatObj3);
        try {
            stats.setVat4Name(vatObj3.getName() + " (" + BillingUtils.convertPercent(vatObj3.getVat()) + ")");
        } catch (Exception e) {

        }

        // The net total is the grand total minus the sum of item total times rate coefficient,
        // collected in both bill passes. Items whose VAT id matches none of the four rates add
        // nothing to that sum, so their whole amount stays in the net figure. The total comes from
        // payment sums and the deduction from item sums, so both must cover the same bills for the
        // figures to agree.
        stats.setTotalVatless(stats.getTotal().subtract(totalPriceVatLess));

        try {
            // Attaches the last work shift. If that lookup fails, the stats carry no shift.
            stats.setWorkShift(BillingUtils.getWorkShiftLast());
        } catch (Exception e) {

        }

        return stats;

    }

    /**
     * Does nothing while offline. Otherwise the HTML report built by getBodyOfMailNew is posted to
     * the configured stats address, with the current time in dd.MM.yyyy HH:mm:ss format as one of
     * the request's fields.
     */
    private void printShift(CalStatsEntity entitys) {
        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            PostEmailRequest request = new PostEmailRequest("info@sender-one.example", getString(R.string.shift_report), PrefUtils.getSendEmailStatEmail(), currentDateandTime, getBodyOfMailNew(entitys));

            // The reply goes to onAPICallRespond on the shared activity. The last-send time is
            // saved right after queueing, before any reply, so it is also saved when the send
            // later fails.
            mAPICallManager.executeTask(request, (CalculatorActivity) getContext());
            PrefUtils.setLastEmailSend(currentDateandTime);
        }
    }

    /**
     * Builds a fresh stats object and joins total, cash, card, ticket and storno into
     * label-and-value lines separated by <br>. Each amount is passed through BillingUtils.convert
     * twice.
     */
    private String getBodyOfMail() {
        CalStatsEntity calStatsEntity = makeStats();
        return App.getContext().getResources().getString(R.string.total_price) + App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(calStatsEntity.getTotal())) + "<br>" +
                BillItem.PaymentMethod.CASH.toString() + App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(calStatsEntity.getCash())) + "<br>" +
                BillItem.PaymentMethod.CARD.toString() + App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(calStatsEntity.getCard())) + "<br>" +
                BillItem.PaymentMethod.TICKET.toString() + App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(calStatsEntity.getTicket())) + "<br>" +
                App.getContext().getResources().getString(R.string.storno) + App.getContext().getResources().getString(R.string.only_space) + BillingUtils.convert(BillingUtils.convert(calStatsEntity.getStorno())) + "<br>";
    }

    /**
     * With null stats, a fresh set is built from the current shift. The first table has a header
     * row of five labels (total, cash, card, meal ticket, cancelled) and one row of values
     * formatted by convertDecRelevant.
     */
    private String getBodyOfMailNew(CalStatsEntity calStatsEntity) {
        if (calStatsEntity == null) {
            calStatsEntity = makeStats();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<h1>").append(getString(R.string.shift_report)).append("</h1>");
        sb.append("<table style=\"margin: 0px;\" ><tbody><tr style=\"width: 100%;\" >");
        sb.append("<td align=\"center\">").
                append(App.getStr(R.string.statistics_workshift_total)).
                append("</td>");
        sb.append("<td align=\"center\">").
                append(App.getStr(R.string.statistics_workshift_cash))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(App.getStr(R.string.statistics_workshift_card))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(App.getStr(R.string.statistics_workshift_food_ticket))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(App.getStr(R.string.statistics_workshift_cancelled))
                .append("</td>");
        sb.append("</tr><tr style=\"width: 100%;\" >");
        sb.append("<td align=\"center\">")
                .append(BillingUtils.convertDecRelevant(calStatsEntity.getTotal(), false))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(BillingUtils.convertDecRelevant(calStatsEntity.getCash(), false))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(BillingUtils.convertDecRelevant(calStatsEntity.getCard(), false))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(BillingUtils.convertDecRelevant(calStatsEntity.getTicket(), false))
                .append("</td>");
        sb.append("<td align=\"center\">")
                .append(BillingUtils.convertDecRelevant(calStatsEntity.getStorno(), false))
                .append("</td>");
        sb.append("</tr></tbody></table>");

        // The VAT breakdown is added only for VAT payers. Each row shows the rate name, the gross
        // amount, the base and the VAT. The VAT comes from VAT.calculateVatNew(rate, gross), and
        // the base is gross minus VAT.
        if (PrefUtils.getVatPayer()) {
            sb.append("<h3 style=\"color: #5e9ca0;\"><br />").append(App.getStr(R.string.rozpad_dph)).append("</h3>");
            sb.append("<table style=\"margin: 0px;\" ><tbody><tr style=\"width: 100%;\" >");
            sb.append("<td align=\"center\">")
                    .append(App.getStr(R.string.vat_line))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(App.getStr(R.string.utrzeno))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(App.getStr(R.string.vat_base))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(App.getStr(R.string.vat))
                    .append("</td>");

            BigDecimal skp5_Price = BigDecimal.ZERO;
            BigDecimal skp6_Price = BigDecimal.ZERO;
            BigDecimal skp4_Price = BigDecimal.ZERO;
            sb.append("</tr><tr style=\"width: 100%;\" >");
            // The percentage is read back from the name built in makeStats. The name is split at
            // "(", the last piece is taken, and everything except digits and dots is removed. If
            // convertPercent gave "21 %", the piece "21 %)" becomes "21".
            String[] splitVat1Name = (calStatsEntity.getVat1Name().split("\\("));
            String vatValueString1 = (splitVat1Name[splitVat1Name.length - 1]).replaceAll("[^0-9.]", "");
            BigDecimal vatValueBigDecimal = new BigDecimal(vatValueString1);
            BigDecimal skp5PriceWithVat = calStatsEntity.getVat1();
            BigDecimal vatValueDueSkp5 = VAT.calculateVatNew(vatValueBigDecimal, skp5PriceWithVat);
            sb.append("<td align=\"center\">")
                    .append(calStatsEntity.getVat1Name())
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append((BillingUtils.convert(calStatsEntity.getVat1())))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(BillingUtils.convertWithoutRounding(skp5PriceWithVat.subtract(vatValueDueSkp5)))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(BillingUtils.convertWithoutRounding(vatValueDueSkp5))
                    .append("</td>");
            sb.append("</tr><tr style=\"width: 100%;\" >");
            String[] splitVat2Name = (calStatsEntity.getVat2Name().split("\\("));
            String vatValueString2 = (splitVat2Name[splitVat2Name.length - 1]).replaceAll("[^0-9.]", "");
            vatValueBigDecimal = new BigDecimal(vatValueString2);
            BigDecimal skp6PriceWithVat = calStatsEntity.getVat2();
            BigDecimal vatValueDueSkp6 = VAT.calculateVatNew(vatValueBigDecimal, skp6PriceWithVat);
            sb.append("<td align=\"center\">")
                    .append(calStatsEntity.getVat2Name())
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append((BillingUtils.convert(calStatsEntity.getVat2())))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(BillingUtils.convertWithoutRounding(skp6PriceWithVat.subtract(vatValueDueSkp6)))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(BillingUtils.convertWithoutRounding(vatValueDueSkp6))
                    .append("</td>");
            sb.append("</tr><tr style=\"width: 100%;\" >");
            // The fourth rate (15 %), held in the Vat3 fields, when the till has it.
            if (calStatsEntity.getVat3O() != null) {
                BigDecimal vat3PriceWithVat = calStatsEntity.getVat3();
                BigDecimal vatValueDueVat3 = VAT.calculateVatNew(calStatsEntity.getVat3O().getVat(), vat3PriceWithVat);
                sb.append("<td align=\"center\">").append(calStatsEntity.getVat3Name()).append("</td>");
                sb.append("<td align=\"center\">").append(BillingUtils.convert(vat3PriceWithVat)).append("</td>");
                sb.append("<td align=\"center\">").append(BillingUtils.convertWithoutRounding(vat3PriceWithVat.subtract(vatValueDueVat3))).append("</td>");
                sb.append("<td align=\"center\">").append(BillingUtils.convertWithoutRounding(vatValueDueVat3)).append("</td>");
                sb.append("</tr><tr style=\"width: 100%;\" >");
            }
            // The last row is the Vat4 slot and closes the table.
            String[] splitVat4Name = (calStatsEntity.getVat4Name().split("\\("));
            String vatValueString4 = (splitVat4Name[splitVat4Name.length - 1]).replaceAll("[^0-9.]", "");
            vatValueBigDecimal = new BigDecimal(vatValueString4);
            BigDecimal skp4PriceWithVat = calStatsEntity.getVat4();
            BigDecimal vatValueDueSkp4 = VAT.calculateVatNew(vatValueBigDecimal, skp4PriceWithVat);
            sb.append("<td align=\"center\">")
                    .append(calStatsEntity.getVat4Name())
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append((BillingUtils.convert(calStatsEntity.getVat4())))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(BillingUtils.convertWithoutRounding(skp4PriceWithVat.subtract(vatValueDueSkp4)))
                    .append("</td>");
            sb.append("<td align=\"center\">")
                    .append(BillingUtils.convertWithoutRounding(vatValueDueSkp4))
                    .append("</td></tr></tbody></table>");
        }
        return sb.toString();

    }

    /**
     * Replies are routed by the exact request class. An EET reply is applied first, and then the
     * fragment's payment is finished. The task is then finished on the manager held in the static
     * field at that moment.
     */
    @Override
    public void onAPICallRespond(APICallTask mAPICallTask, ResponseStatus responseStatus, Response<?> response) {
        if (mAPICallTask.getRequest().getClass().equals(PostEmailRequest.class)) {
            handleEmailResponse((Response<EmailEntity>) response, mAPICallTask, responseStatus);
        }
        if (mAPICallTask.getRequest().getClass().equals(PostEET.class)) {
            handleEetResponse((Response<EETEntity>) response);
            CalculatorFragment.finnishPayment();
        }

        mAPICallManager.finishTask(mAPICallTask);
    }

    /**
     * The registry's answer to a sale Printer.printCalculationBill posted: a FIK is kept in the
     * sale's Eet record, which is marked sent, and completes the receipt (setFikCall); an error
     * completes it as offline (failEETCall) and leaves the record unsent for the resend loop.
     */
    private void handleEetResponse(Response<EETEntity> response) {
        // An error reply and an entity that carries an error both take the offline path. The error
        // text comes from the reply itself when there is no entity.
        EETEntity entity = response.isError() ? null : response.getResponseObject();
        if (entity == null || entity.getError() != null) {
            Printer.failEETCall(entity == null ? response.getErrorMessage() : entity.getError());
            checkEET();
            return;
        }
        List<Eet> sale = AppStorage.EETHandler.getByUUID(entity.getUuid());
        // A null lookup result is treated as an empty list, so the FIK is then stored on no
        // record, but the UUID is still marked sent.
        for (Eet eet : sale == null ? new ArrayList<Eet>() : sale) {
            eet.setFik(entity.getFik());
            AppStorage.EETHandler.update(eet);
        }
        AppStorage.EETHandler.odeslano(entity.getUuid());
        Printer.setFikCall(entity.getFik());
    }

    /**
     * An e-mail failure shows the exception text in a short toast. An EET failure completes the
     * receipt as offline with "fail", starts the resend check and finishes the fragment's payment.
     */
    @Override
    public void onAPICallFail(APICallTask mAPICallTask, ResponseStatus responseStatus, Exception e) {
        if (mAPICallTask.getRequest().getClass().equals(PostEmailRequest.class)) {
            Toast.makeText(App.getContext(), String.valueOf(e.toString()), Toast.LENGTH_SHORT).show();
        }
        if (mAPICallTask.getRequest().getClass().equals(PostEET.class)) {
            Printer.failEETCall("fail");
            checkEET();
            CalculatorFragment.finnishPayment();
        }
    }

    /**
     * An error reply is only logged with the HTTP status and the error type and message. A success
     * reply shows the sent toast only when the entity's ok flag is true, and otherwise nothing is
     * shown.
     */
    private void handleEmailResponse(Response<EmailEntity> response, APICallTask mAPICallTask, ResponseStatus responseStatus) {
        if (response.isError()) {
            Logger.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            return;
        } else {
            if (mAPICallTask.getRequest().getClass().equals(PostEmailRequest.class)) {
                EmailEntity temp = response.getResponseObject();
                if (temp.getOk()) {
                    Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * changeLocation runs on every resume. The terminal start runs only for the terminal type
     * compared here and only while startWithCheck is still true, so once per process.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.changeLocation();
        if (PrefUtils.isTerminalUsed()) {
            if (PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
                if (startWithCheck) {
                    App.disableMint();
                    // The stored activity is cleared before the terminal starts in calculator mode
                    // with the injected rates.
                    mPOSValuest.setActivity(null);
                    mPOSValuest.getsMPOS().startTerminalCalculacka(vatManager);
                    startWithCheck = false;
                }
            }
        }
    }

    /**
     * When any terminal is used, the smart-connect service is unbound, and the first terminal type
     * also gets its own destroy call. Firestore listeners stop only when that mode is on, and any
     * failure is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PrefUtils.isTerminalUsed()) {
            if (PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
                mPop.onDestroy();
            }
            PaymentTerminalGPTom.getInstance(this).unbindSmartConnectService(App.getContext());
        }
        if (PrefUtils.isFireStore()) {
            try {
                CalculatorFirestoreHandler.stopListeners();
            } catch (Exception E) {
            }
        }

    }

    /**
     * Returning false keeps the tapped item from showing as selected. Whatever was chosen, the
     * drawer is closed and locked again below.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.customers:
                Intent intent = new Intent(getContext(), CustomersActivity.class);
                startActivity(intent);
                break;
            case R.id.logout:
                Intent intentLogOut = new Intent(getContext(), InstallActivity.class);
                startActivity(intentLogOut);
                break;
            // The note entry calls noteAdd on a new CalculatorFragment instance, just as the
            // options menu does for sale and history.
            case R.id.note:
                CalculatorFragment eetFragment = new CalculatorFragment();
                eetFragment.noteAdd();
                break;
            case R.id.print_bill:
                PrintedBillsDialog.newInstance().show(getSupportFragmentManager(), PrintedBillsDialog.TAG);
                break;
            // The secret screen is placed into the R.id.fragment container through the support
            // fragment manager.
            case R.id.secret:
                SecretFragment.Companion.newInstance(getSupportFragmentManager(), R.id.fragment);
                break;
            case R.id.settings:
                Intent intentSettings = new Intent(getContext(), SettingsOldActivity.class);
                startActivity(intentSettings);
                break;
            // Ending a shift asks for confirmation first. Only the positive button runs shiftEnd,
            // and the negative one just closes the dialog.
            case R.id.shift_end:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                        .title(R.string.end_shift)
                        .content(R.string.shift_end_content)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                shiftEnd();
                            }
                        });
                builder.show();
                break;
            case R.id.statistiky:
                Intent statisticIntent = new Intent(this, CalculatorStatsActivity.class);
                startActivity(statisticIntent);
                break;
            case R.id.storno:
                // Storno needs permission 6. With no logged user, the lookup throws, the flag
                // stays false and the not-permitted toast is shown.
                boolean permision = false;
                try {
                    permision = PrefUtils.getLoggedUser().getPerm(6);
                } catch (Exception e) {

                }
                if (permision) {
                    ShiftsDialog shiftsDialog = ShiftsDialog.newInstance();
                    shiftsDialog.show(getSupportFragmentManager(), ShiftsDialog.TAG);
                } else {
                    Toast.makeText(App.getContext(), R.string.not_permision, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        drawer.closeDrawer(Gravity.LEFT);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return false;
    }

    /**
     * Does nothing while offline. The subject ends with the number-line preference minus one, so a
     * stored 42 gives 41, and the body is the bill's lines made into HTML. The reply goes to
     * onAPICallRespond.
     */
    public void sendEmailWithBill(String email, List<String> billText) {
        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();
            PostEmailRequest request = new PostEmailRequest("info@sender-two.example", App.getStr(R.string.pexeso_bill), email, App.getStr(R.string.bill_email) + " " + String.valueOf(PrefUtils.getNumberLine() - 1), makeEmailBill(billText));
            mAPICallManager.executeTask(request, this);
        }
    }

    /**
     * Each line becomes its own paragraph. Every space turns into " &nbsp;" so runs of spaces keep
     * their width in HTML; for example, "a  b" becomes "a &nbsp; &nbsp;b".
     */
    private String makeEmailBill(List<String> billText) {
        StringBuilder sb = new StringBuilder();
        for (String line : billText) {
            String textA = line.replace(" ", " &nbsp;");
            // Each line goes into a paragraph tag whose style attribute has no value.
            sb.append("<p style>").append(textA).append("</p>");
        }
        return sb.toString();
    }

    /**
     * After confirmation, a storno bill is written that mirrors the chosen one. It copies the
     * currency, payment method and creator, takes the last shift's id and gets the negated total.
     * If no shift can be found, the trace is printed and the bill keeps no shift id.
     */
    @Override
    public void onItem(final CalculatorBill calculatorBill) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.storno)
                .content(R.string.storno_confirm)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CalculatorBill calculatorBillNew = new CalculatorBill();
                        calculatorBillNew.setStorno(true);
                        calculatorBillNew.setOtherCurrencyType(calculatorBill.getOtherCurrencyType());
                        calculatorBillNew.setmDateCreated(new Date());
                        calculatorBillNew.setOtherCurrency(calculatorBill.isOtherCurrency());
                        calculatorBillNew.setPaymentMethod(calculatorBill.getPaymentMethod());
                        try {
                            calculatorBillNew.setShiftId(AppStorage.WorkShiftHandler.getLast().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        calculatorBillNew.setTotalSum(calculatorBill.getTotalSum().negate());
                        calculatorBillNew.setUserCreatedID(PrefUtils.getLoggedUserId());

                        BigDecimal stornoTotal = BigDecimal.ZERO;
                        // The storno bill is saved before its items are built, because each copy
                        // reads its id.
                        AppStorage.CalculatorHandler.createOrUpdateBill(calculatorBillNew);
                        List<CalculatorBillItems> calculatorBillItemsesFinish = new ArrayList<>();
                        List<CalculatorBillItems> calculatorBillItemses = AppStorage.CalculatorHandler.getAllBillItemsByBill(calculatorBill);
                        if (calculatorBillItemses != null) {
                            // Each original item gets a storno copy with the negated total, and
                            // the original is marked storno as well. For items of 100 and 50, the
                            // copies hold -100 and -50 and stornoTotal reaches 150.
                            for (CalculatorBillItems calculatorBillItems : calculatorBillItemses) {
                                CalculatorBillItems calculatorBillItemsNew = new CalculatorBillItems();
                                calculatorBillItemsNew.setIdBill(calculatorBillNew.getId());
                                stornoTotal = stornoTotal.add(calculatorBillItems.getTotal());
                                calculatorBillItemsNew.setIdItem(calculatorBillItems.getIdItem());
                                calculatorBillItemsNew.setIdVat(calculatorBillItems.getIdVat());
                                calculatorBillItemsNew.setNote(calculatorBillItems.getNote());
                                calculatorBillItemsNew.setItem(calculatorBillItems.getItem());
                                calculatorBillItemsNew.setStorno(true);
                                calculatorBillItemsNew.setTotal(calculatorBillItems.getTotal().negate());
                                AppStorage.CalculatorHandler.createOrUpdateBillItem(calculatorBillItemsNew, true);
                                calculatorBillItemsesFinish.add(calculatorBillItemsNew);
                                calculatorBillItems.setStorno(true);
                                AppStorage.CalculatorHandler.createOrUpdateBillItem(calculatorBillItems, true);
                            }
                        }
                        // The receipt prints the copied items with the negated sum, -150 in the
                        // example, in the original bill's currency mode.
                        Printer.printCalculationBill(vatManager, calculatorBillNew, calculatorBillItemsesFinish, stornoTotal.negate(), null, calculatorBillNew.isOtherCurrency(), false);
                        return;
                    }
                });
        builder.show();
    }

    /**
     * Clears the saved sum and starts a new CalculatorActivity on top of this one. This instance
     * is not finished here.
     */
    public void resetFragment() {
        CalculatorFragment.setsSaveSum("");
        Context context = getContext();
        Intent intent = new Intent(context, CalculatorActivity.class);
        CalculatorActivity activity = (CalculatorActivity) getContext();
        activity.startActivity(intent);
    }

    /**
     * The payment result handler sees every result first, whatever the request code. A successful
     * payment is finished as the other terminals' are: the pay dialog closes, the e-mail is asked
     * when its tick is on, the bill is saved as card and the help currency value set to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Called for every result code, before any of the checks below.
        SumUp.getInstance(this).onActivityResultHandle(requestCode, resultCode, intent, new SumUpPaymentListener() {
            @Override
            public void failed() {
                // A failed payment only closes the terminal dialog.
                mPOSValuest.killDialog();
            }

            @Override
            public void successful() {
                CalculatorFragment.finnishPaymentCard();
            }
        });
        // Request 682 is a barcode scan read through IntentIntegrator. A scan with no content
        // shows an error toast. An unknown EAN shows a toast and returns at once, which also skips
        // super.onActivityResult.
        if (requestCode == 682) {
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
            if (result.getContents() == null) {
                Toast.makeText(getContext(), "Chyba", Toast.LENGTH_LONG).show();
            } else {
                CalculatorMacro macro = AppStorage.CalculatorMacroHandler.getByEan(result.getContents().trim());
                if (macro == null) {
                    Toast.makeText(getContext(),
                            "Polo\u017eka s EAN: "
                                    + result.getContents().trim() + " neexistuje", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // A found item is added to the current bill as "1 x " plus its price, with its VAT
                // id and note. It is marked storno while storno mode is active, and negative when
                // the macro is negative or storno mode is active.
                CalculatorBillItems calculatorBillItems = new CalculatorBillItems();
                calculatorBillItems.setItem("1 x " + macro.getTotal());
                calculatorBillItems.setIdVat(macro.getIdVat());
                calculatorBillItems.setTotal(macro.getTotal());
                calculatorBillItems.setIdItem(macro.getId());
                calculatorBillItems.setIdBill(CalculatorFragment.getBill().getId());
                calculatorBillItems.setStorno(CalculatorFragment.stornoActive);
                calculatorBillItems.setNote(macro.getNote());
                if (macro.isNegative() || CalculatorFragment.stornoActive) {
                    calculatorBillItems.setNegative(true);
                }
                CalculatorFragment.addItem(calculatorBillItems);
                Toast.makeText(getContext(), "Naskenov\u00e1no: " + macro.getNote(), Toast.LENGTH_LONG).show();
            }
        }
        // Requests 32 and 33 both read the customer at position IntentUtils.pos of
        // IntentUtils.idzakaznik, and only a successful result is handled. Request 32 also passes
        // the customer's e-mail, while 33 passes null.
        if (requestCode == 32 && resultCode == RESULT_OK) {
            Zakaznik zakaznik = AppStorage.getZakaznik(IntentUtils.idzakaznik.get(IntentUtils.pos));
            if (zakaznik != null) {
                CalculatorFragment.setEmailFromCustomers(vatManager, zakaznik.getEmail(), zakaznik);
            }
        }

        if (requestCode == 33 && resultCode == RESULT_OK) {
            Zakaznik zakaznik = AppStorage.getZakaznik(IntentUtils.idzakaznik.get(IntentUtils.pos));
            if (zakaznik != null) {
                CalculatorFragment.setEmailFromCustomers(vatManager, null, zakaznik);
            }
        }
        // The platform handling runs last, for every path except the unknown-EAN return above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A successful print ends the shift and opens InstallActivity. On failure, retry runs shiftEnd
     * again, which rebuilds the stats and may e-mail them again. Cancel leaves the shift open, and
     * the neutral button ends it without a printout.
     */
    @Override
    public void onPrintFinish(boolean printOk) {
        if (printOk) {
            AppStorage.WorkShiftHandler.endShift();

            Intent intent = new Intent(this, InstallActivity.class);
            startActivity(intent);
        } else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.print_fail)
                    .positiveText(R.string.try_again)
                    .negativeText(R.string.cancel)
                    .neutralText(R.string.end_shift_anyway)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            shiftEnd();
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                            AppStorage.WorkShiftHandler.endShift();
                            Intent intent = new Intent((CalculatorActivity) getContext(), InstallActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }
}
