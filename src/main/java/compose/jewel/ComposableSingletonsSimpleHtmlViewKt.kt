package compose.jewel

import androidx.compose.runtime.Composable

internal val lambda1: @Composable () -> Unit = {
    ExternalIconContent()
}

internal val lambda2: @Composable () -> Unit = {
    ExternalIconContent()
}
