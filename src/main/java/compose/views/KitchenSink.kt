/*
 * A showcase screen that stacks sample controls, each in a full-width Field row: buttons, texts,
 * tooltips, context menus, checkboxes, segmented toggle groups, a dropdown, a text field, tabs,
 * progress bars and dividers. Two arrays of checkbox labels are built once at file load by cutting
 * a packed string into length-prefixed chunks and XORing each character with a mask that depends
 * on its position. The checkbox value, segment selections and tab index are remembered within the
 * composition, so the samples react to clicks while the screen is shown.
 */
package compose.views

import androidx.compose.foundation.ContextMenuItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import components.layout.View

import compose.components.ContextMenu
import compose.components.ProgressBar
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem
import compose.jewel.TooltipArea

import jewel.Checkbox
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit

/**
 * Built at file load; Controls reads index 0 as the enabled checkbox's label.
 */
private val checkboxStrings: Array<String> = initCheckboxStrings()

/**
 * Controls reads index 1 as the disabled checkbox's label.
 */
private val buttonStrings: Array<String> = initButtonStrings()

/**
 * The first chunk is c.code characters long, here 8, starting at 0. After each chunk, the next
 * character gives the following chunk's length. Every chunk is decoded with key 2 and stored in
 * order. An empty source returns the initial array unchanged.
 */
private fun initCheckboxStrings(): Array<String> {
    val ss = Array(3) { "" }
    var i = 0
    val s = ""
    val length = "".length
    var c = '\b'
    var i2 = -1
    if (s.isEmpty()) return ss
    while (true) {
        i2++
        val s2 = decodeCheckbox(2, checkboxChars(s.substring(i2, i2 + c.code)))
        ss[i++] = s2
        // Moves i2 past the chunk and stops at the end of the string; e.g. a first chunk of 8 ends
        // at index 8, where the next length is read.
        if ((i2 + c.code).also { i2 = it } >= length) {
            return ss
        }
        c = s[i2]
    }
}

/**
 * A one-character chunk is XORed with 0x2d before decoding; longer chunks are left as they are.
 */
private fun checkboxChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x2d).toChar()
    }
    return cs
}

/**
 * The mask cycles through seven values by index % 7. Each character becomes char xor (key xor
 * mask), and the result is interned.
 */
private fun decodeCheckbox(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        val mask = when (index % 7) {
            0 -> 1
            1 -> 110
            2 -> 73
            3 -> 3
            4 -> 3
            5 -> 24
            else -> 45
        }
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}

/**
 * Same chunk walk as initCheckboxStrings, but with an 11-character first chunk, two slots and key
 * 72.
 */
private fun initButtonStrings(): Array<String> {
    val ss = Array(2) { "" }
    var i = 0
    val s = ""
    val length = "".length
    var c = '\u000b'
    var i2 = -1
    if (s.isEmpty()) return ss
    while (true) {
        i2++
        val s2 = decodeButton(72, buttonChars(s.substring(i2, i2 + c.code)))
        ss[i++] = s2
        if ((i2 + c.code).also { i2 = it } >= length) {
            return ss
        }
        c = s[i2]
    }
}

/**
 * A one-character chunk is XORed with 0x4c before decoding; longer chunks are left as they are.
 */
private fun buttonChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x4c).toChar()
    }
    return cs
}

/**
 * Same per-position XOR as decodeCheckbox, with its own seven-value mask cycle.
 */
private fun decodeButton(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        val mask = when (index % 7) {
            0 -> 2
            1 -> 99
            2 -> 31
            3 -> 94
            4 -> 110
            5 -> 96
            else -> 76
        }
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}

@Composable
fun KitchenSink() {
    // View receives the whole list of samples as its content.
    View {
        Controls()
    }
}

/**
 * Puts each sample in a full-width row, aligned top start, with one unit of vertical padding
 * unless another is given.
 */
@Composable
private fun Field(padding: Dp = 1.unit, content: @Composable RowScope.() -> Unit) {
    Row(modifier = Modifier.padding(vertical = padding).fillMaxWidth(), horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top) { content() }
}

@Composable
internal fun Controls() {
    // The entries of ComposableSingletonsKitchenSinkKt.rows come first, each in its own Field.
    ComposableSingletonsKitchenSinkKt.rows.forEach { row ->
        Field { row() }
    }
    Field {
        Button("Button") {}
    }
    Field {
        Text("Text")
    }
    Field {
        TooltipArea("Tootup") {
            Text("Text")
        }
    }
    Field {
        // The value ContextMenu returns is invoked with the content it wraps; its first argument
        // and the "Click me" item both do nothing.
        ContextMenu({}, ContextMenuItem("Click me", {})).invoke {
            Text("Text")
        }
    }
    Field {
        Button("Button") {}
    }
    Field {
        TooltipArea("Tootup") {
            Button("Button") {}
        }
    }
    Field {
        ContextMenu({}, ContextMenuItem("Click me", {})).invoke {
            Button("Button") {}
        }
    }
    Field {
        Text("Text")
    }
    Field {
        TooltipArea("Tootup") {
            Text("Text")
        }
    }
    Field {
        ContextMenu({}, ContextMenuItem("Click me", {})).invoke {
            Text("Text")
        }
    }
    Field {
        Button("Button") {}
    }
    Field {
        Text("Text")
    }
    Field {
        ContextMenu({}, ContextMenuItem("Click me", {})).invoke {
            Text("Text")
        }
    }
    Field {
        TooltipArea("Tootup") {
            Button("Button") {}
        }
    }
    Field {
        Button("Button") {}
    }
    Field {
        Text("Text")
    }
    Field {
        Button("Button") {}
    }
    Field {
        ContextMenu({}, ContextMenuItem("Click me", {})).invoke {
            Button("Button") {}
        }
    }
    Field {
        Text("Text")
    }
    Field {
        TooltipArea("Tootup") {
            Text("Text")
        }
    }
    Field {
        Button("Button") {}
    }
    Field {
        Text("Text")
    }
    // A single remembered value; only the first checkbox changes it.
    val checkboxState = remember {
        mutableStateOf(false)
    }
    Field {
        Checkbox(checkboxStrings[0], checkboxState.value, { checkboxState.value = it })
    }
    Field {
        // Disabled, with a no-op change handler, so it only mirrors checkboxState.
        Checkbox(buttonStrings[1], checkboxState.value, {}, enabled = false)
    }
    Field {
        // Each segmented control keeps its own selection, starting at the first segment.
        HorizontalSegmentedControl(segments = listOf("One", "Two"))
    }
    Field {
        VerticalSegmentedControl(segments = listOf("One", "Three"))
    }
    Field {
        // With no items and a no-op click handler, only the anchor text shows.
        Dropdown(items = emptyList<DropdownItem<String>>(), onItemClick = {

        }, anchor = {
            Text(text = "Dropdown")
        })
    }
    Field {
        // The value is fixed and the change callback ignores input, so typing leaves the shown
        // text as it is.
        TextField("Textfield", {})
    }
    Field {
        Spacer(modifier = Modifier.size(5.unit))
    }
    Field {
        Text("Text")
    }
    Field {
        Divider()
    }
    Field {
        Button("Button") {}
    }
    Field {
        Text("Text")
    }
    Field {
        // The tab index is scoped to this Field; each tab's click sets 0 or 1, and the when below
        // picks the matching text.
        val state = remember {
            mutableStateOf(0)
        }
        Tabs(tabs = {
            Tab(text = { Text(text = "Tab One") }, state.value == 0) { state.value = 0 }
            Tab(text = { Text(text = "Tab Two") }, state.value == 1) { state.value = 1 }
        }) {
            when (state.value) {
                0 -> {
                    Text(text = "Blablablabla")
                }

                1 -> {
                    Text(text = "Yadadadadadada")
                }
            }
        }
    }
    Field {
        ProgressBar()
    }
    Field {
        ProgressBar(-1.0)
    }
    Field {
        TooltipArea("Tootup") {
            Text("Text")
        }
    }
    Field {
        ContextMenu({}, ContextMenuItem("Click me", {})).invoke {
            Text("Text")
        }
    }
    Field {
        Button("Button") {}
    }
    Field {
        Divider()
    }
}

// A row of toggle buttons, one per segment; the first is selected at first
@Composable
private fun HorizontalSegmentedControl(segments: List<String>) {
    // segments.first() throws on an empty list, so callers must pass at least one segment. The
    // selection is remembered without a key, so it is not reset if segments later change.
    val selected = remember { mutableStateOf(segments.first()) }
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Each item gets the segment string for both its arguments, and the value the group
        // reports back becomes the selection.
        ToggleButtonGroup(selected.value, segments.map { ToggleButtonItem(it, it) }) { selected.value = it }
    }
}

// A column of toggle buttons, one per segment; the first is selected at first
@Composable
private fun VerticalSegmentedControl(segments: List<String>) {
    // Same rules as the horizontal control: a non-empty list is required, and the selection
    // survives changes to segments.
    val selected = remember { mutableStateOf(segments.first()) }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ToggleButtonGroup(selected.value, segments.map { ToggleButtonItem(it, it) }) { selected.value = it }
    }
}

// The row of [tabs] above the selected tab's [content]
@Composable
private fun Tabs(tabs: @Composable RowScope.() -> Unit, content: @Composable () -> Unit) {
    // The tab row sits above the content, so switching tabs replaces only the lower part.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) { tabs() }
        content()
    }
}

// A tab of [Tabs]: its [text], marked while [selected]; the tabs share the row's width
@Composable
private fun RowScope.Tab(text: @Composable () -> Unit, selected: Boolean, onClick: () -> Unit) {
    // weight(1f) on every tab splits the row equally; with two tabs, each gets half the width.
    androidx.compose.material.Tab(selected = selected, onClick = onClick, modifier = Modifier.weight(1f), text = text)
}

// A plain button of the kit with the click handler last
@Composable
private fun Button(text: String, onClick: () -> Unit) {
    // Forwards both arguments unchanged to jewel.Button.
    jewel.Button(text, onClick)
}
