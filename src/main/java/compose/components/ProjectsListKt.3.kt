package compose.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.RepoType
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localThemeManager
import compose.components.layout.ActionButton
import compose.components.layout.ItemTitle
import compose.components.layout.MiddleItem
import compose.jewel.HotkeyEffect
import compose.navigation.projectAddToFavorites
import compose.navigation.projectHide
import jewel.ImageFromDataUrl
import jewel.unit
import unnamed.DisposableShortcutSubscription
import unnamed.breakable

internal val titleSpaceIconContent: Map<String, InlineTextContent> = mapOf(
    "icon" to InlineTextContent(
        Placeholder(
            width = 12.sp,
            height = 8.sp,
            placeholderVerticalAlign = PlaceholderVerticalAlign.TextBottom,
        ),
    ) { it ->
        Icon(
            resource = "space-icon.svg",
            contentDescription = localI18n.current.tr(strings[2]),
        )
    }
)

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun Project(
    entry: ApplicationManagerModelProjectEntry,
    current: Boolean,
    opening: Boolean,
    onClick: () -> Unit,
    highlightedText: String? = "",
) {
    val themeManager = localThemeManager.current
    val settingsManager = localSettingsManager.current
    val i18n = localI18n.current

    val hoveredState = remember { mutableStateOf(false) }

    val displayPathState by remember { mutableStateOf(entry.project.displayPath.breakable()) }

    if (current) {
        DisposableShortcutSubscription(Unit) {
            addShortcut(projectHide) {
                hideProject(
                    settingsManager,
                    entry,
                )
            }
        }
    }

    // Prefer the icon matching the theme, then any project icon, then the default (or first) open item's icon.
    val darkTheme = themeManager.isDarkTheme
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
                testTag(strings[27])
            } else {
                this
            }
        },
        onClick = onClick,
        outlined = current,
        hovered = hoveredState,
        titleComposable = {
            val isSpaceProject = entry.project.vcsInfo.any { it.repoProvider?.type == RepoType.Space }
            ItemTitle(
                title = entry.project.name,
                hasSection = isSpaceProject,
                sectionDescription = i18n.tr(strings[0]),
                sectionContent = titleSpaceIconContent,
            )
        },
        leadingComposable = { size ->
            ImageFromDataUrl(
                url = iconUrl,
                alt = i18n.tr(strings[1]),
                modifier = Modifier.size(size),
            )
        },
        actionComposable = {
            Row {
                if (hoveredState.value || current) {
                    val handleAddToFavoritesClick = {
                        settingsManager.toggleFavorite(entry)
                    }

                    val toolTip = if (entry.project.favorite) {
                        i18n.tr(strings[7])
                    } else {
                        i18n.tr(strings[3])
                    }

                    if (current) {
                        HotkeyEffect(projectAddToFavorites, handleAddToFavoritesClick)
                    }

                    TooltipArea(
                        tooltip = {
                            compose.components.Tooltip(
                                label = toolTip,
                            )
                        }
                    ) {
                        ActionButton(
                            onClick = handleAddToFavoritesClick,
                            icon = if (entry.project.favorite) {
                                "starFilled.svg"
                            } else {
                                "star.svg"
                            },
                            contentDescription = toolTip,
                        )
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
