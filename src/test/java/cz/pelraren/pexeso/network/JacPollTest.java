package cz.pelraren.pexeso.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import standin.server.StandInServer;

/**
 * The JAC poll: a till with JAC guest ordering switched on is started from the launcher;
 * PexesoActivity's poller sends GetSomethingNewRequest, is refused for want of a token, logs the
 * counter in with PostConnectionRequest, polls again and stores the guest's waiter call that the
 * JAC server (the stand-in) holds for the counter.
 */
@RunWith(RobolectricTestRunner.class)
public class JacPollTest {

    private StandInServer mServer;
    private int mActionId;

    @Before
    public void startJac() throws Exception {
        mServer = StandInServer.start();
        mServer.jac().addCounter("12", "c0ffee", "heslo");
        JsonObject call = new JsonObject();
        call.addProperty("GUID", "guest-1");
        call.addProperty("table", 5);
        mActionId = mServer.jac().guestAction("12", "waiterCall", call);
    }

    @After
    public void stopJac() {
        StandInServer.stop();
    }

    @Test
    public void pollerStoresTheGuestsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the install wizard and the JAC settings stored
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setAppType(AppType.BASIC);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("jac_used", true)
                .putString("jac_id", "12")
                .putString("jac_hash", "c0ffee")
                .putString("jac_pass", "heslo")
                .putInt("jac_interval", 1)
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

        GeneralJACEntity stored = null;
        for (long end = System.currentTimeMillis() + 10000; stored == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (GeneralJACEntity entity : AppStorage.JACHandler.getAll()) {
                if (entity.getId() == mActionId) {
                    stored = entity;
                }
            }
        }
        assertNotNull("guest action not stored; server saw " + mServer.log(), stored);
        assertEquals("waiterCall", stored.getType());
        assertEquals(12, stored.getIdCounter());
        assertTrue(stored.getDetail(), stored.getDetail().contains("\"table\":5"));
        assertFalse(stored.isHandled());
        assertFalse("no JAC token stored", PrefUtils.getJacToken().isEmpty());
    }
}
