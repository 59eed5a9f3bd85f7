/*
 * Renders the configuration section for one installed tool and turns user input in it into
 * settings pushes, analytics events and OS actions. Each control reads from the entry model and
 * its settings. On a change it mutates the matching settings object in place and then passes it to
 * the application manager's pushSettings with the model's channel id, so each mutation precedes
 * its push. normalizeXmx converts memory strings to megabytes for the heap label. Two private
 * string tables are filled once by unpackStrings and decodeString, which XOR each character with a
 * key and a seven-entry table.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.LinkButton
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.form.PathInput
import compose.components.form.defaultFieldPaddings

import jewel.Label
import jewel.unit

import kotlin.text.endsWith
import kotlin.text.toLongOrNull
import kotlin.text.trimEnd

@Composable
fun ConfigurationSection(model: ApplicationManagerModelLocalEntryModel) {
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    // Collected as Compose state so the section recomposes when the global settings flow emits,
    // which matters for the shell-scripts field below.
    val settings by settingsManager.settings.collectAsState()
    // The expand callback receives a generator value that is concatenated with the action and
    // section into a single analytics event.
    CollapsibleSection(
        title = i18n.tr(sectionStrings[4]),
        onExpand = { generator -> statisticsManager.event(Counters.UI.ToolSettings, EventAction.expandSection + generator + EventSection.configuration) }
    ) {
        val applicationManager = LocalApplicationManager.current
        val osIntegrationManager = LocalOsIntegration.current
        // Uses the default horizontal and bottom paddings resolved for left-to-right layout, with
        // a zero top so this first field sits flush under the section header.
        Field(
            paddings = PaddingValues(
                start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = 0.unit,
                end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = defaultFieldPaddings.calculateBottomPadding()
            ),
            description = {
                when {
                    // The when picks at most one branch: a system suggestion shows plain text and
                    // suppresses the location link even if displayLocation is set.
                    model.feedItem.isSystemSuggestion -> {
                        Text(
                            text = i18n.tr("tools.installed.system.apps"),
                            style = LocalTextStyle.current,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    // The location link appears only when display is requested and a non-empty
                    // path exists, since openLocation receives that path.
                    model.displayLocation && model.path.isNotEmpty() -> {
                        LinkButton(
                            text = i18n.tr("tools.installed.location.of.toolbox.installation"),
                            onClick = { applicationManager.openLocation(model.path) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
                OpenToolPathLink(i18n, osIntegrationManager, model)
            }
        ) {
            ToolPathText(model)
            ToolPathCopyButton(model, i18n)
        }
        Field(
            label = {
                Text(text = i18n.tr("tools.installed.run.appimage"), style = LocalTextStyle.current)
            },
            content = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The version is shown first; the bracketed channel text is added only when
                    // channelId is not null.
                    Text(text = model.feedItem.displayVersion)
                    Spacer(modifier = Modifier.width(10.unit))
                    if (model.channelId != null) {
                        Text(text = i18n.tr("tools.installed.channel.id.brackets", model.channelId))
                    }
                }
                if (model.feedItem.sourceUuid == "AppImageExtensionPack") {
                    LinkButton(
                        text = i18n.tr("tools.installed.learn.about.running.appimages"),
                        onClick = {
                            osIntegrationManager.openLink(model.learnMoreAboutAppImagesLink)
                        },
                    )
                }
            },
            description = {
                if (model.feedItem.tags.isNotEmpty()) {
                    TagList(items = model.feedItem.tags, small = true)
                }
            }
        )
        Field { CustomNameInput(model, i18n, applicationManager) }

        // Run-as-admin is offered only on Windows; elsewhere the setting is neither shown nor
        // changed here.
        if (OS.isWindows()) {
            BooleanPreference(
                text = i18n.tr(contentStrings[6]),
                value = model.settings?.runAsAdmin ?: false,
                onChange = { isChecked ->
                    model.settings?.let { channelSettings ->
                        channelSettings.runAsAdmin = isChecked
                        applicationManager.pushSettings(
                            model.channelId!!,
                            channelSettings
                        )
                    }
                }
            )
        }
        // Run-at-start uses the same null-to-false display rule, with the change logic held in
        // RunAtStartChangeHandler.
        BooleanPreference(
            text = i18n.tr(contentStrings[4]),
            value = model.settings?.runAtStartEnabled ?: false,
            onChange = RunAtStartChangeHandler(applicationManager, model)
        )

        // Heap, data location, plugin, log and transfer controls exist only for entries whose
        // settings model carries an intellij block, bound here as it.
        model.settingsModel.intellij?.let {
            // Remembered per composition so the dropdown stays open or closed across
            // recompositions.
            var xmxDropDownOpen by remember { mutableStateOf(false) }
            Field(
                label = { LabelEntry { Label(i18n.tr(contentStrings[0], normalizeXmx(it.defaultXmx))) } },
                description = {
                    ConfigurationSectionColumnContent(i18n, statisticsManager, applicationManager, model, osIntegrationManager)(this)
                },
            ) {
                DropdownInput(
                    options = model.xmxPresets,
                    selectedOption = it.defaultXmx,
                    onSelected = { newXmx ->
                        if (it.defaultXmx != newXmx) {
                            it.defaultXmx = newXmx
                            applicationManager.pushSettings(
                                model.channelId!!,
                                model.settingsModel
                            )
                        }
                    },
                    expanded = xmxDropDownOpen,
                    onExpandedChange = { expanded -> xmxDropDownOpen = expanded },
                    editable = true,
                    validation = {
                        val isValid = !"([0-9]+[kgm])|([0-9]+)".toRegex().matches(this).not()
                        isValid to i18n.tr("tools.options.settings.dialog.ide.xm.invalid")
                    },
                )
            }
            PathInput(
                path = it.dataLocation,
                onValueChange = { dataLocation ->
                    if (it.dataLocation != dataLocation) {
                        // A non-empty path is stored as typed; clearing the field instead copies
                        // the settings model's own dataLocation into the intellij block, and
                        // either case is pushed.
                        if (dataLocation != "") {
                            it.dataLocation = dataLocation
                            applicationManager.pushSettings(
                                model.channelId!!,
                                model.settingsModel
                            )
                        } else {
                            it.dataLocation = model.settingsModel.dataLocation
                            applicationManager.pushSettings(
                                model.channelId!!,
                                model.settingsModel
                            )
                        }
                    }
                },
                label = i18n.tr(contentStrings[3]),
                filePickerLabel = i18n.tr(contentStrings[2])
            )
            Field(
                content = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // Each folder link logs its analytics event first, then opens the
                            // folder with doCreate set so a folder not yet on disk can still be
                            // opened.
                            LinkButton(
                                text = i18n.tr("tools.installed.plugins"),
                                onClick = {
                                    statisticsManager.event(
                                        Counters.UI.ToolSettings,
                                        EventAction.showInstalledPlugins + model.eventData
                                    )
                                    osIntegrationManager.openLocalFileOrFolder(
                                        path = model.pluginsPath,
                                        doCreate = true
                                    )
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 10.unit),
                            )
                            LinkButton(
                                text = i18n.tr("logs"),
                                onClick = {
                                    statisticsManager.event(
                                        Counters.UI.ToolSettings,
                                        EventAction.showLogs + model.eventData
                                    )
                                    osIntegrationManager.openLocalFileOrFolder(
                                        path = model.logsPath,
                                        doCreate = true
                                    )
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        Column(
                            modifier = Modifier.weight(1f)
                        ) {
                            // The boolean selects the transfer direction: false for this link and
                            // true for the link below.
                            LinkButton(
                                text = i18n.tr("tools.installed.transfer.settings.from"),
                                onClick = {
                                    applicationManager.transferSettings(
                                        model.channelId!!,
                                        false
                                    )
                                },
                            )
                            LinkButton(
                                text = i18n.tr("tools.installed.transfer.settings.to"),
                                onClick = {
                                    applicationManager.transferSettings(
                                        model.channelId!!,
                                        true
                                    )
                                },
                            )
                        }
                    }
                },
                description = {
                    Text(
                        text = i18n.tr("tools.options.settings.history.prefix"),
                        style = LocalTextStyle.current,
                    )
                }
            )
        }

        // Shell-script options also appear for tools without an intellij block when their
        // application type equals a string-table entry.
        if (model.settingsModel.intellij != null ||
            model.feedItem.applicationType == contentStrings[5]
        ) {
            // Read once here so the HTML key and ShellScriptsOptions below see the same enabled
            // value in one composition.
            val shellScriptsEnabled = settings.shellScripts.enabled
            Field(
                content = {
                    val scriptsHtmlKey = if (shellScriptsEnabled) {
                        "tools.options.settings.scripts.html.true"
                    } else {
                        "tools.options.settings.scripts.html.false"
                    }
                    HtmlText(
                        html = i18n.tr(scriptsHtmlKey),
                        style = LocalTextStyle.current,
                        onLinkClicked = {
                            statisticsManager.event(
                                Counters.UI.ToolSettings,
                                EventAction.openInstalledToolApplicationProtocolHandlerDocumentation
                            )
                        }
                    )
                },
                description = {
                    ShellScriptsOptions(
                        enabled = shellScriptsEnabled,
                        model = model,
                        i18n = i18n,
                        settings = settings,
                        applicationManager = applicationManager,
                    )
                }
            )
        }
    }
}

// Will normalize the xmx to MB.
internal fun normalizeXmx(xmx: String): Long =
    xmx.toLongOrNull()?.let { it / (1024 * 1024) }
        ?: if (xmx.endsWith('k', ignoreCase = true)) {
            // Kilobytes divide by 1024, for example 1048576k gives 1024; trimEnd strips every
            // trailing k, so 12kk parses as 12. An unparsable number gives 0.
            xmx.trimEnd('k', 'K').toLongOrNull()?.let { it / 1024 } ?: 0L
        } else if (xmx.endsWith('g', ignoreCase = true)) {
            // Gigabytes multiply by 1024, so 2g and 2G both give 2048.
            xmx.trimEnd('g', 'G').toLongOrNull()?.let { it * 1024 } ?: 0L
        } else if (xmx.endsWith('m', ignoreCase = true)) {
            // Megabytes pass through unchanged, so 512m gives 512.
            xmx.trimEnd('m', 'M').toLongOrNull() ?: 0L
        } else {
            // This branch is reached only after the whole string already failed to parse above, so
            // it yields 0.
            xmx.toLongOrNull() ?: 0L
        }

// The string tables are stored encoded; every chunk after the first is prefixed by its length.
private val sectionStrings: Array<String> = run {
    val table = intArrayOf(125, 15, 112, 53, 102, 28, 114)
    val decoded = ArrayList<String>(6)
    unpackStrings("", 23, 54, table, 0x72, decoded)
    unpackStrings("", 13, 69, table, 0x72, decoded)
    decoded.toTypedArray()
}

/**
 * Same scheme as sectionStrings, with its own key table and mask.
 */
private val contentStrings: Array<String> = run {
    val table = intArrayOf(19, 56, 71, 99, 102, 69, 126)
    val decoded = ArrayList<String>(12)
    unpackStrings("", 41, 13, table, 0x7e, decoded)
    unpackStrings("", 31, 34, table, 0x7e, decoded)
    decoded.toTypedArray()
}

/**
 * Splits packed into chunks: the first chunk is firstLength characters, and each later chunk is
 * preceded by one character whose code gives its length. With firstLength 3, characters 0 to 2
 * form the first string, character 3 holds the next length, and the next chunk starts at 4.
 */
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    table: IntArray,
    singleCharMask: Int,
    into: MutableList<String>,
) {
    var length = firstLength
    var start = 0
    // An input with no characters appends seven empty entries and returns without decoding.
    if (packed.isEmpty()) return repeat(7) { into += "" }
    while (true) {
        into += decodeString(packed.substring(start, start + length), key, table, singleCharMask)
        start += length
        // Stops once the cursor reaches or passes the end, so a length character is read only when
        // more data follows.
        if (start >= packed.length) return
        length = packed[start].code
        start++
    }
}

/**
 * Decodes a string by XOR-ing each character with key combined with table[index % 7], cycling
 * through the seven table entries.
 */
private fun decodeString(encoded: String, key: Int, table: IntArray, singleCharMask: Int): String {
    val chars = encoded.toCharArray()
    // A one-character string is first XOR-ed with singleCharMask and then goes through the same
    // per-index XOR as longer strings.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    // Interned so repeated lookups of an entry share one string instance.
    return String(chars).intern()
}
