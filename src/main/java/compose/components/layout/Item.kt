/*
 * List item layouts. Item lays out an optional pre-action, an icon, a title with an end action,
 * and a description in one row, turning its start and end insets into spacers. ClickableItem adds
 * hover tracking, a selection background and an optional click. LargeItem, MiddleItem and
 * SmallItem each fix a size and title styling on top of ClickableItem. Titles can carry an inline
 * icon: getTitleIconContent builds an inline content map under TitleIconContentKey, and ItemTitle
 * appends a placeholder whose id comes from the same decoded table.
 */
@file:JvmName("ItemKt")
package compose.components.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import androidx.compose.ui.layout.Layout
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import compose.components.decorations.defaultTween
import unnamed.SECONDARY_TEXT_COLOR
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.unit.dp
import compose.jewel.cursor
import jewel.NoIndication
import unnamed.HOVER_BACKGROUND
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.ui.text.AnnotatedString
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.sp

// Decodes the packed string segments into the shared lookup table.
private val stringTable: Array<String> = run {
    // Runs once at file load. Entries are read by fixed positions (4, 18 and 20 below), which the
    // 37 slots must cover.
    val table = arrayOfNulls<String>(37)
    var count = 0
    var source = ""
    var length = source.length
    // The first segment's length is the code of this char. After that, the char following each
    // segment gives the next segment's length.
    var segmentLength = '%'.code
    var index = -1
    var key = 118
    var secondPart = false
    // An empty source ends the run early with 37 empty strings, and nothing below runs.
    if (source.isEmpty()) return@run Array(37) { "" }
    index++
    var segment = source.substring(index, index + segmentLength)
    while (true) {
        // Each segment is decoded with the current key. The key, the source and the first length
        // all switch once, when the first source is used up.
        table[count++] = decodeChars(key, prepareChars(segment))
        index += segmentLength
        // With index at the end of a segment, the char there is the next length, and the index++
        // below steps past it before the substring is taken. Past the end of the second source,
        // the loop stops.
        if (index < length) {
            segmentLength = source[index].code
        } else if (secondPart) {
            break
        } else {
            source = ""
            length = source.length
            segmentLength = '8'.code
            index = -1
            key = 116
            secondPart = true
        }
        index++
        segment = source.substring(index, index + segmentLength)
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

/**
 * The map key under which getTitleIconContent registers its inline icon.
 */
internal val TitleIconContentKey: String = stringTable[4]

val DefaultItemVerticalPadding: Dp = 1.unit

val DefaultItemHorizontalPadding: Dp = APP_HORIZONTAL_PADDING

val DefaultItemContentPadding: PaddingValues =
    PaddingValues(horizontal = DefaultItemHorizontalPadding, vertical = DefaultItemVerticalPadding)

/**
 * Side of the inline title icon square, also used for its placeholder height.
 */
val ItemTitleIconSize: Dp = 1.5.unit

/**
 * Half-unit horizontal gap, placed between a title and its action.
 */
@Composable
fun ItemHorizontalDelimiter() {
    Spacer(Modifier.width(0.5.unit))
}

/**
 * Forces its single child to exactly size by size, whatever the child asks for. Only the first
 * child is measured and placed; any others are not.
 */
@Composable
fun Resizer(size: Dp, content: @Composable () -> Unit) {
    Layout(
        content = content
    ) { measurables, constraints ->
        // We will have one child here
        val sizePx = size.roundToPx()
        // Pinning all four bounds to sizePx fixes the child's size. For example, 12 dp at density
        // 2 gives 24 px each way.
        val innerConstraints =
            constraints.copy(
                minWidth = sizePx,
                minHeight = sizePx,
                maxWidth = sizePx,
                maxHeight = sizePx
            )
        // first() throws when content emits nothing, so content must emit at least one child.
        val placeable = measurables.first().measure(innerConstraints)
        layout(sizePx, sizePx) {
            placeable.place(0, 0)
        }
    }
}

/**
 * Item composition.
 *
 * All customizations made inside the receivers will be override the default values.
 *
 * @param size size of item
 * @param title item title content
 * @param modifier item modifier.
 * @param contentPadding items content padding values
 * @param icon item icon content
 * @param preAction item pre-action content, placed in the start padding space instead of the spacer
 * @param action action content on end side of the title.
 * @param description item description content
 */
@Composable
fun Item(
    size: ItemSize,
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    icon: @Composable ((size: Dp) -> Unit)? = null,
    preAction: @Composable (BoxScope.(size: Dp) -> Unit)? = null,
    action: @Composable (RowScope.() -> Unit)? = null,
    description: @Composable (ColumnScope.() -> Unit)? = null
) {
    // Only top and bottom padding go on the row; start and end padding become the spacers or the
    // preAction box, so preAction can sit inside the start padding.
    Row(
        modifier
            .fillMaxWidth()
            .padding(top = contentPadding.calculateTopPadding(), bottom = contentPadding.calculateBottomPadding())
            .animateContentSize(defaultTween()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Start and end follow the layout direction, so in right-to-left layouts the start padding
        // is on the right.
        val layoutDirection = LocalLayoutDirection.current
        val startSpace = contentPadding.calculateStartPadding(layoutDirection)
        val endSpace = contentPadding.calculateEndPadding(layoutDirection)

        // The preAction box is a square as wide as the start padding. With zero start padding it
        // gets zero size.
        if (preAction == null) Spacer(Modifier.width(startSpace))
        else Box(
            modifier = Modifier.requiredSize(startSpace).align(Alignment.CenterVertically),
            contentAlignment = Alignment.Center
        ) { preAction(startSpace) }

        // The icon slot receives the size's icon size but draws at whatever size it chooses.
        // Callers such as Card wrap it in a Resizer to enforce the square.
        icon?.invoke(size.iconSize)
        // The gap after the icon is added only when there is an icon.
        if (icon != null) Spacer(Modifier.width(1.unit))

        // The column takes the remaining width, so the end spacer stays against the end edge.
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            // The minimum height keeps the title line the same height even when the title has
            // little content.
            Row(
                modifier = Modifier.heightIn(min = 3.unit),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weighted title row takes all width left over by the action, keeping the
                // action at the end edge.
                Row(Modifier.weight(1f), Arrangement.Start, Alignment.Top) {
                    // The title style is provided around title(), so styles set inside title
                    // override it.
                    CompositionLocalProvider(
                        LocalTextStyle provides MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold)
                    ) { title() }
                }
                // The half-unit delimiter appears only when an action exists. The action is
                // centered vertically within its own row, at the end of the title line.
                if (action != null) {
                    ItemHorizontalDelimiter()
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        action()
                    }
                }
            }
            // The description sits under the title line inside the weighted column, so it wraps
            // within the space between the icon and the end padding.
            if (description != null) {
                // Content alpha is set to the secondary color's own alpha, so components that read
                // LocalContentAlpha match that color.
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.body2,
                    LocalContentColor provides SECONDARY_TEXT_COLOR.current,
                    LocalContentAlpha provides SECONDARY_TEXT_COLOR.current.alpha,
                )
                { description() }
            }
        }
        // Mirrors the start spacer, so the end inset also follows layout direction.
        Spacer(Modifier.width(endSpace))
    }
}

/**
 * Wraps an [Item] with hover tracking, a hand cursor while clickable and an optional click handler.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
public fun ClickableItem(
    size: ItemSize,
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: (@Composable (Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Remembered so clicks share one source across recompositions. NoIndication means no press
    // effect is drawn.
    val interactionSource = remember { MutableInteractionSource() }

    // Selection alone gives the hover color. Otherwise the background is transparent, so an
    // unselected, unhovered item shows its parent's background.
    val backgroundColor = if (selected) HOVER_BACKGROUND.current else Color.Transparent

    // Both callbacks return false, so pointerMoveFilter does not consume the move events and outer
    // handlers still see them. Keying on hoveredState rebinds the handlers when a caller passes a
    // different state.
    val onExit = remember(hoveredState) { { hoveredState.value = false; false } }
    val onEnter = remember(hoveredState) { { hoveredState.value = true; false } }

    // Hover is tracked even without onClick, so non-clickable items still highlight. The hand
    // cursor appears only when onClick is set.
    val cursorActionModifier = modifier
        .cursor(PointerIcon.Hand, onClick != null)
        .pointerMoveFilter(onExit = onExit, onEnter = onEnter)

    // A hovered item takes HOVER_BACKGROUND whatever its selection, and the clickable modifier is
    // attached only when onClick is non-null.
    Item(
        size = size,
        title = title,
        modifier = cursorActionModifier
            .background(if (hoveredState.value) HOVER_BACKGROUND.current else backgroundColor)
            .then(
                if (onClick == null) Modifier
                else Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = NoIndication,
                    onClick = onClick,
                )
            ),
        contentPadding = contentPadding,
        icon = icon,
        preAction = preAction,
        action = action,
        description = description,
    )
}

/**
 * Represents an L-size item that can be clicked.
 *
 * @param title The composable function for displaying item title.
 * @param modifier Modifiers to apply to the item.
 * @param onClick Callback when the item is clicked.
 * @param selected Whether the item is currently selected.
 * @param hoveredState Mutable state representing whether the item is hovered.
 * @param icon The composable function for displaying an icon.
 * @param preAction The composable function for displaying an action before the title.
 * @param action The composable function for displaying an action after the title.
 * @param description The composable function for displaying a description (optional).
 */
@Composable
fun LargeItem(
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: (@Composable (Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) =
ClickableItem(
    size = ItemSize.L,
    title = {
        Row(modifier = Modifier.padding(top = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // A 3 dp top offset moves the title down inside Item's minimum-height title line.
            title()
        }
    },
    modifier = modifier,
    onClick = onClick,
    selected = selected,
    hoveredState = hoveredState,
    icon = icon,
    preAction = preAction,
    action = action,
    description = description?.let {
        {
            // A null description stays null, so Item adds no description block. A non-null one
            // gets half a unit of space above it.
            Column(modifier = Modifier.padding(top = 0.5.unit), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                description()
            }
        }
    }
)

/**
 * Medium item. The title is semi-bold subtitle2 with half a unit above and below, the icon is
 * pushed down to match, and the bottom inset is taller than the default.
 */
@Composable
public fun MiddleItem(
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: @Composable ((Dp) -> Unit)? = null,
    preAction: @Composable (BoxScope.(Dp) -> Unit)? = null,
    action: @Composable (RowScope.() -> Unit)? = null,
    description: @Composable (ColumnScope.() -> Unit)? = null
) {
    // PaddingValues stores start and end relative to layout direction, so the current direction is
    // needed to copy them out. For example, the bottom becomes 1.25 units instead of
    // DefaultItemVerticalPadding's 1 unit.
    val layoutDirection = LocalLayoutDirection.current
    // Same padding as the default item, but with a smaller bottom inset
    val contentPadding = PaddingValues(
        start = DefaultItemContentPadding.calculateStartPadding(layoutDirection),
        top = DefaultItemContentPadding.calculateTopPadding(),
        end = DefaultItemContentPadding.calculateEndPadding(layoutDirection),
        bottom = 1.25.unit
    )
    ClickableItem(
        size = ItemSize.M,
        title = {
            Row(
                modifier = Modifier.padding(vertical = 0.5.unit),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.SemiBold)
                ) {
                    title()
                }
            }
        },
        modifier = modifier,
        onClick = onClick,
        contentPadding = contentPadding,
        selected = selected,
        hoveredState = hoveredState,
        icon = icon?.let {
            // Wrapped only when an icon is given, pushing it down half a unit to line up with the
            // title's vertical padding.
            @Composable { size: Dp ->
                Box(modifier = Modifier.padding(top = 0.5.unit), contentAlignment = Alignment.TopStart) {
                    icon(size)
                }
            }
        },
        preAction = preAction,
        action = action,
        description = description
    )
}

// A small clickable item whose title row uses a semi-bold subtitle text style.
@Composable
fun SmallItem(
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: (@Composable (Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Unlike MiddleItem, this uses the default content padding and passes the icon through
    // unchanged.
    ClickableItem(
        size = ItemSize.S,
        title = {
            Row(
                modifier = Modifier.padding(top = 0.5.unit),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.SemiBold)
                ) {
                    title()
                }
            }
        },
        modifier = modifier,
        onClick = onClick,
        selected = selected,
        hoveredState = hoveredState,
        icon = icon,
        preAction = preAction,
        action = action,
        description = description
    )
}

@Composable
fun <T> ItemMenu(
    tooltip: String,
    items: List<DropdownItem<T>>,
    onClose: () -> Unit = {},
    onOpen: () -> Unit = {},
    onItemClick: (T) -> Unit,
    anchorContent: (@Composable ((tooltipContent: String) -> Unit))? = null
) {
    // Forwards the items and callbacks to Dropdown in order. The anchor gets a hover indication,
    // and onItemClick receives values of the items' type T.
    Dropdown(
        items,
        onItemClick,
        onClose,
        onOpen,
        anchorIndication = MoreIconHoverIndication(),
    ) {
        // Without a custom anchor, MoreIcon is shown with the same tooltip.
        anchorContent?.let {
            it(tooltip)
        } ?: MoreIcon(tooltip)
    }
}

/**
 * A title line with an optional secondary description and an optional inline icon after it. It
 * throws IllegalArgumentException when displayIcon is set but iconDescription is null.
 */
@Composable
fun ItemTitle(
    title: String,
    description: String? = null,
    displayIcon: Boolean = false,
    iconDescription: String? = null,
    iconContent: Map<String, InlineTextContent> = emptyMap()
) {
    // Built as one annotated string, so the title, the styled description and the inline icon flow
    // on one text line and wrap together.
    val builder = AnnotatedString.Builder()
    builder.append(title)
    description?.let {
        // The style holds only until pop, so the title keeps the default style and only the
        // space-prefixed description is secondary-colored.
        builder.pushStyle(
            MaterialTheme.typography.body2.toSpanStyle().copy(
                color = SECONDARY_TEXT_COLOR.current,
                fontWeight = FontWeight.Normal
            )
        )
        builder.append(" $it")
        builder.pop()
    }

    if (displayIcon) {
        // Showing the icon needs an iconDescription, which becomes the inline content's alternate
        // text (an empty one falls back to the default replacement character); the icon renders
        // only if iconContent has an entry under the same id.
        if (iconDescription == null) throw IllegalArgumentException(
            stringTable[18]
        )
        else builder.appendInlineContent(stringTable[20], iconDescription.ifEmpty { "\uFFFD" })
    }

    // The icon placeholder renders only if inlineContent holds the id used above; otherwise the
    // icon is left out.
    Text(
        text = builder.toAnnotatedString(),
        inlineContent = iconContent
    )
}

/**
 * Builds a one-entry inline content map for a title icon. The placeholder is spacer plus icon wide
 * and icon tall, with the dp numbers used directly as sp; the default is 0.75 plus 1.5, or 2.25
 * units wide. Inside, a Spacer and then an icon forced by Resizer fill that width. The string
 * passed to icon is the inline content's alternate text.
 */
public fun getTitleIconContent(
    spacer: Dp = 0.75.unit,
    icon: @Composable (String) -> Unit
): Map<String, InlineTextContent> = mapOf(
    TitleIconContentKey to InlineTextContent(
        Placeholder(
            (spacer.value + ItemTitleIconSize.value).sp,
            ItemTitleIconSize.value.sp,
            PlaceholderVerticalAlign.TextCenter
        )
    ) { id ->
        Row {
            Spacer(Modifier.width(spacer))
            Resizer(ItemTitleIconSize) {
                icon(id)
            }
        }
    }
)

// Flips a single-character entry before it is decoded.
private fun prepareChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x39).toChar()
    }
    return cs
}

// XORs every character with the key and a repeating seven-value pattern.
private fun decodeChars(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        val mask = when (index % 7) {
            0 -> 69
            1 -> 45
            2 -> 91
            3 -> 17
            4 -> 122
            5 -> 105
            else -> 57
        }
        // The key is XORed with the position's mask before it is applied to the char, so the same
        // char at different positions decodes differently. For example, position 8 uses the mask
        // for 8 % 7 = 1.
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    // Interned so repeated entries share one instance.
    return String(cs).intern()
}
