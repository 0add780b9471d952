package cz.pelraren.pexeso.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.DatabaseTableConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.config.DatabaseHelper;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.ProgressDiscount;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.CyberDog.CDCom;
import cz.pelraren.pexeso.core.database.entity.Damejidlo.DJOrder;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;
import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.PostOrderJacEntity;
import cz.pelraren.pexeso.core.database.entity.Snop;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.BillOld;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
import cz.pelraren.pexeso.core.database.entity.Terminals.PaymentsIngenico;
import cz.pelraren.pexeso.core.database.entity.Terminals.mPOS;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Menu;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.storage.Depreciation;
import cz.pelraren.pexeso.core.database.entity.storage.DepreciationItem;
import cz.pelraren.pexeso.core.database.entity.storage.History;
import cz.pelraren.pexeso.core.database.entity.storage.Inventura;
import cz.pelraren.pexeso.core.database.entity.storage.InventuraItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageComposition;
import cz.pelraren.pexeso.core.database.entity.storage.StorageCompositionOld;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMix;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMixOld;
import cz.pelraren.pexeso.core.database.entity.storage.Supplier;
import cz.pelraren.pexeso.core.database.entity.storage.Unit;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.OrderItemEntity;
import cz.pelraren.pexeso.core.database.entity.trigema.VydejEntity;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.billing.StorageEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * pexeso.db as AppStorage opens it: a fresh install gets every table DatabaseHelper.onCreate
 * creates, and a bill with two items written through AppStorage's handlers reads back; a file
 * left by an older version goes through DatabaseHelper.onUpgrade and still holds every table and
 * its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

    /** The entity classes DatabaseHelper.onCreate creates a table for, in its order. */
    private static final Class<?>[] TABLES = {
            Group.class, PriceListItem.class, Section.class, Bill.class, BillItem.class, User.class,
            VAT.class, WorkShift.class, Transaction.class, Note.class, PexesoScreenConfig.class,
            PexesoButtonProperties.class, Action.class, StorageEntity.class, Snop.class,
            Reservation.class, BillPrinted.class, Stats.class, CalculatorBill.class,
            CalculatorBillItems.class, Depreciation.class, DepreciationItem.class, History.class,
            Inventura.class, InventuraItem.class, Receipt.class, ReceiptItem.class,
            StorageComposition.class, StorageCompositionOld.class, StorageGroup.class,
            StorageItem.class, StorageMix.class, StorageMixOld.class, Supplier.class, Unit.class,
            Zakaznik.class, Zakaznik_adresa.class, Zakaznik_telefon.class, Zakaznik_karta.class,
            Item.class, ProgressDiscount.class, Eet.class, GroupTurnover.class,
            PaymentsIngenico.class, CalculatorMacro.class, CalcutalorGroup.class,
            OtherCurrencyHistory.class, Menu.class, GeneralJACEntity.class,
            PostOrderJacEntity.class, JACCounterBuffer.class, ComunicationMessageEntity.class,
            mPOS.class, MessageEntity.class, BillOld.class, BillItemOlD.class, DJOrder.class,
            OrderEntity.class, OrderItemEntity.class, VydejEntity.class, CDCom.class,
    };

    @Test
    public void freshInstallCreatesEveryTableAndKeepsABillWithTwoItems() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertFalse("not a fresh install", App.getContext().getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
        AppStorage.reset();
        // the install wizard's choice (AppTypeFragment): bills and their items are the shop's
        PrefUtils.setAppType(AppType.SHOP);

        // every AppStorage call opens the file through AppStorage.get()
        DatabaseHelper helper = AppStorage.get();
        assertEveryTable(helper);
        assertEquals(DatabaseHelper.DATABASE_VERSION, helper.getReadableDatabase().getVersion());

        // the price list the items sell
        PriceListItem beer = AppStorage.PriceListItemHandler.create(priceListItem("Pivo 0,5", "45"));
        PriceListItem soup = AppStorage.PriceListItemHandler.create(priceListItem("Polévka", "69.50"));
        assertNotNull(beer);
        assertNotNull(soup);

        // a bill as BillFragment opens one, and two lines on it as OrdersFragment adds them
        Bill bill = AppStorage.BillHandler.create(new Bill.Builder().name("Stůl 7").sectionID(3)
                .appType(PrefUtils.getAppType()).permanent(false).workShiftID(0).build());
        assertNotNull(bill);
        assertTrue(bill.getBillID() > 0);
        assertNotNull(AppStorage.BillItemHandler.create(line(bill, beer, "2")));
        assertNotNull(AppStorage.BillItemHandler.create(line(bill, soup, "1")));

        Bill stored = AppStorage.BillHandler.getBill(bill.getBillID());
        assertNotNull(stored);
        assertEquals("Stůl 7", stored.getName());
        assertEquals(3, stored.getSectionID());
        assertEquals(AppType.SHOP, stored.getAppType());
        assertTrue(AppStorage.BillHandler.getAllActive().stream().anyMatch(b -> b.getBillID() == bill.getBillID()));

        List<BillItem> items = AppStorage.BillItemHandler.allItemsByBill(bill.getBillID());
        assertEquals(2, items.size());
        items.sort((a, b) -> a.getBillItemID() - b.getBillItemID());
        assertLine(items.get(0), bill, "Pivo 0,5", "2", "45");
        assertLine(items.get(1), bill, "Polévka", "1", "69.50");
        assertEquals(2, AppStorage.BillItemHandler.allItemsByBillActive(bill.getBillID()).size());
    }

    @Test
    public void olderFileIsUpgradedAndKeepsItsTablesAndRows() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        PrefUtils.setAppType(AppType.SHOP);
        // the file a previous version left: created at version 180, with a bill in it
        DatabaseHelper previous = new DatabaseHelper(App.getContext(), DatabaseHelper.DATABASE_VERSION - 1);
        Bill bill = new Bill.Builder().name("Stůl 2").sectionID(1).appType(AppType.SHOP).build();
        previous.getBillDao().create(bill);
        assertEquals(DatabaseHelper.DATABASE_VERSION - 1, previous.getReadableDatabase().getVersion());
        previous.close();
        assertFalse(PrefUtils.getEetDatesFixed());

        // the new version opens it through AppStorage, which runs onUpgrade
        AppStorage.reset();
        DatabaseHelper helper = AppStorage.get();
        assertEquals(DatabaseHelper.DATABASE_VERSION, helper.getWritableDatabase().getVersion());
        // onUpgrade works on its own thread; its last step repairs the EET dates and sets the flag
        long end = System.currentTimeMillis() + 30_000;
        while (!PrefUtils.getEetDatesFixed() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the upgrade did not finish", PrefUtils.getEetDatesFixed());

        assertEveryTable(helper);
        Bill kept = AppStorage.BillHandler.getBill(bill.getBillID());
        assertNotNull(kept);
        assertEquals("Stůl 2", kept.getName());
        // the upgrade also adds the service worker the app logs in as
        assertTrue(helper.getUserDao().queryForAll().stream()
                .anyMatch(u -> u.getRole() == User.UserRole.SERVICE));
    }

    private static void assertEveryTable(DatabaseHelper helper) throws Exception {
        Set<String> present = new TreeSet<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(0).toLowerCase(Locale.ROOT));
            }
        }
        List<String> missing = new ArrayList<>();
        Set<String> expected = new TreeSet<>();
        for (Class<?> entity : TABLES) {
            String name = DatabaseTableConfig.extractTableName(helper.getConnectionSource().getDatabaseType(), entity)
                    .toLowerCase(Locale.ROOT);
            expected.add(name);
            if (!present.contains(name)) {
                missing.add(entity.getSimpleName() + " (" + name + ")");
            }
        }
        assertEquals(TABLES.length, expected.size());
        assertTrue("tables missing: " + missing + "; present: " + present, missing.isEmpty());
    }

    private static PriceListItem priceListItem(String name, String price) {
        PriceListItem item = new PriceListItem();
        item.setNameOnScreen(name);
        item.setNameOnBill(name);
        item.setPrice(new BigDecimal(price));
        return item;
    }

    /** A bill line as OrdersFragment.createLine builds it. */
    private static BillItem line(Bill bill, PriceListItem item, String amount) {
        BillItem line = new BillItem();
        line.setBillID(bill.getBillID());
        line.setPriceListItemID(item.getId());
        line.setAmount(new BigDecimal(amount));
        line.setCurrentPrice(item.getPrice());
        line.setCurrentVAT(BigDecimal.ZERO);
        line.setDiscount(BigDecimal.ZERO);
        line.setDateCreated(new Date());
        return line;
    }

    private static void assertLine(BillItem line, Bill bill, String name, String amount, String price) {
        assertEquals(bill.getBillID(), line.getBillID());
        assertNotNull(line.getPriceListItem());
        assertEquals(name, line.getPriceListItem().getNameOnBill());
        assertEquals(0, new BigDecimal(amount).compareTo(line.getAmount()));
        assertEquals(0, new BigDecimal(price).compareTo(line.getCurrentPrice()));
        assertEquals(AppType.SHOP, line.getAppType());
        assertFalse(line.isPaid());
    }
}
