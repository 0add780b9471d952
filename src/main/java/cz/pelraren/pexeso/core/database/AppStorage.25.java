package cz.pelraren.pexeso.core.database;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.mc.response.http.SectionsResponse;
import cz.pelraren.pexeso.core.client.mc.response.http.VatsResponse;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.api.Converter;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entry point for the storage handlers. Each nested handler wraps one DAO from AppStorage.get().
 * When PrefUtils.isFireStore() is on, most handlers also mirror writes under "pokladna"/<licence
 * key>/<collection>/<id>.
 */
public class AppStorage {

    public static class GroupHandler {

        public static List<Group> getPriceItemsByProperties(int button_properties) {
            try {
                Dao<Group, Integer> groupDao = AppStorage.get().getGroupDao();
                return groupDao.query(
                        withCurrentAppType(groupDao).and()
                                .eq("deleted", false).and()
                                .eq("buttonProperties", button_properties)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static BigDecimal getRemainingBudget(Group group) {
            return getRemainingBudget(group.getGroupID());
        }

        /**
         * Sums the paid bill items of one group's price items on bills closed between from and to.
         * Both bounds are inclusive, as in SQL BETWEEN. Deleted bill items are counted. Any
         * exception is logged and yields ZERO, so a failed query cannot be told apart from a group
         * with no sales.
         */
        public static BigDecimal getGroupTotal(int group_id, Date from, Date to, BillItem.PaymentMethod method) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<PriceListItem> priceItemsByGroup = PriceListItemHandler.getByGroupId(group_id);
                // Collected bill items
                List<BillItem> all = new ArrayList<>();

                // get all bills closed in the range
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // Only the closing date is filtered here. Open bills keep the sentinel close date
                // WorkShift.DEFAULT_END_TIME, so they fall outside a range only if the range
                // excludes that value.
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder().where()
                                .between("mDateClosed", from, to)
                                .prepare());


                // Runs one query per bill and price item. For example, 50 bills and 20 items in
                // the group make 1000 queries.
                for (Bill bill : bills) {
                    for (PriceListItem item : priceItemsByGroup) {
                        Where where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID())
                                .and().eq("priceListItem", item.getId());
                        // PaymentMethod.ALL means no payment-method filter. Any other value
                        // restricts the query to that method.
                        if (method != BillItem.PaymentMethod.ALL)
                            where.and().eq("paymentMethod",
                                    method
                            );
                        List<BillItem> items = billItemDao.query(
                                where.prepare());
                        all.addAll(items);
                    }
                }
                BigDecimal sum = BigDecimal.ZERO;
                for (BillItem item : all) {
                    // Unpaid items are collected but add nothing to the sum.
                    if (item.isPaid())
                        sum = sum.add(BillingUtils.getSumOfItem(item));

                }

                return sum;
            } catch (Exception e) {
                App.log(e);
                return BigDecimal.ZERO;
            }
        }

        /**
         * Same as the overload above, except that deleted bill items are left out when
         * shouldContainDeleted is false.
         */
        public static BigDecimal getGroupTotal(int group_id, Date from, Date to, BillItem.PaymentMethod method, boolean shouldContainDeleted) {
            try {
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
                List<PriceListItem> priceItemsByGroup = PriceListItemHandler.getByGroupId(group_id);
                // Collected bill items
                List<BillItem> all = new ArrayList<>();

                // get all bills closed in the range
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                List<Bill> bills = billDao.query(
                        billDao.queryBuilder().where()
                                .between("mDateClosed", from, to)
                                .prepare());


                for (Bill bill : bills) {
                    for (PriceListItem item : priceItemsByGroup) {
                        Where where = billItemDao.queryBuilder().where().eq("mActualBill", bill.getBillID())
                                .and().eq("priceListItem", item.getId());
                        if (method != BillItem.PaymentMethod.ALL)
                            where.and().eq("paymentMethod",
                                    method
                            );
                        List<BillItem> items = billItemDao.query(
                                where.prepare());
                        all.addAll(items);
                    }
                }

                if (!shouldContainDeleted) {
                    // Iterates over a copy so that removing from all does not break the iteration
                    // with a ConcurrentModificationException.
                    for (BillItem billItem : new ArrayList<>(all)) {
                        if (billItem.isDeleted())
                            all.remove(billItem);
                    }
                }

                BigDecimal sum = BigDecimal.ZERO;
                for (BillItem item : all) {
                    if (item.isPaid())
                        sum = sum.add(BillingUtils.getSumOfItem(item));

                }

                return sum;
            } catch (Exception e) {
                App.log(e);
                return BigDecimal.ZERO;
            }
        }

    }

    public static class SectionHandler {

        /**
         * Non-deleted sections only. getAlll also returns soft-deleted ones.
         */
        public static List<Section> getAll() {
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                return sectionDao.query(
                        withCurrentAppType(sectionDao).and()
                                .eq("deleted", false)
                                .prepare());

            } catch (Exception e) {
                App.logE(e);
            }

            return new ArrayList<>();
        }

        /**
         * Returns null when no active section exists, because ORMLite queryForFirst gives null on
         * an empty result. Returns a new empty Section only when the query throws.
         */
        public static Section getFirstActiveSection() {
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                return sectionDao.queryForFirst(
                        withCurrentAppType(sectionDao).and()
                                .eq("deleted", false)
                                .prepare());

            } catch (Exception e) {
                App.logE(e);
            }

            return new Section();
        }

        /**
         * Includes sections whose deleted flag is set.
         */
        public static List<Section> getAlll() {
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                return sectionDao.query(
                        withCurrentAppType(sectionDao)
                                .prepare());

            } catch (Exception e) {
                App.logE(e);
            }

            return new ArrayList<>();
        }


        public static Section getSection(int id) {
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                return sectionDao.queryForId(id);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Fills in the current app type only when the section has none, so an app type that is
         * already set is kept. The Firestore copy is written only after the local save succeeds.
         * An exception in either step is logged, and the same instance is returned.
         */
        public static Section createOrUpdate(Section section) {
            if (section.getAppType() == null)
                section.setAppType(PrefUtils.getAppType());
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                sectionDao.createOrUpdate(section);

                if (PrefUtils.isFireStore()) {
                    // set() replaces the whole Firestore document with getHashFB(), keyed by the
                    // section id.
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + section.getId())
                            .set(section.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
            return section;
        }

        /**
         * Soft-deletes the section locally. Its open bills are hard-deleted, and the Firestore
         * documents are removed.
         */
        public static void delete(Section section) {
            try {

                // Refuses to delete the last remaining active section. The count includes the
                // section being deleted, so at least one must be left.
                if (getAll().size() <= 1)
                    return;

                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                // The flag is set and saved before the open bills are removed. If a later step
                // throws, the section stays marked deleted.
                section.setDeleted(true);
                sectionDao.update(section);

                List<Bill> pendingBills = getCurrentBillsInSection(section);
                for (Bill bill : pendingBills) {
                    get().getBillDao().delete(bill);

                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna")
                                .document(PrefUtils.getLicenceKey())
                                .collection("section")
                                .document("" + section.getId())
                                .collection("bill")
                                .document("" + bill.getBillID())
                                .delete();
                    }
                }

                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + section.getId())
                            .delete();
                }

            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * A bill counts as open while its close date equals WorkShift.DEFAULT_END_TIME.
         */
        public static List<Bill> getCurrentBillsInSection(Section section) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                return billDao.query(
                        billDao.queryBuilder().where()
                                .eq("mDateClosed",
                                        WorkShift.DEFAULT_END_TIME
                                ).and()
                                .eq("section", section.getId())
                                .prepare()
                );
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static void update(Section section) {

            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                sectionDao.update(section);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("section")
                            .document("" + section.getId())
                            .set(section.getHashFB());
                }

            } catch (Exception e) {
                App.logE(e);
            }

        }

        /**
         * Syncs local sections of the current app type with the server list. If the converter
         * returns null, nothing is changed.
         */
        public static void updateSectionsFromServer(SectionsResponse sectionsResponse) {
            App.log(sectionsResponse);
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();

                List<Section> localSections = Converter.convertFrom(sectionsResponse);
                List idsInServer = new ArrayList();
                if (localSections == null) {
                    return;
                }

                // Each server section goes through createOrUpdate. It therefore gets the current
                // app type if it has none and is mirrored to Firestore.
                for (Section section : localSections) {
                    idsInServer.add(section.getId());
                    createOrUpdate(section);
                }


                // Local sections of the current app type whose id is absent from the server are
                // hard-deleted, including soft-deleted ones. Nothing is removed from Firestore
                // here.
                List<Section> sectionToBeDeleted = sectionDao.query(sectionDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .notIn("id", idsInServer).prepare());


                if (sectionToBeDeleted != null && sectionToBeDeleted.size() > 0)
                    sectionDao.delete(sectionToBeDeleted);


            } catch (Exception e) {
                App.log(e);
            }

        }

        /**
         * Hard-deletes every local section of the given app type, active or not. Firestore is not
         * touched.
         */
        public static void remove(AppType appType) {
            try {
                Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
                DeleteBuilder<Section, Integer> deleteBuilder = sectionDao.deleteBuilder();
                deleteBuilder.where()
                        .eq("appType",
                                appType
                        );
                deleteBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * With Firestore on, sections are saved one by one so each is mirrored, and failures are
         * only logged. Otherwise the list is inserted in one batch, where an SQLException
         * propagates and skips increaseCounter. The counter is increased even when sections is
         * null.
         */
        public static void loadFromMigration(List<Section> sections, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
            if (sections != null) {
                if (PrefUtils.isFireStore()) {
                    for (Section section : sections) {
                        createOrUpdate(section);
                    }
                } else {
                    // ORMLite create inserts rows, so an id that already exists locally makes this
                    // throw.
                    sectionDao.create(sections);

                }
            }
            licenceKeyFragment.increaseCounter();
        }

        /**
         * Same flow as loadFromMigration, reporting to the backup fragment.
         */
        public static void loadFromBackup(List<Section> sections, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Section, Integer> sectionDao = AppStorage.get().getSectionDao();
            if (sections != null) {
                if (PrefUtils.isFireStore()) {
                    for (Section section : sections) {
                        createOrUpdate(section);
                    }
                } else {
                    sectionDao.create(sections);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

    }


    public static class NoteHandler {

        /**
         * Always overwrites the note's app type with the given one. Returns null if the local
         * insert or the Firestore write throws.
         */
        protected static Note create(Note note, AppType appType) {
            note.setAppType(appType);
            try {
                get().getNoteDao().create(note);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("note")
                            .document(note.getId() + "")
                            .set(note.getHash());
                }
                return note;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Returns the passed note whatever the inner create returned, so a failed insert is not
         * visible from the result.
         */
        public static Note create(Note note) {
            create(note, PrefUtils.getAppType());
            return note;
        }

        /**
         * No deleted filter is applied; every note of the current app type is returned.
         */
        public static List<Note> getNotes() {
            try {
                Dao<Note, Integer> noteDao = AppStorage.get().getNoteDao();
                return noteDao.query(
                        withCurrentAppType(noteDao)
                                .prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static Note getById(int id) {
            try {
                Dao<Note, Integer> noteDao = AppStorage.get().getNoteDao();
                return noteDao.queryForId(id);
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static void createOrUpdate(Note note) {
            try {
                Dao<Note, Integer> noteDao = AppStorage.get().getNoteDao();
                noteDao.createOrUpdate(note);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("note")
                            .document(note.getId() + "")
                            .set(note.getHash());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Unlike sections and VATs, notes are removed from the table, not flagged.
         */
        public static void delete(Note note) {
            try {
                Dao<Note, Integer> noteDao = AppStorage.get().getNoteDao();
                noteDao.delete(note);

                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("note")
                            .document(note.getId() + "")
                            .delete();
                }

            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Same save-or-batch flow as for sections. The counter is increased even when notes is
         * null.
         */
        public static void loadFromMigration(List<Note> notes, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<Note, Integer> noteDao = AppStorage.get().getNoteDao();
            if (notes != null) {
                if (PrefUtils.isFireStore()) {
                    for (Note note : notes) {
                        createOrUpdate(note);
                    }
                } else {
                    noteDao.create(notes);

                }
            }
            licenceKeyFragment.increaseCounter();
        }

        public static void loadFromBackup(List<Note> notes, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Note, Integer> noteDao = AppStorage.get().getNoteDao();
            if (notes != null) {
                if (PrefUtils.isFireStore()) {
                    for (Note note : notes) {
                        createOrUpdate(note);
                    }
                } else {
                    noteDao.create(notes);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

    }

    public static class PriceListItemHandler {


        /**
         * With Firestore on, items are saved one at a time through create. Otherwise they are
         * inserted in one batch, which propagates an SQLException and skips increaseCounter.
         */
        public static void loadFromBackup(List<PriceListItem> priceListItems, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<PriceListItem, Integer> priceListItemDao = AppStorage.get().getPriceListItemDao();
            if (priceListItems != null) {
                if (PrefUtils.isFireStore()) {
                    for (PriceListItem priceListItem : priceListItems) {
                        create(priceListItem);
                    }
                } else {
                    priceListItemDao.create(priceListItems);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

    }


    public static class TransactionHandler {

        public static List<Transaction> getAll() {
            try {
                Dao<Transaction, Integer> transactionDao = AppStorage.get().getTransactionDao();
                return transactionDao.query(withCurrentAppType(transactionDao).prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }


        public static List<Transaction> getAll(BillItem.PaymentMethod paymentMethod) {
            try {
                Dao<Transaction, Integer> transactionDao = AppStorage.get().getTransactionDao();
                return transactionDao.query(withCurrentAppType(transactionDao)
                        .and().eq("method", paymentMethod).prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        public static List<Transaction> getAll(Date from, Date to) {
            try {
                Dao<Transaction, Integer> transactionDao = AppStorage.get().getTransactionDao();
                return transactionDao.query(withCurrentAppType(transactionDao).and()
                        .between("time",
                                from, to).prepare());
            } catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Always overwrites time, app type and user. The time is the current bill date with the
         * current time inserted, not the plain clock. Transactions are stored locally only;
         * nothing is written to Firestore.
         */
        public static void create(Transaction transaction) {
            try {
                Date billDate = PrefUtils.getBillDate();
                billDate = PrefUtils.insertCurrentTimeToDate(billDate);
                transaction.setTime(billDate);
                transaction.setAppType(PrefUtils.getAppType());
                transaction.setUser(PrefUtils.getLoggedUser());
                get().getTransactionDao().create(transaction);
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Puts the amount into one of two fields and zeroes the other. With the help currency on,
         * 100 gives amount 0 and amountSec 100. Otherwise it gives amount 100 and amountSec 0.
         */
        public static void create(BigDecimal amount, BillItem.PaymentMethod type) {
            if (PexesoActivity.isHelpCurrency()) {

                Transaction transaction = new Transaction();
                transaction.setAmount(BigDecimal.ZERO);
                transaction.setAmountSec(amount);
                transaction.setType(type);
                create(transaction);
            } else {
                Transaction t = new Transaction();
                t.setAmount(amount);
                t.setAmountSec(BigDecimal.ZERO);
                t.setType(type);
                create(t);
            }

        }

        /**
         * Both bounds are inclusive. Exceptions and Errors yield an empty list without logging.
         */
        public static List<Transaction> getTransactionsInRange(Date from, Date to) {
            try {
                Dao<Transaction, Integer> transactionDao = AppStorage.get().getTransactionDao();
                return
                        transactionDao.query(withCurrentAppType(transactionDao)
                                .and().between("time", from, to).prepare());
            } catch (Exception | Error e) {
                return new ArrayList<>();
            }
        }

        /**
         * In Firestore mode each transaction goes through create, which replaces its time, app
         * type and user with current values. The batch insert keeps them as given.
         */
        public static void loadFromMigration(List<Transaction> transactions, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<Transaction, Integer> transactionDao = AppStorage.get().getTransactionDao();
            if (transactions != null) {
                if (PrefUtils.isFireStore()) {
                    for (Transaction transaction : transactions) {
                        create(transaction);
                    }
                } else {
                    transactionDao.create(transactions);

                }
            }
            licenceKeyFragment.increaseCounter();
        }

        public static void loadFromBackup(List<Transaction> transactions, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Transaction, Integer> transactionDao = AppStorage.get().getTransactionDao();
            if (transactions != null) {
                if (PrefUtils.isFireStore()) {
                    for (Transaction transaction : transactions) {
                        create(transaction);
                    }
                } else {
                    transactionDao.create(transactions);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

    }


    public static class VATHandler {

        /**
         * Returns null if the local insert fails, and then Firestore is not written. A Firestore
         * failure is ignored, and the vat is still returned.
         */
        public static VAT newVAT(VAT vat) {
            try {
                get().getVATDao().create(vat);
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
            try {
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("vat")
                            .document(vat.getId() + "")
                            .set(vat.getHashFB());
                }
            } catch (Exception e) {

            }
            return vat;
        }

        /**
         * Soft-deleted VATs are excluded.
         */
        public static List<VAT> getAll() {
            try {
                Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();
                return vatDao.query(withCurrentAppType(vatDao)
                        .and().eq("deleted", false).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static VAT getVAT(int id) {
            try {
                Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();
                return vatDao.queryForId(id);
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Soft delete: the flag is saved locally and mirrored like any other update.
         */
        public static void delete(VAT vat) {
            vat.setDeleted(true);
            createOrUpdate(vat);
        }

        /**
         * Sets the current app type only when missing. If the local save throws, the method
         * returns before Firestore is written. Firestore errors are ignored.
         */
        public static void createOrUpdate(VAT vat) {
            try {
                if (vat.getAppType() == null)
                    vat.setAppType(PrefUtils.getAppType());
                Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();
                vatDao.createOrUpdate(vat);

            } catch (Exception e) {
                App.logE(e);
                return;
            }

            try {
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna")
                            .document(PrefUtils.getLicenceKey())
                            .collection("vat")
                            .document(vat.getId() + "")
                            .set(vat.getHashFB());
                }
            } catch (Exception e) {

            }
        }

        /**
         * If the converter returns null, nothing is changed. Each server VAT is saved through
         * createOrUpdate, then stale local rows of the current app type are hard-deleted without
         * touching Firestore.
         */
        public static void updateVatsFromServer(VatsResponse vatsResponse) {
            App.log(vatsResponse);
            try {
                Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();

                List<VAT> vats = Converter.convertFrom(vatsResponse);
                List idsInServer = new ArrayList();
                if (vats == null) {
                    return;
                }

                for (VAT vat : vats) {
                    idsInServer.add(vat.getId());
                    createOrUpdate(vat);
                }

                // delete all not found in server (locally deleted VATS)
                List<VAT> vatsToBeDeleted = vatDao.query(vatDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType()).and()
                        .notIn("mVatID", idsInServer).prepare());

                if (vatsToBeDeleted != null && vatsToBeDeleted.size() > 0)
                    vatDao.delete(vatsToBeDeleted);


            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * Hard-deletes every local VAT of the given app type. Firestore is not touched.
         */
        public static void remove(AppType appType) {
            try {
                Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();
                DeleteBuilder<VAT, Integer> deleteBuilder = vatDao.deleteBuilder();
                deleteBuilder.where()
                        .eq("appType",
                                appType
                        );
                deleteBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * With Firestore on, VATs are saved one by one, and errors are swallowed. Otherwise they
         * are inserted in one batch, where an SQLException propagates and skips increaseCounter.
         */
        private static void loadFromMigration(List<VAT> vats, LicenceKeyFragment licenceKeyFragment) throws SQLException {
            Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();
            if (vats != null) {
                if (PrefUtils.isFireStore()) {
                    for (VAT vat : vats) {
                        createOrUpdate(vat);
                    }
                } else {
                    vatDao.create(vats);

                }
            }
            licenceKeyFragment.increaseCounter();
        }

        private static void loadFromBackup(List<VAT> vats, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<VAT, Integer> vatDao = AppStorage.get().getVATDao();
            if (vats != null) {
                if (PrefUtils.isFireStore()) {
                    for (VAT vat : vats) {
                        createOrUpdate(vat);
                    }
                } else {
                    vatDao.create(vats);
                }
            }
            backupPreferenceFragment.increaseCounter();
        }

    }


}
