package cz.pelraren.pexeso.core.database;

import android.os.AsyncTask;
import android.widget.Toast;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBill;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorBillItems;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;
import cz.pelraren.pexeso.core.database.entity.Customers.Item;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_adresa;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_telefon;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.Snop;
import cz.pelraren.pexeso.core.database.entity.Stats.BillItemOlD;
import cz.pelraren.pexeso.core.database.entity.Stats.BillOld;
import cz.pelraren.pexeso.core.database.entity.Stats.BillPrinted;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.Stats.Stats;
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
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.billing.StorageEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Static entry points that empty ORMLite tables in different scopes and reset the in-memory caches
 * afterwards, plus a helper that saves a customer item locally and optionally to Firestore.
 */
public class AppStorage {

    /**
     * Seeds two permanent bills with sectionID -1, one tagged SHOP and one tagged PERSONAL.
     * createOrUpdate lets this run again after a clear without failing on an existing id.
     */
    private static void createDefaultBills() {
        AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name(App.getStr(R.string.shop)).permanent(true).sectionID(-1).appType(AppType.SHOP).build());
        AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name(App.getStr(R.string.expenses)).permanent(true).sectionID(-1).appType(AppType.PERSONAL).build());
    }

    private static void dropCurrentData() {
        try {
            // Each table below is cleared in its own try, so one failing table does not stop the
            // rest. The catches that only take SQLException let a runtime error escape to the
            // outer catch, which then skips every later table, the default bills and the cache
            // resets.
            ConnectionSource con = get().getConnectionSource();
             {
                try {
                    TableUtils.clearTable(con, Reservation.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, GroupTurnover.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, OtherCurrencyHistory.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Group.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Bill.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, PriceListItem.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, WorkShift.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Depreciation.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, DepreciationItem.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, History.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Inventura.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, InventoryItemHandler.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Receipt.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }

             {
                try {
                    TableUtils.clearTable(con, ReceiptItem.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, StorageComposition.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, StorageCompositionOld.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, StorageGroup.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, StorageItem.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, StorageMix.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, StorageMixOld.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Supplier.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Unit.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Note.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, PexesoScreenConfig.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, PexesoButtonProperties.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Action.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Stats.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Transaction.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
              {
                try {
                    TableUtils.clearTable(con, Reservation.class);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Zakaznik.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Zakaznik_telefon.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Zakaznik_adresa.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Zakaznik_karta.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }
             {
                try {
                    TableUtils.clearTable(con, Item.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }
            {
                try {
                    TableUtils.clearTable(con, Menu.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }
            {
                try {
                    TableUtils.clearTable(con, BillPrinted.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }


            // The default bills are re-created only after the Bill table has been emptied. Moving
            // this above the Bill clear would delete them again.
            createDefaultBills();
            makeBestSellerGroups();
            // The caches are reset last, after re-seeding, so no cached row from the cleared
            // tables survives and the next read loads the fresh data.
            AppCache.clearCache();
            MyCache.ScreenConfigHandler.dropAllScreens();
        } catch (Exception e) {
            App.log(e);
        }
    }

    /**
     * Also clears users and VAT, but re-creates no default bills. There is no outer try, so an
     * exception from get() reaches the caller.
     */
    public static void dropCurrentDataEverithing() {
        ConnectionSource con = get().getConnectionSource();
        {
            try {
                TableUtils.clearTable(con, Group.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Bill.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, PriceListItem.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, User.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, VAT.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Note.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, PexesoScreenConfig.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, PexesoButtonProperties.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Action.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Stats.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Transaction.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Reservation.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, StorageEntity.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, Snop.class);

                // Cleared after each of the last two tables and once more at the end, so the cache
                // is reset even if one of these clears throws.
                AppCache.clearCache();
            } catch (Exception e) {

                App.log(e);
            }
        }
        {
            try {
                TableUtils.clearTable(con, BillItem.class);

                AppCache.clearCache();
            } catch (Exception e) {
                App.log(e);
            }
        }

        AppCache.clearCache();

    }

    /**
     * Clears only the screen layout table, then the cache so the old layout is not served from
     * memory.
     */
    public static void drobScreenConfig() {
        ConnectionSource con = get().getConnectionSource();
        {
            try {
                TableUtils.clearTable(con, PexesoScreenConfig.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        AppCache.clearCache();
    }

    /**
     * Clears only the button property table, then the cache so the old button properties are not
     * reused.
     */
    public static void drobButtonPref() {
        ConnectionSource con = get().getConnectionSource();
        {
            try {
                TableUtils.clearTable(con, PexesoButtonProperties.class);
            } catch (SQLException e) {
                App.logE(e);
            }
        }
        AppCache.clearCache();
    }

    private static void dropCurrentDataTesting() {
        try {
            ConnectionSource con = get().getConnectionSource();
             {
                try {
                    TableUtils.clearTable(con, OtherCurrencyHistory.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // These clears are not individually guarded. The first failure jumps to the outer
            // catch and skips the rest, including the button reset and the cache reset.
            TableUtils.clearTable(con, WorkShift.class);
            TableUtils.clearTable(con, BillItem.class);
            TableUtils.clearTable(con, Transaction.class);
            TableUtils.clearTable(con, StorageEntity.class);
            TableUtils.clearTable(con, Snop.class);
            TableUtils.clearTable(con, Stats.class);
            TableUtils.clearTable(con, Reservation.class);
            TableUtils.clearTable(con, CalculatorBill.class);
            TableUtils.clearTable(con, CalculatorBillItems.class);
            try {
                TableUtils.clearTable(con, BillPrinted.class);
            } catch (SQLException e) {
                App.logE(e);
            }
            {
                // Failures on these two tables are ignored without logging, so the method carries
                // on to the button reset.
                try {
                    TableUtils.clearTable(con, BillItemOlD.class);
                } catch (SQLException e) {
                }
            }
            {
                try {
                    TableUtils.clearTable(con, BillOld.class);
                } catch (SQLException e) {
                }
            }

             {
                // reset the displayed total on calculator buttons (visual type 7)
                UpdateBuilder<PexesoButtonProperties, Integer> builder = get().getButtonPropertiesDao().updateBuilder();
                builder.where().eq("buttonVisualType", 7);
                // Only mDescription changes; every other column of the matching rows keeps its
                // value.
                builder.updateColumnValue("mDescription", BillingUtils.convert3(BigDecimal.ZERO, false));
                builder.update();
            }
            // Runs after the button update, so cached button properties do not keep the old total.
            AppCache.clearCache();
        } catch (Exception e) {
            App.log(e);
        }
    }

    private static void dropCurrentDataWitoutBill() {
        try {
            ConnectionSource con = get().getConnectionSource();
            // Price list, groups, calculator data and screen setup are cleared, but the Bill and
            // BillItem tables are kept. Any unguarded failure skips the remaining clears and the
            // cache reset. Only History is caught on its own.
            TableUtils.clearTable(con, Group.class);
            TableUtils.clearTable(con, PriceListItem.class);
            TableUtils.clearTable(con, CalculatorBill.class);
            TableUtils.clearTable(con, CalculatorBillItems.class);
             {
                try {
                    TableUtils.clearTable(con, History.class);
                } catch (SQLException e) {
                    App.logE(e);
                }
            }

            TableUtils.clearTable(con, PexesoScreenConfig.class);
            TableUtils.clearTable(con, PexesoButtonProperties.class);
            TableUtils.clearTable(con, Action.class);
            AppCache.clearCache();
        } catch (Exception e) {
            App.log(e);
        }
    }

    /**
     * Public wrapper around dropCurrentData, which also re-creates the default bills and
     * best-seller groups.
     */
    public static void removeCurrentData() {
        dropCurrentData();
    }

    /**
     * Public wrapper around dropCurrentDataTesting. It clears bills, transactions and stats but
     * keeps the price list and screen setup.
     */
    public static void removeCurrentDataTesting() {
        dropCurrentDataTesting();
    }

    public static void removeCurrentDataWithoutBill() {
        // In personal mode the clear runs synchronously on the caller's thread. Otherwise it is
        // handed to a background task.
        if (PrefUtils.isPersonal()) {
            dropCurrentDataWitoutBill();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dropCurrentDataWitoutBill();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void dropAllDBImport() {
        try {
            ConnectionSource con = get().getConnectionSource();
            get().getWritableDatabase();
            // All clears share one try, so the first failing table stops the ones after it. The
            // caches are not reset here.
            TableUtils.clearTable(con, Group.class);
            TableUtils.clearTable(con, PriceListItem.class);
            TableUtils.clearTable(con, Section.class);
            TableUtils.clearTable(con, Bill.class);
            TableUtils.clearTable(con, BillItem.class);
            TableUtils.clearTable(con, User.class);
            TableUtils.clearTable(con, VAT.class);
            TableUtils.clearTable(con, WorkShift.class);
            TableUtils.clearTable(con, Transaction.class);
            TableUtils.clearTable(con, Note.class);
            TableUtils.clearTable(con, PexesoScreenConfig.class);
            TableUtils.clearTable(con, PexesoButtonProperties.class);
            TableUtils.clearTable(con, Action.class);
            TableUtils.clearTable(con, Reservation.class);
            TableUtils.clearTable(con, Stats.class);
            TableUtils.clearTable(con, CalculatorBill.class);
            TableUtils.clearTable(con, CalculatorBillItems.class);
            TableUtils.clearTable(con, Depreciation.class);
            TableUtils.clearTable(con, DepreciationItem.class);
            TableUtils.clearTable(con, History.class);
            TableUtils.clearTable(con, Inventura.class);
            TableUtils.clearTable(con, InventuraItem.class);
            TableUtils.clearTable(con, Receipt.class);
            TableUtils.clearTable(con, ReceiptItem.class);
            TableUtils.clearTable(con, StorageComposition.class);
            TableUtils.clearTable(con, StorageCompositionOld.class);
            TableUtils.clearTable(con, StorageGroup.class);
            TableUtils.clearTable(con, StorageItem.class);
            TableUtils.clearTable(con, StorageMix.class);
            TableUtils.clearTable(con, StorageMixOld.class);
            TableUtils.clearTable(con, Supplier.class);
            TableUtils.clearTable(con, Unit.class);
            TableUtils.clearTable(con, Eet.class);
            TableUtils.clearTable(con, Item.class);
            TableUtils.clearTable(con, Zakaznik.class);
            TableUtils.clearTable(con, Zakaznik_telefon.class);
            TableUtils.clearTable(con, Zakaznik_adresa.class);
            TableUtils.clearTable(con, Zakaznik_karta.class);
            TableUtils.clearTable(con, CalcutalorGroup.class);
            TableUtils.clearTable(con, CalculatorMacro.class);
            TableUtils.clearTable(con, BillOld.class);
            TableUtils.clearTable(con, BillItemOlD.class);
        } catch (Exception e) {
        }
    }

    /**
     * Saves an item locally and, when Firestore sync is enabled, mirrors it under
     * pokladna/<licence key>/customer/<customer id>/item/<item id>.
     */
    public static void createOrUpdateItem(Item value) {
        try {

            get().getmItemDao().createOrUpdate(value);
            // Reached only if the local save did not throw, so an item that failed locally is
            // never sent. Document ids are built from the numeric ids (customer 12, item 5 gives
            // customer/"12"/item/"5"), so saving the same item again overwrites the same document.
            if (PrefUtils.isFireStore()) {
                PexesoActivity.getDB().collection("pokladna")
                        .document(PrefUtils.getLicenceKey())
                        .collection("customer")
                        .document("" + value.getZakaznik_id())
                        .collection("item")
                        .document("" + value.getId())
                        .set(value.getHashFB());
            }


        } catch (Exception e) {

            // Shown for a failure of the local save or of building the Firestore path. Remote
            // write failures never reach this point.
            Toast.makeText(App.getContext(), "neuloženo", Toast.LENGTH_SHORT).show();
        }

    }
}
