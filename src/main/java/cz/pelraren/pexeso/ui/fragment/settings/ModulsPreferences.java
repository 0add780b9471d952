/*
 * Shows the modules and connection settings from prefs_moduls and styles the action bar by the
 * stored theme. It removes the jac_preference screen when PrefUtils.isJacShow() is false.
 * Everything is set up once in onCreate, and no listeners are attached.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

public class ModulsPreferences extends PreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_moduls);

        // Theme 1 and unknown values get the same tool_bar background as 0. Any failure while
        // styling, such as a null action bar, is ignored so the list still loads.
        try {
            getActivity().getActionBar().setIcon(R.drawable.ic_connection_pref_white);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.connection_pref)+ "</font>"));
            switch (PrefUtils.getTheme()){
                case 0:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;

                case 2:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
                    break;
                case 3:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
                    break;
                case 4:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
                    break;
                case 5:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
                    break;
                default:
                    getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                    break;

            }
            // The second setTheme call replaces the first, so PreferencesThemeOldBlack is the
            // theme left set on the activity.
            getActivity().setTheme(R.style.PreferencesThemeOld);
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);
        } catch (Exception ignored) {

        }


        PreferenceScreen jac = (PreferenceScreen) findPreference("jac_preference");
        PreferenceScreen firewaiter = (PreferenceScreen) findPreference("firewaiter_preference");


        // The jac screen is removed from the root screen only when the flag is off. The flag is
        // read each time the fragment is created, so turning it on shows the screen again on the
        // next visit.
        if (!PrefUtils.isJacShow())
        {
            getPreferenceScreen().removePreference(jac);
        }



    }

}
