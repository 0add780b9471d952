/*
 * Builds and sends a shift report e-mail, sends storage-reminder e-mails, uploads an airport CSV
 * export over FTP and tracks per-user click timing for the point-of-sale activity. Both e-mail
 * paths replace the static APICallManager, register the activity as the call listener, and record
 * the send time in preferences, but only when the device is online. getBodyOfMail assembles the
 * report as one HTML string from cash-counter history, shift sums by payment method, VAT
 * breakdowns and turnover-group stats. It takes column labels from getItem, which reads mOptions
 * or the VAT rates stored on a ShiftCloseStatsEntity. The FTP upload and the click tracking run on
 * their own threads, and the upload posts its result toasts back to the UI thread.
 */
package cz.pelraren.pexeso.ui.activity;
import android.content.ServiceConnection;
import android.os.Environment;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.TurnoverGroupsStats;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.FTP.FTPUpload;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.ShiftCloseStatsEntity;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Besides being an activity, the class acts as the listener for many callbacks; the e-mail methods
 * below pass this instance to APICallManager.executeTask as its APICallListener.
 */
public class PexesoActivity extends PexesoBaseActivity
        implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick,
        PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization,
        JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay,
        JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

    public TextView mTxtInput;
    public TextView mTxtInput2;
    AppCompatTextView get;

    /**
     * Static and replaced by a new manager on every e-mail send, so it holds only the most
     * recently started request's manager.
     */
    public static APICallManager mAPICallManager;

    private static ComercialList list;

    /**
     * Shift whose totals getBodyOfMail reports; while it stays at its default of 0, the report is
     * built for shift id 0.
     */
    public static int sShiftId = 0;

    /**
     * Uploads the CSV at the external storage root, then deletes it and shows a toast; the work
     * runs on a new thread because network I/O must stay off the UI thread.
     */
    private void makeExportForAirport() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String filename;

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

                Date date = new Date();

                // Name is the current day as yyyyMMdd, the partner code and the epoch
                // milliseconds, joined by underscores. An underscore and the airport
                // identification are added only when that setting is non-empty. No file extension
                // is added here.
                filename = format.format(date)+"_"+PrefUtils.getPartnerCode() +"_" + date.getTime() + (PrefUtils.getIndentifikaciAirport().isEmpty() ? "":("_"+PrefUtils.getIndentifikaciAirport()));

                try {
                    // The FTPS case and the default case both make the same upload call with the
                    // same server, credentials, name and file.
                    switch (PrefUtils.getFtpType()){
                        case "FTPS": {
                            new FTPUpload().uloadFile(PrefUtils.getFtpServer(),PrefUtils.getFtpUser()
                                    ,PrefUtils.getFtpPassword(),filename,new File(Environment.getExternalStorageDirectory().getPath() +  "/export_airport.csv"));

                            break;
                        }
                        default: {
                            new FTPUpload().uloadFile(PrefUtils.getFtpServer(),PrefUtils.getFtpUser()
                                    ,PrefUtils.getFtpPassword(),filename,new File(Environment.getExternalStorageDirectory().getPath() +  "/export_airport.csv"));

                        }
                    }

                    // Reached only when the upload returned without throwing, so a failed upload
                    // leaves the CSV in place for a later attempt.
                    File fdelete = new File(Environment.getExternalStorageDirectory().getPath() +  "/export_airport.csv");
                    try {
                        fdelete.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Toasts must be shown on the UI thread, so the result is posted through the
                    // running activity instance rather than shown from this worker thread.
                    getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(),R.string.success_ftp,Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    // Any exception from the upload, including one thrown by the preference reads,
                    // lands here and skips the delete and the success toast.
                    App.logE("Ftp",e);
                    getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(),R.string.fail_ftp,Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Does nothing when offline, so no report is sent and the last-send time stays unchanged. The
     * body is built on the calling thread before the request is handed to the manager.
     */
    private void printShift() {

        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();

            String reportTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());

            // Arguments are sender, subject, recipient, timestamp and HTML body. The subject gets
            // the counter label and the EET register id appended only when EET is enabled,
            // matching the heading in getBodyOfMail.
            PostEmailRequest postEmailRequest = new PostEmailRequest("info@mailer.example",
                    getString(R.string.shift_report)+(PrefUtils.isEetUse() ? " "+App.getStr(R.string.counter_email)+" "+PrefUtils.getEetPokladna():""),
                    PrefUtils.getSendEmailStatEmail(),reportTime,getBodyOfMail());
            mAPICallManager.executeTask(postEmailRequest, this);

            // Stored right after the request is queued, so it marks when a send was attempted, not
            // when it was confirmed.
            PrefUtils.setLastEmailSend(reportTime);

        }
    }


    /**
     * Same flow as printShift but with caller-supplied content. Here text fills the slot where
     * printShift passes its timestamp, and the recipient is the storage reminder address from
     * preferences.
     */
    public void sendStorageReminder(String title, String text, String body) {

        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();

            String reportTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());

            // Only title and body come straight from the caller; the sender is fixed, and the
            // recipient is read from preferences at call time.
            PostEmailRequest postEmailRequest = new PostEmailRequest("info@mailer.example",
                   title
                    ,
                    PrefUtils.getStorageReminderEmail(),text,body);

            mAPICallManager.executeTask(postEmailRequest, this);

            // Shares the last-send preference with the shift report, so a reminder also updates
            // the time the shift report path records.
            PrefUtils.setLastEmailSend(reportTime);

        }
    }


    /**
     * Updates the logged user's click statistics on a background thread and writes the user back
     * through AppCache.
     */
    private void setClickButton() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                User loggedUser = PrefUtils.getLoggedUser();

                // Without a logged user there is nothing to record, and the click is dropped.
                if (loggedUser == null) {
                    return;
                }

                long lastClick = loggedUser.getLastClick();
                long now = System.currentTimeMillis();
                long avarageTime = loggedUser.getAvarageTime();

                long diff = now - lastClick;

                // Only clicks within 4 s of the previous one count toward the average, which
                // halves toward each new gap. Example: average 1000 ms and a gap of 3000 ms give
                // (1000 + 3000) / 2 = 2000 ms. A gap of 5000 ms leaves the average as it was.
                if (diff <= 4000) {
                    avarageTime = (avarageTime + diff) / 2;
                    loggedUser.setAvarageTime(avarageTime);
                }

                // Last-click time and the click count are updated for every click, even when the
                // gap was too long to affect the average.
                loggedUser.setLastClick(now);

                long clcks = loggedUser.getClicks();

                clcks++;

                loggedUser.setClicks(clcks);

                // Persists all three changed fields in one update; the user object read above is
                // modified in place before this call.
                AppCache.UserHandler.update(loggedUser);
            }
        }).start();

    }

    /**
     * Returns the shift report as an HTML fragment with a heading, an optional cash-counter table,
     * a payment-method table, an optional VAT table and per-group turnover sections.
     */
    private String getBodyOfMail(){

        // Initial value is replaced at once by the static shift id.
        int workShiftId = 0;

        try {
            workShiftId = PexesoActivity.sShiftId;
        } catch (Exception e) {
            WorkShift workShift = AppStorage.WorkShiftHandler.getLast();

            if (workShift == null) {
                return getString(R.string.no_shift_running);
            } else {
                workShiftId = workShift.getId();
            }
        }


        // Holds the VAT rate map that getItem uses for labels past mOptions; it must be filled
        // before any getItem call with such a position.
        ShiftCloseStatsEntity shiftCloseStatsEntity = new ShiftCloseStatsEntity();

        shiftCloseStatsEntity.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(workShiftId));


        StringBuilder content = new StringBuilder();
        content.append("<h1>");
        content.append(getString(R.string.shift_report));

        if (PrefUtils.isEetUse()) {
            content.append(" "+App.getStr(R.string.counter_email)+" "+PrefUtils.getEetPokladna());
        }

        content.append("</h1>");

        // Cash-counter balances are computed and shown only when the invoicing module is enabled;
        // otherwise every counter total stays zero and no counter table is written.
        if (PrefUtils.isModulFakturace()) {

            BigDecimal paidOtherForCounter = BigDecimal.ZERO;
            BigDecimal paidForCounter = BigDecimal.ZERO;
            BigDecimal paidOtherForCounterAccepted = BigDecimal.ZERO;
            BigDecimal paidForCounterAccepted = BigDecimal.ZERO;

            BigDecimal returned = BigDecimal.ZERO;
            BigDecimal counterValueInPrimaryCurrency = BigDecimal.ZERO;
            BigDecimal counterValueInSecondaryCurrency = BigDecimal.ZERO;

            BigDecimal manual = BigDecimal.ZERO;
            BigDecimal manualSecondary = BigDecimal.ZERO;

            // When the list is null, the loop and both counter totals are skipped, so the table
            // shows zeros.
            List<OtherCurrencyHistory> currencyHistoryList = AppStorage.PaidDictionary.getAll();

            if (currencyHistoryList != null) {

                for (OtherCurrencyHistory currencyHistory : currencyHistoryList) {
                    // Manual entries only add to the manual totals for their currency and skip all
                    // later sums, including the returned amount.
                    if (currencyHistory.isManual()) {
                        if (currencyHistory.isOtherCurrency()) {
                            manualSecondary = manualSecondary.add(currencyHistory.getPaidOther());
                        } else {
                            manual = manual.add(currencyHistory.getPaid());
                        }
                        continue;
                    }
                    if(currencyHistory.isOtherCurrency()){
                        try {
                            paidOtherForCounter= paidOtherForCounter.add(currencyHistory.getPaidOther());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            paidForCounter= paidForCounter.add(currencyHistory.getPaid());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // For the accepted totals, a non-zero accepted value replaces the paid value,
                    // and a zero accepted value falls back to paid. Example: paid 50, accepted 60
                    // adds 60; paid 100, accepted 0 adds 100.
                    if(currencyHistory.isOtherCurrency()){
                        if(currencyHistory.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                            try {
                                paidOtherForCounterAccepted= paidOtherForCounterAccepted.add(currencyHistory.getPaidOther());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                paidOtherForCounterAccepted= paidOtherForCounterAccepted.add(currencyHistory.getAccepted());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if(currencyHistory.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                            try {
                                paidForCounterAccepted= paidForCounterAccepted.add(currencyHistory.getPaid());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                paidForCounterAccepted= paidForCounterAccepted.add(currencyHistory.getAccepted());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // Each entry's returned amount is rounded with the preference digits and mode
                    // before summing. Example: with 2 digits and HALF_UP, 10.004 is added as
                    // 10.00.
                    try {
                        returned= returned.add(currencyHistory.getReturned().setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Primary balance is accepted minus returned plus manual. Example: accepted 100
                // and 60, returned 10.00, manual 20 give 160 − 10 + 20 = 170.
                counterValueInPrimaryCurrency = paidForCounterAccepted.subtract(returned).add(manual);

                // Secondary balance is accepted plus manual in the other currency; returned
                // amounts are not subtracted here.
                counterValueInSecondaryCurrency = paidOtherForCounterAccepted.add(manualSecondary);
            }


            //Zůstatek v pokladně (primární měna) {counterValueInPrimaryCurrency}
            //sekundarni {counterValueInSecondaryCurrency}
            //výdeje {returned}
            content.append("<table>");
            content.append("<tbody>");

            content.append("<tr>");
            content.append("<td>");
            content.append(App.getStr(R.string.in_counter_in_primary));
            content.append("</td>");
            content.append("<td>");
            content.append(BillingUtils.convert3(counterValueInPrimaryCurrency,false));
            content.append("</td>");

            content.append("</tr>");
            content.append("<tr>");

            content.append("<td>");
            content.append(App.getStr(R.string.in_counter_in_secondary));
            content.append("</td>");

            content.append("<td>");
            content.append(BillingUtils.convert3(counterValueInSecondaryCurrency,true));
            content.append("</td>");

            content.append("</tr>");
            content.append("<tr>");

            content.append("<td>");
            content.append(App.getStr(R.string.return_ss));
            content.append("</td>");

            content.append("<td>");
            content.append(BillingUtils.convert(returned));
            content.append("</td>");

            content.append("</tr>");
            content.append("</tbody>");
            content.append("</table>");

        }


        // First row holds the column labels and the second row the values, so both rows must keep
        // the same cell order and the same optional invoice column.
        content.append("<table style=\"margin: 0px;\" ><tbody><tr style=\"width: 100%;\" ><td align=\"center\">");
        content.append(getItem(1,shiftCloseStatsEntity));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(getItem(2,shiftCloseStatsEntity));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(getItem(3,shiftCloseStatsEntity));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(getString(R.string.ticket));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append("ONLINE");
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(getItem(5,shiftCloseStatsEntity));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(getItem(6,shiftCloseStatsEntity));
        content.append("</td>");

        if (PrefUtils.isModulFakturace()) {
            content.append("<td align=\"center\">");
            content.append(App.getStr(R.string.invoice));
            content.append("</td>");
        }

        content.append("<td align=\"center\">");
        content.append(App.getStr(R.string.other_currency));
        content.append("</td>");

        // Value cells follow in order: shift total, cash, card, ticket, online, storno, discount,
        // invoice when enabled, and other currency.
        content.append("</tr><tr style=\"width: 100%;\" ><td align=\"center\">");
        TransactionUtils.newStats newStats=TransactionUtils.getSumForShiftByMethod2(workShiftId,null);
        content.append(BillingUtils.convert(TransactionUtils.getSumForShiftNew(workShiftId)));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(BillingUtils.convert(newStats.cash));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(BillingUtils.convert(newStats.card));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(BillingUtils.convert(newStats.ticket));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(BillingUtils.convert(newStats.online));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(BillingUtils.convert(newStats.storno));
        content.append("</td>");

        content.append("<td align=\"center\">");
        content.append(BillingUtils.convert(TransactionUtils.getSumForShiftDiscount(workShiftId)));
        // With invoicing on, this closes the discount cell and opens the invoice cell; the close
        // below then ends whichever cell is open, so both branches keep the row balanced.
        if (PrefUtils.isModulFakturace()) {
            content.append("</td>");

            content.append("<td align=\"center\">");
            content.append(BillingUtils.convert(newStats.faktura));
        }
        content.append("</td>");

        content.append("<td align=\"center\">");
        try {
            BigDecimal sumByCurrency = TransactionUtils.getSumForShiftByCurrency(workShiftId,true);

            // Divides the other-currency sum by the configured rate to 2 decimals, HALF_UP.
            // Example: 250 at rate 25 gives 10.00, shown as the converted amount followed by the
            // raw sum in parentheses.
            BigDecimal converted = sumByCurrency.divide(PrefUtils.getOtherCurrencyRate(),2, RoundingMode.HALF_UP);

            content.append(BillingUtils.convert3(converted,true) + " ("+BillingUtils.convert(sumByCurrency)+")");
        } catch (Exception e) {
            // When the rate is zero or missing, the division throws and only the unconverted sum
            // is shown.
            content.append(BillingUtils.convert(TransactionUtils.getSumForShiftByCurrency(workShiftId,true)));
        }
        content.append("</td></tr></tbody></table>");


        // VAT breakdown is written only for VAT payers and has one row per rate with rate,
        // takings, VAT and base.
        if (PrefUtils.getVatPayer()) {

            content.append("<h3 style=\"color: #5e9ca0;\"><br />"+App.getStr(R.string.rozpad_dph)+"</h3>" +
                    "<table style=\"margin: 0px;\" ><tbody>" +
                    "<tr style=\"width: 100%;\" >");

            content.append("<td align=\"center\">");
            content.append(App.getStr(R.string.vat_line));
            content.append("</td>");

            content.append("<td align=\"center\">");
            content.append(App.getStr(R.string.utrzeno));
            content.append("</td>");

            content.append("<td align=\"center\">");
            content.append(App.getStr(R.string.vat));
            content.append("</td>");

            content.append("<td align=\"center\">");
            content.append(App.getStr(R.string.vat_base));
            content.append("</td>");

            content.append("</tr>");


            // Fetches the rates again and replaces the map set on the entity earlier, so later
            // getItem calls read this map.
            Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates  = TransactionUtils.getVatRatesInWorkShiftStat(workShiftId);

            shiftCloseStatsEntity.setVatRates(vatRates);

            // Values and keys come from the same unchanged map, so they iterate in the same order
            // and index i pairs each rate with its own totals.
            List<TransactionUtils.WorkShiftVatRates> workShiftVatRates = new ArrayList<>(vatRates.values());
            List<BigDecimal> keys = new ArrayList<>(vatRates.keySet());


            for (int i = 0; i < workShiftVatRates.size(); i++) {
                content.append("<tr style=\"width: 100%;\" >");

                content.append("<td align=\"center\">");
                content.append(BillingUtils.convertPercent(keys.get(i)));
                content.append("</td>");

                content.append("<td align=\"center\">");
                content.append(BillingUtils.convert(workShiftVatRates.get(i).getPriceSum()));
                content.append("</td>");

                content.append("<td align=\"center\">");
                content.append(BillingUtils.convert(workShiftVatRates.get(i).getVatSum()));
                content.append("</td>");

                content.append("<td align=\"center\">");
                // Base is takings minus VAT. Example: takings 121 with VAT 21 give a base of 100.
                content.append(BillingUtils.convert(workShiftVatRates.get(i).getPriceSum().subtract(workShiftVatRates.get(i).getVatSum())));
                content.append("</td>");

                content.append(
                        "</tr>");
            }
            content.append("</tbody></table>");
        }

        // Any failure while reading the groups counts as having none, so the whole turnover
        // section is then left out.
        boolean hasGroupTurnover = false;
        try {
            hasGroupTurnover = !AppStorage.GroupTurnoverHandler.getAll().isEmpty();
        } catch (Exception e) {
        }

        if (hasGroupTurnover) {
            content.append("<h3 style=\"color: #5e9ca0;\"><br />");
            content.append(App.getStr(R.string.turnover_group));
            content.append("</h3>");


            // Stats per group id; the first entry of each group's list is shown as that group's
            // total below.
            Map<Integer,List<TurnoverGroupsStats>> stats = TransactionUtils.makeGroupturnOverStatsByWorkshift(workShiftId,null);

            List<Integer> groupKeys = new ArrayList<>(stats.keySet());


            for (int i = 0; i < groupKeys.size(); i++) {
                String name;
                try {
                    // Groups whose lookup throws or whose name is null are skipped, along with all
                    // their stats.
                    name = AppStorage.GroupTurnoverHandler.getById(groupKeys.get(i)).getName();

                    if (name == null) {
                        continue;
                    }
                }
                catch (Exception e){
                    continue;
                }

                content.append("<br>");
                content.append("<span style=\"color: #5e9ca0;\">"+name+"</span>");
                content.append("<br>");
                // Prints the label from getItem position 1 and then the number of the group's
                // first stats entry, so each list must hold at least one entry.
                content.append("<span style=\"color: #5e9ca0;\">"+getItem(1,shiftCloseStatsEntity)+"   "+BillingUtils.convert(stats.get(groupKeys.get(i)).get(0).getNumber())+"</span>");
                content.append("<br>");

                if (PrefUtils.getVatPayer()) {
                    content.append("<table style=\"margin: 0px;\" ><tbody>");

                    content.append("<tr style=\"width: 100%;\" >");

                    content.append("<td align=\"center\">");
                    content.append(App.getStr(R.string.vat_line));
                    content.append("</td>");

                    content.append("<td align=\"center\">");
                    content.append(App.getStr(R.string.utrzeno));
                    content.append("</td>");

                    content.append("<td align=\"center\">");
                    content.append(App.getStr(R.string.vat));
                    content.append("</td>");

                    content.append("<td align=\"center\">");
                    content.append(App.getStr(R.string.vat_base));
                    content.append("</td>");


                    // Builds the group's VAT rows from its flat stats list, which is expected to
                    // hold a rate entry followed by its values.
                    for (int j = 0; j < stats.get(groupKeys.get(i)).size(); j++) {

                        TurnoverGroupsStats stats1 = stats.get(groupKeys.get(i)).get(j);

                        // Entries named as the localized total price are left out of the table.
                        if (App.getStr(R.string.total_price).equals(stats1.getName())) {
                            continue;
                        }

                        String revertedVat = stats1.getName();

                        // A purely numeric name is a VAT rate and starts a new row
                        try {
                            Integer.parseInt(revertedVat);
                            revertedVat += "%  ";
                        } catch (NumberFormatException e){

                        }

                        // Only a name that parses as an integer is changed, so this branch starts
                        // a new row for a whole-number VAT rate. A rate such as 10.5 fails to
                        // parse and gets an ordinary value cell.
                        if (!revertedVat.equals(stats1.getName())) {
                            content.append(
                                    "</tr>");
                            content.append("<tr style=\"width: 100%;\" >");
                            content.append("<td align=\"center\">");
                            content.append(revertedVat);
                            content.append("</td>");


                            // Takings cell is the sum of the next two entries, so a rate entry
                            // must be followed by at least two more or this index throws.
                            content.append("<td align=\"center\">");
                            content.append(
                                    BillingUtils.convert(stats.get(groupKeys.get(i)).get(j+1).getNumber().add(stats.get(groupKeys.get(i)).get(j+2).getNumber()))
                            );
                            content.append("</td>");

                        } else {
                            // Non-rate entries, including the two summed above, each add one more
                            // cell to the current row.
                            content.append("<td align=\"center\">");
                            content.append(BillingUtils.convert(stats1.getNumber()));
                            content.append("</td>");
                        }
                    }

                    // Closes the last row opened by a rate entry.
                    content.append(
                            "</tr>");


                    content.append("</tbody></table>");
                }

            }
        }


        // Returns only the HTML fragment; callers place it into the e-mail as the body.
        return content.toString();
    }


    // Positions past mOptions index into the shift's VAT rate entries
    public Object getItem(int position,ShiftCloseStatsEntity shiftCloseStatsEntity){

        // Positions below the length of mOptions return that option. Other positions are shifted
        // down by that length and then index the entity's VAT rate entries.
        if (mOptions.length <= position) {
            position = position-mOptions.length;


            int i = 0;

            // Walks the map in its iteration order. Example: if mOptions had 4 entries, position 5
            // becomes 1 and returns the second rate entry, as a Map.Entry rather than a string.
            for (Map.Entry<BigDecimal,TransactionUtils.WorkShiftVatRates> entry: shiftCloseStatsEntity.getVatRates().entrySet()) {
                if (i == position) {
                    return entry;
                }
                i++;
            }
            // When the position is past the last rate, the result is null, and appending it to the
            // report adds the text null.
            return null;
        } else {
            return mOptions[position];

        }
    }

    private String getOwnerEmail(){
        // Returns the e-mail of the first user with the OWNER role in the order the cache returns
        // users, or null when no owner exists.
        List<User> users = AppCache.UserHandler.getAll();

        for (User u:
                users) {
            if(u.getRole() == User.UserRole.OWNER)
                return u.getEmail();
        }

        return null;
    }


    /**
     * Keeps both input views showing the same text; only the first is read back.
     */
    public void setTextToInput(String input){
        mTxtInput.setText(input);
        mTxtInput2.setText(input);
    }


    /**
     * Reads only mTxtInput, relying on setTextToInput to keep the second view in step.
     */
    public String getTextToInput(){
        return mTxtInput.getText().toString();
    }


    /**
     * Clears only the first input view; mTxtInput2 keeps its previous text.
     */
    private void setDefaultValues() {
        mTxtInput.setText("");
    }

}
