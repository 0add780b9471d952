package cz.pelraren.pexeso.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import cz.pelraren.pexeso.ui.fragment.settings.CenterOfHelpFragment;
import cz.pelraren.pexeso.ui.fragment.settings.MWaiterPreferences;
import cz.pelraren.pexeso.ui.view.AppCompatPreferenceActivity;

/**
 * Shows one settings screen on its own, without the headers of the settings: the one named by
 * PreferenceActivity.EXTRA_SHOW_FRAGMENT (the help centre, the mobile waiter). Without one there
 * is nothing to show and it closes.
 */
public class PreferenceSettingsActivity extends AppCompatPreferenceActivity {

    private static Context context;

    private static final Class<?>[] SCREENS = {
            CenterOfHelpFragment.class,
            MWaiterPreferences.class,
    };

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT) == null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        for (Class<?> screen : SCREENS) {
            if (screen.getName().equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }
}
