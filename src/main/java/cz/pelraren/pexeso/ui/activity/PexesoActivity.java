/*
 * A point-of-sale activity whose state lives mostly in static fields: views, flags, dialogs, bill
 * ranges, date parts and customer data. Other classes read and change that state through public
 * fields and static getters and setters without holding an instance, so every caller shares one
 * copy that outlives any single activity. A few static helpers recolour a loading overlay and a
 * right-panel label to match the theme preference, and another hides them again. Two receivers
 * handle USB permission broadcasts, and one of them connects the scale driver. Two threads are
 * declared statically: one does a one-time database export, the other repeatedly flushes queued
 * orders to the robot hand.
 */
package cz.pelraren.pexeso.ui.activity;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CustomersEntity;
import cz.pelraren.pexeso.core.Entity.CustomersListEntity;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.websocketListener;
import cz.pelraren.pexeso.core.database.Enum.changeFragmentEnum;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.Customers.CustomersUtils;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.NewConnection;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogSender;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.ScaleDriver;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.PexesoDialogBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class implements many callback interfaces, so the activity itself can be passed as the
 * listener to billing, date and time pickers, bill adapters, the dialogs, serial service binding
 * (ServiceConnection) and serial data (SerialListener).
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, APICallListener, KeyEvent.Callback,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick,
        SubBillsAdapter.OnItemClick,
        PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick,
        DJAcceptOrderInterface, ServiceConnection, SerialListener

{

    /**
     * A static reference to an activity instance, held at class level and so shared by all callers
     * of the class.
     */
    private static PexesoActivity sInstance;
    /**
     * Action string matched by mUsbReceiver; an incoming intent is handled only when its action
     * equals this constant.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Action string matched by broadcastReceiver; only intents carrying this action update
     * usbPermission and trigger a scale connection.
     */
    private static final String INTENT_ACTION_GRANT_USB = "cz.ekobit.kalkulacka.GRANT_USB";
    /**
     * Holds the simple class name, "PexesoActivity", and is passed to App.log as the log tag.
     */
    public static String TAG = PexesoActivity .class.getSimpleName();
    /**
     * Public, static and not final, so any class can overwrite this default of "vertical" for
     * every caller at once.
     */
    public static String ORIANTATION = "vertical";

    public static APICallManager mAPICallManager;

    /**
     * Replaces the static field with a new APICallManager on every call and returns it, so two
     * calls give two different objects and the field keeps only the most recent one.
     */
    public static APICallManager getmAPICallManager(){
        mAPICallManager = new APICallManager();
        return mAPICallManager;
    }
    public static View arrow;
    public static ImageView arrowImage;
    public static Action action;

    /**
     * Static flag, false until assigned, that any class can read or set.
     */
    public static boolean editUI;

    public static Context context;

    private static boolean returnBoolean;

    private static ComercialList list;

    /**
     * The bill id range starts at 0 for both ends and is read and written only through the static
     * accessors below.
     */
    private static int billIdFrom = 0;
    private static int billIdTo = 0;

    /**
     * Public static date and time parts; because they are static, a value written by one screen is
     * what every other reader sees.
     */
    public static int mYear;
    public static int mMonth;
    public static int mDay;
    public static int mHour;
    public static int mMinute;


    private static boolean code;

    /**
     * Private final request codes; only code inside this class can compare returned results
     * against them.
     */
    private static final int AUTHORIZATION_CODE = 1993;
    private static final int COLLECT_PAYMENT_REQUEST = 13132;
    private static final int RC_SIGN_IN = 123;
    /**
     * Starts false and is exposed through isHelpCurrency and setHelpCurrency.
     */
    private static boolean helpCurrency = false;

    public static int ID_bill;
    // FOR TUTORIAL

    private static LinearLayout tutorial;
    private static TextView text1;
    private static ImageView image1;
    private static TextView text2;

    /**
     * billButton and billButtons are separate fields: getBillButton and setBillButton below work
     * on billButtons, not on billButton.
     */
    private static PexesoButton billButton;
    private static PexesoButton billButtons;
    private static PexesoButtonProperties billButtonProperties;
    public static PexesoButtonProperties mButtonPropeties;

    private static EditText mNameEdit;
    private static AutoCompleteTextView mSearchBar;
    private static AutoCompleteTextView mSearchBar2;

    /**
     * Overlay layout used by setMat and getMat: setMat colours it and makes it visible, and getMat
     * hides it.
     */
    private static RelativeLayout mDummy;
    private static TextView mDummyText;
    /**
     * Public label in the right panel that setRightPanelTextLoading colours and shows and getMat
     * hides.
     */
    public static TextView mDummyTextRightPanel;

    private static boolean sChangeColorSchemaRequired = false;

    /**
     * Binding flag, false at class load.
     */
    private static boolean mBound;

    private static PendingIntent mPermissionIntent;

    static ProgressDialog progress;


    private static String mName;

    /**
     * Stays null until assigned, since BigDecimal fields get no default value.
     */
    private static BigDecimal givenSum;


    /**
     * False at class load and changed only through setLicenceProfed or by direct assignment inside
     * this class.
     */
    private static boolean licenceProfed = false;

    private TextView bizInfo;

    private static MaterialDialog  mat;

    private static MaterialDialog.Builder matDialog;

    private static MaterialDialog  matt;

    private static boolean sReloadRequired = false;

    private static View mRelativeLayoutTopBar;
    private static View mRelativeLayoutleftPaneFragment;
    private static View mRelativeLayoutTopBar2;

    private static View mRelativeLayoutRightPanel;

    private static List<BillItem> poyntAmount;
    private static BigDecimal poyntTotalPrintPrice;
    /**
     * Null until setPoyntBill is called, so readers of getPoyntBill must handle null.
     */
    private static Bill poyntBill = null;

    private static boolean sRasterChanged = false;

    /**
     * Static flag, distinct from the per-instance fromSettings field; setting one does not change
     * the other.
     */
    public static boolean isFromSettings = false;

    /**
     * setCancelButtonClicked always resets this to false; it never sets true.
     */
    private static boolean cancelButtonClicked = false;

    private static FragmentManager fmm;

    /**
     * Created at class load, so getListCustomers always has a non-null holder to read from.
     */
    private static CustomersListEntity listCustomers = new CustomersListEntity();

    protected static LeftPaneFragment mLeftPaneFragment;

    private static boolean swipe = false;

    protected static CustomersUtils AddService = new CustomersUtils();

    /**
     * Starts at -1 rather than 0.
     */
    private static int idCustomer = -1;

    private static List<String> itemsForCustomers;


    public TextView mTxtNameOfAccount;
    public TextView mTxtInput;
    public TextView mTxtNameOfAccount2;
    public TextView mTxtInput2;

    public TextView mTxtSection;
    public TextView mTxtSection2;

    private static int dialogRateCounter = 0;
    private static boolean reservation = false;

    private static Thread thread = null;
    /**
     * Shift id shared statically; 0 until assigned.
     */
    public static int sShiftId = 0;

    /**
     * Public, and also reachable through isEdit and setEdit, so both direct writes and setter
     * calls change the same value.
     */
    public static boolean edit = false;



    public static Bill getPoyntBill() {
        return poyntBill;
    }

    public static void setPoyntBill(Bill poyntBill) {
        PexesoActivity.poyntBill = poyntBill;
    }

    public static boolean isReturnBoolean() {
        return returnBoolean;
    }

    public static void setReturnBoolean(boolean returnBoolean) {
        PexesoActivity.returnBoolean = returnBoolean;
    }

    public static ComercialList getList() {
        return list;
    }

    public static void setList(ComercialList list) {
        PexesoActivity.list = list;
    }

    public static int getBillIdFrom() {
        return billIdFrom;
    }

    public static void setBillIdFrom(int billIdFrom) {
        PexesoActivity.billIdFrom = billIdFrom;
    }

    public static int getBillIdTo() {
        return billIdTo;
    }

    public static void setBillIdTo(int billIdTo) {
        PexesoActivity.billIdTo = billIdTo;
    }

    public static boolean isHelpCurrency() {
        return helpCurrency;
    }

    public static void setHelpCurrency(boolean helpCurrency) {
        PexesoActivity.helpCurrency = helpCurrency;
    }
    public static boolean isEdit() {
        return edit;
    }

    public static void setEdit(boolean edit) {
        PexesoActivity.edit = edit;
    }



    /**
     * Three-state connection status; the connected field below starts at False.
     */
    private enum Connected { False, Pending, True }

    /**
     * Permission state for the USB device: it starts at Unknown, and broadcastReceiver moves it to
     * Granted or Denied.
     */
    private enum UsbPermission { Unknown, Requested, Granted, Denied }
    private static Thread JAC;
    private static Thread PXM;

    /**
     * Guard for the tt thread: run checks the flag and clears it before exporting, so any later
     * run within the same class load skips the export.
     */
    static boolean ahoj = true;
    // runs a one-time partial database export
    static Thread tt = new Thread(new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the export starts, so an export that fails is not
            // attempted again by this thread.
            if (PexesoActivity.ahoj) {
                PexesoActivity.ahoj = false;
                ExportUtils.exportDBQuickPartlyFull();
            }
        }
    });

    /**
     * Evaluated when the class is first initialized, that is on first use of any static member,
     * and not when an activity is created.
     */
    public static FirebaseFirestore db = FirebaseFirestore.getInstance();

    static ImageButton calls = null;
    private static View sDjButton = null;
    private static TextView sDjIndicator = null;
    /**
     * Starts at BigDecimal.ZERO rather than null, so arithmetic on it before any assignment does
     * not throw.
     */
    public static BigDecimal mBillPrice = BigDecimal.ZERO;
    static boolean djISShow = false;
    public static MaterialDialog autorizaceDialog = null;
    public static boolean runJac = false;
    public static boolean bagrr = false;
    /**
     * Keeps the Firestore ListenerRegistration so the snapshot listener can be detached later by
     * calling remove on it.
     */
    static ListenerRegistration vydejListener = null;

    // periodically sends the collected orders to the robot hand and clears them
    private static Thread roborukaThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The loop has no exit: an InterruptedException is only printed, after which the loop
            // goes on to send and clear the queue as usual.
            while (true) {
                try {
                    // The pause is read from preferences on every pass, so a changed interval
                    // takes effect from the next cycle.
                    Thread.sleep(PrefUtils.getTImeRobohendTogether());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each key of the map from OrdersFragment.getRobotuka() is sent with its value,
                // cast to a raw List; for example a map {5=[a,b]} leads to a single
                // callCarToRoboHand(5, [a,b]).
                for (Integer integer : OrdersFragment.getRobotuka().keySet()) {
                    CyberDogSender.callCarToRoboHand(integer, (List) OrdersFragment.getRobotuka().get(integer));
                }
                // Replacing the map with a fresh empty HashMap after sending keeps the next cycle
                // from sending the same orders again.
                OrdersFragment.setRobotuka(new HashMap<>());
            }
        }
    });

    public static boolean killProgres = false;
    /**
     * A boxed Boolean rather than a primitive, starting at false.
     */
    public static Boolean appendW = false;


    public static Action getAction() {
        return action;
    }

    public static void setAction(Action action) {
        PexesoActivity.action = action;
    }

    public static LinearLayout getTutorial() {
        return tutorial;
    }

    public static void setTutorial(LinearLayout tutorial) {
        PexesoActivity.tutorial = tutorial;
    }

    public static TextView getText1() {
        return text1;
    }

    public static void setText1(TextView text1) {
        PexesoActivity.text1 = text1;
    }

    public static ImageView getImage1() {
        return image1;
    }

    public static void setImage1(ImageView image1) {
        PexesoActivity.image1 = image1;
    }

    public static TextView getText2() {
        return text2;
    }

    public static void setText2(TextView text2) {
        PexesoActivity.text2 = text2;
    }

    public static int getID_bill() {
        return ID_bill;
    }

    public static void setID_bill(int ID_bill) {
        PexesoActivity.ID_bill = ID_bill;
    }

    public static PexesoButtonProperties getBillButtonProperties() {
        return billButtonProperties;
    }

    public static void setBillButtonProperties(PexesoButtonProperties billButtonProperties) {
        PexesoActivity.billButtonProperties = billButtonProperties;
    }

    /**
     * Despite its getter-style name it returns nothing: it hides the overlay and the right-panel
     * label, and skips any view that is still null.
     */
    public static void getMat() {
        if (mDummy != null){
            mDummy.setVisibility(View.GONE);
        }
        if (mDummyTextRightPanel != null){
            mDummyTextRightPanel.setVisibility(View.GONE);
        }
    }

    public static boolean isLicenceProfed() {
        return licenceProfed;
    }

    public static void setLicenceProfed(boolean licenceProfed) {
        PexesoActivity.licenceProfed = licenceProfed;
    }

    public static PexesoButton getBillButton() {
        return billButtons;
    }

    public static void setBillButton(PexesoButton billButton) {
        PexesoActivity.billButtons = billButton;
    }

    /**
     * Picks text and background colours for the right-panel label from the theme number, then
     * shows it; nothing happens if the label is null.
     */
    public static void setRightPanelTextLoading() {
        if (mDummyTextRightPanel != null) {
            // Theme numbers other than 0, 2, 3, 4 and 5 fall to default; for example theme 3 gives
            // black text on fresh_background, and theme 1 takes the default white on bg_global.
            switch (PrefUtils.getTheme()) {
                case 2:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.awis_background));
                    break;
                case 3:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.black));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.fresh_background));
                    break;
                case 4:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.coffe_background));
                    break;
                case 5:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.lady_park));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.lady_background));
                    break;
                case 0:
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.black));
                    break;
                default:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.bg_global));
                    // In shop mode the default colours are overridden, and both text and
                    // background take R.color.mdtp_done_disabled_dark.
                    if  (PrefUtils.isShop()){
                        mDummyTextRightPanel.setTextColor(App.getColors(R.color.mdtp_done_disabled_dark));
                        mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.mdtp_done_disabled_dark));
                    }
            }
            // Runs after every theme branch, so the label is shown whatever theme is set.
            mDummyTextRightPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the overlay and its text by theme, shows the overlay and sets the text from the
     * given string resource; the two null checks are independent, so the text is still set when
     * the overlay itself is null.
     */
    public static void setMat(int stringResId) {
        if (mDummy != null) {
            switch (PrefUtils.getTheme()) {
                case 2:
                    mDummy.setBackgroundColor(App.getColors(R.color.awis_background));
                    break;
                case 3:
                    mDummy.setBackgroundColor(App.getColors(R.color.fresh_background));
                    break;
                case 4:
                    mDummy.setBackgroundColor(App.getColors(R.color.coffe_background));
                    break;
                case 5:
                    mDummy.setBackgroundColor(App.getColors(R.color.lady_background));
                    break;
                case 0:
                    mDummy.setBackgroundColor(App.getColors(R.color.global_white));
                    break;
                // Any theme number without its own case uses bg_global, or mdtp_done_disabled_dark
                // in shop mode.
                default:
                    mDummy.setBackgroundColor(App.getColors(R.color.bg_global));
                    if  (PrefUtils.isShop()){
                        mDummy.setBackgroundColor(App.getColors(R.color.mdtp_done_disabled_dark));
                    }
            }
            mDummy.setVisibility(View.VISIBLE);
        }
        if (mDummyText != null) {
            switch (PrefUtils.getTheme()) {
                case 2:
                    mDummyText.setTextColor(App.getColors(R.color.global_white));
                    break;
                case 3:
                    mDummyText.setTextColor(App.getColors(R.color.fresh_confirm));
                    break;
                case 4:
                    mDummyText.setTextColor(App.getColors(R.color.global_white));
                    break;
                case 5:
                    mDummyText.setTextColor(App.getColors(R.color.lady_park));
                    break;
                case 0:
                    mDummyText.setTextColor(App.getColors(R.color.black));
                    break;
                default:
                    mDummyText.setTextColor(App.getColors(R.color.global_white));
                    if  (PrefUtils.isShop()){
                        mDummyText.setTextColor(App.getColors(R.color.global_white));
                    }
            }
            // The text is resolved through App.getStr on every call, so it follows the resources
            // current at call time.
            mDummyText.setText(App.getStr(stringResId));
        }
    }

    public static void setCancelButtonClicked() {
        PexesoActivity.cancelButtonClicked = false;
    }

    /**
     * Returns the entity list held by the shared static listCustomers holder.
     */
    public static List<CustomersEntity> getListCustomers() {
        listCustomers.getEntityList();
        return listCustomers.getEntityList();
    }

    /**
     * Builds a Locale from the code, for example "cs", sets it as the process-wide default and
     * applies it to this activity's Resources configuration.
     */
    public static void setLocale(Activity activity, String languageCode) {
        Locale locale = new Locale(languageCode);
        // Locale.setDefault affects the whole process, so default-locale formatting anywhere in
        // the app follows the new code as well.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }




    String accessToken;
    int billId;
    Bill billJac;
    private Bill billd;
    public int billidPayment;
    private Button chargeBtn;
    AppCompatButton jedna;
    AppCompatButton dva;
    AppCompatButton tri;
    AppCompatButton ctyri;
    AppCompatButton pet;
    AppCompatButton sest;
    AppCompatButton sedm;
    AppCompatButton osm;
    AppCompatButton devet;
    AppCompatButton nula;
    AppCompatButton tecka;
    AppCompatImageButton del;
    private View dialogView;
    MaterialDialog dialogik;
    List<Eet> eet;
    AppCompatTextView get;
    AppCompatTextView ret;
    AppCompatTextView sum2;
    private int idJacMessage;
    private FirebaseAuth mAuth;
    private ViewGroup mBanner;
    BillingClient mBillingClient;
    protected View mBlankArea;
    protected PexesoDialogBaseFragment mDialogFragment;
    protected View mDialogView;
    private FirebaseAnalytics mFirebaseAnalytics;
    protected Fragment mRightPaneFragment;
    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;
    private EditText mTopBarEditText;
    public NewConnection mWebServer;
    private Animator mZoomAnimationForDialog;
    public MaterialDialog materialDialog;

    /**
     * Payment method code, 0 until assigned.
     */
    int paymentMethod ;

    public PexesoBaseFragment sSelectionFragment;
    private SerialService service;
    private UsbSerialPort usbSerialPort;
    int visrtualBillId;
    private websocketListener websocketIPOS;
    public ScaleDriver scaleDriver = null;
    private boolean direct = true;
    private boolean mAddOrChangeTable = false;
    private boolean mBillChange = false;
    public boolean canClick = true;
    /**
     * Starts at -1, unlike billId and billidPayment, which start at 0.
     */
    int billIdPayments = -1;
    Account currentAccount = null;
    public String userName = null;
    /**
     * The fragment change type defaults to ADD.
     */
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    /**
     * The labels are resolved once, when the activity object is constructed, so they keep the
     * language active at that moment and do not follow a later setLocale call.
     */
    private String[] mOptions = {App.getContext().getResources().getString(R.string.statistics_workshift_table_summary),
            App.getContext().getResources().getString(R.string.statistics_workshift_total),
            App.getContext().getResources().getString(R.string.statistics_workshift_cash),
            App.getContext().getResources().getString(R.string.statistics_workshift_card),
            App.getContext().getResources().getString(R.string.paid_with_meal_ticket),
            App.getContext().getResources().getString(R.string.statistics_workshift_cancelled),
            App.getContext().getResources().getString(R.string.statistics_workshift_discount)};
    private boolean isPaidVirtualBill = false;
    private boolean inSettings = false;
    public boolean fromSettings = false;
    public boolean personal = false;
    PexesoBaseFragment fragment = null;
    private int mProgressStatus = 0;
    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * creates it, which for an activity field is the main thread.
     */
    private Handler mHandler = new Handler();
    File dirStats = null;
    File dirEET = null;
    /**
     * Maps Integer keys to Long values; it is per instance and starts empty.
     */
    Map<Integer, Long> MIL = new HashMap<>();
    String EXPORT_FORCE_PATH = "";
    private UsbPermission usbPermission = UsbPermission.Unknown;

    /**
     * Receives the USB grant broadcast, records the result in usbPermission and then asks the
     * scale driver to connect.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INTENT_ACTION_GRANT_USB.equals(intent.getAction())) {
                // A missing "permission" extra reads as false and so is recorded as Denied.
                usbPermission = intent.getBooleanExtra("permission", false) ? UsbPermission.Granted
                        : UsbPermission.Denied;
                // ConnectBulk is called after both Granted and Denied outcomes.
                scaleDriver.ConnectBulk(context);
            }
        }
    };

    /**
     * Handles ACTION_USB_PERMISSION broadcasts and only logs a denial; a granted permission leads
     * to no further action here.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // The lock is the anonymous receiver object, not the activity, so it serializes
                // only calls made on this receiver.
                synchronized (this) {
                    UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra("accessory");
                    if (!intent.getBooleanExtra("permission", false)) {
                        App.log(TAG, "permission denied for accessory " + accessory);
                    }
                }
            }
        }
    };

    Thread eetChecker = null;
    MaterialDialog paymentDialog = null;
    public UsbDeviceConnection usbConnection = null;
    String currentWeight = "";
    /**
     * Serial connection state; it starts at False.
     */
    private Connected connected = Connected.False;
    private boolean initialStart = true;
    /**
     * Flags for serial data handling; hexEnabled starts true and pendingNewline false.
     */
    private boolean hexEnabled = true;
    private boolean pendingNewline = false;
    /**
     * Line ending of a carriage return followed by a line feed.
     */
    private String newline = "\r\n";

}
