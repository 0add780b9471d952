/*
 * Zips the app's logcat files from its internal logs folder into one archive, uploads it through
 * the backup manager and publishes the outcome as a state flow for the UI. send builds the zip on
 * an IO thread, chains the upload, then switches to the main thread to post loading, success or
 * error. cancel and onCleared dispose the running chain. Only one chain is live at a time, because
 * each send disposes the previous subscription first.
 */
package cz.pelraren.shared.main.secret

import android.content.Context
import android.os.Environment
import androidx.lifecycle.ViewModel
import cz.pelraren.shared.FileUtils
import cz.pelraren.shared.repo.Result
import cz.pelraren.shared.repo.backup.BackupManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SecretViewModel @Inject constructor(
    private val backupManager: BackupManager
) : ViewModel() {

    /**
     * Holds the current send chain so that a new send, cancel or clearing can stop it.
     */
    private var disposable: Disposable? = null

    /**
     * Stays null until the first send, so observers can tell that nothing has been attempted yet.
     */
    private val _result = MutableStateFlow<Result<String>?>(null)
    val result: StateFlow<Result<String>?>
        get() = _result

    override fun onCleared() {
        disposable?.dispose()
    }

    fun send(context: Context, saveInExternalStorage: Boolean) {
        // Disposing the previous chain means its late results can never overwrite the state of the
        // new one.
        disposable?.dispose()
        disposable = Single.fromCallable {
            val zipOutputFile = if (saveInExternalStorage) {
                // Root
                File(Environment.getExternalStorageDirectory(), "logs.zip")
            } else {
                // Download
                File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logs.zip")
            }

            FileUtils.zipFiles(
                File(context.filesDir.absolutePath, "logs"),
                zipOutputFile
            ) {
                // Only files whose path ends in .logcat go into the archive.
                it.path.endsWith(".logcat")
            }

            return@fromCallable zipOutputFile
        }

            .subscribeOn(Schedulers.io())

            .flatMap { backupManager.uploadBackup(it, false) }

            .observeOn(AndroidSchedulers.mainThread())

            .doOnSubscribe { _result.value = Result.loading() }
            .subscribe(
                { state ->
                    if (state.isSuccessful) {
                        // Success carries an empty string.
                        _result.value = Result.success("")
                    } else {
                        // An upload that finishes without success maps to a fixed message, while
                        // thrown errors from zipping or uploading go to the throwable branch
                        // below.
                        _result.value = Result.error("Error")
                    }
                },
                {
                    _result.value = Result.error(it)
                }
            )
    }

    fun cancel() {
        disposable?.dispose()
        // Posting an error with an empty message moves observers out of the loading state after
        // the chain is stopped.
        _result.value = Result.error("")
    }
}
