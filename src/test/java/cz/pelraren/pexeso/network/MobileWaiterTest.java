package cz.pelraren.pexeso.network;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.StartPathTest;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;

/**
 * The mobile-waiter server: with the waiter on, PexesoActivity answers a waiter's CONNECT on the
 * port of the settings while it runs, and no longer once it is paused (onPause stops the server).
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's static threads of the other tests stay out of it
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.network.mobilewaitertest")
public class MobileWaiterTest {

    @Test
    public void waiterServerAnswersUntilTheTillIsPaused() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("mwaiter_used", true).commit();
        PrefUtils.setMWaiterPORT(String.valueOf(port));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        ActivityController<PexesoActivity> pos = Robolectric.buildActivity(PexesoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();

        String answer = null;
        for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            answer = connect(port);
        }
        assertNotNull("the waiter server does not answer", answer);
        assertTrue(answer, java.net.URLDecoder.decode(answer, "UTF-8").contains("\"data\":\"OK\""));

        // the server closes the answered connection and waits for the next before the till pauses
        // (a pause within that moment is a race of its own: the server thread then finds no socket)
        Thread.sleep(300);
        pos.pause();
        // stopped for good: a restart would answer within milliseconds, none comes in two seconds
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            assertNull("answered after onPause", connect(port));
        }
    }

    /**
     * A waiter's CONNECT request; the server's answer, null when nothing listens or the connection
     * closes unanswered (one that the server socket still takes while stop() closes it).
     */
    private static String connect(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            String connect = URLEncoder.encode("{\"type\":0,\"deviceId\":\"waiter-1\"}", "UTF-8");
            OutputStream out = socket.getOutputStream();
            out.write(("GET /?" + connect + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder answer = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) answer.append(line).append('\n');
            return answer.length() > 0 ? answer.toString() : null;
        } catch (java.io.IOException refused) {
            return null;
        }
    }
}
