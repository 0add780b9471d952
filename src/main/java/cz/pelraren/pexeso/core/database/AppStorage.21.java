package cz.pelraren.pexeso.core.database;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ImportFile;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
import java.sql.SQLException;
import java.util.List;

public class AppStorage {

    public static class ScreenConfigHandler {

        public static void updateButtonProperties(PexesoButton button) {
            updateButtonProperties(button.getStyle());
        }

        /**
         * The action row is written before the properties row. Errors are logged and not rethrown,
         * so callers cannot tell whether the write happened.
         */
        public static void updateButtonProperties(PexesoButtonProperties properties) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                AppStorage.get().getButtonActionDao().update(properties.getAction());
                dao.update(properties);
                PrefUtils.isFireStore();
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * Unlike getButtonPropertiesById, a row whose onRestore fails is still returned.
         */
        public static PexesoButtonProperties getButtonProperties(int id) {
            try {
                PexesoButtonProperties p = AppStorage.get().getButtonPropertiesDao().queryForId(id);
                if (p != null)
                    try {
                        p.onRestore();
                    } catch (Exception e) {
                        App.logE(e);
                    }
                return p;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Defaults to visual type 7.
         */
        public static PexesoButtonProperties getButtonPropertiesByBillId(int describingId) {
            return getButtonPropertiesByBillId(describingId, 7);
        }

        /**
         * Returns null when nothing matches or the query fails. An SQLException is only printed,
         * and an onRestore failure is swallowed without logging.
         */
        public static PexesoButtonProperties getButtonPropertiesByBillId(int describingId, int type) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                List<PexesoButtonProperties> list = null;
                try {
                    list = dao.query(dao.queryBuilder().where().eq("describingPropId", describingId).and().eq("buttonVisualType", type).prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if (list != null && !list.isEmpty()) {
                        // If several rows match, the last one returned wins.
                        PexesoButtonProperties prop = list.get(list.size() - 1);
                        prop.onRestore();
                        return prop;
                    }
                } catch (Exception e) {
                }
                return null;
            } catch (Exception | Error e) {
                App.logE(e.toString());
                return null;
            }
        }

        public static PexesoButtonProperties getButtonPropertiesByBillIdFavorite(int describingId, int type) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                // The "favourite" column is compared against describingId.
                List<PexesoButtonProperties> list = dao.query(dao.queryBuilder().where().eq("buttonVisualType", type).and().eq("favourite", describingId).prepare());
                // With no match, get(-1) throws IndexOutOfBoundsException, which is logged and
                // turned into null.
                PexesoButtonProperties prop = list.get(list.size() - 1);
                prop.onRestore();
                return prop;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static PexesoButtonProperties getButtonPropertiesById(int id) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                PexesoButtonProperties prop = dao.queryForId(id);
                // A missing id makes queryForId return null, so this throws. The catch then logs
                // it and returns null.
                prop.onRestore();
                return prop;
            } catch (Exception e) {
                App.logE(e);
                return null;
            }
        }

        public static List<PexesoScreenConfig> getAll() {
            try {
                return AppStorage.get().getScreenConfigDao().queryForAll();
            } catch (SQLException e) {
                App.logE(e);
                return null;
            }
        }

        /**
         * Has no body, so calls make no change.
         */
        public static void update(int screenId, List<PexesoButtonProperties> properties) {
        }

        public static void update(int screenId, List<PexesoButtonProperties> properties, boolean force) {
        }

        /**
         * Returns null for every id, so moveButton's branches that need a screen object do not run
         * while this stays as shown.
         */
        public static PexesoScreenConfig getScreen(int screenConfigId) {
            return null;
        }

        /**
         * Moves an item's button from screen "from" to screen "to". When only the target screen
         * exists, a new button is built for the item. When only the source exists, the button is
         * just removed.
         */
        public static void moveButton(int from, int to, PriceListItem item) {
            try {
                PexesoScreenConfig fromScr = getScreen(from);
                PexesoScreenConfig toScr = getScreen(to);
                AppStorage.get().getScreenConfigDao();
                AppStorage.get().getButtonPropertiesDao();

                if (fromScr != null && toScr != null) {
                    PexesoButtonProperties buttonProperties = null;
                    for (PexesoButtonProperties p : fromScr.getPropertiesNonPersistent()) {
                        // Visual type 6 marks the button that shows this price-list item. Only the
                        // first match is taken.
                        if (p.getDescribingPropertyId() == item.getId() && p.getButtonVisualType() == 6) {
                            fromScr.removeButton(p);
                            buttonProperties = p;
                            break;
                        }
                    }
                    // The source screen is dropped from the cache even when no matching button was
                    // found, so it is rebuilt on next access.
                    AppCache.ScreenConfigHandler.dropScreen(from);
                    if (buttonProperties != null) {
                        // Coordinates are reset to AUTO_COORDS so the button gets a fresh position
                        // on the target screen instead of keeping its old spot.
                        buttonProperties.setCoords(Coordinator.AUTO_COORDS);
                        toScr.getPropertiesNonPersistent().add(buttonProperties);
                        AppCache.ScreenConfigHandler.updateScreenAsync(to, toScr.getPropertiesNonPersistent());
                    }
                } else {
                    if (fromScr != null) {
                        for (PexesoButtonProperties ppp : fromScr.getPropertiesNonPersistent()) {
                            if (ppp.getDescribingPropertyId() == item.getId() && ppp.getButtonVisualType() == 6) {
                                fromScr.removeButton(ppp);
                                break;
                            }
                            AppCache.ScreenConfigHandler.updateScreenAsync(from, fromScr.getPropertiesNonPersistent());
                        }
                        AppCache.ScreenConfigHandler.dropScreen(from);
                    } else {
                        if (toScr != null) {
                            PexesoButtonProperties buttonProperties = PexesoButtonFactory.newItemButtonProps(item);
                            buttonProperties.setSerializable(true);
                            toScr.getPropertiesNonPersistent().add(buttonProperties);
                            AppCache.ScreenConfigHandler.updateScreenAsync(to, toScr.getPropertiesNonPersistent());
                        }
                    }
                }
            } catch (Exception e) {
                App.log(e);
            }
            // Runs after the try block, so the new cache is reloaded even if the move threw.
            if (PrefUtils.newCache())
                MyCache.ScreenConfigHandler.reloadCache();
        }

        /**
         * Cached screens are dropped first so they are rebuilt from the rewritten rows. Which
         * cache is dropped follows PrefUtils.newCache().
         */
        public static void resetCoords() {
            try {
                if (PrefUtils.newCache())
                    MyCache.ScreenConfigHandler.dropAllScreens();
                else
                    AppCache.ScreenConfigHandler.dropAllScreens();
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                List<PexesoButtonProperties> list = dao.queryForAll();
                if (list != null)
                    for (PexesoButtonProperties p : list) {
                        if (p != null) {
                            // Each row goes through onRestore, the coordinate change, then onSave
                            // before the update, in that order.
                            p.onRestore();
                            p.setCoords(Coordinator.AUTO_COORDS);
                            p.onSave();
                            updateButtonProperties(p);
                        }
                    }
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * The cache is the source of the loop, so it is dropped only after every button has been
         * written.
         */
        public static void resetCoordsFromCache() {
            try {
                for (PexesoButton b : MyCache.ScreenConfigHandler.getAllScreens()) {
                    if (b != null) {
                        PexesoButtonProperties p = b.getStyle();
                        p.onRestore();
                        p.setCoords(Coordinator.AUTO_COORDS);
                        p.onSave();
                        updateButtonProperties(p);
                    }
                }
                MyCache.ScreenConfigHandler.dropAllScreens();
            } catch (Exception e) {
                App.log(e);
            }
        }

        public static void updateScreen(int id, List<PexesoButton> buttons) {
        }

        /**
         * Same as resetCoords, but only the vertical coordinates are reset.
         */
        public static void resetCoordsVer() {
            try {
                if (PrefUtils.newCache())
                    MyCache.ScreenConfigHandler.dropAllScreens();
                else
                    AppCache.ScreenConfigHandler.dropAllScreens();
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                List<PexesoButtonProperties> list = dao.queryForAll();
                if (list != null)
                    for (PexesoButtonProperties p : list) {
                        if (p != null) {
                            p.onRestore();
                            p.setCoordsVertical(Coordinator.AUTO_COORDS);
                            p.onSave();
                            updateButtonProperties(p);
                        }
                    }
            } catch (Exception e) {
                App.log(e);
            }
        }

        /**
         * Button rows are deleted before screen rows, with no transaction. If the second delete
         * fails, the buttons stay deleted.
         */
        public static void remove(AppType appType) {
            try {
                DeleteBuilder<PexesoButtonProperties, Integer> propDelete = AppStorage.get().getButtonPropertiesDao().deleteBuilder();
                propDelete.where().eq("appType", appType);
                propDelete.delete();
                DeleteBuilder<PexesoScreenConfig, Integer> screenDelete = AppStorage.get().getScreenConfigDao().deleteBuilder();
                screenDelete.where().eq("appType", appType);
                screenDelete.delete();
            } catch (Exception e) {
                App.logE(e);
            }
        }

        /**
         * createOrUpdate inserts new ids and overwrites existing ones, so importing the same file
         * twice does not duplicate rows. A null property list imports nothing.
         */
        public static void loadFromBackup2(ImportFile importFile) throws SQLException {
            Dao<PexesoButtonProperties, Integer> propDao = AppStorage.get().getButtonPropertiesDao();
            if (importFile.getEntities().getPexesoButonProperties() != null)
                for (PexesoButtonProperties prop : importFile.getEntities().getPexesoButonProperties()) {
                    prop.onRestore();
                    propDao.createOrUpdate(prop);
                    if (PrefUtils.isFireStore())
                        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("button").document(prop.getId() + "").set(prop.getHashFB());
                }
        }

        public static void loadFromMigration2(ImportFile importFile, LicenceKeyFragment lickey) throws SQLException {
            Dao<PexesoButtonProperties, Integer> propDao = AppStorage.get().getButtonPropertiesDao();
            if (importFile.getEntities().getPexesoButonProperties() != null)
                for (PexesoButtonProperties prop : importFile.getEntities().getPexesoButonProperties()) {
                    prop.onRestore();
                    propDao.createOrUpdate(prop);
                    if (PrefUtils.isFireStore())
                        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("button").document(prop.getId() + "").set(prop.getHashFB());
                }
            // Reached only if every row was stored. An SQLException leaves the counter unchanged.
            lickey.increaseCounter();
        }

        public static void loadFromBackup2(ImportFile importFile, BackupPreferenceFragment importExport) throws SQLException {
            Dao<PexesoButtonProperties, Integer> propDao = AppStorage.get().getButtonPropertiesDao();
            if (importFile.getEntities().getPexesoButonProperties() != null)
                for (PexesoButtonProperties prop : importFile.getEntities().getPexesoButonProperties()) {
                    prop.onRestore();
                    propDao.createOrUpdate(prop);
                    if (PrefUtils.isFireStore())
                        PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("button").document(prop.getId() + "").set(prop.getHashFB());
                }
            // Reached only if every row was stored. An SQLException leaves the counter unchanged.
            importExport.increaseCounter();
        }

        /**
         * Reads buttons through their screen configs rather than the flat property list.
         */
        public static void loadFromBackup(ImportFile importFile) throws SQLException {
            Dao<PexesoButtonProperties, Integer> propDao = AppStorage.get().getButtonPropertiesDao();
            List<PexesoScreenConfig> configs = importFile.getEntities().getPexesoScreenConfigs();
            if (configs != null)
                for (PexesoScreenConfig scr : configs) {
                    for (PexesoButtonProperties prop : scr.getPropertiesNonPersistent()) {
                        // Each button is linked to its screen before it is restored and stored.
                        prop.setConfig(scr);
                        prop.onRestore();
                        propDao.createOrUpdate(prop);
                        if (PrefUtils.isFireStore())
                            PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("button").document(prop.getId() + "").set(prop.getHashFB());
                    }
                }
        }

        public static void loadFromMigration1(ImportFile importFile, LicenceKeyFragment lickey) throws SQLException {

            Dao<PexesoButtonProperties, Integer> propDao = AppStorage.get().getButtonPropertiesDao();
            List<PexesoScreenConfig> configs = importFile.getEntities().getPexesoScreenConfigs();
            if (configs != null)
                for (PexesoScreenConfig scr : configs) {
                    for (PexesoButtonProperties prop : scr.getPropertiesNonPersistent()) {
                        prop.setConfig(scr);
                        prop.onRestore();
                        propDao.createOrUpdate(prop);
                        if (PrefUtils.isFireStore())
                            PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("button").document(prop.getId() + "").set(prop.getHashFB());
                    }
                }
            // Reached only if every row was stored. An SQLException leaves the counter unchanged.
            lickey.increaseCounter();
        }

        public static void loadFromBackup(ImportFile importFile, BackupPreferenceFragment importExport) throws SQLException {
            Dao<PexesoButtonProperties, Integer> propDao = AppStorage.get().getButtonPropertiesDao();
            List<PexesoScreenConfig> configs = importFile.getEntities().getPexesoScreenConfigs();
            if (configs != null)
                for (PexesoScreenConfig scr : configs) {
                    for (PexesoButtonProperties prop : scr.getPropertiesNonPersistent()) {
                        prop.setConfig(scr);
                        prop.onRestore();
                        propDao.createOrUpdate(prop);
                        if (PrefUtils.isFireStore())
                            PexesoActivity.getDB().collection("pokladna").document(PrefUtils.getLicenceKey()).collection("button").document(prop.getId() + "").set(prop.getHashFB());
                    }
                }
            // Reached only if every row was stored. An SQLException leaves the counter unchanged.
            importExport.increaseCounter();
        }
    }
}
