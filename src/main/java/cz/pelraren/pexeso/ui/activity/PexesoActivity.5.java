/*
 * Turns a tapped PexesoButton into work on the point-of-sale screen. processAction reads the
 * button's Action, logs its type to analytics and switches on the integer type. Each case does one
 * of three things: it acts on the current right-pane fragment after an instanceof check, opens a
 * dialog or another activity and returns, or prepares a fragment and a change mode and breaks so
 * the tail of the method attaches it. Static fields such as action, ID_bill, reservation,
 * cancelButtonClicked and editUI, together with the LeftPaneFragment transfer flags, carry state
 * between actions and into dialog callbacks that run later. The nested export thread makes a
 * backup in the background and reports back on the UI thread.
 */
package cz.pelraren.pexeso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.keenfin.sfcdialog.SimpleFileChooser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CustomersEntity;
import cz.pelraren.pexeso.core.Entity.CustomersListEntity;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.mc.config.MCApiCalls;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostStopOrdersRequest;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.changeFragmentEnum;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.print.display.CustomerDispleyUtils;
import cz.pelraren.pexeso.core.print.service.BluetoothPrinterService;
import cz.pelraren.pexeso.core.utils.Customers.CustomersUtils;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogSender;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.preference.TypePrint;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.activity.Customers.CustomersActivity;
import cz.pelraren.pexeso.ui.activity.analysis.ResravetionStatActivity;
import cz.pelraren.pexeso.ui.activity.analysis.TransactionsActivity;
import cz.pelraren.pexeso.ui.activity.analysis.personal.AnalysisActivity;
import cz.pelraren.pexeso.ui.activity.analysis.personal.AnalysisRevenuesActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsPriceListActivity;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.LicenceDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.PrintedBillsDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.PrintedOrdersDialog;
import cz.pelraren.pexeso.ui.fragment.install.RasterChooserFragment;
import cz.pelraren.pexeso.ui.fragment.screen.AnalysisFragment;
import cz.pelraren.pexeso.ui.fragment.screen.BillFragment;
import cz.pelraren.pexeso.ui.fragment.screen.BillItemActionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.ConfirmPayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.DjFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditBillFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditGroupFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditPriceListItemFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditUIComponents;
import cz.pelraren.pexeso.ui.fragment.screen.NewBillFragment;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.NotesFragment;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.fragment.screen.TransferToBillFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.CenterOfHelpFragment;
import cz.pelraren.pexeso.ui.fragment.settings.PremiumPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StatsPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StorageLocalFragment;
import cz.pelraren.pexeso.ui.listener.view.KeyboardButtonListener;
import cz.pelraren.pexeso.ui.threat.ExportThreat;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * The activity implements many listener interfaces so it can pass itself as the callback target.
 * The stop-orders requests below hand getRunningInstance() to APICallManager.executeTask, and
 * payments hand sInstance to BillingUtils, so results come back to methods of this same class.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
        KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener,
        JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder,
        JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

    /**
     * Holds the Action of the most recent processAction call. It is static and is overwritten on
     * every call, including the recursive calls made by type 67. Dialog callbacks that call
     * action.getBundle() later therefore see whichever action is current when the button is
     * pressed, not the one that opened the dialog.
     */
    public static Action action;
    /**
     * Holds the style of the last button that got past the cancelButtonClicked gate. While the
     * gate is set after a logout it keeps the style from before the logout.
     */
    public static PexesoButtonProperties mButtonPropeties;
    public static Context context;
    /**
     * Replaced with a fresh APICallManager for each stop-orders request in type 81, so it always
     * refers to the latest request only.
     */
    public static APICallManager mAPICallManager;
    /**
     * Date and time parts picked earlier for a reservation. Type 2 reads them in reservation mode
     * and passes them in the order day, month, year, hour, minute to makeTwoDigit and isFuture.
     */
    public static int mHour, mMinute, mDay, mMonth, mYear;
    public static String TAG = "PexesoActivity";
    /**
     * Holds -1 until type 60 sets it to the id of the last customer in IntentUtils.idzakaznik when
     * it creates a bill for that customer.
     */
    private  static  int idCustomer = -1;
    /**
     * Becomes the reservation name when type 2 saves a Reservation.
     */
    private static String mName;
    /**
     * Hidden whenever the sub-bill chooser or the message dialogs of type 2 are cancelled.
     */
    public static TextView  mDummyTextRightPanel;
    /**
     * Set by type 67 from virtual_bill_id so the airport dialog callbacks can build the finalPay
     * action after the user answers. A later type 67 call before those callbacks fire changes the
     * value they read.
     */
    int visrtualBillId;
    /**
     * Stays -1 until a card payment through the terminal in type 28 copies the actual bill's id
     * into it.
     */
    int billIdPayments = -1;
    /**
     * Types 2 and 77 both set these to the tapped bill button. Type 2 may also rewrite
     * billButton's action to a billDetail bound to the bill it found in storage.
     */
    private static PexesoButton billButton, billButtons;
    /**
     * Looked up lazily at the start of processAction and shared statically. Several cases call it
     * directly, while others go through getLeftPaneFragment().
     */
    protected static LeftPaneFragment mLeftPaneFragment;
    private static View mRelativeLayoutRightPanel;
    private static AutoCompleteTextView mSearchBar;
    /**
     * Cleared by type 62 just before the left panel's visibility is toggled.
     */
    private static boolean swipe = false;
    /**
     * Set by logout (type 17). While it is true, every action except types 22, 33 and 73 is only
     * logged to analytics and does nothing more.
     */
    private static boolean cancelButtonClicked = false;
    /**
     * Edit-UI mode flag. While it is true, types 5 and 6 are ignored. Types 1, 12 and 27 clear it.
     */
    public static boolean editUI;
    /**
     * Id of the bill currently being worked on. It is set when a bill is opened (types 2 and 77)
     * and when a reservation target is picked. Type 6 reads it for its lock check, and a JAC
     * transfer in type 35 treats it as the source bill.
     */
    public static int ID_bill;
    /**
     * Emptied and refilled by type 65 every time the customer list is requested.
     */
    private static CustomersListEntity listCustomers = new CustomersListEntity();


    /**
     * Source of the flat customer list that type 65 splits into CustomersEntity rows.
     */
    protected static CustomersUtils AddService = new CustomersUtils();
    /**
     * True while the user is choosing a table for a reservation. Type 35 turns a table tap into a
     * reservation check, and type 2 saves the reservation. Types 70 and the dialogs' cancel
     * buttons switch it off.
     */
    private static boolean reservation = false;
    /**
     * Set by types 28 and 67 from the action's bill_id. The type 67 dialog callbacks read it later
     * to build finalPay.
     */
    int billId;
    /**
     * Bill opened by type 2. It is a field rather than a local so the nested message-dialog
     * callbacks can still pass it to JACMessageAdapter and onUserMessageClick after processAction
     * has returned.
     */
    private Bill billd;


    /**
     * Id of the bill whose sum goes to the card terminal in type 28: the virtual bill when paying
     * a split, otherwise the actual bill.
     */
    public int billidPayment;
    /**
     * The sub-bill chooser dialog that type 2 shows when a gastro table has more than one
     * sub-bill.
     */
    MaterialDialog dialogik;
    AppCompatTextView get;
    public TextView mTxtSection;
    public TextView mTxtSection2;
    public MaterialDialog materialDialog;
    /**
     * Marks that a table bill has just been created or changed. Type 1 consumes it once, when the
     * back stack holds a single entry outside MC mode, by reopening the sections screen.
     */
    private boolean mAddOrChangeTable = false;
    /**
     * Set when type 8 or 9 opens EditBillFragment. The next confirm (type 27) clears it and shows
     * the loading text.
     */
    private boolean mBillChange = false;
    /**
     * While false, type 2 ignores taps on bills. Types 8 and 9 set it false, and types 1, 12 and
     * 27 set it back to true.
     */
    public boolean canClick = true;
    /**
     * Tells the tail of processAction how to attach the prepared fragment. It keeps its value
     * between calls, so a case that breaks without assigning it reuses the previous mode. Type 29,
     * for example, assigns ADD only when leaving sections or orders.
     */
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    /**
     * Set by type 67 from is_payed_virtual. When it is true, the airport tax dialog is skipped and
     * the bill goes straight to finalPay.
     */
    private boolean isPaidVirtualBill = false;
    /**
     * True after type 7 opens the next-functions screen. Type 1 sets it back to false before
     * popping the back stack.
     */
    private boolean inSettings = false;
    /**
     * Set by type 77 once the logged user's personal bill has been opened.
     */
    public boolean personal = false;
    /**
     * Fragment that the tail of processAction attaches. It is a field and is not reset when
     * processAction starts, so whatever it holds after a break is what gets attached.
     */
    PexesoBaseFragment fragment = null;
    /**
     * Receives the chosen directory's absolute path just before Export2 is started from the
     * licence dialog in type 73.
     */
    String EXPORT_FORCE_PATH = "";

    /**
     * Passed as the activity argument to BillingUtils.pay and BillingUtils.Predtisk.
     */
    private static PexesoActivity sInstance;


    /**
     * Background thread started by type 40 when a backup at shift end is enabled. It writes the
     * database export to the destination stored in preferences, off the UI thread, and then
     * reports back on the UI thread.
     */
    class export extends Thread {

        @Override
        public void run() {

            // Any exception from exportDB is swallowed, so the completion toast below is shown
            // whether or not the export succeeded.
            try {
                ExportUtils.exportDB(PrefUtils.getExportDestination(),false,"");
            } catch (Exception e) {

            }

            try {
                // The toast and the dismissal of the progress dialog touch views, so they are
                // posted to the UI thread. Both Exception and Error are caught, so a failure here
                // never reaches the thread's default handler.
                getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getRunningInstance(),R.string.backup_done,Toast.LENGTH_SHORT).show();
                        dismistakeProgress();

                    }
                });
            } catch (Exception | Error e) {

            }

            super.run();
        }

    }





    /**
     * Analytics client used only for the SELECT_CONTENT event below. Any exception from logEvent
     * is caught and printed, so a failure to log never stops the action.
     */
    private FirebaseAnalytics mFirebaseAnalytics ;

    /**
     * Replaced with a new SectionFragment at the start of every processAction call.
     */
    public PexesoBaseFragment sSelectionFragment;

    /**
     * The fragment shown in the right pane. Most cases pick their behaviour with instanceof checks
     * on it. It is found lazily in the rightPaneFragment container and reassigned directly by the
     * logout paths and by type 22.
     */
    protected Fragment mRightPaneFragment;

    /**
     * Central dispatcher for button actions. Besides button taps, it is called again with finalPay
     * actions from type 67 and its airport dialogs, which replaces the static action partway
     * through a flow. Cases that return finish here; cases that break hand fragment and
     * mTypeChangeFragment to the tail at the end.
     */
    public void processAction(final PexesoButton button) {
        sSelectionFragment = new SectionFragment();

        // Both panes are looked up only while null. After that, the cases keep these references in
        // step themselves by assigning mRightPaneFragment or by using getLeftPaneFragment().
        if (mRightPaneFragment == null) {
            mRightPaneFragment = (PexesoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
        }
        if (mLeftPaneFragment == null) {
            mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        }
        // Overwrites the static action before any case runs. Dialog callbacks that are still open
        // from an earlier action will from now on see this one.
        action = button.getStyle().getAction();

        // These are the keyboard, go-home and help actions. Clearing the gate here lets the login
        // screen shown after a logout take key input and open the help dialog again.
        if( (action.getType()==22) || (action.getType()==33) || (action.getType()==73) ){
            cancelButtonClicked = false;
        }


            // The event is built and logged before the gate check, so actions blocked by
            // cancelButtonClicked are still counted. The item id is the numeric type and the item
            // name comes from Action.resolveAction.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID,String.valueOf(action.getType()));
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, Action.resolveAction(action.getType()));
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // After logout (type 17) this check drops every action until one of types 22, 33 or 73
        // clears the flag.
        if (!cancelButtonClicked) {
            mButtonPropeties = button.getStyle();
            // A "break" leaves the switch to show the prepared fragment; "return" ends the action.
            switch (action.getType()) {
                // Type -2 is ignored.
                case -2:
                    return;

                // Back action. What it does depends on the right pane, and the checks run in a
                // fixed order: gastro orders first, then leaving a transfer, then the
                // single-back-stack rules, then specific fragments, and finally a plain
                // onBackPressed. Reordering them changes which screen the user lands on.
                case 1: {
                    canClick = true;
                    setClickButton();
                    editUI = false;

                    // In gastro, back from orders depends on the search bar. When the bar is
                    // hidden it closes an open group, or it confirms the items and leaves the
                    // table. When the bar is visible it only hides the bar.
                    if (mRightPaneFragment instanceof OrdersFragment && isGastro()) {
                        try {
                            if (mSearchBar.getVisibility() == View.GONE) {
                                // A groupId other than -1 means a group of items is open. The id
                                // is reset before popping so the orders screen shows the top level
                                // again.
                                if (OrdersFragment.groupId != -1) {
                                    OrdersFragment.groupId = -1;
                                    super.onBackPressed();
                                    return;
                                }
                                // Items are confirmed before leaving the table. If the live left
                                // pane throws, confirmItems is called on a new LeftPaneFragment
                                // instead.
                                try {
                                    getLeftPaneFragment().confirmItems();
                                } catch (Exception e) {
                                    new LeftPaneFragment().confirmItems();
                                }
                                // In return mode the user is asked before leaving. "Yes" ends
                                // return mode and then logs out or shows sections. The other
                                // button only closes the dialog, so return mode and the table stay
                                // as they are.
                                if (PrefUtils.getItemsReturnActive()){
                                    new com.afollestad.materialdialogs.MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                            .title(R.string.return_dialog)
                                            .content(R.string.want_leave_talble)
                                            .autoDismiss(false)
                                            .canceledOnTouchOutside(false)
                                            .positiveText(R.string.yes)
                                            .negativeText(R.string.finnish_return)
                                            .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                                    super.onPositive(dialog);
                                                    PrefUtils.setItemsReturnActive(false);
                                                    ToastManager.cancelAllToast();
                                                    // In logout-after-confirm mode, the login screen
                                                    // replaces the right pane and mRightPaneFragment is
                                                    // assigned before clearAddFragment, so later
                                                    // instanceof checks already see the login screen.
                                                    // Its arguments come from the static action at the
                                                    // moment the button is pressed.
                                                    if (PrefUtils.isLogoutAfterConfirm()) {
                                                        setMat(R.string.logout);
                                                        PexesoBaseFragment fragment = new LoginFragment();
                                                        fragment.setArguments(action.getBundle());
                                                        mRightPaneFragment = fragment;

                                                        clearAddFragment(fragment);
                                                        PrefUtils.logout();
                                                        dialog.dismiss();
                                                        dialog.cancel();

                                                        return;
                                                    }

                                                    clearAddFragment(new SectionFragment());
                                                    dialog.dismiss();
                                                    dialog.cancel();

                                                }

                                                @Override
                                                public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            })
                                            .show();
                                    return;
                                }

                                // Same logout path as in the dialog above, used when return mode
                                // is off. Otherwise the table is left for a fresh sections screen.
                                if (PrefUtils.isLogoutAfterConfirm()) {
                                    setMat(R.string.logout);
                                    fragment = new LoginFragment();
                                    fragment.setArguments(action.getBundle());
                                    mRightPaneFragment = fragment;

                                    clearAddFragment(fragment);
                                    PrefUtils.logout();
                                    return;
                                }


                                clearAddFragment(new SectionFragment());
                                return;
                            }
                            // With the search bar visible, back only hides the bar, puts the left
                            // pane's search button back and pops one entry.
                            HideSearchBar();
                            getLeftPaneFragment().renderSearchmButtonAsTransferOrRevenueButton();
                            super.onBackPressed();
                            return;
                        } catch (Exception e) {
                        }
                    }

                    // Reached when the pane is not gastro orders, or when anything in the block
                    // above threw an exception, which the empty catch swallows.
                    HideSearchBar();
                    getLeftPaneFragment().renderSearchmButtonAsTransferOrRevenueButton();

                    // Leaving a transfer resets both transfer flags before sections are shown.
                    // Otherwise the next tap on a bill would still be handled as a transfer
                    // target.
                    if (mRightPaneFragment instanceof TransferToBillFragment){
                        LeftPaneFragment.sIsInTransferMode= false;
                        LeftPaneFragment.sIsInJACTransferMode= false;
                        setMat(R.string.loading);
                        clearAddFragment(new SectionFragment());
                        return ;
                    }

                    // These rules apply only when exactly one back-stack entry remains outside MC
                    // mode, where a plain pop would empty the right pane. In gastro the left pane
                    // is hidden first.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !isMC()) {
                        if (isGastro()){
                            getLeftPaneFragment().setVisible(false);
                        }
                        // The flag is consumed once. The next back press with a single entry goes
                        // on to the other checks.
                        if (mAddOrChangeTable) {
                            mAddOrChangeTable = false;
                            clearAddFragment(getSectionsFragment());
                            return;
                        }
                        // Back from editing a bill resets the transfer flags and returns to a
                        // fresh sections screen instead of popping.
                        if (mRightPaneFragment instanceof EditBillFragment){
                            LeftPaneFragment.sIsInTransferMode = false;
                            LeftPaneFragment.sIsInJACTransferMode = false;
                            setMat(R.string.loading);
                            clearAddFragment(new SectionFragment());
                            return ;
                        }
                    }

                    // Back from the next-functions screen goes to the main screen of the app type:
                    // orders with the left pane for personal and shop, sections for gastro. Any
                    // other type falls through to the plain pop below.
                    if (mRightPaneFragment instanceof NextFunctionsFragment) {
                        if (isPersonal() || isShop()) {
                            mLeftPaneFragment.setVisible(true);

                            setMat(R.string.loading);
                            clearAddFragment(new OrdersFragment());
                            return;
                        }
                        if (isGastro()) {
                            setMat(R.string.loading);
                            clearAddFragment(getSectionsFragment());
                            return;
                        }
                    }

                    // The left pane is shown again, but control continues to the plain
                    // onBackPressed at the end.
                    if(mRightPaneFragment instanceof ConfirmPayFragment){
                        mLeftPaneFragment.setVisible(true);
                    }
                    // Back from either edit screen shows the left pane again and pops immediately,
                    // so the later checks are skipped.
                    if (mRightPaneFragment instanceof EditPriceListItemFragment) {
                        mLeftPaneFragment.setVisible(true);
                        onBackPressed();
                        return;
                    }
                    if (mRightPaneFragment instanceof EditGroupFragment) {
                        mLeftPaneFragment.setVisible(true);
                        onBackPressed();
                        return;
                    }
                    // Before popping from orders, the section top bar is set to
                    // SectionFragment.mActualPosition and the park button is redrawn.
                    if (mRightPaneFragment instanceof OrdersFragment) {
                        new SectionFragment().setTopBar(SectionFragment.mActualPosition);
                        ((OrdersFragment) mRightPaneFragment).redrawParkButton();
                    }
                    // Leaving the pay screen switches the help currency off and restores the left
                    // panel's width. In shop the hide-left-panel preference picks the short or the
                    // long panel; other app types get the long gastro panel.
                    if(mRightPaneFragment instanceof PayFragment){
                        setHelpCurrency(false);

                        if(isShop()){
                            if(PrefUtils.getHideLeftPannel()){
                                mLeftPaneFragment.shortLeftPanel();
                            }else{
                                mLeftPaneFragment.longLeftPanel();
                            }

                        }else{
                            mLeftPaneFragment.longLeftPanelGastro();
                        }
                        mLeftPaneFragment.showLeftPanelButtons();
                    }

                    // Every path that reaches this point leaves settings mode and pops one
                    // back-stack entry.
                    inSettings = false;
                    onBackPressed();
                    return;
                }

            // Open-bill action. Taps are ignored while canClick is false, which types 8 and 9 set.
            case 2: {
                if (!canClick) {
                    return;
                }
                setClickButton();

                // In reservation mode the tapped table becomes the reservation target instead of
                // being opened. The time comes from the static date and time fields, the past flag
                // is the negation of isFuture, the table name is optional, and after saving the
                // user is returned to sections.
                if (reservation) {
                    LeftPaneFragment.sIsInTransferMode = false;
                    LeftPaneFragment.sIsInJACTransferMode = false;
                    reservation=false;

                    ID_bill = action.getInt("bill_id");
                    Bill b = AppCache.BillHandler.getBill(ID_bill);
                    Reservation r = new Reservation();
                    r.setBillID(ID_bill);
                    r.setPropertiesID(button.getStyle().getId());
                    r.setTime(makeTwoDigit(mDay,mMonth,mYear,mHour,mMinute));
                    r.setPast(!isFuture(mDay,mMonth,mYear,mHour,mMinute));
                    r.setName(mName);
                    try {
                        r.setNameOfTable(b.getName());
                    } catch (Exception e) {

                    }
                    AppStorage.ReservationHandler.createOrUpdateReservation(r);
                    clearAddFragment(new SectionFragment());
                    break;
                }

                setRightPanelTextLoading();
                App.log("bill detail");
                billButton = button;
                billButtons = button;

                // The bill is read from the cache by bill_id. If it is missing, storage is
                // searched by the button's properties id and relative text. A bill found that way
                // is bound to the button by a billDetail action and the button properties are
                // updated, and it becomes the actual bill.
                billd = AppCache.BillHandler.getBill(action.getInt("bill_id"));

                if (billd == null) {
                    billd = (AppStorage.BillHandler.getBillByPropertiesID(button.getStyle().getId(),button.getStyle().getRelativeText()));
                    if (billd != null) {
                        billButton.getStyle().setAction(ActionFactory.Account.billDetail(billd));
                        MyCache.ScreenConfigHandler.updateButtonProperties(billButton, billd);
                        PexesoBaseFragment.setmActualBill(billd);
                    }

                }
                // Return mode depends on the bill's name: opening a bill whose name equals the
                // returns string switches return mode on. Type 58 creates bills with that name.
                if (billd!= null && billd.getName().equals(App.getStr(R.string.returns))){
                    PrefUtils.setItemsReturnActive(true);
                }


                // In gastro the button's config id is remembered for deletion. A table with more
                // than one sub-bill shows a chooser and returns without opening orders. With null,
                // zero or one sub-bill the table opens directly; for example, two sub-bills make
                // the chooser appear.
                if (isGastro()) {
                    getLeftPaneFragment().setPexesoButtonConfigIdToDelete(action.getId());

                    List<Bill> bills = MyCache.getSubBills(billd.getBillID());
                    if (bills != null && bills.size()>1){
                        SubBillsAdapter adapt = new SubBillsAdapter(bills);
                        // The chooser cannot be dismissed by touching outside or by the back key.
                        // Its positive button opens the list of active JAC messages for billd, and
                        // that list's own positive button asks for free text.
                        dialogik = new com.afollestad.materialdialogs.MaterialDialog.Builder(getRunningInstance())
                                .backgroundColorRes(R.color.mdtp_light_gray)
                                .widgetColorRes(R.color.mdtp_light_gray)
                                .titleColorRes(R.color.white)
                                .title(R.string.choose_bill)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .adapter(adapt,new LinearLayoutManager(getRunningInstance()))
                                .negativeText(R.string.cancel)
                                .positiveText(R.string.send_message)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(final MaterialDialog dialog, DialogAction which) {


                                        JACMessageAdapter adapter = new JACMessageAdapter(AppStorage.JACMessageHandler.getMessageActiveTable(true),
                                                billd,dialog);

                                        materialDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getRunningInstance())
                                                .title(R.string.choose_message)
                                                .backgroundColorRes(R.color.mdtp_light_gray)
                                                .widgetColorRes(R.color.mdtp_light_gray)
                                                .titleColorRes(R.color.white)
                                                .adapter(adapter,new LinearLayoutManager(getRunningInstance()))
                                                .positiveText(R.string.new_message)
                                                .negativeText(R.string.cancel)
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog1, DialogAction which) {
                                                        mDummyTextRightPanel.setVisibility(View.GONE);
                                                    }
                                                })
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog2, DialogAction which) {

                                                        new com.afollestad.materialdialogs.MaterialDialog.Builder(getRunningInstance())
                                                                .title(R.string.new_message)
                                                                .backgroundColorRes(R.color.mdtp_light_gray)
                                                                .widgetColorRes(R.color.mdtp_light_gray)
                                                                .titleColorRes(R.color.white)
                                                                .input(App.getStr(R.string.new_message), "", false, new MaterialDialog.InputCallback() {
                                                                    @Override
                                                                    public void onInput(MaterialDialog inputDialog, CharSequence input) {

                                                                        // The trimmed text is sent together with billd and
                                                                        // the outer chooser dialog, so the handler can work
                                                                        // on the chooser as well.
                                                                        onUserMessageClick(input.toString().trim(), billd,dialog);

                                                                    }
                                                                })
                                                                .positiveText(R.string.ok)
                                                                .negativeText(R.string.cancel)
                                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(MaterialDialog dialog1, DialogAction which) {

                                                                        mDummyTextRightPanel.setVisibility(View.GONE);
                                                                    }
                                                                })
                                                                .show();
                                                    }


                                                }).show();

                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Dismiss, setCancelable(true) and cancel are each wrapped in
                                // their own try, so an exception in one still lets the others run.
                                mDummyTextRightPanel.setVisibility(View.GONE);
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dialog.setCancelable(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();



                        return;
                    }
                }

                // DJ accounts take no orders: the user gets a toast and the orders screen is not
                // opened.
                if (billd.isDjAccount()){
                    Toast.makeText(App.getContext(), R.string.no_orders_dj,Toast.LENGTH_LONG).show();
                    return;
                }

                getTopPanel2FragmentView().setVisibility(View.GONE);

                // From here the bill opens normally: ADD mode puts OrdersFragment on top of the
                // back stack, and ID_bill becomes the opened bill's id for later actions.
                mTypeChangeFragment = changeFragmentEnum.ADD;
                ID_bill = billd.getBillID();

                fragment = new OrdersFragment();


                mLeftPaneFragment.setVisible(true);

                // In MC mode the bill is read again from the cache. If it is null, nothing opens.
                // A bill that is already locked only produces a warning; it is still locked
                // locally, written back to the cache, locked on the server asynchronously, and
                // reported to the sections screen.
                if (isMC()) {
                    Bill newbill = AppCache.BillHandler.getBill(action.getInt("bill_id"));
                    if (newbill == null) {
                        App.log("Bill is null" + action);
                        return;
                    }
                    if (newbill.isLocked()){
                        Toast.makeText(this, R.string.error_this_bill_is_currently_in_use, Toast.LENGTH_LONG).show();
                    }
                    newbill.lock();
                    AppCache.BillHandler.update(newbill);

                    MCApiCalls.lockBillAsync(newbill.getBillID());

                    if (mRightPaneFragment instanceof SectionFragment) {
                        ((SectionFragment) mRightPaneFragment).setCurrentlyLockedBillId(newbill.getBillID());
                    }
                }

                break;
            }
            // Opens the analysis screen on top of the current one.
            case 3:
                setClickButton();
                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new AnalysisFragment();
                break;
            // Adds the note carried by the action only when the notes screen is shown. It always
            // returns without navigating.
            case 4:
                if (mRightPaneFragment instanceof NotesFragment) {
                    ((NotesFragment) mRightPaneFragment).addNote(action);
                }
                setClickButton();
                return;
            // Opens orders with the search bar; it is ignored in edit-UI mode. The current pane's
            // actual bill id is added to the action as bill_id, so OrdersFragment receives it
            // through the arguments set at the tail.
            case 5:
                if(editUI) {
                    return;
                }
                setRightPanelTextLoading();
                setClickButton();
                showSearchBar();
                if (isGastro()) {
                    showSearchButton();

                }
                PexesoBaseFragment pex = (PexesoBaseFragment) mRightPaneFragment;
                action.addToBundle("bill_id", pex.getActualBillId());
                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new OrdersFragment();
                break;

            // Add-item action. It is ignored in edit-UI mode and for a bill that storage reports
            // as locked, using the current ID_bill. In personal and shop mode the default bill
            // becomes the actual bill when none is set.
            case 6: {
                if (editUI) {
                    return;
                }
                Bill b = AppStorage.BillHandler.getBill(ID_bill);
                if (b != null && b.isLocked()){
                    Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                    return;
                }
                makeSound();
                setClickButton();
                if (isPersonal() ||isShop())  {
                    if (PexesoBaseFragment.getmActualBill()==null ){

                        PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getDefaultBill());

                    }
                }

                // A missing or non-positive item_id is derived from the button. The describing
                // property id is used, or the favourite when that id is -1. For example, item_id
                // 0, describing id -1 and favourite 12 give item_id 12.
                if (action.getInt("item_id")<=0){

                    int newId = button.getStyle().getDescribingPropertyId();
                    if (newId==-1){
                        newId = button.getStyle().getFavourite();
                    }
                    action.addToBundle("item_id", newId);
                }

                // Only the orders screen adds the item. On any other pane the action ends without
                // effect.
                if (mRightPaneFragment instanceof OrdersFragment) {
                    ((OrdersFragment) mRightPaneFragment).addBillItem(action);
                }
                return;
            }
            // Opens the next-functions screen. While either transfer flag is set the action is
            // ignored. The section labels are hidden so they do not show over the new screen.
            case 7: {
                HideSearchBar();
                getLeftPaneFragment();
                if(LeftPaneFragment.sIsInTransferMode) return;

                getLeftPaneFragment();
                if(LeftPaneFragment.sIsInJACTransferMode) return;

                setMat(R.string.loading);
                setClickButton();

                if (LeftPaneFragment.sIsInTransferMode) return;
                if (LeftPaneFragment.sIsInJACTransferMode) return;

                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new NextFunctionsFragment();
                inSettings = true;

                mTxtSection2.setVisibility(View.INVISIBLE);
                mTxtSection.setVisibility(View.INVISIBLE);
            }
            break;
            // New-bill action. It blocks further bill taps and is ignored in transfer mode. An
            // action carrying button_id_in_edit edits an existing bill, which receives the action
            // bundle at the tail; otherwise NewBillFragment gets the bundle explicitly here.
            case 8: {
                canClick = false;
                getLeftPaneFragment();
                if(LeftPaneFragment.sIsInTransferMode) return;

                getLeftPaneFragment();
                if(LeftPaneFragment.sIsInJACTransferMode) return;

                setMat(R.string.loading);
                setClickButton();

                if (LeftPaneFragment.sIsInTransferMode) return;
                if (LeftPaneFragment.sIsInJACTransferMode) return;

                if (action.getBundle().containsKey("button_id_in_edit")) {
                    mBillChange = true;
                    mTypeChangeFragment=changeFragmentEnum.ADD;
                    fragment = new EditBillFragment();
                    break;
                }
                App.log("newBillFragment");
                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new NewBillFragment();
                fragment.setArguments(action.getBundle());
            }
            break;
            // When sections are shown and the action carries button_id_in_edit, this leaves the
            // switch with EditBillFragment, as type 8 does. Otherwise it continues into edit mode
            // and prepares EditGroupFragment, unless a dialog is visible.
            case 9: {
                if (mRightPaneFragment instanceof SectionFragment) {
                    canClick = false;
                    getLeftPaneFragment();
                    if(LeftPaneFragment.sIsInTransferMode) return;

                    getLeftPaneFragment();
                    if(LeftPaneFragment.sIsInJACTransferMode) return;

                    setMat(R.string.loading);
                    setClickButton();

                    if (LeftPaneFragment.sIsInTransferMode) return;
                    if (LeftPaneFragment.sIsInJACTransferMode) return;

                    if (action.getBundle().containsKey("button_id_in_edit")) {
                        mBillChange = true;
                        mTypeChangeFragment=changeFragmentEnum.ADD;
                        fragment = new EditBillFragment();
                        break;
                    }
                    App.log("newBillFragment");
                    mTypeChangeFragment=changeFragmentEnum.ADD;
                    fragment = new NewBillFragment();
                    fragment.setArguments(action.getBundle());
                }
                setEdit(true);
                HideSearchBar();
                setRightPanelTextLoading();
                setClickButton();
                if (isDialogVisible()) return;
                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new EditGroupFragment();
            }
            break;
            case 10:
                return;
            // Only hides the current dialog.
            case 11:
                hideDialog();
                return;
            // Delete action for edit mode. It leaves edit-UI mode and lets the right pane decide:
            // orders remove the button given by id_of_button (default -1), bill editing removes
            // the bill, and notes clear their view.
            case 12:
                canClick = true;
                editUI = false;
                setClickButton();
                if (mRightPaneFragment instanceof OrdersFragment) {
                    int undoPosition = action.getInt("id_of_button", -1);
                    ((OrdersFragment) mRightPaneFragment).removeButton(undoPosition);
                } else if (mRightPaneFragment instanceof EditBillFragment) {
                    ((EditBillFragment) mRightPaneFragment).removeBill();
                } else if (mRightPaneFragment instanceof NotesFragment) {
                    ((NotesFragment) mRightPaneFragment).clearNotesView();
                }
                hideDialog();
                return;
            // Opens the price-list item editor in edit mode on top of the current screen.
            case 15:{
                setEdit(true);
                HideSearchBar();
                setRightPanelTextLoading();
                setClickButton();
                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new EditPriceListItemFragment();
            }
            break;
            // Logout. It is ignored in transfer mode. It clears the first-launch flag, the left
            // pane's current bill and the cached bill items, and sets cancelButtonClicked so that
            // only keyboard, home and help actions run until it is cleared.
            case 17: {
                getLeftPaneFragment();
                if(LeftPaneFragment.sIsInTransferMode) return;

                getLeftPaneFragment();
                if(LeftPaneFragment.sIsInJACTransferMode) return;

                LoginFragment.firstLaunch = false;
                getLeftPaneFragment().cleanCurrent();
                AppCache.BillItemHandler.delete();
                cancelButtonClicked=true;
                ToastManager.cancelAllToast();

                progressDialog();

                fragment = new LoginFragment();
                mRightPaneFragment = fragment ;
                // The logged user is cleared before the login screen is attached, and
                // mRightPaneFragment already points at that screen.
                PrefUtils.setLoggedUser(null);

                clearAddFragment(fragment);

                return;
            }
            // Opens settings. In MC mode from the login screen the cache state is requested first.
            // setting_stats 1 opens the stats page and 2 switches to the price-list activity,
            // which drops the from_login_fragment extra. 3 opens storage only when
            // PrefUtils.getStorage() allows it; otherwise it shows the paid-version toast and
            // returns.
            case 18: {
                if (isMC() && mRightPaneFragment instanceof LoginFragment) {
                    CacheCallbacks.getActualCacheState();
                }
                Intent intent = new Intent(this, SettingsOldActivity.class);
                if (action.containsKey("from_login_fragment")) {
                    intent.putExtra("from_login_fragment", 1);
                }
                if (action.containsKey("setting_stats")) {
                    switch (action.getBundle().getInt("setting_stats")) {
                        // ":android:show_fragment" is the extra that Android's PreferenceActivity
                        // reads to open a given preference fragment directly.
                        case 1:{
                            intent.putExtra(":android:show_fragment", StatsPreferenceFragment.class.getName());
                        } break;
                        case 2:{
                            intent = new Intent(this, SettingsPriceListActivity.class);
                        }break;
                        case 3:{
                            if (!PrefUtils.getStorage() ) {
                                Toast.makeText(context, R.string.need_paid_version, Toast.LENGTH_LONG).show();
                                return;
                            } else{
                                intent.putExtra(":android:show_fragment", StorageLocalFragment.class.getName());
                            }
                        }break;
                    }
                }
                startActivity(intent);
                return;
            }
            // Shows the action's toast text, or an empty toast when the action carries none.
            case 19:
                Toast.makeText(this, action.getString("toast", ""), Toast.LENGTH_SHORT).show();
                return;
            // Notes open only from the orders screen.
            case 21:{
                setClickButton();
                if (mRightPaneFragment instanceof OrdersFragment) {
                    fragment = new NotesFragment();
                    mTypeChangeFragment=changeFragmentEnum.ADD;
                }
                break;
            }
            // Keyboard key. It goes to the right pane when that pane listens for keys, with -1
            // when the action carries no key. Otherwise the fragment list is searched for a
            // visible LoginFragment, which becomes the right pane and receives the key. This is
            // how keys reach the login screen after a logout.
            case 22:
                setClickButton();
                if (mRightPaneFragment instanceof KeyboardButtonListener) {
                    ((KeyboardButtonListener) mRightPaneFragment).onKeyboardClicked(action.getInt("key", -1));
                } else {
                    List<Fragment> fr = getSupportFragmentManager().getFragments();
                    if (fr != null) {
                        for (Fragment fs : fr) {
                            if (fs instanceof LoginFragment) {
                                if (fs.isVisible()) {
                                    mRightPaneFragment = (PexesoBaseFragment) fs;
                                    if (mRightPaneFragment instanceof KeyboardButtonListener) {
                                        ((KeyboardButtonListener) mRightPaneFragment).onKeyboardClicked(action.getInt("key", -1));
                                    }
                                    return;
                                }

                            }
                        }
                    }
                }
                return;
            // Payment-method buttons. The action's own type is stored as pay_method, and type 28
            // later maps it through PaymentMethod.recognize. The left pane's split mode is stored
            // as is_payed_virtual. Type 24 also resolves the payment record before the confirm
            // screen opens.
            case 23:
            case 24:
            case 30:
            {
                setMat(R.string.loading);
                setClickButton();
                action.addToBundle("is_payed_virtual", getLeftPaneFragment().isSplitMode());

                action.addToBundle("pay_method", action.getType());
                if (action.getType()==24){
                    PayFragment.solvePaymentRecord(true);
                }

                mTypeChangeFragment=changeFragmentEnum.ADD;
                fragment = new ConfirmPayFragment();
                break;
            }
            // Switches the left pane into split view and then falls through to redraw the pay
            // screen's price. The airport preference disables both this and type 26.
            case 25:
                if (PrefUtils.isAirport()) {
                    return;
                }
                setClickButton();
                mLeftPaneFragment.setSplitView();
                // falls through to the price redraw
            case 26: {
                if (PrefUtils.isAirport()) return;
                setClickButton();
                if (mRightPaneFragment instanceof PayFragment) {
                    ((PayFragment) mRightPaneFragment).redrawWithNewPrice();
                }
                return;
            }
            // Confirm action. The right pane decides what happens, and the checks run in this
            // order: leaving a transfer, edit screens, raster chooser, bill-item actions, notes,
            // new bill, and orders in return mode. Every other pane confirms the pending items and
            // returns to the main screen of the app type.
            case 27:
            {
                canClick = true;
                setClickButton();
                HideSearchBar();
                // Leaving a transfer resets both flags, refreshes the cache through changeneCache
                // and shows sections.
                if (mRightPaneFragment instanceof TransferToBillFragment) {
                    LeftPaneFragment.sIsInTransferMode = false;
                    LeftPaneFragment.sIsInJACTransferMode = false;
                    changeneCache();
                    setMat(R.string.loading);
                    clearAddFragment(new SectionFragment());
                    return;
                }
                editUI = false;
                // Both edit screens bring the left pane back before the edit is saved below.
                if(mRightPaneFragment instanceof EditPriceListItemFragment || mRightPaneFragment instanceof EditGroupFragment) {
                    getLeftPaneFragment().setVisible(true);
                    editUI = false;
                }
                // The edit is saved through editButton, then the user is returned to sections in
                // gastro, with the left pane hidden, or to orders otherwise.
                if(mRightPaneFragment instanceof EditUIComponents){
                    ((EditUIComponents) mRightPaneFragment).editButton(action);

                    if (mBillChange){
                        setMat(R.string.loading);
                        mBillChange = false;
                    }



                    if (isGastro()) {
                        getLeftPaneFragment().setVisible(false);
                        clearAddFragment(new SectionFragment());
                    } else {
                        clearAddFragment(new OrdersFragment());
                    }

                    return;
                }
                else if (mRightPaneFragment instanceof  RasterChooserFragment)
                {
                    onBackPressed();
                    return;
                }
                else if (mRightPaneFragment instanceof BillItemActionsFragment) {
                    // The left pane resolves the action into a bill id. Outside gastro any result
                    // other than -3 becomes the actual bill; a result of -3 leaves it unchanged.
                    int butonisd = getLeftPaneFragment().resolveAction(action);
                    if (butonisd!=-3 && !PrefUtils.isGastro()) {
                        PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getBill(butonisd));
                    }
                    onBackPressed();
                    return;
                } else if (mRightPaneFragment instanceof NotesFragment) {
                    // A non-empty note is attached to the selected bill item before the notes
                    // screen is popped; an empty note is dropped.
                    String note = ((NotesFragment) mRightPaneFragment).getNote();
                    int selectedButton = ((NotesFragment) mRightPaneFragment).getBillItemId();
                    if (!TextUtils.isEmpty(note)) {
                        getLeftPaneFragment().addNote(note, selectedButton);
                    }
                    onBackPressed();
                    return;
                } else if (mRightPaneFragment instanceof NewBillFragment) {


                    // Two checks guard a new bill: when nameEmpty() returns false the empty-name
                    // error is shown, and when nameAllowed() returns false the duplicate-name
                    // error is shown. Either one stops the creation.
                    if (!((NewBillFragment) mRightPaneFragment).nameEmpty()) {
                        Toast.makeText(this, R.string.error_bill_name_is_empty, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!((NewBillFragment) mRightPaneFragment).nameAllowed()) {
                        Toast.makeText(this, R.string.error_bill_this_with_name_already_exists, Toast.LENGTH_LONG).show();
                        return;
                    }


                    setMat(R.string.loading);
                    mAddOrChangeTable = true;
                    // The bill's number comes from the top-bar text field; its permanence flag and
                    // section come from NewBillFragment's static state. These values are taken
                    // before the field is hidden and the screen popped.
                    action.addToBundle("number_of_bill", getTopBarEditText().getText().toString());
                    action.addToBundle("temp_account", NewBillFragment.isNewBillIsPermanent());
                    action.addToBundle("section_id", NewBillFragment.getCurrentSectionId());

                    getTopBarEditText().setVisibility(View.GONE);

                    // The new-bill screen is popped first and the bill button is created
                    // afterwards. mAddOrChangeTable, set just above, makes the next single-entry
                    // back action reopen sections.
                    onBackPressed();

                    // The newCache preference chooses which static BillFragment routine creates
                    // the bill button from the prepared action.
                    if (PrefUtils.newCache()) {
                        new BillFragment();
                        BillFragment.addNewBillButtonStatNew(action);
                    } else {
                        new BillFragment();
                        BillFragment.addNewBillButtonStat(action);
                    }
                    return;
                } else if (mRightPaneFragment instanceof OrdersFragment && PrefUtils.getItemsReturnActive()){
                    // Return mode asks before leaving. "Yes" ends return mode, confirms the items,
                    // selects order printing, and then logs out (gastro with logout-after-confirm)
                    // or navigates: sections via showClearFragment in MC, sections via CLEARADD in
                    // gastro, orders otherwise. The other button only closes the dialog.
                    new com.afollestad.materialdialogs.MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                            .title(R.string.return_dialog)
                            .content(R.string.want_leave_talble)
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.finnish_return)
                            .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    PrefUtils.setItemsReturnActive(false);
                                    ToastManager.cancelAllToast();
                                    try {
                                        getLeftPaneFragment().confirmItems();

                                    } catch (Exception e) {
                                        mLeftPaneFragment.confirmItems();
                                    }

                                    hideDialog();
                                    PrefUtils.setPrintType(TypePrint.ORDERS);

                                    if (PrefUtils.isLogoutAfterConfirm() && isGastro()) {
                                        setMat(R.string.logout);
                                        PexesoBaseFragment fragment = new LoginFragment();
                                        fragment.setArguments(action.getBundle());
                                        mRightPaneFragment = fragment;

                                        clearAddFragment(fragment);
                                        PrefUtils.logout();
                                        return;
                                    }

                                    if(isMC()) {

                                        getLeftPaneFragment().setVisible(false);
                                        showClearFragment(getSectionsFragment());

                                    }else if(isGastro()){
                                        setMat(R.string.loading);
                                        getLeftPaneFragment().setVisible(false);
                                        mTypeChangeFragment = changeFragmentEnum.CLEARADD;
                                        clearAddFragment(getSectionsFragment());
                                    }
                                    else {
                                        setMat(R.string.loading);
                                        clearAddFragment(new OrdersFragment());

                                    }
                                    HideSearchBar();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }

                                @Override
                                public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            })
                            .show();

                    return;
                }
                // Normal confirm. Items are committed, with a fallback to the mLeftPaneFragment
                // reference when getLeftPaneFragment() throws. Then the dialog is hidden and the
                // print type is set to orders before leaving the screen.
                try {
                    getLeftPaneFragment().confirmItems();

                } catch (Exception e) {
                    mLeftPaneFragment.confirmItems();
                }

                hideDialog();
                PrefUtils.setPrintType(TypePrint.ORDERS);


                // In gastro with logout-after-confirm, the user is logged out and the login screen
                // replaces everything. Otherwise gastro returns to sections with the left pane
                // hidden, and shop and personal reload orders.
                if (PrefUtils.isLogoutAfterConfirm() && isGastro() ) {
                    setMat(R.string.logout);
                    fragment = new LoginFragment();
                    fragment.setArguments(action.getBundle());
                    mRightPaneFragment = fragment;


                    PrefUtils.logout();
                    clearAddFragment(fragment);
                    return;
                }



                if(isGastro()) {
                    setMat(R.string.loading);
                    getLeftPaneFragment().setVisible(false);
                    mTypeChangeFragment = changeFragmentEnum.CLEARADD;
                    clearAddFragment(getSectionsFragment());
                }
                else {
                    setMat(R.string.loading);
                    clearAddFragment(new OrdersFragment());

                }
                HideSearchBar();
                return;
            }
            // Final payment. The current paid price is copied into mPaidPrice2 before anything
            // else, and a bill locked in storage is refused with a toast.
            case 28: {
                Log.d("MPPP", PayFragment.mPaidPrice);
                PayFragment.mPaidPrice2 = PayFragment.mPaidPrice;
                billId = action.getInt("bill_id");
                Bill billToPay = AppStorage.BillHandler.getBill(billId);
                 if(billToPay != null && billToPay.isLocked()){
                    Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                    return;
                }

                // With a customer display enabled, the display type is resolved and its welcome
                // screen shown.
                if (PrefUtils.isCustumDisplay()){

                    CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils().resolveType();
                    customerDispleyUtils.showWelcome();
                }

                setClickButton();

                PayFragment.setsOtherCurrencyHistoryForPrint();
                // For cash, a progress dialog appears when EET is both in use and included, and
                // the payment record is resolved. Cash is neither card nor ticket, so it then
                // continues into the final else branch and is paid through BillingUtils.pay as
                // well.
                if (BillItem.PaymentMethod.CASH.equals(BillItem.PaymentMethod.recognize(action.getInt("pay_method")))) {

                    if(PrefUtils.isEetUse() && PrefUtils.isEETInclude()){
                        makeProgress2();
                    }
                    PayFragment.solvePaymentRecord(false);

                }
                // Card with a terminal: the sum of the virtual bill (when paying a split) or of
                // the actual bill goes to handlePayment, less what was already paid with meal
                // tickets. For example, a 250 bill with 100 in tickets sends 150. billidPayment
                // records which bill the sum belongs to.
                if (BillItem.PaymentMethod.CARD.equals(BillItem.PaymentMethod.recognize(action.getInt("pay_method"))) && PrefUtils.isTerminalUsed()) {
                    billIdPayments = PexesoBaseFragment.getmActualBill().getBillID();
                    BigDecimal sum;
                    if(action.getBoolean("is_payed_virtual")){
                        // split
                        int virtualBillId = action.getInt("virtual_bill_id");
                        sum = BillingUtils.sumOfBill(virtualBillId);
                        billidPayment =virtualBillId;
                    }else {
                        sum = BillingUtils.sumOfBill(billIdPayments);
                        billidPayment = billIdPayments;
                    }


                    if(PrefUtils.isEetUse() && PrefUtils.isEETInclude()){
                        makeProgress2();
                    }

                    sum = sum.subtract(LeftPaneFragment.getPaidWithTickets());
                    handlePayment(sum);
                }
                else if(BillItem.PaymentMethod.TICKET.equals(BillItem.PaymentMethod.recognize(action.getInt("pay_method")))){
                // Meal tickets open their own dialog instead of paying here.
                ShowMealTicketsDialog();
                }
                else {
                // Every other method, cash included, is paid through BillingUtils. Outside MC the
                // store dialog may follow; in MC the sections screen is restored with CLEARADD.
                // finishPayment runs only when bills are not being printed.
                BillingUtils.pay(action, sInstance);
                if (!isMC()) {
                    showGooglePlayDialogIfNecessary();
                }
                if(isMC()){
                    mTypeChangeFragment=changeFragmentEnum.CLEARADD;
                    fragment=getSectionsFragment();
                    showClearFragment(fragment);

                }
                    if(!PrefUtils
                        .printingBills()){
                    finishPayment();}
                }
                return;
            }
            // With at least one customer selected and the name list present, this creates a bill
            // for the last selected customer: its name at the same index becomes the bill number,
            // in the first section, which must exist. Without a selection it falls through to the
            // payment screen of type 29.
            case 60:
                if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.zakaznik_name != null) {
                    // The left pane is shown both directly and through a runnable posted to the UI
                    // thread.
                    getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLeftPaneFragment().setVisible(true);
                        }
                    });
                    getLeftPaneFragment().setVisible(true);
                    mAddOrChangeTable = true;
                    idCustomer = IntentUtils.idzakaznik.get(IntentUtils.idzakaznik.size() - 1).intValue();
                    action.addToBundle("number_of_bill", IntentUtils.zakaznik_name.get(IntentUtils.idzakaznik.size() - 1));
                    action.addToBundle("temp_account", false);
                    List<Section> all = AppCache.SectionHandler.getAll();
                    action.addToBundle("section_id", all.get(0).getId());
                    BillFragment.addNewBillButtonStatNew(action);
                    return;
                }
                // without a selected customer it opens the payment screen
            case 29: {
                // Opens the payment screen and switches printing to bills. From sections or orders
                // it uses ADD; from any other pane it keeps the previous change mode.
                setRightPanelTextLoading();
                PrefUtils.setPrintType(TypePrint.BILL);
                setClickButton();

                HideSearchBar();
                if(mRightPaneFragment instanceof SectionFragment || mRightPaneFragment instanceof OrdersFragment){

                    mTypeChangeFragment=changeFragmentEnum.ADD;
                }
                fragment = new PayFragment();
            }
                break;
            // Starts entering a discount on the pay screen. It is ignored in split mode or on any
            // other screen. In item-discount mode the selected discount is reset to 0 and the
            // discount field asks for focus; in whole-bill mode the left pane applies the discount
            // to the whole bill.
            case 31:{
                if (getLeftPaneFragment().isSplitMode()){
                    return;
                }
                setClickButton();

                if (!(mRightPaneFragment instanceof PayFragment)){
                    return;
                }
                if(((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()){
                    ((PayFragment) getRightPaneFragment()).setSelectedDiscount(0);
                    ((PayFragment) getRightPaneFragment()).requestFocusDiscount  =  true;
                    getLeftPaneFragment().setDiscountItem(true);
                }else if(((PayFragment) getRightPaneFragment()).getDiscountButtonActive()){
                    mLeftPaneFragment.discountForWholeBill();
                }
                return;
            }
            // Toggles item-discount mode on the pay screen and then recalculates and redraws the
            // price. It is ignored in split mode.
            case 32:{
                if (getLeftPaneFragment().isSplitMode()){
                    return;
                }
                setClickButton();

                if (mRightPaneFragment instanceof PayFragment) {
                    if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()) {
                        ((PayFragment) getRightPaneFragment()).setDiscountItemButtonActive(false);
                        new PayFragment().setCorrectBillPrice();


                    } else {
                        ((PayFragment) getRightPaneFragment()).setDiscountItemButtonActive(true);
                        new PayFragment().setCorrectBillPrice();
                    }
                    ((PayFragment) getRightPaneFragment()).setCorrectBillPrice();
                    ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();
                }
                return;
            }
            // Sends the user to the home screen through a MAIN/HOME intent, which leaves the app
            // running in the background.
            case 33: {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                return;
            }
            // Opens the bill-item actions screen, unless that screen or the pay screen is already
            // shown.
            case 34: {
                setClickButton();
                if (!(mRightPaneFragment instanceof BillItemActionsFragment) && !(mRightPaneFragment instanceof PayFragment)) {
                    mTypeChangeFragment=changeFragmentEnum.ADD;
                    fragment = new BillItemActionsFragment();
                }
                break;
            }
            case 35:{
                setClickButton();
                // In reservation mode the tapped table becomes the target. For a permanent bill
                // with active reservations, the first one that isHourAround matches triggers the
                // already-booked dialog; with no match, or with a null list, the reservation is
                // made directly.
                if (reservation) {
                    int billid = action.getInt("bill_id_to_transfer");
                    ID_bill = billid;
                    Bill b = AppCache.BillHandler.getBill(billid);
                    if (b.isPermanent()){
                        List<Reservation> reservations = AppStorage.ReservationHandler.getReservationByBillIdActive(billid);
                        if (reservations == null) {
                            makeReservation(button);
                            return;
                        } else {
                            if (!reservations.isEmpty()) {
                                Reservation yesReservation = null;
                                for (Reservation reservation : reservations) {
                                    if (isHourAround(reservation.getTime())){
                                        yesReservation = reservation;
                                        break;
                                    }
                                }
                                if (yesReservation != null){
                                    String time = "";
                                    // The stored time is split on colons and parts 3 and 4 are
                                    // joined for display, so a stored time needs at least five
                                    // colon-separated fields. For example, parts 3 and 4 of 18 and
                                    // 30 show as 18:30.
                                    String[] timeSplitted  = yesReservation.getTime().split(":");
                                    time += timeSplitted[3] + ":" + timeSplitted[4];

                                    String dialogText =App.getStr(R.string.less_than_hour_par1)+
                                            " " +time
                                            + " " +App.getStr(R.string.less_than_hour_par2);
                                    // "OK" books anyway. "Cancel" ends reservation mode and
                                    // returns to sections. The other-table button has no handler
                                    // here, so the dialog closes with reservation mode still on
                                    // and the user can tap another table.
                                    new MaterialDialog.Builder(this)
                                            .title(R.string.already_booked)
                                            .content(dialogText)
                                            .positiveText(R.string.ok)
                                            .neutralText(R.string.other_table)
                                            .negativeText(R.string.cancel)
                                            .backgroundColor(App.getColors(R.color.bg_global))
                                            .titleColor(App.getColors(R.color.white))
                                            .contentColor(App.getColors(R.color.white))
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {

                                                    makeReservation(button);

                                                    super.onPositive(dialog);
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    reservation = false;

                                                    LeftPaneFragment.sIsInTransferMode = false;
                                                    LeftPaneFragment.sIsInJACTransferMode = false;

                                                    clearAddFragment(new SectionFragment());
                                                }
                                            })
                                            .show();

                                    return;
                                }else {
                                    makeReservation(button);
                                    return;
                                }
                            }
                        }

                        makeReservation(button);
                        return;


                    }else {

                        // Non-permanent bills cannot be reserved. "OK" keeps reservation mode and
                        // sets transfer mode so that sections show tables for picking; "Cancel"
                        // ends both modes.
                        new MaterialDialog.Builder(this)
                                .title(R.string.reservetion_not_pernament_title)
                                .content(R.string.reservetion_not_pernament)
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        reservation = true;

                                        LeftPaneFragment.sIsInTransferMode = true;
                                        LeftPaneFragment.sIsInJACTransferMode = false;
                                        clearAddFragment(new SectionFragment());
                                        super.onPositive(dialog);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        reservation = false;
                                        LeftPaneFragment.sIsInTransferMode = false;
                                        LeftPaneFragment.sIsInJACTransferMode = false;
                                        clearAddFragment(new SectionFragment());
                                    }
                                })
                                .show();



                        return;
                    }
                }

                // A JAC transfer clears both flags and moves the JAC table from the bill in
                // ID_bill to the target, when both exist in storage. It then returns to sections
                // and still forwards the transfer to TransferToBillFragment if that pane is shown.
                if(LeftPaneFragment.sIsInJACTransferMode){
                    LeftPaneFragment.sIsInJACTransferMode = false;
                    LeftPaneFragment.sIsInTransferMode = false;

                    int transferToId = action.getInt("bill_id_to_transfer");
                    Bill b = AppStorage.BillHandler.getBill(transferToId);
                    Bill bc = AppStorage.BillHandler.getBill(ID_bill);
                    if (bc != null && b != null) {
                        changeJacTable(bc,b);
                    }
                    clearAddFragment(new SectionFragment());

                    HideSearchBar();
                    setClickButton();
                    if (mRightPaneFragment instanceof TransferToBillFragment){
                        ((TransferToBillFragment) mRightPaneFragment).transferBillItem(action);
                    }
                    return;


                }

                // For an ordinary transfer the target is recorded first. Transferring to the bill
                // already open in the right pane is refused with a toast.
                setBillIdTo(action.getInt("bill_id_to_transfer"));



                    if (action.getInt("bill_id_to_transfer") == getRightPaneFragment().getActualBillId()) {
                        Toast.makeText(this, R.string.error_cannot_transfer_to_same_bill, Toast.LENGTH_LONG).show();
                        return;
                    }


                mRelativeLayoutRightPanel.setBackgroundColor(App.getColors(R.color.bg_global));
                mTypeChangeFragment=changeFragmentEnum.ADD;
                // The transfer screen receives the current pane's actual bill as bill_id,
                // alongside bill_id_to_transfer from the button.
                fragment = new TransferToBillFragment();

                action.addToBundle("bill_id", getRightPaneFragment().getActualBillId());
                break;
            }
            // Types 36, 37, 38 and 71 only forward to the transfer screen: transfer back, whole
            // bill, single item, and single item back.
            case 36:{
                setClickButton();
                if (mRightPaneFragment instanceof TransferToBillFragment ){
                    ((TransferToBillFragment)mRightPaneFragment).transferBack();
                }
                return;
            }
            case 37:
                setClickButton();

                if (mRightPaneFragment instanceof TransferToBillFragment){
                    ((TransferToBillFragment) mRightPaneFragment).transferWholeBill();
                    HideSearchBar();
                }
                return;
            case 38:
                HideSearchBar();
                setClickButton();
                if (mRightPaneFragment instanceof TransferToBillFragment){
                    ((TransferToBillFragment) mRightPaneFragment).transferBillItem(action);
                }
                return;
            // Marks the bill being created as permanent, only on the new-bill screen.
            case 39:
                setClickButton();
                if (mRightPaneFragment instanceof NewBillFragment) {
                    ((NewBillFragment) mRightPaneFragment).setPermanent();
                }
                return;
            // End of shift. A logged-in user needs permission 4; with no logged user the check
            // passes. Stats are moved first, then the fiscal report, the optional background
            // backup and the storage check run before the shift is closed.
            case 40:{

                User loggedUser = PrefUtils.getLoggedUser();
                if(loggedUser!=null && !loggedUser.getPerm(4)){
                    Toast.makeText(App.getContext(), R.string.dont_have_perm_for_this,Toast.LENGTH_SHORT).show();
                    return;
                }


                    AppStorage.BillItemOldHandler.moveStats();

                    setClickButton();

                    if (PrefUtils.isFiskal()){
                        switch (PrefUtils.getFiskalType()){
                            // Only this one fiscal type prints a 'Z' report over Bluetooth; other
                            // types print nothing here.
                            case "BOWA":
                                BluetoothPrinterService b = new BluetoothPrinterService();
                                b.printReport('Z');
                                break;
                            default:
                                break;

                        }
                    }
                if(PrefUtils.getBackUpShiftEnd()){
                    export export = new export();
                    export.start();
                }

                checkStorage();


                // With unfinished reservations the user is asked first. Only the negative answer
                // ends the shift; the positive button has no handler, so the shift stays open.
                if(isNotEveryReservationDoneTillNow()){
                    new MaterialDialog.Builder(context)
                            .title(R.string.you_have_some_reservation)
                            .content(R.string.you_have_some_reservation_content)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    endShift();
                                }
                            })
                            .show();
                }
                else {
                    endShift();

                }
                return;
            }
            // The from-settings flag is stored before the install activity starts so that the
            // activity can see it.
            case 41:
                setClickButton();
                PrefUtils.setFromSettings(true);
                Intent installIntent = new Intent(this,InstallActivity.class);
                startActivity(installIntent);
                return;
            case 42:
                setClickButton();
                if (mRightPaneFragment instanceof NewBillFragment) {
                    ((NewBillFragment) mRightPaneFragment).setBillSectionId(action);

                }
                return;
            // Sets the half-serving price through the left pane; the action is passed on
            // unchanged.
            case 43:{
                setClickButton();
                getLeftPaneFragment().setHalfServingPrice(action);
                return;
            }
            case 44:
                setClickButton();
                if (mRightPaneFragment instanceof NewBillFragment) {
                    ((NewBillFragment) mRightPaneFragment).openKeyBoard();
                }
                return;
            case 45:
                setClickButton();
                startActivity(new Intent(this,TransactionsActivity.class));
                return;
            case 46:
                setClickButton();
                startActivity(new Intent(this,AnalysisActivity.class));
                return;
            // Types 47, 48 and 49 pass the chosen size, colour or image to an edit-UI screen;
            // other panes ignore them.
            case 47:
                setClickButton();
                if (mRightPaneFragment instanceof EditUIComponents) {
                    ((EditUIComponents) mRightPaneFragment).setSelectedSize(action);
                }
                return;
            case 48: {
                setClickButton();
                if (mRightPaneFragment instanceof EditUIComponents) {
                    ((EditUIComponents) mRightPaneFragment).setSelectedColor(action);

                }
                return;
            }
            case 49:
                setClickButton();
                if (mRightPaneFragment instanceof EditUIComponents) {
                    ((EditUIComponents) mRightPaneFragment).setImage(action);
                }
                return;
            case 50:
                setClickButton();
                PrintedBillsDialog.newInstance().show(getSupportFragmentManager(), PrintedBillsDialog.TAG);
                return;
            case 51:
                setClickButton();
                PrintedOrdersDialog.newInstance().show(getSupportFragmentManager(), PrintedOrdersDialog.TAG);
                return;
            case 52:
                setClickButton();
                startActivity(new Intent(this,AnalysisRevenuesActivity.class));
                return;
            // Applies a VAT selection to the whole bill; it is ignored in split mode.
            case 53: {
                if (getLeftPaneFragment().isSplitMode()) {
                    return;
                }               setClickButton();
                mLeftPaneFragment.selectVATForWholeBill();
                return;
            }
            // Applies a chosen discount value on the pay screen; it is ignored in split mode. In
            // item mode it becomes the selected discount and the price is recalculated. In
            // whole-bill mode every item gets it as a BigDecimal, so discount_value 10 gives each
            // item 10. The final redraw is posted to the UI thread.
            case 54:{
                if (getLeftPaneFragment().isSplitMode()){
                    return;
                }
                setClickButton();
                if (mRightPaneFragment instanceof PayFragment){
                    int discountValueInInt = action.getInt("discount_value");

                    if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()){
                        getLeftPaneFragment().setDiscountItem(true);
                        ((PayFragment) getRightPaneFragment()).setSelectedDiscount(discountValueInInt);
                        ((PayFragment) getRightPaneFragment()).requestFocusDiscount  =  false;
                        ((PayFragment) getRightPaneFragment()).setCorrectBillPrice();
                        if (getRightPaneFragment() instanceof PayFragment) {
                            ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();
                        }
                    }
                    else if(((PayFragment) getRightPaneFragment()).getDiscountButtonActive()){
                        getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(discountValueInInt));
                        // A failure to refresh the left pane's list is ignored so the price is
                        // still recalculated.
                        try {
                            getLeftPaneFragment().getAdapter().notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                        ((PayFragment) getRightPaneFragment()).setCorrectBillPrice();

                    }
                    if (getRightPaneFragment() instanceof PayFragment) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();

                            }
                        });
                    }
                }
                return;
            }
            // Toggles whole-bill discount mode. Switching it off sets a zero discount on every
            // item and redraws at once; switching it on only recalculates, and the posted redraw
            // follows.
            case 55:{
                if (getLeftPaneFragment().isSplitMode()){
                    return;
                }
                setClickButton();
                if (mRightPaneFragment instanceof PayFragment) {
                    if (((PayFragment) getRightPaneFragment()).getDiscountButtonActive()) {
                        ((PayFragment) getRightPaneFragment()).setDiscountButtonActive(false);
                        getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(0));
                        if (getRightPaneFragment() instanceof PayFragment) {
                            ((PayFragment) getRightPaneFragment()).setCorrectBillPrice();
                            ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();
                        }
                    } else {
                        ((PayFragment) getRightPaneFragment()).setDiscountButtonActive(true);
                        new PayFragment().setCorrectBillPrice();
                    }
                    if (getRightPaneFragment() instanceof PayFragment) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();

                            }
                        });
                    }
                }
                return;
            }
            // Parks the open bill, only from the orders screen.
            case 56:
                setClickButton();
                if (getRunningInstance().getRightPaneFragment() instanceof OrdersFragment) {
                    ((OrdersFragment) getRunningInstance().getRightPaneFragment()).parkBill();
                }
                return;
            case 57:
                showSearchBar();
                getLeftPaneFragment().showSearchKeyboard();
                return;
            // Return mode toggle. In gastro, switching it on creates a bill named with the returns
            // string in the first section; type 2 turns return mode on again when that bill is
            // opened. In shop it toggles and reloads orders. Other app types do nothing.
            case 58:
                if (PrefUtils.getAppType() == AppType.GASTRO) {
                    if (PrefUtils.getItemsReturnActive()) {
                        PrefUtils.setItemsReturnActive(false);
                        return;
                    }
                    PrefUtils.setItemsReturnActive(true);
                    mAddOrChangeTable = true;
                    List<Section> all = AppCache.SectionHandler.getAll();
                    action.addToBundle("number_of_bill", App.getStr(R.string.returns));
                    action.addToBundle("temp_account", false);
                    action.addToBundle("section_id", all.get(0).getId());
                    getTopBarEditText().setVisibility(View.GONE);
                    onBackPressed();
                    new BillFragment();
                    BillFragment.addNewBillButtonStatNew(action);
                } else if (PrefUtils.getAppType() == AppType.SHOP) {
                    if (PrefUtils.getItemsReturnActive()) {
                        PrefUtils.setItemsReturnActive(false);
                    } else {
                        PrefUtils.setItemsReturnActive(true);
                    }
                    clearAddFragment(new OrdersFragment());
                }
                return;
            // Switches the help currency on. The right pane is cast to PayFragment without a
            // check, so this action expects the pay screen.
            case 59: {
                setClickButton();
                setHelpCurrency(true);
                ((PayFragment) getRightPaneFragment()).setHelpCurrenyButtonActive(true);
                Toast.makeText(App.getContext(), R.string.switch_to_help_currency_true, Toast.LENGTH_SHORT).show();
                return;
            }
            // Access to customers. With the unlimited module, or during the first two counted
            // visits, the main screen is restored and the customers activity opens. After that a
            // one-time trial dialog sets the limited flag; later visits open only while in trial,
            // otherwise a dialog leads to the premium settings.
            case 61:
                if (PrefUtils.getModulUnlimited()) {
                    if (isPersonal() || isShop()) {
                        mLeftPaneFragment.setVisible(true);
                    }
                    if (isGastro()) {
                        clearAddFragment(getSectionsFragment());
                    } else {
                        clearAddFragment(new OrdersFragment());
                    }
                    startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                } else if (PrefUtils.getNumberOfVisitsCustomers() >= 2) {
                    if (!PrefUtils.getLimitedCustomers()) {
                        new MaterialDialog.Builder(getRunningInstance())
                                .title(R.string.trial_version)
                                .content(R.string.customers_trial)
                                .positiveText(R.string.undersand)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (isPersonal() || isShop()) {
                                            mLeftPaneFragment.setVisible(true);
                                        }
                                        if (isGastro()) {
                                            clearAddFragment(getSectionsFragment());
                                        } else {
                                            clearAddFragment(new OrdersFragment());
                                        }
                                        PrefUtils.setLimitedCustomers();
                                        startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                                    }
                                })
                                .show();
                    } else if (PrefUtils.isCustomersInTrial()) {
                        if (isPersonal() || isShop()) {
                            mLeftPaneFragment.setVisible(true);
                        }
                        if (isGastro()) {
                            clearAddFragment(getSectionsFragment());
                        } else {
                            clearAddFragment(new OrdersFragment());
                        }
                        startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                    } else {
                        new MaterialDialog.Builder(getRunningInstance())
                                .title(R.string.trial_expirade)
                                .content(R.string.buy_or_cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent = new Intent(getRunningInstance(), SettingsOldActivity.class);
                                        intent.putExtra(":android:show_fragment", PremiumPreferenceFragment.class.getName());
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Each visit below the limit increments the counter. For example, with 0
                    // recorded visits this branch counts one and opens customers; once the count
                    // reaches 2, the trial rules above apply.
                    PrefUtils.setNumberOfVisitsCustomers();
                    if (isPersonal() || isShop()) {
                        mLeftPaneFragment.setVisible(true);
                    }
                    if (isGastro()) {
                        clearAddFragment(getSectionsFragment());
                    } else {
                        clearAddFragment(new OrdersFragment());
                    }
                    startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                }
                return;
            // Clears swipe and toggles the left panel's visibility.
            case 62:
                swipe = false;
                getLeftPaneFragment().visibleUnvisiblePanel();
                return;
            // Prints the margin for bill_id, hides the left pane and pops back.
            case 63:

                setClickButton();
                Printer.margin(action.getInt("bill_id"));


                mLeftPaneFragment.setVisible(false);
                onBackPressed();
                return;
            case 64: {
                startReservationWizzard();
                return;
            }
            // Loads customers from AddService. The list is flat, four strings per customer, so 8
            // strings give 2 entities. An incomplete last group throws, and the outer catch
            // silently ends the action. A non-empty result is cached and offered in the search
            // bar, and the long-click hint toast is shown.
            case 65:
                try {
                    listCustomers.getEntityList().clear();
                } catch (Exception e) {

                }
                try {
                    try {
                        // the customer service returns name, phone, id and card for each customer in a row
                        List<String> customers = AddService.getCustomers();
                        for (int i = 0; i < customers.size(); i += 4) {
                            CustomersEntity entity = new CustomersEntity();
                            entity.setName(customers.get(i));
                            entity.setPhone(customers.get(i + 1));
                            entity.setCustomersId(customers.get(i + 2));
                            entity.setKarta(customers.get(i + 3));
                            listCustomers.getEntityList().add(entity);
                        }
                    } catch (RemoteException e) {

                    }
                    if (listCustomers != null && !listCustomers.getEntityList().isEmpty()) {
                        AppCache.setCustomersEntities(listCustomers.getEntityList());
                        showSearchBarForCustomers(listCustomers.getEntityList());
                    }
                    ToastManager.addToast(getRunningInstance(), "", App.getStr(R.string.select_customer_hint),
                            R.drawable.long_click, 5, true);
                } catch (Exception e) {

                }
                return;
            // In gastro, types 66 and 84 create a correction bill named with the correct string in
            // the first section. Other app types do nothing.
            case 66:
            case 84:
                if (PrefUtils.getAppType() == AppType.GASTRO) {
                    mAddOrChangeTable = true;
                    List<Section> all = AppCache.SectionHandler.getAll();
                    action.addToBundle("number_of_bill", App.getStr(R.string.correct));
                    action.addToBundle("temp_account", false);
                    action.addToBundle("section_id", all.get(0).getId());
                    getTopBarEditText().setVisibility(View.GONE);
                    onBackPressed();
                    new BillFragment();
                    BillFragment.addNewBillButtonStatNew(action);
                }
                return;
            // Pre-payment step. At an airport, for a bill that is not split, the user picks the
            // tax type first. Duty free asks for the flight number and destination and reports
            // them; the other choice reports with nulls. Both then run finalPay. Cancel does
            // nothing.
            case 67: {
                billId = action.getInt("bill_id");
                visrtualBillId = action.getInt("virtual_bill_id");
                isPaidVirtualBill = action.getBoolean("is_payed_virtual");
                // method is final so the dialog callbacks can read it. billId and visrtualBillId
                // are fields and are read only when a callback fires.
                final int method = action.getInt("pay_method");
                if (PrefUtils.isAirport() && !isPaidVirtualBill) {
                    new MaterialDialog.Builder(getRunningInstance())
                            .title(R.string.tax_type)
                            .positiveText(R.string.duty_free)
                            .neutralText(R.string.duty_pay)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    new MaterialDialog.Builder(getRunningInstance())
                                            .title(R.string.fly_number)
                                            .positiveText(R.string.ok)
                                            .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                            .input("", "", false, new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(MaterialDialog numberDialog, final CharSequence flyNumber) {
                                                    new MaterialDialog.Builder(getRunningInstance())
                                                            .title(R.string.fly_destination)
                                                            .positiveText(R.string.ok)
                                                            .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                                            .input("", "", false, new MaterialDialog.InputCallback() {
                                                                @Override
                                                                public void onInput(MaterialDialog destinationDialog, CharSequence destination) {
                                                                    makeReport(flyNumber.toString().trim(), destination.toString().trim(), method);
                                                                    processAction(ActionFactory.BillAction.finalPay(billId,
                                                                            visrtualBillId, method, getLeftPaneFragment().isSplitMode()));
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                    makeReport(null, null, method);
                                    processAction(ActionFactory.BillAction.finalPay(billId, visrtualBillId, method,
                                            getLeftPaneFragment().isSplitMode()));
                                }
                            })
                            .show();
                    return;
                }
                // Outside the airport case, or for a split bill, finalPay is dispatched at once
                // through a recursive processAction call, which replaces the static action.
                processAction(ActionFactory.BillAction.finalPay(billId, visrtualBillId, method,
                        getLeftPaneFragment().isSplitMode()));
                return;
            }
            case 68:{

                LicenceDialog.newInstance().show(getSupportFragmentManager(), LicenceDialog.TAG);
                return;
            }
            // Storno of the actual bill. When isAtleastOneItem returns true the no-items error is
            // shown instead. After confirming, the bill is cancelled through the left pane and the
            // user lands on orders in shop, sections otherwise.
            case 69:{

                if(getLeftPaneFragment().isAtleastOneItem()){
                    Toast.makeText(App.getContext(),App.getStr(R.string.error_no_items_to_pay),Toast.LENGTH_SHORT).show();
                    return;
                }

                new MaterialDialog.Builder(getRunningInstance())
                        .title(R.string.storno)
                        .content(R.string.storno_content)
                        .positiveText(R.string.storno)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                getLeftPaneFragment().resolvedStornoBill(PexesoBaseFragment.getmActualBill().getBillID());

                                Fragment fr = PrefUtils.isShop() ? new OrdersFragment() : new SectionFragment();
                                clearAddFragment(fr);
                            }
                        })
                        .show();
                return;
            }
            // Leaves reservation mode and the transfer mode it used, and returns to sections.
            case 70:
                reservation = false;
                LeftPaneFragment.sIsInTransferMode = false;
                clearAddFragment(new SectionFragment());
                return;
            case 71:
                HideSearchBar();
                setClickButton();
                if (mRightPaneFragment instanceof TransferToBillFragment){
                    ((TransferToBillFragment)mRightPaneFragment).transferBillItemBack(action);
                }
                return;
            // Switches the help currency off; like type 59 it expects the pay screen without
            // checking.
            case 72: {
                setClickButton();
                setHelpCurrency(false);
                ((PayFragment) getRightPaneFragment()).setHelpCurrenyButtonActive(false);
                Toast.makeText(App.getContext(),R.string.switch_to_help_currency_false,Toast.LENGTH_SHORT).show();
                return;
            }
            // Help dialog. The positive button dials the support number from resources, the
            // negative opens an e-mail chooser, and the neutral starts a forgotten-password
            // request. The whole dialog is wrapped in a try that ignores every exception.
            case 73:
                try {
                    new MaterialDialog.Builder(getRunningInstance())
                            .title(R.string.want_support)
                            .positiveText(R.string.phone2)
                            .customView(R.layout.dialog_help, true)
                            .negativeText(R.string.email)
                            .neutralText(R.string.forgot_password)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + App.getStr(R.string.support_call)));
                                    try {
                                        getRunningInstance().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@pos.example"});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "Dotaz");
                                    try {
                                        getRunningInstance().startActivity(Intent.createChooser(intent, "Send Email"));
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                    // The entered user name becomes the help request's
                                    // description. The export destination is remembered and
                                    // switched to cloud, and the request is sent only when online
                                    // by running ExportThreat behind a progress dialog.
                                    new MaterialDialog.Builder(getRunningInstance())
                                            .title(R.string.name_of_user)
                                            .positiveText(R.string.send)
                                            .input(null, null, false, new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(MaterialDialog inputDialog, CharSequence input) {
                                                    LoginFragment.setGreatUser(true);
                                                    CenterOfHelpFragment.setsType("Heslo");
                                                    CenterOfHelpFragment.setsDescription(input.toString()
                                                            + ": zapom\u011bl jsem heslo");
                                                    SettingsOldActivity.setService(true);
                                                    CenterOfHelpFragment.backup = PrefUtils.getExportDestination();
                                                    PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.CLOUD);
                                                    if (NetworkingUtils.isOffline()) {
                                                        Toast.makeText(App.getContext(),
                                                                R.string.error_cannot_perform_action_offline, Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                    PrefUtils.setTypeOfLastexport();
                                                    makeProgress();
                                                    new ExportThreat().start();
                                                }
                                            })
                                            .show();
                                }
                            })
                            .show().findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                                // The custom view's button2 opens the licence details: hardware
                                // id, licence key and a version line chosen by isUsingPaidLicense.
                                // Its neutral button lets the user pick a folder for a forced
                                // export.
                                @Override
                                public void onClick(View view) {
                                    String freeVersion = getString(R.string.pouzivate_verzi_zdarma);
                                    String versionText = PrefUtils.isUsingPaidLicense()
                                            ? getString(R.string.pouzivate_placenou_verzi_pexeso)
                                            : freeVersion;
                                    new MaterialDialog.Builder(getRunningInstance())
                                            .title(R.string.licence_details)
                                            .content("HWID: " + PrefUtils.getFakeHwid() + "\n"
                                                    + getString(R.string.licence_word) + ": "
                                                    + PrefUtils.getLicenceKey() + "\n" + versionText)
                                            .positiveText(R.string.ok)
                                            .neutralText(R.string.export_backup)
                                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    SimpleFileChooser chooser = new SimpleFileChooser();
                                                    chooser.setOnChosenListener(new SimpleFileChooser.SimpleFileChooserListener() {
                                                        @Override
                                                        public void onFileChosen(File file) {
                                                            // Choosing a file instead of a folder only shows a
                                                            // toast; Export2 starts only from onDirectoryChosen.
                                                            Toast.makeText(context, getString(R.string.musite_vybrat_slozku),
                                                                    Toast.LENGTH_LONG).show();
                                                        }

                                                        @Override
                                                        public void onDirectoryChosen(File file) {
                                                            EXPORT_FORCE_PATH = file.getAbsolutePath();
                                                            makeProgress();
                                                            new Export2().start();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    });
                                                    chooser.show(getFragmentManager(), "SimpleFileChooserDialog");
                                                }
                                            })
                                            .build()
                                            .show();
                                }
                            });
                } catch (Exception e) {

                }
                return;
            case 74:
                return;
            // Toggles whether EET is included in the payment, only outside split mode and only for
            // a user with isBezEET. A NullPointerException while redrawing, for example when the
            // pay screen is not shown, is printed and ignored.
            case 75:
                if (getLeftPaneFragment().isSplitMode()) {
                    return;
                }
                if (!PrefUtils.getLoggedUser().isBezEET()) {
                    Toast.makeText(App.getContext(), R.string.permission_denide, Toast.LENGTH_SHORT).show();
                    return;
                }
                setClickButton();
                PrefUtils.setEetInclude(!PrefUtils.isEETInclude());
                try {
                    ((PayFragment) getRightPaneFragment()).redrawTextButtons();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return;
            case 76:
                BillingUtils.Predtisk(action, sInstance);
                return;
            // Opens the logged user's personal bill, looked up in storage with the user's id as
            // the bill id. When none is found a non-permanent personal bill is created with the
            // user's name, section -12 and the last work shift id, or 0 when there is none.
            case 77: {
                setRightPanelTextLoading();
                User loggedUser = PrefUtils.getLoggedUser();
                if (loggedUser != null) {
                    Bill bill = AppStorage.BillHandler.getBill(loggedUser.getId());
                    if (bill == null) {
                        int workShiftId = 0;
                        try {
                            workShiftId = AppStorage.WorkShiftHandler.getLast().getId();
                        } catch (Exception e) {

                        }
                        bill = new Bill.Builder().permanent(false).workShiftID(workShiftId)
                                .name(loggedUser.getName()).sectionID(-12).build();
                        bill.setPersonal(true);
                        bill.setUserId(loggedUser.getId());
                        AppStorage.BillHandler.createOrUpdate(bill);
                    }
                    billButton = button;
                    billButtons = button;
                    mLeftPaneFragment.setVisible(true);
                    getTopPanel2FragmentView().setVisibility(View.GONE);
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    ID_bill = bill.getBillID();
                    // In gastro the config id to delete is set to -33 for this personal bill.
                    if (isGastro()) {
                        getLeftPaneFragment().setPexesoButtonConfigIdToDelete(-33);
                    }
                    personal = true;
                    fragment = new OrdersFragment();
                }
                break;
            }
          // Stop or restart JAC orders. A whole number of minutes entered stops orders for that
          // time; for example "15" sends a stop request with 15. The neutral button stops with -1
          // and the negative restarts with false and -1. Non-numeric input and offline state only
          // show toasts.
          case 81:{
              new com.afollestad.materialdialogs.MaterialDialog.Builder(getRunningInstance())
                      .title(R.string.jac_stop_orders)
                      .inputType(InputType.TYPE_CLASS_NUMBER)
                      .positiveText(R.string.stop_for_time)
                      .neutralText(R.string.stop)
                      .negativeText(R.string.start)
                      .input(App.getStr(R.string.in_minute), "", false, new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                          @Override
                          public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                              String value = input.toString().trim();
                              int timeToBlock;
                              try {
                                  timeToBlock = Integer.parseInt(value);
                              } catch(NumberFormatException e){
                                  Toast.makeText(App.getContext(),R.string.not_number, Toast.LENGTH_SHORT).show();
                                  return;
                              }

                              // Each request gets a new APICallManager, and the running activity
                              // is its listener.
                              if (NetworkingUtils.isOnline()) {
                                  mAPICallManager = new APICallManager();
                                  PostStopOrdersRequest requset = new PostStopOrdersRequest(true, timeToBlock);
                                  mAPICallManager.executeTask(
                                          requset, getRunningInstance());

                              }
                              else {
                                  Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                              }

                          }
                      }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                      if (NetworkingUtils.isOnline()) {
                          mAPICallManager = new APICallManager();
                          PostStopOrdersRequest requset = new PostStopOrdersRequest(true, -1);
                          mAPICallManager.executeTask(
                                  requset, getRunningInstance());

                      }
                      else {
                          Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                      }
                  }
              }).onNegative(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                      if (NetworkingUtils.isOnline()) {
                          mAPICallManager = new APICallManager();
                          PostStopOrdersRequest requset = new PostStopOrdersRequest(false, -1);
                          mAPICallManager.executeTask(
                                  requset, getRunningInstance());

                      }
                      else {
                          Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                      }
                  }
              }).show();
              return;
          }
            case 78:
                return;
            // Calls DjFragment.demodata() and returns.
            case 82:{
                DjFragment.demodata();
                return;
            }
            // Requests the wine state through CyberDogSender and shows the status toast.
            case 83:{
              CyberDogSender.callWineState();
              Toast.makeText(context,R.string.wine_status_toast,Toast.LENGTH_SHORT).show();
              return;
            }
            case 85:
                startActivity(new Intent(this, ResravetionStatActivity.class));
                return;
            case 86:
                return;
            default:
                break;
        }

            // Cases that break arrive here. The fragment is given the action's bundle only when it
            // has no arguments yet, so NewBillFragment and LoginFragment keep the bundle they were
            // given explicitly.
            if (fragment != null) {
                if (fragment.getArguments() == null) {
                    fragment.setArguments(action.getBundle());
                }
                switch (mTypeChangeFragment) {
                    case SWITCH:
                        switchFragment(fragment);
                        return;
                    case REPLACE:
                        replaceFragment(fragment);
                        return;
                    case CLEARADD:
                        clearAddFragment(fragment);
                        return;
                    case NOTHING:
                        return;
                    // CLEAR, CLEARSWITCH, CLEARREPLACE and ADD are all handled by adding the
                    // fragment with its simple class name as the tag.
                    case CLEAR:
                    case CLEARSWITCH:
                    case CLEARREPLACE:
                    case ADD:
                    default:
                        addFragment(fragment, fragment.getClass().getSimpleName());
                        return;
                }
            }
            // Reached only when no fragment is held after a break, which includes unknown types
            // that hit the default case.
            App.logE(TAG, "Action " + action.getType() + " unrecognized!");
        }
    }
}
