package cz.pelraren.pexeso.core.database;
import android.widget.Toast;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.EET.EETBackup;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.PostOrderJacEntity;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.Terminals.PaymentsIngenico;
import cz.pelraren.pexeso.core.database.entity.Terminals.mPOS;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class for manager database
 */
public class AppStorage {

    /*******************************************************
     * JAC modul - vieofunkcia
     **************************************************** */
    public static class JACHandler {

        /*******************************************************
         * post order spojenia jac
         **************************************************** */
        public static void createOrUpdae(PostOrderJacEntity createJacConnectionEntity) {
            try {
                Dao<PostOrderJacEntity, Integer> JacConnectionDao = AppStorage.get().getJacConnectionDao();
                JacConnectionDao.createOrUpdate(createJacConnectionEntity);
            } catch (Exception e) {
                // Failures are only shown as a short toast and not rethrown, so the caller cannot
                // tell the save failed.
                Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        /*******************************************************
         * nove JAC objednavky pripravene na prejedenie
         **************************************************** */
        public static void createOrUpdae(GeneralJACEntity jacEntity) {
            try {
                Dao<GeneralJACEntity, Integer> jacDao = AppStorage.get().getJacDao();

                // Only id, idCounter, detail and type are copied into a new entity. Handled is
                // reset to false and date to now, so saving an order again by the same id marks it
                // unhandled once more and moves it into the recent window.
                GeneralJACEntity gen = new GeneralJACEntity();
                gen.setId(jacEntity.getId());
                gen.setIdCounter(jacEntity.getIdCounter());
                gen.setDetail(jacEntity.getDetail());
                gen.setType(jacEntity.getType());
                gen.setHandled(false);
                gen.setDate(new Date());
                jacDao.createOrUpdate(gen);
            } catch (Exception e) {
                Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        public static List<GeneralJACEntity> getAll() {
            List<GeneralJACEntity> jacEntityList = new ArrayList<>();

            Date today = new Date();
            // 86400000 ms is 24 hours. between() includes both ends, so the window is the last 24
            // hours up to now. Rows of type "unauthorization" or "payProgress" are always left
            // out.
            Date lastDay = new Date(today.getTime() - 86400000);

            try {
                Dao<GeneralJACEntity, Integer> jacDao = AppStorage.get().getJacDao();

                jacEntityList = jacDao.query(jacDao.queryBuilder()
                        .where()
                        .between("date", lastDay, today)
                        .and()
                        .ne("type", "unauthorization")
                        .and()
                        .ne("type", "payProgress")
                        .prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return jacEntityList;
        }

        /*******************************************************
         * post spojenia stat pre jac na odosielanie
         **************************************************** */
        public static List<PostOrderJacEntity> getAllUnSended() {
            try {
                // Every stored connection row is returned. An error gives an empty list, not null.
                Dao<PostOrderJacEntity, Integer> jacDao = AppStorage.get().getJacConnectionDao();
                return jacDao.queryForAll();
            } catch (SQLException e) {
                return new ArrayList<>();
            }
        }

        public static void deletedCon(PostOrderJacEntity con) {
            try {
                Dao<PostOrderJacEntity, Integer> jacDao = AppStorage.get().getJacConnectionDao();
                // Errors are ignored, so a failed delete leaves the row in place without any sign
                // to the caller.
                jacDao.delete(con);
            } catch (SQLException ignored) {
            }
        }

        public static void deletedCon(int idCon) {
            try {
                Dao<PostOrderJacEntity, Integer> jacDao = AppStorage.get().getJacConnectionDao();
                jacDao.deleteById(idCon);
            } catch (SQLException ignored) {
            }
        }

        public static PostOrderJacEntity getItem(int idCon) {
            try {
                Dao<PostOrderJacEntity, Integer> jacDao = AppStorage.get().getJacConnectionDao();
                // Returns null both when the id is absent and on error.
                return jacDao.queryForId(idCon);
            } catch (SQLException e) {
                return null;
            }
        }

        /******************************************************
         * Overuje ci dana objednavka bola uz prijata alebo nie
         ***************************************************** */
        public static boolean isAlreadyHandle(int jacOrder) {
            try {
                // Any stored row with this id counts as already handled, whatever its handled flag
                // says. A failed lookup reports false.
                List<GeneralJACEntity> generalJACEntities = AppStorage.get().getJacDao().queryForEq("id", jacOrder);
                if (generalJACEntities != null && !generalJACEntities.isEmpty()) {
                    return true;
                }
            } catch (Exception ignored) {}
            return false;
        }

        /*******************************************************
         * Jedna polozka prijmu
         **************************************************** */
        public static GeneralJACEntity getMeOneHandle() {
            try {
                Dao<GeneralJACEntity, Integer> jacDao = AppStorage.get().getJacDao();
                // Returns some unhandled row, with no defined order. Returns null when none is
                // left or on error.
                return jacDao.queryForFirst(jacDao.queryBuilder().where().eq("handled", false).prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /*******************************************************
         * Handled poloziek na prejedenie
         **************************************************** */
        public static void handled(GeneralJACEntity jacEntity) {
            // The flag is set on the caller's object before the update, so it stays true in memory
            // even if the update fails.
            jacEntity.setHandled(true);

            try {
                Dao<GeneralJACEntity, Integer> jacDao = AppStorage.get().getJacDao();
                jacDao.update(jacEntity);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public static void deleteGUID() {
            try {
                Dao dao = AppStorage.get().getBillDao();
                // Removes every bill row whose GUID is not "-1". Rows with "-1" stay.
                List tobeDeleted = dao.query(dao.queryBuilder().where().ne("GUID", "-1").prepare());
                dao.delete(tobeDeleted);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    public static class PaidDictionary {

        public static void createOrUpdate(OtherCurrencyHistory od) {
            try {
                od.setAppType(PrefUtils.getAppType());
                od.setDeleted(false);
                od.setTime(new Date());
                // The local save comes first. An SQLException there skips the Firestore write.
                AppStorage.get().getOtherCurrencyHistory().createOrUpdate(od);

                if (PrefUtils.isFireStore()) {
                    // The Firestore copy is written after the local save and keyed by the local
                    // id, under pokladna/<licence key>/penezniDenik. The write is not awaited, so
                    // its failure is not caught here.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("penezniDenik").document(od.getId() + "").set(od.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<OtherCurrencyHistory> getAll() {
            try {
                // Returns null on error, so callers must check before iterating.
                return AppStorage.get().getOtherCurrencyHistory().queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static OtherCurrencyHistory getById(int id) {
            try {
                return AppStorage.get().getOtherCurrencyHistory().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static void deleteAll() {
            try {
                // Hard delete of all rows. Firestore copies are not touched.
                AppStorage.get().getOtherCurrencyHistory().delete(AppStorage.get().getOtherCurrencyHistory().queryForAll());
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static void delete(OtherCurrencyHistory od) {
            // The local row is only flagged as deleted and kept, but the Firestore document is
            // removed outright.
            od.setDeleted(true);
            try {
                AppStorage.get().getOtherCurrencyHistory().update(od);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("penezniDenik").document(od.getId() + "").delete();
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static void deleteTwoMounthOlder() {
            long ms = new Date().getTime();
            // 60 × 86,400,000 ms = 5,184,000,000 ms, so the cutoff is 60 days before now.
            long twenty_days = 60L * 86400000L;
            long twenty_days_ago = ms - twenty_days;
            Date date = new Date(twenty_days_ago);

            try {
                Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                Where<OtherCurrencyHistory, Integer> statement;
                // Everything from the epoch up to the cutoff, both ends included. A failure here
                // is swallowed and nothing is deleted.
                statement = dao.queryBuilder().where().between("time", new Date(0), date);


                List<OtherCurrencyHistory> list = dao.query(statement.prepare());
                AppStorage.get().getOtherCurrencyHistory().delete(list);
            } catch (Exception ex) {
            }
        }

        public static List<OtherCurrencyHistory> getByDate(Date from, Date to) {
            try {

                Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                Where<OtherCurrencyHistory, Integer> statement;
                // Both ends are included. Returns null on error.
                statement = dao.queryBuilder().where().between("time", from, to);
                return dao.query(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static List<OtherCurrencyHistory> getByUser(int userId) {
            try {

                Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                Where<OtherCurrencyHistory, Integer> statement;
                // Returns null on error rather than an empty list.
                statement = dao.queryBuilder().where().eq("user", userId);
                return dao.query(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static List<OtherCurrencyHistory> getShift(int shiftId) {
            try {

                Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                Where<OtherCurrencyHistory, Integer> statement;
                statement = dao.queryBuilder().where().eq("shift", shiftId);
                return dao.query(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static List<OtherCurrencyHistory> getBy(int shiftId, int userId, Date from, Date to) {
            // Checks run in this order. -1 for shiftId or userId, and null for from, mean that
            // filter is not applied. Shift together with user wins over user with a time range.
            if (shiftId != -1 && userId != -1 && from != null) {
                try {

                    Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                    Where<OtherCurrencyHistory, Integer> statement;
                    statement = dao.queryBuilder().where().eq("shift", shiftId).and().eq("user", userId).and()
                            .between("time", from, to);
                    return dao.query(statement.prepare());
                } catch (Exception ex) {
                    return null;
                }
            } else if (shiftId != -1 && userId != -1) {
                try {

                    Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                    Where<OtherCurrencyHistory, Integer> statement;
                    statement = dao.queryBuilder().where().eq("shift", shiftId).and().eq("user", userId);
                    return dao.query(statement.prepare());
                } catch (Exception ex) {
                    return null;
                }

            } else if (userId != -1 && from != null) {
                try {

                    Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                    Where<OtherCurrencyHistory, Integer> statement;
                    statement = dao.queryBuilder().where().eq("user", userId).and()
                            .between("time", from, to);
                    return dao.query(statement.prepare());
                } catch (Exception ex) {
                    return null;
                }
            } else {
                try {

                    Dao<OtherCurrencyHistory, Integer> dao = AppStorage.get().getOtherCurrencyHistory();

                    Where<OtherCurrencyHistory, Integer> statement;
                    statement = dao.queryBuilder().where().eq("shift", shiftId).and()
                            .between("time", from, to);
                    return dao.query(statement.prepare());
                } catch (Exception ex) {
                    return null;
                }
            }
        }

    }

    public static class Mpos {

        public static void createOrUpdate(String message, boolean outgoing) {
            try {
                mPOS mpos = new mPOS();
                mpos.setOutGoing(outgoing);
                mpos.setMessage(message);
                mpos.setAppType(PrefUtils.getAppType());
                mpos.setDeleted(false);
                mpos.setDate(new Date());
                // Each call stores a new message row stamped with the current time.
                AppStorage.get().getmPOSDao().createOrUpdate(mpos);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<mPOS> getAll() {
            try {
                return AppStorage.get().getmPOSDao().queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static void deleteOldTrans() {
            long ms = new Date().getTime();
            long twenty_days = 60L * 86400000L;
            long twenty_days_ago = ms - twenty_days;
            Date date = new Date(twenty_days_ago);
            try {
                Dao<mPOS, Integer> dao = AppStorage.get().getmPOSDao();

                // Deletes with one DELETE statement instead of loading the rows first. Errors,
                // including Error, are swallowed.
                Where<mPOS, Integer> statement = dao.queryBuilder().where()
                        .between("date", new Date(0), date);
                DeleteBuilder<mPOS, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.setWhere(statement);
                deleteBuilder.delete();
            } catch (Exception | Error ignored) {
            }
        }

    }

    public static class CardPaymentsHandler {

        public static void createOrUpdate(PaymentsIngenico payment) {
            try {
                payment.setAppType(PrefUtils.getAppType());
                payment.setDeleted(false);
                payment.setDateOfCreated(new Date());
                // Creation date and flags are overwritten on every save, including updates.
                AppStorage.get().getPaymentsIngenicoDao().createOrUpdate(payment);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<PaymentsIngenico> getAll() {
            try {
                return AppStorage.get().getPaymentsIngenicoDao().queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static PaymentsIngenico getById(int id) {
            try {
                return AppStorage.get().getPaymentsIngenicoDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static void delete(PaymentsIngenico eti) {
            eti.setDeleted(true);
            try {
                // Soft delete: the row is kept with its deleted flag set.
                AppStorage.get().getPaymentsIngenicoDao().update(eti);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

    }

    public static class GroupTurnoverHandler {

        public static void createOrUpdate(GroupTurnover turn) {
            try {
                turn.setAppType(PrefUtils.getAppType());
                // The Firestore copy under pokladna/<licence key>/turnoverGroup is written only
                // after the local save succeeds.
                AppStorage.get().getGroupTurnoverDao().createOrUpdate(turn);

                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("turnoverGroup").document(turn.getId() + "").set(turn.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<GroupTurnover> getAll() {
            try {
                return AppStorage.get().getGroupTurnoverDao().queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static GroupTurnover getById(int id) {
            try {
                return AppStorage.get().getGroupTurnoverDao().queryForId(id);
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        public static void delete(GroupTurnover turn) {
            try {
                // Hard delete of the local row, then removal of the Firestore document.
                AppStorage.get().getGroupTurnoverDao().delete(turn);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("turnoverGroup").document(turn.getId() + "").delete();
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

    }

    public static class EETHandler {

        public static List<Eet> getUntil(long time) {
            try {
                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();
                // dateSent is compared as a number of epoch ms from 0 to time, both included.
                // Returns null on error.
                return dao.query(dao.queryBuilder().where().between("dateSent", 0, time).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static void deleteTwoMounthOlder() {
            // The pattern parses text like 2000-01-01T00:00:00 followed by a zone offset. A new
            // formatter is built per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

            long ms = new Date().getTime();
            long twenty_days = 60L * 86400000L;
            long twenty_days_ago = ms - twenty_days;
            Date date = new Date(twenty_days_ago);

            try {
                List<Eet> eets = getAllUnsended();

                List<Eet> toDelete = new ArrayList<>();
                if (eets != null) {
                    for (Eet e : eets) {
                        // Only unsent records are checked here. If one dateSended string fails to
                        // parse, the exception leaves the loop and the method, so nothing is
                        // deleted, including the backup rows below.
                        if (date.after(sdf.parse(e.getDateSended()))) {
                            toDelete.add(e);
                        }
                    }
                }

                // Removes the collected unsent records before the backup cleanup.
                AppStorage.get().getEetDao().delete(toDelete);

                Dao<EETBackup, Integer> dao = AppStorage.get().getEetBackupDao();

                // Backup rows dated from the epoch up to the 60-day cutoff are removed in one
                // statement.
                Where<EETBackup, Integer> statement = dao.queryBuilder().where()
                        .between("date", new Date(0), date);
                DeleteBuilder<EETBackup, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.setWhere(statement);
                deleteBuilder.delete();
            } catch (Exception | Error ex) {
            }
        }

        public static void setEveryItemInclude() {
            // Every price list item is switched to EET. Each one is updated on its own, so a
            // failed update is logged and the rest still go through.
            List<PriceListItem> priceListItems = PriceListItemHandler.getAll();
            if (priceListItems != null) {
                for (PriceListItem item : priceListItems) {
                    item.setEet(true);
                    try {
                        AppStorage.get().getPriceListItemDao().update(item);
                    } catch (SQLException e) {
                        App.logE(e);
                    }
                }
            }
        }

        public static void createOrUpdate(Eet eet) {
            try {
                // Any record saved through here goes back to not sent and not canonized, so it
                // will be picked up again for sending.
                eet.setOdeslano(false);
                eet.setCanonizovano(false);
                AppStorage.get().getEetDao().createOrUpdate(eet);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static void update(Eet eet) {
            try {
                AppStorage.get().getEetDao().update(eet);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static void delete(Eet eet) {
        }

        public static void deleteViceDic(Eet eet) {
            try {
                // Hard delete of the row.
                AppStorage.get().getEetDao().delete(eet);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<Eet> getByUUID(String uuid) {
            try {

                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();

                Where<Eet, Integer> statement;
                // Returns null on error rather than an empty list.
                statement = dao.queryBuilder().where().eq("UUID", uuid);

                return dao.query(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static List<Eet> getAll() {
            try {
                // Returns null on error.
                return AppStorage.get().getEetDao().queryForAll();
            } catch (Exception e) {
                return null;
            }
        }


        public static List<Eet> getAllS() {
            try {
                return AppStorage.get().getEetDao().queryForAll();
            } catch (Exception e) {
                // Same query as getAll, but returns an empty list on error, so callers can iterate
                // without a null check.
                return new ArrayList<>();
            }
        }

        public static List<Eet> getSentByDate(WorkShift shift) {
            try {
                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();
                shift.getStart().getTime();
                shift.getEnd().getTime();

                Where<Eet, Integer> statement;
                // Only sent records with dateSent strictly after the shift start, in epoch ms. The
                // shift end is not applied. A null start or end throws NullPointerException, which
                // only SQLException handling does not catch.
                statement = dao.queryBuilder().where().gt("dateSent", shift.getStart().getTime()).and().eq("odeslano", true);

                return dao.query(statement.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static List<Eet> getByDate(Date date) {
            try {
                // The date is formatted with the default locale and matched as a substring of the
                // stored dateOfCreted text. This works only if that column holds the date in
                // yyyy-MM-dd form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String hdate = sdf.format(date);

                Dao dao = AppStorage.get().getEetDao();
                return dao.query(dao.queryBuilder().where().like("dateOfCreted", "%" + hdate + "%").prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        public static void odeslano(String uuid) {

            try {
                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();
                // Every record with this UUID is marked sent and canonized. Errors are ignored, so
                // a failure partway leaves some records updated and others not.
                List<Eet> list = dao.query(dao.queryBuilder().where().eq("UUID", uuid).prepare());
                if (list != null) {
                    for (Eet eet : list) {
                        eet.setOdeslano(true);
                        eet.setCanonizovano(true);
                        update(eet);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        public static List<Eet> getAllUnsended() {
            try {
                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();

                Where<Eet, Integer> statement;
                // Unsent records regardless of production flag. Returns null on error.
                statement = dao.queryBuilder().where().eq("odeslano", false);

                return dao.query(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static Eet getAllUnsendedFirst(boolean isProduction) {
            try {

                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();

                Where<Eet, Integer> statement;
                // Returns the first unsent record for the given production flag, with no defined
                // order. Returns null when none exists or on error.
                statement = dao.queryBuilder().where().eq("odeslano", false).and()
                        .eq("production", isProduction);
                return dao.queryForFirst(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static List<Eet> getAllUnbuilded() {
            try {

                Dao<Eet, Integer> dao = AppStorage.get().getEetDao();

                Where<Eet, Integer> statement;
                // Returns null on error.
                statement = dao.queryBuilder().where().eq("canonizovano", false);

                return dao.query(statement.prepare());
            } catch (Exception ex) {
                return null;
            }
        }

        public static void loadFromBackup(List<Eet> arrayList, BackupPreferenceFragment fragment) {
            if (arrayList != null) {
                for (Eet eetItem : arrayList) {
                    try {
                        // create(), not createOrUpdate(), so a row whose id already exists fails
                        // and is logged while the loop goes on.
                        AppStorage.get().getEetDao().create(eetItem);
                    } catch (SQLException e) {
                        App.logE(e);
                    }
                }
            }
            // Called once per list, even when the list is null or some inserts failed.
            fragment.increaseCounter();
        }

        public static void createEETBackUp(String uuid, boolean print) {
        }

        public static class EETStats {

            public BigDecimal total;
            public BigDecimal vat_21;
            public BigDecimal vat_15;
            public BigDecimal vat_0;

        }

    }

}
