/*
 * Builds the Info icon lazily under a literal name and caches it in _info for all later reads.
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

/** Placeholder Info icon: one solid shape, built on first use and cached. */
public val Icon.Info: ImageVector
    get() {
        if (_info != null) {
            return _info!!
        }
        _info = Builder(name = "Info", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                // A square from 4 to 20 on both axes with rounded corners. Each quadTo uses the
                // square's true corner as its control point, giving a corner radius of 2; for
                // example, (18, 4) curves to (20, 6) via (20, 4).
                moveTo(6.0f, 4.0f)
                lineTo(18.0f, 4.0f)
                quadTo(20.0f, 4.0f, 20.0f, 6.0f)
                lineTo(20.0f, 18.0f)
                quadTo(20.0f, 20.0f, 18.0f, 20.0f)
                lineTo(6.0f, 20.0f)
                quadTo(4.0f, 20.0f, 4.0f, 18.0f)
                lineTo(4.0f, 6.0f)
                quadTo(4.0f, 4.0f, 6.0f, 4.0f)
                close()
            }
        }
        .build()
        return _info!!
    }

/**
 * Stays null until the first read of Icon.Info builds the vector.
 */
private var _info: ImageVector? = null
