/*
 * Renders the search field's tooltip as one row: the placeholder followed by a secondary-styled
 * label taken from Search's string form, placed inside a RichTooltip.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText
import compose.jewel.RichTooltip
import compose.navigation.Search

import jewel.unit

/**
 * Called like a composable function; the placeholder is shown exactly as given.
 */
class SearchInputTooltipContent(private val placeholder: String) {
    @Composable
    operator fun invoke() {
        RichTooltip {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both texts align by baseline, so they share one text line whatever their styles.
                // The one-unit end padding separates the placeholder from the label.
                Text(
                    modifier = Modifier
                        .alignByBaseline()
                        .padding(end = 1.unit),
                    text = placeholder
                )

                SecondaryText(
                    modifier = Modifier
                        .alignByBaseline(),
                    text = Search.toString()
                )
            }
        }
    }
}
