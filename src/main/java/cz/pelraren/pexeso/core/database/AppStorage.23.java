package cz.pelraren.pexeso.core.database;
import android.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.client.mc.response.http.BillsResponse;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.api.Converter;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppStorage {

    public static class BillHandler {

        /**
         * Open, unlocked, non-deleted bills enclosed in bill id. Returns an empty list on failure.
         */
        public static List<Bill> getSubBillsUnlocked(int id) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return  billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                                .and()
                                .eq("idEnclosedBill", id)
                                .and()
                                .eq("mLocked", false)
                                .and()
                                .eq("deleted", false)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }
        /**
         * Sets the locked flag on the first open bill with this GUID and saves it through update.
         * Does nothing when no bill matches or the query throws.
         */
        public static void getSubBillsUnlocked(String GUID, boolean locked) {
            Bill b = null;
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                b = billDao.queryForFirst(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                                .and()
                                .eq("GUID", GUID)
                                .prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (b != null) {
                b.setLocked(locked);
                update(b);
            }

        }

        public static List<Bill> allPernamentBills() {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return  billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                                .and()
                                .eq("mPermanent", true)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }
        public static Bill getByJacId(int id) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return (Bill)  billDao.queryForFirst(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                                .and()
                                .eq("JacID", id)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }
        /**
         * Permanent bills of the current app type regardless of close date. Any bill with JacID -1
         * or 0 is given a random one.
         */
        public static List<Bill> allPernamentBillsJac() {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill>b= billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mPermanent", true)
                                .prepare());
                // Each new JacID is saved immediately through update, so earlier bills keep theirs
                // even if a later one fails.
                for (int i=0;i<b.size();i++){
                  if(  b.get(i).getJacID()==-1||b.get(i).getJacID()==0){

                      // bills without a JacID get a random four-digit one
                      char[] Numbers = "1234567890".toCharArray();
                      StringBuilder sb = new StringBuilder();
                      Random random = new Random();
                        for (int m = 0; m < 4; m++) {
                            char c = Numbers[random.nextInt(Numbers.length)];
                            sb.append(c);
                        }
                        // parseInt drops leading zeros: the digits 0, 4, 2, 7 give 427, so values
                        // fall in 0..9999.
                        b.get(i).setJacID(Integer.parseInt(sb.toString()));
                      BillHandler.update(b.get(i));
                    }
                }
                return b;
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * The argument is a screen id, and the section is id - 10_000: screen 10_003 reads section
         * 3. The between range includes both constants. Returns an empty list on failure.
         */
        public static List<Bill> allBillByScreenId(int id) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .between("mDateClosed",Bill.DEFAULT_CLOSE_TIME,Bill.DEFAULT_CLOSE_TIME_BEFORE)
                                .and()
                                .eq("deleted", false)
                                .and()
                                .eq("section", id - 10_000)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static Bill getBill(int billId) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return billDao.queryForId(billId);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * First open, non-deleted personal bill created by the user, or null when there is none.
         */
        public static Bill getPersonalBillByUser(int userId) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> billList = billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mUserCreatedID", userId)
                                .and()
                                .eq("personal", true)
                                .and()
                                .eq("personal", true)
                                .and()
                                .eq("deleted", false)
                                .and()
                                .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                                .prepare());
                if (billList == null || billList.isEmpty()) {
                    return null;
                }
                return billList.get(0);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Returns the last row in result order. An empty result makes get(-1) throw, which is
         * caught and logged, so null comes back.
         */
        public static Bill getBillOld(int billId) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> a = billDao.queryForEq("mOldBillID", billId);
                return a.get(a.size() - 1);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * No app type or close-state filter applies here, unlike the overload below.
         */
        public static Bill getBillByPropertiesID(int propertyId) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> billList = billDao.queryForEq("buttonProperties", propertyId);
                if (billList == null || billList.isEmpty()) {
                    return null;
                }
                return billList.get(0);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static Bill getBillByPropertiesID(int propertyId , String name) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> billList = billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("buttonProperties", propertyId)
                                .and()
                                .eq("name", name)
                                .prepare());
                if (billList == null || billList.isEmpty()) {
                    return null;
                }
                return billList.get(0);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * An existing bill is returned only when exactly one open bill is not named "virtual".
         * With zero or several such bills, a new permanent bill is built and stored. If reading
         * the logged user throws, nothing is stored and null is returned.
         */
        public static Bill getDefaultBill() {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> billList = billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed",Bill.DEFAULT_CLOSE_TIME)
                                .and()
                                .not()
                                .eq("name", "virtual")
                                .prepare());
                if (billList != null && billList.size() == 1) {
                    return billList.get(0);
                }
            } catch (Exception e) {
                App.logE(e);
            }

            Bill retBill = new Bill();
            // SHOP and PERSONAL are kept. Every other app type becomes GASTRO.
            if (PrefUtils.getAppType() == AppType.SHOP)
                retBill.setAppType(AppType.SHOP);
            else if (PrefUtils.getAppType() == AppType.PERSONAL)
                retBill.setAppType(AppType.PERSONAL);
            else
                retBill.setAppType(AppType.GASTRO);

            retBill.setPermanent(true);
            retBill.setName("default");
            if (PrefUtils.isShop())
                retBill.setName("Obchod");

            try {
                retBill.setUserId(PrefUtils.getLoggedUser().getId());
            } catch (Exception e) {
                App.logE(e);
                return null;
            }

            return createOrUpdate(retBill);
        }
        /**
         * Firestore is mirrored only after the local update succeeds, and a local failure skips
         * the mirror. The document path is pokladna/<licence key>/section/<section id>/bill/<bill
         * id>. The returned Task is not awaited.
         */
        public static void update(Bill bill) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                billDao.update(bill);
                if (PrefUtils.isFireStore()){
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("section").document(""+bill.getSectionID()).collection("bill")
                            .document(""+bill.getBillID()).set(bill.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }

        }
        /**
         * Returns the stored bill, or null on any failure. When Firestore is on, the same document
         * is written as in update.
         */
        public static Bill createOrUpdate(Bill bill) {
            try {
                // The creation date is overwritten on every call, for existing bills as well. It
                // is the bill date with the current time inserted.
                bill.setDateCreated(PrefUtils.insertCurrentTimeToDate(PrefUtils.getBillDate()));
                if (bill.getAppType()==null)bill.setAppType(PrefUtils.getAppType());
                // A screen id of -2 means the screen is derived from the section: section 5 gives
                // screen 10_005. allBillByScreenId reverses this offset.
                if (bill.getScreenID()==-2){
                    bill.setScreenID(bill.getSectionID()+ 10_000);
                }
                Dao<Bill, Integer> billDao = get().getBillDao();

                // This check runs before the write, so new ids start open with DEFAULT_CLOSE_TIME
                // while existing rows keep their stored close date.
                if (!billDao.idExists(bill.getBillID()))
                    bill.setDateClosed(Bill.DEFAULT_CLOSE_TIME);

                billDao.createOrUpdate(bill);

                if (PrefUtils.isFireStore()){
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("section").document(""+bill.getSectionID()).collection("bill")
                            .document(""+bill.getBillID()).set(bill.getHashFB());
                }

                return bill;
            } catch (Exception e) {
                App.logE(e);
            }

            return null;
        }

        /**
         * Same preparation as createOrUpdate, but performs an insert. Returns null on failure.
         */
        public static Bill create(Bill bill) {
            try {
                bill.setDateCreated(PrefUtils.insertCurrentTimeToDate(PrefUtils.getBillDate()));
                if (bill.getAppType()==null)bill.setAppType(PrefUtils.getAppType());
                if (bill.getScreenID()==-2){
                    bill.setScreenID(bill.getSectionID()+ 10_000);
                }
                Dao<Bill, Integer> billDao = get().getBillDao();

                if (!billDao.idExists(bill.getBillID()))
                    bill.setDateClosed(Bill.DEFAULT_CLOSE_TIME);

                billDao.create(bill);

                if (PrefUtils.isFireStore()){
                    Log.d("KEY","KEEEY set");
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("section").document(""+bill.getSectionID()).collection("bill")
                            .document(""+bill.getBillID()).set(bill.getHashFB());
                }

                return bill;
            } catch (Exception e) {
                App.logE(e);
            }

            return null;
        }

        /**
         * The deleted flag and close time are set only on the passed object before the row is
         * removed. The Firestore document is removed as well.
         */
        public static void deleteBill(Bill bill) {
            try {
                bill.setDeleted(true);
                bill.setDateClosed(new Date());
                Dao<Bill, Integer> billDao = get().getBillDao();
                billDao.delete(bill);

                if (PrefUtils.isFireStore()){
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey())
                            .collection("section").document(""+bill.getSectionID()).collection("bill")
                            .document(""+bill.getBillID()).delete();
                }

            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Removes the local row only. No flags are set and Firestore is left untouched.
         */
        public static void deleteBill(int id) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                Bill b = billDao.queryForId(id);
                if (b != null)
                    billDao.delete(b);
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Returns null on failure, not an empty list, so callers must check.
         */
        public static List<Bill> getAll() {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed",Bill.DEFAULT_CLOSE_TIME)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
            }

            return null;
        }
        public static List<Bill> getAllActive() {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return billDao.query(
                        withCurrentAppType(billDao)
                                .and()
                                .eq("mDateClosed",Bill.DEFAULT_CLOSE_TIME).and().eq("deleted",false)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
            }

            return null;
        }
        /**
         * Every row of every app type, closed and deleted included. Returns null on failure.
         */
        public static List<Bill> getALL() {
            List<Bill> b=null;
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                b=   billDao.queryForAll();
            } catch (Exception e) {
                App.logE(e);
            }

            return b;
        }
        public static List<Bill> getAllWithoutCondition() {
            List<Bill> lst=null;
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                lst = billDao.queryForAll();
            } catch (Exception e) {
                App.logE(e);
            }
            return lst;
        }
        public static List<Bill> allParkedBills() {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                QueryBuilder<Bill, Integer> qb = get().getBillDao().queryBuilder();
                qb.where().eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME);
                qb.where().eq("parked", true);
                return billDao.query(qb.prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Stores the server's bills, grouped by section, locally and in the cache, and places them
         * on the section's screen when one exists. Returns all received bills flattened. Returns
         * null when anything throws, including a null map from the converter, which fails in
         * toList. The duration is logged either way.
         */
        public static List<Bill> updateBillsFromServer(BillsResponse billsResponse) {
            App.log(billsResponse);
            List<Bill> billList = null;
            long start = System.currentTimeMillis();
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                Map<Integer, List<Bill>> billMap = Converter.convertFrom(billsResponse);

                List<Integer> billIds = new ArrayList<>();

                if (billMap != null) {

                    /*
                     * Synchronizace poloh na obrazovce a sekcích
                     */
                    for (Map.Entry<Integer, List<Bill>> billsForSection : billMap.entrySet()) {
                        // Map keys are section ids, and the screen uses the same 10_000 offset as
                        // createOrUpdate: section 3 gives screen 10_003.
                        int sectionId = billsForSection.getKey() + 10_000;

                        /*
                         * Načtení příslušné obrazovky
                         */
                        PexesoScreenConfig screenConfig = ScreenConfigHandler.getScreen(sectionId);
                        List<PexesoButtonProperties> newButtonProperties = new ArrayList<>();

                        if (screenConfig != null) {
                            for (Bill bill : billsForSection.getValue()) {
                                // On a match, alreadyExistsOnScreen adds the existing button to
                                // newButtonProperties itself. Both branches therefore leave
                                // exactly one entry per bill.
                                if (!alreadyExistsOnScreen(bill, screenConfig, newButtonProperties)) {
                                    PexesoButtonProperties buttonProperties = PexesoButtonFactory
                                            .newBillButtonProps(bill);
                                    // New bill buttons start by showing a zero amount.
                                    buttonProperties
                                            .setDescription(BillingUtils.convert(BigDecimal.ZERO));
                                    buttonProperties.setSerializable(true);

                                    AppCache.ScreenConfigHandler.createButtonProperties(buttonProperties,
                                            bill); // definitivně přidáme k obrazovce
                                    newButtonProperties.add(buttonProperties);
                                }
                                billIds.add(bill.getBillID());
                                createOrUpdate(bill);
                                AppCache.BillHandler.add(bill);
                            }

                            List<PexesoButtonProperties> currentButtonsProperties = screenConfig
                                    .getPropertiesNonPersistent();
                            deleteIrrelevantBills(currentButtonsProperties, newButtonProperties);
                            AppCache.ScreenConfigHandler.updateScreenAsync(sectionId, newButtonProperties);
                        } else { // jen pro každý účet přidat k samostatné sekci
                            for (Bill bill : billsForSection.getValue()) {
                                billIds.add(bill.getBillID());
                                createOrUpdate(bill);
                                AppCache.BillHandler.add(bill);
                            }
                        }

                        // Odstranění účtům, které nejsou k dispozici na serveru ale lokálně zůstaly
                        Where where = billDao.queryBuilder().where()
                                .eq("appType", PrefUtils.getAppType()).and()
                                .notIn("id", billIds);

                        billDao.delete(billDao.query(where.prepare()));
                    }
                }

                billList = toList(billMap);
            } catch (Exception e) {
                App.log(e);
            } finally {
                long end = System.currentTimeMillis();
                App.log("TRACK", "updateBillsFromServer: " + (end - start) + " ms");
            }

            return billList;
        }

        private static void deleteIrrelevantBills(List<PexesoButtonProperties> currentButtonsProperties, List<PexesoButtonProperties> newButtonProperties) {
            for (PexesoButtonProperties current : currentButtonsProperties) {
                if (nameNotExistsOnScreen(current, newButtonProperties)) {
                    ScreenConfigHandler.deleteButtonProperties(current);
                }
            }
        }

        private static boolean nameNotExistsOnScreen(PexesoButtonProperties current, List<PexesoButtonProperties> newButtonProperties) {
            for (PexesoButtonProperties newBillProp : newButtonProperties) {
                if (newBillProp.getButtonVisualType() == 7 &&
                        current.getRelativeText().equals(newBillProp.getRelativeText())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Order follows the map's iteration order.
         */
        private static List<Bill> toList(Map<Integer, List<Bill>> billMap) {
            List<Bill> billList = new ArrayList<>();
            for (Map.Entry<Integer, List<Bill>> bills : billMap.entrySet()) {
                billList.addAll(bills.getValue());
            }
            return billList;
        }

        /**
         * A button matches when its visual type is 7 and its relative text equals the bill name.
         * The first match is rebound to this bill's id, both as the describing property and in the
         * action bundle, and then moved into the new list.
         */
        private static boolean alreadyExistsOnScreen(Bill bill, PexesoScreenConfig screenConfig, List<PexesoButtonProperties> newButtonProperties) {
            for (PexesoButtonProperties properties : screenConfig.getPropertiesNonPersistent()) {
                if (properties.getButtonVisualType() == 7 &&
                        properties.getRelativeText().equals(bill.getName())) {
                    properties.setDescribingPropertyId(bill.getBillID());
                    properties.getAction().addToBundle("bill_id", bill.getBillID());

                    newButtonProperties.add(properties);
                    return true;
                }
            }

            return false;
        }

        /**
         * Removes every bill of the given app type, whatever its close or deleted state. Errors
         * are only logged.
         */
        public static void remove(AppType appType) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                DeleteBuilder<Bill, Integer> deleteBuilder = billDao.deleteBuilder();
                deleteBuilder.where().eq("appType", appType);
                deleteBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * With Firestore on, bills are saved one by one so each is mirrored. This also restamps
         * the creation date and reopens new ids. Otherwise they are inserted in bulk. The counter
         * still advances for a null list, but a thrown SQLException skips it.
         */
        public static void loadFromMigration(List<Bill> billList, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<Bill, Integer> billDao = get().getBillDao();
            if (billList != null) {
                if (PrefUtils.isFireStore()){

                    for (Bill b:billList){
                        BillHandler.createOrUpdate(b);
                    }
                }else {
                    billDao.create(billList);
                }

            }
            licenceKeyFragment.increaseCounter();
        }

        /**
         * Same rules as loadFromMigration, reporting to the backup fragment.
         */
        public static void loadFromBackup(List<Bill> billList, BackupPreferenceFragment fragment) throws SQLException {
           Dao<Bill, Integer> billDao = get().getBillDao();
            if (billList != null) {
                if (PrefUtils.isFireStore()){
                    for (Bill b:billList){
                        BillHandler.createOrUpdate(b);
                    }
                }else {
                    billDao.create(billList);
                }

            }
            fragment.increaseCounter();
        }


        public static void deleteInvisible(int billId) {
            Bill b = getBill(billId);
            if (b != null) {
                deleteBill(b);
            }
        }

        public static void reopenOldBills() {
            List<Bill> bills = getALL();
            if (bills != null) {
                for (Bill bill : bills) {
                    // Date(100, 1, 1) is the deprecated constructor, where the year counts from
                    // 1900 and the month from zero. Only bills closed strictly after the epoch and
                    // before that cutoff are reset to close date 0 and saved through update, so
                    // the Firestore mirror changes too.
                    if (bill.getDateClosed().after(new Date(0)) && bill.getDateClosed().before(new Date(100, 1, 1))) {
                        bill.setDateClosed(new Date(0));
                        App.log(bill.toString());
                        BillHandler.update(bill);
                        App.log(bill.toString());
                    }
                }
            }
        }

        /**
         * Visits every section's screen and skips bills named "virtual".
         */
        public static void DeleteOverWrides() {

            List<Section> sections = AppStorage.SectionHandler.getAll();
            if (sections != null) {
                for (Section section : sections) {
                    List<Bill> bills = allBillByScreenId(section.getId() + 10_000);
                    if(bills!=null) {
                        for (Bill bill : bills) {
                            if (!bill.getName().equals("virtual")) {
                                // compareTo is used instead of equals, so 0.00 counts as zero.
                                // BigDecimal.equals would treat 0.00 (scale 2) and 0 (scale 0) as
                                // different. Only unpaid, non-permanent bills whose close date is
                                // exactly epoch 0 are closed now and deleted.
                                if (bill.getConfirmedMoney().compareTo(BigDecimal.ZERO) == 0 && !bill.isPermanent() && bill.getDateClosed().equals(new Date(0))) {
                                    bill.setDateClosed(new Date());
                                    App.log(bill.toString());
                                    deleteBill(bill);
                                    App.log(bill.toString());
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Bills created strictly before datetime, of any app type or state. Returns null on
         * failure.
         */
        public static List<Bill> getAllBillsUntil(Date datetime) {
            try {
                Dao<Bill, Integer> billDao = get().getBillDao();
                return  billDao.query(
                        billDao.queryBuilder()
                                .where()
                                .lt("mDateCreated", datetime)
                                .prepare());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class PriceListItemHandler {

        // Sum of the paid items of one price list item on bills closed between the two dates
        public static BigDecimal getItemTotal(int priceListItemId, Date from, Date to, BillItem.PaymentMethod paymentMethod, boolean includeDeleted) {
            try {
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> items = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                // One item query runs per bill closed in the inclusive range.
                for (Bill bill : billDao.query(
                        billDao.queryBuilder()
                                .where()
                                .between("mDateClosed", from, to)
                                .prepare())) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder()
                            .where()
                            .eq("mActualBill", bill.getBillID())
                            .and()
                            .eq("priceListItem", priceListItemId);
                    // ALL means no payment method filter.
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    items.addAll(billItemDao.query(where.prepare()));
                }

                if (!includeDeleted) {
                    // Iterates over a copy, so removing from items does not throw
                    // ConcurrentModificationException.
                    for (BillItem item : new ArrayList<>(items)) {
                        if (item.isDeleted()) {
                            items.remove(item);
                        }
                    }
                }

                BigDecimal total = BigDecimal.ZERO;
                for (BillItem item : items) {
                    // Unpaid items never count, even when includeDeleted is true.
                    if (item.isPaid()) {
                        total = total.add(BillingUtils.getSumOfItem(item));
                    }
                }
                return total;
            } catch (Exception e) {
                App.log(e);
                // A failure returns zero, the same as having no sales.
                return BigDecimal.ZERO;
            }
        }

        public static PriceListItem createOrUpdate(PriceListItem item) {
            return createOrUpdate(item, false);
        }
    }
}
