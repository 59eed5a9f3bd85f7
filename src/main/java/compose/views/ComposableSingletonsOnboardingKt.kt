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

import jewel.getUnit

internal object ComposableSingletonsOnboardingKt {
    private val scopeParamName = xorDecode(6, toXorChars(""))

    val lambda_1: @Composable (WizardScope) -> Unit = ComposableSingletonsOnboardingKt1

    val lambda_2: @Composable (WizardScope) -> Unit = {
        val kts = ComposableSingletonsKitchenSinkKt.XmlUtilExa()
                    Configure(it)
    }

    val lambda_3: @Composable () -> Unit = {
        val kts = ComposableSingletonsKitchenSinkKt.XmlUtilExa()
                Box(
                    modifier = Modifier
                        .background(
                            color = MaterialTheme.colors.primary,
                            shape = RoundedCornerShape(1.dp)
                        )
                        .size(getUnit(4), getUnit(0.5))
                )

                Box(
                    modifier = Modifier
                        .background(
                            color = ThemeItemSecondaryTextColor.current,
                            shape = RoundedCornerShape(1.dp)
                        )
                        .size(getUnit(7.5), getUnit(0.5))
                )

    }

    val lambda_4: @Composable () -> Unit = {
        val kts = ComposableSingletonsKitchenSinkKt.XmlUtilExa()
                Box(
                    modifier = Modifier
                        .background(
                            color = MaterialTheme.colors.primary,
                            shape = RoundedCornerShape(getUnit(1))
                        )
                        .size(getUnit(2))
                )

                Zebra(
                    gap = getUnit(0.5),
                    content = lambda_3
                )

    }

    // Flips the first char of a single-char input before decoding
    private fun toXorChars(text: String): CharArray {
        val c = text.toCharArray()
        if (c.size < 2) {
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
            text[i] = (c.code xor (mask xor m)).toChar()
        }
        return String(text).intern()
    }

}
