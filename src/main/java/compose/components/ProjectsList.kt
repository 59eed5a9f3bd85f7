/*
 * Builds the projects screen: a filtered, ranked list of local and remote projects drawn in a lazy
 * column that can be driven from the keyboard. ProjectsList flattens its input into ListItem rows
 * (favorites with a header, then the other local projects, then one collapsible section per domain
 * that has a SpaceServiceInstance) and hands them to LazyColumnWithKeyboardNavigation. That column
 * tracks the selected row both as an index and as a stable key, applies key presses one at a time
 * under a mutex, and scrolls with smartCenterScroll. Project, SpaceProject, CloneMenu and
 * ProjectMenu draw single rows and their menus, and openProject starts a launch and reports it
 * through the two callbacks.
 */
package compose.components

import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import components.layout.VerticalScrollable
import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.components.decorations.defaultTween
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import jewel.unit
import navigation.LocalNavigator
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.datamodel.RepoType
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalThemeManager
import compose.components.layout.ItemTitle
import compose.components.layout.TitleIconContentKey
import compose.components.layout.MiddleItem
import compose.jewel.HotkeyEffect
import compose.navigation.ProjectAddToFavorites
import compose.navigation.ProjectHide
import jewel.icons.Icon
import jewel.icons.icon.Space
import androidx.compose.ui.text.font.FontWeight
import jewel.ImageFromDataUrl
import unnamed.DisposableShortcutSubscription
import unnamed.breakable
import androidx.compose.ui.unit.Dp
import compose.jewel.TooltipArea
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.i18n.i18n
import compose.components.layout.ItemMenu
import jewel.ButtonWithContent
import jewel.DropdownItem
import jewel.Dropdown
import jewel.NoIndication
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.intellij.psi.codeStyle.NameUtil
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlin.math.max
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import org.tinylog.kotlin.Logger

/**
 * Renders the given projects as one flat row list for LazyColumnWithKeyboardNavigation. When
 * filtering leaves nothing, it shows NoProjects instead and returns before any list state is
 * created.
 */
@Composable
fun ProjectsList(
    projects: List<ApplicationManagerModelProjectEntry>,
    filter: String = "",
    lazyListState: LazyListState = rememberLazyListState(),
    onProjectLaunching: () -> Unit = {},
    onProjectLaunched: () -> Unit = {},
) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val storageManager = LocalStorageManager.current
    // storageState holds the storage value read at composition, and a domain header copies it when
    // the header is toggled.
    val storageState by storageManager.storage.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val serviceManager = LocalServiceManager.current
    val serviceList by serviceManager.serviceInstances.collectAsState()

    // With a non-empty filter only matching projects remain, best match first, and the partitions
    // below keep that order inside each group.
    val filteredProjects = projects.filterAndSortByPriority(filter)
    if (filteredProjects.isEmpty()) {
        NoProjects(filter)
        return
    }
    // Every project whose type is not Local counts as remote and is shown only under a matching
    // domain section further down.
    val (localProjects, remoteProjects) = filteredProjects.partition { it.project.type == ProjectType.Local }

    // Created once and kept across recompositions. Each project's opening flag is taken from this
    // pool through getOrPut.
    val statePool = remember { ResettableStatesHolder(coroutineScope, RESETTABLE_STATE_TIMEOUT) }
    // This is called on every composition with the unfiltered projects, not with filteredProjects.
    statePool.rememberResettableListState(projects)

    val spaceServices = serviceList.filterIsInstance<SpaceServiceInstance>()

    // Remote projects are keyed by the domain of their first VCS entry's repo provider, so a
    // project without VCS info or provider falls under the null key.
    val groupedProjects =
        remoteProjects.groupBy { it.project.vcsInfo.firstOrNull()?.repoProvider?.domain }
    // Favorite local projects form the first section, and the rest follow without a header of
    // their own.
    val (favProjects, regularProjects) = localProjects.partition { it.project.favorite }

    // Row order here is both the order on screen and the order keyboard navigation walks:
    // favorites header, favorites, bottom margin, regular projects, then each domain header
    // followed by its projects.
    val projectsList = mutableListOf<ListItem>()
    if (favProjects.isNotEmpty()) {
        projectsList.add(
            ListItem(strings[24], true) {
                ColumnHeader(
                    i18n.tr(headerStrings[1]),
                    Modifier.background(MaterialTheme.colors.surface),
                )
            },
        )
        // Keyboard Enter and mouse clicks both set the opening flag and open the project. They
        // differ only in the EventGenerator reported to statistics.
        favProjects.forEach { project ->
            var openingState by statePool.getOrPut(project, coroutineScope)
            val onEnter = {
                openingState = true
                openProject(
                    onProjectLaunching,
                    statisticsManager,
                    applicationManager,
                    onProjectLaunched,
                    project,
                    EventGenerator.keyboard,
                )
            }
            val onClick = {
                openingState = true
                openProject(
                    onProjectLaunching,
                    statisticsManager,
                    applicationManager,
                    onProjectLaunched,
                    project,
                    EventGenerator.mouse,
                )
            }
            // The project key identifies this row in the lazy column, so it must not clash with
            // any other row key in the list.
            projectsList.add(
                ListItem(project.key, false, onEnter) {
                    Project(
                        project,
                        it,
                        openingState,
                        onClick,
                        filter,
                    )
                },
            )
        }
        // Marked as a header, so it goes through stickyHeader and is never drawn as the current
        // row.
        projectsList.add(ListItem(strings[44], true) { BottomMargin() })
    }
    if (regularProjects.isNotEmpty()) {
        // The remembered value is recreated as true whenever filter changes.
        val regularItemsExpanded by remember(filter) { mutableStateOf(true) }
        // Animating the row count makes rows appear one after another. For example, going from 3
        // to 8 regular projects emits 3, then 4, and so on up to 8 rows over the tween.
        val regularRows by animateIntAsState(
            if (!regularItemsExpanded) 0 else regularProjects.size,
            defaultTween(),
        )
        repeat(times = regularRows) { idx ->
            if (idx >= regularProjects.size) return@repeat
            val project = regularProjects[idx]
            var openingState by statePool.getOrPut(project, coroutineScope)
            projectsList.add(
                ListItem(
                    project.key,
                    onEnter = {
                        openingState = true
                        openProject(
                            onProjectLaunching,
                            statisticsManager,
                            applicationManager,
                            onProjectLaunched,
                            project,
                            EventGenerator.keyboard,
                        )
                    },
                ) {
                    Project(
                        project,
                        it,
                        openingState,
                        {
                            openingState = true
                            openProject(
                                onProjectLaunching,
                                statisticsManager,
                                applicationManager,
                                onProjectLaunched,
                                project,
                                EventGenerator.mouse,
                            )
                        },
                        filter,
                    )
                },
            )
        }
    }
    // A section is built only for a domain that has at least one SpaceServiceInstance and at least
    // one remote project mapped to it; remote projects of any other domain are not listed.
    val connectedDomains = spaceServices.groupBy { it.domain }
    connectedDomains.keys
        .mapNotNull { domain ->
            val domainProjects = groupedProjects[domain]
                ?.let { it.sortSpaceProjects(filter) }
                ?: return@mapNotNull null
            domain to domainProjects
        }
        .forEach { (domain, items) ->
            val hubName = connectedDomains[domain]?.firstOrNull()?.name ?: return@forEach
            // While filtering, every section starts expanded; otherwise the stored choice for the
            // domain is used, defaulting to expanded. Because the state is keyed on filter,
            // clearing the filter reads storage again.
            var listItemsExpanded by remember(filter) {
                mutableStateOf(if (filter.isNotEmpty()) true else storageState.displayProjectLists[domain] ?: true)
            }
            // This animates the visible row count the same way as the regular section, so
            // collapsing removes rows one by one down to 0.
            val listVisibleItems by animateIntAsState(
                targetValue = if (listItemsExpanded) items.size else 0,
                defaultTween(),
            )

            projectsList.add(
                ListItem(domain, true) {
                    ColumnHeader(
                        modifier = Modifier.background(MaterialTheme.colors.surface),
                        clickable = true,
                        expanded = listItemsExpanded,
                        onClick = {
                            listItemsExpanded = !listItemsExpanded
                            val expanded = listItemsExpanded
                            coroutineScope.launch {
                                // The toggled value is captured before the launch so the coroutine
                                // stores the new state. The stored map is built on storageState as
                                // it was at this composition.
                                storageManager.updateStorage(
                                    storageState.copy(
                                        displayProjectLists = storageState.displayProjectLists + (domain to expanded),
                                    ),
                                )
                            }
                        },
                    ) {
                        Text(i18n.tr("{0}", hubName))
                    }
                },
            )
            // Same guard as for regular projects: the animated count may lag behind a list that
            // has shrunk.
            repeat(times = listVisibleItems) { i ->
                if (i >= items.size) return@repeat
                val item = items[i]
                projectsList.add(
                    ListItem(item.key) {
                        // No onEnter and no click handler are passed for these rows.
                        SpaceProject(item, it)
                    },
                )
            }
        }

    val layoutDirection = LocalLayoutDirection.current
    // The same top and bottom padding goes to VerticalScrollable and to the lazy column. There,
    // smartCenterScroll treats it as insets a row must clear to count as fully visible.
    val columnPadding = PaddingValues(
        top = DEFAULT_BLINKER_HEIGHT,
        bottom = DEFAULT_BLINKER_HEIGHT,
    )
    VerticalScrollable(
        scrollbarAdapter = rememberScrollbarAdapter(lazyListState),
        modifier = Modifier.fillMaxSize(),
        paddings = columnPadding,
        topBlinker = {
            val isFavoritesVisible = favProjects.isNotEmpty() && lazyListState.firstVisibleItemIndex <= favProjects.size
            if (!isFavoritesVisible) {
                // Shown when there are no favorites or once the favorites section has scrolled
                // away. With 3 favorites, the section spans indices 0 to 4 (header, three rows,
                // margin), and the blinker appears once the first visible index is 4 or more.
                TopBlinker(it)
            }
        },
        scrollbarPaddings = layoutDirection.run {
            // Start and end are resolved against the current layout direction, so right-to-left
            // layouts get mirrored scrollbar padding.
            PaddingValues(
                start = DefaultScrollbarPaddings.calculateStartPadding(this),
                top = DefaultScrollbarPaddings.calculateTopPadding(),
                end = DefaultScrollbarPaddings.calculateEndPadding(this),
                bottom = DefaultScrollbarPaddings.calculateBottomPadding(),
            )
        },
    ) {
        // A non-empty filter preselects the first non-header row, so Enter opens the top match at
        // once.
        LazyColumnWithKeyboardNavigation(
            projectsList,
            lazyListState,
            filter.isNotEmpty(),
            columnPadding,
        )
    }
}

// Lookup tables for list item keys and the favorites header text.
private var strings: Array<String> = Array(45) { "" }
private var headerStrings: Array<String> = Array(2) { "" }


/** Keeps the list as it is while a filter is applied, otherwise sorts it by workspace and then by owner. */
private fun List<ApplicationManagerModelProjectEntry>.sortSpaceProjects(
    filter: String
): List<ApplicationManagerModelProjectEntry> {
    // A filtered list keeps the ranking from filterAndSortByPriority. Otherwise urls compare by
    // the part before the first slash and then by the rest; a url without a slash uses the whole
    // url for both keys.
    if (filter.isNotEmpty()) return this
    return sortedWith(
        compareBy<ApplicationManagerModelProjectEntry>(
            { it.url.substringBefore('/') },
            { it.url.substringAfter('/') }
        )
    )
}

/**
 * Shown in place of the list when nothing matches. Only without a filter does it add a link that
 * logs a tab-switch event and moves the navigator to the Tools tab.
 */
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
        if (filter.isEmpty()) {
            Spacer(modifier = Modifier.height(1.unit))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                val style = MaterialTheme.typography.body2

                LinkButton(
                    text = i18n.tr(strings[10]),
                    style = style,
                    onClick = {
                        statisticsManager.event(
                            Counters.UI.SelfTabs,
                            EventAction.switch + EventGenerator.mouse
                        )
                        navigator.changeTab(Tab.Tools)
                    }
                )
                Text(
                    text = " ${i18n.tr(strings[14])}",
                    style = style
                )
            }
        }
    }
}

/**
 * Inline content for ItemTitle: a 12 by 8 sp slot aligned to the text bottom and filled with the
 * Space icon plus a translated description.
 */
internal val titleSpaceIconContent: Map<String, InlineTextContent> = mapOf(
    TitleIconContentKey to InlineTextContent(
        Placeholder(
            width = 12.sp,
            height = 8.sp,
            placeholderVerticalAlign = PlaceholderVerticalAlign.TextBottom,
        ),
    ) { it ->
        androidx.compose.material.Icon(
            Icon.Space,
            contentDescription = LocalI18n.current.tr(strings[2]),
        )
    }
)

/**
 * Draws one local project row: title, a themed icon, a favorite toggle, the menu, and a path
 * description that also reflects the opening flag. The hide and add-to-favorites shortcuts are
 * bound only while the row is current.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun Project(
    entry: ApplicationManagerModelProjectEntry,
    current: Boolean,
    opening: Boolean,
    onClick: () -> Unit,
    highlightedText: String? = "",
) {
    val themeManager = LocalThemeManager.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current

    // MiddleItem receives this hover state, and the action slot reads it to decide whether the
    // favorite button is shown.
    val hoveredState = remember { mutableStateOf(false) }

    // Computed once when the row enters composition, so a later change to the entry's display path
    // is not reflected while the row stays composed.
    val displayPathState by remember { mutableStateOf(entry.project.displayPath.breakable()) }

    if (current) {
        DisposableShortcutSubscription(Unit) {
            addShortcut(ProjectHide) {
                settingsManager.hideProject(
                    entry,
                )
            }
        }
    }

    // Prefer the icon matching the theme, then any project icon, then the default (or first) open item's icon.
    val darkTheme = themeManager.isDarkTheme
    // For example, in a dark theme with only a light icon set, the dark branch fails and the third
    // branch returns the light icon. With neither icon set, the default open item's icon is used,
    // or else the first open item's.
    val iconUrl = when {
        !darkTheme && entry.project.lightIconUrl.isNotEmpty() -> entry.project.lightIconUrl
        darkTheme && entry.project.darkIconUrl.isNotEmpty() -> entry.project.darkIconUrl
        entry.project.lightIconUrl.isNotEmpty() -> entry.project.lightIconUrl
        entry.project.darkIconUrl.isEmpty() -> {
            (entry.openItems
                .find {
                    it.key == entry.defaultOpenItemKey
                }
                ?: entry.openItems.firstOrNull())
                ?.iconUrl
        }

        else -> entry.project.darkIconUrl
    }

    MiddleItem(
        modifier = Modifier.run {
            if (current) {
                // Only the current row carries the test tag.
                testTag(strings[27])
            } else {
                this
            }
        },
        onClick = onClick,
        selected = current,
        hoveredState = hoveredState,
        title = {
            val isSpaceProject = entry.project.vcsInfo.any { it.repoProvider?.type == RepoType.Space }
            ItemTitle(
                title = entry.project.name,
                displayIcon = isSpaceProject,
                iconDescription = i18n.tr(strings[0]),
                iconContent = titleSpaceIconContent,
            )
        },
        icon = { size ->
            ImageFromDataUrl(
                dataUrl = iconUrl,
                contentDescription = i18n.tr(strings[1]),
                modifier = Modifier.size(size),
            )
        },
        action = {
            Row {
                // The favorite toggle and its spacer exist only while the row is hovered or
                // current; the menu is always present.
                if (hoveredState.value || current) {
                    val handleAddToFavoritesClick = {
                        settingsManager.toggleFavorite(entry)
                    }

                    // The tooltip text follows the current favorite flag, so it changes as soon as
                    // toggleFavorite updates the entry.
                    val toolTip = if (entry.project.favorite) {
                        i18n.tr(strings[7])
                    } else {
                        i18n.tr(strings[3])
                    }

                    if (current) {
                        // The hotkey is bound only for the current row, so it never toggles a row
                        // that is merely hovered.
                        HotkeyEffect(ProjectAddToFavorites, handleAddToFavoritesClick)
                    }

                    TooltipArea(
                        tooltip = { ProjectHintTooltip(current, toolTip)() }
                    ) {
                        ProjectFavoriteButton(entry, toolTip, handleAddToFavoritesClick)()
                    }

                    Spacer(
                        modifier = Modifier.width(0.25.unit),
                    )
                }
                ProjectMenu(
                    entry = entry,
                )
            }
        },
        description = {
            ProjectDescription(
                displayPathState,
                opening,
            )
        },
    )
}

// Lays out a Space project entry: title, avatar, clone menu and a tooltip with the display path.
@Composable
fun SpaceProject(
  entry: ApplicationManagerModelProjectEntry,
  current: Boolean,
  onClick: (() -> Unit)? = null
) {
  val hoveredState = remember {
    mutableStateOf(false)
  }

  // fullPath serves both as the url handed to CloneMenu and as the tooltip over the display path.
  val sshUrl = entry.project.fullPath

  // Computed once per row, the same way as in Project.
  val displayPath by remember { mutableStateOf(entry.project.displayPath.breakable()) }

  // The avatar seed joins name and display path, so same-named projects still get different seeds.
  // Whether any repo provider has the Space type is passed to CloneMenu as isAlreadyCloned.
  MiddleItem(
    title = {
      ItemTitle(entry.project.name)
    },
    onClick = onClick,
    selected = current,
    hoveredState = hoveredState,
    icon = { size: Dp ->
      Avatar(
        entry.project.name,
        seed = entry.project.name + entry.project.displayPath,
        size = size,
        shape = MaterialTheme.shapes.small
      )
    },
    action = {
      val hasSpaceVcs = entry.project.vcsInfo.any { info -> info.repoProvider?.type == RepoType.Space }
      CloneMenu(sshUrl, hasSpaceVcs)
    },
    description = {
      TooltipArea(sshUrl) {
        Text(displayPath)
      }
    }
  )
}


// String table used by the tool entries of the clone menu
private var dropdownItemStrings: Array<String> = Array(2) { "" }

/** A tool that can clone a project: its coordinates, its name and its icon's data URL. */
private data class ToolEntryForCloning(
    val coordinates: ApplicationIdAndChannel,
    val name: String,
    val icon: String,
)

/**
 * Offers a dropdown of installed tools that can clone sshUrl; picking one launches that tool with
 * the cloning parameter. The first item is a message row whose blank coordinates make a click on
 * it do nothing.
 */
@Suppress("FunctionName")
@Composable
private fun CloneMenu(sshUrl: String, isAlreadyCloned: Boolean) {
    val applicationManager: ApplicationManager = LocalApplicationManager.current

    /**
     * Reads the model's current value during composition and offers tools from both the local and
     * the manual lists.
     */
    val model = applicationManager.state.value
    // Only tools built on the IntelliJ platform can clone a project
    val toolEntries =
        (model.local + model.manual).mapNotNull {
            if (it.feedItem.intelliJPlatform == null) null
            else ToolEntryForCloning(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId), it.name, it.feedItem.iconUrl)
        }

    val setupMsg = if (isAlreadyCloned) i18n.tr(strings[16]) else i18n.tr(strings[20])
    /**
     * The message entry carries empty coordinates, which the blank channelId check in onItemClick
     * rejects.
     */
    val dropdownItems = listOf(DropdownItem(setupMsg, ToolEntryForCloning(
        ApplicationIdAndChannel("", ""), "", ""
    ))) +
            toolEntries.map { tool ->
        DropdownItem(tool) {
            ImageFromDataUrl(tool.icon, dropdownItemStrings[1], Modifier.size(3.unit))
            Spacer(Modifier.width(1.unit))
            Text(tool.name)
        }
    }

    /**
     * Holds whether the dropdown is open. The button sets it to true, and Dropdown receives the
     * same state object.
     */
    val expanded = remember {
        mutableStateOf(false)
    }

    Dropdown(
        items = dropdownItems,
        onItemClick = { tool ->
            applicationManager.launch {
                // This guard stops the message row, whose channelId is empty.
                if (tool.coordinates.channelId.isBlank()) {
                    return@launch
                }
                // The cloning parameter is passed with an empty value next to the url.
                applicationManager.launch(tool.coordinates.applicationId, sshUrl,
                        Pair(ApplicationManager.cloningParamName, "")
                )
            }
        },
        expandedState = expanded,
        anchorIndication = NoIndication
    ) {
        // remember(expanded) keeps a single onClick lambda for as long as the same state object is
        // used.
        ButtonWithContent(
            onClick = remember(expanded) { { expanded.value = true } },
            contentPadding = PaddingValues(start = 2.unit, top = 0.unit, end = 1.75.unit, bottom = 0.unit)
        ) {
            Text(
                text = i18n.tr(strings[17]),
            )
        }
    }
}

/**
 * Builds the per-row menu: a hide entry and, when the project has more than one open item, a
 * delimiter, a read-only title and one entry per open item with the default shown in bold. Clicks
 * are routed by value: the hide entry's key hides the project, and any other value becomes the
 * default open item.
 */
@Suppress("FunctionName")
@Composable
internal fun ProjectMenu(entry: ApplicationManagerModelProjectEntry) {
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current

    // With one open item there is nothing to choose between, so the section is left out.
    val openItems = if (entry.openItems.size > 1) {
        listOf(DropdownItem.delimiter, DropdownItem(i18n.tr(strings[8]), "", readOnly = true)) +
            entry.openItems.map {
                val isDefault = it.key == entry.defaultOpenItemKey

                // Each entry's value is the open item's key, which onItemClick passes to
                // setDefaultOpenItem.
                DropdownItem(it.key) {
                    Text(it.key, fontWeight = if (isDefault) FontWeight.Bold else null)
                    if (isDefault) {
                        Spacer(Modifier.width(1.unit))
                        Text(strings[9])
                    }
                }
            }
    } else {
        emptyList()
    }

    val hideDropdownItem = DropdownItem(strings[21]) {
        Text(i18n.tr(strings[22]))
    }

    ItemMenu(i18n.tr(strings[7]),
        items = listOf(hideDropdownItem) + openItems,
        onItemClick = { value ->
            if (value == strings[21]) {
                settingsManager.hideProject(entry)
            } else {
                settingsManager.setDefaultOpenItem(entry, value)
            }
        }
    )
}

/**
 * Shows items in a lazy column and moves a highlighted row with Home, End, Page Up, Page Down and
 * the arrow keys, running the row's onEnter on Enter. Each key handler runs in a coroutine under
 * moveMutex, updates index and key together, then calls smartCenterScroll, so presses are applied
 * in order and never interleave.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyColumnWithKeyboardNavigation(
    items: List<ListItem>,
    state: LazyListState = rememberLazyListState(),
    preselectFirst: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
) {
    // KEYBOARD LOGIC
    val density = LocalDensity.current
    // -1 means no row is selected, and ListRow compares each row's index against this value.
    val currentIndex = remember { mutableStateOf( -1) }
    // This needs to survive recompositions; index-based selection breaks when the underlying list order/count changes.
    val currentKey = remember { mutableStateOf<String?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val moveMutex = remember { Mutex() } // Mutex lock to prevent multiple moves happening at once
    LaunchedEffect(items, preselectFirst) {
        // Whenever the list changes (filter/sort/etc), re-pin selection by stable key, not by old index.
        // If the key still exists, keep it selected at its new position. If it doesn't, clear selection.
        moveMutex.withLock {
            // Make sure the selected id exists, if it doesn't make it null
            val selectedId = currentKey.value
            // Get the index of the selected item if it's in the list
            val newIndex: Int = items.indexOfFirst { it.key == selectedId }
            currentIndex.value = newIndex
            if (currentIndex.value == -1) {
                currentKey.value = null
            }

            // For example, with a header at index 0 and a filter active, the row at index 1
            // becomes selected.
            if (preselectFirst && currentIndex.value == -1) {
                val firstSelectable = items.indexOfFirst { !it.isHeader }
                currentIndex.value = firstSelectable
                if (currentIndex.value != -1) {
                    currentKey.value = items[currentIndex.value].key
                }
            }
        }
    }

    // Window shortcuts (single lambda with DSL receivers)
    DisposableShortcutSubscription(items) {
        addShortcut(Key.MoveHome) {
            // Find the first item
            coroutineScope.launch {
                moveMutex.withLock {
                    // Home always goes to index 0, even when that row is a header.
                    currentIndex.value = 0
                    currentKey.value = items[currentIndex.value].key
                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.MoveEnd) {
            // Find the last item
            coroutineScope.launch {
                moveMutex.withLock {
                    currentIndex.value = items.lastIndex
                    currentKey.value = items[currentIndex.value].key
                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.PageUp) {
            // Move up an estimated number of rows
            coroutineScope.launch {
                moveMutex.withLock {
                    val info = state.layoutInfo
                    // Viewport height in pixels; zero or less means the list has not been laid out
                    // yet.
                    val listHeightPx = info.viewportEndOffset - info.viewportStartOffset

                    // If the list isn't measured yet, jump like arrows
                    if (listHeightPx <= 0) {
                        // For example, from index 4 this gives -6, which is clamped to 0; from -1
                        // it also lands on 0.
                        var newIndex = currentIndex.value - 10

                        newIndex = newIndex.coerceAtLeast(0)

                        currentIndex.value = newIndex
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    } else {

                        // Use visible items to estimate row height
                        val visible = info.visibleItemsInfo
                        val rowHeightPx = if (visible.isNotEmpty()) {
                            // The tallest visible row is used, clamped to at least 1 px so the
                            // division below cannot be by zero.
                            visible.maxOf { it.size }.coerceAtLeast(1)
                        } else {
                            // This fallback of 48 dp is converted with the density truncated to an
                            // integer, giving 96 px at density 2.0 but 48 px at 1.5.
                            48.dp.value.toInt() * density.density.toInt()
                        }

                        // Calculate rows per page
                        val rowsPerPage = (listHeightPx / rowHeightPx).coerceAtLeast(1)

                        // For example, a 600 px viewport with 56 px rows gives 10 rows per page,
                        // so index 25 moves to 15.
                        var newIndex = currentIndex.value - rowsPerPage

                        newIndex = newIndex.coerceAtLeast(0)

                        currentIndex.value = newIndex
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    }
                }
            }
        }
        addShortcut(Key.PageDown) {
            // Move down an estimated number of rows
            coroutineScope.launch {
                moveMutex.withLock {
                    val info = state.layoutInfo
                    val listHeightPx = info.viewportEndOffset - info.viewportStartOffset

                    // If the list isn't measured yet, jump like down arrows
                    if (listHeightPx <= 0) {
                        // For example, from -1 this lands on 9, or on the last index if the list
                        // is shorter.
                        var newIndex = currentIndex.value + 10
                        // Don't go past the end
                        newIndex = newIndex.coerceAtMost(items.lastIndex)
                        currentIndex.value = newIndex
                        // Record the item identity so it stays selected if the list changes later
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    } else {
                        // Use visible items to estimate row height
                        val visible = info.visibleItemsInfo
                        val rowHeightPx = if (visible.isNotEmpty()) {
                            visible.maxOf { it.size }.coerceAtLeast(1)
                        } else {
                            48.dp.value.toInt() * density.density.toInt()
                        }

                        // Calculate rows per page
                        val rowsPerPage = (listHeightPx / rowHeightPx).coerceAtLeast(1)
                        // Uses the same page estimate as Page Up, in the other direction, and is
                        // clamped to the last row.
                        var newIndex = currentIndex.value + rowsPerPage
                        // Don't go past the end
                        newIndex = newIndex.coerceAtMost(items.lastIndex)

                        currentIndex.value = newIndex
                        // Record the item identity so it stays selected if the list changes later
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    }
                }
            }
        }
        addShortcut(Key.DirectionDown) {
            coroutineScope.launch {
                moveMutex.withLock {
                    // moveTo clamps to the list's indices, so from -1 the first step lands on 0.
                    val newIndex = moveTo(currentIndex.value, 1, items.indices)
                    // If we're already at the end, there's nothing to change
                    if (newIndex == currentIndex.value) return@launch

                    currentIndex.value = newIndex
                    // Record the item identity so it stays selected if the list changes later
                    currentKey.value = items[currentIndex.value].key

                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.DirectionUp) {
            coroutineScope.launch {
                moveMutex.withLock {
                    // From -1 this also lands on 0, because the clamp raises -2 to the first
                    // index.
                    val newIndex = moveTo(currentIndex.value, -1, items.indices)
                    // If we're already at the start, there's nothing to change
                    if (newIndex == currentIndex.value) return@launch

                    currentIndex.value = newIndex
                    // Record the item identity so it stays selected if the list changes later
                    currentKey.value = items[currentIndex.value].key

                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.Enter) {
            coroutineScope.launch {
                moveMutex.withLock {
                    // getOrNull below also covers -1, so Enter with no selection does nothing.
                    if (items.size - 1 >= currentIndex.value) {
                        // Code to execute on the key item when enter is pressed
                        items.getOrNull(currentIndex.value)?.onEnter?.invoke()
                    }
                }
            }
        }
    }
    // Projects list
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.surface),
        state = state,
        contentPadding = contentPadding,
    ) {
        // Note: the key is very important for stability: it maps back to the same row across layout changes,
        // else the selected row can change when the order of the list changes
        items.forEachIndexed { index, item ->
            if (item.isHeader) {
                // Sticky headers take a key too, and an empty header key falls back to the row's
                // position index.
                stickyHeader( key = item.key.ifEmpty { index }) {
                    ListHeader(item)
                }
            } else {
                // LazyColumn needs unique keys, so two rows with the same key fail here.
                item(key = item.key) {
                    // Each row compares its own index with the current index to decide whether it
                    // is drawn as current.
                    ListRow(item, index, currentIndex.value)
                }
            }
        }
    }
}

/**
 * Filter the receiver list by [filter] and sort the matches by how well they match, best first.
 */
private fun List<ApplicationManagerModelProjectEntry>.filterAndSortByPriority(
    filter: String
): List<ApplicationManagerModelProjectEntry> {
    return if (filter.isEmpty()) {
        this
    } else {
        // The matcher is built from the filter text and ignores case. A project matches if either
        // its name or its display path matches.
        val matcher = NameUtil.buildMatcher("$filter", NameUtil.MatchingCaseSensitivity.NONE)
        this.filter { project ->
            listOf(project.project.name, project.project.displayPath).any { matcher.matches(it) }
        }.sortedWith(Comparator { o1, o2 ->
            // A match on the display path weighs less than a match on the name.
            val secondDegree =
                max(
                    matcher.matchingDegree(o2.project.name),
                    (matcher.matchingDegree(o2.project.displayPath) * .75).toInt()
                )
            val firstDegree = max(
                matcher.matchingDegree(o1.project.name),
                (matcher.matchingDegree(o1.project.displayPath) * .75).toInt()
            )
            // Comparing second to first sorts by descending score, and ties keep their input
            // order. For example, a name degree of 100 and a path degree of 200 give max(100, 150)
            // = 150, which ranks above a project scoring 120.
            secondDegree.compareTo(firstDegree)
        })
    }
}

/**
 * Opens the project of [entry] with its default open item and calls [onProjectLaunched]
 * three seconds later.
 */
internal fun openProject(
    onProjectLaunching: () -> Unit,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    onProjectLaunched: () -> Unit,
    entry: ApplicationManagerModelProjectEntry,
    eventGenerator: EventGenerator
) {
    // onProjectLaunching runs synchronously, before the statistics event and the launch are
    // issued.
    onProjectLaunching()
    statisticsManager.event(Counters.UI.Projects, EventAction.launch + eventGenerator)
    applicationManager.launch {
        // The open item whose key equals defaultOpenItemKey is used, and all open items are passed
        // along.
        applicationManager.openProject(
            entry.project.fullPath,
            entry.openItems.first { it.key == entry.defaultOpenItemKey },
            entry.openItems
        )
    }
    // GlobalScope is not tied to any composition, so onProjectLaunched fires after the delay even
    // if the list has left the screen.
    GlobalScope.launch {
        delay(3000)
        onProjectLaunched()
    }
}

/**
 * Returns the string as a char array; only a one-character string has its single character XORed
 * with a fixed value first.
 */
private fun toCharsForXor(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) cs[0] = (cs[0].code xor 0x48).toChar()
    return cs
}

/**
 * XORs each character in place with i combined with one of seven fixed values picked by position
 * modulo 7, then returns the interned string. The array passed in is modified.
 */
private fun xorDecrypt(i: Int, cs: CharArray): String {
    for (k in cs.indices) {
        val m = if ((k % 7 == 0)) 96 else if ((k % 7 == 1)) 110 else if ((k % 7 == 2)) 120 else if ((k % 7 == 3)) 47 else if ((k % 7 == 4)) 35 else if ((k % 7 == 5)) 30 else 72
        cs[k] = (cs[k].code xor (i xor m)).toChar()
    }
    return String(cs).intern()
}

/**
 * Moves the selection by delta rows, skipping header rows in the same direction, and scrolls only
 * when the new row is not fully inside the padded viewport. Index -1 stands for no selection and
 * scrolls the list back to the top.
 */
private fun moveSelectionBy(
    contentPadding: PaddingValues,
    density: Density,
    scope: CoroutineScope,
    mutex: Mutex,
    state: LazyListState,
    currentIndex: MutableState<Int>,
    currentKey: MutableState<String?>,
    items: List<ListItem>,
    delta: Int
) {
    // With a delta of zero, the header-skipping loop below could never leave a header row, so the
    // method returns first.
    if (delta == 0) return
    // Insets are converted from dp to pixels by multiplying by the density and truncating; for
    // example, 8 dp at density 1.5 gives 12 px.
    val topInsetPx = (contentPadding.calculateTopPadding().value * density.density).toInt()
    val bottomInsetPx = (contentPadding.calculateBottomPadding().value * density.density).toInt()
    scope.launch {
        mutex.withLock {
            try {
                currentIndex.value = (currentIndex.value + delta).coerceIn(-1, items.size - 1)
                // The loop stops at -1 and at the last index, so a header at the last index can
                // remain selected. For example, with items [header, a, b] and delta 1 from -1, the
                // index goes to 0 and then skips on to 1.
                while (run { val v = currentIndex.value; v > -1 && v < items.size - 1 && items[v].isHeader }) {
                    // Skip header rows
                    currentIndex.value = (currentIndex.value + delta).coerceIn(-1, items.size - 1)
                }
                val idx = currentIndex.value
                if (idx == -1) {
                    currentKey.value = null
                    state.animateScrollToItem(0)
                } else {
                    currentKey.value = items[idx].key
                    val fullyVisible = state.layoutInfo.let { layoutInfo ->
                        layoutInfo.visibleItemsInfo.any {
                            it.index == idx &&
                                    it.offset >= layoutInfo.viewportStartOffset + topInsetPx &&
                                    it.offset + it.size <= layoutInfo.viewportEndOffset - bottomInsetPx
                        }
                    }
                    // The list scrolls to the row only when the row is not already fully visible
                    // between the insets.
                    if (!fullyVisible) state.animateScrollToItem(idx)
                }
            } catch (e: Throwable) {
                // Any Throwable raised while moving is logged here instead of propagating out of
                // the coroutine.
                Logger.error(e)
            }
        }
    }
}

/** A header row of [LazyColumnWithKeyboardNavigation]: headers are never the current row. */
@Composable
private fun ListHeader(item: ListItem) {
    item.content(false)
}

/** A row of [LazyColumnWithKeyboardNavigation]; the row at [currentIndex] is the current one. */
@Composable
private fun ListRow(item: ListItem, index: Int, currentIndex: Int) {
    item.content(index == currentIndex)
}

/** The space under the favorite projects. */
@Composable
private fun BottomMargin() {
    Spacer(Modifier.height(1.unit))
}

/** The index [delta] rows away from [index], kept within [range]. */
private fun moveTo(index: Int, delta: Int, range: IntRange): Int =
    if (range.isEmpty()) index else (index + delta).coerceIn(range)

/**
 * Scrolls [state] so that the row at [index] of [items] shows in the middle of the viewport,
 * unless it is already fully visible between the [contentPadding] insets.
 */
private suspend fun smartCenterScroll(
    items: List<ListItem>,
    index: Int,
    contentPadding: PaddingValues,
    density: Density,
    state: LazyListState,
) {
    // Indices outside the list, including -1, cause no scroll.
    if (index !in items.indices) return
    val layoutInfo = state.layoutInfo
    // The insets are rounded to whole pixels using the current density.
    val topInsetPx = with(density) { contentPadding.calculateTopPadding().roundToPx() }
    val bottomInsetPx = with(density) { contentPadding.calculateBottomPadding().roundToPx() }
    val visibleItem = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    val fullyVisible = visibleItem != null &&
        visibleItem.offset >= layoutInfo.viewportStartOffset + topInsetPx &&
        visibleItem.offset + visibleItem.size <= layoutInfo.viewportEndOffset - bottomInsetPx
    if (fullyVisible) return
    // This is the height left between the insets; a 700 px viewport with 50 px insets at top and
    // bottom leaves 600.
    val viewportHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset - topInsetPx - bottomInsetPx
    // A row that is off screen has no measured size, so the first visible row's size is used
    // instead, or 0 if nothing is visible.
    val itemHeight = visibleItem?.size ?: layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0
    // A negative scroll offset places the row that many pixels below the list start. For example,
    // 600 px of space and a 50 px row give -275, which centers the row.
    state.animateScrollToItem(index, -((viewportHeight - itemHeight) / 2).coerceAtLeast(0))
}
