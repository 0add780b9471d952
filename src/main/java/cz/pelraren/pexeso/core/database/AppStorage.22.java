package cz.pelraren.pexeso.core.database;

import android.widget.Toast;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Groups static database operations by entity. Bill item and work shift writes are mirrored to
 * Firestore under the licence key when Firestore is enabled.
 */
public class AppStorage {

    // Operations for Bill Items
    public static class BillItemHandler {

        /**
         * Collects the items of bills closed on the given day for the current app type and merges
         * matching rows into one row per product, note, price and payment method. Any failure
         * returns an empty list, never null.
         */
        public static List<BillItem> getBillItemsInDayConnectSame(Date date, BillItem.PaymentMethod method, boolean onlyrecord) {
            try {
                Calendar calendar = Calendar.getInstance();

                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);

                Date startOfDay = calendar.getTime();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);

                Date endOfDay = calendar.getTime();
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();

                List<Bill> billsOnDay = billDao.query(
                        billDao.queryBuilder().where().between("mDateClosed", startOfDay, endOfDay).and()
                                .eq("appType", PrefUtils.getAppType()).prepare());

                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> billItems = new ArrayList<>();

                for (Bill bill : billsOnDay) {

                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where()
                                    .eq("mActualBill", bill.getBillID());

                    // ALL means no filter on payment method.
                    if (method != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", method);
                    }

                    billItems.addAll(billItemDao.query(where.prepare()));
                }

                // When onlyrecord is false, deleted items are dropped. When it is true, they stay
                // in the result and are also merged.
                if (!onlyrecord) {
                    // The removal runs over a copy so that billItems can change during iteration.
                    List<BillItem> itemsForRemove = new ArrayList<>(billItems);
                    for (BillItem item : itemsForRemove) {
                        if (item.isDeleted()) {
                            billItems.remove(item);
                        }
                    }
                }

                // Merge items of the same product, note, price and payment method into one
                List<BillItem> itemslist = new ArrayList<>();
                itemslist.addAll(billItems);
                // This loop walks the copy while removing from billItems, which avoids a
                // ConcurrentModificationException. Merged totals are written into the loaded
                // entity objects only and are never saved back to the database.
                for (BillItem item : itemslist) {
                    if (item.getItemID() > 0) {
                        for (BillItem item1 : itemslist) {
                            // Rows merge only when item ID, note, current price and payment method
                            // all match. A null note on a row with a positive item ID throws here,
                            // and the catch below then returns an empty list.
                            if (item != item1 &&
                                    item.getItemID() == item1.getItemID() &&
                                    item.getNote().equals(item1.getNote()) &&
                                    item.getCurrentPrice().equals(item1.getCurrentPrice()) &&
                                    item.getPaymentMethod() == item1.getPaymentMethod()) {
                                item.setAmount(item.getAmount().add(item1.getAmount()));
                                item.setPriceOnDemand(item.getPriceOnDemand().add(item1.getPriceOnDemand()));
                                // Marking the absorbed item with -1 makes the outer loop skip it
                                // later, so it is never merged twice. For example, two rows for
                                // item 5 with amounts 2 and 3 become one row with amount 5, and
                                // the second row is removed.
                                item1.setItemID(-1);
                                billItems.remove(item1);
                            }
                        }
                    }
                }

                return billItems;
            } catch (Exception e) {
                App.log(e);
                return new ArrayList<>();
            }
        }

        /**
         * Returns null when the query fails, unlike most list queries here, which return an empty
         * list.
         */
        public static List<BillItem> getBillItemsByStatsId(int id) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("idStats", id);
                List<BillItem> result = billItemDao.query(where.prepare());
                return result;
            } catch (SQLException ex) {
                App.logE(ex);
                return null;
            }
        }

        /**
         * Same day and payment filters as getBillItemsInDayConnectSame, but it keeps only items of
         * the given price list item and does not merge rows. A null pli throws inside the try, so
         * the method returns an empty list.
         */
        public static List<BillItem> getBillItemsInDay(Date date, BillItem.PaymentMethod method, boolean onlyrecord, PriceListItem pli) {
            try {
                Calendar calendar = Calendar.getInstance();

                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);

                Date startOfDay = calendar.getTime();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);

                Date endOfDay = calendar.getTime();
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();

                List<Bill> billsOnDay = billDao.query(
                        billDao.queryBuilder().where().between("mDateClosed", startOfDay, endOfDay).and()
                                .eq("appType", PrefUtils.getAppType()).prepare());

                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> billItems = new ArrayList<>();

                for (Bill bill : billsOnDay) {

                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where()
                            .eq("mActualBill", bill.getBillID());

                    if (method != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", method);
                    }

                    billItems.addAll(billItemDao.query(where.prepare()));
                }

                if (!onlyrecord) {
                    List<BillItem> itemsForRemove = new ArrayList<>(billItems);
                    for (BillItem item : itemsForRemove) {
                        if (item.isDeleted()) {
                            billItems.remove(item);
                        }
                    }
                }

                // The filter below iterates this copy while removing from billItems.
                List<BillItem> itemslist = new ArrayList<>(billItems);

                int piliitem = pli.getId();
                for (BillItem item : itemslist) {
                    if (piliitem != item.getPriceListItemID()) billItems.remove(item);
                }

                return billItems;
            } catch (Exception e) {
                App.log(e);
                return new ArrayList<>();
            }
        }

        /**
         * This query is not limited to the current app type. Returns null on failure.
         */
        public static List<BillItem> gettotalByPayment(BillItem.PaymentMethod paymentMethod) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> results = billItemDao.queryForEq("paymentMethod", paymentMethod);
                return results;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static BillItem getItem(int id) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                return billItemDao.queryForId(id);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * This query covers every app type. Returns null on failure.
         */
        public static List<BillItem> getAllItem() {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                return billItemDao.queryForAll();
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Always inserts a new row; it never updates one. It sets the closing date to now and the
         * app type to the current one before the insert. The Firestore mirror is written only
         * after the insert, because it uses the bill item ID the insert assigns.
         */
        public static void createOrUpdate(BillItem billItem) {
            try {
                billItem.setmDateClosed(new Date());
                billItem.setAppType(PrefUtils.getAppType());
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                billItemDao.create(billItem);
                Bill bill = AppStorage.BillHandler.getBill(billItem.getBillID());
                // The item is mirrored only when Firestore is enabled and its parent bill exists
                // locally. The path is pokladna, licence key, section, bill, billitem. The write
                // result is not awaited, so a remote failure does not reach this catch.
                if (bill != null && PrefUtils.isFireStore()) {
                    PexesoActivity.getDB()
                            .collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + bill.getSectionID())
                            .collection("bill")
                            .document("" + bill.getBillID())
                            .collection("billitem").document("" + billItem.getBillItemID())
                            .set(billItem.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Inserts like createOrUpdate but leaves the closing date untouched. Returns null on
         * failure, so callers must check the result.
         */
        public static BillItem create(BillItem billItem) {
            try {
                billItem.setAppType(PrefUtils.getAppType());
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                billItemDao.create(billItem);
                Bill bill = AppStorage.BillHandler.getBill(billItem.getBillID());
                if (bill != null && PrefUtils.isFireStore()) {
                    PexesoActivity.getDB()
                            .collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + bill.getSectionID())
                            .collection("bill")
                            .document("" + bill.getBillID())
                            .collection("billitem").document("" + billItem.getBillItemID())
                            .set(billItem.getHashFB());
                }
                return billItem;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }


        /**
         * The local row is deleted first, then the same path is deleted in Firestore. The parent
         * bill is a separate row, so it can still be looked up after the item is gone.
         */
        public static void delete(BillItem billItem) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                billItemDao.delete(billItem);
                Bill bill = AppStorage.BillHandler.getBill(billItem.getBillID());
                if (bill != null && PrefUtils.isFireStore()) {
                    PexesoActivity.getDB()
                            .collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + bill.getSectionID())
                            .collection("bill")
                            .document("" + bill.getBillID())
                            .collection("billitem").document("" + billItem.getBillItemID())
                            .delete();
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Every update overwrites the closing date with the current time.
         */
        public static void update(BillItem billItem) {
            try {
                billItem.setmDateClosed(new Date());
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                billItemDao.update(billItem);
                Bill bill = AppStorage.BillHandler.getBill(billItem.getBillID());
                if (bill != null && PrefUtils.isFireStore()) {
                    PexesoActivity.getDB()
                            .collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + bill.getSectionID())
                            .collection("bill")
                            .document("" + bill.getBillID())
                            .collection("billitem").document("" + billItem.getBillItemID())
                            .set(billItem.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Unlike allItemsByBillActive, this query does not exclude deleted items.
         */
        public static List<BillItem> allNotPaidItemsByBill(int billID) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allNotPaidItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).and()
                        .eq("paid", false)
                        .and().eq("cancelled", false)
                        .prepare());
                return allNotPaidItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        /**
         * The second argument is matched against the workShiftId of the virtual bills. Items of
         * the virtual bills whose mOldBillID equals billID come first, followed by the bill's own
         * items.
         */
        public static List<BillItem> allItemsByBill(int billID, int billIDOld) {
            List<BillItem> allItemsByBill = new ArrayList<>();
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                List<Bill> billsvirtual = billDao.query(withCurrentAppType(billDao).and().eq("name", "virtual").and().eq("mOldBillID", billID).and().eq("workShiftId", billIDOld).prepare());
                for (Bill bill : billsvirtual) {
                    List<BillItem> itemsByBillx = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", bill.getBillID()).prepare());
                    allItemsByBill.addAll(itemsByBillx);
                }
                List<BillItem> itemsByBill = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).prepare());
                allItemsByBill.addAll(itemsByBill);

                return allItemsByBill;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static List<BillItem> allItemsByBill(int billID) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).prepare());

                return allItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        /**
         * Active means not cancelled, not paid and not deleted.
         */
        public static List<BillItem> allItemsByBillActive(int billID) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).and().eq("cancelled", false)
                        .and().eq("paid", false)
                        .and().eq("deleted", false)
                        .prepare());
                return allItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        public static List<BillItem> allItemsByBillActiveByPLI(int billID, int pli) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).and().eq("cancelled", false)
                        .and().eq("priceListItem", pli)
                        .and().eq("paid", false)
                        .and().eq("deleted", false)
                        .prepare());
                return allItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        /**
         * Returns paid items that are neither cancelled nor deleted.
         */
        public static List<BillItem> allItemsByBills(int billID) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).and().eq("cancelled", false)
                        .and().eq("paid", true)
                        .and().eq("deleted", false)
                        .prepare());
                return allItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        /**
         * Returns items that are neither paid nor confirmed, whatever their deleted or cancelled
         * state.
         */
        public static List<BillItem> notNormalizedItemsByBill(int billID) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("mActualBill", billID).and().eq("paid", false)
                        .and().eq("confirmed", false)
                        .prepare());
                return allItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        public static List<BillItem> notPaidItems() {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<BillItem> allItems = billItemDao.query(withCurrentAppType(billItemDao).and().eq("paid", false).prepare());
                return allItems;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }
        }

        /**
         * Removes local rows of the current app type only. Nothing is deleted in Firestore.
         */
        public static void deleteAll() {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                DeleteBuilder<BillItem, Integer> deleteBuilder =
                        billItemDao.deleteBuilder();
                Where<BillItem, Integer> where = deleteBuilder.where();
                where.eq("appType", PrefUtils.getAppType());
                deleteBuilder.delete();
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Removes local rows of the given app type only. Nothing is deleted in Firestore.
         */
        public static void remove(AppType appType) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                DeleteBuilder<BillItem, Integer> deleteBuilder =
                        billItemDao.deleteBuilder();
                Where<BillItem, Integer> where = deleteBuilder.where();
                where.eq("appType", appType);
                deleteBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * Without Firestore, the list is inserted in one batch with its stored values. With
         * Firestore, each item goes through createOrUpdate, which replaces its closing date and
         * app type with the current ones. The counter still advances when items is null. It does
         * not advance if the insert throws.
         */
        private static void loadFromMigration(List<BillItem> items, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<BillItem, Integer> dao = AppStorage.get().getBillItemDao();
            if (items != null && !PrefUtils.isFireStore()) {
                dao.create(items);
            } else if (items != null && PrefUtils.isFireStore()) {
                for (BillItem item : items) {
                    createOrUpdate(item);
                }
            }
            licenceKeyFragment.increaseCounter();
        }

        /**
         * Follows the same rules as loadFromMigration, but reports progress to the backup screen.
         */
        private static void loadFromBackup(List<BillItem> billItems, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            {
                Dao<BillItem, Integer> dao = AppStorage.get().getBillItemDao();
                if (billItems != null && !PrefUtils.isFireStore()) {
                    dao.create((billItems));
                } else if (billItems != null && PrefUtils.isFireStore()) {
                    for (BillItem item : billItems) {
                        createOrUpdate(item);
                    }
                }
                backupPreferenceFragment.increaseCounter();
            }
        }
    }

    // Operations for Work Shift
    public static class WorkShiftHandler {

        /**
         * Uses createOrUpdate, so a shift whose ID already exists overwrites that row instead of
         * adding one. Returns null on failure.
         */
        public static WorkShift create(WorkShift shift) {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                workShiftDao.createOrUpdate(shift);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB()
                            .collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("workshift")
                            .document("" + shift.getId())
                            .set(shift.getHashFB());
                }
                return shift;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static WorkShift getWorkShift(int id) {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                WorkShift workShift = workShiftDao.queryForId(id);
                return workShift;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static List<WorkShift> getAll() {
            try {
                Dao<WorkShift, Integer> billDao = AppStorage.get().getWorkShiftDao();
                List<WorkShift> results = billDao.queryForAll();
                return results;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Returns null on failure, while getAll returns an empty list.
         */
        public static List<WorkShift> getAllByType() {
            try {
                Dao<WorkShift, Integer> billDao = AppStorage.get().getWorkShiftDao();
                List<WorkShift> results = billDao.queryForEq("appType", PrefUtils.getAppType());
                return results;
            } catch (Exception e) {
                App.logE("Jsem v chybe " + e);
                return null;
            }
        }

        /**
         * A shift is open while its end equals DEFAULT_END_TIME. No ordering is requested, so the
         * result is the final open shift in the order the database returns rows. Returns null when
         * there is none or when the query fails.
         */
        public static WorkShift getLast() {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                List<WorkShift> shiftsForNow = workShiftDao.query(withCurrentAppType(workShiftDao).and().eq("end", WorkShift.DEFAULT_END_TIME).prepare());
                if (shiftsForNow != null) {
                    if (shiftsForNow.size() == 1) return shiftsForNow.get(0);
                    else if (shiftsForNow.isEmpty()) return null;
                    else return shiftsForNow.get(shiftsForNow.size() - 1);
                }
            } catch (Exception e) {
                App.logE("Jsem v chybe " + e);
            }
            return null;
        }

        public static List<WorkShift> getWorkShiftsInBetween(Date dateFrom, Date dateTo) {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                // Filters on the end time, so open shifts match only when DEFAULT_END_TIME lies
                // within the range.
                List<WorkShift> allShifts = workShiftDao.query(withCurrentAppType(workShiftDao).and().between("end", dateFrom, dateTo).prepare());
                return allShifts;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /*
            Update existing work shift (when needed)
         */
        public static void update(WorkShift shift) {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                workShiftDao.update(shift);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB()
                            .collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("workshift")
                            .document("" + shift.getId())
                            .set(shift.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /*
            Called to end current work shift.
         */
        public static void endShift() {
            // When no shift is open, getLast returns null and the resulting exception shows the
            // toast. Setting the end to now closes the shift, so getLast no longer returns it.
            try {
                WorkShift workShift = getLast();
                workShift.setEnd(new Date());
                update(workShift);
            } catch (Exception e) {
                // Toast needs a thread with a Looper, so endShift is expected to run on the main
                // thread.
                Toast.makeText(App.getContext(), "Something is wrong, please end the shift again", Toast.LENGTH_SHORT).show();
            }
        }

        /*
            Creating new work shift
         */
        public static void startShift() {
            WorkShift shift = new WorkShift();
            shift.setStart(new Date());
            shift.setEnd(WorkShift.DEFAULT_END_TIME);
            shift.setAppType(PrefUtils.getAppType());
            create(shift);
        }

        /**
         * The given counter becomes the shift ID, and create replaces any existing shift with that
         * ID.
         */
        public static void startShift(int datecounter) {
            WorkShift shift = new WorkShift();
            shift.setStart(new Date());
            shift.setId(datecounter);
            shift.setEnd(WorkShift.DEFAULT_END_TIME);
            shift.setAppType(PrefUtils.getAppType());
            create(shift);
        }

        /*
            This safety method makes sure that there is always a started shift.
            If there is not, a new shift is created.
         */
        public static boolean ensureWorkShift() {
            // Returns true only when a new shift was started, and false when an open one already
            // exists.
            WorkShift last = getLast();
            if (last != null && last.getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                return false;
            } else {
                WorkShift shift = new WorkShift();
                shift.setStart(new Date());
                shift.setEnd(WorkShift.DEFAULT_END_TIME);
                shift.setAppType(PrefUtils.getAppType());
                create(shift);
                return true;
            }
        }

        public static void remove(AppType appType) {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                DeleteBuilder<WorkShift, Integer> deleteBuilder =
                        workShiftDao.deleteBuilder();
                Where<WorkShift, Integer> where = deleteBuilder.where();
                where.eq("appType", appType);
                deleteBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * Without Firestore, the shifts are batch-inserted. With Firestore, each one goes through
         * create and overwrites any row with the same ID. The counter still advances when the list
         * is null.
         */
        public static void loadFromMigration(List<WorkShift> workShifts, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<WorkShift, Integer> dao = AppStorage.get().getWorkShiftDao();
            if (workShifts != null && !PrefUtils.isFireStore()) {
                dao.create((workShifts));
            } else if (workShifts != null && PrefUtils.isFireStore()) {
                for (WorkShift item : workShifts) {
                    create(item);
                }
            }
            licenceKeyFragment.increaseCounter();
        }

        public static void loadFromBackup(List<WorkShift> workShifts, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<WorkShift, Integer> dao = AppStorage.get().getWorkShiftDao();
            if (workShifts != null && !PrefUtils.isFireStore()) {
                dao.create((workShifts));
            } else if (workShifts != null && PrefUtils.isFireStore()) {
                for (WorkShift item : workShifts) {
                    create(item);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }
    }

    // Operations for Bill
    public static class BillHandler {

        /*
            Getting all Bills that were closed in the given work shift.
         */
        public static List<Bill> getAllBillsPaidInWorkShift(int workShiftId) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // A bill counts as closed once mDateClosed differs from DEFAULT_CLOSE_TIME.
                List<Bill> billsInShift = billDao.query(withCurrentAppType(billDao).and().ne("mDateClosed", Bill.DEFAULT_CLOSE_TIME).and().eq("workShiftId", workShiftId).prepare());
                return billsInShift;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /*
                Getting all Active Bills
             */
        public static List<Bill> allBills(int pt) {

            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // Returns the open bills of the current app type in section pt. An open bill still
                // has DEFAULT_CLOSE_TIME as its closing date.
                List activebills = billDao.query(withCurrentAppType(billDao).and().eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME).and().eq("section", pt).prepare());
                return activebills;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();

            }

        }

        /*
            Getting currently active DJ accounting Bill :-)
         */
        public static Bill getDJBill() {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // The match does not depend on whether the bill is open or closed. When several
                // bills match, the first one returned is used.
                Bill activebills = billDao.queryForFirst(withCurrentAppType(billDao).and().eq("djAccount", true).prepare());
                return activebills;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }

        }

        public static Bill getDJBillOrder(String id) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                Bill activebills = billDao.queryForFirst(withCurrentAppType(billDao).and().eq("idDJ", id).prepare());
                return activebills;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static List<Bill> getSubBills(int id) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // Returns open bills whose idEnclosedBill equals the given ID.
                List activebills = billDao.query(withCurrentAppType(billDao).and().eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME).and().eq("idEnclosedBill", id).prepare());
                return activebills;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static Bill getBillByGUID(String guid) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // Only open bills that are not deleted are considered. When several match, the
                // last one returned wins.
                List<Bill> result = billDao.query(withCurrentAppType(billDao).and().eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME).and().eq("GUID", guid).and().eq("deleted", false).prepare());
                if (result != null && !result.isEmpty()) {
                    return result.get(result.size() - 1);
                }
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static Bill getBillByGUIDAll(String guid) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // Bills are matched here whether open or closed. The first non-deleted match is
                // returned, or null on failure.
                Bill result = billDao.queryForFirst(withCurrentAppType(billDao).and().eq("GUID", guid).and().eq("deleted", false).prepare());
                return result;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }
    }
}
