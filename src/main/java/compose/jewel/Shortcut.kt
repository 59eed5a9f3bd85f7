/*
 * Composable helpers that register a hotkey and each of its aliases with the same action, can wrap
 * content in a tooltip that shows the hotkey, and bind the navigate-back hotkey to the current
 * navigator.
 */
package compose.jewel

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.navigation.Hotkey
import compose.navigation.NavigateBack
import navigation.LocalNavigator
import unnamed.DisposableShortcutSubscription

@Composable
fun HotkeyEffect(hotkey: Hotkey, action: () -> Unit) {
    DisposableShortcutSubscription(hotkey) {
        addShortcut(hotkey, allowRepeatEvents = true, callback = action)
        // Aliases share the action and also allow repeat events, so they behave the same as the
        // main hotkey.
        hotkey.aliases.forEach {
            addShortcut(it, allowRepeatEvents = true, callback = action)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BoxWithHotkey(
    hotkey: Hotkey,
    tooltip: String,
    action: () -> Unit,
    block: @Composable () -> Unit
) {
    HotkeyEffect(hotkey, action)
    TooltipArea(
        tooltip = {
            HotkeyTooltip(tooltip, hotkey)
        },
    ) {
        block()
    }
}


@Composable
fun NavigateBackHotkeyEffect() {
    // The navigator is read during composition and captured by the hotkey callback.
    val navigator = LocalNavigator.current
    HotkeyEffect(NavigateBack) {
        navigator.back(generator = EventGenerator.hotkey)
    }
}
