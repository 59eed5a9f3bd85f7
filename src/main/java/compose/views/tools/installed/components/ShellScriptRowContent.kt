/*
 * Shows the shell-script field in an installed tool's row. With the flag on, it renders an
 * editable Input that shows the tool's saved script or, when that is empty and the global setting
 * is on, a default name. Each edit goes to a ShellScriptSaveAction bound to the application
 * manager and the tool. With the flag off, it shows a translated plain text instead. The texts
 * come from a six-slot companion table filled from two encoded segments.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

internal class ShellScriptRowContent(
    private val shellScriptEnabled: Boolean,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val applicationManager: ApplicationManager,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        if (shellScriptEnabled) {
            val shellScript = tool.settings?.shellScript.orEmpty()
            // The default name comes from the tool's settings model when present, otherwise from a
            // translated fallback. The same value serves both as the substituted field value and
            // as the input's hint.
            val defaultShellScriptPlaceholder = tool.settingsModel.shellScripts?.shellScriptDefaultName
                ?: i18n.tr(strings[3])
            // Example: a tool with null settings gets "" from orEmpty, and if global SelfSettings
            // has shell scripts enabled it shows the default name. A saved script, or the global
            // setting turned off, shows the saved value unchanged.
            val text = if (shellScript.isEmpty() && settingsState.value.shellScripts.enabled) {
                defaultShellScriptPlaceholder
            } else {
                shellScript
            }

            Input(
                value = text,
                onValueChange = ShellScriptSaveAction(
                    applicationManager = applicationManager,
                    tool = tool,
                ),
                placeholder = i18n.tr(strings[5]),
                hint = defaultShellScriptPlaceholder,
            )
        } else {
            Text(i18n.tr(strings[0]))
        }
    }

    companion object {
        // Two length-prefixed encoded segments, each with its own key; the first length of each is implicit.
        private val strings: Array<String?> = arrayOfNulls<String>(6).also { result ->
            var count = 0
            // count is declared outside this helper, so the second segment keeps filling slots
            // from where the first one stopped. Each segment supplies its own first length and
            // key.
            fun decodeSegment(encoded: String, firstLength: Int, key: Int) {
                var length = firstLength
                var index = -1
                if (encoded.isEmpty()) { result.fill(""); return }
                while (true) {
                    index++
                    result[count++] = decode(key, encoded.substring(index, index + length))
                    index += length
                    if (index >= encoded.length) {
                        break
                    }
                    length = encoded[index].code
                }
            }
            decodeSegment("", '$'.code, 88)
            decodeSegment("", '/'.code, 87)
        }

        private fun decode(key: Int, encoded: String): String {
            val chars = encoded.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 9).toChar()
            }
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 123
                    1 -> 84
                    2 -> 68
                    3 -> 86
                    4 -> 125
                    5 -> 123
                    else -> 9
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
