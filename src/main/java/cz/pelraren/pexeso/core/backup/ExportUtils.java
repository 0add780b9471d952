/*
 * Backs up and restores the app's database and shared preferences as password-protected zip
 * archives, kept in internal or external storage or sent through BackupApiCalls when the
 * destination is CLOUD. There are two archive kinds. One is a single JSON-serialized ExportFile
 * zipped with ZIP_PASSWORD by createZipFile and read back by extractZipFile into an ImportFile.
 * The other holds the raw database directory plus the preferences XML, is zipped with
 * ZIP_PASSWORD_2 by zipMultiFiles, and is restored file by file by importNewBackUP2.
 * importDatabaseFile picks between them. Import closes AppStorage before overwriting database
 * files and resets it afterwards, and the licence key and fake HWID are read before a restore and
 * written back after it.
 */
package cz.pelraren.pexeso.core.backup;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.DateRepairer;
import cz.pelraren.pexeso.core.backup.screen.PexesoScreenConfigDeserializer;
import cz.pelraren.pexeso.core.backup.screen.PexesoScreenConfigExclusionStrategy;
import cz.pelraren.pexeso.core.backup.screen.PexesoScreenConfigSerializer;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.backup.BackupApiCalls;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.BackupSettingsActivity;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.settings.BackupPreferenceFragment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;

public class ExportUtils {
    /**
     * ZIP_PASSWORD protects the single-JSON archives and the archives unpacked by importNewBackUP;
     * ZIP_PASSWORD_2 protects the multi-file archives built by zipMultiFiles.
     */
    private static final String ZIP_PASSWORD = "PeXeSo.489";
    private static final String ZIP_PASSWORD_2 = "PeXeSo.4892";
    /**
     * Evaluates to 86,400,001 ms; shouldExecuteMonthlyExport multiplies it by the configured
     * backup interval.
     */
    private static final long ONE_MONTH_TIME = 1000L * 60 * 60 * 24 + 1;

    public static final String CURRENT_DATABASE_PATH = "data/data/" + App.getContext().getPackageName() + "/databases/pexeso.db";
    /**
     * The files directory with "/files" removed gives the sibling directory, so
     * "/data/data/p/files" + "/databases" becomes "/data/data/p/databases"; String.replace strips
     * every "/files" occurrence in the path, not just the last.
     */
    private static String dbPath = (App.getContext().getFilesDir()+"/databases").replace("/files","");
    private static String prefPath = (App.getContext().getFilesDir()+"/shared_prefs").replace("/files","");
    private static String dbName = "/pexeso.db";
    private static String prefName = "/cz.pelraren.pexeso_preferences.xml";
    private static String pref2Name = "/cz.ekobit.kalkulacka_preferences.xml";
    /**
     * Destination directory that importNewBackUP extracts archives into before copying files to
     * their live locations.
     */
    private static String toPatch = App.getContext().getFilesDir().getAbsolutePath();

    /**
     * Only MEDIA_MOUNTED yields true; a read-only mount counts as available but not writeable, so
     * it returns false like every other state.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;

        switch (state){
            case Environment.MEDIA_MOUNTED: {
                mExternalStorageAvailable = mExternalStorageWriteable = true;
                break;
            }
            case Environment.MEDIA_MOUNTED_READ_ONLY: {
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
                break;
            }
            default: {
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }
        }

        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    /**
     * The pattern's dots match any character. For "pexeso.db_12345.zip" the capture group leaves
     * "12345", which parses to 12345. A name that does not match is returned unchanged, and
     * Long.valueOf then throws NumberFormatException.
     */
    public static long extractTimestamp(String fileName) {
        return Long.valueOf(fileName.replaceAll("pexeso.db_(.*).zip", "$1"));
    }

    /**
     * The name has no extension; createZipFile appends ".zip", which yields the
     * "pexeso.db_<millis>.zip" shape that extractTimestamp parses.
     */
    private static String createExportName() {
        return getTmpDirectory() + "/" + "pexeso.db" + "_" + System.currentTimeMillis();
    }

    public static File getExportDirectory(boolean use_def) {

        File r;

        // INTERNAL maps to files/exports. EXTERNAL maps to the stored external path if one is set,
        // otherwise to exports under the external storage root. Any other destination, including
        // CLOUD, throws, so callers must not reach here with CLOUD selected.
        switch (PrefUtils.getExportDestination()) {
            case INTERNAL: {
                r = new File(App.getContext().getFilesDir() + "/exports");
                App.log("Pozice PEXESA", r.getAbsolutePath());
                break;
            }
            case EXTERNAL: {
                if (PrefUtils.getExternalStorage() != null) {
                    r =  new File(PrefUtils.getExternalStorage());
                } else {
                    r = new File(Environment.getExternalStorageDirectory() + "/exports");
                }

                break;
            }
            default: {
                throw new IllegalStateException("Not supported solution yet");
            }
        }

        // mkdir creates only the last path level and its result is ignored, so a missing parent
        // leaves the directory absent.
        if (!r.exists()) {
            r.mkdir();
        }

        return r;
    }


    /**
     * Same choice as getExportDirectory but returns the path string. When use_def is true the
     * external location is used whatever destination preference is stored.
     */
    public static String getExportDirectoryS(boolean use_def) {

        String r;
        if (use_def) {
            if (PrefUtils.getExternalStorage() != null) {
                r = PrefUtils.getExternalStorage();
            } else {
                r = Environment.getExternalStorageDirectory() + "/exports";
            }
        }else {
            switch (PrefUtils.getExportDestination()) {
                case INTERNAL: {
                    r = App.getContext().getFilesDir() + "/exports";
                    App.log("Pozice PEXESA", r);
                    break;
                }
                case EXTERNAL: {
                    if (PrefUtils.getExternalStorage() != null) {
                        r =  PrefUtils.getExternalStorage();
                    } else {
                        r = Environment.getExternalStorageDirectory() + "/exports";
                    }

                    break;
                }
                default: {
                    throw new IllegalStateException("Not supported solution yet");
                }
            }
        }


        File n = new File(r);

        if (!n.exists()) {
            n.mkdir();
        }

        return r;
    }


    /**
     * Builds a complete ExportFile (tags, entities, preferences), writes it as JSON into the tmp
     * directory, zips it with ZIP_PASSWORD and uploads the zip path. Any exception or
     * OutOfMemoryError along the way is reported to BackupApiCalls as a null upload instead of
     * propagating.
     */
    public static void exportDBQuick() throws Exception {
        try {


            ExportFile export = new ExportFile();
            export.prepareTags();
            export.prepareEntities();
            export.preparePreferences(false);

            BackupApiCalls.uploadBackupAsync(createZipFile(writePlainBackup(export)));
        } catch (Exception | OutOfMemoryError e) {
            BackupApiCalls.uploadBackupAsyncNull(null);
        }
    }


    /**
     * Exports the entities in parts numbered 0 through 39. Each part becomes its own JSON zip, is
     * copied into a subfolder of the export directory, and the tmp directory is emptied before the
     * next part so staged files do not accumulate.
     */
    public static void exportDBQuickPartly(){
        int i = 0;
        while (i<=39) {
            try {
                ExportFile export = new ExportFile();
                export.prepareTags();
                export.prepareEntities(i);
                export.preparePreferences(false);
                moveFileExter(createZipFile(writePlainBackup(export)),false);
                cleanTmpDirectory();
                // move on to the next part
                i++;
            } catch (Exception e) {
                i++;
            } catch (OutOfMemoryError e) {
                // Out of memory for a part is reported via uploadBackupAsync("3"); the counter
                // still advances, so the loop always ends after part 39.
                BackupApiCalls.uploadBackupAsync("3");
                i++;
            }
        }
    }


    /**
     * Runs parts 0 through 40 inclusive (41 iterations) through the backups-package ExportUtils. A
     * failing part is only logged, and moveFiles runs once after every part has been attempted.
     */
    public static void exportDBQuickPartlyFull(){
        for (int i = 0;i<=40;i++) {

            try {
                ExportFile export = new ExportFile();
                export.prepareEntities(i);
                cz.pelraren.pexeso.core.backups.ExportUtils.writeToFile(export,i);
            } catch (Exception e) {
                App.logE("ZALOHA",e.toString());
            } catch (OutOfMemoryError e) {
                App.logE("ZALOHA",e.toString());
            }
            App.logE("ZALOHA",String.valueOf(i));
        }
        cz.pelraren.pexeso.core.backups.ExportUtils.moveFiles();
    }

    /**
     * Migration ignores customPath; only makeNewBackUp uses it to override the output location.
     */
    public static void exportDB(BackupPreferenceFragment.ExportDestination destination, Boolean migration, String customPath) throws SQLException, IOException, ZipException, OutOfMemoryError, Exception, Error {
        if (migration) {
            makeNewBackUpMigration(destination);
        }
        else {
            makeNewBackUp(destination,customPath);
        }
    }

    /**
     * Deletes only the direct children of path. File.delete returns false for non-empty
     * subdirectories, so those survive, and a missing directory makes listFiles return null, which
     * is skipped.
     */
    public static void cleanTmpDirectory(String path) {
        File dir = new File(path);

        File[] files = dir.listFiles();

        if (files != null && files.length > 0) {
            for (File i: files) {
                i.delete();
            }
        }
    }

    public static void cleanTmpDirectory() {
        File dir = getTmpDirectory();

        if (dir != null) {
            File[] files = dir.listFiles();

            if (files != null && files.length > 0) {
                for (File i: files) {
                    i.delete();
                }
            }
        }
    }

    /**
     * Uses a plain Gson, not sGson, so the PexesoScreenConfig adapters do not apply. The JSON is
     * encoded as UTF-8, which importDatabaseFile assumes when decoding.
     */
    public static File writePlainBackup(ExportFile export) throws Exception, OutOfMemoryError, Error {
        Gson json = new Gson();
        byte[] bytes = json.toJson(export).getBytes("UTF-8");

        String filePath = createExportName();
        BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(filePath));
        bos.write(bytes);
        bos.flush();
        bos.close();

        return new File(filePath);
    }

    /**
     * Restores the older layout. For CLOUD the path is first swapped for the one returned by
     * loadBackupSync. Every entry is checked before extraction into the files directory, then
     * pexeso.db is copied over the live database and the preferences file over the live
     * preferences.
     */
    public static void importNewBackUP(String path, boolean migration) throws Exception {
        if (PrefUtils.getExportDestination() == BackupPreferenceFragment.ExportDestination.CLOUD) {
            path = BackupApiCalls.loadBackupSync(path);
        }


        ZipFile zipFile = new ZipFile(path);
        zipFile.setPassword(ZIP_PASSWORD);
        // Checks are done for all entries before extractAll runs, so one entry pointing outside
        // toPatch aborts the import before anything is written.
        for (Object h : zipFile.getFileHeaders()) {
            ensureInsideDirectory(toPatch, ((FileHeader) h).getFileName());
        }
        zipFile.extractAll(toPatch);

        // In migration mode the extracted preferences are written under pref2Name instead of
        // replacing the active preferences file.
        if (!migration) {
        moveFile(toPatch + dbName, dbPath + dbName);
        moveFile(toPatch + prefName, prefPath + prefName);}
        else {
            moveFile(toPatch + dbName, dbPath + dbName);
            moveFile(toPatch + prefName,prefPath + pref2Name);

        }

    }


    /**
     * Restores a multi-file ZIP_PASSWORD_2 archive. It unpacks into a "zipe" folder on external
     * storage, routes the preferences XML to the prefs directory and every other file to the
     * database directory, imports the XML into the live preferences, then deletes the staging
     * folder.
     */
    public static void importNewBackUP2(String path, boolean migration) throws Exception {
        if (PrefUtils.getExportDestination() == BackupPreferenceFragment.ExportDestination.CLOUD) {
            path = BackupApiCalls.loadBackupSync(path);
        }

        // Read before the preferences file is replaced so that, outside migration, they can be
        // written back at the end and the restored preferences do not change them.
        String key = PrefUtils.getLicenceKey();
        String fakeHWID = PrefUtils.getFakeHwid();

        // mkdirs and mkdir both create this staging folder; their boolean results are ignored and
        // any thrown exception is only printed.
        String zTOPath = Environment.getExternalStorageDirectory() + "/" + "zipe";
        File extDir = new File(zTOPath);

        ZipFile zipFile = new ZipFile(path);
        zipFile.setPassword(ZIP_PASSWORD_2);

        try {
            extDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            extDir.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Object h : zipFile.getFileHeaders()) {
            ensureInsideDirectory(extDir.getAbsolutePath(), ((FileHeader) h).getFileName());
        }
        zipFile.extractAll(extDir.getAbsolutePath());


        File folder = new File(Environment.getExternalStorageDirectory() + "/" + "zipe");

        List<File> files = Arrays.asList(
                folder.listFiles()
        );
        // The database must be closed before its files are overwritten, and AppStorage.reset runs
        // only after every file has been moved.
        AppStorage.get().close();
        for (File k: files) {
            String p = new String(k.getAbsolutePath());

            k.getCanonicalPath();
            k.getName();
            k.getAbsoluteFile().toString();
            k.getCanonicalFile().toString();

        // Each destination is built by swapping the staging-folder prefix for the target
        // directory, so "<ext>/zipe/pexeso.db" becomes dbPath + "/pexeso.db".
        if (!migration) {
            if (!k.getAbsoluteFile().toString().contains(prefName)) {
                ExportUtils.moveFile(p, p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", dbPath));
            } else {
                ExportUtils.moveFile(p, p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", prefPath));

                try {
                    ImportExportSharedPreferences.importFromFile(PrefUtils.getPrefs(), new File(prefPath + "/" + prefName));
                } catch (Exception e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        }
        else {
            // In migration the archive carries preferences under pref2Name. That file is stored as
            // migrate.xml in the prefs directory, any older migrate.xml is deleted first, and it
            // is then imported into the live preferences.
            if (!k.getAbsoluteFile().toString().contains(pref2Name)) {
                ExportUtils.moveFile(p, p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", dbPath));
            } else {
                if ((new File(p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", prefPath).replace(pref2Name,"/migrate.xml"))).exists()) {
                    (new File(p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", prefPath).replace(pref2Name,"/migrate.xml"))).delete();
                }

                ExportUtils.moveFile(p, p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", prefPath).replace(pref2Name,"/migrate.xml"));

                try {
                    ImportExportSharedPreferences.importFromFile(PrefUtils.getPrefs(), new File( p.replace(Environment.getExternalStorageDirectory() + "/" + "zipe", prefPath).replace(pref2Name,"/migrate.xml")));
                } catch (Exception e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        }

        }
        // Runs even when some imports failed, because preference import errors are caught and only
        // printed.
        AppStorage.reset();


        try {
            FileUtils.deleteDirectory(folder);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Not restored in migration mode, so the values from the imported preferences stay in
        // effect.
        if (!migration) {
        PrefUtils.setLicenceKey(key);
        PrefUtils.setFakeHWID(fakeHWID);}

    }

    /**
     * Appends one "<Date.toString()>: <message>" line to mcc_log.txt in the export directory.
     * IOException is logged and swallowed, but getExportDirectory throws IllegalStateException for
     * CLOUD and that is not caught.
     */
    public static void logToFile(String string) {
        File f = getExportDirectory(false);

        f = new File(f.getPath() + "/mcc_log.txt");

        try {
            if (f.exists() || f.createNewFile()) {
                FileWriter fw = new FileWriter(f, true);
                fw.append(new Date().toString()).append(": ").append(string).append("\n");
                fw.close();
            }
        } catch (IOException e) {
            App.log(e);
        }
    }


    /**
     * Non-cloud migration writes px_migration.zip into exports under the public Downloads
     * directory. Cloud migration zips into the files directory and waits on the upload future.
     */
    public static void makeNewBackUpMigration(BackupPreferenceFragment.ExportDestination destination) throws Exception {
        if (destination != BackupPreferenceFragment.ExportDestination.CLOUD) {
            final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + "exports";
            final File directory = new File(path);
            directory.mkdirs();



            // The returned File is not needed here because the archive's path is fixed by
            // zipMultiFiles.
            ExportUtils.zipMultiFiles(path, true, "");



            if (LoginFragment.matt != null) {
                try {
                    LoginFragment.matt.dismiss();
                }
                catch (Exception e){}
            }

            // Runs only after the archive has been written; if zipMultiFiles throws, the dialog
            // stays open and no upgrade occurs.
            AppStorage.makeUpgradeDb();
        } else {
            // get() blocks until the upload result is known, and a false result becomes an
            // IOException carrying the localized internet-error message.
            if (!BackupApiCalls.uploadBackupAsync(ExportUtils.zipMultiFiles(toPatch, true, "")).get()) {
                throw new IOException(App.getStr(R.string.error_internet));
            }
        }
    }

    /**
     * migr is a custom output directory passed on to zipMultiFiles. Only values longer than three
     * characters replace the default export location.
     */
    public static void makeNewBackUp(BackupPreferenceFragment.ExportDestination destination, String migr) throws Exception {
        if (destination != BackupPreferenceFragment.ExportDestination.CLOUD) {
            // A true flag makes getExportDirectoryS use the external location directly. For
            // INTERNAL the flag is false and the stored destination preference decides.
            zipMultiFiles(getExportDirectoryS(destination == BackupPreferenceFragment.ExportDestination.EXTERNAL), false, migr);

            if (LoginFragment.matt != null) {
                try {
                    LoginFragment.matt.dismiss();
                }
                catch (Exception e){}
            }

            AppStorage.makeUpgradeDb();
        } else {
            if (!BackupApiCalls.uploadBackupAsync(ExportUtils.zipMultiFiles(toPatch, false, migr)).get()) {
                throw new IOException(App.getStr(R.string.error_internet));
            }
        }
    }


    /**
     * Zips every entry found directly in the database directory plus one preferences file, all
     * encrypted with ZIP_PASSWORD_2 and deflated at ultra level. Example: pathOutputFile
     * "/x/exports", not migration, custom "" gives "/x/exports/pexeso.db_12345.zip"; custom
     * "/sdcard/b" gives "/sdcard/b/px_backup.zip". A custom value of three characters or fewer is
     * ignored. Exceptions are logged and rethrown after the streams are closed.
     */
    private static File zipMultiFiles(String pathOutputFile, boolean migration, String custom) throws Exception {
        InputStream in = null;
        ZipOutputStream outputStream = null;
        File zipFile = null;
        try {
            List<File> inputFiles = new ArrayList<File>();
            File inputDir = new File(dbPath);
            // listFiles returns null if dbPath is not a readable directory, and Arrays.asList then
            // throws NullPointerException before any output is created.
            inputFiles.addAll(Arrays.asList(inputDir.listFiles()));



            String pathOutput = " ";
            if (!migration) {
                inputFiles.add(new File(prefPath + prefName));
                String path = pathOutputFile + "/"+ "pexeso.db" + "_" + System.currentTimeMillis() + ".zip";
                pathOutput = custom.length()>3? custom + "/" + "px_backup.zip" : path;
            }
            else {

                // Migration archives carry a copy of the active preferences under pref2Name, which
                // importNewBackUP2 looks for when restoring in migration mode.
                FileUtils.copyFile(
                        new File( prefPath + prefName) ,
                        new File( prefPath + pref2Name));

                inputFiles.add(new File(prefPath + pref2Name));
                String path = pathOutputFile + "/" + "px_migration" +".zip";
                pathOutput = custom.length()>3? custom + "/" + "px_backup.zip" : path;
            }

            zipFile = new File(pathOutput);
            outputStream = new ZipOutputStream(new FileOutputStream(zipFile));

            ZipParameters parameters = new ZipParameters();
            parameters.setIncludeRootFolder(false);
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            if (!migration) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(ZIP_PASSWORD_2);}
            else {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(ZIP_PASSWORD_2);
            }

            if (!zipFile.exists())
                zipFile.mkdir();

            // Each file is streamed through a 4 KB buffer into its own encrypted entry; a
            // directory gets an entry that is closed with no data.
            for (File file : inputFiles) {
                outputStream.putNextEntry(file, parameters);
                if (file.isDirectory()) {
                    outputStream.closeEntry();
                    continue;
                }
                in = new FileInputStream(file);
                byte[] readBuffer = new byte[4096];
                int readLen;
                while ((readLen = in.read(readBuffer)) != -1) {
                    outputStream.write(readBuffer, 0, readLen);
                }
                outputStream.closeEntry();
                in.close();
            }
            // finish writes the zip central directory; without it the archive cannot be opened.
            // The finally block only closes the streams.
            outputStream.finish();
        } catch (Exception e) {
            App.logE(e);
            throw  e;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (!zipFile.exists()) {
            zipFile.mkdir();
        }
        return zipFile;
    }



    /**
     * Convenience overload that zips the file at source's path.
     */
    public static String createZipFile(File source) throws ZipException, IOException {
        return createZipFile(source.getPath());
    }

    /**
     * Wraps one file in an encrypted zip named "<source name>.zip" in the tmp directory and
     * returns that path. ZIP_PASSWORD is used, which matches the password extractZipFile sets when
     * reading the archive back. Errors from closing the streams are ignored, but failures while
     * writing propagate.
     */
    public static String createZipFile(String sourcePath) throws ZipException, IOException {
        InputStream inputStream = null;
        ZipOutputStream outputStream = null;
        String targetFile = getTmpDirectory().getPath() + "/" + new File(sourcePath).getName() + ".zip";

        try {
            File zipFile = new File(targetFile);
            outputStream = new ZipOutputStream(new FileOutputStream(zipFile));

            ZipParameters parameters = new ZipParameters();
            parameters.setIncludeRootFolder(false);
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(ZIP_PASSWORD);
            File file = new File(sourcePath);

            outputStream.putNextEntry(file, parameters);
            inputStream = new FileInputStream(file);

            byte[] readBuffer = new byte[4096];
            int readLen;
            while ((readLen = inputStream.read(readBuffer)) != -1) {
                outputStream.write(readBuffer, 0, readLen);
            }
            outputStream.closeEntry();
            inputStream.close();
            outputStream.finish();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }

        return targetFile;
    }


    /**
     * Copies the file at inputPath into the external export location: the stored external path if
     * set, otherwise exports under the external storage root. The directory is created with mkdir
     * if missing.
     */
    public static void moveMigrationFileExter(String inputPath) throws IOException {
        FileOutputStream out;
        FileInputStream in = new FileInputStream(inputPath);

        getExportDirectory(false);
        new File(getExportDirectory(false) + "/" +inputPath.split("/")[inputPath.split("/").length-1].replace(".zip", ""));

        File r;
        if (PrefUtils.getExternalStorage() != null) {
            r =  new File(PrefUtils.getExternalStorage());
        } else {
            r =  new File(Environment.getExternalStorageDirectory() + "/exports");
        }
        if (!r.exists()) {
            r.mkdir();
        }

        out = new FileOutputStream(r.getPath() + "/"+ (new File(inputPath)).getName());
        copyFile(in, out);
    }



    /**
     * Copies the file into a subfolder of the export directory named after it without ".zip". For
     * "/f/tmp/pexeso.db_12345.zip" the target is "<export>/pexeso.db_12345/pexeso.db_12345.zip".
     * The source is left in place.
     */
    public static void moveFileExter(String inputPath, boolean speciDir) throws IOException {
        FileOutputStream out;
        FileInputStream in = new FileInputStream(inputPath);

        getExportDirectory(speciDir);
        File f = new File(getExportDirectory(speciDir) + "/" +inputPath.split("/")[inputPath.split("/").length-1].replace(".zip", ""));
        if (!f.exists()){
            f.mkdir();
        }
        out = new FileOutputStream(f.getPath() + "/"+ (new File(inputPath)).getName());
        copyFile(in, out);
    }


    /**
     * Targets the same "<export>/<name without .zip>/<name>" path as moveFileExter but does not
     * create the subfolder, so it must already exist or opening the output throws
     * FileNotFoundException.
     */
    public static void moveMigrationFile(String path) throws IOException {
        FileOutputStream out;
        FileInputStream in = new FileInputStream(path);
        getExportDirectory(false);
        String p1 = new File(getExportDirectory(false) + "/" +path.split("/")[path.split("/").length-1].replace(".zip", "")  ).getPath();

        out = new FileOutputStream(p1 + "/"+ (new File(path)).getName());

        copyFile(in, out);
    }


    /**
     * Copies the file directly into the export directory under its own name, overwriting any file
     * of that name.
     */
    public static void moveFile(String path) throws IOException {
        FileOutputStream out;
        FileInputStream in = new FileInputStream(path);
        File f = getExportDirectory(false);

        out = new FileOutputStream(f.getPath() + "/"+ (new File(path)).getName());

        copyFile(in, out);
    }

    /**
     * Staging area under the files directory for JSON exports, zips, downloaded imports and
     * extracted entries. It is created on demand with mkdir.
     */
    private static File getTmpDirectory() {
        File tmp = new File(App.getContext().getFilesDir() + "/tmp");

        if (!tmp.exists()) {
            tmp.mkdir();
        }

        return tmp;
    }




    /**
     * Copies rather than moves: the source file remains, and the output is truncated and
     * overwritten if it exists.
     */
    private static void moveFile(String inputPath, String outputPath) throws IOException {
        FileInputStream in = new FileInputStream(inputPath);
        FileOutputStream out = new FileOutputStream(outputPath);

        copyFiles(in, out);
    }

    private static void copyFiles(FileInputStream in, FileOutputStream out) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            // The transfer covers the input's size at the time of the call, from offset 0.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } finally {
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }


    /**
     * Shared Gson with custom serialization and deserialization for PexesoScreenConfig and an
     * exclusion strategy. The backup code here uses plain Gson instances instead.
     */
    public static Gson sGson = new GsonBuilder()
            .registerTypeAdapter(PexesoScreenConfig.class, new PexesoScreenConfigDeserializer())
            .registerTypeAdapter(PexesoScreenConfig.class, new PexesoScreenConfigSerializer())
            .setExclusionStrategies(new PexesoScreenConfigExclusionStrategy())
            .create();

    public static String tempMigrationFile = "";

    /**
     * Returns a parsed ImportFile only for a single-JSON archive. Every path that restores files
     * directly (service mode, a new-format archive, or a failed JSON extraction) installs the
     * files and returns null, so callers must treat null as "restore already applied".
     */
    public static ImportFile importDatabaseFile(String pathToZip, boolean migration) throws IOException, Exception, NullPointerException, SQLException, ZipException, ParseException {
        String key = null;
        String fakeHWID = null;
        // Service mode always takes the older unpack-and-copy route and opens InstallActivity
        // through BackupSettingsActivity's context before returning.
        if (PrefUtils.isSerivice()) {
            key = PrefUtils.getLicenceKey();
            fakeHWID = PrefUtils.getFakeHwid();

        importNewBackUP(pathToZip, migration);

            Intent intent =  new Intent(BackupSettingsActivity.getContext(), InstallActivity.class);
            BackupSettingsActivity.getContext().startActivity(intent);

            ToastManager.cancelAllToast();

            return null;

    }


        // importNewBackUP2 loads cloud backups itself, so it gets the original path
        String localPath = pathToZip;
        // For CLOUD the archive is downloaded once into localPath for the checks below, while
        // importNewBackUP2 receives the original pathToZip.
        if (PrefUtils.getExportDestination() == BackupPreferenceFragment.ExportDestination.CLOUD) {
            localPath = BackupApiCalls.loadBackupSync(pathToZip);
        }



        // isNewBackUp returns true only when the archive or its first header cannot be read. In
        // that case, outside migration, the multi-file restore runs, the database is upgraded,
        // InstallActivity starts and the credentials are written back.
        if (isNewBackUp(localPath) && !migration
        ){

             key = PrefUtils.getLicenceKey();
         fakeHWID = PrefUtils.getFakeHwid();

        importNewBackUP2(pathToZip, migration);

            AppStorage.makeUpgradeDb();




            Intent intent =  new Intent(BackupSettingsActivity.getContext(), InstallActivity.class);
            BackupSettingsActivity.getContext().startActivity(intent);

            ToastManager.cancelAllToast();
            PrefUtils.setLicenceKey(key);
            PrefUtils.setFakeHWID(fakeHWID);
            return null;
        }




        InputStream inputStream;



        try {
            // Extracting the first entry with ZIP_PASSWORD fails for archives in the other format,
            // so an exception here is treated as a ZIP_PASSWORD_2 archive and restored through
            // importNewBackUP2.
            inputStream = extractZipFile(localPath, migration);
        }
        catch (Exception e){
            e.printStackTrace();

            key = PrefUtils.getLicenceKey();
            fakeHWID = PrefUtils.getFakeHwid();
            importNewBackUP2(pathToZip, migration);

            AppStorage.makeUpgradeDb();

            ToastManager.cancelAllToast();



            if  (!migration){
                PrefUtils.setLicenceKey(key);
                PrefUtils.setFakeHWID(fakeHWID);
            }


            return null;
        }

        if (inputStream == null) {
            throw new IllegalStateException("Nothing to import");
        }



        InputStreamReader reader = new InputStreamReader(inputStream);
        // available() only sizes the buffer's initial capacity; the loop reads until end of stream
        // so the whole entry is captured.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(inputStream.available());
        byte[] buffer = new byte[1024 * 4];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        inputStream.close();
        // Decoded as UTF-8 to match the encoding used by writePlainBackup.
        String json = new String(bos.toByteArray(), "UTF-8");
        bos.close();

        Gson gson = new Gson();

        ImportFile i;
        // On a syntax error the date strings are rewritten by repairDB and parsing is retried
        // once; a second JsonSyntaxException propagates. The toasts require
        // BackupSettingsActivity.getContext() to be a BackupSettingsActivity, otherwise the cast
        // throws ClassCastException.
        try {
            i = gson.fromJson(json, ImportFile.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

            ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackupSettingsActivity.getContext(),R.string.pairing_db, Toast.LENGTH_SHORT).show();
                }
            });

            json = repairDB(json);

            ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackupSettingsActivity.getContext(),R.string.db_repaired, Toast.LENGTH_SHORT).show();

                }
            });

            i = gson.fromJson(json, ImportFile.class);

        }

        return i;
    }

    /**
     * Rewrites 24-hour date strings into the 12-hour AM/PM form so that Gson's date parsing
     * accepts them. It collects every position of an English month abbreviation, reads each string
     * up to the next double quote, and replaces those that parse with the 24-hour pattern. For
     * example, hour 14, minute 3, second 7 becomes "02:03:07 PM" with the same month, day and
     * year.
     */
    private static String repairDB(String jsonS) throws IOException, ClassCastException, NullPointerException, SQLException, ZipException, ParseException {

        List<Integer> ints = new ArrayList<Integer>();
        List<DateRepairer> dateRepairers = new ArrayList<DateRepairer>();

        int j = -1;


        // The search is case-sensitive and finds the abbreviations anywhere in the text, including
        // inside unrelated words; candidates that do not parse as dates are dropped by the
        // ParseException handler below.
        while ((j = jsonS.indexOf("Jan", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Feb", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Mar", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Apr", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("May", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Jun", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Jul", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Aug", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Sep", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Oct", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Nov", j + 1)) != -1) {
            ints.add(j);
            App.log("Repir" + j);
        }

        j = -1;

        while ((j = jsonS.indexOf("Dec", j + 1)) != -1) {
            ints.add(j);
            App.log(Integer.valueOf(j));
        }

        // Locale.ROOT gives English month abbreviations for both parsing and formatting. Both
        // formats use the default time zone, so the time of day is unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy H:m:s", Locale.ROOT);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.ROOT);

        for (int jas : ints) {

            // posEnd is the last character before the closing quote. A value already ending in 'M'
            // (AM/PM) is left as it is.
            int posEnd = jsonS.indexOf("\"",jas)-1;


            // dates already ending with AM/PM are in the expected format
            if (jsonS.charAt(posEnd) == 'M') {
            }
            else {
                String date_string = jsonS.substring(jas,posEnd + 1);
                App.log("Repir" + date_string);

                Date date_;



                try {
                    date_ = sdf.parse(date_string);

                    String new_date_string = sdf2.format(new Date(date_.getTime()));

                    App.log("Repir" + new_date_string);

                    DateRepairer dateRepairer = new DateRepairer();
                    dateRepairer.setDateNew(new_date_string);
                    dateRepairer.setDateOld(date_string);

                    dateRepairers.add(dateRepairer);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Replacements are applied in reverse order of discovery. Each String.replace rewrites
        // every occurrence of its old text, so a later duplicate entry finds nothing left to
        // replace.
        Collections.reverse(dateRepairers);
        int l = 0;
        for (DateRepairer dateRepairer : dateRepairers) {
            jsonS = jsonS.replace(dateRepairer.getDateOld(),dateRepairer.getDateNew());
            App.log("Repir" + l);
            l++;
        }

        return jsonS;
    }

    /**
     * Compares canonical paths so "..", "." and symlinks are resolved first. With directory
     * "/a/files", entry "../x" resolves to "/a/x" and is rejected. Appending the separator keeps a
     * sibling such as "/a/files2" from passing the prefix test. A resolution failure is rethrown
     * as ZipException.
     */
    private static void ensureInsideDirectory(String directory, String entryName) throws ZipException {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(directory, entryName).getCanonicalPath();
            if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                throw new ZipException("Zip entry is outside of the target directory: " + entryName);
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }

    /**
     * Same steps as extractZipFile, but an encrypted archive gets ZIP_PASSWORD_2.
     */
    private static InputStream extractMigrationZipFile(String path) throws ZipException, FileNotFoundException {
        ZipFile zipFile = new ZipFile(path);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(ZIP_PASSWORD_2);
        }

        String extractPath = getTmpDirectory().getAbsolutePath() + "/";
        FileHeader header = (FileHeader) zipFile.getFileHeaders().get(0);
        String fileName = header.getFileName();
        ensureInsideDirectory(extractPath, fileName);
        zipFile.extractFile(header, extractPath);

        InputStream inputStream = new FileInputStream(extractPath + fileName);
        return inputStream;
    }

    /**
     * Extracts only the first entry into the tmp directory, after checking that its name stays
     * inside that directory, and returns an open stream on it that the caller must close. An
     * encrypted archive gets ZIP_PASSWORD; the migration flag does not affect this.
     */
    private static InputStream extractZipFile(String path, boolean migration) throws ZipException, FileNotFoundException {
        ZipFile zipFile = new ZipFile(path);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(ZIP_PASSWORD);
        }

        String extractPath = getTmpDirectory().getAbsolutePath() + "/";
        FileHeader header = (FileHeader) zipFile.getFileHeaders().get(0);
        String fileName = header.getFileName();
        ensureInsideDirectory(extractPath, fileName);
        zipFile.extractFile(header, extractPath);

        InputStream inputStream = new FileInputStream(extractPath + fileName);
        return inputStream;
    }

    /**
     * Returns true when the archive cannot be opened, its encryption state cannot be read, its
     * headers cannot be read, or its first header is null; otherwise false.
     */
    private static boolean isNewBackUp(String path){
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        try {
            // If the ZipFile constructor failed, zipFile is still null here, and the resulting
            // NullPointerException is caught below, producing true.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(ZIP_PASSWORD);
            }
        }
        catch (Exception e){
            return true;
        }

        String extractPath = getTmpDirectory().getAbsolutePath() + "/";
        FileHeader header;
        try {
            header = (FileHeader) zipFile.getFileHeaders().get(0);
        }
        catch (ZipException e){
            return true;
        }

        if (header == null) {return true;}
        return false;

    }



    /**
     * Whole-file channel copy; the nested finally closes the output channel even if closing the
     * input channel throws.
     */
    private static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } finally {
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }

    /**
     * Lists the export directory's direct entries, including the per-export subfolders made by
     * moveFileExter. listFiles returns null on an I/O error, and a CLOUD destination makes
     * getExportDirectory throw.
     */
    public static File[] getAvailableBackups() {
        File folder = getExportDirectory(false);
        return folder.listFiles();
    }

    /**
     * Buffers the whole response entity in memory, then writes it to tmp/import.zip, replacing any
     * earlier download. Returns that path, or null after logging if anything fails.
     */
    public static String saveZipFile(HttpResponse response) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            response.getEntity().writeTo(bos);

            String pathToImport = getTmpDirectory() + "/import.zip";
            FileOutputStream fileOutputStream = new FileOutputStream(pathToImport);

            bos.writeTo(fileOutputStream);
            fileOutputStream.close();
            bos.close();

            return pathToImport;
        } catch (Exception e) {
            App.log(e);
        }

        return null;
    }

    /**
     * True only when the user agreed, the last backup time plus interval × ONE_MONTH_TIME lies in
     * the past, and the device is online. With interval 2 the next export is due 172,800,002 ms
     * after the last one. isOnline is checked only when the first two conditions hold.
     */
    public static boolean shouldExecuteMonthlyExport() {
        return PrefUtils.getAgreeWithMonthlyBackup()
                && (PrefUtils.getLastMonthlyBackupTime() + PrefUtils.getBackupInterval() * ONE_MONTH_TIME < System.currentTimeMillis())
                && NetworkingUtils.isOnline();
    }

}
