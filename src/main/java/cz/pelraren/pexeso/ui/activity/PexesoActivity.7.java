/*
 * Handles the main point-of-sale screen's theme switching, top-bar text colours, the reservation
 * date picker, a periodic store-rating prompt and the sequence that closes a work shift. Closing a
 * shift runs optional steps in a fixed order, depending on preferences: stats and EET exports,
 * turnover printing, a background shift report, terminal balancing and a customer CSV export with
 * FTP upload. Only after those steps does the shift end and action 17 get processed. Static fields
 * sShiftId, runJac, dialogRateCounter and reservation are shared across instances, and dirStats
 * and dirEET hand the export files from makeCYDExport to its upload thread.
 */
package cz.pelraren.pexeso.ui.activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.FTP.FTPUpload;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Service;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.utils.EetStats;
import cz.pelraren.pexeso.core.utils.File.CSVUtils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements a long list of listener interfaces, so this single activity receives the callbacks
 * from caches, API calls, the date and time pickers, the adapters, billing, the dialogs, service
 * binding and serial input.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
        KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener,
        JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder,
        JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

/**
 * Static, so it is shared by all instances. endShift assigns it just before starting the report
 * thread, and Thread.start guarantees that thread sees the new value.
 */
public static int sShiftId = 0;
/**
 * Cleared at the very start of endShift, even when the shift end is then refused.
 */
public static boolean runJac = false;

/**
 * All seven top-bar text fields must be bound before resolverTopBarColor runs, because it calls
 * setTextColor on each of them without a null check.
 */
private EditText mTopBarEditText;

public TextView mTxtInput;

public TextView mTxtInput2;

public TextView mTxtNameOfAccount;

public TextView mTxtNameOfAccount2;

public TextView mTxtSection;

public TextView mTxtSection2;

/**
 * These are instance fields rather than locals because the anonymous upload thread in
 * makeCYDExport reads them after the method has assigned them. Both stay null until makeCYDExport
 * first sets them.
 */
File dirStats = null;
File dirEET = null;

// Builds "day:month:year:hh:mm" with zero-padded hour and minute
public static String makeTwoDigit(int year, int month, int day, int hourOfDay, int minute) {

    // Only hour and minute are zero-padded; day, month and year are appended as given. For
    // example, (5, 3, 7, 9, 4) yields "7:3:5:09:04".
    StringBuilder sb = new StringBuilder();
    sb.append(day);
    sb.append(":");
    sb.append(month);
    sb.append(":");
    sb.append(year);
    sb.append(":");
    if (hourOfDay < 10) sb.append(0);
    sb.append(hourOfDay);
    sb.append(":");
    if (minute < 10) sb.append(0);
    sb.append(minute);

    return sb.toString();

}

/**
 * Any exception, whether from getting the running instance or from the copy itself, is swallowed,
 * so a failure here has no visible effect.
 */
public static void cloneButtonProperties() {
    try {
        getRunningInstance().CloneButtonProperties();
    } catch (Exception e) {

    }
}

private void changeColorSchema(int colorSchema) {
    // The theme is saved before anything else because resolverTopBarColor, called below, reads it
    // back from PrefUtils.getTheme.
    PrefUtils.setTheme(colorSchema);
    switch (colorSchema) {
        case 3:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_panels);
            PexesoButton.setModeMode(3);
            break;
        case 0:
            findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);
            PexesoButton.setModeMode(0);
            break;
        // This default sits in the middle of the switch, but Java only takes it when no case
        // matches, so 2 and 4 still reach their own branches; 1 and any unknown value land here.
        default:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
            PexesoButton.setModeMode(1);
            break;
        case 2:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
            PexesoButton.setModeMode(2);
            break;
        case 4:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_back);
            PexesoButton.setModeMode(4);
            break;
    }

    // Replaces the central fragment so that its buttons are recreated under the PexesoButton mode
    // set above: the sections fragment in MC or gastro mode, the orders fragment otherwise.
    if (isMC() || isGastro()) {
        clearAddFragment(getSectionsFragment());
    } else {
        clearAddFragment(new OrdersFragment());
    }
    getLeftPaneFragment().redrawBlackWhiteMode();

    resolverTopBarColor();
    hideDialog();
}

public void resolverTopBarColor() {
    // Themes 0 and 3 give black text, while 2, 4 and values without their own case give white. The
    // chosen colour is applied uniformly to every top-bar field.
    int color;
    switch (PrefUtils.getTheme()) {
        case 0:
            // black mode
            color = App.getBlackColor();
            break;
        case 2:
            // awis mode
            color = App.getWhiteColor();
            break;
        case 3:
            // Fresh mode
            color = App.getBlackColor();
            break;
        case 4:
            // Cofee mode
            color = App.getWhiteColor();
            break;
        case 5:
            // Lady Park mode
            color = App.getColors(R.color.lady_park);
        default:
            // Default mode
            color = App.getWhiteColor();
            break;
    }

    mTxtNameOfAccount.setTextColor(color);
    mTxtSection.setTextColor(color);
    mTxtNameOfAccount2.setTextColor(color);
    mTxtSection2.setTextColor(color);
    mTxtInput.setTextColor(color);
    mTxtInput2.setTextColor(color);
    mTopBarEditText.setTextColor(color);

}

public void startReservationWizzard() {
    setClickButton();

    // The picker opens on today's date, and this activity is passed as its OnDateSetListener, so
    // the chosen date comes back to onDateSet here.
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
            this, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
    );

    datePickerDialog.setThemeDark(false);
    datePickerDialog.vibrate(false);
    // With dismissOnPause set to false, the picker stays open if the activity pauses while the
    // user is choosing.
    datePickerDialog.dismissOnPause(false);
    // The static reservation flag is set before the picker is shown, so it is already true by the
    // time the date callback arrives.
    reservation = true;


    datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
    datePickerDialog.showYearPickerFirst(false);

    // The "DatePicker" tag is the name under which the dialog fragment is registered in the
    // fragment manager.
    datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
}

/**
 * Static, so the count accumulates across instances for the life of the process; it is reset to
 * zero whenever the prompt is shown.
 */
private static int dialogRateCounter = 0;
private static boolean reservation = false;

//Zobrazuje dialog s google play a dá se z nej zablokovat dalsi
//zobrazovani po hodnoceni dané aplikace
private void showGooglePlayDialogIfNecessary() {

    // The counter is incremented before the check, so while the app is unrated the prompt appears
    // on the 10th call, then again on the 20th, and so on.
    ++dialogRateCounter;
    if (!PrefUtils.isRatedOnGP() && dialogRateCounter >= 10) {
        dialogRateCounter = 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_content)
                .setPositiveButton(
                        R.string.rate_positive_button,
                        (dialog, which) -> {

                            // First tries the market scheme so that the store app opens. If no
                            // activity handles it, ActivityNotFoundException triggers the fallback
                            // to the store web page in a browser.
                            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + this.getPackageName())));
                            }
                            // Marking the app as rated after either intent stops all future
                            // prompts. The neutral button only closes the dialog and leaves the
                            // flag unset, so the prompt returns ten calls later.
                            PrefUtils.setRatedOnGP(true);
                        }
                ).setNeutralButton(R.string.rate_neutral_button, null)
                .setNegativeButton(
                        R.string.rate_negative_button,
                        (dialog, which) -> {
                            // Declining also marks the app as rated, then opens a feedback page: a
                            // value of exactly "cs_CZ" gets the Czech page, and any other language
                            // gets the English one.
                            PrefUtils.setRatedOnGP(true);

                            if (PrefUtils.getAppLanguage().equals("cs_CZ")) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.feedback.example/feedback-android_cz.php")));
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.feedback.example/feedback-android_en.php")));
                            }
                        }
                ).create().show();
    }
}


private void endShift() {
    runJac = false;
    Service.deleteJacZeroDB();
    App.log("LOGOUT", "1");
    // The airport export runs before the paid-bills check, so it happens even when the shift end
    // is refused below.
    if (PrefUtils.isAirport()) makeExportForAirport();
    App.log("LOGOUT", "2");
    // When every bill is paid, the steps below run in order; otherwise the else branch repeats
    // nearly the same sequence, unless it refuses first.
    if (BillingUtils.everyBillIsPaidInCurrentWorkShift2()) {
        if (PrefUtils.isCyberDogUsed()) {
            makeCYDExport(BillingUtils.getWorkShiftLast());
        }
        App.log("LOGOUT", "3");
        if (PrefUtils.isPritTurnover()) {
            ShiftCloseStats shiftCloseStats = new ShiftCloseStats();
            shiftCloseStats = makeStats();


            // Printing needs both a bills printer type and printing enabled; otherwise only a
            // toast is shown, and the shift still ends.
            if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
                Printer.printShiftStats(shiftCloseStats);
            } else {
                Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
            }
        }

        App.log("LOGOUT", "4");
        if (PrefUtils.getSendEmailStat()) {
            App.log("LOGOUT", "5");
            WorkShift shift = null;
            // Any failure in getLast is swallowed, leaving shift null, which leads to the "no
            // shift running" toast instead of a report.
            try {
                shift = AppStorage.WorkShiftHandler.getLast();
            } catch (Exception e) {

            }
            if (shift != null) {
                sShiftId = shift.getId();
                App.log("LOGOUT", "6");

                // printShift runs on its own thread so the report does not hold up this method.
                // endShift does not wait for it, so the shift is closed while the report may still
                // be running.
                Thread reportThread = new Thread(new Runnable() {
                    public void run() {
                        printShift();
                        App.log("LOGOUT", "7");
                    }
                });
                reportThread.start();

            } else {

                Toast.makeText(App.getContext(),R.string.no_shift_running,Toast.LENGTH_SHORT).show();
            }
        }
        App.log("LOGOUT", "8");

        if (PrefUtils.isTerminalUsed()) {
            // Balancing is triggered only for the single terminal type listed here; any other type
            // skips this step.
            switch (PrefUtils.getTypePaymentTerminal()) {
                case "Ingenico":
                    mPOSValuest.getsMPOS().ballancing();
                    break;

            }
        }
        App.log("LOGOUT", "9");

        // Writes all customers as CSV into a zakazniciExport folder under external storage,
        // uploads the file to "/pokladna/", and then calls AppStorage.deleteAllItem. That call
        // sits outside the try, so it runs even if writing or uploading failed.
        if (PrefUtils.isModulFakturace()) {

            String value = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());
            SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmm");
            WorkShift shift = AppStorage.WorkShiftHandler.getLast();
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getPath() + "/zakazniciExport");

            if (!dir.exists()) {
                try {
                    // mkdir creates only the last folder level, and its false return is ignored; a
                    // missing folder then shows up as an exception when the file is created, which
                    // the catch below logs.
                    dir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The pattern produces ten digits, so the file is named with those digits followed by
            // ".csv".
            String fileName = df.format(new Date()) + ".csv";
            File fil = new File(dir, fileName);

            try {
                if (!fil.exists()) {
                    // A false return from createNewFile is only logged; opening the output stream
                    // is still attempted.
                    if (!fil.createNewFile()) {
                        App.logToFile("Soubor nebyl vytvořen");
                    }
                }
                OutputStream out = new FileOutputStream(fil);
                out.write(value.getBytes("UTF-8"));
                out.close();
                FTPUpload up = new FTPUpload();
                // Unlike the uploads in makeCYDExport, this upload runs directly on the calling
                // thread. Any exception is logged and does not stop the shift from ending.
                up.upload(PrefUtils.getFtpServerF(),
                        PrefUtils.getFtpUserF(),
                        PrefUtils.getFtpPasswordF(),
                        fileName, fil, "/pokladna/");
            } catch (Exception e) {
                App.logE(e);
            }
            AppStorage.deleteAllItem();
        }
        App.log("LOGOUT", "10");

        // The shift is ended only after every export, print and report above has been run or
        // started.
        AppStorage.WorkShiftHandler.endShift();
        processAction(new Action(17));
        App.log("LOGOUT", "11");

    } else {

        // With unpaid bills, gastro mode refuses to end the shift unless the force preference is
        // set, returning before any export. Other modes, or a forced end, continue with the same
        // steps as the paid branch.
        if (!PrefUtils.getForceEndShift()) {
            if (isGastro()) {
                Toast.makeText(this, R.string.error_cannot_end_shift,Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (PrefUtils.isCyberDogUsed()) {
            makeCYDExport(BillingUtils.getWorkShiftLast());
        }

        if (PrefUtils.isPritTurnover()) {
            ShiftCloseStats shiftCloseStats = new ShiftCloseStats();
            shiftCloseStats = makeStats();

            if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
                Printer.printShiftStats(shiftCloseStats);
            } else {
                Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
            }
        }

        if (PrefUtils.getSendEmailStat()) {
            WorkShift shift = null;
            try {
                shift = AppStorage.WorkShiftHandler.getLast();
            } catch (Exception e) {

            }
            if (shift != null) {
                sShiftId = shift.getId();
                // Here the report thread is started from a runnable posted to the running
                // instance's UI thread; printShift itself still runs on the separate thread.
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Thread reportThread = new Thread(new Runnable() {
                            public void run() {
                                printShift();
                            }
                        });
                        reportThread.start();
                    }
                });
            } else {
                Toast.makeText(App.getContext(),R.string.no_shift_running,Toast.LENGTH_SHORT).show();
            }


        }


        if (PrefUtils.isTerminalUsed()) {
            switch (PrefUtils.getTypePaymentTerminal()) {
                case "Ingenico":
                    mPOSValuest.getsMPOS().ballancing();
                    break;

            }
        }


        if (PrefUtils.isModulFakturace()) {

            String value = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());

            File root = android.os.Environment.getExternalStorageDirectory();
            SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmm");
            File dir = new File(root.getPath() + "/zakazniciExport");
            if (!dir.exists()) {
                try {
                    dir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String fileName = df.format(new Date()) + ".csv";
            File fil = new File(dir, fileName);

            try {
                if (!fil.exists()) {
                    if (!fil.createNewFile()) {
                        App.logToFile("Soubor nebyl vytvořen");
                    }
                }
                OutputStream out = new FileOutputStream(fil);
                out.write(value.getBytes("UTF-8"));
                out.close();
                FTPUpload up = new FTPUpload();
                up.upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), fileName, fil, "/pokladna/");
            } catch (Exception e) {
                App.logE(e);
            }
            AppStorage.deleteAllItem();
        }

        AppStorage.WorkShiftHandler.endShift();
        processAction(new Action(17));

    }
}

/**
 * Sums every stored item of one stats record; a null item list gives zero. Items with a positive
 * price-on-demand use amount × price × BillingUtils.getDiscount(discount) when the discount is
 * positive, or price × amount otherwise. For example, amount 2 at 50 with no discount adds 100. If
 * that multiplication throws, the price alone is added. All other items use
 * TransactionUtils.getSumOfItem.
 */
private BigDecimal getTotal(Stats stats) {
    List<BillItemOlD> billItemsOld = AppStorage.BillItemOldHandler.getBillItemsByStatsId(stats.getId());
    BigDecimal total = BigDecimal.ZERO;
    if (billItemsOld != null) {
        Map<String, BillItemOlD> addedSlider = new HashMap<>();
        for (BillItemOlD billItemOld : billItemsOld) {
            if (billItemOld.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) { // Is price on demand
                if (billItemOld.getDiscount().compareTo(BigDecimal.ZERO) > 0)
                    total = total.add((billItemOld.getAmount().multiply(billItemOld.getPriceOnDemand())).multiply(BillingUtils.getDiscount(billItemOld.getDiscount())));
                else {
                    try {
                        total = total.add(billItemOld.getPriceOnDemand().multiply(billItemOld.getAmount()));
                    } catch (Exception e) {
                        total = total.add(billItemOld.getPriceOnDemand());
                    }

                }
            } else {
                total = total.add(TransactionUtils.getSumOfItem(billItemOld));
            }
        }
    }
    return total;
}

/**
 * Builds a quoted CSV of receipts. After a four-column header, each stats record gets a row with
 * its time, total, payment and an empty fourth column, followed by one row per item with three
 * empty columns and the item's total. The file is saved, then an EET file is saved, and both are
 * uploaded to the FTP root on a background thread.
 */
public void makeCYDExport(WorkShift shift) {


    // The same pattern formats each row's time and both file names, so every export name carries a
    // 14-digit timestamp.
    SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
    // DecimalFormat with this pattern always shows two decimals but no leading zero, so 0.5
    // becomes ".50" and 12.3 becomes "12.30".
    DecimalFormat moneyFormat = new DecimalFormat("###.00");
    StringBuilder statsFile = new StringBuilder();


    List<Stats> stats = new ArrayList<>();

    // A null shift exports every stats record rather than one shift's.
    if (shift != null) {
        stats.addAll(AppStorage.StatsHandler.getStatByWorkShift(shift.getId()));
    } else {
        stats.addAll(AppStorage.StatsHandler.getALL());
    }

    // Reversing puts the rows in the opposite order to the one the handler returns.
    Collections.reverse(stats);

    // With no stats, not even the header is written, but an empty file is still created and
    // uploaded.
    if (!stats.isEmpty()) {
//VYPIS ÚČTENEK
        statsFile.append("\"").append("ČAS").append("\"").append(",");
        statsFile.append("\"").append("SUMA").append("\"").append(",");

        statsFile.append("\"").append("ZPŮSOB PLATBY").append("\"").append(",");
        statsFile.append("\"").append("JEDNOTLIVE PLATBY").append("\"").append("\r\n");

        for (Stats s : stats) {

            statsFile.append("\"").append(df.format(s.getTime())).append("\"").append(",");
            statsFile.append("\"").append(moneyFormat.format(getTotal(s))).append("\"").append(",");
            statsFile.append("\"").append(s.getPayment()).append("\"").append(",");
            statsFile.append("\"").append("\"").append("\r\n");

            List<BillItemOlD> billItemsOld = AppStorage.BillItemOldHandler.getBillItemsByStatsId(s.getId());
            if (billItemsOld != null) {
                Map<String, BillItemOlD> addedSlider = new HashMap<>();
                for (BillItemOlD billItemOld : billItemsOld) {
                    // Each item's total uses the same rules as getTotal, so before formatting the
                    // item rows add up to the receipt's SUMA value.
                    BigDecimal total = BigDecimal.ZERO;
                    if (billItemOld.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) { // Is price on demand
                        if (billItemOld.getDiscount().compareTo(BigDecimal.ZERO) > 0)
                            total = total.add((billItemOld.getAmount().multiply(billItemOld.getPriceOnDemand())).multiply(BillingUtils.getDiscount(billItemOld.getDiscount())));
                        else {
                            try {
                                total = total.add(billItemOld.getPriceOnDemand().multiply(billItemOld.getAmount()));
                            } catch (Exception e) {
                                total = total.add(billItemOld.getPriceOnDemand());
                            }

                        }
                    } else {
                        total = total.add(TransactionUtils.getSumOfItem(billItemOld));
                    }

                    statsFile.append("\"").append("\"").append(",");
                    statsFile.append("\"").append("\"").append(",");
                    statsFile.append("\"").append("\"").append(",");
                    statsFile.append("\"").append(moneyFormat.format(total)).append("\"").append("\r\n");
                }
            }
        }
    }
    try {
        dirStats = new File(PrefUtils.getExternalStorage(), "exportstats_" + df.format(new Date()) + ".csv");
        if (!dirStats.exists()) {
            if (!dirStats.createNewFile()) {
                // If the file cannot be created, the method returns here, skipping the EET export
                // and both uploads. An existing file of the same name is overwritten instead.
                return;
            }
        }
        OutputStream out = null;

        out = new FileOutputStream(dirStats);
        out.write(statsFile.toString().getBytes());
        out.close();
    } catch (Exception e) {
        // Write errors are only shown as a toast with the exception text; the EET export below
        // still runs.
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
    }

//VYPIS EET

    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
    List<Eet> eetList = new ArrayList<>();

    if (shift != null) {


        // Collects the records for the shift's start day and for today. Comparing formatted days
        // avoids querying the same day twice: a shift started today queries once, while one
        // started on an earlier day queries both days.
        if (!dt.format(shift.getStart()).equals(dt.format(new Date()))) {
            eetList.addAll(AppStorage.EETHandler.getByDate(shift.getStart()));
        }
        eetList.addAll(AppStorage.EETHandler.getByDate(new Date()));
    } else {
        eetList.addAll(AppStorage.EETHandler.getAll());
    }

    StringBuilder eetFile = EetStats.makeEETFile(eetList);


    try {

        dirEET = new File(Environment.getExternalStorageDirectory(), "eetomunikace_" + df.format(new Date()) + ".csv");
        if (!dirEET.exists()) {
            if (!dirEET.createNewFile()) {
                // Returning here also skips the upload thread, so the stats file written above is
                // not uploaded either.
                return;
            }
        }
        OutputStream out2 = new FileOutputStream(dirEET);
        out2.write(eetFile.toString().getBytes());
        out2.close();
    } catch (Exception e) {
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
    }

    // Each upload has its own try, so a failure of the stats upload does not prevent the EET
    // upload. Both read the dirStats and dirEET fields assigned above.
    Thread exportThread = new Thread(new Runnable() {
        @Override
        public void run() {

            try {
                FTPUpload up = new FTPUpload();
                up.upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), dirStats.getName(), dirStats, "/");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                FTPUpload up = new FTPUpload();
                up.upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), dirEET.getName(), dirEET, "/");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    exportThread.start();
}


}
