/*
 * Shows a full-screen white panel with a title and two fixed-width buttons: the first opens the
 * log dialog and the second calls close. Whether the dialog is shown is kept in remembered local
 * state. Dismissing the dialog hides it and also calls cancel, which stops any running send. The
 * preview supplies a loading result and no-op callbacks.
 */
package cz.pelraren.shared.main.secret.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import cz.pelraren.shared.repo.Result

@Composable
fun SecretScreen(
    result: State<Result<String>>,
    send: (Boolean) -> Unit,
    cancel: () -> Unit,
    close: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // remember keeps this flag across recompositions, but it resets to false when the screen
        // leaves composition.
        val openDialog = remember { mutableStateOf(false) }

        Text(text = "Secret menu")

        Button(
            onClick = { openDialog.value = true },
            modifier = Modifier.width(256.dp),
        )
        {
        }

        Button(
            onClick = { close() },
            modifier = Modifier.width(256.dp),
        )
        {
        }

        // The dialog is composed only while the flag is true, and it receives the screen's result
        // state and send callback unchanged.
        if (openDialog.value) {
            SecretLogDialogScreen(
                result,
                send,
                {
                    // Hiding the dialog and cancelling happen together, so closing it never leaves
                    // a send running in the background.
                    openDialog.value = false
                    cancel()
                }
            )
        }
    }
}

@Composable
@Preview
fun SecretScreenPreview() {
    // Despite its name, this holds the result state passed as the screen's first argument, fixed
    // at loading.
    val openDialog = remember { mutableStateOf<Result<String>>(Result.loading()) }

    SecretScreen(
        openDialog,
        {},
        {},
        {}
    )
}
