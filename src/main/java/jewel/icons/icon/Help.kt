/*
 * Builds the Help icon once, using a literal name, and caches it in the file-level _help variable,
 * which is read before its declaration but is initialized before any access.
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

/** Placeholder Help icon: one solid shape, built on first use and cached. */
public val Icon.Help: ImageVector
    get() {
        // Once built, the vector is returned directly.
        if (_help != null) {
            return _help!!
        }
        _help = Builder(name = "Help", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                moveTo(12.0f, 4.0f)
                // A large clockwise arc of radius 8 ending just beside its start point traces a
                // nearly full circle. Per SVG arc rules, identical endpoints would draw nothing.
                arcTo(8.0f, 8.0f, 0.0f, true, true, 11.99f, 4.0f)
                close()
            }
        }
        .build()
        return _help!!
    }

/**
 * Stays null until the getter first runs.
 */
private var _help: ImageVector? = null
