/*
 * Takes JAC messages one at a time from storage and either answers them automatically or opens a
 * dialog for staff, and it also handles the results of several API calls. handleJAC is the entry
 * point: it reads one pending GeneralJACEntity, decides by its type string, and for every
 * automatic answer writes a JACCounterBuffer record, sends a PostConfrmRequest, marks the message
 * handled and calls itself again to take the next one. The static runJac flag tells other code
 * whether that chain is running. apiAutorization and handleCustomerToTable serve the authorization
 * dialog path, and the three private response handlers react to phone-number, connection and
 * key-check replies.
 */
package cz.pelraren.pexeso.ui.activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.Toast;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.rozvoz.GetNumberResponse;
import cz.pelraren.pexeso.core.client.rozvoz.NumberData;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.AutorizationEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.OrderJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayProgresentity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.pelraren.pexeso.core.client.storage.entity.PostConfirmEntity;
import cz.pelraren.pexeso.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConfrmRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConnectionRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.NotificationUtils.NotificationUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogSender;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Handles incoming JAC messages, routing each kind to its dialog or to an automatic reply,
// and the callbacks for API responses.
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback,
        APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick
        , PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder,
        JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

    public static String TAG = "PexesoActivity";
    private static ComercialList list;
    /**
     * Set to true whenever handleJAC starts on a logged-in user and back to false only when no
     * message can be processed (nothing pending, the wrong right pane, or an unparsable pay
     * message); it is static, so it is shared by every instance.
     */
    public static boolean runJac = false;
    /**
     * Static button whose visibility callsVisibility toggles; handleGetNumberResponse asks for it
     * to be shown once numbers arrive.
     */
    static ImageButton calls = null;
    /**
     * The fragment in the right pane decides whether handleJAC does anything at all: messages are
     * only processed while it is a SectionFragment, and the NextFunctionsFragment and
     * OrdersFragment cases trigger redraws.
     */
    protected Fragment mRightPaneFragment;
    AppCompatTextView get;
    /**
     * Static and replaced by a fresh APICallManager before every request sent in this class, so it
     * always holds the manager of the latest call only.
     */
    public static APICallManager mAPICallManager;
    /**
     * Holds the table-choosing dialog built by billChooser, so the dialog can still be reached
     * after the method returns.
     */
    MaterialDialog dialogik;
    /**
     * Bill found for the last waiterCall or cartCall message; it is a field, so the waiterCall UI
     * runnable reads whatever value it holds when it runs rather than a copy.
     */
    Bill billJac;
    /**
     * Written only by the pay branch of handleJAC from the message's payment type: cash gives 24,
     * card gives 23, anything else 79.
     */
    int paymentMethod;
    // time of the last car call per enclosed bill id
    Map<Integer, Long> MIL = new HashMap<>();

    /**
     * Processes at most one pending message per call and recurses to drain the queue whenever the
     * answer is automatic; paths that open a dialog stop the chain there and leave the message
     * unmarked in this method, so the next message waits until something calls handleJAC again.
     * Every automatic answer stores the confirmation in JACResponseHandler before sending it, so a
     * record with processed false exists for each message id even if the request fails.
     */
    public void handleJAC() {
        // Without a logged-in user the method returns before touching runJac, so the flag keeps
        // whatever value it had.
        if (PrefUtils.getLoggedUser() == null) return;
        runJac = true;
        // Returns null when no message is waiting, which sends the method to the final else and
        // clears runJac.
        final GeneralJACEntity data = AppStorage.JACHandler.getMeOneHandle();
        // The history list on the NextFunctionsFragment is refreshed on every call, even when
        // there is no message or the message is then skipped.
        if (mRightPaneFragment instanceof NextFunctionsFragment) {
            NextFunctionsFragment rightPaneFragment = (NextFunctionsFragment) mRightPaneFragment;
            rightPaneFragment.setJacHistory();
        }
        // Messages are only taken while the SectionFragment is shown; with any other pane they
        // stay in storage and runJac is cleared.
        if (data != null && mRightPaneFragment instanceof SectionFragment) {
            // Authorization, unauthorization and payProgress get no sound here; for authorization
            // a sound is played later, only when the dialog branch is reached.
            if (data.getType().equals("authorization") || data.getType().equals("unauthorization") || data.getType().equals("payProgress")) {
            } else {
                makeSoundJAC();
            }
            Bill billik = null;
            if (data != null) {
                switch (data.getType()) {
                    case "authorization":
                        Gson gson = new Gson();
                        final AutorizationEntity auto = gson.fromJson(data.getDetail(), AutorizationEntity.class);
                        // Two lookups: by GUID to see whether this customer already has a bill,
                        // and by table id to find the table bill passed to the dialog.
                        Bill bill = AppStorage.BillHandler.getBillByGUID(auto.getGUID());
                        Bill bill2 = AppStorage.BillHandler.getByJacId(auto.getTable());
                        // A bill with the same GUID already exists, so the request is answered
                        // with proved false without asking staff, and the next message is taken;
                        // this break leaves the outer switch.
                        if (bill != null) {
                            // Same reply pattern used throughout this method: build the
                            // confirmation, keep a copy in a JACCounterBuffer keyed by the message
                            // id with processed false, then send it.
                            PostConfirmEntity confirmEntity = new PostConfirmEntity();
                            confirmEntity.setProved(false);
                            confirmEntity.setId(data.getId());
                            JACCounterBuffer buffer = new JACCounterBuffer();
                            buffer.setData(gson.toJson(confirmEntity));
                            buffer.setIdDb(data.getId());
                            buffer.setProcessed(false);
                            AppStorage.JACResponseHandler.createOrUpdae(buffer);
                            mAPICallManager = new APICallManager();
                            PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
                            mAPICallManager.executeTask(request, getRunningInstance());
                            AppStorage.JACHandler.handled(data);
                            handleJAC();
                            break;
                        } else {
                            makeSoundJAC();
                            billik = bill2;
                        }
                        final Bill finalBilik = billik;
                        // The dialog is shown on the UI thread; the bill passed in is the table
                        // bill from getByJacId and may be null when no bill has that table id.
                        getRunningInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JACAutorizationDialog.newInstance(data, auto, finalBilik).show(getSupportFragmentManager(), JACAutorizationDialog.TAG);
                            }
                        });
                        break;
                    case "unauthorization":
                        Gson fl1 = new Gson();
                        AutorizationEntity unathorization = fl1.fromJson(data.getDetail(), AutorizationEntity.class);
                        Bill billUn = AppStorage.BillHandler.getBillByGUID(unathorization.getGUID());
                        // A known GUID closes that bill: setting dateClosed to the current time,
                        // saving it, reloading its enclosed bill in the cache, notifying staff and
                        // replying with proved true.
                        if (billUn != null) {
                            Bill selectedBill = billUn;
                            selectedBill.setDateClosed(new Date());
                            AppStorage.BillHandler.update(selectedBill);
                            MyCache.reloadBill(selectedBill.getIdEnclosedBill());

                            NotificationUtils.notificationMaker(App.getStr(R.string.unauthorization), App.getStr(R.string.unauthorization_body) + " " + selectedBill.getName(), null);

                            PostConfirmEntity confirmEntity = new PostConfirmEntity();
                            confirmEntity.setProved(true);
                            confirmEntity.setId(data.getId());
                            JACCounterBuffer buffer = new JACCounterBuffer();
                            buffer.setData(new Gson().toJson(confirmEntity));
                            buffer.setIdDb(data.getId());
                            buffer.setProcessed(false);
                            AppStorage.JACResponseHandler.createOrUpdae(buffer);
                            mAPICallManager = new APICallManager();
                            PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
                            mAPICallManager.executeTask(request, getRunningInstance());

                            Toast.makeText(App.getContext(), R.string.client_unautorizate, Toast.LENGTH_SHORT).show();
                            // Redraws the table the closed bill belongs to so the section view no
                            // longer shows the customer.
                            SectionFragment.redrawNew(selectedBill.getIdEnclosedBill());
                        } else {
                            // Unknown GUID: nothing is changed locally and the reply is proved
                            // false.
                            PostConfirmEntity confirmEntity = new PostConfirmEntity();
                            confirmEntity.setProved(false);
                            confirmEntity.setId(data.getId());
                            JACCounterBuffer buffer = new JACCounterBuffer();
                            buffer.setData(new Gson().toJson(confirmEntity));
                            buffer.setIdDb(data.getId());
                            buffer.setProcessed(false);
                            AppStorage.JACResponseHandler.createOrUpdae(buffer);
                            mAPICallManager = new APICallManager();
                            PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
                            mAPICallManager.executeTask(request, getRunningInstance());
                        }
                        // Both branches end the same way, so the message is marked handled and the
                        // next one taken regardless of whether a bill was found.
                        AppStorage.JACHandler.handled(data);
                        handleJAC();

                        break;
                    case "pay":
                        Gson gsonPay = new Gson();
                        PayJACEntity payJACEntity;
                        // A malformed detail string stops the whole chain: runJac becomes false
                        // and the message is left unhandled, so it is read again on the next
                        // handleJAC call.
                        try {
                            payJACEntity = gsonPay.fromJson(data.getDetail(), PayJACEntity.class);
                        } catch (JsonSyntaxException x) {
                            runJac = false;
                            break;
                        }
                        switch (payJACEntity.getPaymentType()) {
                            case "cash":
                                paymentMethod = 24;
                                break;
                            case "card":
                                paymentMethod = 23;
                                break;
                            default:
                                paymentMethod = 79;
                                break;
                        }
                        // The GUID identifies the customer's own bill; its enclosed bill is then
                        // loaded so the dialog receives both the table bill and the customer bill.
                        Bill billPayGUID = AppStorage.BillHandler.getBillByGUID(payJACEntity.getGUID());
                        Bill billPay = null;
                        if (billPayGUID != null) {
                            billPay = AppStorage.BillHandler.getBill(billPayGUID.getIdEnclosedBill());
                        }
                        // Only when both bills resolve is the pay dialog shown; otherwise the
                        // message is refused automatically.
                        if (billPay != null) {
                            JACPayDialog.newInstance(data, payJACEntity, billPay, billPayGUID).show(getSupportFragmentManager(), JACPayDialog.TAG);

                        } else {
                            // Here the message is marked handled before the reply is sent, unlike
                            // the other branches, and the request is built from the flag and id
                            // directly rather than from the stored entity.
                            AppStorage.JACHandler.handled(data);
                            PostConfirmEntity confirmEntity = new PostConfirmEntity();
                            confirmEntity.setProved(false);
                            confirmEntity.setId(data.getId());
                            JACCounterBuffer buffer = new JACCounterBuffer();
                            buffer.setData(new Gson().toJson(confirmEntity));
                            buffer.setIdDb(data.getId());
                            buffer.setProcessed(false);
                            AppStorage.JACResponseHandler.createOrUpdae(buffer);
                            mAPICallManager = new APICallManager();
                            PostConfrmRequest request = new PostConfrmRequest(false, data.getId());
                            mAPICallManager.executeTask(request, getRunningInstance());

                            handleJAC();
                        }

                        break;
                    case "payProgress": {
                        // Any failure while parsing or reloading is swallowed, so a payProgress
                        // message is always answered with proved true and never stops the chain.
                        try {
                            Gson payProgresGson = new Gson();
                            PayProgresentity payProgres = payProgresGson.fromJson(data.getDetail(), PayProgresentity.class);
                            Bill billik2 = AppStorage.BillHandler.getByJacId(payProgres.getTable());
                            // Uses the GUID and the lock flag from the message to lock or unlock
                            // the sub-bills; the return value is not used here.
                            AppStorage.BillHandler.getSubBillsUnlocked(payProgres.getGUID(), payProgres.isLock());
                            // When a bill with this table id exists its bill id is reloaded,
                            // otherwise the table number itself is passed to reloadBill as the id.
                            if (billik2 != null) {
                                MyCache.reloadBill(billik2.getBillID());
                            } else {
                                MyCache.reloadBill(payProgres.getTable());
                            }
                        } catch (Exception e) {

                        }
                        PostConfirmEntity confirmEntity = new PostConfirmEntity();
                        confirmEntity.setProved(true);
                        confirmEntity.setId(data.getId());
                        JACCounterBuffer buffer = new JACCounterBuffer();
                        buffer.setData(new Gson().toJson(confirmEntity));
                        buffer.setIdDb(data.getId());
                        buffer.setProcessed(false);
                        AppStorage.JACResponseHandler.createOrUpdae(buffer);
                        mAPICallManager = new APICallManager();
                        PostConfrmRequest request = new PostConfrmRequest(true, data.getId());
                        mAPICallManager.executeTask(request, getRunningInstance());
                        AppStorage.JACHandler.handled(data);
                        handleJAC();
                        break;
                    }
                    case "order":
                        final Gson gson2 = new Gson();
                        final OrderJACEntity jj = gson2.fromJson(data.getDetail(), OrderJACEntity.class);
                        AppStorage.BillHandler.getByJacId(jj.getTable());
                        String fromText = "";
                        // Delivery orders skip the dialog and are accepted straight away with no
                        // source bill.
                        if (jj.isDeliver()) {
                            onAccept(false, jj, data, null);
                        } else {

                            // The source bill is looked up by table id first; if none is found,
                            // the GUID bill is used to reach its enclosed bill, and from stays
                            // null if both fail.
                            Bill from = AppStorage.BillHandler.getByJacId(jj.getTable());
                            if (from == null) {
                                Bill billFrom = AppStorage.BillHandler.getBillByGUID(jj.getGUID());
                                if (billFrom != null) {
                                    from = AppStorage.BillHandler.getBill(billFrom.getIdEnclosedBill());
                                }
                            }
                            if (from != null) {
                                // A target table of -1 means the order stays at the source table,
                                // for example "order from Table 3"; any other value adds the
                                // target table name when a bill with that table id exists.
                                if (jj.getToTable() == -1) {
                                    fromText = App.getStr(R.string.order_from) + " " + from.getName();
                                } else {
                                    Bill to = AppStorage.BillHandler.getByJacId(jj.getToTable());
                                    if (to != null) {
                                        fromText = App.getStr(R.string.order_from) + " " + from.getName() + " " + App.getStr(R.string.to_table) + " " + to.getName();
                                    }
                                }
                            }
                            // With CyberDog in use the order is accepted automatically instead of
                            // asking staff through JACOrderDialog.
                            if (PrefUtils.isCyberDogUsed()) {
                                onAccept(false, jj, data, null);
                            } else {
                                JACOrderDialog orderDialog = new JACOrderDialog();
                                orderDialog.newInstance(data, jj, from).show(getSupportFragmentManager(), JACOrderDialog.TAG);
                            }


                        }
                        break;
                    case "waiterCall":
                        Gson gson4 = new Gson();
                        final WaiterCallEntity WCE = gson4.fromJson(data.getDetail(), WaiterCallEntity.class);
                        // Waiter calls are matched by table id; a known table gets a notification
                        // and a dialog, an unknown one is acknowledged with proved true and
                        // skipped.
                        billJac = AppStorage.BillHandler.getByJacId(WCE.getTable());
                        if (billJac != null) {
                            NotificationUtils.notificationMaker(App.getStr(R.string.atantion), App.getStr(R.string.attention) + " " + billJac.getName(), null);
                            getRunningInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JACWaiterCallDialog.newInstance(data, WCE, billJac).show(getSupportFragmentManager(), JACWaiterCallDialog.TAG);
                                }
                            });
                        } else {
                            PostConfirmEntity confirmEntity = new PostConfirmEntity();
                            confirmEntity.setProved(true);
                            confirmEntity.setId(data.getId());
                            JACCounterBuffer buffer = new JACCounterBuffer();
                            buffer.setData(new Gson().toJson(confirmEntity));
                            buffer.setIdDb(data.getId());
                            buffer.setProcessed(false);
                            AppStorage.JACResponseHandler.createOrUpdae(buffer);
                            mAPICallManager = new APICallManager();
                            PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
                            mAPICallManager.executeTask(request, getRunningInstance());
                            AppStorage.JACHandler.handled(data);
                            handleJAC();
                        }

                        break;
                    // Car calls are always acknowledged with proved true and the next message is
                    // processed before the car request is considered, so the queue never waits on
                    // this branch.
                    case "cartCall": {
                        Gson gsonFT = new Gson();
                        final WaiterCallEntity WCEFT = gsonFT.fromJson(data.getDetail(), WaiterCallEntity.class);
                        billJac = AppStorage.BillHandler.getBillByGUID(WCEFT.getGUID());
                        PostConfirmEntity confirmEntity = new PostConfirmEntity();
                        confirmEntity.setProved(true);
                        confirmEntity.setId(data.getId());
                        JACCounterBuffer buffer = new JACCounterBuffer();
                        buffer.setData(new Gson().toJson(confirmEntity));
                        buffer.setIdDb(data.getId());
                        buffer.setProcessed(false);
                        AppStorage.JACResponseHandler.createOrUpdae(buffer);
                        mAPICallManager = new APICallManager();
                        PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
                        mAPICallManager.executeTask(request, getRunningInstance());
                        AppStorage.JACHandler.handled(data);
                        handleJAC();
                        // Bills are matched by GUID; with no matching bill the message is still
                        // confirmed but no car is called.
                        if (billJac != null) {
                            // MIL throttles car calls per enclosed bill: the first call for a bill
                            // always goes out and records the time, later ones only when more than
                            // ten minutes have passed.
                            if (MIL.containsKey(billJac.getIdEnclosedBill())) {
                                Long timeLast = MIL.get(billJac.getIdEnclosedBill());
                                Long timeNow = new Date().getTime();
                                // 1000 * 60 * 10 gives 600000 ms; a call 5 minutes after the last
                                // one gives 300000 and is dropped, one after 11 minutes gives
                                // 660000, so the car is called and the stored time reset. Exactly
                                // ten minutes is not greater and is dropped too.
                                Long timeToCompare = 1000 * 60 * 10L;
                                Long resultTime = timeNow - timeLast;
                                if (resultTime > timeToCompare /* 10 min */) {
                                    MIL.put(billJac.getIdEnclosedBill(), new Date().getTime());
                                    CyberDogSender.callCarForTrash(billJac);
                                }
                            } else {
                                MIL.put(billJac.getIdEnclosedBill(), new Date().getTime());
                                CyberDogSender.callCarForTrash(billJac);
                            }
                        }
                        break;
                    }
                }
            }

        } else {
            // Reached when nothing is pending or the right pane is not a SectionFragment, which
            // ends the processing chain.
            runJac = false;
        }
    }

    /**
     * Opens a list dialog of all permanent bills through BillsAdapter, which receives the
     * authorization data, the message and the builder; if the bill list is null no dialog is shown
     * and dialogik keeps its old value.
     */
    private void billChooser(AutorizationEntity entity, GeneralJACEntity jacEntity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getRunningInstance());
        List<Bill> bills = AppStorage.BillHandler.allPernamentBills();
        if (bills != null) {
            BillsAdapter adapter = new BillsAdapter(bills, entity, jacEntity, builder);
            builder.title(R.string.choose_table).adapter(adapter, new LinearLayoutManager(getRunningInstance()));
            dialogik = builder.build();
            dialogik.show();
        }
    }

    /**
     * Sends an authorization answer that also carries the table id, following the same
     * store-then-send order as handleJAC so a pending JACCounterBuffer for this message id exists
     * before the request leaves.
     */
    public void apiAutorization(boolean proved, int id, int table) {
        PostConfirmEntity entity = new PostConfirmEntity();
        entity.setProved(proved);
        entity.setId(id);
        entity.setTable(table);
        Gson gson = new Gson();
        JACCounterBuffer buffer = new JACCounterBuffer();
        buffer.setData(gson.toJson(entity));
        buffer.setIdDb(id);
        buffer.setProcessed(false);
        AppStorage.JACResponseHandler.createOrUpdae(buffer);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(entity);
        mAPICallManager.executeTask(request, getRunningInstance());
    }

    /**
     * Creates a new non-permanent, unparked customer bill under the given enclosed bill, answers
     * the authorization with proved true and the table's JAC id, then refreshes the sub-bill cache
     * and the section view.
     */
    public void handleCustomerToTable(String firstName, String lastName, int enclosedBillId, int messageId, String guid, String url) {
        Bill bill = new Bill();
        bill.setConfirmedMoney(BigDecimal.ZERO);
        // Date(0L) is the epoch, in contrast to the current time written when unauthorization
        // closes a bill in handleJAC.
        bill.setDateClosed(new Date(0L));
        bill.setDateCreated(new Date());
        bill.setGUID(String.valueOf(guid));
        bill.setIdEnclosedBill(enclosedBillId);
        bill.setParked(false);
        bill.setPermanent(false);
        bill.setPrint(true);
        bill.setUrl(url);
        bill.setAppType(AppType.GASTRO);
        bill.setName(firstName + " " + lastName);
        // The enclosed bill is needed for its JAC id, which is sent back as the table in the
        // confirmation.
        Bill enclosedBill = AppStorage.BillHandler.getBill(enclosedBillId);
        PexesoBaseFragment rightPaneFragment = (PexesoBaseFragment) this.mRightPaneFragment;
        Integer billId = enclosedBillId;
        // redraw the left pane when the open orders screen shows this bill
        if (this.mRightPaneFragment instanceof OrdersFragment
                && rightPaneFragment.getActualBillId() == billId.intValue()) {
            getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billId));
        }
        // The new bill is stored only after the possible left-pane redraw, and before the
        // confirmation and cache reload.
        AppStorage.BillHandler.create(bill);
        apiAutorization(true, messageId, enclosedBill.getJacID());
        MyCache.reloadSubBills();
        SectionFragment.redrawNew(enclosedBillId);
    }

    /**
     * On success every returned number is cleaned and added to IntentUtils.calls, and the calls
     * button is made visible; an empty data list adds nothing and leaves the button alone.
     */
    private void handleGetNumberResponse(Response<GetNumberResponse> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
                    + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
        } else {
            for (NumberData data : response.getResponseObject().data) {
                // strip the leading international prefix
                if (data.number.startsWith("00")) {
                    data.number = data.number.replaceFirst("00", "");
                }
                IntentUtils.calls.add(data.number);
                // The visibility change is posted to the UI thread once per number, so several
                // numbers post several identical requests.
                getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PexesoActivity.callsVisibility(true);
                    }
                });
            }
        }
    }

    /**
     * Only an exact PostConnectionRequest result is acted on, since getClass().equals does not
     * match subclasses; other requests sharing this response type are only logged.
     */
    private void handleConnectionResponse(Response<PostConnectionEntity> response, APICallTask task,
            ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
                    + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
                PostConnectionEntity responseObject = response.getResponseObject();
                // A proved connection stores the token and continues by asking the server for new
                // messages with GetSomethingNewRequest; a refused one only shows the server's
                // message.
                if (responseObject.isProved()) {
                    PrefUtils.setJacToken(responseObject.isToken());
                    // With CyberDog in use the JAC id, login, password and token are also written
                    // as one settings document to the database returned by getDB.
                    if (PrefUtils.isCyberDogUsed()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", PrefUtils.getJacId());
                        map.put("login", PrefUtils.getJacHash());
                        map.put("password", PrefUtils.getJacPass());
                        map.put("token", responseObject.isToken());
                        getDB().collection("trigema").document("nastaveni").set(map);
                    }
                    mAPICallManager = new APICallManager();
                    GetSomethingNewRequest request = new GetSomethingNewRequest();
                    mAPICallManager.executeTask(request, getRunningInstance());
                } else {
                    Toast.makeText(App.getContext(), responseObject.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * An error response always clears the stored key flag, so a failed check counts the same as a
     * wrong key.
     */
    private void handleCDkeyResponse(Response<cdKeyEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
                    + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            PrefUtils.setCdkey(false);
        } else if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
            // A valid key sets the flag and starts InstallActivity from the settings activity
            // returned by SettingsOldActivity.getContext(); an invalid key clears the flag and
            // shows the wrong-key toast.
            if (response.getResponseObject().isResult()) {
                PrefUtils.setCdkey(true);
                ((SettingsOldActivity) SettingsOldActivity.getContext())
                        .startActivity(new Intent(getRunningInstance(), InstallActivity.class));
            } else {
                PrefUtils.setCdkey(false);
                Toast.makeText(App.getContext(), R.string.wrong_cdkey, Toast.LENGTH_LONG).show();
            }
        }
    }

}
