/*
 * Describes one dropdown entry: its value, its enabled and read-only flags, and the row content it
 * shows.
 */
package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class DropdownItem<T>(

    val value: T,
    val enabled: Boolean = true,
    val readOnly: Boolean = false,
    val content: @Composable RowScope.() -> Unit
) {

    companion object {
        /**
         * Shared delimiter entry whose value is an empty string.
         */
        val delimiter: DropdownItem<String> = DropdownItem("", "")

    }

}
