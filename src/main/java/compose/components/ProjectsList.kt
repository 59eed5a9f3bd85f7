package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import compose.components.layout.getTitleIconContent
import kotlinx.coroutines.delay

private val openingStateDuration = 3000L

internal val titleSpaceIconContent: Map<String, InlineTextContent> = getTitleIconContent { ComposeIcon() }

@Composable
internal fun ProjectsList(
    modifier: Modifier = Modifier,
    topContentPadding: DpSize,
    bottomContentPadding: DpSize,
) {
    val topCellIndexState = remember { mutableStateOf(-1) }
    val bottomCellIndex = remember { mutableStateOf(-1) }

    // Cycles the top cell, holding each state for its own duration
    LaunchedEffect(Unit) {
        while (true) {
            topCellIndexState.value = topCellIndexState.value.inc()

            if (topCellIndexState.value == 3) {
                topCellIndexState.value = 0
            }

            val delay = when (topCellIndexState.value) {
                0 -> openingStateDuration
                1 -> 2100L
                2 -> 4200L
                3 -> 1800L
                else -> 0L
            }

            delay(delay)
        }
    }

    LaunchedEffect(Unit) {
        delay(TimeUtcBaseDuration.millis)
        delay(TimeUtcBaseDuration.millis * 3)

        while (true) {
            bottomCellIndex.value = bottomCellIndex.value.inc()
            delay(TimeUtcBaseDuration.millis * 10)
        }
    }

    LazyColumn(
        modifier = modifier
            .width(578.dp)
            .clipToBounds(),
        contentPadding = PaddingValues(
            top = topContentPadding.height,
            bottom = bottomContentPadding.height,
        ),
    ) {
        item {
            when (topCellIndexState.value) {
                0 -> CellForOpening()

                1 -> CellForProjects()

                2 -> CellForAbout(topContentPadding = topContentPadding)

                3 -> CellForVersion()
            }
        }

        item {
            CellForCurrentRepositories(cellIndex = bottomCellIndex)
        }
    }
}
