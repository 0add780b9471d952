package cz.pelraren.pexeso.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.firebase.FirebaseInstanceIdService;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.print.display.CustomDisplay;
import cz.pelraren.pexeso.core.print.display.CustomerDispleyUtils;
import cz.pelraren.pexeso.core.utils.DJ;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.exception.UnresolvedAppTypeException;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.Customers.CustomersActivity;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class PexesoActivity extends PexesoBaseActivity implements KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener,
        JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay,
        JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener,CacheCallbacks.AppCacheEventListener {

    private static PexesoActivity sInstance;
    public static Context context;
    private static boolean reservation=false;
    public static FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAnalytics mFirebaseAnalytics;
    static ImageButton calls =null;
    private static View sDjButton=null;
    private static TextView sDjIndicator=null;
    BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale(this, PrefUtils.getAppLanguage().split("_")[0]);
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        startService(new Intent(this, SerialService.class));
        bindService(new Intent(this, SerialService.class),this, Context.BIND_AUTO_CREATE);
        context = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initConnection();
        if(!PrefUtils.isFirstRunDb()){
            MyCache.init();
        }
        sInstance = this;
        if (PrefUtils.isDJUsed()) {
            DJ.asyAsker();
        }
        if(PrefUtils.isTerminalUsed()) {
            AppStorage.Mpos.deleteOldTrans();
        }
        if(PrefUtils.isCustumDisplay()){
            CustomDisplay display = new CustomerDispleyUtils().resolveType();
            try{
                display.showWelcome();
            }catch (Exception e ){
                Toast.makeText(context, R.string.cant_connect_customer_display, Toast.LENGTH_LONG).show();
            }
        }
        String orientation = PrefUtils.getScreenOrientation();
        if(isShop()||PrefUtils.getAppType()==AppType.BASIC) {

            if (orientation.equals("vertical")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if(!PrefUtils.isCalculatorMirated()) {
            AppStorage.init();
        }

        if (PrefUtils.isJacUsed()) {
            JACAsker();
        }


        if (PrefUtils.isDeliveryThisDevice()) {
            PxmAsker();
        }
        if((PrefUtils.isModulSto()||PrefUtils.getModulUnlimited()) && PrefUtils.isEetUse()){
            validate();
        }
        init();
        setsDjIndicator(String.valueOf(AppStorage.DJHandler.getAllActive().size()));
        if(PrefUtils.isDJUsed()) {
            djButtonVisibilitysVisibility(true);
        }
        calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTheCall();
            }
        });
        if (PrefUtils.isBasic() && PrefUtils.isAutoResended()) {
            CalculatorActivity BASIC = new CalculatorActivity();
            BASIC.checkEET();
        } else if(!PrefUtils.isBasic()&&PrefUtils.isAutoResended()) {
            checkEET();
        }
            Fragment f;
            boolean isDialog;
            Intent mIntent = getIntent();
            isDialog = mIntent.getBooleanExtra("CHOOSER", false);
            if (PrefUtils.getLoggedUser() != null && PrefUtils.getCustomersUsed() && !isDialog) {
            switch (PrefUtils.getAppType()) {
                case PERSONAL:
                case SHOP:
                    f = new OrdersFragment();
                    break;
                case GASTRO:
                case MC:
                    try {
                        App.log("user sections: ", PrefUtils.getLoggedUser().toString());
                    } catch (Exception e) {
                    }
                    // show the left and top panels and run action 60
                    getLeftPaneFragment().setVisible(true);
                    getRunningInstance().getTopPanelFragmentView().setVisibility(View.VISIBLE);
                    getRunningInstance().getLeftPanelFragmentView().setVisibility(View.VISIBLE);
                    processAction(new Action(60));
                    return;
                default:
                    throw new UnresolvedAppTypeException();
            }
        } else {
            f = new LoginFragment();
        }

        clearAddFragment(f);
        PrefUtils.isStorage();
        PrefUtils.isFireStore();
        try {
            checkSubsGP();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(Build.VERSION.SDK_INT >=23 ){
            if (PrefUtils.getModulCustomers() || PrefUtils.getModulCustomersTrial() ) {
                if(PrefUtils.getCustomersUsed() && checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                    requestPermissionsForApp();
                }
            }
        }
    }

    void requestPermissionsForApp(){
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }

        requestPermissions(
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS},
                1);
    }

    public static FirebaseFirestore getDB(){
        if(db==null){
            db = FirebaseFirestore.getInstance();
        }
        return db;
    }
    public static void callsVisibility(boolean visible) {
        if (visible) {
            calls.setVisibility(View.VISIBLE);
        } else {
            calls.setVisibility(View.GONE);
        }
    }
    public static void djButtonVisibilitysVisibility(boolean visible) {
        if (visible) {
            sDjButton.setVisibility(View.VISIBLE);
        } else {
            sDjButton.setVisibility(View.GONE);
        }
    }

    public static void setsDjIndicator(final String count) {
        PexesoActivity.getRunningInstance().runOnUiThread(new java.lang.Runnable() {

            @Override
            public void run() {
                sDjIndicator.setText(count);
            }
        });
    }


    private void handleTheCall(){
        if (!IntentUtils.calls.isEmpty()){
            String number = IntentUtils.calls.get(IntentUtils.calls.size() - 1);
            IntentUtils.calls.remove(IntentUtils.calls.size() - 1);
            if (IntentUtils.calls.isEmpty()) {
                callsVisibility(false);
            }
            Zakaznik_telefon zakaznikTelefon = AppStorage.getZakaznikTelefonByPhoneFirst(number.replaceAll("\\D+", ""));
            if (zakaznikTelefon != null) {
                Zakaznik zakaznik = AppStorage.getZakaznik(zakaznikTelefon.getZakaznik_id());
                if (zakaznik != null) {
                    makeDialogForService(zakaznik);
                } else {
                    makeDialogForService(number);
                }
            } else {
                makeDialogForService(number);
            }
        } else {
            callsVisibility(false);
        }
    }
    private void makeDialogForService(final Zakaznik zakaznikCall){
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                        .title(R.string.customer_calling)
                        .content(zakaznikCall.getJmeno() + " " + zakaznikCall.getPrijmeni())
                        .positiveText(R.string.move_to_customer)
                        .negativeText(R.string.cancel)
                        .neutralText(R.string.create_table)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent customer = new Intent(PexesoActivity.getRunningInstance(), CustomersActivity.class);
                                customer.putExtra("incoming_phone", zakaznikCall.getId());
                                PexesoActivity.getRunningInstance().startActivity(customer);
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(PrefUtils.getAppType() == AppType.GASTRO) {
                                    AppStorage.BillHandler.createOrUpdate(new Bill.Builder()
                                            .name(zakaznikCall.getJmeno() + " " + zakaznikCall.getPrijmeni())
                                            .sectionID(1)
                                            .appType(AppType.GASTRO)
                                            .customerID(zakaznikCall.getId())
                                            .build());
                                    ((PexesoBaseFragment) getSupportFragmentManager()
                                            .findFragmentById(R.id.rightPaneFragment))
                                            .redraw();
                                } else {
                                    try {
                                        Toast.makeText(PexesoActivity.getRunningInstance(), "Tato funkce je dostupn\u00e1 pouze pro re\u017eim gastro", Toast.LENGTH_LONG).show();
                                    } catch (Exception e){

                                    }
                                }

                            }
                        })
                        .show();
            }
        });
    }
    private static void makeDialogForService(final String numberCall){
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                        .title(R.string.customer_calling)
                        .content(numberCall)
                        .positiveText(R.string.create_customer)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                CustomersActivity.numberCallRozvoz = numberCall;
                                Intent customer = new Intent(PexesoActivity.getRunningInstance(), CustomersActivity.class);
                                customer.putExtra("incoming_phone_new", numberCall);
                                PexesoActivity.getRunningInstance().startActivity(customer);
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
            }
        });
    }
    private void checkSubsGP()throws Exception{
        FirebaseInstanceIdService firebaseInstanceIdService = new FirebaseInstanceIdService();
        firebaseInstanceIdService.onTokenRefresh();
        Date date = new Date();
        if((PrefUtils.isBackupSubs().before(date) && PrefUtils.isBackupSubs().compareTo(new Date(0))!=0) || (PrefUtils.isFWSubs().before(date) && PrefUtils.isFWSubs().compareTo(new Date(0))!=0)
                || (PrefUtils.isCPSubs().before(date) && PrefUtils.isCPSubs().compareTo(new Date(0))!=0) || (PrefUtils.isCustomersSubs().before(date) && PrefUtils.isCustomersSubs().compareTo(new Date(0))!=0)
                || (PrefUtils.isPexesoSubs().before(date) && PrefUtils.isPexesoSubs().compareTo(new Date(0))!=0)){
            mBillingClient = new BillingClient.Builder(this).setListener(this).build();
            try {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                ConcurrentHashMap<String,Purchase> sub = new ConcurrentHashMap<>();
                if(purchasesResult!=null) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        sub.put(purchase.getSku(), purchase);
                    }

                    if (PrefUtils.isBackupSubs().before(date) && PrefUtils.isBackupSubs().compareTo(new Date(0)) != 0) {
                        if (!sub.containsKey("backup_pexeso_subs")) {
                            PrefUtils.setBackupModule(false);
                        } else {
                            PrefUtils.setBackupSubs(PrefUtils.isBackupSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isCPSubs().before(date) && PrefUtils.isCPSubs().compareTo(new Date(0)) != 0) {
                        if (!sub.containsKey("cp_pexeso")) {
                            PrefUtils.setStorage(false);
                        } else {
                            PrefUtils.setCPSubs(PrefUtils.isCPSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isCustomersSubs().before(date) && PrefUtils.isCustomersSubs().compareTo(new Date(0)) != 0) {
                        if (!sub.containsKey("firewaiter_pexeso_subs")) {
                            PrefUtils.setMWaiterShow(false);
                        } else {
                            PrefUtils.setCustomersSubs(PrefUtils.isCustomersSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isFWSubs().before(date) && PrefUtils.isFWSubs().compareTo(new Date(0)) != 0) {
                        if (!sub.containsKey("customers_pexeso_subs")) {
                            PrefUtils.setModulCustomers(false);
                        } else {
                            PrefUtils.setFWSubs(PrefUtils.isFWSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isPexesoSubs().before(date) && PrefUtils.isPexesoSubs().compareTo(new Date(0)) != 0) {
                        if (!sub.containsKey("unlimited_pexeso_subs")) {
                            PrefUtils.setModulUnlimited(false);
                        } else {
                            PrefUtils.setPexesoSubs(PrefUtils.isPexesoSubs().getTime() + 31556952L);
                        }
                    }
                }
            } catch (Exception e){

            }
        }
    }


    private void PickDate (){
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setThemeDark(false);
        dpd.vibrate(false);
        dpd.dismissOnPause(false);
        reservation =false;
        dpd.setAccentColor(Color.parseColor("#261CA8"));
        dpd.showYearPickerFirst(false);
        dpd.show(getSupportFragmentManager(), "DatePicker");
    }
}
