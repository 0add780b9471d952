package cz.pelraren.pexeso.core.database;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ImportFile;
import cz.pelraren.pexeso.core.cache.AppCache;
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
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallStepperActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import java.sql.SQLException;
import java.util.List;

/**
 * Restores a backup by wiping every local table and refilling each one from the backup on its own
 * thread.
 */
public class AppStorage {

    /**
     * Clearing runs on the calling thread and throws SQLException before any worker starts, so a
     * failed wipe leaves no imports running. The import work itself runs on background threads and
     * reports only through the listener: one processException call for each failed step and
     * increaseCounter calls for progress. The listener is shared by all workers at once, so its
     * methods are called concurrently.
     */
    public static void loadMigration(final ImportFile backup,
                                     final LicenceKeyFragment listener) throws SQLException, NullPointerException {

        // The same connectionSource is captured by the worker threads below, which clear tables
        // again through it.
        ConnectionSource connectionSource = AppStorage.get().getConnectionSource();
        // Called only to open the database before the tables are cleared; the returned handle is
        // not kept.
        AppStorage.get().getWritableDatabase();

        // Firestore's delete returns a Task that is not awaited here, so the local wipe goes ahead
        // whether the remote document removal succeeds, fails or is still pending.
        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).delete();

        // Tables are cleared one by one with no transaction. If one clear throws, the tables after
        // it keep their rows and the method exits with nothing imported, while the tables before
        // it are already empty.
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


        // Each entity type is imported on its own unsynchronised thread, so no thread can assume
        // another's rows exist. For example, bill items may be written before or after their
        // bills. Order-dependent steps must not be split across these threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StatsHandler.loadFromMigration(backup.getEntities().getmStats(), listener);
                } catch (Exception e) {
                    // A failing listener is only logged so that one bad callback cannot escape the
                    // worker thread.
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReservationHandler.loadFromMigration(backup.getEntities().getmReservations(), listener);
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only SQLException is handed to the listener in this and the following handler
                // threads; the stats, reservation and calculator threads catch every Exception.
                try {
                    GroupHandler.loadFromMigration(backup.getEntities().getGroups(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PriceListItemHandler.loadFromMigration(backup.getEntities().getPriceListItems(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SectionHandler.loadFromMigration(backup.getEntities().getSections(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillHandler.loadFromMigration(backup.getEntities().getBills(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillItemHandler.loadFromMigration(backup.getEntities().getBillItems(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserHandler.loadFromMigration(backup.getEntities().getUsers(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VATHandler.loadFromMigration(backup.getEntities().getVATs(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WorkShiftHandler.loadFromMigration(backup.getEntities().getWorkShifts(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionHandler.loadFromMigration(backup.getEntities().getTransactions(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NoteHandler.loadFromMigration(backup.getEntities().getNotes(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The two screen-config passes run concurrently with each other and with the
                    // action import below, so each must tolerate the other's rows being present or
                    // not.
                    ScreenConfigHandler.loadFromMigration1(backup, listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenConfigHandler.loadFromMigration2(backup, listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        // Restores the button actions and always ends with exactly one increaseCounter call,
        // whichever path is taken.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Action> list = backup.getEntities().getmActions();
                    // The backup's own action list is tried first as a plain bulk insert.
                    AppStorage.get().getButtonActionDao().create(list);
                }catch (Exception e){
                    // fall back to the actions attached to the buttons of each screen config
                    try {
                        // createOrUpdate is used here because the failed bulk insert may already
                        // have written some of these actions, and a plain create would collide
                        // with them.
                        for (PexesoScreenConfig config : backup.getEntities().getPexesoScreenConfigs()) {
                            for (PexesoButtonProperties propertie : config.getPropertiesNonPersistent()) {
                                AppStorage.get().getButtonActionDao().createOrUpdate(propertie.getAction());
                            }
                        }
                    }catch (Exception e2){
                        // The fallback's own exception is only logged. The listener receives the
                        // original exception from the bulk insert, so the reported cause is the
                        // first failure, not the second.
                        App.logE(e2);
                        try {
                            listener.processException(e);
                        } catch (Exception e1) {
                            App.logE(e1);
                        }
                    }
                }
                // Runs after both paths, including when both failed, so progress still advances on
                // error.
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CalculatorHandler.loadFromMigrationBill(backup.getEntities().getCalBill(),listener);
                }catch (Exception e){
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CalculatorHandler.loadFromMigrationBillItems(backup.getEntities().getCalBillItems(),listener);
                }catch (Exception e){
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
            }
        }).start();
        // This block and the other direct-insert threads follow one pattern: clear the table,
        // insert the backup rows, then count. Each step counts once even when its insert fails.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The table was already cleared before the threads started. A failure to clear
                    // it again is only logged, and the insert below still runs.
                    TableUtils.clearTable(connectionSource,Depreciation.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getDepreciation();
                    // With isFireStore set, rows go one at a time through the handler's
                    // createOrUpdate, so a row that already exists is updated instead of failing.
                    // Otherwise ORMLite's Dao.create(Collection) inserts the whole list in one
                    // call, and a duplicate id makes that call throw.
                    if (PrefUtils.isFireStore()){
                        for (Depreciation depreciation : backup.getEntities().getDepreciations()) {
                            DepreciationHandler.createOrUpdate(depreciation);
                        }
                    }else {
                        // An exception from the bulk insert goes to the listener once for the
                        // whole list, not once for each row.
                        dao.create(backup.getEntities().getDepreciations());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                // Called after the catch, so the counter advances for this step whether the import
                // succeeded or failed.
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,DepreciationItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getDepreciationItemDao();
                    if (PrefUtils.isFireStore()){
                        for (DepreciationItem depreciationItem : backup.getEntities().getDepreciationItems()) {
                            DepreciationItemHandler.createOrUpdate(depreciationItem);
                        }
                    }else {
                        dao.create(backup.getEntities().getDepreciationItems());
                    }

                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,BillOld.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    // Old bills are always bulk-inserted locally, whatever isFireStore returns.
                    AppStorage.get().getBillOld().create(backup.getEntities().getmBillsOld());

                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,BillItemOlD.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getBillItemOldDao();
                    if (PrefUtils.isFireStore()){
                        for (BillItemOlD billItemOlD : backup.getEntities().getmBillItemsOld()) {
                            BillItemOldHandler.createOrUpdate(billItemOlD);
                        }
                    }else {
                        dao.create(backup.getEntities().getmBillItemsOld());
                    }

                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(connectionSource,History.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getHistoryDao();
                    if (PrefUtils.isFireStore()){
                        for (History history : backup.getEntities().getHistories()) {
                            HistoryHandler.createOrUpdate(history);
                        }
                    }else {
                        dao.create(backup.getEntities().getHistories());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,CalcutalorGroup.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getCalculatorGroup();
                    if (PrefUtils.isFireStore()){
                        for (CalcutalorGroup group : backup.getEntities().getmCalGroup()) {
                            CalculatorGroupHandler.createOrUpdate(group);
                        }
                    }else {
                        dao.create(backup.getEntities().getmCalGroup());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,CalculatorMacro.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getCalcularotMacro();
                    if (PrefUtils.isFireStore()){
                        for (CalculatorMacro macro : backup.getEntities().getmCalMacro()) {
                            CalculatorMacroHandler.createOrUpdate(macro);
                        }
                    }else {
                        dao.create(backup.getEntities().getmCalMacro());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,Inventura.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getInventurasDao();
                    if (PrefUtils.isFireStore()){
                        for (Inventura inventura : backup.getEntities().getInventuras()) {
                            InventoryHandler.createOrUpdate(inventura);
                        }
                    }else {
                        dao.create(backup.getEntities().getInventuras());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,InventuraItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getInventuraItemDao();
                    if (PrefUtils.isFireStore()){
                        for (InventuraItem inventuraItem : backup.getEntities().getInventuraItems()) {
                            InventoryItemHandler.createOrUpdate(inventuraItem);
                        }
                    }else {
                        dao.create(backup.getEntities().getInventuraItems());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,Receipt.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getReceiptDao();
                    if (PrefUtils.isFireStore()){
                        for (Receipt receipt : backup.getEntities().getReceipts()) {
                            ReceiptHandler.createOrUpdate(receipt);
                        }
                    }else {
                        dao.create(backup.getEntities().getReceipts());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,ReceiptItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getReceiptItemDao();
                    if (PrefUtils.isFireStore()){
                        for (ReceiptItem receiptItem : backup.getEntities().getReceiptItems()) {
                            ReceiptItemHandler.createOrUpdate(receiptItem);
                        }
                    }else {
                        dao.create(backup.getEntities().getReceiptItems());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(connectionSource,StorageComposition.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    // Storage compositions, old and current, are always bulk-inserted locally,
                    // with no isFireStore branch.
                    AppStorage.get().getStorageCompositionDao().create(backup.getEntities().getStorageCompositions());
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(connectionSource,StorageCompositionOld.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    AppStorage.get().getStorageCompositionOldDao().create(backup.getEntities().getStorageCompositionOlds());

                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,StorageGroup.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getStorageGroupDao();
                    if (PrefUtils.isFireStore()){
                        for (StorageGroup storageGroup : backup.getEntities().getStorageGroups()) {
                            StorageGroupsHandler.createOrUpdate(storageGroup);
                        }
                    }else {
                        dao.create(backup.getEntities().getStorageGroups());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,StorageItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getStorageItemDao();
                    if (PrefUtils.isFireStore()){
                        for (StorageItem storageItem : backup.getEntities().getStorageItems()) {
                            StorageItemsHandler.createOrUpdate(storageItem);
                        }
                    }else {
                        dao.create(backup.getEntities().getStorageItems());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,StorageMix.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getStorageMixDao();
                    if (PrefUtils.isFireStore()){
                        for (StorageMix storageMix : backup.getEntities().getStorageMices()) {
                            StorageMixHandler.createOrUpdate(storageMix);
                        }
                    }else {
                        dao.create(backup.getEntities().getStorageMices());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,StorageMixOld.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getStorageMixOldDao();
                    if (PrefUtils.isFireStore()){
                        for (StorageMixOld old : backup.getEntities().getStorageMixOlds()) {
                            // Old mixes go through StorageMixHandler's createOrUpdateOld rather
                            // than a separate handler.
                            StorageMixHandler.createOrUpdateOld(old);
                        }
                    }else {
                        dao.create(backup.getEntities().getStorageMixOlds());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    TableUtils.clearTable(connectionSource,Supplier.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getSupplierDao();
                    if (PrefUtils.isFireStore()){
                        for (Supplier supplier : backup.getEntities().getSuppliers()) {
                            SupplierHandler.createOrUpdate(supplier);
                        }
                    }else {
                        dao.create(backup.getEntities().getSuppliers());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(connectionSource,Unit.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao =AppStorage.get().getUnitDao();
                    if (PrefUtils.isFireStore()){
                        for (Unit unit : backup.getEntities().getUnits()) {
                            UnitHandler.createOrUpdate(unit);
                        }
                    }else {
                        dao.create(backup.getEntities().getUnits());
                    }
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // These customer-related loaders are local static helpers on AppStorage. Each
                    // step counts once after its try block. Here processException is called
                    // without the inner try used elsewhere, so an exception thrown by the listener
                    // ends the thread before it counts.
                    AppStorage.ItemloadFromMigration(backup.getEntities().getmItem(), listener);

                } catch (SQLException e) {
                    listener.processException(e);

                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    AppStorage.ZakaznikloadFromMigration(backup.getEntities().getmZakaznik(), listener);

                } catch (SQLException e) {
                    listener.processException(e);

                }
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    AppStorage.AddressloadFromMigration(backup.getEntities().getmAddresses(), listener);

                } catch (SQLException e) {
                    listener.processException(e);

                }
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    AppStorage.PhoneloadFromMigration(backup.getEntities().getmPhones(), listener);

                } catch (SQLException e) {
                    listener.processException(e);

                }
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    AppStorage.CardloadFromMigration(backup.getEntities().getmCards(), listener);

                } catch (SQLException e) {
                    listener.processException(e);

                }
                listener.increaseCounter();
            }
        }).start();

        // Adds one progress step that does no work. On paths that finish normally, this method
        // itself calls increaseCounter 26 times: the action thread, the 19 clear-and-insert
        // threads, the five customer threads and this one. Any expected total in the listener has
        // to match that count plus whatever the handlers add.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.increaseCounter();
            }
        }).start();

        // These flags are set on the calling thread as soon as the workers have been started, not
        // when they finish. They therefore record that the restore began, not that it completed;
        // completion is visible only through the listener's counter.
        PrefUtils.setCalculatorMigrated(true);
        PrefUtils.setFirstRunDb(false);
        PrefUtils.setBestSellersCrealed(true);
        PrefUtils.setInitBasic(true);
        // The progress dialog is dismissed here, also without waiting for the worker threads.
        InstallStepperActivity.dismissProgress();
        // The cache is cleared while the workers may still be writing, so values read and cached
        // after this point can reflect a partly restored database.
        AppCache.clearCache();
    }
}
