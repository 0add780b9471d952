/*
 * The service ("secret") menu of the calculator: a fragment laid over the calculator that shows
 * SecretScreen, backed by SecretViewModel. Its result (null until the first send) reaches the
 * screen as the neutral state, an error with an empty message, so the screen always has one.
 * Sending zips and uploads the logs; closing the screen pops the fragment off the back stack, as
 * does the back key.
 */
package cz.pelraren.shared.main.secret

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cz.pelraren.shared.main.secret.ui.SecretScreen
import cz.pelraren.shared.repo.Result
import cz.pelraren.shared.repo.backup.BackupManager

class SecretFragment : Fragment() {

    private val viewModel: SecretViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SecretViewModel(BackupManager()) as T
        })[SecretViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // The calculator stays underneath: the panel takes every touch so none reaches it.
        isClickable = true
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            val result = viewModel.result.collectAsState()
            val shown = remember { derivedStateOf { result.value ?: Result.error<String>("") } }
            SecretScreen(
                shown,
                { saveInExternalStorage ->
                    viewModel.send(requireContext().applicationContext, saveInExternalStorage)
                },
                { viewModel.cancel() },
                { close() },
            )
        }
    }

    private fun close() {
        if (isAdded && !parentFragmentManager.isStateSaved) {
            parentFragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    companion object {

        const val TAG = "SecretFragment"

        /**
         * Lays a new secret menu over the container (the calculator's fragment area) and puts it
         * on the back stack; nothing happens while one is already shown.
         */
        fun newInstance(fragmentManager: FragmentManager, @IdRes containerId: Int) {
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            fragmentManager.beginTransaction()
                .add(containerId, SecretFragment(), TAG)
                .addToBackStack(TAG)
                .commit()
        }
    }
}
