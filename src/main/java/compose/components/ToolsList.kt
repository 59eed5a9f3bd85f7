/*
 * Builds the home list of tools in five groups: installed, manually installed, automatically
 * installed, online and available, each with its own rows and menus. ToolsList reads the model and
 * the stored settings, filters every group by the search text and passes everything to
 * ToolsListBlock. The rows share the uninstall-dialog state, the selected index and the enforced
 * visibilities that ToolsList creates. While a filter is set, the enforced visibilities open every
 * group instead of following the stored choice. Launching goes through openTool, which records
 * statistics only after the tool has started.
 */
package compose.components

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.SecondaryText
import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.components.decorations.rememberResettableState
import compose.components.layout.AccordionSwitch
import compose.components.layout.CollapsibleColumnScope
import compose.components.layout.ItemMenu
import compose.components.layout.MiddleItem
import compose.jewel.HotkeyEffect
import compose.jewel.TooltipArea
import compose.navigation.DragDown
import compose.navigation.DragUp
import compose.navigation.UpdateAll
import compose.navigation.UpdateSelectedTool
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.More
import jewel.unit
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n
import org.tinylog.kotlin.Logger
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.NEW_INDICATOR_BACKGROUND

/** An installed tool of the tools list with the state of its update. */
data class ToolItem(
    val entry: ApplicationManagerModelLocalEntryModel,
    val isUpdating: Boolean = false,
    val hasUpdateError: Boolean = false,
)

internal val log = Logger

/** Runs [block] and keeps what it throws, except the cancellation of its coroutine. */
internal inline fun <T> onlyCatching(block: () -> T): Result<T> =
    try {
        // The block's value becomes a success; any other Exception becomes a failure.
        Result.success(block())
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

/**
 * Only reads the state; called from a composable, it makes that composable recompose when the
 * state changes.
 */
internal fun readAvailableToolsVisibility(state: State<Boolean>): Boolean = state.value

/** Starts [tool]; when it started, records the launch and calls [onLaunched]. */
internal fun openTool(
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    tool: ApplicationManagerModelLocalEntryModel,
    generator: EventGenerator,
    eventType: EventType,
    onLaunched: () -> Unit,
) {
    // A throw from openTool is logged and nothing is recorded. A normal false result is silent
    // too: only true counts as a launch.
    onlyCatching { applicationManager.openTool(tool) }
        .onFailure { log.error(it) { "Failed to open the tool! $it" } }
        .onSuccess {
            if (it) {
                // Both statistics calls are made before onLaunched runs.
                statisticsManager.event(Counters.UI.Tools, EventAction.launch + generator + eventType + tool.eventData)
                statisticsManager.fireLaunchButtonClicked(tool.feedItem.id)
                onLaunched()
            }
        }
}

/** The primary action of an installed tool: it starts the tool. */
internal fun ApplicationManagerModelLocalEntryModel.runAction(applicationManager: ApplicationManager) {
    // Unlike openTool, this catches nothing and records no statistics, so a throw reaches the
    // caller.
    applicationManager.openTool(this)
}

/**
 * The tools of [model] that match [filter], in groups: installed, manually installed, installed via link, online
 * and available. While a filter is set every group is shown, whatever the stored visibility.
 */
@Composable
fun ToolsList(model: ModelJson, filter: String, onToolLaunching: () -> Unit = {}, onToolLaunched: () -> Unit = {}) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val storageManager = LocalStorageManager.current
    val storage = storageManager.storage.collectAsState()
    val scope = rememberCoroutineScope()
    // Non-null while the uninstall dialog is open. Rows set it, and the dialog below clears it on
    // confirm or cancel.
    val uninstallingToolState = remember { mutableStateOf<ToolUninstallInfo?>(null) }
    // Index into installedTools of the selected row, or null. InstalledTools updates it on clicks
    // and moves and reads it for hotkeys.
    val selectedIndex = remember { mutableStateOf<Int?>(null) }
    val filtering = filter.isNotBlank()
    // These four are created again whenever filtering flips: true while a filter is set, null
    // otherwise, and null lets the stored setting decide. Typing a first letter opens every group;
    // clearing the filter goes back to storage.
    val enforcedAvailableToolsVisibility = remember(filtering) { mutableStateOf(if (filtering) true else null) }
    val enforcedManualToolsVisibility = remember(filtering) { mutableStateOf(if (filtering) true else null) }
    val enforcedAutoToolsVisibility = remember(filtering) { mutableStateOf(if (filtering) true else null) }
    val enforcedOnlineToolsVisibility = remember(filtering) { mutableStateOf(if (filtering) true else null) }

    // A blank filter matches everything. Otherwise the trimmed filter must appear in the name,
    // ignoring case: " foo " matches "MyFoo".
    fun matches(item: ApplicationManagerModelRemoteFeedItem) = !filtering || item.name.contains(filter.trim(), ignoreCase = true)
    // Application types that any remote entry marks as online. A local entry of such a type goes
    // to the online group instead of the installed one.
    val onlineTypes = model.remote.filter { it.isOnline }.map { it.feedItem.applicationType }.toSet()
    val local = model.local.filter { matches(it.feedItem) }
    // A tool counts as updating whenever it has a progress value.
    val installedTools = local.filter { it.feedItem.applicationType !in onlineTypes }.map { ToolItem(it, isUpdating = it.progress != null) }
    val onlineTools = local.filter { it.feedItem.applicationType in onlineTypes }
    // Remote entries with no installed build, one per application type; the first entry of each
    // type is kept.
    val availableTools = model.remote.filter { matches(it.feedItem) && it.installedBuilds.isEmpty() }.distinctBy { it.feedItem.applicationType }
    // True when any available type is still marked New in the stored freshness map; a type missing
    // from the map counts as not new.
    val anyUnseenFreshTools = availableTools.any { storage.value.toolFreshness[it.feedItem.applicationType] == Freshness.New }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // Everything is passed in and the block is invoked at once. availableTools is passed both
        // as the available tools and as the ready-to-install tools.
        ToolsListBlock(
            installedTools = installedTools,
            manuallyInstalledTools = model.manual.filter { matches(it.feedItem) },
            automaticallyInstalledTools = model.auto.filter { matches(it.feedItem) },
            onlineTools = onlineTools,
            availableTools = availableTools,
            i18n = i18n,
            enforcedAvailableToolsVisibility = enforcedAvailableToolsVisibility,
            storage = storage,
            filter = filter,
            model = model,
            applicationManager = applicationManager,
            statisticsManager = statisticsManager,
            uninstallingToolState = uninstallingToolState,
            selectedIndex = selectedIndex,
            enforcedManualToolsVisibility = enforcedManualToolsVisibility,
            scope = scope,
            storageManager = storageManager,
            onToolLaunching = onToolLaunching,
            onToolLaunched = onToolLaunched,
            enforcedAutoToolsVisibility = enforcedAutoToolsVisibility,
            enforcedOnlineToolsVisibility = enforcedOnlineToolsVisibility,
            readyToInstallTools = availableTools,
            anyUnseenFreshTools = anyUnseenFreshTools,
        ).invoke()
    }

    // Drawn after the scroll column, outside it. Confirm and cancel both just clear the state.
    UninstallToolDialog(
        uninstallInfo = uninstallingToolState.value,
        onConfirm = { uninstallingToolState.value = null },
        onCancel = { uninstallingToolState.value = null },
    )
}

/**
 * A group of the tools list: a [header] that calls [onHeaderClick] and, while [isStartPanelExpanded], the [content]
 * under it; [tooltip] is shown at the end of the header. [onAnimationStart]/[onAnimationEnd] follow the folding.
 */
@Composable
internal fun CollapsibleColumn(
    header: @Composable () -> Unit,
    onHeaderClick: () -> Unit,
    isStartPanelExpanded: Boolean = true,
    closePanelWithAnimation: Boolean = true,
    tooltip: (@Composable () -> Unit)? = null,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable (CollapsibleColumnScope) -> Unit,
) {
    // The scope's ensureVisible does nothing. It is remembered, so content gets the same instance
    // on every composition.
    val scope = remember {
        object : CollapsibleColumnScope {
            override fun ensureVisible(contentVisible: Boolean) {}
        }
    }
    Column(Modifier.fillMaxWidth()) {
        // The whole header row is the click target, with a hand cursor. The header takes the
        // remaining width, so the tooltip sits at the right end.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onHeaderClick).pointerHoverIcon(PointerIcon.Hand),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.weight(1f)) { header() }
            tooltip?.invoke()
        }
        // With animation, AccordionSwitch gets the expanded flag and both animation callbacks.
        // Without it, collapsed content is simply left out, and the animation callbacks are never
        // called.
        if (closePanelWithAnimation) {
            AccordionSwitch(
                expanded = isStartPanelExpanded,
                onAnimationStart = onAnimationStart,
                onAnimationEnd = onAnimationEnd,
            ) { content(scope) }
        } else if (isStartPanelExpanded) {
            content(scope)
        }
    }
}

/** The room between two groups of the tools list. */
@Composable
fun ToolsGroupSpacer() {
    Spacer(Modifier.height(2.unit))
}

/** The mark of a tool that is new to the user. */
@Composable
fun NewIndicator() {
    Box(Modifier.size(1.unit).background(NEW_INDICATOR_BACKGROUND.current, CircleShape))
}

/** The "more" icon that opens a menu, with its [tooltip]. */
@Composable
fun MoreIcon(tooltip: String) {
    TooltipArea(tooltip) {
        // The tooltip text also serves as the icon's content description.
        androidx.compose.material.Icon(Icon.More, tooltip, Modifier.size(2.unit))
    }
}

/** The indication of a "more" icon under the pointer. */
@Composable
fun MoreIconHoverIndication(): Indication = ripple(bounded = false, radius = 1.5.unit)

/** The icon of a tool: its image when the feed gives one as data, else its initials. */
@Composable
internal fun ToolIcon(feedItem: ApplicationManagerModelRemoteFeedItem, size: Dp) {
    // Only data URLs are drawn as images. Any other icon URL shows an avatar made from the name
    // and seeded by the application type.
    if (feedItem.iconUrl.startsWith("data:")) {
        ImageFromDataUrl(feedItem.iconUrl, feedItem.name, Modifier.size(size))
    } else {
        Avatar(feedItem.name, seed = feedItem.applicationType, size = size, shape = MaterialTheme.shapes.small)
    }
}

/** The title of a tool row: its name with its version below. */
@Composable
private fun ToolTitle(name: String, version: String) {
    Column {
        // Kept to one ellipsized line so a long name can't push the row's actions aside.
        Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis)
        SecondaryText(version)
    }
}

/** A row of an installed tool: a click starts it; an update button while an update waits; its menu. */
@Composable
fun InstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    isUpdating: Boolean,
    hasUpdateError: Boolean,
    hasActiveUpdates: Boolean,
    isActionHappening: Boolean,
    isCollapseAnimationRunning: Boolean,
    onClick: () -> Unit,
    onUninstallClicked: (ToolUninstallInfo) -> Unit,
    selected: Boolean = false,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    MiddleItem(
        title = { ToolTitle(entry.name, entry.feedItem.displayVersion) },
        onClick = onClick,
        selected = selected,
        icon = { size -> ToolIcon(entry.feedItem, size) },
        preAction = preAction,
        modifier = modifier,
        action = {
            if (isActionHappening || isUpdating) {
                // A launch in progress or an update shows a loader instead of the update button.
                // The update button appears only when an update exists and the tool has no update
                // error. The menu follows in every case.
                Loader()
            } else if (entry.defaultUpdate != null && !hasUpdateError) {
                UpdateButton(i18n, UpdateApplicationAction(applicationManager, entry))()
            }
            InstalledToolMenuContent(entry, hasActiveUpdates, isCollapseAnimationRunning, onUninstallClicked)()
        },
    )
}

/**
 * The installed tools in their kept order: a click on one starts it, the selected one is marked. Dragging a tool's
 * handle, or Ctrl+Shift+Up/Down on the selected one, moves it.
 */
@Composable
fun InstalledTools(
    installedTools: List<ToolItem>,
    manualGroupVisible: Boolean,
    autoGroupVisible: Boolean,
    onlineGroupVisible: Boolean,
    availableGroupVisible: Boolean,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    selectedIndex: MutableState<Int?>,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val model = applicationManager.state.collectAsState().value
    // The hotkey and drag handlers call move; through this state, move sees the latest list rather
    // than the one it was created with.
    val tools = rememberUpdatedState(installedTools)
    fun move(index: Int, by: Int) {
        // Clamps the target into the list, then does nothing if the target equals the start or the
        // index is out of range. With 3 tools, moving index 2 by +1 clamps to 2 and is ignored,
        // while moving index 0 by +5 goes to 2.
        val to = (index + by).coerceIn(0, tools.value.lastIndex)
        if (to == index || index !in tools.value.indices) return
        // The manager moves the tool by channel ids: the moved tool's and the one now at the
        // target. The selection follows to the target.
        applicationManager.moveTool(tools.value[index].entry.channelId, tools.value[to].entry.channelId)
        selectedIndex.value = to
    }
    // The hotkeys move the selected tool one row; with nothing selected they do nothing.
    HotkeyEffect(DragUp) { selectedIndex.value?.let { move(it, -1) } }
    HotkeyEffect(DragDown) { selectedIndex.value?.let { move(it, 1) } }
    // Space updates the selected tool while it has an update
    val selected = selectedIndex.value?.let { installedTools.getOrNull(it) }?.entry
    // The update hotkey exists only while the selected tool has an update. Keying by channel sets
    // up a fresh effect when the selection moves to another tool.
    if (selected?.defaultUpdate != null) {
        key(selected.channelId) { HotkeyEffect(UpdateSelectedTool, UpdateApplicationAction(applicationManager, selected)) }
    }
    installedTools.forEachIndexed { index, item ->
        key(ApplicationIdAndChannel(item.entry.feedItem.applicationType, item.entry.channelId)) {
            // Passed to LaunchTool on click and shown as the row's loader through
            // isActionHappening.
            val toolLaunched = rememberResettableState(false, RESETTABLE_STATE_TIMEOUT)
            // Starts at 1, not 0, so the division at drag end never divides by zero before the row
            // is first measured.
            val rowHeight = remember { mutableStateOf(1) }
            InstalledTool(
                entry = item.entry,
                isUpdating = item.isUpdating,
                hasUpdateError = item.hasUpdateError,
                hasActiveUpdates = model.remote.any { it.feedItem.applicationType == item.entry.feedItem.applicationType },
                isActionHappening = toolLaunched.value,
                isCollapseAnimationRunning = false,
                onClick = {
                    selectedIndex.value = index
                    LaunchTool({}, applicationManager, statisticsManager, item.entry, toolLaunched) {}.invoke()
                },
                onUninstallClicked = ShowUninstallToolDialog(uninstallingToolState),
                selected = selectedIndex.value == index,
                preAction = { size ->
                    // the handle moves the tool by the rows it is dragged over
                    Box(Modifier.pointerInput(index) {
                        // Vertical pixels dragged so far, reset at each drag start.
                        var dragged = 0f
                        // At drag end, the distance is turned into rows using the measured row
                        // height and rounded: 130 px over 48 px rows is 2.7, so the tool moves 3
                        // rows down. A negative distance moves it up. The detector is keyed on
                        // index, so it restarts when the row's position changes.
                        detectVerticalDragGestures(
                            onDragStart = { dragged = 0f },
                            onDragEnd = { move(index, (dragged / rowHeight.value).roundToInt()) },
                        ) { _, dy -> dragged += dy }
                    }) { dragHandle(size) }
                },
                modifier = Modifier.onSizeChanged { rowHeight.value = it.height },
            )
        }
    }
    // The spacer appears only when some group follows this one.
    if (manualGroupVisible || autoGroupVisible || onlineGroupVisible || availableGroupVisible) {
        ToolsGroupSpacer()
    }
}

/** The tools found on disk that the app did not install: open their folder, update or remove them from the list. */
@Composable
fun ManuallyInstalledTools(
    manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    autoGroupVisible: Boolean,
    onlineGroupVisible: Boolean,
    availableGroupVisible: Boolean,
    onToolLaunching: () -> Unit,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    onToolLaunched: () -> Unit,
) {
    val i18n = LocalI18n.current
    val osIntegration = LocalOsIntegration.current
    for (entry in manuallyInstalledTools) {
        key(ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)) {
            val openingState = rememberResettableState(false, RESETTABLE_STATE_TIMEOUT)
            // A new handler on every composition, bound to this entry and used for its menu
            // clicks.
            val handler = ManuallyInstalledToolHandler(
                applicationManager, ShowUninstallToolDialog(uninstallingToolState), entry, osIntegration,
                statisticsManager, Counters.UI.Tools, entry.eventData
            )
            MiddleItem(
                title = { ToolTitle(entry.name, entry.displayPath) },
                onClick = LaunchTool(onToolLaunching, applicationManager, statisticsManager, entry, openingState, onToolLaunched),
                icon = { size -> ToolIcon(entry.feedItem, size) },
                action = {
                    if (entry.defaultUpdate != null) {
                        // The update button appears only when the entry has a default update. The
                        // menu then offers actionNames 1, 3 and 0, in that order and translated,
                        // each with its index as the item's value.
                        ManuallyInstalledToolUpdateButton(i18n, applicationManager, entry)()
                    }
                    ItemMenu(
                        tooltip = entry.name,
                        items = listOf(1, 3, 0).map { DropdownItem(i18n.tr(ManuallyInstalledToolHandler.actionNames[it]), it) },
                        onOpen = ManuallyInstalledToolOpenAction(statisticsManager, Counters.UI.Tools, entry.eventData),
                        onClose = ManuallyInstalledToolCloseAction(statisticsManager, Counters.UI.Tools, entry.eventData),
                        onItemClick = handler,
                    )
                },
            )
        }
    }
    // The spacer appears only when some group follows this one.
    if (autoGroupVisible || onlineGroupVisible || availableGroupVisible) {
        ToolsGroupSpacer()
    }
}

/** The menu of an installed tool; its items are the commands that apply to the tool now. */
@Composable
fun InstalledToolMenu(
    entry: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
    suppressOnboarding: Boolean,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    // Commands are indexes into InstalledToolMenuHandler.commandStrings, and the order they are
    // added is the menu order. An installed tool that isn't detected, with no progress or update
    // and not available, gets 3, 6, 1, 0, 5, 4.
    val commands = buildList {
        add(3)
        if (entry.isInstalled) add(6)
        if (entry.progress != null) add(7)
        if (entry.defaultUpdate != null) add(10)
        if (entry.isInstalled && !entry.isDetected) addAll(listOf(1, 0, 5))
        if (available) addAll(listOf(9, 8))
        if (entry.isInstalled) add(4)
    }
    // Each item's value is its command index, and its label is that command's translated string.
    ItemMenu(
        tooltip = entry.name,
        items = commands.map { DropdownItem(i18n.tr(InstalledToolMenuHandler.commandStrings[it]), it) },
        onItemClick = InstalledToolMenuHandler(
            applicationManager, statisticsManager, navigator, entry, onUninstalling, Counters.UI.Tools, entry.eventData
        ),
        anchorContent = { text -> InstalledToolMenuAnchor(entry, suppressOnboarding)(text) },
    )
}

/** Opens an online tool in the browser and records the launch. */
class OnlineToolLaunchAction(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val toolEntryModel: ApplicationManagerModelLocalEntryModel,
    private val osIntegrationManager: OSIntegrationManager,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {
    /**
     * onToolLaunching runs at once. Opening the home URL, the launch event (always with the mouse
     * as generator) and onToolLaunched then run in that order inside the manager's coroutine, so
     * onToolLaunched comes only after the URL call has returned.
     */
    override fun invoke() {
        onToolLaunching()
        applicationManager.launch {
            osIntegrationManager.openUrl(toolEntryModel.feedItem.homeUrl)
            statisticsManager.event(Counters.UI.Tools, EventAction.launch + EventGenerator.mouse + toolEntryModel.eventData)
            onToolLaunched()
        }
    }
}

/** A row of an online tool: a click opens it; its menu removes it. */
@Composable
fun OnlineTool(
    model: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    onClick: () -> Unit,
) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    // The menu has a single item with value 0. Clicking it asks to uninstall this tool by name,
    // type and channel.
    MiddleItem(
        title = { ToolTitle(model.name, model.feedItem.displayVersion) },
        onClick = onClick,
        icon = { size -> ToolIcon(model.feedItem, size) },
        action = {
            ItemMenu(
                tooltip = model.name,
                items = listOf(DropdownItem(0, content = { OnlineToolRowContent(i18n)(this) })),
                onOpen = OnlineToolOpenEvent(statisticsManager),
                onClose = OnlineToolCloseEvent(statisticsManager),
                onItemClick = { onUninstalling(ToolUninstallInfo(model.feedItem.name, model.feedItem.applicationType, model.channelId)) },
            )
        },
    )
}

/** A row of a tool that can be installed, with its install button. */
@Composable
fun AvailableTool(
    model: ApplicationManagerModelRemoteEntryModel,
    isToggling: Boolean,
    shouldShowSeparator: Boolean,
) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    // A small gap appears before rows that ask for a separator, except while isToggling.
    if (shouldShowSeparator && !isToggling) {
        Spacer(Modifier.height(0.25.unit))
    }
    // A click navigates to the tool's own screen, identified by its application type and name.
    MiddleItem(
        title = { ToolTitle(model.feedItem.name, model.feedItem.displayVersion) },
        onClick = { navigator.navigate(navigation.Screen.AvailableTool(model.feedItem.applicationType, model.feedItem.name)) },
        icon = { size -> ToolIcon(model.feedItem, size) },
        action = { AvailableToolButton(model, i18n, statisticsManager, applicationManager)() },
    )
}

/** The header of the manually installed tools: their count while the group is folded. */
class ManualToolsHeader(
    private val model: ModelJson,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val storage: State<com.jetbrains.toolbox.Storage>,
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke() {
        // The flag passed is the inverse of the visibility: an enforced true gives false, and with
        // none enforced, the inverse of displayManuallyInstalledTools. The count is every manual
        // tool in the model, not only those matching the filter.
        ColumnHeader(
            model.manual.size,
            enforcedManualToolsVisibility.value?.not() ?: !storage.value.displayManuallyInstalledTools,
        )
    }
}

/** The header of the online tools: their count while the group is folded. */
class OnlineToolsHeader(
    private val onlineToolsCount: Int,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val storage: State<com.jetbrains.toolbox.Storage>,
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke() {
        // The count comes from the caller, and the flag is the inverse of the enforced visibility
        // or, with none enforced, of displayOnlineTools.
        ColumnHeader(
            onlineToolsCount,
            enforcedOnlineToolsVisibility.value?.not() ?: !storage.value.displayOnlineTools,
        )
    }
}

/** The gear of the installed tools' header: its menu updates every tool that has an update. */
@Composable
fun GearContextMenuTooltip(
    filter: String,
    model: ModelJson,
    i18n: I18n,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
) {
    // Uses the same filter rule as ToolsList (blank matches all, otherwise a trimmed substring
    // ignoring case), limited to tools that have an update.
    val updatable = model.local.filter { it.defaultUpdate != null && (filter.isBlank() || it.name.contains(filter.trim(), true)) }
    // With nothing to update, neither the gear nor the UpdateAll hotkey is set up.
    if (updatable.isEmpty()) return
    // One coroutine calls updateApplication for each tool in model order.
    val updateAll = UpdateAllAction(statisticsManager) {
        applicationManager.launch {
            updatable.forEach { applicationManager.updateApplication(it.feedItem.applicationType, it.channelId) }
        }
    }
    // The hotkey reads the latest action through this state, so it updates the current list even
    // though its effect was set up with an earlier one.
    val currentUpdateAll = rememberUpdatedState(updateAll)
    HotkeyEffect(UpdateAll) { currentUpdateAll.value() }
    Row(Modifier.size(APP_HORIZONTAL_PADDING), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // A single item whose label is the count; a click on it runs the same update as the
        // hotkey.
        ItemMenu(
            tooltip = updatable.size.toString(),
            items = listOf(DropdownItem(updatable.size.toString(), 0)),
            onItemClick = { updateAll() },
        )
    }
}
