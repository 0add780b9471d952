package cz.pelraren.pexeso.ui.activity.install;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelraren.pexeso.R;

/**
 * The launcher. Every restart of the app (after settings, restores, logout, shift end) goes
 * through it; it routes to the first screen: the install wizard on the first run, else the
 * point-of-sale screen. Until those screens are in the build, it shows its own start screen.
 */
public class InstallActivity extends AppCompatActivity {

    /** The running instance; static callers use it to start activities. */
    private static Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_install);
    }

    public static Activity getContect() {
        return context;
    }
}
