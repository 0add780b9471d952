package cz.pelraren.pexeso.core.database;

import android.database.sqlite.SQLiteDatabase;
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
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import java.sql.SQLException;
import java.util.List;

/**
 * Holds the backup restore, which replaces local tables and preferences with the contents of an
 * ImportFile.
 */
public class AppStorage {

    /**
     * Restores a backup: clears the database tables and starts one background thread
     * per entity type to write the imported rows back.
     */
    public static void loadBackup(final ImportFile backup, final BackupPreferenceFragment listener) throws SQLException,
            NullPointerException {

        // Final because the restore threads below capture it to clear their tables a second time.
        final ConnectionSource connectionSource = get().getConnectionSource();
        // Used only for the upgrade call after the tables are cleared.
        SQLiteDatabase db = get().getWritableDatabase();

        // Preferences are restored first because the rest of the method reads them. The licence
        // key on the next line and the isFireStore() switch inside the restore threads both take
        // the restored values, not the ones in use before the import.
        PrefUtils.loadFromBackup(backup.getPreferences());
        // Deletes the document for this licence key in the "pokladna" collection. Its result is
        // not waited on, so the tables are cleared and the restore threads start without knowing
        // whether the delete succeeded.
        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).delete();

        // Every table is emptied synchronously before any thread starts, and the upgrade step from
        // schema version 180 to 181 runs on the emptied database after the last clear. A
        // SQLException here ends the method before any thread is started. By then the preferences
        // are already replaced and the tables cleared so far stay empty.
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

        get().onUpgrade(db, connectionSource, 180, 181);

        // From here on each entity type is restored on its own thread. The threads run in no fixed
        // order, so no table can count on another being filled first. Listener methods are called
        // from these threads, not from the caller's thread. Exceptions inside a thread never reach
        // the caller of loadBackup: they go to listener.processException, and if that also throws
        // they are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This thread does not call increaseCounter itself; the listener is passed on
                    // to the handler. Stats, Reservation and the two calculator threads catch any
                    // Exception.
                    StatsHandler.loadFromBackup(backup.getEntities().getmStats(), listener);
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
                try {
                    ReservationHandler.loadFromBackup(backup.getEntities().getmReservations(), listener);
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
                // From here through the second ScreenConfigHandler thread, only SQLException is
                // caught. Any other exception, including one from a null entity list, ends the
                // thread without reaching processException.
                try {
                    GroupHandler.loadFromBackup(backup.getEntities().getGroups(), listener);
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
                    PriceListItemHandler.loadFromBackup(backup.getEntities().getPriceListItems(), listener);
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
                    SectionHandler.loadFromBackup(backup.getEntities().getSections(), listener);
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
                    BillHandler.loadFromBackup(backup.getEntities().getBills(), listener);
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
                    BillItemHandler.loadFromBackup(backup.getEntities().getBillItems(), listener);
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
                    UserHandler.loadFromBackup(backup.getEntities().getUsers(), listener);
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
                    VATHandler.loadFromBackup(backup.getEntities().getVATs(), listener);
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
                    WorkShiftHandler.loadFromBackup(backup.getEntities().getWorkShifts(), listener);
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
                    TransactionHandler.loadFromBackup(backup.getEntities().getTransactions(), listener);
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
                    NoteHandler.loadFromBackup(backup.getEntities().getNotes(), listener);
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
                    // Both ScreenConfigHandler calls receive the whole backup rather than one
                    // entity list. They run concurrently with each other and with the Action
                    // restore below.
                    ScreenConfigHandler.loadFromBackup(backup, listener);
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
                    ScreenConfigHandler.loadFromBackup2(backup, listener);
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
                    // All actions are inserted with one bulk call. Any exception, including one
                    // from a null list, switches to the fallback below.
                    List<Action> actionsToLoad = backup.getEntities().getmActions();
                    get().getButtonActionDao().create(actionsToLoad);
                } catch (Exception e) {
                    try {
                        // The fallback writes the action attached to each button of each screen
                        // config, one at a time. createOrUpdate updates a row whose id already
                        // exists instead of inserting it again, so actions left by a partly failed
                        // bulk insert are overwritten, not duplicated.
                        for (PexesoScreenConfig config : backup.getEntities().getPexesoScreenConfigs()) {
                            for (PexesoButtonProperties button : config.getPropertiesNonPersistent()) {
                                get().getButtonActionDao().createOrUpdate(button.getAction());
                            }
                        }
                    } catch (Exception e1) {
                        // If the fallback fails too, its own exception is only logged. The
                        // exception reported to the listener is the original one from the bulk
                        // insert.
                        App.logE(e1);
                        try {
                            listener.processException(e);
                        } catch (Exception e2) {
                            App.logE(e2);
                        }
                    }
                }
                // Runs once whether the bulk insert succeeded, the fallback succeeded, or both
                // failed.
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CalculatorHandler.loadFromBackupBill(backup.getEntities().getCalBill(), listener);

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
                try {
                    CalculatorHandler.loadFromBackupBillItems(backup.getEntities().getCalBillItems(), listener);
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
                try {
                    // This table was already cleared before the threads started; the clear is
                    // repeated here. A failure of this clear is only logged, and the insert below
                    // still runs against whatever rows remain.
                    TableUtils.clearTable(connectionSource, Depreciation.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {

                    Dao dao = get().getDepreciation();

                    // The write path follows the restored preference. In Firestore mode each row
                    // goes through its handler one at a time, so an exception stops the loop and
                    // keeps the rows written before it. Otherwise the whole list is inserted with
                    // one bulk create.
                    if (PrefUtils.isFireStore()) {
                        for (Depreciation group : backup.getEntities().getDepreciations()) {
                            DepreciationHandler.createOrUpdate(group);
                        }
                    } else {
                        dao.create(backup.getEntities().getDepreciations());
                    }

                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception e1) {
                        App.logE(e1);
                    }
                }
                // Called once per thread after success or failure, so every thread of this kind
                // adds exactly one count even when its restore failed.
                listener.increaseCounter();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(connectionSource, DepreciationItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getDepreciationItemDao();
                    if (PrefUtils.isFireStore()) {
                        for (DepreciationItem group : backup.getEntities().getDepreciationItems()) {
                            DepreciationItemHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, BillOld.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                // BillOld rows are always inserted with one bulk create, whatever isFireStore()
                // returns.
                try {
                    get().getBillOld().create(backup.getEntities().getmBillsOld());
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
                    TableUtils.clearTable(connectionSource, BillItemOlD.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getBillItemOldDao();
                    if (PrefUtils.isFireStore()) {
                        for (BillItemOlD group : backup.getEntities().getmBillItemsOld()) {
                            BillItemOldHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, History.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getHistoryDao();
                    if (PrefUtils.isFireStore()) {
                        for (History group : backup.getEntities().getHistories()) {
                            HistoryHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, CalcutalorGroup.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getCalculatorGroup();

                    if (PrefUtils.isFireStore()) {
                        for (CalcutalorGroup group : backup.getEntities().getmCalGroup()) {
                            CalculatorGroupHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, CalculatorMacro.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getCalcularotMacro();
                    if (PrefUtils.isFireStore()) {
                        for (CalculatorMacro group : backup.getEntities().getmCalMacro()) {
                            CalculatorMacroHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, Inventura.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getInventurasDao();

                    if (PrefUtils.isFireStore()) {
                        for (Inventura group : backup.getEntities().getInventuras()) {
                            InventoryHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, InventuraItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getInventuraItemDao();
                    if (PrefUtils.isFireStore()) {
                        for (InventuraItem group : backup.getEntities().getInventuraItems()) {
                            InventoryItemHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, Receipt.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getReceiptDao();

                    if (PrefUtils.isFireStore()) {
                        for (Receipt group : backup.getEntities().getReceipts()) {
                            ReceiptHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, ReceiptItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getReceiptItemDao();

                    if (PrefUtils.isFireStore()) {
                        for (ReceiptItem group : backup.getEntities().getReceiptItems()) {
                            ReceiptItemHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, StorageComposition.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                // There is no Firestore branch for this table; the rows are always bulk-created
                // locally. The StorageCompositionOld thread below does the same.
                try {
                    get().getStorageCompositionDao().create(backup.getEntities().getStorageCompositions());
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
                    TableUtils.clearTable(connectionSource, StorageCompositionOld.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    get().getStorageCompositionOldDao().create(backup.getEntities().getStorageCompositionOlds());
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
                    TableUtils.clearTable(connectionSource, StorageGroup.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getStorageGroupDao();
                    if (PrefUtils.isFireStore()) {
                        for (StorageGroup group : backup.getEntities().getStorageGroups()) {
                            StorageGroupsHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, StorageItem.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getStorageItemDao();
                    if (PrefUtils.isFireStore()) {
                        for (StorageItem group : backup.getEntities().getStorageItems()) {
                            StorageItemsHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, StorageMix.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getStorageMixDao();
                    if (PrefUtils.isFireStore()) {
                        for (StorageMix group : backup.getEntities().getStorageMices()) {
                            StorageMixHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, StorageMixOld.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getStorageMixOldDao();
                    if (PrefUtils.isFireStore()) {
                        for (StorageMixOld group : backup.getEntities().getStorageMixOlds()) {
                            // StorageMixOld rows go through StorageMixHandler.createOrUpdateOld
                            // rather than a handler of their own.
                            StorageMixHandler.createOrUpdateOld(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, Supplier.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getSupplierDao();

                    if (PrefUtils.isFireStore()) {
                        for (Supplier group : backup.getEntities().getSuppliers()) {
                            SupplierHandler.createOrUpdate(group);
                        }
                    } else {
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
                    TableUtils.clearTable(connectionSource, Unit.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
                try {
                    Dao dao = get().getUnitDao();

                    if (PrefUtils.isFireStore()) {
                        for (Unit group : backup.getEntities().getUnits()) {
                            UnitHandler.createOrUpdate(group);
                        }
                    } else {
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
                    // processException is not wrapped in its own try here. If it throws, the
                    // increaseCounter call after it is skipped and the thread ends. Only
                    // SQLException is caught, here and in the next four customer threads.
                    ItemloadFromBackup(backup.getEntities().getmItem(), listener);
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
                    ZakaznikloadFromBackup(backup.getEntities().getmZakaznik(), listener);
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
                    AddressloadFromBackup(backup.getEntities().getmAddresses(), listener);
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
                    PhoneloadFromBackup(backup.getEntities().getmPhones(), listener);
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
                    CardloadFromBackup(backup.getEntities().getmCards(), listener);
                } catch (SQLException e) {
                    listener.processException(e);
                }
                listener.increaseCounter();
            }
        }).start();

        // Adds one count to the listener without restoring any data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.increaseCounter();
            }
        }).start();

        // The restore threads above are only started, never joined. The cache is cleared while
        // they may still be writing, and loadBackup returns here before any restored row is
        // certain to exist. Anything that refills the cache before the threads finish can see
        // partly restored tables.
        AppCache.clearCache();

    }

}
