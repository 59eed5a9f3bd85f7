/*
 * Composition local for the current Navigator; reading it with no provider above it throws
 * IllegalStateException.
 */
package navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import compose.navigation.Navigator

val LocalNavigator: ProvidableCompositionLocal<Navigator> =
    compositionLocalOf { throw IllegalStateException("No Navigator provided") }
