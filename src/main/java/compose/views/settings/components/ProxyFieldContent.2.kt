package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OSIntegrationManager
import compose.components.form.FieldKt
import jewel.UtilsKt
import kotlin.jvm.functions.Function3
import org.xnap.commons.i18n.I18n

class ProxyFieldContent(private val i18n: I18n, private val osIntegration: OSIntegrationManager) :
    Function3<AnimatedVisibilityScope, Composer?, Int, Unit> {
    override fun invoke(
        p1: AnimatedVisibilityScope,
        p2: Composer?,
        p3: Int
    ) {
        FieldKt.Field(
            null,
            PaddingValues(
                start = FieldKt.getDefaultFieldPaddings().calculateStartPadding(
                    LayoutDirection.Ltr
                ), top = UtilsKt.getUnit(
                    2
                ), end = FieldKt.getDefaultFieldPaddings().calculateEndPadding(
                    LayoutDirection.Ltr
                ), bottom = UtilsKt.getUnit(
                    1
                )
            ),
            null,
            null,
            null,
            null,
            ComposableLambdaKt.composableLambda(
                p2!!,
                -819890487,
                true,
                ProxyFieldBody(
                    i18n,
                    osIntegration
                )
            ),
            p2, 1572864, 61
        )
    }
}
