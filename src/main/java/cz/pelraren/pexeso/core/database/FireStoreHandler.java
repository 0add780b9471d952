/*
 * Mirrors a Firestore tree under the "pokladna" collection, keyed by the licence key, into local
 * storage (AppStorage) and the in-memory caches (AppCache, MyCache), and keeps on-screen button
 * lists in step with it. startListeners first tears down old registrations. On a background thread
 * it then attaches snapshot listeners to the storage-group, price-list-group and receipt
 * collections, plus one item listener per known group, built by makeListenerForGroupItems and
 * makeListenerForStorageGroupItems. Many imported documents are stored locally and then deleted
 * remotely, so those collections act as an inbox. Price-list items go through renderPLIButtons to
 * get or refresh buttons, and imported receipts go through finnishReceipt to recompute storage
 * prices. The static registration fields are shared by the listener threads and by stopListeners.
 */
package cz.pelraren.pexeso.core.database;

import android.graphics.Point;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.ScreenEntity;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.storage.Receipt;
import cz.pelraren.pexeso.core.database.entity.storage.ReceiptItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageGroup;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.button.ButtonType;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds only static state and static methods, so a process has a single set of listener
 * registrations. Callers manage them through startListeners and stopListeners.
 */
public class FireStoreHandler {
    /**
     * These are null until the background thread started by startListeners assigns them, which is
     * why stopListeners checks each one for null before removing it.
     */
    private static ListenerRegistration sPLGroupListener, sStorageGroupListener, sReceiptListener;
    /**
     * Registrations for the per-group item listeners. The startup thread appends to these lists,
     * and so do the worker threads spawned when a new group is imported. stopListeners replaces
     * each list with a new one instead of clearing it.
     */
    private static List<ListenerRegistration> mPLItemsListeners = new ArrayList<>(), mStorageItemsListeners = new ArrayList<>();

    /**
     * Removing a registration stops further snapshot events for it. Swapping in empty lists means
     * a later stop does not call remove again on item listeners that are already gone.
     */
    public static void stopListeners(){
        if(sStorageGroupListener!=null) sStorageGroupListener.remove();
        for(ListenerRegistration l:mStorageItemsListeners) l.remove();
        mStorageItemsListeners = new ArrayList<>();
        if(sPLGroupListener!=null) sPLGroupListener.remove();
        for(ListenerRegistration l:mPLItemsListeners) l.remove();
        mPLItemsListeners = new ArrayList<>();
        if(sReceiptListener!=null) sReceiptListener.remove();
    }

    /**
     * Calls stopListeners first so that repeated starts do not stack duplicate listeners on the
     * same collections. Registration happens on a new thread, so this returns before any field is
     * assigned.
     */
    public static void startListeners() throws Exception{
        stopListeners();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "TIME" entries numbered 1 to 5 mark the progress of each setup stage in the
                // log.
                App.log("TIME","1");
                // In Firestore, the first snapshot reports every existing document as ADDED. The
                // ADDED branch therefore works as the import path for storage groups that are
                // waiting in the collection.
                sStorageGroupListener = PexesoActivity.getDB().collection("pokladna")
                        .document(PrefUtils.getLicenceKey()).collection("storagegroup").addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // When Firestore reports an error, the snapshot passed in is null.
                        // getDocumentChanges then throws, and the empty catch drops that event.
                        try {
                            App.log("TIME","Storage Group: " + queryDocumentSnapshots.getDocumentChanges().size());
                            // Android Firestore delivers listener callbacks on the main thread by
                            // default, so the storage writes run on a separate thread here.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (DocumentChange dg : queryDocumentSnapshots.getDocumentChanges()) {
                                        switch (dg.getType()) {
                                            case ADDED:
                                                QueryDocumentSnapshot document = dg.getDocument();
                                                final StorageGroup sg = new StorageGroup();
                                                sg.getObjectFB(document.getData());
                                                // String.valueOf turns a missing "id" field into the
                                                // text "null". parseInt then throws and gId stays
                                                // -1. For example, "12" gives 12, while a missing
                                                // field gives -1.
                                                String xx = String.valueOf(document.getData().get("id"));
                                                int gId = -1;
                                                try {
                                                    gId = Integer.parseInt(xx);
                                                } catch (NumberFormatException er) {
                                                    er.printStackTrace();
                                                }
                                                if (xx == null)
                                                    break;
                                                // The id parsed from the raw field replaces whatever
                                                // getObjectFB set on the group.
                                                sg.setId(gId);
                                                AppStorage.StorageGroupsHandler.createOrUpdate(sg, true);
                                                // This is a one-time get, not a listener. It imports
                                                // the items that were already under the group before
                                                // that group's own item listener exists.
                                                PexesoActivity.getDB().collection("pokladna")
                                                        .document(PrefUtils.getLicenceKey()).collection("storagegroup").document(dg.getDocument().getId()).collection("storageitem").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                    @Override
                                                    public void onSuccess(final QuerySnapshot querySnapshot) {
                                                        App.log("TIME","Storage ItemGroup: " + querySnapshot.getDocumentChanges().size());
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Only ADDED entries are handled. Each item is
                                                                // stored locally and its remote document is then
                                                                // deleted, so the item listener attached afterwards
                                                                // does not import it a second time.
                                                                for (DocumentChange df : querySnapshot.getDocumentChanges()) {
                                                                    switch (df.getType()) {
                                                                        case ADDED:
                                                                            QueryDocumentSnapshot ds = df.getDocument();
                                                                            StorageItem si = new StorageItem();
                                                                            si.getObjectFB(ds.getData());
                                                                            String.valueOf(ds.getData().get("groupID"));
                                                                            AppStorage.StorageItemsHandler.createOrUpdate(si, true);
                                                                            PexesoActivity.getDB().collection("pokladna")
                                                                                    .document(PrefUtils.getLicenceKey()).collection("storagegroup").document(dg.getDocument().getId()).collection("storageitem").document(df.getDocument().getId()).delete();
                                                                            break;
                                                                    }
                                                                }
                                                                // The item listener is attached only after the
                                                                // existing items are imported. The group document
                                                                // itself is deleted last.
                                                                mStorageItemsListeners.add(makeListenerForStorageGroupItems(sg));
                                                                PexesoActivity.getDB().collection("pokladna")
                                                                        .document(PrefUtils.getLicenceKey()).collection("storagegroup").document(dg.getDocument().getId()).delete();

                                                            }
                                                        }).start();
                                                    }
                                                });
                                                break;
                                            case MODIFIED:
                                                // A modified group with no name, the name "null", or
                                                // id -1 is skipped. Otherwise it is written with the
                                                // second argument set to false, where the ADDED path
                                                // passes true.
                                                QueryDocumentSnapshot document1 = dg.getDocument();
                                                StorageGroup sg1 = new StorageGroup();
                                                sg1.getObjectFB(document1.getData());
                                                if (sg1.getName() == null || sg1.getName().equals("null") || sg1.getId() == -1)
                                                    break;
                                                AppStorage.StorageGroupsHandler.createOrUpdate(sg1, false);
                                                // falls through to the removal handling
                                            case REMOVED:
                                                // Reached both on REMOVED and, by fall-through,
                                                // after a MODIFIED update. The document is parsed
                                                // again into a fresh object, and the same validity
                                                // checks apply before it is removed.
                                                QueryDocumentSnapshot document2 = dg.getDocument();
                                                StorageGroup sg2 = new StorageGroup();
                                                sg2.getObjectFB(document2.getData());
                                                if (sg2.getName() == null || sg2.getName().equals("null") || sg2.getId() == -1)
                                                    break;
                                                AppStorage.StorageGroupsHandler.remove(sg2,false);
                                                break;
                                        }
                                    }
                                }
                            }).start();
                        }catch (Exception error){}
                    }
                });

                App.log("TIME","2");
                // Attaches item listeners for every storage group already stored locally. This
                // runs straight after the group listener is registered, without waiting for that
                // listener's first event.
                for(StorageGroup sg: AppStorage.StorageGroupsHandler.getAll()){
                    mStorageItemsListeners.add(FireStoreHandler.makeListenerForStorageGroupItems(sg));
                }

                App.log("TIME","3");
                // Price-list groups: ADDED imports a new group and its items, while MODIFIED and
                // REMOVED rewrite the group button on its parent screen.
                sPLGroupListener = PexesoActivity.getDB().collection("pokladna")
                        .document(PrefUtils.getLicenceKey()).collection("group").addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(final QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // A null snapshot, which comes with an error, makes the log call throw,
                        // and the event is skipped.
                        try {
                            App.log("TIME","Item: " + queryDocumentSnapshots.getDocumentChanges().size());
                        }catch (Exception error){
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Gives this worker thread a Looper. Android requires one before
                                // anything on a thread can create a Handler, and button-building
                                // code runs on this thread.
                                Looper.prepare();
                                for (DocumentChange dg : queryDocumentSnapshots.getDocumentChanges()) {
                                    switch (dg.getType()) {
                                        case ADDED:
                                            QueryDocumentSnapshot document = dg.getDocument();
                                            final Group group = new Group();
                                            group.getObjectFB(document.getData());
                                            // The group is marked active before it is stored, so
                                            // the cache and storage hold it as active.
                                            group.setActive(true);
                                            // Only documents whose "groupID" does not parse are
                                            // imported. A missing field becomes "null", gId stays
                                            // -1 and the group is imported. A value such as "7"
                                            // parses to 7 and the document is skipped.
                                            String xx = String.valueOf(document.getData().get("groupID"));
                                            int gId = -1;
                                            try {
                                                gId = Integer.parseInt(xx);
                                            } catch (Exception er) {
                                            }
                                            if (gId != -1)
                                                break;
                                            // The group is stored and cached before the screen
                                            // check, so it exists locally even when its parent
                                            // screen is not loaded.
                                            AppStorage.GroupHandler.createOrUpdate(group, true);
                                            AppCache.GroupHandler.add(group);
                                            // The parent screen id is the super group id plus
                                            // 20000. For example, super group 3 maps to screen
                                            // 20003.
                                            int screenID = group.getSuperGroupID() + 20000;
                                            ScreenEntity sc = MyCache.ScreenConfigHandler.getScreenn(screenID);
                                            if (sc != null) {
                                                // The new button's action is built by createGroup
                                                // with this group's id. The size given here is
                                                // replaced by 4x4 just below.
                                                PexesoButton btn = PexesoButtonFactory.newGroupButtonPersonal(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, new Point(5, 5), group, ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
                                                btn.getStyle().setButtonVisualType(8);
                                                btn.getStyle().setSize(new Point(4, 4));
                                                btn.getStyle().setSerializable(true);
                                                List<PexesoButton> lstBtn = sc.getButtonList();
                                                lstBtn.add(btn);
                                                // Registers an empty screen under the group's own id
                                                // plus 20000. renderPLIButtons later looks up that
                                                // same id to place the item buttons for this group.
                                                ScreenEntity se = new ScreenEntity();
                                                se.setScreenId(group.getGroupID() + 20000);
                                                MyCache.ScreenConfigHandler.putScreen(se, group.getGroupID() + 20000);
                                                // The properties are created in storage first, and
                                                // their id is read into the group right after. The
                                                // group is then updated and re-added to the cache so
                                                // the cached copy carries that id.
                                                AppStorage.ScreenConfigHandler.createButtonProperties(btn.getStyle());
                                                group.setButtonPropertiesId(btn.getStyle().getId());
                                                // The parent screen takes the list with the new
                                                // button appended.
                                                MyCache.ScreenConfigHandler.updateScreen(screenID, lstBtn);
                                                AppStorage.GroupHandler.update(group);
                                                AppCache.GroupHandler.add(group);
                                            }
                                            // One-time fetch of the items that were already under
                                            // the new group, handled like the storage item import
                                            // above.
                                            PexesoActivity.getDB().collection("pokladna")
                                                    .document(PrefUtils.getLicenceKey()).collection("group").document(dg.getDocument().getId()).collection("item").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                @Override
                                                public void onSuccess(final QuerySnapshot querySnapshot) {
                                                    App.log("TIME"," ItemGroup: " + querySnapshot.getDocumentChanges().size());
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for (DocumentChange df : querySnapshot.getDocumentChanges()) {
                                                                switch (df.getType()) {
                                                                    case ADDED:
                                                                        QueryDocumentSnapshot ds = df.getDocument();
                                                                        PriceListItem pl = new PriceListItem();
                                                                        pl.getObjectFB(ds.getData(), false);
                                                                        // Only items with no "mNameOnBill" field are
                                                                        // imported. Such an item gets its screen name copied
                                                                        // as its bill name, its remote document deleted, and
                                                                        // is then stored, cached and rendered. Items that
                                                                        // already carry a bill name are left untouched.
                                                                        String idName = String.valueOf(ds.getData().get("mNameOnBill"));
                                                                        if (idName == null || idName.equals("null")) {
                                                                            App.log("TADY JE TEN HASH", df.getDocument().getId());
                                                                            pl.setNameOnBill(pl.getNameOnScreen());
                                                                            PexesoActivity.getDB().collection("pokladna")
                                                                                    .document(PrefUtils.getLicenceKey()).collection("group").document(dg.getDocument().getId()).collection("item").document(df.getDocument().getId()).delete();
                                                                            AppStorage.PriceListItemHandler.createOrUpdate(pl, true);
                                                                            AppCache.PriceListItemHandler.addItem(pl);
                                                                            try {
                                                                                // With update set to false and isNew set to true,
                                                                                // this adds a fresh button to the group's screen. A
                                                                                // failure is swallowed so the remaining items are
                                                                                // still processed.
                                                                                renderPLIButtons(pl, false, true);
                                                                            } catch (Exception exer) {
                                                                            }
                                                                        }
                                                                        break;
                                                                }
                                                            }
                                                            // The group's item listener is attached after the
                                                            // import, and the group document is then deleted
                                                            // remotely.
                                                            mPLItemsListeners.add(makeListenerForGroupItems(group));
                                                            PexesoActivity.getDB().collection("pokladna")
                                                                    .document(PrefUtils.getLicenceKey()).collection("group").document(dg.getDocument().getId()).delete();
                                                        }
                                                    }).start();
                                                }
                                            });
                                            break;
                                        case MODIFIED:
                                            // The cache is updated before the app-type check. A
                                            // group of another app type still reaches the cache,
                                            // but its buttons are not touched.
                                            QueryDocumentSnapshot document1 = dg.getDocument();
                                            Group group1 = new Group();
                                            group1.getObjectFB(document1.getData());
                                            AppCache.GroupHandler.update(group1, false);
                                            if (group1.getAppType() == null || group1.getAppType() != PrefUtils.getAppType())
                                                break;
                                            Action a1 = ActionFactory.UI.createGroup(-1, false, group1.getGroupID());
                                            ScreenEntity sc1 = MyCache.ScreenConfigHandler.getScreenn(group1.getSuperGroupID() + 20000);
                                            if (sc1 != null) {
                                                // Rebuilds the parent screen's property list.
                                                // Buttons that describe another id are kept
                                                // unchanged. A matching button gets a fresh action
                                                // and text, and is kept only if the group is active.
                                                // changeIt records that a match was found.
                                                List<PexesoButtonProperties> lstBtn1 = new ArrayList<>();
                                                boolean changeIt = false;
                                                for (PexesoButton pe : sc1.getButtonList()) {
                                                    try {
                                                        if (pe.getStyle().getDescribingPropertyId() != group1.getGroupID()) {
                                                            lstBtn1.add(pe.getStyle());
                                                            continue;
                                                        }
                                                        pe.getStyle().setAction(a1);
                                                        pe.getStyle().setText(group1.getName());
                                                        group1.setButtonPropertiesId(pe.getId());
                                                    } catch (Exception er) {
                                                        continue;
                                                    }
                                                    try {
                                                        if (group1.isActive()) {
                                                            lstBtn1.add(pe.getStyle());
                                                        }
                                                    } catch (Exception er) {
                                                    }
                                                    changeIt = true;
                                                }
                                                // When no button matched, a fallback chain runs in
                                                // order. It tries type-8 properties found by bill
                                                // id, then the properties stored under the group's
                                                // id, then the last properties matching the group's
                                                // name. If those fail, it creates and persists a new
                                                // group button.
                                                if (!changeIt) {
                                                    PexesoButtonProperties pbr = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(group1.getGroupID(), 8);
                                                    if (pbr != null) {
                                                        lstBtn1.add(pbr);
                                                    } else {
                                                        PexesoButtonProperties pe = AppStorage.ScreenConfigHandler.getButtonProperties(group1.getButtonPropertiesId());

                                                        if (pe != null) {
                                                            lstBtn1.add(pe);
                                                            pe.setDescribingPropertyId(group1.getGroupID());
                                                            AppStorage.ScreenConfigHandler.updateButtonProperties(pe);
                                                        } else {
                                                            List<PexesoButtonProperties> btnProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(group1.getName(), 8);
                                                            try {
                                                                // Picks the last match by name. On an empty list the
                                                                // index is -1, and get throws, which leads into
                                                                // creating a new button. A null list throws the same
                                                                // way.
                                                                pe = btnProperties.get(btnProperties.size() - 1);
                                                            } catch (Exception er) {
                                                                PexesoButton btn = MyCache.makeAGroupButton(group1);
                                                                btn.getStyle().setDescribingPropertyId(group1.getGroupID());
                                                                group1.setButtonPropertiesId(btn.getStyle().getButtonPropertiesId());
                                                                AppCache.GroupHandler.update(group1);
                                                                AppStorage.ScreenConfigHandler.createButtonProperties(btn.getStyle());
                                                                pe = btn.getStyle();
                                                            }
                                                            if (pe != null) {
                                                                pe.setDescribingPropertyId(group1.getGroupID());
                                                                AppStorage.ScreenConfigHandler.updateButtonProperties(pe);
                                                                lstBtn1.add(pe);
                                                            }
                                                        }
                                                    }
                                                }
                                                // The rebuilt list replaces the contents of the
                                                // parent screen (super group id + 20000).
                                                MyCache.ScreenConfigHandler.updateScreenn(group1.getSuperGroupID() + 20000, lstBtn1);

                                            }
                                            // falls through to the removal handling
                                        case REMOVED:
                                            // Reached on REMOVED and after MODIFIED by
                                            // fall-through. Here the app-type check comes before
                                            // the cache update. The group is forced inactive, so a
                                            // matching button gets a new action and text but is
                                            // left out of the rebuilt list.
                                            QueryDocumentSnapshot document2 = dg.getDocument();
                                            Group group2 = new Group();
                                            group2.getObjectFB(document2.getData());
                                            group2.setActive(false);
                                            if (group2.getAppType() == null || group2.getAppType() != PrefUtils.getAppType())
                                                break;
                                            AppCache.GroupHandler.update(group2, false);
                                            Action a = ActionFactory.UI.createGroup(-1, false, group2.getGroupID());
                                            ScreenEntity sc2 = MyCache.ScreenConfigHandler.getScreenn(group2.getSuperGroupID() + 20000);
                                            // Same loop and fallback chain as the MODIFIED branch,
                                            // run with the inactive copy of the group.
                                            if (sc2 != null) {
                                                List<PexesoButtonProperties> lstBtn = new ArrayList<>();
                                                boolean changeIt = false;
                                                for (PexesoButton pe : sc2.getButtonList()) {
                                                    try {
                                                        if (pe.getStyle().getDescribingPropertyId() != group2.getGroupID()) {
                                                            lstBtn.add(pe.getStyle());
                                                            continue;
                                                        }
                                                        pe.getStyle().setAction(a);
                                                        pe.getStyle().setText(group2.getName());
                                                        group2.setButtonPropertiesId(pe.getId());
                                                    } catch (Exception er) {
                                                        continue;
                                                    }
                                                    try {
                                                        if (group2.isActive()) {
                                                            lstBtn.add(pe.getStyle());
                                                        }
                                                    } catch (Exception er) {
                                                    }
                                                    changeIt = true;
                                                }
                                                if (!changeIt) {
                                                    PexesoButtonProperties pbr = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(group2.getGroupID(), 8);
                                                    if (pbr != null) {
                                                        lstBtn.add(pbr);
                                                    } else {
                                                        PexesoButtonProperties pe = AppStorage.ScreenConfigHandler.getButtonProperties(group2.getButtonPropertiesId());

                                                        if (pe != null) {
                                                            lstBtn.add(pe);
                                                            pe.setDescribingPropertyId(group2.getGroupID());
                                                            AppStorage.ScreenConfigHandler.updateButtonProperties(pe);
                                                        } else {
                                                            List<PexesoButtonProperties> btnProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(group2.getName(), 8);
                                                            try {
                                                                pe = btnProperties.get(btnProperties.size() - 1);
                                                            } catch (Exception er) {
                                                                PexesoButton btn = MyCache.makeAGroupButton(group2);
                                                                btn.getStyle().setDescribingPropertyId(group2.getGroupID());
                                                                group2.setButtonPropertiesId(btn.getStyle().getButtonPropertiesId());
                                                                AppCache.GroupHandler.update(group2);
                                                                AppStorage.ScreenConfigHandler.createButtonProperties(btn.getStyle());
                                                                pe = btn.getStyle();
                                                            }
                                                            if (pe != null) {
                                                                pe.setDescribingPropertyId(group2.getGroupID());
                                                                AppStorage.ScreenConfigHandler.updateButtonProperties(pe);
                                                                lstBtn.add(pe);
                                                            }
                                                        }
                                                    }
                                                }
                                                MyCache.ScreenConfigHandler.updateScreenn(group2.getSuperGroupID() + 20000, lstBtn);
                                            }
                                            break;
                                    }
                                }
                            }
                        }).start();
                    }
                });

                // Item listeners are attached only for groups of the current app type.
                for(Group g: AppStorage.GroupHandler.getAllGroupsThisAppType()){
                    mPLItemsListeners.add(FireStoreHandler.makeListenerForGroupItems(g));
                }

                App.log("TIME","4");

                // Receipts: ADDED and MODIFIED share one path, and REMOVED is ignored.
                sReceiptListener = PexesoActivity.getDB().collection("pokladna")
                        .document(PrefUtils.getLicenceKey()).collection("receipt").addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        try {
                            App.log("TIME","Receipt: " + queryDocumentSnapshots.getDocumentChanges().size());
                        } catch (Exception error) {
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (DocumentChange dcD : queryDocumentSnapshots.getDocumentChanges()) {
                                    switch (dcD.getType()) {
                                        case MODIFIED:
                                        case ADDED:
                                            QueryDocumentSnapshot dsn = dcD.getDocument();
                                            final Receipt r = new Receipt();
                                            r.getObjectFB(dsn.getData());
                                            // Only receipts that parse with id -1 are imported.
                                            // The id is set to 0 before storing. finnishReceipt
                                            // later loads items by this object's id, so it uses
                                            // whatever id the receipt holds after createOrUpdate.
                                            if (r.getId() == -1) {
                                                r.setId(0);
                                                AppStorage.ReceiptHandler.createOrUpdate(r);
                                                PexesoActivity.getDB().collection("pokladna")
                                                        .document(PrefUtils.getLicenceKey()).collection("receipt").document(dcD.getDocument().getId()).collection("item").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                    @Override
                                                    public void onSuccess(QuerySnapshot querySnapshot) {
                                                        App.log("TIME","Receipt item: " + querySnapshot.getDocumentChanges().size());
                                                        // Walks the fetched documents directly, not their
                                                        // changes. Each item is stored, and its remote
                                                        // document is deleted.
                                                        for(DocumentSnapshot df: querySnapshot.getDocuments()){
                                                            ReceiptItem ri = new ReceiptItem();
                                                            ri.getObjectFB(df.getData());
                                                            ri.setIdReceipt(ri.getId());
                                                            AppStorage.ReceiptItemHandler.createOrUpdate(ri);
                                                            PexesoActivity.getDB().collection("pokladna")
                                                                    .document(PrefUtils.getLicenceKey()).collection("receipt").document(dcD.getDocument().getId()).collection("item").document(df.getId()).delete();
                                                        }
                                                        // Runs once all items of this receipt have been
                                                        // stored. finnishReceipt starts its own thread, so
                                                        // this success callback returns at once.
                                                        finnishReceipt(r);
                                                    }
                                                });
                                            }
                                            break;
                                    }
                                }
                            }
                        }).start();
                    }
                });

                App.log("TIME","5");
                // The count is the 3 collection listeners plus whatever is in the two per-group
                // lists when this line runs. Item listeners added later by import threads are not
                // included.
                App.log("TIME","Number of listeners: "+ (3 + mStorageItemsListeners.size() + mPLItemsListeners.size()));
            }
        }).start();
    }

    /**
     * Listens on group/<groupID>/item, so group 7 maps to group/7/item. The caller stores the
     * returned registration in mPLItemsListeners so that stopListeners can remove it.
     */
    private static ListenerRegistration makeListenerForGroupItems(final Group group){
        return PexesoActivity.getDB().collection("pokladna")
                .document(PrefUtils.getLicenceKey()).collection("group").document(group.getGroupID() + "").collection("item").addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(final QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // A null snapshot on error makes the log call throw, and the event is
                        // dropped.
                        try {
                            App.log("TIME","Item: "+queryDocumentSnapshots.getDocumentChanges().size());
                        }catch (Exception error){return;}
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Gives the worker a Looper, because renderPLIButtons builds
                                // button objects on this thread.
                                Looper.prepare();
                                for(final DocumentChange df: queryDocumentSnapshots.getDocumentChanges()){
                                    switch (df.getType()){
                                        case ADDED:
                                            QueryDocumentSnapshot ds = df.getDocument();
                                            // An ADDED item without "mNameOnBill" is imported as
                                            // new and then continues through MODIFIED and REMOVED.
                                            // An ADDED item that has a bill name stops here. This
                                            // includes the items reported as ADDED in the first
                                            // snapshot.
                                            String idName = String.valueOf(ds.getData().get("mNameOnBill"));
                                            if(idName==null || idName.equals("null")){
                                                PriceListItem pl = new PriceListItem();
                                                pl.getObjectFB(ds.getData(),false);
                                                App.log("TADY JE TEN HASH",df.getDocument().getId());
                                                pl.setNameOnBill(pl.getNameOnScreen());
                                                PexesoActivity.getDB().collection("pokladna")
                                                        .document(PrefUtils.getLicenceKey()).collection("group").document(group.getGroupID()+"").collection("item").document(df.getDocument().getId()).delete();
                                                AppStorage.PriceListItemHandler.createOrUpdate(pl,true);
                                                AppCache.PriceListItemHandler.addItem(pl);
                                                renderPLIButtons(pl,false, true);
                                            }else{
                                                break;
                                            }
                                            // falls through to the modification handling
                                        case MODIFIED:
                                            // The document is parsed with the one-argument
                                            // getObjectFB, the cache is updated, and
                                            // renderPLIButtons refreshes the matching button in
                                            // update mode.
                                            QueryDocumentSnapshot document1 = df.getDocument();
                                            PriceListItem g = new PriceListItem();
                                            g.getObjectFB(document1.getData());
                                            AppCache.PriceListItemHandler.update(g,false);
                                            renderPLIButtons(g,true, false);
                                            // falls through to the removal handling
                                        case REMOVED:
                                            // Every path that reaches this case ends here. The
                                            // item is forced inactive, and in update mode
                                            // renderPLIButtons sets the matching button's
                                            // visibility from isActive, which hides it.
                                            QueryDocumentSnapshot document2 = df.getDocument();
                                            PriceListItem g2 = new PriceListItem();
                                            g2.getObjectFB(document2.getData());
                                            g2.setActive(false);
                                            AppCache.PriceListItemHandler.update(g2,false);
                                            renderPLIButtons(g2,true, false);
                                            break;
                                    }
                                }
                            }
                        }).start();
                    }
                });
    }

    /**
     * Listens on storagegroup/<id>/storageitem for one storage group. The caller keeps the
     * returned registration in mStorageItemsListeners.
     */
    private static ListenerRegistration makeListenerForStorageGroupItems(final StorageGroup group){
        return PexesoActivity.getDB().collection("pokladna")
                .document(PrefUtils.getLicenceKey()).collection("storagegroup").document(group.getId() + "").collection("storageitem").addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(final QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        try {
                            App.log("TIME","Storage Item: "+queryDocumentSnapshots.getDocumentChanges().size());
                        }catch (Exception error){return;}
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for(final DocumentChange df: queryDocumentSnapshots.getDocumentChanges()){
                                    switch (df.getType()){
                                        case ADDED:
                                            QueryDocumentSnapshot ds = df.getDocument();
                                            StorageItem si = new StorageItem();
                                            si.getObjectFB(ds.getData());
                                            String.valueOf(ds.getData().get("id"));
                                            // A new item that parses with id -1 gets id 0 and is
                                            // stored, and its remote document is deleted. It then
                                            // falls through to MODIFIED.
                                            if(si.getId()==-1){
                                                si.setId(0);
                                                AppStorage.StorageItemsHandler.createOrUpdate(si,true);
                                                PexesoActivity.getDB().collection("pokladna")
                                                        .document(PrefUtils.getLicenceKey()).collection("storagegroup").document(group.getId() + "").collection("storageitem").document(df.getDocument().getId()).delete();
                                            }
                                            // falls through to the modification handling
                                        case MODIFIED:
                                            // The document is parsed afresh, so an item imported
                                            // just above still reads id -1 here and the chain
                                            // stops. An item with a real id is updated and then
                                            // passes on to removal.
                                            QueryDocumentSnapshot document1 = df.getDocument();
                                            StorageItem g = new StorageItem();
                                            g.getObjectFB(document1.getData());
                                            if(g.getId()==-1) break;
                                            AppStorage.StorageItemsHandler.createOrUpdate(g,false);
                                            // falls through to the removal handling
                                        case REMOVED:
                                            // Removes the storage item described by the document.
                                            // REMOVED events and fall-through from a valid
                                            // MODIFIED both arrive here.
                                            QueryDocumentSnapshot document2 = df.getDocument();
                                            StorageItem g2 = new StorageItem();
                                            g2.getObjectFB(document2.getData());
                                            AppStorage.StorageItemsHandler.remove(g2,false);
                                            break;
                                    }
                                }
                            }
                        }).start();
                    }
                });
    }



    /**
     * Runs in two modes. With update false, it stores and caches the item and appends a new button
     * to screen groupID+20000. With update true, it finds the item's button on the item's own
     * screen, refreshes it or finds a replacement, then saves the list. isNew is passed on to the
     * storage and cache calls.
     */
    private static void renderPLIButtons(PriceListItem pl, boolean update, boolean isNew){
        pl.getScreenID();
        // Both prices are negated for the action. The special price is used when set, otherwise
        // the normal price. For example, a price of 25.00 with no special price gives -25.0 for
        // both.
        Action a = ActionFactory.Account.setPrice(pl.getId(),pl.getPrice().doubleValue()*-1.,pl.isSpecialPriceOn(),(pl.getSpecialPrice()==null?pl.getPrice():pl.getSpecialPrice()).doubleValue()*-1., pl.getVatID());
        if(!update){
            AppStorage.PriceListItemHandler.createOrUpdate(pl,isNew);
            AppCache.PriceListItemHandler.addItem(pl);
            ScreenEntity sc = MyCache.ScreenConfigHandler.getScreenn(pl.getGroupID()+20000);
            if(sc!=null){
                pl.getNameOnScreen().length();
                // A price-on-demand item gets an empty price. The relative text is "-" plus the
                // price, such as "-25.00", and for on-demand items it is then reset to an empty
                // string.
                String price = (pl.isPriceOnDemand()?"":pl.getPrice().toString());
                PexesoButtonProperties pr = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(),-1, pl.getNameOnScreen(),"","-"+price,ButtonType.TABLE_SQUARE,a);
                pr.setSerializable(true);
                if(pl.isPriceOnDemand()) pr.setRelativeText("");
                // With theme 5 the background comes at random from the ITEMS_LADY palette instead
                // of GROUP_TURQUOISE.
                if(PrefUtils.getTheme()==5) pr.setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));
                pr.setSize(new Point(4,4));
                // The availability fields on the item (mOnlyInDays, mDny, time from and to) are
                // copied onto the button.
                pr.setmOnlyInDays(pl.ismOnlyInDays());
                pr.setmDny(pl.getmDny());
                pr.setmTimeFrom(pl.getmTimeFrom());
                pr.setmTimeTo(pl.getmTimeTo());
                pr.setButtonVisualType(6);
                // In update mode the button is found through this describing id together with
                // visual type 6.
                pr.setDescribingPropertyId(pl.getId());
                List<PexesoButton> lst = sc.getButtonList();
                lst.add(new PexesoButton(App.getContext(),pr));

                // The properties are created before their id is read into the item. The item is
                // then written again, so both storage and the cache hold the button link.
                AppStorage.ScreenConfigHandler.createButtonProperties(pr);
                pl.setButtonPropertiesId(pr.getId());
                AppStorage.PriceListItemHandler.createOrUpdate(pl,isNew);
                AppCache.PriceListItemHandler.addItem(pl);

                // The group screen is updated asynchronously with the appended list, and the
                // screen cache is then reloaded.
                MyCache.ScreenConfigHandler.updateScreenAsync(pl.getGroupID()+20000, lst);
                MyCache.ScreenConfigHandler.bestReload();
            }
        }else{
            // Update mode looks up the item's own screen id, not groupID+20000.
            ScreenEntity sc = MyCache.ScreenConfigHandler.getScreenn(pl.getScreenID());
            if(sc!=null){
                List<PexesoButtonProperties> lstBtn = new ArrayList<>();
                boolean changeIt = false;
                // Every button goes into the rebuilt list. A matching button (same id, visual type
                // 6) is changed in place first: visibility follows isActive, the price text comes
                // from BillingUtils.convert, and the item takes the button's id.
                for(PexesoButton pe : sc.getButtonList()){
                    try{
                        if(pe.getStyle().getDescribingPropertyId()==pl.getId() && pe.getStyle().getButtonVisualType()== 6){
                            if(pl.isPriceOnDemand()) pe.getStyle().setRelativeText("");
                            if(PrefUtils.getTheme()==5) pe.getStyle().setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));
                            pe.getStyle().setVisible(pl.isActive());
                            pe.getStyle().setDescription("");
                            pe.getStyle().setmOnlyInDays(pl.ismOnlyInDays());
                            pe.getStyle().setmDny(pl.getmDny());
                            pe.getStyle().setmTimeFrom(pl.getmTimeFrom());
                            pe.getStyle().setmTimeTo(pl.getmTimeTo());
                            pe.getStyle().setButtonVisualType(6);
                            pe.getStyle().setAction(a);
                            pe.getStyle().setRelativeText(BillingUtils.convert(pl.getPrice()));
                            pe.getStyle().setText(pl.getNameOnScreen());
                            pe.getStyle().setDescribingPropertyId(pl.getId());
                            pl.setButtonPropertiesId(pe.getId());
                            changeIt = true;
                        }
                    }catch (Exception er){}
                    lstBtn.add(pe.getStyle());
                }
                // When no button matched, the fallback chain runs in order. It tries type-6
                // properties by bill id, then the item's stored properties id, then the last
                // properties matching the screen name, and finally a newly built item button.
                if(!changeIt){
                    PexesoButtonProperties pbr = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(pl.getId(),6);
                    if(pbr!=null){
                        lstBtn.add(pbr);
                    }else{
                        PexesoButtonProperties pe = AppStorage.ScreenConfigHandler.getButtonProperties(pl.getButtonPropertiesId());

                        if(pe!=null){
                            lstBtn.add(pe);
                            AppStorage.ScreenConfigHandler.updateButtonProperties(pe);
                        }else{
                            List<PexesoButtonProperties> btnProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(pl.getNameOnScreen(),6);
                            try{
                                // On an empty list the index is -1 and get throws, which creates a
                                // new button. A null list ends in the catch as well.
                                pe = btnProperties.get(btnProperties.size()-1);
                            }catch (Exception er){
                                // A bill name of at most 12 characters picks at random between the
                                // small size (isWide true) and the normal size. A longer name, for
                                // example 20 characters, always gets the normal size.
                                boolean isWide = false;
                                boolean randomWide = new Random().nextBoolean();
                                if(pl.getNameOnBill().length()<=12) isWide = randomWide;
                                ColorPalette p;
                                // The colour is derived from the group's colour. Any failure, such
                                // as the item having no group, falls back to a random colour.
                                try{
                                    p = ColorPalette.getRandomItemColor(pl.getGroup().getColor());
                                }catch (Exception ec){
                                    p = ColorPalette.randomColor();
                                }
                                PexesoButton btn = PexesoButtonFactory.newItemButton(App.getContext(),
                                        p,-1,Coordinator.AUTO_COORDS, isWide?PexesoButton.getButtonSizeSmall():PexesoButton.getButtonSizeNormal(), pl);
                                btn.getStyle().setDescribingPropertyId(pl.getId());
                                pl.setButtonPropertiesId(btn.getStyle().getButtonPropertiesId());
                                AppCache.PriceListItemHandler.update(pl,isNew);
                                AppStorage.ScreenConfigHandler.createButtonProperties(btn.getStyle());
                                pe = btn.getStyle();
                            }
                            if(pe!=null){
                                lstBtn.add(pe);
                                AppStorage.ScreenConfigHandler.updateButtonProperties(pe);
                            }
                        }
                    }
                }
                // The rebuilt list replaces the screen's contents. The item is then stored and
                // cached whether or not the screen was found.
                MyCache.ScreenConfigHandler.updateScreenn(pl.getScreenID(), lstBtn);
            }
            AppStorage.PriceListItemHandler.createOrUpdate(pl,isNew);
            AppCache.PriceListItemHandler.update(pl,isNew);
            MyCache.ScreenConfigHandler.bestReload2();
        }
    }

    /**
     * Runs on its own thread. Spreads the receipt's transfare over its items' per-piece prices,
     * then recomputes the last price and the average price of each affected storage item.
     */
    private static void finnishReceipt(final Receipt receipt){

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ReceiptItem> items = AppStorage.ReceiptItemHandler.getByReceiptId(receipt.getId());
                // A null item list does nothing, and the receipt is not saved again.
                if(items==null){
                }else{
                    BigDecimal totalAmount = BigDecimal.ZERO;
                    for(ReceiptItem i: items) totalAmount = totalAmount.add(i.getAmount());
                    BigDecimal transfare = BigDecimal.ZERO;
                    // BigDecimal.divide with no scale throws on a zero total or a non-terminating
                    // result, and a null transfare throws too. In any of these cases the share
                    // stays zero. For example, 10 over amounts 2 and 3 gives 2 per piece, while 10
                    // over 3 gives 0.
                    try{
                        transfare = receipt.getTransfare().divide(totalAmount);
                    }catch (Exception er){
                    }
                    AppStorage.ReceiptHandler.createOrUpdate(receipt);
                    for(ReceiptItem i: items){
                        StorageItem storageItem = AppStorage.StorageItemsHandler.getById(i.getIdItem());
                        // Each item's per-piece price is raised by the share before the item is
                        // saved again.
                        i.setPricePerPiece(i.getPricePerPiece().add(transfare));
                        AppStorage.ReceiptItemHandler.createOrUpdate(i);
                        // The lookup runs after this item has been saved. If it returns null or an
                        // empty list, both the last price and the average price become this item's
                        // per-piece price.
                        List<ReceiptItem> allItems = AppStorage.ReceiptItemHandler.getByStorageItemId(i.getIdItem());
                        if(allItems==null || allItems.isEmpty()){
                            if(storageItem!=null){
                                storageItem.setLastPrice(i.getPricePerPiece());
                                storageItem.setAvaragePrice(i.getPricePerPiece());
                                AppStorage.StorageItemsHandler.createOrUpdate(storageItem);
                            }
                        }else{
                            if(storageItem!=null){
                                storageItem.setLastPrice(i.getPricePerPiece());
                                BigDecimal totAm = BigDecimal.ZERO;
                                BigDecimal amountTotalPrice = BigDecimal.ZERO;
                                // The average is weighted by amount times amountPerPiece. For
                                // example, (2×1 at 10) and (1×2 at 13) give 46 over a weight of 4,
                                // which is 11.50 after HALF_UP rounding to 2 places.
                                for(ReceiptItem a: allItems){
                                    totAm = totAm.add(a.getAmount().multiply(a.getAmountPerPiece()));
                                    amountTotalPrice = amountTotalPrice.add(a.getAmount().multiply(a.getAmountPerPiece()).multiply(a.getPricePerPiece()));
                                }
                                try{
                                    // A total weight of zero makes divide throw, and the average
                                    // price is left unchanged. The last price is still updated,
                                    // and the item is saved.
                                    BigDecimal perPiece = amountTotalPrice.divide(totAm,2, RoundingMode.HALF_UP);
                                    storageItem.setAvaragePrice(perPiece);
                                }catch (Exception er){

                                }
                                AppStorage.StorageItemsHandler.createOrUpdate(storageItem);
                            }
                        }
                    }
                }
            }
        }).start();

    }
}
