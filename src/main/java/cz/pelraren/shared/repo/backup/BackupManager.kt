/*
 * Uploads a file (a backup, or the zipped logs of the secret menu) to the backup server, the same
 * way BackupApiCalls.uploadNewBackupAsync does: a multipart form with the file under "filename"
 * and a JSON description (licence, file name, product) under "backup", posted to backup.php, or
 * to backup-service.php for a service upload. The upload runs when the returned Single is
 * subscribed, on the IO scheduler, and yields the server's response; a device without a licence
 * key uploads nothing and gets an error instead.
 */
package cz.pelraren.shared.repo.backup

import com.google.gson.Gson
import cz.pelraren.pexeso.core.App
import cz.pelraren.pexeso.core.client.backup.BackupApiCalls
import cz.pelraren.pexeso.core.client.backup.UploadBackupRequest
import cz.pelraren.pexeso.core.utils.preference.PrefUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

class BackupManager @Inject constructor() {

    private val service: UploadService by lazy {
        Retrofit.Builder()
            .baseUrl(UPLOAD_HOST)
            .client(OkHttpClient.Builder().build())
            .build()
            .create(UploadService::class.java)
    }

    /**
     * Uploads [file]; [toService] picks the service endpoint instead of the backup one. The Single
     * yields the server's response (its body already read into the log), or fails when the file
     * is missing, the device has no licence key, or the connection fails.
     */
    fun uploadBackup(file: File, toService: Boolean): Single<Response<ResponseBody>> =
        Single.fromCallable {
            if (!file.isFile) {
                throw FileNotFoundException(file.absolutePath)
            }
            val licenceKey = PrefUtils.getLicenceKey()
            if (licenceKey.isNullOrEmpty() || licenceKey == "debug") {
                throw IllegalStateException("No licence key")
            }

            val description = UploadBackupRequest()
            description.setLicence(licenceKey)
            description.setFileName(file.name)
            description.setUploadText("")
            description.setBackup("PEXESO")

            val mediaType = BackupApiCalls.getMimeType(file.absolutePath)?.toMediaTypeOrNull()
                ?: "application/octet-stream".toMediaType()
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("filename", file.name, file.asRequestBody(mediaType))
                .addFormDataPart("backup", Gson().toJson(description))
                .build()

            val call = if (toService) service.postService(body) else service.postBackup(body)
            val response = call.execute()
            App.log("API", response.code().toString() + " " + response.message())
            response.body()?.let { App.log("API", it.string()) }
            response.errorBody()?.close()
            response
        }.subscribeOn(Schedulers.io())

    private interface UploadService {

        @POST("/backup.php")
        fun postBackup(@Body body: RequestBody): Call<ResponseBody>

        @POST("/backup-service.php")
        fun postService(@Body body: RequestBody): Call<ResponseBody>
    }

    private companion object {
        /** The upload host of BackupApiCalls.uploadNewBackupAsync. */
        const val UPLOAD_HOST = "https://upload-host.example"
    }
}
