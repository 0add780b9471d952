package cz.pelraren.pexeso.core.backups;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportFile;
import cz.pelraren.pexeso.core.client.backup.BackupApiCalls;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;

/**
 * The full backup in parts: each part (one table, see ExportFile.prepareEntities(int)) is
 * written as its own JSON file first; moveFiles then packs every part like a quick backup (an
 * encrypted zip that ExportUtils.importDatabaseFile reads) and moves the zips to the export
 * directory, or uploads them when the backups go to the cloud. With no backup destination the
 * parts wait.
 */
public class ExportUtils {

    static final String PART_PREFIX = "pexeso.db_part_";
    static final String PART_SUFFIX = ".json";

    private ExportUtils() {
    }

    /** The folder of the parts written but not yet moved. */
    static File getPartsDirectory() {
        File dir = new File(App.getContext().getFilesDir(), "backups");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /** Writes one part; a part written earlier under the same number is replaced. */
    public static File writeToFile(ExportFile export, int part) throws IOException {
        File file = new File(getPartsDirectory(), PART_PREFIX + String.format(Locale.US, "%02d", part) + PART_SUFFIX);
        byte[] bytes = new Gson().toJson(export).getBytes("UTF-8");
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Packs and moves every written part, in part order; returns how many were moved. A part
     * that fails stays in place for the next run.
     */
    public static int moveFiles() {
        BackupPreferenceFragment.ExportDestination destination = PrefUtils.getExportDestination();
        if (destination == null || destination == BackupPreferenceFragment.ExportDestination.NONE)
            return 0;
        File[] parts = getPartsDirectory().listFiles();
        if (parts == null || parts.length == 0)
            return 0;
        Arrays.sort(parts);
        int moved = 0;
        for (File part : parts) {
            if (!part.getName().startsWith(PART_PREFIX) || !part.getName().endsWith(PART_SUFFIX))
                continue;
            try {
                String zip = cz.pelraren.pexeso.core.backup.ExportUtils.createZipFile(part);
                if (destination == BackupPreferenceFragment.ExportDestination.CLOUD) {
                    // the upload removes the packed file when it is done
                    BackupApiCalls.uploadBackupAsync(zip);
                } else {
                    cz.pelraren.pexeso.core.backup.ExportUtils.moveFileExter(zip, false);
                    new File(zip).delete();
                }
                part.delete();
                moved++;
            } catch (Exception e) {
                App.logE("ZALOHA", e.toString());
            }
        }
        return moved;
    }
}
