package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.threat.ExportThreat;

/**
 * Help centre (calculator menu "podpora"): call support, write an e-mail, or send a help request.
 * A help request uploads a cloud backup whose type and description (read by BackupApiCalls) are
 * the ones set here; the previous backup destination is kept in backup.
 */
public class CenterOfHelpFragment extends PreferenceFragment {

    private static String sType = "";
    private static String sDescription = "";
    /**
     * Backup destination in force before a help request switched it to the cloud.
     */
    public static BackupPreferenceFragment.ExportDestination backup;

    public static String getsType() {
        return sType;
    }

    public static void setsType(String type) {
        sType = type == null ? "" : type;
    }

    public static String getsDescription() {
        return sDescription;
    }

    public static void setsDescription(String description) {
        sDescription = description == null ? "" : description;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        Preference call = new Preference(getActivity());
        call.setTitle(R.string.phone2);
        call.setSummary(App.getStr(R.string.support_call));
        call.setOnPreferenceClickListener(p -> {
            start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + App.getStr(R.string.support_call))));
            return true;
        });
        screen.addPreference(call);

        Preference mail = new Preference(getActivity());
        mail.setTitle(R.string.email);
        mail.setOnPreferenceClickListener(p -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@pos.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, App.getStr(R.string.support));
            start(Intent.createChooser(intent, App.getStr(R.string.email)));
            return true;
        });
        screen.addPreference(mail);

        Preference request = new Preference(getActivity());
        request.setTitle(R.string.want_support);
        request.setSummary(R.string.send);
        request.setOnPreferenceClickListener(p -> {
            askForHelp();
            return true;
        });
        screen.addPreference(request);

        setPreferenceScreen(screen);
    }

    private void start(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            App.log(e);
        }
    }

    /**
     * Asks what the problem is, then sends it with a cloud backup (online only).
     */
    private void askForHelp() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.want_support)
                .positiveText(R.string.send)
                .input(null, null, false, (dialog, input) -> {
                    if (NetworkingUtils.isOffline()) {
                        Toast.makeText(App.getContext(), R.string.error_cannot_perform_action_offline, Toast.LENGTH_LONG).show();
                        return;
                    }
                    setsType(App.getStr(R.string.support));
                    setsDescription(input.toString());
                    SettingsOldActivity.setService(true);
                    backup = PrefUtils.getExportDestination();
                    PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.CLOUD);
                    PrefUtils.setTypeOfLastexport();
                    new ExportThreat().start();
                })
                .show();
    }
}
