package com.jetbrains.toolbox.ui

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.awt.ComposeWindow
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
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.createToolboxWindow
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import navigation.Screen
import standin.StandInServer

/**
 * Runs [test] on the app's real window content, with the managers that the start creates, kept in [dataDirectory] and
 * talking to a fresh stand-in server (on [port], any free one for 0); they open files and links through
 * [osIntegration]. The content needs an AWT window, so this runs on a display (Xvfb on CI).
 */
@OptIn(ExperimentalTestApi::class)
fun runAppUiTest(
    dataDirectory: Path,
    initialScreen: Screen = Screen.Main,
    osIntegration: OSIntegrationManager = OSIntegrationManagerImpl(),
    port: Int = 0,
    test: ComposeUiTest.(ToolboxWindow) -> Unit,
) {
    val server = StandInServer(port).start()
    System.setProperty(StandardPaths.DATA_DIR_PROPERTY, dataDirectory.toString())
    try {
        val toolboxWindow = createToolboxWindow(server.url, osIntegration)
        lateinit var awtWindow: ComposeWindow
        SwingUtilities.invokeAndWait { awtWindow = ComposeWindow() }
        runComposeUiTest {
            setContent {
                toolboxWindow.ToolboxWindowContent(
                    saveableStateRegistry = SaveableStateRegistry(emptyMap()) { true },
                    initialScreen = initialScreen,
                    window = ToolboxWindow.ComposeApplicationWindow(awtWindow, null),
                )
            }
            test(toolboxWindow)
        }
        SwingUtilities.invokeAndWait { awtWindow.dispose() }
    } finally {
        System.clearProperty(StandardPaths.DATA_DIR_PROPERTY)
        server.stop()
    }
}

/** A user past the onboarding and the agreement, who has seen the news. */
fun returningUser(directory: Path): Path = directory.also {
    Files.createDirectories(it)
    OnboardingManagerImpl(it).apply {
        saveCurrentTechnicalStep(3)
        InformationalOnboardingSteps.entries.forEach(::saveProcessedInformationalStep)
    }
    EndUserAgreementManagerImpl(it).accepted = true
    Files.writeString(it.resolve("feedjet.json"), """{"shownIds":["news-notebook"]}""")
}

/** The buttons of the screen. */
val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForText(text: String, substring: Boolean = false) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
