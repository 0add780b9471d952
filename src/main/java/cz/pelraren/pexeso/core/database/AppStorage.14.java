package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppStorage {

    /**
     * Static helpers for the old-items table. Writes are mirrored to the Firestore "billitemold"
     * collection under the licence key, but only when PrefUtils.isFireStore() is on.
     */
    public static class BillItemOldHandler {
        private static boolean emptyThread = true;

        // Moves cancelled, paid or deleted bill items into the old-items table.
        public static void moveStats(){
            // Full date and time in the default locale, used only for statsTime below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            int i = 0 ;
            // Bounded wait for another move to finish
            while (!emptyThread){
                i++;
                if(i > 20000 ){
                    return;
                }
            }
            try {
                Dao<BillItem,Integer> billItemDao = get().getBillItemDao();
                Dao<BillItemOlD,Integer> oldOneDao = get().getBillItemOldDao();
                // Any one of the three flags is enough for an item to be moved.
                Where<BillItem,Integer> where = billItemDao.queryBuilder().where();
                where.eq("cancelled", true).or().eq("paid", true).or().eq("deleted",true);
                PreparedQuery<BillItem> preparedQuery = where.prepare();
                List<BillItem> items = billItemDao.query(preparedQuery);
                try {
                    for (BillItem item : items) {
                        // Each item has its own try, so one bad item is logged and the rest are
                        // still moved.
                        try {
                            BillItemOlD oldItem = new BillItemOlD();
                            oldItem.cloneFromBillItem(item);
                            // A missing time gets only the current time of day, e.g. "14:05:09",
                            // with no date part.
                            if(oldItem.getmTime() == null){
                                String format = "HH:mm:ss";
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                                Date date = new Date();
                                String outTime = simpleDateFormat.format(date);
                                oldItem.setmTime(outTime);
                            }
                            // When no stats row matches, statsTime keeps whatever the clone
                            // copied.
                            Stats stat = StatsHandler.getStatById(oldItem.getIdStats());
                            if(stat != null){
                                oldItem.setStatsTime(dateFormat.format(stat.getTime()));
                            }
                            // The old copy is written before anything is removed. If this throws,
                            // the outer catch skips the deletes and the item stays in BillItem for
                            // the next run.
                            oldOneDao.createOrUpdate(oldItem);
                            boolean fireStore = PrefUtils.isFireStore();
                            try {
                                if (fireStore) {
                                    // This stores the getHashFB() map, while the other writers in
                                    // this class pass the object itself.
                                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                                            .collection("billitemold")
                                            .document("" + oldItem.getBillItemID())
                                            .set(oldItem.getHashFB());
                                }
                                if(PrefUtils.isFireStore()) {
                                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                                            .collection("bill")
                                            .document("" + item.getBillID())
                                            .collection("item")
                                            .document("" + item.getBillItemID())
                                            .delete();
                                }
                                // The local delete shares a try with the Firestore calls. A throw
                                // there keeps the local row, even though the old copy was already
                                // written.
                                billItemDao.delete(item);

                            } catch (Exception e) {
                                App.logE(e);
                            }

                        } catch (Exception e) {
                            App.logE(e);
                        }
                    }
                } catch (Exception e) {
                    App.logE(e);
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Returns old items on bills of the current app type closed on the given date's day, from
         * 00:00 to 23:59. A failure, including a null item, gives an empty list.
         */
        public static List<BillItemOlD> getBillItemsInDay(Date date, BillItem.PaymentMethod paymentMethod, boolean fullPrice, PriceListItem item) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                Date dateFrom = cal.getTime();
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                Date dateTo = cal.getTime();

                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(billDao.queryBuilder().where().between("mDateClosed", dateFrom, dateTo).and().eq("appType", PrefUtils.getAppType()).prepare());
                Dao<BillItemOlD, Integer> billItemDao = get().getBillItemOldDao();
                List<BillItemOlD> outputs = new ArrayList<>();
                for (Bill bill : bills) {
                    // With PaymentMethod.ALL no payment filter is added.
                    Where<BillItemOlD, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    outputs.addAll(billItemDao.query(where.prepare()));
                }

                // When fullPrice is false, deleted items are dropped. A copy is iterated so
                // removing from outputs does not break the loop.
                if(!fullPrice) {
                    List<BillItemOlD> outputsTemp = new ArrayList<>(outputs);
                    for (BillItemOlD billItemOlD:
                         outputsTemp) {
                        if (billItemOlD.isDeleted()){
                            outputs.remove(billItemOlD);
                        }

                    }
                }


                // Keeps only items of the given price-list item. The item argument must not be
                // null.
                List<BillItemOlD> outputsTemp = new ArrayList<>(outputs);
                int id = item.getId();
                for (BillItemOlD billItemOlD:
                        outputsTemp) {
                    if(id != billItemOlD.getPriceListItemID()) {
                        outputs.remove(billItemOlD);
                    }
                }

                return outputs;
            } catch (Exception e) {
                App.log(e);
                return new ArrayList<>();
            }
        }


        /**
         * Not limited to the current app type. Returns null on failure, unlike the list queries
         * below, which return an empty list.
         */
        public static List<BillItemOlD> gettotalByPayment(BillItem.PaymentMethod method) {
            try {
                return get().getBillItemOldDao().queryForEq("paymentMethod",method);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Null when no row has this id or the query fails.
         */
        public static BillItemOlD getItem(int billItemID) {
            try {
                BillItemOlD result = get().getBillItemOldDao().queryForId(billItemID);
                return result;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static List<BillItemOlD> getAllItem() {
            try {
                return get().getBillItemOldDao().queryForAll();
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Always inserts with create and stamps mDateClosed with now and the current app type.
         */
        public static void createOrUpdate(BillItemOlD billItem) {
            try {
                billItem.setmDateClosed(new Date());
                billItem.setAppType(PrefUtils.getAppType());
                get().getBillItemOldDao().create(billItem);
                if(PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("billitemold")
                            .document("" + billItem.getBillItemID())
                            .set(billItem);
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Sets the app type but keeps the caller's mDateClosed. Returns the same object, or null
         * on failure.
         */
        public static BillItemOlD create(BillItemOlD oldItem) {
            try {
                oldItem.setAppType(PrefUtils.getAppType());
                get().getBillItemOldDao().create(oldItem);
                if(PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("billitemold")
                            .document("" + oldItem.getBillItemID())
                            .set(oldItem);
                }
                return oldItem;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static void delete(BillItemOlD item) {
            try {
                get().getBillItemOldDao().delete(item);
                if(PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("billitemold")
                            .document("" + item.getBillItemID())
                            .delete();
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Each update resets mDateClosed to the current time.
         */
        public static void update(BillItemOlD oldItem) {
            try {
                oldItem.setmDateClosed(new Date());
                get().getBillItemOldDao().update(oldItem);
                if(PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("billitemold")
                            .document("" + oldItem.getBillItemID())
                            .set(oldItem);
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Unpaid and uncancelled items of the bill. Deleted items are still included.
         */
        public static List<BillItemOlD> allNotPaidItemsByBill(int billID) {
            try {
                Dao<BillItemOlD, Integer> itemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> filterCommon = withCurrentAppType(itemDao);
                Where<BillItemOlD, Integer> filterSpec = filterCommon.and().eq("mActualBill", billID).and().eq("paid", false).and().eq("cancelled", false);
                return itemDao.query(filterSpec.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * First collects items of "virtual" bills in this work shift whose mOldBillID is billID,
         * then items of the bill itself, so virtual items come first. Any failure discards the
         * partial list and returns an empty one.
         */
        public static List<BillItemOlD> allItemsByBill(int billID,int workshiftId) {
            List<BillItemOlD> items = new ArrayList<>();
            try {
                Dao<BillItemOlD, Integer> itemDao = get().getBillItemOldDao();
                Dao<Bill, Integer> billDao = get().getBillDao();
                Where<Bill, Integer> filterCommonBill = withCurrentAppType(billDao);
                Where<Bill, Integer> filterSpecBill = filterCommonBill.and().eq("name","virtual").and().eq("mOldBillID", billID).and().eq("workShiftId", workshiftId);
                List<Bill> bills = billDao.query(filterSpecBill.prepare());
                for (Bill billTmp:
                     bills) {
                    Where<BillItemOlD, Integer> filterCommon = withCurrentAppType(itemDao);
                    Where<BillItemOlD, Integer> filterSpec = filterCommon.and().eq("mActualBill", billTmp.getBillID());
                    items.addAll(itemDao.query(filterSpec.prepare()));
                }
                Where<BillItemOlD, Integer> filterCommon = withCurrentAppType(itemDao);
                Where<BillItemOlD, Integer> filterSpec = filterCommon.and().eq("mActualBill", billID);
                items.addAll(itemDao.query(filterSpec.prepare()));
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
            return items;
        }

        public static List<BillItemOlD> allItemsByBill(int billID) {
            try {
                Dao<BillItemOlD, Integer> itemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> filterCommon = withCurrentAppType(itemDao);
                Where<BillItemOlD, Integer> filterSpec = filterCommon.and().eq("mActualBill", billID);
                return itemDao.query(filterSpec.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Items with none of the cancelled, paid or deleted flags set.
         */
        public static List<BillItemOlD> allItemsByBillActive(int billID) {
            try {
                Dao<BillItemOlD, Integer> itemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> filterCommon = withCurrentAppType(itemDao);
                Where<BillItemOlD, Integer> filterSpec = filterCommon.and().eq("mActualBill", billID).and().eq("cancelled", false).and().eq("paid", false).and().eq("deleted",false);
                return itemDao.query(filterSpec.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Paid items of a single bill, leaving out cancelled and deleted ones.
         */
        public static List<BillItemOlD> allItemsByBills(int billID) {
            try {
                Dao<BillItemOlD, Integer> itemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> filterCommon = withCurrentAppType(itemDao);
                Where<BillItemOlD, Integer> filterSpec = filterCommon.and().eq("mActualBill", billID).and().eq("cancelled", false).and().eq("paid", true).and().eq("deleted",false);
                return itemDao.query(filterSpec.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Items that are neither paid nor confirmed.
         */
        public static List<BillItemOlD> notNormalizedItemsByBill(int billID) {
            try {
                Dao<BillItemOlD, Integer> billItemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> query = withCurrentAppType(billItemDao).and()
                        .eq("mActualBill", billID).and().eq("paid", false).and().eq("confirmed",false);
                return billItemDao.query(query.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static List<BillItemOlD> notPaidItems() {
            try {
                Dao<BillItemOlD, Integer> billItemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> query = withCurrentAppType(billItemDao).and().eq("paid", false);
                return billItemDao.query(query.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Removes only rows of the current app type. remove(AppType) below does the same for any
         * given type.
         */
        public static void deleteAll() {
            try {
                DeleteBuilder<BillItemOlD,Integer> query = get().getBillItemOldDao().deleteBuilder();
                query.where().eq("appType", PrefUtils.getAppType());
                query.delete();
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static void remove(AppType type) {
            try {
                DeleteBuilder<BillItemOlD,Integer> query = get().getBillItemOldDao().deleteBuilder();
                query.where().eq("appType", type);
                query.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * A null list writes nothing but still increases the fragment's counter, so progress
         * advances once per call. A SQLException propagates and leaves the counter unchanged.
         */
        private static void loadFromBackup(List<BillItemOlD> itemOlDs, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<BillItemOlD,Integer> billItemOldDao = get().getBillItemOldDao();
            if(itemOlDs != null){
                for (BillItemOlD item:
                        itemOlDs) {
                    billItemOldDao.createOrUpdate(item);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

        public static List<BillItemOlD> getBillItemsUntil(Date date) {
            // Date(0) with setYear(1) gives a year of 1901, since setYear adds 1900. This serves
            // as an open lower bound. The query is not limited to one app type.
            Date dateFrom = new Date(0L);
            dateFrom.setYear(1);
            try {
                Dao<BillItemOlD, Integer> billItemDao = get().getBillItemOldDao();
                Where<BillItemOlD, Integer> query = billItemDao.queryBuilder().where()
                        .between("mDateClosed", dateFrom, date);
                return billItemDao.query(query.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
    }

    /**
     * Errors are printed. Queries then return empty lists, never null.
     */
    public static class JACMessageHandler {
        public static void createOrUpdate(MessageEntity element) {
            try {
                get().getmMessageDao().createOrUpdate(element);
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        public static void delete(MessageEntity element) {
            try {
                get().getmMessageDao().delete(element);
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Both flags must match exactly, and only active messages are returned.
         */
        public static List<MessageEntity> getMessageActive(boolean user, boolean table){
            try {
                Dao<MessageEntity, Integer> dao = get().getmMessageDao();
                Where<MessageEntity, Integer> where = dao.queryBuilder().where()
                        .eq("user", user)
                        .and().eq("table",table)
                        .and().eq("active", true);
                return dao.query(where.prepare());
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                return new ArrayList<>();
            }
        }

        /**
         * Filters on the user flag alone; the table flag can have any value.
         */
        public static List<MessageEntity> getMessageActiveUser(boolean user){
            try {
                Dao<MessageEntity, Integer> dao = get().getmMessageDao();
                Where<MessageEntity, Integer> where = dao.queryBuilder().where()
                        .eq("user", user)
                        .and().eq("active", true);
                return dao.query(where.prepare());
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                return new ArrayList<>();
            }
        }

        /**
         * Filters on the table flag alone; the user flag can have any value.
         */
        public static List<MessageEntity> getMessageActiveTable(boolean table){
            try {
                Dao<MessageEntity, Integer> dao = get().getmMessageDao();
                Where<MessageEntity, Integer> where = dao.queryBuilder().where()
                        .eq("table", table)
                        .and().eq("active", true);
                return dao.query(where.prepare());
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                return new ArrayList<>();
            }
        }

        public static List<MessageEntity> getMessage() {
            try {
                Dao<MessageEntity, Integer> dao = get().getmMessageDao();
                return dao.queryForAll();
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                return new ArrayList<>();
            }
        }
    }

    public static class  FireWaiterHandler {
        public static void createOrUpdate(ComunicationMessageEntity element) {
            try {
                get().getComDao().createOrUpdate(element);
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        public static void delete(ComunicationMessageEntity element) {
            try {
                get().getComDao().delete(element);
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        public static void delete(int id) {
            try {
                get().getComDao().deleteById(id);
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Deletes row by row. If getAll fails it returns null and nothing is deleted; an exception
         * midway leaves the rest of the rows.
         */
        public static void deleteAll() {
            try {
                List<ComunicationMessageEntity> items = getAll();
                if(items != null){
                    for (ComunicationMessageEntity item:
                            items) {
                        get().getComDao().delete(item);
                    }
                }
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Returns the first row with no filter or ordering. Null when the table is empty or the
         * query fails.
         */
        public static ComunicationMessageEntity getUnsended() {
            try {
                Dao<ComunicationMessageEntity, Integer> dao = get().getComDao();
                return dao.queryBuilder().queryForFirst();
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                return null;
            }
        }

        /**
         * Null on failure, which deleteAll checks for.
         */
        public static List<ComunicationMessageEntity> getAll() {
            try {
                Dao<ComunicationMessageEntity, Integer> dao = get().getComDao();
                return dao.queryForAll();
            } catch (SQLException throwable) {
                throwable.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Apart from deleteById(int), these methods swallow exceptions without logging them.
     */
    public static class JACResponseHandler {
        public static void createOrUpdae(JACCounterBuffer item) {
            try {
                get().getJACCounterBufferDao().createOrUpdate(item);
            } catch (Exception e) {
            }
        }

        public static void delete(JACCounterBuffer item) {
            try {
                // The in-memory object is marked processed before its row is deleted, so callers
                // holding it see the flag after the delete.
                item.setProcessed(true);
                get().getJACCounterBufferDao().delete(item);
            } catch (Exception e) {
            }
        }

        public static void deleteById(int id) {
            try {
                get().getJACCounterBufferDao().deleteById(id);
            } catch (SQLException throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Looks up the "id" column by string key. Unknown keys do nothing.
         */
        public static void deleteById(String idDataBase) {
            try {
                JACCounterBuffer buffer  = getbyId(idDataBase);
                if( buffer!= null) {
                    buffer.setProcessed(true);
                    get().getJACCounterBufferDao().delete(buffer);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Matches the "idDb" column and deletes only the first matching row.
         */
        public static void deleteByJacId(int id) {
            try {
                Dao<JACCounterBuffer, Integer> dao = get().getJACCounterBufferDao();
                Where<JACCounterBuffer, Integer> where = dao.queryBuilder().where().eq("idDb",id);
                JACCounterBuffer buffer = dao.queryForFirst(where.prepare());
                if(buffer != null) {
                    buffer.setProcessed(true);
                    get().getJACCounterBufferDao().delete(buffer);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Null when nothing matches or the query fails.
         */
        public static JACCounterBuffer getbyId(String key) {
            try {
                Dao<JACCounterBuffer,Integer> dao = get().getJACCounterBufferDao();
                Where<JACCounterBuffer,Integer> where = dao.queryBuilder().where().eq("id",key);
                return dao.queryForFirst(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The first buffer not yet processed, or null when there is none.
         */
        public static JACCounterBuffer getFirstNote() {
            try {
                Dao<JACCounterBuffer,Integer> dao = get().getJACCounterBufferDao();
                Where<JACCounterBuffer,Integer> where = dao.queryBuilder().where().eq("processed",false);
                return dao.queryForFirst(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }
    }
}
