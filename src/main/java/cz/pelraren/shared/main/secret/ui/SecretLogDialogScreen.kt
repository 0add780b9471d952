/*
 * The log dialog of the secret menu: a choice where the zipped logs are written (the storage
 * root, or the app's download folder) and a send button that passes the choice to send. The
 * result state drives the rest: while loading a progress indicator shows and sending is
 * disabled; a success says the logs were sent; an error shows its message (an empty message is
 * the neutral state and shows nothing). Dismissing, by the close button or outside the dialog,
 * calls onDismiss.
 */
package cz.pelraren.shared.main.secret.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import cz.pelraren.shared.repo.Result

@Composable
fun SecretLogDialogScreen(
    result: State<Result<String>>,
    send: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Where the archive goes: true for the storage root, false for the app's download folder.
    val saveInExternalStorage = remember { mutableStateOf(false) }
    val current = result.value
    val loading = current.status == Result.Status.LOADING

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = "Logs") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = saveInExternalStorage.value,
                        onCheckedChange = { saveInExternalStorage.value = it },
                        enabled = !loading,
                    )
                    Text(text = "Save to the storage root")
                }
                when (current.status) {
                    Result.Status.LOADING -> CircularProgressIndicator(modifier = Modifier.size(32.dp))
                    Result.Status.SUCCESS -> Text(text = "Logs sent")
                    Result.Status.ERROR -> if (!current.message.isNullOrEmpty()) {
                        Text(text = current.message, color = Color.Red)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { send(saveInExternalStorage.value) },
                enabled = !loading,
            ) {
                Text(text = "Send")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Close")
            }
        },
    )
}

@Composable
@Preview
fun SecretLogDialogScreenPreview() {
    val result = remember { mutableStateOf<Result<String>>(Result.error("Error")) }

    SecretLogDialogScreen(
        result,
        {},
        {}
    )
}
