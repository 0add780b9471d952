package cz.pelraren.pexeso.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.FireStoreHandler;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * The Firestore mirror under pokladna/<licence>: AppStorage's handlers write local changes there
 * when the "firestore" setting is on (and nowhere when off); FireStoreHandler.startListeners
 * imports documents added remotely and deletes the ones it treats as an inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class FirestoreSyncTest {

    private static final String LICENCE = "LIC-FS-1";

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        AppStorage.reset();
        PrefUtils.setAppType(AppType.SHOP);
        PrefUtils.setLicenceKey(LICENCE);
    }

    /** Import threads register item listeners late: stop twice, so no event reaches later tests. */
    @After
    public void tearDown() throws InterruptedException {
        FireStoreHandler.stopListeners();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        FireStoreHandler.stopListeners();
        firestore(false);
        AppCache.clearCache(); // the import caches what it stores; the cache outlives this test
    }

    private static void firestore(boolean on) {
        PrefUtils.getPrefs().edit().putBoolean("firestore", on).commit();
    }

    private static CollectionReference tree(String collection) {
        return PexesoActivity.getDB().collection("pokladna").document(LICENCE).collection(collection);
    }

    private static DocumentSnapshot doc(CollectionReference c, String id) {
        for (DocumentSnapshot d : c.get().getResult().getDocuments()) {
            if (d.getId().equals(id)) return d;
        }
        return null;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void handlersMirrorLocalWritesOnlyWithFirestoreOn() {
        firestore(false);
        Group quiet = new Group();
        quiet.setName("Off");
        AppStorage.GroupHandler.create(quiet);
        assertEquals(null, doc(tree("group"), "" + quiet.getGroupID()));

        firestore(true);
        Group group = new Group();
        group.setName("Nápoje");
        assertNotNull(AppStorage.GroupHandler.create(group));
        PriceListItem item = new PriceListItem();
        item.setNameOnScreen("Pivo");
        item.setNameOnBill("Pivo 0,5");
        item.setPrice(new BigDecimal("45"));
        item.setGroupID(group.getGroupID());
        assertNotNull(AppStorage.PriceListItemHandler.create(item));

        DocumentSnapshot g = doc(tree("group"), "" + group.getGroupID());
        assertNotNull("group not mirrored", g);
        assertEquals("Nápoje", g.getData().get("name"));
        DocumentSnapshot i = doc(tree("group").document("" + group.getGroupID()).collection("item"), "" + item.getId());
        assertNotNull("item not mirrored", i);
        assertEquals("Pivo 0,5", i.getData().get("mNameOnBill"));
        assertEquals(45.0, ((Number) i.getData().get("mPrice")).doubleValue(), 0.001);
    }

    @Test
    public void remotePriceListGroupIsImportedAndItsInboxDocumentsDeleted() throws Exception {
        firestore(true);
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Z webu");
        group.put("superGroupID", -1);
        group.put("appType", "SHOP");
        tree("group").document("web-1").set(group);
        Map<String, Object> item = new HashMap<>();
        item.put("mNameOnScreen", "Limonáda");
        item.put("mPrice", 30);
        tree("group").document("web-1").collection("item").document("web-item").set(item);

        FireStoreHandler.startListeners();

        await("group not imported", () -> AppStorage.GroupHandler.getAllGroups().stream().anyMatch(x -> "Z webu".equals(x.getName())));
        await("item not imported", () -> AppStorage.PriceListItemHandler.getAll().stream().anyMatch(x -> "Limonáda".equals(x.getNameOnBill())));
        await("group document not deleted", () -> doc(tree("group"), "web-1") == null);
        await("item document not deleted", () -> doc(tree("group").document("web-1").collection("item"), "web-item") == null);
        PriceListItem stored = AppStorage.PriceListItemHandler.getAll().stream().filter(x -> "Limonáda".equals(x.getNameOnScreen())).findFirst().get();
        assertEquals(0, new BigDecimal("30").compareTo(stored.getPrice()));
    }

    @Test
    public void remoteStorageGroupWithItemsIsImported() throws Exception {
        firestore(true);
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Sklad bar");
        tree("storagegroup").document("web-sg").set(group);
        Map<String, Object> item = new HashMap<>();
        item.put("name", "Rum");
        item.put("amount", 3);
        tree("storagegroup").document("web-sg").collection("storageitem").document("web-si").set(item);

        FireStoreHandler.startListeners();

        await("inbox not emptied", () -> doc(tree("storagegroup"), "web-sg") == null
                && doc(tree("storagegroup").document("web-sg").collection("storageitem"), "web-si") == null);
        // the inbox deletes raise REMOVED changes; a group created remotely (no id) stays
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("storage group lost", AppStorage.StorageGroupsHandler.getAll().stream().anyMatch(x -> "Sklad bar".equals(x.getName())));
        assertTrue("storage item lost", AppStorage.get().getStorageItemDao().queryForAll().stream().anyMatch(x -> "Rum".equals(x.getName())));
    }
}
