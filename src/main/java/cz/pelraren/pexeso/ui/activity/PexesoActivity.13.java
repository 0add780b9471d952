/*
 * Acts as the container activity that swaps fragments in a left and a right pane, and routes
 * lifecycle, activity-result and dialog callbacks to the app's storage, cache and networking
 * helpers. Each JAC message handler follows the same order: build a PostConfirmEntity, save its
 * JSON in a JACCounterBuffer with processed set to false, send a PostConfrmRequest through a new
 * APICallManager that reports to the running instance, mark the message handled, call handleJAC,
 * then close the dialog. Accepted orders are merged into a bill, and the left pane is re-rendered
 * when that bill is the one open on the right. Several static fields are shared with other
 * screens, and onPause tears down every listener and worker started for the screen.
 */
package cz.pelraren.pexeso.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.CacheEvent;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.AutorizationEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.OrderJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.PostConfirmEntity;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConfrmRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConnectionRequest;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.changeFragmentEnum;
import cz.pelraren.pexeso.core.database.FireStoreHandler;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.NewConnection;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.BillFragment;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This activity is a basic container for all important Fragments. We change Fragments in two panes: left and right.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
        , BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACPayDialog.JACPay , JACMessageAdapter.OnItemClick , JACOrderDialog.JACOrder, DJAcceptOrderInterface , ServiceConnection, SerialListener {


    /**
     * Bill action shared across screens; onItem assigns the same object to
     * PexesoBaseFragment.billAction so both always point at the bill last opened.
     */
    public static Action action;


    /**
     * Static, so static helpers and other classes reach the same left pane; the accept paths call
     * renderBill on it through getLeftPaneFragment.
     */
    protected static LeftPaneFragment mLeftPaneFragment;
    public static String TAG = PexesoActivity.class.getSimpleName();
    /**
     * Id of the bill last opened through onItem(Bill, MaterialDialog); it is static and so
     * outlives the activity instance.
     */
    public static int ID_bill;
    protected Fragment mRightPaneFragment;

    /**
     * Tells fragment switching whether to add or replace; onItem resets it to ADD before opening
     * OrdersFragment.
     */
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    /**
     * Read only by onReject(PayJACEntity, ...); the value 79 makes that method return before doing
     * anything.
     */
    int paymentMethod;
    /**
     * Replaced by a new manager on every request, so it only refers to the request sent last.
     */
    public static APICallManager mAPICallManager;
/**
 * Dialog that both onItem callbacks dismiss without a null check, so it must already hold the open
 * dialog when they run.
 */
MaterialDialog dialogik;
    PexesoBaseFragment fragment = null;
    public NewConnection mWebServer;

    private static boolean reservation = false;
    /**
     * Message id that makeBillForJac puts into both the confirmation and its buffer row.
     */
    private int idJacMessage;


    /**
     * Teardown runs before super.onPause; handlePaymentTerminalOff runs after it, so the terminal
     * is switched off last.
     */
    @Override
    public void onPause() {
        // The receiver must have been registered earlier, because unregisterReceiver throws for a
        // receiver that is not registered.
        unregisterReceiver(broadcastReceiver);
        // The web server is only stopped when the preference is set, so mWebServer must not be
        // null in that case.
        if (PrefUtils.isMWaiterUsed()) mWebServer.stop();
        if(PrefUtils.isFireStore()) {
            // Errors from stopping Firestore listeners are swallowed so they cannot block the rest
            // of the pause sequence.
            try {
               FireStoreHandler.stopListeners();
            } catch (Exception e) {

            }
        }
        // Interrupt and stop sit in separate try blocks, so a failure in the first still lets the
        // second run.
        if (roborukaThread != null) {

            try {
               roborukaThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                roborukaThread.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same condition as the registration, so the listener is only removed where isMC() lets it
        // be added.
        if (isMC()) CacheCallbacks.unRegisterEventListener(this);
        // Catches Error as well as Exception, so a failing progress dismissal never keeps
        // super.onPause from running.
        try {

            dismistakeProgress();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        super.onPause();
        Log.d(TAG, "unbinding from services...");

        handlePaymentTerminalOff();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 223 only changes the theme when the result is RESULT_OK; the other request codes
        // below do not check resultCode.
        if (requestCode == 223) {

            // Make sure the request was successful
            if(resultCode == Activity.RESULT_OK) {
                // With the extra missing the value is 1, which falls through to the default theme
                // branch.
                int result = data.getIntExtra("SOMETHING",1);

                // Each case sets the background of baseOfScreen and topLine and passes the same
                // number to PexesoButton.setModeMode, so buttons match the screen; case 3, for
                // example, sets mode 3. Any value not listed, including 1, selects bg_global, a
                // white top line and mode 1.
                switch (result) {
                    case 0:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
                        findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);
                        PexesoButton.setModeMode(0);
                        break;
                    //"awis"
                    case 2:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
                        findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
                        PexesoButton.setModeMode(2);
                        break;
                    //freshpoint
                    case 3:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
                        findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_panels);
                        PexesoButton.setModeMode(3);
                        break;
                    //coffe
                    case 4:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
                        findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_back);
                        PexesoButton.setModeMode(4);
                        break;
                    default:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
                        findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
                        PexesoButton.setModeMode(1);
                        break;
                }
            }


        } else if (requestCode == 33) {
            // Logs the returned intent under the "FTP" tag; data must not be null here or toString
            // throws.
            App.log("FTP", data.toString());
        } else if (requestCode == 421) {

            // Starts the reservation wizard whatever the result code is.
            startReservationWizzard();

        }
    }


    /**
     * Returns true as soon as one active reservation has a time before now, and false for a null
     * or empty list. Each time string is split on ':' and its first five parts are passed as year,
     * month, day, hours and minutes to the deprecated Date constructor, with seconds set to 0.
     */
    public boolean isNotEveryReservationDoneTillNow(){
        List<Reservation> list = AppStorage.ReservationHandler.getAllActive();

        Date now = new Date();
        Reservation res = new Reservation();
        if(list != null)
        for (Reservation localReservation: list) {
            String[] strings = localReservation.getTime().split(":");
            Date date;
            try {
                // A time with fewer than five parts or a part that is not a number throws here,
                // and that reservation is skipped instead of failing the whole check.
                date = new Date((int) Integer.parseInt(strings[0]), (int) Integer.parseInt(strings[1]), (int) Integer.parseInt(strings[2]), (int) Integer.parseInt(strings[3]), (int) Integer.parseInt(strings[4]), 0);
            } catch (Exception e) {
                continue;
            }
            if(date.before(now)) return true;

        }
        return false;
    }


    /**
     * Requests a JAC connection with the id and hash stored in preferences; the reply goes to the
     * running instance as its APICallListener. When offline, only a short toast is shown and
     * nothing is sent.
     */
    public void getTokenJAC(){
        if(NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();
            PostConnectionRequest postConfrmRequest = new PostConnectionRequest(PrefUtils.getJacId() , PrefUtils.getJacHash());
            mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

        } else {
            Toast.makeText(App.getContext() , R.string.error_internet, Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Closes the shared dialog, assigns the customer's name, surname, GUID and URL to the picked
     * bill under the message id, then marks the message handled and lets handleJAC continue.
     */
    @Override
    public void onItem(Bill bill , AutorizationEntity autorizationEntity , GeneralJACEntity GeneralJACEntity , MaterialDialog.Builder builder) {

        dialogik.dismiss();
        dialogik.cancel();
        handleCustomerToTable(autorizationEntity.getName() , autorizationEntity.getSurname() , bill.getBillID() , GeneralJACEntity.getId() , autorizationEntity.getGUID() , autorizationEntity.getUrl());
        AppStorage.JACHandler.handled(GeneralJACEntity);
        handleJAC();

    }

    /**
     * Opens the picked bill in OrdersFragment unless storage reports it locked; a bill missing
     * from storage is still opened. The dialog is dismissed before the lock check, so a locked
     * bill leaves the user with only the toast.
     */
    @Override
    public void onItem(Bill bill , MaterialDialog dialog) {
        dialogik.dismiss();
        Bill localBill = AppStorage.BillHandler.getBill(bill.getBillID());
        if(localBill != null) {
            if (localBill.isLocked()) {

                Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        getTopPanel2FragmentView().setVisibility(View.GONE);
        mTypeChangeFragment = changeFragmentEnum.ADD;
        fragment = new OrdersFragment();
        mLeftPaneFragment.setVisible(true);

        ID_bill = bill.getBillID();
        // The detail action is built before addFragment, so the new fragment can read it from
        // billAction when it starts.
        PexesoBaseFragment.billAction = action = ActionFactory.Account.billDetail(bill);

        addFragment(fragment, fragment.getClass().getSimpleName());

    }
    /**
     * Sends an approved confirmation that links message idJacMessage to bill number cislo.
     */
    public void makeBillForJac(String cislo){
        PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
        postConfirmEntity.setProved(true);
        postConfirmEntity.setId(idJacMessage);
        postConfirmEntity.setBill(cislo);
        Gson gson = new Gson();
        JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
        JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
        JACCounterBuffer1.setIdDb(idJacMessage);
        JACCounterBuffer1.setProcessed(false);

        // The buffer row is written before the request is sent and is keyed by the same id as the
        // confirmation.
        AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);
        mAPICallManager = new APICallManager();
        PostConfrmRequest postConfrmRequest = new PostConfrmRequest(postConfirmEntity);
        mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

    }
    /**
     * Unlike the reject path, no PostConfrmRequest is sent here: the customer is assigned to the
     * table, the message is marked handled and the sub-bills and sections are redrawn.
     */
    @Override
    public void onAccept(Bill bill , AutorizationEntity autorizationEntity , GeneralJACEntity GeneralJACEntity , MaterialDialog dialog) {



        handleCustomerToTable(autorizationEntity.getName() , autorizationEntity.getSurname() , bill.getBillID() , GeneralJACEntity.getId(), autorizationEntity.getGUID() , autorizationEntity.getUrl());
        AppStorage.JACHandler.handled(GeneralJACEntity);
        handleJAC();

        // dismiss, setCancelable and cancel each have their own try, so one failing call does not
        // skip the others; this pattern repeats in every handler below.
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
        MyCache.reloadSubBills();
        SectionFragment.redrawNewJac();
    }

    /**
     * Rejects a customer-to-table request: proved is false, the confirmation is buffered and sent,
     * and the message is marked handled.
     */
    @Override
    public void onReject(Bill bill , AutorizationEntity autorizationEntity , GeneralJACEntity GeneralJACEntity ,  MaterialDialog dialog) {

        PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
        postConfirmEntity.setProved(false);
        postConfirmEntity.setId(GeneralJACEntity.getId());
        Gson gson = new Gson();
        JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
        JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
        JACCounterBuffer1.setIdDb(GeneralJACEntity.getId());
        JACCounterBuffer1.setProcessed(false);

        AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);
        mAPICallManager = new APICallManager();
        PostConfrmRequest postConfrmRequest = new PostConfrmRequest(postConfirmEntity);
        mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());
        AppStorage.JACHandler.handled(GeneralJACEntity);
        handleJAC();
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
    /**
     * Approves a message that needs no bill changes, such as a waiter call: the same buffer, send
     * and handled sequence as a reject, with proved set to true.
     */
    @Override
    public void onAccept(GeneralJACEntity GeneralJACEntity, MaterialDialog dialog) {

        PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
        postConfirmEntity.setProved(true);
        postConfirmEntity.setId(GeneralJACEntity.getId());
        Gson gson = new Gson();
        JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
        JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
        JACCounterBuffer1.setIdDb(GeneralJACEntity.getId());
        JACCounterBuffer1.setProcessed(false);

        AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);
        mAPICallManager = new APICallManager();
        PostConfrmRequest postConfrmRequest = new PostConfrmRequest(postConfirmEntity);
        mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());
        AppStorage.JACHandler.handled(GeneralJACEntity);
        handleJAC();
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

    /**
     * The buffer stores the JSON of a full entity, but the request is built from the (false, id)
     * constructor, so both carry proved false and the same message id.
     */
    @Override
    public void onReject(OrderJACEntity orderJACEntity , GeneralJACEntity GeneralJACEntity , MaterialDialog dialog) {
        PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
        postConfirmEntity.setProved(false);
        postConfirmEntity.setId(GeneralJACEntity.getId());
        Gson gson = new Gson();
        JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
        JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
        JACCounterBuffer1.setIdDb(GeneralJACEntity.getId());
        JACCounterBuffer1.setProcessed(false);

        AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);

        mAPICallManager = new APICallManager();

        PostConfrmRequest postConfrmRequest = new PostConfrmRequest(false , GeneralJACEntity.getId());
        mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());
        AppStorage.JACHandler.handled(GeneralJACEntity);
        handleJAC();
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

    /**
     * The dialog is closed first, before any work, so it is gone even if creating the bill or
     * merging the order throws.
     */
    @Override
    public void onAccept(boolean newBill, OrderJACEntity orderJACEntity , GeneralJACEntity GeneralJACEntity , MaterialDialog dialog) {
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
        // A new bill is created in the first cached section, named after the order and tied to its
        // GUID; an empty section list makes get(0) throw. The new bill id is stored as the order's
        // table before the order is merged, so handleOrderFromJAC targets the new bill.
        if(newBill ){
            //udělej stůl reference

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Section section = (Section) AppCache.SectionHandler.getAll().get(0);
            Bill lia = BillFragment.addNewBillButtonStatNew(section.getId(), orderJACEntity.getName(), false, orderJACEntity.getGUID(),false);
            orderJACEntity.setTable(lia.getBillID());
             OrdersFragment.handleOrderFromJAC(orderJACEntity);
            PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
            postConfirmEntity.setProved(true);
            postConfirmEntity.setId(GeneralJACEntity.getId());
            Gson gson = new Gson();
            JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
            JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
            JACCounterBuffer1.setIdDb(GeneralJACEntity.getId());
            JACCounterBuffer1.setProcessed(false);

            AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);
            mAPICallManager = new APICallManager();
            PostConfrmRequest postConfrmRequest = new PostConfrmRequest(postConfirmEntity);
            mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());
            AppStorage.JACHandler.handled(GeneralJACEntity);
            handleJAC();
            PexesoBaseFragment fragment = (PexesoBaseFragment) mRightPaneFragment;
            Integer idOfJobBill = orderJACEntity.getTable();

            // The left pane is re-rendered only when OrdersFragment is showing the same bill that
            // got the order; for example, an order for bill 12 while bill 7 is open leaves the
            // pane as it is.
            if (idOfJobBill != null && (mRightPaneFragment instanceof OrdersFragment) && (fragment.getActualBillId() == idOfJobBill)) {

                Bill orderJACEntity1 = AppCache.BillHandler.getBill(idOfJobBill);
                getLeftPaneFragment().renderBill(orderJACEntity1);

            }
            // Redraws only the section tile of the affected bill; the call without arguments after
            // the branch redraws the whole view.
            SectionFragment.redrawNewJac(orderJACEntity.getTable());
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

        } else {
            PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
            postConfirmEntity.setProved(true);
            postConfirmEntity.setId(GeneralJACEntity.getId());
            Gson gson = new Gson();
            JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
            JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
            JACCounterBuffer1.setIdDb(GeneralJACEntity.getId());
            JACCounterBuffer1.setProcessed(false);

            AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);
            OrdersFragment.handleOrderFromJAC(orderJACEntity);
            mAPICallManager = new APICallManager();
            PostConfrmRequest postConfrmRequest = new PostConfrmRequest(postConfirmEntity);
            mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());
            // Publishes BILL_CHANGED with the table id so that cache listeners refresh that bill.
            CacheEvent actualCacheEvent = CacheEvent.BILL_CHANGED;
            actualCacheEvent.setData(orderJACEntity.getTable());
            CacheCallbacks.setActualCacheEvent(actualCacheEvent);
            AppStorage.JACHandler.handled(GeneralJACEntity);
            handleJAC();
            PexesoBaseFragment fragment = (PexesoBaseFragment) mRightPaneFragment;
            Integer idOfJobBill = orderJACEntity.getTable();

            if (idOfJobBill != null && (mRightPaneFragment instanceof OrdersFragment) && (fragment.getActualBillId() == idOfJobBill)) {

                Bill bill = AppCache.BillHandler.getBill(idOfJobBill);
                getLeftPaneFragment().renderBill(bill);

            }
        }

        // Runs on both paths so the sub-bill list and the section view show the accepted order.
        MyCache.reloadSubBills();
        SectionFragment.redrawNewJac();



    }



    /**
     * Rejects a payment request; when paymentMethod is 79 the method returns at once, so nothing
     * is sent, the message stays unhandled and the dialog stays open.
     */
    @Override
    public void onReject(PayJACEntity payJACEntity , GeneralJACEntity GeneralJACEntity , MaterialDialog dialog) {

        if(paymentMethod == 79) {

            return;
        }



        PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
        postConfirmEntity.setProved(false);
        postConfirmEntity.setId(GeneralJACEntity.getId());
        Gson gson = new Gson();
        JACCounterBuffer JACCounterBuffer1 = new JACCounterBuffer();
        JACCounterBuffer1.setData(gson.toJson(postConfirmEntity));
        JACCounterBuffer1.setIdDb(GeneralJACEntity.getId());
        JACCounterBuffer1.setProcessed(false);

        AppStorage.JACResponseHandler.createOrUpdae(JACCounterBuffer1);

        mAPICallManager = new APICallManager();

        // As in the order reject, the request uses the (false, id) constructor, while the buffer
        // holds the JSON of the full entity with the same id.
        PostConfrmRequest postConfrmRequest = new PostConfrmRequest(false , GeneralJACEntity.getId());
        mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());
        AppStorage.JACHandler.handled(GeneralJACEntity);
        handleJAC();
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
}
