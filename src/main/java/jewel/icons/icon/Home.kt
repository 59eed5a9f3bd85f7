/*
 * Builds the Home icon on first access with a literal name and caches it in _home, so later reads
 * return the same ImageVector.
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

/** Placeholder Home icon: one solid shape, built on first use and cached. */
public val Icon.Home: ImageVector
    get() {
        if (_home != null) {
            return _home!!
        }
        _home = Builder(name = "Home", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                // A single closed outline: a roof apex at (12, 3), eaves along y 11 from x 3 to
                // 21, and walls from x 5 to 19 reaching the base at y 21.
                moveTo(12.0f, 3.0f)
                lineTo(21.0f, 11.0f)
                lineTo(19.0f, 11.0f)
                lineTo(19.0f, 21.0f)
                lineTo(5.0f, 21.0f)
                lineTo(5.0f, 11.0f)
                lineTo(3.0f, 11.0f)
                close()
            }
        }
        .build()
        return _home!!
    }

/**
 * Shared between the null check and the assignment in the getter; null before the first read.
 */
private var _home: ImageVector? = null
