/*
 * Shows the configured company name as a link to the configured server URL, in the body3 text
 * style.
 */
package views

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import compose.components.Link
import jewel.body3

class ConfigLinkContent(private val actualConfig: TbeMachineConfig) {

    @Composable
    operator fun invoke() {
        Link(
            actualConfig.companyName,
            url = actualConfig.tbeServerUrl,
            style = MaterialTheme.typography.body3
        )
    }
}
