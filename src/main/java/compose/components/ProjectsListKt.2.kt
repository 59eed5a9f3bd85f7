package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import jewel.unit
import navigation.LocalNavigator

/**
 * Must be assigned before NoProjects composes; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
private lateinit var strings: Array<String>

/** Keeps the list as it is while a filter is applied, otherwise sorts it by workspace and then by owner. */
private fun List<ApplicationManagerModelProjectEntry>.sortSpaceProjects(
    filter: String
): List<ApplicationManagerModelProjectEntry> {
    if (filter.isNotEmpty()) return this
    // An url without '/' uses the whole url for both keys, so "a/x" sorts before "b/a", and "a"
    // and "a/x" compare on the url itself.
    return sortedWith(
        compareBy<ApplicationManagerModelProjectEntry>(
            { it.url.substringBefore('/') },
            { it.url.substringAfter('/') }
        )
    )
}

@Composable
fun NoProjects(filter: String) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxSize().padding(bottom = DefaultTabHeight),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = i18n.tr(strings[39]),
            style = MaterialTheme.typography.subtitle1
        )
        // The link to the Tools tab appears only when no filter is set.
        if (filter.isEmpty()) {
            Spacer(modifier = Modifier.height(1.unit))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                val style = MaterialTheme.typography.body2

                // The switch event is recorded before the tab changes.
                LinkButton(
                    text = i18n.tr(strings[10]),
                    style = style,
                    onClick = {
                        statisticsManager.event(
                            Counters.UI.SelfTabs,
                            EventAction.Switch + EventGenerator.Mouse
                        )
                        navigator.changeTab(Tab.Tools)
                    }
                )
                // The leading space separates this text from the link on the same row.
                Text(
                    text = " ${i18n.tr(strings[14])}",
                    style = style
                )
            }
        }
    }
}
