package cz.pelraren.pexeso.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.LicenceRequest;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import standin.server.StandInServer;

/**
 * The licence rules of PexesoActivity: the licence check (LicenceRequest answered by the licence
 * stand-in, which refuses, handled by PexesoActivity.handleLicenceResponse) and the subscription
 * dates that checkSubsGP checks at start (Play Billing answers unpaid). The trial-end
 * dialog of onResume is not reached from the login screen, which stores app type BASIC.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void refusedLicenceTurnsEveryModuleOffAndTellsTheUser() throws Exception {
        startServer();
        PrefUtils.setStorage(true);
        PrefUtils.setBackupModule(true);
        PrefUtils.setModulUnlimited(true);
        PrefUtils.setModulCustomers(true);
        PrefUtils.setLicenceKey("PX-4711");
        PexesoActivity pos = start(AppType.BASIC);

        // what NoteInputCallback does for its request, here with the licence check
        PexesoActivity.mAPICallManager = new APICallManager();
        PexesoActivity.mAPICallManager.executeTask(new LicenceRequest(PrefUtils.getLicenceKey()), pos);
        String error = pos.getString(R.string.license_error);
        String toast = null;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; toast == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // a task at a time: the JAC poll's toast can follow the licence one in the same idle
            while (toast == null && !main.isIdle()) {
                main.runOneTask();
                String latest = ShadowToast.getTextOfLatestToast();
                toast = latest != null && latest.startsWith(error) ? latest : null;
            }
        }
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), toast != null && toast.contains("PX-4711"));
        assertFalse(PrefUtils.isStorage());
        assertFalse(PrefUtils.getBackupModule());
        assertFalse(PrefUtils.getModulUnlimited());
        assertFalse(PrefUtils.getModulCustomers());
        assertFalse(PexesoActivity.isLicenceProfed());
    }

    @Test
    public void expiredSubscriptionIsNotRenewedAndUnlimitedGoesOff() throws Exception {
        PrefUtils.setModulUnlimited(true);
        PrefUtils.setPexesoSubs(System.currentTimeMillis() - 86400000L);
        start(AppType.GASTRO);
        assertFalse(PrefUtils.getModulUnlimited());
    }

    @Test
    public void runningSubscriptionKeepsUnlimited() throws Exception {
        PrefUtils.setModulUnlimited(true);
        PrefUtils.setPexesoSubs(System.currentTimeMillis() + 86400000L);
        start(AppType.GASTRO);
        assertTrue(PrefUtils.getModulUnlimited());
    }

    /** Starts the stand-in server, waiting while another test JVM holds its ports. */
    public static StandInServer startServer() throws Exception {
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
            try {
                return StandInServer.start();
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
    }

    /** A till set up earlier is started from the launcher, which opens PexesoActivity. */
    private static PexesoActivity start(AppType type) {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setAppType(type);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent next = shadowOf(Robolectric.buildActivity(InstallActivity.class, launch).setup().get()).getNextStartedActivity();
        assertEquals(PexesoActivity.class.getName(), next.getComponent().getClassName());
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pos;
    }
}
