/*
 * Holds reusable composable lambdas for an onboarding wizard and its illustration. welcomeStep and
 * configureStep pass the WizardScope straight to their content. welcomeIllustration draws a
 * rounded square, then hands illustrationRow to Zebra with a half-unit interval. A private string
 * is built once when the object initializes: toXorChars prepares a char array, and xorDecode
 * rewrites it in place and interns it.
 */
package compose.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.components.WizardScope
import compose.components.layout.Zebra

import jewel.unit

internal object ComposableSingletonsOnboardingKt {
    /**
     * toXorChars runs first so that xorDecode receives a fresh array that it is free to overwrite.
     */
    private val scopeParamName = xorDecode(6, toXorChars(""))

    val welcomeStep: @Composable (WizardScope) -> Unit = { WelcomeStepContent.invoke(it) }

    val configureStep: @Composable (WizardScope) -> Unit = {
                    Configure(it)
    }

    /**
     * Emits two bars of equal height, 4 units then 7.5 units long, directly into the caller's
     * layout scope, so the caller's container decides how they are arranged.
     */
    val illustrationRow: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .background(
                            color = MaterialTheme.colors.primary,
                            shape = RoundedCornerShape(1.dp)
                        )
                        .size(4.unit, 0.5.unit)
                )

                Box(
                    modifier = Modifier
                        .background(
                            color = ThemeItemSecondaryTextColor.current,
                            shape = RoundedCornerShape(1.dp)
                        )
                        .size(7.5.unit, 0.5.unit)
                )

    }

    /**
     * The square is 2 units wide with a 1-unit corner radius.
     */
    val welcomeIllustration: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .background(
                            color = MaterialTheme.colors.primary,
                            shape = RoundedCornerShape(1.unit)
                        )
                        .size(2.unit)
                )

                Zebra(
                    interval = 0.5.unit,
                    content = illustrationRow
                )

    }

    // Flips the first char of a single-char input before decoding
    private fun toXorChars(text: String): CharArray {
        val c = text.toCharArray()
        // Inputs of any other length are returned unchanged.
        if (c.size == 1) {
            c[0] = (c[0].code xor 0x5E).toChar()
        }
        return c
    }

    // XORs each char with the mask combined with a key repeating every 7 positions
    private fun xorDecode(mask: Int, text: CharArray): String {
        text.forEachIndexed { i, c ->
            val m = when (i % 7) {
                0 -> 94
                1 -> 47
                2 -> 47
                3 -> 12
                4 -> 52
                5 -> 59
                else -> 94
            }
            // The mask and the table entry are combined first, and the result overwrites the
            // caller's array element.
            text[i] = (c.code xor (mask xor m)).toChar()
        }
        // intern returns the pooled instance, so equal results share one String object.
        return String(text).intern()
    }

}
