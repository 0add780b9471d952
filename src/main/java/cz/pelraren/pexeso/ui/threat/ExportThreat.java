package cz.pelraren.pexeso.ui.threat;

import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Exports the database in the background to the backup destination of the settings (internal,
 * external or cloud), e.g. at the end of a shift. When done it closes the POS screen's progress
 * dialog, if one is shown, and tells the user.
 */
public class ExportThreat extends Thread {

    @Override
    public void run() {
        boolean done;
        try {
            ExportUtils.exportDB(PrefUtils.getExportDestination(), false, "");
            done = true;
        } catch (Exception | Error e) {
            App.logE("ExportThreat", e);
            done = false;
        }
        final boolean success = done;
        final PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PexesoActivity.dismistakeProgress();
                Toast.makeText(App.getContext(), success ? R.string.backup_done : R.string.export_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
