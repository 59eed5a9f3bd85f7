/*
 * Asks whether to accept the licence agreement of a tool build and reports the choice through
 * toolAndItem.answer. Accept completes the answer with true and Decline with false, and both then
 * navigate back. Leaving the screen in any way, including the back hotkey, runs the dispose
 * handler, which completes the answer with false. The screen shows the build's icon and full name,
 * version and build before the two buttons.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.demo.LocalI18n

import components.layout.defaultViewContentPaddings

import compose.components.decorations.SecondaryText
import compose.jewel.NavigateBackHotkeyEffect

import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit

import navigation.LocalNavigator

/**
 * Asks to accept the licence agreement of the tool build [toolAndItem] before it is installed; leaving the screen
 * without an answer declines it.
 */
@Composable
fun LicenseAgreement(toolAndItem: ToolAndItem) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val item = toolAndItem.item

    NavigateBackHotkeyEffect()
    // Keyed on toolAndItem: if another build replaces it, the old build's answer is completed with
    // false before the new effect starts.
    DisposableEffect(toolAndItem) {
        onDispose {
            toolAndItem.answer.complete(false)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(defaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is 16 units square and has an empty content description.
        ImageFromDataUrl(item.iconUrl, "", Modifier.size(16.unit))
        Label(item.presentableFullNameAndVersionAndBuild)
        SecondaryText(i18n.tr("Accept the licence agreement of this tool to install it"))
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Button(i18n.tr("Accept"), {
                // The answer is completed before navigating back, so true is set before leaving
                // the screen triggers the dispose handler's false.
                toolAndItem.answer.complete(true)
                navigator.back()
            }, primary = true)
            Spacer(Modifier.width(1.unit))
            Button(i18n.tr("Decline"), {
                toolAndItem.answer.complete(false)
                navigator.back()
            })
        }
    }
}
