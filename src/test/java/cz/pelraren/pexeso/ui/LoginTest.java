package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.config.DatabaseHelper;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;

/**
 * The PIN login of a till set up earlier, started from the launcher: only a user with permission 3
 * may open a new shift.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (the package matches no class): other test classes' static state stays out
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.ui.logintest")
public class LoginTest {

    @Before
    public void freshDatabaseAndNobodyLoggedIn() {
        AppStorage.reset();
        PrefUtils.setLoggedUser(null);
    }

    /** Test classes run later in this JVM keep the open database: they find it empty, as new. */
    @After
    public void tearDown() {
        AppStorage.get().close();
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME);
        AppStorage.reset();
    }

    @Test
    public void onlyAUserWithPermission3OpensANewShift() {
        PrefUtils.setAppType(AppType.BASIC);
        AppStorage.WorkShiftHandler.startShift();
        AppStorage.WorkShiftHandler.endShift();   // the last shift was ended
        User waiter = waiter("456", false);
        User manager = waiter("789", true);

        PexesoActivity pos = start(AppType.BASIC);
        pin(pos, "456");
        assertNull(PrefUtils.getLoggedUser());
        assertEquals(pos.getString(R.string.dont_have_perm_for_this), ShadowToast.getTextOfLatestToast());
        assertNull(AppStorage.WorkShiftHandler.getLast());

        pin(pos, "789");
        assertEquals(manager.getId(), PrefUtils.getLoggedUser().getId());
        assertNotNull("no shift opened", AppStorage.WorkShiftHandler.getLast());
        assertTrue(waiter.getId() != manager.getId());
    }

    private static User waiter(String pin, boolean opensShifts) {
        User user = User.UserBuilder.newBuilder().withPassword(AccountUtils.encryptPassword(pin)).withEmail("")
                .withAppType(AppType.BASIC).withRole(User.UserRole.WAITER).withName("Číšník " + pin).build();
        user.setFullPermissions();
        user.setPerm(3, opensShifts);
        AppStorage.UserHandler.createOrUpdate(user);
        return user;
    }

    /** The launcher of a till set up earlier opens PexesoActivity with the PIN screen. */
    private static PexesoActivity start(AppType type) {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setAppType(type);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent next = shadowOf(Robolectric.buildActivity(InstallActivity.class, launch).setup().get()).getNextStartedActivity();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pos;
    }

    private static void pin(PexesoActivity pos, String pin) {
        for (char digit : pin.toCharArray()) {
            View key = key(pos.getWindow().getDecorView(), String.valueOf(digit));
            assertNotNull("no key " + digit, key);
            assertTrue(key.performClick());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown, clickable view whose own text, or a child's, is label. */
    private static View key(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return view.hasOnClickListeners() && hasText(view, label) ? view : null;
    }

    private static boolean hasText(View view, String label) {
        if (view instanceof TextView) {
            return view.isShown() && label.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }
}
