/*
 * Renders a link labelled with the navigator's back label; clicking it steps the navigator back
 * through ViewHeaderBackDefault.
 */
package components.layout

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

import compose.components.Link
import compose.navigation.Navigator

import jewel.icons.Icon
import jewel.icons.icon.Expand

import navigation.getBackLabel

@Composable
internal fun ViewHeaderLink(navigator: Navigator) {
  val backLabel = navigator.getBackLabel()
  // Clicks go to ViewHeaderBackDefault, which passes no event generator, unlike ViewHeaderBack.
  // The Expand icon is offset 6 dp on x and then rotated by -180 degrees.
  Link(
    text = backLabel,
    modifier = Modifier.padding(start = 15.dp),
    onClick = ViewHeaderBackDefault(navigator),
    icon = Icon.Expand,
    iconSize = 12.dp,
    iconModifier = Modifier.offset(x = 6.dp, y = 0.dp).rotate(-180f),
    style = MaterialTheme.typography.body2,
  )
}
