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
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import android.view.ViewGroup;
import android.app.PendingIntent;
import android.widget.RelativeLayout;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import android.widget.EditText;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.io.File;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import com.afollestad.materialdialogs.MaterialDialog;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import cz.pelraren.pexeso.core.Entity.CustomersEntity;
import android.widget.ImageButton;
import com.google.firebase.auth.FirebaseAuth;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import android.hardware.usb.UsbAccessory;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import java.util.Locale;
import com.google.firebase.firestore.ListenerRegistration;
import android.content.BroadcastReceiver;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import androidx.fragment.app.Fragment;
import android.widget.LinearLayout;
import cz.pelraren.pexeso.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import android.content.Context;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import android.widget.Button;
import cz.pelraren.pexeso.core.utils.Customers.CustomersUtils;
import android.widget.AutoCompleteTextView;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import android.view.KeyEvent;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatTextView;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import android.content.Intent;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import androidx.appcompat.widget.AppCompatButton;
import android.content.ServiceConnection;
import cz.pelraren.pexeso.core.utils.scale.ScaleDriver;
import android.content.res.Configuration;
import androidx.fragment.app.FragmentManager;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import java.util.Map;
import cz.pelraren.pexeso.core.client.websocketListener;
import java.util.HashMap;
import android.animation.Animator;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import android.content.res.Resources;
import android.view.View;
import android.hardware.usb.UsbDeviceConnection;
import cz.pelraren.pexeso.core.App;
import java.math.BigDecimal;
import com.google.firebase.firestore.FirebaseFirestore;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import java.util.List;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.core.Entity.CustomersListEntity;
import android.app.ProgressDialog;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import android.app.Activity;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.NewConnection;
import cz.pelraren.pexeso.core.database.Enum.changeFragmentEnum;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogSender;
import android.accounts.Account;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.ui.base.PexesoDialogBaseFragment;
import com.android.billingclient.api.BillingClient;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import android.os.Handler;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.utils.DJ;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import android.os.Bundle;
import android.graphics.Color;
import com.android.billingclient.api.Purchase;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import android.widget.Toast;
import android.Manifest;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.firebase.FirebaseInstanceIdService;
import android.content.pm.ActivityInfo;
import java.util.Calendar;
import android.content.pm.PackageManager;
import java.util.concurrent.ConcurrentHashMap;
import cz.pelraren.pexeso.ui.activity.Customers.CustomersActivity;
import androidx.annotation.NonNull;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import cz.pelraren.pexeso.core.print.display.CustomerDispleyUtils;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import android.os.Build;
import java.util.Date;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.core.cache.MyCache;
import com.afollestad.materialdialogs.DialogAction;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.print.display.CustomDisplay;
import com.google.android.gms.security.ProviderInstaller;
import cz.pelraren.pexeso.core.utils.exception.UnresolvedAppTypeException;
import android.graphics.Point;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import android.view.MotionEvent;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.configuration.PexesoLicenceRestrictionsUtils;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import android.graphics.PorterDuff;
import cz.pelraren.pexeso.core.client.mc.config.MCApiCalls;
import cz.pelraren.pexeso.ui.fragment.screen.ConfirmPayFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.adapter.CustomerWhispererAdapter;
import java.util.Currency;
import cz.pelraren.pexeso.ui.adapter.spinner.WhispererAdapter;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import android.util.TypedValue;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.Scanner.BarcodeScanner;
import cz.pelraren.pexeso.core.utils.ToastManager;
import android.os.RemoteException;
import java.util.ArrayList;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import android.widget.AdapterView;
import android.view.inputmethod.InputMethodManager;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import android.net.Uri;
import cz.pelraren.pexeso.ui.fragment.screen.NewBillFragment;
import cz.pelraren.pexeso.ui.fragment.settings.PremiumPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.screen.DjFragment;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.ui.fragment.screen.NotesFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditGroupFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditPriceListItemFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditBillFragment;
import cz.pelraren.pexeso.core.print.service.BluetoothPrinterService;
import cz.pelraren.pexeso.ui.fragment.settings.CenterOfHelpFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import cz.pelraren.pexeso.core.database.entity.user.User;
import android.text.TextUtils;
import cz.pelraren.pexeso.ui.activity.analysis.personal.AnalysisActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import android.util.Log;
import cz.pelraren.pexeso.ui.fragment.screen.EditUIComponents;
import cz.pelraren.pexeso.ui.fragment.screen.BillFragment;
import android.text.InputType;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.dialog.PrintedBillsDialog;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.PrintedOrdersDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.LicenceDialog;
import cz.pelraren.pexeso.ui.listener.view.KeyboardButtonListener;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostStopOrdersRequest;
import cz.pelraren.pexeso.ui.fragment.install.RasterChooserFragment;
import cz.pelraren.pexeso.ui.fragment.settings.StatsPreferenceFragment;
import cz.pelraren.pexeso.ui.activity.analysis.personal.AnalysisRevenuesActivity;
import com.keenfin.sfcdialog.SimpleFileChooser;
import cz.pelraren.pexeso.ui.fragment.screen.TransferToBillFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.fragment.screen.BillItemActionsFragment;
import cz.pelraren.pexeso.core.utils.preference.TypePrint;
import cz.pelraren.pexeso.ui.fragment.settings.StorageLocalFragment;
import cz.pelraren.pexeso.ui.activity.settings.SettingsPriceListActivity;
import cz.pelraren.pexeso.ui.activity.analysis.ResravetionStatActivity;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.ui.threat.ExportThreat;
import cz.pelraren.pexeso.ui.fragment.screen.AnalysisFragment;
import cz.pelraren.pexeso.ui.activity.analysis.TransactionsJournalActivity;
import cz.pelraren.pexeso.core.Entity.ShiftCloseStats;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.Entity.PragueAirport.Header;
import cz.pelraren.pexeso.core.Entity.PragueAirport.Payment;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.Entity.PragueAirport.Sale;
import cz.pelraren.pexeso.ui.utils.StatsUtils;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import java.io.OutputStream;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import java.io.FileOutputStream;
import java.util.Collections;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.client.FTP.FTPUpload;
import android.app.AlertDialog;
import android.os.Environment;
import cz.pelraren.pexeso.core.utils.EetStats;
import java.text.SimpleDateFormat;
import cz.pelraren.pexeso.core.utils.File.CSVUtils;
import cz.pelraren.pexeso.core.database.Service;
import java.text.DecimalFormat;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import android.content.ActivityNotFoundException;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.ShiftCloseStatsEntity;
import cz.pelraren.pexeso.core.Entity.TurnoverGroupsStats;
import java.math.RoundingMode;
import android.net.wifi.WifiManager;
import android.animation.AnimatorListenerAdapter;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import android.view.animation.DecelerateInterpolator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import cz.pelraren.pexeso.core.cache.CacheEvent;
import android.graphics.Rect;
import cz.pelraren.pexeso.core.client.rozvoz.GetNumberRequest;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Addition;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostExportEntity;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostOrderFromCounterJacRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RePostEET;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConnectionRequest;
import cz.pelraren.pexeso.core.client.storage.request.DJ.GETNewsRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.LicenceRequest;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.request.JAC.POSAdditionalActionRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostConfrmRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Item;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.Order;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrder;
import cz.pelraren.pexeso.core.client.storage.request.DJ.PUTOrderTrackingRequest;
import cz.pelraren.pexeso.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrderList;
import cz.pelraren.pexeso.core.client.storage.request.JAC.PostPayFromCounterJacRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostValidateEE;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.client.storage.request.DJ.GETSolvedRequest;
import cz.pelraren.pexeso.ui.fragment.dialog.DjAcceptOrderDialog;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.GetGenListEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RecommendRequest;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import com.google.gson.Gson;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.pelraren.pexeso.core.client.rozvoz.NumberData;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.AutorizationEntity;
import cz.pelraren.pexeso.core.client.rozvoz.GetNumberResponse;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.WaiterCallEntity;
import com.google.gson.JsonSyntaxException;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.OrderJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayJACEntity;
import cz.pelraren.pexeso.core.utils.NotificationUtils.NotificationUtils;
import cz.pelraren.pexeso.core.client.storage.entity.PostConfirmEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayProgresentity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EmailEntity;
import cz.pelraren.pexeso.core.database.FireStoreHandler;
import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.RecommendEntity;
import android.media.MediaPlayer;
import cz.pelraren.pexeso.core.utils.Utils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import cz.pelraren.pexeso.ui.base.BaseActivity;
import android.content.IntentFilter;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.pelraren.pexeso.core.print.PaymentTerminal.mPop;
import android.content.DialogInterface;
import cz.pelraren.pexeso.core.utils.scale.TextUtil;
import java.util.UUID;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import cz.pelraren.pexeso.core.print.PaymentTerminal.Varifone;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUp;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUpLoginListener;
import cz.pelraren.pexeso.core.print.PaymentTerminal.sumup.SumUpPaymentListener;
import android.hardware.usb.UsbManager;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.EETUtils.KeyStoreMaker;
import cz.pelraren.pexeso.core.utils.scale.SerialSocket;
import android.text.Spannable;
import android.content.ComponentName;
import android.text.style.ForegroundColorSpan;
import cz.pelraren.pexeso.core.backup.ExportFile;
import android.text.SpannableStringBuilder;
import android.os.IBinder;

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
    /** Set by the app's own pops of a pay screen (Zpět, the next split part): onBackPressed only pops it. */
    private boolean mPopOnly = false;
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
     * Receives the USB grant broadcast, records the result in usbPermission and then connects the
     * scale over the serial link with that answer.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INTENT_ACTION_GRANT_USB.equals(intent.getAction())) {
                // A missing "permission" extra reads as false and so is recorded as Denied.
                usbPermission = intent.getBooleanExtra("permission", false) ? UsbPermission.Granted
                        : UsbPermission.Denied;
                // connect runs after both Granted and Denied outcomes; a denial ends in its status.
                connect(0, usbPermission == UsbPermission.Granted);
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
                    if (PexesoBaseFragment.getmActualBill() == null)
                        PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getDefaultBill());   // a new process: no bill chosen yet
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

/*
 * Main screen activity: init() inflates a layout with a left pane fragment, a right pane, two
 * alternative top bars, a banner, a tutorial overlay and a panel arrow, then tints them by the
 * PrefUtils theme number. The setTopBar overloads write the same name, section and input text into
 * both top bars, so either bar shows current data whichever one setTopBar2Visible reveals. A back
 * stack listener keeps the left pane in step with the right pane fragment: it hides the header on
 * payment screens and, in MC mode, releases the bill lock held by a SectionFragment. Many views
 * sit in static fields, so they are shared across instances and overwritten by each init() call.
 */
/**
 * Implements many callback interfaces (cache events, API calls, date and time pickers, bill
 * adapters, billing purchases, JAC dialogs, DJ orders, service connection, serial input), so this
 * activity is the single listener those components report to.
 */


    //Pomocna metoda volajici onCreate predka
    protected void fakeOnCreate(Bundle savedInstanceState) {
        // Invokes PexesoBaseActivity's onCreate directly, so a subclass calling this skips any
        // onCreate override declared between it and the base activity.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Must run first: every findViewById and the static leftPaneFragment lookup below depend
        // on this layout being inflated.
        setContentView(R.layout.fragment_base_layout);
        sDjButton = findViewById(R.id.dj_indicator);
        // Opens DjActivity from the instance returned by getRunningInstance rather than from the
        // view's own context.
        sDjButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intento = new Intent(PexesoActivity.getRunningInstance(), DjActivity.class);
                PexesoActivity.getRunningInstance().startActivity(intento);
            }
        });
        sDjIndicator = (TextView)findViewById(R.id.indicator);
        calls = (ImageButton) findViewById(R.id.fab_callButton);
        tutorial = (LinearLayout) findViewById(R.id.tutorial);
        text1 = (TextView) findViewById(R.id.text1_tutorial);
        image1 = (ImageView) findViewById(R.id.image1_tutorial);
        text2 = (TextView) findViewById(R.id.text2_tutorial);
        mDummyTextRightPanel = ((TextView) findViewById(R.id.text_loading));
        mDummyText = ((TextView) findViewById(R.id.text_logout));
        mDummy = ((RelativeLayout) findViewById(R.id.dummyView));
        mRelativeLayoutleftPaneFragment = findViewById(R.id.relativeLayoutleftPaneFragment);
        mRelativeLayoutTopBar = findViewById(R.id.topBarRelative);
        mDialogView = findViewById(R.id.dialogPaneFragment);
        mBlankArea = findViewById(R.id.blankArea);
        mRelativeLayoutRightPanel = findViewById(R.id.rightPaneFrameLayout);
        mRelativeLayoutTopBar2 = findViewById(R.id.topBar2Relative);
        // The left pane is a fragment declared in the layout, so it exists once setContentView
        // returns; getView() is then non-null, and its current layout params are handed to
        // setParams.
        mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        mLeftPaneFragment.setParams(mLeftPaneFragment.getView().getLayoutParams());

        mTopBar = (ViewGroup)findViewById(R.id.topBar);

        mTopBarEditText = (EditText)findViewById(R.id.edit_text_top_bar);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTopBarEditText);

        mTxtNameOfAccount = (TextView)findViewById(R.id.txtLoggedUserName);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtNameOfAccount);
        mTxtSection= (TextView)findViewById(R.id.txtSection);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtSection);
        mTxtInput = (TextView)findViewById(R.id.txtInsert);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtInput);



        mTopBar2 = (ViewGroup)findViewById(R.id.topBar2);
        mTxtNameOfAccount2 = (TextView)findViewById(R.id.txtLoggedUserName2);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtNameOfAccount2);
        mTxtSection2= (TextView)findViewById(R.id.txtSection2);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtSection2);
        mTxtInput2 = (TextView)findViewById(R.id.txtInsert2);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtInput2);

        mSearchBar = (AutoCompleteTextView)findViewById(R.id.search_autocomplete);
        mSearchBar.setVisibility(View.GONE);
        mSearchBar2 = (AutoCompleteTextView)findViewById(R.id.search_autocomplete2);
        mSearchBar2.setVisibility(View.GONE);
        arrow = findViewById(R.id.show_hide_panel);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        // Arrow tint depends on the theme: theme 0 uses black, theme 1 uses white but only in shop
        // mode, theme 5 uses lady_item3, and any other theme leaves the arrow untinted. MULTIPLY
        // mode blends the filter with the image's own pixels.
        if(PrefUtils.getTheme() == 0){
            arrowImage.setColorFilter(R.color.black, PorterDuff.Mode.MULTIPLY);
        } else if(PrefUtils.getTheme() == 1 && PrefUtils.isShop()) {
            arrowImage.setColorFilter(R.color.white, PorterDuff.Mode.MULTIPLY);
        } else if(PrefUtils.getTheme() == 5){
            arrowImage.setColorFilter(R.color.lady_item3, PorterDuff.Mode.MULTIPLY);
        }
        // The arrow starts GONE, so it takes no space until setArrowVisibility(true) is called.
        setArrowVisibility(false);

        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mSearchBar);



        mBanner = (ViewGroup)findViewById(R.id.banner);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Tento listener tu musi byt aby se pres banner neklikalo dal.
            }
        });

        // Tapping the account name opens the date picker only in personal mode; setTopBarDate
        // later writes the picked date back into this same view.
        findViewById(R.id.txtLoggedUserName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPersonal()){
                    PickDate();
                }
            }
        });

        arrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // First touch only: builds a left panel visibility button from the fixed points
                // (4,0) and (4,4) and passes it to processAction. Both branches return false, so
                // the touch is never consumed and still reaches the view's other handlers.
                if(swipe == false) {

                    Point pointLeft = new Point(4, 0);
                    Point pointUp = new Point(4, 4);
                    PexesoButton buttonPanelVisibility = PexesoButtonFactory.LeftPanelVisibilityButton(App.getContext(), pointLeft, pointUp);
                    processAction(buttonPanelVisibility);
                    swipe = true;
                    return false;
                }else{
                    return false;
                }


            }
        });

        Coordinator.resizeToRasterSize(mBanner.findViewById(R.id.text_banner));
        // Restores the banner from the stored preference; setBannerVisible writes the value back
        // as it applies it, so this re-saves the same flag.
        setBannerVisible(PrefUtils.isBannerVisible());

        // Full versions always hide the banner, and because setBannerVisible persists the flag,
        // the preference is stored as false too.
        if (PexesoLicenceRestrictionsUtils.isFullVersion()) {
            setBannerVisible(false);
        }

        findViewById(R.id.bannerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the banner is persisted, so it stays hidden on the next init() until
                // something sets the preference back to true.
                setBannerVisible(false);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after every back stack push or pop: it resets defaults, tells the left pane
                // a new right panel loaded, then re-reads which fragment now fills the right pane.
                PexesoActivity.this.setDefaultValues();
                mLeftPaneFragment.onLoadRightPanel();
                // The cast requires the right pane fragment to be a PexesoBaseFragment or absent;
                // any other fragment type there throws ClassCastException.
                mRightPaneFragment = (PexesoBaseFragment)getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
                // An orders screen shown again (a sub-group popped) names its own group as the open one.
                if (mRightPaneFragment instanceof OrdersFragment)
                    OrdersFragment.groupId = ((OrdersFragment) mRightPaneFragment).getGroupId();
                if (PexesoActivity.this.isPersonal()){
                    // Both the personal and the non-personal branch give the same result: the left
                    // pane header is hidden exactly while the right pane shows PayFragment or
                    // ConfirmPayFragment, and shown otherwise.
                    boolean isActualIn = (mRightPaneFragment instanceof PayFragment) || (mRightPaneFragment instanceof ConfirmPayFragment);
                    if (isActualIn){
                        mLeftPaneFragment.setHeaderVisible(false);
                    }else{
                        mLeftPaneFragment.setHeaderVisible(true);
                    }
                }else{
                    mLeftPaneFragment.setHeaderVisible(!((mRightPaneFragment instanceof PayFragment) || (mRightPaneFragment instanceof ConfirmPayFragment)));
                }
                // In MC mode, returning to a SectionFragment releases the bill it had locked:
                // first an async unlock request to the server, then the cached bill is marked
                // unlocked so local state matches, and finally the left pane is hidden.
                if (PexesoActivity.this.isMC() && mRightPaneFragment instanceof SectionFragment) {
                    int currentlyLockedBillId = ((SectionFragment)mRightPaneFragment).getCurrentlyLockedBillId();
                    MCApiCalls.unlockBillAsync(currentlyLockedBillId);
                    AppCache.BillHandler.updateBillLock(currentlyLockedBillId, false);
                    mLeftPaneFragment.setVisible(false);
                }
            }
        });

        // Nastaveni barvy aplikace podle nastaveni
        int theme = PrefUtils.getTheme();
        // Any theme outside 0, 2, 3, 4 and 5 (for example theme 1) takes this branch: bg_global
        // with a white top line, overridden by light gray and white tutorial text when in shop
        // mode.
        if (theme != 0 && theme != 2 && theme != 3 && theme != 4 && theme != 5) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
            if (PrefUtils.isShop()) {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.mdtp_light_gray);
                findViewById(R.id.topLine).setBackgroundResource(R.color.mdtp_light_gray);

                text1.setTextColor(App.getColors(R.color.white));
                text2.setTextColor(App.getColors(R.color.white));
                image1.setColorFilter(R.color.white);

                try {
                    // Any exception from setting the left pane background is caught and ignored,
                    // which leaves the pane's background as it was.
                    mRelativeLayoutleftPaneFragment.setBackgroundResource(App.getColors(R.color.mdtp_dark_gray));
                }catch (Exception e){

                }
            }
        } else if (theme == 2) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
        } else if (theme == 3) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_back);
        } else if (theme == 4) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_confirm);
        } else if (theme == 5) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.lady_tobbar);
            findViewById(R.id.topLine).setBackgroundResource(R.color.lady_tobbar);
        } else {
            //Hlavni obrazovka
            findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);
            text1.setTextColor(App.getColors(R.color.black));
            text2.setTextColor(App.getColors(R.color.black));
            image1.setColorFilter(R.color.black);
        }

        // Starts with the first top bar visible and the second one GONE.
        PexesoActivity.this.setTopBar2Visible(false);


    }

    public void setBannerVisible(boolean visible){
        // Changes both the view and the stored preference, so the banner state persists.
        mBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        PrefUtils.setBannerVisible(visible);
    }

    public void setArrowVisibility(boolean Visibility){
        // GONE rather than INVISIBLE, so a hidden arrow takes no layout space.
        if (Visibility) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.GONE);
        }
    }

    public ImageView getArrowImage(){
        // Returns the static view shared by all instances, as set by the most recent init() call.
        return arrowImage;
    }

    public static int getIdCustomers(){
        return idCustomer;
    }

    public static void setIdCustomers(){
        idCustomer = -1;
    }

    public static void setIdCustomers(int pId) { idCustomer = pId;}

    public void setTopBar(String name){
        // Text color by theme: 0 and 3 use black, 5 uses lady_park, and every other value (1, 2, 4
        // or any unknown number) uses white. Example: theme 4 gives white names in both bars. Only
        // the name text is changed here; the section text keeps its old value.
        int theme = PrefUtils.getTheme();
        if (theme == 0) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme != 2 && theme != 3 && theme != 4 && theme != 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
            if (PrefUtils.isShop()) {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
                mTxtSection.setTextColor(App.getColors(R.color.white));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
                mTxtSection2.setTextColor(App.getColors(R.color.white));
            }
        } else if (theme == 2) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 3) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme == 4) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection.setTextColor(App.getColors(R.color.lady_park));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection2.setTextColor(App.getColors(R.color.lady_park));
        }

        mTxtNameOfAccount.setText(name);
        mTxtNameOfAccount2.setText(name);
    }

    /**
     * Same color mapping as the single-argument overload, but it also writes the section into both
     * bars.
     */
    public void setTopBar(String name, String section, String input){
        int theme = PrefUtils.getTheme();
        if (theme == 0) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme != 2 && theme != 3 && theme != 4 && theme != 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
            if (PrefUtils.isShop()) {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
                mTxtSection.setTextColor(App.getColors(R.color.white));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
                mTxtSection2.setTextColor(App.getColors(R.color.white));
            }
        } else if (theme == 2) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 3) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme == 4) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection.setTextColor(App.getColors(R.color.lady_park));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection2.setTextColor(App.getColors(R.color.lady_park));
        }

        mTxtNameOfAccount.setText(name);
        mTxtSection.setText(section);
        mTxtNameOfAccount2.setText(name);
        mTxtSection2.setText(section);

        // In gastro mode the account name is hidden in both bars; nothing in this method makes it
        // visible again, so later calls leave it hidden.
        if(PrefUtils.isGastro()){
            mTxtNameOfAccount.setVisibility(View.GONE);
            mTxtNameOfAccount2.setVisibility(View.GONE);
        }
    }

    public void setTopBar(String name, String section, String input, String inputNumber){

        // Any exception thrown inside is caught and ignored, so a failure can leave the bar partly
        // updated, for example with the input shown but the name and section unchanged.
        try {

            // The input field is forced visible in both bars before it is colored, using the same
            // theme mapping as the name and section.
            mTxtInput.setVisibility(View.VISIBLE);
            mTxtInput2.setVisibility(View.VISIBLE);

            int theme = PrefUtils.getTheme();
            if (theme == 0) {
                mTxtInput.setTextColor(App.getColors(R.color.black));
                mTxtInput2.setTextColor(App.getColors(R.color.black));
            } else if (theme != 2 && theme != 3 && theme != 4 && theme != 5) {
                mTxtInput.setTextColor(App.getColors(R.color.white));
                mTxtInput2.setTextColor(App.getColors(R.color.white));
                if (PrefUtils.isShop()) {
                    mTxtInput.setTextColor(App.getColors(R.color.white));
                    mTxtInput2.setTextColor(App.getColors(R.color.white));
                }
            } else if (theme == 2) {
                mTxtInput.setTextColor(App.getColors(R.color.white));
                mTxtInput2.setTextColor(App.getColors(R.color.white));
            } else if (theme == 3) {
                mTxtInput.setTextColor(App.getColors(R.color.black));
                mTxtInput2.setTextColor(App.getColors(R.color.black));
            } else if (theme == 4) {
                mTxtInput.setTextColor(App.getColors(R.color.white));
                mTxtInput2.setTextColor(App.getColors(R.color.white));
            } else if (theme == 5) {
                mTxtInput.setTextColor(App.getColors(R.color.lady_park));
                mTxtInput2.setTextColor(App.getColors(R.color.lady_park));
            }

            // Both bars display inputNumber; the call below then colors and fills the name and
            // section.
            mTxtInput2.setText(inputNumber);
            mTxtInput.setText(inputNumber);

            setTopBar(name, section, input);
        } catch (Exception e){

        }
    }

    public void setTopBarDate(String date){
        // The date replaces the account name in both bars. In personal mode it is also saved as
        // the bill date, which ties the displayed date to the bill.
        mTxtNameOfAccount.setText(date);
        mTxtNameOfAccount2.setText(date);
        if (isPersonal()) {
            PrefUtils.setBillDate(date);
        }
        resolverTopBarColor();
    }

    public String getTopBar(){
        // Reads only the first bar; the setters always write both bars with the same text, so the
        // two agree.
        return mTxtNameOfAccount.getText().toString();
    }

    public void setTopBar2Visible(boolean visible){
        // true shows bar 2 and makes bar 1 INVISIBLE, so bar 1 keeps its space; false shows bar 1
        // and makes bar 2 GONE, so bar 2 takes no space.
        mTopBar.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mTopBar2.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

/*
 * Hosts the main screen and links its top bar, right-hand pane and left-pane bill to hardware
 * scanner input, product search and customer selection. Key releases go to the barcode decoder
 * chosen by the fragment that currently fills the right pane. Two autocomplete bars swap into the
 * top bar on demand. The product bar turns a chosen price-list item into a button action. The
 * customer bar and the static setCustomer both append the found customer to the parallel lists in
 * IntentUtils, then recompute the static mBillPrice and ask the pay screen to redraw. The search
 * bars, the customer service and the bill price are static, so every instance and the static
 * helpers share them.
 */

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (PrefUtils.isBarCodeScanner() && mRightPaneFragment instanceof OrdersFragment) {
            BarcodeScanner.decodeASCII(keyCode);
            return super.onKeyUp(keyCode, event);
        } else if (PrefUtils.getCustomersUsed() && mRightPaneFragment instanceof PayFragment) {
            BarcodeScanner.decodeASCIICustomers(keyCode, event, false);
            return super.onKeyUp(keyCode, event);
        } else if (mRightPaneFragment instanceof LoginFragment) {
            BarcodeScanner.decodeASCIICustomers(keyCode, true);
            return super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows or hides the top bar
     */
    public void setTopBarVisible(boolean visible) {
        mTopBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTopBarsGone() {
        mTopBar.setVisibility(View.GONE);
        mTopBar2.setVisibility(View.GONE);
    }

    /**
     * Returns the measured height of the top bar, or 0 when it is gone
     */
    public int getMeasuredHeightOfTopBar() {
        // INVISIBLE still takes layout space, so its measured height counts; only GONE gives 0.
        return mTopBar.getVisibility() == View.VISIBLE || mTopBar.getVisibility() == View.INVISIBLE ? mTopBar.getMeasuredHeight() : 0;
    }

    @SuppressWarnings("deprecation")
    public void showSearchBar() {
        // Skipping an already visible bar keeps it from rebuilding the adapter and listener on
        // every call.
        if (mSearchBar.getVisibility() != View.VISIBLE) {

            mTxtSection.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.VISIBLE);
            // Vertical shop layouts get 12sp text so the bar fits the narrower top bar.
            if (PrefUtils.getAppType() == AppType.SHOP && PrefUtils.getScreenOrientation().equals("vertical")) {
                mSearchBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            mSearchBar.requestFocus();
            // suggest after three typed characters
            mSearchBar.setThreshold(3);
            // Java matches the listed cases first, whatever their order, so the default branch
            // only applies to themes other than 0, 2, 3, 4 and 5, for example 1.
            switch (PrefUtils.getTheme()) {
                case 0:
                    mSearchBar.setTextColor(Color.BLACK);
                    break;
                default:
                    mSearchBar.setTextColor(Color.WHITE);
                    if (PrefUtils.isShop()) {
                        mSearchBar.setTextColor(App.getColors(R.color.white));
                    }
                    break;
                case 2:
                    mSearchBar.setTextColor(Color.WHITE);
                    break;

                case 3:
                    mSearchBar.setTextColor(Color.BLACK);
                    break;
                case 4:
                    mSearchBar.setTextColor(Color.WHITE);
                    break;
                case 5: // lady park
                    mSearchBar.setTextColor(App.getColors(R.color.lady_park));
                    break;
            }


            // set the listener for item click from suggestions
            mSearchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds PriceListItem objects, so the cast matches what
                    // WhispererAdapter was given below.
                    PriceListItem item = (PriceListItem) parent.getItemAtPosition(position);
                    final PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(),
                            ColorPalette.GROUP_TURQUOISE, -1, Coordinator.AUTO_COORDS,
                            PexesoButton.getButtonSizeNormal(), item);
                    // The text is cleared and the keyboard hidden before the action runs, so the
                    // bar is ready for the next search.
                    mSearchBar.setText("");

                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
                   processAction(button);
                }
            });

            List<PriceListItem> priceList = AppCache.PriceListItemHandler.getAllItems();
            // The price symbol comes from a locale built from the main currency language and the
            // country; Currency.getInstance throws IllegalArgumentException when that locale has
            // no supported country.
            Locale locale = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());
            Currency currency = Currency.getInstance(locale);
            // Suggestions are built from every cached price-list item each time the bar is shown.
            WhispererAdapter adapter = new WhispererAdapter(getApplicationContext(), priceList, currency.getSymbol(locale));
            mSearchBar.setAdapter(adapter);
        }
    }

    public void showSearchBarForCustomers(List<CustomersEntity> suggestions) {
        if (mSearchBar2.getVisibility() != View.VISIBLE) {
            mSearchBar2.setVisibility(View.VISIBLE);
            mSearchBar2.requestFocus();
            // suggest after three typed characters
            mSearchBar2.setThreshold(3);


            // Same theme-to-color rules as the product bar, so both bars look the same.
            switch (PrefUtils.getTheme()) {
                case 0:
                    mSearchBar2.setTextColor(Color.BLACK);
                    break;
                default:
                    mSearchBar2.setTextColor(Color.WHITE);
                    if (PrefUtils.isShop()) {
                        mSearchBar2.setTextColor(App.getColors(R.color.white));
                    }
                    break;
                case 2:
                    mSearchBar2.setTextColor(Color.WHITE);
                    break;

                case 3:
                    mSearchBar2.setTextColor(Color.BLACK);
                    break;
                case 4:
                    mSearchBar2.setTextColor(Color.WHITE);
                    break;
                case 5: // lady park
                    mSearchBar2.setTextColor(App.getColors(R.color.lady_park));
                    break;
            }

            // set the listener for item click from suggestions
            mSearchBar2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CustomersEntity suggestion = (CustomersEntity) parent.getItemAtPosition(position);

                    try {
                        String selectedID = suggestion.getCustomersId();
                        List<String> UserInfo = AddService.getCustomerById(selectedID);
                        // A first field equal to "nullik" means no customer was matched, and
                        // nothing is added.
                        if (!UserInfo.get(0).equals("nullik")) {

                            // The seven fields go into seven parallel lists at the same index, so
                            // any later change must append to all of them together or the lists
                            // fall out of step.
                            IntentUtils.idzakaznik.add(Integer.parseInt(UserInfo.get(0)));//id

                            IntentUtils.zakaznik_name.add(UserInfo.get(1));//name

                            IntentUtils.zakaznik_note.add(UserInfo.get(2));//note

                            IntentUtils.zakaznik_sale.add(UserInfo.get(3));//sale

                            IntentUtils.zakaznik_adress.add(UserInfo.get(4));//adress

                            IntentUtils.zakaznik_phone.add(UserInfo.get(5));//phone

                            IntentUtils.zakaznik_card.add(UserInfo.get(6));//card


                            // The new customer becomes the active one. For example, with two
                            // customers already stored the lists grow to size 3 and pos becomes 2.
                            IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
                            IntentUtils.active = true;

                            ToastManager.addToast(getRunningInstance(), "", UserInfo.get(1) + " " + App.getStr(R.string.have_been_add), -1, 5, true);
                        }
                    } catch (RemoteException e) {


                        // If the customer service call fails remotely, the user is sent to a store
                        // listing through ACTION_VIEW instead.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.awis.pexeso.customers"));

                        PexesoActivity.this.startActivity(marketIntent);
                    }

                    // The price is cleared before the recount, so an old total never stays after a
                    // customer change.
                    mBillPrice = BigDecimal.ZERO;
                    List<Zakaznik_karta> kartaSale = AppStorage.getZakaznikCard(suggestion.getKarta());
                    if (kartaSale != null && kartaSale.size() > 0) {
                        // Any card records found for the suggestion's card make every bill item's
                        // discount zero before the bill is redrawn.
                        getRunningInstance().getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(0));
                    }


                    getRunningInstance().getLeftPaneFragment().getAdapter().notifyDataSetChanged();

                    // Posting to the list view runs the recount after the pending refresh, so the
                    // adapter returns the updated items.
                    getRunningInstance().getLeftPaneFragment().getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            List<BillItem> billItems = getRunningInstance().getLeftPaneFragment().getAdapter().getBillItems();
                            if (billItems != null && !billItems.isEmpty())
                                mBillPrice = BillingUtils.sumOfBill2(billItems.get(0).getBillID());
                            // The cast fails when the right pane is not the pay screen, and the
                            // exception is ignored, so only the price is updated.
                            try {
                                ((PayFragment) getRunningInstance().getRightPaneFragment()).redrawWithNewPriceCust();
                            } catch (Exception e) {
                            }
                        }
                    });

                    mSearchBar2.setText("");
                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar2.getWindowToken(), 0);
                    // Unlike the product bar, this bar is hidden after a pick, so
                    // showSearchBarForCustomers must be called again for the next customer.
                    mSearchBar2.setVisibility(View.GONE);
                }
            });

            // set adapter for suggestions
            CustomerWhispererAdapter adapter = new CustomerWhispererAdapter(getApplicationContext(), suggestions);
            mSearchBar2.setAdapter(adapter);
            mSearchBar2.onWindowFocusChanged(true);
        }
    }

    /**
     * Attaches a customer looked up by the card code in objednavka. It follows the same
     * append-and-recount steps as a pick in the customer bar. An unknown card or any exception
     * ends with a card_not_valid toast.
     */
    public static void setCustomer(String objednavka) {
        List<String> UserInfo = new ArrayList<>();
        try {
            // The raw code is shown before trimming; a failure in this block is ignored, and the
            // lookup still runs.
            Toast.makeText(App.getContext(), objednavka, Toast.LENGTH_LONG).show();
            objednavka = objednavka.trim();
        } catch (Exception e) {

        }
        try {

            UserInfo = AddService.getCustomersByCard(objednavka);
            // A null or empty result counts as an invalid card, the same as a "nullik" first
            // field.
            if (UserInfo != null && !UserInfo.isEmpty()) {

                if (!UserInfo.get(0).equals("nullik")) {

                    IntentUtils.idzakaznik.add(Integer.parseInt(UserInfo.get(0)));
                    IntentUtils.zakaznik_name.add(UserInfo.get(1));
                    IntentUtils.zakaznik_note.add(UserInfo.get(2));
                    IntentUtils.zakaznik_sale.add(UserInfo.get(3));
                    IntentUtils.zakaznik_adress.add(UserInfo.get(4));
                    IntentUtils.zakaznik_phone.add(UserInfo.get(5));
                    IntentUtils.zakaznik_card.add(UserInfo.get(6));

                    // Points the active customer at the entry just appended, as in the customer
                    // bar.
                    IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
                    IntentUtils.active = true;
                    ToastManager.addToast(getRunningInstance(), "", UserInfo.get(1) + " " + App.getStr(R.string.have_been_add), -1, 5, true);

                    mBillPrice = BigDecimal.ZERO;
                    getRunningInstance().getLeftPaneFragment().getAdapter().notifyDataSetChanged();
                    // Unlike the customer bar, the recount is queued with runOnUiThread, not
                    // posted to the list view.
                    getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<BillItem> billItems = getRunningInstance().getLeftPaneFragment().getAdapter().getBillItems();
                            if (billItems != null && !billItems.isEmpty())
                                mBillPrice = BillingUtils.sumOfBill2(billItems.get(0).getBillID());
                            try {
                                ((PayFragment) getRunningInstance().getRightPaneFragment()).redrawWithNewPriceCust();
                            } catch (Exception e) {
                            }
                        }
                    });


                } else
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.card_not_valid), Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.card_not_valid), Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            // Any exception, such as a non-numeric id in Integer.parseInt, is logged and reported
            // as an invalid card.
            App.logE(e);
            Toast.makeText(App.getContext(), App.getContext().getString(R.string.card_not_valid), Toast.LENGTH_SHORT).show();
        }

    }

    public void showSearchButton() {
        // The left pane re-renders one of its buttons as a search button.
        getLeftPaneFragment().renderTransferOrRevenueButtonAsSearchmButton();

    }


    public void HideSearchBar() {
        try {
            // Only a visible bar is restored; the top bar text is reset to the logged-in user's
            // name, and a failure there is ignored.
            if (mSearchBar.getVisibility() == View.VISIBLE) {
                try {
                    setTopBarDate(PrefUtils.getLoggedUser().getName());
                } catch (Exception e) {
                }
                mTxtSection.setVisibility(View.VISIBLE);
                // Hiding the bar, clearing the selection and clearing the text reverse what
                // showSearchBar set up, so the next show starts empty.
                mSearchBar.setVisibility(View.GONE);
                mSearchBar.clearListSelection();
                mSearchBar.setText("");
                InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts the action on an existing button; if reading or setting its style throws, for example
     * on a null button, a fresh button is built through processAction(Action).
     */
    public void processAction(Action action, PexesoButton button) {
        try {
            button.getStyle().setAction(action);
        } catch (Exception e) {
            processAction(action);
            return;
        }


        processAction(button);
    }

    public void processAction(Action action) {
        // Default properties are enough when only the action matters.
        PexesoButton button = new PexesoButton(App.getContext(), new PexesoButtonProperties());
        button.getStyle().setAction(action);

        processAction(button);
    }

    public void processAction(Action action, PexesoButtonProperties b) {
        PexesoButton button = new PexesoButton(App.getContext(), b);
        button.getStyle().setAction(action);
        // The properties are kept in billButtonProperties before the button is processed.
        billButtonProperties = b;
        processAction(button);
    }

    public static PexesoButtonProperties getmButtonPropeties() {
        return mButtonPropeties;
    }

    public static void hideNavigationButtons() {

        View decorView = getRunningInstance().getWindow().getDecorView();

    }

    /**
     * Reports the personal flag, which defaults to false.
     */
    public boolean getPersonal() {
        try {
            return personal;
        } catch (Exception e) {
            return false;
        }
    }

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
/**
 * The activity implements many listener interfaces so it can pass itself as the callback target.
 * The stop-orders requests below hand getRunningInstance() to APICallManager.executeTask, and
 * payments hand sInstance to BillingUtils, so results come back to methods of this same class.
 */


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
                                // A groupId other than -1 means a group of items is open. The pop
                                // shows the screen below, whose group the back-stack listener then
                                // names (-1 for the top level).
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
                        if (!(mRightPaneFragment instanceof ConfirmPayFragment))
                            mLeftPaneFragment.clearCurrentBill(true);   // a split left unpaid gives its lines back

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
                    mPopOnly = true;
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
            // Final payment. The amount given goes into mPaidPrice2 before anything else (the
            // confirm screen's parked record holds it, the typed amount is cleared by then), and a
            // bill locked in storage is refused with a toast.
            case 28: {
                Log.d("MPPP", PayFragment.mPaidPrice);
                PayFragment.mPaidPrice2 = PayFragment.getParkedAccepted(PayFragment.mPaidPrice);
                billId = action.getInt("bill_id");
                Bill billToPay = AppStorage.BillHandler.getBill(billId);
                 if(billToPay != null && billToPay.isLocked()){
                    Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                    return;
                }

                // With a customer display enabled, the display type is resolved and its welcome
                // screen shown.
                if (PrefUtils.isCustumDisplay()){

                    CustomDisplay customerDispleyUtils = new CustomerDispleyUtils().resolveType();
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
                startActivity(new Intent(this,TransactionsJournalActivity.class));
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
                        getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(discountValueInInt));   // the chosen lines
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

/*
 * Runs the point-of-sale screen's payment, reporting, stock and reservation helpers, and keeps the
 * screen's shared state in static fields. makeReport turns the bill named by the static action
 * into a header, one sale per unpaid item and a payment record, all tied by one transaction number
 * and written through App.logToFileAirport. The meal-ticket dialog collects an amount on its own
 * number pad, stores it on the bill and starts payment when the right pane is a pay screen. The
 * other helpers raise low-stock reminders, total the last work shift by payment method, refresh
 * cached table-button sums after a transfer, and create reservations. Those last two read the
 * static date and time fields, so the fields must be set first.
 */

    /**
     * Both non-null checks use OR, so passing only one of the two strings still yields tax type
     * "DF" with the other field left null; passing neither gives "DP".
     */
    private void makeReport(String tajnePC, String telefon, int payment) {

        billId = action.getInt("bill_id");
        visrtualBillId = action.getInt("virtual_bill_id");

        Header h = new Header();
        if (tajnePC != null || telefon != null) {
            h.setTAX_TYPE("DF");
            h.setFLIGHT_NUM(tajnePC);
            h.setFLIGHT_DESTIN(telefon);
        } else {
            h.setTAX_TYPE("DP");
        }


        // The int from the caller is mapped to a payment method; the method decides the rounding
        // and is written as PAY_TYPE.
        BillItem.PaymentMethod method = BillItem.PaymentMethod.recognize(payment);
        Bill bill = AppCache.BillHandler.getBill(billId);

        // The header amount uses the currency-less bill sum. It is negated while item return is
        // active and, for all non-card methods, rounded with the primary or secondary digit and
        // mode settings; for example, two digits with a half-up mode turn 123.456 into 123.46.
        // Card amounts keep full precision.
        BigDecimal sumCZK = BillingUtils.sumOfBillCurrencyLess(bill.getBillID());

        if (PrefUtils.getItemsReturnActive()) {
            sumCZK = sumCZK.negate();
        }
        if (method != BillItem.PaymentMethod.CARD) {
            if (isHelpCurrency()) {
                sumCZK = sumCZK.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            } else {
                sumCZK = sumCZK.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }
        h.setSALE_AMT_CZK(sumCZK);
        h.setTRANS_DATE(new Date());
        // One transaction number from preferences is copied into the header, each sale and the
        // payment, which is what links the three kinds of logged record.
        h.setTRANS_NO(String.valueOf(PrefUtils.getNumberLine()));
        App.logToFileAirport(h.getSum());

        // A sale is built only for items still unpaid on the bill, and each one is logged right
        // away; a null list logs no sales but the payment is still written.
        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(billId);
        if (billItems != null) {
            for (BillItem item : billItems) {
                Sale sale = new Sale();
                sale.setTRANS_NO(h.getTRANS_NO());
                sale.setPROD_CODE(String.valueOf(item.getPriceListItemID()));
                PriceListItem pItem = item.getPriceListItem();
                sale.setPROD_DESC(pItem.getNameOnBill());
                // A missing group or any error while reading it falls back to a fixed category
                // text, so one item without a group does not stop the report.
                try {
                    sale.setPROD_CATEG(pItem.getGroup().getName());
                } catch (Exception e) {
                    sale.setPROD_CATEG("Bez skupiny");
                }
                VAT vat = AppStorage.VATHandler.getVAT(pItem.getVatID());
                // Price-on-demand items carry their own entered price; the others take the
                // price-list price, and both are passed with the item's VAT.
                if (pItem.isPriceOnDemand()) {
                    sale.setPROD_PRICE(item.getPriceOnDemand(), vat);
                } else {
                    sale.setPROD_PRICE(pItem.getPrice(), vat);
                }
                // If the VAT or its conversion fails, the trace is printed and the sale is still
                // logged without a tax value.
                try {
                    sale.setPROD_TAX(BillingUtils.convertPercentAirport(vat.getVat()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sale.setPROD_QTY(item.getAmount());
                sale.setPROD_DISCOUNT(item.getDiscount());
                App.logToFileAirport(sale.getSum());
            }
        }

        // The payment amount is computed again from sumOfBill rather than the currency-less sum,
        // then goes through the same negation and rounding rules before convertAir adapts it to
        // the active currency.
        BigDecimal sumCZKSend = BillingUtils.sumOfBill(bill.getBillID());
        if (PrefUtils.getItemsReturnActive()) {
            sumCZKSend = sumCZKSend.negate();
        }
        if (method != BillItem.PaymentMethod.CARD) {
            if (isHelpCurrency()) {
                sumCZKSend = sumCZKSend.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            } else {
                sumCZKSend = sumCZKSend.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }

        Payment pay = new Payment();
        pay.setTRANS_NO(h.getTRANS_NO());
        pay.setPAY_AMOUNT(BillingUtils.convertAir(sumCZKSend, isHelpCurrency()));

        //CURRENCY
        Currency currency = null;
        // The currency code comes from a Locale built from the language and country preferences,
        // using the other-currency pair when the help currency is active.
        if (isHelpCurrency()) {
            currency = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
        } else {
            currency = Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        }
        pay.setPAY_CURRENCY(currency.getCurrencyCode());

        // Main-currency payments always carry a rate of 1; only help-currency payments take the
        // configured other-currency rate.
        BigDecimal rate = BigDecimal.ONE;
        if (isHelpCurrency()) {
            rate = PrefUtils.getOtherCurrencyRate();
        }
        pay.setPAY_EXCH_RATE(rate);

        pay.setPAY_TYPE(method.toString());
        App.logToFileAirport(pay.getSum());
    }


    /**
     * Shows a non-auto-dismissing calculator dialog for meal-ticket payment. It binds the pad
     * views, wires the keys, and on the ticket button parses the typed amount and pays.
     */
    void ShowMealTicketsDialog() {
        final MaterialDialog materialDialog = new MaterialDialog
                .Builder(this)
                .customView(R.layout.dialog_calculator_meal_tickets, false)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .autoDismiss(false)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .show();

        // Every key must be found before setNumberPad runs, because that method sets text and
        // listeners on these fields directly.
        jedna = (AppCompatButton) materialDialog.findViewById(R.id.cal_1);
        dva = (AppCompatButton) materialDialog.findViewById(R.id.cal_2);
        tri = (AppCompatButton) materialDialog.findViewById(R.id.cal_3);
        ctyri = (AppCompatButton) materialDialog.findViewById(R.id.cal_4);
        pet = (AppCompatButton) materialDialog.findViewById(R.id.cal_5);
        sest = (AppCompatButton) materialDialog.findViewById(R.id.cal_6);
        sedm = (AppCompatButton) materialDialog.findViewById(R.id.cal_7);
        osm = (AppCompatButton) materialDialog.findViewById(R.id.cal_8);
        devet = (AppCompatButton) materialDialog.findViewById(R.id.cal_9);
        nula = (AppCompatButton) materialDialog.findViewById(R.id.cal_0);
        tecka = (AppCompatButton) materialDialog.findViewById(R.id.cal_tecka_tecka);
        del = (AppCompatImageButton) materialDialog.findViewById(R.id.cal_del);
        sum2 = (AppCompatTextView) materialDialog.findViewById(R.id.price_to_pay);
        get = (AppCompatTextView) materialDialog.findViewById(R.id.price_given);

        setNumberPad();


        materialDialog.findViewById(R.id.ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text, a lone "." or text with two dots throws NumberFormatException, which
                // is only printed. The dialog then stays open and the bill is not changed.
                BigDecimal paid = null;
                try {
                    paid = new BigDecimal(sum2.getText().toString().trim());
                    Log.d("Calculator", "paidByTicket " + paid);
                    try {
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bill ID is read from action again here rather than taken from the
                    // dialog's opening, and the amount is stored as confirmed money through
                    // AppStorage before any payment is tried.
                    PexesoActivity.this.billId = action.getInt("bill_id");
                    Bill bill = AppStorage.BillHandler.getBill(billId);
                    bill.setConfirmedMoney(paid);
                    AppStorage.BillHandler.update(bill);
                    boolean showPayFragment = false;
                    // The result is cast to PayFragment whichever of the two screens matched. EET
                    // progress is shown and BillingUtils.pay is called only when
                    // payWithMealTickets reports true, and EET progress appears only when EET is
                    // both used and included.
                    if (mRightPaneFragment instanceof PayFragment || mRightPaneFragment instanceof ConfirmPayFragment)
                        showPayFragment = true;
                    if (showPayFragment) {
                        if (((PayFragment) mRightPaneFragment).payWithMealTickets(paid)) {
                            if (PrefUtils.isEetUse() && PrefUtils.isEETInclude())
                                makeProgress2();
                            BillingUtils.pay(action, sInstance);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends one character with no validation; the ticket handler's BigDecimal parse is the only
     * check on the result.
     */
    private void addNumber2(String number) {
        String st = sum2.getText().toString().trim();
        sum2.setText(st + number);
    }

    /**
     * Calculator style relabels the top and bottom key rows: jedna shows 7 and devet shows 3
     * instead of 1 and 9. Each listener reads the same preference again when clicked, so the
     * appended digit matches the label as long as the preference has not changed since the dialog
     * opened.
     */
    private void setNumberPad() {
        if (PrefUtils.isCalculatorStyle()) {
            jedna.setText("7");
            dva.setText("8");
            tri.setText("9");
            ctyri.setText("4");
            pet.setText("5");
            sest.setText("6");
            sedm.setText("1");
            osm.setText("2");
            devet.setText("3");
        }
        jedna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "7" : "1";
                addNumber2(s);
            }
        });
        dva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "8" : "2";
                addNumber2(s);
            }
        });
        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "9" : "3";
                addNumber2(s);
            }
        });
        ctyri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "4" : "4";
                addNumber2(s);
            }
        });
        pet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "5" : "5";
                addNumber2(s);
            }
        });
        sest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "6" : "6";
                addNumber2(s);
            }
        });
        sedm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "1" : "7";
                addNumber2(s);
            }
        });
        osm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "2" : "8";
                addNumber2(s);
            }
        });
        devet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = PrefUtils.isCalculatorStyle() ? "3" : "9";
                addNumber2(s);
            }
        });
        tecka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ".";
                addNumber2(s);
            }
        });
        // Removes the last typed character; on empty text nothing happens, so repeated presses
        // cannot go below an empty field.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actual = sum2.getText().toString().trim();
                if (actual != null) {
                    if (!TextUtils.isEmpty(actual)) {
                        try {
                            actual = actual.substring(0, actual.length() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sum2.setText(actual);

                    }

                }
            }
        });
        // A long press clears the get field, not the typed amount in sum2. Returning false leaves
        // the long press unconsumed.
        del.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                get.setText("");
                return false;
            }
        });
        nula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = "0";
                addNumber2(s);
            }
        });
    }

    /**
     * Collects stock items with reminders enabled whose amount is at or below the minimum and
     * which are not yet marked as reminded. Each one is marked on the object as it is added, and
     * one reminder covers the whole batch. For example, an amount of 5 against a minimum of 5
     * qualifies.
     */
    private void checkStorage() {
        List<StorageItem> storages = AppStorage.StorageItemsHandler.getAll();
        List<StorageItem> toRemind = new ArrayList<StorageItem>();
        if (storages != null) {
            for (StorageItem item : storages) {
                if (item.getRemindIt() && item.getAmount().compareTo(item.getMinAmount()) <= 0 && !item.isRemined()) {
                    item.setRemined(true);
                    toRemind.add(item);
                }
            }
            if (!toRemind.isEmpty())
                makeReminder(toRemind);
        }
    }

    /**
     * Builds one HTML line per item and sends it through the running instance, so it depends on
     * getRunningInstance returning a live activity even though the method is static.
     */
    public static void makeReminder(List<StorageItem> list) {
        StringBuilder message = new StringBuilder();
        for (StorageItem item : list) {
            message.append("<br>");
            message.append(App.getStr(R.string.reminder1) + " " + item.getName() + " " + App.getStr(R.string.reminder2) + " " + item.getMinAmount().toString() + " " + item.getUnit());
            message.append("</br>");

        }
        getRunningInstance().sendStorageReminder(App.getStr(R.string.pexeso_storage_report), App.getStr(R.string.storage_reminder_email_subject), message.toString());
    }

    /**
     * All totals are taken for the last work shift's ID. Invoice and online totals stay zero
     * unless their module is enabled, so the shift total never includes a payment method that is
     * switched off.
     */
    private ShiftCloseStats makeStats() {
        ShiftCloseStats shiftStats = new ShiftCloseStats();
        int id = BillingUtils.getWorkShiftLast().getId();


        TransactionUtils.newStats workShiftByMethod = TransactionUtils.getSumForShiftByMethod(id);

        BigDecimal faktura = BigDecimal.ZERO;
        BigDecimal online = BigDecimal.ZERO;

        BigDecimal hotovost = workShiftByMethod.cash;
        BigDecimal karty = workShiftByMethod.card;
        BigDecimal stravenky = workShiftByMethod.ticket;
        if (PrefUtils.isModulFakturace())
            faktura = workShiftByMethod.faktura;
        if (PrefUtils.isJacUsed())
            online = TransactionUtils.getSumForShiftByMethod(id, BillItem.PaymentMethod.ONLINE.toString());


        BigDecimal vratky = TransactionUtils.getSumForShiftReturn(id);
        BigDecimal helpCurrency = TransactionUtils.getSumForShiftOtherCurrency(id);
        BigDecimal slevy = TransactionUtils.getSumForShiftDiscount(id);
        BigDecimal stornu = TransactionUtils.getSumForShiftByMethod(id, "Storno");
        shiftStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(id));
        // The shift total adds only the five payment methods; returns, discounts and cancellations
        // are stored separately and are not subtracted here.
        shiftStats.setWorkShiftTotal(hotovost.add(karty).add(stravenky).add(faktura).add(online));
        if (PrefUtils.isModulFakturace())
            shiftStats.addMethod(BillItem.PaymentMethod.FAKTURA, faktura);
        shiftStats.addMethod(BillItem.PaymentMethod.CASH, hotovost);

        if (PrefUtils.isPlatbaKartou())
            shiftStats.addMethod(BillItem.PaymentMethod.CARD, karty);
        if (PrefUtils.isPlatbaStravenkami())
            shiftStats.addMethod(BillItem.PaymentMethod.TICKET, stravenky);
        if (PrefUtils.isJacUsed())
            shiftStats.addMethod(BillItem.PaymentMethod.ONLINE, online);

        // With EET on, each EET record sent during the last shift is folded into the stats by
        // StatsUtils.calculateEET, which returns the object used from then on.
        if (PrefUtils.isEetUse()) {
            for (Eet item : AppStorage.EETHandler.getSentByDate(BillingUtils.getWorkShiftLast())) {
                shiftStats = StatsUtils.calculateEET(shiftStats, item);
            }
        }
        // This raw other-currency sum is replaced further down by the value converted through the
        // rate.
        shiftStats.setmHelpCurrecy(helpCurrency);
        shiftStats.setCancelled(stornu);
        shiftStats.setmVratka(vratky);
        shiftStats.setDiscount(slevy);

        // The other-currency sum is divided by the other-currency rate at the secondary digits and
        // mode; with two digits, a sum of 100 at a rate of 25 gives 4.00. A zero rate would make
        // this divide throw ArithmeticException.
        BigDecimal helpCurrecyInMainCurrency = TransactionUtils.getSumForShiftOtherCurrency(id);
        helpCurrecyInMainCurrency = helpCurrecyInMainCurrency.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
        shiftStats.setmHelpCurrecy(helpCurrecyInMainCurrency);
        // VAT rate breakdown is attached only for VAT payers; otherwise the stats carry none.
        if (PrefUtils.getVatPayer())
            shiftStats.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(id));

        return shiftStats;
    }

    /**
     * Recomputes the sums of both transfer bills and writes them onto their cached table buttons;
     * a bill missing from the cache is skipped, but its sum is still computed.
     */
    private void changeneCache() {
        Bill bill = AppCache.BillHandler.getBill(billIdFrom);
        Bill billTo = AppCache.BillHandler.getBill(billIdTo);
        BigDecimal sum1 = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;

        sum1 = BillingUtils.sumOfBill(billIdFrom);
        sum2 = BillingUtils.sumOfBill(billIdTo);
        if (bill != null)
            changeCache(bill, sum1);
        if (billTo != null)
            changeCache(billTo, sum2);

    }

    /**
     * The screen is looked up and written back under the bill's section ID plus 10000. Every
     * button is kept in order, and only those whose describing property ID equals the bill ID get
     * the formatted sum as their description; if no screen is cached, nothing changes.
     */
    private void changeCache(Bill bill, BigDecimal sum) {
        ScreenEntity entity = MyCache.ScreenConfigHandler.getScreenn(bill.getSectionID() + 10000);
        if (entity != null) {
            List<PexesoButton> listBut = new ArrayList<PexesoButton>();
            for (PexesoButton buttona : entity.getButtonList()) {
                if (buttona.getStyle().getDescribingPropertyId() == bill.getBillID()) {
                    buttona.getStyle().setDescription(BillingUtils.convert(sum));
                }
                listBut.add(buttona);
            }

            MyCache.ScreenConfigHandler.updateScreen(bill.getSectionID() + 10000, listBut);
        }

    }

    /**
     * Leaves reservation and transfer mode first, then builds the reservation from ID_bill and the
     * static date, time and name, stores it, drops the cached reservations so they are loaded
     * again, and returns to the section screen.
     */
    private void makeReservation(PexesoButton but) {
        PexesoActivity.reservation = false;
        LeftPaneFragment.sIsInTransferMode = false;
        Bill bill = AppCache.BillHandler.getBill(ID_bill);
        Reservation rez = new Reservation();
        rez.setBillID(ID_bill);
        rez.setPropertiesID(bill.getButtonPropertiesId());
        rez.setTime(makeTwoDigit(mDay, mMonth, mYear, mHour, mMinute));
        // A reservation whose time has already passed is stored with the past flag set rather than
        // being refused.
        rez.setPast(!isFuture(mDay, mMonth, mYear, mHour, mMinute));
        rez.setName(mName);
        rez.setNameOfTable(bill.getName());
        AppStorage.ReservationHandler.createOrUpdateReservation(rez);
        AppCache.ReservationHandler.dropReservation();
        this.clearAddFragment(new SectionFragment());
    }


    /**
     * Compares year, then month, then day, then hour, then minute against the clock, with month
     * taken as 1-based. An exactly equal minute counts as the future. On the same day at 14:30, a
     * pick of 14:29 or 13:59 returns false, and 14:30 returns true.
     */
    private boolean isFuture(int day, int month, int year, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        int mDayCal = cal.get(Calendar.DAY_OF_MONTH);
        int mMonthCal = cal.get(Calendar.MONTH) + 1;
        int mYearCal = cal.get(Calendar.YEAR);
        int mHourCal = cal.get(Calendar.HOUR_OF_DAY);
        int mMinuteCal = cal.get(Calendar.MINUTE);


        if (year < mYearCal) {
            return false;
        } else {
            if (year == mYearCal && month < mMonthCal) {
                return false;
            } else {
                if (year == mYearCal && month == mMonthCal && day < mDayCal) {
                    return false;
                } else {
                    if (mYearCal == year && mMonthCal == month && mDayCal == day) {
                        if (hour < mHourCal) {
                            return false;
                        } else {
                            if (mHourCal == hour) {
                                if (minute < mMinuteCal) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    // time is "year:month:day:hour:minute"; true when it is on the selected day within one hour of mHour
    private boolean isHourAround(String time) {
        // A string with fewer than five parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException; neither is caught here.
        String[] parts = time.split(":");
        int d = Integer.parseInt(parts[2]);
        int m = Integer.parseInt(parts[1]);
        int y = Integer.parseInt(parts[0]);
        int h = Integer.parseInt(parts[3]);
        int mi = Integer.parseInt(parts[4]);


        // Any mismatch of year, month or day with the picked date falls through to false.
        if (mYear == y) {
            if (mMonth == m) {
                if (mDay == d) {
                    if (y == mYear && m == mMonth && d == mDay) {
                        // Only hours are compared, as an absolute difference, and minutes play no
                        // part. With mHour 10, hours 9, 10 and 11 match and 12 does not, so 10:59
                        // and 11:59 both count as around.
                        int sum = mHour - h;
                        int sum2 = 0;
                        if (sum < 0) {
                            sum2 = sum * -1;
                        } else {
                            sum2 = sum;

                        }
                        if (sum2 <= 1) {
                            return true;
                        } else
                            return false;

                    } else {
                        return false;
                    }

                }
            }

        }

        return false;
    }

/*
 * Handles the main point-of-sale screen's theme switching, top-bar text colours, the reservation
 * date picker, a periodic store-rating prompt and the sequence that closes a work shift. Closing a
 * shift runs optional steps in a fixed order, depending on preferences: stats and EET exports,
 * turnover printing, a background shift report, terminal balancing and a customer CSV export with
 * FTP upload. Only after those steps does the shift end and action 17 get processed. Static fields
 * sShiftId, runJac, dialogRateCounter and reservation are shared across instances, and dirStats
 * and dirEET hand the export files from makeCYDExport to its upload thread.
 */
/**
 * Implements a long list of listener interfaces, so this single activity receives the callbacks
 * from caches, API calls, the date and time pickers, the adapters, billing, the dialogs, service
 * binding and serial input.
 */

// Builds "day:month:year:hh:mm" with zero-padded hour and minute
public static String makeTwoDigit(int year, int month, int day, int hourOfDay, int minute) {

    // Only hour and minute are zero-padded; day, month and year are appended as given. For
    // example, (5, 3, 7, 9, 4) yields "7:3:5:09:04".
    StringBuilder sb = new StringBuilder();
    sb.append(day);
    sb.append(":");
    sb.append(month);
    sb.append(":");
    sb.append(year);
    sb.append(":");
    if (hourOfDay < 10) sb.append(0);
    sb.append(hourOfDay);
    sb.append(":");
    if (minute < 10) sb.append(0);
    sb.append(minute);

    return sb.toString();

}

/**
 * Any exception, whether from getting the running instance or from the copy itself, is swallowed,
 * so a failure here has no visible effect.
 */
public static void cloneButtonProperties() {
    try {
        getRunningInstance().CloneButtonProperties();
    } catch (Exception e) {

    }
}

private void changeColorSchema(int colorSchema) {
    // The theme is saved before anything else because resolverTopBarColor, called below, reads it
    // back from PrefUtils.getTheme.
    PrefUtils.setTheme(colorSchema);
    switch (colorSchema) {
        case 3:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_panels);
            PexesoButton.setModeMode(3);
            break;
        case 0:
            findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);
            PexesoButton.setModeMode(0);
            break;
        // This default sits in the middle of the switch, but Java only takes it when no case
        // matches, so 2 and 4 still reach their own branches; 1 and any unknown value land here.
        default:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
            PexesoButton.setModeMode(1);
            break;
        case 2:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
            PexesoButton.setModeMode(2);
            break;
        case 4:
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_back);
            PexesoButton.setModeMode(4);
            break;
    }

    // Replaces the central fragment so that its buttons are recreated under the PexesoButton mode
    // set above: the sections fragment in MC or gastro mode, the orders fragment otherwise.
    if (isMC() || isGastro()) {
        clearAddFragment(getSectionsFragment());
    } else {
        clearAddFragment(new OrdersFragment());
    }
    getLeftPaneFragment().redrawBlackWhiteMode();

    resolverTopBarColor();
    hideDialog();
}

public void resolverTopBarColor() {
    // Themes 0 and 3 give black text, while 2, 4 and values without their own case give white. The
    // chosen colour is applied uniformly to every top-bar field.
    int color;
    switch (PrefUtils.getTheme()) {
        case 0:
            // black mode
            color = App.getBlackColor();
            break;
        case 2:
            // awis mode
            color = App.getWhiteColor();
            break;
        case 3:
            // Fresh mode
            color = App.getBlackColor();
            break;
        case 4:
            // Cofee mode
            color = App.getWhiteColor();
            break;
        case 5:
            // Lady Park mode
            color = App.getColors(R.color.lady_park);
        default:
            // Default mode
            color = App.getWhiteColor();
            break;
    }

    mTxtNameOfAccount.setTextColor(color);
    mTxtSection.setTextColor(color);
    mTxtNameOfAccount2.setTextColor(color);
    mTxtSection2.setTextColor(color);
    mTxtInput.setTextColor(color);
    mTxtInput2.setTextColor(color);
    mTopBarEditText.setTextColor(color);

}

public void startReservationWizzard() {
    setClickButton();

    // The picker opens on today's date, and this activity is passed as its OnDateSetListener, so
    // the chosen date comes back to onDateSet here.
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
            this, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
    );

    datePickerDialog.setThemeDark(false);
    datePickerDialog.vibrate(false);
    // With dismissOnPause set to false, the picker stays open if the activity pauses while the
    // user is choosing.
    datePickerDialog.dismissOnPause(false);
    // The static reservation flag is set before the picker is shown, so it is already true by the
    // time the date callback arrives.
    reservation = true;


    datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
    datePickerDialog.showYearPickerFirst(false);

    // The "DatePicker" tag is the name under which the dialog fragment is registered in the
    // fragment manager.
    datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
}

//Zobrazuje dialog s google play a dá se z nej zablokovat dalsi
//zobrazovani po hodnoceni dané aplikace
private void showGooglePlayDialogIfNecessary() {

    // The counter is incremented before the check, so while the app is unrated the prompt appears
    // on the 10th call, then again on the 20th, and so on.
    ++dialogRateCounter;
    if (!PrefUtils.isRatedOnGP() && dialogRateCounter >= 10) {
        dialogRateCounter = 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_content)
                .setPositiveButton(
                        R.string.rate_positive_button,
                        (dialog, which) -> {

                            // First tries the market scheme so that the store app opens. If no
                            // activity handles it, ActivityNotFoundException triggers the fallback
                            // to the store web page in a browser.
                            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + this.getPackageName())));
                            }
                            // Marking the app as rated after either intent stops all future
                            // prompts. The neutral button only closes the dialog and leaves the
                            // flag unset, so the prompt returns ten calls later.
                            PrefUtils.setRatedOnGP(true);
                        }
                ).setNeutralButton(R.string.rate_neutral_button, null)
                .setNegativeButton(
                        R.string.rate_negative_button,
                        (dialog, which) -> {
                            // Declining also marks the app as rated, then opens a feedback page: a
                            // value of exactly "cs_CZ" gets the Czech page, and any other language
                            // gets the English one.
                            PrefUtils.setRatedOnGP(true);

                            if (PrefUtils.getAppLanguage().equals("cs_CZ")) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.feedback.example/feedback-android_cz.php")));
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.feedback.example/feedback-android_en.php")));
                            }
                        }
                ).create().show();
    }
}


private void endShift() {
    runJac = false;
    Service.deleteJacZeroDB();
    App.log("LOGOUT", "1");
    // The airport export runs before the paid-bills check, so it happens even when the shift end
    // is refused below.
    if (PrefUtils.isAirport()) makeExportForAirport();
    App.log("LOGOUT", "2");
    // When every bill is paid, the steps below run in order; otherwise the else branch repeats
    // nearly the same sequence, unless it refuses first.
    if (BillingUtils.everyBillIsPaidInCurrentWorkShift2()) {
        if (PrefUtils.isCyberDogUsed()) {
            makeCYDExport(BillingUtils.getWorkShiftLast());
        }
        App.log("LOGOUT", "3");
        if (PrefUtils.isPritTurnover()) {
            ShiftCloseStats shiftCloseStats = new ShiftCloseStats();
            shiftCloseStats = makeStats();


            // Printing needs both a bills printer type and printing enabled; otherwise only a
            // toast is shown, and the shift still ends.
            if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
                Printer.printShiftStats(shiftCloseStats);
            } else {
                Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
            }
        }

        App.log("LOGOUT", "4");
        if (PrefUtils.getSendEmailStat()) {
            App.log("LOGOUT", "5");
            WorkShift shift = null;
            // Any failure in getLast is swallowed, leaving shift null, which leads to the "no
            // shift running" toast instead of a report.
            try {
                shift = AppStorage.WorkShiftHandler.getLast();
            } catch (Exception e) {

            }
            if (shift != null) {
                sShiftId = shift.getId();
                App.log("LOGOUT", "6");

                // printShift runs on its own thread so the report does not hold up this method.
                // endShift does not wait for it, so the shift is closed while the report may still
                // be running.
                Thread reportThread = new Thread(new Runnable() {
                    public void run() {
                        printShift();
                        App.log("LOGOUT", "7");
                    }
                });
                reportThread.start();

            } else {

                Toast.makeText(App.getContext(),R.string.no_shift_running,Toast.LENGTH_SHORT).show();
            }
        }
        App.log("LOGOUT", "8");

        if (PrefUtils.isTerminalUsed()) {
            // Balancing is triggered only for the single terminal type listed here; any other type
            // skips this step.
            switch (PrefUtils.getTypePaymentTerminal()) {
                case "Ingenico":
                    mPOSValuest.getsMPOS().ballancing();
                    break;

            }
        }
        App.log("LOGOUT", "9");

        // Writes all customers as CSV into a zakazniciExport folder under external storage,
        // uploads the file to "/pokladna/", and then calls AppStorage.deleteAllItem. That call
        // sits outside the try, so it runs even if writing or uploading failed.
        if (PrefUtils.isModulFakturace()) {

            String value = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());
            SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmm");
            WorkShift shift = AppStorage.WorkShiftHandler.getLast();
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getPath() + "/zakazniciExport");

            if (!dir.exists()) {
                try {
                    // mkdir creates only the last folder level, and its false return is ignored; a
                    // missing folder then shows up as an exception when the file is created, which
                    // the catch below logs.
                    dir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The pattern produces ten digits, so the file is named with those digits followed by
            // ".csv".
            String fileName = df.format(new Date()) + ".csv";
            File fil = new File(dir, fileName);

            try {
                if (!fil.exists()) {
                    // A false return from createNewFile is only logged; opening the output stream
                    // is still attempted.
                    if (!fil.createNewFile()) {
                        App.logToFile("Soubor nebyl vytvořen");
                    }
                }
                OutputStream out = new FileOutputStream(fil);
                out.write(value.getBytes("UTF-8"));
                out.close();
                FTPUpload up = new FTPUpload();
                // Unlike the uploads in makeCYDExport, this upload runs directly on the calling
                // thread. Any exception is logged and does not stop the shift from ending.
                up.upload(PrefUtils.getFtpServerF(),
                        PrefUtils.getFtpUserF(),
                        PrefUtils.getFtpPasswordF(),
                        fileName, fil, "/pokladna/");
            } catch (Exception e) {
                App.logE(e);
            }
            AppStorage.deleteAllItem();
        }
        App.log("LOGOUT", "10");

        // The shift is ended only after every export, print and report above has been run or
        // started.
        AppStorage.WorkShiftHandler.endShift();
        processAction(new Action(17));
        App.log("LOGOUT", "11");

    } else {

        // With unpaid bills, gastro mode refuses to end the shift unless the force preference is
        // set, returning before any export. Other modes, or a forced end, continue with the same
        // steps as the paid branch.
        if (!PrefUtils.getForceEndShift()) {
            if (isGastro()) {
                Toast.makeText(this, R.string.error_cannot_end_shift,Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (PrefUtils.isCyberDogUsed()) {
            makeCYDExport(BillingUtils.getWorkShiftLast());
        }

        if (PrefUtils.isPritTurnover()) {
            ShiftCloseStats shiftCloseStats = new ShiftCloseStats();
            shiftCloseStats = makeStats();

            if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
                Printer.printShiftStats(shiftCloseStats);
            } else {
                Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
            }
        }

        if (PrefUtils.getSendEmailStat()) {
            WorkShift shift = null;
            try {
                shift = AppStorage.WorkShiftHandler.getLast();
            } catch (Exception e) {

            }
            if (shift != null) {
                sShiftId = shift.getId();
                // Here the report thread is started from a runnable posted to the running
                // instance's UI thread; printShift itself still runs on the separate thread.
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Thread reportThread = new Thread(new Runnable() {
                            public void run() {
                                printShift();
                            }
                        });
                        reportThread.start();
                    }
                });
            } else {
                Toast.makeText(App.getContext(),R.string.no_shift_running,Toast.LENGTH_SHORT).show();
            }


        }


        if (PrefUtils.isTerminalUsed()) {
            switch (PrefUtils.getTypePaymentTerminal()) {
                case "Ingenico":
                    mPOSValuest.getsMPOS().ballancing();
                    break;

            }
        }


        if (PrefUtils.isModulFakturace()) {

            String value = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());

            File root = android.os.Environment.getExternalStorageDirectory();
            SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmm");
            File dir = new File(root.getPath() + "/zakazniciExport");
            if (!dir.exists()) {
                try {
                    dir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String fileName = df.format(new Date()) + ".csv";
            File fil = new File(dir, fileName);

            try {
                if (!fil.exists()) {
                    if (!fil.createNewFile()) {
                        App.logToFile("Soubor nebyl vytvořen");
                    }
                }
                OutputStream out = new FileOutputStream(fil);
                out.write(value.getBytes("UTF-8"));
                out.close();
                FTPUpload up = new FTPUpload();
                up.upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), fileName, fil, "/pokladna/");
            } catch (Exception e) {
                App.logE(e);
            }
            AppStorage.deleteAllItem();
        }

        AppStorage.WorkShiftHandler.endShift();
        processAction(new Action(17));

    }
}

/**
 * Sums every stored item of one stats record; a null item list gives zero. Items with a positive
 * price-on-demand use amount × price × BillingUtils.getDiscount(discount) when the discount is
 * positive, or price × amount otherwise. For example, amount 2 at 50 with no discount adds 100. If
 * that multiplication throws, the price alone is added. All other items use
 * TransactionUtils.getSumOfItem.
 */
private BigDecimal getTotal(Stats stats) {
    List<BillItemOlD> billItemsOld = AppStorage.BillItemOldHandler.getBillItemsByStatsId(stats.getId());
    BigDecimal total = BigDecimal.ZERO;
    if (billItemsOld != null) {
        Map<String, BillItemOlD> addedSlider = new HashMap<>();
        for (BillItemOlD billItemOld : billItemsOld) {
            if (billItemOld.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) { // Is price on demand
                if (billItemOld.getDiscount().compareTo(BigDecimal.ZERO) > 0)
                    total = total.add((billItemOld.getAmount().multiply(billItemOld.getPriceOnDemand())).multiply(BillingUtils.getDiscount(billItemOld.getDiscount())));
                else {
                    try {
                        total = total.add(billItemOld.getPriceOnDemand().multiply(billItemOld.getAmount()));
                    } catch (Exception e) {
                        total = total.add(billItemOld.getPriceOnDemand());
                    }

                }
            } else {
                total = total.add(TransactionUtils.getSumOfItem(billItemOld));
            }
        }
    }
    return total;
}

/**
 * Builds a quoted CSV of receipts. After a four-column header, each stats record gets a row with
 * its time, total, payment and an empty fourth column, followed by one row per item with three
 * empty columns and the item's total. The file is saved, then an EET file is saved, and both are
 * uploaded to the FTP root on a background thread.
 */
public void makeCYDExport(WorkShift shift) {


    // The same pattern formats each row's time and both file names, so every export name carries a
    // 14-digit timestamp.
    SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
    // DecimalFormat with this pattern always shows two decimals but no leading zero, so 0.5
    // becomes ".50" and 12.3 becomes "12.30".
    DecimalFormat moneyFormat = new DecimalFormat("###.00");
    StringBuilder statsFile = new StringBuilder();


    List<Stats> stats = new ArrayList<>();

    // A null shift exports every stats record rather than one shift's.
    if (shift != null) {
        stats.addAll(AppStorage.StatsHandler.getStatByWorkShift(shift.getId()));
    } else {
        stats.addAll(AppStorage.StatsHandler.getALL());
    }

    // Reversing puts the rows in the opposite order to the one the handler returns.
    Collections.reverse(stats);

    // With no stats, not even the header is written, but an empty file is still created and
    // uploaded.
    if (!stats.isEmpty()) {
//VYPIS ÚČTENEK
        statsFile.append("\"").append("ČAS").append("\"").append(",");
        statsFile.append("\"").append("SUMA").append("\"").append(",");

        statsFile.append("\"").append("ZPŮSOB PLATBY").append("\"").append(",");
        statsFile.append("\"").append("JEDNOTLIVE PLATBY").append("\"").append("\r\n");

        for (Stats s : stats) {

            statsFile.append("\"").append(df.format(s.getTime())).append("\"").append(",");
            statsFile.append("\"").append(moneyFormat.format(s.getTotal())).append("\"").append(",");   // the payment's part of a bill paid two ways
            statsFile.append("\"").append(s.getPayment()).append("\"").append(",");
            statsFile.append("\"").append("\"").append("\r\n");

            List<BillItemOlD> billItemsOld = AppStorage.BillItemOldHandler.getBillItemsByStatsId(s.getId());
            if (billItemsOld != null) {
                Map<String, BillItemOlD> addedSlider = new HashMap<>();
                for (BillItemOlD billItemOld : billItemsOld) {
                    // Each item's total uses the same rules as getTotal, so before formatting the
                    // item rows add up to the receipt's SUMA value.
                    BigDecimal total = BigDecimal.ZERO;
                    if (billItemOld.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) { // Is price on demand
                        if (billItemOld.getDiscount().compareTo(BigDecimal.ZERO) > 0)
                            total = total.add((billItemOld.getAmount().multiply(billItemOld.getPriceOnDemand())).multiply(BillingUtils.getDiscount(billItemOld.getDiscount())));
                        else {
                            try {
                                total = total.add(billItemOld.getPriceOnDemand().multiply(billItemOld.getAmount()));
                            } catch (Exception e) {
                                total = total.add(billItemOld.getPriceOnDemand());
                            }

                        }
                    } else {
                        total = total.add(TransactionUtils.getSumOfItem(billItemOld));
                    }

                    statsFile.append("\"").append("\"").append(",");
                    statsFile.append("\"").append("\"").append(",");
                    statsFile.append("\"").append("\"").append(",");
                    statsFile.append("\"").append(moneyFormat.format(total)).append("\"").append("\r\n");
                }
            }
        }
    }
    try {
        dirStats = new File(PrefUtils.getExternalStorage(), "exportstats_" + df.format(new Date()) + ".csv");
        if (!dirStats.exists()) {
            if (!dirStats.createNewFile()) {
                // If the file cannot be created, the method returns here, skipping the EET export
                // and both uploads. An existing file of the same name is overwritten instead.
                return;
            }
        }
        OutputStream out = null;

        out = new FileOutputStream(dirStats);
        out.write(statsFile.toString().getBytes());
        out.close();
    } catch (Exception e) {
        // Write errors are only shown as a toast with the exception text; the EET export below
        // still runs.
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
    }

//VYPIS EET

    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
    List<Eet> eetList = new ArrayList<>();

    if (shift != null) {


        // Collects the records for the shift's start day and for today. Comparing formatted days
        // avoids querying the same day twice: a shift started today queries once, while one
        // started on an earlier day queries both days.
        if (!dt.format(shift.getStart()).equals(dt.format(new Date()))) {
            eetList.addAll(AppStorage.EETHandler.getByDate(shift.getStart()));
        }
        eetList.addAll(AppStorage.EETHandler.getByDate(new Date()));
    } else {
        eetList.addAll(AppStorage.EETHandler.getAll());
    }

    StringBuilder eetFile = EetStats.makeEETFile(eetList);


    try {

        dirEET = new File(Environment.getExternalStorageDirectory(), "eetomunikace_" + df.format(new Date()) + ".csv");
        if (!dirEET.exists()) {
            if (!dirEET.createNewFile()) {
                // Returning here also skips the upload thread, so the stats file written above is
                // not uploaded either.
                return;
            }
        }
        OutputStream out2 = new FileOutputStream(dirEET);
        out2.write(eetFile.toString().getBytes());
        out2.close();
    } catch (Exception e) {
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
    }

    // Each upload has its own try, so a failure of the stats upload does not prevent the EET
    // upload. Both read the dirStats and dirEET fields assigned above.
    Thread exportThread = new Thread(new Runnable() {
        @Override
        public void run() {

            try {
                FTPUpload up = new FTPUpload();
                up.upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), dirStats.getName(), dirStats, "/");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                FTPUpload up = new FTPUpload();
                up.upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), dirEET.getName(), dirEET, "/");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    exportThread.start();
}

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
/**
 * Besides being an activity, the class acts as the listener for many callbacks; the e-mail methods
 * below pass this instance to APICallManager.executeTask as its APICallListener.
 */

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

/*
 * Hosts the main screen: a left pane, a swappable right pane and an overlay dialog that zooms out
 * of the view that opened it. The right-pane helpers record the fragment they show in
 * mRightPaneFragment, and back navigation and cache events read that field to decide what to do.
 * Back navigation closes a visible dialog first, then leaves transfer mode, then picks a screen
 * based on the current right-pane fragment and the gastro or shop setting. Cache events, which may
 * arrive on other threads, are applied on the UI thread. A background thread can also turn Wi-Fi
 * off and on at fixed intervals.
 */


	/**
	 * Cancels any running dialog animation first, then places the dialog and animates it from the
	 * bounds of viewToZoomToOrFrom to its final spot.
	 */
	private void zoomAnimation(View viewToZoomToOrFrom, boolean dissmisable) {
		if (mZoomAnimationForDialog != null) {
			mZoomAnimationForDialog.cancel();
		}

		mBlankArea.setAlpha(0F);
		mBlankArea.setVisibility(View.VISIBLE);

		mDialogView.setVisibility(View.VISIBLE);
		mDialogView.setAlpha(0F);
		// The pivot is the top-left corner, so a scaled dialog keeps its top-left at X/Y; this
		// lets the animation move X/Y to the start rectangle's corner.
		mDialogView.setPivotX(0F);
		mDialogView.setPivotY(0F);

		Point dialog = Coordinator.convertCoordsToPx(mDialogFragment.getSizeOfDialog());
		// Adds 6 px (3 on each side) around the dialog's content size; the "- 3" offsets below
		// keep the enlarged view centred.
		Point dialogInner = new Point(dialog.x + 6, dialog.y + 6);

		mDialogView.setLayoutParams(new RelativeLayout.LayoutParams(dialogInner.x, dialogInner.y));

		Point center = Coordinator.convertCoordsToPx(Coordinator.i().getCenter());
		mDialogView.setX(center.x - dialog.x / 2 - 3);
		// Places the dialog above the centre: with center.y = 600 and dialog.y = 500, y = 400 -
		// 250 - 3 = 147. If dialog.y = 900 the result would be -53, so the check below falls back
		// to true centring: 600 - 450 - 3 = 147.
		int y = (int) (center.y / 1.5) - dialog.y / 2 - 3;

		if (y < 0) {
			y = center.y - dialog.y / 2 - 3;
		}

		mDialogView.setY(y);

		Rect viewRect = new Rect(0, 0, viewToZoomToOrFrom.getWidth(), viewToZoomToOrFrom.getHeight());
		Rect dialogRect = new Rect(0, 0, dialogInner.x, dialogInner.y);

		viewRect.offset((int) viewToZoomToOrFrom.getX(), (int) viewToZoomToOrFrom.getY());
		dialogRect.offset((int) mDialogView.getX(), (int) mDialogView.getY());

		float scale;
		// Compares aspect ratios so the start rectangle takes the dialog's shape and fully covers
		// the source view on its tighter side. Example: a 100x100 view and a 400x200 dialog give 2
		// > 1, so scale = 100/200 = 0.5 and deltaX = (400*0.5 - 100)/2 = 50. The start rect grows
		// to 200x100, which is the scaled dialog, centred on the view.
		boolean heightDiffersLessThanWidth = (float) dialogRect.width() / dialogRect.height() > (float) viewRect.width() / viewRect.height();
		if (heightDiffersLessThanWidth) {
			scale = (float) viewRect.height() / dialogRect.height();
			float deltaX = (dialogRect.width() * scale - viewRect.width()) / 2.0F;
			viewRect.left = (int) (viewRect.left - deltaX);
			viewRect.right = (int) (viewRect.right + deltaX);
		} else {
			scale = (float) viewRect.width() / dialogRect.width();
			float deltaY = (dialogRect.height() * scale - viewRect.height()) / 2.0F;
			viewRect.top = (int) (viewRect.top - deltaY);
			viewRect.bottom = (int) (viewRect.bottom + deltaY);
		}

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mDialogView, View.X, viewRect.left, dialogRect.left))
				.with(ObjectAnimator.ofFloat(mDialogView, View.Y, viewRect.top, dialogRect.top))
				.with(ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0, 0.5f))
				.with(ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 0f, 1f))
				.with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_X, scale, 1f))
				.with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_Y, scale, 1f));

		set.setDuration(150);
		set.setInterpolator(new DecelerateInterpolator());
		// On end the dialog is forced fully visible at alpha 1, so a finished show never leaves it
		// partly transparent.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mZoomAnimationForDialog = null;
				mDialogView.setVisibility(View.VISIBLE);
				mDialogView.setAlpha(1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mZoomAnimationForDialog = null;
			}
		});

		set.start();
		mZoomAnimationForDialog = set;

		// Cancelable dialogs close on a tap outside them; other dialogs stay open and only show a
		// toast asking the user to confirm.
		if (dissmisable) mBlankArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		else mBlankArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PexesoActivity.this, R.string.must_confirm, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fades the dialog and backdrop out over 150 ms and hides both views when the fade ends or is
	 * cancelled. It does nothing if the dialog is already hidden.
	 */
	public void hideDialog() {
		if (mDialogView.getVisibility() != View.VISIBLE) return;

		if (mZoomAnimationForDialog != null) {
			mZoomAnimationForDialog.cancel();
		}


		// Removed first so taps on the fading backdrop can't trigger hideDialog or the toast
		// again.
		mBlankArea.setOnClickListener(null);


		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 1, 0))
				.with(ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0.5f, 0));

		set.setDuration(150);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mDialogView.setVisibility(View.GONE);
				mZoomAnimationForDialog = null;
				mBlankArea.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mDialogView.setVisibility(View.GONE);
				mZoomAnimationForDialog = null;
				mBlankArea.setVisibility(View.GONE);
			}
		});

		set.start();
		// Calls the base class back handling, not this class's onBackPressed. The dialog view is
		// still VISIBLE until the fade ends, so the override would call hideDialog again and loop.
		super.onBackPressed();
		mZoomAnimationForDialog = set;

	}

	/**
	 * Shows a dialog in the dialog container, tagged with its class's simple name. Its
	 * isCancelable decides whether a backdrop tap closes it.
	 */
	public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View viewToZoomToOrFrom) {
		mDialogFragment = fragment;
		super.addFragment(fragment, fragment.getClass().getSimpleName(), R.id.dialogPaneFragment);
		zoomAnimation(viewToZoomToOrFrom, fragment.isCancelable());
	}

	/**
	 * Same as the overload above, but with a tag supplied by the caller, so the fragment can be
	 * found by a tag other than its class name.
	 */
	public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View viewToZoomToOrFrom, String tag) {
		mDialogFragment = fragment;
		super.addFragment(fragment, tag, R.id.dialogPaneFragment);
		zoomAnimation(viewToZoomToOrFrom, fragment.isCancelable());
	}

	/**
	 * Unlike the PexesoBaseFragment overload, this leaves mRightPaneFragment unchanged. The
	 * argument's static type decides which overload runs.
	 */
	public void clearAddFragment(Fragment fragment) {
		mRightPaneFragment = fragment;
		super.clearAddFragment(fragment, R.id.rightPaneFragment);
	}

	public void clearAddFragment(PexesoBaseFragment fragment) {
		mRightPaneFragment = fragment;
		super.clearAddFragment(fragment, R.id.rightPaneFragment);
	}

	public void addClearFragment(PexesoBaseFragment fragment) {
		mRightPaneFragment = fragment;
		super.addClearFragment(fragment, R.id.rightPaneFragment);
	}

	public void replaceFragment(Fragment fragment) {
		mRightPaneFragment = fragment;
		super.replaceFragment(fragment, fragment.getClass().getSimpleName(), R.id.rightPaneFragment);
	}

	public void setSwipe() {
		this.swipe = false;
	}

	@Override
	public void switchFragment(Fragment fragment) {
		mRightPaneFragment = fragment;
		super.switchFragment(fragment);
	}

	/**
	 * Creates the SectionFragment once and returns that same instance on later calls. Leaving
	 * transfer mode therefore goes back to the same section screen.
	 */
	public PexesoBaseFragment getSectionsFragment() {
		if (sSelectionFragment == null) {
			sSelectionFragment = new SectionFragment();
		}
		return sSelectionFragment;
	}

	public void addFragment(Fragment fragment, String tag) {
		mRightPaneFragment = fragment;
		super.addFragment(fragment, tag, R.id.rightPaneFragment);
	}

	public void setRightPaneFragment(PexesoBaseFragment fragment) {
		mRightPaneFragment = fragment;
	}

	/**
	 * Looked up by container id on the first call and kept in a static field after that.
	 */
	public LeftPaneFragment getLeftPaneFragment() {
		if (mLeftPaneFragment == null) {
			mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
		}
		return mLeftPaneFragment;
	}

	/**
	 * The cast requires the tracked fragment to be a PexesoBaseFragment. A plain Fragment stored
	 * by replaceFragment, addFragment or switchFragment would throw ClassCastException here.
	 */
	public PexesoBaseFragment getRightPaneFragment() {
		if (mRightPaneFragment == null) {
			mRightPaneFragment = (PexesoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
		}
		return (PexesoBaseFragment) mRightPaneFragment;
	}

	public View getRightPaneFragmentView() {
		return mRelativeLayoutRightPanel;
	}

	public View getLeftPanelFragmentView() {
		if (mRelativeLayoutleftPaneFragment == null) {
			mRelativeLayoutleftPaneFragment = getLeftPaneFragment().getView();
		}
		return mRelativeLayoutleftPaneFragment;
	}

	public View getTopPanel2FragmentView() {
		return mRelativeLayoutTopBar2;
	}

	public View getTopPanelFragmentView() {
		return mRelativeLayoutTopBar;
	}

	/**
	 * Order matters: a visible dialog is closed alone, without touching the screens under it.
	 * Transfer mode is ended before any screen-based handling runs.
	 */
	@Override
	public void onBackPressed() {
		this.canClick = true;
		boolean popOnly = mPopOnly;
		mPopOnly = false;

		// Zrusime edituju lista
		editUI = false;
		// Zastavime vsechny prebihajici toasty
		ToastManager.cancelAllToast();
		// Jestli je nejaký dialog, může být modální dialog, uzavřeme jen ten dialog a se zbytkem aplikace nehýbeme
		if (isDialogVisible()) {
			hideDialog();
			return;
		}

		// V případě transfer mode neskákat v backstacku, ale udělat na tlačítko zpátky, uzavření transferu
		if (LeftPaneFragment.sIsInTransferMode) {
			LeftPaneFragment.sIsInTransferMode = false;
			this.getLeftPaneFragment().setVisible(false);
			clearAddFragment(getSectionsFragment());
			return;
		}
		// EditGroupFragment shows the left pane again and then falls through to the normal back
		// handling below.
		if (this.mRightPaneFragment instanceof EditGroupFragment)
			getLeftPaneFragment().setVisible(true);
		// The Back key leaves a pay screen as its Zpět does (help currency off, a split given back, the pane's width).
		if (this.mRightPaneFragment instanceof PayFragment && !popOnly) {
			processAction(ActionFactory.UI.back());
			return;
		}

		// Jestli jsme v NextFunctionsFragmentu a aplikace je GASTRO jdeme do SectionFragmentu, jinak do OrdersFragmentu

		if (this.mRightPaneFragment instanceof NextFunctionsFragment) {
			if (PrefUtils.isGastro())
				getRunningInstance().addClearFragment(new SectionFragment());
			else
				getRunningInstance().addClearFragment(new OrdersFragment());
			return;
		} else if (this.mRightPaneFragment instanceof OrdersFragment && isGastro()) {
			processAction(ActionFactory.UI.back());
			return;
		} else if (this.mRightPaneFragment instanceof OrdersFragment && isShop() && PrefUtils.isLeftPanelLeft() && isShop()) {
			Group topgroup = AppStorage.GroupHandler.getTopGroup(OrdersFragment.getSuperGroup());

			if (topgroup == null) {
				this.getLeftPaneFragment().initPanelButtons(AppStorage.GroupHandler.getGroup(-1), OrdersFragment.getParkButton());
			} else {
				OrdersFragment.setSuperGroup(topgroup);
				this.getLeftPaneFragment().initPanelButtons(topgroup, OrdersFragment.getParkButton());
			}
		}

		super.onBackPressed();

	}

	/**
	 * Returns false instead of throwing if mDialogView is not yet set or its check fails in any
	 * other way.
	 */
	public boolean isDialogVisible() {
		try {
			return mDialogView.getVisibility() == View.VISIBLE;
		} catch (Exception e) {
			return false;
		}
	}

	public EditText getTopBarEditText() {
		return mTopBarEditText;
	}


	public static boolean isRasterChanged() {
		return sRasterChanged;
	}

	public static void setRasterChanged(boolean rasterChanged) {
		if (rasterChanged) sReloadRequired = true;
		sRasterChanged = rasterChanged;
	}

	public static void setChangeColorSchemaRequired(boolean colorSchemaRequired) {
		if (colorSchemaRequired) sReloadRequired = true;
		sChangeColorSchemaRequired = colorSchemaRequired;
	}

	public void hideTopBars() {
		mTopBar.setVisibility(View.GONE);
		mTopBar2.setVisibility(View.GONE);
	}

	/**
	 * Returns the static sInstance reference, which is null if it was never assigned.
	 */
	public static PexesoActivity getRunningInstance() {
		return sInstance;
	}

	@Override
	public void onCacheEvent(final CacheEvent e) {
		switch (e) {
			case BILL_CREATED:
				if (mRightPaneFragment instanceof SectionFragment) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SectionFragment frag = ((SectionFragment) mRightPaneFragment);
							BillFragment frag2 = frag.getBillsFragment();
							// Gets the new bill's id from the action of the button's style, then
							// loads the bill from the cache to read its section.
							int sectionId = AppCache.BillHandler.getBill(((PexesoButton) e.getData()).getStyle().getAction().getInt("bill_id")).getSectionID();
							if (frag2.getSectionId() == sectionId) {
								PexesoButton b = (PexesoButton) e.getData();
								// Only a button that has no parent yet is added, so the same view
								// is never attached twice. The list is redrawn either way.
								if (b.getParent() == null)
									frag2.add(b);
							}
							frag2.redraw();

						}

					});

				}
				break;
			case BILL_CHANGED:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PexesoBaseFragment frag = ((PexesoBaseFragment) mRightPaneFragment);
						Integer billid = (Integer) e.getData();

						// The left pane is drawn again only when the orders screen shows the bill
						// that changed. Events with a null id are ignored.
						if (billid != null && mRightPaneFragment instanceof OrdersFragment &&
								frag.getActualBillId() == billid) {
							getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billid));
						}

					}

				});
				break;
			default:
				break;

		}
	}

	public static void setReloadRequired() {
		sReloadRequired = true;
	}


	/**
	 * The first sleep and the first loop sleep both wait 120000 ms, so the first toggle comes
	 * about four minutes after start. The thread never ends, and an interrupt only skips to the
	 * next wait.
	 */
	private void AsyWifiChanger() {
		Thread wifiChangerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean enabled = false;
				try {
					Thread.sleep(120000);
					enabled = true;
				} catch (InterruptedException e) {
				}
				// Every two minutes switch Wi-Fi off and on again
				while (true) {
					try {
						Thread.sleep(120000);
						enabled = true;
						toggleWiFi(false);
						toggleWiFi(true);
					} catch (InterruptedException e) {
						enabled = true;
					}
				}
			}
		});
		wifiChangerThread.start();
	}

	/**
	 * Gets the WifiManager through the application context and turns Wi-Fi on for true and off for
	 * false.
	 */
	public void toggleWiFi(boolean status) {
		WifiManager wifiManager = null;
		try {
			wifiManager = (WifiManager) App.getContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status == true) {
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.setWifiEnabled(false);
		}
	}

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
/**
 * Implements many dialog, adapter and API callbacks; only the API response dispatch and the DJ,
 * JAC and EET handlers are shown here.
 */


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
// Handles incoming JAC messages, routing each kind to its dialog or to an automatic reply,
// and the callbacks for API responses.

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

/*
 * Acts as the main screen that receives API call results, sends each response type to its own
 * handler, and from there updates EET records, printer state, licence module flags or shows a
 * toast. It also runs a reservation wizard that chains a date picker, a time picker and a name
 * input into table selection, with static fields carrying the picked values between callbacks.
 * Each onResume starts background work (export thread, mobile waiter web server, payment terminal,
 * Firestore listeners), and the activity may finish and restart itself when a reload is flagged.
 * Failed calls always end with finishTask on the shared static mAPICallManager.
 */

	/**
	 * Errors are only logged; a toast appears only for a PostZadostLicenceRequest whose entity
	 * response equals "ok", and a null entity is skipped silently.
	 */
	private void handleZadostOLicenciResponse(Response<GeneralEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
		} else {
			if (_task.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
				GeneralEntity entity = response.getResponseObject();
				if (entity != null) {
					if (entity.getResponse().equals("ok")) {
						Toast.makeText(App.getContext(), R.string.everything_sended, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Two failure paths exist: a transport error records the message with Printer.failEET, runs
	 * checkEET and shows a toast, while a reply carrying an error field does the first two without
	 * a toast. A clean reply keeps the fik in the record of that uuid (the EET export lists it),
	 * marks it with odeslano and hands the fik to Printer.
	 */
	private void handleEetResponse(Response<EETEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Printer.failEET(response.getErrorMessage());
			checkEET();
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (_task.getRequest().getClass().equals(PostEET.class)) {
				EETEntity entity = response.getResponseObject();
				if (entity != null) {
					if (entity.getError() != null) {
						Printer.failEET(entity.getError());
						checkEET();
					} else {
						for (Eet sale : AppStorage.EETHandler.getByUUID(entity.getUuid())) {
							sale.setFik(entity.getFik());
							AppStorage.EETHandler.update(sale);
						}
						AppStorage.EETHandler.odeslano(entity.getUuid());
						Printer.setFik(entity.getFik());
					}
				}
			}
		}
	}

	/**
	 * On success, a response whose isOdpoved is true clears the dotaznik preference and then
	 * terminates the whole process with System.exit(0).
	 */
	private void handleRecommendResponse(Response<RecommendEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
		} else {
			if (_task.getRequest().getClass().equals(RecommendRequest.class) && response.getResponseObject().isOdpoved()) {
				PrefUtils.setDotaznik(false);
				System.exit(0);
			}
		}
	}

	/**
	 * On success the status is logged too, under the same prefix as failures. A LicenceRequest
	 * whose response passes licenceIsOk stores licence data, end date, first-check flag and check
	 * date, then sets module flags from the extensions; any other reply, including null, turns all
	 * four module flags off.
	 */
	private void handleLicenceResponse(Response<LicenceResponse> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
			if (_task.getRequest().getClass().equals(LicenceRequest.class)) {
				LicenceResponse licenceResponse = response.getResponseObject();
				if (licenceResponse != null && licenceResponse.licenceIsOk()) {
					PrefUtils.setLicenceData(licenceResponse);
					InstallActivity.setDateOfEnd(licenceResponse.getDateEndString());
					PrefUtils.setFirstCheck(true);
					PrefUtils.setDateOfLastLicenceCheck();
					// Runs while i is below the size, so an empty extension list sets no flags,
					// and modules absent from the list keep their earlier preference values.
					for (int i = 0; i <= licenceResponse.getExtensions().size() - 1; i++) {

						// STORAGE is the only module that keeps full and trial in separate flags;
						// for example full false with trial true gives setStorage(false) and
						// setStorageTrial(true).
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.STORAGE) {
							if (licenceResponse.getExtensions().get(i).isFullVersion()) {
								PrefUtils.setStorage(true);
							} else PrefUtils.setStorage(false);
							if (licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setStorageTrial(true);
							} else PrefUtils.setStorageTrial(false);

						}
						// BACKUP, UNLIMITED and CUSTOMERS count a trial like a full version, so
						// full false with trial true still sets the flag to true.
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.BACKUP) {
							if (licenceResponse.getExtensions().get(i).isFullVersion() || licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setBackupModule(true);
							} else PrefUtils.setBackupModule(false);
						}
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.UNLIMITED) {
							if (licenceResponse.getExtensions().get(i).isFullVersion() || licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setModulUnlimited(true);
							} else PrefUtils.setModulUnlimited(false);
						}
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.CUSTOMERS) {
							if (licenceResponse.getExtensions().get(i).isFullVersion() || licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setModulCustomers(true);
							} else PrefUtils.setModulCustomers(false);
						}
					}

					Toast.makeText(App.getContext(), R.string.provde, Toast.LENGTH_SHORT).show();
					// Both branches call NextFunctionsFragment.setList2 only after the preference
					// flags are written.
					PexesoActivity.setLicenceProfed(true);
					NextFunctionsFragment.setList2();

				} else {
					PrefUtils.setModulCustomers(false);
					PrefUtils.setModulUnlimited(false);
					PrefUtils.setBackupModule(false);
					PrefUtils.setStorage(false);
					setLicenceProfed(false);
					NextFunctionsFragment.setList2();
					// When licenceResponse is null, only the licence_error text followed by a
					// space is shown.
					Toast.makeText(App.getContext(), App.getStr(R.string.license_error) + " " + (licenceResponse != null ? licenceResponse.getResponseText() : ""), Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * A toast appears only for a PostEmailRequest whose response object reports getOk true; errors
	 * are only logged.
	 */
	private void handleEmailResponse(Response<EmailEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
		} else {
			if (_task.getRequest().getClass().equals(PostEmailRequest.class)) {
				if (response.getResponseObject().getOk()) {
					Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Unlike handleEetResponse, a transport error does not call checkEET, and a reply with an
	 * error field changes nothing; only a clean reply keeps the fik in the record by uuid and
	 * marks it as sent.
	 */
	private void handleReEetResponse(Response<EETEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Printer.failEET(response.getErrorMessage());
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (_task.getRequest().getClass().equals(RePostEET.class)) {
				EETEntity entity = response.getResponseObject();
				if (entity != null) {
					if (entity.getError() == null) {
						for (Eet sale : AppStorage.EETHandler.getByUUID(entity.getUuid())) {
							sale.setFik(entity.getFik());
							AppStorage.EETHandler.update(sale);
						}
						AppStorage.EETHandler.odeslano(entity.getUuid());
					}
				}
			}
		}
	}


	/**
	 * A failed PostEET is recorded with the text "fail" and checked again; a failed CdkeyRequest
	 * shows the exception text and clears the cdkey flag. Every failure, whatever its request
	 * type, is passed to finishTask.
	 */
	@Override
	public void onAPICallFail(APICallTask _task, ResponseStatus status, Exception e) {
		if (_task.getRequest().getClass().equals(PostEET.class)) {
			Printer.failEET("fail");
			checkEET();
		}
		e.printStackTrace();
		if (_task.getRequest().getClass().equals(CdkeyRequest.class)) {
			Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
			PrefUtils.setCdkey(false);
		}

		mAPICallManager.finishTask(_task);
	}


	/**
	 * Builds a broadcast PendingIntent and registers mUsbReceiver for the same action string, so
	 * the permission result broadcast built from this intent reaches that receiver.
	 */
	public void UsbReciever() {
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		registerReceiver(mUsbReceiver, filter);
	}

	public static PendingIntent getmPermissionIntent() {
		return mPermissionIntent;
	}

	/**
	 * Runs husty on a fresh PexesoActivity instance; husty launches through the static context
	 * field, so that field must be set before this is called.
	 */
	public static void mastny(List<String> item){

		PexesoActivity test = new PexesoActivity();
		test.husty(item);
	}
	/**
	 * Acts only when the customers module is enabled (full or trial) and customers use is switched
	 * on. It copies the list into a String array under the "items" extra and starts a named
	 * activity in another package; if starting throws, for example because that package is not
	 * installed, a store page opens instead. A list ["a","b"] becomes an array of length 2 in the
	 * same order.
	 */
	public void husty(List<String> item){
		if(PrefUtils.getModulCustomers()||PrefUtils.getModulCustomersTrial()) {
			if(PrefUtils.getCustomersUsed()){
				itemsForCustomers = item;
				try {

					Intent i = new Intent( Intent.ACTION_SEND);
					i.setClassName("com.awis.pexeso.customers", "com.awis.pexeso.customers.UI.Activity.InstalActivity");
					i.setPackage("com.awis.pexeso.customers");
					i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

					String[] strArray = new String[item.size()];
					// Runs while o is below the size, so every list element lands at the same
					// index and an empty list sends an empty array.
					for (int o = 0 ; o <= item.size() - 1 ; o++){
						strArray[o] = item.get(o);
					}
					i.putExtra("items",strArray);
					context.startActivity(i);

				} catch (Exception ex) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.awis.pexeso.customers");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));

				}

			}
		}
	}

	/**
	 * Logs out and rebuilds the screen: after the top bar and buttons are updated, it returns
	 * early while LeftPaneFragment is in transfer mode, so the user stays logged in. Otherwise it
	 * notifies MC when isMC, clears the login in preferences, shows LoginFragment, then finishes
	 * and restarts this activity.
	 */
	private void progressDialog(){
		setMat(R.string.logout);
		setTopBar("","","");
		setClickButton();
		if(LeftPaneFragment.sIsInTransferMode)return;
		if(isMC()){
			MCApiCalls.logout(PrefUtils.getLoggedUser());
		}
		CloneButtonProperties();
		PrefUtils.logout();
		hideDialog();
		LoginFragment lg = new LoginFragment();
		clearAddFragment(lg);
		finish();
		Intent intent = new Intent(this, PexesoActivity.class);
		startActivity(intent);
	}
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		if(reservation){
			reservation = false;
			mYear = year;
			mMonth = monthOfYear+1;
			mDay = dayOfMonth;
			Calendar now = Calendar.getInstance();
			// The picker opens at the current hour and minute in 24-hour mode.
			TimePickerDialog tpd = TimePickerDialog.newInstance(
					this,
					now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE),
					true
			);
			tpd.setThemeDark(false);
			tpd.vibrate(false);
			tpd.dismissOnPause(false);
			tpd.setAccentColor(Color.parseColor("#261CA8"));
			tpd.show(getSupportFragmentManager(), "TimePicker");
			return;
		}
		setTopBarDate(String.valueOf(dayOfMonth)+"."+String.valueOf(monthOfYear+1)+"."+String.valueOf(year));
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

		mHour = hourOfDay;
		mMinute = minute;
		dialogView = getLayoutInflater().inflate(R.layout.dialog_reservation, null);
		mNameEdit = (EditText) dialogView.findViewById(R.id.reservation_name);
		new MaterialDialog.Builder(this)
				.title(R.string.title)
				.titleColor(App.getColors(R.color.white))
				.backgroundColor(App.getColors(R.color.bg_global))
				.widgetColor(App.getColors(R.color.white))
				.contentColor(App.getColors(R.color.white))
				.input(App.getStr(R.string.reservation_dialog_hint),"", new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						reservation = true;
						mName = input.toString();
						// While this stays true, progressDialog returns before logging out.
						LeftPaneFragment.sIsInTransferMode = true;
						SectionFragment section = new SectionFragment();
						clearAddFragment(section);
						setTopBar("Set table for reservation","","");

					}
				}).show();
	}

	/**
	 * Walks the active reservations of a bill and marks as past, then saves, each one isFuture
	 * rejects, so later calls skip it. Entries already past, with a blank time, or not split into
	 * exactly five colon-separated fields are skipped; a non-numeric field throws
	 * NumberFormatException. Fields are passed reordered as third, second, first, fourth, fifth,
	 * so "a:b:c:d:e" becomes isFuture(c,b,a,d,e).
	 */
	private void checkOfReservation(int billID){
		List<Reservation> list = AppStorage.ReservationHandler.getReservationByBillIdActive(billID);
		if(list==null||list.isEmpty())return;
		for (Reservation reservation : list) {
			if(reservation.isPast()||reservation.getTime()==null||reservation.getTime().isEmpty())continue;
			String[] time = reservation.getTime().split(":");
			if(time==null||time.length!=5)continue;
			if(!isFuture(Integer.parseInt(time[2]),Integer.parseInt(time[1]),Integer.parseInt(time[0]),Integer.parseInt(time[3]),Integer.parseInt(time[4]))){
				reservation.setPast(true);
				AppStorage.ReservationHandler.createOrUpdateReservation(reservation);
			}

		}
	}

	public static boolean isReservation() {
		return reservation;
	}

	public static void setReservation(boolean reservation) {
		PexesoActivity.reservation = reservation;
	}

	@Override
	protected void onResume() {
		super.onResume();


		if (initialStart && service != null) {
			initialStart = false;
		}
		// Registered again on every resume for the GRANT_USB action.
		registerReceiver(broadcastReceiver, new IntentFilter("cz.ekobit.kalkulacka.GRANT_USB"));

		try {
			tt.start();
		}catch (Exception e){
			e.printStackTrace();
		}
		Utils.changeLocation();

		if(PrefUtils.isMWaiterUsed()) {
				// The port is parsed from preferences; a non-numeric value throws
				// NumberFormatException here, outside any try.
				mWebServer = new NewConnection(new cz.pelraren.pexeso.core.repo.VatManagerWrapper(), Integer.parseInt(PrefUtils.getMWaiterPort()), getResources().getAssets());
				mWebServer.start();
		}

		try {
			// Like tt, starting again after the first resume throws and is caught.
			roborukaThread.start();
		}catch (Exception e){
			e.printStackTrace();
		}

		if(PrefUtils.isFireStore()) {
			try {
				FireStoreHandler.startListeners();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(PrefUtils.isTerminalUsed()){
			// Only the "Ingenico" type starts anything, and only when the app is not basic; other
			// terminal types do nothing here.
			switch (PrefUtils.getTypePaymentTerminal()){

				case "Ingenico":
					if(!PrefUtils.isBasic()) {
						App.disableMint();
						mPOSValuest.getsMPOS().startTerminalPX();
					}

					break;
			}
		}

		// sInstance is set before the reload check, so it points to this activity even when it is
		// about to finish.
		sInstance = this;
		// The flag is cleared before restarting so the new instance does not reload again;
		// coordinates are reset first only when the raster changed.
		if (sReloadRequired) {
			if (isRasterChanged()) {
				AppStorage.ScreenConfigHandler.resetCoords();
				setRasterChanged(false);
			}
			sReloadRequired = false;
			BaseActivity.startPexesoActivity(this);
			this.finish();
		} else {
			if (isMC()) {
				Log.d(TAG, "binding to services...");
			}
		}

		if(isFromSettings){
			startReservationWizzard();
			isFromSettings = false;
		}

		// Runs on every resume, so the trial end dialog reappears each time for a non-BASIC app
		// without the unlimited module.
		boolean unlimited = PrefUtils.getModulUnlimited();
		if (PrefUtils.getAppType() != AppType.BASIC && !unlimited)
			showTrialEndDialog();

	}

	@Override
	protected void onDestroy() {
		try {
			unbindService(this);
		} catch (Exception e) {
		}
		super.onDestroy();

		if(PrefUtils.isTerminalUsed()) {
			if (PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
				mPop.onDestroy();
			}
		}
		try {
			CloneButtonProperties();
		}catch (Exception e){

		}

	}


	/**
	 * Plays the JAC sound on its own thread and releases the player when playback completes; if
	 * create fails and returns null, the resulting exception is swallowed.
	 */
	private void makeSoundJAC(){

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.sound_jac);

					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							mp.release();
						}
					});

					mediaPlayer.start(); // no need to call prepare(); create() does that for you
				}catch (Exception e){

				}
			}
		}).start();

	}

	/**
	 * Preference "1" plays sound and "2" plays sound_dva, each on a new thread that releases its
	 * player on completion; any other value plays nothing.
	 */
	private void makeSound(){

		String sound = PrefUtils.getSound();

		if(sound.equals("1")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.sound);

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								mp.release();
							}
						});

						mediaPlayer.start(); // no need to call prepare(); create() does that for you
					} catch (Exception e) {

					}
				}
			}).start();
		}else if(sound.equals("2")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.sound_dva);

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								mp.release();
							}
						});

						mediaPlayer.start(); // no need to call prepare(); create() does that for you
					} catch (Exception e) {

					}
				}
			}).start();
		}
	}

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
/**
 * This activity is a basic container for all important Fragments. We change Fragments in two panes: left and right.
 */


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
        SumUp.getInstance(this).onActivityResultHandle(requestCode, resultCode, data, new SumUpPaymentListener() {
            @Override
            public void failed() {
                dismistakeProgress();
            }

            @Override
            public void successful() {
                finnishPayment();
            }
        });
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

/*
 * Settles JAC requests against bills. Accepting a payment puts any discount and tip amounts onto
 * the bill as special price-list items, pays the bill, refreshes the order pane and queues a
 * confirmation to the server. A missing bill leads to a not-proved confirmation instead. Both
 * accept paths share the paymentMethod field and the sale and tips item IDs kept in PrefUtils, and
 * they create those items on first use. Static helpers show or close one shared blocking progress
 * dialog and post toasts from any thread. The database-creation dialog reinitialises storage and
 * caches when it is dismissed after setup has finished.
 */
/**
 * Implements many listener interfaces so that dialogs, adapters, API calls, billing and serial
 * input can call back into the activity; the JAC callbacks below close their dialogs and redraw
 * sections once a request is answered.
 */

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

    /**
     * Calls finishPayment() only when not invoked from shift completion; otherwise it does
     * nothing.
     */
    public void finishPayment(boolean fromShiftComplete) {

        if (!fromShiftComplete)
            finishPayment();
    }

/*
 * This part of the activity runs everything that happens after a payment. finishPayment checks
 * whether a split bill still has a balance left. If it does, it offers to keep paying. Otherwise
 * it resets the right pane for the current mode. finnishPayment records the payment and, unless
 * bill printing is on, hands over to finishPayment. Background threads resend unsent EET records,
 * poll the server on fixed intervals and validate the EET certificate. Each of them posts its
 * requests through the shared static mAPICallManager, with the running instance as listener. A USB
 * serial link tracks its state in connected: connect sets it, disconnect clears it and send checks
 * it before writing.
 */

	/**
	 * Called once a payment is done, and only after the progress indicator is dismissed. In split
	 * mode with money still owed, the user chooses between paying the next part or finishing. In
	 * every other case the pane resets at once.
	 */
	public void finishPayment() {
		dismistakeProgress();
		// This is the amount still open on billId. For example, split mode with 120 left shows the
		// dialog, while a total of 0 takes the else branch directly.
		BigDecimal total = BillingUtils.sumOfBill(billId);

		if (getLeftPaneFragment().isSplitMode() && total.compareTo(BigDecimal.ZERO) != 0) {
			// Building and showing the dialog is posted to the UI thread, because Android views
			// may only be touched there.
			getRunningInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
							.title(R.string.next_payment)
							.content(R.string.continue_in_payment)
							.autoDismiss(false)
							.canceledOnTouchOutside(false)
							.positiveText(R.string.yes)
							.negativeText(R.string.no)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// The current screen is popped first, then the remaining bill
									// is redrawn and a new PayFragment opens for the next part.
									mPopOnly = true;
									PexesoActivity.this.onBackPressed();
									getLeftPaneFragment().renderBill(PexesoBaseFragment.getmActualBill());
									addFragment(new PayFragment(), PayFragment.TAG);
									dialog.dismiss();
								}
							}).onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// The No answer repeats the same reset as the else branch below, plus
							// the cleanup of the customer selection.
							if (isGastro()) {
								mTypeChangeFragment = changeFragmentEnum.CLEARADD;
								clearAddFragment(getSectionsFragment());
								billButton = null;
							}
							if (isPersonal() || isShop()) {
								if (PexesoBaseFragment.getmActualBill().isPersonal() && PrefUtils.isShop()) {
									// In shop mode a paid personal bill is replaced by a new
									// non-permanent, non-personal bill. The new bill is tied to
									// the last work shift and the logged-in user, and its id goes
									// into ID_bill.
									Bill bill = new Bill.Builder().permanent(false).workShiftID(BillingUtils.getWorkShiftLast().getId()).name(App.getStr(R.string.shop)).sectionID(-12).build();
									bill.setPersonal(false);
									bill.setUserId(PrefUtils.getLoggedUser().getId());
									AppStorage.BillHandler.createOrUpdate(bill);
									ID_bill = bill.getBillID();
								}
								if (mRightPaneFragment instanceof OrdersFragment) {
									getRunningInstance().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((OrdersFragment) mRightPaneFragment).getLeftPaneFragment().clearCurrentBill(false);
										}
									});
								}
								clearAddFragment(new OrdersFragment());
							}
							// This runs only when a customer entry is active and has a valid
							// position. That entry is then removed from all six parallel
							// IntentUtils lists.
							if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.active && IntentUtils.pos != -1) {
								try {
									int pos = IntentUtils.pos;
									// The position is copied and the flags are reset before any
									// removal. A failed removal therefore still clears the
									// selection, and the empty catch lets the dialog close anyway.
									IntentUtils.active = false;
									IntentUtils.pos = -1;
									IntentUtils.idzakaznik.remove(pos);
									IntentUtils.zakaznik_name.remove(pos);
									IntentUtils.zakaznik_sale.remove(pos);
									IntentUtils.zakaznik_note.remove(pos);
									IntentUtils.zakaznik_adress.remove(pos);
									IntentUtils.zakaznik_phone.remove(pos);
								} catch (Exception ignored) {
								}
							}
							dialog.dismiss();
						}
					})
							.show();
				}
			});
		} else {
			// This branch is reached when not in split mode, or when a split bill has nothing left
			// to pay.
			if (isGastro()) {
				mTypeChangeFragment = changeFragmentEnum.CLEARADD;
				clearAddFragment(getSectionsFragment());
				billButton = null;
			}

			if (isPersonal() || isShop()) {
				if (PexesoBaseFragment.getmActualBill().isPersonal() && PrefUtils.isShop()) {
					Bill bill = new Bill.Builder().permanent(false).workShiftID(BillingUtils.getWorkShiftLast().getId()).name(App.getStr(R.string.shop)).sectionID(-12).build();
					bill.setPersonal(false);
					bill.setUserId(PrefUtils.getLoggedUser().getId());
					AppStorage.BillHandler.createOrUpdate(bill);
					ID_bill = bill.getBillID();
				}
				if (mRightPaneFragment instanceof OrdersFragment) {
					((OrdersFragment) mRightPaneFragment).getLeftPaneFragment().clearCurrentBill(false);
				}
				clearAddFragment(new OrdersFragment());
			}
		}
		// The amount paid with tickets is reset to zero after every finish, so the next bill
		// starts clean.
		LeftPaneFragment.setPaidWithTickets(new BigDecimal(0));

	}

	/**
	 * Starts at most one resend loop, and only when automatic resending is enabled in preferences.
	 */
	public void checkEET() {
		if (eetChecker != null && eetChecker.isAlive()) {
			return;
		}

		if (!PrefUtils.isAutoResended()) return;

		eetChecker = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isRunning = true;
				eet = new ArrayList<>();
				// Only the first unsent record for the current presentation mode is fetched. The
				// loop keeps going while such a record exists and ends when none is found.
				Eet n = AppStorage.EETHandler.getAllUnsendedFirst(PrefUtils.isEetPresentation());
				if (n != null) eet.add(n);

				while (isRunning) {
					isRunning = !(eet == null || eet.isEmpty());
					if (!isRunning) break;

					// Each pass posts the resend to the UI thread, waits 30 seconds and fetches
					// again. A record that stays unsent is retried every 30 seconds.
					getRunningInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resendEETStuff(eet);
						}
					});
					try {
						Thread.sleep(30_000);
					} catch (InterruptedException ignored) {
					}
					eet = new ArrayList<>();
					n = AppStorage.EETHandler.getAllUnsendedFirst(PrefUtils.isEetPresentation());
					if (n != null) eet.add(n);
				}
			}
		});
		eetChecker.start();
	}

	/**
	 * Does nothing when offline or when the list is empty. Otherwise it builds one SOAP envelope
	 * per record and posts a RePostEET that uses the record's own production flag. Responses
	 * arrive back at the running instance as the APICallListener.
	 */
	public void resendEETStuff(List<Eet> list) {
		if (NetworkingUtils.isOnline()) {
			for (Eet et : list) {
				EET eet = new EET();

				mAPICallManager = getmAPICallManager();

				RePostEET postValidateEE = new RePostEET(eet.makeSoapFromListBillItemsCall(et).getEnvelope(), et.isProduction());
				mAPICallManager.executeTask(postValidateEE, getRunningInstance());
			}

		}
	}

	private void handlePaymentTerminalOff() {
		if (PrefUtils.isTerminalUsed()) {
			String typePaymentTerminal = PrefUtils.getTypePaymentTerminal();
			switch (typePaymentTerminal) {
				case "Ingenico":
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Clears the field after cancelling, so calling this again does nothing.
	 */
	public void cancelPaymentDialog() {
		if (paymentDialog != null) {
			paymentDialog.cancel();
			paymentDialog = null;
		}
	}

	/**
	 * The type of payment terminal stored in preferences picks the flow. Both flows end with
	 * finnishPayment when the user confirms.
	 */
	private void handlePayment(BigDecimal total) {
		String typePaymentTerminal = PrefUtils.getTypePaymentTerminal();
		switch (typePaymentTerminal) {
			case "Ingenico":
				// The mPOS path needs Bluetooth. The amount and the line number go to the
				// terminal, and a progress dialog that cannot be cancelled is stored in
				// mPOSValuest.dialogPayment.
				if (BluetoothPrinterService.isBt()) {
					mPOSValuest.getsMPOS().payByCard(total, PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));
					mPOSValuest.dialogPayment = new MaterialDialog.Builder(getRunningInstance())
							.progressIndeterminateStyle(false)
							.progress(true, 0)
							.title(R.string.payment_by_card)
							.content(R.string.payment_by_card_contetn)
							.canceledOnTouchOutside(false)
							.cancelable(false)
							.onNeutral(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
								}
							})
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									finnishPayment();
									dialog.cancel();
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									super.onNegative(dialog);
									dialog.cancel();
								}
							})
							.show();
				} else {
					Toast.makeText(App.getContext(), R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
					// With Bluetooth off, the progress indicator is dismissed so the screen is not
					// left blocked.
					dismistakeProgress();
				}
				break;

			case SumUp.SUMUP:
				// The card reader's SDK: its login when needed, then its checkout; both results
				// come back through onActivityResult.
				SumUp.getInstance(this).loginWhenNotLogged(new SumUpLoginListener() {
					@Override
					public void successful(Context context) {
						SumUp.getInstance(context).sendPrice(total, false);
					}

					@Override
					public void failed() {
						dismistakeProgress();
					}
				});
				break;

			default:
				// Any other terminal type gets the price through Varifone. A Yes/No dialog then
				// asks whether the payment went through: Yes finishes it, No only closes the
				// dialog.
				Varifone varifone = new Varifone();
				varifone.sendPrice(total, false);

				new MaterialDialog.Builder(getRunningInstance())
						.title(R.string.pyment)
						.content(R.string.pyment_contetn)
						.canceledOnTouchOutside(false)
						.cancelable(false)
						.positiveText(R.string.yes)
						.negativeText(R.string.no)
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
							}
						})
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								finnishPayment();
								dialog.cancel();
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								super.onNegative(dialog);
								dialog.cancel();
							}
						})
						.show();
		}
	}

	/**
	 * Records the payment using the static action and the running instance. MC mode returns to the
	 * sections screen, while other modes may show the Google Play dialog.
	 */
	public void finnishPayment() {
		BillingUtils.pay(action, sInstance);

		if (!isMC()) showGooglePlayDialogIfNecessary();
		if (isMC()) showClearFragment(getSectionsFragment());
		// The reset in finishPayment is skipped here when printing of bills is enabled.
		if (!PrefUtils.printingBills()) {
			finishPayment();
		}
	}

	/**
	 * Sends a GetNumberRequest with the licence key every 5 seconds, on a new APICallManager each
	 * time. An interrupt is only logged and the loop goes on, so the thread never ends.
	 */
	private static void PxmAsker() {
		if (PXM != null && PXM.isAlive()) {
			return;
		}
		PXM = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mAPICallManager = new APICallManager();
					GetNumberRequest getSomethingNewRequest = new GetNumberRequest(PrefUtils.getLicenceKey());
					mAPICallManager.executeTask(getSomethingNewRequest, getRunningInstance());
				}
			}
		});
		PXM.start();
	}

	/**
	 * Polls with GetSomethingNewRequest forever. The preference interval is in seconds and is
	 * multiplied by 1000, so 10 gives a 10000 ms sleep.
	 */
	private static void JACAsker() {
		if (JAC != null && JAC.isAlive()) {
			return;
		}
		JAC = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(PrefUtils.getJacInterval() * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mAPICallManager = new APICallManager();
					GetSomethingNewRequest getSomethingNewRequest = new GetSomethingNewRequest();
					mAPICallManager.executeTask(getSomethingNewRequest, getRunningInstance());
				}
			}
		});
		JAC.start();
	}


	/**
	 * Runs off the UI thread. After a 3 second delay it loads the keystore from the stored path
	 * and password, and if that returns null it shows an error dialog and stops.
	 */
	private void validate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (KeyStoreMaker.init(PrefUtils.getEetWay2(), PrefUtils.getEetPassword()) == null) {
					getRunningInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new MaterialDialog.Builder(getRunningInstance())
									.title(R.string.eet_fail)
									.content(R.string.wrong_certifi)
									.canceledOnTouchOutside(false)
									.positiveText("Rozumím")
									.show();
						}
					});
					return;
				}

				// A test record is built for validation: total 1.0, zero-VAT base 1.0, a random
				// UUID and the current time, marked as neither sent nor canonised.
				Eet bill = new Eet();
				// The production flag is the inverse of the test-server preference.
				bill.setProduction(!PrefUtils.isUseEetTestServer());
				bill.setUUID(UUID.randomUUID().toString());
				bill.setDateSended(Utils.makeDateForEET(new Date()));
				bill.setOdeslano(false);
				bill.setCanonizovano(false);
				bill.setTotal(1.0);
				bill.setVat0base(1.0);
				// The SOAP envelope is built on the background thread. Only the request is posted
				// to the UI thread, and only when the device is online.
				final Eet result = new EET().makeSoapValidate(bill);

				if (NetworkingUtils.isOnline()) {
					getRunningInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAPICallManager = new APICallManager();
							PostValidateEE postValidateEE = new PostValidateEE(result.getEnvelope(), 30000);
							mAPICallManager.executeTask(postValidateEE, getRunningInstance());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * If the user bill encloses another bill, that bill is moved to the target with changeTableJac
	 * and redrawn. The target bill is redrawn in every case.
	 */
	private void changeJacTable(Bill user, Bill bill) {
		Bill bill1 = AppStorage.BillHandler.getBill(user.getIdEnclosedBill());
		if (bill1 != null) {
			BillingUtils.changeTableJac(user, bill1, bill);
			SectionFragment.redrawNew(bill1);
		}
		SectionFragment.redrawNew(bill);
	}

	@Override
	public void onSerialConnect() {
		status("connected");
		connected = Connected.True;
	}

	@Override
	public void onSerialConnectError(Exception e) {
		e.printStackTrace();
		status("connection failed: " + e.getMessage());
		// Disconnecting here puts connected back to False, so send refuses to write until a new
		// connect succeeds.
		disconnect();
	}

	@Override
	public void onSerialRead(byte[] data) {
		receive(data);
	}

	@Override
	public void onSerialIoError(Exception e) {
		status("connection lost: " + e.getMessage());
		disconnect();
	}

	private void connect(int pos) {
		connect(pos, null);
	}

	/**
	 * A null permissonGranted means permission has not yet been asked for. In that case, an
	 * unopened device without permission triggers a broadcast permission request and the method
	 * returns. Any later failure to open is reported as either permission denied or open failed.
	 */
	public void connect(int pos, Boolean permissonGranted) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
		if (drivers.isEmpty()) {
			return;
		}
		UsbSerialDriver driver = drivers.get(pos);
		if (driver == null) {
			return;
		}
		if (driver.getPorts().size() < 0) {
			return;
		}
		// The first port of the chosen driver is always used.
		usbSerialPort = driver.getPorts().get(0);
		UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
		if (usbConnection == null && permissonGranted == null && !usbManager.hasPermission(driver.getDevice())) {
			PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("cz.ekobit.kalkulacka.GRANT_USB"), 0);
			usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
			return;
		}
		if (usbConnection == null) {
			if (!usbManager.hasPermission(driver.getDevice())) {
				status("connection failed: permission denied");
			} else {
				status("connection failed: open failed");
			}
			return;
		}
		// Set to Pending before opening. It moves to True through onSerialConnect on success, or
		// back to False through onSerialConnectError if any step throws.
		connected = Connected.Pending;


		try {
			usbSerialPort.open(usbConnection);
			// The port is configured for 9600 baud, 8 data bits, 1 stop bit and no parity.
			usbSerialPort.setParameters(9600, 8, 1, UsbSerialPort.PARITY_NONE);

			SerialSocket socket = new SerialSocket(getBaseContext(), usbConnection, usbSerialPort);
			// The socket wraps both the connection and the port, and from here on the service owns
			// reading and writing.
			service.connect(socket);

			onSerialConnect();
		} catch (Exception e) {
			onSerialConnectError(e);
		}
	}

	private void disconnect() {
		connected = Connected.False;
		service.disconnect();
		usbSerialPort = null;
	}

	/**
	 * Refuses to write, with a toast, unless connected is True. Any exception during encoding or
	 * writing is reported as a write timeout status.
	 */
	public void send(int pos, String str) {
		if (connected != Connected.True) {
			Toast.makeText(this, "not connected", Toast.LENGTH_SHORT).show();
			return;
		}
		try {

			String msg = str;
			byte[] data = new byte[0];
			// In hex mode the input is parsed as hex, re-encoded, given the CR LF bytes as hex,
			// and parsed back to bytes. The data written is therefore the input bytes followed by
			// CR and LF.
			if (hexEnabled) {
				StringBuilder sb = new StringBuilder();
				TextUtil.toHexString(sb, TextUtil.fromHexString(msg));
				TextUtil.toHexString(sb, newline.getBytes());
				msg = sb.toString();
				data = TextUtil.fromHexString(msg);
			} else {
				// In plain mode the text plus CR LF is encoded with the platform's default
				// charset.
				data = (msg + newline).getBytes();
			}
			android.util.Log.d("A", msg);
			service.write(data);
		} catch (Exception e) {
			status("write timeout: " + e.getMessage());
		}
	}

	/**
	 * Decodes the bytes as US-ASCII. If decoding throws, the empty string it started with is
	 * returned.
	 */
	static String byteToString(byte[] bytes) {
		String s = "";
		try {
			s = new String(bytes, "US-ASCII");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

/*
 * Acts as the main screen: it receives weighing-scale bytes from a bound SerialService, shows a
 * licence-expiry dialog and runs database export on background threads. Binding the service makes
 * onServiceConnected attach this activity as the listener, so incoming bytes reach receive. In hex
 * mode receive gathers scale text into currentWeight between a start marker and a completed
 * reading, then hands the parsed weight to the right-pane OrdersFragment on the UI thread. The
 * export threads call ExportUtils and return to the UI thread to dismiss progress and show toasts.
 */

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
