package cz.pelraren.pexeso.core.utils.preference;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.configuration.layout.DeviceConfig;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;

/**
 * Every setting of the app, kept in the default SharedPreferences.
 * <p>
 * The public key constants are the keys of the preference screens (res/xml) that show the same
 * values; the other keys are private. Values a preference widget may write (EditTextPreference,
 * ListPreference) are kept as strings and read tolerantly, so a widget and this class always see
 * one value. Dates are kept as epoch milliseconds; {@code new Date(0)} means "never set".
 * <p>
 * Licence, trial, subscription and module values are plain stored values: they default to "not
 * granted" and only the licence check and the billing code set them.
 */
public class PrefUtils {

    // ------------------------------------------------------------------ keys shown on screens

    public static final String APP_LANGUAGE = "pref_app_language";
    public static final String APP_TYPE = "pref_app_type";
    public static final String COLOR_SCHEMA = "pref_color_schema";
    public static final String SCREEN_ORIENTATION = "pref_screen_orientation";
    public static final String TABLET_LAYOUT = "pref_tablet_layout";
    public static final String RASTER = "raster_setup";
    public static final String MC_SERVER_IP = "pref_mc_server_ip";
    public static final String MC_DIALOG_REIMPORT = "pref_mc_dialog_reimport";
    public static final String DROP_DATABASE = "pref_drop_database";

    public static final String BACKUP_SHIFT_END = "pref_backup_shift_end";
    public static final String BACKUP_TYPE_CLOUD = "pref_backup_type_cloud";
    public static final String BACKUP_TYPE_INTERNAL = "pref_backup_type_internal";
    public static final String BACKUP_TYPE_EXTERNAL = "pref_backup_type_external";
    public static final String DB_EXPORT = "pref_db_export";
    public static final String DB_EXPORT_DESTINATION = "pref_db_export_destination";
    public static final String DB_IMPORT = "pref_db_import";
    public static final String MONTHLY_BACKUP_AGREEMENT = "pref_monthly_backup_agreement";

    public static final String PREF_GROUPS = "pref_groups";
    public static final String PREF_NOTES = "pref_notes";
    public static final String PREF_SECTIONS = "pref_sections";
    public static final String PREF_USERS = "pref_users";
    public static final String HALF_SERVING_PRICE = "pref_half_serving_price";
    public static final String MOTTO = "pref_motto";

    public static final String PREF_STATISTICS_CURRENT = "pref_statistics_current";
    public static final String PREF_STATISTICS_OLD = "pref_statistics_old";
    public static final String PREF_STATISTICS_TRANSACTIONS = "pref_statistics_transactions";
    public static final String CLICK_STAT = "pref_statistics_click";
    public static final String SEND_EMAIL_STAT = "pref_send_email_stat";
    public static final String SEND_EMAIL_STAT_EMAIL = "pref_send_email_stat_email";
    public static final String SEND_EMAIL_WITH_SHIFT = "pref_send_email_with_shift";

    public static final String PRINT_TYPE_BILLS = "pref_print_printer_type_bills";
    public static final String PRINT_TYPE_ORDERS = "pref_print_printer_type_orders";
    public static final String PRINT_BILLS_IP = "pref_print_bills_ip";
    public static final String PRINT_ORDERS_IP = "pref_print_orders_ip";
    public static final String PRINT_VALIDATE_BILLS = "pref_print_bills_validate";
    public static final String PRINT_VALIDATE_ORDERS = "pref_print_orders_validate";
    public static final String PRINT_TEST_BILLS = "pref_print_bills_test";
    public static final String PRINT_TEST_ORDERS = "pref_print_orders_test";
    public static final String PRINT_TWICE_BILL = "pref_print_bills_print_twice";
    public static final String PRINT_GROUPS_PICK = "pref_print_orders_groups";
    public static final String PRINT_HEADER = "pref_print_header";
    public static final String PRINT_FOOTER = "pref_print_footer";
    public static final String PRINT_LOGO_BILL = "pref_print_logo_bill";
    public static final String PRINT_LOGO_PATH = "pref_print_logo_path";
    public static final String FISKAL_SETTINGS = "pref_fiskal_settings";
    public static final String PRINT_FISKAL_TYPE = "pref_print_fiskal_type";

    // ------------------------------------------------------------------ keys named by the screens' code

    private static final String K_PRINT_TWICE_ORDER = "pref_print_orders_print_twice";
    private static final String K_SIZE_ORDER = "velikost_order";
    private static final String K_SIRKA_ORDER = "sirka_order";
    private static final String K_ODSAZENI_ORDER = "odsazeni_order";
    private static final String K_SIRKA_BILL = "sirka_bill";
    private static final String K_ODSAZENI_BILL = "odsazeni_bill";
    private static final String K_BILL_ESC = "pref_bill_esc2";
    private static final String K_ORDER_ESC = "pref_order_esc2";
    private static final String K_BILL_ESC_EPSON = "pref_bill_esc";
    private static final String K_ORDER_ESC_EPSON = "pref_order_esc";
    private static final String K_CHARSET = "charsets";
    private static final String K_CODE_PAGE = "codepage";
    private static final String K_NUMBER_LINE = "pref_number_line";
    private static final String K_NUMBER_LINE_ALLOW = "pref_number_line_allow";
    private static final String K_STORAGE_LOGIN = "pref_storage_login";
    private static final String K_STORAGE_PASSWORD = "pref_storage_password";
    private static final String K_STORAGE_COUNTER = "pref_storage_id_counter";
    private static final String K_MWAITER_ID = "mwaiter_id";
    private static final String K_MWAITER_PORT = "mwaiter_port";
    private static final String K_MWAITER_IP = "mwaiter_ip";
    private static final String K_TERMINAL_USED = "use_payment_terminal";
    private static final String K_TERMINAL_TYPE = "type_payment_terminal";
    private static final String K_TERMINAL_CONNECTION = "conection_payment_terminal";
    private static final String K_TERMINAL_IP = "ip_terminal";
    private static final String K_TERMINAL_PORT = "port_terminal";
    private static final String K_TERMINAL_MAC = "mac_terminal";
    private static final String K_LONG_CLICK = "time_to_long_click";
    private static final String K_ROUNDING_MODE = "pref_rounding_mode";
    private static final String K_ROUNDING_DIGITS = "rounding_digits";
    private static final String K_SOUND = "pref_sound";
    private static final String K_FORCE_END_SHIFT = "force_end_shift";
    private static final String K_HINTS = "pref_hints";
    private static final String K_CALCULATOR_STYLE = "pref_calculator_style";
    private static final String K_NOTE_CALCULATOR = "note_calculator";
    private static final String K_NOTE_CALCULATOR_EVERYTIME = "note_calculator_everytime";
    private static final String K_SHOW_ITEMS_FIRST = "used_items";
    private static final String K_PRINT_TURNOVER = "print_turnover_shift_end";
    private static final String K_TURNOVER_CONFIG = "pref_statistics_turnover_config";
    private static final String K_DJ_USED = "used_dj";
    private static final String K_EXPIRATION_REMINDER = "expiration_reminder";
    private static final String K_MATURITY_REMINDER = "maturity_reminder";
    private static final String K_AVERAGE_PRICE = "storage_marze_avarage";
    private static final String K_BACKUP_INTERVAL = "pref_backup_interval";
    private static final String K_BACKUP_PARTLY = "pref_backup_partly";

    // ------------------------------------------------------------------ other keys

    private static final String K_LOGGED_USER = "logged_user_id";
    private static final String K_BILL_DATE = "bill_date";
    private static final String K_PRINT_TYPE = "print_type";
    private static final String K_BT_NAME_BILL = "bt_name_bill";
    private static final String K_BT_NAME_ORDER = "bt_name_order";
    private static final String K_PRINT_BILLS_PORT = "pref_print_bills_port";
    private static final String K_PRINTING_BILLS = "pref_print_bills";
    private static final String K_LOCAL_PRINTER_PAY = "local_printer_pay";
    private static final String K_LOCAL_PRINTER_ORDER = "local_printer_order";
    private static final String K_LAST_BILL = "last_bill";
    private static final String K_LAST_ORDER = "last_order";
    private static final String K_PRINT_NOTE_ON_BILL = "pref_print_note_on_bill";
    private static final String K_PRINT_ITEM_SHIFT = "pref_print_item_shift";
    private static final String K_PRINT_MOTO = "pref_print_motto";
    private static final String K_DIACRITIC = "pref_print_diacritic";
    private static final String K_PRINT_TURNOVER_NUMBER = "pref_print_turnover_number";
    private static final String K_TURNOVER_NUMBER = "turnover_number";
    private static final String K_USB_VENDOR_ID = "usb_vendor_id";
    private static final String K_USB_PRODUCT_ID = "usb_product_id";

    private static final String K_LICENCE_KEY = "licence_key";
    private static final String K_FAKE_HWID = "fake_hwid";
    private static final String K_DATE_OF_END = "licence_date_of_end";
    private static final String K_LICENCE_DATE_END = "licence_date_end_text";
    private static final String K_LICENCE_TEXT = "licence_response_text";
    private static final String K_REG_TIME = "licence_date_of_first_registration";
    private static final String K_LAST_LICENCE_CHECK = "licence_date_of_last_check";
    private static final String K_FIRST_CHECK = "licence_first_check";
    private static final String K_LIC_PROLONG_ONE = "licence_prolong_one";
    private static final String K_LAST_SERVER_TIME = "last_server_time";
    private static final String K_BASIC_TRIAL = "basic_modul_trial";
    private static final String K_MODULE_BASIC = "module_basic";
    private static final String K_MODULE_STO = "module_sto";
    private static final String K_MODULE_UNLIMITED = "module_unlimited";
    private static final String K_MODULE_CUSTOMERS = "module_customers";
    private static final String K_MODULE_CUSTOMERS_TRIAL = "module_customers_trial";
    private static final String K_CUSTOMERS_TRIAL_START = "customers_trial_start";
    private static final String K_CUSTOMERS_LIMITED = "customers_limited";
    private static final String K_CUSTOMERS_VISITS = "customers_visits";
    private static final String K_MODULE_BACKUP = "module_backup";
    private static final String K_MODULE_STORAGE = "module_storage";
    private static final String K_MODULE_STORAGE_TRIAL = "module_storage_trial";
    private static final String K_MODULE_FAKTURACE = "module_fakturace";
    private static final String K_MODULE_EET = "module_eet";
    private static final String K_MWAITER_SHOW = "module_mwaiter_show";
    private static final String K_JAC_SHOW = "module_jac_show";
    private static final String K_CDKEY = "cdkey";
    private static final String K_SUBS_BACKUP = "subs_backup";
    private static final String K_SUBS_CP = "subs_cp";
    private static final String K_SUBS_CUSTOMERS = "subs_customers";
    private static final String K_SUBS_FW = "subs_fw";
    private static final String K_SUBS_PEXESO = "subs_pexeso";

    /** Customers trial length after the first setup: 30 days. */
    private static final long CUSTOMERS_TRIAL_MS = 30L * 24 * 60 * 60 * 1000;

    /** Values restored from a backup never touch these: they come from the licence server and billing only. */
    private static final Set<String> NOT_FROM_BACKUP = new HashSet<>(Arrays.asList(
            K_MODULE_BASIC, K_MODULE_STO, K_MODULE_UNLIMITED, K_MODULE_CUSTOMERS, K_MODULE_CUSTOMERS_TRIAL,
            K_CUSTOMERS_TRIAL_START, K_MODULE_BACKUP, K_MODULE_STORAGE, K_MODULE_STORAGE_TRIAL,
            K_MODULE_FAKTURACE, K_MODULE_EET, K_MWAITER_SHOW, K_JAC_SHOW, K_CDKEY, K_BASIC_TRIAL,
            K_LIC_PROLONG_ONE, K_SUBS_BACKUP, K_SUBS_CP, K_SUBS_CUSTOMERS, K_SUBS_FW, K_SUBS_PEXESO,
            K_DATE_OF_END, K_LICENCE_DATE_END, K_LAST_LICENCE_CHECK, K_FIRST_CHECK, K_LOGGED_USER));

    private static final Gson GSON = new Gson();
    private static final SimpleDateFormat BILL_DATE_FORMAT = new SimpleDateFormat("d.M.yyyy", Locale.US);

    /** The logged user, kept so the many reads do not query the database each time. */
    private static User sLoggedUser;

    // ================================================================== storage helpers

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    private static Object raw(String key) {
        return getPrefs().getAll().get(key);
    }

    private static String getString(String key, String def) {
        try {
            return getPrefs().getString(key, def);
        } catch (ClassCastException e) {
            Object value = raw(key);
            return value == null ? def : String.valueOf(value);
        }
    }

    private static boolean getBoolean(String key, boolean def) {
        try {
            return getPrefs().getBoolean(key, def);
        } catch (ClassCastException e) {
            Object value = raw(key);
            return value == null ? def : Boolean.parseBoolean(String.valueOf(value).trim()) || "1".equals(String.valueOf(value).trim());
        }
    }

    private static long getLong(String key, long def) {
        Object value = raw(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return new BigDecimal(String.valueOf(value).trim()).longValue();
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    private static int getInt(String key, int def) {
        return (int) getLong(key, def);
    }

    private static BigDecimal getDecimal(String key, BigDecimal def) {
        Object value = raw(key);
        if (value != null) {
            try {
                return new BigDecimal(String.valueOf(value).trim().replace(',', '.'));
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    private static Date getDate(String key) {
        return new Date(getLong(key, 0));
    }

    private static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    private static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /** Numbers a screen may edit are stored as text, as EditTextPreference and ListPreference keep them. */
    private static void putNumberText(String key, long value) {
        putString(key, String.valueOf(value));
    }

    private static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    // ================================================================== app, type, language, look

    public static AppType getAppType() {
        String value = getString(APP_TYPE, null);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return AppType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void setAppType(AppType type) {
        if (type == null) {
            remove(APP_TYPE);
        } else {
            putString(APP_TYPE, type.name());
        }
    }

    public static boolean isBasic() {
        return getAppType() == AppType.BASIC;
    }

    public static boolean isGastro() {
        return getAppType() == AppType.GASTRO;
    }

    public static boolean isShop() {
        return getAppType() == AppType.SHOP;
    }

    public static boolean isPersonal() {
        return getAppType() == AppType.PERSONAL;
    }

    public static boolean isMC() {
        return getAppType() == AppType.MC;
    }

    /** Language of the app as "language_COUNTRY", e.g. "cs_CZ". */
    public static String getAppLanguage() {
        String value = getString(APP_LANGUAGE, null);
        if (value == null || !value.contains("_")) {
            Locale locale = Locale.getDefault();
            return "cs".equals(locale.getLanguage()) || locale.getCountry().isEmpty() ? "cs_CZ" : locale.getLanguage() + "_" + locale.getCountry();
        }
        return value;
    }

    /** Colour schema (0 light, 1 default, 2 awis, 3 fresh, 4 coffee, 5 lady). */
    public static int getTheme() {
        return getInt(COLOR_SCHEMA, 1);
    }

    public static void setTheme(int theme) {
        putNumberText(COLOR_SCHEMA, theme);
    }

    /** "horizontal" or "vertical". */
    public static String getScreenOrientation() {
        return getString(SCREEN_ORIENTATION, "horizontal");
    }

    public static void setScreenOrientation(String orientation) {
        putString(SCREEN_ORIENTATION, orientation);
    }

    public static boolean isVertOrient() {
        return "vertical".equals(getScreenOrientation());
    }

    public static boolean isTabletLayout() {
        return getBoolean(TABLET_LAYOUT, false);
    }

    public static void setTabletLayout(boolean tabletLayout) {
        putBoolean(TABLET_LAYOUT, tabletLayout);
    }

    public static boolean isLeftPanelLeft() {
        return getBoolean("left_panel_left", false);
    }

    public static void setLeftPanelLeft(boolean left) {
        putBoolean("left_panel_left", left);
    }

    public static boolean getHideLeftPannel() {
        return !getBoolean("pref_show_leftpanel", true);
    }

    /** Raster size in dp of one grid cell (10-35). */
    public static int getScale() {
        return getInt(RASTER, DeviceConfig.SCALE_DEFAULT);
    }

    public static void setScale(int scale) {
        putNumberText(RASTER, scale);
    }

    public static void setRasterChosen() {
        putBoolean("raster_chosen", true);
    }

    public static boolean isFirtsTurn() {
        return getBoolean("first_turn", true);
    }

    public static void setFirstTurn(boolean firstTurn) {
        putBoolean("first_turn", firstTurn);
    }

    public static boolean getShowHints() {
        return getBoolean(K_HINTS, true);
    }

    /** Long-click time in milliseconds. */
    public static int getLongClickInt() {
        return getInt(K_LONG_CLICK, 1000);
    }

    public static void setLongClick(String millis) {
        putString(K_LONG_CLICK, millis);
    }

    public static String getSound() {
        return getString(K_SOUND, "0");
    }

    public static void setSound(String sound) {
        putString(K_SOUND, sound);
    }

    public static boolean isBannerVisible() {
        return getBoolean("banner_visible", true);
    }

    public static void setBannerVisible(boolean visible) {
        putBoolean("banner_visible", visible);
    }

    public static boolean isRatedOnGP() {
        return getBoolean("rated_on_gp", false);
    }

    public static void setRatedOnGP(boolean rated) {
        putBoolean("rated_on_gp", rated);
    }

    /** True until the install wizard has stored the app type (AppTypeFragment.install). */
    public static boolean isFirstAppRun() {
        return getBoolean("first_app_run", true);
    }

    public static void setFirstAppRun(boolean firstRun) {
        putBoolean("first_app_run", firstRun);
    }

    /** Set when the install wizard is asked for from the settings (action 41). */
    public static boolean isFromSettings() {
        return getBoolean("from_settings", false);
    }

    public static void setFromSettings(boolean fromSettings) {
        putBoolean("from_settings", fromSettings);
    }

    /** Version code of the app at its last start, 0 before the first. */
    public static long getLastVersionCode() {
        return getLong("last_version_code", 0);
    }

    public static void setLastVersionCode(long versionCode) {
        putLong("last_version_code", versionCode);
    }

    public static void setDotaznik(boolean show) {
        putBoolean("dotaznik", show);
    }

    public static boolean isCalculatorStyle() {
        return getBoolean(K_CALCULATOR_STYLE, false);
    }

    public static boolean isShowItemsFirst() {
        return getBoolean(K_SHOW_ITEMS_FIRST, false);
    }

    public static boolean issNewButton() {
        return getBoolean("new_button", false);
    }

    public static boolean isConfirmPayment() {
        return getBoolean("pref_confirm_payment", false);
    }

    public static boolean isLogoutAfterConfirm() {
        return getBoolean("pref_logout_after_confirm", false);
    }

    public static boolean getForceEndShift() {
        return getBoolean(K_FORCE_END_SHIFT, false);
    }

    public static boolean isBarCodeScanner() {
        return getBoolean("pref_premium_barcode", false);
    }

    public static boolean isSerivice() {
        return getBoolean("service_mode", false);
    }

    public static boolean newCache() {
        return getBoolean("new_cache", true);
    }

    public static boolean isFireStore() {
        return getBoolean("firestore", false);
    }

    public static boolean getItemsReturnActive() {
        return getBoolean("items_return_active", false);
    }

    public static void setItemsReturnActive(boolean active) {
        putBoolean("items_return_active", active);
    }

    public static void setPaymentActive(boolean active) {
        putBoolean("payment_active", active);
    }

    public static void setRunningInventory(boolean running) {
        putBoolean("running_inventory", running);
    }

    public static void setActualWineType(String wineType) {
        putString("actual_wine_type", wineType);
    }

    public static boolean isDONE() {
        return getBoolean("setup_done", false);
    }

    public static void setDONE(boolean done) {
        putBoolean("setup_done", done);
    }

    // ================================================================== first run, migrations

    public static boolean isFirstRunDb() {
        return getBoolean("first_run_db", true);
    }

    public static void setFirstRunDb(boolean firstRun) {
        putBoolean("first_run_db", firstRun);
    }

    public static boolean isInitBasicDone() {
        return getBoolean("init_basic_done", false);
    }

    public static void setInitBasic(boolean done) {
        putBoolean("init_basic_done", done);
    }

    public static boolean isBestSellersCrealed() {
        return getBoolean("best_sellers_created", false);
    }

    public static void setBestSellersCrealed(boolean created) {
        putBoolean("best_sellers_created", created);
    }

    public static boolean isCalculatorMirated() {
        return getBoolean("calculator_migrated", false);
    }

    public static void setCalculatorMigrated(boolean migrated) {
        putBoolean("calculator_migrated", migrated);
    }

    public static boolean isDemoDbCal() {
        return getBoolean("demo_db_cal", false);
    }

    public static void setDemoDbCal(boolean created) {
        putBoolean("demo_db_cal", created);
    }

    public static boolean isStravenkyFixed() {
        return getBoolean("stravenky_fixed", false);
    }

    public static void setStravenkyFixed(boolean fixed) {
        putBoolean("stravenky_fixed", fixed);
    }

    public static boolean isStorageMade() {
        return getBoolean("storage_made", false);
    }

    public static void setStorageMade(boolean made) {
        putBoolean("storage_made", made);
    }

    public static boolean getEetDatesFixed() {
        return getBoolean("eet_dates_fixed", false);
    }

    public static void setEetDatesFixed(boolean fixed) {
        putBoolean("eet_dates_fixed", fixed);
    }

    public static boolean isEETmodulItem() {
        return getBoolean("eet_modul_items", false);
    }

    public static void setEetModulItems(boolean done) {
        putBoolean("eet_modul_items", done);
    }

    /** Whether the MC data import runs at the next login. */
    public static boolean isDoImportCm() {
        return getBoolean("do_import_cm", true);
    }

    public static void setDoImportCm(boolean doImport) {
        putBoolean("do_import_cm", doImport);
    }

    public static boolean isDoUpdateCm() {
        return getBoolean("do_update_cm", false);
    }

    /** Notification (push) registration token of this device; null while none is known. */
    public static String getGcmPropertyRegId() {
        return getString("gcm_reg_id", null);
    }

    public static void setGcmPropertyRegId(String regId) {
        if (regId == null) {
            remove("gcm_reg_id");
        } else {
            putString("gcm_reg_id", regId);
        }
    }

    public static String getMCServerIp() {
        return getString(MC_SERVER_IP, "");
    }

    // ================================================================== user

    public static User getLoggedUser() {
        if (sLoggedUser == null) {
            int id = getLoggedUserId();
            if (id >= 0) {
                sLoggedUser = AppStorage.UserHandler.getUser(id);
            }
        }
        return sLoggedUser;
    }

    public static void setLoggedUser(User user) {
        sLoggedUser = user;
        if (user == null) {
            remove(K_LOGGED_USER);
        } else {
            putLong(K_LOGGED_USER, user.getId());
        }
    }

    /** Id of the logged user, -1 when nobody is logged in. */
    public static int getLoggedUserId() {
        return getInt(K_LOGGED_USER, -1);
    }

    public static void logout() {
        setLoggedUser(null);
    }

    public static boolean loggedUserIsServiceAccount() {
        User user = getLoggedUser();
        return user != null && user.getRole() == User.UserRole.SERVICE;
    }

    // ================================================================== company, counter

    public static String getDIC() {
        return getString("dic", "");
    }

    public static void setDic(String dic) {
        putString("dic", dic);
    }

    public static String getDICPov() {
        return getString("dic_pov", "");
    }

    public static void setDicPov(String dicPov) {
        putString("dic_pov", dicPov);
    }

    public static void setIC(String ic) {
        putString("ic", ic);
    }

    public static void setCounterName(String name) {
        putString("counter_name", name);
    }

    public static String getMyEmail() {
        return getString("my_email", "");
    }

    public static void setMyEmail(String email) {
        putString("my_email", email);
    }

    public static void setPhoneNumber(String phone) {
        putString("phone_number", phone);
    }

    public static boolean getVatPayer() {
        return getBoolean("pref_vat_payer", true);
    }

    public static boolean isVatPayer() {
        return getVatPayer();
    }

    public static boolean isUseVatOut() {
        return getBoolean("pref_use_vat_out", false);
    }

    public static boolean isVatName() {
        return getBoolean("pref_vat_name", false);
    }

    public static boolean isShowDIC() {
        return getBoolean("show_dic", false);
    }

    public static void setShowDIC(boolean show) {
        putBoolean("show_dic", show);
    }

    // ================================================================== currency, rounding

    public static String getMainCurrencyLanguage() {
        return getString("main_currency_language", "cs");
    }

    public static void setMainCurrencyLanguage(String language) {
        putString("main_currency_language", language);
    }

    public static String getCountry() {
        return getString("main_currency_country", "CZ");
    }

    public static void setCountry(String country) {
        putString("main_currency_country", country);
    }

    /** Language of the help (second) currency; null while none is chosen. */
    public static String getOtherCurrencyLanguage() {
        return getString("other_currency_language", null);
    }

    public static void setOtherCurrencyLanguage(String language) {
        putString("other_currency_language", language);
    }

    public static String getOtherCountry() {
        return getString("other_currency_country", null);
    }

    public static void setOtherCountry(String country) {
        putString("other_currency_country", country);
    }

    public static String getOtherCurrencyLanguageThird() {
        return getString("other_currency_language_third", getMainCurrencyLanguage());
    }

    public static String getOtherCountryThird() {
        return getString("other_currency_country_third", getCountry());
    }

    public static boolean isHelpCurrency() {
        return getBoolean("pref_help_currency", false);
    }

    /** How many main-currency units one unit of the help currency is worth. */
    public static BigDecimal getOtherCurrencyRate() {
        return getDecimal("pref_other_currency_rate", BigDecimal.ONE);
    }

    public static BigDecimal getOtherCurrencyRateThird() {
        return getDecimal("pref_other_currency_rate_third", BigDecimal.ONE);
    }

    /** Rate of the currency the calculator bill was paid in (1 for the main currency). */
    public static BigDecimal getOtherCurrencyRate(CalculatorBill bill) {
        if (bill == null || !bill.isOtherCurrency()) {
            return BigDecimal.ONE;
        }
        return bill.getOtherCurrencyType() == 2 ? getOtherCurrencyRateThird() : getOtherCurrencyRate();
    }

    public static RoundingMode getRoundingMode() {
        return parseRoundingMode(getString(K_ROUNDING_MODE, null));
    }

    public static String getRoundingModeString() {
        return getRoundingMode().name();
    }

    public static void setRoundingMode(String mode) {
        putString(K_ROUNDING_MODE, parseRoundingMode(mode).name());
    }

    public static RoundingMode getRoundingModeSec() {
        return parseRoundingMode(getString("pref_rounding_mode_sec", null));
    }

    public static RoundingMode getRoundingModeThird() {
        return parseRoundingMode(getString("pref_rounding_mode_third", null));
    }

    private static RoundingMode parseRoundingMode(String value) {
        if (value != null) {
            String v = value.trim().toUpperCase(Locale.ROOT);
            try {
                return RoundingMode.valueOf(v);
            } catch (IllegalArgumentException ignored) {
            }
            try {
                return RoundingMode.valueOf(Integer.parseInt(v));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return RoundingMode.HALF_UP;
    }

    public static int getRoundingDigits() {
        return getInt(K_ROUNDING_DIGITS, 2);
    }

    public static void setBRoundingDigits(int digits) {
        putNumberText(K_ROUNDING_DIGITS, digits);
    }

    public static int getRoundingDigitsSec() {
        return getInt("rounding_digits_sec", 2);
    }

    public static int getRoundingDigitsSecThird() {
        return getInt("rounding_digits_third", 2);
    }

    /** Price of a half serving as a fraction of the full price (0.5 = half). */
    public static BigDecimal getHalfServingPrice() {
        return getDecimal(HALF_SERVING_PRICE, new BigDecimal("0.5"));
    }

    public static String getMotto() {
        return getString(MOTTO, "");
    }

    public static boolean isAvaragePrice() {
        return getBoolean(K_AVERAGE_PRICE, false);
    }

    public static void setAvaragePrice(boolean average) {
        putBoolean(K_AVERAGE_PRICE, average);
    }

    // ================================================================== payment methods

    public static boolean isPlatbaKartou() {
        return getBoolean("pref_platba_kartou", true);
    }

    public static boolean isPlatbaStravenkami() {
        return getBoolean("pref_platba_stravenkami", false);
    }

    public static boolean isTerminalUsed() {
        return getBoolean(K_TERMINAL_USED, false);
    }

    public static void setTerminalUsed(Boolean used) {
        putBoolean(K_TERMINAL_USED, used != null && used);
    }

    /** "Ingenico", "CUE", ...; empty while none is chosen. */
    public static String getTypePaymentTerminal() {
        return getString(K_TERMINAL_TYPE, "");
    }

    public static void setTypePaymentTerminal(String type) {
        putString(K_TERMINAL_TYPE, type);
    }

    /** "Ethernet" or "Bluetooth"; empty while none is chosen. */
    public static String getConnectionTerminal() {
        return getString(K_TERMINAL_CONNECTION, "");
    }

    public static void setConnectionTerminal(String connection) {
        putString(K_TERMINAL_CONNECTION, connection);
    }

    public static String getIpTerminal() {
        return getString(K_TERMINAL_IP, "");
    }

    public static void setIpTerminall(String ip) {
        putString(K_TERMINAL_IP, ip);
    }

    public static String getPortTerminal() {
        return getString(K_TERMINAL_PORT, "");
    }

    public static void setPortTerminall(String port) {
        putString(K_TERMINAL_PORT, port);
    }

    public static String getMACTerminal() {
        return getString(K_TERMINAL_MAC, "");
    }

    public static void setMACTerminal(String mac) {
        putString(K_TERMINAL_MAC, mac);
    }

    // ================================================================== bill numbering, dates

    public static int getNumberLine() {
        return getInt(K_NUMBER_LINE, 1);
    }

    public static void setNumberLine(int number) {
        putNumberText(K_NUMBER_LINE, number);
    }

    public static boolean isNumberLineAllow() {
        return getBoolean(K_NUMBER_LINE_ALLOW, false);
    }

    public static int getTurnoverNumber() {
        return getInt(K_TURNOVER_NUMBER, 1);
    }

    public static void setTurnoverNumber(int number) {
        putNumberText(K_TURNOVER_NUMBER, number);
    }

    /** The date bills are made on: the date picked in personal mode, otherwise today. */
    public static Date getBillDate() {
        String value = getString(K_BILL_DATE, null);
        if (value != null) {
            synchronized (BILL_DATE_FORMAT) {
                try {
                    return BILL_DATE_FORMAT.parse(value);
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date();
    }

    /** Stores the bill date given as "d.M.yyyy". */
    public static void setBillDate(String date) {
        putString(K_BILL_DATE, date);
    }

    /** The given day with the current time of day. */
    public static Date insertCurrentTimeToDate(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date == null ? now.getTime() : date);
        day.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, now.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
        return day.getTime();
    }

    // ================================================================== printing

    public static PrinterType getPrinterTypeBills() {
        return printerType(getString(PRINT_TYPE_BILLS, null));
    }

    public static void setPrinterTypeBills(PrinterType type) {
        putString(PRINT_TYPE_BILLS, type == null ? null : type.name());
    }

    public static PrinterType getPrinterTypeOrders() {
        return printerType(getString(PRINT_TYPE_ORDERS, null));
    }

    public static void setPrinterTypeOrders(PrinterType type) {
        putString(PRINT_TYPE_ORDERS, type == null ? null : type.name());
    }

    private static PrinterType printerType(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return PrinterType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Which slot the printer being set up or checked is for. */
    public static TypePrint getPrintType() {
        String value = getString(K_PRINT_TYPE, TypePrint.BILL.name());
        try {
            return TypePrint.valueOf(value);
        } catch (IllegalArgumentException e) {
            return TypePrint.BILL;
        }
    }

    public static void setPrintType(TypePrint type) {
        putString(K_PRINT_TYPE, type.name());
    }

    public static boolean printingBills() {
        return getBoolean(K_PRINTING_BILLS, true);
    }

    public static void setPrintingBills(boolean printing) {
        putBoolean(K_PRINTING_BILLS, printing);
    }

    public static String getPrintBillsIP() {
        return getString(PRINT_BILLS_IP, "");
    }

    public static void setPrintBillsIP(String ip) {
        putString(PRINT_BILLS_IP, ip);
    }

    public static String getPrintOrdersIP() {
        return getString(PRINT_ORDERS_IP, "");
    }

    public static void setPrintOrdersIP(String ip) {
        putString(PRINT_ORDERS_IP, ip);
    }

    /** TCP port of a networked bill printer that needs one (VERIFONE). */
    public static void setPort(String port) {
        putString(K_PRINT_BILLS_PORT, port);
    }

    public static String getBtNameBill() {
        return getString(K_BT_NAME_BILL, "");
    }

    public static void setBtNameBill(String name) {
        putString(K_BT_NAME_BILL, name);
    }

    public static void setBtNameOrder(String name) {
        putString(K_BT_NAME_ORDER, name);
    }

    public static String getBtNameOrder() {
        return getString(K_BT_NAME_ORDER, "");
    }

    /** TCP port of a networked bill printer that needs one (VERIFONE); "" when unset. */
    public static String getPort() {
        return getString(K_PRINT_BILLS_PORT, "");
    }

    public static boolean getBillEsc() {
        return getBoolean(K_BILL_ESC, false);
    }

    public static void setBillEsc(boolean esc) {
        putBoolean(K_BILL_ESC, esc);
    }

    public static boolean getOrderEsc() {
        return getBoolean(K_ORDER_ESC, false);
    }

    public static void setOrderEsc(boolean esc) {
        putBoolean(K_ORDER_ESC, esc);
    }

    public static boolean isBillEscEpson() {
        return getBoolean(K_BILL_ESC_EPSON, false);
    }

    public static boolean isOrderEscEpson() {
        return getBoolean(K_ORDER_ESC_EPSON, false);
    }

    /** Bill width in characters; 1 = take it from the printer type. */
    public static int getSirkaBill() {
        return getInt(K_SIRKA_BILL, 1);
    }

    public static void setSirkaBill(String width) {
        putString(K_SIRKA_BILL, width);
    }

    /** Order width in characters; 1 = take it from the printer type. */
    public static int getSirkaOrder() {
        return getInt(K_SIRKA_ORDER, 1);
    }

    /** Empty lines fed after a bill (the loops feed one less than this number). */
    public static String getOdsazeniBill() {
        return numberText(K_ODSAZENI_BILL, "3");
    }

    public static void setOdsazeniBill(String lines) {
        putString(K_ODSAZENI_BILL, lines);
    }

    public static String getOdsazeniOrder() {
        return numberText(K_ODSAZENI_ORDER, "3");
    }

    private static String numberText(String key, String def) {
        String value = getString(key, def);
        try {
            Integer.parseInt(value.trim());
            return value.trim();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Font size of orders, "1" normal ... "3" big. */
    public static String getSizeOrder() {
        return getString(K_SIZE_ORDER, "1");
    }

    public static void setSizeOrder(String size) {
        putString(K_SIZE_ORDER, size);
    }

    public static boolean printTwiceBill() {
        return getBoolean(PRINT_TWICE_BILL, false);
    }

    public static boolean printTwiceOrder() {
        return getBoolean(K_PRINT_TWICE_ORDER, false);
    }

    public static String getBillHeader() {
        return getString(PRINT_HEADER, "");
    }

    public static String getBillFooter() {
        return getString(PRINT_FOOTER, "");
    }

    public static boolean printLogo() {
        return getBoolean(PRINT_LOGO_BILL, false);
    }

    /** Path of the logo image; null while none is chosen. */
    public static String getLogoPath() {
        String path = getString(PRINT_LOGO_PATH, null);
        return path == null || path.isEmpty() ? null : path;
    }

    public static boolean isPrintMoto() {
        return getBoolean(K_PRINT_MOTO, false);
    }

    public static boolean isPrintNoteOnBill() {
        return getBoolean(K_PRINT_NOTE_ON_BILL, false);
    }

    public static boolean isPrintItemShift() {
        return getBoolean(K_PRINT_ITEM_SHIFT, false);
    }

    /** Whether printed text keeps its diacritics. */
    public static boolean isDiacritic() {
        return getBoolean(K_DIACRITIC, true);
    }

    public static boolean getPrintTurnoverNumber() {
        return getBoolean(K_PRINT_TURNOVER_NUMBER, false);
    }

    public static boolean isPritTurnover() {
        return getBoolean(K_PRINT_TURNOVER, false);
    }

    /**
     * Which blocks the shift report prints: comma-separated "1"/"0" flags (all on until the
     * turnover dialog stores a choice).
     */
    public static String getTurnoverConfig() {
        return getString(K_TURNOVER_CONFIG, "1,1,1,1,1,1,1,1,1,1,1,1");
    }

    /** Java charset name the printer text is encoded with. */
    public static String getCharset() {
        return getString(K_CHARSET, "UTF-8");
    }

    public static void setCharset(String charset) {
        putString(K_CHARSET, charset);
    }

    /** The chosen charset when Java knows it, otherwise ISO-8859-1 (one byte per char, as printer images need). */
    public static String getCharsetCharset() {
        String name = getCharset();
        try {
            if (java.nio.charset.Charset.isSupported(name)) {
                return name;
            }
        } catch (Exception ignored) {
        }
        return "ISO-8859-1";
    }

    public static int getCodePage() {
        return getInt(K_CODE_PAGE, 0);
    }

    public static void setCodePage(int codePage) {
        putNumberText(K_CODE_PAGE, codePage);
    }

    public static String getLocalPrinterPay() {
        return getString(K_LOCAL_PRINTER_PAY, "");
    }

    public static void setLocalPrinterPay(String mac) {
        putString(K_LOCAL_PRINTER_PAY, mac);
    }

    public static String getLocalPrinterOrder() {
        return getString(K_LOCAL_PRINTER_ORDER, "");
    }

    public static void setLocalPrinterOrder(String mac) {
        putString(K_LOCAL_PRINTER_ORDER, mac);
    }

    public static void setVendorId(int vendorId) {
        putLong(K_USB_VENDOR_ID, vendorId);
    }

    public static void setProductID(int productId) {
        putLong(K_USB_PRODUCT_ID, productId);
    }

    /** USB vendor id of the chosen USB printer, 0 when none was chosen. */
    public static int getVendorId() {
        return (int) getLong(K_USB_VENDOR_ID, 0);
    }

    /** USB product id of the chosen USB printer, 0 when none was chosen. */
    public static int getProductID() {
        return (int) getLong(K_USB_PRODUCT_ID, 0);
    }

    /** The lines of the last printed bill, or null. */
    public static List<String> getLastBill() {
        return stringList(K_LAST_BILL);
    }

    public static void saveLastBill(List<String> lines) {
        putString(K_LAST_BILL, GSON.toJson(lines));
    }

    /** The lines of the last printed order, or null. */
    public static List<String> getLastOrder() {
        return stringList(K_LAST_ORDER);
    }

    public static void saveLastOrder(List<String> lines) {
        putString(K_LAST_ORDER, GSON.toJson(lines));
    }

    private static List<String> stringList(String key) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isFiskal() {
        String type = getFiskalType();
        return type != null && !type.isEmpty();
    }

    /** Fiscal printer type ("Bowa" ...); empty when no fiscal printer is used. */
    public static String getFiskalType() {
        return getString(PRINT_FISKAL_TYPE, "");
    }

    // ================================================================== customer display

    public static boolean isCustumDisplay() {
        return getBoolean("pref_custom_display", false);
    }

    /** "PX", "USB", "IPOS", "WINTEC", the SmartPos display, or empty for the built-in one. */
    public static String getTypeCustomDisplay() {
        return getString("pref_custom_display_type", "");
    }

    public static String getIPCustomerDisplay() {
        return getString("pref_custom_display_ip", "");
    }

    public static String getFistLine() {
        return getString("pref_custom_display_first_line", "");
    }

    public static String getSecondLine() {
        return getString("pref_custom_display_second_line", "");
    }

    // ================================================================== calculator

    public static String getNoteCalculator() {
        return getString(K_NOTE_CALCULATOR, "");
    }

    public static void setNoteCalculator(String note) {
        putString(K_NOTE_CALCULATOR, note);
    }

    public static boolean isNoteCalculatoreEverytime() {
        return getBoolean(K_NOTE_CALCULATOR_EVERYTIME, false);
    }

    // ================================================================== EET

    public static boolean isEetUse() {
        return getBoolean("eet_use", false);
    }

    public static void setEetUse(boolean use) {
        putBoolean("eet_use", use);
    }

    public static boolean isEETInclude() {
        return getBoolean("eet_include", true);
    }

    public static void setEetInclude(boolean include) {
        putBoolean("eet_include", include);
    }

    public static boolean isCardInclude() {
        return getBoolean("eet_card_include", false);
    }

    public static void setCardInclude(boolean include) {
        putBoolean("eet_card_include", include);
    }

    /** Simplified EET mode ("rezim"). */
    public static boolean isEETRezim() {
        return getBoolean("eet_rezim", false);
    }

    public static void setEETRezim(boolean rezim) {
        putBoolean("eet_rezim", rezim);
    }

    public static boolean isEETOnlineOnly() {
        return getBoolean("eet_online_only", false);
    }

    public static boolean isEetTakeaway() {
        return getBoolean("eet_takeaway", false);
    }

    public static void setEetTakeaway(boolean takeaway) {
        putBoolean("eet_takeaway", takeaway);
    }

    public static boolean isEetPresentation() {
        return getBoolean("eet_presentation", false);
    }

    public static void setEetPrezentation(boolean presentation) {
        putBoolean("eet_presentation", presentation);
    }

    public static boolean isUseEetTestServer() {
        return getBoolean("eet_test_server", false);
    }

    public static void setUseEetTestServer(boolean test) {
        putBoolean("eet_test_server", test);
    }

    public static boolean isAutoResended() {
        return getBoolean("eet_auto_resend", false);
    }

    public static void setAutoResended(boolean resend) {
        putBoolean("eet_auto_resend", resend);
    }

    /** Whether the user was already asked about automatic resending. */
    public static boolean isAutoResendedAsk() {
        return getBoolean("eet_auto_resend_asked", false);
    }

    /** Path of the EET certificate (PKCS12). */
    public static String getEetWay2() {
        return getString("eet_certificate_path", null);
    }

    public static void setEetWay2(String path) {
        putString("eet_certificate_path", path);
    }

    public static String getEetPassword() {
        return getString("eet_certificate_password", "");
    }

    public static void setEetPassword(String password) {
        putString("eet_certificate_password", password);
    }

    /** Alias of the key in the EET certificate. */
    public static String getEetAlias() {
        return getString("eet_certificate_alias", "1");
    }

    public static String getEetProvozovna() {
        return getString("eet_provozovna", "");
    }

    public static void setEetProvozovna(String provozovna) {
        putString("eet_provozovna", provozovna);
    }

    public static String getEetPokladna() {
        return getString("eet_pokladna", "");
    }

    public static void setEetPokladna(String pokladna) {
        putString("eet_pokladna", pokladna);
    }

    // ================================================================== backup, export

    public static BackupPreferenceFragment.ExportDestination getExportDestination() {
        String value = getString(DB_EXPORT_DESTINATION, null);
        if (value != null) {
            try {
                return BackupPreferenceFragment.ExportDestination.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return BackupPreferenceFragment.ExportDestination.INTERNAL;
    }

    public static void setExportDestination(BackupPreferenceFragment.ExportDestination destination) {
        putString(DB_EXPORT_DESTINATION, destination.name());
    }

    /** Folder chosen for external exports, null while none is chosen. */
    public static String getExternalStorage() {
        String path = getString("external_storage", null);
        return path == null || path.isEmpty() ? null : path;
    }

    public static void setExternalStorage(String path) {
        putString("external_storage", path);
    }

    public static void unsetImportDB() {
        remove(DB_IMPORT);
    }

    public static boolean getAgreeWithMonthlyBackup() {
        return getBoolean(MONTHLY_BACKUP_AGREEMENT, false);
    }

    public static void setAgreeWithMonthlyBackup(boolean agree) {
        putBoolean(MONTHLY_BACKUP_AGREEMENT, agree);
    }

    public static long getBackupAgreementTime() {
        return getLong("backup_agreement_time", 0);
    }

    public static void setBackupAgreementTime() {
        putLong("backup_agreement_time", System.currentTimeMillis());
    }

    /** Interval of the automatic backup in days. */
    public static int getBackupInterval() {
        return getInt(K_BACKUP_INTERVAL, 30);
    }

    public static void setBackupInterval(int days) {
        putNumberText(K_BACKUP_INTERVAL, days);
    }

    public static long getLastMonthlyBackupTime() {
        return getLong("last_monthly_backup_time", 0);
    }

    public static void setLastMonthlyBackupTime() {
        putLong("last_monthly_backup_time", System.currentTimeMillis());
    }

    /** Time of the last manual export, 0 when none was made. */
    public static long getLastBackup() {
        return getLong("last_backup_time", 0);
    }

    /** Destination of the last manual export. */
    public static String getTypefLastExport() {
        return getString("last_backup_type", "");
    }

    /** Records a manual export now, to the current destination. */
    public static void setTypeOfLastexport() {
        getPrefs().edit()
                .putLong("last_backup_time", System.currentTimeMillis())
                .putString("last_backup_type", getExportDestination().toString())
                .apply();
    }

    public static boolean getBackUpShiftEnd() {
        return getBoolean(BACKUP_SHIFT_END, false);
    }

    public static boolean isBackupPartly() {
        return getBoolean(K_BACKUP_PARTLY, false);
    }

    public static String getFtpServerF() {
        return getString("ftp_server_f", "");
    }

    public static void setFtpServerF(String server) {
        putString("ftp_server_f", server);
    }

    public static String getFtpUserF() {
        return getString("ftp_user_f", "");
    }

    public static void setFtpUserF(String user) {
        putString("ftp_user_f", user);
    }

    public static String getFtpPasswordF() {
        return getString("ftp_password_f", "");
    }

    public static void setFtpPasswordF(String password) {
        putString("ftp_password_f", password);
    }

    /**
     * Restores preferences from a backup. Licence modules, trials and subscriptions are not taken
     * from a backup file: only the licence check and billing set them.
     */
    public static void loadFromBackup(Map<String, ?> preferences) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        for (Map.Entry<String, ?> entry : preferences.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null || NOT_FROM_BACKUP.contains(key)) {
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && !Double.isInfinite(d)) {
                    editor.putLong(key, ((Number) value).longValue());
                } else {
                    editor.putFloat(key, ((Number) value).floatValue());
                }
            } else if (value instanceof Collection) {
                Set<String> set = new HashSet<>();
                for (Object o : (Collection<?>) value) {
                    set.add(String.valueOf(o));
                }
                editor.putStringSet(key, set);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
        sLoggedUser = null;
    }

    // ================================================================== statistics, e-mail

    public static boolean getSendEmailStat() {
        return getBoolean(SEND_EMAIL_STAT, false);
    }

    public static void setSendEmailStat(boolean send) {
        putBoolean(SEND_EMAIL_STAT, send);
    }

    public static String getSendEmailStatEmail() {
        return getString(SEND_EMAIL_STAT_EMAIL, "");
    }

    public static void setSendEmailStatEmail(String email) {
        putString(SEND_EMAIL_STAT_EMAIL, email);
    }

    /** Date of the last sent report, "00.00.0000" while none was sent. */
    public static String getLastEmailSend() {
        return getString("last_email_send", "00.00.0000");
    }

    public static void setLastEmailSend(String date) {
        putString("last_email_send", date);
    }

    public static String getStorageReminderEmail() {
        return getString("storage_reminder_email", getSendEmailStatEmail());
    }

    public static boolean isExpirationReminder() {
        return getBoolean(K_EXPIRATION_REMINDER, false);
    }

    public static boolean isMaturityReminder() {
        return getBoolean(K_MATURITY_REMINDER, false);
    }

    // ================================================================== stock, e-shop, customers

    /** Login of the central stock (e-shop) account. */
    public static String getStorageLogin() {
        return getString(K_STORAGE_LOGIN, "");
    }

    public static String getStoragePassword() {
        return getString(K_STORAGE_PASSWORD, "");
    }

    public static String getStorageCunterID() {
        return getString(K_STORAGE_COUNTER, "");
    }

    public static String getCustomersLogin() {
        return getStorageLogin();
    }

    public static String getCustomersPassword() {
        return getStoragePassword();
    }

    public static String getCustomersCounter() {
        return getStorageCunterID();
    }

    public static boolean getCustomersUsed() {
        return getBoolean("pref_customers_used", false);
    }

    // ================================================================== gastro features

    public static int getSaleID() {
        return getInt("sale_item_id", -3);
    }

    public static void setSaleID(int id) {
        putLong("sale_item_id", id);
    }

    public static int getTipsID() {
        return getInt("tips_item_id", -3);
    }

    public static void setTipsID(int id) {
        putLong("tips_item_id", id);
    }

    /** Price list item used for Dame jidlo surcharges, -1 while none is chosen. */
    public static int getDoplatek() {
        return getInt("dj_doplatek_id", -1);
    }

    public static void setDoplatek(int id) {
        putLong("dj_doplatek_id", id);
    }

    public static int getDoprava() {
        return getInt("dj_doprava_id", -1);
    }

    public static void setDoprava(int id) {
        putLong("dj_doprava_id", id);
    }

    public static int getSpropitne() {
        return getInt("dj_spropitne_id", -1);
    }

    public static void setSpropitne(int id) {
        putLong("dj_spropitne_id", id);
    }

    public static boolean isDJUsed() {
        return getBoolean(K_DJ_USED, false);
    }

    public static void setDJUsed(Boolean used) {
        putBoolean(K_DJ_USED, used != null && used);
    }

    public static boolean isDeliveryThisDevice() {
        return getBoolean("delivery_this_device", false);
    }

    public static boolean isCyberDogUsed() {
        return getBoolean("cyberdog_used", false);
    }

    /** Pause between two sends to the robot hand, in milliseconds. */
    public static long getTImeRobohendTogether() {
        return getLong("robohand_interval", 5000);
    }

    public static boolean isMWaiterUsed() {
        return getBoolean("mwaiter_used", false);
    }

    /** Ids of the paired mobile waiters, comma separated. */
    public static String getMWaiterId() {
        return getString(K_MWAITER_ID, "");
    }

    public static void setMWaiterId(String ids) {
        putString(K_MWAITER_ID, ids);
    }

    public static String getMWaiterPort() {
        return numberText(K_MWAITER_PORT, "8080");
    }

    public static void setMWaiterPORT(String port) {
        putString(K_MWAITER_PORT, port);
    }

    /** Address of the mobile waiter that connected last. */
    public static void setMWaiterIPFM(String address) {
        putString(K_MWAITER_IP, address);
    }

    public static boolean isJacUsed() {
        return getBoolean("jac_used", false);
    }

    /** Whether the JAC requests go to the production server. */
    public static boolean isJacOfi() {
        return getBoolean("jac_ofi", true);
    }

    public static String getJacId() {
        return getString("jac_id", "");
    }

    public static String getJacHash() {
        return getString("jac_hash", "");
    }

    public static String getJacPass() {
        return getString("jac_pass", "");
    }

    public static String getJacToken() {
        return getString("jac_token", "");
    }

    public static void setJacToken(String token) {
        putString("jac_token", token);
    }

    /** Seconds between two JAC polls. */
    public static int getJacInterval() {
        return getInt("jac_interval", 10);
    }

    public static boolean isAirport() {
        return getBoolean("airport", false);
    }

    public static String getPartnerCode() {
        return getString("airport_partner_code", "");
    }

    public static String getIndentifikaciAirport() {
        return getString("airport_identification", "");
    }

    public static String getFtpType() {
        return getString("airport_ftp_type", "FTP");
    }

    public static String getFtpServer() {
        return getString("airport_ftp_server", "");
    }

    public static String getFtpUser() {
        return getString("airport_ftp_user", "");
    }

    public static String getFtpPassword() {
        return getString("airport_ftp_password", "");
    }

    // ================================================================== licence, modules, trials

    public static String getLicenceKey() {
        return getString(K_LICENCE_KEY, null);
    }

    public static void setLicenceKey(String key) {
        putString(K_LICENCE_KEY, key);
    }

    /** The device's hardware id, created once from the Android id and kept across restores. */
    public static String getFakeHwid() {
        String hwid = getString(K_FAKE_HWID, null);
        if (hwid == null || hwid.isEmpty()) {
            hwid = App.getAndroidId();
            if (hwid.isEmpty()) {
                hwid = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
            }
            putString(K_FAKE_HWID, hwid);
        }
        return hwid;
    }

    public static void setFakeHWID(String hwid) {
        putString(K_FAKE_HWID, hwid);
    }

    /** Stores what the licence server answered for this licence. */
    public static void setLicenceData(LicenceResponse response) {
        getPrefs().edit()
                .putString(K_LICENCE_DATE_END, response.getDateEndString())
                .putString(K_LICENCE_TEXT, response.getResponseText())
                .apply();
    }

    /** A newly registered licence ends now until the licence check stores its real end. */
    public static void setDateOfEnd() {
        putLong(K_DATE_OF_END, System.currentTimeMillis());
    }

    /** The end of the licence as the licence server reported it. */
    public static void setDateOfEnd(long time) {
        putLong(K_DATE_OF_END, time);
    }

    public static void setDateOfFirstRegistration() {
        putLong(K_REG_TIME, System.currentTimeMillis());
    }

    /** Time of the first registration of this licence, 0 when unknown. */
    public static long getRegTime() {
        return getLong(K_REG_TIME, 0);
    }

    public static void setDateOfLastLicenceCheck() {
        putLong(K_LAST_LICENCE_CHECK, System.currentTimeMillis());
    }

    public static void setFirstCheck(boolean checked) {
        putBoolean(K_FIRST_CHECK, checked);
    }

    public static void setLicProlongOne(boolean prolonged) {
        putBoolean(K_LIC_PROLONG_ONE, prolonged);
    }

    public static long getLastServerTime() {
        return getLong(K_LAST_SERVER_TIME, 0);
    }

    public static void setLastServerTime(long time) {
        putLong(K_LAST_SERVER_TIME, time);
    }

    /** Start of the basic trial (server time), 0 = not started. */
    public static long getBasicModulTrial() {
        return getLong(K_BASIC_TRIAL, 0);
    }

    public static void setBasicModulTrial(long time) {
        putLong(K_BASIC_TRIAL, time);
    }

    public static boolean isBasicModule() {
        return getBoolean(K_MODULE_BASIC, false);
    }

    public static boolean isModulSto() {
        return getBoolean(K_MODULE_STO, false);
    }

    public static boolean getModulUnlimited() {
        return getBoolean(K_MODULE_UNLIMITED, false);
    }

    public static void setModulUnlimited(boolean on) {
        putBoolean(K_MODULE_UNLIMITED, on);
    }

    /** A paid licence is in use: one of the paid modules is on. */
    public static boolean isUsingPaidLicense() {
        return isBasicModule() || getModulUnlimited() || isModulSto();
    }

    public static boolean isModulFakturace() {
        return getBoolean(K_MODULE_FAKTURACE, false);
    }

    public static boolean isEetModul() {
        return getBoolean(K_MODULE_EET, false);
    }

    public static boolean getBackupModule() {
        return getBoolean(K_MODULE_BACKUP, false);
    }

    public static void setBackupModule(boolean on) {
        putBoolean(K_MODULE_BACKUP, on);
    }

    public static boolean getStorage() {
        return getBoolean(K_MODULE_STORAGE, false);
    }

    public static boolean isStorage() {
        return getStorage();
    }

    public static void setStorage(boolean on) {
        putBoolean(K_MODULE_STORAGE, on);
    }

    public static void setStorageTrial(boolean on) {
        putBoolean(K_MODULE_STORAGE_TRIAL, on);
    }

    public static boolean getModulCustomers() {
        return getBoolean(K_MODULE_CUSTOMERS, false);
    }

    public static void setModulCustomers(boolean on) {
        putBoolean(K_MODULE_CUSTOMERS, on);
    }

    public static boolean getModulCustomersTrial() {
        return isCustomersInTrial();
    }

    /**
     * Starts the clock of the customers trial when the first setup is done; a later call leaves
     * the recorded start alone.
     */
    public static void setModulCustomersTrial() {
        if (getLong(K_CUSTOMERS_TRIAL_START, 0) == 0) {
            putLong(K_CUSTOMERS_TRIAL_START, System.currentTimeMillis());
        }
    }

    /** The customers trial started and its 30 days have not passed. */
    public static boolean isCustomersInTrial() {
        long start = getLong(K_CUSTOMERS_TRIAL_START, 0);
        long now = System.currentTimeMillis();
        return start != 0 && now >= start && now < start + CUSTOMERS_TRIAL_MS;
    }

    public static boolean getLimitedCustomers() {
        return getBoolean(K_CUSTOMERS_LIMITED, false);
    }

    /** Records that the user was told the customers module runs as a trial. */
    public static void setLimitedCustomers() {
        putBoolean(K_CUSTOMERS_LIMITED, true);
    }

    public static int getNumberOfVisitsCustomers() {
        return getInt(K_CUSTOMERS_VISITS, 0);
    }

    /** Counts one more visit of the customers screen. */
    public static void setNumberOfVisitsCustomers() {
        putLong(K_CUSTOMERS_VISITS, getNumberOfVisitsCustomers() + 1L);
    }

    public static boolean isMWaiterShow() {
        return getBoolean(K_MWAITER_SHOW, false);
    }

    public static void setMWaiterShow(boolean show) {
        putBoolean(K_MWAITER_SHOW, show);
    }

    public static boolean isJacShow() {
        return getBoolean(K_JAC_SHOW, false);
    }

    /** Whether a CD key licence was entered and accepted. */
    public static boolean isCdkey() {
        return getBoolean(K_CDKEY, false);
    }

    public static void setCdkey(boolean cdkey) {
        putBoolean(K_CDKEY, cdkey);
    }

    /** End of the backup subscription; new Date(0) = none. */
    public static Date isBackupSubs() {
        return getDate(K_SUBS_BACKUP);
    }

    public static void setBackupSubs(long time) {
        putLong(K_SUBS_BACKUP, time);
    }

    public static Date isCPSubs() {
        return getDate(K_SUBS_CP);
    }

    public static void setCPSubs(long time) {
        putLong(K_SUBS_CP, time);
    }

    public static Date isCustomersSubs() {
        return getDate(K_SUBS_CUSTOMERS);
    }

    public static void setCustomersSubs(long time) {
        putLong(K_SUBS_CUSTOMERS, time);
    }

    public static Date isFWSubs() {
        return getDate(K_SUBS_FW);
    }

    public static void setFWSubs(long time) {
        putLong(K_SUBS_FW, time);
    }

    public static Date isPexesoSubs() {
        return getDate(K_SUBS_PEXESO);
    }

    public static void setPexesoSubs(long time) {
        putLong(K_SUBS_PEXESO, time);
    }
}
