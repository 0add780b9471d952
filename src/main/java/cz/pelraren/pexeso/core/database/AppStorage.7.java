package cz.pelraren.pexeso.core.database;
import android.database.sqlite.SQLiteDatabase;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ImportFile;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.ProgressDiscount;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.Utils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import java.sql.SQLException;
import java.util.List;

/**
 * Static helpers over the local ORMLite tables. When PrefUtils.isFireStore() is true, customer
 * data is also mirrored to Firestore under pokladna/{licence key}/customer/{customer id}.
 */
public class AppStorage {

    /**
     * Restores a backup into the existing database. Preferences come first, then one schema step,
     * then each entity list is inserted only when it is non-null and non-empty. A SQLException
     * from any batch stops the import. Batches already written stay in place and the cache is not
     * cleared. A null getEntities() throws NullPointerException.
     */
    public static void loadBackupPartly(ImportFile importFile) throws SQLException, NullPointerException {
        // Both handles exist only to feed the onUpgrade call.
        ConnectionSource cs = get().getConnectionSource();
        SQLiteDatabase sd = get().getWritableDatabase();
        PrefUtils.loadFromBackup(importFile.getPreferences());
        get().onUpgrade(sd, cs, 180, 181);

        if (importFile.getEntities().getmStats() != null && !importFile.getEntities().getmStats().isEmpty())
            get().getStatsDao().create(importFile.getEntities().getmStats());

        if (importFile.getEntities().getmReservations() != null && !importFile.getEntities().getmReservations().isEmpty())
            get().getReservationDao().create(importFile.getEntities().getmReservations());

        if (importFile.getEntities().getGroups() != null && !importFile.getEntities().getGroups().isEmpty())
            get().getGroupDao().create(importFile.getEntities().getGroups());

        if (importFile.getEntities().getPriceListItems() != null && !importFile.getEntities().getPriceListItems().isEmpty())
            get().getPriceListItemDao().create(importFile.getEntities().getPriceListItems());

        if (importFile.getEntities().getSections() != null && !importFile.getEntities().getSections().isEmpty())
            get().getSectionDao().create(importFile.getEntities().getSections());

        if (importFile.getEntities().getBills() != null && !importFile.getEntities().getBills().isEmpty())
            get().getBillDao().create(importFile.getEntities().getBills());

        if (importFile.getEntities().getBillItems() != null && !importFile.getEntities().getBillItems().isEmpty())
            get().getBillItemDao().create(importFile.getEntities().getBillItems());

        if (importFile.getEntities().getUsers() != null && !importFile.getEntities().getUsers().isEmpty())
            get().getUserDao().create(importFile.getEntities().getUsers());

        if (importFile.getEntities().getVATs() != null && !importFile.getEntities().getVATs().isEmpty())
            get().getVATDao().create(importFile.getEntities().getVATs());

        if (importFile.getEntities().getWorkShifts() != null && !importFile.getEntities().getWorkShifts().isEmpty())
            get().getWorkShiftDao().create(importFile.getEntities().getWorkShifts());

        if (importFile.getEntities().getTransactions() != null && !importFile.getEntities().getTransactions().isEmpty())
            get().getTransactionDao().create(importFile.getEntities().getTransactions());

        if (importFile.getEntities().getNotes() != null && !importFile.getEntities().getNotes().isEmpty())
            get().getNoteDao().create(importFile.getEntities().getNotes());

        if (importFile.getEntities().getNotes() != null && !importFile.getEntities().getNotes().isEmpty())
            get().getNoteDao().create(importFile.getEntities().getNotes());

        if (importFile.getEntities().getPexesoScreenConfigs() != null && !importFile.getEntities().getPexesoScreenConfigs().isEmpty())
            ScreenConfigHandler.loadFromBackup(importFile);
        if (importFile.getEntities().getPexesoButonProperties() != null && !importFile.getEntities().getPexesoButonProperties().isEmpty())
            ScreenConfigHandler.loadFromBackup2(importFile);


        // A failed bulk insert falls back to createOrUpdate per action, taken from the screen
        // configs' non-persistent button properties rather than from the action list.
        // createOrUpdate accepts actions already present, so a partly applied batch does not fail
        // a second time.
        if (importFile.getEntities().getmActions() != null && !importFile.getEntities().getmActions().isEmpty()) {
            try {
                List<Action> actions = importFile.getEntities().getmActions();
                get().getButtonActionDao().create(actions);
            } catch (Exception e) {
                try {
                    for (PexesoScreenConfig psc : importFile.getEntities().getPexesoScreenConfigs()) {
                        for (PexesoButtonProperties action : psc.getPropertiesNonPersistent()) {
                            get().getButtonActionDao().createOrUpdate(action.getAction());
                        }
                    }
                } catch (Exception e1) {
                    App.logE(e1);
                }
            }
        }

        if (importFile.getEntities().getCalBill() != null && !importFile.getEntities().getCalBill().isEmpty())
            get().getCalBillDao().create(importFile.getEntities().getCalBill());

        if (importFile.getEntities().getCalBillItems() != null && !importFile.getEntities().getCalBillItems().isEmpty())
            get().getCalBillItemsDao().create(importFile.getEntities().getCalBillItems());

        if (importFile.getEntities().getDepreciations() != null && !importFile.getEntities().getDepreciations().isEmpty())
            get().getDepreciation().create(importFile.getEntities().getDepreciations());

        if (importFile.getEntities().getDepreciationItems() != null && !importFile.getEntities().getDepreciationItems().isEmpty())
            get().getDepreciationItemDao().create(importFile.getEntities().getDepreciationItems());

        if (importFile.getEntities().getmBillsOld() != null && !importFile.getEntities().getmBillsOld().isEmpty())
            get().getBillOld().create(importFile.getEntities().getmBillsOld());

        if (importFile.getEntities().getmBillItemsOld() != null && !importFile.getEntities().getmBillItemsOld().isEmpty())
            get().getBillItemOldDao().create(importFile.getEntities().getmBillItemsOld());

        if (importFile.getEntities().getHistories() != null && !importFile.getEntities().getHistories().isEmpty())
            get().getHistoryDao().create(importFile.getEntities().getHistories());

        if (importFile.getEntities().getmCalGroup() != null && !importFile.getEntities().getmCalGroup().isEmpty())
            get().getCalculatorGroup().create(importFile.getEntities().getmCalGroup());

        if (importFile.getEntities().getmCalMacro() != null && !importFile.getEntities().getmCalMacro().isEmpty())
            get().getCalcularotMacro().create(importFile.getEntities().getmCalMacro());

        if (importFile.getEntities().getInventuras() != null && !importFile.getEntities().getInventuras().isEmpty())
            get().getInventurasDao().create(importFile.getEntities().getInventuras());

        if (importFile.getEntities().getInventuraItems() != null && !importFile.getEntities().getInventuraItems().isEmpty())
            get().getInventuraItemDao().create(importFile.getEntities().getInventuraItems());

        if (importFile.getEntities().getReceipts() != null && !importFile.getEntities().getReceipts().isEmpty())
            get().getReceiptDao().create(importFile.getEntities().getReceipts());

        if (importFile.getEntities().getReceiptItems() != null && !importFile.getEntities().getReceiptItems().isEmpty())
            get().getReceiptItemDao().create(importFile.getEntities().getReceiptItems());

        if (importFile.getEntities().getStorageCompositions() != null && !importFile.getEntities().getStorageCompositions().isEmpty())
            get().getStorageCompositionDao().create(importFile.getEntities().getStorageCompositions());

        if (importFile.getEntities().getStorageCompositionOlds() != null && !importFile.getEntities().getStorageCompositionOlds().isEmpty())
            get().getStorageCompositionOldDao().create(importFile.getEntities().getStorageCompositionOlds());

        if (importFile.getEntities().getStorageGroups() != null && !importFile.getEntities().getStorageGroups().isEmpty())
            get().getStorageGroupDao().create(importFile.getEntities().getStorageGroups());

        if (importFile.getEntities().getStorageItems() != null && !importFile.getEntities().getStorageItems().isEmpty())
            get().getStorageItemDao().create(importFile.getEntities().getStorageItems());

        if (importFile.getEntities().getStorageMices() != null && !importFile.getEntities().getStorageMices().isEmpty())
            get().getStorageMixDao().create(importFile.getEntities().getStorageMices());

        if (importFile.getEntities().getStorageMixOlds() != null && !importFile.getEntities().getStorageMixOlds().isEmpty())
            get().getStorageMixOldDao().create(importFile.getEntities().getStorageMixOlds());

        if (importFile.getEntities().getSuppliers() != null && !importFile.getEntities().getSuppliers().isEmpty())
            get().getSupplierDao().create(importFile.getEntities().getSuppliers());

        if (importFile.getEntities().getUnits() != null && !importFile.getEntities().getUnits().isEmpty())
            get().getUnitDao().create(importFile.getEntities().getUnits());

        //Customers
        if (importFile.getEntities().getmItem() != null && !importFile.getEntities().getmItem().isEmpty())
            get().getmItemDao().create(importFile.getEntities().getmItem());

        if (importFile.getEntities().getmZakaznik() != null && !importFile.getEntities().getmZakaznik().isEmpty())
            get().getmZakaznikDao().create(importFile.getEntities().getmZakaznik());

        if (importFile.getEntities().getmAddresses() != null && !importFile.getEntities().getmAddresses().isEmpty())
            get().getmZakaznikAdresaDao().create(importFile.getEntities().getmAddresses());

        if (importFile.getEntities().getmPhones() != null && !importFile.getEntities().getmPhones().isEmpty())
            get().getmZakaznikTelefonDao().create(importFile.getEntities().getmPhones());

        if (importFile.getEntities().getmCards() != null && !importFile.getEntities().getmCards().isEmpty())
            get().getmZakaznikKartaDao().create(importFile.getEntities().getmCards());

        // Runs only after every batch succeeded, so cached reads pick up the imported rows.
        AppCache.clearCache();
    }

    /**
     * Fills a missing activation time before the insert, so the stored row and the Firestore copy
     * carry the same value. The local insert runs first, so the document key uses whatever id the
     * row holds after it. Path: pokladna/{licence key}/customer/{customer id}/karta/{card id}. Any
     * exception returns null, even when the local row was already created.
     */
    public static Zakaznik_karta createZakaznikKarta(Zakaznik_karta google_item) {
        try {

            if (google_item.getAktivace() == null)
            {
                google_item.setAktivace(Utils.getActualTimestamp());
            }

            get().getmZakaznikKartaDao().create(google_item);


            if (PrefUtils.isFireStore())
            {
                // The Firestore set() call is asynchronous. A cloud failure after it returns is
                // not seen here and does not change the result.
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + google_item.getZakaznik_id()).collection("karta").document("" + google_item.getId()).set(google_item.getHashFB());
            }

            return google_item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern as createZakaznikKarta, under the "item" subcollection, without a timestamp
     * default. A null result means some step threw.
     */
    private static Item createItem(Item google_item) {
        try {
            get().getmItemDao().create(google_item);
            if (PrefUtils.isFireStore())
            {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + google_item.getZakaznik_id()).collection("item").document("" + google_item.getId()).set(google_item.getHashFB());
            }
            return google_item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Issues the Firestore delete before the local one. Returns the deleted row count, or -1 on
     * any exception, including a customer id that resolves to no row.
     */
    public static int deleteZakaznikById(int zakaznik_id) {
        try {

            Zakaznik google = getZakaznik(zakaznik_id);

            if (PrefUtils.isFireStore())
            {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + google.getId()).delete();
            }

            return get().getmZakaznikDao().delete(google);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Deletes all phones of one customer locally by foreign key, then issues Firestore deletes for
     * the rows the follow-up query returns. Exceptions are logged, not rethrown.
     */
    public static int deleteZakaznikTelefonByZakaznikId(final int zakaznik_id) {
        int res = -1;
        try {

            DeleteBuilder<Zakaznik_telefon, Integer> db = get().getmZakaznikTelefonDao().deleteBuilder();

            db.where().eq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id);

            // If a later step throws, res already holds this count and is still returned. It is -1
            // only when the failure comes before or during the delete.
            res = db.delete();

            List<Zakaznik_telefon> bla = getZakaznikTelefonList(zakaznik_id);
            for(Zakaznik_telefon zt:bla)

            {
                if (PrefUtils.isFireStore())
                {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + zt.getZakaznik_id()).collection("telefon").document("" + zt.getId()).delete();
                }
            }

        } catch (Exception e) {
            App.log("exceptions", e.toString());
        }
        return res;
    }

    /**
     * Same as the phone variant for addresses, but exceptions are dropped without logging.
     */
    public static int deleteZakaznikAdresaByZakaznikId(final int zakaznik_id) {
        int res = -1;
        try {

            DeleteBuilder<Zakaznik_adresa, Integer> db = get().getmZakaznikAdresaDao().deleteBuilder();

            db.where().eq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id);

            res = db.delete();

            List<Zakaznik_adresa> bla = getZakaznikAdressList(zakaznik_id);
            for(Zakaznik_adresa zt:bla)

            {
                if (PrefUtils.isFireStore())
                {
                    // The subcollection is spelled "adressa". Keep that spelling in every path
                    // that refers to these documents, or reads and deletes will miss them.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + zt.getZakaznik_id()).collection("adressa").document("" + zt.getId()).delete();
                }
            }

        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Same as the phone variant for cards, with exceptions dropped silently.
     */
    public static int deleteZakaznikKartaByZakaznikId(final int zakaznik_id) {
        int res = -1;
        try {

            DeleteBuilder<Zakaznik_karta, Integer> db = get().getmZakaznikKartaDao().deleteBuilder();

            db.where().eq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id);

            res = db.delete();

            List<Zakaznik_karta> bla = getZakaznikCardList(zakaznik_id);
            for(Zakaznik_karta zt:bla)

            {
                if (PrefUtils.isFireStore())
                {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + zt.getZakaznik_id()).collection("karta").document("" + zt.getId()).delete();
                }
            }

        } catch (Exception e) {

        }
        return res;
    }

    /**
     * The cloud delete is issued before the local one, so it goes out even when the local delete
     * then fails. Returns the row count or -1.
     */
    public static int deleteZakaznikAdresa(Zakaznik_adresa google_category) {
        try {
            if (PrefUtils.isFireStore())
            {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + google_category.getZakaznik_id()).collection("adressa").document("" + google_category.getId()).delete();
            }

            int res = get().getmZakaznikAdresaDao().delete(google_category);

            return res;
        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Same order and result rules as deleteZakaznikAdresa, under "telefon".
     */
    public static int deleteZakaznikTelefon(Zakaznik_telefon google_category) {
        try {
            if (PrefUtils.isFireStore())
            {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + google_category.getZakaznik_id()).collection("telefon").document("" + google_category.getId()).delete();
            }
            return get().getmZakaznikTelefonDao().delete(google_category);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same order and result rules as deleteZakaznikAdresa, under "karta".
     */
    public static int deleteZakaznikKarta(Zakaznik_karta google_category) {
        try {
            if (PrefUtils.isFireStore())
            {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + google_category.getZakaznik_id()).collection("karta").document("" + google_category.getId()).delete();
            }
            return get().getmZakaznikKartaDao().delete(google_category);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Two independent try blocks, so the paid reset below runs even if deleting items fails.
     * Failures in either block are dropped silently.
     */
    public static void deleteAllItem() {
        try
        {
            // The items are read before the delete so the loop below still has their ids and
            // customer ids.
            List<Item> items = get().getmItemDao().queryForAll();
            get().getmItemDao().delete(items);
            for (Item i: items) {
                if (PrefUtils.isFireStore())
                {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + i.getZakaznik_id()).collection("item").document("" + i.getId()).set(i.getHashFB());
                }
            }
        }catch (Exception e)
        {

        }

        // Sets every customer's paid to 0.0 and saves each one separately. An exception stops the
        // loop, so customers after the failing one keep their old value.
        try {
            List<Zakaznik> google = get().getmZakaznikDao().queryForAll();

            for (Zakaznik i :
                    google) {
                i.setPaid(0.0d);
                get().getmZakaznikDao().update(i);

                if (PrefUtils.isFireStore())
                {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("customer").document("" + i.getId()).set(i.getHashFB());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null list is a no-op. With Firestore on, items go one at a time through createItem. It
     * returns null instead of throwing, so one failed item does not stop the others. Otherwise a
     * bulk create is used, and a SQLException from it reaches the caller.
     */
    private static void ItemloadFromMigration(List<Item> google_item, LicenceKeyFragment fragment) throws SQLException {


        Dao<Item, Integer> dao_google = get().getmItemDao();

        if (google_item != null) {
            if (PrefUtils.isFireStore()) {

                for (Item gi :
                        google_item) {

                    createItem(gi);

                }
            } else {
                dao_google.create(google_item);
            }
        }
    }

    /**
     * Same rules as ItemloadFromMigration, for the backup path.
     */
    private static void ItemloadFromBackup(List<Item> google_item, BackupPreferenceFragment fragment) throws SQLException {
        Dao<Item, Integer> dao_google = get().getmItemDao();

        if (google_item != null) {
            if (PrefUtils.isFireStore()) {

                for (Item gi :
                        google_item) {

                    createItem(gi);

                }
            } else {
                dao_google.create(google_item);
            }
        }
    }

    /**
     * A null list is a no-op. With Firestore on, each customer goes through
     * createOrUpdateZakaznik; otherwise a bulk create is used, and its SQLException propagates.
     */
    private static void ZakaznikloadFromMigration(List<Zakaznik> google_item, LicenceKeyFragment fragment) throws SQLException {


        Dao<Zakaznik, Integer> dao_google = get().getmZakaznikDao();

        if (google_item != null) {
            if (PrefUtils.isFireStore()) {

                for (Zakaznik gi :
                        google_item) {

                    createOrUpdateZakaznik(gi);

                }
            } else {
                dao_google.create(google_item);
            }
        }
    }

    /**
     * Same rules as ZakaznikloadFromMigration, for the backup path.
     */
    private static void ZakaznikloadFromBackup(List<Zakaznik> google_item, BackupPreferenceFragment fragment) throws SQLException {
        Dao<Zakaznik, Integer> dao_google = get().getmZakaznikDao();

        if (google_item != null) {
            if (PrefUtils.isFireStore()) {

                for (Zakaznik gi :
                        google_item) {

                    createOrUpdateZakaznik(gi);

                }
            } else {
                dao_google.create(google_item);
            }
        }
    }

    /**
     * With Firestore on, the whole list goes to createOrUpdateZakaznikAdress in one call instead
     * of row by row. A null list is a no-op.
     */
    private static void AddressloadFromMigration(List<Zakaznik_adresa> google_category, LicenceKeyFragment fragment) throws SQLException {


        Dao<Zakaznik_adresa, Integer> dao_google_category = get().getmZakaznikAdresaDao();

        if (google_category != null) {
            if (PrefUtils.isFireStore()) {
                AppStorage.createOrUpdateZakaznikAdress(google_category);
            } else {
                dao_google_category.create(google_category);
            }
        }
    }

    /**
     * Same rules as AddressloadFromMigration, for the backup path.
     */
    private static void AddressloadFromBackup(List<Zakaznik_adresa> google_category, BackupPreferenceFragment fragment) throws SQLException {
        Dao<Zakaznik_adresa, Integer> dao_google_category = get().getmZakaznikAdresaDao();

        if (google_category != null) {
            if (PrefUtils.isFireStore()) {
                AppStorage.createOrUpdateZakaznikAdress(google_category);
            } else {
                dao_google_category.create(google_category);
            }
        }
    }

    /**
     * With Firestore on, the whole list goes to createOrUpdateZakaznikTelefon. A null list is a
     * no-op.
     */
    private static void PhoneloadFromMigration(List<Zakaznik_telefon> google_category, LicenceKeyFragment fragment) throws SQLException {


        Dao<Zakaznik_telefon, Integer> dao_google_category = get().getmZakaznikTelefonDao();

        if (google_category != null) {
            if (PrefUtils.isFireStore()) {
                AppStorage.createOrUpdateZakaznikTelefon(google_category);
            } else {
                dao_google_category.create(google_category);
            }
        }
    }

    /**
     * Same rules as PhoneloadFromMigration, for the backup path.
     */
    private static void PhoneloadFromBackup(List<Zakaznik_telefon> google_category, BackupPreferenceFragment fragment) throws SQLException {
        Dao<Zakaznik_telefon, Integer> dao_google_category = get().getmZakaznikTelefonDao();

        if (google_category != null) {
            if (PrefUtils.isFireStore()) {
                AppStorage.createOrUpdateZakaznikTelefon(google_category);
            } else {
                dao_google_category.create(google_category);
            }
        }
    }

    /**
     * With Firestore on, the whole list goes to createOrUpdateZakaznikCards. A null list is a
     * no-op.
     */
    private static void CardloadFromMigration(List<Zakaznik_karta> google_category, LicenceKeyFragment fragment) throws SQLException {


        Dao<Zakaznik_karta, Integer> dao_google_category = get().getmZakaznikKartaDao();

        if (google_category != null) {
            if (PrefUtils.isFireStore()) {
                AppStorage.createOrUpdateZakaznikCards(google_category);
            } else {
                dao_google_category.create(google_category);
            }
        }
    }

    /**
     * Same rules as CardloadFromMigration, for the backup path.
     */
    private static void CardloadFromBackup(List<Zakaznik_karta> google_category, BackupPreferenceFragment fragment) throws SQLException {
        Dao<Zakaznik_karta, Integer> dao_google_category = get().getmZakaznikKartaDao();

        if (google_category != null) {
            if (PrefUtils.isFireStore()) {
                AppStorage.createOrUpdateZakaznikCards(google_category);
            } else {
                dao_google_category.create(google_category);
            }
        }
    }

    /**
     * The local write comes first. Only SQLException is caught, so a runtime exception from the
     * Firestore call reaches the caller after the local row is already saved. Discounts sit
     * directly under the licence document, not under a customer.
     */
    public static void createOrUpdateProgressDiscount(ProgressDiscount pd)
    {
        try {
            get().getmProgressDiscountDao().createOrUpdate(pd);

            if (PrefUtils.isFireStore())
            {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("discount").document("" + pd.getId()).set(pd.getHashFB());
            }
        } catch (SQLException e) {
            App.logE(e);
        }
    }

}
