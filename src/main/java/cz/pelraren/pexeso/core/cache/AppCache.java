package cz.pelraren.pexeso.core.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CustomersEntity;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * In-memory copy of the data the till reads most: users, sections, groups, VAT rates, price-list
 * items, open bills and their items, reservations, screen properties and the customers loaded
 * from the customer service. initAsync() fills it in the background and reports each entity kind
 * through CacheCallbacks (six "_UPDATED_" events make the state DONE). Every handler falls back to
 * the database for an entry that is not cached and keeps what it read, except the screens': the
 * database keeps no button list by screen, so getScreen knows only the screens updated since the
 * last clear.
 */
public class AppCache {

    private static volatile List<CustomersEntity> sCustomers = new ArrayList<>();

    /** Empties every part of the cache. */
    public static void clearCache() {
        UserHandler.sUsers.clear();
        SectionHandler.sSections.clear();
        GroupHandler.sGroups.clear();
        VatHandler.sVats.clear();
        PriceListItemHandler.sItems.clear();
        BillHandler.sBills.clear();
        BillItemHandler.sItems.clear();
        ReservationHandler.sReservations.clear();
        ScreenConfigHandler.sScreens.clear();
        sCustomers = new ArrayList<>();
    }

    /**
     * Clears the cache and loads it again in a background thread, announcing the progress through
     * CacheCallbacks; on an error the state becomes ABORTED.
     */
    public static void initAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, "AppCache.init").start();
    }

    static void init() {
        CacheCallbacks.setActualCacheEvent(CacheEvent.UPDATE_STARTED);
        try {
            clearCache();
            UserHandler.load();
            CacheCallbacks.setActualCacheEvent(CacheEvent.USERS_UPDATED_);
            SectionHandler.load();
            CacheCallbacks.setActualCacheEvent(CacheEvent.SECTIONS_UPDATED_);
            GroupHandler.load();
            CacheCallbacks.setActualCacheEvent(CacheEvent.GROUPS_UPDATED_);
            VatHandler.load();
            CacheCallbacks.setActualCacheEvent(CacheEvent.VATS_UPDATED_);
            PriceListItemHandler.load();
            CacheCallbacks.setActualCacheEvent(CacheEvent.PRICE_LIST_ITEMS_UPDATED_);
            BillHandler.load();
            ReservationHandler.reloadReservation();
            CacheCallbacks.setActualCacheEvent(CacheEvent.BILLS_UPDATED_);
        } catch (Exception e) {
            App.log(e);
            CacheCallbacks.setActualCacheEvent(CacheEvent.ABORTED);
        }
    }

    public static void setCustomersEntities(List<CustomersEntity> customers) {
        sCustomers = customers == null ? new ArrayList<CustomersEntity>() : new ArrayList<>(customers);
    }

    public static class UserHandler {

        static final Map<Integer, User> sUsers = new ConcurrentHashMap<>();

        static void load() {
            List<User> users = AppStorage.UserHandler.getAll();
            if (users != null)
                for (User u : users)
                    sUsers.put(u.getId(), u);
        }

        public static List<User> getAll() {
            if (sUsers.isEmpty())
                load();
            List<User> list = new ArrayList<>(sUsers.values());
            Collections.sort(list, new Comparator<User>() {
                @Override
                public int compare(User a, User b) {
                    return Integer.compare(a.getId(), b.getId());
                }
            });
            return list;
        }

        public static void add(User user) {
            if (user != null)
                sUsers.put(user.getId(), user);
        }

        public static void update(User user) {
            add(user);
        }

        /** The user whose password is the given one, or null. */
        public static User verifyPassword(String password) {
            if (password == null || password.isEmpty())
                return null;
            String encrypted = AccountUtils.encryptPassword(password);
            for (User u : getAll()) {
                if (encrypted != null && encrypted.equals(u.getEncryptedPassword()))
                    return u;
            }
            for (User u : AppStorage.UserHandler.getAll()) {
                if (encrypted != null && encrypted.equals(u.getEncryptedPassword())) {
                    add(u);
                    return u;
                }
            }
            return null;
        }

        /** The user with this access code (card or chip), or null. */
        public static User verifyAccessCode(String accessCode) {
            if (accessCode == null || accessCode.isEmpty())
                return null;
            for (User u : getAll()) {
                if (accessCode.equals(u.getAccessCode()))
                    return u;
            }
            return AppStorage.UserHandler.verifyAccessCode(accessCode);
        }

        /** The user whose password is this text ("is it in the DB?"), or null. */
        public static User iIsDB(String password) {
            return verifyPassword(password);
        }
    }

    public static class SectionHandler {

        static final List<Section> sSections = new CopyOnWriteArrayList<>();

        static void load() {
            List<Section> sections = AppStorage.SectionHandler.getAll();
            sSections.clear();
            if (sections != null)
                sSections.addAll(sections);
        }

        public static List<Section> getAll() {
            if (sSections.isEmpty())
                load();
            return new ArrayList<>(sSections);
        }
    }

    public static class GroupHandler {

        static final Map<Integer, Group> sGroups = new ConcurrentHashMap<>();

        static void load() {
            List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
            if (groups != null)
                for (Group g : groups)
                    sGroups.put(g.getGroupID(), g);
        }

        public static Group getGroup(int groupId) {
            Group g = sGroups.get(groupId);
            if (g == null) {
                g = AppStorage.GroupHandler.getGroup(groupId);
                if (g != null)
                    sGroups.put(groupId, g);
            }
            return g;
        }

        public static void add(Group group) {
            if (group != null)
                sGroups.put(group.getGroupID(), group);
        }

        public static void update(Group group) {
            add(group);
        }

        /** Updates the cached group; isNew only tells whether the group was new to the caller. */
        public static void update(Group group, boolean isNew) {
            add(group);
        }

        public static void clear() {
            sGroups.clear();
        }
    }

    static class VatHandler {

        static final Map<Integer, VAT> sVats = new ConcurrentHashMap<>();

        static void load() {
            List<VAT> vats = AppStorage.VATHandler.getAll();
            if (vats != null)
                for (VAT v : vats)
                    sVats.put(v.getId(), v);
        }
    }

    public static class PriceListItemHandler {

        static final Map<Integer, PriceListItem> sItems = new ConcurrentHashMap<>();

        static void load() {
            List<PriceListItem> items = AppStorage.PriceListItemHandler.getAll();
            if (items != null)
                for (PriceListItem i : items)
                    sItems.put(i.getId(), i);
        }

        public static List<PriceListItem> getAllItems() {
            if (sItems.isEmpty())
                load();
            List<PriceListItem> list = new ArrayList<>(sItems.values());
            Collections.sort(list, new Comparator<PriceListItem>() {
                @Override
                public int compare(PriceListItem a, PriceListItem b) {
                    return Integer.compare(a.getId(), b.getId());
                }
            });
            return list;
        }

        public static PriceListItem getItem(int id) {
            PriceListItem item = sItems.get(id);
            if (item == null) {
                item = AppStorage.PriceListItemHandler.getItem(id);
                if (item != null)
                    sItems.put(id, item);
            }
            return item;
        }

        public static void addItem(PriceListItem item) {
            if (item != null)
                sItems.put(item.getId(), item);
        }

        public static void update(PriceListItem item) {
            addItem(item);
        }

        public static void update(PriceListItem item, boolean isNew) {
            addItem(item);
        }

        public static void clear() {
            sItems.clear();
        }
    }

    public static class BillHandler {

        static final Map<Integer, Bill> sBills = new ConcurrentHashMap<>();

        static void load() {
            List<Bill> bills = AppStorage.BillHandler.getAllActive();
            if (bills != null)
                for (Bill b : bills)
                    sBills.put(b.getBillID(), b);
        }

        public static Bill getBill(int billId) {
            Bill bill = sBills.get(billId);
            if (bill == null) {
                bill = AppStorage.BillHandler.getBill(billId);
                if (bill != null)
                    sBills.put(billId, bill);
            }
            return bill;
        }

        /** Open bills of the section, from the database (the cached copies are refreshed). */
        public static List<Bill> allBills(int sectionId) {
            List<Bill> bills = AppStorage.BillHandler.allBills(sectionId);
            if (bills == null)
                return new ArrayList<>();
            for (Bill b : bills)
                sBills.put(b.getBillID(), b);
            return bills;
        }

        public static void add(Bill bill) {
            if (bill != null)
                sBills.put(bill.getBillID(), bill);
        }

        public static void update(Bill bill) {
            add(bill);
        }

        /** Marks the cached bill (un)locked; the database row is not touched. */
        public static void updateBillLock(int billId, boolean locked) {
            Bill bill = getBill(billId);
            if (bill != null)
                bill.setLocked(locked);
        }
    }

    public static class BillItemHandler {

        static final Map<Integer, BillItem> sItems = new ConcurrentHashMap<>();

        public static BillItem getItem(int id) {
            BillItem item = sItems.get(id);
            if (item == null) {
                item = AppStorage.BillItemHandler.getItem(id);
                if (item != null)
                    sItems.put(id, item);
            }
            return item;
        }

        /** Stores the new item and caches it. */
        public static BillItem create(BillItem item) {
            BillItem created = AppStorage.BillItemHandler.create(item);
            if (created == null)
                created = item;
            sItems.put(created.getBillItemID(), created);
            return created;
        }

        /** Updates the item in the database at once (in this thread) and in the cache. */
        public static void updateSyn(BillItem item) {
            AppStorage.BillItemHandler.update(item);
            sItems.put(item.getBillItemID(), item);
        }

        public static List<BillItem> allNotPaidItemsByBill(int billId) {
            List<BillItem> items = AppStorage.BillItemHandler.allNotPaidItemsByBill(billId);
            if (items != null)
                for (BillItem i : items)
                    sItems.put(i.getBillItemID(), i);
            return items;
        }

        /** Forgets the cached items (the bill being worked on was left). */
        public static void delete() {
            sItems.clear();
        }
    }

    public static class ReservationHandler {

        static final List<Reservation> sReservations = new CopyOnWriteArrayList<>();

        public static void reloadReservation() {
            List<Reservation> list = AppStorage.ReservationHandler.getAllActive();
            sReservations.clear();
            if (list != null)
                sReservations.addAll(list);
        }

        public static void dropReservation() {
            sReservations.clear();
        }

        public static List<Reservation> getAll() {
            return new ArrayList<>(sReservations);
        }
    }

    public static class ScreenConfigHandler {

        static final Map<Integer, List<PexesoButtonProperties>> sScreens = new ConcurrentHashMap<>();

        /** Stores new button properties describing the bill. */
        public static PexesoButtonProperties createButtonProperties(PexesoButtonProperties properties, Bill bill) {
            properties.setDescribingPropertyId(bill.getBillID());
            properties.setButtonVisualType(PexesoButtonProperties.BILL);
            PexesoButtonProperties created = AppStorage.ScreenConfigHandler.createButtonProperties(properties);
            return created == null ? properties : created;
        }

        public static List<PexesoButtonProperties> getScreen(int screenId) {
            return sScreens.get(screenId);
        }

        /** Caches the screen's properties and stores them in a background thread. */
        public static void updateScreenAsync(final int screenId, List<PexesoButtonProperties> properties) {
            final List<PexesoButtonProperties> copy = new ArrayList<>(properties);
            sScreens.put(screenId, copy);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppStorage.ScreenConfigHandler.update(screenId, copy);
                        AppStorage.ScreenConfigHandler.updateScreen(copy);
                    } catch (Exception e) {
                        App.log(e);
                    }
                }
            }, "AppCache.updateScreen").start();
        }

        public static void dropScreen(int screenId) {
            sScreens.remove(screenId);
        }

        public static void dropAllScreens() {
            sScreens.clear();
        }
    }
}
