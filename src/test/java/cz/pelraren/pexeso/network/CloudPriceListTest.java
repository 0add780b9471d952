package cz.pelraren.pexeso.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import standin.server.StandInServer;

/**
 * The cloud price-list import: a till set up earlier, with the cloud login, password and till id
 * stored in its settings, is started from the launcher; the login screen (LoginFragment) runs
 * GetItemsRequest, GetGroupsRequest, GetItemsOnMainScreenRequest and GetVatRequest against the
 * cloud (the stand-in server) and stores the groups, items and VAT rates through AppStorage, the
 * items' cloud VAT ids mapped to the local VAT rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPriceListTest {

    private StandInServer mServer;

    @Before
    public void startCloud() throws Exception {
        mServer = StandInServer.start();
        mServer.vendor().addCloudAccount("bistro", "kava123", array("[\"7\"]"),
                array("[{\"groupID\":501,\"name\":\"Káva\",\"superGroupID\":0,\"active\":true}]"),
                array("[{\"id\":9001,\"mNameOnScreen\":\"Espresso\",\"mNameOnBill\":\"Espresso\",\"mPrice\":45,"
                        + "\"mGroupID\":501,\"mVatID\":77,\"mActive\":true}]"),
                array("[{\"id\":77,\"vat\":21}]"));
    }

    @After
    public void stopCloud() {
        StandInServer.stop();
    }

    @Test
    public void loginScreenImportsTheCloudPriceList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the install wizard and the settings (central counter: login, password, till id) stored
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setAppType(AppType.BASIC);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_storage_login", "bistro")
                .putString("pref_storage_password", "kava123")
                .putString("pref_storage_id_counter", "7")
                .commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PexesoActivity.class.getName(), next.getComponent().getClassName());
        // the system binds the scale service PexesoActivity asks for
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        Robolectric.buildActivity(PexesoActivity.class, next).setup();

        PriceListItem espresso = null;
        Group coffee = null;
        VAT vat = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            espresso = AppStorage.PriceListItemHandler.getItem(9001);
            coffee = AppStorage.GroupHandler.getGroup(501);
            vat = espresso == null ? null : AppStorage.VATHandler.getVAT(espresso.getVatID());
            if (coffee != null && vat != null && new BigDecimal("21").compareTo(vat.getVat()) == 0) {
                break;
            }
        }
        assertNotNull("group not imported; server saw " + mServer.log(), coffee);
        assertEquals("Káva", coffee.getName());
        assertNotNull("item not imported; server saw " + mServer.log(), espresso);
        assertEquals("Espresso", espresso.getNameOnBill());
        assertEquals(0, new BigDecimal("45").compareTo(espresso.getPrice()));
        assertEquals(501, espresso.getGroupID());
        assertNotNull("item's VAT id " + espresso.getVatID() + " not mapped to a local VAT; server saw " + mServer.log(), vat);
        assertEquals(0, new BigDecimal("21").compareTo(vat.getVat()));
    }

    private static JsonArray array(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }
}
