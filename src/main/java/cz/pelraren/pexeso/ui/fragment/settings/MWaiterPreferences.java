/*
 * Shows the mWaiter connection settings: an id list, the device's Wi-Fi IP address and a port. Ids
 * are kept in PrefUtils as one comma-separated string of four-digit codes. onCreate creates the
 * first code if none is stored, and a dialog on the id row appends a new code or drops the last
 * one. The port row writes through PrefUtils and then refreshes its summary through the static
 * setPortSummary, which needs onCreate to have set the static port field first.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.PreferenceSettingsActivity;

import java.util.Random;

public class MWaiterPreferences extends PreferenceFragment {

    /**
     * Static so that the static setPortSummary can reach it. It holds the preference from the most
     * recently created instance and is null before any onCreate has run.
     */
    static EditTextPreference port;


    @Override
    public void onResume()
    {
        // getView() is available only after onCreateView, so the padding is cleared here. The
        // parent container's padding is zeroed so the preference list fills it edge to edge.
        if (getView() != null)
        {
            View rootView = (View) getView().getParent();
            if (rootView != null)
            {
                rootView.setPadding(0,0,0,0);
            }
        }

        super.onResume();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_mwaiter);


        // Theme value 1 and any unknown value fall through to the same tool_bar background as 0.
        // Any exception, such as a missing action bar, is swallowed so the preferences still load.
        try {
            getActivity().getActionBar().setIcon(R.drawable.ic_fw_white);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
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
            // The title is passed as HTML so that the font tag renders it white.
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.mwaiter) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception ignored) {

        }

        final Preference id = findPreference("mwaiter_id");
        String mWaiterId = PrefUtils.getMWaiterId();

        // A stored "-1" means no id yet, so a random four-digit code such as "0472" is generated
        // and saved and the summary never shows the marker. Leading zeros are kept because the
        // code is built as text.
        if (mWaiterId.equals("-1")) {
            char[] chars = "1234567890".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 4; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            String output = sb.toString();
            mWaiterId = output;
            PrefUtils.setMWaiterId(mWaiterId);
        }

        id.setSummary(mWaiterId);

        // The dialog shows how many ids are stored, counted by splitting on commas, so "1234,5678"
        // shows 2.
        id.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String[] mWaiterids = PrefUtils.getMWaiterId().split(",");
                int number = mWaiterids.length;

                new MaterialDialog.Builder(PreferenceSettingsActivity.getContext())
                        .title(R.string.number_of_fw)
                        .content(""+number)
                        .positiveText(R.string.add)
                        .negativeText(R.string.cancel)
                        .neutralText(R.string.delete)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction which) {
                                // Add builds a new four-digit code the same way and appends it
                                // after a comma, e.g. "1234" becomes "1234,5678". The new code is
                                // not compared with the codes already stored.
                                char[] chars = "1234567890".toCharArray();
                                StringBuilder sb = new StringBuilder();
                                Random random = new Random();
                                for (int i = 0; i < 4; i++) {
                                    char c = chars[random.nextInt(chars.length)];
                                    sb.append(c);
                                }
                                String output = sb.toString();
                                PrefUtils.setMWaiterId(PrefUtils.getMWaiterId() + ","+output);

                                id.setSummary(PrefUtils.getMWaiterId());

                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction which) {
                                // Keeps every id except the last, so "1234,5678,9012" becomes
                                // "1234,5678". When only one id is stored nothing changes, so at
                                // least one code always remains.
                                String[] mWaiterids = PrefUtils.getMWaiterId().split(",");
                                if (mWaiterids!= null && mWaiterids.length >1) {
                                    // drop the last id from the list
                                    String output = "";
                                    for (int i = 0; i < mWaiterids.length-1; i++) {

                                        output = output+(i==0?"":",")+mWaiterids[i];
                                    }

                                    PrefUtils.setMWaiterId(output);

                                    id.setSummary(PrefUtils.getMWaiterId());

                                }
                            }
                        })
                        .show();
                // Returning false leaves the click unconsumed, so the framework's default click
                // handling for the preference still runs.
                return false;
            }
        });

        Preference ip = findPreference("mwaiter_ip");
        WifiManager wm = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        String m = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        ip.setSummary(m);

        port = (EditTextPreference) findPreference("mwaiter_port");

        setPortSummary(PrefUtils.getMWaiterPort());

        port.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setMWaiterPORT(String.valueOf(newValue));
                setPortSummary(PrefUtils.getMWaiterPort());
                // Returning false stops the EditTextPreference from persisting newValue itself.
                // The value is stored only through PrefUtils.setMWaiterPORT, and the summary is
                // re-read from there.
                return false;
            }
        });

    }


    /**
     * Posts the summary update to the UI thread of the activity returned by
     * PreferenceSettingsActivity.getContext(), so it may be called from any thread. If that
     * context is not a PreferenceSettingsActivity, the cast throws and the call does nothing. If
     * port is still null, the failure is printed inside the runnable.
     */
    public static void setPortSummary(final String portik) {
        try {
            ((PreferenceSettingsActivity) (PreferenceSettingsActivity.getContext())).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        port.setSummary(portik);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }catch (Exception ex){}

    }
}
