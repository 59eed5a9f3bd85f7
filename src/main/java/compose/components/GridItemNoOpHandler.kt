package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

// No-op default handler for a grid item's event generator.
internal val GridItemNoOpHandler = fun(generator: EventGenerator) {

}
