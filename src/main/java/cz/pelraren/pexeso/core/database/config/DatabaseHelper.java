/*
 * Opens the app's SQLite database through ORMLite, creates its entity tables, brings an older
 * schema forward, and hands out one cached DAO per entity type. onCreate tries to create every
 * entity table that is missing. onUpgrade runs onCreate and then a long series of ALTER TABLE ...
 * ADD COLUMN statements, each in its own try, so a column that already exists only skips that one
 * step. Every DAO field starts null and is filled by its getter on first call, so onUpgrade and
 * the rest of the program share the same DAO objects. executeRaw runs its SQL as written, so the
 * table changed is the one named in the statement, whichever DAO runs it.
 */
package cz.pelraren.pexeso.core.database.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.ProgressDiscount;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.CyberDog.CDCom;
import cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder;
import cz.pelraren.pexeso.core.database.entity.EET.EETBackup;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.PostOrderJacEntity;
import cz.pelraren.pexeso.core.database.entity.Snop;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.BillOld;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.Terminals.PaymentsIngenico;
import cz.pelraren.pexeso.core.database.entity.Terminals.mPOS;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Menu;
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
import cz.pelraren.pexeso.core.database.entity.trigema.OrderEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderItemEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.VydejEntity;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.billing.StorageEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.sql.SQLException;
import java.util.Collection;

/**
 * Extends ORMLite's Android open helper, which sits on SQLiteOpenHelper. The platform calls
 * onCreate when the file has no schema yet, and onUpgrade when the stored version is lower than
 * the version given to the constructor.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Both constructors open this same file, so only the version argument decides whether
     * onUpgrade runs on open.
     */
    public static final String DATABASE_NAME = "pexeso.db";
    /**
     * Raising this number makes the platform run onUpgrade on devices whose stored version is
     * lower. For example, a device at 180 gets onUpgrade with oldVer 180 and newVer 181 on first
     * open. createTableIfNotExists never adds columns to a table that already exists, so a new
     * field on an existing entity also needs its own ALTER step in onUpgrade.
     */
    public static final int DATABASE_VERSION = 181;

    /**
     * Each cached DAO field stays null until its getter runs, then holds that DAO for the helper's
     * lifetime. Code in this class reaches these fields only through the getters, so a getter call
     * is always what fills one.
     */
    private Dao<Group, Integer> mGroupDao;
    /**
     * Holds the PriceListItem DAO, not the DAO for Item. The Item entity from the Customers
     * package has its own field, mItemCustomerDao.
     */
    private Dao<PriceListItem, Integer> mItemDao;

    private Dao<Section, Integer> mSectionDao;
    private Dao<Bill, Integer> mBillDao;
    private Dao<BillItem, Integer> mBillItemDao;

    private Dao<User, Integer> mUserDao;
    private Dao<VAT, Integer> mVatDao;
    private Dao<WorkShift, Integer> mWorkShiftDao;

    private Dao<Transaction, Integer> mTransactionDao;
    private Dao<Note, Integer> mNoteDao;
    private Dao<PexesoScreenConfig, Integer> mScreenConfigDao;
    private Dao<PexesoButtonProperties, Integer> mButtonPropertiesDao;
    private Dao<Action, Integer> mButtonActionDao;

    private Dao<StorageEntity, Integer> mStorageEntityDao;
    private Dao<Snop, Integer> mSnopDao;
    private Dao<Reservation, Integer> mReservationDao;
    private Dao<BillPrinted, Integer> mBillPrinted;
    private Dao<Stats, Integer> mStats;
    private Dao<CalculatorBill, Integer> mCalBillDao;
    private Dao<CalculatorBillItems, Integer> mCalBillItemsDao;
    private Dao<Depreciation, Integer> mDepreciationDao;
    private Dao<DepreciationItem, Integer> mDepreciationItemDao;
    private Dao<History, Integer> mHistoryDao;
    private Dao<Inventura, Integer> mInventuraDao;
    private Dao<InventuraItem, Integer> mInventuraItemDao;
    private Dao<Receipt, Integer> mReceiptDao;
    private Dao<ReceiptItem, Integer> mReceiptItemDao;
    private Dao<StorageComposition, Integer> mStorageCompositionDao;
    private Dao<StorageCompositionOld, Integer> mStorageCompositionOldDao;
    private Dao<StorageGroup, Integer> mStorageGroupDao;
    private Dao<StorageItem, Integer> mStorageItemDao;
    private Dao<StorageMix, Integer> mStorageMixDao;
    private Dao<StorageMixOld, Integer> mStorageMixOldDao;
    private Dao<Supplier, Integer> mSupplierDao;
    private Dao<Unit, Integer> mUnitDao;
    private Dao<Zakaznik, Integer> mZakaznikDao;
    private Dao<Zakaznik_adresa, Integer> mZakaznikAdresaDao;
    private Dao<Zakaznik_telefon, Integer> mZakaznikTelefonDao;
    private Dao<Zakaznik_karta, Integer> mZakaznikKartaDao;
    private Dao<Item, Integer> mItemCustomerDao;
    private Dao<ProgressDiscount, Integer> mProgressDiscountDao;
    private Dao<Eet, Integer> mEetDao;
    /**
     * onCreate makes no EETBackup table, and onUpgrade drops it, so this DAO can exist while its
     * table does not.
     */
    private Dao<EETBackup,Integer> mEEtBackup;
    private Dao<GroupTurnover, Integer> mGroupTurnover;
    private Dao<PaymentsIngenico, Integer> mPaymentsIngenico;
    private Dao<CalculatorMacro, Integer> mCalculatorMacro;
    private Dao<CalcutalorGroup, Integer> mCalculatorGroup;
    private Dao<OtherCurrencyHistory, Integer> mOtherCurrencyHistory;

    private Dao<Menu, Integer> mMenu;
    private Dao<GeneralJACEntity, Integer> mJac;
    private Dao<PostOrderJacEntity, Integer> mJacComunicationDao;
    private Dao<JACCounterBuffer,Integer> mJACCounterBuffer;
    private Dao<ComunicationMessageEntity, Integer> mComDao;
    /**
     * The field has the same name as the entity type mPOS. In mPOS.class the name is read as the
     * type, and everywhere else in this class it means this field.
     */
    private Dao<mPOS, Integer> mPOS;
    private Dao<MessageEntity,Integer> mMessage;
    private Dao<BillOld, Integer> mBillOld;
    private Dao<BillItemOlD, Integer> mBillItemOlD;
    private Dao<DJOrder, Integer> mDJOrderDao;
    private Dao<OrderEntity,Integer> mOrderEntityDao;
    private Dao<OrderItemEntity,Integer> mOrderItemEntityDao;
    private Dao<VydejEntity,Integer> mVydejEntityDao;
    private Dao<CDCom,Integer> mMCDComDao;


    /**
     * Opens with DATABASE_VERSION, so a device whose stored version is lower runs onUpgrade on
     * first access.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the same file with a caller-chosen version. The platform compares that number with the
     * stored one, and onUpgrade runs only when the stored version is lower.
     */
    public DatabaseHelper(Context context, int version){
        super(context, DATABASE_NAME,null,version);
    }

    /**
     * Creates each entity table that does not exist yet. Tables that already exist keep their
     * columns and rows, except DJOrder, which is dropped and rebuilt below. This runs for a new
     * database, and also during every upgrade, because onUpgrade calls it up to three times. The
     * sqLiteDatabase argument is not used; all work goes through connectionSource.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // From here down to Menu the calls have no try of their own. The first failure jumps
            // to the outer catch, so no later table in this pass is created, including the ones
            // guarded further down.
            TableUtils.createTableIfNotExists(connectionSource, Group.class);
            TableUtils.createTableIfNotExists(connectionSource, PriceListItem.class);
            TableUtils.createTableIfNotExists(connectionSource, Section.class);
            TableUtils.createTableIfNotExists(connectionSource, Bill.class);
            TableUtils.createTableIfNotExists(connectionSource, BillItem.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, VAT.class);
            TableUtils.createTableIfNotExists(connectionSource, WorkShift.class);
            TableUtils.createTableIfNotExists(connectionSource, Transaction.class);
            TableUtils.createTableIfNotExists(connectionSource, Note.class);
            TableUtils.createTableIfNotExists(connectionSource, PexesoScreenConfig.class);
            TableUtils.createTableIfNotExists(connectionSource, PexesoButtonProperties.class);
            TableUtils.createTableIfNotExists(connectionSource, Action.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, Snop.class);
            TableUtils.createTableIfNotExists(connectionSource, Reservation.class);
            TableUtils.createTableIfNotExists(connectionSource, BillPrinted.class);
            TableUtils.createTableIfNotExists(connectionSource, Stats.class);
            TableUtils.createTableIfNotExists(connectionSource, CalculatorBill.class);
            TableUtils.createTableIfNotExists(connectionSource, CalculatorBillItems.class);
            TableUtils.createTableIfNotExists(connectionSource, Depreciation.class);
            TableUtils.createTableIfNotExists(connectionSource, DepreciationItem.class);
            TableUtils.createTableIfNotExists(connectionSource, History.class);
            TableUtils.createTableIfNotExists(connectionSource, Inventura.class);
            TableUtils.createTableIfNotExists(connectionSource, InventuraItem.class);
            TableUtils.createTableIfNotExists(connectionSource, Receipt.class);
            TableUtils.createTableIfNotExists(connectionSource, ReceiptItem.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageComposition.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageCompositionOld.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageItem.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageMix.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageMixOld.class);
            TableUtils.createTableIfNotExists(connectionSource, Supplier.class);
            TableUtils.createTableIfNotExists(connectionSource, Unit.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik_adresa.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik_telefon.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik_karta.class);
            TableUtils.createTableIfNotExists(connectionSource, Item.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgressDiscount.class);
            TableUtils.createTableIfNotExists(connectionSource, Eet.class);
            TableUtils.createTableIfNotExists(connectionSource, GroupTurnover.class);
            TableUtils.createTableIfNotExists(connectionSource, PaymentsIngenico.class);
            TableUtils.createTableIfNotExists(connectionSource, CalculatorMacro.class);
            TableUtils.createTableIfNotExists(connectionSource, CalcutalorGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, OtherCurrencyHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, Menu.class);
            // From here on, most tables have their own try. A failure for one is printed or
            // logged, and the next table is still attempted.
            try {
                TableUtils.createTableIfNotExists(connectionSource, GeneralJACEntity.class);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, PostOrderJacEntity.class);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // JACCounterBuffer has no try of its own. If creating it fails, the pass ends in the
            // outer catch, and none of the tables after it are created.
            TableUtils.createTableIfNotExists(connectionSource, JACCounterBuffer.class);
            try {
                TableUtils.createTableIfNotExists(connectionSource, ComunicationMessageEntity.class);
            }catch (SQLException e){
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource,mPOS.class);
            }catch (SQLException e){
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, MessageEntity.class);
            }catch (SQLException e){
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, BillOld.class);
            }catch (SQLException e){
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, BillItemOlD.class);
            }catch (SQLException e){
                e.printStackTrace();
            }
            try{
                // dropTable with ignoreErrors set to true removes the DJOrder table and all its
                // rows, and raises no error when the table is missing. The next step then builds
                // it empty. Because onUpgrade calls onCreate, every upgrade empties DJOrder as
                // well.
                TableUtils.dropTable(connectionSource,DJOrder.class,true);
            }catch (SQLException e){
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, DJOrder.class);
            }catch (SQLException e){
                e.printStackTrace();
            }
            // The four tables from here on log their failure text through App.logE instead of
            // printing a stack trace. Each has its own catch, so one failure does not stop the
            // rest.
            try {
                TableUtils.createTableIfNotExists(connectionSource, OrderEntity.class);
            }catch (SQLException e){
                App.logE("ORDERTABLE"+e.toString());
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, OrderItemEntity.class);
            }catch (SQLException e){
                App.logE("ORDERTABLE"+e.toString());
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, VydejEntity.class);
            }catch (SQLException e){
                App.logE("ORDERTABLE"+e.toString());
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, CDCom.class);
            }
            catch (SQLException e){
                App.logE("ORDERTABLE"+e.toString());
            }
        } catch (Exception e) {
            // Reached only by failures outside the inner tries. The helper still opens, with
            // whatever tables were created before the failure, and the exception is not rethrown.
            App.logE(DatabaseHelper.class.getName() + " Unable to create databases", e);
        }

    }

    /**
     * All the work runs on the calling thread, so every table and column below exists before this
     * method returns and the new version is stored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {


        (new Thread( new Runnable() {
            // run() is called directly, not through start(), so this Runnable is only a block. Its
            // steps run in the order written, and onUpgrade returns only after the last one.
            @Override
            public void run() {
                try {
                    // Creating missing tables first gives the ALTERs below a table to work on. A
                    // table new since oldVer is built here with every current column, so the later
                    // ALTERs on it hit an existing column and are skipped by their catch.
                    onCreate(sqLiteDatabase,connectionSource);
                }catch (Exception e){

                }
                // No step checks oldVer; every ALTER below runs on every upgrade. When a column
                // already exists, SQLite rejects the ALTER with a duplicate-column error, and that
                // step's own catch stops the failure there, so the next step always runs.
                try {
                    try{
                        // getBillOld only supplies the connection. The SQL names BillItemOlD, so
                        // that is the table changed, and the same DAO runs the next two steps for
                        // BillItemOlD and BillItem.
                        getBillOld().executeRaw("ALTER TABLE `BillItemOlD` ADD COLUMN statsTime STRING;");

                        // This log line is reached only when executeRaw returns without an
                        // exception, so "DBhelper done" marks a column that was actually added on
                        // this upgrade.
                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper datefail",e);
                    }

                    try{
                        // With DEFAULT 0, rows already in the table read isReturn as 0. A column
                        // added without a DEFAULT, such as statsTime above, holds NULL in every
                        // row that existed before the ALTER.
                        getBillOld().executeRaw("ALTER TABLE `BillItemOlD` ADD COLUMN isReturn SMALLINT DEFAULT 0;");

                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper BillItemOld isReturn fail",e);
                    }
                    try{
                        getBillOld().executeRaw("ALTER TABLE `BillItem` ADD COLUMN isReturn SMALLINT DEFAULT 0;");

                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper BillItem isReturn fail",e);
                    }
                    try{
                        // getOrderEntityDaoDao runs several OrderEntity ALTERs in this method.
                        // Each one appends a single column, so their order relative to each other
                        // does not change the result.
                        getOrderEntityDaoDao().executeRaw("ALTER TABLE `OrderEntity` ADD COLUMN trash BYTE;");

                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper datefail",e);
                    }
                    try{
                        // Inventura gets showReal here and idGroups further down. Each column is
                        // independent, so a failure on one still leaves the other to be tried.
                        getInventurasDao().executeRaw("ALTER TABLE `Inventura` ADD COLUMN showReal BYTE;");

                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper datefail",e);
                    }

                    try{
                        getReceiptItemDao().executeRaw("ALTER TABLE `ReceiptItem` ADD COLUMN createdString STRING;");

                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper datefail",e);
                    }

                    try{
                        getInventuraItemDao().executeRaw("ALTER TABLE `InventuraItem` ADD COLUMN lastInventory STRING;");

                        App.log("DBhelper done");
                    }catch (Exception e){
                        App.logE("DBhelper datefail",e);
                    }

                    try {
                        // PriceListItem is extended by many steps spread through this method. Each
                        // step is independent, so one failing column does not keep the others from
                        // being added.
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN wineGlass INTEGER;");
                        App.log("DBhelper done");
                    } catch (Exception e) {
                        App.logE("DBhelper fail double",e);
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN popis STRING;");
                        App.log("DBhelper done");
                    } catch (Exception e) {
                        App.logE("DBhelper fail popis",e);
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN winePlace INTEGER;");
                        App.log("DBhelper done");
                    } catch (Exception e) {
                        App.logE("DBhelper fail double",e);
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN bezEET BYTE;");
                        App.log("DBhelper done");
                    } catch (Exception e) {
                        App.logE("DBhelper fail double",e);
                    }
                    try {
                        getOrderEntityDaoDao().executeRaw("ALTER TABLE `OrderEntity` ADD COLUMN updates STRING;");
                        App.log("DBhelper done");
                    } catch (Exception e) {
                        App.logE("DBhelper fail double",e);
                    }
                    try {
                        getOrderEntityDaoDao().executeRaw("ALTER TABLE `OrderEntity` ADD COLUMN guid STRING;");
                        App.log("DBhelper done");
                    } catch (Exception e) {
                        App.logE("DBhelper fail double",e);
                    }
                    try {
                        // The log tag changes to "DB" from here, but the pattern is the same: the
                        // log call after executeRaw runs only when the column was added.
                        getOrderItemEntityDao().executeRaw("ALTER TABLE `OrderItemEntity` ADD COLUMN amount DOUBLE;");
                        App.log("DB done");
                    } catch (Exception e) {
                        App.logE("DB fail double",e);
                    }
                    try {
                        getOrderEntityDaoDao().executeRaw("ALTER TABLE `OrderEntity` ADD COLUMN enclouseID INTEGER;");
                        App.log("DB done");
                    } catch (Exception e) {
                        App.logE("DB fail",e);
                    }

                    try {
                        // Rows that exist before this ALTER read turnOverGroupId as -1 rather than
                        // NULL. New rows get whatever value ORMLite writes for the field.
                        getCalcularotMacro().executeRaw("ALTER TABLE `CalculatorMacro` ADD COLUMN turnOverGroupId INTEGER DEFAULT -1;");
                        App.log("DB done");
                    } catch (Exception e) {
                        App.logE("DB fail",e);
                    }
                    try {
                        // From here on, many catches are empty. A failed ALTER then leaves nothing
                        // in the log, and the upgrade simply moves on to the next step.
                        getDepreciation().executeRaw("ALTER TABLE `Depreciation` ADD COLUMN type STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        // The StorageItem DAO only supplies the connection; the SQL alters
                        // ReceiptItem. Old ReceiptItem rows read amountPerPiece as 1.
                        getStorageItemDao().executeRaw("ALTER TABLE `ReceiptItem` ADD COLUMN amountPerPiece BIG_DECIMAL DEFAULT 1;");
                    } catch (Exception e) {

                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN mWaiterTheme INTEGER DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN url STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getStatsDao().executeRaw("ALTER TABLE `Stats` ADD COLUMN eet BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getCalBillDao().executeRaw("ALTER TABLE `CalculatorBill` ADD COLUMN otherCurrencyType INTEGER;");
                    } catch (Exception e) {

                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN idDJ STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN djAccount BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN vatPayer BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        // PostOrderJacEntity is altered here, and in onCreate its table creation
                        // sits in its own try. If that table is missing, this ALTER fails and is
                        // skipped silently.
                        getJacConnectionDao().executeRaw("ALTER TABLE `PostOrderJacEntity` ADD COLUMN type STRING;");

                    } catch (Exception e) {
                    }
                    try {
                        // MessageEntity was already attempted by the onCreate call at the start of
                        // this method. createTableIfNotExists makes this a no-op when the table is
                        // present, and a failure is only printed.
                        TableUtils.createTableIfNotExists(connectionSource, MessageEntity.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Adds the date column to GeneralJACEntity with the DATE_LONG type name.
                        // Old rows hold NULL here because no DEFAULT is given.
                        getJacDao().executeRaw("ALTER TABLE `GeneralJACEntity` ADD COLUMN date DATE_LONG;");
                    } catch (Exception e) {
                    }
                    try {
                        getCalcularotMacro().executeRaw("ALTER TABLE `CalculatorMacro` ADD COLUMN gastro BYTE;");
                    } catch (Exception e) {
                    }

                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN gastro BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old Bill rows read JacID as -1 instead of NULL.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN JacID INTEGER DEFAULT -1;");
                    } catch (Exception e) {
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN mWaiterStyle INTEGER DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getStatsDao().executeRaw("ALTER TABLE `Stats` ADD COLUMN idCom INTEGER;");
                    } catch (Exception e) {
                    }

                    try {
                        // Old GeneralJACEntity rows read handled as 0 instead of NULL, because
                        // this ALTER sets DEFAULT 0.
                        getJacDao().executeRaw("ALTER TABLE `GeneralJACEntity` ADD COLUMN handled BYTE DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN idEnclosedBill INTEGER;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN GUID STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getCalBillDao().executeRaw("ALTER TABLE `CalculatorBill` ADD COLUMN mBillLine STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        // idBox is added with DEFAULT -1, while box and menu below get no DEFAULT.
                        // Old PriceListItem rows therefore read -1 for idBox and NULL for the
                        // other two.
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN idBox INTEGER DEFAULT -1;");
                    } catch (Exception e) {
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN box BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN menu BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        // getmZakaznikKartaDao supplies the connection for the Zakaznik_karta
                        // table. Old rows hold NULL in cardNumber.
                        getmZakaznikKartaDao().executeRaw("ALTER TABLE `Zakaznik_karta` ADD COLUMN cardNumber VARCHAR;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old User rows read numberLine as 0.
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN numberLine INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old CalculatorBillItems rows read idItem as -1.
                        getCalBillItemsDao().executeRaw("ALTER TABLE `CalculatorBillItems` ADD COLUMN idItem INTEGER DEFAULT -1;");
                    } catch (Exception e) {
                    }
                    try {
                        getCalcularotMacro().executeRaw("ALTER TABLE `CalculatorMacro` ADD COLUMN description STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN tutorial BYTE;");
                    } catch (Exception e) {
                    }

                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN plu STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillPrintedDao().executeRaw("ALTER TABLE `BillPrinted` ADD COLUMN other BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        getCalBillItemsDao().executeRaw("ALTER TABLE `CalculatorBillItems` ADD COLUMN note STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN dateOfCreted STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        // getmItemDao returns the DAO for the Item entity from the Customers
                        // package. These two steps therefore alter the table Item, not
                        // PriceListItem, and old rows read both counters as 0.
                        getmItemDao().executeRaw("ALTER TABLE `Item` ADD COLUMN halfPriceNumberLast INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getmItemDao().executeRaw("ALTER TABLE `Item` ADD COLUMN halfPriceNumber INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old PriceListItem rows read turnoverGroupId as -2. Compare
                        // CalculatorMacro's turnOverGroupId above, which uses DEFAULT -1.
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN turnoverGroupId INTEGER DEFAULT -2;");
                    } catch (Exception e) {
                    }
                    try {
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN cUctenky STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN way STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN heslo STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        // Only a few catches print a stack trace, such as this one and the
                        // mVatOutID step next. The others are silent.
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN dic STRING;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN dicpov STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old PriceListItem rows read mVatOutID as -1.
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mVatOutID INTEGER DEFAULT -1;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN dicPov STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN way STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN heslo STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN proved BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN dic STRING;");
                    } catch (Exception e) {
                    }


                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN eet BYTE;");
                    } catch (Exception e) {
                    }
                    // Second onCreate pass. It has no try of its own, but onCreate catches
                    // Exception itself, so the steps after it still run. The pass creates any
                    // table still missing at this point, and it also drops and rebuilds DJOrder
                    // again.
                    onCreate(sqLiteDatabase,connectionSource);
                    try {
                        // The default is written as -1 on a VARCHAR column, so rows that exist
                        // before the ALTER hold that default in accessCode.
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN accessCode VARCHAR DEFAULT -1;");
                    } catch (Exception e) {

                    }
                    try {
                        getCalBillDao().executeRaw("ALTER TABLE `CalculatorBill` ADD COLUMN shiftId INTEGER;");
                    } catch (Exception e) {

                    }
                    try {
                        getInventurasDao().executeRaw("ALTER TABLE `Inventura` ADD COLUMN idGroups STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        // BIG_DECIMAL is passed to SQLite as a type name, and old Receipt rows
                        // read priceVatless as 0.
                        getReceiptDao().executeRaw("ALTER TABLE `Receipt` ADD COLUMN priceVatless BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getStorageItemDao().executeRaw("ALTER TABLE `StorageItem` ADD COLUMN idExterString STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getReceiptItemDao().executeRaw("ALTER TABLE `ReceiptItem` ADD COLUMN idExternalString STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getStorageItemDao().executeRaw("ALTER TABLE `StorageItem` ADD COLUMN remined BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        // Old PexesoButtonProperties rows read favourite as -1.
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN favourite INTEGER DEFAULT -1;");
                    } catch (Exception e) {

                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN storage BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getReceiptDao().executeRaw("ALTER TABLE `Receipt` ADD COLUMN idVat INTEGER DEFAULT -1;");
                    } catch (Exception e) {

                    }
                    try {
                        // Transaction is an SQL keyword. The backticks let the statement use it as
                        // a table name.
                        getTransactionDao().executeRaw("ALTER TABLE `Transaction` ADD COLUMN note STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        // Old Transaction rows read amount_sec as 0.
                        getTransactionDao().executeRaw("ALTER TABLE `Transaction` ADD COLUMN amount_sec BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        // Old BillItem rows read mHalfPriceNew as 0.
                        getBillItemDao().executeRaw("ALTER TABLE `BillItem` ADD COLUMN mHalfPriceNew BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getStatsDao().executeRaw("ALTER TABLE `Stats` ADD COLUMN secondCurrency BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN personal BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        // As with accessCode, this string column takes the default -1. Bill rows
                        // that exist before this step hold that default in passwort.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN passwort STRING DEFAULT -1;");
                    } catch (Exception e) {

                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN personal BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        // Bill, PriceListItem and Group each get screenID with DEFAULT -2 in the
                        // next three steps, so old rows in all three tables read -2.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN screenID INTEGER DEFAULT -2;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN screenID INTEGER DEFAULT -2;");
                    } catch (Exception e) {

                    }
                    try {
                        // Group is also an SQL keyword; the backticks let the statement use it as
                        // a table name.
                        getGroupDao().executeRaw("ALTER TABLE `Group` ADD COLUMN screenID INTEGER DEFAULT -2;");
                    } catch (Exception e) {

                    }
                    try {
                        // Old Group rows read mPrintOnBillPrinter as 0.
                        getGroupDao().executeRaw("ALTER TABLE `Group` ADD COLUMN mPrintOnBillPrinter BYTE DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mDependPrice BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        // Third onCreate pass. It again creates any table still missing and again
                        // drops and rebuilds DJOrder.
                        onCreate(sqLiteDatabase, connectionSource);
                    } catch (Exception e) {

                    }
                    try {
                        getBillItemDao().executeRaw("ALTER TABLE `BillItem` ADD COLUMN idStats INTEGER;");
                    } catch (Exception e) {

                    }
                    try {
                        getVATDao().executeRaw("ALTER TABLE `VAT` ADD COLUMN idTax INTEGER;");
                    } catch (Exception e) {

                    }
                    try {
                        // The PriceListItem DAO only supplies the connection; the SQL alters
                        // Group.
                        getPriceListItemDao().executeRaw("ALTER TABLE `Group` ADD COLUMN mBestSellerGroup BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mBestSellers BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        // Old BillItem rows hold NULL in mDateClosed, because no DEFAULT is given.
                        getBillItemDao().executeRaw("ALTER TABLE `BillItem` ADD COLUMN mDateClosed DATE;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mCoordsVerticalJson STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN reservation STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mAlergens STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getBillItemDao().executeRaw("ALTER TABLE `BillItem` ADD COLUMN mTime STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        // PexesoButtonProperties and PriceListItem each receive the same four
                        // columns, mOnlyInDays, mDny, mTimeFrom and mTimeTo, in the steps from
                        // here on. Each ALTER is separate, so one table can end up with the set
                        // while the other does not.
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mOnlyInDays BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mDny STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mTimeFrom STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mTimeTo STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mOnlyInDays BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mDny STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mTimeFrom STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mTimeTo STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getReservationDao().executeRaw("ALTER TABLE `Reservation` ADD COLUMN nameOfTable STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getReservationDao().executeRaw("ALTER TABLE `Reservation` ADD COLUMN name STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        // If the identical step above added the reservation column, this one fails
                        // with a duplicate-column error that the empty catch ignores. The same
                        // holds for the repeated steps just below.
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN reservation STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mPermanet BYTE;");
                    } catch (Exception e) {

                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mAlergens STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getBillItemDao().executeRaw("ALTER TABLE `BillItem` ADD COLUMN mTime STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        getButtonPropertiesDao().executeRaw("ALTER TABLE `PexesoButtonProperties` ADD COLUMN mCoordsVerticalJson STRING;");
                    } catch (Exception e) {

                    }
                    try {
                        // The BillItem DAO only supplies the connection; the SQL adds negative to
                        // PriceListItem.
                        getBillItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN negative BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN parked BYTE;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN parkedNote STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN note STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old Bill rows read customerID as -1.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN customerID INTEGER DEFAULT -1;");
                    } catch (Exception e) {
                    }
                    try {
                        // parkedNote is already attempted a few steps earlier. If that step added
                        // it, this one fails and is skipped.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN parkedNote STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        // The three User counters mLastClick, mAvarageTime and mClicks are added
                        // with DEFAULT 0, so old rows read 0 for each.
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN mLastClick INTEGER DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN mAvarageTime INTEGER DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN mClicks INTEGER DEFAULT 0;");
                    } catch (Exception e) {

                    }
                    try {
                        // Called in the middle of the migration, with ALTER steps still to come
                        // after it. Any exception is swallowed, so the steps below still run.
                        AppStorage.initServiceWorker();
                    } catch (Exception e) {
                    }
                    try {
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN dateSent INTEGER;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old Eet rows read production as 1.
                        getEetDao().executeRaw("ALTER TABLE `Eet` ADD COLUMN production BYTE DEFAULT 1;");
                    } catch (Exception e) {
                    }
                    try {
                        // mPaidWithTickets is added with DEFAULT 0 to six tables from here on:
                        // BillItem, BillItemOlD, Stats, Bill, CalculatorBill and
                        // CalculatorBillItems. Old rows in each read 0.
                        getBillItemDao().executeRaw("ALTER TABLE `BillItem` ADD COLUMN mPaidWithTickets BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillItemOldDao().executeRaw("ALTER TABLE `BillItemOlD` ADD COLUMN mPaidWithTickets BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getStatsDao().executeRaw("ALTER TABLE `Stats` ADD COLUMN mPaidWithTickets BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN mPaidWithTickets BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getCalBillDao().executeRaw("ALTER TABLE `CalculatorBill` ADD COLUMN mPaidWithTickets BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        getCalBillItemsDao().executeRaw("ALTER TABLE `CalculatorBillItems` ADD COLUMN mPaidWithTickets BIG_DECIMAL DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old CalculatorBill rows read customerId as -1.
                        getCalBillDao().executeRaw("ALTER TABLE `CalculatorBill` ADD COLUMN customerId INTEGER DEFAULT -1;");
                    } catch (Exception e) {
                    }
                    try {
                        // Old Bill rows read slevaZak as 0. A failure is printed rather than
                        // ignored silently.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN slevaZak INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN ico STRING;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mSelectedScale INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        // The Eet DAO only supplies the connection; the SQL alters User. Old User
                        // rows read accessEET as 1.
                        getEetDao().executeRaw("ALTER TABLE `User` ADD COLUMN accessEET BYTE DEFAULT 1;");
                    } catch (Exception e) {

                    }
                    try {
                        // These three steps repeat the slevaZak, ico and mSelectedScale steps just
                        // above. Where those added the column, these fail, the first two print a
                        // stack trace, and the third is skipped silently.
                        getBillDao().executeRaw("ALTER TABLE `Bill` ADD COLUMN slevaZak INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getUserDao().executeRaw("ALTER TABLE `User` ADD COLUMN ico STRING;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mSelectedScale INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                    }
                    try {
                        // firebaseId is added with no DEFAULT to six tables from here on:
                        // StorageGroup, StorageItem, Group, PriceListItem, Receipt and
                        // ReceiptItem. Every row that existed before holds NULL in it.
                        getStorageGroupDao().executeRaw("ALTER TABLE `StorageGroup` ADD COLUMN firebaseId STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getStorageItemDao().executeRaw("ALTER TABLE `StorageItem` ADD COLUMN firebaseId STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getGroupDao().executeRaw("ALTER TABLE `Group` ADD COLUMN firebaseId STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getPriceListItemDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN firebaseId STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getReceiptDao().executeRaw("ALTER TABLE `Receipt` ADD COLUMN firebaseId STRING;");
                    } catch (Exception e) {
                    }
                    try {
                        getReceiptItemDao().executeRaw("ALTER TABLE `ReceiptItem` ADD COLUMN firebaseId STRING;");
                    } catch (Exception e) {
                    }
                    try{
                        // Drops EETBackup and all its rows on every upgrade. ignoreErrors set to
                        // true means a missing table raises no error, and onCreate never builds
                        // this table again.
                        TableUtils.dropTable(connectionSource,EETBackup.class,true);
                    }catch (SQLException e){
                        e.printStackTrace();
                    }
                    // EET date repair starts only when a real upgrade happened (oldVer is not 0
                    // and oldVer < newVer) and the preference still says the dates are not fixed.
                    // For example, 180 to 181 with the flag unset starts it. It runs on
                    // another thread, so it can still be running when onUpgrade has returned.
                    try {
                        if(oldVer!=0&&oldVer<newVer&&!PrefUtils.getEetDatesFixed())
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // fixEetDates runs on its own thread. An exception it throws there
                                // is not caught by the try around this start call, and onUpgrade
                                // does not wait for it to finish.
                                AppStorage.fixEetDates();
                            }
                        }).start();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    // The exception is swallowed here, so onUpgrade returns normally even when a
                    // step outside the per-step catches failed.
                    App.log(e.toString()+" Unable to upgrade database from version " + oldVer + " to new "+ newVer);
                }
            }
        })).run();
    }

    /**
     * Fetches the StorageEntity DAO on first call and keeps it. The add, delete and update helpers
     * below all go through this getter, so they share that one DAO.
     */
    public Dao<StorageEntity, Integer> getmStorageEntity() throws SQLException {
        if (mStorageEntityDao == null) {
            mStorageEntityDao = getDao(StorageEntity.class);
        }
        return mStorageEntityDao;
    }

    /**
     * create inserts se as a new row. It throws SQLException when the insert fails, and the caller
     * must handle it.
     */
    public void addStorageEntity(StorageEntity se) throws SQLException {
        getmStorageEntity().create(se);
    }

    public void deleteStorageEntity(StorageEntity se) throws SQLException {
        getmStorageEntity().delete(se);
    }

    /**
     * update matches the row by the object's id. When no row has that id, nothing is changed.
     */
    public void updateStorageEntity(StorageEntity se) throws SQLException {
        getmStorageEntity().update(se);
    }

    /**
     * Goes through getScreenConfigDao, so the first call to this method also creates and caches
     * that DAO.
     */
    public void addPexesoScreenConfig(PexesoScreenConfig con) throws SQLException {

        getScreenConfigDao().create(con);
    }

    public void updatePexesoScreenConfig(PexesoScreenConfig con) throws SQLException {

        getScreenConfigDao().update(con);
    }

    /**
     * Deletes the given PriceListItem objects through the cached PriceListItem DAO, matching rows
     * by each object's id.
     */
    public void deletePriceListItem(final Collection<PriceListItem> items) throws SQLException {
        getPriceListItemDao().delete(items);
    }

    /**
     * onUpgrade uses this getter for several Group ALTERs, and deleteGroups and addGroups below
     * use it too, so all of them share one DAO.
     */
    public Dao<Group, Integer> getGroupDao() throws SQLException {
        if (mGroupDao == null) {
            mGroupDao = getDao(Group.class);
        }
        return mGroupDao;
    }

    public void deleteGroups(final Collection<Group> groups) throws SQLException {
        getGroupDao().delete(groups);
    }

    public void addGroups(Group g) throws SQLException {
        getGroupDao().create(g);
    }

    /**
     * Shared by addPexesoScreenConfig, updatePexesoScreenConfig and createOrUpdatesCREENcOFIG.
     */
    public Dao<PexesoScreenConfig, Integer> getScreenConfigDao() throws SQLException {
        if (mScreenConfigDao == null) {
            mScreenConfigDao = getDao(PexesoScreenConfig.class);
        }
        return mScreenConfigDao;
    }

    /**
     * onUpgrade runs the CalculatorBill ALTERs through this getter, so it can be the first caller
     * that creates this DAO.
     */
    public Dao<CalculatorBill, Integer> getCalBillDao() throws SQLException {
        if (mCalBillDao == null) {
            mCalBillDao = getDao(CalculatorBill.class);
        }
        return mCalBillDao;
    }

    public Dao<CalculatorBillItems, Integer> getCalBillItemsDao() throws SQLException {
        if (mCalBillItemsDao == null) {
            mCalBillItemsDao = getDao(CalculatorBillItems.class);
        }
        return mCalBillItemsDao;
    }

    public Dao<Depreciation, Integer> getDepreciation() throws SQLException {
        if (mDepreciationDao == null) {
            mDepreciationDao = getDao(Depreciation.class);
        }
        return mDepreciationDao;
    }

    public Dao<DepreciationItem, Integer> getDepreciationItemDao() throws SQLException {
        if (mDepreciationItemDao == null) {
            mDepreciationItemDao = getDao(DepreciationItem.class);
        }
        return mDepreciationItemDao;
    }

    public Dao<History, Integer> getHistoryDao() throws SQLException {
        if (mHistoryDao == null) {
            mHistoryDao = getDao(History.class);
        }
        return mHistoryDao;
    }

    /**
     * onUpgrade uses this getter for the showReal and idGroups columns of Inventura.
     */
    public Dao<Inventura, Integer> getInventurasDao() throws SQLException {
        if (mInventuraDao == null) {
            mInventuraDao = getDao(Inventura.class);
        }
        return mInventuraDao;
    }

    public Dao<InventuraItem, Integer> getInventuraItemDao() throws SQLException {
        if (mInventuraItemDao == null) {
            mInventuraItemDao = getDao(InventuraItem.class);
        }
        return mInventuraItemDao;
    }

    public Dao<Receipt, Integer> getReceiptDao() throws SQLException {
        if (mReceiptDao == null) {
            mReceiptDao = getDao(Receipt.class);
        }
        return mReceiptDao;
    }

    /**
     * onUpgrade runs the ReceiptItem ALTERs through this getter, except amountPerPiece, which goes
     * through getStorageItemDao.
     */
    public Dao<ReceiptItem, Integer> getReceiptItemDao() throws SQLException {
        if (mReceiptItemDao == null) {
            mReceiptItemDao = getDao(ReceiptItem.class);
        }
        return mReceiptItemDao;
    }

    public Dao<StorageComposition, Integer> getStorageCompositionDao() throws SQLException {
        if (mStorageCompositionDao == null) {
            mStorageCompositionDao = getDao(StorageComposition.class);
        }
        return mStorageCompositionDao;
    }

    public Dao<StorageCompositionOld, Integer> getStorageCompositionOldDao() throws SQLException {
        if (mStorageCompositionOldDao == null) {
            mStorageCompositionOldDao = getDao(StorageCompositionOld.class);
        }
        return mStorageCompositionOldDao;
    }

    public Dao<StorageGroup, Integer> getStorageGroupDao() throws SQLException {
        if (mStorageGroupDao == null) {
            mStorageGroupDao = getDao(StorageGroup.class);
        }
        return mStorageGroupDao;
    }

    /**
     * onUpgrade uses this getter for StorageItem columns, and also to run the ReceiptItem
     * amountPerPiece statement.
     */
    public Dao<StorageItem, Integer> getStorageItemDao() throws SQLException {
        if (mStorageItemDao == null) {
            mStorageItemDao = getDao(StorageItem.class);
        }
        return mStorageItemDao;
    }

    public Dao<StorageMix, Integer> getStorageMixDao() throws SQLException {
        if (mStorageMixDao == null) {
            mStorageMixDao = getDao(StorageMix.class);
        }
        return mStorageMixDao;
    }

    public Dao<StorageMixOld, Integer> getStorageMixOldDao() throws SQLException {
        if (mStorageMixOldDao == null) {
            mStorageMixOldDao = getDao(StorageMixOld.class);
        }
        return mStorageMixOldDao;
    }

    public Dao<Supplier, Integer> getSupplierDao() throws SQLException {
        if (mSupplierDao == null) {
            mSupplierDao = getDao(Supplier.class);
        }
        return mSupplierDao;
    }

    public Dao<Unit, Integer> getUnitDao() throws SQLException {
        if (mUnitDao == null) {
            mUnitDao = getDao(Unit.class);
        }
        return mUnitDao;
    }

    public Dao<Action, Integer> getButtonActionDao() throws SQLException {
        if (mButtonActionDao == null) {
            mButtonActionDao = getDao(Action.class);
        }
        return mButtonActionDao;
    }

    /**
     * onUpgrade uses this getter for all PexesoButtonProperties ALTERs. The update helpers below
     * share the same DAO.
     */
    public Dao<PexesoButtonProperties, Integer> getButtonPropertiesDao() throws SQLException {
        if (mButtonPropertiesDao == null) {
            mButtonPropertiesDao = getDao(PexesoButtonProperties.class);
        }
        return mButtonPropertiesDao;
    }

    /**
     * update requires a row with the model's id to exist already; if none does, no row changes.
     */
    public void updateButtonProperties(final PexesoButtonProperties model) throws SQLException {
        getButtonPropertiesDao().update(model);
    }

    /**
     * createOrUpdate inserts when no row has the model's id and updates the existing row
     * otherwise. Callers therefore need not know whether the button was saved before.
     */
    public void createOrUpdateButtonProperties(final PexesoButtonProperties model) throws SQLException {
        getButtonPropertiesDao().createOrUpdate(model);

    }

    /**
     * Same insert-or-update behaviour as createOrUpdateButtonProperties, applied to
     * PexesoScreenConfig rows.
     */
    public void createOrUpdatesCREENcOFIG(final PexesoScreenConfig model) throws SQLException {
        getScreenConfigDao().createOrUpdate(model);

    }

    /**
     * Cached in mItemDao. onUpgrade runs most PriceListItem ALTERs through this getter, and also
     * one statement that alters Group.
     */
    public Dao<PriceListItem, Integer> getPriceListItemDao() throws SQLException {
        if (mItemDao == null) {
            mItemDao = getDao(PriceListItem.class);
        }
        return mItemDao;
    }

    public void addPriceListItem(PriceListItem item) throws SQLException {
        getPriceListItemDao().create(item);
    }

    public Dao<Section, Integer> getSectionDao() throws SQLException {
        if (mSectionDao == null) {
            mSectionDao = getDao(Section.class);
        }
        return mSectionDao;
    }

    /**
     * onUpgrade runs all Bill ALTERs through this getter.
     */
    public Dao<Bill, Integer> getBillDao() throws SQLException {
        if (mBillDao == null) {
            mBillDao = getDao(Bill.class);
        }
        return mBillDao;
    }

    /**
     * onUpgrade uses this getter for BillItem columns, and also for one statement that alters
     * PriceListItem.
     */
    public Dao<BillItem, Integer> getBillItemDao() throws SQLException {
        if (mBillItemDao == null) {
            mBillItemDao = getDao(BillItem.class);
        }
        return mBillItemDao;
    }

    /**
     * onUpgrade runs almost every User ALTER through this getter; accessEET goes through getEetDao
     * instead.
     */
    public Dao<User, Integer> getUserDao() throws SQLException {
        if (mUserDao == null) {
            mUserDao = getDao(User.class);
        }
        return mUserDao;
    }

    public Dao<VAT, Integer> getVATDao() throws SQLException {
        if (mVatDao == null) {
            mVatDao = getDao(VAT.class);
        }
        return mVatDao;
    }

    /**
     * Deletes each VAT in the collection through the cached VAT DAO, matching rows by id.
     */
    public void deleteVat(final Collection<VAT> vat) throws SQLException {
        getVATDao().delete(vat);
    }

    public void addVats(VAT v) throws SQLException {
        getVATDao().create(v);
    }

    public Dao<WorkShift, Integer> getWorkShiftDao() throws SQLException {
        if (mWorkShiftDao == null) {
            mWorkShiftDao = getDao(WorkShift.class);
        }
        return mWorkShiftDao;
    }

    public Dao<Transaction, Integer> getTransactionDao() throws SQLException {
        if (mTransactionDao == null) {
            mTransactionDao = getDao(Transaction.class);
        }
        return mTransactionDao;
    }

    public Dao<Note, Integer> getNoteDao() throws SQLException {
        if (mNoteDao == null) {
            mNoteDao = getDao(Note.class);
        }
        return mNoteDao;
    }

    public Dao<Snop, Integer> getSnopDao() throws SQLException {
        if (mSnopDao == null) {
            mSnopDao = getDao(Snop.class);
        }
        return mSnopDao;
    }

    public Dao<Reservation, Integer> getReservationDao() throws SQLException {
        if (mReservationDao == null) {
            mReservationDao = getDao(Reservation.class);
        }
        return mReservationDao;
    }

    public Dao<BillPrinted, Integer> getBillPrintedDao() throws SQLException {
        if (mBillPrinted == null) {
            mBillPrinted = getDao(BillPrinted.class);
        }
        return mBillPrinted;
    }

    public Dao<Stats, Integer> getStatsDao() throws SQLException {
        if (mStats == null) {
            mStats = getDao(Stats.class);
        }
        return mStats;
    }

    public Dao<Zakaznik, Integer> getmZakaznikDao() throws SQLException {
        if (mZakaznikDao == null) {
            mZakaznikDao = getDao(Zakaznik.class);
        }
        return mZakaznikDao;
    }

    public Dao<Zakaznik_adresa, Integer> getmZakaznikAdresaDao() throws SQLException {
        if (mZakaznikAdresaDao == null) {
            mZakaznikAdresaDao = getDao(Zakaznik_adresa.class);
        }
        return mZakaznikAdresaDao;
    }

    public Dao<Zakaznik_telefon, Integer> getmZakaznikTelefonDao() throws SQLException {
        if (mZakaznikTelefonDao == null) {
            mZakaznikTelefonDao = getDao(Zakaznik_telefon.class);
        }
        return mZakaznikTelefonDao;
    }

    public Dao<Zakaznik_karta, Integer> getmZakaznikKartaDao() throws SQLException {
        if (mZakaznikKartaDao == null) {
            mZakaznikKartaDao = getDao(Zakaznik_karta.class);
        }
        return mZakaznikKartaDao;
    }

    /**
     * Returns the DAO for the Item entity from the Customers package, kept in mItemCustomerDao. It
     * is separate from getPriceListItemDao.
     */
    public Dao<Item, Integer> getmItemDao() throws SQLException {
        if (mItemCustomerDao == null) {
            mItemCustomerDao = getDao(Item.class);
        }
        return mItemCustomerDao;
    }

    public Dao<ProgressDiscount, Integer> getmProgressDiscountDao() throws SQLException {
        if (mProgressDiscountDao == null) {
            mProgressDiscountDao = getDao(ProgressDiscount.class);
        }
        return mProgressDiscountDao;

    }

    /**
     * onUpgrade runs the Eet column steps through this getter, and also one statement that alters
     * User.
     */
    public Dao<Eet, Integer> getEetDao() throws SQLException {
        if (mEetDao == null) {
            mEetDao = getDao(Eet.class);
        }

        return mEetDao;
    }

    /**
     * onCreate creates no EETBackup table and onUpgrade drops it. This getter still returns a DAO,
     * because ORMLite builds it from the entity class, not from the table.
     */
    public Dao<EETBackup, Integer> getEetBackupDao() throws SQLException {
        if (mEEtBackup == null) {
            mEEtBackup = getDao(EETBackup.class);
        }

        return mEEtBackup;
    }

    public Dao<GroupTurnover, Integer> getGroupTurnoverDao() throws SQLException {
        if (mGroupTurnover == null) {
            mGroupTurnover = getDao(GroupTurnover.class);
        }

        return mGroupTurnover;
    }

    public Dao<PaymentsIngenico, Integer> getPaymentsIngenicoDao() throws SQLException {
        if (mPaymentsIngenico == null) {
            mPaymentsIngenico = getDao(PaymentsIngenico.class);
        }

        return mPaymentsIngenico;
    }

    public Dao<CalcutalorGroup, Integer> getCalculatorGroup() throws SQLException {
        if (mCalculatorGroup == null) {
            mCalculatorGroup = getDao(CalcutalorGroup.class);
        }

        return mCalculatorGroup;
    }

    /**
     * onUpgrade uses this getter for the CalculatorMacro columns turnOverGroupId, gastro and
     * description.
     */
    public Dao<CalculatorMacro, Integer> getCalcularotMacro() throws SQLException {
        if (mCalculatorMacro == null) {
            mCalculatorMacro = getDao(CalculatorMacro.class);
        }

        return mCalculatorMacro;
    }

    public Dao<OtherCurrencyHistory, Integer> getOtherCurrencyHistory() throws SQLException {
        if (mOtherCurrencyHistory == null) {
            mOtherCurrencyHistory = getDao(OtherCurrencyHistory.class);
        }

        return mOtherCurrencyHistory;
    }

    public Dao<Menu, Integer> getMenuDao()throws SQLException{
        if(mMenu==null){
           mMenu = getDao(Menu.class);
        }
        return mMenu;
    }

    /**
     * onUpgrade adds the date and handled columns to GeneralJACEntity through this getter.
     */
    public Dao<GeneralJACEntity, Integer> getJacDao()throws SQLException{
        if(mJac==null){
            mJac=getDao(GeneralJACEntity.class);
        }
        return mJac;
    }

    /**
     * onUpgrade runs the PostOrderJacEntity type column through this getter.
     */
    public Dao<PostOrderJacEntity, Integer> getJacConnectionDao()throws SQLException{
        if(mJacComunicationDao==null){
            mJacComunicationDao=getDao(PostOrderJacEntity.class);
        }
        return mJacComunicationDao;
    }

    public Dao<JACCounterBuffer,Integer> getJACCounterBufferDao()throws SQLException{
        if(mJACCounterBuffer==null){
            mJACCounterBuffer=getDao(JACCounterBuffer.class);
        }
        return mJACCounterBuffer;
    }

    public Dao<ComunicationMessageEntity,Integer> getComDao()throws SQLException{
        if(mComDao==null){
            mComDao=getDao(ComunicationMessageEntity.class);
        }
        return mComDao;
    }

    /**
     * The null check and the assignment refer to the field, while mPOS.class refers to the entity
     * type of the same name.
     */
    public Dao<mPOS,Integer> getmPOSDao()throws SQLException{
        if(mPOS==null){
            mPOS=getDao(mPOS.class);
        }
        return mPOS;
    }

    public Dao<MessageEntity,Integer> getmMessageDao()throws SQLException{
        if(mMessage==null){
           mMessage=getDao(MessageEntity.class);
        }
        return mMessage;
    }

    /**
     * onUpgrade runs its first three steps through this getter, and they alter BillItemOlD and
     * BillItem, not BillOld.
     */
    public Dao<BillOld,Integer> getBillOld()throws SQLException{
        if(mBillOld==null){
            mBillOld=getDao(BillOld.class);
        }
        return mBillOld;
    }
    /**
     * onUpgrade uses this getter for the mPaidWithTickets column of BillItemOlD.
     */
    public Dao<BillItemOlD,Integer> getBillItemOldDao()throws SQLException{
        if(mBillItemOlD==null){
            mBillItemOlD=getDao(BillItemOlD.class);
        }
        return mBillItemOlD;
    }

    /**
     * The DJOrder table behind this DAO is dropped and rebuilt every time onCreate runs, so its
     * rows do not survive an upgrade.
     */
    public Dao<DJOrder,Integer> getDJOrderDao()throws SQLException{
        if(mDJOrderDao==null){
            mDJOrderDao=getDao(DJOrder.class);
        }
        return mDJOrderDao;
    }

    /**
     * onUpgrade runs the OrderEntity ALTERs for trash, updates, guid and enclouseID through this
     * getter.
     */
    public Dao<OrderEntity,Integer> getOrderEntityDaoDao()throws SQLException{
        if(mOrderEntityDao==null){
           mOrderEntityDao=getDao(OrderEntity.class);
        }
        return mOrderEntityDao;
    }
    /**
     * onUpgrade adds the amount column to OrderItemEntity through this getter.
     */
    public Dao<OrderItemEntity,Integer> getOrderItemEntityDao()throws SQLException{
        if(mOrderItemEntityDao==null){
            mOrderItemEntityDao=getDao(OrderItemEntity.class);
        }
        return mOrderItemEntityDao;
    }
    public Dao<VydejEntity,Integer> getVydejEntityDao()throws SQLException{
        if(mVydejEntityDao==null){
            mVydejEntityDao=getDao(VydejEntity.class);
        }
        return mVydejEntityDao;
    }

    public Dao<CDCom,Integer> getCDComDao()throws SQLException{
        if(mMCDComDao==null){
            mMCDComDao=getDao(CDCom.class);
        }
        return mMCDComDao;
    }
}
