package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaKt
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.FieldKt
import kotlin.jvm.functions.Function3
import org.xnap.commons.i18n.I18n

class ProxyUrlField(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager
) : Function3<AnimatedVisibilityScope, Composer?, Int, Unit> {
    override fun invoke(
        p1: AnimatedVisibilityScope,
        p2: Composer?,
        p3: Int
    ) {
        FieldKt.Field(
            null,
            null,
            null,
            null,
            null,
            null,
            ComposableLambdaKt.composableLambda(
                p2!!,
                -819890382,
                true,
                ProxyUrlInput(
                    i18n,
                    settingsState,
                    settingsManager
                )
            ),
            p2, 1572864, 63
        )
    }
}
