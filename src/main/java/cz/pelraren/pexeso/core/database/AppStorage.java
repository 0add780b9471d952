package cz.pelraren.pexeso.core.database;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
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
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.BillOld;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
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
import cz.pelraren.pexeso.core.thread.InitDb;
import cz.pelraren.pexeso.core.utils.billing.StorageEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static facade over one shared DatabaseHelper; every method goes through get(), so a helper
 * swapped in by reset() is picked up on the next call.
 */
public class AppStorage {

    /**
     * Added to ids when PrefUtils.isMC() is true, e.g. id 42 becomes 1000000042. Ids above
     * 1147483647 would overflow int after the shift.
     */
    private static final int MC_ID_OFFSET = 1000000000;
    private static ReentrantLock sLock = new ReentrantLock();

    private static DatabaseHelper sHelper = null;
    private static VAT vatBasic;
    private static VAT vatGastro;
    private static VAT vatPersonal;
    private static VAT vatShop;

    private AppStorage() {
    }

    /**
     * The first null check skips the lock once the helper exists. The second check, made under the
     * lock, stops two threads that both saw null from each creating a helper.
     */
    public static DatabaseHelper get() {
        if (sHelper == null) {
            sLock.lock();
            try {
                if (sHelper == null) {
                    sHelper = new DatabaseHelper(App.getContext());
                }
            } finally {
                sLock.unlock();
            }
        }
        return sHelper;
    }

    public static void init() {
        // Any unfinished setup step (first run, best sellers, basic init) sends the whole path
        // through InitDb, not just the missing step.
        if (PrefUtils.isFirstRunDb() || !PrefUtils.isBestSellersCrealed() || !PrefUtils.isInitBasicDone()) {
            PexesoActivity.makeProgress3();

            InitDb initDb = new InitDb();
            initDb.execute();
        } else {
            // The DONE flag is cleared after the caches are built, so this block runs once per
            // time the flag is set.
            if (PrefUtils.isDONE()) {
                AppCache.initAsync();
                MyCache.init();
                PrefUtils.setModulCustomersTrial();
                PrefUtils.setDONE(false);
            }
        }
    }

    /**
     * Replaces the helper even if one exists. Callers that kept the old reference keep using it.
     */
    public static void reset() {
        sLock.lock();
        try {
            // Taken under the same lock as get(), so it cannot interleave with a lazy creation in
            // progress.
            sHelper = new DatabaseHelper(App.getContext());
        } finally {
            sLock.unlock();
        }
    }

    public static List<StorageEntity> getStorageBuffer() throws SQLException {
        return get().getmStorageEntity().queryForAll();
    }

    public static void addStorageBuffer(StorageEntity entity) throws SQLException {
        get().addStorageEntity(entity);
    }

    public static void deleteStorageBuffer(StorageEntity entity) throws SQLException {
        get().deleteStorageEntity(entity);
    }

    /**
     * Returns null if building the filter throws; the exception is only logged, so callers must
     * handle null.
     */
    private static <T, D> Where withCurrentAppType(Dao<T, D> dao) {
        Where where = null;
        try {
            where = dao.queryBuilder().where().eq("appType", PrefUtils.getAppType());
        } catch (Exception e) {
            App.logE(e);
        }
        return where;
    }

    /**
     * Same contract as the Dao overload: null on failure, logged.
     */
    private static <T, D> Where withCurrentAppType(Where<T, D> where) {
        Where where_ = null;
        try {
            where_ = where.eq("appType", PrefUtils.getAppType());
        } catch (Exception e) {
            App.logE(e);
        }
        return where_;
    }

    /**
     * Uses the current MC setting, so an id stored now and converted back later must see the same
     * setting in getExternalId.
     */
    public static int getAppId(Integer id) {
        return getAppId(id, PrefUtils.isMC());
    }

    private static int getAppId(Integer id, boolean isMc) {
        if (isMc) return id + MC_ID_OFFSET;
        else return id;
    }

    /**
     * Reverses getAppId only when isMC() is true at this call, e.g. 1000000042 gives 42. A null id
     * throws on unboxing.
     */
    public static int getExternalId(Integer id) {
        if (PrefUtils.isMC()) {
            return (id - MC_ID_OFFSET);
        } else return id;
    }

    /**
     * Each table is cleared in its own try, so a failure on one table is logged and the rest are
     * still cleared. There is no transaction, so a failure can leave the storage tables partly
     * cleared.
     */
    public static void deleteStorage() {
        ConnectionSource connectionSource = get().getConnectionSource();
        try {
            TableUtils.clearTable(connectionSource, Receipt.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, ReceiptItem.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, Depreciation.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, DepreciationItem.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, History.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, InventuraItem.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, Inventura.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, StorageComposition.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, StorageCompositionOld.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, StorageMixOld.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, StorageMix.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, StorageGroup.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, StorageItem.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, Supplier.class);
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            TableUtils.clearTable(connectionSource, Unit.class);
        } catch (Exception e) {
            App.logE(e);
        }
    }

    /**
     * Writes are issued without waiting for their results, so this returns before the remote data
     * is in place.
     */
    public static void makeFirestore(){
        // The old document is keyed by the fake HWID, while everything below is written under the
        // licence key.
        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getFakeHwid()).delete();
        List<User> users = UserHandler.getAll();
        if (users  != null){
            for (User user :
                    users) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("user").document("" + user.getId()).set(user.getHashFB());
            }
        }
        List<Group> groups = GroupHandler.getAllGroups();
        if (groups  != null){
            for (Group group :
                    groups) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("group").document("" + group.getGroupID()).set(group.getHashFB());
            }
        }
        List<Section> sects = SectionHandler.getAll();
        if (sects  != null){
            for (Section sect :
                    sects) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("section").document("" + sect.getId()).set(sect.getHashFB());
            }
        }
        List<Note> nots = NoteHandler.getNotes();
        if (nots  != null){
            for (Note not :
                    nots) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("note").document("" + not.getId()).set(not.getHash());
            }
        }
        List<VAT> vats = VATHandler.getAll();
        if (vats  != null){
            for (VAT vat :
                    vats) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("vat").document("" + vat.getId()).set(vat.getHashFB());
            }
        }
        List<PriceListItem> its = PriceListItemHandler.getAll();
        if (its  != null){
            for (PriceListItem it :
                    its) {
                // Items are nested under their group's document, so their path depends on
                // getGroupID() and not on the group list above.
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("group").document("" + it.getGroupID()).collection("item").document("" + it.getId()).set(it.getHashFB());
            }
        }

        List<Bill> bills = BillHandler.getALL();
        if (bills  != null){
            for (Bill bill :
                    bills) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("section").document("" + bill.getSectionID()).collection("bill").document("" + bill.getBillID()).set(bill.getHashFB());
            }
        }

        List<WorkShift> was = WorkShiftHandler.getAll();
        if (was  != null){
            for (WorkShift wa :
                    was) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("workshift").document("" + wa.getId()).set(wa.getHashFB());
            }
        }

        // A bill item's path needs its bill's section, so each item looks its bill up. Items whose
        // bill is gone are skipped, and only these writes also check isFireStore().
        List<BillItem> bis = BillItemHandler.getAllItem();
        if (bis  != null){
            for (BillItem bil :
                    bis) {
                Bill bil1 = BillHandler.getBill(bil.getBillID());
                if (bil1 != null){
                    if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("section").document("" + bil1.getSectionID()).collection("bill").document("" + bil1.getBillID()).collection("billitem").document("" + bil.getBillItemID()).set(bil.getHashFB());
                }
            }
        }

        List<Reservation> res = ReservationHandler.getAll();
        if (res != null){
            for (Reservation bill :
                    res) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("reservation").document("" + bill.getmID()).set(bill.getHashFB());
            }
        }

        List<CalculatorBill> cres = CalculatorHandler.getALLBill();
        if (cres != null){
            for (CalculatorBill bill :
                    cres) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("cBill").document("" + bill.getId()).set(bill.getHashFB());
            }
        }

        List<CalculatorBillItems> ibills = CalculatorHandler.getALLBillBillItem();
        if (ibills != null){
            for (CalculatorBillItems bills1 :
                    ibills) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("cBill").document(""+bills1.getIdBill()).collection("item").document("" + bills1.getId()).set(bills1.getHashFB());
            }
        }

        List<BillPrinted> billss = BillPrintedHandler.getAllBills();
        if (billss != null){
            for (BillPrinted billPrinted :
                    billss) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("printedbill").document("" + billPrinted.getId()).set(billPrinted.getHashFB());
            }
        }

    }

    /**
     * Deletes every row returned by getToFix one by one. The fixed flag is set even when the list
     * is null or a delete has no effect.
     */
    public static void fixStravenky() {
       List<BillItemOlD> stravne  = BillItemOldHandler.getToFix();
        if (stravne != null){
            for (int i = 0; i < stravne.size(); i++) {
                BillItemOldHandler.delete(stravne.get(i));
            }
        }
        PrefUtils.setStravenkyFixed(true);
    }

    /**
     * If the max(id) query fails, max stays an empty array, indexing it throws, and the outer
     * catch leaves maxId at 0, so no row is touched.
     */
    public static void fixEetDates(){
        int maxId = 0;
        try {
            QueryBuilder<Eet, Integer> queryBuilder = get().getEetDao().queryBuilder();
            queryBuilder.selectRaw("max(id)");
            GenericRawResults<String[]> rawResults = null;
            String[] max = new String[0];
            try {
                rawResults = get().getEetDao().queryRaw(queryBuilder.prepareStatementString());
                max = rawResults.getFirstResult();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            maxId = Integer.parseInt(max[0]);
        }catch (Exception e){}
        if (maxId > 0) {
            // Ids are probed from 0 up to maxId - 1. A missing id gives null, and the exception
            // from that row is printed and the loop moves on.
            for (int i = 0; i < maxId; i++) {
                try {
                    Eet eet = (Eet) get().getEetDao().queryForId(i);
                    // Sets the date to its own value so that update() writes the row back through
                    // the entity's setter.
                    eet.setDateSended(eet.getDateSended());
                    EETHandler.update(eet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Set after the loop whatever happened to individual rows, so this pass does not run again
        // on a flag check.
        PrefUtils.setEetDatesFixed(true);
    }

    /**
     * BETWEEN is inclusive, so rows stamped exactly at time are deleted too. The DELETE goes
     * through queryRaw on the Bill dao. Any Exception or Error is printed and swallowed.
     */
    public static void deleteOldBills(long time){
        try {
            get().getBillDao().queryRaw("DELETE FROM `Bill` WHERE mDateCreated BETWEEN " + new Date(0).getTime() + " AND " + time);
        }
        catch (Exception | java.lang.Error e){
            e.printStackTrace();
        }
    }

    /**
     * Same inclusive epoch-to-time range as deleteOldBills, applied to dateSent.
     */
    public static void deleteOldEets(long time){
        try {
            get().getEetDao().queryRaw("DELETE FROM `Eet` WHERE dateSent BETWEEN " + new Date(0).getTime() + " AND " + time);
        }
        catch (Exception | java.lang.Error e){
            e.printStackTrace();
        }
    }

    public static void deleteOldStats(long time){
        try {
            get().getStatsDao().queryRaw("DELETE FROM `Stats` WHERE time BETWEEN " + new Date(0).getTime() + " AND " + time);
        }
        catch (Exception | java.lang.Error e){
            e.printStackTrace();
        }
    }

    /**
     * The table name is quoted with backticks in the SQL.
     */
    public static void deleteOldTransactions(long time){
        try {
            get().getTransactionDao().queryRaw("DELETE FROM `Transaction` WHERE time BETWEEN " + new Date(0).getTime() + " AND " + time);
        }
        catch (Exception | java.lang.Error e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other deleteOld methods, the lower bound is 5184005000 ms and not 0, so items
     * with mDateClosed below that value are kept.
     */
    public static void deleteOldBillItems(long time){
        try {
            get().getBillItemDao().queryRaw("DELETE FROM `BillItem` WHERE mDateClosed BETWEEN " + new Date(5184005000L).getTime() + " AND " + time);
        }
        catch (Exception | java.lang.Error e){
            e.printStackTrace();
        }
    }

    public static void deleteOldBillItemsOld(long time){
        try {
            get().getBillItemOldDao().queryRaw("DELETE FROM `BillItemOlD` WHERE mDateClosed BETWEEN " + new Date(0).getTime() + " AND " + time);
        }
        catch (Exception | java.lang.Error e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the cache before the tables so that nothing is served from it while rows disappear,
     * and again afterwards. Then it always opens InstallActivity, even if clearing failed.
     */
    public static void deleteDemoData(final Activity activity)  {
        ConnectionSource connectionSource = get().getConnectionSource();

        AppCache.clearCache();

        // All clears share one try, so the first SQLException skips every table after it.
        try {
            Dao<PexesoButtonProperties, Integer> buttonPropertiesDao = get().getButtonPropertiesDao();
            QueryBuilder<PexesoButtonProperties, Integer> qb = get().getButtonPropertiesDao().queryBuilder();
            // Only button properties of the current app type are deleted here. The later
            // clearTable on the same class still empties the whole table.
            qb.where().eq("appType", PrefUtils.getAppType());
            List<PexesoButtonProperties> buttonProperties = buttonPropertiesDao.query(qb.prepare());
            try {
                get().getButtonPropertiesDao().delete(buttonProperties);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            TableUtils.clearTable(connectionSource, Group.class);
            TableUtils.clearTable(connectionSource, PriceListItem.class);
            TableUtils.clearTable(connectionSource, Section.class);
            TableUtils.clearTable(connectionSource, Bill.class);
            TableUtils.clearTable(connectionSource, BillItem.class);
            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, VAT.class);
            TableUtils.clearTable(connectionSource, WorkShift.class);
            TableUtils.clearTable(connectionSource, Transaction.class);
            TableUtils.clearTable(connectionSource, Note.class);
            TableUtils.clearTable(connectionSource, PexesoScreenConfig.class);
            TableUtils.clearTable(connectionSource, PexesoButtonProperties.class);
            TableUtils.clearTable(connectionSource, Action.class);
            TableUtils.clearTable(connectionSource, Reservation.class);
            TableUtils.clearTable(connectionSource, Stats.class);
            TableUtils.clearTable(connectionSource, CalculatorBill.class);
            TableUtils.clearTable(connectionSource, CalculatorBillItems.class);
            TableUtils.clearTable(connectionSource, Depreciation.class);
            TableUtils.clearTable(connectionSource, DepreciationItem.class);
            TableUtils.clearTable(connectionSource, History.class);
            TableUtils.clearTable(connectionSource, Inventura.class);
            TableUtils.clearTable(connectionSource, InventuraItem.class);
            TableUtils.clearTable(connectionSource, Receipt.class);
            TableUtils.clearTable(connectionSource, ReceiptItem.class);
            TableUtils.clearTable(connectionSource, StorageComposition.class);
            TableUtils.clearTable(connectionSource, StorageCompositionOld.class);
            TableUtils.clearTable(connectionSource, StorageGroup.class);
            TableUtils.clearTable(connectionSource, StorageItem.class);
            TableUtils.clearTable(connectionSource, StorageMix.class);
            TableUtils.clearTable(connectionSource, StorageMixOld.class);
            TableUtils.clearTable(connectionSource, Supplier.class);
            TableUtils.clearTable(connectionSource, Unit.class);
            TableUtils.clearTable(connectionSource, Eet.class);
            TableUtils.clearTable(connectionSource, Item.class);
            TableUtils.clearTable(connectionSource, Zakaznik.class);
            TableUtils.clearTable(connectionSource, Zakaznik_telefon.class);
            TableUtils.clearTable(connectionSource, Zakaznik_adresa.class);
            TableUtils.clearTable(connectionSource, Zakaznik_karta.class);
            TableUtils.clearTable(connectionSource, CalcutalorGroup.class);
            TableUtils.clearTable(connectionSource, CalculatorMacro.class);
            TableUtils.clearTable(connectionSource, BillOld.class);
            TableUtils.clearTable(connectionSource, BillItemOlD.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        AppCache.clearCache();
        // Starting the activity is posted to the UI thread, so this method can be called from a
        // background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, InstallActivity.class));
            }
        });
    }

    public static void deleteOldData(long time) {
        // Zeroes hour and minute only, so seconds and milliseconds stay: 14:37:25.120 becomes
        // 00:00:25.120 on the same day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        // calculator bills are removed up to the start of the given day only
        Date dayStart = cal.getTime();
        try {
           List<CalculatorBill> bills = CalculatorHandler.getAllBillByDates(new Date(0), dayStart);
            for (CalculatorBill bill : bills){
                // Each bill's items are deleted before the bills, so no item is left pointing at a
                // removed bill.
                List<CalculatorBillItems>billItems = CalculatorHandler.getAllBillItemsByBillNotNull(bill);
                try {
                    get().getCalBillItemsDao().delete(billItems);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            try {
                get().getCalBillDao().delete(bills);
            }catch (Exception e){}
            bills.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the exact time, not dayStart. Items are removed before bills, and bills before the
        // other tables.
        deleteOldBillItemsOld(time);
        deleteOldBillItems(time);
        deleteOldBills(time);
        deleteOldTransactions(time);
        deleteOldStats(time);
        deleteOldEets(time);
    }

    /**
     * Runs the helper's upgrade step from version 0 to 1 directly on the writable database,
     * outside the normal version check.
     */
    public static void makeUpgradeDb() {
        ConnectionSource connectionSource = get().getConnectionSource();
        SQLiteDatabase db = get().getWritableDatabase();
        get().onUpgrade(db, connectionSource, 0, 1);
    }
}
