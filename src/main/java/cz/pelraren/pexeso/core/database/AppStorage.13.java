package cz.pelraren.pexeso.core.database;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.CyberDog.CDCom;
import cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderItemEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.VydejEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppStorage {

    // Builds Java source code that recreates all stored calculator macros
    public static String makeCodeFromDB() {

        // A null result from getAll yields an empty string. Statements are joined without line
        // breaks.
        List<CalculatorMacro> all = CalculatorMacroHandler.getAll();
        StringBuilder sb = new StringBuilder();

        if (all != null) {
            for (CalculatorMacro macro : all) {
                // Variable names come from the macro id, so they are unique only while ids are
                // unique. Id 7 gives "cm7".
                String name = "cm" + macro.getId();
                // Active is always written as true, storno as false, and description and EAN as
                // empty, whatever the stored macro holds.
                sb.append("CalculatorMacro ");
                sb.append(name);
                sb.append(" = new CalculatorMacro();");
                sb.append(name);
                sb.append(".setActive(");
                sb.append(true);
                sb.append(");");
                sb.append(name);
                sb.append(".setColor(");
                sb.append(macro.getColor());
                sb.append(");");
                sb.append(name);
                sb.append(".setDescription(\"");
                sb.append("");
                sb.append("\");");
                sb.append(name);
                sb.append(".setEan(");
                sb.append("\"\"");
                sb.append(");");
                sb.append(name);
                sb.append(".setIdGroup(");
                sb.append(macro.getIdGroup());
                sb.append(");");
                sb.append(name);
                sb.append(".setIdVat(");
                sb.append(macro.getIdVat());
                sb.append(");");
                sb.append(name);
                sb.append(".setItem(\"");
                // Item and note are placed between quotes as stored, with no escaping.
                sb.append(macro.getItem());
                sb.append("\");");
                sb.append(name);
                sb.append(".setNote(\"");
                sb.append(macro.getNote());
                sb.append("\");");
                sb.append(name);
                sb.append(".setStorno(");
                sb.append(false);
                sb.append(");");
                sb.append(name);
                sb.append(".setTotal(new BigDecimal(\"");
                // The BigDecimal is written out as a string literal and rebuilt through the String
                // constructor so the generated code keeps the exact stored value.
                sb.append(macro.getTotal());
                sb.append("\"));");
                sb.append(" AppStorage.CalculatorMacroHandler.createOrUpdate(");
                sb.append(name);
                sb.append(");");
            }
        }
        return sb.toString();
    }

    public static class CyberDogHandler {

        public static void createOrUpdate(CDCom djOrder) {

            try {
                get().getCDComDao().createOrUpdate(djOrder);
            } catch (Exception e) {

                App.logE(e);
            }
        }

        /**
         * Returns null on failure rather than an empty list.
         */
        public static List<CDCom> getUnprocessedItem() {

            try {
                Dao<CDCom, Integer> dao = get().getCDComDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("procesed", false).prepare());
            } catch (Exception e) {

                App.logE(e);
                return null;
            }
        }

        /**
         * Unprocessed rows whose order is not the literal "?". Returns null on failure, so callers
         * must check for null, unlike most list getters here.
         */
        public static List<CDCom> getUnprocessedItemAndUnsended() {

            try {
                Dao<CDCom, Integer> dao = get().getCDComDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("procesed", false).and().ne("order","?").prepare());
            } catch (Exception e) {

                App.logE(e);
                return null;
            }
        }

        public static CDCom getById(int id) {

            try {
                return get().getCDComDao().queryForId(id);
            } catch (Exception e) {

                App.logE(e);
                return null;
            }
        }

    }

    public static class VydejEntityHandler {

        public static void createOrUpdate(VydejEntity djOrder) {

            try {
                get().getVydejEntityDao().createOrUpdate(djOrder);
                PrefUtils.isFireStore();
            } catch (Exception e) {

                App.logE(e);
            }
        }

        /**
         * Unsent rows with imetSolved equal to 0. Returns an empty list on failure.
         */
        public static List<VydejEntity> getAllUnsendedUnsolved() {

            try {
                Dao<VydejEntity, Integer> dao = get().getVydejEntityDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("sended", false).and().eq("imetSolved", 0).prepare());
            } catch (Exception e) {

                App.logE(e);
                return new ArrayList<>();
            }
        }


        /**
         * Returns the last row of the query result, or null when nothing matches or the query
         * fails.
         */
        public static VydejEntity getAllByEnclosed( int datum) {

            try {
                Dao<VydejEntity, Integer> dao = get().getVydejEntityDao();
                List<VydejEntity> list = dao.query(dao.queryBuilder().where()
                        .eq("enclouseID", datum)
                        .prepare());
                if (list != null && !list.isEmpty()) return list.get(list.size()-1);
            } catch (Exception e) {

                App.logE(e);

            }
             return null;
        }

        /**
         * Rows are deleted one at a time. Each delete catches its own SQLException, so one failure
         * does not stop the rest. Any other failure is swallowed without logging.
         */
        public static void deleteAll() {

            try {

                List<VydejEntity> all = get().getVydejEntityDao().queryForAll();
                for (VydejEntity next : all) {
                    delete(next);
                }

            } catch (Exception e) {


            }
        }

        /**
         * Unsent rows with a non-zero imetSolved that are also marked zpracovavan.
         */
        public static List<VydejEntity> getAllUnsendedVydano() {

            try {
                Dao<VydejEntity, Integer> dao = get().getVydejEntityDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("sended", false).and().ne("imetSolved", 0).and().eq("zpracovavan", true).prepare());
            } catch (Exception e) {

                App.logE(e);
                return new ArrayList<>();
            }

        }

        /**
         * Returns the last row with zpracovavan set, or null when there is none.
         */
        public static VydejEntity getUnSolvedByBill() {

            try {
                Dao<VydejEntity, Integer> dao = get().getVydejEntityDao();
                List<VydejEntity> list = dao.query(dao.queryBuilder().where()
                        .eq("zpracovavan", true)
                        .prepare());
                if (list != null && !list.isEmpty()) return list.get(list.size()-1);
            } catch (Exception e) {

                App.logE(e);

            }
            return null;

        }

        /**
         * Returns an empty list on failure without logging it.
         */
        public static List<VydejEntity> getAll() {

            try {
                return get().getVydejEntityDao().queryForAll();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        public static void delete(VydejEntity order) {

            try {

                get().getVydejEntityDao().delete(order);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static class OrderItemEntityHandler {

        public static void createOrUpdate(OrderItemEntity djOrder) {

            try {
                get().getOrderItemEntityDao().createOrUpdate(djOrder);
                PrefUtils.isFireStore();
            } catch (Exception e) {
                App.logE(e);
            }
        }



        public static List<OrderItemEntity> getAllByIdOrder( int idOrder) {

            try {
                Dao<OrderItemEntity, Integer> dao = get().getOrderItemEntityDao();
                return dao.query(dao.queryBuilder().where().eq("idOrder", idOrder).prepare());
            } catch (Exception e) {

                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static void delete(OrderItemEntity order) {
            try {
                get().getOrderItemEntityDao().delete(order);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public static void deleteAll() {
            try {
                List<OrderItemEntity> all = get().getOrderItemEntityDao().queryForAll();
                for (OrderItemEntity next : all) {
                    delete(next);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    public static class OrderEntityHandler {

        /**
         * Saves only to the local database, with no Firestore write.
         */
        public static void createOrUpdateCloudLess(OrderEntity djOrder) {
            try {
                get().getOrderEntityDaoDao().createOrUpdate(djOrder);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        public static void createOrUpdate(OrderEntity djOrder) {
            try {
                get().getOrderEntityDaoDao().createOrUpdate(djOrder);
                if (PrefUtils.isFireStore()) {
                    // The listener runs later, after createOrUpdate has returned, so the
                    // surrounding try/catch does not cover anything that throws inside onComplete.
                    // The local row is saved before this query with the values djOrder had on
                    // entry; the id, oldId, update text and items merged below go only to
                    // Firestore unless a caller saves djOrder again.
                    PexesoActivity.getDB().collection("trigema").document("objednavky").collection("kuchyn").whereEqualTo("enclouseID",djOrder.getEnclouseID()).whereEqualTo("zpracovavan",false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                QuerySnapshot result = task.getResult();
                                if (!result.getDocuments().isEmpty()) {
                                    // only the first matching document is merged
                                    for (DocumentSnapshot doc : result.getDocuments()) {
                                        OrderEntity orderEntity = new OrderEntity();
                                        Map<String, Object> data = doc.getData();
                                        orderEntity.setUpdate((String) data.get("updates"));
                                        // Firestore hands back whole numbers as Long and
                                        // fractional ones as Double, hence the casts and
                                        // intValue() calls.
                                        orderEntity.setId(((Long) data.get("id")).intValue());
                                        orderEntity.setOldId(((Long) data.get("oldId")).intValue());
                                        // Remote items are appended to the list djOrder already
                                        // returns, not put in place of it. With 2 local items and
                                        // 3 in the matching document, setItems stores 5.
                                        List<OrderItemEntity> orderItemEntityList = djOrder.getOrderItemEntityList();
                                        for (Map one : (List<Map>) data.get("orderItemEntityList")) {
                                            OrderItemEntity orderItemEntity = new OrderItemEntity();
                                            orderItemEntity.setId(((Long) one.get("id")).intValue());
                                            orderItemEntity.setIdOrder(((Long) one.get("idOrder")).intValue());
                                            orderItemEntity.setIdPLI(((Long) one.get("idPLI")).intValue());
                                            orderItemEntity.setAmount(((Double) one.get("amount")).doubleValue());
                                            orderItemEntity.setName((String) one.get("name"));
                                            orderItemEntity.setNote((String) one.get("note"));
                                            orderItemEntity.setGIUD((String) one.get("GIUD"));
                                            orderItemEntity.setSolved((Boolean) one.get("solved"));
                                            orderItemEntity.setPrepared((Boolean) one.get("prepared"));
                                            orderItemEntityList.add(orderItemEntity);
                                        }
                                        djOrder.setOrderItemEntityList(orderItemEntityList);
                                        djOrder.setOldId(orderEntity.getOldId());
                                        djOrder.setUpdate(orderEntity.getUpdate());
                                        djOrder.setId(orderEntity.getId());
                                        djOrder.setItems(djOrder.getOrderItemEntityList().size());
                                        // The document key is the merged id, so the matching
                                        // remote order is overwritten under its own id rather than
                                        // a new document being added.
                                        PexesoActivity.getDB().collection("trigema").document("objednavky").collection("kuchyn").document("" + djOrder.getId()).set(djOrder.getHashFB());
                                        break;
                                    }
                                } else {
                                    // No unprocessed document with this enclouseID: the order is
                                    // written as-is under its own id.
                                    PexesoActivity.getDB().collection("trigema").document("objednavky").collection("kuchyn").document("" + djOrder.getId()).set(djOrder.getHashFB());
                                }
                            } else {
                                // A failed query is handled like no match: the local state is
                                // pushed without merging.
                                PexesoActivity.getDB().collection("trigema").document("objednavky").collection("kuchyn").document("" + djOrder.getId()).set(djOrder.getHashFB());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Local update only. update changes an existing row and writes nothing when the id is not
         * stored.
         */
        public static void UpdateCloudless (OrderEntity djOrder) {
            try {
                get().getOrderEntityDaoDao().update(djOrder);
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * The Firestore document is replaced as a whole with getHashFB, keyed by the order id.
         */
        public static void Update(OrderEntity djOrder) {
            try {
                get().getOrderEntityDaoDao().update(djOrder);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("trigema").document("objednavky").collection("kuchyn").document(""+djOrder.getId()).set(djOrder.getHashFB());
                }
            } catch (Exception e) {

                App.logE(e);
            }
        }

        public static List<OrderEntity> getAllUnsendedUnsolved() {

            try {
                Dao<OrderEntity, Integer> dao = get().getOrderEntityDaoDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("sended", false).and().eq("imetSolved", 0).prepare());
            } catch (Exception e) {

                App.logE(e);
                return new ArrayList<>();
            }
        }


        /**
         * Same rule as VydejEntityHandler.getAllByEnclosed: the last matching row or null.
         */
        public static OrderEntity getAllByEnclosed( int datum) {

            try {
                Dao<OrderEntity, Integer> dao = get().getOrderEntityDaoDao();
                List<OrderEntity> list = dao.query(dao.queryBuilder().where()
                .eq("enclouseID", datum)
                .prepare());
                if (list != null && !list.isEmpty()) return list.get(list.size()-1);
            } catch (Exception e) {

                App.logE(e);

            }
            return null;
        }

        /**
         * A failure stops the loop part way and is swallowed without logging.
         */
        public static void deleteAll() {

            try {

                List<OrderEntity> all = get().getOrderEntityDaoDao().queryForAll();
                for (OrderEntity next : all) {
                    get().getOrderEntityDaoDao().delete(next);
                }

            } catch (Exception e) {


            }
        }

        public static List<OrderEntity> getAllUnsendedVydano() {

            try {
                Dao<OrderEntity, Integer> dao = get().getOrderEntityDaoDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("sended", false).and().ne("imetSolved", 0).and().eq("zpracovavan", true).prepare());
            } catch (Exception e) {

                App.logE(e);
                return new ArrayList<>();
            }

        }

        public static OrderEntity getUnSolvedByBill() {

            try {
                Dao<OrderEntity, Integer> dao = get().getOrderEntityDaoDao();
                List<OrderEntity> list = dao.query(dao.queryBuilder().where()
                        .eq("zpracovavan", true)
                        .prepare());
                if (list != null && !list.isEmpty()) return list.get(list.size()-1);
            } catch (Exception e) {

                App.logE(e);

            }
            return null;

        }

        public static List<OrderEntity> getAll() {


            try {
                return get().getOrderEntityDaoDao().queryForAll();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        public static void delete(OrderEntity order) {
            try {
                get().getOrderEntityDaoDao().delete(order);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static class DJHandler {

        /**
         * Every saved order is forced active. The Firestore copy lives under the licence key's
         * damejidlo collection.
         */
        public static void createOrUpdate(DJOrder djOrder) {

            try {
                djOrder.setActive(true);
                get().getDJOrderDao().createOrUpdate(djOrder);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("damejidlo").document(""+djOrder.getId()).set(djOrder.getHashFB());

                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static List<DJOrder> getByOrderId(String idOrder) {

            try {
                return get().getDJOrderDao().queryForEq("orderId",idOrder);
            } catch (Exception e) {

                App.logE(e);
                return new ArrayList<>();
            }
        }
        /**
         * Inactive orders are the ones removed through delete, which only clears the flag.
         */
        public static List<DJOrder> getAllActive() {

            try {
                return get().getDJOrderDao().queryForEq("active",true);
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * All three conditions must hold. Inactive orders are excluded even when the other flags
         * match.
         */
        public static List<DJOrder> getAllActive( boolean takeAway,boolean onTime) {

            try {
                Dao<DJOrder, Integer> dao = get().getDJOrderDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("takeaway", takeAway).and().eq("deliveryOnTime", onTime).and().eq("active", true)
                        .prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Soft delete: the row stays in the table with active false, and the Firestore document is
         * overwritten with that state.
         */
        public static void delete(DJOrder order) {
            try {
                order.setActive(false);
                get().getDJOrderDao().update(order);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("damejidlo").document(""+order.getId()).set(order.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }
    }

    public static class BillItemOldHandler {

        private static boolean emptyThread = true;

        public static List<BillItemOlD> getToFix() {
            try {
                Dao<BillItemOlD, Integer> dao = get().getBillItemOldDao();
                // Selects rows whose mPaidWithTickets is negative, from Integer.MIN_VALUE up to -1
                // inclusive. Returns null on any Exception or Error, not an empty list.
                return dao.query(dao.queryBuilder().where().between("mPaidWithTickets", new BigDecimal(Integer.MIN_VALUE), new BigDecimal(-1)).prepare());
            } catch (Exception |Error e) {
                e.printStackTrace();
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Uses bills closed on the given day for the current app type, then collects their items,
         * optionally filtered by payment method. Returns an empty list on failure.
         */
        public static List<BillItemOlD> getBillItemsInDayConnectSame(Date day, BillItem.PaymentMethod method, boolean withDeleted) {
            try {
                Calendar instance = Calendar.getInstance();
                instance.setTime(day);
                instance.set(Calendar.HOUR_OF_DAY,0);
                instance.set(Calendar.MINUTE,0);
                Date from = instance.getTime();
                instance.set(Calendar.HOUR_OF_DAY,23);
                instance.set(Calendar.MINUTE,59);
                Date to = instance.getTime();
                Dao<Bill, Integer> dao = get().getBillDao();
                List<Bill> bills = dao.query(dao.queryBuilder().where()
                        .between("mDateClosed", from, to).and().eq("appType", PrefUtils.getAppType()).prepare());


                Dao<BillItemOlD, Integer> dao2 = get().getBillItemOldDao();
                List<BillItemOlD> billItems = new ArrayList<>();
                for (Bill bill : bills) {
                    Where<BillItemOlD, Integer> qb = dao2.queryBuilder().where().eq("mActualBill", bill.getBillID());

                    // PaymentMethod.ALL means no filter on payment method.
                    if (method != BillItem.PaymentMethod.ALL) {
                        qb.and().eq("paymentMethod", method);
                    }

                    billItems.addAll(dao2.query(qb.prepare()));
                }



                if (!withDeleted) {
                    // Iterates over a copy because removing from the list being iterated would
                    // throw ConcurrentModificationException.
                    for (BillItemOlD billItem : new ArrayList<>(billItems)) {
                        if (billItem.isDeleted()) {
                            billItems.remove(billItem);
                        }
                    }
                }


                // Merging runs over a copy so rows can be dropped from billItems mid-loop. Rows
                // are joined only when itemID, note, current price and payment method all match.
                // Three rows of item 5 with amounts 1, 2 and 3 become one row with amount 6. A row
                // that was merged away gets itemID -1, so the check below skips it as a target and
                // it can never match again.
                List<BillItemOlD> clone = new ArrayList<>();
                clone.addAll(billItems);
                //go trough all and connect items, check current price, note, payment method
                for (BillItemOlD billItem : clone) {
                    // Rows with itemID 0 or less are never merged, whether their own or set to -1
                    // above.
                    if (billItem.getItemID() > 0) {
                        for (BillItemOlD billItemConnect : clone) {
                            if (billItem != billItemConnect) {
                                if (billItem.getItemID() == billItemConnect.getItemID()) {
                                    if (billItem.getNote().equals(billItemConnect.getNote())) {
                                        if (billItem.getCurrentPrice().equals(billItemConnect.getCurrentPrice())) {
                                            if (billItem.getPaymentMethod() == billItemConnect.getPaymentMethod()) {
                                                //connect
                                                billItem.setAmount(billItem.getAmount().add(billItemConnect.getAmount()));
                                                billItem.setPriceOnDemand(billItem.getPriceOnDemand().add(billItemConnect.getPriceOnDemand()));
                                                // and remove row
                                                billItemConnect.setItemID(-1);
                                                billItems.remove(billItemConnect);
                                            }
                                        }
                                    }
                                }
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
         * Returns null on any Exception or Error, without logging.
         */
        public static List<BillItemOlD> getBillItemsByStatsId(int statsID) {
            try {
                Dao<BillItemOlD, Integer> dao = get().getBillItemOldDao();
                return dao.query(dao.queryBuilder().where().eq("idStats", statsID).prepare());
            } catch (Exception | Error e) {
            }
            return null;
        }

       /**
        * Returns null on any Exception or Error, without logging.
        */
       public static List<BillItemOlD> getBillItemsByStatsIdAndIsReturn(int statsID) {
            try {
                Dao<BillItemOlD, Integer> dao = get().getBillItemOldDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("idStats", statsID).and().eq("isReturn",true)
                        .prepare());
            } catch (Exception | Error e) {
            }
            return null;
        }

        /**
         * Returns null on any Exception or Error, without logging.
         */
        public static List<BillItemOlD> getBillItemsOldByDate(Date from, Date to) {
            try {
                Dao<BillItemOlD, Integer> dao = get().getBillItemOldDao();
                return dao.query(dao.queryBuilder().where()
                        .between("mDateClosed", from, to).prepare());
            } catch (Exception | Error e) {
            }
            return null;
        }

        public static void moveStatsAsy() {

            // The flag is cleared before the thread starts, so a second call made while moveStats
            // is running does nothing. It is set back to true only after moveStats returns.
            if (emptyThread) {
                emptyThread = false;
                Thread transaction = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        emptyThread = false;
                        moveStats();
                        emptyThread = true;
                    }
                });
                transaction.start();
            }
        }


    }

}
