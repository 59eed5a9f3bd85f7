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
    operator fun invoke(receiver: RowScope) {
        var modifier = Modifier
        var horizontalArrangement = Arrangement.spacedBy(2.unit)
        var verticalAlignment = Alignment.Top
        Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            content = rowScope@{
                var i = 1
                while (i <= 10) {
                    ProgressIndicator(i / 10f)
                    i++
                }
                ProgressIndicator()
            }
        )
    }
}
