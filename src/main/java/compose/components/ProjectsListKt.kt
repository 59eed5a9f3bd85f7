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
import compose.components.decorations.defaultTween
import kotlinx.coroutines.launch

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
    val storageState by storageManager.storage.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val serviceManager = LocalServiceManager.current
    val serviceList by serviceManager.serviceInstances.collectAsState()

    val filteredProjects = filterAndSortByPriority(projects, filter)
    if (filteredProjects.isEmpty()) {
        NoProjects(filter)
        return
    }
    val (localProjects, remoteProjects) = filteredProjects.partition { it.project.type == ProjectType.Local }

    val statePool = remember { ResettableStatesHolder(coroutineScope, 3000L) }
    statePool.rememberResettableListState(projects)

    val spaceServices = serviceList.filterIsInstance<SpaceServiceInstance>()

    val groupedProjects =
        remoteProjects.groupBy { it.project.vcsInfo.firstOrNull()?.repoProvider?.domain }
    val (favProjects, regularProjects) = localProjects.partition { it.project.favorite }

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
        projectsList.add(ListItem(strings[44], true) { BottomMargin() })
    }
    if (regularProjects.isNotEmpty()) {
        val regularItemsExpanded by remember(filter) { mutableStateOf(true) }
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
    val connectedDomains = spaceServices.groupBy { it.domain }
    connectedDomains.keys
        .mapNotNull { domain ->
            val domainProjects = groupedProjects[domain]
                ?.let { sortSpaceProjects(it, filter) }
                ?: return@mapNotNull null
            domain to domainProjects
        }
        .forEach { (domain, items) ->
            val hubName = connectedDomains[domain]?.firstOrNull()?.name ?: return@forEach
            var listItemsExpanded by remember(filter) {
                mutableStateOf(if (filter.isNotEmpty()) true else storageState.displayProjectLists[domain] ?: true)
            }
            val listVisibleItems by animateIntAsState(
                targetValue = if (listItemsExpanded) items.size else 0,
                defaultTween(),
            )

            projectsList.add(
                ListItem(domain, true) {
                    ColumnHeader(
                        modifier = Modifier.background(MaterialTheme.colors.surface),
                        isMenuHeader = true,
                        isExpanded = listItemsExpanded,
                        onToggleExpanded = {
                            listItemsExpanded = !listItemsExpanded
                            val expanded = listItemsExpanded
                            coroutineScope.launch {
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
            repeat(times = listVisibleItems) { i ->
                if (i >= items.size) return@repeat
                val item = items[i]
                projectsList.add(
                    ListItem(item.key) {
                        SpaceProject(item, it)
                    },
                )
            }
        }

    val layoutDirection = LocalLayoutDirection.current
    val columnPadding = PaddingValues(
        top = DEFAULT_BLINKER_HEIGHT,
        bottom = DEFAULT_BLINKER_HEIGHT,
    )
    VerticalScrollable(
        adapter = rememberScrollbarAdapter(lazyListState),
        modifier = Modifier.fillMaxSize(),
        contentPaddings = columnPadding,
        topBlinker = {
            val isFavoritesVisible = favProjects.isNotEmpty() && lazyListState.firstVisibleItemIndex <= favProjects.size
            if (!isFavoritesVisible) {
                TopBlinker(it)
            }
        },
        scrollbarPaddingValues = layoutDirection.run {
            PaddingValues(
                start = defaultScrollbarPaddings.calculateStartPadding(this),
                top = defaultScrollbarPaddings.calculateTopPadding(),
                end = defaultScrollbarPaddings.calculateEndPadding(this),
                bottom = defaultScrollbarPaddings.calculateBottomPadding(),
            )
        },
    ) {
        LazyColumnWithKeyboardNavigation(
            projectsList,
            lazyListState,
            filter.isNotEmpty(),
            columnPadding,
        )
    }
}

// Lookup tables for list item keys and the favorites header text.
private lateinit var strings: Array<String>
private lateinit var headerStrings: Array<String>
