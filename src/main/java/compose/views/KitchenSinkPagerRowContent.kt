/*
 * Shows a ten-page wizard pager with back and forward links that move the selected page. The
 * selected index is kept in remembered state, so it survives recomposition. Both links clamp it to
 * the range 0 to count - 1.
 */
package compose.views

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.LinkButton
import compose.components.WizardPager

import jewel.Label
import jewel.unit

import kotlin.math.max
import kotlin.math.min

@Composable
internal fun RowScope.KitchenSinkPagerRowContent() {
    val count = 10
    var selectedIndexState by remember { mutableStateOf(0) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Label("")
        Spacer(Modifier.width(1.unit))
        WizardPager(selectedIndexState, count)
        Spacer(Modifier.width(2.unit))
        // max keeps the index at 0 when going back from the first page.
        LinkButton("", { selectedIndexState = max(0, selectedIndexState - 1) })
        Spacer(Modifier.width(1.unit))
        // min stops at count - 1 = 9, so pressing forward on the last page leaves it selected.
        LinkButton("", { selectedIndexState = min(count - 1, selectedIndexState + 1) })
    }
}
