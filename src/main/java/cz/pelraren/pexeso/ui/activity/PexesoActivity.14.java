/*
 * Settles JAC requests against bills. Accepting a payment puts any discount and tip amounts onto
 * the bill as special price-list items, pays the bill, refreshes the order pane and queues a
 * confirmation to the server. A missing bill leads to a not-proved confirmation instead. Both
 * accept paths share the paymentMethod field and the sale and tips item IDs kept in PrefUtils, and
 * they create those items on first use. Static helpers show or close one shared blocking progress
 * dialog and post toasts from any thread. The database-creation dialog reinitialises storage and
 * caches when it is dismissed after setup has finished.
 */
package cz.pelraren.pexeso.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.entity.PostConfirmEntity;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConfrmRequest;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import java.math.BigDecimal;
import java.util.List;

/**
 * Implements many listener interfaces so that dialogs, adapters, API calls, billing and serial
 * input can call back into the activity; the JAC callbacks below close their dialogs and redraw
 * sections once a request is answered.
 */
public class PexesoActivity extends PexesoBaseActivity implements
        CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick,
        PurchasesUpdatedListener,
        JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder,
        JACPayDialog.JACPay, JACMessageAdapter.OnItemClick,
        DJAcceptOrderInterface,
        ServiceConnection, SerialListener {


    /**
     * Static so that code outside the activity can reach it; onUserMessageClick hides it after a
     * message is sent.
     */
    public static TextView mDummyTextRightPanel;

    /**
     * Shared static manager, replaced with a new instance for every confirmation request sent from
     * the accept methods.
     */
    public static APICallManager mAPICallManager;

    protected Fragment mRightPaneFragment;
    static ProgressDialog progress;

    /**
     * Read by the Ok button of the database-creation dialog: only when true does the button close
     * the dialog, otherwise it just shows a wait toast.
     */
    public static boolean killProgres = false;

    /**
     * Closed together with the dialog passed to onUserMessageClick; if it is null the resulting
     * exception is caught and printed.
     */
    public MaterialDialog materialDialog;

    /**
     * Records the ID of the JAC message most recently accepted by either accept method.
     */
    private int idJacMessage;

    /**
     * Accepts a JAC payment for a bill the caller has already resolved. Every created bill item is
     * appended to listToUpdate, which must be non-null and mutable, and the whole list is then
     * paid in one BillingUtils.payJAC call. A null bill sends a not-proved confirmation instead.
     * In both cases the JAC entry is marked handled and the dialog is closed.
     */
    @Override
    public void onAcceptPayment(final PayJACEntity entity,
                                final GeneralJACEntity jacEntity, MaterialDialog dialog, Bill bill, List<BillItem> listToUpdate) {
        idJacMessage = jacEntity.getId();

        if (bill != null) {
            entity.getFinalPayment();
            BigDecimal tips = entity.getTips();
            BigDecimal sale = entity.getSale();

            // compareTo ignores scale, so a sale of 0.00 counts as zero and adds no discount line,
            // whereas equals would treat 0.00 and 0 as different.
            if (sale.compareTo(BigDecimal.ZERO) != 0) {


                PriceListItem priceListItem;

                // While the stored sale ID is -3, no discount item exists yet, so one is built and
                // saved. Its new ID is then stored, so later calls load it in the else branch
                // instead.
                if (PrefUtils.getSaleID() == -3) {

                    priceListItem = new PriceListItem();
                    priceListItem.setNameOnScreen(App.getStr(R.string.discount));
                    priceListItem.setNameOnBill(App.getStr(R.string.discount));
                    priceListItem.setPrint(true);
                    priceListItem.setDeleted(false);
                    priceListItem.setMenu(false);
                    priceListItem.setActive(true);
                    priceListItem.setBox(false);
                    priceListItem.setDiscountable(false);
                    priceListItem.setEet(true);
                    // The discount item is created negative, whereas the tips item is created
                    // non-negative and kept that way.
                    priceListItem.setNegative(true);
                    priceListItem.setGroupID(-4);
                    priceListItem.setmDependPrice(true);
                    priceListItem.setPrice(PriceListItem.PRICE_ON_REQUEST);


                    // Picks the first VAT whose rate compares equal to zero; if none exists, the
                    // item keeps whatever VAT ID it was constructed with.
                    List<VAT> vats = AppStorage.VATHandler.getAll();
                    for (VAT vat : vats) {
                        if (vat.getVat().compareTo(BigDecimal.ZERO) == 0) {
                            priceListItem.setVatID(vat.getId());
                            break;
                        }
                    }

                    AppStorage.PriceListItemHandler.create(priceListItem);
                    // The ID assigned by create is what every later call looks up, so create has
                    // to run before this line.
                    PrefUtils.setSaleID(priceListItem.getId());
                } else {
                    priceListItem = AppStorage.PriceListItemHandler.getItem(PrefUtils.getSaleID());
                }


                // getItem may return null if the stored ID no longer resolves; the discount is
                // then skipped without notice.
                if (priceListItem != null) {
                    // The returned bill item is collected rather than paid at once, so discount
                    // and tips are settled in the same payJAC call as the rest of listToUpdate.
                    listToUpdate.add(OrdersFragment.handleOrderFromJAC(priceListItem, sale, bill));
                }
            }


            // Example: tips of 20 with a sale of 0 add only a tips line for 20 before payment.
            if (tips.compareTo(BigDecimal.ZERO) != 0) {


                PriceListItem priceListItem;

                if (PrefUtils.getTipsID() == -3) {

                    // Same scheme as the discount item, driven by the tips ID instead of the sale
                    // ID.
                    priceListItem = new PriceListItem();
                    priceListItem.setNameOnScreen(App.getStr(R.string.tips));
                    priceListItem.setNameOnBill(App.getStr(R.string.tips));
                    priceListItem.setPrint(true);
                    priceListItem.setDeleted(false);
                    priceListItem.setMenu(false);
                    priceListItem.setActive(true);
                    priceListItem.setBox(false);
                    priceListItem.setDiscountable(false);
                    priceListItem.setEet(true);
                    priceListItem.setNegative(false);
                    priceListItem.setGroupID(-4);
                    priceListItem.setmDependPrice(true);
                    priceListItem.setPrice(PriceListItem.PRICE_ON_REQUEST);


                    List<VAT> vats = AppStorage.VATHandler.getAll();
                    for (VAT vat : vats) {
                        if (vat.getVat().compareTo(BigDecimal.ZERO) == 0) {
                            priceListItem.setVatID(vat.getId());
                            break;
                        }
                    }

                    AppStorage.PriceListItemHandler.create(priceListItem);
                    PrefUtils.setTipsID(priceListItem.getId());
                } else {
                    priceListItem = AppStorage.PriceListItemHandler.getItem(PrefUtils.getTipsID());
                    // An existing tips item is forced back to non-negative and saved, so the tips
                    // line is never booked as negative even if the stored item was changed.
                    if (priceListItem != null && priceListItem.isNegative()) {
                        priceListItem.setNegative(false);
                        AppStorage.PriceListItemHandler.createOrUpdate(priceListItem);
                    }
                }

                if (priceListItem != null) {

                    listToUpdate.add(OrdersFragment.handleOrderFromJAC(priceListItem, tips, bill));

                }
            }


            // Pays all collected items with the payment method derived from paymentMethod; the
            // last argument is passed as null.
            BillingUtils.payJAC(listToUpdate, bill, BillItem.PaymentMethod.recognize(paymentMethod), null);

            PexesoBaseFragment fragment = (PexesoBaseFragment) mRightPaneFragment;
            Integer billID = bill.getBillID();
            // The left pane is re-rendered from the cache only when the right pane is an
            // OrdersFragment showing this same bill.
            if (billID != null && (mRightPaneFragment instanceof OrdersFragment) && fragment.getActualBillId() == (billID)) {
                getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billID));
            }
            // For any method other than 'O', a proved confirmation is stored and sent; with 'O',
            // none is sent from here, although the entry is still marked handled below.
            if (paymentMethod != 'O') {


                PostConfirmEntity newEntity = new PostConfirmEntity();

                newEntity.setProved(true);
                newEntity.setId(jacEntity.getId());

                Gson gson = new Gson();


                // The confirmation JSON is persisted with processed false, keyed by the JAC
                // message ID, before the same JSON is sent.
                JACCounterBuffer counterBuffer = new JACCounterBuffer();
                counterBuffer.setData(gson.toJson(newEntity));
                counterBuffer.setIdDb(jacEntity.getId());
                counterBuffer.setProcessed(false);

                AppStorage.JACResponseHandler.createOrUpdae(counterBuffer);
                // A fresh manager is created per request, and the running activity instance is
                // passed as the listener for the response.
                mAPICallManager = new APICallManager();

                PostConfrmRequest postConfrmRequest = new PostConfrmRequest(counterBuffer.getData());

                mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

            }
        } else {

            // No bill: the confirmation is stored and sent with proved false.
            PostConfirmEntity newEntity = new PostConfirmEntity();

            newEntity.setProved(false);

            newEntity.setId(jacEntity.getId());


            Gson gson = new Gson();


            JACCounterBuffer counterBuffer = new JACCounterBuffer();
            counterBuffer.setData(gson.toJson(newEntity));
            counterBuffer.setIdDb(jacEntity.getId());
            counterBuffer.setProcessed(false);

            AppStorage.JACResponseHandler.createOrUpdae(counterBuffer);

            mAPICallManager = new APICallManager();

            // Unlike the proved branch, this request is built from the flag and ID rather than
            // from the buffered JSON.
            PostConfrmRequest postConfrmRequest = new PostConfrmRequest(false, jacEntity.getId());

            mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

        }
        SectionFragment.redrawNewJac();
        SectionFragment.redrawNewJAC(bill);

        // handleJAC is called only after this entry has been marked handled.
        AppStorage.JACHandler.handled(jacEntity);

        handleJAC();

        // Each dialog call has its own try block, so a failure in dismiss does not stop
        // setCancelable and cancel from running; exceptions are printed and otherwise ignored.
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
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        // Sections are redrawn again once the dialog has been closed.
        SectionFragment.redrawNewJac();
    }

    /**
     * Payment method held as a character code and read by both accept methods: it is compared with
     * 'O', passed to PaymentMethod.recognize and put into the pay action bundle.
     */
    int paymentMethod;

    /**
     * Works like onAcceptPayment, except that the bill is looked up by the GUID in the payment
     * entity. Discount and tips lines go onto the bill one at a time, and payment runs through
     * BillingUtils.pay with an action rather than through payJAC with an item list.
     */
    @Override
    public void onAccept(final PayJACEntity entity, final GeneralJACEntity jacEntity, MaterialDialog dialog) {
        idJacMessage = jacEntity.getId();

        // A GUID with no stored bill leads to the not-proved branch below.
        Bill bill = AppStorage.BillHandler.getBillByGUID(entity.getGUID());
        if (bill != null) {
            entity.getFinalPayment();
            BigDecimal tips = entity.getTips();
            BigDecimal sale = entity.getSale();

            if (sale.compareTo(BigDecimal.ZERO) != 0) {


                PriceListItem priceListItem;

                if (PrefUtils.getSaleID() == -3) {

                    priceListItem = new PriceListItem();
                    priceListItem.setNameOnScreen(App.getStr(R.string.discount));
                    priceListItem.setNameOnBill(App.getStr(R.string.discount));
                    priceListItem.setPrint(true);
                    priceListItem.setDeleted(false);
                    priceListItem.setMenu(false);
                    priceListItem.setActive(true);
                    priceListItem.setBox(false);
                    priceListItem.setDiscountable(false);
                    priceListItem.setEet(true);
                    priceListItem.setNegative(true);
                    priceListItem.setGroupID(-4);
                    priceListItem.setmDependPrice(true);
                    priceListItem.setPrice(PriceListItem.PRICE_ON_REQUEST);


                    List<VAT> vats = AppStorage.VATHandler.getAll();
                    for (VAT vat : vats) {
                        if (vat.getVat().compareTo(BigDecimal.ZERO) == 0) {
                            priceListItem.setVatID(vat.getId());
                            break;
                        }
                    }

                    AppStorage.PriceListItemHandler.create(priceListItem);
                    PrefUtils.setSaleID(priceListItem.getId());
                } else {
                    priceListItem = AppStorage.PriceListItemHandler.getItem(PrefUtils.getSaleID());
                }


                if (priceListItem != null) {
                    // The returned item is not collected here; the line is applied straight to the
                    // bill.
                    OrdersFragment.handleOrderFromJAC(priceListItem, sale, bill);
                }
            }


            if (tips.compareTo(BigDecimal.ZERO) != 0) {

                PrefUtils.getTipsID();
                PriceListItem priceListItem;

                if (PrefUtils.getTipsID() == -3) {

                    priceListItem = new PriceListItem();
                    priceListItem.setNameOnScreen(App.getStr(R.string.tips));
                    priceListItem.setNameOnBill(App.getStr(R.string.tips));
                    priceListItem.setPrint(true);
                    priceListItem.setDeleted(false);
                    priceListItem.setMenu(false);
                    priceListItem.setActive(true);
                    priceListItem.setBox(false);
                    priceListItem.setDiscountable(false);
                    priceListItem.setEet(true);
                    priceListItem.setNegative(false);
                    priceListItem.setGroupID(-4);
                    priceListItem.setmDependPrice(true);
                    priceListItem.setPrice(PriceListItem.PRICE_ON_REQUEST);


                    List<VAT> vats = AppStorage.VATHandler.getAll();
                    for (VAT vat : vats) {
                        if (vat.getVat().compareTo(BigDecimal.ZERO) == 0) {
                            priceListItem.setVatID(vat.getId());
                            break;
                        }
                    }

                    AppStorage.PriceListItemHandler.create(priceListItem);
                    PrefUtils.setTipsID(priceListItem.getId());
                } else {
                    priceListItem = AppStorage.PriceListItemHandler.getItem(PrefUtils.getTipsID());
                    if (priceListItem != null && priceListItem.isNegative()) {
                        priceListItem.setNegative(false);
                        AppStorage.PriceListItemHandler.createOrUpdate(priceListItem);
                    }
                }

                if (priceListItem != null) {

                    OrdersFragment.handleOrderFromJAC(priceListItem, tips, bill);

                }
            }


            // is_payed_virtual set to false and pay_method carry the payment details to
            // BillingUtils.pay, which pays the bill by its ID.
            Action action = (new Action()).addToBundle("is_payed_virtual", false).addToBundle("pay_method", paymentMethod);

            BillingUtils.pay(action, PexesoActivity.getRunningInstance(), bill.getBillID());

            PexesoBaseFragment fragment = (PexesoBaseFragment) mRightPaneFragment;
            Integer billID = bill.getBillID();
            if (billID != null && (mRightPaneFragment instanceof OrdersFragment) && fragment.getActualBillId() == (billID)) {
                getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billID));
            }
            if (paymentMethod != 'O') {



                PostConfirmEntity newEntity = new PostConfirmEntity();

                newEntity.setProved(true);
                newEntity.setId(jacEntity.getId());


                Gson gson = new Gson();


                JACCounterBuffer counterBuffer = new JACCounterBuffer();
                counterBuffer.setData(gson.toJson(newEntity));
                counterBuffer.setIdDb(jacEntity.getId());
                counterBuffer.setProcessed(false);

                AppStorage.JACResponseHandler.createOrUpdae(counterBuffer);
                mAPICallManager = new APICallManager();

                PostConfrmRequest postConfrmRequest = new PostConfrmRequest(counterBuffer.getData());

                mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

            }
        } else {

            PostConfirmEntity newEntity = new PostConfirmEntity();

            newEntity.setProved(false);

            newEntity.setId(jacEntity.getId());


            Gson gson = new Gson();


            JACCounterBuffer counterBuffer = new JACCounterBuffer();
            counterBuffer.setData(gson.toJson(newEntity));
            counterBuffer.setIdDb(jacEntity.getId());
            counterBuffer.setProcessed(false);

            AppStorage.JACResponseHandler.createOrUpdae(counterBuffer);

            mAPICallManager = new APICallManager();

            PostConfrmRequest postConfrmRequest = new PostConfrmRequest(false, jacEntity.getId());

            mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

        }
        // Only the bill-specific redraw runs before the entry is handled; the general redraw
        // follows after the dialog closes.
        SectionFragment.redrawNewJAC(bill);
        AppStorage.JACHandler.handled(jacEntity);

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
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        SectionFragment.redrawNewJac();
    }


    /**
     * Sends a free-text JAC message about the bill, then closes both the passed dialog and the
     * materialDialog field with separately guarded calls.
     */
    @Override
    public void onUserMessageClick(String message, Bill bill, MaterialDialog dialog) {
        mDummyTextRightPanel.setVisibility(View.GONE);
        BillingUtils.sendMessageJAC(bill, null, message);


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
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        try {
            materialDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            materialDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            materialDialog.cancel();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

    }






    /**
     * The one progress dialog shared by the static helpers; each new dialog replaces the previous
     * reference.
     */
    private static MaterialDialog matt;

    /**
     * Shows a non-cancellable, indeterminate waiting dialog; the work is posted to the UI thread,
     * so this can be called from any thread.
     */
    public static void makeProgress2() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the action at once when already on the UI thread, so the
                // previous dialog is closed here before matt is reassigned.
                dismistakeProgress();
                matt = new MaterialDialog.Builder(getRunningInstance())
                        .title(R.string.waiting_for_ministry)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Shows the database-creation dialog. autoDismiss false keeps it open when Ok is pressed, so
     * the button handler decides whether it closes.
     */
    public static void makeProgress3() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismistakeProgress();
                matt = new MaterialDialog.Builder(getRunningInstance())
                        .title(R.string.creating_db)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .positiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (killProgres) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                } else {
                                    // Keeps matt pointing at this dialog so dismistakeProgress can
                                    // still close it later.
                                    matt = dialog;
                                    Toast.makeText(App.getContext(), R.string.wait, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Storage and caches are reinitialised only when the setup flag is
                                // set, and the flag is cleared afterwards so a later dismissal
                                // does not repeat the work.
                                if (PrefUtils.isDONE()) {
                                    AppStorage.init();
                                    AppCache.initAsync();
                                    MyCache.init();
                                    PrefUtils.setModulCustomersTrial();
                                    PrefUtils.setDONE(false);

                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Closes the shared dialog on the UI thread; a null matt or a failing dismiss is caught and
     * ignored.
     */
    public static void dismistakeProgress() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    matt.dismiss();
                    matt.cancel();
                } catch (Exception exp) {

                }
            }
        });
    }

    /**
     * Posts a long toast through the application context, so it can be called from background
     * threads.
     */
    public void toastMaker(final String mess) {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), mess, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static ComercialList list;

    /**
     * Calls finishPayment() only when not invoked from shift completion; otherwise it does
     * nothing.
     */
    public void finishPayment(boolean fromShiftComplete) {

        if (!fromShiftComplete)
            finishPayment();
    }
}
