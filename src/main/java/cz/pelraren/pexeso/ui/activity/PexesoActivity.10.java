/*
 * Acts as the point-of-sale screen that receives every network response and routes it by request
 * type to a handler. Incoming DJ orders are fetched into MyCache, shown one at a time in an
 * accept/reject dialog, and accepted orders are turned into stored bills, bill items and storage
 * movements before a tracking status and a solved request go back to the server. JAC messages from
 * the server are saved locally and confirmed; buffered confirmations are sent one per response
 * until the buffer is empty. EET validation results switch EET use on or show an error dialog. The
 * static fields are shared across instances and with the background thread that waits for the
 * section screen.
 */
package cz.pelraren.pexeso.ui.activity;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.rozvoz.GetNumberRequest;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Addition;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrder;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrderList;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Item;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Order;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.GetGenListEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostExportEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.request.DJ.GETNewsRequest;
import cz.pelraren.pexeso.core.client.storage.request.DJ.GETSolvedRequest;
import cz.pelraren.pexeso.core.client.storage.request.DJ.PUTOrderTrackingRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.POSAdditionalActionRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConfrmRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConnectionRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostOrderFromCounterJacRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostPayFromCounterJacRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.LicenceRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostValidateEE;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RePostEET;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RecommendRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.DjAcceptOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements many dialog, adapter and API callbacks; only the API response dispatch and the DJ,
 * JAC and EET handlers are shown here.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback,
        APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay,JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {
    private static ComercialList list;
    /**
     * Replaced with a new manager before each request sent from this class, so it always refers to
     * the most recently created one, and that is the manager onAPICallRespond asks to finish each
     * task.
     */
    public static APICallManager mAPICallManager;
    /**
     * Set while a waiting thread or a chain of DJ order dialogs is active, so that checkRunningDJ
     * starts at most one of them; only showDJOrder clears it, once the cached list is empty.
     */
    static boolean djISShow = false;
    /**
     * When true, handleJACFromApi does nothing, so JAC handling is not started again while it is
     * already marked as running.
     */
    public static boolean runJac = false;
    /**
     * Read by the background thread in checkRunningDJ, which polls it until it holds a
     * SectionFragment.
     */
    protected Fragment mRightPaneFragment;


    /**
     * Every finished API task for this activity arrives here; the handler is picked by exact class
     * equality, so a subclass of a listed request type matches no branch and only finishTask and
     * checkRunningDJ run for it.
     */
    @Override
    public void onAPICallRespond(APICallTask mTask, ResponseStatus mStatus, Response<?> mResponse) {
        // The branches are independent ifs, but since a request has one class, at most one handler
        // runs per response.
        if (mTask.getRequest().getClass().equals(GetNumberRequest.class)) {
            handleGetNumberResponse((Response) mResponse, mTask, mStatus);
        }
        if (mTask.getRequest().getClass().equals(PostConnectionRequest.class)) {
            handleConnectionResponse((Response) mResponse, mTask, mStatus);
        }
        if (mTask.getRequest().getClass().equals(GetSomethingNewRequest.class)) {
            Response<GetGenListEntity> response = (Response<GetGenListEntity>) mResponse;
            handleSomethingNewResponse(response, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(GETNewsRequest.class)) {
            Response<DJOrderList> response = (Response<DJOrderList>) mResponse;
            handleDJRequest(response, mTask, mStatus);
        }
        // Three JAC request types share handleConfirmResponse, because each returns a
        // PostExportEntity whose proved flag decides whether the stored entry is deleted.
        if (mTask.getRequest().getClass().equals(PostOrderFromCounterJacRequest.class)) {
            Response<PostExportEntity> response = (Response<PostExportEntity>) mResponse;
            handleConfirmResponse(response, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(POSAdditionalActionRequest.class)) {
            Response<PostExportEntity> response = (Response<PostExportEntity>) mResponse;
            handleConfirmResponse(response, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(PostPayFromCounterJacRequest.class)) {
            Response<PostExportEntity> response = (Response<PostExportEntity>) mResponse;
            handleConfirmResponse(response, mTask, mStatus);
        }

        // PostConfrmRequest goes to a separate handler because a proved result there also sends
        // the next buffered confirmation.
        if (mTask.getRequest().getClass().equals(PostConfrmRequest.class)) {
            Response<PostExportEntity> response = (Response<PostExportEntity>) mResponse;
            handleConfirmRespResponse(response, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(PostEmailRequest.class)) {
            handleEmailResponse((Response) mResponse, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(RecommendRequest.class)) {
            handleRecommendResponse((Response) mResponse, mTask, mStatus);
        }
        if (mTask.getRequest().getClass().equals(LicenceRequest.class)) {
            handleLicenceResponse((Response) mResponse, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(RePostEET.class)) {
            Response<EETEntity> response = (Response<EETEntity>) mResponse;
            handleReEetResponse(response, mTask, mStatus);
        }
        if (mTask.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
            handleZadostOLicenciResponse((Response) mResponse, mTask, mStatus);
        }

        if (mTask.getRequest().getClass().equals(PostEET.class)) {
            Response<EETEntity> response = (Response<EETEntity>) mResponse;
            handleEetResponse(response, mTask, mStatus);
        }
        if (mTask.getRequest().getClass().equals(CdkeyRequest.class)) {
            handleCDkeyResponse((Response) mResponse, mTask, mStatus);
        }
        if (mTask.getRequest().getClass().equals(PostValidateEE.class)) {
            Response<EETEntity> response = (Response<EETEntity>) mResponse;
            handleValidEetResponse(response, mTask, mStatus);
        }
        // Runs after whichever handler matched, including when none did, so the manager is told
        // about every task it started.
        mAPICallManager.finishTask(mTask);
        // Called after every response, which is what repeatedly offers pending DJ orders; the
        // djISShow flag keeps this from starting a thread each time.
        checkRunningDJ();

    }

    /**
     * Starts a background thread that waits for the section screen and then shows the first cached
     * DJ order on the UI thread; returns at once if one is already pending.
     */
    private void checkRunningDJ() {
        if (djISShow) return;
        // Set before the thread starts, so a second response arriving meanwhile returns at the
        // check above.
        djISShow = true;
        // waits in the background until the section screen is shown, then offers pending orders
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 2 seconds with no upper limit; if the section screen is never shown,
                // the thread keeps waiting and djISShow stays true.
                while (!(mRightPaneFragment instanceof SectionFragment)) {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Dialogs must be created on the UI thread, so the work is posted through the
                // running instance rather than done on this thread.
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDJOrder();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Shows the accept dialog for the first cached order only; accepting or rejecting removes that
     * order and calls this method again, so orders are offered one by one until the list is empty.
     */
    private void showDJOrder() {
        List<DJOrder> list = MyCache.getListDJ();
        // An empty or missing list ends the chain and clears djISShow, so the next API response
        // can start a new waiting thread.
        if (list == null || list.isEmpty()) {
            djISShow = false;
            return;
        }
        if (list.get(0) != null) {
            DjAcceptOrderDialog.newInstance(list.get(0), getRunningInstance()).show(getRunningInstance().getFragmentManager(), DjAcceptOrderDialog.TAG);
        }
    }

    /**
     * The order is written to local storage before it is removed from the cache, so the next
     * showDJOrder call sees a list without it.
     */
    @Override
    public void onAcceptOrder(MaterialDialog dialog, DJOrder data) {
        handleDJOrder(data);
        // Deleting from cache
        MyCache.deleteFromDJList(data.getOrderId());
        // When offline, no tracking status is sent for this order, and nothing here queues it for
        // later.
        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();
            PUTOrderTrackingRequest prequest = new PUTOrderTrackingRequest(data.getOrderId(), "ACCEPTED", null);
            mAPICallManager.executeTask(prequest, getRunningInstance());
        }
        // Each close step has its own try block, so an exception in one still lets the remaining
        // steps and the next order's dialog run.
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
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
        // Offers the next cached order, continuing the chain started by checkRunningDJ.
        showDJOrder();
    }

    /**
     * Unlike accepting, rejecting creates no bills; the order is removed from the cache and, when
     * online, reported with the CANCELED status and the given message.
     */
    @Override
    public void onRejecttOrder(MaterialDialog dialog, DJOrder data, String mess) {
        MyCache.deleteFromDJList(data.getOrderId());
        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();
            PUTOrderTrackingRequest prequest = new PUTOrderTrackingRequest(data.getOrderId(), "CANCELED", mess);
            mAPICallManager.executeTask(prequest, getRunningInstance());
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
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
        showDJOrder();
    }

    /**
     * Stores each order of a GETNewsRequest response in MyCache, where checkRunningDJ and
     * showDJOrder pick them up; a null response object adds nothing.
     */
    private void handleDJRequest(Response<DJOrderList> response, APICallTask mTask, ResponseStatus mStatus) {
        try {
            if (mTask.getRequest().getClass().equals(GETNewsRequest.class)) {
                DJOrderList djOrderList = response.getResponseObject();
                if (djOrderList != null)
                    for (DJOrder empty : djOrderList.getData()) {
                        MyCache.putIntoDJList(empty);
                    }
            }
        } catch (Exception e) {
            // Any exception while reading the list is only logged with the status and error
            // fields, and orders already put in the cache stay there.
            App.log("Request.onAPICallFail(Request): " + mStatus.getStatusCode() + " " + mStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
        }
    }

    /**
     * Turns one accepted DJ order into a stored DJ record plus one bill per sub-order, with its
     * items and additions, then asks the server to mark the order as solved.
     */
    public void handleDJOrder(DJOrder djOrder) {
        cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder djOrds = new cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder();

        // Storage is keyed by order ID; a match means the order was already written, so only the
        // solved request is sent again and no duplicate bills are created.
        List<cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder> djs = AppStorage.DJHandler.getByOrderId(djOrder.getOrderId());
        if (!djs.isEmpty()) { // order was already handled before
            mAPICallManager = new APICallManager();
            GETSolvedRequest prequest = new GETSolvedRequest(djOrder.getOrderId());
            mAPICallManager.executeTask(prequest, this);
            return;
        }

        djOrds.setPlaceId(djOrder.getRestaurantId());
        djOrds.setOrderId(djOrder.getOrderId());
        djOrds.setTakeaway(djOrder.getTakeaway());
        djOrds.setDeliveryTime(djOrder.getDeliveryTime());
        djOrds.setDeliveryOnTime(djOrder.isDeliveryOnTime());
        djOrds.setName(djOrder.getCustomer().getName());
        djOrds.setDeliveryAddress(djOrder.getCustomer().getDeliveryAddress());
        djOrds.setPhoneNumber(djOrder.getCustomer().getPhoneNumber());
        // An order without sub-orders still gets a DJ record with no bill IDs and still sends the
        // solved request.
        if (djOrder.getOrders() != null) {
            for (int i = 0; i < djOrder.getOrders().size(); i++) {
                // Running total of current prices of the items and additions of this sub-order; it
                // starts at zero and is written to the bill after all items are processed.
                BigDecimal totalAmmountOfOneOrder = BigDecimal.ZERO;
                Order djorder = (Order) djOrder.getOrders().get(i);
                Bill bill = new Bill();
                bill.setDjAccount(true);
                bill.setName(djorder.getName());
                bill.setIdDJ(djorder.getOrderId());
                // The bill is first saved with a total of zero, because its ID is needed by the
                // items below; the real total is saved at the end of the sub-order.
                bill.setConfirmedMoney(totalAmmountOfOneOrder);
                bill.setDateCreated(new Date());
                // Paid sub-orders are closed now; unpaid ones get the epoch date rather than null.
                bill.setDateClosed(djorder.getAlreadyPaid() ? new Date() : new Date(0));
                bill.setParked(false);
                bill.setPermanent(false);
                bill.setPrint(true);
                bill.setNote(djorder.getNote());
                bill.setAppType(PrefUtils.getAppType());
                AppStorage.BillHandler.createOrUpdate(bill);
                // Builds a comma-separated list of bill IDs across sub-orders: the first gets no
                // comma, so bills 12 and 13 give "12,13".
                StringBuilder ids = new StringBuilder();
                if (i != 0) {
                    ids.append(",");
                }
                ids.append(bill.getBillID());
                String tempId = djOrds.getBillsId();
                // A null list is treated as empty before the new ID is appended.
                djOrds.setBillsId((tempId == null ? "" : tempId) + ids.toString());

                // items holds only the main items, for printer separation; allItemsIncluded also
                // holds additions, for the storage update.
                List<BillItem> items = new ArrayList<>();
                List<BillItem> allItemsIncluded = new ArrayList<>();
                if (djorder.getItems() != null) {
                    for (Item itemOrd : djorder.getItems()) {
                        // Any exception for an item, such as a non-numeric external ID or a
                        // missing price-list entry, skips that item and its additions, while the
                        // rest of the order continues.
                        try {
                            BillItem item = new BillItem();
                            item.setBillID(bill.getBillID());
                            // The external ID from the order is used directly as the price-list
                            // item ID.
                            item.setPriceListItemID(Integer.parseInt(itemOrd.getExternalId()));
                            User user = PrefUtils.getLoggedUser();
                            if (user != null) {
                                item.setUserID(user.getId());
                            }
                            VAT vat = AppStorage.VATHandler.getVAT(item.getPriceListItem().getVatID());
                            item.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                            int count = itemOrd.getCount();
                            item.setAmount(new BigDecimal(count));
                            // Items whose ID equals the getDoplatek, getSpropitne or getDoprava
                            // setting take the order price as both current and on-demand price,
                            // not multiplied by the count: count 2 at price 50 gives a current
                            // price of 50.
                            if (Integer.parseInt(itemOrd.getExternalId()) == PrefUtils.getDoplatek() || Integer.parseInt(itemOrd.getExternalId()) == PrefUtils.getSpropitne() || Integer.parseInt(itemOrd.getExternalId()) == PrefUtils.getDoprava()) {
                                int priceItemAmount = itemOrd.getPrice().getAmount();
                                item.setCurrentPrice(new BigDecimal(priceItemAmount));
                                int priceOnDemandAmount = itemOrd.getPrice().getAmount();
                                item.setPriceOnDemand(new BigDecimal(priceOnDemandAmount));
                            } else {
                                int priceItemAmount = itemOrd.getPrice().getAmount();
                                BigDecimal itemPrice = new BigDecimal(priceItemAmount);
                                BigDecimal pricePriceList = item.getPriceListItem().getPrice();
                                BigDecimal discount = BigDecimal.ZERO;
                                // Discount is set only when the order price differs from the price
                                // list; it is the price ratio rounded to two places times 100, so
                                // 90 against 100 gives 0.90 × 100 = 90.00.
                                if (itemPrice.compareTo(pricePriceList) != 0) {
                                    // A zero price-list price throws in divide, and the catch
                                    // below then skips this item.
                                    discount = itemPrice.divide(pricePriceList, 2, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
                                }

                                item.setDiscount(discount);
                                // Regular items store the line total: price 90 and count 2 give a
                                // current price of 180.
                                item.setCurrentPrice(itemPrice.multiply(item.getAmount()));
                            }
                            item.setIsSpace(false);
                            item.setPaymentMethod(BillItem.PaymentMethod.recognizeDJ(djorder.getPaymentMethod()));
                            item.setCancelled(false);
                            item.setConfirmed(true);
                            item.setPrint(true);
                            // A new item is stamped with the current time as HH:mm:ss unless a
                            // time is already set.
                            if (item.getmTime() == null || item.getmTime().equals(""))
                                item.setmTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

                            // Added to the total before the item is created, so a later failure in
                            // an addition still leaves this item's price in the total.
                            totalAmmountOfOneOrder = totalAmmountOfOneOrder.add(item.getCurrentPrice());
                            // The item is created before its additions, then updated below once
                            // their names are known for its note.
                            AppCache.BillItemHandler.create(item);
                            // Collects the screen names of all additions of this item, appended
                            // one after another.
                            StringBuilder notes = new StringBuilder();
                            if (itemOrd.getAdditions() != null) {
                                for (Addition newItem : itemOrd.getAdditions()) {
                                    BillItem itemAddin = new BillItem();
                                    itemAddin.setBillID(bill.getBillID());
                                    itemAddin.setPriceListItemID(Integer.parseInt(newItem.getExternalId()));
                                    if (user != null) {
                                        itemAddin.setUserID(user.getId());
                                    }
                                    // The VAT lookup uses the parent item's price-list VAT ID, not
                                    // the addition's own.
                                    VAT ingrVat = AppStorage.VATHandler.getVAT(item.getPriceListItem().getVatID());
                                    itemAddin.setCurrentVAT(ingrVat == null ? BigDecimal.ZERO : ingrVat.getVat());
                                    int countAdd = newItem.getCount();
                                    itemAddin.setAmount(new BigDecimal(countAdd));

                                    int priceIngrAmount = newItem.getPrice().getAmount();
                                    BigDecimal ingridientPrice = new BigDecimal(priceIngrAmount);
                                    BigDecimal pricePriceListIngre = itemAddin.getPriceListItem().getPrice();
                                    BigDecimal discountIng = BigDecimal.ZERO;
                                    // Same discount rule as for main items: the price ratio to the
                                    // price list, rounded to two places, times 100.
                                    if (ingridientPrice.compareTo(pricePriceListIngre) != 0) {
                                        discountIng = ingridientPrice.divide(pricePriceListIngre, 2, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
                                    }
                                    itemAddin.setDiscount(discountIng);
                                    itemAddin.setIsSpace(false);
                                    itemAddin.setPaymentMethod(BillItem.PaymentMethod.recognizeDJ(djorder.getPaymentMethod()));
                                    // Additions store price times count, so an addition at 20 with
                                    // count 1 adds 20 to the total.
                                    itemAddin.setCurrentPrice(ingridientPrice.multiply(itemAddin.getAmount()));
                                    itemAddin.setCancelled(false);
                                    itemAddin.setConfirmed(true);
                                    if (itemAddin.getmTime() == null || itemAddin.getmTime().equals(""))
                                        itemAddin.setmTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

                                    // Additions are marked not to print and are not passed to
                                    // printer separation; they appear through the parent item's
                                    // note.
                                    itemAddin.setPrint(false);
                                    notes.append(itemAddin.getPriceListItem().getNameOnScreen());
                                    totalAmmountOfOneOrder = totalAmmountOfOneOrder.add(itemAddin.getCurrentPrice());
                                    AppCache.BillItemHandler.create(itemAddin);
                                    allItemsIncluded.add(itemAddin);
                                }
                            }

                            // Sets the collected addition names as the note and saves the already
                            // created item again.
                            item.setNote(notes.toString());
                            AppCache.BillItemHandler.updateSyn(item);
                            items.add(item);
                            allItemsIncluded.add(item);
                        } catch (Exception e) {
                            // items that cannot be mapped to the price list are skipped
                        }
                    }
                }
                // Saves the final total: an item 2 × 90 = 180 plus one addition at 20 gives 200.
                bill.setConfirmedMoney(totalAmmountOfOneOrder);
                AppStorage.BillHandler.createOrUpdate(bill);

                // Only main items are split for printing, as additions are kept out of the items
                // list.
                BillingUtils.separateItemsDJ(items); // fork order by printer
                // Every created item and addition updates storage by its amount; the second
                // argument is false for all of them.
                for (BillItem data : allItemsIncluded) { // write orders to storage
                    OrdersFragment.handleStorage(data, false, data.getAmount());
                }
            }
        }

        // Saved after all sub-orders, so the record carries the full comma-separated list of bill
        // IDs.
        AppStorage.DJHandler.createOrUpdate(djOrds);

        // The indicator shows the number of active DJ records, read again after this save.
        PexesoActivity.setsDjIndicator(String.valueOf(AppStorage.DJHandler.getAllActive().size()));

        // Sent for every new order, whether or not any of its items could be mapped.
        mAPICallManager = new APICallManager();
        GETSolvedRequest prequest = new GETSolvedRequest(djOrder.getOrderId());
        mAPICallManager.executeTask(prequest, this);

    }

    /**
     * On success, compares the returned error text with a fixed message; only an exact match turns
     * EET use on, and any other text shows the failure dialog.
     */
    private void handleValidEetResponse(Response<EETEntity> response, APICallTask mTask, ResponseStatus mStatus) {
        if (!response.isError()) {
            if (mTask.getRequest().getClass().equals(PostValidateEE.class)) {
                EETEntity validEetResp = response.getResponseObject();

                if (validEetResp != null) {
                    if (!validEetResp.getError().equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {
                        new MaterialDialog.Builder(getRunningInstance())
                                .title(R.string.eet_fail)
                                .content(R.string.eet_fail_content)
                                .canceledOnTouchOutside(false)
                                .positiveText("Rozumím")
                                .show();
                    } else {
                        // This is the only place in the shown code that turns EET use on, and only
                        // after a matching validation response.
                        PrefUtils.setEetUse(true);
                    }
                }

            }
        } else {
            // An error response is only logged and leaves the EET setting unchanged.
            App.log("Request.onAPICallFail(Request): " + mStatus.getStatusCode() + " " + mStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
        }
    }

    /**
     * Handles a PostConfrmRequest result; a proved result removes the buffered entry and sends the
     * next one, so the buffer drains one request per response.
     */
    private void handleConfirmRespResponse(Response<PostExportEntity> response, APICallTask mTask, ResponseStatus mStatus) {
        if (!response.isError()) {
            App.log("Request.onAPICallFail(Request): " + mStatus.getStatusCode() + " " + mStatus.getStatusMessage());
            PostExportEntity resoinse = response.getResponseObject();
            if (resoinse.isProved()) {
                // The entry is removed before checkRespons reads the first note, so the same entry
                // is not sent twice.
                AppStorage.JACResponseHandler.deleteByJacId(resoinse.getId());
                checkRespons();

            }
        } else {
            // A 401 response asks for a new JAC token; the entry stays in the buffer.
            if (mStatus.getStatusCode() == 401) { // Token expired
                getTokenJAC();
            }
            // A 429 response returns without retrying; the entry stays in the buffer.
            if (mStatus.getStatusCode() == 429) {// Too many requests
                return;
            }
        }
    }

    /**
     * Shared by the order, additional-action and pay requests; a proved result deletes the stored
     * JAC entry with that ID, and unlike handleConfirmRespResponse nothing further is sent.
     */
    private void handleConfirmResponse(Response<PostExportEntity> response, APICallTask mTask, ResponseStatus mStatus) {
        if (!response.isError()) {
            App.log("Request.onAPICallFail(Request): " + mStatus.getStatusCode() + " " + mStatus.getStatusMessage());
            PostExportEntity resoinse = response.getResponseObject();
            if (resoinse.isProved()) {
                AppStorage.JACHandler.deletedCon(resoinse.getId());
            }
        } else {
            if (mStatus.getStatusCode() == 401) { // Token expired
                getTokenJAC();
            }
            if (mStatus.getStatusCode() == 429) {// Too many requests
                return;
            }
        }
    }

    /**
     * Sends the first buffered JAC response, if any, as a PostConfrmRequest; the reply comes back
     * through handleConfirmRespResponse, which calls this again after a proved result.
     */
    private void checkRespons() {
        JACCounterBuffer buffer = AppStorage.JACResponseHandler.getFirstNote();

        if (buffer != null) {
            // When offline nothing is sent and the buffer is kept, so the loop stops until this is
            // called again.
            if (NetworkingUtils.isOnline()) {
                mAPICallManager = new APICallManager();
                PostConfrmRequest prequest = new PostConfrmRequest(buffer.getData());
                mAPICallManager.executeTask(prequest, getRunningInstance());
            }
        }
    }

    /**
     * Stores each new JAC entity from the server and then starts local JAC handling; on error,
     * only a 401 is acted on, by requesting a new token.
     */
    private void handleSomethingNewResponse(Response<GetGenListEntity> response, APICallTask mTask, ResponseStatus mStatus) {
        if (response.isError()) {
            if (mStatus.getStatusCode() == 401) { // Token expired
                getTokenJAC();
            }
        } else {
            App.log("Request.onAPICallFail(Request): " + mStatus.getStatusCode() + " " + mStatus.getStatusMessage());

            if (mTask.getRequest().getClass().equals(GetSomethingNewRequest.class)) {
                GetGenListEntity mGetListEntity = response.getResponseObject();
                for (GeneralJACEntity data : mGetListEntity.getData()) {
                    // Entities already handled are skipped, so repeated polling does not store
                    // them again.
                    if (!AppStorage.JACHandler.isAlreadyHandle(data.getId())) {
                        AppStorage.JACHandler.createOrUpdae(data);
                    }
                }
                // Called after every successful poll, including when no entity was new.
                handleJACFromApi();
            }
        }
    }

    /**
     * Starts handleJAC only when runJac is false, so responses arriving while it is marked as
     * running add entities to storage but start no second run.
     */
    private void handleJACFromApi() {
        if (runJac) return;
        handleJAC();
    }

}
