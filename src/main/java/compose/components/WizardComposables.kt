/*
 * Provides a spacer as tall as DefaultWizardNavigatorHeight for use in an AnimatedVisibility
 * scope, and a lambda that draws nothing.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val wizardNavigatorSpacer: @Composable AnimatedVisibilityScope.() -> Unit = {
    Spacer(Modifier.height(DefaultWizardNavigatorHeight))
}

internal val emptyWizardContent: @Composable () -> Unit = {}
