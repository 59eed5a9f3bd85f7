/*
 * Provides three what's-new screens. One shows the pending update's notes with an install button.
 * One renders the what's-new data of the running version. The third renders HTML typed into a
 * field as the real screens would. The first follows the update manager's status flow, so its
 * notes and button react as an update is found or installed.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalUpdateManager

import components.layout.View

import compose.components.WhatsNew
import compose.jewel.SimpleHtmlView

import jewel.Button
import jewel.Input
import jewel.unit

import kotlinx.coroutines.launch

/**
 * What's new in the available update of the application, with the button that installs it.
 */
@Composable
fun WhatsNewInLatestApp() {
    val updateManager = LocalUpdateManager.current
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    // Status is collected as state, so the footer and notes recompose whenever the update manager
    // publishes a new status.
    val updateInfo = updateManager.status.collectAsState()

    // The footer with the Update button exists only while an update is available.
    View(
        footerVisible = updateInfo.value.updateAvailable,
        footerContent = {
            Button(i18n.tr("Update"), {
                // Runs in the composition's coroutine scope, which is cancelled when the screen
                // leaves composition.
                scope.launch { updateManager.update(true) }
            }, enabled = !updateInfo.value.updateRunning, primary = true)
        },
    ) {
        // Missing notes render as an empty HTML view rather than failing.
        SimpleHtmlView(updateInfo.value.whats_new ?: "")
    }
}

/**
 * What's new in the running version of the application.
 */
@Composable
fun WhatsNewInCurrentApp(whatsNew: WhatsNew) {
    View {
        WhatsNew(whatsNew)
    }
}

/**
 * A developer's screen that shows the given what's-new HTML as the what's-new pages show it.
 */
@Composable
fun TestWhatsNew() {
    val i18n = LocalI18n.current
    // rememberSaveable keeps the typed HTML across recreation of the screen, not just across
    // recompositions.
    val html = rememberSaveable { mutableStateOf("") }

    View {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Input(
                value = html.value,
                onValueChange = { html.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = i18n.tr("What's new HTML"),
                isMultiline = true,
            )
            Spacer(Modifier.height(2.unit))
            // A new WhatsNew is built from the current text on every recomposition, so the preview
            // follows each keystroke.
            WhatsNew(WhatsNew(fullHtml = html.value))
        }
    }
}
