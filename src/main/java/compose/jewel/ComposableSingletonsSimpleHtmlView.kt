/*
 * Two composable lambdas, created once, that both draw the external-link icon content.
 */
package compose.jewel

import androidx.compose.runtime.Composable

internal val externalIconInlineContent: @Composable () -> Unit = {
    ExternalIconContent()
}

internal val externalIcon: @Composable () -> Unit = {
    ExternalIconContent()
}
