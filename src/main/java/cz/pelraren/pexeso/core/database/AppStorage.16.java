package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.dao.Dao;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageInventoryItemActivity;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AppStorage {

    /**
     * Each handler wraps one ORMLite DAO from AppStorage.get(). When PrefUtils.isFireStore() is
     * on, it mirrors every write to the licence's document under the pokladna collection.
     */
    public static class InventoryItemHandler {

        /**
         * Stamps the current app type, saves locally, then mirrors to
         * pokladna/<licence>/inventory/<idInventura>/item/<id>. idInventura must therefore be set
         * before saving, or the item lands under a different parent. The id is read after the
         * local save.
         */
        public static void createOrUpdate(InventuraItem inventuraItem) {
            try {
                inventuraItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getInventuraItemDao().createOrUpdate(inventuraItem);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey()).collection("inventory")
                            .document("" + inventuraItem.getIdInventura())
                            .collection("item").document("" + inventuraItem.getId())
                            .set(inventuraItem.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Looks up by primary key only, with no appType or deleted filter. It can return rows that
         * the list queries hide. Returns null both when nothing is found and when the query fails.
         */
        public static InventuraItem getById(int id) {
            try {
                return AppStorage.get().getInventuraItemDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Every list query here is limited to the current app type and to rows not flagged
         * deleted. It returns null on a database error and an empty list when nothing matches, so
         * callers must handle both.
         */
        public static List<InventuraItem> getByInventuraId(int idInet) {
            try {
                Dao<InventuraItem, Integer> dao = AppStorage.get().getInventuraItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idInventura", idInet).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Matches on the idItem column.
         */
        public static List<InventuraItem> getByStorageItemId(int id) {
            try {
                Dao<InventuraItem, Integer> dao = AppStorage.get().getInventuraItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idItem", id).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<InventuraItem> getAll() {
            try {
                Dao<InventuraItem, Integer> dao = AppStorage.get().getInventuraItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Recomputes amountOld for every item in mapa from the stock movements recorded between
         * the item's last inventory and the creation of the inventory open in
         * StorageInventoryItemActivity, then saves every entry. All writes run inside one ORMLite
         * batch on the item DAO. Any exception, including a null inventory, is only printed, so a
         * failure can leave some items saved and others not.
         */
        public static void prepareForList(Map<Integer, InventuraItem> mapa) {
            try {
                AppStorage.get().getInventuraItemDao().callBatchTasks(
                        new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {

                                // Adjust the old amount by the stock movements recorded since the last inventory
                                for(Map.Entry<Integer, InventuraItem> entry: mapa.entrySet()) {

                                    InventuraItem inventuraItem = entry.getValue();
                                    // Read on every entry, so every item is measured against the
                                    // same inventory creation time unless that inventory changes
                                    // during the loop.
                                    Inventura inventura = StorageInventoryItemActivity.getInventura();

                                    List<History> historyList = HistoryHandler.getByStorageItem(entry.getKey(), inventuraItem.getLastInventory(), inventura.getCreated());

                                    if (historyList != null) {
                                        for (History h : historyList) {
                                            // A history row is counted under only one kind of
                                            // movement, checked in this order: depreciation,
                                            // composition, receipt. -1 marks a kind that is not
                                            // set. A row with several ids set is applied only as
                                            // the first matching kind.
                                            if (h.getIdDepreciation() != -1) {
                                                List<DepreciationItem> depreciationItems = DepreciationItemHandler.getByReceiptAndStorageId(h.getIdDepreciation(), entry.getKey());
                                                if (depreciationItems != null && !depreciationItems.isEmpty()) {
                                                    // When several depreciation items match the document
                                                    // and storage item, only the last one returned is
                                                    // subtracted. The history row itself supplies no
                                                    // amount for this kind.
                                                    DepreciationItem depreciationItem = depreciationItems.get(depreciationItems.size() - 1);
                                                    inventuraItem.setAmountOld(inventuraItem.getAmountOld().subtract(depreciationItem.getAmount()));
                                                }
                                            } else if (h.getIdComposition() != -1) {
                                                // Composition movements carry their own amount. A
                                                // storno puts the amount back, and otherwise it is
                                                // taken off. For example, amountOld 10 with a 3 and
                                                // a storno 3 ends at 10.
                                                if (h.isStorno()) {
                                                    inventuraItem.setAmountOld(inventuraItem.getAmountOld().add(h.getmAmount()));
                                                } else {
                                                    inventuraItem.setAmountOld(inventuraItem.getAmountOld().subtract(h.getmAmount()));
                                                }
                                            } else if (h.getIdReceipt() != -1) {
                                                List<ReceiptItem> receiptItems = ReceiptItemHandler.getByReceiptAndStorageId(h.getIdReceipt(), entry.getKey());
                                                if (receiptItems != null && !receiptItems.isEmpty()) {
                                                    // As with depreciation, only the last matching
                                                    // receipt item is used. Receipts add to the amount.
                                                    ReceiptItem receiptItem = receiptItems.get(receiptItems.size() - 1);
                                                    inventuraItem.setAmountOld(inventuraItem.getAmountOld().add(receiptItem.getAmount()));
                                                }
                                            }

                                        }

                                        // This puts the same object back under a key that already
                                        // exists, so the key set does not change and the iteration
                                        // above stays valid.
                                        mapa.put(entry.getKey(), inventuraItem);
                                    }

                                }

                                // This also saves entries whose history lookup returned null,
                                // unchanged. Each save syncs to the cloud separately.
                                for (int id: mapa.keySet()) {
                                    InventoryItemHandler.createOrUpdate(mapa.get(id));
                                }


                                return null;
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class InventoryHandler {

        /**
         * Forces deleted = false, so saving an inventory that was soft-deleted brings it back into
         * every filtered query.
         */
        public static void createOrUpdate(Inventura inventura) {
            try {
                inventura.setAppType(PrefUtils.getAppType());
                inventura.setDeleted(false);
                // The cloud write happens only after the local save succeeds. If the local save
                // throws, nothing is sent.
                AppStorage.get().getInventurasDao().createOrUpdate(inventura);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey()).collection("inventory")
                            .document("" + inventura.getId()).set(inventura.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * This is a soft delete. The local row stays with deleted = true, so the filtered queries
         * hide it but getById still returns it. The cloud document is removed, but in Firestore
         * that does not remove its item subcollection.
         */
        public static void delete(Inventura inventura) {
            try {
                inventura.setDeleted(true);
                AppStorage.get().getInventurasDao().update(inventura);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey()).collection("inventory")
                            .document("" + inventura.getId()).delete();
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static Inventura getById(int id) {
            try {
                return AppStorage.get().getInventurasDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Returns the last non-deleted inventory of the logged-in user, in the order the query
         * returns rows, because no ordering is applied. Returns null when there is none or the
         * query fails.
         */
        public static Inventura getLastUnfinnished() {
            try {
                Dao<Inventura, Integer> dao = AppStorage.get().getInventurasDao();
                List<Inventura> list = dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idUser", PrefUtils.getLoggedUserId()).prepare());
                // An empty result and a failed query both end in null.
                if (list != null && !list.isEmpty()) {
                    return list.get(list.size() - 1);
                }
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Inventura> getByIdUser(int idUser) {
            try {
                Dao<Inventura, Integer> dao = AppStorage.get().getInventurasDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idUser", idUser).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Inventura> getAll() {
            try {
                Dao<Inventura, Integer> dao = AppStorage.get().getInventurasDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

    }

    public static class DepreciationItemHandler {

        /**
         * Items are mirrored under their parent document: depreciation/<idDepreciation>/item/<id>.
         * Unlike the parent handlers, saving does not reset the deleted flag.
         */
        public static void createOrUpdate(DepreciationItem depreciationItem) {
            try {
                depreciationItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getDepreciationItemDao().createOrUpdate(depreciationItem);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey()).collection("depreciation")
                            .document("" + depreciationItem.getIdDepreciation())
                            .collection("item").document("" + depreciationItem.getId())
                            .set(depreciationItem.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static DepreciationItem getById(int id) {
            try {
                return AppStorage.get().getDepreciationItemDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Matches on idDepreciation, whatever the method and parameter names say.
         */
        public static List<DepreciationItem> getByReceiptId(int idDepre) {
            try {
                Dao<DepreciationItem, Integer> dao = AppStorage.get().getDepreciationItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idDepreciation", idDepre).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Used by prepareForList to find the lines of one depreciation document for one storage
         * item.
         */
        public static List<DepreciationItem> getByReceiptAndStorageId(int idDepre, int idStorage) {
            try {
                Dao<DepreciationItem, Integer> dao = AppStorage.get().getDepreciationItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idDepreciation", idDepre)
                        .and().eq("idItem", idStorage).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<DepreciationItem> getByItemtId(int itemId) {
            try {
                Dao<DepreciationItem, Integer> dao = AppStorage.get().getDepreciationItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).and().eq("idItem", itemId).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<DepreciationItem> getAll() {
            try {
                Dao<DepreciationItem, Integer> dao = AppStorage.get().getDepreciationItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
    }

    public static class DepreciationHandler {

            /**
             * Forces deleted = false before saving, as InventoryHandler.createOrUpdate does.
             */
            public static void createOrUpdate(Depreciation depreciation) {
                try {
                    depreciation.setAppType(PrefUtils.getAppType());
                    depreciation.setDeleted(false);
                    AppStorage.get().getDepreciation().createOrUpdate(depreciation);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna")
                                .document(PrefUtils.getLicenceKey()).collection("depreciation")
                                .document("" + depreciation.getId()).set(depreciation.getHashFB());
                    }
                } catch (SQLException e) {
                    App.logE(e);
                }
            }

            /**
             * Removes the local row through the DAO, then the cloud document under the same id.
             */
            public static void delete(Depreciation depreciation) {
                try {
                    depreciation.setAppType(PrefUtils.getAppType());
                    depreciation.setDeleted(false);
                    AppStorage.get().getDepreciation().delete(depreciation);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna")
                                .document(PrefUtils.getLicenceKey()).collection("depreciation")
                                .document("" + depreciation.getId()).delete();
                    }
                } catch (SQLException e) {
                    App.logE(e);
                }
            }

            public static Depreciation getById(int id) {
                try {
                    return AppStorage.get().getDepreciation().queryForId(id);
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<Depreciation> getByIdUser(int idUser) {
                try {
                    Dao<Depreciation, Integer> dao = AppStorage.get().getDepreciation();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).and().eq("idUser", idUser).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<Depreciation> getByType(String type) {
                try {
                    Dao<Depreciation, Integer> dao = AppStorage.get().getDepreciation();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).and().eq("type", type).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<Depreciation> getAll() {
                try {
                    Dao<Depreciation, Integer> dao = AppStorage.get().getDepreciation();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }
    }

    public static class ReceiptItemHandler {

            /**
             * Mirrored to receipt/<idReceipt>/item/<id>, so idReceipt must be set before saving.
             */
            public static void createOrUpdate(ReceiptItem item) {
                try {
                    item.setAppType(PrefUtils.getAppType());
                    AppStorage.get().getReceiptItemDao().createOrUpdate(item);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna")
                                .document(PrefUtils.getLicenceKey()).collection("receipt")
                                .document("" + item.getIdReceipt())
                                .collection("item").document("" + item.getId())
                                .set(item.getHashFB());
                    }
                } catch (SQLException e) {
                    App.logE(e);
                }
            }

            public static ReceiptItem getById(int id) {
                try {
                    return AppStorage.get().getReceiptItemDao().queryForId(id);
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<ReceiptItem> getByReceiptId(int receiptId) {
                try {
                    Dao<ReceiptItem, Integer> dao = AppStorage.get().getReceiptItemDao();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).and().eq("idReceipt", receiptId).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<ReceiptItem> getByStorageItemId(int itemId) {
                try {
                    Dao<ReceiptItem, Integer> dao = AppStorage.get().getReceiptItemDao();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).and().eq("idItem", itemId).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            /**
             * Used by prepareForList, which adds only the last element of the result.
             */
            public static List<ReceiptItem> getByReceiptAndStorageId(int receiptId, int itemId) {
                try {
                    Dao<ReceiptItem, Integer> dao = AppStorage.get().getReceiptItemDao();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).and().eq("idReceipt", receiptId)
                            .and().eq("idItem", itemId).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<ReceiptItem> getAll() {
                try {
                    Dao<ReceiptItem, Integer> dao = AppStorage.get().getReceiptItemDao();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

    }

    public static class ReceiptHandler {

            /**
             * Forces deleted = false before saving, so a previously flagged receipt becomes
             * visible again.
             */
            public static void createOrUpdate(Receipt receipt) {
                try {
                    receipt.setAppType(PrefUtils.getAppType());
                    receipt.setDeleted(false);
                    AppStorage.get().getReceiptDao().createOrUpdate(receipt);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna")
                                .document(PrefUtils.getLicenceKey()).collection("receipt")
                                .document("" + receipt.getId()).set(receipt.getHashFB());
                    }
                } catch (SQLException e) {
                    App.logE(e);
                }
            }

            /**
             * Unlike InventoryHandler.delete, this removes the row from the local table and then
             * the cloud document.
             */
            public static void delete(Receipt receipt) {
                try {
                    receipt.setAppType(PrefUtils.getAppType());
                    receipt.setDeleted(true);
                    AppStorage.get().getReceiptDao().delete(receipt);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna")
                                .document(PrefUtils.getLicenceKey()).collection("receipt")
                                .document("" + receipt.getId()).delete();
                    }
                } catch (SQLException e) {
                    App.logE(e);
                }
            }

            public static Receipt getById(int id) {
                try {
                    return AppStorage.get().getReceiptDao().queryForId(id);
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            /**
             * Lists only non-deleted receipts of the current app type for the given supplier.
             */
            public static List<Receipt> getByIdSupplier(int idSupplier) {
                try {
                    Dao<Receipt, Integer> dao = AppStorage.get().getReceiptDao();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).and().eq("idSupplier", idSupplier).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }

            public static List<Receipt> getAll() {
                try {
                    Dao<Receipt, Integer> dao = AppStorage.get().getReceiptDao();
                    return dao.query(dao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType()).and()
                            .eq("deleted", false).prepare());
                } catch (SQLException e) {
                    App.logE(e);
                }
                return null;
            }
    }

}
