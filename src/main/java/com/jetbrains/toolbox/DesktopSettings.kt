/*
 * Keeps two user settings in effect on the desktop. Autostart writes or deletes a login entry as
 * the autostart flag changes, and GlobalHotkey installs a system-wide key hook as the hotkey
 * changes. Each subscribes in its constructor to SettingsManager.settings through the manager's
 * own coroutine scope, maps out its one field and reacts only when that field differs from its
 * previous value. Autostart acts only on Linux and skips the first value, while GlobalHotkey acts
 * on the first value too and matches every native key press against the stored hotkey string.
 */
package com.jetbrains.toolbox

import com.github.kwhat.jnativehook.GlobalScreen
import com.github.kwhat.jnativehook.NativeInputEvent
import com.github.kwhat.jnativehook.NativeHookException
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import com.github.kwhat.jnativehook.keyboard.SwingKeyAdapter
import compose.components.form.convertToShortcut
import java.awt.event.KeyEvent
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.logging.Level
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * Starts the program when the user logs in while [SelfSettings.autostart][com.jetbrains.toolbox.datamodel.SelfSettings.autostart]
 * is on: an XDG autostart entry in [directory] whose Exec starts the program as it was started (in the same working
 * directory); switching the setting off removes the entry.
 */
class Autostart(settingsManager: SettingsManager, private val directory: Path = defaultDirectory) {
    /**
     * Deleting and writing always use this one path, so there is never more than one entry per
     * application directory name.
     */
    private val entry = directory.resolve("${StandardPaths.APP_DIR_NAME}.desktop")

    init {
        // the entry changes with the setting, before the change returns; the loaded value is the desktop's already
        if (OS.isLinux()) {
            settingsManager.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
                // drop(1) skips the value current at subscription, so constructing this never
                // rewrites or deletes an existing entry.
                settingsManager.settings.map { it.autostart }.distinctUntilChanged().drop(1).collect(::apply)
            }
        }
    }

    /**
     * Off deletes the entry, with no error if it is absent; on rebuilds it from the current
     * process and overwrites any earlier entry. IO failures are logged, not thrown, so the
     * collector keeps running.
     */
    private fun apply(enabled: Boolean) {
        try {
            if (!enabled) {
                Files.deleteIfExists(entry)
                return
            }
            // the process's own arguments: the JDK leaves out those of a long command line
            val arguments = Files.readString(Paths.get("/proc/self/cmdline")).split('\u0000').dropLast(1)
            // The executable's full path replaces argument zero when the process info knows it;
            // the other arguments stay as read.
            val command = listOf(ProcessHandle.current().info().command().orElse(arguments[0])) + arguments.drop(1)
            Files.createDirectories(directory)
            Files.writeString(
                entry,
                "[Desktop Entry]\nType=Application\nName=Developer tools manager\nPath=${System.getProperty("user.dir")}\n" +
                    "Exec=${command.joinToString(" ", transform = ::quote)}\n",
            )
        } catch (e: IOException) {
            Logger.error(e) { "Cannot change the autostart entry $entry" }
        }
    }

    /**
     * quote turns a$b into "a\\$b" and a single backslash into four: Exec needs a backslash before
     * a quote, backtick, dollar or backslash, and the string escape then doubles every backslash.
     * A % becomes %%.
     */
    companion object {
        /** `autostart` in `$XDG_CONFIG_HOME`, by default `~/.config`. */
        val defaultDirectory: Path
            get() = (System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotEmpty() }?.let { Paths.get(it) }
                ?: Paths.get(System.getProperty("user.home").orEmpty(), ".config")).resolve("autostart")

        /** [argument] quoted for the Exec key of a desktop entry (quoting, then the string's own escapes). */
        private fun quote(argument: String): String =
            "\"" + argument.replace(Regex("[\"`$\\\\]")) { "\\\\" + it.value.replace("\\", "\\\\") }.replace("%", "%%") + "\""
    }
}

/**
 * The user's global hotkey ([UISettings.hotkey][com.jetbrains.toolbox.datamodel.UISettings.hotkey]): registered
 * system-wide through a native hook again whenever the setting changes, it runs [action] when pressed; an empty
 * hotkey registers nothing.
 */
class GlobalHotkey(settingsManager: SettingsManager, private val action: () -> Unit) : SwingKeyAdapter() {
    /** The registered hotkey, spelled as [convertToShortcut] spells a pressed key; empty for none. */
    @Volatile
    private var hotkey = ""

    init {
        // Unlike Autostart, this runs on every OS and also takes the first value, but the launch
        // is dispatched normally, so registration can happen after construction.
        settingsManager.launch {
            settingsManager.settings.map { it.ui.hotkey }.distinctUntilChanged().collect(::register)
        }
    }

    private fun register(hotkey: String) {
        // An empty value that replaces an empty one does nothing, so a hotkey that was never set
        // never touches the native hook.
        if (hotkey.isEmpty() && this.hotkey.isEmpty()) return
        this.hotkey = hotkey
        try {
            // Removing first keeps the listener from being added twice when one hotkey replaces
            // another.
            GlobalScreen.removeNativeKeyListener(this)
            if (hotkey.isEmpty()) {
                if (GlobalScreen.isNativeHookRegistered()) GlobalScreen.unregisterNativeHook()
                return
            }
            // Set before registering, so the hook's registration messages below WARNING stay
            // hidden.
            nativeHookLog.level = Level.WARNING
            if (!GlobalScreen.isNativeHookRegistered()) GlobalScreen.registerNativeHook()
            GlobalScreen.addNativeKeyListener(this)
        } catch (e: NativeHookException) {
            Logger.error(e) { "Cannot register the global hotkey $hotkey" }
        } catch (e: LinkageError) {
            Logger.error(e) { "Cannot register the global hotkey $hotkey" }
        }
    }

    override fun nativeKeyPressed(nativeEvent: NativeKeyEvent) {
        val key = getJavaKeyEvent(nativeEvent)
        // the key as the hotkey field records a pressed key: with its char unless it is an action key; the modifiers
        // are taken apart here, the hook's own conversion of them loses Ctrl
        val modifiers = MODIFIERS.entries.fold(0) { all, (native, java) -> if (nativeEvent.modifiers and native != 0) all or java else all }
        val char = if (key.isActionKey) KeyEvent.CHAR_UNDEFINED else key.keyCode.toChar()
        val pressed = KeyEvent(this, KeyEvent.KEY_PRESSED, key.`when`, modifiers, key.keyCode, char)
        // hotkey is volatile, so this callback sees the latest value that register wrote on the
        // collector's thread.
        if (hotkey.isNotEmpty() && convertToShortcut(pressed) == hotkey) action()
    }

    private companion object {
        /** The native hook's own log, which tells of every registration; kept here so that its level stays. */
        val nativeHookLog: java.util.logging.Logger =
            java.util.logging.Logger.getLogger(GlobalScreen::class.java.packageName)

        /** The hook's modifier masks and the key events' own. */
        val MODIFIERS = mapOf(
            NativeInputEvent.SHIFT_MASK to KeyEvent.SHIFT_DOWN_MASK,
            NativeInputEvent.CTRL_MASK to KeyEvent.CTRL_DOWN_MASK,
            NativeInputEvent.META_MASK to KeyEvent.META_DOWN_MASK,
            NativeInputEvent.ALT_MASK to KeyEvent.ALT_DOWN_MASK,
        )
    }
}
