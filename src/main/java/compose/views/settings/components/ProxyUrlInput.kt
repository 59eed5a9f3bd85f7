package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.InputKt
import kotlin.jvm.functions.Function3
import org.xnap.commons.i18n.I18n

class ProxyUrlInput(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager
) : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        p1: RowScope,
        p2: Composer?,
        p3: Int
    ) {
        // Skips the input when recomposition is not needed.
        if (((p3 and 0x51) xor 0x10) != 0 || !p2!!.skipping) {
            InputKt.Input(
                settingsState.value.proxy.configurationUrl,
                null,
                null,
                ProxyUrlChangeHandler(settingsManager),
                false,
                false,
                i18n.tr(STRINGS[1]),
                null,
                false,
                null,
                null,
                p2, 0, 0, 1974
            )
        } else {
            p2!!.skipToGroupEnd()
        }
    }

    companion object {
        private val STRINGS: Array<String?>

        // Strings are stored encoded in length-prefixed chunks and decoded on class load.
        init {
            val strings = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            var chunkLength = '\u000b'
            var index = -1
            while (true) {
                index++
                val decoded = decode(46, prepare(packed.substring(index, index + chunkLength.code)))
                strings[count++] = decoded
                index += chunkLength.code
                if (index >= length) {
                    break
                }
                chunkLength = packed[index]
            }
            STRINGS = strings
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x49).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 119
                    1 -> 11
                    2 -> 78
                    3 -> 82
                    4 -> 75
                    5 -> 113
                    else -> 73
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
