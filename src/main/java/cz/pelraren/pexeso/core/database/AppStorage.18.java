package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import java.sql.SQLException;
import java.util.List;

/**
 * Handlers that create, update, query and remove calculator and storage records, and mirror
 * changes to the cloud store when it is enabled.
 */
public class AppStorage {

    /**
     * Static helpers for calculator macros. Reads are scoped to the current app type and skip rows
     * flagged deleted. Failures are logged and show up as null, false or no-op instead of an
     * exception.
     */
    public static class CalculatorMacroHandler {
        /**
         * Saves a macro as a live record of the current app type. It overwrites appType, clears
         * the deleted flag and resets buttonPropertiesId to 0 before saving, so any value the
         * caller set there is discarded.
         */
        public static void createOrUpdate(CalculatorMacro item) {
            try {
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                item.setButtonPropertiesId(0);
                // The local save comes first. If it throws SQLException, the cloud write below is
                // skipped, so the cloud never gets a record the local database rejected.
                AppStorage.get().getCalcularotMacro().createOrUpdate(item);
                if (PrefUtils.isFireStore()) {
                    // The cloud path nests the macro under its group id as it stands at save time.
                    // A macro moved to another group is written under the new group only. The
                    // document id is read after the local save, so it matches the id the save left
                    // on the object. set() replaces the whole cloud document with getHashFB(), and
                    // its asynchronous result is not awaited here.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("calGroup")
                            .document("" + item.getIdGroup()).collection("calItem")
                            .document("" + item.getId())
                            .set(item.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Unlike createOrUpdate, this keeps appType, deleted and buttonPropertiesId as the caller
         * set them. Use it when those fields must survive the save, for example to store a deleted
         * flag.
         */
        public static void Update(CalculatorMacro item) {
            try {
                AppStorage.get().getCalcularotMacro().createOrUpdate(item);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("calGroup")
                            .document("" + item.getIdGroup()).collection("calItem")
                            .document("" + item.getId())
                            .set(item.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Returns null, not an empty list, when the query fails, so callers must check for null.
         */
        public static List<CalculatorMacro> getAll() {
            try {
                Dao<CalculatorMacro, Integer> calcularotMacro = AppStorage.get().getCalcularotMacro();
                QueryBuilder<CalculatorMacro, Integer> queryBuilder = calcularotMacro.queryBuilder();
                Where<CalculatorMacro, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                PreparedQuery<CalculatorMacro> preparedQuery = queryBuilder.prepare();
                return calcularotMacro.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static CalculatorMacro getById(int id) {
            try {
                return AppStorage.get().getCalcularotMacro().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Only active macros of the group. getByGroupAll is the same query without the active
         * filter.
         */
        public static List<CalculatorMacro> getByGroup(int idGroup) {
            try {
                Dao<CalculatorMacro, Integer> calcularotMacro = AppStorage.get().getCalcularotMacro();
                QueryBuilder<CalculatorMacro, Integer> queryBuilder = calcularotMacro.queryBuilder();
                Where<CalculatorMacro, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("idGroup", idGroup);
                where.and();
                where.eq("active", true);
                PreparedQuery<CalculatorMacro> preparedQuery = queryBuilder.prepare();
                return calcularotMacro.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<CalculatorMacro> getByGroupAll(int idGroup) {
            try {
                Dao<CalculatorMacro, Integer> calcularotMacro = AppStorage.get().getCalcularotMacro();
                QueryBuilder<CalculatorMacro, Integer> queryBuilder = calcularotMacro.queryBuilder();
                Where<CalculatorMacro, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("idGroup", idGroup);
                PreparedQuery<CalculatorMacro> preparedQuery = queryBuilder.prepare();
                return calcularotMacro.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Counts only active, non-deleted macros. A failed query returns false, which reports the
         * code as unused.
         */
        public static boolean isEANUsed(String ean) {
            try {
                Dao<CalculatorMacro, Integer> calcularotMacro = AppStorage.get().getCalcularotMacro();
                QueryBuilder<CalculatorMacro, Integer> queryBuilder = calcularotMacro.queryBuilder();
                Where<CalculatorMacro, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("active", true);
                where.and();
                where.eq("ean", ean);
                PreparedQuery<CalculatorMacro> preparedQuery = queryBuilder.prepare();
                return !calcularotMacro.query(preparedQuery).isEmpty();
            } catch (SQLException e) {
                App.logE(e);
                return false;
            }
        }

        /**
         * This has no active filter, unlike isEANUsed. An inactive macro can be returned here even
         * though isEANUsed reports its code as free. When several rows match, the first one the
         * query returns wins.
         */
        public static CalculatorMacro getByEan(String ean) {
            try {
                Dao<CalculatorMacro, Integer> calcularotMacro = AppStorage.get().getCalcularotMacro();
                QueryBuilder<CalculatorMacro, Integer> queryBuilder = calcularotMacro.queryBuilder();
                Where<CalculatorMacro, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("ean", ean);
                PreparedQuery<CalculatorMacro> preparedQuery = queryBuilder.prepare();
                List<CalculatorMacro> items = calcularotMacro.query(preparedQuery);
                if (items != null && !items.isEmpty()) {
                    return items.get(0);
                }
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

    }

    /**
     * Static helpers for calculator groups. They follow the same app-type and deleted-flag rules
     * as CalculatorMacroHandler.
     */
    public static class CalculatorGroupHandler {
        /**
         * Forces the current app type and clears the deleted flag before saving. Update keeps both
         * fields as given.
         */
        public static void createOrUpdate(CalcutalorGroup item) {
            try {
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                AppStorage.get().getCalculatorGroup().createOrUpdate(item);
                if (PrefUtils.isFireStore()) {
                    // Groups are top-level documents under calGroup. Their macros live in the
                    // calItem subcollection of the same document id.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("calGroup")
                            .document("" + item.getId())
                            .set(item.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static void Update(CalcutalorGroup item) {
            try {
                AppStorage.get().getCalculatorGroup().createOrUpdate(item);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("calGroup")
                            .document("" + item.getId())
                            .set(item.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<CalcutalorGroup> getAll() {
            try {
                Dao<CalcutalorGroup, Integer> calculatorGroup = AppStorage.get().getCalculatorGroup();
                QueryBuilder<CalcutalorGroup, Integer> queryBuilder = calculatorGroup.queryBuilder();
                Where<CalcutalorGroup, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                PreparedQuery<CalcutalorGroup> preparedQuery = queryBuilder.prepare();
                return calculatorGroup.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Runs the same query as getAll.
         */
        public static List<CalcutalorGroup> getALL() {
            try {
                Dao<CalcutalorGroup, Integer> calculatorGroup = AppStorage.get().getCalculatorGroup();
                QueryBuilder<CalcutalorGroup, Integer> queryBuilder = calculatorGroup.queryBuilder();
                Where<CalcutalorGroup, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                PreparedQuery<CalcutalorGroup> preparedQuery = queryBuilder.prepare();
                return calculatorGroup.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static CalcutalorGroup getById(int id) {
            try {
                return AppStorage.get().getCalculatorGroup().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

    }

    /**
     * Static helpers for storage items. The sendToFireStore overloads let a caller change the
     * local row without writing it back to the cloud. The one-argument forms always pass true.
     */
    public static class StorageItemsHandler {
        public static void createOrUpdate(StorageItem storageItem) {
            createOrUpdate(storageItem, true);
        }

        /**
         * Forces the current app type and clears the deleted flag before saving. A cloud write
         * happens only when Firestore is enabled and sendToFireStore is true.
         */
        public static void createOrUpdate(StorageItem storageItem, boolean sendToFireStore) {
            try {
                storageItem.setAppType(PrefUtils.getAppType());
                storageItem.setDeleted(false);
                AppStorage.get().getStorageItemDao().createOrUpdate(storageItem);
                if (PrefUtils.isFireStore() && sendToFireStore) {
                    // Items are stored under their storage group id at save time. If the item's
                    // group changes, only the new path is written.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("storagegroup").document("" + storageItem.getIdStorageGroup())
                            .collection("storageitem").document("" + storageItem.getId())
                            .set(storageItem.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static void Update(StorageItem storageItem) {
            Update(storageItem, true);
        }

        /**
         * Saves the item without touching appType or the deleted flag.
         */
        public static void Update(StorageItem storageItem, boolean sendToFireStore) {
            try {
                AppStorage.get().getStorageItemDao().createOrUpdate(storageItem);
                if (PrefUtils.isFireStore() && sendToFireStore) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("storagegroup").document("" + storageItem.getIdStorageGroup())
                            .collection("storageitem").document("" + storageItem.getId())
                            .set(storageItem.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<StorageItem> getAll() {
            try {
                Dao<StorageItem, Integer> storageItemDao = AppStorage.get().getStorageItemDao();
                QueryBuilder<StorageItem, Integer> queryBuilder = storageItemDao.queryBuilder();
                Where<StorageItem, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                PreparedQuery<StorageItem> preparedQuery = queryBuilder.prepare();
                return storageItemDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Ignores app type, so items of every app type are returned, as long as they are not
         * flagged deleted.
         */
        public static List<StorageItem> getAllAllTypes() {
            try {
                Dao<StorageItem, Integer> storageItemDao = AppStorage.get().getStorageItemDao();
                QueryBuilder<StorageItem, Integer> queryBuilder = storageItemDao.queryBuilder();
                Where<StorageItem, Integer> where = queryBuilder.where();
                where.eq("deleted", false);
                PreparedQuery<StorageItem> preparedQuery = queryBuilder.prepare();
                return storageItemDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static StorageItem getById(int id) {
            try {
                return AppStorage.get().getStorageItemDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * This has no active filter. A failed query returns false, which reports the PLU as
         * unused.
         */
        public static boolean isPLUUsed(String plu) {
            try {
                Dao<StorageItem, Integer> storageItemDao = AppStorage.get().getStorageItemDao();
                QueryBuilder<StorageItem, Integer> queryBuilder = storageItemDao.queryBuilder();
                Where<StorageItem, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("plu", plu);
                PreparedQuery<StorageItem> preparedQuery = queryBuilder.prepare();
                return !storageItemDao.query(preparedQuery).isEmpty();
            } catch (SQLException e) {
                App.logE(e);
                return false;
            }
        }

        /**
         * Unlike the macro check, inactive items also count as using the code.
         */
        public static boolean isEANUsed(String ean) {
            try {
                Dao<StorageItem, Integer> storageItemDao = AppStorage.get().getStorageItemDao();
                QueryBuilder<StorageItem, Integer> queryBuilder = storageItemDao.queryBuilder();
                Where<StorageItem, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("ean", ean);
                PreparedQuery<StorageItem> preparedQuery = queryBuilder.prepare();
                return !storageItemDao.query(preparedQuery).isEmpty();
            } catch (SQLException e) {
                App.logE(e);
                return false;
            }
        }

        public static List<StorageItem> getByGroup(int id) {
            try {
                Dao<StorageItem, Integer> storageItemDao = AppStorage.get().getStorageItemDao();
                QueryBuilder<StorageItem, Integer> queryBuilder = storageItemDao.queryBuilder();
                Where<StorageItem, Integer> where = queryBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("idStorageGroup", id);
                PreparedQuery<StorageItem> preparedQuery = queryBuilder.prepare();
                return storageItemDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static void remove(StorageItem storageItem) {
            remove(storageItem, true);
        }

        /**
         * Removes the row outright instead of setting the deleted flag, so the item no longer
         * appears even to queries that ignore that flag. The cloud document is deleted at the same
         * path the save used, which relies on getIdStorageGroup still holding the group the item
         * was saved under.
         */
        public static void remove(StorageItem storageItem, boolean sendToFireStore) {
            try {
                AppStorage.get().getStorageItemDao().delete(storageItem);
                if (PrefUtils.isFireStore() && sendToFireStore) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("storagegroup").document("" + storageItem.getIdStorageGroup())
                            .collection("storageitem").document("" + storageItem.getId())
                            .delete();
                }
            } catch (SQLException e) {
                // Errors here only reach the stack trace, not App.logE as in the other handlers.
                e.printStackTrace();
            }
        }

    }

}
