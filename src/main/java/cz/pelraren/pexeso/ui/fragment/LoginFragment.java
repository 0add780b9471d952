/*
 * Drives the PIN login screen: it lays out a numeric keypad, appends each pressed digit to a
 * password buffer, checks the buffer against cached users after every press, and then opens the
 * start screen or activity chosen by the app type. Creating the view also runs one-time data
 * fixes, starts reminder threads, asks the server for its time to apply the trial rules, and may
 * start an import of items, main-screen items, VAT rates and groups. Every API reply or failure
 * returns through onAPICallRespond or onAPICallFail, which pick a handler by the exact request
 * class and run it on the UI thread. Cache events toggle the progress wheel, and an optional
 * monthly backup runs in an AsyncTask that onDestroyView cancels. View references, the progress
 * dialog and the cash drawer totals are static, so every instance shares them.
 */
package cz.pelraren.pexeso.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.PremiumSoftwareEntity;
import cz.pelraren.pexeso.core.backup.ExportFile;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.CacheEvent;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.mc.response.http.GroupsResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.PriceListResponse;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.GetTimeEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.VATStorageRespond;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.VATcm;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GetGroupsRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GetItemsOnMainScreenRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GetItemsRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GetTimeRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GetVatRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.exception.UnresolvedAppTypeException;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.PremiumActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.FakturaceDialogActivity;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.listener.view.KeyboardButtonListener;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.center.CenterPanel;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
import cz.pelraren.pexeso.ui.view.helper.PointO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

/**
 * Listens to three sources: keypad presses, API call results and cache state events. The cache
 * listener is registered in onCreateView and removed in onDestroyView.
 */
@SuppressWarnings("ComplexMethod")
public class LoginFragment extends PexesoBaseFragment implements KeyboardButtonListener, APICallListener, CacheCallbacks.AppCacheEventListener {
    /**
     * Passed as the key size to the keyboard layout factory in both the tablet and the phone
     * layout.
     */
    private static final int KEYBOARD_BUTTON_SIZE = 3;

    /**
     * Set as the style id of the clear button, and compared with the clicked value in
     * onKeyboardClicked to tell a clear press from a digit press.
     */
    private static final int CLEAR_BUTTON_ID = -1;
    /**
     * Static, so the bodies of onCacheEvent are serialized across all fragment instances, not just
     * within one.
     */
    private static final ReentrantLock sCacheUpdateLock = new ReentrantLock();
    /**
     * Replaced with a fresh manager before each request, including from CdkeyInputCallback. Both
     * response callbacks call finishTask on whichever instance the field holds when they run.
     */
    protected APICallManager mAPICallManager = new APICallManager();
    private static boolean greatUser = false;
    /**
     * Counts clear presses across instances. Every second press shows the default password hint
     * and resets the count to zero.
     */
    private static int sDeleteClick = 0;
    /**
     * Static flag that onCreateView clears once, when a newer version is installed in a shop
     * setup. After that it stays false for the life of the process.
     */
    private static boolean dialog = true;
    /**
     * While true, onCreateView runs the server time and trial check.
     */
    public static boolean firstLaunch=true;
    private PexesoButton mClearButton;
    /**
     * The digits typed so far. It is emptied by a clear press or by a successful match in
     * verifyUserByPassword.
     */
    private String mPassword = "";
    private boolean first = true;
    private boolean longg = false;
    /**
     * Captured in onCreateView and apiCall. onAPICallRespond posts its work to this activity's UI
     * thread.
     */
    private static Activity activita;
    /**
     * Web store page opened when the store app is missing or cannot handle the market link.
     */
    private static final String LINK_CALCULATOR_APK = "https://play.google.com/store/apps/details?id=cz.ekobit.kalkulacka";

    public static boolean isGreatUser() {
        return greatUser;
    }

    public static void setGreatUser(boolean greatUser) {
        LoginFragment.greatUser = greatUser;
    }

    /**
     * The view fields are static and rebound from root in both onCreateView and onResume, so they
     * point at the views of the most recently created or resumed instance.
     */
    private static TextView comp;
    private static TextView pass;
    static TextView mProgressText;
    static TextView mTxtPassword;
    static ProgressWheel mProgressWheel;

    /**
     * The login layout container whose background depends on the app type. It is set in
     * onCreateView and read again in onViewCreated.
     */
    private static ViewGroup placeholder;

    /**
     * The one progress dialog that makeProgress1 creates and dismissProgress closes. Each
     * makeProgress1 call overwrites it.
     */
    public static MaterialDialog matt ;
    /**
     * Request code 1 finishing with -1, which equals Activity.RESULT_OK, starts the backup and
     * migration flow. Any other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == -1) {
                showMigrationDialog();
            }
        }
    }

    /**
     * Hlavní konstruktor fragmentu
     */
    public LoginFragment() {
    }

    /**
     * Because inflate is called with attachToRoot true, it returns the container rather than the
     * inflated layout. So root is the parent view: findViewById on it still reaches the login
     * views, and onDestroyView removes the layout from it.
     */
    ViewGroup root = null;

    @Override
    public int getScreenConfigId() {
        return -1;
    }

    /**
     * Runs startup work in a fixed order: cache reset and reload, one-time fixes, reminders, the
     * server time check, an optional import and the background. It then either jumps straight to
     * the start screen for a remembered customer user, or finishes setting up the login layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The cache is cleared before initAsync below reloads it, so the keypad never checks
        // passwords against data left from an earlier session.
        AppCache.clearCache();
                root = (ViewGroup) inflater.inflate(R.layout.fragment_loginqqqqq, container, true);
                comp = (TextView) root.findViewById(R.id.compatibile);
                pass = (TextView) root.findViewById(R.id.textView3);
                mProgressText = (TextView) root.findViewById(R.id.text_progress);
                mTxtPassword = (TextView) root.findViewById(R.id.txtInsertPassword);
                mProgressWheel = (ProgressWheel) root.findViewById(R.id.progress_wheel);

        PremiumActivity.doTheBilling(false);

        // On the gastro background the prompt and hint texts are switched to white.
        if (PrefUtils.getAppType() == AppType.GASTRO) {
            mTxtPassword.setTextColor(Color.WHITE);
            pass.setTextColor(Color.WHITE);
        }

        AppStorage.initServiceWorker();

        // Runs only while the preference still reports the fix as not applied.
        if (!PrefUtils.isStravenkyFixed()) {
            AppStorage.fixStravenky();
        }

            App.isCompatibleHW();
            new ArrayList<String>().add("Powered by Pexeso");

            if (InstallActivity.isNewerVersion() && dialog && App.isSomeShop()) {
                dialog = false;
            }

            PrefUtils.isAutoResendedAsk();

        // The listener is registered before initAsync starts, so events raised by the load reach
        // this fragment.
        CacheCallbacks.registerEventListener(this);   // its DONE hides the loading text
        AppCache.initAsync();

            // Both reminder checks read every receipt or receipt item from storage, so they run on
            // their own threads instead of the UI thread.
            if (PrefUtils.isExpirationReminder()) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkExpirtations();
                    }
                }).start();
            }

            if (PrefUtils.isMaturityReminder()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkSplatnost();
                    }
                }).start();


            }

            // One-time migration: the flag is set first, then every stored user gets the storage
            // flag. A null user list skips the loop, but the flag stays set.
            if (!PrefUtils.isStorageMade()) {
                PrefUtils.setStorageMade(true);

                List<User> lUsers = AppStorage.UserHandler.getAll();
                if (lUsers != null) {

                    for (User user : lUsers) {

                        user.setStorage(true);
                        AppStorage.UserHandler.updateUser(user);

                    }
                }
            }

            activita = getActivity();

            // The server time request is sent only from here and only while the static flag is
            // true. Nothing in this file resets it.
            if (LoginFragment.firstLaunch) {

                askTimeBasic();
            }


            loadScreenConfigBackUp();
            // apiCall clears this preference before sending its requests, so the import runs at
            // most once per setting of the flag.
            if (PrefUtils.isDoImportCm()) {
                apiCall();
            }
                        Coordinator.resizeToRasterSize(mTxtPassword);
                        Coordinator.resizeToRasterSize(mProgressText);


                        // The background follows the app type at this point, checking vertical
                        // shop first. If no branch matches, the background is left as it is.
                        placeholder = (ViewGroup) root.findViewById((R.id.fragmentMaster));
                        if (PrefUtils.isVertOrient() && PrefUtils.getAppType() == AppType.SHOP) {
                            placeholder.setBackgroundResource(R.drawable.background_login_shop);
                        } else if (PrefUtils.getAppType() == AppType.GASTRO) {
                            placeholder.setBackgroundResource(R.drawable.pozadi_gastro);

                        } else if (PrefUtils.getAppType() == AppType.SHOP) {
                            placeholder.setBackgroundResource(R.drawable.pozadi_pexeso);

                        } else if (PrefUtils.getAppType() == AppType.BASIC) {
                            placeholder.setBackgroundResource(R.drawable.pozadi_kalkulacka);
                        }
                        // Demo calculator items and their cache fill happen once, guarded by the
                        // preference that is set right after.
                        if (!PrefUtils.isDemoDbCal()) {

                            AppStorage.makeCalDemoItems();
                            PrefUtils.setDemoDbCal(true);

                            MyCache.filForCal();
                        }

                        // The login screen hides the left pane and the top bars. The direct login
                        // path below shows the top and left panels again before leaving.
                        getLeftPaneFragment().setVisible(false);

                        getPexesoActivity().setTopBarsGone();
                        getPexesoActivity();
                        PexesoActivity.getMat();

                        // A remembered user with customers enabled is sent straight to the start
                        // screen, unless the activity was opened from settings. The method then
                        // returns null, which skips the EET flag and the BASIC type reset below.
                        if (PrefUtils.getLoggedUser() != null && PrefUtils.getCustomersUsed()&&!PexesoActivity.getRunningInstance().fromSettings) {

                            try {
                                PexesoActivity.getRunningInstance().getTopPanelFragmentView().setVisibility(View.VISIBLE);
                                PexesoActivity.getRunningInstance().getLeftPanelFragmentView().setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }
                            loginUserFromCustomers();

                            return null;
                        }

                PrefUtils.getLoggedUser();
                try {
                    // Any exception from a missing activity or panel view is ignored, so login
                    // continues without hiding the panel.
                    PexesoActivity.getRunningInstance().getTopPanelFragmentView().setVisibility(View.GONE);
                } catch (Exception e) {
                }



               // Runs once: every item is marked for EET inclusion, and the preference stops later
               // runs.
               if (!PrefUtils.isEETmodulItem()){

                   AppStorage.EETHandler.setEveryItemInclude();
                   PrefUtils.setEetModulItems(true);
               }

        // Every path that reaches this line forces the app type to BASIC, after the background was
        // chosen from the previous type. When onViewCreated runs afterwards it sees BASIC and sets
        // the calculator background.
        PrefUtils.setAppType(AppType.BASIC);



        // root, the container, is handed to the base class as its container.
        return (ViewGroup)super.onCreateView(inflater, root, savedInstanceState);
    }

    /**
     * Writes a full database export to external storage. If the export throws, it returns without
     * the toast and without dismissing the progress dialog. On success it shows the toast and
     * closes matt on the UI thread.
     */
    void export(){
        try {
            ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.EXTERNAL, true, "");

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {



            PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PexesoActivity.getRunningInstance(), R.string.backup_done,Toast.LENGTH_SHORT).show();

                    dismissProgress();
                }
            });


        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires matt to have been created by makeProgress1 first. The dismiss runs later on the UI
     * thread, after any runnables posted before it.
     */
    public void dismissProgress(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt.dismiss();


            }
        });
    }
    /**
     * The dialog cannot be cancelled and autoDismiss is off, so only dismissProgress closes it.
     * Because matt is overwritten, an earlier dialog must be dismissed before calling this, or it
     * can no longer be reached.
     */
    public void makeProgress1(){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                matt=new MaterialDialog.Builder(getContext())
                        .title(R.string.wait)
                        .content(R.string.export_in_progress)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false).cancelable(false).autoDismiss(false)
                        .show();


            }
        });
    }

    /**
     * Returns the enabled flag of an installed package. A package that is not installed returns
     * false instead of throwing.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * Shows the progress dialog, then on a background thread runs export, swaps the progress
     * dialog for a new one on the UI thread, and starts Export2. The migration choice dialog is
     * built and shown at once on the UI thread, while the exports are still running.
     */
    private void showMigrationDialog() {

        makeProgress1();
        new Thread(new Runnable() {
            @Override
            public void run() {
                export();
                // Runnables posted to the UI thread run in order, so export's own toast and
                // dismiss run first. This runnable then dismisses the same dialog again and opens
                // a fresh one for Export2.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        makeProgress1();

                    }
                });
                new Export2().start();

            }
        }).start();

        new MaterialDialog.Builder(getContext())
                .title(R.string.migration_title)
                .content(R.string.migration_content)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .neutralText("Instalovat")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // With the store app present the market link is tried first, falling back
                        // to the web page if no activity handles it. Without the store app the web
                        // page opens directly.
                        if (isPackageInstalled("com.android.vending", getContext().getPackageManager())) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cz.ekobit.kalkulacka")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_CALCULATOR_APK)));
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_CALCULATOR_APK)));
                        }
                    }
                }).positiveText("Ne")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only this button records the migration as done. The later button does
                        // nothing, and the install button does not set the flag.
                        PrefUtils.setCalculatorMigrated(true);
                    }
                })
                .negativeText("Možná později")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .show();
    }

    /**
     * Second export pass, run after export, that closes the progress dialog and reports success or
     * failure with a toast.
     */
    class Export2 extends Thread {
        @Override
        public void run() {

            try {
                if (PrefUtils.isBackupPartly()) {
                    // The loop is inclusive, so it makes 40 passes with indexes 0 through 39. Each
                    // pass builds its own export file for one entity index, then zips it, moves it
                    // to external storage and clears the temp directory.
                    int all = 39;
                    for (int i = 0; i <= all; i++) {
                        try{
                            ExportFile exportFile = new ExportFile();
                            exportFile.prepareTags();
                            exportFile.prepareEntities(i);
                            exportFile.preparePreferences(false);

                            ExportUtils.moveFileExter(ExportUtils.createZipFile(ExportUtils.writePlainBackup(exportFile)),true);
                            ExportUtils.cleanTmpDirectory();
                        }catch (Exception e){
                            throw e;
                        }
                        catch (OutOfMemoryError me){
                            // Out-of-memory errors are wrapped in a RuntimeException so the outer
                            // catch (Exception) also handles them and shows the failure toast.
                            throw new RuntimeException("Error: out of memory", me);
                        }

                    }

                } else {
                    ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.EXTERNAL, false, "");
                }
                // The backup time is recorded for both the partial and the full export, and only
                // when no exception reached the outer catch.
                PrefUtils.setLastMonthlyBackupTime();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        dismissProgress();

                        Toast.makeText(getContext(), R.string.export_successful, Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                final String message = getString(R.string.export_failed) + " " + e.getLocalizedMessage();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Export2 is created without a Runnable, so Thread.run does nothing here.
            super.run();
        }
    }
    /**
     * Starts the licence and trial check. Online, it sends a GetTimeRequest and shows the
     * activity's progress, which handleTimeResponse or onAPICallFail later dismiss.
     */
    private void askTimeBasic(){

        if (!NetworkingUtils.isOnline()) {

            // Offline, makeChooseAppType is called only when none of the three module flags is
            // set.
            if (!PrefUtils.isBasicModule() && !PrefUtils.getModulUnlimited()&&!PrefUtils.isModulSto()) {

                makeChooseAppType(-1, R.string.no_internet);

            }

        } else {


            // Because && binds tighter than ||, this reads (!basic && !unlimited) || sto. Unlike
            // the offline branch, a set sto flag sends the request. For example, basic false,
            // unlimited false and sto true skips the offline call but sends the request here.
            if (!PrefUtils.isBasicModule() && !PrefUtils.getModulUnlimited() || PrefUtils.isModulSto()) {
                PexesoActivity.makeProgress();

                mAPICallManager = new APICallManager();

                GetTimeRequest request = new GetTimeRequest();
                mAPICallManager.executeTask(request, this);

            }
        }
    }

    /**
     * Collects receipt items whose expiration lies strictly between one day ago and one day ahead
     * of now, and sends one reminder listing them.
     */
    private void checkExpirtations(){

        long currMillisec = System.currentTimeMillis();

        // kontrola datumu platnosti - odecte se den aby byla vypsana expirace na konkretni den
        final Date d=new Date(currMillisec+86400000l);
        final Date d2=new Date(currMillisec-86400000l);
        List<ReceiptItem> storageItems = AppStorage.ReceiptItemHandler.getAll();
        List<ReceiptItem> expire=new ArrayList<>();

        if (storageItems != null) {
            for (ReceiptItem item : storageItems) {

                try {
                    // The window is open at both ends. At noon, an item expiring tomorrow at 11:59
                    // is listed, while one at 12:01 is not. An item without an expiration throws,
                    // and the empty catch skips it.
                    if (item.getExpiration().before(d) && item.getExpiration().after(d2)) {
                        expire.add(item);
                    }}

                catch (Exception e){
                }

            }

        }

        // An item whose storage item is not found adds no line. If that is true of every match,
        // the reminder is still sent, with an empty body.
        if (!expire.isEmpty()){

        StringBuilder sb = new StringBuilder();
        // SimpleDateFormat is not thread-safe, but this one is local to the reminder thread.
        SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy");

            for (ReceiptItem item:expire) {

                StorageItem sitem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
                if (sitem!=null) {

                    sb.append("<br>");
                    sb.append(sitem.getName());
                    sb.append(" ");
                    sb.append(App.getStr(R.string.expirace));
                    sb.append(" ");
                    sb.append(dt.format(item.getExpiration()));
                    sb.append("</br>");
                }
            }
        PexesoActivity.getRunningInstance().sendStorageReminder(App.getStr(R.string.pexeso_storage_report),App.getStr(R.string.pexeso_storage_expiration),sb.toString());
        }
    }

    /**
     * Same one-day window as checkExpirtations, applied to receipt maturity and limited to unpaid
     * receipts.
     */
    private void checkSplatnost(){

        long currMillisec = System.currentTimeMillis();

        // kontrola datumu splatnoesti - odecte se den aby byla vypsana expirace na konkretni den
        final Date d=new Date(currMillisec+86400000l);
        final Date d2=new Date(currMillisec-86400000l);
        List<Receipt> storageItems =  AppStorage.ReceiptHandler.getAll();
        List<Receipt> expire=new ArrayList<>();

        if (storageItems != null) {
            for (Receipt item : storageItems) {

                try {
                    if (item.getMaturity().before(d) && item.getMaturity().after(d2)&&!item.isPaid()) {
                        expire.add(item);
                    }}

                catch (Exception e){
                }

            }

        }

        if (!expire.isEmpty()){

            StringBuilder sb = new StringBuilder();
            SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy");

            for (Receipt item:expire) {
                sb.append("<br>");

                // A missing supplier makes getName throw, and the catch writes the generic
                // supplier text instead, so the line is still complete.
                try{
                sb.append(AppStorage.SupplierHandler.getById(item.getIdSupplier()).getName());
                sb.append(" ");}catch (Exception e){
                    sb.append(App.getStr(R.string.your_supplier));
                    sb.append(" ");

                }
                sb.append(App.getStr(R.string.receipt_payment));
                sb.append(" ");
                sb.append(dt.format(item.getMaturity()));
                sb.append(" ");
                sb.append("(");
                sb.append(item.getInvoce());
                sb.append(")");
                sb.append("</br>");

            }
            PexesoActivity.getRunningInstance().sendStorageReminder(App.getStr(R.string.pexeso_storage_report),App.getStr(R.string.pexeso_storage_maturity),sb.toString());
        }
    }

    /**
     * redrawPasswordField must run first because it creates mClearButton, which is added next.
     * Button positions differ between tablet and phone layouts, and only MC gets the settings
     * button.
     */
    @Override
    protected void loadCenter() {

        redrawPasswordField(new Point(0, 0));

        add(mClearButton);

        if (PrefUtils.isTabletLayout()) {
            addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(), new Point(-4, 0), KEYBOARD_BUTTON_SIZE, false, 1f, ColorPalette.LR_KEYBOARD, ColorPalette.LR_KEYBOARD_KEY));
            add(PexesoButtonFactory.newExitButton(getPexesoActivity(), new Point(-12, 0)));
            add(PexesoButtonFactory.newHelpButton(getPexesoActivity(), new Point(-12, 4)));

        } else {
            addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(), new Point(18, 0), KEYBOARD_BUTTON_SIZE, false, 1f, ColorPalette.LR_KEYBOARD, ColorPalette.LR_KEYBOARD_KEY));
            add(PexesoButtonFactory.newExitButton(getPexesoActivity(), new Point(10, 0)));
            add(PexesoButtonFactory.newHelpButton(getPexesoActivity(), new Point(10, 4)));
        }
        if (isMC()) {
            if (PrefUtils.isTabletLayout()) {
                add(PexesoButtonFactory.newSettingsButton(getPexesoActivity(), new Point(0, 12), new Point(8, 4), true));

            } else {
                add(PexesoButtonFactory.newSettingsButton(getPexesoActivity(), new Point(0, 8), new Point(8, 4), true));
            }
        }
    }


    /**
     * Překresluje zadávací plochu pro PIN
     *
     * @param coords pozice na plátně
     */
    private void redrawPasswordField(final Point coords) {


        // The typed digits are shown as plain text in the field.
        mTxtPassword.setText(mPassword);

        if (PrefUtils.isTabletLayout()) {


            // On tablets the clear button sits 8 raster cells left of coords. From (0,0) that is
            // (-8,0); on phones it is (14,0).
            final Point shift = new Point(-8, 0);
            final Point position = PointO.add(coords, shift);
            // The last argument is true once at least one digit has been typed.
            mClearButton = PexesoButtonFactory.newClearPasswordButton(getPexesoActivity(), position, mPassword.length() != 0);
            mClearButton.getStyle().setId(CLEAR_BUTTON_ID);

        } else {

            final Point shift = new Point(14, 0);
            final Point position = PointO.add(coords, shift);
            mClearButton = PexesoButtonFactory.newClearPasswordButton(getPexesoActivity(), position, mPassword.length() != 0);
            mClearButton.getStyle().setId(CLEAR_BUTTON_ID);

        }
        // The new button replaces the previous one in the button hierarchy.
        mHierarchyOfButtons.update(mClearButton);
    }


    @Override
    protected void loadDefaults() {
        add(PexesoButtonFactory.newLogoButton(PexesoActivity.getRunningInstance(), new Point(1, -2), new Point(15, 9), R.drawable.pexeso400,null));
    }

    /**
     * Routes a remembered user without checking permissions or setting the logged user. MC has no
     * break and falls through to the gastro section screen. BASIC starts the calculator activity
     * with new-task, clear-top and no-animation flags and returns before the top bar is set. Any
     * other type throws.
     */
    private void loginUserFromCustomers() {
        if (!isPersonal()) {
            AppStorage.WorkShiftHandler.ensureWorkShift();
        }
        PexesoBaseFragment screen;
        switch (PrefUtils.getAppType()) {
            case MC:


            case GASTRO:
                screen = new SectionFragment();
                break;

            case SHOP:
            case PERSONAL:
                screen = new OrdersFragment();
                break;

            case  BASIC:
                final Intent intent = new Intent((PexesoActivity) PexesoActivity.context,CalculatorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                PexesoActivity.getRunningInstance().startActivity(intent);
                return;



            default:
                throw new UnresolvedAppTypeException();
        }

        // A missing logged user or a failing getName leaves this fallback name in the top bar.
        String s = "Goust";

        try {
            s = PrefUtils.getLoggedUser().getName();
        } catch (Exception e) {
            // goust

        }
        // Uses addClearFragment, while loginUser uses clearAddFragment.
        getPexesoActivity().addClearFragment(screen);
        getPexesoActivity().setTopBar(s,"","");
    }
    /**
     * Expected drawer totals in the primary and secondary currency. handleDiary computes them
     * before the counting dialogs, and those callbacks read them later.
     */
    static BigDecimal mMoneyInCasePrimary = BigDecimal.ZERO;
    static BigDecimal mMoneyInCaseSecondary = BigDecimal.ZERO;


    /**
     * Computes how much money should be in the drawer from the paid history. If the calculator
     * style is on and the type is not BASIC, it then asks the user to count both currencies and
     * reports the differences.
     */
    public static void handleDiary(){

        BigDecimal secondaryPaid = BigDecimal.ZERO;
        BigDecimal primaryPaid = BigDecimal.ZERO;

        BigDecimal secondaryAccepted = BigDecimal.ZERO;
        BigDecimal primaryAccepted = BigDecimal.ZERO;

        BigDecimal primaryReturned = BigDecimal.ZERO;

        BigDecimal manuallyAddedPrimary = BigDecimal.ZERO;
        BigDecimal manuallyAddedSecondary = BigDecimal.ZERO;
        try {
            mMoneyInCasePrimary = BigDecimal.ZERO;
            mMoneyInCaseSecondary = BigDecimal.ZERO;
        }catch (Exception e) {
        }
        final List<OtherCurrencyHistory> paids = AppStorage.PaidDictionary.getAll();



        if (paids!=null) {
        for (OtherCurrencyHistory paid: paids ) {
            // Manual entries are summed on their own and skip the rest of the loop, so their
            // amounts never reach the accepted or returned totals.
            if (paid.isManual()) {
                if (paid.isOtherCurrency()) {
                    manuallyAddedSecondary = manuallyAddedSecondary.add(paid.getPaidOther());
                }else {
                    manuallyAddedPrimary = manuallyAddedPrimary.add(paid.getPaid());
                }
                continue;
            }
            if (paid.isOtherCurrency()){
                try{
                    secondaryPaid = secondaryPaid.add(paid.getPaidOther());
                }  catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                try {
                    primaryPaid = primaryPaid.add(paid.getPaid());
                }  catch(Exception e) {
                    e.printStackTrace();
                }
            }
            // For each non-manual entry, the accepted amount counts, or the paid amount when
            // accepted is zero. For example, paid 100 with accepted 0 adds 100, and paid 80 with
            // accepted 100 adds 100.
            if (paid.isOtherCurrency()) {
                if (paid.getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                    try{
                        secondaryAccepted = secondaryAccepted.add(paid.getPaidOther());

                    }  catch(Exception e) {
                        e.printStackTrace();
                    }

                }
                else{
                    try{
                        secondaryAccepted = secondaryAccepted.add(paid.getAccepted());
                    }  catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                if (paid.getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                    try {
                        primaryAccepted = primaryAccepted.add(paid.getPaid());
                    }  catch(Exception e) {
                        e.printStackTrace();
                    }

                }
                else{
                    try {
                        primaryAccepted = primaryAccepted.add(paid.getAccepted());
                    }  catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returned amounts are rounded to the preference's digits and mode. They are summed
            // for every non-manual entry, including secondary-currency entries, and are subtracted
            // only from the primary total.
            try {
                primaryReturned = primaryReturned.add(paid.getReturned().setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
            }  catch(Exception e) {
                e.printStackTrace();
            }
            }

        // Primary total = accepted - returned + manual. From the example above with returned 20
        // and manual 50: 100 + 100 - 20 + 50 = 230. The secondary total has no returned term.
        // These totals are updated only when the history list is not null.
        BigDecimal sysPrimary = primaryAccepted;
        sysPrimary = sysPrimary.subtract(primaryReturned);
        sysPrimary = sysPrimary.add(manuallyAddedPrimary);
        mMoneyInCasePrimary = sysPrimary;
        BigDecimal sysSecondary = secondaryAccepted;
        sysSecondary = sysSecondary.add(manuallyAddedSecondary);
        mMoneyInCaseSecondary = sysSecondary;
        }


        PexesoActivity.getRunningInstance().getLayoutInflater();

        // Opens two chained dialogs: the first takes the counted primary amount, the second the
        // counted secondary amount.
        if (PrefUtils.isCalculatorStyle() && PrefUtils.getAppType() != AppType.BASIC) {
            new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                    .title(R.string.stale_of_counter)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .input(App.getStr(R.string.amount_main), "", false, new MaterialDialog.InputCallback() {

                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try {
                                // Input that is not a number makes the BigDecimal constructor
                                // throw. The empty outer catch then leaves this dialog open,
                                // because autoDismiss is false.
                                primaryAmountInput = new BigDecimal(input.toString().trim());
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                        .title(R.string.stale_of_counter)
                                        .inputType(InputType.TYPE_CLASS_NUMBER)
                                        .input(App.getStr(R.string.amount_other), "", false, new MaterialDialog.InputCallback() {

                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                BigDecimal systemPrimary = BigDecimal.ZERO;
                                                try {
                                                    // The first dialog's value reaches this callback
                                                    // only through the static field.
                                                    systemPrimary = primaryAmountInput;
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                    Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();

                                                    return;
                                                }
                                                BigDecimal systemSecondary = BigDecimal.ZERO;
                                                try {
                                                    systemSecondary = new BigDecimal(input.toString().trim());
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                    Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();

                                                    return;
                                                }
                                                BigDecimal diffrence = BigDecimal.ZERO;
                                                // The difference is expected minus counted. With
                                                // expected 230 and counted 200, the difference is 30
                                                // and takes the true branch with 30. With counted
                                                // 250 it is -20 and takes the false branch with 20.
                                                // Zero also goes to the false branch.
                                                diffrence = mMoneyInCasePrimary.subtract(systemPrimary);
                                                if (diffrence.compareTo(BigDecimal.ZERO)>0)  {//if so user had more money
                                                    FakturaceDialogActivity.handleDialogs(false,true,diffrence.abs());
                                                } else {
                                                    FakturaceDialogActivity.handleDialogs(false,false,diffrence.abs());
                                                }

                                                // The first argument to handleDialogs is false for
                                                // the primary currency and true for the secondary
                                                // currency.
                                                diffrence = mMoneyInCaseSecondary.subtract(systemSecondary);

                                                if (diffrence.compareTo(BigDecimal.ZERO)>0){//if so user had more money
                                                    FakturaceDialogActivity.handleDialogs(true,true,diffrence.abs());
                                                } else {
                                                    FakturaceDialogActivity.handleDialogs(true,false,diffrence.abs());
                                                }
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                                try {
                                                    dialog.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }).positiveText(R.string.ok).autoDismiss(false).cancelable(false).canceledOnTouchOutside(false).show();
                            } catch (Exception e) {
                            }
                        }
                    }).positiveText(R.string.ok).autoDismiss(false).cancelable(false).canceledOnTouchOutside(false).show();



        }
    }
    /**
     * Holds the first dialog's parsed value until the second dialog's callback reads it.
     */
    static BigDecimal primaryAmountInput = BigDecimal.ZERO;
    /**
     * Logs a user in and opens the start screen for the app type. Cash counting runs only when
     * ensureWorkShift returns true and the invoicing module is on.
     */
    private void loginUser(final User user) {
        List<WorkShift> shifts = AppStorage.WorkShiftHandler.getAllByType();
        // With no shifts, last is null and the permission check below is skipped.
        WorkShift last = shifts == null || shifts.isEmpty() ? null : shifts.get(shifts.size() - 1);
        // A user without permission 3 is refused when the latest shift has an end time other than
        // the default one. Nothing else is changed in that case.
        if (last != null && !last.getEnd().equals(WorkShift.DEFAULT_END_TIME) && !user.getPerm(3)) {
            Toast.makeText(App.getContext(), R.string.dont_have_perm_for_this, Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppStorage.WorkShiftHandler.ensureWorkShift()) {
            if (PrefUtils.isModulFakturace()) {
                handleDiary();
            }
        }
        // The logged user is stored before the switch, so even the BASIC branch, which returns
        // early, leaves the user logged in.
        PrefUtils.setLoggedUser(user);
        PexesoBaseFragment screen;
        switch (PrefUtils.getAppType()) {
            case MC:


            case GASTRO:
                screen = new SectionFragment();
                break;

            case SHOP:
            case PERSONAL:
                screen = new OrdersFragment();
                break;

            case BASIC:
                // Unlike loginUserFromCustomers, the calculator is started here without extra
                // intent flags.
                final Intent intent = new Intent((PexesoActivity) PexesoActivity.context, CalculatorActivity.class);
                PexesoActivity.getRunningInstance().startActivity(intent);
                return;


            default:
                throw new UnresolvedAppTypeException();
        }

        PexesoActivity.setMat(R.string.login);

        String s = "Goust";

        try {
            s = PrefUtils.getLoggedUser().getName();
        } catch (Exception e) {
            // goust

        }

        getPexesoActivity().clearAddFragment(screen);
        getPexesoActivity().setTopBar(s,"","");
    }

    /**
     * True as soon as one user has the OWNER role. An empty list returns false.
     */
    private boolean adminExists(List<User> users){
        for (User user: users) {
            if (user.getRole().equals(User.UserRole.OWNER)){
                return true;
            }
        }
        return false;
    }

    /**
     * Called after every key press, so a PIN logs in as soon as the typed digits match a user,
     * with no confirm step. For MC the buffer is cleared on a match, but no login happens.
     */
    private void verifyUserByPassword() {
        User user = AppCache.UserHandler.verifyPassword(mPassword);
        if (user != null) {

            pass.setText("");
            mPassword = "";
            if (!isMC()) {
                loginUser(user);
            }

        } else {
            /* error handling */
            List<User> users = AppStorage.UserHandler.getAll();
            // With no stored users, three owner accounts are seeded, one each for GASTRO, SHOP and
            // BASIC. Each gets password 123 encrypted by AccountUtils and full permissions. Only
            // the first two get the storage flag.
            if (users == null || users.isEmpty()) {

                Toast.makeText(getActivity(), R.string.error_no_users_loaded, Toast.LENGTH_LONG).show();

                final User admin = User.UserBuilder.newBuilder()
                        .withPassword(AccountUtils.encryptPassword("123"))
                        .withEmail("")
                        .withAppType(AppType.GASTRO)
                        .withRole(User.UserRole.OWNER)
                        .withName(App.getStr(R.string.admin))
                        .build();

                admin.setFullPermissions();
                admin.setStorage(true);

                AppStorage.UserHandler.createOrUpdate(admin);

                final User admin1 = User.UserBuilder.newBuilder()
                        .withPassword(AccountUtils.encryptPassword("123"))
                        .withEmail("")
                        .withRole(User.UserRole.OWNER)
                        .withAppType(AppType.SHOP)
                        .withName(App.getStr(R.string.admin))
                        .build();

                admin1.setFullPermissions();
                admin1.setStorage(true);

                AppStorage.UserHandler.createOrUpdate(admin1);

                final User admin2 = User.UserBuilder.newBuilder()
                        .withPassword(AccountUtils.encryptPassword("123"))
                        .withEmail("")
                        .withRole(User.UserRole.OWNER)
                        .withAppType(AppType.BASIC)
                        .withName(App.getStr(R.string.default_user_personal))
                        .build();

                admin2.setFullPermissions();
                AppStorage.UserHandler.createOrUpdate(admin2);

            }

            // If users exist but none is an owner, the same three owners are seeded, this time all
            // with the storage flag and the admin name. The list was read before the seeding
            // above, so this branch never runs straight after the empty-list case.
            if (users!=null && !users.isEmpty() && !adminExists(users)){
                final User admin = User.UserBuilder.newBuilder()
                        .withPassword(AccountUtils.encryptPassword("123"))
                        .withEmail("")
                        .withAppType(AppType.GASTRO)
                        .withRole(User.UserRole.OWNER)
                        .withName(App.getStr(R.string.admin))
                        .build();

                admin.setFullPermissions();
                admin.setStorage(true);

                AppStorage.UserHandler.createOrUpdate(admin);

                final User admin1 = User.UserBuilder.newBuilder()
                        .withPassword(AccountUtils.encryptPassword("123"))
                        .withEmail("")
                        .withRole(User.UserRole.OWNER)
                        .withAppType(AppType.SHOP)
                        .withName(App.getStr(R.string.admin))
                        .build();

                admin1.setFullPermissions();
                admin1.setStorage(true);

                AppStorage.UserHandler.createOrUpdate(admin1);

                final User admin2 = User.UserBuilder.newBuilder()
                        .withPassword(AccountUtils.encryptPassword("123"))
                        .withEmail("")
                        .withRole(User.UserRole.OWNER)
                        .withAppType(AppType.BASIC)
                        .withName(App.getStr(R.string.admin))
                        .build();

                admin2.setFullPermissions();
                admin2.setStorage(true);

                AppStorage.UserHandler.createOrUpdate(admin2);
            }


        }
    }

   /**
    * Logs in by access code without the MC check. It does not clear the typed PIN buffer.
    */
   public void verifyUserByPassword(String accessCode) {
            User user = AppCache.UserHandler.verifyAccessCode(accessCode);

            if (user != null) {
                PexesoActivity.setCancelButtonClicked();
                loginUser(user);
            }
   }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // placeholder is static, so it may belong to a view set up by an earlier instance. The
        // background logic repeats the one in onCreateView and sees the type that onCreateView
        // left.
        if (placeholder!=null) {
            if (PrefUtils.isVertOrient() && PrefUtils.getAppType() == AppType.SHOP) {
                placeholder.setBackgroundResource(R.drawable.background_login_shop);
            } else if (PrefUtils.getAppType() == AppType.GASTRO) {
                placeholder.setBackgroundResource(R.drawable.pozadi_gastro);

            } else if (PrefUtils.getAppType() == AppType.SHOP) {
                placeholder.setBackgroundResource(R.drawable.pozadi_pexeso);

            } else if (PrefUtils.getAppType() == AppType.BASIC) {
                placeholder.setBackgroundResource(R.drawable.pozadi_kalkulacka);
            }
        }else App.logE("placeholder is NULL");

        // The monthly cloud backup runs on the thread pool with the spinner showing. The task is
        // kept in mMonthlyBackupTask so onDestroyView can cancel it.
        if (ExportUtils.shouldExecuteMonthlyExport()) {
            startSpinning(getString(R.string.notification_exporting));
            mMonthlyBackupTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    BackupPreferenceFragment.ExportDestination originalDest = PrefUtils.getExportDestination();
                    try {
                        ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.CLOUD, false, "");
                        PrefUtils.setLastMonthlyBackupTime();
                    } catch (Exception e) {
                        App.log(e);
                        return false;
                    } finally {
                        // Restores the export destination read before the export, whether the
                        // export succeeded or threw.
                        PrefUtils.setExportDestination(originalDest);
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {

                    // Views are touched only while the fragment is still visible and added.
                    // Otherwise the spinner state is left unchanged.
                    if (isVisible() && isAdded()) {
                        if (result) {
                            PrefUtils.setLastMonthlyBackupTime();
                            stopSpinning("");
                        } else {
                            stopSpinning("");
                        }
                    }
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onResume() {
        /* for DJ stuff */
        if (PrefUtils.isDJUsed()) {
            PexesoActivity.djButtonVisibilitysVisibility(false);
        }
        // The static view fields are rebound from this instance's root, because another instance
        // may have overwritten them since onCreateView.
        comp = (TextView) root.findViewById(R.id.compatibile);
        pass = (TextView) root.findViewById(R.id.textView3);
        mProgressText = (TextView) root.findViewById(R.id.text_progress);
        mTxtPassword = (TextView) root.findViewById(R.id.txtInsertPassword);
        mProgressWheel = (ProgressWheel) root.findViewById(R.id.progress_wheel);

        (getLeftPaneFragment()).cleanCurrent();

        if (comp != null) {
            App.isCompatibleHW();
        }

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop() {


        super.onStop();
    }

    @Override
    public void onKeyboardClicked(final int value) {
        // For MC, presses are ignored with a toast until the cache has reached an end state.
        CacheEvent newState = CacheCallbacks.getActualCacheState();
        if (isMC() && !newState.isEndState()) {

            Toast.makeText(getActivity(), R.string.error_data_model_not_yet_updated, Toast.LENGTH_LONG).show();

            return;
        }

        if (value == CLEAR_BUTTON_ID) {

            // Every second clear press shows a toast with the default password 123. For example,
            // count 0 goes to 1, then the next press takes it to 2, shows the toast and resets it
            // to 0.
            sDeleteClick++;
            if (sDeleteClick >= 2) {
                sDeleteClick = 0;
                Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.default_password) + " 123", Toast.LENGTH_LONG).show();

            }

            mPassword = "";
            try {
                pass.setVisibility((View.VISIBLE));
            }
            catch (Exception e){}
        } else {
            // Digits are appended as text. For example, "12" followed by 3 becomes "123". The hint
            // text is hidden while digits are typed and shown again on clear.
            mPassword += String.valueOf(value);
            try {
                pass.setVisibility((View.INVISIBLE));
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // The field and clear button are redrawn at the center panel's current coords before the
        // check, so the clear button's enabled state follows the new buffer.
        redrawPasswordField(CenterPanel.mCoords);
        verifyUserByPassword();

    }

    @Override
    public void onCacheEvent(final CacheEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {   // the cache loads in a thread of its own
            // post runs the same event again on the main thread, so every view update below
            // happens there.
            mProgressText.post(new Runnable() {
                @Override
                public void run() {
                    onCacheEvent(event);
                }
            });
            return;
        }
        try {
            sCacheUpdateLock.lock();
            App.log(event.toString());
            // UPDATE_STARTED shows the spinner with the loading text. ABORTED and DONE hide it.
            // Other events are only logged.
            switch (event) {
                case UPDATE_STARTED:
                    startSpinning();
                    break;

                case ABORTED:
                case DONE:
                    stopSpinning("");

                    break;
                default:
                    break;
            }
        } finally {
            sCacheUpdateLock.unlock();
        }
    }

    /**
     * These spinner helpers change the static views directly, so callers must be on the main
     * thread. The API handlers and onCacheEvent make sure of this.
     */
    private void stopSpinning(String text) {
        mProgressText.setText(text);

        mProgressWheel.stopSpinning();
        mProgressWheel.setVisibility(View.GONE);
    }
    private void stopSpinning() {
        mProgressText.setText("");

        mProgressWheel.stopSpinning();
        mProgressWheel.setVisibility(View.GONE);
    }

    private void startSpinning() {
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
        mProgressText.setText(R.string.loading);
    }

    private void startSpinning(String text) {
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
        mProgressText.setText(text);
    }

    public void onDeviceOnline() {
        loadDefaults();
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops cache events from reaching views of a destroyed screen. The backup
        // task is cancelled with interruption allowed.
        CacheCallbacks.unRegisterEventListener(this);
        if (mMonthlyBackupTask != null) {
            mMonthlyBackupTask.cancel(true);
            mMonthlyBackupTask = null;
        }
        // onCreateView attached the login layout into the container (root) itself: it goes with the screen
        View master = root != null ? root.findViewById(R.id.fragmentMaster) : null;
        if (master != null) ((ViewGroup) master.getParent()).removeView(master);
        super.onDestroyView();
    }


    public void loadScreenConfigBackUp(){
    }

    public enum MCLoginErrorCode {
        NOT_RUNNING_WORK_SHIFT, CANNOT_VERIFY
    }
    /* pro mazání položek cen do změny či do aktualizace */
    public void deletePriceItemsDatabase() {
        // Runs only when the update preference is set. Items are deleted one at a time, so an
        // SQLException ends the loop silently and leaves the rest in place.
        if (PrefUtils.isDoUpdateCm()) {
            try {
                for (final PriceListItem zboziPolozka : AppStorage.get().getPriceListItemDao().queryForAll()) {
                    AppStorage.PriceListItemHandler.delete(zboziPolozka);
                }
            } catch (SQLException e) {
            }
        }
    }
    /* pro mazání skupin do změny či do aktualizace */
    public void deleteGroupsDatabase() {
        // Best-seller groups are kept. For each deleted group, the first button of visual type 8
        // that refers to that group id is removed from its super-group's screen config.
        if (PrefUtils.isDoUpdateCm()) {
            try {
                for (final Group skupinaItem : AppStorage.get().getGroupDao().queryForAll()){
                    if (!skupinaItem.ismBestSellerGroup()) {
                        AppStorage.GroupHandler.deleteGroup(skupinaItem);

                        final PexesoScreenConfig config =
                                AppStorage.ScreenConfigHandler.getScreen(PexesoScreenConfig.getScreenIdBySuperGroup(skupinaItem));
                        if (config != null) {
                            for (final PexesoButtonProperties prop : config.getPropertiesNonPersistent()) {
                                if (prop.getButtonVisualType() == 8 && prop.getDescribingPropertyId() == skupinaItem.getGroupID()) {
                                    AppStorage.ScreenConfigHandler.deleteButtonProperties(prop);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (SQLException e) {
            }
        }
    }
    /* pro mazání DPH do změny či do aktualizace */
    public void deleteVatsDatabase() {
        // Same guard and partial-failure behaviour as the price item deletion.
        if (PrefUtils.isDoUpdateCm()) {
            try {
                for (final VAT vat : AppStorage.get().getVATDao().queryForAll()) {
                    AppStorage.VATHandler.delete(vat);
                }
            } catch (SQLException e) {
            }
        }
    }

    /* položky */
    public void apiCall() {
        // Two independent chains start here. Items lead on to main-screen items and then VAT
        // rates, while groups run alone. The spinner stops when the groups or VAT handler
        // succeeds, or on a handled failure.
        activita = getActivity();
        startSpinning();
        PrefUtils.setDoImportCm(false); // nastavi ze se neprovede synchronizace dat
        /** Zboží **/
        mAPICallManager = new APICallManager();

        final GetItemsRequest request = new GetItemsRequest();
        mAPICallManager.executeTask(request, LoginFragment.this);


        /** Skupiny **/
        mAPICallManager = new APICallManager();


        final GetGroupsRequest request1 = new GetGroupsRequest();
        mAPICallManager.executeTask(request1, LoginFragment.this);
    }


    @Override
    public void onAPICallRespond(final APICallTask task, final ResponseStatus status, final Response<?> response) {

        // Runs on the UI thread of the activity captured in activita. Handlers are chosen by exact
        // class equality, so a subclass of a request type matches none of them.
        activita.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.getRequest().getClass().equals(GetItemsRequest.class)) {
                    handlePriceItemsResponse((Response<PriceListResponse>) response, task, status);
                }

                if (task.getRequest().getClass().equals(GetItemsOnMainScreenRequest.class)) {
                    handlePriceItemsMainResponse((Response<PriceListResponse>) response, task, status);
                }

                if (task.getRequest().getClass().equals(GetGroupsRequest.class)) {
                    handleGroupsResponse((Response<GroupsResponse>) response, task, status);
                }

                if (task.getRequest().getClass().equals(GetVatRequest.class)) {
                    handleVatResponse((Response<VATStorageRespond>) response, task, status);
                }

                if (task.getRequest().getClass().equals(GetTimeRequest.class)) {
                    handleTimeResponse((Response<GetTimeEntity>) response, task, status);
                }

                if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
                    handleCDkeyResponse((Response<cdKeyEntity>) response, task, status);
                }
                // finishTask is called on the manager the field holds now, which a handler above
                // may just have replaced.
                mAPICallManager.finishTask(task);
            }
        });
    }

    /**
     * A server error or a false result clears the key preference. Only a true result sets it and
     * opens the install activity.
     */
    private void handleCDkeyResponse(Response<cdKeyEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            // Error
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage() + " / error / " +
                            response.getErrorType() + " / " + response.getErrorMessage()
            );
            PrefUtils.setCdkey(false);
        } else {
            if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
                if (response.getResponseObject().isResult()){
                    PrefUtils.setCdkey(true);
                    PexesoActivity.getRunningInstance().startActivity(new Intent(PexesoActivity.getRunningInstance(), InstallActivity.class));


                }
                else {
                    PrefUtils.setCdkey(false);
                    Toast.makeText(App.getContext(), R.string.wrong_cdkey, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    private void handleTimeResponse(Response<GetTimeEntity> response, APICallTask task, ResponseStatus status) {
        // Progress is dismissed first on every path, so the trial dialog and expiry branch start
        // without it.
        PexesoActivity.dismistakeProgress();

        if (response.isError()) {
            // Error
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage() + " / error / " +
                            response.getErrorType() + " / " + response.getErrorMessage()
            );
            PexesoActivity.dismistakeProgress();

            makeChooseAppType( -1 ,R.string.no_internet_fail);
        } else {
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage()
            );
            if (task.getRequest().getClass().equals(GetTimeRequest.class)) {

                long serverTime = response.getResponseObject().getMtime();

                // The server time, not the device clock, drives the trial checks below.
                PrefUtils.setLastServerTime(serverTime);

                // The trial start is reset before it is read below. With no module set,
                // registrations under this threshold therefore always take the trialTime == 0
                // branch and get their trial start set to the current server time.
                if (PrefUtils.getRegTime() < 1536616799000l) {
                    // registrace pred 10.9.2018 23:59:59 GMT+2 maji zkusebni dobu vynulovanou
                    PrefUtils.setBasicModulTrial(0);
                }


                if (!PrefUtils.isBasicModule() && !PrefUtils.getModulUnlimited() && !PrefUtils.isModulSto()) {

                    long trialTime = PrefUtils.getBasicModulTrial();
                    // A zero trial starts the trial at the server time. The trial dialog is shown
                    // only when the server time is past the same threshold.
                    if (trialTime == 0){
                        PrefUtils.setBasicModulTrial((serverTime));
                        PrefUtils.setLicProlongOne(true);
                        if (serverTime > 1536616799000l) {
                            new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                    .title(R.string.trial_version).autoDismiss(false).canceledOnTouchOutside(false)
                                    .content(R.string.dialog_trial_calculator)
                                    .positiveText(R.string.undersand)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                            PexesoActivity.dismistakeProgress();

                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).show();
                        }
                    } else if (serverTime > trialTime + 30l* 24l * 60l * 60l *1000l ){
                        makeChooseAppType(serverTime, R.string.trial_expirade);
                    }
                    else PexesoActivity.dismistakeProgress();
                }
            }
        }
    }

    private void makeChooseAppType(@Nullable long time, final int strRes) {

    }

    /**
     * The origin is stored in PremiumActivity's static field before the premium activity starts.
     */
    public void buy(PremiumSoftwareEntity cameFrom) {
        PremiumActivity.fromLogin = cameFrom;
        PexesoActivity.getRunningInstance().startActivity(new Intent(PexesoActivity.getRunningInstance(), PremiumActivity.class));

    }

    /**
     * Second step of the item chain. On success it replaces the price list from the response,
     * clears the cache handler, and then requests VAT rates.
     */
    private void handlePriceItemsMainResponse(Response<PriceListResponse> response, APICallTask task, ResponseStatus status) {

        if (response.isError()) {
            // Error
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage() + " / error / " +
                            response.getErrorType() + " / " + response.getErrorMessage()
            );
        } else {
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage()
            );
            deletePriceItemsDatabase();

            if (task.getRequest().getClass().equals(GetItemsOnMainScreenRequest.class)) {
                PriceListResponse priceListResponse = response.getResponseObject();

                AppCache.PriceListItemHandler.clear();
                AppStorage.PriceListItemHandler.updatePriceListItemsFromServer(priceListResponse);

                mAPICallManager = new APICallManager();

                final GetVatRequest request = new GetVatRequest();
                mAPICallManager.executeTask(request, LoginFragment.this);

            }

        }
    }


    /**
     * Last step of the item chain. Each server VAT rate is saved locally, and price items are
     * relinked from the server VAT id to the local one.
     */
    private void handleVatResponse(Response<VATStorageRespond> response, APICallTask task, ResponseStatus status) {

        if (response.isError()) {
            // Error
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage() + " / error / " +
                            response.getErrorType() + " / " + response.getErrorMessage()
            );
        } else {
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage()
            );
            deleteVatsDatabase();
            if (task.getRequest().getClass().equals(GetVatRequest.class)) {

                VATStorageRespond vATResponse = response.getResponseObject();

                // Each server rate becomes a local VAT named by its value's string, such as "21"
                // for 21.
                for (int i = 0; i <= vATResponse.getVats().size() - 1; i++) {


                    final VAT vatBook = new VAT();
                    BigDecimal valueOfVat = ((VATcm) vATResponse.getVats().get(i)).getVat();
                    int idOfVat = ((VATcm) vATResponse.getVats().get(i)).getId();
                    vatBook.setName(valueOfVat.toString());
                    vatBook.setAppType(PrefUtils.getAppType());
                    vatBook.setVat(valueOfVat);
                    AppStorage.VATHandler.createOrUpdate(vatBook);

                    // Local rates matching both name and value take over price items whose VAT id
                    // equals the server id, and those items are undeleted. For example, server id
                    // 2 with a matching local rate of id 7 turns vatID 2 into 7.
                    for (final VAT vat : AppStorage.VATHandler.getAll()) {

                        if (vat.getName().equals(valueOfVat.toString()) && vat.getVat().equals(valueOfVat)) {

                            List<PriceListItem> pricesdb = AppStorage.PriceListItemHandler.getAll();
                            if (pricesdb != null)
                                for (PriceListItem priceItem : pricesdb) {
                                    if (priceItem.getVatID() == idOfVat) {
                                        priceItem.setVatID(vat.getId());

                                        priceItem.setDeleted(false);
                                        AppStorage.PriceListItemHandler.createOrUpdate(priceItem);

                                    }

                                }
                        }
                    }
                }
                // Best-seller groups are created once, guarded by the preference.
                if (!PrefUtils.isBestSellersCrealed()) {
                    AppStorage.makeBestSellerGroups();
                    PrefUtils.setBestSellersCrealed(true);
                }
                stopSpinning();
            }
        }
    }

    private void handleGroupsResponse(Response<GroupsResponse> response, APICallTask task, ResponseStatus status) {


        if (response.isError()) {
            // Error
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage() + " / error / " +
                            response.getErrorType() + " / " + response.getErrorMessage()
            );
        } else {
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage()
            );

            // Old groups are deleted only when the update preference is set. The cached groups are
            // then cleared and rebuilt from the response, and the spinner stops.
            deleteGroupsDatabase();
            if (task.getRequest().getClass().equals(GetGroupsRequest.class)) {
                GroupsResponse groupsResponse = response.getResponseObject();

                AppCache.GroupHandler.clear();
                AppStorage.GroupHandler.updateGroupsFromServer(groupsResponse);
                stopSpinning();
            }

        }

    }



    @Override
    public void onAPICallFail(final APICallTask task, final ResponseStatus status, final Exception exception) {
        // Runs on the running activity's UI thread. Failures of the items, groups and VAT requests
        // show the general error toast and stop the spinner. Failures of main-screen items and key
        // checks get only finishTask.
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.getRequest().getClass().equals(GetItemsRequest.class)) {
                    handleFailResponse(status, exception);
                }
                if (task.getRequest().getClass().equals(GetGroupsRequest.class)) {
                    handleFailResponse(status, exception);
                }
                if (task.getRequest().getClass().equals(GetVatRequest.class)) {
                    handleFailResponse(status, exception);
                }
                if (task.getRequest().getClass().equals(GetTimeRequest.class)) {
                    PexesoActivity.dismistakeProgress();
                    makeChooseAppType( -1,R.string.no_internet);
                }

                mAPICallManager.finishTask(task);
            }
        });
    }

    /**
     * First step of the item chain. On success it replaces the price list and sends the
     * main-screen items request.
     */
    private void handlePriceItemsResponse(Response<PriceListResponse> response, APICallTask task, ResponseStatus status) {

        if (response.isError()) {
            // Error
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage() + " / error / " +
                            response.getErrorType() + " / " + response.getErrorMessage()
            );
        } else {
            App.log(
                    "Request.onAPICallFail(Request): " +
                            status.getStatusCode() + " " + status.getStatusMessage()
            );
            deletePriceItemsDatabase();

            if (task.getRequest().getClass().equals(GetItemsRequest.class)) {
                PriceListResponse priceListResponse = response.getResponseObject();
                AppCache.PriceListItemHandler.clear();
                AppStorage.PriceListItemHandler.updatePriceListItemsFromServer(priceListResponse);

                mAPICallManager = new APICallManager();


                GetItemsOnMainScreenRequest request1 = new GetItemsOnMainScreenRequest();
                mAPICallManager.executeTask(request1, LoginFragment.this);

            }
        }
    }


    /**
     * Logs the status and exception, shows the general error toast and hides the spinner.
     */
    private void handleFailResponse(ResponseStatus status, Exception exception) {
        App.log(
                "Request.onAPICallFail(Request): " +
                        status.getStatusCode() + " " + status.getStatusMessage() + " / " +
                        exception.getClass().getSimpleName() + " / " + exception.getMessage()
        );
        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.global_general_error), Toast.LENGTH_LONG).show();
        stopSpinning();
    }


    /**
     * Picks a dialog theme by API level: device default from level 14, Holo from level 11, and the
     * base dialog theme below that.
     */
    private int getTheme(boolean LIGHT_THEME) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return LIGHT_THEME ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return LIGHT_THEME ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }
    /**
     * Set in onViewCreated when a monthly export is due. onDestroyView cancels it and clears the
     * field.
     */
    private AsyncTask<Void, Void, Boolean> mMonthlyBackupTask;

}
