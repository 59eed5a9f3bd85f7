/*
 * Collects the navigator's previous-screen state in composition, so the label recomposes when that
 * screen changes; with no previous screen it uses Screen.Main's title.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import compose.navigation.Navigator

/**
 * The label of a back button: the title of the screen that [Navigator.back] returns to.
 */
@Composable
fun getBackLabel(navigator: Navigator): String {
    val previous = navigator.previousScreen.collectAsState()
    return (previous.value ?: Screen.Main).title
}

/**
 * Both forms take a Navigator on the JVM, so JvmName gives this one a separate name.
 */
@Composable
@JvmName("backLabel")
fun Navigator.getBackLabel(): String = getBackLabel(this)
