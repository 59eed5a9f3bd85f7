package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.i18n
import compose.components.layout.ItemMenu
import jewel.ButtonWithContent
import jewel.DropdownItem
import jewel.Dropdown
import jewel.ImageFromDataUrl
import jewel.NoIndication
import jewel.unit
import kotlinx.coroutines.launch

private lateinit var strings: Array<String>

// String table used by the tool entries of the clone menu
private lateinit var dropdownItemStrings: Array<String>

@Suppress("FunctionName")
@Composable
private fun CloneMenu(sshUrl: String, isAlreadyCloned: Boolean) {
    val applicationManager: ApplicationManager = localApplicationManager.current

    val model = applicationManager.state.value
    // Only tools built on the IntelliJ platform can clone a project
    val toolEntries =
        (model.local + model.manual).mapNotNull {
            if (it.feedItem.intelliJPlatform == null) null
            else ToolEntryForCloning(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId), it.name, it.feedItem.iconUrl)
        }

    val setupMsg = if (isAlreadyCloned) i18n.tr(strings[16]) else i18n.tr(strings[20])
    val dropdownItems = listOf(DropdownItem(setupMsg, ToolEntryForCloning(
        ApplicationIdAndChannel("", ""), "", ""
    ), showTopDivider = true)) +
            toolEntries.map { tool ->
        DropdownItem(tool) {
            ImageFromDataUrl(tool.icon, dropdownItemStrings[1], Modifier.size(3.unit))
            Spacer(Modifier.width(1.unit))
            Text(tool.name)
        }
    }

    val expanded = remember {
        mutableStateOf(false)
    }

    Dropdown(
        items = dropdownItems,
        onItemSelected = { tool ->
            applicationManager.launch {
                if (tool.coordinates.channel.isBlank()) {
                    return@launch
                }
                applicationManager.launch("Java", sshUrl,
                        Pair(ApplicationManager.cloningParamName, "")
                )
            }
        },
        expanded = expanded,
        indication = NoIndication
    ) {
        ButtonWithContent(
            onClick = remember(expanded) { { expanded.value = true } },
            padding = PaddingValues(start = 2.unit, top = 0.unit, end = 1.75.unit, bottom = 0.unit)
        ) {
            Text(
                text = i18n.tr(strings[17]),
            )
        }
    }
}

@Suppress("FunctionName")
@Composable
internal fun ProjectMenu(entry: ApplicationManagerModelProjectEntry) {
    val settingsManager = localSettingsManager.current
    val i18n = localI18n.current

    val openItems = if (entry.openItems.size > 1) {
        listOf(DropdownItem.Delimiter, DropdownItem(i18n.tr(strings[8]), "", showTopDivider = true)) +
            entry.openItems.map {
                val isDefault = it.key == entry.defaultOpenItemKey

                DropdownItem(it.key, boldLabel = isDefault) {
                    Text(it.key)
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
        additionalItems = listOf(hideDropdownItem) + openItems,
        onSelect = { value ->
            if (value == strings[21]) {
                settingsManager.hideProject(entry)
            } else {
                settingsManager.setDefaultOpenItem(entry, value)
            }
        }
    )
}
