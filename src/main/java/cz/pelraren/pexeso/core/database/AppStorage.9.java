package cz.pelraren.pexeso.core.database;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMix;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.database.entity.storage.Unit;
import cz.pelraren.pexeso.core.utils.api.AppType;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

/**
 * Seeds the storage tables with a fixed sample shop. Rows are linked by hard-coded numeric ids,
 * not by the objects created here. Every reference below therefore assumes each table gives ids 1,
 * 2, 3... in the exact order the rows are created in this method. Reordering, adding or removing a
 * create call changes which row those numbers point at.
 */
public class AppStorage {

    /**
     * Fills the storage database with sample shop data: units, suppliers, groups, items,
     * mixes, receipts, depreciations, an inventory and history records.
     */
    private static void makeMKDB() {
        // The single unit created here is unit 1. Every item and mix below sets idUnit 1 and also
        // repeats the text "ks" in its own unit field. Renaming this unit therefore means changing
        // both this name and every "ks" literal.
        Unit u1 = new Unit();
        u1.setName("ks");
        u1.setAppType(AppType.SHOP);
        u1.setDeleted(false);

        // A failed insert is only logged. Nothing after it checks whether the row exists before
        // later rows refer to it by id.
        try {
            get().getUnitDao().create(u1);
        } catch (SQLException e) {
            App.logE(e);
        }


        // Suppliers are created in order s1 to s5, and items and receipts refer to them as
        // supplier ids 1 to 5. The order of these blocks is part of the data.
        Supplier s1 = new Supplier();
        s1.setAccount("11111111/0100");
        s1.setAdress("Vzorova 101");
        s1.setCity("Testov 1");
        s1.setContactPerson("Testova Eva");
        s1.setDic("CZ1000001");
        s1.setEmail("info@supplier-one.example");
        s1.setIc("1000001");
        s1.setName("Dodavatel A, s.r.o.");
        s1.setPhone("600000001");
        s1.setPsc("10001");
        s1.setWeb(" ");
        s1.setAppType(AppType.SHOP);
        s1.setDeleted(false);


        try {
            get().getSupplierDao().create(s1);
        } catch (SQLException e) {
            App.logE(e);
        }

        Supplier s2 = new Supplier();
        s2.setAccount("0-22222222222/0100");
        s2.setAdress("Vzorova 202");
        s2.setCity("Testov 2");
        s2.setContactPerson("Pokusna Alena");
        s2.setDic("CZ2000002");
        s2.setEmail("info@supplier-two.example");
        s2.setIc("2000002");
        s2.setName("Pokusny Karel");
        s2.setPhone("600000002");
        s2.setPsc("20002");
        s2.setWeb(" ");
        s2.setAppType(AppType.SHOP);
        s2.setDeleted(false);

        try {
            get().getSupplierDao().create(s2);
        } catch (SQLException e) {
            App.logE(e);
        }

        Supplier s3 = new Supplier();
        s3.setAccount("33-33333333/0100");
        s3.setAdress("Vzorova 303");
        s3.setCity("Testov 3");
        s3.setContactPerson("Mgr. Ukazkova Lenka");
        s3.setDic("CZ3000003");
        s3.setEmail("obchod@supplier-three.example");
        s3.setIc("3000003");
        s3.setName("Dodavatel C, s.r.o.");
        s3.setPhone("600000003");
        s3.setPsc("30003");
        s3.setWeb(" www.supplier-three.example");
        s3.setAppType(AppType.SHOP);
        s3.setDeleted(false);

        try {
            get().getSupplierDao().create(s3);
        } catch (SQLException e) {
            App.logE(e);
        }

        Supplier s4 = new Supplier();
        s4.setAccount("0-4444444444/0100");
        s4.setAdress("");
        s4.setCity("");
        s4.setContactPerson("Petr Modelovy");
        s4.setDic("CZ4000004");
        s4.setEmail("info@supplier-four.example");
        s4.setIc("4000004");
        s4.setName("Dodavatel D, s.r.o.");
        s4.setPhone("600000004");
        s4.setPsc("");
        s4.setWeb(" http://supplier-four.example");
        s4.setAppType(AppType.SHOP);
        s4.setDeleted(false);


        try {
            get().getSupplierDao().create(s4);
        } catch (SQLException e) {
            App.logE(e);
        }


        Supplier s5 = new Supplier();
        s5.setAccount("55-55555555/0100");
        s5.setAdress("");
        s5.setCity("");
        s5.setContactPerson("Bc. Tomas Fiktivni");
        s5.setDic("CZ5000005");
        s5.setEmail("obchod@supplier-five.example");
        s5.setIc("5000005");
        s5.setName("Dodavatel E");
        s5.setPhone("");
        s5.setPsc("");
        s5.setWeb(" ");
        s5.setAppType(AppType.SHOP);
        s5.setDeleted(false);


        try {
            get().getSupplierDao().create(s5);
        } catch (SQLException e) {
            App.logE(e);
        }



        // Groups are created in the order the item sections below use them. sg1 becomes group 1
        // (the PARFEM items), sg2 group 2 (RTENKA), and so on up to sg13 as group 13 (SPREJ PRO
        // TELO).
        StorageGroup sg1 = new StorageGroup();
        // The group name is resolved from a string resource once, when the data is seeded, and
        // stored as plain text.
        sg1.setName(App.getStr(R.string.parfem));
        sg1.setDeleted(false);
        sg1.setAppType(AppType.SHOP);

        // Group inserts drop SQLException without logging, unlike the unit and supplier inserts
        // above. Most creates after this point do the same, and the method always runs to its end
        // whatever fails.
        try {
            get().getStorageGroupDao().create(sg1);
        } catch (SQLException e) {

        }

        StorageGroup sg2 = new StorageGroup();
        sg2.setName(App.getStr(R.string.rtenka));
        sg2.setDeleted(false);
        sg2.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg2);
        } catch (SQLException e) {

        }

        StorageGroup sg3 = new StorageGroup();
        sg3.setName(App.getStr(R.string.pece_o_rty));
        sg3.setDeleted(false);
        sg3.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg3);
        } catch (SQLException e) {

        }

        StorageGroup sg4 = new StorageGroup();
        sg4.setName(App.getStr(R.string.tuzka_na_rty));
        sg4.setDeleted(false);
        sg4.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg4);
        } catch (SQLException e) {

        }

        StorageGroup sg5 = new StorageGroup();
        sg5.setName(App.getStr(R.string.lesk_na_rty));
        sg5.setDeleted(false);
        sg5.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg5);
        } catch (SQLException e) {

        }

        StorageGroup sg6 = new StorageGroup();
        sg6.setName(App.getStr(R.string.rasenka));
        sg6.setDeleted(false);
        sg6.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg6);
        } catch (SQLException e) {

        }

        StorageGroup sg7 = new StorageGroup();
        sg7.setName(App.getStr(R.string.ocni_stin));
        sg7.setDeleted(false);
        sg7.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg7);
        } catch (SQLException e) {

        }

        StorageGroup sg8 = new StorageGroup();
        sg8.setName(App.getStr(R.string.maska));
        sg8.setDeleted(false);
        sg8.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg8);
        } catch (SQLException e) {

        }

        StorageGroup sg9 = new StorageGroup();
        sg9.setName(App.getStr(R.string.cisteni));
        sg9.setDeleted(false);
        sg9.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg9);
        } catch (SQLException e) {

        }

        StorageGroup sg10 = new StorageGroup();
        sg10.setName(App.getStr(R.string.hydratace));
        sg10.setDeleted(false);
        sg10.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg10);
        } catch (SQLException e) {

        }

        StorageGroup sg11 = new StorageGroup();
        sg11.setName(App.getStr(R.string.serum));
        sg11.setDeleted(false);
        sg11.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg11);
        } catch (SQLException e) {

        }

        StorageGroup sg12 = new StorageGroup();
        sg12.setName(App.getStr(R.string.sada_pro_telo));
        sg12.setDeleted(false);
        sg12.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg12);
        } catch (SQLException e) {

        }

        StorageGroup sg13 = new StorageGroup();
        sg13.setName(App.getStr(R.string.sprej_pro_telo));
        sg13.setDeleted(false);
        sg13.setAppType(AppType.SHOP);

        try {
            get().getStorageGroupDao().create(sg13);
        } catch (SQLException e) {

        }



        /*-------------------------------------- PARFEM ----------------------------------------------*/
        /*-------------------------------------- PARFEM ---------------------------------------------- M1*/
        StorageItem si1 = new StorageItem();
        // Whole quantities use new BigDecimal(int) and prices use the String constructor. That
        // keeps a price such as "319.6" exact, whereas new BigDecimal(319.6) would carry the
        // binary error of the double.
        si1.setAmount(new BigDecimal(11));
        // Average and last price start equal, and nothing here computes one from the other. The
        // two price lines of each item have to be kept in step by hand.
        si1.setAvaragePrice(new BigDecimal("450"));
        si1.setIdExter("-1");
        si1.setIdStorageGroup(1);
        si1.setIdSupplier(1);
        si1.setIdUnit(1);
        si1.setIdVat(1);
        si1.setLastPrice(new BigDecimal("450"));
        // Every item gets minAmount 3, yet several start below it: si8 and si9 at 2, and si18,
        // si19 and others at 0. remindIt and remined are false for all of them.
        si1.setMinAmount(new BigDecimal(3));
        si1.setName(App.getStr(R.string.mk1));
        // PLU codes run from "1" to "85" in creation order. Each item's PLU therefore equals the
        // storage item id that the mix, receipt, depreciation and inventory blocks use for it.
        si1.setPlu("1");
        si1.setRemindIt(false);
        si1.setRemined(false);
        si1.setUnit("ks");
        si1.setAppType(AppType.SHOP);
        si1.setDeleted(false);

        try {
            get().getStorageItemDao().create(si1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M2*/
        StorageItem si2 = new StorageItem();
        si2.setAmount(new BigDecimal(15));
        si2.setAvaragePrice(new BigDecimal("319.6"));
        si2.setIdExter("-1");
        si2.setIdStorageGroup(1);
        si2.setIdSupplier(1);
        si2.setIdUnit(1);
        si2.setIdVat(1);
        si2.setLastPrice(new BigDecimal("319.6"));
        si2.setMinAmount(new BigDecimal(3));
        si2.setName(App.getStr(R.string.mk2));
        si2.setPlu("2");
        si2.setRemindIt(false);
        si2.setRemined(false);
        si2.setUnit("ks");
        si2.setAppType(AppType.SHOP);
        si2.setDeleted(false);

        try {
            get().getStorageItemDao().create(si2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M3*/
        StorageItem si3 = new StorageItem();
        si3.setAmount(new BigDecimal(6));
        si3.setAvaragePrice(new BigDecimal("332"));
        si3.setIdExter("-1");
        si3.setIdStorageGroup(1);
        si3.setIdSupplier(1);
        si3.setIdUnit(1);
        si3.setIdVat(1);
        si3.setLastPrice(new BigDecimal("332"));
        si3.setMinAmount(new BigDecimal(3));
        si3.setName(App.getStr(R.string.mk3));
        si3.setPlu("3");
        si3.setRemindIt(false);
        si3.setRemined(false);
        si3.setUnit("ks");
        si3.setAppType(AppType.SHOP);
        si3.setDeleted(false);

        try {
            get().getStorageItemDao().create(si3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M4*/
        StorageItem si4 = new StorageItem();
        si4.setAmount(new BigDecimal(7));
        si4.setAvaragePrice(new BigDecimal("384"));
        si4.setIdExter("-1");
        si4.setIdStorageGroup(1);
        si4.setIdSupplier(1);
        si4.setIdUnit(1);
        si4.setIdVat(1);
        si4.setLastPrice(new BigDecimal("384"));
        si4.setMinAmount(new BigDecimal(3));
        si4.setName(App.getStr(R.string.mk4));
        si4.setPlu("4");
        si4.setRemindIt(false);
        si4.setRemined(false);
        si4.setUnit("ks");
        si4.setAppType(AppType.SHOP);
        si4.setDeleted(false);

        try {
            get().getStorageItemDao().create(si4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M5*/
        StorageItem si5 = new StorageItem();
        si5.setAmount(new BigDecimal(6));
        si5.setAvaragePrice(new BigDecimal("359.6"));
        si5.setIdExter("-1");
        si5.setIdStorageGroup(1);
        si5.setIdSupplier(1);
        si5.setIdUnit(1);
        si5.setIdVat(1);
        si5.setLastPrice(new BigDecimal("359.6"));
        si5.setMinAmount(new BigDecimal(3));
        si5.setName(App.getStr(R.string.mk5));
        si5.setPlu("5");
        si5.setRemindIt(false);
        si5.setRemined(false);
        si5.setUnit("ks");
        si5.setAppType(AppType.SHOP);
        si5.setDeleted(false);

        try {
            get().getStorageItemDao().create(si5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M6*/
        StorageItem si6 = new StorageItem();
        si6.setAmount(new BigDecimal(5));
        si6.setAvaragePrice(new BigDecimal("592"));
        si6.setIdExter("-1");
        si6.setIdStorageGroup(1);
        si6.setIdSupplier(2);
        si6.setIdUnit(1);
        si6.setIdVat(1);
        si6.setLastPrice(new BigDecimal("592"));
        si6.setMinAmount(new BigDecimal(3));
        si6.setName(App.getStr(R.string.mk6));
        si6.setPlu("6");
        si6.setRemindIt(false);
        si6.setRemined(false);
        si6.setUnit("ks");
        si6.setAppType(AppType.SHOP);
        si6.setDeleted(false);

        try {
            get().getStorageItemDao().create(si6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M7*/
        StorageItem si7 = new StorageItem();
        si7.setAmount(new BigDecimal(4));
        si7.setAvaragePrice(new BigDecimal("284"));
        si7.setIdExter("-1");
        si7.setIdStorageGroup(1);
        si7.setIdSupplier(2);
        si7.setIdUnit(1);
        si7.setIdVat(1);
        si7.setLastPrice(new BigDecimal("284"));
        si7.setMinAmount(new BigDecimal(3));
        si7.setName(App.getStr(R.string.mk7));
        si7.setPlu("7");
        si7.setRemindIt(false);
        si7.setRemined(false);
        si7.setUnit("ks");
        si7.setAppType(AppType.SHOP);
        si7.setDeleted(false);

        try {
            get().getStorageItemDao().create(si7);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M8*/
        StorageItem si8 = new StorageItem();
        si8.setAmount(new BigDecimal(2));
        si8.setAvaragePrice(new BigDecimal("583.6"));
        si8.setIdExter("-1");
        si8.setIdStorageGroup(1);
        si8.setIdSupplier(2);
        si8.setIdUnit(1);
        si8.setIdVat(1);
        si8.setLastPrice(new BigDecimal("583.6"));
        si8.setMinAmount(new BigDecimal(3));
        si8.setName(App.getStr(R.string.mk8));
        si8.setPlu("8");
        si8.setRemindIt(false);
        si8.setRemined(false);
        si8.setUnit("ks");
        si8.setAppType(AppType.SHOP);
        si8.setDeleted(false);

        try {
            get().getStorageItemDao().create(si8);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M9*/
        StorageItem si9 = new StorageItem();
        si9.setAmount(new BigDecimal(2));
        si9.setAvaragePrice(new BigDecimal("592"));
        si9.setIdExter("-1");
        si9.setIdStorageGroup(1);
        si9.setIdSupplier(2);
        si9.setIdUnit(1);
        si9.setIdVat(1);
        si9.setLastPrice(new BigDecimal("592"));
        si9.setMinAmount(new BigDecimal(3));
        si9.setName(App.getStr(R.string.mk9));
        si9.setPlu("9");
        si9.setRemindIt(false);
        si9.setRemined(false);
        si9.setUnit("ks");
        si9.setAppType(AppType.SHOP);
        si9.setDeleted(false);
        try {
            get().getStorageItemDao().create(si9);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M10*/
        StorageItem si10 = new StorageItem();
        si10.setAmount(new BigDecimal(5));
        si10.setAvaragePrice(new BigDecimal("694"));
        si10.setIdExter("-1");
        si10.setIdStorageGroup(1);
        si10.setIdSupplier(2);
        si10.setIdUnit(1);
        si10.setIdVat(1);
        si10.setLastPrice(new BigDecimal("694"));
        si10.setMinAmount(new BigDecimal(3));
        si10.setName(App.getStr(R.string.mk10));
        si10.setPlu("10");
        si10.setRemindIt(false);
        si10.setRemined(false);
        si10.setUnit("ks");
        si10.setAppType(AppType.SHOP);
        si10.setDeleted(false);

        try {
            get().getStorageItemDao().create(si10);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M11*/
        StorageItem si11 = new StorageItem();
        si11.setAmount(new BigDecimal(3));
        si11.setAvaragePrice(new BigDecimal("599.6"));
        si11.setIdExter("-1");
        si11.setIdStorageGroup(1);
        si11.setIdSupplier(1);
        si11.setIdUnit(1);
        si11.setIdVat(1);
        si11.setLastPrice(new BigDecimal("599.6"));
        si11.setMinAmount(new BigDecimal(3));
        si11.setName(App.getStr(R.string.mk11));
        si11.setPlu("11");
        si11.setRemindIt(false);
        si11.setRemined(false);
        si11.setUnit("ks");
        si11.setAppType(AppType.SHOP);
        si11.setDeleted(false);

        try {
            get().getStorageItemDao().create(si11);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M12*/
        StorageItem si12 = new StorageItem();
        si12.setAmount(new BigDecimal(4));
        si12.setAvaragePrice(new BigDecimal("387.6"));
        si12.setIdExter("-1");
        si12.setIdStorageGroup(1);
        si12.setIdSupplier(1);
        si12.setIdUnit(1);
        si12.setIdVat(1);
        si12.setLastPrice(new BigDecimal("387.6"));
        si12.setMinAmount(new BigDecimal(3));
        si12.setName(App.getStr(R.string.mk12));
        si12.setPlu("12");
        si12.setRemindIt(false);
        si12.setRemined(false);
        si12.setUnit("ks");
        si12.setAppType(AppType.SHOP);
        si12.setDeleted(false);

        try {
            get().getStorageItemDao().create(si12);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M13*/
        StorageItem si13 = new StorageItem();
        si13.setAmount(new BigDecimal(5));
        si13.setAvaragePrice(new BigDecimal("264"));
        si13.setIdExter("-1");
        si13.setIdStorageGroup(1);
        si13.setIdSupplier(1);
        si13.setIdUnit(1);
        si13.setIdVat(1);
        si13.setLastPrice(new BigDecimal("264"));
        si13.setMinAmount(new BigDecimal(3));
        si13.setName(App.getStr(R.string.mk13));
        si13.setPlu("13");
        si13.setRemindIt(false);
        si13.setRemined(false);
        si13.setUnit("ks");
        si13.setAppType(AppType.SHOP);
        si13.setDeleted(false);

        try {
            get().getStorageItemDao().create(si13);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M14*/
        StorageItem si14 = new StorageItem();
        si14.setAmount(new BigDecimal(4));
        si14.setAvaragePrice(new BigDecimal("308"));
        si14.setIdExter("-1");
        si14.setIdStorageGroup(1);
        si14.setIdSupplier(1);
        si14.setIdUnit(1);
        si14.setIdVat(1);
        si14.setLastPrice(new BigDecimal("308"));
        si14.setMinAmount(new BigDecimal(3));
        si14.setName(App.getStr(R.string.mk14));
        si14.setPlu("14");
        si14.setRemindIt(false);
        si14.setRemined(false);
        si14.setUnit("ks");
        si14.setAppType(AppType.SHOP);
        si14.setDeleted(false);

        try {
            get().getStorageItemDao().create(si14);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M15*/
        StorageItem si15 = new StorageItem();
        si15.setAmount(new BigDecimal(4));
        si15.setAvaragePrice(new BigDecimal("392"));
        si15.setIdExter("-1");
        si15.setIdStorageGroup(1);
        si15.setIdSupplier(1);
        si15.setIdUnit(1);
        si15.setIdVat(1);
        si15.setLastPrice(new BigDecimal("392"));
        si15.setMinAmount(new BigDecimal(3));
        si15.setName(App.getStr(R.string.mk15));
        si15.setPlu("15");
        si15.setRemindIt(false);
        si15.setRemined(false);
        si15.setUnit("ks");
        si15.setAppType(AppType.SHOP);
        si15.setDeleted(false);

        try {
            get().getStorageItemDao().create(si15);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M16*/
        StorageItem si16 = new StorageItem();
        si16.setAmount(new BigDecimal(9));
        si16.setAvaragePrice(new BigDecimal("408"));
        si16.setIdExter("-1");
        si16.setIdStorageGroup(1);
        si16.setIdSupplier(1);
        si16.setIdUnit(1);
        si16.setIdVat(1);
        si16.setLastPrice(new BigDecimal("408"));
        si16.setMinAmount(new BigDecimal(3));
        si16.setName(App.getStr(R.string.mk16));
        si16.setPlu("16");
        si16.setRemindIt(false);
        si16.setRemined(false);
        si16.setUnit("ks");
        si16.setAppType(AppType.SHOP);
        si16.setDeleted(false);

        try {
            get().getStorageItemDao().create(si16);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M17*/
        StorageItem si17 = new StorageItem();
        si17.setAmount(new BigDecimal(9));
        si17.setAvaragePrice(new BigDecimal("510"));
        si17.setIdExter("-1");
        si17.setIdStorageGroup(1);
        si17.setIdSupplier(1);
        si17.setIdUnit(1);
        si17.setIdVat(1);
        si17.setLastPrice(new BigDecimal("510"));
        si17.setMinAmount(new BigDecimal(3));
        si17.setName(App.getStr(R.string.mk17));
        si17.setPlu("17");
        si17.setRemindIt(false);
        si17.setRemined(false);
        si17.setUnit("ks");
        si17.setAppType(AppType.SHOP);
        si17.setDeleted(false);

        try {
            get().getStorageItemDao().create(si17);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M18*/
        StorageItem si18 = new StorageItem();
        si18.setAmount(new BigDecimal(0));
        si18.setAvaragePrice(new BigDecimal("502"));
        si18.setIdExter("-1");
        si18.setIdStorageGroup(1);
        // Supplier 0 is none of the five suppliers created above, which take ids 1 to 5. Every
        // item with supplier 0 carries the same inline note.
        si18.setIdSupplier(0); //neuvedeno
        si18.setIdUnit(1);
        si18.setIdVat(1);
        si18.setLastPrice(new BigDecimal("502"));
        si18.setMinAmount(new BigDecimal(3));
        si18.setName(App.getStr(R.string.mk18));
        si18.setPlu("18");
        si18.setRemindIt(false);
        si18.setRemined(false);
        si18.setUnit("ks");
        si18.setAppType(AppType.SHOP);
        si18.setDeleted(false);

        try {
            get().getStorageItemDao().create(si18);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M19*/
        StorageItem si19 = new StorageItem();
        si19.setAmount(new BigDecimal(0));
        si19.setAvaragePrice(new BigDecimal("559.6"));
        si19.setIdExter("-1");
        si19.setIdStorageGroup(1);
        si19.setIdSupplier(0); //neuvedeno
        si19.setIdUnit(1);
        si19.setIdVat(1);
        si19.setLastPrice(new BigDecimal("559.6"));
        si19.setMinAmount(new BigDecimal(3));
        si19.setName(App.getStr(R.string.mk19));
        si19.setPlu("19");
        si19.setRemindIt(false);
        si19.setRemined(false);
        si19.setUnit("ks");
        si19.setAppType(AppType.SHOP);
        si19.setDeleted(false);

        try {
            get().getStorageItemDao().create(si19);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PARFEM ---------------------------------------------- M20*/
        StorageItem si20 = new StorageItem();
        si20.setAmount(new BigDecimal(4));
        si20.setAvaragePrice(new BigDecimal("439.6"));
        si20.setIdExter("-1");
        si20.setIdStorageGroup(1);
        si20.setIdSupplier(5);
        si20.setIdUnit(1);
        si20.setIdVat(1);
        si20.setLastPrice(new BigDecimal("439.6"));
        si20.setMinAmount(new BigDecimal(3));
        si20.setName(App.getStr(R.string.mk20));
        si20.setPlu("20");
        si20.setRemindIt(false);
        si20.setRemined(false);
        si20.setUnit("ks");
        si20.setAppType(AppType.SHOP);
        si20.setDeleted(false);

        try {
            get().getStorageItemDao().create(si20);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RTENKA ---------------------------------------------- R1*/
        StorageItem rt1 = new StorageItem();
        rt1.setAmount(new BigDecimal(6));
        rt1.setAvaragePrice(new BigDecimal("144"));
        rt1.setIdExter("-1");
        rt1.setIdStorageGroup(2);
        rt1.setIdSupplier(5);
        rt1.setIdUnit(1);
        rt1.setIdVat(1);
        rt1.setLastPrice(new BigDecimal("144"));
        rt1.setMinAmount(new BigDecimal(3));
        rt1.setName(App.getStr(R.string.mk21));
        rt1.setPlu("21");
        rt1.setRemindIt(false);
        rt1.setRemined(false);
        rt1.setUnit("ks");
        rt1.setAppType(AppType.SHOP);
        rt1.setDeleted(false);

        try {
            get().getStorageItemDao().create(rt1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RTENKA ---------------------------------------------- R2*/
        StorageItem rt2 = new StorageItem();
        rt2.setAmount(new BigDecimal(1));
        rt2.setAvaragePrice(new BigDecimal("144"));
        rt2.setIdExter("-1");
        rt2.setIdStorageGroup(2);
        rt2.setIdSupplier(0); //neuvedeno
        rt2.setIdUnit(1);
        rt2.setIdVat(1);
        rt2.setLastPrice(new BigDecimal("144"));
        rt2.setMinAmount(new BigDecimal(3));
        rt2.setName(App.getStr(R.string.mk22));
        rt2.setPlu("22");
        rt2.setRemindIt(false);
        rt2.setRemined(false);
        rt2.setUnit("ks");
        rt2.setAppType(AppType.SHOP);
        rt2.setDeleted(false);

        try {
            get().getStorageItemDao().create(rt2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RTENKA ---------------------------------------------- R3*/
        StorageItem rt3 = new StorageItem();
        rt3.setAmount(new BigDecimal(0));
        rt3.setAvaragePrice(new BigDecimal("172"));
        rt3.setIdExter("-1");
        rt3.setIdStorageGroup(2);
        rt3.setIdSupplier(0); //neuvedeno
        rt3.setIdUnit(1);
        rt3.setIdVat(1);
        rt3.setLastPrice(new BigDecimal("172"));
        rt3.setMinAmount(new BigDecimal(3));
        rt3.setName(App.getStr(R.string.mk23));
        rt3.setPlu("23");
        rt3.setRemindIt(false);
        rt3.setRemined(false);
        rt3.setUnit("ks");
        rt3.setAppType(AppType.SHOP);
        rt3.setDeleted(false);

        try {
            get().getStorageItemDao().create(rt3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RTENKA ---------------------------------------------- R4*/
        StorageItem rt4 = new StorageItem();
        rt4.setAmount(new BigDecimal(9));
        rt4.setAvaragePrice(new BigDecimal("156"));
        rt4.setIdExter("-1");
        rt4.setIdStorageGroup(2);
        rt4.setIdSupplier(3);
        rt4.setIdUnit(1);
        rt4.setIdVat(1);
        rt4.setLastPrice(new BigDecimal("156"));
        rt4.setMinAmount(new BigDecimal(3));
        rt4.setName(App.getStr(R.string.mk24));
        rt4.setPlu("24");
        rt4.setRemindIt(false);
        rt4.setRemined(false);
        rt4.setUnit("ks");
        rt4.setAppType(AppType.SHOP);
        rt4.setDeleted(false);

        try {
            get().getStorageItemDao().create(rt4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RTENKA ---------------------------------------------- R5*/
        StorageItem rt5 = new StorageItem();
        rt5.setAmount(new BigDecimal(9));
        rt5.setAvaragePrice(new BigDecimal("152"));
        rt5.setIdExter("-1");
        rt5.setIdStorageGroup(2);
        rt5.setIdSupplier(3);
        rt5.setIdUnit(1);
        rt5.setIdVat(1);
        rt5.setLastPrice(new BigDecimal("152"));
        rt5.setMinAmount(new BigDecimal(3));
        rt5.setName(App.getStr(R.string.mk25));
        rt5.setPlu("25");
        rt5.setRemindIt(false);
        rt5.setRemined(false);
        rt5.setUnit("ks");
        rt5.setAppType(AppType.SHOP);
        rt5.setDeleted(false);

        try {
            get().getStorageItemDao().create(rt5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RTENKA ---------------------------------------------- R6*/
        StorageItem rt6 = new StorageItem();
        rt6.setAmount(new BigDecimal(6));
        rt6.setAvaragePrice(new BigDecimal("172"));
        rt6.setIdExter("-1");
        rt6.setIdStorageGroup(2);
        rt6.setIdSupplier(3);
        rt6.setIdUnit(1);
        rt6.setIdVat(1);
        rt6.setLastPrice(new BigDecimal("172"));
        rt6.setMinAmount(new BigDecimal(3));
        rt6.setName(App.getStr(R.string.mk26));
        rt6.setPlu("26");
        rt6.setRemindIt(false);
        rt6.setRemined(false);
        rt6.setUnit("ks");
        rt6.setAppType(AppType.SHOP);
        rt6.setDeleted(false);

        try {
            get().getStorageItemDao().create(rt6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PECE O RTY ---------------------------------------------- P1*/
        StorageItem pi1 = new StorageItem();
        pi1.setAmount(new BigDecimal(6));
        pi1.setAvaragePrice(new BigDecimal("276"));
        pi1.setIdExter("-1");
        pi1.setIdStorageGroup(3);
        pi1.setIdSupplier(3);
        pi1.setIdUnit(1);
        pi1.setIdVat(1);
        pi1.setLastPrice(new BigDecimal("276"));
        pi1.setMinAmount(new BigDecimal(3));
        pi1.setName(App.getStr(R.string.mk27));
        pi1.setPlu("27");
        pi1.setRemindIt(false);
        pi1.setRemined(false);
        pi1.setUnit("ks");
        pi1.setAppType(AppType.SHOP);
        pi1.setDeleted(false);

        try {
            get().getStorageItemDao().create(pi1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- PECE O RTY ---------------------------------------------- P2*/
        StorageItem pi2 = new StorageItem();
        pi2.setAmount(new BigDecimal(8));
        pi2.setAvaragePrice(new BigDecimal("156"));
        pi2.setIdExter("-1");
        pi2.setIdStorageGroup(3);
        pi2.setIdSupplier(1);
        pi2.setIdUnit(1);
        pi2.setIdVat(1);
        pi2.setLastPrice(new BigDecimal("156"));
        pi2.setMinAmount(new BigDecimal(3));
        pi2.setName(App.getStr(R.string.mk28));
        pi2.setPlu("28");
        pi2.setRemindIt(false);
        pi2.setRemined(false);
        pi2.setUnit("ks");
        pi2.setAppType(AppType.SHOP);
        pi2.setDeleted(false);

        try {
            get().getStorageItemDao().create(pi2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR1*/
        StorageItem tri1 = new StorageItem();
        tri1.setAmount(new BigDecimal(5));
        tri1.setAvaragePrice(new BigDecimal("132"));
        tri1.setIdExter("-1");
        tri1.setIdStorageGroup(4);
        tri1.setIdSupplier(1);
        tri1.setIdUnit(1);
        tri1.setIdVat(1);
        tri1.setLastPrice(new BigDecimal("132"));
        tri1.setMinAmount(new BigDecimal(3));
        tri1.setName(App.getStr(R.string.mk29));
        tri1.setPlu("29");
        tri1.setRemindIt(false);
        tri1.setRemined(false);
        tri1.setUnit("ks");
        tri1.setAppType(AppType.SHOP);
        tri1.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR2*/
        StorageItem tri2 = new StorageItem();
        tri2.setAmount(new BigDecimal(12));
        tri2.setAvaragePrice(new BigDecimal("132"));
        tri2.setIdExter("-1");
        tri2.setIdStorageGroup(4);
        tri2.setIdSupplier(5);
        tri2.setIdUnit(1);
        tri2.setIdVat(1);
        tri2.setLastPrice(new BigDecimal("132"));
        tri2.setMinAmount(new BigDecimal(3));
        tri2.setName(App.getStr(R.string.mk30));
        tri2.setPlu("30");
        tri2.setRemindIt(false);
        tri2.setRemined(false);
        tri2.setUnit("ks");
        tri2.setAppType(AppType.SHOP);
        tri2.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR3*/
        StorageItem tri3 = new StorageItem();
        tri3.setAmount(new BigDecimal(0));
        tri3.setAvaragePrice(new BigDecimal("132"));
        tri3.setIdExter("-1");
        tri3.setIdStorageGroup(4);
        tri3.setIdSupplier(0); //neuvedeno
        tri3.setIdUnit(1);
        tri3.setIdVat(1);
        tri3.setLastPrice(new BigDecimal("132"));
        tri3.setMinAmount(new BigDecimal(3));
        tri3.setName(App.getStr(R.string.mk31));
        tri3.setPlu("31");
        tri3.setRemindIt(false);
        tri3.setRemined(false);
        tri3.setUnit("ks");
        tri3.setAppType(AppType.SHOP);
        tri3.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR4*/
        StorageItem tri4 = new StorageItem();
        tri4.setAmount(new BigDecimal(16));
        tri4.setAvaragePrice(new BigDecimal("132"));
        tri4.setIdExter("-1");
        tri4.setIdStorageGroup(4);
        tri4.setIdSupplier(5);
        tri4.setIdUnit(1);
        tri4.setIdVat(1);
        tri4.setLastPrice(new BigDecimal("132"));
        tri4.setMinAmount(new BigDecimal(3));
        tri4.setName(App.getStr(R.string.mk32));
        tri4.setPlu("32");
        tri4.setRemindIt(false);
        tri4.setRemined(false);
        tri4.setUnit("ks");
        tri4.setAppType(AppType.SHOP);
        tri4.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR5*/
        StorageItem tri5 = new StorageItem();
        tri5.setAmount(new BigDecimal(16));
        tri5.setAvaragePrice(new BigDecimal("132"));
        tri5.setIdExter("-1");
        tri5.setIdStorageGroup(4);
        tri5.setIdSupplier(5);
        tri5.setIdUnit(1);
        tri5.setIdVat(1);
        tri5.setLastPrice(new BigDecimal("132"));
        tri5.setMinAmount(new BigDecimal(3));
        tri5.setName(App.getStr(R.string.mk33));
        tri5.setPlu("33");
        tri5.setRemindIt(false);
        tri5.setRemined(false);
        tri5.setUnit("ks");
        tri5.setAppType(AppType.SHOP);
        tri5.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR6*/
        StorageItem tri6 = new StorageItem();
        tri6.setAmount(new BigDecimal(1));
        tri6.setAvaragePrice(new BigDecimal("132"));
        tri6.setIdExter("-1");
        tri6.setIdStorageGroup(4);
        tri6.setIdSupplier(0); //neuvedeno
        tri6.setIdUnit(1);
        tri6.setIdVat(1);
        tri6.setLastPrice(new BigDecimal("132"));
        tri6.setMinAmount(new BigDecimal(3));
        tri6.setName(App.getStr(R.string.mk34));
        tri6.setPlu("34");
        tri6.setRemindIt(false);
        tri6.setRemined(false);
        tri6.setUnit("ks");
        tri6.setAppType(AppType.SHOP);
        tri6.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR7*/
        StorageItem tri7 = new StorageItem();
        tri7.setAmount(new BigDecimal(0));
        tri7.setAvaragePrice(new BigDecimal("132"));
        tri7.setIdExter("-1");
        tri7.setIdStorageGroup(4);
        tri7.setIdSupplier(0); //neuvedeno
        tri7.setIdUnit(1);
        tri7.setIdVat(1);
        tri7.setLastPrice(new BigDecimal("132"));
        tri7.setMinAmount(new BigDecimal(3));
        tri7.setName(App.getStr(R.string.mk35));
        tri7.setPlu("35");
        tri7.setRemindIt(false);
        tri7.setRemined(false);
        tri7.setUnit("ks");
        tri7.setAppType(AppType.SHOP);
        tri7.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri7);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR8*/
        StorageItem tri8 = new StorageItem();
        tri8.setAmount(new BigDecimal(0));
        tri8.setAvaragePrice(new BigDecimal("132"));
        tri8.setIdExter("-1");
        tri8.setIdStorageGroup(4);
        tri8.setIdSupplier(0); //neuvedeno
        tri8.setIdUnit(1);
        tri8.setIdVat(1);
        tri8.setLastPrice(new BigDecimal("132"));
        tri8.setMinAmount(new BigDecimal(3));
        tri8.setName(App.getStr(R.string.mk36));
        tri8.setPlu("36");
        tri8.setRemindIt(false);
        tri8.setRemined(false);
        tri8.setUnit("ks");
        tri8.setAppType(AppType.SHOP);
        tri8.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri8);
        } catch (SQLException e) {

        }

        /*-------------------------------------- TUZKA NA RTY ---------------------------------------------- TR9*/
        StorageItem tri9 = new StorageItem();
        tri9.setAmount(new BigDecimal(0));
        tri9.setAvaragePrice(new BigDecimal("132"));
        tri9.setIdExter("-1");
        tri9.setIdStorageGroup(4);
        tri9.setIdSupplier(0); //neuvedeno
        tri9.setIdUnit(1);
        tri9.setIdVat(1);
        tri9.setLastPrice(new BigDecimal("132"));
        tri9.setMinAmount(new BigDecimal(3));
        tri9.setName(App.getStr(R.string.mk37));
        tri9.setPlu("37");
        tri9.setRemindIt(false);
        tri9.setRemined(false);
        tri9.setUnit("ks");
        tri9.setAppType(AppType.SHOP);
        tri9.setDeleted(false);

        try {
            get().getStorageItemDao().create(tri9);
        } catch (SQLException e) {

        }


        /*-------------------------------------- LESK NA RTY ---------------------------------------------- LR1*/
        StorageItem lri1 = new StorageItem();
        lri1.setAmount(new BigDecimal(14));
        lri1.setAvaragePrice(new BigDecimal("156"));
        lri1.setIdExter("-1");
        lri1.setIdStorageGroup(5);
        lri1.setIdSupplier(1);
        lri1.setIdUnit(1);
        lri1.setIdVat(1);
        lri1.setLastPrice(new BigDecimal("156"));
        lri1.setMinAmount(new BigDecimal(3));
        lri1.setName(App.getStr(R.string.mk38));
        lri1.setPlu("38");
        lri1.setRemindIt(false);
        lri1.setRemined(false);
        lri1.setUnit("ks");
        lri1.setAppType(AppType.SHOP);
        lri1.setDeleted(false);

        try {
            get().getStorageItemDao().create(lri1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- LESK NA RTY ---------------------------------------------- LR2*/
        StorageItem lri2 = new StorageItem();
        lri2.setAmount(new BigDecimal(4));
        lri2.setAvaragePrice(new BigDecimal("156"));
        lri2.setIdExter("-1");
        lri2.setIdStorageGroup(5);
        lri2.setIdSupplier(1);
        lri2.setIdUnit(1);
        lri2.setIdVat(1);
        lri2.setLastPrice(new BigDecimal("156"));
        lri2.setMinAmount(new BigDecimal(3));
        lri2.setName(App.getStr(R.string.mk39));
        lri2.setPlu("39");
        lri2.setRemindIt(false);
        lri2.setRemined(false);
        lri2.setUnit("ks");
        lri2.setAppType(AppType.SHOP);
        lri2.setDeleted(false);

        try {
            get().getStorageItemDao().create(lri2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- LESK NA RTY ---------------------------------------------- LR3*/
        StorageItem lri3 = new StorageItem();
        lri3.setAmount(new BigDecimal(0));
        lri3.setAvaragePrice(new BigDecimal("156"));
        lri3.setIdExter("-1");
        lri3.setIdStorageGroup(5);
        lri3.setIdSupplier(0); //neuvedeno
        lri3.setIdUnit(1);
        lri3.setIdVat(1);
        lri3.setLastPrice(new BigDecimal("156"));
        lri3.setMinAmount(new BigDecimal(3));
        lri3.setName(App.getStr(R.string.mk40));
        lri3.setPlu("40");
        lri3.setRemindIt(false);
        lri3.setRemined(false);
        lri3.setUnit("ks");
        lri3.setAppType(AppType.SHOP);
        lri3.setDeleted(false);

        try {
            get().getStorageItemDao().create(lri3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- LESK NA RTY ---------------------------------------------- LR4*/
        StorageItem lri4 = new StorageItem();
        lri4.setAmount(new BigDecimal(14));
        lri4.setAvaragePrice(new BigDecimal("156"));
        lri4.setIdExter("-1");
        lri4.setIdStorageGroup(5);
        lri4.setIdSupplier(3);
        lri4.setIdUnit(1);
        lri4.setIdVat(1);
        lri4.setLastPrice(new BigDecimal("156"));
        lri4.setMinAmount(new BigDecimal(3));
        lri4.setName(App.getStr(R.string.mk41));
        lri4.setPlu("41");
        lri4.setRemindIt(false);
        lri4.setRemined(false);
        lri4.setUnit("ks");
        lri4.setAppType(AppType.SHOP);
        lri4.setDeleted(false);

        try {
            get().getStorageItemDao().create(lri4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- LESK NA RTY ---------------------------------------------- LR5*/
        StorageItem lri5 = new StorageItem();
        lri5.setAmount(new BigDecimal(4));
        lri5.setAvaragePrice(new BigDecimal("156"));
        lri5.setIdExter("-1");
        lri5.setIdStorageGroup(5);
        lri5.setIdSupplier(3);
        lri5.setIdUnit(1);
        lri5.setIdVat(1);
        lri5.setLastPrice(new BigDecimal("156"));
        lri5.setMinAmount(new BigDecimal(3));
        lri5.setName(App.getStr(R.string.mk42));
        lri5.setPlu("42");
        lri5.setRemindIt(false);
        lri5.setRemined(false);
        lri5.setUnit("ks");
        lri5.setAppType(AppType.SHOP);
        lri5.setDeleted(false);

        try {
            get().getStorageItemDao().create(lri5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- LESK NA RTY ---------------------------------------------- LR6*/
        StorageItem lri6 = new StorageItem();
        lri6.setAmount(new BigDecimal(0));
        lri6.setAvaragePrice(new BigDecimal("156"));
        lri6.setIdExter("-1");
        lri6.setIdStorageGroup(5);
        lri6.setIdSupplier(3);
        lri6.setIdUnit(1);
        lri6.setIdVat(1);
        lri6.setLastPrice(new BigDecimal("156"));
        lri6.setMinAmount(new BigDecimal(3));
        lri6.setName(App.getStr(R.string.mk43));
        lri6.setPlu("43");
        lri6.setRemindIt(false);
        lri6.setRemined(false);
        lri6.setUnit("ks");
        lri6.setAppType(AppType.SHOP);
        lri6.setDeleted(false);

        try {
            get().getStorageItemDao().create(lri6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RASENKA ---------------------------------------------- RA1*/
        StorageItem mri1 = new StorageItem();
        mri1.setAmount(new BigDecimal(0));
        mri1.setAvaragePrice(new BigDecimal("156"));
        mri1.setIdExter("-1");
        mri1.setIdStorageGroup(6);
        mri1.setIdSupplier(0); //neuvedeno
        mri1.setIdUnit(1);
        mri1.setIdVat(1);
        mri1.setLastPrice(new BigDecimal("156"));
        mri1.setMinAmount(new BigDecimal(3));
        mri1.setName(App.getStr(R.string.mk44));
        mri1.setPlu("44");
        mri1.setRemindIt(false);
        mri1.setRemined(false);
        mri1.setUnit("ks");
        mri1.setAppType(AppType.SHOP);
        mri1.setDeleted(false);

        try {
            get().getStorageItemDao().create(mri1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RASENKA ---------------------------------------------- RA2*/
        StorageItem mri2 = new StorageItem();
        mri2.setAmount(new BigDecimal(3));
        mri2.setAvaragePrice(new BigDecimal("172"));
        mri2.setIdExter("-1");
        mri2.setIdStorageGroup(6);
        mri2.setIdSupplier(1);
        mri2.setIdUnit(1);
        mri2.setIdVat(1);
        mri2.setLastPrice(new BigDecimal("172"));
        mri2.setMinAmount(new BigDecimal(3));
        mri2.setName(App.getStr(R.string.mk45));
        mri2.setPlu("45");
        mri2.setRemindIt(false);
        mri2.setRemined(false);
        mri2.setUnit("ks");
        mri2.setAppType(AppType.SHOP);
        mri2.setDeleted(false);

        try {
            get().getStorageItemDao().create(mri2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- RASENKA ---------------------------------------------- RA3*/
        StorageItem mri3 = new StorageItem();
        mri3.setAmount(new BigDecimal(2));
        mri3.setAvaragePrice(new BigDecimal("156"));
        mri3.setIdExter("-1");
        mri3.setIdStorageGroup(6);
        mri3.setIdSupplier(1);
        mri3.setIdUnit(1);
        mri3.setIdVat(1);
        mri3.setLastPrice(new BigDecimal("156"));
        mri3.setMinAmount(new BigDecimal(3));
        mri3.setName(App.getStr(R.string.mk46));
        mri3.setPlu("46");
        mri3.setRemindIt(false);
        mri3.setRemined(false);
        mri3.setUnit("ks");
        mri3.setAppType(AppType.SHOP);
        mri3.setDeleted(false);

        try {
            get().getStorageItemDao().create(mri3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC1*/
        StorageItem oci1 = new StorageItem();
        oci1.setAmount(new BigDecimal(0));
        oci1.setAvaragePrice(new BigDecimal("78"));
        oci1.setIdExter("-1");
        oci1.setIdStorageGroup(7);
        oci1.setIdSupplier(0); //neuvedeno
        oci1.setIdUnit(1);
        oci1.setIdVat(1);
        oci1.setLastPrice(new BigDecimal("78"));
        oci1.setMinAmount(new BigDecimal(3));
        oci1.setName(App.getStr(R.string.mk47));
        oci1.setPlu("47");
        oci1.setRemindIt(false);
        oci1.setRemined(false);
        oci1.setUnit("ks");
        oci1.setAppType(AppType.SHOP);
        oci1.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC2*/
        StorageItem oci2 = new StorageItem();
        oci2.setAmount(new BigDecimal(0));
        oci2.setAvaragePrice(new BigDecimal("78"));
        oci2.setIdExter("-1");
        oci2.setIdStorageGroup(7);
        oci2.setIdSupplier(0); //neuvedeno
        oci2.setIdUnit(1);
        oci2.setIdVat(1);
        oci2.setLastPrice(new BigDecimal("78"));
        oci2.setMinAmount(new BigDecimal(3));
        oci2.setName(App.getStr(R.string.mk48));
        oci2.setPlu("48");
        oci2.setRemindIt(false);
        oci2.setRemined(false);
        oci2.setUnit("ks");
        oci2.setAppType(AppType.SHOP);
        oci2.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC3*/
        StorageItem oci3 = new StorageItem();
        oci3.setAmount(new BigDecimal(4));
        oci3.setAvaragePrice(new BigDecimal("78"));
        oci3.setIdExter("-1");
        oci3.setIdStorageGroup(7);
        oci3.setIdSupplier(4);
        oci3.setIdUnit(1);
        oci3.setIdVat(1);
        oci3.setLastPrice(new BigDecimal("78"));
        oci3.setMinAmount(new BigDecimal(3));
        oci3.setName(App.getStr(R.string.mk49));
        oci3.setPlu("49");
        oci3.setRemindIt(false);
        oci3.setRemined(false);
        oci3.setUnit("ks");
        oci3.setAppType(AppType.SHOP);
        oci3.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC4*/
        StorageItem oci4 = new StorageItem();
        oci4.setAmount(new BigDecimal(3));
        oci4.setAvaragePrice(new BigDecimal("78"));
        oci4.setIdExter("-1");
        oci4.setIdStorageGroup(7);
        oci4.setIdSupplier(4);
        oci4.setIdUnit(1);
        oci4.setIdVat(1);
        oci4.setLastPrice(new BigDecimal("78"));
        oci4.setMinAmount(new BigDecimal(3));
        oci4.setName(App.getStr(R.string.mk50));
        oci4.setPlu("50");
        oci4.setRemindIt(false);
        oci4.setRemined(false);
        oci4.setUnit("ks");
        oci4.setAppType(AppType.SHOP);
        oci4.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC5*/
        StorageItem oci5 = new StorageItem();
        oci5.setAmount(new BigDecimal(3));
        oci5.setAvaragePrice(new BigDecimal("78"));
        oci5.setIdExter("-1");
        oci5.setIdStorageGroup(7);
        oci5.setIdSupplier(4);
        oci5.setIdUnit(1);
        oci5.setIdVat(1);
        oci5.setLastPrice(new BigDecimal("78"));
        oci5.setMinAmount(new BigDecimal(3));
        oci5.setName(App.getStr(R.string.mk51));
        oci5.setPlu("51");
        oci5.setRemindIt(false);
        oci5.setRemined(false);
        oci5.setUnit("ks");
        oci5.setAppType(AppType.SHOP);
        oci5.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC6*/
        StorageItem oci6 = new StorageItem();
        oci6.setAmount(new BigDecimal(15));
        oci6.setAvaragePrice(new BigDecimal("78"));
        oci6.setIdExter("-1");
        oci6.setIdStorageGroup(7);
        oci6.setIdSupplier(1);
        oci6.setIdUnit(1);
        oci6.setIdVat(1);
        oci6.setLastPrice(new BigDecimal("78"));
        oci6.setMinAmount(new BigDecimal(3));
        oci6.setName(App.getStr(R.string.mk52));
        oci6.setPlu("52");
        oci6.setRemindIt(false);
        oci6.setRemined(false);
        oci6.setUnit("ks");
        oci6.setAppType(AppType.SHOP);
        oci6.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC7*/
        StorageItem oci7 = new StorageItem();
        oci7.setAmount(new BigDecimal(4));
        oci7.setAvaragePrice(new BigDecimal("78"));
        oci7.setIdExter("-1");
        oci7.setIdStorageGroup(7);
        oci7.setIdSupplier(0); //neuvedeno
        oci7.setIdUnit(1);
        oci7.setIdVat(1);
        oci7.setLastPrice(new BigDecimal("78"));
        oci7.setMinAmount(new BigDecimal(3));
        oci7.setName(App.getStr(R.string.mk53));
        oci7.setPlu("53");
        oci7.setRemindIt(false);
        oci7.setRemined(false);
        oci7.setUnit("ks");
        oci7.setAppType(AppType.SHOP);
        oci7.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci7);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC8*/
        StorageItem oci8 = new StorageItem();
        oci8.setAmount(new BigDecimal(5));
        oci8.setAvaragePrice(new BigDecimal("78"));
        oci8.setIdExter("-1");
        oci8.setIdStorageGroup(7);
        oci8.setIdSupplier(1);
        oci8.setIdUnit(1);
        oci8.setIdVat(1);
        oci8.setLastPrice(new BigDecimal("78"));
        oci8.setMinAmount(new BigDecimal(3));
        oci8.setName(App.getStr(R.string.mk54));
        oci8.setPlu("54");
        oci8.setRemindIt(false);
        oci8.setRemined(false);
        oci8.setUnit("ks");
        oci8.setAppType(AppType.SHOP);
        oci8.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci8);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC9*/
        StorageItem oci9 = new StorageItem();
        oci9.setAmount(new BigDecimal(4));
        oci9.setAvaragePrice(new BigDecimal("156"));
        oci9.setIdExter("-1");
        oci9.setIdStorageGroup(7);
        oci9.setIdSupplier(1);
        oci9.setIdUnit(1);
        oci9.setIdVat(1);
        oci9.setLastPrice(new BigDecimal("156"));
        oci9.setMinAmount(new BigDecimal(3));
        oci9.setName(App.getStr(R.string.mk55));
        oci9.setPlu("55");
        oci9.setRemindIt(false);
        oci9.setRemined(false);
        oci9.setUnit("ks");
        oci9.setAppType(AppType.SHOP);
        oci9.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci9);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC10*/
        StorageItem oci10 = new StorageItem();
        oci10.setAmount(new BigDecimal(6));
        oci10.setAvaragePrice(new BigDecimal("156"));
        oci10.setIdExter("-1");
        oci10.setIdStorageGroup(7);
        oci10.setIdSupplier(1);
        oci10.setIdUnit(1);
        oci10.setIdVat(1);
        oci10.setLastPrice(new BigDecimal("156"));
        oci10.setMinAmount(new BigDecimal(3));
        oci10.setName(App.getStr(R.string.mk56));
        oci10.setPlu("56");
        oci10.setRemindIt(false);
        oci10.setRemined(false);
        oci10.setUnit("ks");
        oci10.setAppType(AppType.SHOP);
        oci10.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci10);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC11*/
        StorageItem oci11 = new StorageItem();
        oci11.setAmount(new BigDecimal(7));
        oci11.setAvaragePrice(new BigDecimal("276"));
        oci11.setIdExter("-1");
        oci11.setIdStorageGroup(7);
        oci11.setIdSupplier(1);
        oci11.setIdUnit(1);
        oci11.setIdVat(1);
        oci11.setLastPrice(new BigDecimal("276"));
        oci11.setMinAmount(new BigDecimal(3));
        oci11.setName(App.getStr(R.string.mk57));
        oci11.setPlu("57");
        oci11.setRemindIt(false);
        oci11.setRemined(false);
        oci11.setUnit("ks");
        oci11.setAppType(AppType.SHOP);
        oci11.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci11);
        } catch (SQLException e) {

        }

        /*-------------------------------------- OCNI STIN ---------------------------------------------- OC12*/
        StorageItem oci12 = new StorageItem();
        oci12.setAmount(new BigDecimal(2));
        oci12.setAvaragePrice(new BigDecimal("116"));
        oci12.setIdExter("-1");
        oci12.setIdStorageGroup(7);
        oci12.setIdSupplier(1);
        oci12.setIdUnit(1);
        oci12.setIdVat(1);
        oci12.setLastPrice(new BigDecimal("116"));
        oci12.setMinAmount(new BigDecimal(3));
        oci12.setName(App.getStr(R.string.mk58));
        oci12.setPlu("58");
        oci12.setRemindIt(false);
        oci12.setRemined(false);
        oci12.setUnit("ks");
        oci12.setAppType(AppType.SHOP);
        oci12.setDeleted(false);

        try {
            get().getStorageItemDao().create(oci12);
        } catch (SQLException e) {

        }


        /*-------------------------------------- MASKA ----------------------------------------------*/
        StorageItem ci1 = new StorageItem();
        ci1.setAmount(new BigDecimal(3));
        ci1.setAvaragePrice(new BigDecimal("152"));
        ci1.setIdExter("-1");
        ci1.setIdStorageGroup(8);
        ci1.setIdSupplier(1);
        ci1.setIdUnit(1);
        ci1.setIdVat(1);
        ci1.setLastPrice(new BigDecimal("152"));
        ci1.setMinAmount(new BigDecimal(3));
        ci1.setName(App.getStr(R.string.mk59));
        ci1.setPlu("59");
        ci1.setRemindIt(false);
        ci1.setRemined(false);
        ci1.setUnit("ks");
        ci1.setAppType(AppType.SHOP);
        ci1.setDeleted(false);

        try {
            get().getStorageItemDao().create(ci1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- MASKA ----------------------------------------------*/
        StorageItem ci2 = new StorageItem();
        ci2.setAmount(new BigDecimal(6));
        ci2.setAvaragePrice(new BigDecimal("260"));
        ci2.setIdExter("-1");
        ci2.setIdStorageGroup(8);
        ci2.setIdSupplier(1);
        ci2.setIdUnit(1);
        ci2.setIdVat(1);
        ci2.setLastPrice(new BigDecimal("260"));
        ci2.setMinAmount(new BigDecimal(3));
        ci2.setName(App.getStr(R.string.mk60));
        ci2.setPlu("60");
        ci2.setRemindIt(false);
        ci2.setRemined(false);
        ci2.setUnit("ks");
        ci2.setAppType(AppType.SHOP);
        ci2.setDeleted(false);

        try {
            get().getStorageItemDao().create(ci2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- MASKA ----------------------------------------------*/
        StorageItem ci3 = new StorageItem();
        ci3.setAmount(new BigDecimal(3));
        ci3.setAvaragePrice(new BigDecimal("300"));
        ci3.setIdExter("-1");
        ci3.setIdStorageGroup(8);
        ci3.setIdSupplier(1);
        ci3.setIdUnit(1);
        ci3.setIdVat(1);
        ci3.setLastPrice(new BigDecimal("300"));
        ci3.setMinAmount(new BigDecimal(3));
        ci3.setName(App.getStr(R.string.mk61));
        ci3.setPlu("61");
        ci3.setRemindIt(false);
        ci3.setRemined(false);
        ci3.setUnit("ks");
        ci3.setAppType(AppType.SHOP);
        ci3.setDeleted(false);

        try {
            get().getStorageItemDao().create(ci3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi1 = new StorageItem();
        osi1.setAmount(new BigDecimal(3));
        osi1.setAvaragePrice(new BigDecimal("212"));
        osi1.setIdExter("-1");
        osi1.setIdStorageGroup(9);
        osi1.setIdSupplier(1);
        osi1.setIdUnit(1);
        osi1.setIdVat(1);
        osi1.setLastPrice(new BigDecimal("212"));
        osi1.setMinAmount(new BigDecimal(3));
        osi1.setName(App.getStr(R.string.mk62));
        osi1.setPlu("62");
        osi1.setRemindIt(false);
        osi1.setRemined(false);
        osi1.setUnit("ks");
        osi1.setAppType(AppType.SHOP);
        osi1.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi2 = new StorageItem();
        osi2.setAmount(new BigDecimal(9));
        osi2.setAvaragePrice(new BigDecimal("184"));
        osi2.setIdExter("-1");
        osi2.setIdStorageGroup(9);
        osi2.setIdSupplier(1);
        osi2.setIdUnit(1);
        osi2.setIdVat(1);
        osi2.setLastPrice(new BigDecimal("184"));
        osi2.setMinAmount(new BigDecimal(3));
        osi2.setName(App.getStr(R.string.mk63));
        osi2.setPlu("63");
        osi2.setRemindIt(false);
        osi2.setRemined(false);
        osi2.setUnit("ks");
        osi2.setAppType(AppType.SHOP);
        osi2.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi3 = new StorageItem();
        osi3.setAmount(new BigDecimal(4));
        osi3.setAvaragePrice(new BigDecimal("2236"));
        osi3.setIdExter("-1");
        osi3.setIdStorageGroup(9);
        osi3.setIdSupplier(1);
        osi3.setIdUnit(1);
        osi3.setIdVat(1);
        osi3.setLastPrice(new BigDecimal("2236"));
        osi3.setMinAmount(new BigDecimal(3));
        osi3.setName(App.getStr(R.string.mk64));
        osi3.setPlu("64");
        osi3.setRemindIt(false);
        osi3.setRemined(false);
        osi3.setUnit("ks");
        osi3.setAppType(AppType.SHOP);
        osi3.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi4 = new StorageItem();
        osi4.setAmount(new BigDecimal(4));
        osi4.setAvaragePrice(new BigDecimal("436"));
        osi4.setIdExter("-1");
        osi4.setIdStorageGroup(9);
        osi4.setIdSupplier(1);
        osi4.setIdUnit(1);
        osi4.setIdVat(1);
        osi4.setLastPrice(new BigDecimal("436"));
        osi4.setMinAmount(new BigDecimal(3));
        osi4.setName(App.getStr(R.string.mk65));
        osi4.setPlu("65");
        osi4.setRemindIt(false);
        osi4.setRemined(false);
        osi4.setUnit("ks");
        osi4.setAppType(AppType.SHOP);
        osi4.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi5 = new StorageItem();
        osi5.setAmount(new BigDecimal(6));
        osi5.setAvaragePrice(new BigDecimal("300"));
        osi5.setIdExter("-1");
        osi5.setIdStorageGroup(9);
        osi5.setIdSupplier(1);
        osi5.setIdUnit(1);
        osi5.setIdVat(1);
        osi5.setLastPrice(new BigDecimal("300"));
        osi5.setMinAmount(new BigDecimal(3));
        osi5.setName(App.getStr(R.string.mk66));
        osi5.setPlu("66");
        osi5.setRemindIt(false);
        osi5.setRemined(false);
        osi5.setUnit("ks");
        osi5.setAppType(AppType.SHOP);
        osi5.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi6 = new StorageItem();
        osi6.setAmount(new BigDecimal(8));
        osi6.setAvaragePrice(new BigDecimal("244"));
        osi6.setIdExter("-1");
        osi6.setIdStorageGroup(9);
        osi6.setIdSupplier(1);
        osi6.setIdUnit(1);
        osi6.setIdVat(1);
        osi6.setLastPrice(new BigDecimal("244"));
        osi6.setMinAmount(new BigDecimal(3));
        osi6.setName(App.getStr(R.string.mk67));
        osi6.setPlu("67");
        osi6.setRemindIt(false);
        osi6.setRemined(false);
        osi6.setUnit("ks");
        osi6.setAppType(AppType.SHOP);
        osi6.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- CISTENI ----------------------------------------------*/
        StorageItem osi7 = new StorageItem();
        osi7.setAmount(new BigDecimal(3));
        osi7.setAvaragePrice(new BigDecimal("596"));
        osi7.setIdExter("-1");
        osi7.setIdStorageGroup(9);
        osi7.setIdSupplier(1);
        osi7.setIdUnit(1);
        osi7.setIdVat(1);
        osi7.setLastPrice(new BigDecimal("596"));
        osi7.setMinAmount(new BigDecimal(3));
        osi7.setName(App.getStr(R.string.mk68));
        osi7.setPlu("68");
        osi7.setRemindIt(false);
        osi7.setRemined(false);
        osi7.setUnit("ks");
        osi7.setAppType(AppType.SHOP);
        osi7.setDeleted(false);

        try {
            get().getStorageItemDao().create(osi7);
        } catch (SQLException e) {

        }

        /*-------------------------------------- HYDRATACE ----------------------------------------------*/
        StorageItem p1 = new StorageItem();
        p1.setAmount(new BigDecimal(6));
        p1.setAvaragePrice(new BigDecimal("344"));
        p1.setIdExter("-1");
        p1.setIdStorageGroup(10);
        p1.setIdSupplier(1);
        p1.setIdUnit(1);
        p1.setIdVat(1);
        p1.setLastPrice(new BigDecimal("344"));
        p1.setMinAmount(new BigDecimal(3));
        p1.setName(App.getStr(R.string.mk69));
        p1.setPlu("69");
        p1.setRemindIt(false);
        p1.setRemined(false);
        p1.setUnit("ks");
        p1.setAppType(AppType.SHOP);
        p1.setDeleted(false);

        try {
            get().getStorageItemDao().create(p1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- HYDRATACE ----------------------------------------------*/
        StorageItem p2 = new StorageItem();
        p2.setAmount(new BigDecimal(3));
        p2.setAvaragePrice(new BigDecimal("344"));
        p2.setIdExter("-1");
        p2.setIdStorageGroup(10);
        p2.setIdSupplier(1);
        p2.setIdUnit(1);
        p2.setIdVat(1);
        p2.setLastPrice(new BigDecimal("344"));
        p2.setMinAmount(new BigDecimal(3));
        p2.setName(App.getStr(R.string.mk70));
        p2.setPlu("70");
        p2.setRemindIt(false);
        p2.setRemined(false);
        p2.setUnit("ks");
        p2.setAppType(AppType.SHOP);
        p2.setDeleted(false);

        try {
            get().getStorageItemDao().create(p2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- HYDRATACE ----------------------------------------------*/
        StorageItem p3 = new StorageItem();
        p3.setAmount(new BigDecimal(5));
        p3.setAvaragePrice(new BigDecimal("168"));
        p3.setIdExter("-1");
        p3.setIdStorageGroup(10);
        p3.setIdSupplier(1);
        p3.setIdUnit(1);
        p3.setIdVat(1);
        p3.setLastPrice(new BigDecimal("168"));
        p3.setMinAmount(new BigDecimal(3));
        p3.setName(App.getStr(R.string.mk71));
        p3.setPlu("71");
        p3.setRemindIt(false);
        p3.setRemined(false);
        p3.setUnit("ks");
        p3.setAppType(AppType.SHOP);
        p3.setDeleted(false);

        try {
            get().getStorageItemDao().create(p3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- HYDRATACE ----------------------------------------------*/
        StorageItem p4 = new StorageItem();
        p4.setAmount(new BigDecimal(2));
        p4.setAvaragePrice(new BigDecimal("436"));
        p4.setIdExter("-1");
        p4.setIdStorageGroup(10);
        p4.setIdSupplier(1);
        p4.setIdUnit(1);
        p4.setIdVat(1);
        p4.setLastPrice(new BigDecimal("436"));
        p4.setMinAmount(new BigDecimal(3));
        p4.setName(App.getStr(R.string.mk72));
        p4.setPlu("72");
        p4.setRemindIt(false);
        p4.setRemined(false);
        p4.setUnit("ks");
        p4.setAppType(AppType.SHOP);
        p4.setDeleted(false);

        try {
            get().getStorageItemDao().create(p4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- HYDRATACE ----------------------------------------------*/
        StorageItem p5 = new StorageItem();
        p5.setAmount(new BigDecimal(7));
        p5.setAvaragePrice(new BigDecimal("196"));
        p5.setIdExter("-1");
        p5.setIdStorageGroup(10);
        p5.setIdSupplier(1);
        p5.setIdUnit(1);
        p5.setIdVat(1);
        p5.setLastPrice(new BigDecimal("196"));
        p5.setMinAmount(new BigDecimal(3));
        p5.setName(App.getStr(R.string.mk73));
        p5.setPlu("73");
        p5.setRemindIt(false);
        p5.setRemined(false);
        p5.setUnit("ks");
        p5.setAppType(AppType.SHOP);
        p5.setDeleted(false);

        try {
            get().getStorageItemDao().create(p5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SERUM ----------------------------------------------*/
        StorageItem ts1 = new StorageItem();
        ts1.setAmount(new BigDecimal(3));
        ts1.setAvaragePrice(new BigDecimal("208"));
        ts1.setIdExter("-1");
        ts1.setIdStorageGroup(11);
        ts1.setIdSupplier(1);
        ts1.setIdUnit(1);
        ts1.setIdVat(1);
        ts1.setLastPrice(new BigDecimal("208"));
        ts1.setMinAmount(new BigDecimal(3));
        ts1.setName(App.getStr(R.string.mk74));
        ts1.setPlu("74");
        ts1.setRemindIt(false);
        ts1.setRemined(false);
        ts1.setUnit("ks");
        ts1.setAppType(AppType.SHOP);
        ts1.setDeleted(false);

        try {
            get().getStorageItemDao().create(ts1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SERUM ----------------------------------------------*/
        StorageItem ts2 = new StorageItem();
        ts2.setAmount(new BigDecimal(8));
        ts2.setAvaragePrice(new BigDecimal("480"));
        ts2.setIdExter("-1");
        ts2.setIdStorageGroup(11);
        ts2.setIdSupplier(1);
        ts2.setIdUnit(1);
        ts2.setIdVat(1);
        ts2.setLastPrice(new BigDecimal("480"));
        ts2.setMinAmount(new BigDecimal(3));
        ts2.setName(App.getStr(R.string.mk75));
        ts2.setPlu("75");
        ts2.setRemindIt(false);
        ts2.setRemined(false);
        ts2.setUnit("ks");
        ts2.setAppType(AppType.SHOP);
        ts2.setDeleted(false);

        try {
            get().getStorageItemDao().create(ts2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SERUM ----------------------------------------------*/
        StorageItem ts3 = new StorageItem();
        ts3.setAmount(new BigDecimal(9));
        ts3.setAvaragePrice(new BigDecimal("636"));
        ts3.setIdExter("-1");
        ts3.setIdStorageGroup(11);
        ts3.setIdSupplier(1);
        ts3.setIdUnit(1);
        ts3.setIdVat(1);
        ts3.setLastPrice(new BigDecimal("636"));
        ts3.setMinAmount(new BigDecimal(3));
        ts3.setName(App.getStr(R.string.mk76));
        ts3.setPlu("76");
        ts3.setRemindIt(false);
        ts3.setRemined(false);
        ts3.setUnit("ks");
        ts3.setAppType(AppType.SHOP);
        ts3.setDeleted(false);

        try {
            get().getStorageItemDao().create(ts3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SERUM ----------------------------------------------*/
        StorageItem ts4 = new StorageItem();
        ts4.setAmount(new BigDecimal(4));
        ts4.setAvaragePrice(new BigDecimal("780"));
        ts4.setIdExter("-1");
        ts4.setIdStorageGroup(11);
        ts4.setIdSupplier(1);
        ts4.setIdUnit(1);
        ts4.setIdVat(1);
        ts4.setLastPrice(new BigDecimal("780"));
        ts4.setMinAmount(new BigDecimal(3));
        ts4.setName(App.getStr(R.string.mk77));
        ts4.setPlu("77");
        ts4.setRemindIt(false);
        ts4.setRemined(false);
        ts4.setUnit("ks");
        ts4.setAppType(AppType.SHOP);
        ts4.setDeleted(false);

        try {
            get().getStorageItemDao().create(ts4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SERUM ----------------------------------------------*/
        StorageItem ts5 = new StorageItem();
        ts5.setAmount(new BigDecimal(2));
        ts5.setAvaragePrice(new BigDecimal("480"));
        ts5.setIdExter("-1");
        ts5.setIdStorageGroup(11);
        ts5.setIdSupplier(1);
        ts5.setIdUnit(1);
        ts5.setIdVat(1);
        ts5.setLastPrice(new BigDecimal("480"));
        ts5.setMinAmount(new BigDecimal(3));
        ts5.setName(App.getStr(R.string.mk78));
        ts5.setPlu("78");
        ts5.setRemindIt(false);
        ts5.setRemined(false);
        ts5.setUnit("ks");
        ts5.setAppType(AppType.SHOP);
        ts5.setDeleted(false);

        try {
            get().getStorageItemDao().create(ts5);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SERUM ----------------------------------------------*/
        StorageItem ts6 = new StorageItem();
        ts6.setAmount(new BigDecimal(6));
        ts6.setAvaragePrice(new BigDecimal("780"));
        ts6.setIdExter("-1");
        ts6.setIdStorageGroup(11);
        ts6.setIdSupplier(1);
        ts6.setIdUnit(1);
        ts6.setIdVat(1);
        ts6.setLastPrice(new BigDecimal("780"));
        ts6.setMinAmount(new BigDecimal(3));
        ts6.setName(App.getStr(R.string.mk79));
        ts6.setPlu("79");
        ts6.setRemindIt(false);
        ts6.setRemined(false);
        ts6.setUnit("ks");
        ts6.setAppType(AppType.SHOP);
        ts6.setDeleted(false);

        try {
            get().getStorageItemDao().create(ts6);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SADA PRO TELO ----------------------------------------------*/
        StorageItem dp1 = new StorageItem();
        dp1.setAmount(new BigDecimal(4));
        dp1.setAvaragePrice(new BigDecimal("140"));
        dp1.setIdExter("-1");
        dp1.setIdStorageGroup(12);
        dp1.setIdSupplier(1);
        dp1.setIdUnit(1);
        dp1.setIdVat(1);
        dp1.setLastPrice(new BigDecimal("140"));
        dp1.setMinAmount(new BigDecimal(3));
        dp1.setName(App.getStr(R.string.mk80));
        dp1.setPlu("80");
        dp1.setRemindIt(false);
        dp1.setRemined(false);
        dp1.setUnit("ks");
        dp1.setAppType(AppType.SHOP);
        dp1.setDeleted(false);

        try {
            get().getStorageItemDao().create(dp1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SADA PRO TELO ----------------------------------------------*/
        StorageItem dp2 = new StorageItem();
        dp2.setAmount(new BigDecimal(3));
        dp2.setAvaragePrice(new BigDecimal("340"));
        dp2.setIdExter("-1");
        dp2.setIdStorageGroup(12);
        dp2.setIdSupplier(1);
        dp2.setIdUnit(1);
        dp2.setIdVat(1);
        dp2.setLastPrice(new BigDecimal("340"));
        dp2.setMinAmount(new BigDecimal(3));
        dp2.setName(App.getStr(R.string.mk81));
        dp2.setPlu("81");
        dp2.setRemindIt(false);
        dp2.setRemined(false);
        dp2.setUnit("ks");
        dp2.setAppType(AppType.SHOP);
        dp2.setDeleted(false);

        try {
            get().getStorageItemDao().create(dp2);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SADA PRO TELO ----------------------------------------------*/
        StorageItem dp3 = new StorageItem();
        dp3.setAmount(new BigDecimal(7));
        dp3.setAvaragePrice(new BigDecimal("340"));
        dp3.setIdExter("-1");
        dp3.setIdStorageGroup(12);
        dp3.setIdSupplier(1);
        dp3.setIdUnit(1);
        dp3.setIdVat(1);
        dp3.setLastPrice(new BigDecimal("340"));
        dp3.setMinAmount(new BigDecimal(3));
        dp3.setName(App.getStr(R.string.mk82));
        dp3.setPlu("82");
        dp3.setRemindIt(false);
        dp3.setRemined(false);
        dp3.setUnit("ks");
        dp3.setAppType(AppType.SHOP);
        dp3.setDeleted(false);

        try {
            get().getStorageItemDao().create(dp3);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SADA PRO TELO ----------------------------------------------*/
        StorageItem dp4 = new StorageItem();
        dp4.setAmount(new BigDecimal(9));
        dp4.setAvaragePrice(new BigDecimal("340"));
        dp4.setIdExter("-1");
        dp4.setIdStorageGroup(12);
        dp4.setIdSupplier(1);
        dp4.setIdUnit(1);
        dp4.setIdVat(1);
        dp4.setLastPrice(new BigDecimal("340"));
        dp4.setMinAmount(new BigDecimal(3));
        dp4.setName(App.getStr(R.string.mk83));
        dp4.setPlu("83");
        dp4.setRemindIt(false);
        dp4.setRemined(false);
        dp4.setUnit("ks");
        dp4.setAppType(AppType.SHOP);
        dp4.setDeleted(false);

        try {
            get().getStorageItemDao().create(dp4);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SPREJ PRO TELO ----------------------------------------------*/
        StorageItem st1 = new StorageItem();
        st1.setAmount(new BigDecimal(7));
        st1.setAvaragePrice(new BigDecimal("156"));
        st1.setIdExter("-1");
        st1.setIdStorageGroup(13);
        st1.setIdSupplier(1);
        st1.setIdUnit(1);
        st1.setIdVat(1);
        st1.setLastPrice(new BigDecimal("156"));
        st1.setMinAmount(new BigDecimal(3));
        st1.setName(App.getStr(R.string.mk84));
        st1.setPlu("84");
        st1.setRemindIt(false);
        st1.setRemined(false);
        st1.setUnit("ks");
        st1.setAppType(AppType.SHOP);
        st1.setDeleted(false);

        try {
            get().getStorageItemDao().create(st1);
        } catch (SQLException e) {

        }

        /*-------------------------------------- SPREJ PRO TELO ----------------------------------------------*/
        StorageItem st2 = new StorageItem();
        st2.setAmount(new BigDecimal(34));
        st2.setAvaragePrice(new BigDecimal("196"));
        st2.setIdExter("-1");
        st2.setIdStorageGroup(13);
        st2.setIdSupplier(1);
        st2.setIdUnit(1);
        st2.setIdVat(1);
        st2.setLastPrice(new BigDecimal("196"));
        st2.setMinAmount(new BigDecimal(3));
        st2.setName(App.getStr(R.string.mk85));
        st2.setPlu("85");
        st2.setRemindIt(false);
        st2.setRemined(false);
        st2.setUnit("ks");
        st2.setAppType(AppType.SHOP);
        st2.setDeleted(false);

        try {
            get().getStorageItemDao().create(st2);
        } catch (SQLException e) {

        }




        /************************* MIX V SQL **********************************************/

        /*-----------------------PARFEM------------------------------*/
        StorageMix sm1 = new StorageMix();
        // Each mix row links a storage item (idStorageItem) to an item id (idItem), with amount 1
        // of unit 1. In this data idItem is always idStorageItem + 1: sm1 links storage item 1 to
        // item 2, and sm85 links 85 to 86. Both numbers have to shift together when the item list
        // changes.
        sm1.setAmount(new BigDecimal("1"));
        sm1.setIdItem(2);
        sm1.setUnit("ks");
        // Each timestamp comes from its own new Date() call. Rows created in one run get slightly
        // different times that follow creation order.
        sm1.setCreated(new java.util.Date());
        sm1.setIdStorageItem(1);
        // currentName is fixed text and is not read from the string resource that names the
        // storage item, so the two names can differ.
        sm1.setCurrentName("Hugo Boss No.6 100ml");
        sm1.setIdUnit(1);
        sm1.setAppType(AppType.SHOP);
        sm1.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm1);
        } catch (SQLException e) {

        }

        StorageMix sm2 = new StorageMix();
        sm2.setAmount(new BigDecimal("1"));
        sm2.setIdItem(3);
        sm2.setUnit("ks");
        sm2.setCreated(new java.util.Date());
        sm2.setIdStorageItem(2);
        sm2.setCurrentName("Hugo Boss No.6 50ml");
        sm2.setIdUnit(1);
        sm2.setAppType(AppType.SHOP);
        sm2.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm2);
        } catch (SQLException e) {

        }

        StorageMix sm3 = new StorageMix();
        sm3.setAmount(new BigDecimal("1"));
        sm3.setIdItem(4);
        sm3.setUnit("ks");
        sm3.setCreated(new java.util.Date());
        sm3.setIdStorageItem(3);
        sm3.setCurrentName("Hugo Boss Element 90ml");
        sm3.setIdUnit(1);
        sm3.setAppType(AppType.SHOP);
        sm3.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm3);
        } catch (SQLException e) {

        }

        StorageMix sm4 = new StorageMix();
        sm4.setAmount(new BigDecimal("1"));
        sm4.setIdItem(5);
        sm4.setUnit("ks");
        sm4.setCreated(new java.util.Date());
        sm4.setIdStorageItem(4);
        sm4.setCurrentName("Hugo Boss Woman 90ml");
        sm4.setIdUnit(1);
        sm4.setAppType(AppType.SHOP);
        sm4.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm4);
        } catch (SQLException e) {

        }

        StorageMix sm5 = new StorageMix();
        sm5.setAmount(new BigDecimal("1"));
        sm5.setIdItem(6);
        sm5.setUnit("ks");
        sm5.setCreated(new java.util.Date());
        sm5.setIdStorageItem(5);
        sm5.setCurrentName("Hugo Boss Femme 50ml");
        sm5.setIdUnit(1);
        sm5.setAppType(AppType.SHOP);
        sm5.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm5);
        } catch (SQLException e) {

        }

        StorageMix sm6 = new StorageMix();
        sm6.setAmount(new BigDecimal("1"));
        sm6.setIdItem(7);
        sm6.setUnit("ks");
        sm6.setCreated(new java.util.Date());
        sm6.setIdStorageItem(6);
        sm6.setCurrentName("G.Armani Acqua di Gio 100ml");
        sm6.setIdUnit(1);
        sm6.setAppType(AppType.SHOP);
        sm6.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm6);
        } catch (SQLException e) {

        }

        StorageMix sm7 = new StorageMix();
        sm7.setAmount(new BigDecimal("1"));
        sm7.setIdItem(8);
        sm7.setUnit("ks");
        sm7.setCreated(new java.util.Date());
        sm7.setIdStorageItem(7);
        sm7.setCurrentName("G.Armani Diamonds 30ml");
        sm7.setIdUnit(1);
        sm7.setAppType(AppType.SHOP);
        sm7.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm7);
        } catch (SQLException e) {

        }

        StorageMix sm8 = new StorageMix();
        sm8.setAmount(new BigDecimal("1"));
        sm8.setIdItem(9);
        sm8.setUnit("ks");
        sm8.setCreated(new java.util.Date());
        sm8.setIdStorageItem(8);
        sm8.setCurrentName("G.Armani Emporio 100ml");
        sm8.setIdUnit(1);
        sm8.setAppType(AppType.SHOP);
        sm8.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm8);
        } catch (SQLException e) {

        }

        StorageMix sm9 = new StorageMix();
        sm9.setAmount(new BigDecimal("1"));
        sm9.setIdItem(10);
        sm9.setUnit("ks");
        sm9.setCreated(new java.util.Date());
        sm9.setIdStorageItem(9);
        sm9.setCurrentName("G.Armani Mania 50ml");
        sm9.setIdUnit(1);
        sm9.setAppType(AppType.SHOP);
        sm9.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm9);
        } catch (SQLException e) {

        }

        StorageMix sm10 = new StorageMix();
        sm10.setAmount(new BigDecimal("1"));
        sm10.setIdItem(11);
        sm10.setUnit("ks");
        sm10.setCreated(new java.util.Date());
        sm10.setIdStorageItem(10);
        sm10.setCurrentName("P.Rabanne Invictus 150ml");
        sm10.setIdUnit(1);
        sm10.setAppType(AppType.SHOP);
        sm10.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm10);
        } catch (SQLException e) {

        }

        StorageMix sm11 = new StorageMix();
        sm11.setAmount(new BigDecimal("1"));
        sm11.setIdItem(12);
        sm11.setUnit("ks");
        sm11.setCreated(new java.util.Date());
        sm11.setIdStorageItem(11);
        sm11.setCurrentName("P.Rabanne 1 Million 100ml");
        sm11.setIdUnit(1);
        sm11.setAppType(AppType.SHOP);
        sm11.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm11);
        } catch (SQLException e) {

        }

        StorageMix sm12 = new StorageMix();
        sm12.setAmount(new BigDecimal("1"));
        sm12.setIdItem(13);
        sm12.setUnit("ks");
        sm12.setCreated(new java.util.Date());
        sm12.setIdStorageItem(12);
        sm12.setCurrentName("P.Rabanne Ultraviolet 80ml");
        sm12.setIdUnit(1);
        sm12.setAppType(AppType.SHOP);
        sm12.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm12);
        } catch (SQLException e) {

        }

        StorageMix sm13 = new StorageMix();
        sm13.setAmount(new BigDecimal("1"));
        sm13.setIdItem(14);
        sm13.setUnit("ks");
        sm13.setCreated(new java.util.Date());
        sm13.setIdStorageItem(13);
        sm13.setCurrentName("Versage L\u00b4Homme 100ml");
        sm13.setIdUnit(1);
        sm13.setAppType(AppType.SHOP);
        sm13.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm13);
        } catch (SQLException e) {

        }

        StorageMix sm14 = new StorageMix();
        sm14.setAmount(new BigDecimal("1"));
        sm14.setIdItem(15);
        sm14.setUnit("ks");
        sm14.setCreated(new java.util.Date());
        sm14.setIdStorageItem(14);
        sm14.setCurrentName("Versage Vanitas 50ml");
        sm14.setIdUnit(1);
        sm14.setAppType(AppType.SHOP);
        sm14.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm14);
        } catch (SQLException e) {

        }

        StorageMix sm15 = new StorageMix();
        sm15.setAmount(new BigDecimal("1"));
        sm15.setIdItem(16);
        sm15.setUnit("ks");
        sm15.setCreated(new java.util.Date());
        sm15.setIdStorageItem(15);
        sm15.setCurrentName("Versage Vanitas 100ml");
        sm15.setIdUnit(1);
        sm15.setAppType(AppType.SHOP);
        sm15.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm15);
        } catch (SQLException e) {

        }

        StorageMix sm16 = new StorageMix();
        sm16.setAmount(new BigDecimal("1"));
        sm16.setIdItem(17);
        sm16.setUnit("ks");
        sm16.setCreated(new java.util.Date());
        sm16.setIdStorageItem(16);
        sm16.setCurrentName("Versage New Woman 100ml");
        sm16.setIdUnit(1);
        sm16.setAppType(AppType.SHOP);
        sm16.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm16);
        } catch (SQLException e) {

        }

        StorageMix sm17 = new StorageMix();
        sm17.setAmount(new BigDecimal("1"));
        sm17.setIdItem(18);
        sm17.setUnit("ks");
        sm17.setCreated(new java.util.Date());
        sm17.setIdStorageItem(17);
        sm17.setCurrentName("Versage Crystal Noir 90ml");
        sm17.setIdUnit(1);
        sm17.setAppType(AppType.SHOP);
        sm17.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm17);
        } catch (SQLException e) {

        }

        StorageMix sm18 = new StorageMix();
        sm18.setAmount(new BigDecimal("1"));
        sm18.setIdItem(19);
        sm18.setUnit("ks");
        sm18.setCreated(new java.util.Date());
        sm18.setIdStorageItem(18);
        sm18.setCurrentName("Versage Bright Crystal 90ml");
        sm18.setIdUnit(1);
        sm18.setAppType(AppType.SHOP);
        sm18.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm18);
        } catch (SQLException e) {

        }

        StorageMix sm19 = new StorageMix();
        sm19.setAmount(new BigDecimal("1"));
        sm19.setIdItem(20);
        sm19.setUnit("ks");
        sm19.setCreated(new java.util.Date());
        sm19.setIdStorageItem(19);
        sm19.setCurrentName("D&G The One 100ml");
        sm19.setIdUnit(1);
        sm19.setAppType(AppType.SHOP);
        sm19.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm19);
        } catch (SQLException e) {

        }

        StorageMix sm20 = new StorageMix();
        sm20.setAmount(new BigDecimal("1"));
        sm20.setIdItem(21);
        sm20.setUnit("ks");
        sm20.setCreated(new java.util.Date());
        sm20.setIdStorageItem(20);
        sm20.setCurrentName("D&G Dolce 75ml");
        sm20.setIdUnit(1);
        sm20.setAppType(AppType.SHOP);
        sm20.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm20);
        } catch (SQLException e) {

        }

        /*-----------------------RTENKA------------------------------*/
        StorageMix sm21 = new StorageMix();
        sm21.setAmount(new BigDecimal("1"));
        sm21.setIdItem(22);
        sm21.setUnit("ks");
        sm21.setCreated(new java.util.Date());
        sm21.setIdStorageItem(21);
        sm21.setCurrentName("Mary Kay krémová rtěnka ");
        sm21.setIdUnit(1);
        sm21.setAppType(AppType.SHOP);
        sm21.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm21);
        } catch (SQLException e) {

        }

        StorageMix sm22 = new StorageMix();
        sm22.setAmount(new BigDecimal("1"));
        sm22.setIdItem(23);
        sm22.setUnit("ks");
        sm22.setCreated(new java.util.Date());
        sm22.setIdStorageItem(22);
        sm22.setCurrentName("Mary Kay Sametová rtěnka ");
        sm22.setIdUnit(1);
        sm22.setAppType(AppType.SHOP);
        sm22.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm22);
        } catch (SQLException e) {

        }

        StorageMix sm23 = new StorageMix();
        sm23.setAmount(new BigDecimal("1"));
        sm23.setIdItem(24);
        sm23.setUnit("ks");
        sm23.setCreated(new java.util.Date());
        sm23.setIdStorageItem(23);
        sm23.setCurrentName("Mary Kay True Dimensions rtěnka ");
        sm23.setIdUnit(1);
        sm23.setAppType(AppType.SHOP);
        sm23.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm23);
        } catch (SQLException e) {

        }

        StorageMix sm24 = new StorageMix();
        sm24.setAmount(new BigDecimal("1"));
        sm24.setIdItem(25);
        sm24.setUnit("ks");
        sm24.setCreated(new java.util.Date());
        sm24.setIdStorageItem(24);
        sm24.setCurrentName("Mary Kay Gelová polomatná rtěnka");
        sm24.setIdUnit(1);
        sm24.setAppType(AppType.SHOP);
        sm24.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm24);
        } catch (SQLException e) {

        }

        StorageMix sm25 = new StorageMix();
        sm25.setAmount(new BigDecimal("1"));
        sm25.setIdItem(26);
        sm25.setUnit("ks");
        sm25.setCreated(new java.util.Date());
        sm25.setIdStorageItem(25);
        sm25.setCurrentName("Mary Kay Hearts Together rtěnka");
        sm25.setIdUnit(1);
        sm25.setAppType(AppType.SHOP);
        sm25.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm25);
        } catch (SQLException e) {

        }

        StorageMix sm26 = new StorageMix();
        sm26.setAmount(new BigDecimal("1"));
        sm26.setIdItem(27);
        sm26.setUnit("ks");
        sm26.setCreated(new java.util.Date());
        sm26.setIdStorageItem(26);
        sm26.setCurrentName("True Dimensions Transparentní rtěnka");
        sm26.setIdUnit(1);
        sm26.setAppType(AppType.SHOP);
        sm26.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm26);
        } catch (SQLException e) {

        }

        /*-----------------------PECE O RTY------------------------------*/
        StorageMix sm27 = new StorageMix();
        sm27.setAmount(new BigDecimal("1"));
        sm27.setIdItem(28);
        sm27.setUnit("ks");
        sm27.setCreated(new java.util.Date());
        sm27.setIdStorageItem(27);
        sm27.setCurrentName("Saténové rty White Tea&Citrus");
        sm27.setIdUnit(1);
        sm27.setAppType(AppType.SHOP);
        sm27.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm27);
        } catch (SQLException e) {

        }

        StorageMix sm28 = new StorageMix();
        sm28.setAmount(new BigDecimal("1"));
        sm28.setIdItem(29);
        sm28.setUnit("ks");
        sm28.setCreated(new java.util.Date());
        sm28.setIdStorageItem(28);
        sm28.setCurrentName("Cukrový peeling na rty s bambuslým máslem");
        sm28.setIdUnit(1);
        sm28.setAppType(AppType.SHOP);
        sm28.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm28);
        } catch (SQLException e) {

        }


        /*-----------------------TUZKA NA RTY------------------------------*/
        StorageMix sm29 = new StorageMix();
        sm29.setAmount(new BigDecimal("1"));
        sm29.setIdItem(30);
        sm29.setUnit("ks");
        sm29.setCreated(new java.util.Date());
        sm29.setIdStorageItem(29);
        sm29.setCurrentName("Mary Kay tužka na rty Karamel");
        sm29.setIdUnit(1);
        sm29.setAppType(AppType.SHOP);
        sm29.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm29);
        } catch (SQLException e) {

        }

        StorageMix sm30 = new StorageMix();
        sm30.setAmount(new BigDecimal("1"));
        sm30.setIdItem(31);
        sm30.setUnit("ks");
        sm30.setCreated(new java.util.Date());
        sm30.setIdStorageItem(30);
        sm30.setCurrentName("Mary Kay tužka na rty Clear");
        sm30.setIdUnit(1);
        sm30.setAppType(AppType.SHOP);
        sm30.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm30);
        } catch (SQLException e) {

        }

        StorageMix sm31 = new StorageMix();
        sm31.setAmount(new BigDecimal("1"));
        sm31.setIdItem(32);
        sm31.setUnit("ks");
        sm31.setCreated(new java.util.Date());
        sm31.setIdStorageItem(31);
        sm31.setCurrentName("Mary Kay tužka na rty Berry");
        sm31.setIdUnit(1);
        sm31.setAppType(AppType.SHOP);
        sm31.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm31);
        } catch (SQLException e) {

        }

        StorageMix sm32 = new StorageMix();
        sm32.setAmount(new BigDecimal("1"));
        sm32.setIdItem(33);
        sm32.setUnit("ks");
        sm32.setCreated(new java.util.Date());
        sm32.setIdStorageItem(32);
        sm32.setCurrentName("Mary Kay tužka na rty Red");
        sm32.setIdUnit(1);
        sm32.setAppType(AppType.SHOP);
        sm32.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm32);
        } catch (SQLException e) {

        }

        StorageMix sm33 = new StorageMix();
        sm33.setAmount(new BigDecimal("1"));
        sm33.setIdItem(34);
        sm33.setUnit("ks");
        sm33.setCreated(new java.util.Date());
        sm33.setIdStorageItem(33);
        sm33.setCurrentName("Mary Kay tužka na rty Soft Blush");
        sm33.setIdUnit(1);
        sm33.setAppType(AppType.SHOP);
        sm33.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm33);
        } catch (SQLException e) {

        }

        StorageMix sm34 = new StorageMix();
        sm34.setAmount(new BigDecimal("1"));
        sm34.setIdItem(35);
        sm34.setUnit("ks");
        sm34.setCreated(new java.util.Date());
        sm34.setIdStorageItem(34);
        sm34.setCurrentName("Mary Kay tužka na rty Rose");
        sm34.setIdUnit(1);
        sm34.setAppType(AppType.SHOP);
        sm34.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm34);
        } catch (SQLException e) {

        }

        StorageMix sm35 = new StorageMix();
        sm35.setAmount(new BigDecimal("1"));
        sm35.setIdItem(36);
        sm35.setUnit("ks");
        sm35.setCreated(new java.util.Date());
        sm35.setIdStorageItem(35);
        sm35.setCurrentName("Mary Kay tužka na rty Light Nude");
        sm35.setIdUnit(1);
        sm35.setAppType(AppType.SHOP);
        sm35.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm35);
        } catch (SQLException e) {

        }

        StorageMix sm36 = new StorageMix();
        sm36.setAmount(new BigDecimal("1"));
        sm36.setIdItem(37);
        sm36.setUnit("ks");
        sm36.setCreated(new java.util.Date());
        sm36.setIdStorageItem(36);
        sm36.setCurrentName("Mary Kay tužka na rty Light Medium Nude");
        sm36.setIdUnit(1);
        sm36.setAppType(AppType.SHOP);
        sm36.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm36);
        } catch (SQLException e) {

        }

        StorageMix sm37 = new StorageMix();
        sm37.setAmount(new BigDecimal("1"));
        sm37.setIdItem(38);
        sm37.setUnit("ks");
        sm37.setCreated(new java.util.Date());
        sm37.setIdStorageItem(37);
        sm37.setCurrentName("Mary Kay tužka na rty Light Coral");
        sm37.setIdUnit(1);
        sm37.setAppType(AppType.SHOP);
        sm37.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm37);
        } catch (SQLException e) {

        }

        /*-----------------------Lesk na rty------------------------------*/
        StorageMix sm38 = new StorageMix();
        sm38.setAmount(new BigDecimal("1"));
        sm38.setIdItem(39);
        sm38.setUnit("ks");
        sm38.setCreated(new java.util.Date());
        sm38.setIdStorageItem(38);
        sm38.setCurrentName("Lesk NouriShine Plus Pink Sateen");
        sm38.setIdUnit(1);
        sm38.setAppType(AppType.SHOP);
        sm38.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm38);
        } catch (SQLException e) {

        }

        StorageMix sm39 = new StorageMix();
        sm39.setAmount(new BigDecimal("1"));
        sm39.setIdItem(40);
        sm39.setUnit("ks");
        sm39.setCreated(new java.util.Date());
        sm39.setIdStorageItem(39);
        sm39.setCurrentName("Lesk NouriShine Plus Pink Parfait");
        sm39.setIdUnit(1);
        sm39.setAppType(AppType.SHOP);
        sm39.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm39);
        } catch (SQLException e) {

        }

        StorageMix sm40 = new StorageMix();
        sm40.setAmount(new BigDecimal("1"));
        sm40.setIdItem(41);
        sm40.setUnit("ks");
        sm40.setCreated(new java.util.Date());
        sm40.setIdStorageItem(40);
        sm40.setCurrentName("Lesk NouriShine Plus Melon Burst");
        sm40.setIdUnit(1);
        sm40.setAppType(AppType.SHOP);
        sm40.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm40);
        } catch (SQLException e) {

        }

        StorageMix sm41 = new StorageMix();
        sm41.setAmount(new BigDecimal("1"));
        sm41.setIdItem(42);
        sm41.setUnit("ks");
        sm41.setCreated(new java.util.Date());
        sm41.setIdStorageItem(41);
        sm41.setCurrentName("Lesk NouriShine Plus Red Velvet");
        sm41.setIdUnit(1);
        sm41.setAppType(AppType.SHOP);
        sm41.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm41);
        } catch (SQLException e) {

        }

        StorageMix sm42 = new StorageMix();
        sm42.setAmount(new BigDecimal("1"));
        sm42.setIdItem(43);
        sm42.setUnit("ks");
        sm42.setCreated(new java.util.Date());
        sm42.setIdStorageItem(42);
        sm42.setCurrentName("Lesk NouriShine Plus Create Change");
        sm42.setIdUnit(1);
        sm42.setAppType(AppType.SHOP);
        sm42.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm42);
        } catch (SQLException e) {

        }

        StorageMix sm43 = new StorageMix();
        sm43.setAmount(new BigDecimal("1"));
        sm43.setIdItem(44);
        sm43.setUnit("ks");
        sm43.setCreated(new java.util.Date());
        sm43.setIdStorageItem(43);
        sm43.setCurrentName("Lesk NouriShine Plus Fancy Nancy");
        sm43.setIdUnit(1);
        sm43.setAppType(AppType.SHOP);
        sm43.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm43);
        } catch (SQLException e) {

        }

        /*-----------------------Řasenka------------------------------*/
        StorageMix sm44 = new StorageMix();
        sm44.setAmount(new BigDecimal("1"));
        sm44.setIdItem(45);
        sm44.setUnit("ks");
        sm44.setCreated(new java.util.Date());
        sm44.setIdStorageItem(44);
        sm44.setCurrentName("Mary Kay řasenka Ultimate");
        sm44.setIdUnit(1);
        sm44.setAppType(AppType.SHOP);
        sm44.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm44);
        } catch (SQLException e) {

        }

        StorageMix sm45 = new StorageMix();
        sm45.setAmount(new BigDecimal("1"));
        sm45.setIdItem(46);
        sm45.setUnit("ks");
        sm45.setCreated(new java.util.Date());
        sm45.setIdStorageItem(45);
        sm45.setCurrentName("Mary Kay řasenka Lash Intensity");
        sm45.setIdUnit(1);
        sm45.setAppType(AppType.SHOP);
        sm45.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm45);
        } catch (SQLException e) {

        }

        StorageMix sm46 = new StorageMix();
        sm46.setAmount(new BigDecimal("1"));
        sm46.setIdItem(47);
        sm46.setUnit("ks");
        sm46.setCreated(new java.util.Date());
        sm46.setIdStorageItem(46);
        sm46.setCurrentName("Mary Kay řasenka Lash Love");
        sm46.setIdUnit(1);
        sm46.setAppType(AppType.SHOP);
        sm46.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm46);
        } catch (SQLException e) {

        }

        /*-----------------------Oční stíny------------------------------*/
        StorageMix sm47 = new StorageMix();
        sm47.setAmount(new BigDecimal("1"));
        sm47.setIdItem(48);
        sm47.setUnit("ks");
        sm47.setCreated(new java.util.Date());
        sm47.setIdStorageItem(47);
        sm47.setCurrentName("Mary Kay Minerální oční stíny Stone");
        sm47.setIdUnit(1);
        sm47.setAppType(AppType.SHOP);
        sm47.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm47);
        } catch (SQLException e) {

        }

        StorageMix sm48 = new StorageMix();
        sm48.setAmount(new BigDecimal("1"));
        sm48.setIdItem(49);
        sm48.setUnit("ks");
        sm48.setCreated(new java.util.Date());
        sm48.setIdStorageItem(48);
        sm48.setCurrentName("Mary Kay Minerální oční stíny Crystalline");
        sm48.setIdUnit(1);
        sm48.setAppType(AppType.SHOP);
        sm48.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm48);
        } catch (SQLException e) {

        }

        StorageMix sm49 = new StorageMix();
        sm49.setAmount(new BigDecimal("1"));
        sm49.setIdItem(50);
        sm49.setUnit("ks");
        sm49.setCreated(new java.util.Date());
        sm49.setIdStorageItem(49);
        sm49.setCurrentName("Mary Kay Minerální oční stíny Rosegold");
        sm49.setIdUnit(1);
        sm49.setAppType(AppType.SHOP);
        sm49.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm49);
        } catch (SQLException e) {

        }

        StorageMix sm50 = new StorageMix();
        sm50.setAmount(new BigDecimal("1"));
        sm50.setIdItem(51);
        sm50.setUnit("ks");
        sm50.setCreated(new java.util.Date());
        sm50.setIdStorageItem(50);
        sm50.setCurrentName("Mary Kay Minerální oční stíny Pink");
        sm50.setIdUnit(1);
        sm50.setAppType(AppType.SHOP);
        sm50.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm50);
        } catch (SQLException e) {

        }

        StorageMix sm51 = new StorageMix();
        sm51.setAmount(new BigDecimal("1"));
        sm51.setIdItem(52);
        sm51.setUnit("ks");
        sm51.setCreated(new java.util.Date());
        sm51.setIdStorageItem(51);
        sm51.setCurrentName("Mary Kay Minerální oční stíny Azure");
        sm51.setIdUnit(1);
        sm51.setAppType(AppType.SHOP);
        sm51.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm51);
        } catch (SQLException e) {

        }

        StorageMix sm52 = new StorageMix();
        sm52.setAmount(new BigDecimal("1"));
        sm52.setIdItem(53);
        sm52.setUnit("ks");
        sm52.setCreated(new java.util.Date());
        sm52.setIdStorageItem(52);
        sm52.setCurrentName("Mary Kay Minerální oční stíny Coal");
        sm52.setIdUnit(1);
        sm52.setAppType(AppType.SHOP);
        sm52.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm52);
        } catch (SQLException e) {

        }

        StorageMix sm53 = new StorageMix();
        sm53.setAmount(new BigDecimal("1"));
        sm53.setIdItem(54);
        sm53.setUnit("ks");
        sm53.setCreated(new java.util.Date());
        sm53.setIdStorageItem(53);
        sm53.setCurrentName("Mary Kay Minerální oční stíny Granite");
        sm53.setIdUnit(1);
        sm53.setAppType(AppType.SHOP);
        sm53.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm53);
        } catch (SQLException e) {

        }

        StorageMix sm54 = new StorageMix();
        sm54.setAmount(new BigDecimal("1"));
        sm54.setIdItem(55);
        sm54.setUnit("ks");
        sm54.setCreated(new java.util.Date());
        sm54.setIdStorageItem(54);
        sm54.setCurrentName("Mary Kay Minerální oční stíny Espresso");
        sm54.setIdUnit(1);
        sm54.setAppType(AppType.SHOP);
        sm54.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm54);
        } catch (SQLException e) {

        }

        StorageMix sm55 = new StorageMix();
        sm55.setAmount(new BigDecimal("1"));
        sm55.setIdItem(56);
        sm55.setUnit("ks");
        sm55.setCreated(new java.util.Date());
        sm55.setIdStorageItem(55);
        sm55.setCurrentName("Mary Kay Krémové oční stíny Lagoon");
        sm55.setIdUnit(1);
        sm55.setAppType(AppType.SHOP);
        sm55.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm55);
        } catch (SQLException e) {

        }

        StorageMix sm56 = new StorageMix();
        sm56.setAmount(new BigDecimal("1"));
        sm56.setIdItem(57);
        sm56.setUnit("ks");
        sm56.setCreated(new java.util.Date());
        sm56.setIdStorageItem(56);
        sm56.setCurrentName("Mary Kay Krémové oční stíny Tiki Hut");
        sm56.setIdUnit(1);
        sm56.setAppType(AppType.SHOP);
        sm56.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm56);
        } catch (SQLException e) {

        }

        StorageMix sm57 = new StorageMix();
        sm57.setAmount(new BigDecimal("1"));
        sm57.setIdItem(58);
        sm57.setUnit("ks");
        sm57.setCreated(new java.util.Date());
        sm57.setIdStorageItem(57);
        sm57.setCurrentName("Runway Bold Paleta očních stínů");
        sm57.setIdUnit(1);
        sm57.setAppType(AppType.SHOP);
        sm57.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm57);
        } catch (SQLException e) {

        }

        StorageMix sm58 = new StorageMix();
        sm58.setAmount(new BigDecimal("1"));
        sm58.setIdItem(59);
        sm58.setUnit("ks");
        sm58.setCreated(new java.util.Date());
        sm58.setIdStorageItem(58);
        sm58.setCurrentName("Mary Kay At Play Trio očních stínů");
        sm58.setIdUnit(1);
        sm58.setAppType(AppType.SHOP);
        sm58.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm58);
        } catch (SQLException e) {

        }

        /*-----------------------Maska na rty------------------------------*/
        StorageMix sm59 = new StorageMix();
        sm59.setAmount(new BigDecimal("1"));
        sm59.setIdItem(60);
        sm59.setUnit("ks");
        sm59.setCreated(new java.util.Date());
        sm59.setIdStorageItem(59);
        sm59.setCurrentName("Maska na rty");
        sm59.setIdUnit(1);
        sm59.setAppType(AppType.SHOP);
        sm59.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm59);
        } catch (SQLException e) {

        }

        /*-----------------------Maska------------------------------*/
        StorageMix sm60 = new StorageMix();
        sm60.setAmount(new BigDecimal("1"));
        sm60.setIdItem(61);
        sm60.setUnit("ks");
        sm60.setCreated(new java.util.Date());
        sm60.setIdStorageItem(60);
        sm60.setCurrentName("TimeWise Rozjasňující maska");
        sm60.setIdUnit(1);
        sm60.setAppType(AppType.SHOP);
        sm60.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm60);
        } catch (SQLException e) {

        }

        StorageMix sm61 = new StorageMix();
        sm61.setAmount(new BigDecimal("1"));
        sm61.setIdItem(62);
        sm61.setUnit("ks");
        sm61.setCreated(new java.util.Date());
        sm61.setIdStorageItem(61);
        sm61.setCurrentName("TimeWise hydratační gelová maska");
        sm61.setIdUnit(1);
        sm61.setAppType(AppType.SHOP);
        sm61.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm61);
        } catch (SQLException e) {

        }

        /*-----------------------Cisteni------------------------------*/
        StorageMix sm62 = new StorageMix();
        sm62.setAmount(new BigDecimal("1"));
        sm62.setIdItem(63);
        sm62.setUnit("ks");
        sm62.setCreated(new java.util.Date());
        sm62.setIdStorageItem(62);
        sm62.setCurrentName("Mary Kay Odličovač očí");
        sm62.setIdUnit(1);
        sm62.setAppType(AppType.SHOP);
        sm62.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm62);
        } catch (SQLException e) {

        }

        StorageMix sm63 = new StorageMix();
        sm63.setAmount(new BigDecimal("1"));
        sm63.setIdItem(64);
        sm63.setUnit("ks");
        sm63.setCreated(new java.util.Date());
        sm63.setIdStorageItem(63);
        sm63.setCurrentName("Mary Kay Čistící gel na akné");
        sm63.setIdUnit(1);
        sm63.setAppType(AppType.SHOP);
        sm63.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm63);
        } catch (SQLException e) {

        }

        StorageMix sm64 = new StorageMix();
        sm64.setAmount(new BigDecimal("1"));
        sm64.setIdItem(65);
        sm64.setUnit("ks");
        sm64.setCreated(new java.util.Date());
        sm64.setIdStorageItem(64);
        sm64.setCurrentName("Sada TimeWise Repair s taškou");
        sm64.setIdUnit(1);
        sm64.setAppType(AppType.SHOP);
        sm64.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm64);
        } catch (SQLException e) {

        }

        StorageMix sm65 = new StorageMix();
        sm65.setAmount(new BigDecimal("1"));
        sm65.setIdItem(66);
        sm65.setUnit("ks");
        sm65.setCreated(new java.util.Date());
        sm65.setIdStorageItem(65);
        sm65.setCurrentName("Tělová kosmetika Satin Body");
        sm65.setIdUnit(1);
        sm65.setAppType(AppType.SHOP);
        sm65.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm65);
        } catch (SQLException e) {

        }

        StorageMix sm66 = new StorageMix();
        sm66.setAmount(new BigDecimal("1"));
        sm66.setIdItem(67);
        sm66.setUnit("ks");
        sm66.setCreated(new java.util.Date());
        sm66.setIdStorageItem(66);
        sm66.setCurrentName("TimeWise Čistící krém 3v1");
        sm66.setIdUnit(1);
        sm66.setAppType(AppType.SHOP);
        sm66.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm66);
        } catch (SQLException e) {

        }

        StorageMix sm67 = new StorageMix();
        sm67.setAmount(new BigDecimal("1"));
        sm67.setIdItem(68);
        sm67.setUnit("ks");
        sm67.setCreated(new java.util.Date());
        sm67.setIdStorageItem(67);
        sm67.setCurrentName("TimeWise Hydratační regenerační tonikum");
        sm67.setIdUnit(1);
        sm67.setAppType(AppType.SHOP);
        sm67.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm67);
        } catch (SQLException e) {

        }

        StorageMix sm68 = new StorageMix();
        sm68.setAmount(new BigDecimal("1"));
        sm68.setIdItem(69);
        sm68.setUnit("ks");
        sm68.setCreated(new java.util.Date());
        sm68.setIdStorageItem(68);
        sm68.setCurrentName("Mary Kay Skinvigorate čistící kartáček");
        sm68.setIdUnit(1);
        sm68.setAppType(AppType.SHOP);
        sm68.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm68);
        } catch (SQLException e) {

        }

        StorageMix sm69 = new StorageMix();
        sm69.setAmount(new BigDecimal("1"));
        sm69.setIdItem(70);
        sm69.setUnit("ks");
        sm69.setCreated(new java.util.Date());
        sm69.setIdStorageItem(69);
        sm69.setCurrentName("Mary Kay Intenzivní hydratační krém");
        sm69.setIdUnit(1);
        sm69.setAppType(AppType.SHOP);
        sm69.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm69);
        } catch (SQLException e) {

        }

        StorageMix sm70 = new StorageMix();
        sm70.setAmount(new BigDecimal("1"));
        sm70.setIdItem(71);
        sm70.setUnit("ks");
        sm70.setCreated(new java.util.Date());
        sm70.setIdStorageItem(70);
        sm70.setCurrentName("Mary Kay Nemastný hydratační krém");
        sm70.setIdUnit(1);
        sm70.setAppType(AppType.SHOP);
        sm70.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm70);
        } catch (SQLException e) {

        }

        StorageMix sm71 = new StorageMix();
        sm71.setAmount(new BigDecimal("1"));
        sm71.setIdItem(72);
        sm71.setUnit("ks");
        sm71.setCreated(new java.util.Date());
        sm71.setIdStorageItem(71);
        sm71.setCurrentName("Satin Body Hydratační tělové mléko");
        sm71.setIdUnit(1);
        sm71.setAppType(AppType.SHOP);
        sm71.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm71);
        } catch (SQLException e) {

        }

        StorageMix sm72 = new StorageMix();
        sm72.setAmount(new BigDecimal("1"));
        sm72.setIdItem(73);
        sm72.setUnit("ks");
        sm72.setCreated(new java.util.Date());
        sm72.setIdStorageItem(72);
        sm72.setCurrentName("Tělová kosmetika Satin Body");
        sm72.setIdUnit(1);
        sm72.setAppType(AppType.SHOP);
        sm72.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm72);
        } catch (SQLException e) {

        }

        StorageMix sm73 = new StorageMix();
        sm73.setAmount(new BigDecimal("1"));
        sm73.setIdItem(74);
        sm73.setUnit("ks");
        sm73.setCreated(new java.util.Date());
        sm73.setIdStorageItem(73);
        sm73.setCurrentName("Mary Kay Extra zvláčňující noční krém");
        sm73.setIdUnit(1);
        sm73.setAppType(AppType.SHOP);
        sm73.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm73);
        } catch (SQLException e) {

        }

        StorageMix sm74 = new StorageMix();
        sm74.setAmount(new BigDecimal("1"));
        sm74.setIdItem(75);
        sm74.setUnit("ks");
        sm74.setCreated(new java.util.Date());
        sm74.setIdStorageItem(74);
        sm74.setCurrentName("Mary Kay Sérum na čištění pórů");
        sm74.setIdUnit(1);
        sm74.setAppType(AppType.SHOP);
        sm74.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm74);
        } catch (SQLException e) {

        }

        StorageMix sm75 = new StorageMix();
        sm75.setAmount(new BigDecimal("1"));
        sm75.setIdItem(76);
        sm75.setUnit("ks");
        sm75.setCreated(new java.util.Date());
        sm75.setIdStorageItem(75);
        sm75.setCurrentName("TimeWise Denní sérum s SPF 30");
        sm75.setIdUnit(1);
        sm75.setAppType(AppType.SHOP);
        sm75.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm75);
        } catch (SQLException e) {

        }

        StorageMix sm76 = new StorageMix();
        sm76.setAmount(new BigDecimal("1"));
        sm76.setIdItem(77);
        sm76.setUnit("ks");
        sm76.setCreated(new java.util.Date());
        sm76.setIdStorageItem(76);
        sm76.setCurrentName("TimeWise Regenerační sérum+C");
        sm76.setIdUnit(1);
        sm76.setAppType(AppType.SHOP);
        sm76.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm76);
        } catch (SQLException e) {

        }

        StorageMix sm77 = new StorageMix();
        sm77.setAmount(new BigDecimal("1"));
        sm77.setIdItem(78);
        sm77.setUnit("ks");
        sm77.setCreated(new java.util.Date());
        sm77.setIdStorageItem(77);
        sm77.setCurrentName("TimeWise Mikrodermální sada Plus");
        sm77.setIdUnit(1);
        sm77.setAppType(AppType.SHOP);
        sm77.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm77);
        } catch (SQLException e) {

        }

        StorageMix sm78 = new StorageMix();
        sm78.setAmount(new BigDecimal("1"));
        sm78.setIdItem(79);
        sm78.setUnit("ks");
        sm78.setCreated(new java.util.Date());
        sm78.setIdStorageItem(78);
        sm78.setCurrentName("TimeWise Noční sérum");
        sm78.setIdUnit(1);
        sm78.setAppType(AppType.SHOP);
        sm78.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm78);
        } catch (SQLException e) {

        }

        StorageMix sm79 = new StorageMix();
        sm79.setAmount(new BigDecimal("1"));
        sm79.setIdItem(80);
        sm79.setUnit("ks");
        sm79.setCreated(new java.util.Date());
        sm79.setIdStorageItem(79);
        sm79.setCurrentName("TimeWise Regenerační duo");
        sm79.setIdUnit(1);
        sm79.setAppType(AppType.SHOP);
        sm79.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm79);
        } catch (SQLException e) {

        }

        StorageMix sm80 = new StorageMix();
        sm80.setAmount(new BigDecimal("1"));
        sm80.setIdItem(81);
        sm80.setUnit("ks");
        sm80.setCreated(new java.util.Date());
        sm80.setIdStorageItem(80);
        sm80.setCurrentName("Krém na ruce bez parfemace");
        sm80.setIdUnit(1);
        sm80.setAppType(AppType.SHOP);
        sm80.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm80);
        } catch (SQLException e) {

        }

        StorageMix sm81 = new StorageMix();
        sm81.setAmount(new BigDecimal("1"));
        sm81.setIdItem(82);
        sm81.setUnit("ks");
        sm81.setCreated(new java.util.Date());
        sm81.setIdStorageItem(81);
        sm81.setCurrentName("Dárková sada Apple&Pear");
        sm81.setIdUnit(1);
        sm81.setAppType(AppType.SHOP);
        sm81.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm81);
        } catch (SQLException e) {

        }

        StorageMix sm82 = new StorageMix();
        sm82.setAmount(new BigDecimal("1"));
        sm82.setIdItem(83);
        sm82.setUnit("ks");
        sm82.setCreated(new java.util.Date());
        sm82.setIdStorageItem(82);
        sm82.setCurrentName("Dárková sada Sugar&Spice");
        sm82.setIdUnit(1);
        sm82.setAppType(AppType.SHOP);
        sm82.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm82);
        } catch (SQLException e) {

        }

        StorageMix sm83 = new StorageMix();
        sm83.setAmount(new BigDecimal("1"));
        sm83.setIdItem(84);
        sm83.setUnit("ks");
        sm83.setCreated(new java.util.Date());
        sm83.setIdStorageItem(83);
        sm83.setCurrentName("Dárková sada Berry&Cream");
        sm83.setIdUnit(1);
        sm83.setAppType(AppType.SHOP);
        sm83.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm83);
        } catch (SQLException e) {

        }

        StorageMix sm84 = new StorageMix();
        sm84.setAmount(new BigDecimal("1"));
        sm84.setIdItem(85);
        sm84.setUnit("ks");
        sm84.setCreated(new java.util.Date());
        sm84.setIdStorageItem(84);
        sm84.setCurrentName("MKMen Tělový sprej");
        sm84.setIdUnit(1);
        sm84.setAppType(AppType.SHOP);
        sm84.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm84);
        } catch (SQLException e) {

        }

        StorageMix sm85 = new StorageMix();
        sm85.setAmount(new BigDecimal("1"));
        sm85.setIdItem(86);
        sm85.setUnit("ks");
        sm85.setCreated(new java.util.Date());
        sm85.setIdStorageItem(85);
        sm85.setCurrentName("Mary Kay Hydratační tělový sprej");
        sm85.setIdUnit(1);
        sm85.setAppType(AppType.SHOP);
        sm85.setDeleted(false);

        try {
            get().getStorageMixDao().create(sm85);
        } catch (SQLException e) {

        }

        /********************* PRIJEM *******************************/

        Receipt receipt1 = new Receipt();
        // The receipt stores its own account text rather than reading it from the supplier. The
        // text does not always match the supplier's form: receipt 4 uses "000000-4444444444/0100"
        // where supplier 4 has "0-4444444444/0100".
        receipt1.setAccount("11111111/0100");
        receipt1.setCreated(new java.util.Date());
        // Receipts are created in order and referred to below as receipt ids 1 to 6. Receipt items
        // and the history rows that set idReceipt depend on that order.
        receipt1.setIdSupplier(1);
        receipt1.setIdVAt(0);
        receipt1.setInvoce("20170097");
        // Maturity is the same moment as creation, so every sample receipt falls due at the moment
        // it is seeded.
        receipt1.setMaturity(new java.util.Date());
        receipt1.setNote("note");
        receipt1.setPaid(true);
        receipt1.setPaymentMethod(Receipt.PaymentMethod.BANK);
        // Price and priceVatless are entered as separate literals and neither is computed from the
        // other. Changing one does not update the other.
        receipt1.setPrice(new BigDecimal("57777.00"));
        receipt1.setPriceVatless(new BigDecimal("47746.90"));
        receipt1.setStorno(false);
        receipt1.setTransfare(new BigDecimal("300.00"));
        receipt1.setVs("20170097");
        receipt1.setAppType(AppType.SHOP);
        receipt1.setDeleted(false);

        try {
            get().getReceiptDao().create(receipt1);
        } catch (SQLException e) {

        }


        Receipt receipt2 = new Receipt();
        receipt2.setAccount("22222222222/0100");
        receipt2.setCreated(new java.util.Date());
        receipt2.setIdSupplier(2);
        receipt2.setIdVAt(0);
        receipt2.setInvoce("11802");
        receipt2.setMaturity(new java.util.Date());
        receipt2.setNote("note");
        receipt2.setPaid(true);
        receipt2.setPaymentMethod(Receipt.PaymentMethod.CARD);
        receipt2.setPrice(new BigDecimal("20786.00"));
        receipt2.setPriceVatless(new BigDecimal("17177.55"));
        receipt2.setStorno(false);
        receipt2.setTransfare(new BigDecimal("400.00"));
        receipt2.setVs("11802");
        receipt2.setAppType(AppType.SHOP);
        receipt2.setDeleted(false);

        try {
            get().getReceiptDao().create(receipt2);
        } catch (SQLException e) {

        }

        Receipt receipt3 = new Receipt();
        receipt3.setAccount("11111111/0100");
        receipt3.setCreated(new java.util.Date());
        receipt3.setIdSupplier(1);
        receipt3.setIdVAt(0);
        receipt3.setInvoce("20170109");
        receipt3.setMaturity(new java.util.Date());
        receipt3.setNote("note");
        receipt3.setPaid(true);
        receipt3.setPaymentMethod(Receipt.PaymentMethod.BANK);
        receipt3.setPrice(new BigDecimal("18056.00"));
        receipt3.setPriceVatless(new BigDecimal("14921.47"));
        receipt3.setStorno(false);
        receipt3.setTransfare(new BigDecimal("300.00"));
        receipt3.setVs("20170109");
        receipt3.setAppType(AppType.SHOP);
        receipt3.setDeleted(false);

        try {
            get().getReceiptDao().create(receipt3);
        } catch (SQLException e) {

        }

        Receipt receipt4 = new Receipt();
        receipt4.setAccount("000000-4444444444/0100");
        receipt4.setCreated(new java.util.Date());
        receipt4.setIdSupplier(4);
        receipt4.setIdVAt(0);
        receipt4.setInvoce("170290323");
        receipt4.setMaturity(new java.util.Date());
        receipt4.setNote("note");
        receipt4.setPaid(true);
        receipt4.setPaymentMethod(Receipt.PaymentMethod.CASH);
        receipt4.setPrice(new BigDecimal("7100.00"));
        receipt4.setPriceVatless(new BigDecimal("5867.40"));
        receipt4.setStorno(false);
        receipt4.setTransfare(new BigDecimal("0.00"));
        receipt4.setVs("170290323");
        receipt4.setAppType(AppType.SHOP);
        receipt4.setDeleted(false);

        try {
            get().getReceiptDao().create(receipt4);
        } catch (SQLException e) {

        }

        Receipt receipt5 = new Receipt();
        receipt5.setAccount("55-55555555/0100");
        receipt5.setCreated(new java.util.Date());
        receipt5.setIdSupplier(5);
        receipt5.setIdVAt(0);
        receipt5.setInvoce("173960");
        receipt5.setMaturity(new java.util.Date());
        receipt5.setNote("note");
        receipt5.setPaid(true);
        receipt5.setPaymentMethod(Receipt.PaymentMethod.CARD);
        receipt5.setPrice(new BigDecimal("18430.00"));
        receipt5.setPriceVatless(new BigDecimal("15230.64"));
        receipt5.setStorno(false);
        receipt5.setTransfare(new BigDecimal("550.00"));
        // Receipts 5 and 6 carry the same vs value "40524889", so vs is not unique in this data.
        receipt5.setVs("40524889");
        receipt5.setAppType(AppType.SHOP);
        receipt5.setDeleted(false);

        try {
            get().getReceiptDao().create(receipt5);
        } catch (SQLException e) {

        }

        Receipt receipt6 = new Receipt();
        receipt6.setAccount("33-33333333/0100");
        receipt6.setCreated(new java.util.Date());
        receipt6.setIdSupplier(3);
        receipt6.setIdVAt(0);
        receipt6.setInvoce("311487");
        receipt6.setMaturity(new java.util.Date());
        receipt6.setNote("note");
        receipt6.setPaid(true);
        receipt6.setPaymentMethod(Receipt.PaymentMethod.CASH);
        receipt6.setPrice(new BigDecimal("11266.00"));
        receipt6.setPriceVatless(new BigDecimal("9310.18"));
        receipt6.setStorno(false);
        receipt6.setTransfare(new BigDecimal("0.00"));
        receipt6.setVs("40524889");
        receipt6.setAppType(AppType.SHOP);
        receipt6.setDeleted(false);

        try {
            get().getReceiptDao().create(receipt6);
        } catch (SQLException e) {

        }


        /************************ POLOZKY PRIJMU 1 ***************************/
        ReceiptItem ri1 = new ReceiptItem();
        // Receipt items ri1 to ri14 belong to receipt 1, ri15 to ri19 to receipt 2, ri20 to ri24
        // to receipt 3, ri25 to ri27 to receipt 4, ri28 to ri34 to receipt 5 and ri35 to ri39 to
        // receipt 6. Only idReceipt carries this grouping.
        ri1.setAmount(new BigDecimal(12));
        ri1.setExpiration(new Date());
        ri1.setIdExternal("");
        ri1.setIdItem(1);
        ri1.setIdReceipt(1);
        ri1.setIdVat(1);
        // Receipt item prices are set independently of the storage items' prices. Item 1 is
        // received here at 702.44 a piece, while its storage item has an average price of 450.
        ri1.setPricePerPiece(new BigDecimal("702.44"));
        ri1.setUnit("ks");
        // vatCurrent 21.00 is stored as its own value next to idVat 1 and is not looked up from
        // it. Changing the rate means editing both on every receipt item.
        ri1.setVatCurrent(new BigDecimal("21.00"));
        ri1.setAppType(AppType.SHOP);
        ri1.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri1);
        } catch (SQLException e) {

        }


        ReceiptItem ri2 = new ReceiptItem();
        ri2.setAmount(new BigDecimal(15));
        ri2.setExpiration(new Date());
        ri2.setIdExternal("");
        ri2.setIdItem(2);
        ri2.setIdReceipt(1);
        ri2.setIdVat(1);
        ri2.setPricePerPiece(new BigDecimal("478.49"));
        ri2.setUnit("ks");
        ri2.setVatCurrent(new BigDecimal("21.00"));
        ri2.setAppType(AppType.SHOP);
        ri2.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri2);
        } catch (SQLException e) {

        }

        ReceiptItem ri3 = new ReceiptItem();
        ri3.setAmount(new BigDecimal(6));
        ri3.setExpiration(new Date());
        ri3.setIdExternal("");
        ri3.setIdItem(3);
        ri3.setIdReceipt(1);
        ri3.setIdVat(1);
        ri3.setPricePerPiece(new BigDecimal("549.56"));
        ri3.setUnit("ks");
        ri3.setVatCurrent(new BigDecimal("21.00"));
        ri3.setAppType(AppType.SHOP);
        ri3.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri3);
        } catch (SQLException e) {

        }

        ReceiptItem ri4 = new ReceiptItem();
        ri4.setAmount(new BigDecimal(7));
        ri4.setExpiration(new Date());
        ri4.setIdExternal("");
        ri4.setIdItem(4);
        ri4.setIdReceipt(1);
        ri4.setIdVat(1);
        ri4.setPricePerPiece(new BigDecimal("642.94"));
        ri4.setUnit("ks");
        ri4.setVatCurrent(new BigDecimal("21.00"));
        ri4.setAppType(AppType.SHOP);
        ri4.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri4);
        } catch (SQLException e) {

        }

        ReceiptItem ri5 = new ReceiptItem();
        ri5.setAmount(new BigDecimal(6));
        ri5.setExpiration(new Date());
        ri5.setIdExternal("");
        ri5.setIdItem(5);
        ri5.setIdReceipt(1);
        ri5.setIdVat(1);
        ri5.setPricePerPiece(new BigDecimal("599.14"));
        ri5.setUnit("ks");
        ri5.setVatCurrent(new BigDecimal("21.00"));
        ri5.setAppType(AppType.SHOP);
        ri5.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri5);
        } catch (SQLException e) {

        }

        ReceiptItem ri6 = new ReceiptItem();
        ri6.setAmount(new BigDecimal(10));
        ri6.setExpiration(new Date());
        ri6.setIdExternal("");
        ri6.setIdItem(16);
        ri6.setIdReceipt(1);
        ri6.setIdVat(1);
        ri6.setPricePerPiece(new BigDecimal("228.91"));
        ri6.setUnit("ks");
        ri6.setVatCurrent(new BigDecimal("21.00"));
        ri6.setAppType(AppType.SHOP);
        ri6.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri6);
        } catch (SQLException e) {

        }

        ReceiptItem ri7 = new ReceiptItem();
        ri7.setAmount(new BigDecimal(10));
        ri7.setExpiration(new Date());
        ri7.setIdExternal("");
        ri7.setIdItem(17);
        ri7.setIdReceipt(1);
        ri7.setIdVat(1);
        ri7.setPricePerPiece(new BigDecimal("228.91"));
        ri7.setUnit("ks");
        ri7.setVatCurrent(new BigDecimal("21.00"));
        ri7.setAppType(AppType.SHOP);
        ri7.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri7);
        } catch (SQLException e) {

        }

        ReceiptItem ri8 = new ReceiptItem();
        ri8.setAmount(new BigDecimal(8));
        ri8.setExpiration(new Date());
        ri8.setIdExternal("");
        ri8.setIdItem(28);
        ri8.setIdReceipt(1);
        ri8.setIdVat(1);
        ri8.setPricePerPiece(new BigDecimal("238.83"));
        ri8.setUnit("ks");
        ri8.setVatCurrent(new BigDecimal("21.00"));
        ri8.setAppType(AppType.SHOP);
        ri8.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri8);
        } catch (SQLException e) {

        }

        ReceiptItem ri9 = new ReceiptItem();
        ri9.setAmount(new BigDecimal(5));
        ri9.setExpiration(new Date());
        ri9.setIdExternal("");
        ri9.setIdItem(29);
        ri9.setIdReceipt(1);
        ri9.setIdVat(1);
        ri9.setPricePerPiece(new BigDecimal("238.83"));
        ri9.setUnit("ks");
        ri9.setVatCurrent(new BigDecimal("21.00"));
        ri9.setAppType(AppType.SHOP);
        ri9.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri9);
        } catch (SQLException e) {

        }

        ReceiptItem ri10 = new ReceiptItem();
        ri10.setAmount(new BigDecimal(14));
        ri10.setExpiration(new Date());
        ri10.setIdExternal("");
        ri10.setIdItem(38);
        ri10.setIdReceipt(1);
        ri10.setIdVat(1);
        ri10.setPricePerPiece(new BigDecimal("238.83"));
        ri10.setUnit("ks");
        ri10.setVatCurrent(new BigDecimal("21.00"));
        ri10.setAppType(AppType.SHOP);
        ri10.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri10);
        } catch (SQLException e) {

        }

        ReceiptItem ri11 = new ReceiptItem();
        ri11.setAmount(new BigDecimal(5));
        ri11.setExpiration(new Date());
        ri11.setIdExternal("");
        ri11.setIdItem(39);
        ri11.setIdReceipt(1);
        ri11.setIdVat(1);
        ri11.setPricePerPiece(new BigDecimal("442.12"));
        ri11.setUnit("ks");
        ri11.setVatCurrent(new BigDecimal("21.00"));
        ri11.setAppType(AppType.SHOP);
        ri11.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri11);
        } catch (SQLException e) {

        }

        ReceiptItem ri12 = new ReceiptItem();
        ri12.setAmount(new BigDecimal(3));
        ri12.setExpiration(new Date());
        ri12.setIdExternal("");
        ri12.setIdItem(45);
        ri12.setIdReceipt(1);
        ri12.setIdVat(1);
        ri12.setPricePerPiece(new BigDecimal("818.14"));
        ri12.setUnit("ks");
        ri12.setVatCurrent(new BigDecimal("21.00"));
        ri12.setAppType(AppType.SHOP);
        ri12.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri12);
        } catch (SQLException e) {

        }

        ReceiptItem ri13 = new ReceiptItem();
        ri13.setAmount(new BigDecimal(2));
        ri13.setExpiration(new Date());
        ri13.setIdExternal("");
        ri13.setIdItem(46);
        ri13.setIdReceipt(1);
        ri13.setIdVat(1);
        ri13.setPricePerPiece(new BigDecimal("742.93"));
        ri13.setUnit("ks");
        ri13.setVatCurrent(new BigDecimal("21.00"));
        ri13.setAppType(AppType.SHOP);
        ri13.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri13);
        } catch (SQLException e) {

        }

        ReceiptItem ri14 = new ReceiptItem();
        ri14.setAmount(new BigDecimal(15));
        ri14.setExpiration(new Date());
        ri14.setIdExternal("");
        ri14.setIdItem(52);
        ri14.setIdReceipt(1);
        ri14.setIdVat(1);
        ri14.setPricePerPiece(new BigDecimal("238.00"));
        ri14.setUnit("ks");
        ri14.setVatCurrent(new BigDecimal("21.00"));
        ri14.setAppType(AppType.SHOP);
        ri14.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri14);
        } catch (SQLException e) {

        }

        /*------------------------- POLOZKY PRIJMU 2 --------------*/
        ReceiptItem ri15 = new ReceiptItem();
        ri15.setAmount(new BigDecimal(5));
        ri15.setExpiration(new Date());
        ri15.setIdExternal("");
        ri15.setIdItem(6);
        ri15.setIdReceipt(2);
        ri15.setIdVat(1);
        ri15.setPricePerPiece(new BigDecimal("975.15"));
        ri15.setUnit("ks");
        ri15.setVatCurrent(new BigDecimal("21.00"));
        ri15.setAppType(AppType.SHOP);
        ri15.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri15);
        } catch (SQLException e) {

        }

        ReceiptItem ri16 = new ReceiptItem();
        ri16.setAmount(new BigDecimal(4));
        ri16.setExpiration(new Date());
        ri16.setIdExternal("");
        ri16.setIdItem(7);
        ri16.setIdReceipt(2);
        ri16.setIdVat(1);
        ri16.setPricePerPiece(new BigDecimal("512.37"));
        ri16.setUnit("ks");
        ri16.setVatCurrent(new BigDecimal("21.00"));
        ri16.setAppType(AppType.SHOP);
        ri16.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri16);
        } catch (SQLException e) {

        }

        ReceiptItem ri17 = new ReceiptItem();
        ri17.setAmount(new BigDecimal(2));
        ri17.setExpiration(new Date());
        ri17.setIdExternal("");
        ri17.setIdItem(8);
        ri17.setIdReceipt(2);
        ri17.setIdVat(1);
        ri17.setPricePerPiece(new BigDecimal("1057.79"));
        ri17.setUnit("ks");
        ri17.setVatCurrent(new BigDecimal("21.00"));
        ri17.setAppType(AppType.SHOP);
        ri17.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri17);
        } catch (SQLException e) {

        }

        ReceiptItem ri18 = new ReceiptItem();
        ri18.setAmount(new BigDecimal(2));
        ri18.setExpiration(new Date());
        ri18.setIdExternal("");
        ri18.setIdItem(9);
        ri18.setIdReceipt(2);
        ri18.setIdVat(1);
        ri18.setPricePerPiece(new BigDecimal("1072.67"));
        ri18.setUnit("ks");
        ri18.setVatCurrent(new BigDecimal("21.00"));
        ri18.setAppType(AppType.SHOP);
        ri18.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri18);
        } catch (SQLException e) {

        }

        ReceiptItem ri19 = new ReceiptItem();
        ri19.setAmount(new BigDecimal(5));
        ri19.setExpiration(new Date());
        ri19.setIdExternal("");
        ri19.setIdItem(10);
        ri19.setIdReceipt(2);
        ri19.setIdVat(1);
        ri19.setPricePerPiece(new BigDecimal("1198.28"));
        ri19.setUnit("ks");
        ri19.setVatCurrent(new BigDecimal("21.00"));
        ri19.setAppType(AppType.SHOP);
        ri19.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri19);
        } catch (SQLException e) {

        }

        /*-------------------------POLOZKY PRIJMU 3 --------------*/
        ReceiptItem ri20 = new ReceiptItem();
        ri20.setAmount(new BigDecimal(3));
        ri20.setExpiration(new Date());
        ri20.setIdExternal("");
        ri20.setIdItem(11);
        ri20.setIdReceipt(3);
        ri20.setIdVat(1);
        ri20.setPricePerPiece(new BigDecimal("997.59"));
        ri20.setUnit("ks");
        ri20.setVatCurrent(new BigDecimal("21.00"));
        ri20.setAppType(AppType.SHOP);
        ri20.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri20);
        } catch (SQLException e) {

        }

        ReceiptItem ri21 = new ReceiptItem();
        ri21.setAmount(new BigDecimal(4));
        ri21.setExpiration(new Date());
        ri21.setIdExternal("");
        ri21.setIdItem(12);
        ri21.setIdReceipt(3);
        ri21.setIdVat(1);
        ri21.setPricePerPiece(new BigDecimal("675.29"));
        ri21.setUnit("ks");
        ri21.setVatCurrent(new BigDecimal("21.00"));
        ri21.setAppType(AppType.SHOP);
        ri21.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri21);
        } catch (SQLException e) {

        }

        ReceiptItem ri22 = new ReceiptItem();
        ri22.setAmount(new BigDecimal(5));
        ri22.setExpiration(new Date());
        ri22.setIdExternal("");
        ri22.setIdItem(13);
        ri22.setIdReceipt(3);
        ri22.setIdVat(1);
        ri22.setPricePerPiece(new BigDecimal("567.86"));
        ri22.setUnit("ks");
        ri22.setVatCurrent(new BigDecimal("21.00"));
        ri22.setAppType(AppType.SHOP);
        ri22.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri22);
        } catch (SQLException e) {

        }

        ReceiptItem ri23 = new ReceiptItem();
        ri23.setAmount(new BigDecimal(4));
        ri23.setExpiration(new Date());
        ri23.setIdExternal("");
        ri23.setIdItem(14);
        ri23.setIdReceipt(3);
        ri23.setIdVat(1);
        ri23.setPricePerPiece(new BigDecimal("839.75"));
        ri23.setUnit("ks");
        ri23.setVatCurrent(new BigDecimal("21.00"));
        ri23.setAppType(AppType.SHOP);
        ri23.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri23);
        } catch (SQLException e) {

        }

        ReceiptItem ri24 = new ReceiptItem();
        ri24.setAmount(new BigDecimal(4));
        ri24.setExpiration(new Date());
        ri24.setIdExternal("");
        ri24.setIdItem(15);
        ri24.setIdReceipt(3);
        ri24.setIdVat(1);
        ri24.setPricePerPiece(new BigDecimal("832.31"));
        ri24.setUnit("ks");
        ri24.setVatCurrent(new BigDecimal("21.00"));
        ri24.setAppType(AppType.SHOP);
        ri24.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri24);
        } catch (SQLException e) {

        }

        /*------------------------POLOZKY PRIJMU 4 --------------*/
        ReceiptItem ri25 = new ReceiptItem();
        ri25.setAmount(new BigDecimal(4));
        ri25.setExpiration(new Date());
        ri25.setIdExternal("");
        ri25.setIdItem(49);
        ri25.setIdReceipt(4);
        ri25.setIdVat(1);
        ri25.setPricePerPiece(new BigDecimal("586.74"));
        ri25.setUnit("ks");
        ri25.setVatCurrent(new BigDecimal("21.00"));
        ri25.setAppType(AppType.SHOP);
        ri25.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri25);
        } catch (SQLException e) {

        }

        ReceiptItem ri26 = new ReceiptItem();
        ri26.setAmount(new BigDecimal(3));
        ri26.setExpiration(new Date());
        ri26.setIdExternal("");
        ri26.setIdItem(50);
        ri26.setIdReceipt(4);
        ri26.setIdVat(1);
        ri26.setPricePerPiece(new BigDecimal("586.74"));
        ri26.setUnit("ks");
        ri26.setVatCurrent(new BigDecimal("21.00"));
        ri26.setAppType(AppType.SHOP);
        ri26.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri26);
        } catch (SQLException e) {

        }

        ReceiptItem ri27 = new ReceiptItem();
        ri27.setAmount(new BigDecimal(3));
        ri27.setExpiration(new Date());
        ri27.setIdExternal("");
        ri27.setIdItem(51);
        ri27.setIdReceipt(4);
        ri27.setIdVat(1);
        ri27.setPricePerPiece(new BigDecimal("586.74"));
        ri27.setUnit("ks");
        ri27.setVatCurrent(new BigDecimal("21.00"));
        ri27.setAppType(AppType.SHOP);
        ri27.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri27);
        } catch (SQLException e) {

        }


        /*------------------------- POLOZKY PRIJMU 5----------------*/
        ReceiptItem ri28 = new ReceiptItem();
        ri28.setAmount(new BigDecimal(14));
        ri28.setExpiration(new Date());
        ri28.setIdExternal("");
        ri28.setIdItem(41);
        ri28.setIdReceipt(5);
        ri28.setIdVat(1);
        ri28.setPricePerPiece(new BigDecimal("395.18"));
        ri28.setUnit("ks");
        ri28.setVatCurrent(new BigDecimal("21.00"));
        ri28.setAppType(AppType.SHOP);
        ri28.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri28);
        } catch (SQLException e) {

        }

        ReceiptItem ri29 = new ReceiptItem();
        ri29.setAmount(new BigDecimal(4));
        ri29.setExpiration(new Date());
        ri29.setIdExternal("");
        ri29.setIdItem(42);
        ri29.setIdReceipt(5);
        ri29.setIdVat(1);
        ri29.setPricePerPiece(new BigDecimal("337.33"));
        ri29.setUnit("ks");
        ri29.setVatCurrent(new BigDecimal("21.00"));
        ri29.setAppType(AppType.SHOP);
        ri29.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri29);
        } catch (SQLException e) {

        }

        ReceiptItem ri30 = new ReceiptItem();
        ri30.setAmount(new BigDecimal(2));
        ri30.setExpiration(new Date());
        ri30.setIdExternal("");
        ri30.setIdItem(43);
        ri30.setIdReceipt(5);
        ri30.setIdVat(1);
        ri30.setPricePerPiece(new BigDecimal("791.85"));
        ri30.setUnit("ks");
        ri30.setVatCurrent(new BigDecimal("21.00"));
        ri30.setAppType(AppType.SHOP);
        ri30.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri30);
        } catch (SQLException e) {

        }

        ReceiptItem ri31 = new ReceiptItem();
        ri31.setAmount(new BigDecimal(9));
        ri31.setExpiration(new Date());
        ri31.setIdExternal("");
        ri31.setIdItem(24);
        ri31.setIdReceipt(5);
        ri31.setIdVat(1);
        ri31.setPricePerPiece(new BigDecimal("238.17"));
        ri31.setUnit("ks");
        ri31.setVatCurrent(new BigDecimal("21.00"));
        ri31.setAppType(AppType.SHOP);
        ri31.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri31);
        } catch (SQLException e) {

        }

        ReceiptItem ri32 = new ReceiptItem();
        ri32.setAmount(new BigDecimal(9));
        ri32.setExpiration(new Date());
        ri32.setIdExternal("");
        ri32.setIdItem(25);
        ri32.setIdReceipt(5);
        ri32.setIdVat(1);
        ri32.setPricePerPiece(new BigDecimal("238.17"));
        ri32.setUnit("ks");
        ri32.setVatCurrent(new BigDecimal("21.00"));
        ri32.setAppType(AppType.SHOP);
        ri32.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri32);
        } catch (SQLException e) {

        }

        ReceiptItem ri33 = new ReceiptItem();
        ri33.setAmount(new BigDecimal(6));
        ri33.setExpiration(new Date());
        ri33.setIdExternal("");
        ri33.setIdItem(26);
        ri33.setIdReceipt(5);
        ri33.setIdVat(1);
        ri33.setPricePerPiece(new BigDecimal("238.17"));
        ri33.setUnit("ks");
        ri33.setVatCurrent(new BigDecimal("21.00"));
        ri33.setAppType(AppType.SHOP);
        ri33.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri33);
        } catch (SQLException e) {

        }

        ReceiptItem ri34 = new ReceiptItem();
        ri34.setAmount(new BigDecimal(6));
        ri34.setExpiration(new Date());
        ri34.setIdExternal("");
        ri34.setIdItem(27);
        ri34.setIdReceipt(5);
        ri34.setIdVat(1);
        ri34.setPricePerPiece(new BigDecimal("238.17"));
        ri34.setUnit("ks");
        ri34.setVatCurrent(new BigDecimal("21.00"));
        ri34.setAppType(AppType.SHOP);
        ri34.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri34);
        } catch (SQLException e) {

        }


        /*-------------------POLOZKY PRIJMU 6------------------------*/
        ReceiptItem ri35 = new ReceiptItem();
        ri35.setAmount(new BigDecimal(4));
        ri35.setExpiration(new Date());
        ri35.setIdExternal("");
        ri35.setIdItem(20);
        ri35.setIdReceipt(6);
        ri35.setIdVat(1);
        ri35.setPricePerPiece(new BigDecimal("247.09"));
        ri35.setUnit("ks");
        ri35.setVatCurrent(new BigDecimal("21.00"));
        ri35.setAppType(AppType.SHOP);
        ri35.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri35);
        } catch (SQLException e) {

        }

        ReceiptItem ri36 = new ReceiptItem();
        ri36.setAmount(new BigDecimal(6));
        ri36.setExpiration(new Date());
        ri36.setIdExternal("");
        ri36.setIdItem(21);
        ri36.setIdReceipt(6);
        ri36.setIdVat(1);
        ri36.setPricePerPiece(new BigDecimal("280.15"));
        ri36.setUnit("ks");
        ri36.setVatCurrent(new BigDecimal("21.00"));
        ri36.setAppType(AppType.SHOP);
        ri36.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri36);
        } catch (SQLException e) {

        }

        ReceiptItem ri37 = new ReceiptItem();
        ri37.setAmount(new BigDecimal(12));
        ri37.setExpiration(new Date());
        ri37.setIdExternal("");
        ri37.setIdItem(30);
        ri37.setIdReceipt(6);
        ri37.setIdVat(1);
        ri37.setPricePerPiece(new BigDecimal("247.09"));
        ri37.setUnit("ks");
        ri37.setVatCurrent(new BigDecimal("21.00"));
        ri37.setAppType(AppType.SHOP);
        ri37.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri37);
        } catch (SQLException e) {

        }

        ReceiptItem ri38 = new ReceiptItem();
        ri38.setAmount(new BigDecimal(16));
        ri38.setExpiration(new Date());
        ri38.setIdExternal("");
        ri38.setIdItem(32);
        ri38.setIdReceipt(6);
        ri38.setIdVat(1);
        ri38.setPricePerPiece(new BigDecimal("114.87"));
        ri38.setUnit("ks");
        ri38.setVatCurrent(new BigDecimal("21.00"));
        ri38.setAppType(AppType.SHOP);
        ri38.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri38);
        } catch (SQLException e) {

        }

        ReceiptItem ri39 = new ReceiptItem();
        ri39.setAmount(new BigDecimal(16));
        ri39.setExpiration(new Date());
        ri39.setIdExternal("");
        ri39.setIdItem(33);
        ri39.setIdReceipt(6);
        ri39.setIdVat(1);
        ri39.setPricePerPiece(new BigDecimal("114.87"));
        ri39.setUnit("ks");
        ri39.setVatCurrent(new BigDecimal("21.00"));
        ri39.setAppType(AppType.SHOP);
        ri39.setDeleted(true);

        try {
            get().getReceiptItemDao().create(ri39);
        } catch (SQLException e) {

        }


        /*******************  ZTRATY PARFEMY **********************/
        Depreciation dep1 = new Depreciation();
        // Depreciations get ids 1 and 2 in creation order, and depItem1, depItem2 and the history
        // rows refer to them by those numbers. Each depreciation item writes off 1 piece: item 1
        // under depreciation 1 and item 17 under depreciation 2.
        dep1.setCreate(new Date());
        // The depreciations, the inventory and every history row use user id 2, and no user is
        // created in this method.
        dep1.setIdUser(2);
        dep1.setNote("Zničený obal - použit jako tester");
        dep1.setAppType(AppType.SHOP);
        dep1.setDeleted(false);

        try {
            get().getDepreciation().create(dep1);
        } catch (SQLException e) {
            App.logE(e);
        }

        Depreciation dep2 = new Depreciation();
        dep2.setCreate(new Date());
        dep2.setIdUser(2);
        dep2.setNote("Prasklé víčko");
        dep2.setAppType(AppType.SHOP);
        dep2.setDeleted(false);

        try {
            get().getDepreciation().create(dep2);
        } catch (SQLException e) {
            App.logE(e);
        }

        DepreciationItem depItem1 = new DepreciationItem();
        depItem1.setAmount(new BigDecimal(1));
        depItem1.setIdDepreciation(1);
        depItem1.setIdItem(1);
        // idPli -1 follows the pattern the history rows use for a reference that is not set.
        depItem1.setIdPli(-1);
        depItem1.setUnit("ks");
        depItem1.setAppType(AppType.SHOP);
        depItem1.setDeleted(false);

        try {
            get().getDepreciationItemDao().create(depItem1);
        } catch (SQLException e) {
            App.logE(e);
        }

        DepreciationItem depItem2 = new DepreciationItem();
        depItem2.setAmount(new BigDecimal(1));
        depItem2.setIdDepreciation(2);
        depItem2.setIdItem(17);
        depItem2.setIdPli(-1);
        depItem2.setUnit("ks");
        depItem2.setAppType(AppType.SHOP);
        depItem2.setDeleted(false);

        try {
            get().getDepreciationItemDao().create(depItem2);
        } catch (SQLException e) {
            App.logE(e);
        }

        /********************* INVENTURA *********************/


        Inventura inv1 = new Inventura();
        inv1.setCreated(new Date());
        // closed is set to the same moment as created, so the sample inventory is already closed
        // when it is seeded.
        inv1.setClosed(new Date());
        // idGroups is a comma-separated list of group ids. "1,2,3,4,5,6,7,8,9,10,11" covers 11 of
        // the 13 groups created above and leaves out groups 12 and 13.
        inv1.setIdGroups("1,2,3,4,5,6,7,8,9,10,11");
        inv1.setIdUser(2);
        inv1.setNote(App.getStr(R.string.test_inventory));
        inv1.setAppType(AppType.SHOP);
        inv1.setDeleted(false);

        try {
            get().getInventurasDao().create(inv1);
        } catch (SQLException e) {
            App.logE(e);
        }

        InventuraItem invItem1 = new InventuraItem();
        // amountOld and amountReal differ only in invItem16 (10 to 9), invItem22 (0 to 1),
        // invItem29 (0 to 1), invItem33 (5 to 4) and invItem37 (2 to 0). Every other inventory row
        // repeats the same value in both fields.
        invItem1.setAmountOld(new BigDecimal("11"));
        invItem1.setAmountReal(new BigDecimal("11"));
        invItem1.setIdInventura(1);
        invItem1.setIdItem(1);
        // Every inventory row uses idMix 0.
        invItem1.setIdMix(0);
        // Each inventory row stores its name as text. The name is not read from the storage item
        // its idItem points at, so it does not follow later renames of that item.
        invItem1.setName("Hugo Boss No.6 EdT 100ml M");
        invItem1.setAppType(AppType.SHOP);
        invItem1.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem1);
        } catch (SQLException e) {

        }

        InventuraItem invItem2 = new InventuraItem();
        invItem2.setAmountOld(new BigDecimal("15"));
        invItem2.setAmountReal(new BigDecimal("15"));
        invItem2.setIdInventura(1);
        invItem2.setIdItem(2);
        invItem2.setIdMix(0);
        invItem2.setName("Hugo Boss No.6 EdT 50ml M");
        invItem2.setAppType(AppType.SHOP);
        invItem2.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem2);
        } catch (SQLException e) {

        }

        InventuraItem invItem3 = new InventuraItem();
        invItem3.setAmountOld(new BigDecimal("6"));
        invItem3.setAmountReal(new BigDecimal("6"));
        invItem3.setIdInventura(1);
        invItem3.setIdItem(3);
        invItem3.setIdMix(0);
        invItem3.setName("Hugo Boss Element 90ml M");
        invItem3.setAppType(AppType.SHOP);
        invItem3.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem3);
        } catch (SQLException e) {

        }

        InventuraItem invItem4 = new InventuraItem();
        invItem4.setAmountOld(new BigDecimal("7"));
        invItem4.setAmountReal(new BigDecimal("7"));
        invItem4.setIdInventura(1);
        invItem4.setIdItem(4);
        invItem4.setIdMix(0);
        invItem4.setName("Hugo Boss Woman EdP 90ml W");
        invItem4.setAppType(AppType.SHOP);
        invItem4.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem4);
        } catch (SQLException e) {

        }

        InventuraItem invItem5 = new InventuraItem();
        invItem5.setAmountOld(new BigDecimal("6"));
        invItem5.setAmountReal(new BigDecimal("6"));
        invItem5.setIdInventura(1);
        invItem5.setIdItem(5);
        invItem5.setIdMix(0);
        invItem5.setName("Hugo Boss Femme EdP 50ml W");
        invItem5.setAppType(AppType.SHOP);
        invItem5.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem5);
        } catch (SQLException e) {

        }

        InventuraItem invItem6 = new InventuraItem();
        invItem6.setAmountOld(new BigDecimal("5"));
        invItem6.setAmountReal(new BigDecimal("5"));
        invItem6.setIdInventura(1);
        invItem6.setIdItem(6);
        invItem6.setIdMix(0);
        invItem6.setName("Giorgio Armani Acqua di Gio EdT 100 M");
        invItem6.setAppType(AppType.SHOP);
        invItem6.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem6);
        } catch (SQLException e) {

        }

        InventuraItem invItem7 = new InventuraItem();
        invItem7.setAmountOld(new BigDecimal("4"));
        invItem7.setAmountReal(new BigDecimal("4"));
        invItem7.setIdInventura(1);
        invItem7.setIdItem(7);
        invItem7.setIdMix(0);
        invItem7.setName("Giogio Armani Diamonds EdT 30ml M");
        invItem7.setAppType(AppType.SHOP);
        invItem7.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem7);
        } catch (SQLException e) {

        }

        InventuraItem invItem8 = new InventuraItem();
        invItem8.setAmountOld(new BigDecimal("2"));
        invItem8.setAmountReal(new BigDecimal("2"));
        invItem8.setIdInventura(1);
        invItem8.setIdItem(8);
        invItem8.setIdMix(0);
        invItem8.setName("Giorgio Armani Emporio EdP 100ml W");
        invItem8.setAppType(AppType.SHOP);
        invItem8.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem8);
        } catch (SQLException e) {

        }

        InventuraItem invItem9 = new InventuraItem();
        invItem9.setAmountOld(new BigDecimal("2"));
        invItem9.setAmountReal(new BigDecimal("2"));
        invItem9.setIdInventura(1);
        invItem9.setIdItem(9);
        invItem9.setIdMix(0);
        invItem9.setName("Giorgio Armani Mania EdP 50ml W");
        invItem9.setAppType(AppType.SHOP);
        invItem9.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem9);
        } catch (SQLException e) {

        }

        InventuraItem invItem10 = new InventuraItem();
        invItem10.setAmountOld(new BigDecimal("5"));
        invItem10.setAmountReal(new BigDecimal("5"));
        invItem10.setIdInventura(1);
        invItem10.setIdItem(10);
        invItem10.setIdMix(0);
        invItem10.setName("Paco Rabanne Invictus EdT 150ml M");
        invItem10.setAppType(AppType.SHOP);
        invItem10.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem10);
        } catch (SQLException e) {

        }

        InventuraItem invItem11 = new InventuraItem();
        invItem11.setAmountOld(new BigDecimal("3"));
        invItem11.setAmountReal(new BigDecimal("3"));
        invItem11.setIdInventura(1);
        invItem11.setIdItem(11);
        invItem11.setIdMix(0);
        invItem11.setName("Paco Rabanne 1 Million EdT 100ml M");
        invItem11.setAppType(AppType.SHOP);
        invItem11.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem11);
        } catch (SQLException e) {

        }

        InventuraItem invItem12 = new InventuraItem();
        invItem12.setAmountOld(new BigDecimal("4"));
        invItem12.setAmountReal(new BigDecimal("4"));
        invItem12.setIdInventura(1);
        invItem12.setIdItem(12);
        invItem12.setIdMix(0);
        invItem12.setName("Paco Rabanne Ultraviolet EdP 80ml W");
        invItem12.setAppType(AppType.SHOP);
        invItem12.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem12);
        } catch (SQLException e) {

        }

        InventuraItem invItem13 = new InventuraItem();
        invItem13.setAmountOld(new BigDecimal("5"));
        invItem13.setAmountReal(new BigDecimal("5"));
        invItem13.setIdInventura(1);
        invItem13.setIdItem(13);
        invItem13.setIdMix(0);
        invItem13.setName("Versage Vanitas parfem 100ml W");
        invItem13.setAppType(AppType.SHOP);
        invItem13.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem13);
        } catch (SQLException e) {

        }

        InventuraItem invItem14 = new InventuraItem();
        invItem14.setAmountOld(new BigDecimal("4"));
        invItem14.setAmountReal(new BigDecimal("4"));
        invItem14.setIdInventura(1);
        invItem14.setIdItem(14);
        invItem14.setIdMix(0);
        invItem14.setName("Versage Crystal Noir EdP 90ml W");
        invItem14.setAppType(AppType.SHOP);
        invItem14.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem14);
        } catch (SQLException e) {

        }

        InventuraItem invItem15 = new InventuraItem();
        invItem15.setAmountOld(new BigDecimal("4"));
        invItem15.setAmountReal(new BigDecimal("4"));
        invItem15.setIdInventura(1);
        invItem15.setIdItem(15);
        invItem15.setIdMix(0);
        invItem15.setName("Versage Bright Crystal EdT 90ml");
        invItem15.setAppType(AppType.SHOP);
        invItem15.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem15);
        } catch (SQLException e) {

        }

        InventuraItem invItem16 = new InventuraItem();
        invItem16.setAmountOld(new BigDecimal("10"));
        invItem16.setAmountReal(new BigDecimal("9"));
        invItem16.setIdInventura(1);
        invItem16.setIdItem(16);
        invItem16.setIdMix(0);
        invItem16.setName("Mary Kay krémová rtěnka");
        invItem16.setAppType(AppType.SHOP);
        invItem16.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem16);
        } catch (SQLException e) {

        }

        InventuraItem invItem17 = new InventuraItem();
        invItem17.setAmountOld(new BigDecimal("9"));
        invItem17.setAmountReal(new BigDecimal("9"));
        invItem17.setIdInventura(1);
        invItem17.setIdItem(17);
        invItem17.setIdMix(0);
        invItem17.setName("Mary Kay Sametová rtěnka");
        invItem17.setAppType(AppType.SHOP);
        invItem17.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem17);
        } catch (SQLException e) {

        }

        InventuraItem invItem18 = new InventuraItem();
        invItem18.setAmountOld(new BigDecimal("0"));
        invItem18.setAmountReal(new BigDecimal("0"));
        invItem18.setIdInventura(1);
        invItem18.setIdItem(18);
        invItem18.setIdMix(0);
        invItem18.setName("Mary Kay True Dimensions rtěnka");
        invItem18.setAppType(AppType.SHOP);
        invItem18.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem18);
        } catch (SQLException e) {

        }

        InventuraItem invItem19 = new InventuraItem();
        invItem19.setAmountOld(new BigDecimal("0"));
        invItem19.setAmountReal(new BigDecimal("0"));
        invItem19.setIdInventura(1);
        invItem19.setIdItem(19);
        invItem19.setIdMix(0);
        invItem19.setName("Mary Kay Gelová polomatná rtěnka");
        invItem19.setAppType(AppType.SHOP);
        invItem19.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem19);
        } catch (SQLException e) {

        }

        InventuraItem invItem20 = new InventuraItem();
        invItem20.setAmountOld(new BigDecimal("4"));
        invItem20.setAmountReal(new BigDecimal("4"));
        invItem20.setIdInventura(1);
        invItem20.setIdItem(20);
        invItem20.setIdMix(0);
        invItem20.setName("Mary Kay Hearts Together rtěnka");
        invItem20.setAppType(AppType.SHOP);
        invItem20.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem20);
        } catch (SQLException e) {

        }

        InventuraItem invItem21 = new InventuraItem();
        invItem21.setAmountOld(new BigDecimal("6"));
        invItem21.setAmountReal(new BigDecimal("6"));
        invItem21.setIdInventura(1);
        invItem21.setIdItem(21);
        invItem21.setIdMix(0);
        invItem21.setName("True Dimensions Transparentní rtěnka");
        invItem21.setAppType(AppType.SHOP);
        invItem21.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem21);
        } catch (SQLException e) {

        }

        InventuraItem invItem22 = new InventuraItem();
        invItem22.setAmountOld(new BigDecimal("0"));
        invItem22.setAmountReal(new BigDecimal("1"));
        invItem22.setIdInventura(1);
        invItem22.setIdItem(22);
        invItem22.setIdMix(0);
        invItem22.setName("Saténové rty White Tea&Citrus");
        invItem22.setAppType(AppType.SHOP);
        invItem22.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem22);
        } catch (SQLException e) {

        }

        InventuraItem invItem23 = new InventuraItem();
        invItem23.setAmountOld(new BigDecimal("14"));
        invItem23.setAmountReal(new BigDecimal("14"));
        invItem23.setIdInventura(1);
        invItem23.setIdItem(38);
        invItem23.setIdMix(0);
        invItem23.setName("Maska na rty");
        invItem23.setAppType(AppType.SHOP);
        invItem23.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem23);
        } catch (SQLException e) {

        }

        InventuraItem invItem24 = new InventuraItem();
        invItem24.setAmountOld(new BigDecimal("0"));
        invItem24.setAmountReal(new BigDecimal("0"));
        invItem24.setIdInventura(1);
        invItem24.setIdItem(23);
        invItem24.setIdMix(0);
        invItem24.setName("Cukrový peeling na rty s bambuslým máslem");
        invItem24.setAppType(AppType.SHOP);
        invItem24.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem24);
        } catch (SQLException e) {

        }

        InventuraItem invItem25 = new InventuraItem();
        invItem25.setAmountOld(new BigDecimal("12"));
        invItem25.setAmountReal(new BigDecimal("12"));
        invItem25.setIdInventura(1);
        invItem25.setIdItem(30);
        invItem25.setIdMix(0);
        invItem25.setName("Mary Kay řasenka Ultimate");
        invItem25.setAppType(AppType.SHOP);
        invItem25.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem25);
        } catch (SQLException e) {

        }

        InventuraItem invItem26 = new InventuraItem();
        invItem26.setAmountOld(new BigDecimal("0"));
        invItem26.setAmountReal(new BigDecimal("0"));
        invItem26.setIdInventura(1);
        invItem26.setIdItem(31);
        invItem26.setIdMix(0);
        invItem26.setName("Mary Kay řasenka Lash Intensity");
        invItem26.setAppType(AppType.SHOP);
        invItem26.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem26);
        } catch (SQLException e) {

        }

        InventuraItem invItem27 = new InventuraItem();
        invItem27.setAmountOld(new BigDecimal("16"));
        invItem27.setAmountReal(new BigDecimal("16"));
        invItem27.setIdInventura(1);
        invItem27.setIdItem(32);
        invItem27.setIdMix(0);
        invItem27.setName("Mary Kay Minerální oční stíny Stone");
        invItem27.setAppType(AppType.SHOP);
        invItem27.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem27);
        } catch (SQLException e) {

        }

        InventuraItem invItem28 = new InventuraItem();
        invItem28.setAmountOld(new BigDecimal("16"));
        invItem28.setAmountReal(new BigDecimal("16"));
        invItem28.setIdInventura(1);
        invItem28.setIdItem(33);
        invItem28.setIdMix(0);
        invItem28.setName("Mary Kay Minerální oční stíny Crystalline");
        invItem28.setAppType(AppType.SHOP);
        invItem28.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem28);
        } catch (SQLException e) {

        }

        InventuraItem invItem29 = new InventuraItem();
        invItem29.setAmountOld(new BigDecimal("0"));
        invItem29.setAmountReal(new BigDecimal("1"));
        invItem29.setIdInventura(1);
        invItem29.setIdItem(34);
        invItem29.setIdMix(0);
        invItem29.setName("Mary Kay Minerální oční stíny Rosegold");
        invItem29.setAppType(AppType.SHOP);
        invItem29.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem29);
        } catch (SQLException e) {

        }

        InventuraItem invItem30 = new InventuraItem();
        invItem30.setAmountOld(new BigDecimal("0"));
        invItem30.setAmountReal(new BigDecimal("0"));
        invItem30.setIdInventura(1);
        invItem30.setIdItem(35);
        invItem30.setIdMix(0);
        invItem30.setName("Mary Kay Minerální oční stíny Pink");
        invItem30.setAppType(AppType.SHOP);
        invItem30.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem30);
        } catch (SQLException e) {

        }

        InventuraItem invItem31 = new InventuraItem();
        invItem31.setAmountOld(new BigDecimal("0"));
        invItem31.setAmountReal(new BigDecimal("0"));
        invItem31.setIdInventura(1);
        invItem31.setIdItem(36);
        invItem31.setIdMix(0);
        invItem31.setName("Mary Kay Minerální oční stíny Azure");
        invItem31.setAppType(AppType.SHOP);
        invItem31.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem31);
        } catch (SQLException e) {

        }

        InventuraItem invItem32 = new InventuraItem();
        invItem32.setAmountOld(new BigDecimal("0"));
        invItem32.setAmountReal(new BigDecimal("0"));
        invItem32.setIdInventura(1);
        invItem32.setIdItem(37);
        invItem32.setIdMix(0);
        invItem32.setName("Runway Bold Paleta očních stínů");
        invItem32.setAppType(AppType.SHOP);
        invItem32.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem32);
        } catch (SQLException e) {

        }

        InventuraItem invItem33 = new InventuraItem();
        invItem33.setAmountOld(new BigDecimal("5"));
        invItem33.setAmountReal(new BigDecimal("4"));
        invItem33.setIdInventura(1);
        invItem33.setIdItem(39);
        invItem33.setIdMix(0);
        invItem33.setName("TimeWise Rozjasňující maska");
        invItem33.setAppType(AppType.SHOP);
        invItem33.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem33);
        } catch (SQLException e) {

        }

        InventuraItem invItem34 = new InventuraItem();
        invItem34.setAmountOld(new BigDecimal("0"));
        invItem34.setAmountReal(new BigDecimal("0"));
        invItem34.setIdInventura(1);
        invItem34.setIdItem(40);
        invItem34.setIdMix(0);
        invItem34.setName("TimeWise hydratační gelová maska");
        invItem34.setAppType(AppType.SHOP);
        invItem34.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem34);
        } catch (SQLException e) {

        }

        InventuraItem invItem35 = new InventuraItem();
        invItem35.setAmountOld(new BigDecimal("14"));
        invItem35.setAmountReal(new BigDecimal("14"));
        invItem35.setIdInventura(1);
        invItem35.setIdItem(41);
        invItem35.setIdMix(0);
        invItem35.setName("Mary Kay Odličovač očí");
        invItem35.setAppType(AppType.SHOP);
        invItem35.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem35);
        } catch (SQLException e) {

        }

        InventuraItem invItem36 = new InventuraItem();
        invItem36.setAmountOld(new BigDecimal("4"));
        invItem36.setAmountReal(new BigDecimal("4"));
        invItem36.setIdInventura(1);
        invItem36.setIdItem(42);
        invItem36.setIdMix(0);
        invItem36.setName("Mary Kay Čistící gel na akné");
        invItem36.setAppType(AppType.SHOP);
        invItem36.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem36);
        } catch (SQLException e) {

        }

        InventuraItem invItem37 = new InventuraItem();
        invItem37.setAmountOld(new BigDecimal("2"));
        invItem37.setAmountReal(new BigDecimal("0"));
        invItem37.setIdInventura(1);
        invItem37.setIdItem(43);
        invItem37.setIdMix(0);
        invItem37.setName("Tělová kosmetika Satin Body");
        invItem37.setAppType(AppType.SHOP);
        invItem37.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem37);
        } catch (SQLException e) {

        }

        InventuraItem invItem38 = new InventuraItem();
        invItem38.setAmountOld(new BigDecimal("0"));
        invItem38.setAmountReal(new BigDecimal("0"));
        invItem38.setIdInventura(1);
        invItem38.setIdItem(48);
        invItem38.setIdMix(0);
        invItem38.setName("Krém na ruce bez parfemace");
        invItem38.setAppType(AppType.SHOP);
        invItem38.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem38);
        } catch (SQLException e) {

        }


        InventuraItem invItem39 = new InventuraItem();
        invItem39.setAmountOld(new BigDecimal("4"));
        invItem39.setAmountReal(new BigDecimal("4"));
        invItem39.setIdInventura(1);
        invItem39.setIdItem(49);
        invItem39.setIdMix(0);
        invItem39.setName("Dárková sada Apple&Pear");
        invItem39.setAppType(AppType.SHOP);
        invItem39.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem39);
        } catch (SQLException e) {

        }

        InventuraItem invItem40 = new InventuraItem();
        invItem40.setAmountOld(new BigDecimal("3"));
        invItem40.setAmountReal(new BigDecimal("3"));
        invItem40.setIdInventura(1);
        invItem40.setIdItem(50);
        invItem40.setIdMix(0);
        invItem40.setName("Dárková sada Sugar&Spice");
        invItem40.setAppType(AppType.SHOP);
        invItem40.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem40);
        } catch (SQLException e) {

        }

        InventuraItem invItem41 = new InventuraItem();
        invItem41.setAmountOld(new BigDecimal("3"));
        invItem41.setAmountReal(new BigDecimal("3"));
        invItem41.setIdInventura(1);
        invItem41.setIdItem(51);
        invItem41.setIdMix(0);
        invItem41.setName("Dárková sada Berry&Cream");
        invItem41.setAppType(AppType.SHOP);
        invItem41.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem41);
        } catch (SQLException e) {

        }

        InventuraItem invItem42 = new InventuraItem();
        invItem42.setAmountOld(new BigDecimal("15"));
        invItem42.setAmountReal(new BigDecimal("15"));
        invItem42.setIdInventura(1);
        invItem42.setIdItem(52);
        invItem42.setIdMix(0);
        invItem42.setName("MKMen Tělový sprej");
        invItem42.setAppType(AppType.SHOP);
        invItem42.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem42);
        } catch (SQLException e) {

        }

        InventuraItem invItem43 = new InventuraItem();
        invItem43.setAmountOld(new BigDecimal("0"));
        invItem43.setAmountReal(new BigDecimal("0"));
        invItem43.setIdInventura(1);
        invItem43.setIdItem(53);
        invItem43.setIdMix(0);
        invItem43.setName("Mary Kay Hydratační tělový sprej");
        invItem43.setAppType(AppType.SHOP);
        invItem43.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem43);
        } catch (SQLException e) {

        }

        InventuraItem invItem44 = new InventuraItem();
        invItem44.setAmountOld(new BigDecimal("0"));
        invItem44.setAmountReal(new BigDecimal("0"));
        invItem44.setIdInventura(1);
        invItem44.setIdItem(44);
        invItem44.setIdMix(0);
        invItem44.setName("Mary Kay Sérum na čištění pórů");
        invItem44.setAppType(AppType.SHOP);
        invItem44.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem44);
        } catch (SQLException e) {

        }

        InventuraItem invItem45 = new InventuraItem();
        invItem45.setAmountOld(new BigDecimal("3"));
        invItem45.setAmountReal(new BigDecimal("3"));
        invItem45.setIdInventura(1);
        invItem45.setIdItem(45);
        invItem45.setIdMix(0);
        invItem45.setName("TimeWise Denní sérum s SPF 30");
        invItem45.setAppType(AppType.SHOP);
        invItem45.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem45);
        } catch (SQLException e) {

        }

        InventuraItem invItem46 = new InventuraItem();
        invItem46.setAmountOld(new BigDecimal("2"));
        invItem46.setAmountReal(new BigDecimal("2"));
        invItem46.setIdInventura(1);
        invItem46.setIdItem(46);
        invItem46.setIdMix(0);
        invItem46.setName("TimeWise Noční sérum");
        invItem46.setAppType(AppType.SHOP);
        invItem46.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem46);
        } catch (SQLException e) {

        }

        InventuraItem invItem47 = new InventuraItem();
        invItem47.setAmountOld(new BigDecimal("0"));
        invItem47.setAmountReal(new BigDecimal("0"));
        invItem47.setIdInventura(1);
        invItem47.setIdItem(47);
        invItem47.setIdMix(0);
        invItem47.setName("TimeWise Regenerační duo");
        invItem47.setAppType(AppType.SHOP);
        invItem47.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem47);
        } catch (SQLException e) {

        }


        /*****************************Tuzka na rty *************************/
        InventuraItem invItem48 = new InventuraItem();
        invItem48.setAmountOld(new BigDecimal("9"));
        invItem48.setAmountReal(new BigDecimal("9"));
        invItem48.setIdInventura(1);
        invItem48.setIdItem(24);
        invItem48.setIdMix(0);
        invItem48.setName("Mary Kay tužka na rty Karamel");
        invItem48.setAppType(AppType.SHOP);
        invItem48.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem48);
        } catch (SQLException e) {

        }

        InventuraItem invItem49 = new InventuraItem();
        invItem49.setAmountOld(new BigDecimal("9"));
        invItem49.setAmountReal(new BigDecimal("9"));
        invItem49.setIdInventura(1);
        invItem49.setIdItem(25);
        invItem49.setIdMix(0);
        invItem49.setName("Mary Kay tužka na rty Clear");
        invItem49.setAppType(AppType.SHOP);
        invItem49.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem49);
        } catch (SQLException e) {

        }

        InventuraItem invItem50 = new InventuraItem();
        invItem50.setAmountOld(new BigDecimal("6"));
        invItem50.setAmountReal(new BigDecimal("6"));
        invItem50.setIdInventura(1);
        invItem50.setIdItem(26);
        invItem50.setIdMix(0);
        invItem50.setName("Mary Kay tužka na rty Berry");
        invItem50.setAppType(AppType.SHOP);
        invItem50.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem50);
        } catch (SQLException e) {

        }

        InventuraItem invItem51 = new InventuraItem();
        invItem51.setAmountOld(new BigDecimal("6"));
        invItem51.setAmountReal(new BigDecimal("6"));
        invItem51.setIdInventura(1);
        invItem51.setIdItem(27);
        invItem51.setIdMix(0);
        invItem51.setName("Mary Kay tužka na rty Red");
        invItem51.setAppType(AppType.SHOP);
        invItem51.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem51);
        } catch (SQLException e) {

        }

        InventuraItem invItem52 = new InventuraItem();
        invItem52.setAmountOld(new BigDecimal("8"));
        invItem52.setAmountReal(new BigDecimal("8"));
        invItem52.setIdInventura(1);
        invItem52.setIdItem(28);
        invItem52.setIdMix(0);
        invItem52.setName("Lesk na rty NouriShine Plus Pink Sateen");
        invItem52.setAppType(AppType.SHOP);
        invItem52.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem52);
        } catch (SQLException e) {

        }

        InventuraItem invItem53 = new InventuraItem();
        invItem53.setAmountOld(new BigDecimal("5"));
        invItem53.setAmountReal(new BigDecimal("5"));
        invItem53.setIdInventura(1);
        invItem53.setIdItem(29);
        invItem53.setIdMix(0);
        invItem53.setName("Lesk na rty NouriShine Plus Melon Burst");
        invItem53.setAppType(AppType.SHOP);
        invItem53.setDeleted(false);

        try {
            get().getInventuraItemDao().create(invItem53);
        } catch (SQLException e) {

        }


        /********************* HISTORY ************************/

        History his11 = new History();
        // Each history row points at exactly one event. One of idReceipt, idDepreciation or
        // idInventura holds an id, and the others, along with idComposition, are -1. Counted over
        // this method: receipts 1 to 5 have two rows each, receipt 6 has four, depreciation 1 has
        // four, depreciation 2 has two and inventory 1 has one.
        his11.setIdComposition(-1);
        his11.setIdInventura(-1);
        his11.setIdDepreciation(-1);
        his11.setIdReceipt(1);
        his11.setIdUser(2);
        his11.setCreated(new Date());
        his11.setStorno(false);
        his11.setAppType(AppType.SHOP);
        his11.setDeleted(false);

        try {
            get().getHistoryDao().create(his11);
        } catch (SQLException e) {

        }

        History his12 = new History();
        his12.setIdComposition(-1);
        his12.setIdInventura(-1);
        his12.setIdDepreciation(-1);
        his12.setIdReceipt(1);
        his12.setIdUser(2);
        his12.setCreated(new Date());
        his12.setStorno(false);
        his12.setAppType(AppType.SHOP);
        his12.setDeleted(false);

        try {
            get().getHistoryDao().create(his12);
        } catch (SQLException e) {

        }

        History his13 = new History();
        his13.setIdComposition(-1);
        his13.setIdInventura(-1);
        his13.setIdDepreciation(1);
        his13.setIdReceipt(-1);
        his13.setIdUser(2);
        his13.setCreated(new Date());
        his13.setStorno(false);
        his13.setAppType(AppType.SHOP);
        his13.setDeleted(false);

        try {
            get().getHistoryDao().create(his13);
        } catch (SQLException e) {

        }

        History his14 = new History();
        his14.setIdComposition(-1);
        his14.setIdInventura(-1);
        his14.setIdDepreciation(1);
        his14.setIdReceipt(-1);
        his14.setIdUser(2);
        his14.setCreated(new Date());
        his14.setStorno(false);
        his14.setAppType(AppType.SHOP);
        his14.setDeleted(false);

        try {
            get().getHistoryDao().create(his14);
        } catch (SQLException e) {

        }

        History his15 = new History();
        his15.setIdComposition(-1);
        his15.setIdInventura(-1);
        his15.setIdDepreciation(1);
        his15.setIdReceipt(-1);
        his15.setIdUser(2);
        his15.setCreated(new Date());
        his15.setStorno(false);
        his15.setAppType(AppType.SHOP);
        his15.setDeleted(false);

        try {
            get().getHistoryDao().create(his15);
        } catch (SQLException e) {

        }

        History his16 = new History();
        his16.setIdComposition(-1);
        his16.setIdInventura(-1);
        his16.setIdDepreciation(-1);
        his16.setIdReceipt(2);
        his16.setIdUser(2);
        his16.setCreated(new Date());
        his16.setStorno(false);
        his16.setAppType(AppType.SHOP);
        his16.setDeleted(false);

        try {
            get().getHistoryDao().create(his16);
        } catch (SQLException e) {

        }

        History his17 = new History();
        his17.setIdComposition(-1);
        his17.setIdInventura(-1);
        his17.setIdDepreciation(-1);
        his17.setIdReceipt(2);
        his17.setIdUser(2);
        his17.setCreated(new Date());
        his17.setStorno(false);
        his17.setAppType(AppType.SHOP);
        his17.setDeleted(false);

        try {
            get().getHistoryDao().create(his17);
        } catch (SQLException e) {

        }

        History his18 = new History();
        his18.setIdComposition(-1);
        his18.setIdInventura(-1);
        his18.setIdDepreciation(-1);
        his18.setIdReceipt(3);
        his18.setIdUser(2);
        his18.setCreated(new Date());
        his18.setStorno(false);
        his18.setAppType(AppType.SHOP);
        his18.setDeleted(false);

        try {
            get().getHistoryDao().create(his18);
        } catch (SQLException e) {

        }

        History his19 = new History();
        his19.setIdComposition(-1);
        his19.setIdInventura(-1);
        his19.setIdDepreciation(-1);
        his19.setIdReceipt(3);
        his19.setIdUser(2);
        his19.setCreated(new Date());
        his19.setStorno(false);
        his19.setAppType(AppType.SHOP);
        his19.setDeleted(false);

        try {
            get().getHistoryDao().create(his19);
        } catch (SQLException e) {

        }

        History his20 = new History();
        his20.setIdComposition(-1);
        his20.setIdInventura(-1);
        his20.setIdDepreciation(2);
        his20.setIdReceipt(-1);
        his20.setIdUser(2);
        his20.setCreated(new Date());
        his20.setStorno(false);
        his20.setAppType(AppType.SHOP);
        his20.setDeleted(false);

        try {
            get().getHistoryDao().create(his20);
        } catch (SQLException e) {

        }

        History his21 = new History();
        his21.setIdComposition(-1);
        his21.setIdInventura(-1);
        his21.setIdDepreciation(2);
        his21.setIdReceipt(-1);
        his21.setIdUser(2);
        his21.setCreated(new Date());
        his21.setStorno(false);
        his21.setAppType(AppType.SHOP);
        his21.setDeleted(false);

        try {
            get().getHistoryDao().create(his21);
        } catch (SQLException e) {

        }

        History his22 = new History();
        his22.setIdComposition(-1);
        his22.setIdInventura(-1);
        his22.setIdDepreciation(-1);
        his22.setIdReceipt(4);
        his22.setIdUser(2);
        his22.setCreated(new Date());
        his22.setStorno(false);
        his22.setAppType(AppType.SHOP);
        his22.setDeleted(false);

        try {
            get().getHistoryDao().create(his22);
        } catch (SQLException e) {

        }

        History his23 = new History();
        his23.setIdComposition(-1);
        his23.setIdInventura(-1);
        his23.setIdDepreciation(-1);
        his23.setIdReceipt(4);
        his23.setIdUser(2);
        his23.setCreated(new Date());
        his23.setStorno(false);
        his23.setAppType(AppType.SHOP);
        his23.setDeleted(false);

        try {
            get().getHistoryDao().create(his23);
        } catch (SQLException e) {

        }

        History his24 = new History();
        his24.setIdComposition(-1);
        his24.setIdInventura(-1);
        his24.setIdDepreciation(1);
        his24.setIdReceipt(-1);
        his24.setIdUser(2);
        his24.setCreated(new Date());
        his24.setStorno(false);
        his24.setAppType(AppType.SHOP);
        his24.setDeleted(false);

        try {
            get().getHistoryDao().create(his24);
        } catch (SQLException e) {

        }

        History his25 = new History();
        his25.setIdComposition(-1);
        his25.setIdInventura(-1);
        his25.setIdDepreciation(-1);
        his25.setIdReceipt(5);
        his25.setIdUser(2);
        his25.setCreated(new Date());
        his25.setStorno(false);
        his25.setAppType(AppType.SHOP);
        his25.setDeleted(false);

        try {
            get().getHistoryDao().create(his25);
        } catch (SQLException e) {

        }

        History his26 = new History();
        his26.setIdComposition(-1);
        his26.setIdInventura(-1);
        his26.setIdDepreciation(-1);
        his26.setIdReceipt(5);
        his26.setIdUser(2);
        his26.setCreated(new Date());
        his26.setStorno(false);
        his26.setAppType(AppType.SHOP);
        his26.setDeleted(false);

        try {
            get().getHistoryDao().create(his26);
        } catch (SQLException e) {

        }

        History his27 = new History();
        his27.setIdComposition(-1);
        his27.setIdInventura(-1);
        his27.setIdDepreciation(-1);
        his27.setIdReceipt(6);
        his27.setIdUser(2);
        his27.setCreated(new Date());
        his27.setStorno(false);
        his27.setAppType(AppType.SHOP);
        his27.setDeleted(false);

        try {
            get().getHistoryDao().create(his27);
        } catch (SQLException e) {

        }

        History his28 = new History();
        his28.setIdComposition(-1);
        his28.setIdInventura(-1);
        his28.setIdDepreciation(-1);
        his28.setIdReceipt(6);
        his28.setIdUser(2);
        his28.setCreated(new Date());
        his28.setStorno(false);
        his28.setAppType(AppType.SHOP);
        his28.setDeleted(false);

        try {
            get().getHistoryDao().create(his28);
        } catch (SQLException e) {

        }


        // This is the only history row whose idInventura is set, and it points at the single
        // inventory created above.
        History his29 = new History();
        his29.setIdComposition(-1);
        his29.setIdInventura(1);
        his29.setIdDepreciation(-1);
        his29.setIdReceipt(-1);
        his29.setIdUser(2);
        his29.setCreated(new Date());
        his29.setStorno(false);
        his29.setAppType(AppType.SHOP);
        his29.setDeleted(false);

        try {
            get().getHistoryDao().create(his29);
        } catch (SQLException e) {

        }

        History his30 = new History();
        his30.setIdComposition(-1);
        his30.setIdInventura(-1);
        his30.setIdDepreciation(-1);
        his30.setIdReceipt(6);
        his30.setIdUser(2);
        his30.setCreated(new Date());
        his30.setStorno(false);
        his30.setAppType(AppType.SHOP);
        his30.setDeleted(false);

        try {
            get().getHistoryDao().create(his30);
        } catch (SQLException e) {

        }


        History his31 = new History();
        his31.setIdComposition(-1);
        his31.setIdInventura(-1);
        his31.setIdDepreciation(-1);
        his31.setIdReceipt(6);
        his31.setIdUser(2);
        his31.setCreated(new Date());
        his31.setStorno(false);
        his31.setAppType(AppType.SHOP);
        his31.setDeleted(false);

        try {
            get().getHistoryDao().create(his31);
        } catch (SQLException e) {

        }


    }
}
