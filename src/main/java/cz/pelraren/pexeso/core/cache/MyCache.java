package cz.pelraren.pexeso.core.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.client.storage.entity.DJ.DJOrder;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * The "new" screen cache: the buttons of every screen, built from the database once and then
 * served from memory. A section's screen has the id 10000 + section id and shows the section's
 * open bills; a group's screen has the id 20000 + group id and shows its sub-groups and items.
 * It also holds the sub-bills of enclosing bills and the Dáme jídlo orders waiting for an answer.
 */
public class MyCache {

    public static final int SECTION_SCREEN_OFFSET = 10000;
    public static final int GROUP_SCREEN_OFFSET = 20000;

    private static final Map<Integer, List<Bill>> sSubBills = new ConcurrentHashMap<>();
    private static final List<DJOrder> sDJOrders = new CopyOnWriteArrayList<>();

    /**
     * Builds the screens of all sections and groups and the sub-bill lists in a background thread.
     */
    public static void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenConfigHandler.reloadCache();
                    reloadSubBills();
                } catch (Exception e) {
                    App.log(e);
                }
            }
        }, "MyCache.init").start();
    }

    /**
     * Called after the calculator's bills or items were dropped or re-created: the cached screens
     * and sub-bills no longer match the database, so everything is read again.
     */
    public static void filForCal() {
        ScreenConfigHandler.dropAllScreens();
        sSubBills.clear();
        init();
    }

    /** Sub-bills (open bills enclosed in the bill id), read from the database on the first ask. */
    public static List<Bill> getSubBills(int billId) {
        List<Bill> bills = sSubBills.get(billId);
        if (bills == null) {
            bills = AppStorage.BillHandler.getSubBills(billId);
            if (bills == null)
                bills = new ArrayList<>();
            sSubBills.put(billId, bills);
        }
        return bills;
    }

    /** Re-reads the sub-bills of every enclosing bill that has open bills in it. */
    public static void reloadSubBills() {
        sSubBills.clear();
        List<Bill> all = AppStorage.BillHandler.getAllActive();
        if (all == null)
            return;
        for (Bill bill : all) {
            int enclosing = bill.getIdEnclosedBill();
            if (enclosing > 0 && !sSubBills.containsKey(enclosing)) {
                List<Bill> subs = AppStorage.BillHandler.getSubBills(enclosing);
                sSubBills.put(enclosing, subs == null ? new ArrayList<Bill>() : subs);
            }
        }
    }

    /**
     * Reloads one bill: its sub-bill list, and its button on its section's screen (sum and text).
     */
    public static void reloadBill(int billId) {
        List<Bill> subs = AppStorage.BillHandler.getSubBills(billId);
        sSubBills.put(billId, subs == null ? new ArrayList<Bill>() : subs);
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill != null) {
            AppCache.BillHandler.update(bill);
            ScreenConfigHandler.dropScreen(bill.getSectionID() + SECTION_SCREEN_OFFSET);
        }
    }

    public static List<DJOrder> getListDJ() {
        return new ArrayList<>(sDJOrders);
    }

    /** Adds an order to the waiting list unless an order with the same id is there already. */
    public static void putIntoDJList(DJOrder order) {
        if (order == null)
            return;
        for (DJOrder o : sDJOrders) {
            if (o.getOrderId() != null && o.getOrderId().equals(order.getOrderId()))
                return;
        }
        sDJOrders.add(order);
    }

    public static void deleteFromDJList(String orderId) {
        for (DJOrder o : sDJOrders) {
            if (o.getOrderId() != null && o.getOrderId().equals(orderId))
                sDJOrders.remove(o);
        }
    }

    /** A new group button (visual type GROUP) that opens the group's screen. */
    public static PexesoButton makeAGroupButton(Group group) {
        // the best sellers' long one-word name reads only in an item's size
        PexesoButtonProperties props = PexesoButtonFactory.newGroupButtonProperties(Coordinator.AUTO_COORDS,
                group.ismBestSellerGroup() ? PexesoButton.getButtonSizeNormal() : PexesoButton.getButtonSizeSmall(), group);
        props.setAction(ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
        props.setButtonVisualType(PexesoButtonProperties.GROUP);
        props.setDescribingPropertyId(group.getGroupID());
        props.setSerializable(true);
        return new PexesoButton(App.getContext(), props);
    }

    public static class ScreenConfigHandler {

        private static final Map<Integer, ScreenEntity> sScreens = new ConcurrentHashMap<>();

        /** The cached screen, built from the database when it is not cached yet. */
        public static ScreenEntity getScreenn(int screenId) {
            ScreenEntity screen = sScreens.get(screenId);
            if (screen == null) {
                screen = buildScreen(screenId);
                if (screen != null)
                    sScreens.put(screenId, screen);
            }
            return screen;
        }

        /** The cached screen only; null when it has not been built. */
        public static ScreenEntity getScreenn3(int screenId) {
            return sScreens.get(screenId);
        }

        public static void putScreen(ScreenEntity screen, int screenId) {
            if (screen == null)
                return;
            screen.setScreenId(screenId);
            sScreens.put(screenId, screen);
        }

        /** Every button of every cached screen. */
        public static List<PexesoButton> getAllScreens() {
            List<PexesoButton> all = new ArrayList<>();
            for (ScreenEntity s : sScreens.values())
                all.addAll(s.getButtonList());
            return all;
        }

        public static void dropAllScreens() {
            sScreens.clear();
        }

        public static void dropScreen(int screenId) {
            sScreens.remove(screenId);
        }

        /** Drops every screen and builds those of all sections and groups again. */
        public static void reloadCache() {
            Map<Integer, ScreenEntity> fresh = new ConcurrentHashMap<>();
            List<Section> sections = AppStorage.SectionHandler.getAll();
            if (sections != null) {
                for (Section section : sections) {
                    int id = section.getId() + SECTION_SCREEN_OFFSET;
                    ScreenEntity s = buildScreen(id);
                    if (s != null)
                        fresh.put(id, s);
                }
            }
            List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
            List<Integer> groupScreens = new ArrayList<>();
            groupScreens.add(GROUP_SCREEN_OFFSET);
            if (groups != null) {
                for (Group group : groups)
                    groupScreens.add(group.getGroupID() + GROUP_SCREEN_OFFSET);
            }
            for (Integer id : groupScreens) {
                ScreenEntity s = buildScreen(id);
                if (s != null)
                    fresh.put(id, s);
            }
            sScreens.clear();
            sScreens.putAll(fresh);
        }

        /** Rebuilds the cached group screens (item buttons) in a background thread. */
        public static void bestReload() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bestReload2();
                }
            }, "MyCache.bestReload").start();
        }

        /** Rebuilds the cached group screens (item buttons) now. */
        public static void bestReload2() {
            for (Integer id : new ArrayList<>(sScreens.keySet())) {
                if (id >= GROUP_SCREEN_OFFSET) {
                    try {
                        ScreenEntity s = buildScreen(id);
                        if (s != null)
                            sScreens.put(id, s);
                    } catch (Exception e) {
                        App.log(e);
                    }
                }
            }
        }

        /** Replaces the screen's buttons and stores their properties. */
        public static void updateScreen(int screenId, List<PexesoButton> buttons) {
            sScreens.put(screenId, new ScreenEntity(screenId, new ArrayList<>(buttons)));
            for (PexesoButton b : buttons) {
                try {
                    AppStorage.ScreenConfigHandler.updateButtonProperties(b.getStyle());
                } catch (Exception e) {
                    App.log(e);
                }
            }
        }

        /** Like updateScreen, used after a price change of the items shown. */
        public static void updateScreennForPriceUp(int screenId, List<PexesoButton> buttons) {
            updateScreen(screenId, buttons);
        }

        /** Replaces the screen's buttons by buttons made from the properties, and stores them. */
        public static void updateScreenn(int screenId, List<PexesoButtonProperties> properties) {
            List<PexesoButton> buttons = new ArrayList<>();
            for (PexesoButtonProperties p : properties) {
                if (p == null)
                    continue;
                buttons.add(new PexesoButton(App.getContext(), p));
            }
            updateScreen(screenId, buttons);
        }

        /**
         * updateScreen / updateScreenn in a background thread; the list holds PexesoButtons or
         * PexesoButtonProperties.
         */
        public static void updateScreenAsync(final int screenId, final List<?> list) {
            final List<Object> copy = new ArrayList<Object>(list);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<PexesoButtonProperties> props = new ArrayList<>();
                        for (Object o : copy) {
                            if (o instanceof PexesoButton)
                                props.add(((PexesoButton) o).getStyle());
                            else if (o instanceof PexesoButtonProperties)
                                props.add((PexesoButtonProperties) o);
                        }
                        updateScreenn(screenId, props);
                    } catch (Exception e) {
                        App.log(e);
                    }
                }
            }, "MyCache.updateScreen").start();
        }

        /**
         * Points a bill button at the bill (its properties describe the bill id) and stores it; the
         * button is replaced in whichever cached screen holds it.
         */
        public static void updateButtonProperties(PexesoButton button, Bill bill) {
            PexesoButtonProperties style = button.getStyle();
            style.setDescribingPropertyId(bill.getBillID());
            style.setButtonVisualType(PexesoButtonProperties.BILL);
            AppStorage.ScreenConfigHandler.updateButtonProperties(style);
            for (ScreenEntity s : sScreens.values()) {
                List<PexesoButton> list = s.getButtonList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getStyle().getId() == style.getId())
                        list.set(i, button);
                }
            }
        }

        private static ScreenEntity buildScreen(int screenId) {
            try {
                if (screenId >= GROUP_SCREEN_OFFSET)
                    return buildGroupScreen(screenId);
                if (screenId >= SECTION_SCREEN_OFFSET)
                    return buildSectionScreen(screenId);
            } catch (Exception e) {
                App.log(e);
            }
            return null;
        }

        private static ScreenEntity buildSectionScreen(int screenId) {
            List<PexesoButton> buttons = new ArrayList<>();
            List<Bill> bills = AppStorage.BillHandler.allBills(screenId - SECTION_SCREEN_OFFSET);
            if (bills != null) {
                for (Bill bill : bills) {
                    if (bill.getIdEnclosedBill() > 0)
                        continue;
                    PexesoButtonProperties props = AppStorage.ScreenConfigHandler
                            .getButtonPropertiesByBillId(bill.getBillID(), PexesoButtonProperties.BILL);
                    if (props == null) {
                        props = PexesoButtonFactory.newBillButtonProps(bill);
                        props.setSerializable(true);
                    }
                    buttons.add(new PexesoButton(App.getContext(), props));
                }
            }
            return new ScreenEntity(screenId, buttons);
        }

        private static ScreenEntity buildGroupScreen(int screenId) {
            int groupId = screenId - GROUP_SCREEN_OFFSET;
            List<PexesoButton> buttons = new ArrayList<>();
            // the top screen (20000) shows the top groups (super group -1)
            List<Group> subGroups = groupId > 0 ? AppStorage.GroupHandler.getSubGroups(groupId) : AppStorage.GroupHandler.getTopGroups();
            if (subGroups != null) {
                for (Group group : subGroups) {
                    PexesoButtonProperties props = AppStorage.ButtonPropertiesHandler
                            .getButtonPropertiesByItemId(group.getGroupID(), PexesoButtonProperties.GROUP);
                    if (props != null)
                        props.onRestore();   // the stored size and place
                    else
                        props = AppStorage.ScreenConfigHandler.getButtonProperties(group.getButtonPropertiesId());
                    if (props != null)
                        buttons.add(new PexesoButton(App.getContext(), props));
                    else
                        buttons.add(makeAGroupButton(group));
                }
            }
            List<PriceListItem> items = AppStorage.PriceListItemHandler.getByGroupIdScreen(screenId);
            if (items != null) {
                for (PriceListItem item : items) {
                    PexesoButtonProperties props = AppStorage.ButtonPropertiesHandler
                            .getButtonPropertiesByItemId(item.getId(), PexesoButtonProperties.ITEM);
                    if (props != null)
                        props.onRestore();   // the stored size and place
                    else {
                        props = PexesoButtonFactory.newItemButtonProps(item);
                        props.setButtonVisualType(PexesoButtonProperties.ITEM);
                        props.setDescribingPropertyId(item.getId());
                        props.setSerializable(true);
                    }
                    buttons.add(new PexesoButton(App.getContext(), props));
                }
            }
            return new ScreenEntity(screenId, buttons);
        }
    }

    private MyCache() {
    }
}
