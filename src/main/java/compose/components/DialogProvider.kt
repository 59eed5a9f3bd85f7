package compose.components

import androidx.compose.material.AlertDialogProvider
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Popup
import jewel.Unit

object DialogProvider : AlertDialogProvider {
    @Composable
    override fun AlertDialog(
        onDismissRequest: () -> kotlin.Unit,
        content: @Composable () -> kotlin.Unit,
    ) {
        Popup(
            popupPositionProvider = DialogPositionProvider,
            onDismissRequest = onDismissRequest,
            focusable = true,
        ) {
            Surface(
                shape = DialogShape(),
                elevation = 2.Unit,
                content = content,
            )
        }
    }
}
