package cz.pelraren.pexeso.core.database;
import android.graphics.Point;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.mc.response.http.PriceListResponse;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Menu;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.api.Converter;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppStorage {

    /**
     * Price list item storage. Failures are logged and swallowed. Depending on the method, the
     * caller gets null, an empty list, or nothing, so check which one a method returns before
     * relying on it.
     */
    public static class PriceListItemHandler {
        public static PriceListItem createOrUpdate(PriceListItem priceListItem, boolean updateFB) {
            // The literal text "null" as a bill name is refused. Nothing is stored and the caller
            // gets null, as it does on a failure.
            if (priceListItem.getNameOnBill() != null && priceListItem.getNameOnBill().equals("null")) {
                return null;
            }
            if (priceListItem.getAppType() == null) {
                priceListItem.setAppType(PrefUtils.getAppType());
            }
            if (priceListItem.getSpecialPrice() == null) {
                priceListItem.setSpecialPrice(BigDecimal.ZERO);
            }
            // -2 means no screen chosen, and the item gets its group's screen at group id + 20000.
            // For example, group 7 maps to screen 20007. getByGroupIdScreen subtracts the same
            // offset, so both must change together.
            if (priceListItem.getScreenID() == -2) {
                priceListItem.setScreenID(priceListItem.getGroupID() + 20000);
            }
            try {
                get().getPriceListItemDao().createOrUpdate(priceListItem);
                if (PrefUtils.isFireStore() && updateFB) {
                    // Mirror path: pokladna / licence key / group / group id / item / item id. The
                    // document is overwritten with the item's map.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("group").document(priceListItem.getGroupID() + "").collection("item").document(priceListItem.getId() + "").set(priceListItem.getHashFB());
                }
                return priceListItem;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static PriceListItem create(PriceListItem priceListItem) {
            if (priceListItem.getAppType() == null) {
                priceListItem.setAppType(PrefUtils.getAppType());
            }
            if (priceListItem.getSpecialPrice() == null) {
                priceListItem.setSpecialPrice(BigDecimal.ZERO);
            }
            try {
                get().getPriceListItemDao().create(priceListItem);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("group").document(priceListItem.getGroupID() + "").collection("item").document(priceListItem.getId() + "").set(priceListItem.getHashFB());
                }
                return priceListItem;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Items are created one at a time. A failing item is logged and skipped, and the rest
         * still go in.
         */
        public static void create(PriceListResponse priceListResponse) {
            for (PriceListItem priceListItem : priceListResponse.getPriceListItems()) {
                create(priceListItem);
            }
        }

        public static void createOrUpdate(PriceListResponse priceListResponse) {
            for (PriceListItem priceListItem : priceListResponse.getPriceListItems()) {
                createOrUpdate(priceListItem);
            }
        }

        public List<PriceListItem> getAllActiveInGroup(int groupId) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(dao.queryBuilder().where().eq("deleted", false).and().eq("group", groupId).and().eq("mActive", true).and().eq("appType", PrefUtils.getAppType()).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static void update(PriceListItem priceListItem) {
            try {
                get().getPriceListItemDao().update(priceListItem);
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("group").document(priceListItem.getGroupID() + "").collection("item").document(priceListItem.getId() + "").set(priceListItem.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static void delete(PriceListItem priceListItem) {
            delete(priceListItem, false);
        }

        /**
         * Soft delete: the row stays, flagged deleted and inactive, so id-based lookups such as
         * getItem still find it. The one-argument overload does not update Firestore.
         */
        public static void delete(PriceListItem priceListItem, boolean updateFB) {
            try {
                priceListItem.setDeleted(true);
                priceListItem.setActive(false);
                createOrUpdate(priceListItem, updateFB);
            } catch (Exception e) {
                App.logE(e);
            }
        }

        // type 0 returns inactive items too, any other value only active ones
        public static List<PriceListItem> getAllItems(int type) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                if (type == 0) {
                    return dao.query(withCurrentAppType(dao).and().eq("deleted", false).prepare());
                }
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("mActive", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        /**
         * No deleted or active filter: soft-deleted items are returned too.
         */
        public static List<PriceListItem> getPLIByGroupTurnOver(int turnoverGroupId) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("turnoverGroupId", turnoverGroupId).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        /**
         * Deleted and inactive items are included as long as the special price flag is set.
         */
        public static List<PriceListItem> getAllDiscountItems() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("mSpecialPriceOn", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        // Each entry is "name;price;group color"
        public static String[] getAllItemsInApplicationByIdWithColor(int[] ids) {
            try {
                List<String> items = new ArrayList<>();
                for (int id : ids) {
                    PriceListItem priceListItem = get().getPriceListItemDao().queryForId(id);
                    int color = GroupHandler.getGroup(priceListItem.getGroupID()).getColor().getColor();
                    items.add(priceListItem.getNameOnBill() + ";" + priceListItem.getPrice() + ";" + color);
                }
                return items.toArray(new String[items.size()]);
            } catch (Exception e) {
                App.logE(e);
            }
            return new String[0];
        }

        /**
         * Returns null on failure, not an empty list.
         */
        public static List<PriceListItem> getAll() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Includes soft-deleted items, while getAll excludes them.
         */
        public static List<PriceListItem> getALL() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static List<PriceListItem> getAllBoxes() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("box", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static List<PriceListItem> getAllMenus() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("menu", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static Menu getMenuItem(int idMenu) {
            try {
                Dao dao = get().getMenuDao();
                List<Menu> menus = dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("id", idMenu).prepare());
                // When several rows match, the last one in query order is returned.
                return (menus != null && !menus.isEmpty()) ? menus.get(menus.size() - 1) : null;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static Menu getMenuItem(int idMenu, int idItem) {
            try {
                Dao dao = get().getMenuDao();
                List<Menu> menus = dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("idPricelistItemMenu", idMenu).and().eq("idPricelistItemItem", idItem).prepare());
                return (menus != null && !menus.isEmpty()) ? menus.get(menus.size() - 1) : null;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Items whose lookup returns null are skipped. getItem ignores the deleted flag and app
         * type, so soft-deleted items can still appear. Errors are swallowed without a log, and
         * null is returned.
         */
        public static List<PriceListItem> getMenuItems(int idMenu) {
            try {
                Dao dao = get().getMenuDao();
                List<Menu> menus = dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("idPricelistItemMenu", idMenu).prepare());
                List<PriceListItem> items = new ArrayList<>();
                for (Menu mMenu : menus) {
                    PriceListItem item = getItem(mMenu.getIdPricelistItemItem());
                    if (item == null) continue;
                    items.add(item);
                }
                return items;
            } catch (Exception | Error e) {
            }
            return null;
        }

        /**
         * The menu row is mirrored under its parent item's document, and only when that parent
         * exists locally.
         */
        public static void createOrUpdateMenu(Menu menu) {
            try {
                get().getMenuDao().createOrUpdate(menu);
                PriceListItem priceListItem = getItem(menu.getIdPricelistItemMenu());
                if (priceListItem != null && PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("group").document(priceListItem.getGroupID() + "").collection("item").document(priceListItem.getId() + "").collection("menu").document(menu.getId() + "").set(menu.getHashFB());
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static List<PriceListItem> getAllNotBoxes() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("box", false).and().eq("menu", false).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Spans every app type, unlike the other queries.
         */
        public static List<PriceListItem> getAllTypeOf() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(dao.queryBuilder().where().eq("deleted", false).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Catches Error as well and does not log; the caller gets an empty list.
         */
        public static List<PriceListItem> getByGroupId(int groupId) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("group", groupId).prepare());
            } catch (Exception | Error e) {
            }
            return new ArrayList<>();
        }

        public static List<PriceListItem> getByGroupIdActive(int groupId) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("group", groupId).and().eq("mActive", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<PriceListItem> getByActiveByWineType(int mPlace) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("winePlace", mPlace).and().eq("mActive", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<PriceListItem> getByActiveAllWineType() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                // Winning place 0 means not a wine, so this returns every active wine.
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().ne("winePlace", 0).and().eq("mActive", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<PriceListItem> getByGroupIdScreen(int screenId) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                // This reverses the screen offset from createOrUpdate. For example, screen 20007
                // reads group 7.
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("group", screenId - 20000).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<PriceListItem> getBestSellers() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("mBestSellers", true).and().eq("mActive", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        public static List<PriceListItem> getPriceItemsByProperties(int priceItemProperties) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("buttonProperties", priceItemProperties).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return new ArrayList<>();
        }

        /**
         * A null group stands for the top level, whose items are stored with group -1. Those
         * lookups return null on failure, while the group lookups return an empty list.
         */
        public static List<PriceListItem> getByGroup(Group group) {
            if (group == null) {
                return getTopItems();
            } else {
                return getByGroupId(group.getGroupID());
            }
        }

        public static List<PriceListItem> getByGroupActive(Group group) {
            if (group == null) {
                return getTopItemsActive();
            } else {
                return getByGroupIdActive(group.getGroupID());
            }
        }

        private static List<PriceListItem> getTopItems() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("group", -1).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        private static List<PriceListItem> getTopItemsActive() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("group", -1).and().eq("mActive", true).prepare());
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Looks up by primary key only: no app type or deleted filter.
         */
        public static PriceListItem getItem(int pID) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.queryForId(pID);
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        public static PriceListItem getItemByEAN(String EAN) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                List<PriceListItem> result = dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("mEAN", EAN).prepare());
                // Returns the first match if several items share an EAN.
                return (result != null && !result.isEmpty()) ? result.get(0) : null;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }
        public static PriceListItem getItemByPLU(String EAN) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                // The argument is matched against the PLU column.
                List<PriceListItem> result = dao.query(withCurrentAppType(dao).and().eq("deleted", false).and().eq("plu", EAN).prepare());
                return (result != null && !result.isEmpty()) ? result.get(0) : null;
            } catch (Exception e) {
                App.logE(e);
            }
            return null;
        }

        /**
         * Sync with the server list: every received item is upserted and marked not deleted, then
         * every local row of the current app type whose id was not received is hard-deleted. Soft
         * deletion is not used here. The whole run stops at the first exception; rows handled
         * before it stay written.
         */
        public static void updatePriceListItemsFromServer(PriceListResponse body) {
            try {
                App.log(body);
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                List<Integer> used = new ArrayList<>();
                List<PriceListItem> items = Converter.convertFrom(body);
                if (items != null) {
                    for (PriceListItem priceListItem : items) {
                        App.log("Resolving item n. " + (used.size() + 1) + " (" + priceListItem.getNameOnBill() + ") of " + items.size() + " with id + " + priceListItem.getId());
                        PriceListItem originalItem = getItem(priceListItem.getId());
                        if (originalItem != null) {
                            // A group change moves the item to another screen, so the button is
                            // removed from the old screen, found through the stored item, before a
                            // new one is placed.
                            if (originalItem.getGroupID() != priceListItem.getGroupID()) { // Contra group switch?
                                removeItemFromScreen(originalItem);
                            }
                        }

                        //region CONTRA
                        // check if item is in screen, otherwise place to screen
                        // CONTRA BUTTON ADD
                        int screenID = PexesoScreenConfig.getScreenId(priceListItem);
                        PexesoScreenConfig pexesoScreenConfig = AppStorage.ScreenConfigHandler.getScreen(screenID);
                        if (pexesoScreenConfig != null) {
                            boolean idInScreen = false;
                            for (PexesoButtonProperties mProperties : pexesoScreenConfig.getPropertiesNonPersistent()) {
                                // An item's button is the one with visual type 6 whose describing
                                // property id equals the item id. removeItemFromScreen matches the
                                // same way, so both checks must stay identical or buttons get
                                // duplicated or orphaned.
                                if (mProperties.getButtonVisualType() == 6 &&
                                        mProperties.getDescribingPropertyId() == priceListItem.getId()) {
                                    idInScreen = true;
                                    break;
                                }
                            }
                            if (!idInScreen) {
                                PexesoButtonProperties props = PexesoButtonFactory.newItemButtonProps(priceListItem);
                                props.setSize(new Point(4, 4));
                                props.setSerializable(true);
                                // Order matters: the button joins the in-memory list, is saved and
                                // persisted, and only then is the whole list pushed to the screen
                                // cache.
                                pexesoScreenConfig.getPropertiesNonPersistent().add(props);
                                props.onSave();
                                // Update whole screen
                                AppStorage.ScreenConfigHandler.createButtonProperties(props);
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenID, pexesoScreenConfig.getPropertiesNonPersistent());
                            }
                        }
                        //endregion

                        priceListItem.setDeleted(false);
                        createOrUpdate(priceListItem);
                        // The id counts as received even when createOrUpdate failed and returned
                        // null, so a failed upsert never gets the local row deleted below.
                        used.add(priceListItem.getId());
                        cz.pelraren.pexeso.core.cache.AppCache.PriceListItemHandler.addItem(priceListItem);
                    }
                }

                // This delete skips the Firestore mirror and removes rows outright. Each row's
                // button is taken off its screen first, because removeItemFromScreen needs the
                // item to find its screen.
                List<PriceListItem> unusedPLI = dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().notIn("id", used).prepare());
                if (unusedPLI != null && unusedPLI.size() > 0) {
                    for (PriceListItem toDeleteItem : unusedPLI) {
                        // CONTRA BUTTON REMOVE
                        removeItemFromScreen(toDeleteItem);
                    }
                    dao.delete(unusedPLI);
                }
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * The new-cache mode uses the item's stored screen id. The old mode derives the id from
         * the item and also drops the cached screen so it is rebuilt on the next read. Every
         * button matching the item is left out of the rewritten list.
         */
        private static void removeItemFromScreen(PriceListItem item) {
            if (PrefUtils.newCache()) {
                try {
                    int screenID = item.getScreenID();
                    PexesoScreenConfig config = ScreenConfigHandler.getScreen(screenID);
                    if (config != null) {
                        List<PexesoButtonProperties> newProps = new ArrayList<>();
                        PexesoButtonProperties contraProps = null;
                        for (PexesoButtonProperties props : config.getPropertiesNonPersistent()) {
                            if (props.getButtonVisualType() == 6 && props.getDescribingPropertyId() == item.getId()) {
                                contraProps = props;
                                continue;
                            }
                            newProps.add(props);
                        }
                        // Delete only matching button
                        ScreenConfigHandler.deleteButtonProperties(contraProps);
                        MyCache.ScreenConfigHandler.updateScreenAsync(screenID, newProps);
                    }
                } catch (Exception e) {
                    App.log(e);
                }
            } else {
                try {
                    int screenID = PexesoScreenConfig.getScreenId(item);
                    PexesoScreenConfig config = ScreenConfigHandler.getScreen(screenID);
                    if (config != null) {
                        List<PexesoButtonProperties> newProps = new ArrayList<>();
                        PexesoButtonProperties contraProps = null;
                        for (PexesoButtonProperties props : config.getPropertiesNonPersistent()) {
                            if (props.getButtonVisualType() == 6 && props.getDescribingPropertyId() == item.getId()) {
                                contraProps = props;
                                continue;
                            }
                            newProps.add(props);
                        }
                        // Delete only matching button
                        ScreenConfigHandler.deleteButtonProperties(contraProps);
                        AppCache.ScreenConfigHandler.updateScreenAsync(screenID, newProps);
                        // The cached screen is dropped right after the async update, so the next
                        // read loads it fresh.
                        AppCache.ScreenConfigHandler.dropScreen(screenID);
                    }
                } catch (Exception e) {
                    App.log(e);
                }
            }
        }

        /**
         * Hard-deletes every item of the given app type. Screens and Firestore are left untouched.
         */
        public static void remove(AppType app) {
            try {
                Dao<PriceListItem, Integer> pliDao = get().getPriceListItemDao();
                DeleteBuilder pliDeleteBuilder = pliDao.deleteBuilder();
                pliDeleteBuilder.where().eq("appType", app);

                pliDeleteBuilder.delete();
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * In Firestore mode items are created one by one so each is mirrored, and per-item
         * failures are only logged. Otherwise one bulk insert runs, and its SQLException reaches
         * the caller. The counter advances even when the list is null.
         */
        public static void loadFromMigration(List<PriceListItem> list, LicenceKeyFragment fragment) throws SQLException {
            Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
            if (list != null) {
                if (PrefUtils.isFireStore()) {
                    for (PriceListItem priceListItem : list) {
                        create(priceListItem);
                    }
                } else {
                    dao.create(list);
                }
            }
            fragment.increaseCounter();
        }
    }

}
