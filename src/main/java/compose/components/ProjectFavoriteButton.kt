/*
 * Composable icon button for a project's favorite state: it picks a filled or outlined favorite
 * icon from the entry's flag, shows the given hint, and calls the supplied click handler.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined

internal class ProjectFavoriteButton(
    private val entry: ApplicationManagerModelProjectEntry,
    private val hint: String,
    private val handleAddToFavoritesClick: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(
            if (entry.project.favorite) {
                Icon.Favorite
            } else {
                Icon.FavoriteOutlined
            },
            2.unit,
            3.unit,
            hint,
            handleAddToFavoritesClick,
        )
    }
}
