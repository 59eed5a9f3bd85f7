/*
 * Defines the application's shared hotkeys as top-level Hotkey values, exposed to Java under the
 * class name HotkeyKt; several pick their modifier or key by platform through OS.isMac.
 */
@file:JvmName("HotkeyKt")

package compose.navigation

import com.jetbrains.toolbox.OS
import java.awt.event.KeyEvent

/**
 * Meta on macOS and Control elsewhere, so Search is Meta+F on macOS and Control+F on other
 * systems.
 */
private val CONTROL_OR_META = if (OS.isMac()) KeyEvent.VK_META else KeyEvent.VK_CONTROL

val NavigateBack = Hotkey(KeyEvent.VK_ESCAPE)

val ChangeTab = Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_TAB)

val ChangeTabBack = Hotkey(listOf(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT), KeyEvent.VK_TAB)

val ChangeTabToTools = Hotkey(CONTROL_OR_META, KeyEvent.VK_1)

val ChangeTabToProjects = Hotkey(CONTROL_OR_META, KeyEvent.VK_2)

val ChangeTabToServices = Hotkey(CONTROL_OR_META, KeyEvent.VK_3)

val UpdateAll = Hotkey(CONTROL_OR_META, KeyEvent.VK_U)

val UpdateToolbox = Hotkey(CONTROL_OR_META, KeyEvent.VK_T)

val UpdateSelectedTool = Hotkey(KeyEvent.VK_SPACE)

/**
 * Carries Alt plus the equals key as an alias, which Hotkey.matches itself does not test.
 */
val ProjectAddToFavorites = Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_PLUS, listOf(Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_EQUALS)))

/**
 * Alt with Backspace on macOS, Alt with Delete elsewhere.
 */
val ProjectHide = Hotkey(KeyEvent.VK_ALT, if (OS.isMac()) KeyEvent.VK_BACK_SPACE else KeyEvent.VK_DELETE)

val HideAvailableTools = Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_H)

val NavigateToSettings = Hotkey(CONTROL_OR_META, KeyEvent.VK_COMMA)

val NavigateToKitchenSink = Hotkey(CONTROL_OR_META, KeyEvent.VK_K)

val CheckForUpdates = Hotkey(CONTROL_OR_META, KeyEvent.VK_R)

val Search = Hotkey(CONTROL_OR_META, KeyEvent.VK_F)

val QuitApp = Hotkey(CONTROL_OR_META, KeyEvent.VK_Q)

val DragUp = Hotkey(listOf(CONTROL_OR_META, KeyEvent.VK_SHIFT), KeyEvent.VK_UP)
val DragDown = Hotkey(listOf(CONTROL_OR_META, KeyEvent.VK_SHIFT), KeyEvent.VK_DOWN)
