package cz.pelraren.pexeso.core.database;

import android.content.Context;
import android.content.res.Resources;
import com.j256.ormlite.dao.Dao;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.CustomersResponse;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.Utils;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

/**
 * Static helpers that write customers, VAT rows, users and tables to the local database. When
 * PrefUtils.isFireStore() is on, customer data is also mirrored to Firestore under
 * pokladna/{licence key}/customer/{customer id}. Addresses, phones and cards go in the
 * sub-collections adressa, telefon and karta of that customer document, keyed by their own id.
 */
public class AppStorage {

    /**
     * Set only by initVatDatabase and null until it has run.
     */
    private static VAT vatGastro;

    /**
     * Assigned only when initBasicDB seeds an empty VAT table. On later starts it stays null.
     */
    private static VAT vatBasic;

    private static VAT vatShop;

    private static VAT vatPersonal;

    /**
     * Upserts locally, then mirrors to Firestore. On any exception it logs and returns null.
     */
    public static Zakaznik updateZakaznik(Zakaznik zakaznik) {
        // The local write runs before the Firestore call, so a null return can still mean the
        // local row was saved. The document id is the id the object holds after the local write.
        try {
            get().getmZakaznikDao().createOrUpdate(zakaznik);
            if (PrefUtils.isFireStore()) {
                // set() replaces the whole customer document with getHashFB(). Fields missing from
                // that map are dropped remotely.
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + zakaznik.getId()).set(zakaznik.getHashFB());
            }
            return zakaznik;
        } catch (Exception e) {
            App.log("Exceptionss ", e.toString());
        }
        return null;
    }

    /**
     * Uses update(), not createOrUpdate(), so the address is expected to exist already. Any
     * exception is swallowed and gives null.
     */
    public static Zakaznik_adresa updateZakaznikAdresa(Zakaznik_adresa adresa) {
        try {
            get().getmZakaznikAdresaDao().update(adresa);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + adresa.getZakaznik_id()).collection("adressa")
                        .document("" + adresa.getId()).set(adresa.getHashFB());
            }
            return adresa;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same rules as updateZakaznikAdresa, for the telefon sub-collection.
     */
    public static Zakaznik_telefon updateZakaznikTelefon(Zakaznik_telefon zakaznikTelefon) {
        try {
            get().getmZakaznikTelefonDao().update(zakaznikTelefon);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + zakaznikTelefon.getZakaznik_id()).collection("telefon")
                        .document("" + zakaznikTelefon.getId()).set(zakaznikTelefon.getHashFB());
            }
            return zakaznikTelefon;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same rules as updateZakaznikAdresa, for the karta sub-collection.
     */
    public static Zakaznik_karta updateZakaznikKarta(Zakaznik_karta karta) {
        try {
            get().getmZakaznikKartaDao().update(karta);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + karta.getZakaznik_id()).collection("karta")
                        .document("" + karta.getId()).set(karta.getHashFB());
            }
            return karta;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Plain insert, not an upsert. If the insert fails, nothing is mirrored and null is returned.
     */
    public static Zakaznik createZakaznik(Zakaznik pZakaznik) {
        try {
            // Fills the add date only when the caller left it null, so an imported date is kept.
            if (pZakaznik.getDatum_add() == null)
                pZakaznik.setDatum_add(Utils.getActualTimestamp());
            get().getmZakaznikDao().create(pZakaznik);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + pZakaznik.getId()).set(pZakaznik.getHashFB());
            }
            return pZakaznik;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Syncs customers from the API, matching local rows on ID_CP against the API id. A null list
     * throws here, outside the try block.
     */
    public static void createZakaznikFromAPIcall(List<CustomersResponse> customers) {
        App.log("size", "" + customers.size());
        // One try block covers the whole loop. The first exception, for example a null name field,
        // stops the remaining customers, and those already processed stay written.
        try {
            for (CustomersResponse customer : customers) {
                Zakaznik z = new Zakaznik();
                List<Zakaznik> d = get().getmZakaznikDao()
                        .queryForEq(Zakaznik.ID_CP, customer.getId());
                // No local row carries this API id yet, so a new customer is built.
                if (d.isEmpty()) {
                    // A customer whose name, surname and email are all empty is skipped, both when
                    // new and when already known.
                    if (customer.getJmeno().isEmpty() &&
                            customer.getPrijmeni().isEmpty() &&
                            customer.getEmail().isEmpty())
                        continue;
                    z.setJmeno(customer.getJmeno());
                    z.setPrijmeni(customer.getPrijmeni());
                    z.setEmail(customer.getEmail());
                    z.setIdcp(customer.getId());
                    get().getmZakaznikDao().createOrUpdate(z);
                    if (PrefUtils.isFireStore()) {
                        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                                collection("customer").
                                document("" + z.getId()).set(z.getHashFB());
                    }
                    continue;
                }
                // Only the first match is updated if several local rows share the API id. Fields
                // other than name, surname, email and API id keep their local values.
                z = d.get(0);
                if (customer.getJmeno().isEmpty() &&
                        customer.getPrijmeni().isEmpty() &&
                        customer.getEmail().isEmpty())
                    continue;
                z.setJmeno(customer.getJmeno());
                z.setPrijmeni(customer.getPrijmeni());
                z.setEmail(customer.getEmail());
                z.setIdcp(customer.getId());
                get().getmZakaznikDao().createOrUpdate(z);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                            collection("customer").
                            document("" + z.getId()).set(z.getHashFB());
                }
            }

        } catch (Exception e) {
            App.log("create from list", e.toString());
        }
    }


    /**
     * Despite the name this upserts, so an existing address with the same id is overwritten.
     */
    public static Zakaznik_adresa createZakaznikAdresa(Zakaznik_adresa pZakaznik) {
        try {
            get().getmZakaznikAdresaDao().createOrUpdate(pZakaznik);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + pZakaznik.getZakaznik_id()).collection("adressa")
                        .document("" + pZakaznik.getId()).set(pZakaznik.getHashFB());
            }
            return pZakaznik;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Plain insert, like createZakaznik. A duplicate or failing insert returns null.
     */
    public static Zakaznik_telefon createZakaznikTelefon(Zakaznik_telefon pZakaznik) {
        try {
            get().getmZakaznikTelefonDao().create(pZakaznik);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + pZakaznik.getZakaznik_id()).collection("telefon")
                        .document("" + pZakaznik.getId()).set(pZakaznik.getHashFB());
            }
            return pZakaznik;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Upserts and mirrors each phone in list order. A failure stops the loop silently, and earlier
     * phones stay written.
     */
    public static void createOrUpdateZakaznikTelefon(List<Zakaznik_telefon> telefony) {
        try {
            for (Zakaznik_telefon tel : telefony) {
                get().getmZakaznikTelefonDao().createOrUpdate(tel);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                            collection("customer").
                            document("" + tel.getZakaznik_id()).collection("telefon")
                            .document("" + tel.getId()).set(tel.getHashFB());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same loop rules as createOrUpdateZakaznikTelefon, for cards.
     */
    public static void createOrUpdateZakaznikCards(List<Zakaznik_karta> karty) {
        try {
            for (Zakaznik_karta tel : karty) {
                get().getmZakaznikKartaDao().createOrUpdate(tel);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                            collection("customer").
                            document("" + tel.getZakaznik_id()).collection("karta")
                            .document("" + tel.getId()).set(tel.getHashFB());
                }
            }


        } catch (Exception e) {

        }
    }

    /**
     * Same loop rules as createOrUpdateZakaznikTelefon, for addresses.
     */
    public static void createOrUpdateZakaznikAdress(List<Zakaznik_adresa> adresses) {
        try {
            for (Zakaznik_adresa tel : adresses) {
                get().getmZakaznikAdresaDao().createOrUpdate(tel);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                            collection("customer").
                            document("" + tel.getZakaznik_id()).collection("adressa")
                            .document("" + tel.getId()).set(tel.getHashFB());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Like updateZakaznik but returns nothing and does not log failures.
     */
    public static void createOrUpdateZakaznik(Zakaznik zakaznik) {
        try {
            get().getmZakaznikDao().createOrUpdate(zakaznik);
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                        collection("customer").
                        document("" + zakaznik.getId()).set(zakaznik.getHashFB());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates one best-seller group each for GASTRO and SHOP, both with the same localized name
     * and -1.
     */
    public static void makeBestSellerGroups() {
        Context c = App.getContext();
        AppStorage.GroupHandler.createOrUpdate(new Group(c.getString(R.string.best_sell_item), -1, AppType.GASTRO, true));
        AppStorage.GroupHandler.createOrUpdate(new Group(c.getString(R.string.best_sell_item), -1, AppType.SHOP, true));
    }

    /**
     * Seeds three VAT rows per app type, only when the VAT table is empty. initBasicDB also seeds
     * only on an empty table, so whichever of the two runs first is the only one that seeds.
     */
    public static void initVatDatabase() {
        // getAll() is queried twice. A null result takes the else branch and reads rows by index.
        if (VATHandler.getAll() != null && VATHandler.getAll().isEmpty()) {
            // Row order matters: gastro 1 to 3, shop 1 to 3, personal 1 to 3. The else branch
            // reads the "1" rows at indices 0, 3 and 6, so inserting, removing or reordering rows
            // here shifts them.
            vatGastro = VATHandler.newVAT(new VAT.Builder()
                    .name("1")
                    .vat(new BigDecimal(App.getStr(R.string.mainvat)))
                    .appType(AppType.GASTRO)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name("2")
                    .vat(new BigDecimal(App.getStr(R.string.deliverat)))
                    .appType(AppType.GASTRO)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name("3")
                    .vat(BigDecimal.ZERO)
                    .appType(AppType.GASTRO)
                    .build());
            vatShop = VATHandler.newVAT(new VAT.Builder()
                    .name("1")
                    .vat(new BigDecimal(App.getStr(R.string.mainvat)))
                    .appType(AppType.SHOP)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name("2")
                    .vat(new BigDecimal(App.getStr(R.string.deliverat)))
                    .appType(AppType.SHOP)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name("3")
                    .vat(BigDecimal.ZERO)
                    .appType(AppType.SHOP)
                    .build());
            vatPersonal = VATHandler.newVAT(new VAT.Builder()
                    .name("1")
                    .vat(new BigDecimal(App.getStr(R.string.mainvat)))
                    .appType(AppType.PERSONAL)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name("2")
                    .vat(new BigDecimal(App.getStr(R.string.deliverat)))
                    .appType(AppType.PERSONAL)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name("3")
                    .vat(BigDecimal.ZERO)
                    .appType(AppType.PERSONAL)
                    .build());
        } else {
            // Each app type has three VAT rows: gastro first, then shop, then personal.
            vatGastro = VATHandler.getVAT(0);
            // Index 3 is the shop "1" row, as long as the first nine rows are the ones seeded
            // above.
            vatShop = VATHandler.getVAT(3);
            vatPersonal = VATHandler.getVAT(6);
        }

    }


    /**
     * Looks for a user whose name column equals the current localized worker name. After a
     * language change the stored name may differ and this returns false. A SQLException also
     * yields false.
     */
    public static boolean serviceWorkerExists() {
        boolean ex = false;
        try {
            Dao<User, Integer> userDao = get().getUserDao();
            List<User> temp = userDao.query(userDao.queryBuilder().where()
                    .eq("name", App.getContext().getString(R.string.firepos_pracovnik)).prepare());
            if (temp.size() > 0) {
                ex = true;
            }
        } catch (SQLException e) {

        }

        return ex;
    }

    /**
     * With no worker found, creates one SERVICE user each for BASIC, GASTRO and SHOP, and none for
     * PERSONAL. Otherwise it renames the existing ones.
     */
    public static void initServiceWorker() {
        Resources res = App.getContext().getResources();
        if (!serviceWorkerExists()) {
            User usr = User.UserBuilder.newBuilder()
                    .withPassword(AccountUtils.encryptPassword("000000000"))
                    .withEmail("")
                    .withAppType(AppType.BASIC)
                    .withRole(User.UserRole.SERVICE)
                    .withName(res.getString(R.string.firepos_pracovnik))
                    .build();

            // The app type is set again after setFullPermissions(), so the builder value is not
            // relied on after that call.
            usr.setFullPermissions();
            usr.setAppType(AppType.BASIC);
            usr.setStorage(true);

            UserHandler.createOrUpdate(usr);

            User usr2 = User.UserBuilder.newBuilder()
                    .withPassword(AccountUtils.encryptPassword("000000000"))
                    .withEmail("")
                    .withAppType(AppType.GASTRO)
                    .withRole(User.UserRole.SERVICE)
                    .withName(res.getString(R.string.firepos_pracovnik))
                    .build();

            usr2.setFullPermissions();
            usr2.setStorage(true);
            usr2.setAppType(AppType.GASTRO);

            UserHandler.createOrUpdate(usr2);

            User usr4 = User.UserBuilder.newBuilder()
                    .withPassword(AccountUtils.encryptPassword("000000000"))
                    .withEmail("")
                    .withAppType(AppType.SHOP)
                    .withRole(User.UserRole.SERVICE)
                    .withName(res.getString(R.string.firepos_pracovnik))
                    .build();
            usr4.setFullPermissions();
            usr4.setStorage(true);
            usr4.setAppType(AppType.SHOP);

            UserHandler.createOrUpdate(usr4);

            // Returning here means the rename loop only runs when a worker already existed.
            return;
        }

        // Renames the workers to the current localized name, which keeps serviceWorkerExists()
        // matching them afterwards.
        for (User user : UserHandler.getOldServiceWorkers()) {
            user.setStorage(true);
            user.setName(res.getString(R.string.firepos_pracovnik));
            UserHandler.updateUser(user);
        }
    }


    /**
     * Seeds the owner user and four BASIC VAT rows (0, 10, 15 and 21), only on an empty VAT table.
     * A null table result does nothing.
     */
    public static void initBasicDB() {
        if (VATHandler.getAll() == null)
            return;
        if (VATHandler.getAll().isEmpty()) {
            Context c = App.getContext();
            Resources res = c.getResources();
            User usr = User.UserBuilder.newBuilder()
                    .withPassword(AccountUtils.encryptPassword("123"))
                    .withEmail("")
                    .withAppType(AppType.BASIC)
                    .withRole(User.UserRole.OWNER)
                    .withName(res.getString(R.string.admin))
                    .build();

            usr.setFullPermissions();
            usr.setStorage(true);
            usr.setAppType(AppType.BASIC);
            // The EET access flag is true only when the app language string contains "cs".
            if (!PrefUtils.getAppLanguage().contains("cs"))
                usr.setAccessEET(false);
            else usr.setAccessEET(true);
            UserHandler.createOrUpdate(usr);

            VATHandler.newVAT(new VAT.Builder()
                    .name(App.getStr(R.string.sluzba))
                    .vat(BigDecimal.ZERO)
                    .appType(AppType.BASIC)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name(App.getStr(R.string.sluzba))
                    .vat(BigDecimal.TEN)
                    .appType(AppType.BASIC)
                    .build());
            VATHandler.newVAT(new VAT.Builder()
                    .name(App.getStr(R.string.rozvazka))
                    .vat(new BigDecimal("15"))
                    .appType(AppType.BASIC)
                    .build());
            // vatBasic is the 21 row, the last one inserted.
            vatBasic = VATHandler.newVAT(new VAT.Builder()
                    .name(App.getStr(R.string.item))
                    .vat(new BigDecimal("21"))
                    .appType(AppType.BASIC)
                    .build());
        }
    }

    /**
     * Marks existing bills whose names are among the 20 tables of initStoly as permanent. Both
     * name lists must be kept identical.
     */
    public static void repareStoly() {
        List<Bill> bills = BillHandler.getALL();
        // A null list does nothing. A bill with a null name would throw at equals().
        if (bills != null)
            for (Bill bill : bills) {
                if (!bill.getName().equals("ČELO 4") &&
                        !bill.getName().equals("ČELO 5") &&
                        !bill.getName().equals("SPODEK 1") &&
                        !bill.getName().equals("SPODEK 2") &&
                        !bill.getName().equals("SPODEK 3") &&
                        !bill.getName().equals("SPODEK 4") &&
                        !bill.getName().equals("SPODEK 5") &&
                        !bill.getName().equals("SPODEK 6") &&
                        !bill.getName().equals("SPODEK 7") &&
                        !bill.getName().equals("SPODEK 8") &&
                        !bill.getName().equals("ZADNÍ 1") &&
                        !bill.getName().equals("ZADNÍ 2") &&
                        !bill.getName().equals("ZADNÍ 3") &&
                        !bill.getName().equals("ZADNÍ 4") &&
                        !bill.getName().equals("ZADNÍ 5") &&
                        !bill.getName().equals("BAR 1z") &&
                        !bill.getName().equals("BAR 2z") &&
                        !bill.getName().equals("BAR 3z") &&
                        !bill.getName().equals("BAR 4z") &&
                        !bill.getName().equals("BAR 5z"))
                    continue;

                // Mark the predefined table as permanent and update.
                bill.setPermanent(true);
                BillHandler.update(bill);
            }
    }

    /**
     * Creates the 20 fixed GASTRO tables in section 2, all permanent. Their names must match the
     * list in repareStoly.
     */
    public static void initStoly() {
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ČELO 4")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ČELO 5")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 1")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 2")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 3")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 4")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 5")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 6")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 7")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("SPODEK 8")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ZADNÍ 1")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ZADNÍ 2")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ZADNÍ 3")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ZADNÍ 4")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("ZADNÍ 5")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("BAR 1z")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("BAR 2z")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("BAR 3z")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("BAR 4z")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());
        BillHandler.createOrUpdate(new Bill.Builder()
                .name("BAR 5z")
                .sectionID(2)
                .appType(AppType.GASTRO)
                .permanent(true)
                .build());

    }

}
