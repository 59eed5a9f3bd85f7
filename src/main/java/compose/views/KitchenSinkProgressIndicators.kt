/*
 * Shows a row of progress indicators spaced two units apart: ten with values rising in steps of
 * 0.1 to full, followed by one with no value.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.ProgressIndicator
import jewel.unit

internal object KitchenSinkProgressIndicators {
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(2.unit),
            verticalAlignment = Alignment.Top,
            content = rowScope@{
                var i = 1
                while (i <= 10) {
                    // i / 10f is a float division, so i = 3 gives 0.3 rather than the integer
                    // result 0.
                    ProgressIndicator(i / 10f)
                    i++
                }
                ProgressIndicator()
            }
        )
    }
}
