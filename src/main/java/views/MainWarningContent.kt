/*
 * Holds a machine config and, when invoked from a composable, renders the enterprise
 * authentication warning for that config.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig

internal class MainWarningContent constructor(
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    operator fun invoke() {
        EnterpriseAuthenticationWarning(config = actualConfig)
    }
}
