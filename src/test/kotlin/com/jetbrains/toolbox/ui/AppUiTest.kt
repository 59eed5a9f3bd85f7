/*
 * runAppUiTest builds the app's window content with createToolboxWindow against a freshly started
 * StandInServer. It passes the data directory through a system property and hosts the content in
 * runComposeUiTest, backed by a real AWT ComposeWindow. While a test runs, the ToolboxWindow and
 * its ComposeApplicationWindow are registered in applicationWindows, so that pressKey can route
 * key events to the window's shortcuts. returningUser prepares a directory before the app starts.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.createToolboxWindow
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.test.StandardTestDispatcher
import navigation.Screen
import standin.StandInServer

/**
 * Runs [test] on the app's real window content, with the managers that the start creates, kept in [dataDirectory] and
 * talking to a fresh stand-in server (on [port], any free one for 0) and to the desktop through [osIntegrationManager].
 * The content needs an AWT window, so this runs on a display (Xvfb on CI); keys go to the window's shortcuts with
 * [pressKey].
 */
@OptIn(ExperimentalTestApi::class)
fun runAppUiTest(
    dataDirectory: Path,
    initialScreen: Screen = Screen.Main,
    osIntegrationManager: OSIntegrationManager = OSIntegrationManagerImpl(),
    port: Int = 0,
    test: ComposeUiTest.(ToolboxWindow) -> Unit,
) {
    val server = StandInServer(port).start()
    // The property is set before createToolboxWindow builds the managers, so they use the test's
    // directory. It is cleared in finally so later tests start clean.
    System.setProperty(StandardPaths.DATA_DIR_PROPERTY, dataDirectory.toString())
    // updates of the app wait for a click, so that no download changes the screen under a test
    SettingsManagerImpl(dataDirectory).settings.update { it.copy(update = it.update.copy(installAutomatically = false)) }
    try {
        val toolboxWindow = createToolboxWindow(server.url, osIntegrationManager)
        lateinit var awtWindow: ComposeWindow
        // ComposeWindow is a Swing component, so it is created on the event dispatch thread, and
        // the test blocks until it exists.
        SwingUtilities.invokeAndWait { awtWindow = ComposeWindow() }
        // Published in testWindow so tests can read and change the frame's visibility directly.
        testWindow = awtWindow
        val window = ToolboxWindow.ComposeApplicationWindow(awtWindow, null)
        applicationWindows[toolboxWindow] = window
        // effects run where the content composes, as in the app's window: by default the test's dispatcher runs them
        // unconfined, so that a manager's thread would write the content's state while it composes, and the screen
        // missed that change
        runComposeUiTest(effectContext = StandardTestDispatcher()) {
            // keys reach the window's shortcuts as the window's own content hands them on
            setContent {
                Box(Modifier.onPreviewKeyEvent(window::onPreviewKeyEvent).onKeyEvent(window::onKeyEvent)) {
                    toolboxWindow.ToolboxWindowContent(
                        saveableStateRegistry = SaveableStateRegistry(emptyMap()) { true },
                        initialScreen = initialScreen,
                        window = window,
                    )
                }
            }
            test(toolboxWindow)
        }
        // The frame is disposed on the event dispatch thread, and the window is unregistered so
        // that pressKey no longer reaches it.
        SwingUtilities.invokeAndWait { awtWindow.dispose() }
        applicationWindows.remove(toolboxWindow)
    } finally {
        System.clearProperty(StandardPaths.DATA_DIR_PROPERTY)
        server.stop()
    }
}

/** The AWT window of the test that runs, which the app's window shortcuts show and hide. */
lateinit var testWindow: ComposeWindow

/** A user past the onboarding and the agreement, who has seen the news. */
fun returningUser(directory: Path): Path = directory.also {
    // The directory must exist before the managers below write their files into it.
    Files.createDirectories(it)
    OnboardingManagerImpl(it).apply {
        saveCurrentTechnicalStep(3)
        // Marks every informational step as processed, so none is offered at start.
        InformationalOnboardingSteps.entries.forEach(::saveProcessedInformationalStep)
    }
    EndUserAgreementManagerImpl(it).accepted = true
    // Written as raw JSON listing the news entry as already shown.
    Files.writeString(it.resolve("feedjet.json"), """{"shownIds":["news-notebook"]}""")
}

/** The window that hands the keys of each running test's app to its shortcuts, as a shown window does. */
private val applicationWindows = ConcurrentHashMap<ToolboxWindow, ToolboxWindow.ComposeApplicationWindow>()

/** Presses [key], with Ctrl where [ctrl] and Shift where [shift], in the window, which hands keys to its shortcuts. */
@OptIn(ExperimentalTestApi::class, InternalComposeUiApi::class)
fun ComposeUiTest.pressKey(window: ToolboxWindow, key: Key, ctrl: Boolean = false, shift: Boolean = false) = runOnUiThread {
    // Building a KeyEvent from a Key needs the internal constructor, hence the
    // InternalComposeUiApi opt-in.
    val event = KeyEvent(key, KeyEventType.KeyDown, isCtrlPressed = ctrl, isShiftPressed = shift)
    // The preview handler sees the event first, and the plain handler only if the preview did not
    // consume it. getValue throws for a window that no running runAppUiTest registered.
    applicationWindows.getValue(window).let { it.onPreviewKeyEvent(event) || it.onKeyEvent(event) }
}

/** The buttons of the screen. */
val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

/**
 * Waits up to ten seconds for any node whose text matches, whole or as a substring, and fails the
 * test on timeout.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForText(text: String, substring: Boolean = false) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
