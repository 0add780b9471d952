package cz.pelraren.pexeso.core.database;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.ProgressDiscount;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppStorage {

    /**
     * Seeds one sample customer with one address, phone and card. Every child row uses zakaznik_id
     * 1 so that it links to the customer created with id 1; changing one id means changing all
     * four.
     */
    public static void loadDefaultDB() {
        Zakaznik customer = new Zakaznik();
        customer.setId(1);
        customer.setJmeno("Zkouska");
        customer.setPrijmeni("Prijmeni");
        customer.setEmail("test@mail.example");
        customer.setDatum_narozeni("12-08-1887");
        customer.setIc("213");
        customer.setDic("567");
        customer.setKredit(8899);
        customer.setBonus(23);
        customer.setDebet(false);
        customer.setMax_debet(900);
        customer.setId_skupina(1);
        customer.setFoto(null);
        customer.setDatum_add("23-98-5667");
        customer.setDatum_upd("2");
        customer.setGuid("randomHash");
        customer.setPoznamka("Poznamka je tu prevelice dlouhatancka");
        createZakaznik(customer);

        Zakaznik_adresa address = new Zakaznik_adresa();
        address.setId(1);
        address.setCo("CO");
        address.setCp("Cp");
        address.setHlavni(false);
        address.setObec("Praha");
        address.setPsc("16700");
        address.setUlice("Testovaci ulice");
        address.setZakaznik_id(1);
        AppStorage.createZakaznikAdresa(address);


        Zakaznik_telefon phone = new Zakaznik_telefon();
        phone.setZakaznik_id(1);
        phone.setHlavni(false);
        phone.setId(1);
        phone.setTelefon("+420987654321");
        AppStorage.createZakaznikTelefon(phone);

        Zakaznik_karta card = new Zakaznik_karta();
        card.setId(1);
        card.setZakaznik_id(1);
        card.setAktivace("31081998");
        card.setCislo_karty("123324243");
        card.setPlatna(true);
        card.setId_type(0);
        card.setDiscount(80);
        card.setProgressive_discount(false);
        AppStorage.createZakaznikKarta(card);
    }

    /**
     * Loads a customer by primary key and attaches its addresses, phones and cards. A missing
     * customer (queryForId gives null) or any query error ends in the catch, so the caller gets
     * null either way.
     */
    public static Zakaznik getZakaznik(int id){
        try {
            Zakaznik novy = get().getmZakaznikDao().queryForId(id);
            List<Zakaznik_adresa> addressList = get().getmZakaznikAdresaDao().queryForEq(Zakaznik_adresa.ZAKAZNIKID,id);
            List<Zakaznik_telefon> phoneList = get().getmZakaznikTelefonDao().queryForEq(Zakaznik_telefon.ZAKAZNIKID,id);
            List<Zakaznik_karta> cardList = get().getmZakaznikKartaDao().queryForEq(Zakaznik_karta.ZAKAZNIKID,id);

            novy.setAddress_list(addressList);
            novy.setPhone_list(phoneList);
            // Cards come back in database order with no sorting, so "first" is whichever row the
            // query returns first.
            if(cardList.size()>1) {
                List<Zakaznik_karta> realcard = new ArrayList<>();
                realcard.add(0, cardList.get(0));//only the first card is kept
                novy.setCard_list(realcard);
            }
            else {
                novy.setCard_list(cardList);
            }
            return novy;
        } catch (Exception e) {
          return null;
        }
    }

    /**
     * Sorted by first name, then surname, both ascending. Returns null, not an empty list, when
     * the query fails.
     */
    public static List<Zakaznik> getZakaznikList(){
        try {
            return get().getmZakaznikDao().queryBuilder().orderBy(Zakaznik.JMENO,true).orderBy(Zakaznik.PRIJMENI,true).query();
        } catch (Exception e) {
            App.log("Exceptionss",e.toString());
            return null;
        }
    }

    /**
     * Filters in memory over every customer, matching a case-insensitive substring of first name
     * or surname. An empty filter matches everyone. A null filter or a null name throws inside the
     * loop, and the whole call then returns null.
     */
    public static List<Zakaznik> getZakaznikList(String filter){
        try {
            List<Zakaznik> result = new ArrayList<>();
            List<Zakaznik> list = get().getmZakaznikDao().queryForAll();
            for(Zakaznik customer: list){
                if(customer.getJmeno().toLowerCase().contains(filter.toLowerCase())||customer.getPrijmeni().toLowerCase().contains(filter.toLowerCase())){
                    result.add(customer);
                }
            }
            return result;
        } catch (Exception e) {
            App.log("Exceptionss",e.toString());
            return null;
        }
    }



    /**
     * Adds one entry per matching phone row, so a customer with two rows holding the same number
     * appears twice. A phone row whose customer no longer exists adds a null entry.
     */
    public static List<Zakaznik> getZakaznikListByPhone(String phone){
        try {
            final List<Zakaznik_telefon> phones = getZakaznikTelefonByPhone(phone);
            final List<Zakaznik> customers = new ArrayList<>();
            for (int i = 0; i < phones.size(); i++) {
                customers.add(get().getmZakaznikDao().queryForId(phones.get(i).getZakaznik_id()));
            }
            return customers;
        } catch (Exception e) {
            return null;
        }
    }


    public static Zakaznik_adresa getZakaznikAdresa(int id){
        try {
            return get().getmZakaznikAdresaDao().queryForId(id);
        } catch (Exception e) {
           return null;
        }
    }

    /**
     * Looks up by the phone row's own primary key, not by customer id, despite the parameter name.
     */
    public static Zakaznik_telefon getZakaznikTelefon(int customerId){
        try {
            return get().getmZakaznikTelefonDao().queryForId(customerId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the customer's first phone in database order, or null when there is none or the
     * query fails.
     */
    public static Zakaznik_telefon getZakaznikTelefonFirst(int id){
        try {
            List<Zakaznik_telefon> phones =get().getmZakaznikTelefonDao().queryForEq(Zakaznik_telefon.ZAKAZNIKID,id);
            if(phones.size()>0){
                return phones.get(0);
            }
            else{
                return null;
            }
        } catch (SQLException e) {
            App.logE(e);
            return null;
        }
    }

    public static Zakaznik_adresa getZakaznikAdresaFirst(int id){
        try {
            List<Zakaznik_adresa> phones =get().getmZakaznikAdresaDao().queryForEq(Zakaznik_adresa.ZAKAZNIKID,id);
            if(phones.size()>0){
                return phones.get(0);
            }
            else{
                return null;
            }
        } catch (SQLException e) {
            App.logE(e);
            return null;
        }
    }

    /**
     * Returns every address flagged hlavni for the customer, so the list can hold zero, one or
     * several rows.
     */
    public static List<Zakaznik_adresa> getZakaznikAdresaMain(int id){
        try {
            Dao<Zakaznik_adresa, Integer> addrDao = get().getmZakaznikAdresaDao();

            QueryBuilder<Zakaznik_adresa, Integer> queryBuilder = addrDao.queryBuilder();

            Where<Zakaznik_adresa, Integer> where = queryBuilder.where();
            where.eq(Zakaznik_adresa.ZAKAZNIKID, id);
            where.and();
            where.eq(Zakaznik_adresa.HLAVNI, true);

            return addrDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Zakaznik_telefon> getZakaznikTelefonMain(int id){
        try {
            Dao<Zakaznik_telefon, Integer> addrDao = get().getmZakaznikTelefonDao();

            QueryBuilder<Zakaznik_telefon, Integer> queryBuilder = addrDao.queryBuilder();

            Where<Zakaznik_telefon, Integer> where = queryBuilder.where();
            where.eq(Zakaznik_telefon.ZAKAZNIKID, id);
            where.and();
            where.eq(Zakaznik_telefon.HLAVNI, true);

            return addrDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Zakaznik_telefon> getZakaznikTelefonList(int customerId){
        try {
            Dao<Zakaznik_telefon, Integer> addrDao = get().getmZakaznikTelefonDao();

            QueryBuilder<Zakaznik_telefon, Integer> queryBuilder = addrDao.queryBuilder();

            Where<Zakaznik_telefon, Integer> where = queryBuilder.where();
            where.eq(Zakaznik_telefon.ZAKAZNIKID, customerId);

            return addrDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Zakaznik_karta> getZakaznikCardList(int customerId){
        try {
            Dao<Zakaznik_karta, Integer> addrDao = get().getmZakaznikKartaDao();

            QueryBuilder<Zakaznik_karta, Integer> queryBuilder = addrDao.queryBuilder();

            Where<Zakaznik_karta, Integer> where = queryBuilder.where();
            where.eq(Zakaznik_karta.ZAKAZNIKID, customerId);
            return addrDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * like() is given the number unchanged, so it acts as an exact match unless the caller adds
     * wildcards. Only cards with platna set are kept, and any error yields an empty list rather
     * than null.
     */
    public static List<Zakaznik_karta> getZakaznikCard(String cardNumber){
        List<Zakaznik_karta> result = new ArrayList<>();
        try {
            Dao<Zakaznik_karta, Integer> addrDao = get().getmZakaznikKartaDao();

            QueryBuilder<Zakaznik_karta, Integer> queryBuilder = addrDao.queryBuilder();

            Where<Zakaznik_karta, Integer> where = queryBuilder.where();
            where.like("cardNumber", cardNumber);

            List<Zakaznik_karta> cards =  addrDao.query(queryBuilder.prepare());
            for (Zakaznik_karta card:cards
                 ) {
                if(card.getPlatna()){
                    result.add(card);
                }
            }
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public static List<Item> getZakaznikItemList(int customerId){
        try {
            Dao<Item, Integer> itemDao = get().getmItemDao();

            QueryBuilder<Item, Integer> queryBuilder = itemDao.queryBuilder();

            Where<Item, Integer> where = queryBuilder.where();
            where.eq(Item.ZAKAZNIK_ID, customerId);

            return itemDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }


    public static List<Zakaznik_adresa> getZakaznikAdressList(int customerId){
        try {
            Dao<Zakaznik_adresa, Integer> itemDao = get().getmZakaznikAdresaDao();

            QueryBuilder<Zakaznik_adresa, Integer> queryBuilder = itemDao.queryBuilder();

            Where<Zakaznik_adresa, Integer> where = queryBuilder.where();
            where.eq(Zakaznik_adresa.ZAKAZNIKID, customerId);

            return itemDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Zakaznik_telefon> getZakaznikTelefonByPhone(String phone){
        try {
            return get().getmZakaznikTelefonDao().queryForEq(Zakaznik_telefon.TELEFON,phone);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Same like() rule as the card lookup. Returns the first matching row or null.
     */
    public static Zakaznik_telefon getZakaznikTelefonByPhoneFirst(String phone){
        try {
            Dao<Zakaznik_telefon, Integer> itemDao = get().getmZakaznikTelefonDao();

            QueryBuilder<Zakaznik_telefon, Integer> queryBuilder = itemDao.queryBuilder();

            Where<Zakaznik_telefon, Integer> where = queryBuilder.where();
            where.like(Zakaznik_telefon.TELEFON, phone);

            return itemDao.queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks up by the card's primary key, not by customer id.
     */
    public static Zakaznik_karta getZakaznikKarta(int customerId) {
        try {
            return get().getmZakaznikKartaDao().queryForId(customerId);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Deletes locally first. The Firestore copy under pokladna/licence key/discount/id is removed
     * only when Firestore is enabled. That delete is not awaited, so its failure goes unreported
     * here. If the local delete throws, the remote delete is skipped.
     */
    public static void deleteProgressDiscount(ProgressDiscount discount) {
        try {
            get().getmProgressDiscountDao().delete(discount);
            if(PrefUtils.isFireStore()){
                PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("discount").document(discount.getId()+"")
                        .delete();
            }
        } catch (SQLException e) {
            App.logE(e);
        }
    }

    /**
     * Returns the number of rows deleted, or -1 on any error. Only the customer row is deleted;
     * addresses, phones and cards are not touched here.
     */
    public static int deleteZakaznik(Zakaznik customer) {
        try {
            return get().getmZakaznikDao().delete(customer);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteItem(Item customer) {
        try {
            return get().getmItemDao().delete(customer);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Clears the main flag on all of the customer's phones, leaving none marked main. Only rows
     * that were flagged are written back.
     */
    public static void unsetPhoneMain(int customerId){
        try {
            List<Zakaznik_telefon> addrs = get().getmZakaznikTelefonDao().queryForEq(Zakaznik_telefon.ZAKAZNIKID, customerId);
            for (Zakaznik_telefon zakaznik_telefon:addrs) {
                if(zakaznik_telefon.getHlavni()){
                    zakaznik_telefon.setHlavni(false);
                    AppStorage.updateZakaznikTelefon(zakaznik_telefon);
                }
            }
        } catch (SQLException e) {
            App.logE(e);
        }
    }
    /**
     * Same as unsetPhoneMain, applied to addresses.
     */
    public static void unsetAddressMain(int customerId){
        try {
            List<Zakaznik_adresa> addrs = get().getmZakaznikAdresaDao().queryForEq(Zakaznik_adresa.ZAKAZNIKID, customerId);
            for (Zakaznik_adresa zakaznik_address:addrs) {
                if(zakaznik_address.getHlavni()){
                    zakaznik_address.setHlavni(false);
                    AppStorage.updateZakaznikAdresa(zakaznik_address);
                }
            }
        } catch (SQLException e) {
            App.logE(e);
        }

    }


    public static long countZakaznik(){
        try {
           return get().getmZakaznikDao().countOf();
        } catch (SQLException e) {
            App.logE(e);
            return Long.parseLong(null);
        }
    }

    /**
     * Both conditions must hold. The date is compared as an exact string against the raw column
     * name "date".
     */
    public static List<Item> getZakaznikItemList(int customerId, String date){
        try {
            Dao<Item, Integer> itemDao = get().getmItemDao();

            QueryBuilder<Item, Integer> queryBuilder = itemDao.queryBuilder();

            Where<Item, Integer> where = queryBuilder.where();
            where.eq(Item.ZAKAZNIK_ID, customerId);
            where.and();
            where.eq("date", date);

            return itemDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            return null;
        }
    }
}
