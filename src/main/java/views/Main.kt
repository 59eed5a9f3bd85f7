/*
 * Builds the main screen from the composition locals. It holds a header row with the update state,
 * an organization warning shown when an organization config exists but no organization account is
 * active, a search field and a three-tab switch. Each tab keeps its own saved filter text. The
 * navigator's current tab picks which filter the search field edits and which one Esc clears.
 * Every tab change, whether from a click or a hotkey, first logs a statistics event and then calls
 * navigator.changeTab, so the navigator alone holds the selection.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import compose.components.ProjectsList
import compose.components.ServicesList
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.ToolsList
import compose.jewel.HotkeyEffect
import compose.navigation.ChangeTabToProjects
import compose.navigation.ChangeTabToServices
import compose.navigation.ChangeTabToTools
import compose.navigation.NavigateBack
import jewel.Input
import jewel.unit
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING

/**
 * This order must match the order of the items given to TabSwitch. Both the selected index and the
 * clicked index are mapped through this list.
 */
private val mainTabs = listOf(Tab.Tools, Tab.Projects, Tab.Services)

/**
 * The main screen: the header with the app's update state and the main menu, the organization's
 * login warning, a search field, and the Tools, Projects and Services tabs with their lists.
 */
@Composable
fun Main(model: ModelJson, updates: UpdateInfo?) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val accountManager = LocalAccountManager.current
    val updateManager = LocalUpdateManager.current
    val applicationManager = LocalApplicationManager.current
    val projectsManager = LocalProjectsManager.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current

    // A null update info becomes an empty UpdateInfo, so the header always gets a value.
    val selfUpdates = updates ?: UpdateInfo()
    // This is kept as a State and handed to the header unread.
    val checkForUpdatesState = applicationManager.checkingForUpdatesStatus.collectAsState()
    val enterpriseConfig by enterpriseConfigManager.solidConfig.collectAsState()
    val enterpriseAccount by accountManager.enterprise.activeAccount.collectAsState()
    val projects by projectsManager.projects.collectAsState()

    // Three separate saveable filters keep each tab's search text across tab switches and
    // saved-state restoration.
    val toolFilterState = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val projectFilterState = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val serviceFilterState = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }

    val tab = navigator.mainPageTab
    // This when is used as an expression, so a new Tab value stops it compiling until the value
    // gets a filter here.
    val filterState: MutableState<TextFieldValue> = when (tab) {
        Tab.Tools -> toolFilterState
        Tab.Projects -> projectFilterState
        Tab.Services -> serviceFilterState
    }

    // Tools and Projects use function objects, while Services uses an inline lambda that logs the
    // same event and changes the tab the same way.
    HotkeyEffect(ChangeTabToTools, MainToolsTabHotkey(statisticsManager, navigator))
    HotkeyEffect(ChangeTabToProjects, MainProjectsTabHotkey(statisticsManager, navigator))
    HotkeyEffect(ChangeTabToServices) {
        statisticsManager.event(Counters.UI.SelfTabs, EventAction.switch + EventGenerator.hotkey)
        navigator.changeTab(Tab.Services)
    }
    // Shortcuts keep their first action: it reads the tab shown when the key is pressed.
    // Esc clears a filter that holds text; with none it reaches the window's own Esc, which hides the window
    val currentTab by rememberUpdatedState(tab)
    if (filterState.value.text.isNotEmpty()) HotkeyEffect(NavigateBack) {
        when (currentTab) {
            Tab.Tools -> ToolFilterClear(toolFilterState)()
            Tab.Projects -> ProjectFilterClear(projectFilterState)()
            // The Services filter is cleared with ToolFilterClear, applied to the service filter's
            // own state.
            Tab.Services -> ToolFilterClear(serviceFilterState)()
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // MainUpdatesContent is built and invoked in one step each time the header row runs.
            MainUpdatesContent(
                accountManager,
                selfUpdates,
                i18n,
                checkForUpdatesState,
                updateManager,
                statisticsManager,
                navigator,
            )()
        }

        // The value is copied to a local so the null check can smart-cast it; a delegated property
        // cannot be smart-cast.
        val config = enterpriseConfig
        if (config != null && enterpriseAccount == null) {
            MainWarningContent(config)()
        }

        // The field shows and writes whichever filter the current tab selected above.
        Input(
            value = filterState.value,
            onValueChange = { filterState.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 0.5.unit),
            placeholder = i18n.tr("Search"),
        )

        // Each list reads its own filter rather than filterState, so text typed on one tab never
        // filters another tab.
        TabSwitch(
            listOf(
                TabSwitchItemTitleImpl(i18n.tr("Tools"), scrollable = false) {
                    ToolsList(model, toolFilterState.value.text)
                },
                TabSwitchItemTitleImpl(i18n.tr("Projects"), scrollable = false) {
                    ProjectsList(projects, projectFilterState.value.text)
                },
                TabSwitchItemTitleImpl(i18n.tr("Services"), scrollable = false) {
                    ServicesList(serviceFilterState.value.text)
                },
            ),
            mainTabs.indexOf(tab),
            { index, generator ->
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.switch + generator)
                // The handler receives the event's generator, so clicks and other sources are
                // logged apart. The index maps back to a Tab through mainTabs.
                navigator.changeTab(mainTabs[index])
            },
        )
    }
}
