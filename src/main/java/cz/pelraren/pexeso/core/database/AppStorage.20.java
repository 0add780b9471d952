package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.dao.Dao;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static entry points for local ORMLite storage. When PrefUtils.isFireStore() is on, each write is
 * also mirrored under the "pokladna" collection in the document named by the licence key.
 */
public class AppStorage {

    public static final class CalculatorHandler {

        /**
         * Imports migrated bills. It reports progress to the licence-key screen.
         */
        public static void loadFromMigrationBill(List<CalculatorBill> items, LicenceKeyFragment fragment) throws SQLException {
            Dao<CalculatorBill, Integer> itemDaoBill = get().getCalBillDao();
            if (items != null) {
                // With Firestore on, each bill goes through createOrUpdateBill, which re-stamps
                // its date and mirrors it remotely. Otherwise the whole list is inserted locally
                // in one create call, keeping the stored dates.
                if (PrefUtils.isFireStore()) {
                    for (CalculatorBill item : items) {
                        createOrUpdateBill(item);
                    }
                } else {
                    itemDaoBill.create(items);
                }
            }
            // The counter advances once per call, even for a null list. An SQLException from
            // create propagates and skips it.
            fragment.increaseCounter();

        }
        /**
         * Same import as the migration variant, but progress goes to the backup screen.
         */
        public static void loadFromBackupBill(List<CalculatorBill> items, BackupPreferenceFragment fragment) throws SQLException {
            Dao<CalculatorBill, Integer> itemDaoBill = get().getCalBillDao();
            if (items != null) {
                if (PrefUtils.isFireStore()) {
                    for (CalculatorBill item : items) {
                        createOrUpdateBill(item);
                    }
                } else {
                    itemDaoBill.create(items);
                }
            }
            fragment.increaseCounter();

        }

        /**
         * Like the other finders here, it returns null when the query throws, so callers must
         * check for null rather than rely on an empty list.
         */
        public static List<CalculatorBill> getAllBillByShiftId(int id) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("shiftId", id).and().eq("storno", false).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        /**
         * Selects by creator, not by shift, despite the method name.
         */
        public static List<CalculatorBill> getAllBillByShiftId(User user) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("userCreatedID", user.getId()).and().eq("storno", false).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<CalculatorBill> getAllBillByShiftId(Date dateOd, Date dateDo) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                // BETWEEN includes both ends, so bills stamped exactly at dateOd or dateDo are
                // returned.
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().between("mDateCreated", dateOd, dateDo).and().eq("storno", false).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<CalculatorBill> getAllBillByShiftIdStorno(int id) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("shiftId", id).and().eq("storno", true).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<CalculatorBill> getAllBillByShiftIdStorno(User user) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("userCreatedID", user.getId()).and().eq("storno", true).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<CalculatorBill> getAllBillByShiftIdStorno(Date dateOd, Date dateDo) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().between("mDateCreated", dateOd, dateDo).and().eq("storno", true).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        /**
         * "WithStorno" means both storno and non-storno bills. The plain variant keeps only storno
         * = false, and the "Storno" variant keeps only storno = true.
         */
        public static List<CalculatorBill> getAllBillByShiftIdWithStorno(int id) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("shiftId", id).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<CalculatorBill> getAllBillByShiftIdWithStorno(User user) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("userCreatedID", user.getId()).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<CalculatorBill> getAllBillByShiftIdWithStorno(Date dateOd, Date dateDo) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().between("mDateCreated", dateOd, dateDo).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }



        public static void loadFromMigrationBillItems(List<CalculatorBillItems> items, LicenceKeyFragment fragment) throws SQLException {
            Dao<CalculatorBillItems, Integer> itemDaoItems = get().getCalBillItemsDao();
            if (items != null) {
                if (PrefUtils.isFireStore()) {
                    for (CalculatorBillItems item : items) {
                        createOrUpdateBillItem(item);
                    }
                } else {
                    itemDaoItems.create(items);
                }
            }
            fragment.increaseCounter();
        }

        public static void loadFromBackupBillItems(List<CalculatorBillItems> items, BackupPreferenceFragment fragment) throws SQLException {
            Dao<CalculatorBillItems, Integer> itemDaoItems = get().getCalBillItemsDao();
            if (items != null) {
                if (PrefUtils.isFireStore()) {
                    for (CalculatorBillItems item : items) {
                        createOrUpdateBillItem(item);
                    }
                } else {
                    itemDaoItems.create(items);
                }
            }
            fragment.increaseCounter();
        }

        public static void createOrUpdateBill(CalculatorBill bill) {
            try {
                // Every save, whether it creates or updates the row, overwrites mDateCreated with
                // the current time. That includes bills imported through the Firestore branch of
                // the load methods, so they fall into the date-range queries at the moment of
                // import, not their original time.
                bill.setmDateCreated(new Date());
                get().getCalBillDao().createOrUpdate(bill);
                // The remote copy is written only after the local createOrUpdate has returned, so
                // a failing local save skips it. The remote set() is started but not awaited, and
                // its failure never reaches this catch.
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("cBill")
                            .document("" + bill.getId())
                            .set(bill.getHashFB());
                }


            } catch (SQLException e) {
                App.logE(e);
            }
        }

        public static List<CalculatorBill> getAllBill() {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().eq("storno", false).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }


        /**
         * Returns every bill item, storno or not, or null on failure.
         */
        public static List<CalculatorBillItems> getALLBillBillItem() {
            try {
                Dao<CalculatorBillItems, Integer> itemDaoItems = get().getCalBillItemsDao();
                List<CalculatorBillItems> items = itemDaoItems.queryForAll();
                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Unlike getAllBill, this includes storno bills.
         */
        public static List<CalculatorBill> getALLBill() {
            try {
                Dao<CalculatorBill, Integer> itemDaoBill = get().getCalBillDao();
                List<CalculatorBill> items = itemDaoBill.queryForAll();
                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<CalculatorBill> getAllBillByDates(Date dateOd, Date dateDo) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().between("mDateCreated", dateOd, dateDo).and().eq("storno", false).prepare());

                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static List<CalculatorBill> getAllBillWithStornoFromTo(Date dateOd, Date dateDo) {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                // Filters on a non-zero totalSum instead of the storno flag. Storno bills with a
                // non-zero sum are included, and zero-sum bills are left out whatever their flag.
                List<CalculatorBill> items = itemDao.query(itemDao.queryBuilder().where().between("mDateCreated", dateOd, dateDo).and().ne("totalSum", BigDecimal.ZERO).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<CalculatorBill> getAllBillWithStorno() {
            try {
                Dao<CalculatorBill, Integer> itemDao = get().getCalBillDao();
                List<CalculatorBill> items = itemDao.queryForAll();
                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }




        public static List<CalculatorBillItems> getAllBillItemsByBill(CalculatorBill bill) {
            try {
                Dao<CalculatorBillItems, Integer> itemDao = get().getCalBillItemsDao();
                List<CalculatorBillItems> items = itemDao.query(itemDao.queryBuilder().where().eq("idBill", bill.getId()).and().eq("storno", false).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<CalculatorBillItems> getAllBillItemsByBillNotNull(CalculatorBill bill) {
            try {
                Dao<CalculatorBillItems, Integer> itemDao = get().getCalBillItemsDao();
                List<CalculatorBillItems> items = itemDao.query(itemDao.queryBuilder().where().eq("idBill", bill.getId()).and().eq("storno", false).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            // The only finder that returns an empty list instead of null on failure, so its result
            // can be iterated directly.
            return new ArrayList<>();
        }

        public static List<CalculatorBillItems> getAllBillItemsByBillStorno(CalculatorBill bill) {
            try {
                Dao<CalculatorBillItems, Integer> itemDao = get().getCalBillItemsDao();
                List<CalculatorBillItems> items = itemDao.query(itemDao.queryBuilder().where().eq("idBill", bill.getId()).and().eq("storno", true).prepare());

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static void createOrUpdateBillItem(CalculatorBillItems items) {
            try {

                get().getCalBillItemsDao().createOrUpdate(items);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("cBill")
                            .document(""+items.getIdBill())
                            .collection("item")
                            .document(""+items.getId())
                            .set(items.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Storno keeps the item row and only flags it, so it drops out of the non-storno item
         * queries.
         */
        public static void stornoBillItem(CalculatorBillItems item) {
            try {
                item.setStorno(true);
                get().getCalBillItemsDao().update(item);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("cBill")
                            .document(""+item.getIdBill())
                            .collection("item")
                            .document(""+item.getId())
                            .set(item.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Applies a percentage discount, not an amount. The factor is (100 - vysePrice) / 100, so
         * 20 gives 80 / 100 = 0.8 and a total of 150 becomes 120.0. Dividing by 100 always
         * terminates, so divide needs no MathContext here. Each call multiplies the current total
         * again, so two 20 % calls leave 0.64 of the first total.
         */
        public static void sateBillItem(CalculatorBillItems item, BigDecimal vysePrice) {
            try {
                // The "####" pattern prints no fraction digits and rounds half-even, so 12.5 shows
                // as "12" in the note while the total uses the exact 12.5.
                DecimalFormat df = new DecimalFormat("####");
                item.setNote(item.getNote() + " (" + App.getStr(R.string.sale) + " " + df.format(vysePrice) + " %)");

                BigDecimal kol = new BigDecimal("100").subtract(vysePrice);
                BigDecimal cele = kol.divide(new BigDecimal("100"));
                item.setTotal(item.getTotal().multiply(cele));
                get().getCalBillItemsDao().update(item);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("cBill")
                            .document(""+item.getIdBill())
                            .collection("item")
                            .document(""+item.getId())
                            .set(item.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);

            }
        }
    }




    public static final class ReservationHandler {

        public static void loadFromMigration(List<Reservation> items, LicenceKeyFragment fragment) throws SQLException {
            Dao<Reservation, Integer> itemDao = get().getReservationDao();
            if (items != null) {
                // In the Firestore branch, each item also reloads the reservation cache inside
                // createOrUpdateReservation, before the final reload below.
                if (PrefUtils.isFireStore()) {
                    for (Reservation item : items) {
                        createOrUpdateReservation(item);
                    }
                } else {
                    itemDao.create(items);
                }
            }
            fragment.increaseCounter();
            // Rebuilds the cached reservations after the import, so the cache reflects the rows
            // just written.
            AppCache.ReservationHandler.reloadReservation();
        }
        public static void loadFromBackup(List<Reservation> items, BackupPreferenceFragment fragment) throws SQLException {
            Dao<Reservation, Integer> itemDao = get().getReservationDao();
            if (items != null) {
                if (PrefUtils.isFireStore()) {
                    for (Reservation item : items) {
                        createOrUpdateReservation(item);
                    }
                } else {
                    itemDao.create(items);
                }
            }
            fragment.increaseCounter();
            AppCache.ReservationHandler.reloadReservation();
        }

        public static List<Reservation> getAll() {
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                List<Reservation> items = itemDao.queryForAll();

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Reservation> getAllActive() {
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                // Active means past = false. Deleted reservations are gone from the table
                // altogether.
                List<Reservation> items = itemDao.queryForEq("past", false);

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Reservation> getAllToday() {
            List<Reservation> itemsToday = new ArrayList<>();
            List<Reservation> items;
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                items = itemDao.queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                items = null;
            }
            if (items == null){
                return null;
            }
            // The comparison uses the device's default time zone and the moment of the call. It
            // returns null only when the query failed; no match yields an empty list.
            Calendar calendar = Calendar.getInstance();
            for (Reservation reservation : items) {
                if (!reservation.isPast()) {
                    // getTime() must begin with numeric year:month:day fields separated by colons.
                    // A shorter or non-numeric value throws out of this method, because the parse
                    // is outside the try. Leading zeros are accepted, so "07" parses as 7.
                    String[] sBefore = reservation.getTime().split(":");
                    if (calendar.get(Calendar.YEAR) == Integer.parseInt(sBefore[0])) {
                        // Calendar.MONTH counts from 0. March is 2, so 2 + 1 matches a stored 3.
                        if ((calendar.get(Calendar.MONTH) + 1) == Integer.parseInt(sBefore[1])) {
                            if (calendar.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(sBefore[2])) {
                                if (!reservation.isPast()) {
                                    itemsToday.add(reservation);
                                }
                            }
                        }
                    }
                }
            }
            return itemsToday;
        }


        public static List<Reservation> getReservationByBillId(int billId) {
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                List<Reservation> items = itemDao.queryForEq("BillID", billId);

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static List<Reservation> getReservationByPropertiesId(int propertiesId) {
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                List<Reservation> items = itemDao.queryForEq("PropertiesID", propertiesId);

                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }


        /**
         * The query matches on BillID alone. Past reservations are dropped in memory afterwards.
         */
        public static List<Reservation> getReservationByBillIdActive(int billId) {
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                List<Reservation> temp = itemDao.queryForEq("BillID", billId);
                List<Reservation> items = new ArrayList<>();
                for (Reservation reservation : temp) {
                    if (!reservation.isPast()) {
                        items.add(reservation);
                    }

                }
                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }
        public static List<Reservation> getReservationByPropertiesIdActive(int propertiesId) {
            try {
                Dao<Reservation, Integer> itemDao = get().getReservationDao();
                List<Reservation> temp = itemDao.queryForEq("PropertiesID", propertiesId);
                List<Reservation> items = new ArrayList<>();
                for (Reservation reservation : temp) {
                    if (!reservation.isPast()) {
                        items.add(reservation);
                    }

                }
                return items;
            } catch (SQLException e) {
                App.logE(e);
            }
            return null;
        }

        public static void createOrUpdateReservation(Reservation items) {
            try {
                get().getReservationDao().createOrUpdate(items);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("reservation")
                            .document("" + items.getmID())
                            .set(items.getHashFB());
                }
            } catch (SQLException e) {
                App.logE(e);
            }
            // The cache reload sits outside the try, so it runs even when the local save failed.
            AppCache.ReservationHandler.reloadReservation();
        }
        public static void deleteReservation(Reservation items) {
            try {
                // The past flag is set on the passed object only; the local row is deleted, not
                // updated.
                items.setPast(true);
                get().getReservationDao().delete(items);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("reservation")
                            .document("" + items.getmID())
                            .delete();
                }
            } catch (SQLException e) {
                App.logE(e);
            }
            AppCache.ReservationHandler.reloadReservation();
        }
    }

    public static class ScreenConfigHandler {
        private static final ReentrantLock sScreenUpdateLock = new ReentrantLock();


        public static List<PexesoButtonProperties> getButtonProperti(int describingPropId) {
            List<PexesoButtonProperties> items = null;
            try {
                Dao<PexesoButtonProperties, Integer> itemDao = get().getButtonPropertiesDao();
                items = itemDao
                        .query(
                                itemDao.queryBuilder()
                                        .where()
                                        .eq("appType", PrefUtils.getAppType())
                                        .and()
                                        .eq("describingPropId", describingPropId)
                                        .and()
                                        .eq("visible", true)
                                        .prepare()
                        );
            } catch (SQLException e) {
                App.logE(e);
            }
            return items;
        }
        /**
         * Returns every button of the current app type, visible or not, or null on any exception.
         */
        public static List<PexesoButtonProperties> getAllProperties() {
            try {
                Dao<PexesoButtonProperties, Integer> itemDao = get().getButtonPropertiesDao();
                List<PexesoButtonProperties> items = itemDao
                        .query(
                                itemDao.queryBuilder()
                                        .where()
                                        .eq("appType", PrefUtils.getAppType())
                                        .prepare()
                        );


                return items;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }
        public static List<PexesoButtonProperties> getButtonPropertiByName(String text, int style) {
            List<PexesoButtonProperties> items = null;
            try {
                // visual type 8 is looked up by its text, the others by their description
                if (style == 8) {
                    Dao<PexesoButtonProperties, Integer> itemDao = get().getButtonPropertiesDao();
                    items = itemDao
                            .query(
                                    itemDao.queryBuilder()
                                            .where()
                                            .eq("appType", PrefUtils.getAppType())
                                            .and()
                                            .eq("mText", text)
                                            .and()
                                            .eq("buttonVisualType", style)
                                            .and()
                                            .eq("visible", true)
                                            .prepare()
                            );
                } else{
                    Dao<PexesoButtonProperties, Integer> itemDao = get().getButtonPropertiesDao();
                    items = itemDao
                            .query(
                                    itemDao.queryBuilder()
                                            .where()
                                            .eq("appType", PrefUtils.getAppType())
                                            .and()
                                            .eq("mDescription", text)
                                            .and()
                                            .eq("buttonVisualType", style)
                                            .and()
                                            .eq("visible", true)
                                            .prepare()
                            );
                }
            } catch (SQLException e) {
                App.logE(e);
            }
            return items;
        }
        public static void updateScreen(List<PexesoButtonProperties> properties) {
            // A null list throws here, since it is iterated without a check.
            for (PexesoButtonProperties prop : properties) {
                updateScreen(prop);
            }

        }
        /**
         * Each of the three steps has its own try, so a failing action save or onSave still lets
         * the properties row be written. This differs from createButtonProperties, which stops at
         * the first failure.
         */
        public static void updateScreen(PexesoButtonProperties prop) {
            try {
                Dao<Action, Integer> actionDao = get().getButtonActionDao();
                actionDao.createOrUpdate(prop.getAction());
            } catch (Exception ex) {
                App.logE(ex);
            }

            try {
                prop.onSave();
            } catch (Exception ex) {
                App.logE(ex);
            }
            try {
                Dao<PexesoButtonProperties, Integer> itemDao = get().getButtonPropertiesDao();
                itemDao.createOrUpdate(prop);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("button")
                            .document("" + prop.getId())
                            .set(prop.getHashFB());
                }
            } catch (Exception ex) {
                App.logE(ex);
            }
        }




        public static PexesoButtonProperties createButtonProperties(PexesoButton view) {
            // getStyle() returns the button's PexesoButtonProperties, which selects the overload
            // below.
            return createButtonProperties(view.getStyle());
        }
        public static PexesoButtonProperties createButtonProperties(PexesoButtonProperties properties) {
            try {
                Dao<PexesoButtonProperties, Integer> propertiesDao = get().getButtonPropertiesDao();
                Dao<Action, Integer> actionDao = get().getButtonActionDao();

                // Here onSave runs before the action is saved, the reverse of updateScreen. Any
                // exception in these steps returns null and skips the later writes.
                properties.onSave();
                actionDao.createOrUpdate(properties.getAction());
                propertiesDao.createOrUpdate(properties);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("button")
                            .document("" + properties.getId())
                            .set(properties.getHashFB());
                }
                return properties;
            } catch (Exception ex) {
                App.logE(ex);
                return null;
            }
        }

        public static void deleteButtonProperties(PexesoButton view) {
            // Delegates with the button's properties, as in createButtonProperties.
            deleteButtonProperties(view.getStyle());
        }
        public static void deleteButtonProperties(PexesoButtonProperties properties) {

            // A null argument is ignored silently.
            if (properties == null) {
                return;
            }
            try {
                Dao<PexesoButtonProperties, Integer> propertiesDao = get().getButtonPropertiesDao();
                Dao<Action, Integer> actionDao = get().getButtonActionDao();

                // The action is removed before the properties row. If deleting the action throws,
                // the properties row stays.
                actionDao.delete(properties.getAction());
                propertiesDao.delete(properties);
                PrefUtils.isFireStore();
            } catch (Exception ex) {
                App.logE(ex);
            }
        }
    }
}
