package cz.pelraren.pexeso.core.backup;

import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.config.DatabaseHelper;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.BillOld;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageComposition;
import cz.pelraren.pexeso.core.database.entity.storage.StorageCompositionOld;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMix;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMixOld;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.database.entity.storage.Unit;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * The JSON backup of the till (written with Gson, read back as ImportFile): tags describing the
 * device and the app, every table of the database (or one table, for a backup in parts) and the
 * settings. The screens carry their buttons.
 */
public class ExportFile {

    /** Number of tables; a backup in parts has one part per table (0 .. PARTS - 1). */
    public static final int PARTS = 41;

    private Tags tags;
    private Entities entities;
    private ExportedPreferences preferences;

    public ExportFile() {
    }

    public Tags getTags() {
        return tags;
    }

    public Entities getEntities() {
        return entities;
    }

    public ExportedPreferences getPreferences() {
        return preferences;
    }

    /** Describes where the backup comes from: screen size, app version and type, device, time. */
    public void prepareTags() {
        tags = new Tags();
        try {
            tags.screenSize = Coordinator.getSizeOfScreen2();
        } catch (Exception e) {
            tags.screenSize = new Point(0, 0);
        }
        try {
            PackageInfo info = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            tags.appVersion = info.versionName;
        } catch (Exception e) {
            tags.appVersion = null;
        }
        tags.appType = String.valueOf(PrefUtils.getAppType());
        tags.androidVersion = Build.VERSION.RELEASE;
        tags.deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        tags.created = new Date();
    }

    /** Every table. */
    public void prepareEntities() throws SQLException {
        entities = new Entities();
        for (int part = 0; part < PARTS; part++)
            fill(entities, part);
        entities.part = -1;
    }

    /** One table only (a backup in parts); part is 0 .. PARTS - 1. */
    public void prepareEntities(int part) throws SQLException {
        entities = new Entities();
        fill(entities, part);
        entities.part = part;
    }

    /** The settings; the licence key and device id only when withLicence. */
    public void preparePreferences(boolean withLicence) {
        preferences = new ExportedPreferences();
        preferences.load(withLicence);
    }

    private static <T> List<T> all(Dao<T, Integer> dao) throws SQLException {
        List<T> rows = dao.queryForAll();
        return rows == null ? new ArrayList<T>() : rows;
    }

    private static void fill(Entities e, int part) throws SQLException {
        DatabaseHelper db = AppStorage.get();
        switch (part) {
            case 0: e.mStats = all(db.getStatsDao()); break;
            case 1: e.mReservations = all(db.getReservationDao()); break;
            case 2: e.groups = all(db.getGroupDao()); break;
            case 3: e.priceListItems = all(db.getPriceListItemDao()); break;
            case 4: e.sections = all(db.getSectionDao()); break;
            case 5: e.bills = all(db.getBillDao()); break;
            case 6: e.billItems = all(db.getBillItemDao()); break;
            case 7: e.users = all(db.getUserDao()); break;
            case 8: e.VATs = all(db.getVATDao()); break;
            case 9: e.workShifts = all(db.getWorkShiftDao()); break;
            case 10: e.transactions = all(db.getTransactionDao()); break;
            case 11: e.notes = all(db.getNoteDao()); break;
            case 12: e.pexesoScreenConfigs = screensWithButtons(db); break;
            case 13: {
                List<PexesoButtonProperties> buttons = all(db.getButtonPropertiesDao());
                for (PexesoButtonProperties button : buttons)
                    button.onSave();
                e.pexesoButonProperties = buttons;
                break;
            }
            case 14: {
                List<Action> actions = all(db.getButtonActionDao());
                for (Action action : actions)
                    action.onSave();
                e.mActions = actions;
                break;
            }
            case 15: e.calBill = all(db.getCalBillDao()); break;
            case 16: e.calBillItems = all(db.getCalBillItemsDao()); break;
            case 17: e.depreciations = all(db.getDepreciation()); break;
            case 18: e.depreciationItems = all(db.getDepreciationItemDao()); break;
            case 19: e.mBillsOld = all(db.getBillOld()); break;
            case 20: e.mBillItemsOld = all(db.getBillItemOldDao()); break;
            case 21: e.histories = all(db.getHistoryDao()); break;
            case 22: e.mCalGroup = all(db.getCalculatorGroup()); break;
            case 23: e.mCalMacro = all(db.getCalcularotMacro()); break;
            case 24: e.inventuras = all(db.getInventurasDao()); break;
            case 25: e.inventuraItems = all(db.getInventuraItemDao()); break;
            case 26: e.receipts = all(db.getReceiptDao()); break;
            case 27: e.receiptItems = all(db.getReceiptItemDao()); break;
            case 28: e.storageCompositions = all(db.getStorageCompositionDao()); break;
            case 29: e.storageCompositionOlds = all(db.getStorageCompositionOldDao()); break;
            case 30: e.storageGroups = all(db.getStorageGroupDao()); break;
            case 31: e.storageItems = all(db.getStorageItemDao()); break;
            case 32: e.storageMices = all(db.getStorageMixDao()); break;
            case 33: e.storageMixOlds = all(db.getStorageMixOldDao()); break;
            case 34: e.suppliers = all(db.getSupplierDao()); break;
            case 35: e.units = all(db.getUnitDao()); break;
            case 36: e.mItem = all(db.getmItemDao()); break;
            case 37: e.mZakaznik = all(db.getmZakaznikDao()); break;
            case 38: e.mAddresses = all(db.getmZakaznikAdresaDao()); break;
            case 39: e.mPhones = all(db.getmZakaznikTelefonDao()); break;
            case 40: e.mCards = all(db.getmZakaznikKartaDao()); break;
            default:
                throw new IllegalArgumentException("no backup part " + part);
        }
    }

    /**
     * The screens, each with its buttons. A button keeps its own copy of its screen (id only, no
     * buttons), so the JSON has no cycle.
     */
    private static List<PexesoScreenConfig> screensWithButtons(DatabaseHelper db) throws SQLException {
        List<PexesoScreenConfig> screens = all(db.getScreenConfigDao());
        List<PexesoButtonProperties> buttons = all(db.getButtonPropertiesDao());
        for (PexesoScreenConfig screen : screens) {
            List<PexesoButtonProperties> own = new ArrayList<>();
            for (PexesoButtonProperties button : buttons) {
                if (button.getConfig() != null && button.getConfig().getId() == screen.getId()) {
                    button.onSave();
                    own.add(button);
                }
            }
            screen.setPropertiesNonPersistent(own);
        }
        return screens;
    }

    /** Where the backup was made. */
    public static class Tags {
        private Point screenSize;
        private String appVersion;
        private String appType;
        private String androidVersion;
        private String deviceName;
        private Date created;

        public Tags() {
        }

        public Point getScreenSize() {
            return screenSize == null ? new Point(0, 0) : screenSize;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppType() {
            return appType;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public Date getCreated() {
            return created;
        }
    }

    /** The tables; in a backup in parts only the part's table is set (part = its number). */
    public static class Entities {
        private int part = -1;
        private List<Stats> mStats;
        private List<Reservation> mReservations;
        private List<Group> groups;
        private List<PriceListItem> priceListItems;
        private List<Section> sections;
        private List<Bill> bills;
        private List<BillItem> billItems;
        private List<User> users;
        private List<VAT> VATs;
        private List<WorkShift> workShifts;
        private List<Transaction> transactions;
        private List<Note> notes;
        private List<PexesoScreenConfig> pexesoScreenConfigs;
        private List<PexesoButtonProperties> pexesoButonProperties;
        private List<Action> mActions;
        private List<CalculatorBill> calBill;
        private List<CalculatorBillItems> calBillItems;
        private List<Depreciation> depreciations;
        private List<DepreciationItem> depreciationItems;
        private List<BillOld> mBillsOld;
        private List<BillItemOlD> mBillItemsOld;
        private List<History> histories;
        private List<CalcutalorGroup> mCalGroup;
        private List<CalculatorMacro> mCalMacro;
        private List<Inventura> inventuras;
        private List<InventuraItem> inventuraItems;
        private List<Receipt> receipts;
        private List<ReceiptItem> receiptItems;
        private List<StorageComposition> storageCompositions;
        private List<StorageCompositionOld> storageCompositionOlds;
        private List<StorageGroup> storageGroups;
        private List<StorageItem> storageItems;
        private List<StorageMix> storageMices;
        private List<StorageMixOld> storageMixOlds;
        private List<Supplier> suppliers;
        private List<Unit> units;
        private List<Item> mItem;
        private List<Zakaznik> mZakaznik;
        private List<Zakaznik_adresa> mAddresses;
        private List<Zakaznik_telefon> mPhones;
        private List<Zakaznik_karta> mCards;

        public Entities() {
        }

        public int getPart() { return part; }
        public List<Stats> getmStats() { return mStats; }
        public List<Reservation> getmReservations() { return mReservations; }
        public List<Group> getGroups() { return groups; }
        public List<PriceListItem> getPriceListItems() { return priceListItems; }
        public List<Section> getSections() { return sections; }
        public List<Bill> getBills() { return bills; }
        public List<BillItem> getBillItems() { return billItems; }
        public List<User> getUsers() { return users; }
        public List<VAT> getVATs() { return VATs; }
        public List<WorkShift> getWorkShifts() { return workShifts; }
        public List<Transaction> getTransactions() { return transactions; }
        public List<Note> getNotes() { return notes; }
        public List<PexesoScreenConfig> getPexesoScreenConfigs() { return pexesoScreenConfigs; }
        public List<PexesoButtonProperties> getPexesoButonProperties() { return pexesoButonProperties; }
        public List<Action> getmActions() { return mActions; }
        public List<CalculatorBill> getCalBill() { return calBill; }
        public List<CalculatorBillItems> getCalBillItems() { return calBillItems; }
        public List<Depreciation> getDepreciations() { return depreciations; }
        public List<DepreciationItem> getDepreciationItems() { return depreciationItems; }
        public List<BillOld> getmBillsOld() { return mBillsOld; }
        public List<BillItemOlD> getmBillItemsOld() { return mBillItemsOld; }
        public List<History> getHistories() { return histories; }
        public List<CalcutalorGroup> getmCalGroup() { return mCalGroup; }
        public List<CalculatorMacro> getmCalMacro() { return mCalMacro; }
        public List<Inventura> getInventuras() { return inventuras; }
        public List<InventuraItem> getInventuraItems() { return inventuraItems; }
        public List<Receipt> getReceipts() { return receipts; }
        public List<ReceiptItem> getReceiptItems() { return receiptItems; }
        public List<StorageComposition> getStorageCompositions() { return storageCompositions; }
        public List<StorageCompositionOld> getStorageCompositionOlds() { return storageCompositionOlds; }
        public List<StorageGroup> getStorageGroups() { return storageGroups; }
        public List<StorageItem> getStorageItems() { return storageItems; }
        public List<StorageMix> getStorageMices() { return storageMices; }
        public List<StorageMixOld> getStorageMixOlds() { return storageMixOlds; }
        public List<Supplier> getSuppliers() { return suppliers; }
        public List<Unit> getUnits() { return units; }
        public List<Item> getmItem() { return mItem; }
        public List<Zakaznik> getmZakaznik() { return mZakaznik; }
        public List<Zakaznik_adresa> getmAddresses() { return mAddresses; }
        public List<Zakaznik_telefon> getmPhones() { return mPhones; }
        public List<Zakaznik_karta> getmCards() { return mCards; }
    }
}
