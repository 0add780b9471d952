package cz.pelraren.pexeso.core.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.client.mc.response.http.UsersResponse;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.api.Converter;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppStorage {
    /**
     * Totals and date lists built from closed bills. Most methods filter bills by the app type
     * from PrefUtils. On failure every method returns zero or an empty list instead of throwing.
     */
    public static final class Analysis {

        public static BigDecimal getSumOfAll(Date from, Date to) {
            try {
                Dao<Transaction, ?> transactionDao = get().getTransactionDao();

                // Both bounds of between are inclusive.
                List<Transaction> result = transactionDao.query(
                        withCurrentAppType(transactionDao).and().between("time", from, to).prepare());

                BigDecimal total = BigDecimal.ZERO;
                for (Transaction item : result) {
                    total = total.add(item.getAmount());
                }
                return total;
            } catch (Exception e) {
                App.logE(e);
            }
            return BigDecimal.ZERO;
        }

        public static BigDecimal getMonthTotal(Date begin, BillItem.PaymentMethod paymentMethod) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(begin);
                // The window ends one month after begin, and both ends of between are inclusive. A
                // bill closed exactly at the next month's start is therefore counted in both
                // months. Calendar clamps the day: a begin of 31 Jan gives an end of 28 Feb, or 29
                // Feb in a leap year.
                calendar.add(Calendar.MONTH, 1);
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> list = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder()
                                .where().between("mDateClosed", begin, calendar.getTime())
                                .and().eq("appType", PrefUtils.getAppType())
                                .prepare()
                );
                for (Bill bill : bills) {
                    // Items are queried once per bill, so the number of queries grows with the
                    // number of bills in the window.
                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    // ALL skips the payment filter, so every item of the bill is taken.
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> query = billItemDao.query(where.prepare());
                    list.addAll(query);
                }
                // Unlike the overload with the deleted flag, items marked deleted are included in
                // this sum.
                return BillingUtils.totalBillItemSum(list);
            } catch (Exception e) {
                // Any failure yields zero, which callers cannot tell apart from a month with no
                // sales.
                App.logE(e);
                return BigDecimal.ZERO;
            }
        }

        public static BigDecimal getMonthTotal(Date begin, BillItem.PaymentMethod paymentMethod, boolean deleted) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(begin);
                calendar.add(Calendar.MONTH, 1);
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> list = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder()
                                .where().between("mDateClosed", begin, calendar.getTime())
                                .and().eq("appType", PrefUtils.getAppType())
                                .prepare()
                );
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> query = billItemDao.query(where.prepare());
                    list.addAll(query);
                }

                if (!deleted) {
                    // Removal runs over a copy, so list.remove does not break the iteration with a
                    // ConcurrentModificationException.
                    final ArrayList<BillItem> itemsCopy = new ArrayList<>(list);
                    for (BillItem item : itemsCopy) {
                        if (item.isDeleted()) {
                            list.remove(item);
                        }
                    }
                }
                return BillingUtils.totalBillItemSum(list);
            } catch (Exception e) {
                App.logE(e);
                return BigDecimal.ZERO;
            }
        }

        public static List<Date> getActiveMonths(Date from, Date to, boolean deleted) {
            try {
                List<Date> activeDays = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> allBills = billDao.query(
                        billDao.queryBuilder().where().between("mDateClosed", from, to).and().eq("appType", PrefUtils.getAppType()).prepare());
                if (!deleted) {
                    // drop bills whose items are all deleted
                    final ArrayList<Bill> bills = new ArrayList<>(allBills);
                    for (Bill bill : bills) {
                        List<BillItem> billItems = BillItemHandler.allItemsByBill(bill.getBillID());
                        // A bill is dropped only when every one of its items is deleted. The scan
                        // stops at the first live item, and removal happens only when the last
                        // index is reached and it is still deleted. A bill with no items never
                        // enters the loop, so it is kept.
                        for (int i = 0; i < billItems.size(); i++) {
                            BillItem billItem = billItems.get(i);
                            if (billItem.isDeleted()) {
                                if (i + 1 == billItems.size()) {
                                    allBills.remove(bill);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }

                Calendar calendar = Calendar.getInstance();
                for (Bill bill : allBills) {
                    calendar.setTime(bill.getDateClosed());
                    // Each close date is cut back to the first of its month at midnight in the
                    // default time zone. So 14 Mar 15:30 and 2 Mar 09:00 both become 1 Mar 00:00
                    // and count once.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date day = calendar.getTime();
                    boolean addDay = true;
                    // Duplicates are found by a linear scan with compareTo, because equal instants
                    // held in different Date objects must collapse into one entry. The cost grows
                    // with bills times distinct dates.
                    for (Date date : activeDays) {
                        if (date.compareTo(day) == 0) {
                            addDay = false;
                            break;
                        }
                    }
                    if (addDay) {
                        activeDays.add(day);
                    }
                }
                // Bills arrive in query order, so the list is sorted ascending only after
                // duplicates are removed.
                Collections.sort(activeDays);
                return activeDays;
            } catch (Exception e) {
                App.log(e);
            }
            return new ArrayList<>();
        }

        public static BigDecimal getTotalExpensesInRange(Date from, Date to, BillItem.PaymentMethod paymentMethod) {
            try {
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> list = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder()
                                .where().between("mDateClosed", from, to)
                                .and().eq("appType", PrefUtils.getAppType())
                                .prepare()
                );
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> query = billItemDao.query(where.prepare());
                    list.addAll(query);
                }
                return BillingUtils.totalBillItemSum(list);
            } catch (Exception e) {
                App.log(e);
            }
            return BigDecimal.ZERO;
        }

        public static BigDecimal getTotalExpensesInRange(Date from, Date to, BillItem.PaymentMethod paymentMethod, boolean deleted) {
            try {
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> list = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder()
                                .where().between("mDateClosed", from, to)
                                .and().eq("appType", PrefUtils.getAppType())
                                .prepare()
                );
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> query = billItemDao.query(where.prepare());
                    list.addAll(query);
                }

                if (!deleted) {
                    final ArrayList<BillItem> itemsCopy = new ArrayList<>(list);
                    for (BillItem item : itemsCopy) {
                        if (item.isDeleted()) {
                            list.remove(item);
                        }
                    }
                }
                return BillingUtils.totalBillItemSum(list);
            } catch (Exception e) {
                App.log(e);
            }
            return BigDecimal.ZERO;
        }

        public static List<Date> getActiveDaysInRange(Date from, Date to, boolean deleted) {
            try {
                List<Date> activeDays = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> allBills = billDao.query(
                        billDao.queryBuilder().where().between("mDateClosed", from, to).and().eq("appType", PrefUtils.getAppType()).prepare());
                if (!deleted) {
                    // drop bills whose items are all deleted
                    final ArrayList<Bill> bills = new ArrayList<>(allBills);
                    for (Bill bill : bills) {
                        List<BillItem> billItems = BillItemHandler.allItemsByBill(bill.getBillID());
                        // Same rule as for months: a bill is dropped only when all its items are
                        // deleted, and a bill with no items is kept.
                        for (int i = 0; i < billItems.size(); i++) {
                            BillItem billItem = billItems.get(i);
                            if (billItem.isDeleted()) {
                                if (i + 1 == billItems.size()) {
                                    allBills.remove(bill);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }

                Calendar calendar = Calendar.getInstance();
                for (Bill bill : allBills) {
                    calendar.setTime(bill.getDateClosed());
                    // Only the time of day is cleared, so every bill closed on one calendar day
                    // maps to the same midnight value.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date day = calendar.getTime();
                    boolean addDay = true;
                    for (Date date : activeDays) {
                        if (date.compareTo(day) == 0) {
                            addDay = false;
                            break;
                        }
                    }
                    if (addDay) {
                        activeDays.add(day);
                    }
                }
                Collections.sort(activeDays);
                return activeDays;
            } catch (Exception e) {
                App.log(e);
                return new ArrayList<>();
            }
        }

        public static BigDecimal getDayTotal(Date begin, BillItem.PaymentMethod paymentMethod) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(begin);
                // The window is one day long: a begin of 5 Mar 00:00 gives an end of 6 Mar 00:00.
                // Both ends are inclusive, so a bill closed exactly at midnight falls into both
                // days.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> list = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder()
                                .where().between("mDateClosed", begin, calendar.getTime())
                                .and().eq("appType", PrefUtils.getAppType())
                                .prepare()
                );
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> query = billItemDao.query(where.prepare());
                    list.addAll(query);
                }
                return BillingUtils.totalBillItemSum(list);
            } catch (Exception e) {
                App.log(e);
            }
            return BigDecimal.ZERO;
        }

        public static BigDecimal getDayTotal(Date begin, BillItem.PaymentMethod paymentMethod, boolean deleted) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(begin);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> list = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder()
                                .where().between("mDateClosed", begin, calendar.getTime())
                                .and().eq("appType", PrefUtils.getAppType())
                                .prepare()
                );
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> query = billItemDao.query(where.prepare());
                    list.addAll(query);
                }

                if (!deleted) {
                    ArrayList<BillItem> items = new ArrayList<>(list);
                    for (BillItem item : items) {
                        if (item.isDeleted()) {
                            list.remove(item);
                        }
                    }
                }

                return BillingUtils.totalBillItemSum(list);
            } catch (Exception e) {
                App.log(e);
            }
            return BigDecimal.ZERO;
        }
    }

    /**
     * Every write goes to the local database first. When Firestore is enabled, the write is then
     * mirrored under the document named by the licence key.
     */
    public static class UserHandler {
        public static void updateUser(User user) {
            try {
                AppStorage.get().getUserDao().update(user);
                // If the local update throws, the Firestore copy is left untouched. set() is
                // asynchronous and its result is not awaited, so a remote failure never reaches
                // this catch.
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("user").document(String.valueOf(user.getId())).set(user.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static void updateUser(User selectedUser, String newPassword) {
            // A null or empty password leaves the user unchanged and saves nothing.
            if (newPassword != null && !newPassword.isEmpty()) {
                selectedUser.setEncryptedPassword(newPassword);
                try {
                    AppStorage.get().getUserDao().update(selectedUser);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("user").document(String.valueOf(selectedUser.getId())).set(selectedUser.getHashFB());
                    }
                } catch (Exception e) {
                    App.logE(e);
                }
            }
        }

        public static void delete(User mUser) {
            try {
                // Locally the user is only flagged deleted and keeps its row, while the Firestore
                // document is removed outright.
                mUser.setDeleted(true);
                AppStorage.get().getUserDao().update(mUser);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("user").document(String.valueOf(mUser.getId())).delete();
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static User getUser(int id) {
            try {
                // Null means either that no row has this id or that the query failed.
                return AppStorage.get().getUserDao().queryForId(id);
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static User createOrUpdate(User user) {
            // A user that already carries an app type keeps it; only a missing app type is filled
            // with the current one.
            if (user.getAppType() == null) {
                user.setAppType(PrefUtils.getAppType());
            }
            try {
                AppStorage.get().getUserDao().createOrUpdate(user);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("user").document(String.valueOf(user.getId())).set(user.getHashFB());
                }
                // A null result from this method means the local write failed.
                return user;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static User verifyAccessCode(String accessCode) {
            if (accessCode == null || accessCode.isEmpty()) {
                return null;
            }
            try {
                // getAll may create the default administrator, so even an empty table yields a
                // user to compare against. The first user with a matching code wins.
                for (User user : getAll()) {
                    if (user.getAccessCode().equals(accessCode)) {
                        return user;
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        public static User verifyAccessCode(String accessCode, User selectedUser) {
            if (accessCode == null || accessCode.isEmpty()) {
                return null;
            }
            try {

                for (User user : getAll()) {
                    // The selected user itself is skipped, so a non-null result means another user
                    // already holds this code.
                    if (user.getAccessCode().equals(accessCode) && selectedUser.getId() != user.getId()) {
                        return user;
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        public static List<User> getOldServiceWorkers() {
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                Where<User, Integer> where = userDao.queryBuilder()
                        .where()
                        .eq("deleted", false)
                        .and().eq("name", "FIREPOS PRACOVNIK");
                List<User> allUsers = new ArrayList<>();
                allUsers.addAll(userDao.query(where.prepare()));
                return allUsers;
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<User> getAllWithoutService() {
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                List<User> allUsers = new ArrayList<>();
                allUsers.addAll(userDao.query(AppStorage.withCurrentAppType(userDao)
                        .and().eq("deleted", false)
                        .and().ne("name", App.getStr(R.string.firepos_pracovnik))
                        .prepare()));

                // This list is also empty when the only live users are service workers, so a
                // default administrator is created in that case too.
                if (allUsers.isEmpty()) {
                    User admin = new User();
                    admin.setDeleted(false);
                    admin.setName("Administrator");
                    admin.setAppType(PrefUtils.getAppType());
                    admin.setFullPermissions();
                    admin.setRole(User.UserRole.OWNER);
                    admin.setEncryptedPassword("123");
                    Log.d("APP_LANG", "LANG = " + PrefUtils.getAppLanguage());
                    // EET access is granted only when the app language contains "cs".
                    if (!PrefUtils.getAppLanguage().contains("cs")) {
                        admin.setAccessEET(false);
                    } else {
                        admin.setAccessEET(true);
                    }
                    UserHandler.createOrUpdate(admin);
                    allUsers = userDao.query(AppStorage.withCurrentAppType(userDao)
                            .and().eq("deleted", false).prepare());
                }
                return allUsers;
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<User> getAll() {
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                List<User> allUsers = new ArrayList<>();
                allUsers.addAll(userDao.query(AppStorage.withCurrentAppType(userDao).and().eq("deleted", false).prepare()));

                // Seeding the owner account here means callers normally never get an empty list.
                // Only a failed write leaves it empty.
                if (allUsers.isEmpty()) {
                    User admin = new User();
                    admin.setDeleted(false);
                    admin.setName("Administrator");
                    admin.setAppType(PrefUtils.getAppType());
                    admin.setFullPermissions();
                    admin.setRole(User.UserRole.OWNER);
                    admin.setEncryptedPassword("123");
                    Log.d("APP_LANG", "LANG = " + PrefUtils.getAppLanguage());
                    if (!PrefUtils.getAppLanguage().contains("cs")) {
                        admin.setAccessEET(false);
                    } else {
                        admin.setAccessEET(true);
                    }
                    UserHandler.createOrUpdate(admin);
                    allUsers = userDao.query(AppStorage.withCurrentAppType(userDao)
                            .and().eq("deleted", false).prepare());
                }
                return allUsers;
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }


        public static List<User> getAllOrderSpeed() {
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                QueryBuilder<User, Integer> mainRequest = AppStorage.get().getUserDao().queryBuilder();
                Where<User, Integer> where = mainRequest.where();
                where.eq("deleted", false);
                // The where clause and the ordering belong to the same builder, so the order of
                // these calls does not matter. Users with the lowest average time come first.
                mainRequest.orderBy("mAvarageTime", true);
                where.and().eq("appType", PrefUtils.getAppType());
                return userDao.query(mainRequest.prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static User getDefaultUser() {
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                // There is no deleted filter and no ordering. The first row in database order is
                // returned, even if that user is deleted. An empty result throws inside get(0) and
                // ends as null.
                List<User> query = userDao.query(
                        userDao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).prepare());
                return query.get(0);
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static void updateUsersFromServer(UsersResponse response) {
            App.log(response);
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                List<User> users = Converter.convertFrom(response);
                List<Integer> usersId = new ArrayList<>();
                // A null conversion returns before any local user is deleted, so a failed
                // conversion never empties the table.
                if (users == null) return;
                for (User user : users) {
                    // Ids are collected before the delete query, so every user written from this
                    // response is kept.
                    usersId.add(user.getId());
                    UserHandler.createOrUpdate(user);
                    AppCache.UserHandler.update(user);
                }
                // remove local users of this app type that the server no longer has
                List<User> query = userDao.query(userDao
                        .queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().notIn("id", usersId).prepare());

                if (query != null && query.size() > 0) {
                    // This is a hard delete, unlike UserHandler.delete, which only flags the row.
                    // Firestore documents of these users are not touched.
                    userDao.delete(query);
                }

            } catch (Exception e) {
                App.log(e);
            }
        }

        public static void remove(AppType appType) {
            try {
                Dao<User, Integer> userDao = AppStorage.get().getUserDao();
                DeleteBuilder<User, Integer> statementBuilder = userDao.deleteBuilder();
                Where<User, Integer> where = statementBuilder.where();
                where.eq("appType", appType);
                // Removes every user row of the given app type, deleted or not, without touching
                // Firestore.
                statementBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        public static void loadFromMigration(List<User> list, LicenceKeyFragment fragment) throws SQLException {
            Dao<User, Integer> dao = AppStorage.get().getUserDao();
            if (list != null) {
                // With Firestore on, each user goes through createOrUpdate, so it is mirrored
                // remotely and an existing row is overwritten. Otherwise the list is inserted in
                // one batch with no remote copy.
                if (PrefUtils.isFireStore()) {
                    for (User user : list) {
                        createOrUpdate(user);
                    }
                } else {
                    dao.create(list);
                }
            }
            // The counter advances even for a null list. It does not advance when an insert
            // throws, because the exception propagates.
            fragment.increaseCounter();
        }

        public static void loadFromBackup(List<User> list, BackupPreferenceFragment fragment) throws SQLException {
            Dao<User, Integer> dao = AppStorage.get().getUserDao();
            if (list != null) {
                // Same split as in loadFromMigration: per-user createOrUpdate with Firestore, one
                // batch insert without it.
                if (PrefUtils.isFireStore()) {
                    for (User user : list) {
                        createOrUpdate(user);
                    }
                } else {
                    dao.create(list);
                }
            }
            // The counter advances for a null list too, but not when an insert throws.
            fragment.increaseCounter();
        }
    }

    public static class ButtonPropertiesHandler {

        public static PexesoButtonProperties getButtonPropertiesByItemId(int describingPropId, int propertyType) {
            try {
                Dao<PexesoButtonProperties, Integer> buttonPropertiesDao = AppStorage.get().getButtonPropertiesDao();
                Where<PexesoButtonProperties, Integer> where = buttonPropertiesDao
                        .queryBuilder()
                        .where();

                where.eq("describingPropId", describingPropId)
                        .and().eq("deleted", false)
                        .and().eq("buttonVisualType", propertyType);


                List<PexesoButtonProperties> list = buttonPropertiesDao.query(where.prepare());
                // The last matching row wins, and with no orderBy that means last in database
                // order. When nothing matches, this line throws and the method returns null.
                return list.get(list.size() - 1);
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }
    }
}
