package cz.pelraren.pexeso.core.database;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.database.entity.storage.Unit;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

/**
 * Seeds the storage tables through the DAOs returned by get(). Records refer to each other by
 * hardcoded numeric ids. Those ids only line up when the tables start empty and hand out ids 1, 2,
 * 3 and onwards in creation order. If the tables already hold rows, every reference below points
 * at a different record than the one meant here.
 */
public class AppStorage {

    /**
     * Fills the storage tables with sample units, suppliers, groups, items, receipts,
     * depreciations and inventories, with extra records for the shop variant.
     */
    public static void initStorage() {
        // theme 5 in shop mode gets its own sample data
        if (PrefUtils.getTheme() == 5 && PrefUtils.isShop()) {
            // The return keeps the default GASTRO and SHOP records below from also being written
            // next to the records makeMKDB creates.
            makeMKDB();
            return;
        }

        // Creation order fixes the unit ids used below: GASTRO "ks" is 1, "l" is 2 and "ml" is 3,
        // and the SHOP "ks" is 4. Inserting, removing or reordering a create here shifts every
        // idUnit that follows.
        Unit storUnit = new Unit();
        storUnit.setName("ks");
        storUnit.setAppType(AppType.GASTRO);
        storUnit.setDeleted(false);
        // A failed create is only logged and the method carries on. The next record then takes the
        // id this one would have had, so every hardcoded reference further down shifts by one.
        // Each create stands on its own, so rows written before a failure stay in the table.
        try {
            get().getUnitDao().create(storUnit);
        } catch (SQLException e) {
            App.logE(e);
        }

        storUnit = new Unit();
        storUnit.setName("l");
        storUnit.setAppType(AppType.GASTRO);
        storUnit.setDeleted(false);
        try {
            get().getUnitDao().create(storUnit);
        } catch (SQLException e) {
            App.logE(e);
        }

        storUnit = new Unit();
        storUnit.setName("ml");
        storUnit.setAppType(AppType.GASTRO);
        storUnit.setDeleted(false);
        try {
            get().getUnitDao().create(storUnit);
        } catch (SQLException e) {
            App.logE(e);
        }

        // This test is not the negation of the early-return test. SHOP records are added only when
        // the theme is not 5 and shop mode is off. Theme 5 without shop mode, or any other theme
        // with shop mode on, gets the GASTRO records alone. Every SHOP block below uses the same
        // test, so the SHOP ids those blocks reference are always created together or not at all.
        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            storUnit = new Unit();
            storUnit.setName("ks");
            storUnit.setAppType(AppType.SHOP);
            storUnit.setDeleted(false);
            try {
                get().getUnitDao().create(storUnit);
            } catch (SQLException e) {
                App.logE(e);
            }
        }


        // Supplier ids follow creation order: 1 is the drinks supplier, 2 the coffee one and 3 the
        // bakery. On the SHOP path, 4 and 5 follow. Items and receipts below refer to suppliers 1,
        // 2 and 4.
        Supplier storSupplier = new Supplier();
        storSupplier.setAccount("1000000001/0100");
        storSupplier.setAdress("Vzorová 1");
        storSupplier.setCity("Vzorov");
        storSupplier.setContactPerson("Jan Vzorový");
        storSupplier.setDic("CZ10000001");
        storSupplier.setEmail("info@supplier-one.example");
        storSupplier.setIc("10000001");
        storSupplier.setName("Nápoje Vzor s.r.o.");
        storSupplier.setPhone("700000001");
        storSupplier.setPsc("10000");
        storSupplier.setWeb("www.supplier-one.example");
        storSupplier.setAppType(AppType.GASTRO);
        storSupplier.setDeleted(false);
        try {
            get().getSupplierDao().create(storSupplier);
        } catch (SQLException e) {
            App.logE(e);
        }

        storSupplier = new Supplier();
        storSupplier.setContactPerson("Eva Vzorová");
        storSupplier.setDic("CZ10000002");
        storSupplier.setIc("10000002");
        storSupplier.setName("Kávovar Vzor s.r.o.");
        storSupplier.setPhone("700000002");
        storSupplier.setAppType(AppType.GASTRO);
        storSupplier.setDeleted(false);
        try {
            get().getSupplierDao().create(storSupplier);
        } catch (SQLException e) {
            App.logE(e);
        }

        storSupplier = new Supplier();
        storSupplier.setAccount("");
        storSupplier.setAdress("Vzorová 2");
        storSupplier.setCity("Vzorov 2");
        storSupplier.setContactPerson("Marie Vzorná");
        storSupplier.setDic("CZ10000003");
        storSupplier.setEmail("");
        storSupplier.setIc("10000003");
        storSupplier.setName("Ukázkové pečivo s.r.o.");
        storSupplier.setPhone("700000003");
        storSupplier.setPsc("20000");
        storSupplier.setWeb("");
        storSupplier.setAppType(AppType.GASTRO);
        storSupplier.setDeleted(false);
        try {
            get().getSupplierDao().create(storSupplier);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            storSupplier = new Supplier();
            storSupplier.setAccount("2000000002/0100");
            storSupplier.setAdress("Vzorové náměstí 3");
            storSupplier.setCity("Ukázkov");
            storSupplier.setContactPerson("Karel Vzorek");
            storSupplier.setDic("CZ10000004");
            storSupplier.setEmail("info@supplier-four.example");
            storSupplier.setIc("10000004");
            storSupplier.setName("Oděvy Vzor s.r.o.");
            storSupplier.setPhone("700000004");
            storSupplier.setPsc("30000");
            storSupplier.setWeb("www.supplier-four.example");
            storSupplier.setAppType(AppType.SHOP);
            storSupplier.setDeleted(false);
            try {
                get().getSupplierDao().create(storSupplier);
            } catch (SQLException e) {
                App.logE(e);
            }

            storSupplier = new Supplier();
            storSupplier.setAccount("");
            storSupplier.setAdress("");
            storSupplier.setCity("");
            storSupplier.setContactPerson("Ing. Tomáš Vzorník");
            storSupplier.setDic("CZ10000005");
            storSupplier.setEmail("t.vzornik@mail.example");
            storSupplier.setIc("10000005");
            storSupplier.setName("Tomáš Vzorník");
            storSupplier.setPhone("700000005");
            storSupplier.setPsc("");
            storSupplier.setWeb("");
            storSupplier.setAppType(AppType.SHOP);
            storSupplier.setDeleted(false);
            try {
                get().getSupplierDao().create(storSupplier);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        //GROUPS
        StorageGroup group = new StorageGroup();
        // Group ids follow creation order: 1 is this main group, then 2 Nealko, 3 Alkohol, 4 Pivo
        // and 5 Káva. The SHOP groups follow as 6 to 11, from Tovární skupina to Sluneční brýle.
        // Only the main group's name comes from string resources; the other names are fixed text.
        group.setName(App.getStr(R.string.group_main));
        group.setDeleted(false);
        group.setAppType(AppType.GASTRO);
        try {
            get().getStorageGroupDao().create(group);
        } catch (SQLException e) {
            App.logE(e);
        }

        group = new StorageGroup();
        group.setName("Nealko");
        group.setDeleted(false);
        group.setAppType(AppType.GASTRO);
        try {
            get().getStorageGroupDao().create(group);
        } catch (SQLException e) {
            App.logE(e);
        }

        group = new StorageGroup();
        group.setName("Alkohol");
        group.setDeleted(false);
        group.setAppType(AppType.GASTRO);
        try {
            get().getStorageGroupDao().create(group);
        } catch (SQLException e) {
            App.logE(e);
        }

        group = new StorageGroup();
        group.setName("Pivo");
        group.setDeleted(false);
        group.setAppType(AppType.GASTRO);
        try {
            get().getStorageGroupDao().create(group);
        } catch (SQLException e) {
            App.logE(e);
        }

        group = new StorageGroup();
        group.setName("Káva");
        group.setDeleted(false);
        group.setAppType(AppType.GASTRO);
        try {
            get().getStorageGroupDao().create(group);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            group = new StorageGroup();
            group.setName("Tovární skupina");
            group.setDeleted(false);
            group.setAppType(AppType.SHOP);
            try {
                get().getStorageGroupDao().create(group);
            } catch (SQLException e) {
                App.logE(e);
            }

            group = new StorageGroup();
            group.setName("Kalhoty");
            group.setDeleted(false);
            group.setAppType(AppType.SHOP);
            try {
                get().getStorageGroupDao().create(group);
            } catch (SQLException e) {
                App.logE(e);
            }

            group = new StorageGroup();
            group.setName("Trička");
            group.setDeleted(false);
            group.setAppType(AppType.SHOP);
            try {
                get().getStorageGroupDao().create(group);
            } catch (SQLException e) {
                App.logE(e);
            }

            group = new StorageGroup();
            group.setName("Obleky");
            group.setDeleted(false);
            group.setAppType(AppType.SHOP);
            try {
                get().getStorageGroupDao().create(group);
            } catch (SQLException e) {
                App.logE(e);
            }

            group = new StorageGroup();
            group.setName("Boty");
            group.setDeleted(false);
            group.setAppType(AppType.SHOP);
            try {
                get().getStorageGroupDao().create(group);
            } catch (SQLException e) {
                App.logE(e);
            }

            group = new StorageGroup();
            group.setName("Sluneční brýle");
            group.setDeleted(false);
            group.setAppType(AppType.SHOP);
            try {
                get().getStorageGroupDao().create(group);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        //ITEMS
        StorageItem item = new StorageItem();
        // Item ids follow creation order: GASTRO items run from 1 Vodka to 14 Kapsle Cappuccino,
        // and SHOP items from 15 Jeans unisex to 22 Na pláž. Receipt, depreciation and inventory
        // lines point at items by these ids; for example, 10 is Kofola and 11 is Kapsle Expreso.
        item.setAmount(new BigDecimal(7));
        item.setAvaragePrice(new BigDecimal("114.87"));
        item.setEan("123456789");
        item.setIdExter("0");
        // Group 3 is Alkohol, supplier 1 is the drinks supplier and unit 2 is "l", which agrees
        // with the unit text set a few lines down. The unit text and idUnit are set separately, so
        // they have to be kept in step by hand.
        item.setIdStorageGroup(3);
        item.setIdSupplier(1);
        item.setIdUnit(2);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("114.84"));
        item.setMinAmount(new BigDecimal(2));
        item.setName("Vodka");
        item.setPlu("1");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(1));
        item.setAvaragePrice(new BigDecimal("0"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(3);
        // Supplier 0 matches none of the suppliers created above, which take ids from 1, so this
        // item is tied to no supplier.
        item.setIdSupplier(0);
        item.setIdUnit(2);
        item.setIdVat(2);
        item.setLastPrice(new BigDecimal("0"));
        item.setMinAmount(new BigDecimal(1));
        item.setName("Slivovice");
        item.setPlu("3");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(30));
        item.setAvaragePrice(new BigDecimal("14.46"));
        item.setEan("5588776655");
        item.setIdExter("0");
        item.setIdStorageGroup(2);
        item.setIdSupplier(1);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("14.46"));
        item.setMinAmount(new BigDecimal(5));
        item.setName("Coca Cola 0,33l");
        item.setPlu("2");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ks");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        // Stock here equals the amountReal counted by the first inventory, not its amountOld.
        // Sprite was 25 before counting and 24 after, and this item holds 24.
        item.setAmount(new BigDecimal(24));
        item.setAvaragePrice(new BigDecimal("14.46"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(2);
        item.setIdSupplier(1);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("14.46"));
        item.setMinAmount(new BigDecimal(5));
        item.setName("Sprite 0,33l");
        item.setPlu("4");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ks");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }


        item = new StorageItem();
        item.setAmount(new BigDecimal(31));
        item.setAvaragePrice(new BigDecimal("14.46"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(2);
        item.setIdSupplier(1);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("14.46"));
        item.setMinAmount(new BigDecimal(5));
        item.setName("Fanta 0,33l");
        item.setPlu("5");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ks");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(6));
        item.setAvaragePrice(new BigDecimal("98.34"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(3);
        item.setIdSupplier(1);
        item.setIdUnit(2);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("98.34"));
        item.setMinAmount(new BigDecimal(2));
        item.setName("Fernet");
        item.setPlu("6");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(0));
        item.setAvaragePrice(new BigDecimal("495.01"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(3);
        item.setIdSupplier(1);
        item.setIdUnit(2);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("495.01"));
        item.setMinAmount(new BigDecimal(2));
        item.setName("Whisky");
        item.setPlu("7");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        // 98.5 has an exact binary form, so the double constructor gives exactly 98.5. A literal
        // such as 0.1 would carry binary rounding error, which is why prices use the string
        // constructor.
        item.setAmount(new BigDecimal(98.5));
        item.setAvaragePrice(new BigDecimal("25.62"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(4);
        item.setIdSupplier(1);
        item.setIdUnit(2);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("25.62"));
        item.setMinAmount(new BigDecimal(20));
        item.setName("Pivo 12");
        item.setPlu("8");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(130));
        item.setAvaragePrice(new BigDecimal("23.14"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(4);
        item.setIdSupplier(1);
        item.setIdUnit(2);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("23.14"));
        item.setMinAmount(new BigDecimal(20));
        item.setName("Pivo 10");
        item.setPlu("9");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(50));
        item.setAvaragePrice(new BigDecimal("5.78"));
        item.setEan("");
        item.setIdExter("0");
        item.setIdStorageGroup(2);
        item.setIdSupplier(1);
        item.setIdUnit(2);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("5.78"));
        item.setMinAmount(new BigDecimal(10));
        item.setName("Kofola");
        item.setPlu("10");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("l");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        //kapsle kafe
        item = new StorageItem();
        item.setAmount(new BigDecimal(38));
        item.setAvaragePrice(new BigDecimal("9.42"));
        item.setEan("");
        // The external code matches the idExternal of this item's receipt line. Here 4580 appears
        // both on Kapsle Expreso and on its line in receipt 2.
        item.setIdExter("4580");
        item.setIdStorageGroup(5);
        item.setIdSupplier(2);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("9.42"));
        item.setMinAmount(new BigDecimal(10));
        item.setName("Kapsle Expreso");
        item.setPlu("11");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ks");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(30));
        item.setAvaragePrice(new BigDecimal("10.33"));
        item.setEan("");
        item.setIdExter("4581");
        item.setIdStorageGroup(5);
        item.setIdSupplier(2);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("10.33"));
        item.setMinAmount(new BigDecimal(10));
        item.setName("Kapsle Macchiatto");
        item.setPlu("12");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ks");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(0));
        item.setAvaragePrice(new BigDecimal("23.14"));
        item.setEan("");
        item.setIdExter("4907");
        item.setIdStorageGroup(5);
        item.setIdSupplier(2);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("23.14"));
        item.setMinAmount(new BigDecimal(250));
        item.setName("Šleháčka");
        item.setPlu("13");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ml");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        item = new StorageItem();
        item.setAmount(new BigDecimal(40));
        item.setAvaragePrice(new BigDecimal("10.33"));
        item.setEan("");
        item.setIdExter("4587");
        item.setIdStorageGroup(5);
        item.setIdSupplier(2);
        item.setIdUnit(1);
        item.setIdVat(1);
        item.setLastPrice(new BigDecimal("10.33"));
        item.setMinAmount(new BigDecimal(10));
        item.setName("Kapsle Cappuccino");
        item.setPlu("14");
        item.setRemindIt(false);
        item.setRemined(false);
        item.setUnit("ks");
        item.setAppType(AppType.GASTRO);
        item.setDeleted(false);
        try {
            get().getStorageItemDao().create(item);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            item = new StorageItem();
            item.setAmount(new BigDecimal(5));
            item.setAvaragePrice(new BigDecimal("231.39"));
            item.setEan("");
            item.setIdExter("10114");
            // Group 7 is Kalhoty, supplier 4 is the clothing supplier and unit 4 is the SHOP "ks".
            item.setIdStorageGroup(7);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("231.39"));
            item.setMinAmount(new BigDecimal(1));
            item.setName("Jeans unisex");
            // SHOP PLUs start again at 1 and reuse the values already given to GASTRO items. The
            // two sets are told apart only by app type.
            item.setPlu("1");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(10));
            item.setAvaragePrice(new BigDecimal("140.49"));
            item.setEan("");
            item.setIdExter("10092");
            item.setIdStorageGroup(7);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("140.49"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Kraťasy");
            item.setPlu("2");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(9));
            item.setAvaragePrice(new BigDecimal("148.75"));
            item.setEan("");
            item.setIdExter("10166");
            item.setIdStorageGroup(8);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("148.75"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Černé pánské");
            item.setPlu("3");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(14));
            item.setAvaragePrice(new BigDecimal("148.75"));
            item.setEan("");
            item.setIdExter("101674");
            item.setIdStorageGroup(8);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("148.75"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Černé dámské");
            item.setPlu("4");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(3));
            item.setAvaragePrice(new BigDecimal("3470.88"));
            item.setEan("");
            item.setIdExter("10223");
            item.setIdStorageGroup(9);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("3470.88"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Dámský černý");
            item.setPlu("5");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(3));
            item.setAvaragePrice(new BigDecimal("4503.88"));
            item.setEan("");
            item.setIdExter("10227");
            item.setIdStorageGroup(9);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("4503.88"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Pánský pruhovaný");
            item.setPlu("6");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(8));
            item.setAvaragePrice(new BigDecimal("609.88"));
            item.setEan("");
            item.setIdExter("10442");
            item.setIdStorageGroup(10);
            item.setIdSupplier(4);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("609.88"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Sandále");
            item.setPlu("7");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }

            item = new StorageItem();
            item.setAmount(new BigDecimal(1));
            item.setAvaragePrice(new BigDecimal("0"));
            item.setEan("");
            item.setIdExter("");
            item.setIdStorageGroup(11);
            // As with Slivovice, supplier 0 ties this item to none of the created suppliers.
            item.setIdSupplier(0);
            item.setIdUnit(4);
            item.setIdVat(4);
            item.setLastPrice(new BigDecimal("0"));
            item.setMinAmount(new BigDecimal(0));
            item.setName("Na pláž");
            item.setPlu("8");
            item.setRemindIt(false);
            item.setRemined(false);
            item.setUnit("ks");
            item.setAppType(AppType.SHOP);
            item.setDeleted(false);
            try {
                get().getStorageItemDao().create(item);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        //RECEIPTS
        Receipt receipt = new Receipt();
        // Receipt ids follow creation order: 1 to 3 are GASTRO and, on the SHOP path, 4 and 5 are
        // SHOP. Receipt lines below give idReceipt by these numbers. The account text is a literal
        // equal to supplier 1's account; it is not read from the supplier record.
        receipt.setAccount("1000000001/0100");
        // Created and maturity each call new Date() on their own. Both hold the seeding time, but
        // they can differ by a few milliseconds.
        receipt.setCreated(new Date());
        receipt.setIdSupplier(1);
        receipt.setIdVAt(0);
        receipt.setInvoce("4108755");
        receipt.setMaturity(new Date());
        receipt.setNote("note");
        receipt.setPaid(true);
        receipt.setPaymentMethod(Receipt.PaymentMethod.CARD);
        receipt.setPrice(new BigDecimal("3489"));
        receipt.setPriceVatless(new BigDecimal("2912.23"));
        receipt.setStorno(false);
        receipt.setTransfare(new BigDecimal(1000));
        receipt.setVs("4108755");
        receipt.setAppType(AppType.GASTRO);
        receipt.setDeleted(false);
        try {
            get().getReceiptDao().create(receipt);
        } catch (SQLException e) {
            App.logE(e);
        }

        receipt = new Receipt();
        receipt.setAccount("");
        receipt.setCreated(new Date());
        receipt.setIdSupplier(2);
        receipt.setIdVAt(0);
        receipt.setInvoce("11345");
        receipt.setMaturity(new Date());
        receipt.setNote("note");
        receipt.setPaid(true);
        receipt.setPaymentMethod(Receipt.PaymentMethod.CASH);
        receipt.setPrice(new BigDecimal("1394"));
        receipt.setPriceVatless(new BigDecimal("1151.55"));
        receipt.setStorno(false);
        receipt.setTransfare(new BigDecimal(800));
        receipt.setVs("11345");
        receipt.setAppType(AppType.GASTRO);
        receipt.setDeleted(false);
        try {
            get().getReceiptDao().create(receipt);
        } catch (SQLException e) {
            App.logE(e);
        }

        receipt = new Receipt();
        receipt.setAccount("1000000001/0100");
        receipt.setCreated(new Date());
        receipt.setIdSupplier(1);
        receipt.setIdVAt(0);
        receipt.setInvoce("2214580");
        receipt.setMaturity(new Date());
        receipt.setNote("note");
        receipt.setPaid(true);
        receipt.setPaymentMethod(Receipt.PaymentMethod.BANK);
        receipt.setPrice(new BigDecimal("6740"));
        receipt.setPriceVatless(new BigDecimal("5570.2"));
        receipt.setStorno(false);
        receipt.setTransfare(new BigDecimal(1100));
        receipt.setVs("2214580");
        receipt.setAppType(AppType.GASTRO);
        receipt.setDeleted(false);
        try {
            get().getReceiptDao().create(receipt);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            receipt = new Receipt();
            receipt.setAccount("2000000002/0100");
            receipt.setCreated(new Date());
            receipt.setIdSupplier(4);
            receipt.setIdVAt(0);
            receipt.setInvoce("117004");
            receipt.setMaturity(new Date());
            receipt.setNote("note");
            receipt.setPaid(true);
            receipt.setPaymentMethod(Receipt.PaymentMethod.CARD);
            receipt.setPrice(new BigDecimal("7960"));
            receipt.setPriceVatless(new BigDecimal("6578.1"));
            receipt.setStorno(false);
            receipt.setTransfare(new BigDecimal(1000));
            receipt.setVs("117004");
            receipt.setAppType(AppType.SHOP);
            receipt.setDeleted(false);
            try {
                get().getReceiptDao().create(receipt);
            } catch (SQLException e) {
                App.logE(e);
            }

            receipt = new Receipt();
            receipt.setAccount("2000000002/0100");
            receipt.setCreated(new Date());
            receipt.setIdSupplier(4);
            receipt.setIdVAt(0);
            receipt.setInvoce("");
            receipt.setMaturity(new Date());
            receipt.setNote("note");
            receipt.setPaid(false);
            receipt.setPaymentMethod(Receipt.PaymentMethod.CASH);
            receipt.setPrice(new BigDecimal("34854"));
            receipt.setPriceVatless(new BigDecimal("28803.32"));
            receipt.setStorno(false);
            receipt.setTransfare(new BigDecimal(0));
            receipt.setVs("");
            receipt.setAppType(AppType.SHOP);
            receipt.setDeleted(false);
            try {
                get().getReceiptDao().create(receipt);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        //RECEIPTS ITEMS

        ReceiptItem receiptItem = new ReceiptItem();
        // Receipt 1 is supplier 1's receipt. Its price per piece equals the item's average price,
        // for example 5.78 for Kofola, item 10.
        receiptItem.setAmount(new BigDecimal(50));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("0");
        receiptItem.setIdItem(10);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("5.78"));
        receiptItem.setUnit("l");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(8));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("0");
        receiptItem.setIdItem(1);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("130.57"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        // This line is inserted with the deleted flag set. The row still exists and takes an id,
        // and only the flag sets it apart from live lines.
        receiptItem.setDeleted(true);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(30));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("0");
        receiptItem.setIdItem(3);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("14.46"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(30));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("0");
        receiptItem.setIdItem(5);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("14.46"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(25));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("0");
        receiptItem.setIdItem(4);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("14.46"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(12));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("0");
        receiptItem.setIdItem(6);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(2);
        receiptItem.setPricePerPiece(new BigDecimal("103.47"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(true);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(40));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("4580");
        receiptItem.setIdItem(11);
        receiptItem.setIdReceipt(2);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("9.42"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(35));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("4581");
        receiptItem.setIdItem(12);
        receiptItem.setIdReceipt(2);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("10.33"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(40));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("4584");
        receiptItem.setIdItem(14);
        receiptItem.setIdReceipt(2);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("10.33"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(5));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("4907");
        receiptItem.setIdItem(13);
        receiptItem.setIdReceipt(2);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("23.14"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(true);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(4));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("");
        receiptItem.setIdItem(7);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("495.01"));
        receiptItem.setUnit("ks");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(true);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(100));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("");
        receiptItem.setIdItem(8);
        receiptItem.setIdReceipt(3);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("25.62"));
        receiptItem.setUnit("l");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(130));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("");
        receiptItem.setIdItem(9);
        receiptItem.setIdReceipt(3);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("23.14"));
        receiptItem.setUnit("l");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(7));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("");
        receiptItem.setIdItem(1);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("114.87"));
        receiptItem.setUnit("l");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(true);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        // This line has the same item, receipt, amount and price as the deleted Vodka line just
        // above, but it is live. Both rows stay in the table side by side.
        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(7));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("");
        receiptItem.setIdItem(1);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("114.87"));
        receiptItem.setUnit("l");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(6));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("");
        receiptItem.setIdItem(6);
        receiptItem.setIdReceipt(1);
        receiptItem.setIdVat(2);
        receiptItem.setPricePerPiece(new BigDecimal("98.34"));
        receiptItem.setUnit("l");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(false);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        receiptItem = new ReceiptItem();
        receiptItem.setAmount(new BigDecimal(250));
        receiptItem.setExpiration(new Date());
        receiptItem.setIdExternal("4907");
        receiptItem.setIdItem(13);
        receiptItem.setIdReceipt(2);
        receiptItem.setIdVat(1);
        receiptItem.setPricePerPiece(new BigDecimal("23.14"));
        receiptItem.setUnit("ml");
        receiptItem.setVatCurrent(new BigDecimal(0));
        receiptItem.setAppType(AppType.GASTRO);
        receiptItem.setDeleted(true);
        try {
            get().getReceiptItemDao().create(receiptItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(5));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10114");
            receiptItem.setIdItem(15);
            // idReceipt 4 and 5 exist only because the SHOP receipts are created under the same
            // guard.
            receiptItem.setIdReceipt(4);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("231.39"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(10));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10092");
            receiptItem.setIdItem(16);
            receiptItem.setIdReceipt(4);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("140.49"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(12));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10166");
            receiptItem.setIdItem(17);
            receiptItem.setIdReceipt(4);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("148.75"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(15));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10174");
            receiptItem.setIdItem(18);
            receiptItem.setIdReceipt(4);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("148.75"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(3));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10223");
            receiptItem.setIdItem(19);
            receiptItem.setIdReceipt(5);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("3470.88"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(3));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10227");
            receiptItem.setIdItem(20);
            receiptItem.setIdReceipt(5);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("4503.88"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            receiptItem = new ReceiptItem();
            receiptItem.setAmount(new BigDecimal(8));
            receiptItem.setExpiration(new Date());
            receiptItem.setIdExternal("10442");
            receiptItem.setIdItem(21);
            receiptItem.setIdReceipt(5);
            receiptItem.setIdVat(4);
            receiptItem.setPricePerPiece(new BigDecimal("609.88"));
            receiptItem.setUnit("ks");
            receiptItem.setVatCurrent(new BigDecimal(0));
            receiptItem.setAppType(AppType.SHOP);
            receiptItem.setDeleted(true);
            try {
                get().getReceiptItemDao().create(receiptItem);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Depreciation
         */
        Depreciation depreciation = new Depreciation();
        // Depreciation ids follow creation order: 1 is the broken glasses note and 2 the damaged
        // capsules. On the SHOP path, 3 and 4 follow. Depreciation items point at them by these
        // numbers.
        depreciation.setCreate(new Date());
        depreciation.setIdUser(2);
        depreciation.setNote("Rozbité půllitry u piva 12°");
        depreciation.setAppType(AppType.GASTRO);
        depreciation.setDeleted(false);
        try {
            get().getDepreciation().create(depreciation);
        } catch (SQLException e) {
            App.logE(e);
        }

        depreciation = new Depreciation();
        depreciation.setCreate(new Date());
        depreciation.setIdUser(2);
        depreciation.setNote("Zničené kapsle Espresso");
        depreciation.setAppType(AppType.GASTRO);
        depreciation.setDeleted(false);
        try {
            get().getDepreciation().create(depreciation);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            depreciation = new Depreciation();
            depreciation.setCreate(new Date());
            depreciation.setIdUser(3);
            depreciation.setNote("Zničená přezka");
            depreciation.setAppType(AppType.SHOP);
            depreciation.setDeleted(false);
            try {
                get().getDepreciation().create(depreciation);
            } catch (SQLException e) {
                App.logE(e);
            }

            depreciation = new Depreciation();
            depreciation.setCreate(new Date());
            depreciation.setIdUser(3);
            depreciation.setNote("Vratka, navržené triko");
            depreciation.setAppType(AppType.SHOP);
            depreciation.setDeleted(false);
            try {
                get().getDepreciation().create(depreciation);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Depreciation item
         */
        DepreciationItem depreciationItem = new DepreciationItem();
        depreciationItem.setAmount(new BigDecimal(3));
        depreciationItem.setIdDepreciation(1);
        depreciationItem.setIdItem(7);
        depreciationItem.setIdPli(-1);
        depreciationItem.setUnit("l");
        depreciationItem.setAppType(AppType.GASTRO);
        depreciationItem.setDeleted(false);
        try {
            get().getDepreciationItemDao().create(depreciationItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        depreciationItem = new DepreciationItem();
        depreciationItem.setAmount(new BigDecimal(2));
        // Depreciation 2 is the capsule note, and item 11 is Kapsle Expreso, the capsules it
        // describes.
        depreciationItem.setIdDepreciation(2);
        depreciationItem.setIdItem(11);
        depreciationItem.setIdPli(-1);
        depreciationItem.setUnit("ks");
        depreciationItem.setAppType(AppType.GASTRO);
        depreciationItem.setDeleted(false);
        try {
            get().getDepreciationItemDao().create(depreciationItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            depreciationItem = new DepreciationItem();
            depreciationItem.setAmount(new BigDecimal(1));
            // Depreciation 4 is the fourth one created, the "Vratka" note. Both SHOP lines point
            // there.
            depreciationItem.setIdDepreciation(4);
            depreciationItem.setIdItem(21);
            depreciationItem.setIdPli(-1);
            depreciationItem.setUnit("ks");
            depreciationItem.setAppType(AppType.SHOP);
            depreciationItem.setDeleted(false);
            try {
                get().getDepreciationItemDao().create(depreciationItem);
            } catch (SQLException e) {
                App.logE(e);
            }

            depreciationItem = new DepreciationItem();
            depreciationItem.setAmount(new BigDecimal(1));
            depreciationItem.setIdDepreciation(4);
            depreciationItem.setIdItem(19);
            depreciationItem.setIdPli(-1);
            depreciationItem.setUnit("ks");
            depreciationItem.setAppType(AppType.SHOP);
            depreciationItem.setDeleted(false);
            try {
                get().getDepreciationItemDao().create(depreciationItem);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Inventory
         */
        Inventura inventura = new Inventura();
        // Created and closed both get the seeding time, so every sample inventory already carries
        // a closed date.
        inventura.setCreated(new Date());
        inventura.setClosed(new Date());
        // idGroups holds group ids as comma-separated text. Here "2" is Nealko, which fits the
        // drink lines counted in this inventory.
        inventura.setIdGroups("2");
        inventura.setIdUser(2);
        inventura.setNote("kontrolní inventura");
        inventura.setAppType(AppType.GASTRO);
        inventura.setDeleted(false);
        try {
            get().getInventurasDao().create(inventura);
        } catch (SQLException e) {
            App.logE(e);
        }

        inventura = new Inventura();
        inventura.setCreated(new Date());
        inventura.setClosed(new Date());
        inventura.setIdGroups("3");
        inventura.setIdUser(2);
        inventura.setNote("note");
        inventura.setAppType(AppType.GASTRO);
        inventura.setDeleted(false);
        try {
            get().getInventurasDao().create(inventura);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            inventura = new Inventura();
            inventura.setCreated(new Date());
            inventura.setClosed(new Date());
            // "10,11" selects Boty and Sluneční brýle.
            inventura.setIdGroups("10,11");
            inventura.setIdUser(3);
            inventura.setNote("note");
            inventura.setAppType(AppType.SHOP);
            inventura.setDeleted(false);
            try {
                get().getInventurasDao().create(inventura);
            } catch (SQLException e) {
                App.logE(e);
            }

            inventura = new Inventura();
            inventura.setCreated(new Date());
            inventura.setClosed(new Date());
            // "6,7,8,9,10,11" lists every SHOP group, so this inventory covers the whole SHOP
            // stock.
            inventura.setIdGroups("6,7,8,9,10,11");
            inventura.setIdUser(3);
            inventura.setNote("Celková inventura skladu");
            inventura.setAppType(AppType.SHOP);
            inventura.setDeleted(false);
            try {
                get().getInventurasDao().create(inventura);
            } catch (SQLException e) {
                App.logE(e);
            }
        }

        /**
         * Inventory item
         */
        InventuraItem inventuraItem = new InventuraItem();
        // Inventory lines hold amountOld, the stock before counting, and amountReal, the stock
        // counted. The storage items above carry amountReal as their current stock. The item name
        // is set as text next to idItem, so the two have to be kept in step by hand.
        inventuraItem.setAmountOld(new BigDecimal(30));
        inventuraItem.setAmountReal(new BigDecimal(30));
        inventuraItem.setIdInventura(1);
        inventuraItem.setIdItem(3);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Coca Cola 0,33l");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        inventuraItem.setAmountOld(new BigDecimal(25));
        inventuraItem.setAmountReal(new BigDecimal(24));
        inventuraItem.setIdInventura(1);
        inventuraItem.setIdItem(4);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Sprite 0,33l");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        inventuraItem.setAmountOld(new BigDecimal(30));
        inventuraItem.setAmountReal(new BigDecimal(31));
        inventuraItem.setIdInventura(1);
        inventuraItem.setIdItem(5);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Fanta 0,33l");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        inventuraItem.setAmountOld(new BigDecimal(50));
        inventuraItem.setAmountReal(new BigDecimal(50));
        inventuraItem.setIdInventura(1);
        inventuraItem.setIdItem(10);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Kofola");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        inventuraItem.setAmountOld(new BigDecimal(7));
        inventuraItem.setAmountReal(new BigDecimal(7));
        inventuraItem.setIdInventura(2);
        inventuraItem.setIdItem(1);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Vodka");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        // Slivovice went from 0 before counting to 1 counted, matching its item amount of 1.
        inventuraItem.setAmountOld(new BigDecimal(0));
        inventuraItem.setAmountReal(new BigDecimal(1));
        inventuraItem.setIdInventura(2);
        inventuraItem.setIdItem(2);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Slivovice");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        inventuraItem.setAmountOld(new BigDecimal(6));
        inventuraItem.setAmountReal(new BigDecimal(6));
        inventuraItem.setIdInventura(6);
        inventuraItem.setIdItem(6);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Fernet");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }
        inventuraItem = new InventuraItem();
        inventuraItem.setAmountOld(new BigDecimal(0));
        inventuraItem.setAmountReal(new BigDecimal(0));
        inventuraItem.setIdInventura(2);
        inventuraItem.setIdItem(7);
        inventuraItem.setIdMix(0);
        inventuraItem.setName("Whisky");
        inventuraItem.setAppType(AppType.GASTRO);
        inventuraItem.setDeleted(false);
        try {
            get().getInventuraItemDao().create(inventuraItem);
        } catch (SQLException e) {
            App.logE(e);
        }

        if (PrefUtils.getTheme() != 5 && !PrefUtils.isShop()) {
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(7));
            inventuraItem.setAmountReal(new BigDecimal(7));
            inventuraItem.setIdInventura(3);
            inventuraItem.setIdItem(21);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Sandále");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(0));
            inventuraItem.setAmountReal(new BigDecimal(1));
            inventuraItem.setIdInventura(3);
            inventuraItem.setIdItem(14);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Na pláž");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(5));
            inventuraItem.setAmountReal(new BigDecimal(5));
            // Inventory 4 is the full-stock SHOP inventory. Its lines cover items 15 to 22, and
            // each count equals the amount set on that item.
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(15);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Jeans unisex");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(10));
            inventuraItem.setAmountReal(new BigDecimal(10));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(16);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Kraťasy");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(9));
            inventuraItem.setAmountReal(new BigDecimal(9));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(17);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Černé pánské");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(14));
            inventuraItem.setAmountReal(new BigDecimal(14));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(18);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Černé dámské");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(3));
            inventuraItem.setAmountReal(new BigDecimal(3));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(19);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Dámský černý");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(3));
            inventuraItem.setAmountReal(new BigDecimal(3));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(20);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Pánský pruhovaný");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(8));
            inventuraItem.setAmountReal(new BigDecimal(8));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(21);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Sandále");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
            inventuraItem = new InventuraItem();
            inventuraItem.setAmountOld(new BigDecimal(1));
            inventuraItem.setAmountReal(new BigDecimal(1));
            inventuraItem.setIdInventura(4);
            inventuraItem.setIdItem(22);
            inventuraItem.setIdMix(0);
            inventuraItem.setName("Na pláž");
            inventuraItem.setAppType(AppType.SHOP);
            inventuraItem.setDeleted(false);
            try {
                get().getInventuraItemDao().create(inventuraItem);
            } catch (SQLException e) {
                App.logE(e);
            }
        }


    }

}
