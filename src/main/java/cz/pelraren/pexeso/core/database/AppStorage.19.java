package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppStorage {

    /**
     * Static access to Stats rows. Writes are mirrored to Firestore when PrefUtils.isFireStore()
     * is on. Reads return null on SQL failure.
     */
    public static class StatsHandler {

        /**
         * Imports migrated stats and then reports progress to the fragment. The fragment must not
         * be null, even when list is null.
         */
        public static void loadFromMigration(List<Stats> list, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<Stats, Integer> dao = get().getStatsDao();
            if (list != null) {
                if (PrefUtils.isFireStore()) {
                    for (Stats item: list) {
                        // In Firestore mode each stat goes through createStat, so it is inserted
                        // locally and also pushed to Firestore. createStat swallows SQLException
                        // and returns null, so one failing item does not stop the rest.
                        createStat(item);
                    }
                } else {
                    // Without Firestore the whole list is inserted locally in one call. An
                    // SQLException here propagates to the caller and skips increaseCounter below.
                    dao.create(list);
                }
            }
            // The counter is increased even when list is null. It is only skipped when an
            // exception escapes.
            licenceKeyFragment.increaseCounter();
        }

        /**
         * Same flow as loadFromMigration, but the progress counter belongs to the backup screen.
         */
        public static void loadFromBackup(List<Stats> list, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Stats, Integer> dao = get().getStatsDao();
            if (list != null) {
                if (PrefUtils.isFireStore()) {
                    for (Stats item: list) {
                        createStat(item);
                    }
                } else {
                    dao.create(list);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

        public static Stats createStat(Stats stat) {
            try {
                Dao<Stats, Integer> dao = get().getStatsDao();
                // The local insert runs first, and getId() is read afterwards, so any id the
                // insert assigns becomes the Firestore document name. If the insert throws,
                // nothing is sent to Firestore and null is returned.
                dao.create(stat);

                if (PrefUtils.isFireStore()) {
                    // The document path is pokladna/<licence key>/stats/<id>. The set() result is
                    // not awaited or checked, so a failed remote write still returns the stat.
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("stats")
                            .document(stat.getId() + "").set(stat.getHashFB());
                }

                return stat;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        /**
         * Returns null both when no row has this id and when the query fails.
         */
        public static Stats getStatById(int id) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                return userDao.queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Returns stats of every app type, because no appType filter is applied. null means the
         * query failed.
         */
        public static List<Stats> getALL() {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                return userDao.queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        /**
         * Deletes only the local row. No Firestore call is made here.
         */
        public static void delete(Stats stat) {
            try {
                Dao<Stats, Integer> dao = get().getStatsDao();
                dao.delete(stat);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static Stats createOrUdateStat(Stats stats) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                // createOrUpdate keeps the same id, so the Firestore set below overwrites the
                // existing document for that stat instead of adding a new one.
                userDao.createOrUpdate(stats);

                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("stats")
                            .document(stats.getId() + "").set(stats.getHashFB());
                }

                return stats;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        public static List<Stats> getStatByWorkShift(int workshiftId) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                // Every stat query is limited to the current app type, so rows written under
                // another type are invisible here.
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShift(int workshiftId, User user) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("isUser", user.getId());
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        /**
         * between is inclusive on both ends, so stats stamped exactly at dateStart or dateEnd are
         * returned.
         */
        public static List<Stats> getStatByWorkShift(Date dateStart, Date dateEnd) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().between("time", dateStart, dateEnd);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftCancelless(Date dateStart, Date dateEnd) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                // SQL "<>" is never true against NULL, so rows whose payment is null are excluded
                // along with "storno" rows.
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().between("time", dateStart, dateEnd).
                        and().ne("payment", "storno");
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Matches on idUser, so user must not be null. Its id selects the rows.
         */
        public static List<Stats> getStatByWorkShift(Date dateStart, Date dateEnd, User user) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().between("time", dateStart, dateEnd).
                        and().eq("idUser", user.getId());
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftCancelless(Date dateStart, Date dateEnd, User user) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().between("time", dateStart, dateEnd).
                        and().eq("idUser", user.getId()).
                        and().ne("payment", "storno");
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShift(int workshiftId, int userId) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("idUser", userId).
                        and().eq("workShiftId", workshiftId);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftAndOtherCurrency(int workshiftId) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("secondCurrency", true);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Inclusive date range, limited to second-currency stats.
         */
        public static List<Stats> getStatByWorkShiftAndOtherCurrency(Date dateOne, Date dateTwo) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("secondCurrency", true).
                        and().between("time", dateOne, dateTwo);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftAndOtherCurrency(Date dateOne, Date dateTwo, User user) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("secondCurrency", true).
                        and().between("time", dateOne, dateTwo).
                        and().eq("idUser", user.getId());
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                // This overload returns null on SQLException without logging it.
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftAndOtherCurrency(int workshiftId, int userId) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("idUser", userId).
                        and().eq("workShiftId", workshiftId).
                        and().eq("secondCurrency", true);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * The range is applied in memory after the whole shift is loaded, not in the query.
         */
        public static List<Stats> getStatByWorkShiftBeetweenDate(int workshiftId, Date dateStart, Date dateEnd) {
            try {
                List<Stats> stats = new ArrayList<Stats>();
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                List<Stats> arr = userDao.query(preparedQuery);

                for (Stats stat : arr) {
                    Date time = stat.getTime();
                    // Both ends are exclusive here, unlike the SQL between used elsewhere, which
                    // includes them. A stat stamped exactly at dateStart or dateEnd is dropped.
                    // Every stat in the shift needs a non-null time, because a
                    // NullPointerException is not caught by the SQLException handler.
                    if (time.after(dateStart) && time.before(dateEnd)) {
                        stats.add(stat);
                    }
                }
                return stats;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftAndPayment(int workshiftId, boolean payment) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                // The boolean is matched against secondCurrency, not the payment column. true
                // selects second-currency stats of the shift.
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("secondCurrency", payment);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * The boolean again selects on secondCurrency, here also narrowed to one user.
         */
        public static List<Stats> getStatByUserWorkShiftAndPayment(int workshiftId, int userId, boolean payment) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("idUser", userId).
                        and().eq("secondCurrency", payment);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * The String is matched exactly against the payment column, for example "storno".
         */
        public static List<Stats> getStatByWorkShiftAndPayment(int workshiftId, String payment) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("payment", payment);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Inclusive date range filtered by exact payment value.
         */
        public static List<Stats> getStatByWorkShiftAndPayment(String payment, Date dateStart, Date dateEnd) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("payment", payment).
                        and().between("time", dateStart, dateEnd);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByWorkShiftAndPayment(String payment, Date dateStart, Date dateEnd, User user) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("payment", payment).
                        and().between("time", dateStart, dateEnd).
                        and().eq("idUser", user.getId());
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Returns the same rows as getStatByWorkShift(int, int). Only the order of the conditions
         * differs.
         */
        public static List<Stats> getStatByUserWorkShift2(int workshiftId, int userId) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("idUser", userId);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByUserWorkShiftAndPayment(int workshiftId, int userId, String payment) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("workShiftId", workshiftId).
                        and().eq("idUser", userId).
                        and().eq("payment", payment);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatByUser(int userId) {
            try {
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("idUser", userId);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Date filtering happens in memory after all of the user's stats are loaded.
         */
        public static List<Stats> getStatByUserBeetweenDate(int userId,Date dateZacatku,Date dateKonce){
            try {
                List<Stats> stats = new ArrayList<Stats>();
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().eq("appType", PrefUtils.getAppType().toString()).
                        and().eq("idUser", userId);

                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                List<Stats> arr = userDao.query(preparedQuery);

                for (Stats stat : arr) {
                    Date time = stat.getTime();
                    // Same exclusive bounds as the shift variant. With dateZacatku 10:00 and
                    // dateKonce 12:00, stats at 10:00 and 12:00 are skipped, and one at 10:01 is
                    // kept. Only this user's rows of the current app type are loaded before
                    // filtering.
                    if (time.after(dateZacatku) && time.before(dateKonce)) {
                        stats.add(stat);
                    }
                }
                return stats;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Stats> getStatsUntil(Date dateEnd) {
            try {
                // Date(0) is the epoch, so this returns every stat up to dateEnd. This query has
                // no appType filter, so rows of all app types are included. Any Exception, not
                // only SQLException, is logged and turned into null.
                Date dateStart = new Date(0);
                Dao<Stats, Integer> userDao = get().getStatsDao();
                QueryBuilder<Stats, Integer> queryBuilder = userDao.queryBuilder();
                queryBuilder.where().
                        between("time", dateStart, dateEnd);
                PreparedQuery<Stats> preparedQuery = queryBuilder.prepare();
                return userDao.query(preparedQuery);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }
    }

    /**
     * Static access to BillPrinted rows. Orders and bills share one table and are told apart by
     * the "order" column.
     */
    public static class BillPrintedHandler {
        /**
         * createOrUpdate lets a bill be saved again under the same id. The Firestore copy goes to
         * pokladna/<licence key>/printedbill/<id>. An SQLException is ignored, so the caller
         * cannot tell the save failed, and in that case Firestore is not written.
         */
        public static void add(BillPrinted bill) {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                dao.createOrUpdate(bill);

                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("printedbill")
                            .document(bill.getId() + "").set(bill.getHashFB());
                }

            } catch (SQLException ignored) {
            }
        }

        /*** GET LIST OF ALL ORDERS***/
        public static List<BillPrinted> getAllOrder() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                // The "order" column marks orders as true. getAllBills reads the false rows.
                queryBuilder.where().eq("order", true);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                return dao.query(preparedQuery);

            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        /*** GET LIST OF ALL BILLS***/
        public static List<BillPrinted> getAllBills() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("order", false);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                return dao.query(preparedQuery);

            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static BillPrinted getLastBill() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                // No orderBy is set, so "last" is whichever row the database returns last for
                // order = false. An empty table gives null, the same value as an SQL failure.
                queryBuilder.where().eq("order", false);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                List<BillPrinted> queryForAll = dao.query(preparedQuery);

                BillPrinted last = null;
                if (queryForAll != null && !queryForAll.isEmpty()) {
                    last = queryForAll.get(queryForAll.size() - 1);
                }

                return last;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Returns every printed row, orders and bills alike.
         */
        public static List<BillPrinted> getAllPrinters() {
            try {
                Dao<BillPrinted, Integer> userDao = get().getBillPrintedDao();
                return userDao.queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        /**
         * Same query and same newest-first slicing as getAllBillsLastTen.
         */
        public static List<BillPrinted> getAllBillsLastTenCalculator() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("order", false);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                List<BillPrinted> queryAll = dao.query(preparedQuery);
                List<BillPrinted> list = new ArrayList<>();

                // x < size keeps y = size - 1 - x at zero or more, so the y check never fails. For
                // 13 bills, y runs 12 down to 3, which gives the last ten newest-first. For an
                // empty result the list stays empty.
                for (int x = 0; x < queryAll.size() && x < 10; x++) {
                    int y = queryAll.size() - 1 - x;
                    if (y >= 0) {
                        list.add(queryAll.get(y));
                    }
                }
                return list;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static List<BillPrinted> getAllBillsLastTen() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("order", false);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                List<BillPrinted> queryAll = dao.query(preparedQuery);
                List<BillPrinted> list = new ArrayList<>();

                for (int x = 0; x < queryAll.size() && x < 10; x++) {
                    int y = queryAll.size() - 1 - x;
                    if (y >= 0) {
                        list.add(queryAll.get(y));
                    }
                }
                return list;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }


        /**
         * Prunes printed bills and orders separately, so up to ten of each remain.
         */
        public static void deleteTicketsExceptLast10() {
            // Bills are pruned before orders. deleteBillsExceptLast10 swallows every Exception and
            // Error, so the order step always runs. Only the local table is pruned; nothing is
            // removed from Firestore here.
            deleteBillsExceptLast10();
            deleteOrdersExceptLast10();
        }

        /**
         * Keeps the ten rows the database returns last for order = true and deletes the rest
         * locally.
         */
        private static void deleteOrdersExceptLast10() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("order", true);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                List<BillPrinted> queryAll = dao.query(preparedQuery);
                List<BillPrinted> listLast10 = new ArrayList<>();

                for (int x = 0; x < queryAll.size() && x < 10; x++) {
                    int y = queryAll.size() - 1 - x;
                    if (y >= 0) {
                        listLast10.add(queryAll.get(y));
                    }
                }
                // removeAll works on the same instances that were copied into listLast10, so
                // exactly the up to ten newest rows survive. For 25 orders, the 15 at indexes 0 to
                // 14 are deleted.
                queryAll.removeAll(listLast10);
                get().getBillPrintedDao().delete(queryAll);

            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Keeps the ten rows the database returns last for order = false and deletes the rest
         * locally.
         */
        private static void deleteBillsExceptLast10() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("order", false);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                List<BillPrinted> queryAll = dao.query(preparedQuery);
                List<BillPrinted> listLast10 = new ArrayList<>();
                for (int x = 0; x < queryAll.size() && x < 10; x++) {
                    int y = queryAll.size() - 1 - x;
                    if (y >= 0) {
                        listLast10.add(queryAll.get(y));
                    }
                }
                // Same pruning for bills (order = false). Failures are dropped without logging.
                queryAll.removeAll(listLast10);
                get().getBillPrintedDao().delete(queryAll);

            } catch (Exception | Error ignored) {

            }
        }

        /**
         * Newest-first up to ten orders. Any Exception or Error is returned as null without
         * logging.
         */
        public static List<BillPrinted> getAllOrdersLastTen() {
            try {
                Dao<BillPrinted, Integer> dao = get().getBillPrintedDao();
                QueryBuilder<BillPrinted, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("order", true);
                PreparedQuery<BillPrinted> preparedQuery = queryBuilder.prepare();
                List<BillPrinted> queryAll = dao.query(preparedQuery);
                List<BillPrinted> list = new ArrayList<>();
                for (int x = 0; x < queryAll.size() && x < 10; x++) {
                    int y = queryAll.size() - 1 - x;
                    if (y >= 0) {
                        list.add(queryAll.get(y));
                    }
                }
                return list;

            } catch (Exception | Error e) {
                return null;
            }
        }

        /**
         * This reads every row regardless of the order flag, so orders and bills are mixed in the
         * last ten.
         */
        public static List<BillPrinted> getLastTen() {
            try {
                Dao<BillPrinted, Integer> workShiftDao = get().getBillPrintedDao();
                // Without an orderBy, "last" means the end of the order the database returns.
                List<BillPrinted> all = workShiftDao.queryForAll();
                List<BillPrinted> list = new ArrayList<>();
                for (int x = 0; x < all.size() && x < 10; x++) {
                    int y = all.size() - 1 - x;
                    if (y >= 0) {
                        list.add(all.get(y));
                    }
                }

                return list;
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }
    }

}
