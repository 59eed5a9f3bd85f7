package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpOffset
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import jewel.Button

// Onboarding callout composable: hides itself once onboarding is finished or its step is processed,
// registers the step as unprocessed, and shows the callout while the step is the active one of its context.
@Composable
fun OnboardingCallout(
  step: InformationalOnboardingSteps,
  calloutAlignment: CalloutAlignment = CalloutAlignment.Bottom,
  arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
  offset: DpOffset = DpOffset.Unspecified,
  header: String? = null,
  text: String
) {
    val onboardingManager = LocalOnboardingManager.current
    val i18n = LocalI18n.current

    // onboarding is finished
    val informationalOnboardingFinished by onboardingManager.informationalOnboardingFinished.collectAsState()
    if (informationalOnboardingFinished) {
        return
    }

    // step already processed
    val processedSteps by onboardingManager.processedInformationalSteps.collectAsState()
    if (processedSteps.contains(step.id)) {
        return
    }
    val unprocessedSteps by onboardingManager.unprocessedInformationalSteps.collectAsState()
    val activeStep = unprocessedSteps.firstOrNull { it.context == step.context }
    val saveStep = remember { { onboardingManager.saveProcessedInformationalStep(step) } }
    if (activeStep == step) {
        Callout(saveStep, calloutAlignment, arrowAlignment, offset, headline = header?.let { { Text(it) } },
            button = { Button(i18n.tr(messages[0]), saveStep, primary = true) }) {
            Text(text)
        }
    }

    LaunchedEffect(step) {
        onboardingManager.registerUnprocessedInformationalStep(step)
    }
}

// Encoded strings of the callout's button, decoded on first use
private val messages: Array<String> by lazy {
    val decoded = arrayOfNulls<String>(3)
    var count = 0
    val encoded = ""
    val length = "".length
    var chunk = 6
    var position = -1
    while (true) {
        position++
        decoded[count++] = decodeMessage(29, messageChars(encoded.substring(position, position + chunk)))
        position += chunk
        if (position >= length) {
            break
        }
        chunk = encoded[position].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

private fun messageChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x27).toChar()
    }
    return cs
}

private fun decodeMessage(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        val mask = when (index % 7) {
            0 -> 63
            1 -> 55
            2 -> 117
            3 -> 64
            4 -> 82
            5 -> 83
            else -> 39
        }
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}
