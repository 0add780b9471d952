package cz.pelraren.pexeso.core.database;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMix;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMixOld;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.database.entity.storage.Unit;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static handlers that wrap the ORMLite DAOs for the storage entities. Writes stamp the current
 * app type, and when Firestore sync is on they mirror the record under the licence key. Reads
 * return only rows of the current app type that are not soft-deleted, except the getById lookups.
 */
public class AppStorage {

    /**
     * Reads and writes movement history records, which link to a composition, depreciation,
     * receipt or inventory through their id columns.
     */
    public static class HistoryHandler {
        public static void createOrUpdate(History item) {
            try {
                // Saving always clears the deleted flag, so re-saving a soft-deleted record makes
                // it visible again to every query that filters on deleted = false.
                item.setAppType(PrefUtils.getAppType()); item.setDeleted(false);
                AppStorage.get().getHistoryDao().createOrUpdate(item);
                // The cloud copy is written only after the local save returns, so the document key
                // uses the id the local save settled on. If the local save throws, nothing is
                // sent. The Firestore set is not awaited and replaces the whole document; its
                // failure never reaches the SQLException catch.
                if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("history").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Looks up by primary key only, without the appType and deleted filters. Soft-deleted
         * records and records of another app type are returned too. Returns null on a database
         * error.
         */
        public static History getById(int id) {
            try {
                return AppStorage.get().getHistoryDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Returns null, not an empty list, if the query fails.
         */
        public static List<History> getAll() {
            try {
                Dao dao = AppStorage.get().getHistoryDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Collects history for one storage item from four sources: composition links,
         * depreciations, receipts and inventories. A failure in one source is logged and the
         * others are still collected. The result is never null, but may be empty.
         */
        public static List<History> getByStorageItem(int storageItemId) {
            List<History> historyList = new ArrayList<>();
            // Composition records are matched on the mix row's own id against idComposition.
            List<StorageMix> historyCompositionList = StorageMixHandler.getByPLIid(storageItemId);

            if (historyCompositionList != null) {
                for (StorageMix composition : historyCompositionList) {
                    try {
                        Dao dao = AppStorage.get().getHistoryDao();
                        historyList.addAll(dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                .and().eq("idComposition", composition.getId()).prepare()));
                    } catch (SQLException e) {
                        App.logE(e);
                    }
                }
            }

            // A depreciation item whose parent depreciation no longer exists is skipped.
            List<DepreciationItem> depreciationItemList = DepreciationItemHandler.getByItemtId(storageItemId);
            if (depreciationItemList != null) {
                for (DepreciationItem depreciationItem : depreciationItemList) {
                    Depreciation depreciation = DepreciationHandler.getById(depreciationItem.getIdDepreciation());
                    if (depreciation != null) {
                        try {
                            Dao dao = AppStorage.get().getHistoryDao();
                            QueryBuilder<History, Integer> history1 = dao.queryBuilder();
                            Where<History, Integer> where = history1.where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                    .and().eq("idDepreciation", depreciation.getId());
                            PreparedQuery<History> prepare = where.prepare();
                            List<History> historyPom = dao.query(prepare);
                            List<History> historyFilter = new ArrayList<>();
                            // keep only the first history record per depreciation
                            Map<Integer, History> mapHistory = new HashMap<>();
                            // Every row here already matches one idDepreciation, so the map key is
                            // the same for all of them. Only the first row in the order the
                            // database returns is kept. For example, three records for
                            // depreciation 7 add one record.
                            for (History historyItem : historyPom) {
                                if (!mapHistory.containsKey(historyItem.getIdDepreciation())) {
                                    mapHistory.put(historyItem.getIdDepreciation(), historyItem);
                                    historyFilter.add(historyItem);
                                }

                            }
                            historyList.addAll(historyFilter);
                        } catch (SQLException e) {
                            App.logE(e);
                        }
                    }
                }
            }

            // Receipt items whose parent receipt cannot be loaded contribute nothing.
            List<ReceiptItem> receiptItemList = ReceiptItemHandler.getByStorageItemId(storageItemId);
            if (receiptItemList != null) {
                for (ReceiptItem receiptItem : receiptItemList) {
                    Receipt receipt = ReceiptHandler.getById(receiptItem.getIdReceipt());
                    if (receipt != null) {
                        try {
                            Dao dao = AppStorage.get().getHistoryDao();
                            QueryBuilder<History, Integer> history1 = dao.queryBuilder();
                            Where<History, Integer> where = history1.where().eq("appType", PrefUtils.getAppType())
                                    .and().eq("deleted", false)
                                    .and()
                                    .eq("idReceipt", receipt.getId());
                            PreparedQuery<History> prepare = where.prepare();
                            List<History> historyPom = dao.query(prepare);
                            List<History> historyFilter = new ArrayList<>();
                            // keep only the first history record per receipt
                            Map<Integer, History> mapHistory = new HashMap<>();
                            // All rows share one idReceipt, so exactly one record per receipt
                            // survives, whichever the query returned first.
                            for (History historyItem : historyPom) {
                                if (!mapHistory.containsKey(historyItem.getIdReceipt())) {
                                    mapHistory.put(historyItem.getIdReceipt(), historyItem);
                                    historyFilter.add(historyItem);
                                }

                            }
                            historyList.addAll(historyFilter);
                        } catch (SQLException e) {
                            App.logE(e);
                        }
                    }
                }
            }

            List<InventuraItem> inventuraItemList = InventoryItemHandler.getByStorageItemId(storageItemId);
            if (inventuraItemList != null) {
                for (InventuraItem inventuraItem : inventuraItemList) {
                    Inventura invent = InventoryHandler.getById(inventuraItem.getIdInventura());
                    if (invent != null) {
                        try {
                            Dao dao = AppStorage.get().getHistoryDao();
                            // Inventory records are not deduplicated: every matching record for
                            // the inventory is added.
                            historyList.addAll(dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                    .and().eq("idInventura", invent.getId()).prepare()));
                        } catch (SQLException e) {
                            App.logE(e);
                        }
                    }
                }
            }
            // newest first
            Collections.sort(historyList, new Comparator<History>() {
                @Override
                public int compare(History p1, History p2) {
                    return p1.getCreated().compareTo(p2.getCreated());
                }
            });
            // The sort is stable and ascending, so reversing keeps records with equal created
            // values grouped but swaps their relative order. Every record must have a non-null
            // created value, or compareTo throws during the sort.
            Collections.reverse(historyList);
            return historyList;
        }

        /**
         * Same sources as the single-argument overload, limited to records whose created value
         * lies between created1 and created2. The SQL BETWEEN includes both ends. The result is
         * sorted newest first.
         */
        public static List<History> getByStorageItem(int storageItemId, Date created1, Date created2) {
            List<History> historyList = new ArrayList<>();
            List<StorageMix> historyCompositionList = StorageMixHandler.getByStorageid(storageItemId);
            if (historyCompositionList != null) {
                for (StorageMix composition : historyCompositionList) {
                    try {
                        Dao dao = AppStorage.get().getHistoryDao();
                        Where where = dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                .and()
                                .between("created", created1, created2).and().eq("idComposition", composition.getIdItem());

                        // A failure while running one query is printed and skipped, so the
                        // remaining sources are still collected and the method returns a partial
                        // list instead of failing.
                        try {
                            historyList.addAll(dao.query(where.prepare()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (SQLException e) {
                        App.logE(e);
                    }
                }
            }

            List<DepreciationItem> depreciationItemList = DepreciationItemHandler.getByItemtId(storageItemId);
            if (depreciationItemList != null) {
                for (DepreciationItem depreciationItem : depreciationItemList) {
                    Depreciation depreciation = DepreciationHandler.getById(depreciationItem.getIdDepreciation());
                    if (depreciation != null) {
                        try {
                            Dao dao = AppStorage.get().getHistoryDao();
                            QueryBuilder<History, Integer> history1 = dao.queryBuilder();
                            Where<History, Integer> where = history1.where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                    .and()
                                    .between("created", created1, created2).and().eq("idDepreciation", depreciation.getId());
                            try {
                                PreparedQuery<History> prepare = where.prepare();
                                List<History> historyPom = dao.query(prepare);
                                List<History> historyFilter = new ArrayList<>();
                                Map<Integer, History> mapHistory = new HashMap<>();
                                for (History historyItem : historyPom) {
                                    if (!mapHistory.containsKey(historyItem.getIdDepreciation())) {
                                        mapHistory.put(historyItem.getIdDepreciation(), historyItem);
                                        historyFilter.add(historyItem);
                                    }

                                }
                                historyList.addAll(historyFilter);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (SQLException e) {
                            App.logE(e);
                        }
                    }
                }
            }

            List<ReceiptItem> receiptItemList = ReceiptItemHandler.getByStorageItemId(storageItemId);
            if (receiptItemList != null) {
                for (ReceiptItem receiptItem : receiptItemList) {
                    Receipt receipt = ReceiptHandler.getById(receiptItem.getIdReceipt());
                    if (receipt != null) {
                        try {
                            Dao dao = AppStorage.get().getHistoryDao();
                            QueryBuilder<History, Integer> history1 = dao.queryBuilder();
                            Where<History, Integer> where = history1.where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                    .and()
                                    .between("created", created1, created2)

                                    .and()
                                    .eq("idReceipt", receipt.getId());
                            try {
                                PreparedQuery<History> prepare = where.prepare();
                                List<History> historyPom = dao.query(prepare);
                                List<History> historyFilter = new ArrayList<>();
                                Map<Integer, History> mapHistory = new HashMap<>();
                                for (History historyItem : historyPom) {
                                    if (!mapHistory.containsKey(historyItem.getIdReceipt())) {
                                        mapHistory.put(historyItem.getIdReceipt(), historyItem);
                                        historyFilter.add(historyItem);
                                    }

                                }
                                historyList.addAll(historyFilter);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (SQLException e) {
                            App.logE(e);
                        }
                    }
                }
            }

            List<InventuraItem> inventuraItemList = InventoryItemHandler.getByStorageItemId(storageItemId);
            if (inventuraItemList != null) {
                for (InventuraItem inventuraItem : inventuraItemList) {
                    Inventura invent = InventoryHandler.getById(inventuraItem.getIdInventura());
                    if (invent != null) {
                        try {
                            Dao dao = AppStorage.get().getHistoryDao();
                            QueryBuilder<History, Integer> history1 = dao.queryBuilder();
                            Where<History, Integer> where = history1.where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false)
                                    .and()
                                    .between("created", created1, created2)

                                    .and()
                                    .eq("idInventura", invent.getId());
                            try {
                                historyList.addAll(dao.query(where.prepare()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (SQLException e) {
                            App.logE(e);
                        }
                    }
                }
            }
            Collections.sort(historyList, new Comparator<History>() {
                @Override
                public int compare(History p1, History p2) {
                    return p1.getCreated().compareTo(p2.getCreated());
                }
            });
            Collections.reverse(historyList);
            return historyList;
        }

        /**
         * Selects records whose inventory, depreciation and receipt links are all -1.
         * idComposition is not filtered. Returns null, not an empty list, if the query fails.
         */
        public static List<History> getAllMove() {
            try {
                Dao dao = AppStorage.get().getHistoryDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idInventura", -1).and()
                        .eq("idDepreciation", -1).and().eq("idReceipt", -1).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Selects records whose inventory, composition and receipt links are all -1.
         * idDepreciation may hold any value. Returns null if the query fails.
         */
        public static List<History> getAllDepr() {
            try {
                Dao dao = AppStorage.get().getHistoryDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idInventura", -1).and()
                        .eq("idComposition", -1).and().eq("idReceipt", -1).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Selects records whose inventory, composition and depreciation links are all -1. Returns
         * null if the query fails.
         */
        public static List<History> getAllReceipt() {
            try {
                Dao dao = AppStorage.get().getHistoryDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idInventura", -1).and()
                        .eq("idComposition", -1).and().eq("idDepreciation", -1).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Selects records whose receipt, composition and depreciation links are all -1. Returns
         * null if the query fails.
         */
        public static List<History> getAllInventura() {
            try {
                Dao dao = AppStorage.get().getHistoryDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idReceipt", -1).and()
                        .eq("idComposition", -1).and().eq("idDepreciation", -1).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

    }

    /**
     * Persists composition rows for storage items, along with their closed snapshots kept as
     * StorageMixOld.
     */
    public static class StorageMixHandler {
        public static void createOrUpdate(StorageMix item) {
            try {
                item.setAppType(PrefUtils.getAppType());item.setDeleted(false);
                AppStorage.get().getStorageMixDao().createOrUpdate(item);
                if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("storageMix").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Unlike createOrUpdate, this leaves the deleted flag as the caller set it, so it can
         * store a soft-deleted mix or keep one deleted. appType is still overwritten.
         */
        public static void createOrUpdate2(StorageMix item) {
            try {
                item.setAppType(PrefUtils.getAppType());
                AppStorage.get().getStorageMixDao().createOrUpdate(item);
                if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("storageMix").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Primary-key lookup without the appType or deleted filters.
         */
        public static StorageMix getById(int id) {
            try {
                return AppStorage.get().getStorageMixDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static StorageMixOld getByIdOld(int id) {
            try {
                return AppStorage.get().getStorageMixOldDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Matches on idItem. getByStorageid below matches on idStorageItem instead. Returns null
         * on a database error.
         */
        public static List<StorageMix> getByPLIid(int id) {
            try {
                Dao dao = AppStorage.get().getStorageMixDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idItem", id).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<StorageMix> getByStorageid(int id) {
            try {
                Dao dao = AppStorage.get().getStorageMixDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idStorageItem", id).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<StorageMixOld> getByPLIidOld(int id) {
            try {
                Dao dao = AppStorage.get().getStorageMixOldDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).and().eq("idItem", id).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * The snapshot copies the mix fields but not its id, so the old row gets its own id when
         * saved. The live mix is saved first, which resets its appType and clears its deleted
         * flag. The snapshot is written second.
         */
        public static void moveToOld(StorageMix composition, Date closed) {
            StorageMixOld old = new StorageMixOld();
            old.setIdItem(composition.getIdItem());
            old.setCurrentName(composition.getCurrentName());
            old.setUnit(composition.getUnit());
            old.setAmount(composition.getAmount());
            old.setCreated(composition.getCreated());
            old.setClosed(closed);
            old.setAppType(PrefUtils.getAppType());
            old.setDeleted(false);
            // If this save throws, the error is only logged and the snapshot below is still
            // written.
            createOrUpdate(composition);
            createOrUpdateOld(old);
        }

        /**
         * Always clears the deleted flag and stamps the current app type before saving, then
         * mirrors the row to the storageMixOld collection.
         */
        public static void createOrUpdateOld(StorageMixOld item) {
            try {
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                AppStorage.get().getStorageMixOldDao().createOrUpdate(item);
                if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("storageMixOld").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<StorageMix> getAll() {
            try {
                Dao dao = AppStorage.get().getStorageMixDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
    }

    /**
     * Same save and query rules as the other handlers: saving clears deleted, and reads are
     * filtered by appType and deleted.
     */
    public static class UnitHandler {
        public static void createOrUpdate(Unit item) {
            try {
                item.setAppType(PrefUtils.getAppType()); item.setDeleted(false);
                AppStorage.get().getUnitDao().createOrUpdate(item);
                if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("unit").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static Unit getById(int id) {
            try {
                return AppStorage.get().getUnitDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Unit> getAll() {
            try {
                Dao dao = AppStorage.get().getUnitDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
    }

    /**
     * Same save and query rules as the other handlers. getAll returns null on a database error.
     */
    public static class SupplierHandler {
        public static void createOrUpdate(Supplier item) {
            try {
                item.setAppType(PrefUtils.getAppType()); item.setDeleted(false);
                AppStorage.get().getSupplierDao().createOrUpdate(item);
                if (PrefUtils.isFireStore())
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("supplier").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static Supplier getById(int id) {
            try {
                return AppStorage.get().getSupplierDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Supplier> getAll() {
            try {
                Dao dao = AppStorage.get().getSupplierDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
    }

    /**
     * Storage groups can skip the cloud mirror through the sync flag. Their collection name is
     * lowercase "storagegroup".
     */
    public static class StorageGroupsHandler {

        public static void createOrUpdate(StorageGroup item) {
            createOrUpdate(item, true);
        }

        /**
         * When sync is false, only the local database is written, so the cloud copy stays as it
         * was.
         */
        public static void createOrUpdate(StorageGroup item, boolean sync) {
            try {
                item.setAppType(PrefUtils.getAppType()); item.setDeleted(false);
                AppStorage.get().getStorageGroupDao().createOrUpdate(item);
                if (PrefUtils.isFireStore() && sync)
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("storagegroup").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * The single-argument form always mirrors the change to Firestore when it is enabled.
         */
        public static void Update(StorageGroup item) {
            Update(item, true);
        }

        /**
         * Unlike createOrUpdate, this does not set appType or clear the deleted flag, so the
         * stored row keeps whatever values the caller left on the item.
         */
        public static void Update(StorageGroup item, boolean sync) {
            try {
                AppStorage.get().getStorageGroupDao().createOrUpdate(item);
                if (PrefUtils.isFireStore() && sync)
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("storagegroup").document("" + item.getId()).set(item.getHashFB());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * The single-argument form also deletes the cloud document when Firestore is enabled.
         */
        public static void remove(StorageGroup item) {
            remove(item, true);
        }

        /**
         * This is a hard delete of the local row and of the cloud document, unlike the soft-delete
         * flag the queries filter on. The cloud delete runs only after the local delete returns
         * without an exception.
         */
        public static void remove(StorageGroup item, boolean sync) {
            try {
                AppStorage.get().getStorageGroupDao().delete(item);
                if (PrefUtils.isFireStore() && sync)
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("storagegroup").document("" + item.getId()).delete();
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<StorageGroup> getAll() {
            try {
                Dao dao = AppStorage.get().getStorageGroupDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            // This handler returns an empty list on failure, while the other getAll methods in
            // this class return null. Callers need to handle both cases.
            return new ArrayList<>();
        }

        public static StorageGroup getById(int id) {
            try {
                return AppStorage.get().getStorageGroupDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

    }
}
