package navigation

import com.jetbrains.toolbox.analytics.EventGenerator

/**
 * Describes a finished navigation: the screen left, the screen shown and what triggered it.
 */
class NavigationContext(
    val from: Screen,
    val to: Screen,
    val generator: EventGenerator,
)
