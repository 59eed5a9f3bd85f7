package compose.components.layout

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import compose.jewel.cursor
import jewel.unit

/** A small button of an item's action row that shows the image resource [icon]. */
@Composable
fun ActionButton(onClick: () -> Unit, icon: String, contentDescription: String) {
    Box(
        modifier = Modifier
            .size(3.unit)
            .cursor(PointerIcon.Hand)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Image(painterResource(icon), contentDescription, Modifier.size(2.unit))
    }
}
