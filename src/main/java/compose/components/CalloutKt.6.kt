package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import jewel.unit

// Onboarding callouts for the available tools, the first installed IDE and the detected projects.

@Composable
fun AvailableToolsCallout() {
    val token = toolsListToken()
    val i18n = LocalI18n.current
    OnboardingCallout(
        identifier = InformationalOnboardingSteps.AvailableTools,
        alignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.Start,
        displacement = DpOffset(0.dp, 0.75.unit),
        title = i18n.tr(`$stringTable`[18]),
        body = i18n.tr(`$stringTable`[27]),
    )
    // A non-null token makes the group skip to its end.
    if (token != null) {
        currentComposer.skipToGroupEnd()
    }
}

@Composable
fun FirstIDEInstalledCallout() {
    val token = toolsListToken()
    val i18n = LocalI18n.current
    OnboardingCallout(
        identifier = InformationalOnboardingSteps.FirstIDEInstalled,
        alignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.End,
        title = i18n.tr(`$stringTable`[7]),
        body = i18n.tr(`$stringTable`[19]),
    )
    // A non-null token makes the group skip to its end.
    if (token != null) {
        currentComposer.skipToGroupEnd()
    }
}

@Composable
fun ProjectsDetectedCallout() {
    val token = toolsListToken()
    val i18n = LocalI18n.current
    OnboardingCallout(
        identifier = InformationalOnboardingSteps.ProjectsDetected,
        alignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.Start,
        displacement = DpOffset(0.dp, 1.unit),
        title = i18n.tr(`$stringTable`[22]),
        body = i18n.tr(`$stringTable`[9]),
    )
    // A non-null token makes the group skip to its end.
    if (token != null) {
        currentComposer.skipToGroupEnd()
    }
}

// Decoded string table, filled when the file is initialized.
private lateinit var `$stringTable`: Array<String>

private fun toXorCharArray(value: String): CharArray {
    val chars = value.toCharArray()
    val key = 22
    // Only a single-character value is XORed with 22; any longer value comes back unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor key).toChar()
    }
    return chars
}

private fun decodeString(k: Int, v: CharArray): String {
    for (i in 0 until v.size) {
        val c = v[i]
        // The key repeats every seven positions, so index 9 uses the same entry as index 2, giving
        // k xor 83.
        val key = when (i % 7) {
            0 -> 78
            1 -> 57
            2 -> 83
            3 -> 20
            4 -> 33
            5 -> 51
            else -> 22
        }
        val keyI = k xor key
        // The array is changed in place, so the caller's array holds the result; running it again
        // with the same k restores the input, since XOR undoes itself.
        v[i] = (c.code xor keyI).toChar()
    }
    // Interning returns one shared instance for equal decoded strings.
    return String(v).intern()
}
