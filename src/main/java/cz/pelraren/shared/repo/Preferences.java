package cz.pelraren.shared.repo;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import javax.inject.Inject;

import cz.pelraren.pexeso.core.App;

/**
 * The app's settings store as injection hands it to the calculator screens: the default
 * SharedPreferences, the same store PrefUtils reads and writes.
 */
public class Preferences {

    @Inject
    public Preferences() {
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }
}
