package cz.pelraren.pexeso.core.client.backup;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.BackupGetEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.BackupPOSTRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.settings.CenterOfHelpFragment;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Api backUp sync call + api manager instance
 */
public class BackupApiCalls implements APICallListener {

    private static final String BACKUP_ENDPOINT = "http://backup-host.example/backup.php";
    private static final String BACKUP_ENDPOINT2 = "http://backup-host.example/backup-servis.php";


    private static APICallManager sApiCallManager;

    /**
     * Default date format
     */
    private static final SimpleDateFormat DATE_FORMAT_1 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.ENGLISH
    );

    /**
     * Entities parser. Pay attention on same in server API.
     */
    private static final Gson PARSER = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    try {
                        return DATE_FORMAT_1.parse(json.getAsString());
                    } catch (Exception e) {
                        App.log("WRONG_BEHAVIOUR", " cannot parse given date");
                        return null;
                    }
                }
            })
            .create();

    /**
     * @param apiCallTask  task where request was
     * @param responseCode response code if available
     * @param callResponse response for APICallTask request
     */
    @Override
    public void onAPICallRespond(APICallTask apiCallTask, ResponseStatus responseCode, Response<?> callResponse) {
        App.log("AHOJ");
        if (apiCallTask.getRequest().getClass().equals(BackupPOSTRequest.class)) {
            handleResponse((Response<BackupGetEntity>) callResponse, apiCallTask, responseCode);
        }


    }

    private void handleResponse(Response<BackupGetEntity> callResponse, APICallTask apiCallTask, ResponseStatus responseCode) {
        if (callResponse.isError()) {
            App.log("Request.onAPICallFail(Request): " +
                    responseCode.getStatusCode() + " " +
                    responseCode.getStatusMessage() + " / " +
                    "error / " +
                    callResponse.getErrorType() + " / " +
                    callResponse.getErrorMessage()
            );

            Toast.makeText(App.getContext(), callResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (apiCallTask.getRequest().getClass().equals(BackupPOSTRequest.class)) {
                App.log(callResponse.getResponseObject().getMessage());
                return;

            }

        }
    }

    @Override
    public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseCode, Exception exception) {
        App.log("AHOJ");
    }

    //**************************************** sync ************************************ start

    /**
     * Get available backups synchronized call.
     *
     * @return list of backups on server
     */
    public static AvailableBackupsResponse getAvailableBackupsSync() {
        String responseJson;
        AvailableBackupsResponse availableBackupsResponse;
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(BACKUP_ENDPOINT + "?"
                + ApiConstants.Key.LICENCE_KEY + "="
                + PrefUtils.getLicenceKey());
        try {
            HttpResponse httpResponse = httpclient.execute(httpGet);
            responseJson = EntityUtils.toString(httpResponse.getEntity());
            availableBackupsResponse = PARSER.fromJson(responseJson, AvailableBackupsResponse.class);
            return availableBackupsResponse;
        } catch (Exception e) {
            e.printStackTrace();
            App.log(e);
        }
        return null;
    }

    /**
     * Load backup from server synchronized.
     *
     * @param url this URL dont need parameters
     * @return file for example backup.zip
     */
    public static String loadBackupSync(String url) {
        String fileName = null;
        HttpClient httpclient;
        try {
            httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);//without parameters
            HttpResponse httpResponse = httpclient.execute(httpGet);
            fileName = ExportUtils.saveZipFile(httpResponse);
        } catch (Exception e) {
            App.log(e);
        }

        return fileName;
    }
    //**************************************** sync ************************************ end


    //**************************************** async ************************************ start

    /**
     * Upload backup to server Asynchronous.
     * Do not upload database
     *
     * @param backupFile This is database name located in documents folder
     */
    public static void uploadBackupAsync(String backupFile) {
        File backup = null;
        try {
            backup = new File(backupFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadBackupAsync(backup);
    }

    /**
     * Same as {@link #uploadBackupAsync(String)}.
     */
    public static void uploadBackupAsyncNull(String pakeSouboru) {
        File newFilepakeSouboru = null;
        try {
            newFilepakeSouboru = new File(pakeSouboru);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadBackupAsync(newFilepakeSouboru);
    }


    /**
     * Reads the whole file into a byte array.
     */
    private static byte[] fullyReadFileToBytes(File f) {
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        byte tmpBuff[] = new byte[size];
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(f);
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            return bytes;
        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;


    }


    /**
     * Guesses the MIME type from the file extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * This is newest backup API. Waits for the server's answer and tells whether it took the file.
     */
    public static boolean uploadNewBackupAsync(final File file, final String backupFile, final boolean jeService) {

        Interceptor onNetworkError =
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        if (file.exists()) Boolean.valueOf(file.delete());
                        Log.d("TEST", "Infinite retry here.");
                        return chain.proceed(chain.request());
                    }
                };
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(onNetworkError)
                .build();

        okhttp3.MediaType MEDIA_TYPE_JSON = MediaType.parse(getMimeType(file.getAbsolutePath()));//Ve stylu formulare

        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
        buildernew
                .addFormDataPart("filename", file.getName(), RequestBody.create(MEDIA_TYPE_JSON, fullyReadFileToBytes(file)))
                .addFormDataPart("backup", backupFile);
        final MultipartBody requestBody = buildernew.build();

        Retrofit retrofit;
        Service service;
        try {

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://upload-host.example")
                    .client(client)
                    .build();

            service = retrofit.create(Service.class);

            final CountDownLatch signal = new CountDownLatch(1);
            final boolean[] stored = {false};

            if (jeService) {
                Call<ResponseBody> call = service.postService(requestBody);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        try {
                            App.log("API", response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        App.log("API", response.message());
                        stored[0] = response.isSuccessful();
                        signal.countDown();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        signal.countDown();
                    }
                });
            } else {
                Call<ResponseBody> call = service.postBackUp(requestBody);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        try {
                            App.log("API", response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        App.log("API", response.message());
                        stored[0] = response.isSuccessful();
                        signal.countDown();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        signal.countDown();
                    }
                });
            }
            signal.await();
            return stored[0];

        } catch (Exception fnfe) {
            fnfe.printStackTrace();
        }

        return false;
    }


    interface Service {

        @POST("/backup.php")
        Call<ResponseBody> postBackUp(@Body RequestBody body);

        @POST("/backup-service.php")
        Call<ResponseBody> postService(@Body RequestBody body);
    }


    /**
     * Asynchronously upload backup to server; the task ends true once the server took it.
     */

    public static AsyncTask<Void, Void, Boolean> uploadBackupAsync(final File backupFileName) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voidd) {
                try {
                    if (backupFileName != null) {
                        if (!SettingsOldActivity.isService()) {
                            final UploadBackupRequest apiRequest = new UploadBackupRequest();

                            if (backupFileName != null) {
                                apiRequest.setFileName(backupFileName.getName());
                            }

                            String licenceKey = PrefUtils.getLicenceKey();
                            if (licenceKey == null || licenceKey.isEmpty() || "debug".equals(licenceKey)) {
                                return false;
                            }
                            apiRequest.setLicence(licenceKey);
                            apiRequest.setUploadText("");
                            apiRequest.setBackup("PEXESO");

                            String backupJson = PARSER.toJson(apiRequest);
                            return uploadNewBackupAsync(backupFileName, PARSER.toJson(backupJson), false);

                        } else {
                            final UploadBackupEntity apiRequest = new UploadBackupEntity();

                            String hesloAdmina = getAdminPassword();

                            if (hesloAdmina != null) {
                                apiRequest.setHeslo(hesloAdmina);
                            }
                            if (backupFileName != null) {
                                apiRequest.setFileName(URLEncoder.encode(backupFileName.getName()));
                            }

                            String licenceKey = PrefUtils.getLicenceKey();
                            if (licenceKey == null || licenceKey.isEmpty() || "debug".equals(licenceKey)) {
                                return false;
                            }
                            apiRequest.setLicence(URLEncoder.encode(licenceKey));
                            apiRequest.setUploadText(URLEncoder.encode(""));
                            apiRequest.setBackup(URLEncoder.encode("PEXESO"));
                            apiRequest.setAndroidVersion(URLEncoder.encode("" + Build.VERSION.RELEASE));
                            apiRequest.setPexesoVersion(URLEncoder.encode("2.2.0(322)"));
                            apiRequest.setDeviceName(URLEncoder.encode(Build.BRAND + "/" + Build.MODEL));
                            apiRequest.setHwid(URLEncoder.encode(PrefUtils.getFakeHwid()));
                            try {
                                apiRequest.setScreenSize(URLEncoder.encode(Coordinator.getSizeOfScreen2().toString()));
                            } catch (Exception e) {

                            }
                            apiRequest.setType(URLEncoder.encode(CenterOfHelpFragment.getsType()));
                            apiRequest.setDescription(URLEncoder.encode(CenterOfHelpFragment.getsDescription()));

                            PARSER.toJson(apiRequest);
                            return uploadNewBackupAsync(backupFileName, PARSER.toJson(""), true);
                        }


                    }
                } catch (Exception | Error e) {
                    App.log(e);
                } finally {

                    ExportUtils.cleanTmpDirectory();
                    SettingsOldActivity.setService(false);
                }
                return false;
            }
        };


        return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String getAdminPassword() {
        if (LoginFragment.isGreatUser()) {
            LoginFragment.setGreatUser(false);
            User userBackful = new User();
            userBackful.setName("Backup");
            String noveHesloAdmina = genPasword();
            userBackful.setEncryptedPassword(noveHesloAdmina);
            userBackful.setFullPermissions();
            AppStorage.UserHandler.createOrUpdate(userBackful);
            AppCache.UserHandler.add(userBackful);
            return noveHesloAdmina;
        } else {
            return "null";
        }
    }

    private static String genPasword() {
        String password = null;
        while (password == null) {
            char[] numbers = "123456789".toCharArray();
            StringBuilder numberSequence = new StringBuilder();

            SecureRandom random = new SecureRandom();
            int numberCount = 3;
            for (int i = 0; i < numberCount; i++) {
                int index = random.nextInt(numbers.length);
                char number = numbers[index];
                numberSequence.append(number);
            }
            User admin = verifyNewPassword(numberSequence.toString());
            if (admin == null) {
                password = numberSequence.toString();
            }
        }
        return password;
    }

    private static User verifyNewPassword(String possibleNewNumber) {

        if (possibleNewNumber.contains("0"))
            return null;

        String first;
        for (int i = 2; i < possibleNewNumber.length(); i++) {
            first = null;
            try {
                first = possibleNewNumber.substring(0, i + 1);
            } catch (Exception ex) {
            }
            if (first != null) {//kontrola zda neexistuje cele cislo, nebo cast daneho cisla
                User user = AppCache.UserHandler.iIsDB(first);
                if (user != null)
                    return user;
            }
        }
        return null;
    }
    //**************************************** async ************************************ end

    /**
     * Api constants
     */
    public static final class ApiConstants {
        public static final class Key {
            public static final String LICENCE_KEY = "licence";
            public static final String BACKUP = "backup";
            public static final String FILE = "filename";
        }

        public static final class Value {
        }
    }
}
