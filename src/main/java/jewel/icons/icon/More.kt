/*
 * Builds the More icon once under a literal name and caches it in _more for later reads.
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

/** Placeholder More icon: one solid shape, built on first use and cached. */
public val Icon.More: ImageVector
    get() {
        if (_more != null) {
            return _more!!
        }
        _more = Builder(name = "More", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                // One closed horizontal bar, 16 by 4, spanning x 4–20 and y 10–14, so it is
                // centred vertically in the 24-unit viewport.
                moveTo(4.0f, 10.0f)
                lineTo(20.0f, 10.0f)
                lineTo(20.0f, 14.0f)
                lineTo(4.0f, 14.0f)
                close()
            }
        }
        .build()
        return _more!!
    }

/**
 * Stays null until the getter's first call stores the result.
 */
private var _more: ImageVector? = null
