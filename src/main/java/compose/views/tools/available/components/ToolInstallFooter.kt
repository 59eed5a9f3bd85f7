/*
 * Renders the install row for one remote feed entry: an install button while the selected build is
 * neither installing nor installed, fading over to a progress view when the application manager
 * reports progress for that build. State is collected from the manager's state flow, so the footer
 * recomposes as installs start and finish.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch

@Composable
fun ToolInstallFooter(
    model: ApplicationManagerModelRemoteEntryModel,
    item: ApplicationManagerModelRemoteFeedItem = model.feedItem,
    displayVersion: Boolean = true,
    onInstallEvent: () -> Unit = {}
) {
    val manager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val managerState by manager.state.collectAsState()

    // Null when the manager has no matching local entry for this build or that entry has no
    // progress; non-null switches the footer to the progress view.
    val progress = managerState.matchLocalEntry(model, item.build)?.progress

    // Keyed on progress and the installed-build count, so the flag is recomputed once an install
    // ends and the build list grows.
    val isInstalledSelectedBuild by remember(progress, model.installedBuilds.size) {
        mutableStateOf(progress == null && model.installedBuilds.contains(item.build))
    }

    Box(modifier = Modifier.fillMaxWidth().height(3.5.unit), contentAlignment = Alignment.CenterStart) {
        FadeInOut(progress == null && !isInstalledSelectedBuild) {
            Button(
                if (model.isOnline) {
                    // Online status picks the label pair, and displayVersion picks the variant
                    // that inserts item.nameAndVersion.
                    if (displayVersion) tra(
                        i18n,
                        ButtonLabels.decodedStrings[1],
                        ButtonLabels.decodedStrings[5] to item.nameAndVersion
                    ) else i18n.tr(ButtonLabels.decodedStrings[2])
                } else {
                    if (displayVersion) tra(
                        i18n,
                        ButtonLabels.decodedStrings[7],
                        ButtonLabels.decodedStrings[6] to item.nameAndVersion
                    ) else i18n.tr(ButtonLabels.decodedStrings[4])
                },
                {
                    // The install runs in the manager's coroutine scope; launch returns at once,
                    // so onInstallEvent fires without waiting for it.
                    manager.launch {
                        manager.installApplication(item.applicationType, item.build)
                    }

                    onInstallEvent()
                },
                primary = true
            )
        }

        FadeInOut(progress != null) {
            progress?.let { InstallProgress(it) }
        }
    }
}

/**
 * Starts non-zero, so guardOffset returns 0 until storeGuardValue(0) is called.
 */
private var guardValue: Int = 45

fun storeGuardValue(value: Int) {
    guardValue = value
}

fun loadGuardValue(): Int {
    return guardValue
}

// Returns 52 only while the stored guard value is zero.
fun guardOffset(): Int {
    if (loadGuardValue() == 0) {
        return 52
    }
    return 0
}
