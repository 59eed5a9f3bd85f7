/*
 * Declares navigation between screens and main-page tabs, exposing the current and previous
 * screens as StateFlow; navigate and back default to not forcing and to the mouse event generator.
 */
package compose.navigation

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import kotlinx.coroutines.flow.StateFlow
import navigation.Screen

interface Navigator {

    val previousScreen: StateFlow<Screen?>

    val current: StateFlow<Screen?>

    val mainPageTab: Tab

    fun navigate(screen: Screen, force: Boolean = false, generator: EventGenerator = EventGenerator.mouse)

    fun back(force: Boolean = false, generator: EventGenerator = EventGenerator.mouse)

    fun changeTab(tab: Tab)
}
