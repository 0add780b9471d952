/*
 * Acts as the main screen: it receives weighing-scale bytes from a bound SerialService, shows a
 * licence-expiry dialog and runs database export on background threads. Binding the service makes
 * onServiceConnected attach this activity as the listener, so incoming bytes reach receive. In hex
 * mode receive gathers scale text into currentWeight between a start marker and a completed
 * reading, then hands the parsed weight to the right-pane OrdersFragment on the UI thread. The
 * export threads call ExportUtils and return to the UI thread to dismiss progress and show toasts.
 */
package cz.pelraren.pexeso.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportFile;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.core.utils.scale.TextUtil;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import java.util.List;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback
        , APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
        , BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener

        , JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder
        , JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface
        , ServiceConnection, SerialListener
{

    /**
     * Static, so the Export2 thread can use it for toasts.
     */
    public static Context context;

    private static ComercialList list;

    /**
     * receive only delivers a weight when this holds an OrdersFragment; with any other fragment
     * the reading is logged and dropped.
     */
    protected Fragment mRightPaneFragment;


    /**
     * Passed to exportDB by Export2 for a non-partial export; empty by default.
     */
    String EXPORT_FORCE_PATH = "";

    /**
     * Handles one chunk of bytes from the serial link, which may hold only part of a scale
     * message.
     */
    private void receive(byte[] data) {
        if(hexEnabled) {
            Log.d("A-HEX", TextUtil.toHexString(data));
            // collect the scale output until it is long enough to hold the weight
            if(PexesoActivity.appendW) {
                // Chunks are concatenated until the buffer passes eight characters.
                currentWeight += byteToString(data);
                if (currentWeight.length() > 8) {
                    // The weight is taken as the five characters before the first "kg", so the
                    // buffer must hold "kg" at index 5 or later; for example "ST,+1.250kg" has
                    // "kg" at 9, giving substring(4, 9) = "1.250".
                    final String finalWeight = currentWeight.substring(currentWeight.indexOf("kg")-5,currentWeight.indexOf("kg")).replace("..",".");
                    if(mRightPaneFragment instanceof OrdersFragment) {
                        // proccessOnDemandPrice touches the fragment, so it is posted to the UI
                        // thread rather than run on the serial callback thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ((OrdersFragment)mRightPaneFragment).proccessOnDemandPrice(OrdersFragment.scaleItem,finalWeight.replace(",",".").replace("kg","").replace("g",""));

                            }
                        });
                    }
                    Log.d("W",currentWeight);
                    // Resetting the buffer and flag ends this reading; the link is then closed, so
                    // each weight needs a new connection.
                    currentWeight = "";
                    PexesoActivity.appendW = false;
                    disconnect();
                }
            }
            // The marker test runs after the append step, so the chunk holding the marker is not
            // itself collected; collection starts with the next chunk. If a finished reading
            // shares a chunk with the marker, the flag is set again.
            if(TextUtil.toHexString(data).contains("53")) {
                PexesoActivity.appendW = true;
            }
        } else {
            String msg = new String(data);
            // CRLF is reduced to LF, and pendingNewline records a chunk ending in a lone CR, whose
            // LF may arrive in the next chunk.
            if(newline.equals("\r\n") && msg.length() > 0) {
                msg = msg.replace("\r\n", "\n");
                if(pendingNewline) {
                    msg.charAt(0);
                }
                pendingNewline = msg.charAt(msg.length() - 1) == '\r';
            }
            Log.d("A RESPONSE",TextUtil.toCaretString(msg,newline.length() != 0).toString());
        }
    }


    /**
     * Posts the dialog to the UI thread, so it can be called from a background thread.
     */
    void showTrialEndDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled by back or an outside tap, and autoDismiss(false)
                // keeps it open after either button. The user can only close the activity or open
                // the purchase page.
                new MaterialDialog.Builder(PexesoActivity.this)
                        .content(getString(R.string.licence_expired_message) + "\n\nLicence: " + PrefUtils.getLicenceKey() + "\nHWID: " + PrefUtils.getFakeHwid())
                        .title(R.string.licence_expired_title)
                        .autoDismiss(false)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)

                        .positiveText(R.string.buy)
                        .negativeText(R.string.exitApp)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Finishing this activity is the only way the dialog goes away.
                                PexesoActivity.this.finish();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Starts a browser view; the dialog stays up, so it is still shown
                                // when the user returns.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/index.php?id_product=60&id_product_attribute=68&rewrite=pronajem-pokladniho-systemu-pexeso-mesic&controller=product#/31-pocet_mesicu-1_mesic/39-varianta-pexeso")));
                            }
                        })
                        .show();
            }
        });


    }

    /**
     * The coloured span is built but only the plain text is logged.
     */
    void status(String str) {
        SpannableStringBuilder spn = new SpannableStringBuilder(str+'\n');
        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d("STATUS",str);
    }

    private enum Connected { False, Pending, True }
    private enum UsbPermission { Unknown, Requested, Granted, Denied }

    private boolean initialStart = true;
    private boolean hexEnabled = true;
    private boolean pendingNewline = false;
    /**
     * Used only when hexEnabled is false; receive converts this sequence to a single LF.
     */
    private String newline = "\r\n";

    /**
     * Null until the binding completes and again after the service disconnects.
     */
    private SerialService service;


    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only valid when the binder comes from SerialService; attach makes this activity receive
        // the serial callbacks.
        service = ((SerialService.SerialBinder) binder).getService();
        service.attach(this);
        // Cleared on the first connection so later reconnects can be told apart.
        if(initialStart) {
            initialStart = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public void CloneButtonProperties() {
    }

    void initConnection() {
    }

    public static void makeProgress() {
    }

    /**
     * Collects the scale text across chunks; receive empties it after each reading.
     */
    String currentWeight = "";
    /**
     * Static, so it is shared by every instance. True means later chunks are appended to
     * currentWeight.
     */
    public static Boolean appendW = false;





    /**
     * Exports the database to the configured destination off the UI thread.
     */
    class export extends Thread {

        @Override
        public void run() {

            try {
                // Failures are caught here, so the completion toast below runs whether or not the
                // export succeeded.
                ExportUtils.exportDB(PrefUtils.getExportDestination(), false,"");
            } catch (Exception e) {

            }


            try {
                // Goes through getRunningInstance because the toast and progress dismissal need a
                // live activity. Errors raised there are swallowed.
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getRunningInstance(), R.string.backup_done, Toast.LENGTH_SHORT).show();
                        dismistakeProgress();
                    }
                });

            } catch (Exception | Error e) {
            }
            super.run();
        }
    }

    /**
     * Exports to external storage, either in parts or as one database export.
     */
    class Export2 extends Thread {
        @Override
        public void run() {

            BackupPreferenceFragment.ExportDestination source;

            // The saved destination is restored at the end of the try block, so after an exception
            // EXTERNAL stays set.
            source = PrefUtils.getExportDestination();
            PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.EXTERNAL);
            try {
                if (PrefUtils.isBackupPartly()) {
                    // Forty passes, for i from 0 to 39. Each builds a file with tags, the entities
                    // for index i and preferences, then writes, zips, moves it to external storage
                    // and clears the temp directory.
                    for (int i=0;i<=39;i++) {
                        try {
                            ExportFile b = new ExportFile();
                            b.prepareTags();
                            b.prepareEntities(i);

                            b.preparePreferences(false);
                            ExportUtils.moveFileExter(ExportUtils.createZipFile(ExportUtils.writePlainBackup(b)), true);
                            // Clearing the temp directory on every pass keeps one part's files out
                            // of the next part's zip.
                            ExportUtils.cleanTmpDirectory();
                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {
                            Toast.makeText(context, "Error: out of memory", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.EXTERNAL,false,EXPORT_FORCE_PATH);
                }
                // Only reached when no exception escapes, so a failed export does not update the
                // monthly backup time.
                PrefUtils.setLastMonthlyBackupTime();
                toastMaker(App.getStr(R.string.export_successful));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismistakeProgress();
                        Toast.makeText(context, R.string.export_successful, Toast.LENGTH_LONG).show();
                    }
                });

                PrefUtils.setExportDestination(source);
            } catch (Exception e) {
                // On failure the progress dialog is not dismissed; only the error toast is shown.
                toastMaker(getString(R.string.export_failed) + " " + e.getLocalizedMessage());
            }
            super.run();
        }
    }

    /**
     * Purchase updates are received but not acted on.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

    }
}
