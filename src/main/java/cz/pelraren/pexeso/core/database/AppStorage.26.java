package cz.pelraren.pexeso.core.database;
import android.graphics.Point;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.client.mc.response.http.GroupsResponse;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.api.Converter;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AppStorage
{
    public static class GroupHandler {

        /**
         * Returns the monthly budget minus the paid items of this group on bills closed this
         * month. The result can be negative. Any exception, including a missing group (getGroup
         * returns null), yields zero.
         */
        public static BigDecimal getRemainingBudget(int groupID)
        {
            try {
                // range of the current month
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(new Date());
                // The month bounds use the default time zone. getActualMinimum is always 1.
                // getActualMaximum follows the month, for example 28 or 29 in February.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date monthStart = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                Date monthEnd = calendar.getTime();

                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> billItems = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                // Bills are fetched for all groups, with one item query per bill. Filtering by
                // group happens in memory below.
                for (Bill bill : billDao.query(billDao.queryBuilder().where()
                        .between("mDateClosed", monthStart, monthEnd)
                        .prepare())) {
                    billItems.addAll(billItemDao.query(billItemDao.queryBuilder().where()
                            .eq("mActualBill", bill.getBillID())
                            .prepare()));
                }

                List<BillItem> groupItems = new ArrayList<>();
                for (BillItem item : billItems) {
                    if (item.getPriceListItem().getGroupID() == groupID)
                        groupItems.add(item);
                }

                BigDecimal spent = BigDecimal.ZERO;
                for (BillItem item : groupItems) {
                    // Unpaid items on closed bills do not reduce the budget.
                    if (item.isPaid())
                        spent = spent.add(BillingUtils.getSumOfItem(item));
                }
                return getGroup(groupID).getMonthlyBudget().subtract(spent);
            }
            catch (Exception e) {
                App.log(e);
                return BigDecimal.ZERO;
            }
        }

        public static Group createOrUpdate(Group group) {
            return createOrUpdate(group, false);
        }

        /**
         * The firestore flag only adds a remote write after the local one. A Firestore failure is
         * ignored, and the locally stored group is still returned.
         */
        public static Group createOrUpdate(Group group, boolean firestore)
        {
            if (group.getAppType() == null)
                group.setAppType(PrefUtils.getAppType());

            // A screen ID of -2 means the group's screen is derived from its super group as
            // superGroupID + 20000. For example, super group 7 gives screen 20007, and a top group
            // (super group -1) gives 19999. getGroupByScreen reverses this with screenID - 20000.
            if (group.getScreenID() == -2)
                group.setScreenID(group.getSuperGroupID() + 20000);

            Dao<Group, Integer> groupDao;
            try {
                groupDao = get().getGroupDao();
                groupDao.createOrUpdate(group);
                App.log("DB group", group.toString());
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
            try{
                if (firestore && PrefUtils.isFireStore())
                {
                    // The document is keyed by licence key, with the group ID as a string under
                    // the "group" collection.
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                            collection("group").document(""+ group.getGroupID()).set(group.getHashFB());

                }
            }
            catch (Exception e) {}
            return group;
        }

        public static Group create(Group group)
        {
            if (group.getAppType() == null)
                group.setAppType(PrefUtils.getAppType());

            Dao<Group, Integer> groupDao;
            try {
                groupDao = get().getGroupDao();
                groupDao.create(group);
                App.log("DB group", group.toString());
                // This call sits in the same try as the insert, so a Firestore exception returns
                // null even though the row was already created.
                if (PrefUtils.isFireStore()) {
                    PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).
                            collection("group").document(""+ group.getGroupID()).set(group.getHashFB());
                }
                return group;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static Group getGroup(int groupID) {
            Group group = null;
            try {
                group = get().getGroupDao().queryForId(groupID);
            } catch (Exception e) {
                App.logE(e);
            }
            return group;
        }

        public static List<Group> getSubGroups(Group superGroup) {
            List<Group> result;
            if (superGroup == null) {
                result = getTopGroups();
            } else {
                result = getSubGroups(superGroup.getGroupID());
            }
            return result;
        }

        /**
         * Only active, non-deleted groups of the current app type are returned. Returns null on
         * error, unlike the getAll/getTop methods, which return an empty list.
         */
        public static List<Group> getSubGroups(int superGroupId) {
            try
            {
                Where<Group, Integer> qbw = get().getGroupDao().queryBuilder().where();
                qbw.eq("appType", PrefUtils.getAppType()).and().eq("super_group", superGroupId).and().eq("deleted", false).and().eq("active", true);
                return get().getGroupDao().query(qbw.prepare());
            }
            catch (Exception e)
            {
                App.log(e);
                return null;
            }
        }

        /**
         * Same as getSubGroups(int), but inactive groups are included.
         */
        public static List<Group> getSubGroups2(int superGroupId) {
            try
            {
                Where<Group, Integer> qbw = get().getGroupDao().queryBuilder().where();
                qbw.eq("appType", PrefUtils.getAppType()).and().eq("super_group", superGroupId).and().eq("deleted", false);
                return get().getGroupDao().query(qbw.prepare());
            }
            catch (Exception e)
            {
                App.log(e);
                return null;
            }
        }

        /**
         * Non-null super groups go through getSubGroups(int), so only active subgroups come back
         * here.
         */
        public static List<Group> getSubGroupsAll(Group superGroup) {
            List<Group> result;
            if (superGroup == null) {
                result = getTopGroups();
            } else {
                result = getSubGroups(superGroup.getGroupID());
            }
            return result;
        }

        public static List<Group> getSubGroupsAll(int superGroupID) {
            try
            {
                Where<Group, Integer> qbw = get().getGroupDao().queryBuilder().where();
                qbw.eq("appType", PrefUtils.getAppType()).and().eq("super_group", superGroupID).and().eq("deleted", false);
                return get().getGroupDao().query(qbw.prepare());
            }
            catch (Exception e)
            {
                App.log(e);
                return null;
            }
        }


        /**
         * The screen ID is mapped back to a super group ID (screen 20007 gives super group 7)
         * instead of matching the stored screenID column.
         */
        public static List<Group> getGroupByScreen(int screenID) {
            try
            {
                Where<Group, Integer> qbw = get().getGroupDao().queryBuilder().where();
                qbw.eq("appType", PrefUtils.getAppType()).and().eq("super_group", screenID-20000).and().eq("deleted", false);
                return get().getGroupDao().query(qbw.prepare());
            }
            catch (Exception e)
            {
                App.log(e);
                return null;
            }
        }

        public static List<Group> getGroupsByScreenId(int screenID) {
            try
            {
                Where<Group, Integer> qbw = get().getGroupDao().queryBuilder().where();
                qbw.eq("appType", PrefUtils.getAppType()).and().eq("screenID", screenID).and().eq("deleted", false);
                return get().getGroupDao().query(qbw.prepare());
            }
            catch (Exception e)
            {
                App.log(e);
                return null;
            }
        }


        public static void deleteGroup(Group group) {
            try {
                // This is a soft delete. update(group, true) also pushes the change to Firestore
                // when it is enabled.
                group.setDeleted(true);
                group.setActive(false);
                update(group, true);

                // delete group price list items
                Dao<PriceListItem, Integer> priceListItemDao = get().getPriceListItemDao();
                // Price list items are soft-deleted too, so they drop out of queries that filter
                // on deleted.
                List<PriceListItem> priceListItemList = priceListItemDao.queryForEq("group", group.getGroupID());
                for (PriceListItem priceListItem : priceListItemList) {
                    priceListItem.setDeleted(true);

                    PriceListItemHandler.update(priceListItem);
                }

                // delete subgroups
                List<Group> subGroups;

                // Recursion happens only for top groups (super group -1), so deleting a subgroup
                // does not descend further. getSubGroups(Group) returns only active, non-deleted
                // subgroups, so inactive subgroups stay as they are.
                if (group.getSuperGroupID() == -1)
                {
                    subGroups = getSubGroups(group);
                    for (Group subGroup : subGroups) {
                        deleteGroup(subGroup);
                    }
                }
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static void update(Group group) {
            update(group, false);
        }

        /**
         * The update parameter is passed on as the firestore flag.
         */
        public static void update(Group group, boolean update) {
            try {
                createOrUpdate(group, update);
            } catch (Exception e) {
                App.logE(e);
            }
        }

        public static List<Group> getAllGroupsThisAppType()
        {
            try {
                Dao<Group, Integer> groupDao = get().getGroupDao();
                Where<Group, Integer> qbw = groupDao.queryBuilder().where();
                qbw.eq("appType", PrefUtils.getAppType()).and().eq("deleted", false);
                return groupDao.query(qbw.prepare());
            }
            catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * No app type filter is applied, so groups of every app type are returned.
         */
        public static List<Group> getAllGroups()
        {
            try {
                Dao<Group, Integer> groupDao = get().getGroupDao();
                return groupDao.query(groupDao
                        .queryBuilder()
                        .where()
                        .eq("deleted", false)
                        .prepare()
                );
            }
            catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

         public static List<Group> getTopGroups()
        {
            try {
                Dao<Group, Integer> groupDao = get().getGroupDao();
                return groupDao.query(withCurrentAppType(groupDao)
                        .and().eq("super_group", -1)
                        .and()
                        .eq("deleted", false).prepare()
                );
            }
            catch (Exception e) {
                App.logE(e);
                return new ArrayList<>();
            }
        }

        /**
         * Returns the super group of the given group, or null when none matches. A top group has
         * super group -1, so it yields null.
         */
        public static Group getTopGroup(Group group)
        {
            try {
                Dao<Group, Integer> groupDao = get().getGroupDao();
                return groupDao.queryForFirst(withCurrentAppType(groupDao)
                        .and().eq("id", group.getSuperGroupID())
                        .and()
                        .eq("deleted", false).prepare()
                );
            }
            catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static void updateGroupsFromServer(GroupsResponse resp)
        {
            try
            {
                Dao<Group, Integer> groupDao = get().getGroupDao();

                List<Group> updatedGroupsFromServerList;
                List<Group> updatedGroupsDb;
                List<Integer> groupsId = new ArrayList<>();

                updatedGroupsFromServerList = Converter.convertFrom(resp);
                if (updatedGroupsFromServerList != null)
                {
                    Group group;
                    for (Group groupServer : updatedGroupsFromServerList) {
                        // The cached copy is compared, not the database row, because
                        // createOrUpdate below overwrites the row with the server's values.
                        group = AppCache.GroupHandler.getGroup(groupServer.getGroupID());
                        if (group != null)
                        {
                            // If the server moved the group under another super group, its button
                            // is removed from the old screen before the new screen gets one.
                            if (group.getSuperGroupID() != groupServer.getSuperGroupID())
                                removeGroupFromScreen(group);
                        }

                        int id = PexesoScreenConfig.getScreenIdBySuperGroup(groupServer);

                        PexesoScreenConfig psc =  ScreenConfigHandler.getScreen(id);
                        if (psc != null) {
                            boolean exist = false;
                            for (PexesoButtonProperties properties : psc.getPropertiesNonPersistent()) {
                                // Visual type 8 marks a group button. Matching on the described
                                // property ID keeps one button per group on the screen.
                                if (properties.getButtonVisualType() == 8 && properties.getDescribingPropertyId() == groupServer.getGroupID()) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                // The new group button is placed at automatic coordinates with a
                                // 4x4 size and is marked serializable so the screen config keeps
                                // it.
                                PexesoButtonProperties prop = PexesoButtonFactory.newGroupButtonProperties(Coordinator.AUTO_COORDS, new Point(5, 5), groupServer);
                                prop.setSize(new Point(4,4));
                                prop.setSerializable(true);
                                psc.getPropertiesNonPersistent().add(prop);
                                ScreenConfigHandler.createButtonProperties(prop);
                                AppCache.ScreenConfigHandler.updateScreenAsync(id, psc.getPropertiesNonPersistent());
                            }
                        }


                        groupsId.add(groupServer.getGroupID());
                        // The deleted flag is cleared, so a group soft-deleted locally returns if
                        // the server still sends it.
                        groupServer.setDeleted(false);
                        // This overload passes firestore = false, so server updates are stored
                        // locally and are not pushed back to Firestore.
                        AppStorage.GroupHandler.createOrUpdate(groupServer);
                    }
                }

                // Odstraněné grupy
                updatedGroupsDb = groupDao.query(groupDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .notIn("id", groupsId)
                        .prepare()
                );


                if (updatedGroupsDb != null) {
                    if (updatedGroupsDb.size() > 0) {

                        // Buttons are removed while the rows still exist, so each group's screen
                        // ID and super group can still be read.
                        for (Group removedGroup : updatedGroupsDb) {
                            removeGroupFromScreen(removedGroup);
                        }
                        groupDao.delete(updatedGroupsDb);

                    }
                }

            }
            catch (Exception e){
                App.log(e);
            }
        }

        public static void create(GroupsResponse resp) {
            List<Group> updatedGroupsFromServerList = Converter.convertFrom(resp);
            for (Group group : updatedGroupsFromServerList) {
                AppStorage.GroupHandler.create(group);
            }
        }

        public static void createOrUpdate(GroupsResponse resp) {
            List<Group> updatedGroupsFromServerList = Converter.convertFrom(resp);
            for (Group group : updatedGroupsFromServerList) {
                AppStorage.GroupHandler.createOrUpdate(group);
            }
        }

        private static void removeGroupFromScreen(Group oldGroup)
        {
            // The new-cache branch uses the group's stored screen ID. The other branch derives the
            // ID from the super group and also drops the screen from AppCache after updating it.
            if (PrefUtils.newCache())
            {
                try {
                    int screenId = oldGroup.getScreenID();
                    PexesoScreenConfig screenout = ScreenConfigHandler.getScreen(screenId);
                    if (screenout != null) {
                        PexesoButtonProperties except = null;
                        List<PexesoButtonProperties> listTmp = new ArrayList<>();

                        for (PexesoButtonProperties properties : screenout.getPropertiesNonPersistent()) {
                            if (properties.getButtonVisualType() == 8 && properties.getDescribingPropertyId() == oldGroup.getGroupID()) {
                                except = properties;
                            } else {
                                listTmp.add(properties);
                            }
                        }
                        ScreenConfigHandler.deleteButtonProperties(except);
                        MyCache.ScreenConfigHandler.updateScreenAsync(screenId, listTmp);
                    }
                }
                catch (Exception e) {
                    App.log(e);
                }
            }
            else
            {
                try {
                    int screenId = PexesoScreenConfig.getScreenIdBySuperGroup(oldGroup);
                    PexesoScreenConfig screenout = ScreenConfigHandler.getScreen(screenId);
                    if (screenout != null) {
                        PexesoButtonProperties except = null;
                        List<PexesoButtonProperties> listTmp = new ArrayList<>();
                        for (PexesoButtonProperties properties : screenout.getPropertiesNonPersistent()) {
                            if (properties.getButtonVisualType() == 8 && properties.getDescribingPropertyId() == oldGroup.getGroupID()) {
                                except = properties;
                            } else {
                                listTmp.add(properties);
                            }
                        }
                        ScreenConfigHandler.deleteButtonProperties(except);
                        AppCache.ScreenConfigHandler.updateScreenAsync(screenId, listTmp);
                        AppCache.ScreenConfigHandler.dropScreen(screenId);
                    }
                }
                catch (Exception e) {
                    App.log(e);
                }
            }
        }


        /**
         * This is a hard delete of every row of that app type, deleted ones included. Firestore is
         * not touched.
         */
        public static void remove(AppType appType)
        {
            try {
                DeleteBuilder<Group, Integer> db = get().getGroupDao().deleteBuilder();
                db.where().eq("appType", appType);
                db.delete();
            }
            catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * With Firestore enabled, each group goes through createOrUpdate, which overwrites rows
         * with the same ID and does not push. Otherwise a bulk create runs, and an existing ID
         * throws SQLException before the counter is increased.
         */
        public static void loadFromBackup(List <Group> list, BackupPreferenceFragment backupFragment) throws SQLException {
            Dao<Group, Integer> dao = get().getGroupDao();
            if (list != null)
            {
                if (PrefUtils.isFireStore())
                {
                    for(Group item: list)
                        AppStorage.GroupHandler.createOrUpdate(item);
                }
                else
                    dao.create(list);
            }
            // The counter advances even for a null list, so the fragment's progress still moves.
            backupFragment.increaseCounter();
        }

        /**
         * This follows the same rules as loadFromBackup, reporting to the licence fragment
         * instead.
         */
        public static void loadFromMigration(List <Group> list, LicenceKeyFragment licenceFragment) throws SQLException {
            Dao<Group, Integer> dao = get().getGroupDao();
            if (list != null)
            {
                if (PrefUtils.isFireStore())
                {
                    for(Group item: list)
                    {
                        AppStorage.GroupHandler.createOrUpdate(item);
                    }
                }
                else
                    dao.create(list);
            }
            licenceFragment.increaseCounter();
        }

    }

}
