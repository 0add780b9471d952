package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.ProgressDiscount;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import java.sql.SQLException;
import java.util.List;

public class AppStorage {

    public static void createDemoDb() {
        Zakaznik zakaznik, z;
        Zakaznik_telefon zakaznik_telefon;
        Zakaznik_adresa zakaznik_adresa, za;
        zakaznik = new Zakaznik();
        // *** Create base data *** //
        zakaznik.setJmeno("Petr");
        zakaznik.setPrijmeni("Vzorový");
        zakaznik.setEmail("petr.vzorovy@mail.example");
        zakaznik.setPoznamka("Podkrovní byt");
        zakaznik.setVisites(8);
        // Paid equals count times price summed over this customer's first three items below: 3×105
        // + 6×175 + 1×165 = 1530. Changing one of those counts or prices puts this total out of
        // step.
        zakaznik.setPaid(1530.0);
        zakaznik.setDatum_add("1.4.2004");
        // Only the first customer gets IC and DIC values.
        zakaznik.setIc("0000000000");
        zakaznik.setDic("CZ0000000000");


        /**
         * USER 1
         */

        z = createZakaznik(zakaznik);
        //address
        zakaznik_adresa = new Zakaznik_adresa();

        // Only this id lookup is guarded. A failure is logged, and the address is still filled and
        // inserted.
        try {
            zakaznik_adresa.setZakaznik_id(z.getId());
        } catch (Exception e) {
            App.logE(e);
        }
        //for 1.
        zakaznik_adresa.setObec("Praha");
        zakaznik_adresa.setUlice("Zkušební");
        zakaznik_adresa.setCp("1");
        zakaznik_adresa.setCo("234");
        zakaznik_adresa.setPsc("16000");
        zakaznik_adresa.setHlavni(true);

        //insert 1.
        createZakaznikAdresa(zakaznik_adresa);

        //for 2.
        za= new Zakaznik_adresa();
        za.setZakaznik_id(z.getId());
        za.setObec("Praha");
        za.setUlice("Vymyšlená");
        za.setCp("3");
        za.setCo("432");
        za.setPsc("16001");
        za.setHlavni(false);

        //insert 2.
        createZakaznikAdresa(za);


        //telefon
        zakaznik_telefon = new Zakaznik_telefon();
        zakaznik_telefon.setZakaznik_id(z.getId());
        zakaznik_telefon.setTelefon("+420000000001");
        zakaznik_telefon.setHlavni(true);
        createZakaznikTelefon(zakaznik_telefon);

        //for 2. telefon
        zakaznik_telefon = new Zakaznik_telefon();
        zakaznik_telefon.setZakaznik_id(z.getId());
        zakaznik_telefon.setTelefon("+420000000002");
        zakaznik_telefon.setHlavni(false);
        createZakaznikTelefon(zakaznik_telefon);

        //nákupy
        Item item = new Item();

        //for 1.
        item.setCount(3.0);
        item.setLast_count(2.0);
        item.setZakaznik_id(z.getId());
        item.setDate("2");
        item.setColor(ColorPalette.RED);
        item.setName("Pizza Hawai");
        item.setPrice(105.0);
        createItem(item);


        //for 2.
        item.setCount(6.0);
        item.setLast_count(1.0);
        item.setZakaznik_id(z.getId());
        item.setDate("1");
        item.setColor(ColorPalette.BLUE);
        item.setName("CheeseHamburger");
        item.setPrice(175.0);
        createItem(item);


        //for 3.
        item.setCount(1.0);
        item.setLast_count(1.0);
        item.setZakaznik_id(z.getId());
        item.setDate("2");
        item.setColor(ColorPalette.BLUE);
        item.setName("Hamburger");
        item.setPrice(165.0);
        createItem(item);




        /**
         * USER 2
         */
        //new customer
        Zakaznik zakaznik2 = new Zakaznik();
        zakaznik2.setJmeno("Eva");
        zakaznik2.setPrijmeni("Testová");
        zakaznik2.setVisites(7);
        // Paid equals count times price summed over this customer's items below: 3×105 + 6×265 +
        // 1×115 = 2020.
        zakaznik2.setPaid(2020.0);
        zakaznik2.setEmail("eva.testova@mail.example");
        zakaznik2.setPoznamka("Suterén");
        zakaznik2.setDatum_add("1.1.1993");

        Zakaznik z2 = createZakaznik(zakaznik2);

        //adresa


        //for 1.
        za = new Zakaznik_adresa();
        za.setZakaznik_id(z2.getId());
        za.setObec("Benešov");
        za.setUlice("Smyšlená");
        za.setCp("13");
        za.setCo("2334");
        za.setPsc("16400");
        za.setHlavni(true);
        //insert
        createZakaznikAdresa(za);

        //for 2.
        za = new Zakaznik_adresa();
        za.setZakaznik_id(z2.getId());
        za.setObec("Praha");
        za.setUlice("Testovací");
        za.setCp("3");
        za.setCo("432");
        za.setPsc("16001");
        za.setHlavni(false);
        //insert
        createZakaznikAdresa(za);


        //telefon 1.

        zakaznik_telefon = new Zakaznik_telefon();
        zakaznik_telefon.setZakaznik_id(z2.getId());
        zakaznik_telefon.setTelefon("+420000000003");
        zakaznik_telefon.setHlavni(false);
        createZakaznikTelefon(zakaznik_telefon);

        //telefon 2.

        zakaznik_telefon = new Zakaznik_telefon();
        zakaznik_telefon.setZakaznik_id(z2.getId());
        zakaznik_telefon.setTelefon("+420000000004");
        zakaznik_telefon.setHlavni(true);
        createZakaznikTelefon(zakaznik_telefon);

        //items
        //for 1.
        Item item2 = new Item();
        item2.setCount(3.0);
        item2.setLast_count(2.0);
        item2.setZakaznik_id(z2.getId());
        item2.setDate("2");
        item2.setColor(ColorPalette.RED);
        item2.setName("Sulc");
        item2.setPrice(105.0);
        createItem(item2);

        //for 2.
        item2.setCount(6.0);
        item2.setLast_count(1.0);
        item2.setZakaznik_id(z2.getId());
        item2.setDate("1");
        item2.setColor(ColorPalette.VIOLET);
        item2.setName("Steak s hříbky");
        item2.setPrice(265.0);
        createItem(item2);

        //for 3.
        item2.setCount(1.0);
        item2.setLast_count(1.0);
        item2.setZakaznik_id(z2.getId());
        item2.setDate("2");
        item2.setColor(ColorPalette.GREEN);
        item2.setName("Salad");
        item2.setPrice(115.0);
        createItem(item2);


        /**
         * USER 3
         */

        zakaznik = new Zakaznik();
        zakaznik.setJmeno("Jana");
        zakaznik.setPrijmeni("Ukázková");
        zakaznik.setEmail("ukazkova.jana@mail.example");
        zakaznik.setPoznamka("Podkrovní byt");
        zakaznik.setVisites(23);
        zakaznik.setPaid(15303.0);
        zakaznik.setDatum_add("1.4.1212");
        // The returned record is not kept, so nothing below can refer to this customer's id. The
        // paid total of 15303 has no items behind it.
        createZakaznik(zakaznik);


        // the following addresses, phones and items are attached to the first customer
        Zakaznik_adresa zakaznik_adresa8 = new Zakaznik_adresa();
        // These repeat the first customer's address and phone values inserted above. That customer
        // gets a second address and a second phone with hlavni set to true.
        zakaznik_adresa8.setZakaznik_id(z.getId());
        zakaznik_adresa8.setObec("Praha");
        zakaznik_adresa8.setUlice("Zkušební");
        zakaznik_adresa8.setCp("1");
        zakaznik_adresa8.setCo("234");
        zakaznik_adresa8.setPsc("16000");
        zakaznik_adresa8.setHlavni(true);

        Zakaznik_adresa za9 = new Zakaznik_adresa();
        createZakaznikAdresa(zakaznik_adresa8);

        za9.setZakaznik_id(z.getId());
        za9.setObec("Praha");
        za9.setUlice("Vymyšlená");
        za9.setCp("3");
        za9.setCo("432");
        za9.setPsc("16001");
        za9.setHlavni(false);
        createZakaznikAdresa(za9);


        //telefon
        Zakaznik_telefon zakaznik_telefon8 = new Zakaznik_telefon();
        zakaznik_telefon8.setZakaznik_id(z.getId());
        zakaznik_telefon8.setTelefon("+420000000001");
        zakaznik_telefon8.setHlavni(true);
        createZakaznikTelefon(zakaznik_telefon8);

        //for 2.
        Zakaznik_telefon zakaznik_telefon10 = new Zakaznik_telefon();
        zakaznik_telefon10.setZakaznik_id(z.getId());
        zakaznik_telefon10.setTelefon("+420000000002");
        zakaznik_telefon10.setHlavni(false);
        createZakaznikTelefon(zakaznik_telefon10);

        //nakupy
        Item item8 = new Item();

        //for 1.
        item8.setCount(3.0);
        item8.setLast_count(2.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("2");
        item8.setColor(ColorPalette.RED);
        item8.setName("Pizza Hawai");
        item8.setPrice(105.0);
        createItem(item8);


        //for 2.
        item8.setCount(6.0);
        item8.setLast_count(1.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("1");
        item8.setColor(ColorPalette.BLUE);
        item8.setName("CheeseHamburger");
        item8.setPrice(175.0);
        createItem(item8);


        //for 3.
        item8.setCount(1.0);
        item8.setLast_count(1.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("2");
        item8.setColor(ColorPalette.BLUE);
        item8.setName("Hamburger");
        item8.setPrice(165.0);
        createItem(item8);

        //for 4.
        item8.setCount(1.0);
        item8.setLast_count(1.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("2");
        item8.setColor(ColorPalette.BLUE);
        item8.setName("Ceasar salad");
        item8.setPrice(165.0);
        createItem(item8);

        //for 5.
        item8.setCount(1.0);
        item8.setLast_count(1.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("2");
        item8.setColor(ColorPalette.ITEM_RED_2);
        item8.setName("Coca-cola diet");
        item8.setPrice(49.0);
        createItem(item8);

        //for 6.
        item8.setCount(1.0);
        item8.setLast_count(1.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("2");
        // A random colour makes this item look different on each run, unlike the fixed palette
        // colours above.
        item8.setColor(ColorPalette.randomColor());
        item8.setName("Soda");
        item8.setPrice(40.0);
        createItem(item8);

        //for 7.
        item8.setCount(1.0);
        item8.setLast_count(1.0);
        item8.setZakaznik_id(z.getId());
        item8.setDate("2");
        item8.setColor(ColorPalette.randomColor());
        item8.setName("Cap. Morgan Spice");
        item8.setPrice(90.0);
        createItem(item8);
    }

    /**
     * One try wraps the whole loop. The first SQLException stops the remaining discounts, while
     * those already written stay stored.
     */
    public static void createOrUpdateProgressDiscountList(List<ProgressDiscount> discounts) {
        try {
            for (ProgressDiscount progressDiscount : discounts) {
                get().getmProgressDiscountDao().createOrUpdate(progressDiscount);
            }
        } catch (SQLException e) {
            App.logE(e);
        }

    }

    /**
     * Any failure returns null rather than an empty list, and the exception is dropped without
     * logging, so callers must check for null.
     */
    public static List<ProgressDiscount> getProgressDiscountList() {
        try {

            return (get().getmProgressDiscountDao().queryBuilder().query());

        } catch (Exception e) {
        }

        return null;
    }








    /**
     * Clears rows from the printed-bill, bill and bill-item tables but keeps the tables
     * themselves. Each table has its own try, so a failure on one does not skip the others.
     */
    public static void dropCalBills() {
        // The database returned on the next line is discarded; that call matters only for its side
        // effect.
        ConnectionSource connectionSource = get().getConnectionSource();
        get().getWritableDatabase();
        try {
            TableUtils.clearTable(connectionSource, BillPrinted.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.clearTable(connectionSource, CalculatorBill.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.clearTable(connectionSource, CalculatorBillItems.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears rows from the macro and group tables but keeps the tables. Each table is attempted
     * even if the other fails.
     */
    public static void dropCalPLI() {
        ConnectionSource connectionSource = get().getConnectionSource();
        get().getWritableDatabase();
        try {
            TableUtils.clearTable(connectionSource, CalculatorMacro.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.clearTable(connectionSource, CalcutalorGroup.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
