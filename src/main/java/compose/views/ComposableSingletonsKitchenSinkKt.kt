package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The rows of the kitchen sink, in the order the screen shows them, and the pieces the rows share
 * (tab contents, tag replacements, callout parts). Each lambda calls the class of its number.
 */
internal object ComposableSingletonsKitchenSinkKt {
    val lambda2: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt12.invoke(this) }
    val lambda3: @Composable RowScope.() -> Unit = { KitchenSink23(this) }
    val lambda4: @Composable RowScope.() -> Unit = KitchenSink34.content
    val lambda5: @Composable RowScope.() -> Unit = { KitchenSink44(this) }
    val lambda6: @Composable RowScope.() -> Unit = { KitchenSinkButton45(this) }
    val lambda7: @Composable RowScope.() -> Unit = { KitchenSinkButton46(this) }
    val lambda8: @Composable RowScope.() -> Unit = { KitchenSinkButton47(this) }
    val lambda9: @Composable RowScope.() -> Unit = { KitchenSinkButton48(this) }
    val lambda10: @Composable RowScope.() -> Unit = { KitchenSinkKt2(this) }
    val lambda11: @Composable RowScope.() -> Unit = { KitchenSinkRowContent3() }
    val lambda12: @Composable RowScope.() -> Unit = KitchenSinkLambda4.content
    val lambda13: @Composable RowScope.() -> Unit = { KitchenSinkLinkButton5(this) }
    val lambda14: @Composable RowScope.() -> Unit = { KitchenSink6(this) }
    val lambda15: @Composable RowScope.() -> Unit = { KitchenSink7(this) }
    val lambda16: @Composable RowScope.() -> Unit = { KitchenSink8(this) }
    val lambda17: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt9.invoke(this) }
    val lambda22: @Composable (Modifier) -> Unit = { KitchenSinkLambda15(it) }
    val lambda23: @Composable RowScope.() -> Unit = { KitchenSinkLambda16(this) }
    val lambda25: @Composable RowScope.() -> Unit = { KitchenSinkKt18(this) }
    val lambda26: @Composable RowScope.() -> Unit = { KitchenSinkKt19(this) }
    val lambda27: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSink20.invoke(this) }
    val lambda28: @Composable RowScope.() -> Unit = { KitchenSinkRowLambda21(this) }
    val lambda29: @Composable RowScope.() -> Unit = { KitchenSink22(this) }
    val lambda30: @Composable RowScope.() -> Unit = { KitchenSink24(this) }
    val lambda31: @Composable RowScope.() -> Unit = { KitchenSink25(this) }
    val lambda32: @Composable () -> Unit = { KitchenSinkLambda26() }
    val lambda33: @Composable RowScope.() -> Unit = { KitchenSinkLambda27(this) }
    val lambda34: @Composable RowScope.() -> Unit = { KitchenSinkRowContent28() }
    val lambda35: @Composable () -> Unit = { KitchenSinkText29() }
    val lambda36: @Composable () -> Unit = { KitchenSinkText30() }
    val lambda37: @Composable () -> Unit = { KitchenSinkText31() }
    val lambda38: @Composable () -> Unit = { KitchenSinkText32() }
    val lambda39: @Composable () -> Unit = { KitchenSinkText33() }
    val lambda40: @Composable RowScope.() -> Unit = KitchenSink35.content
    val lambda42: @Composable RowScope.() -> Unit = { with(KitchenSinkRowContent37) { invoke() } }
    val lambda44: @Composable RowScope.() -> Unit = KitchenSinkLambda39.content
    val lambda45: @Composable () -> Unit = KitchenSinkLambda40.content
    val lambda46: @Composable RowScope.() -> Unit = ComposableSingletonsKitchenSinkKt41.lambda46
    val lambda47: @Composable RowScope.() -> Unit = KitchenSinkLambda42.content
    val lambda48: @Composable RowScope.() -> Unit = { KitchenSink43(this) }

    /** The rows of the screen, top to bottom. */
    val rows: List<@Composable RowScope.() -> Unit> = listOf(
        lambda2, lambda3, lambda4, lambda5, lambda6, lambda7, lambda8, lambda9, lambda10, lambda11, lambda12,
        lambda13, lambda14, lambda15, lambda16, lambda17, lambda23, lambda25, lambda26, lambda27, lambda28,
        lambda29, lambda30, lambda31, lambda33, lambda34, lambda40, lambda42, lambda46, lambda47, lambda48,
        kitchenSinkRowContent, { KitchenSinkPagerRowContent() },
    )
}
