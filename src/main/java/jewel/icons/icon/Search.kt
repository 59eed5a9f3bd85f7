/*
 * Builds the Search icon lazily under a literal name and caches it in _search for all later reads.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/** Placeholder Search icon: one solid shape, built on first use and cached. */
public val Icon.Search: ImageVector
    get() {
        if (_search != null) {
            return _search!!
        }
        _search = Builder(name = "Search", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                // The handle's straight edges run diagonally from (15, 13.6) out to the corner
                // near (21, 21) and back to (13.6, 15).
                moveTo(15.0f, 13.6f)
                lineTo(21.0f, 19.6f)
                lineTo(19.6f, 21.0f)
                lineTo(13.6f, 15.0f)
                // A large clockwise arc of radius 7 from (13.6, 15) back to the start point forms
                // the lens. With nonzero fill it merges with the handle into one solid shape.
                arcTo(7.0f, 7.0f, 0.0f, true, true, 15.0f, 13.6f)
                close()
            }
        }
        .build()
        return _search!!
    }

/**
 * Stays null until the first read builds the vector.
 */
private var _search: ImageVector? = null
