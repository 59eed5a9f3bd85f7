/*
 * Two footer panels, both full width on the dialog background with the default footer padding and
 * warning-coloured body2 text. ConflictsDetectedFrame adds a spacer and a primary button, labelled
 * through the i18n lookup, that calls applyConfiguration. UnsafeProtocolMessage shows only its
 * message.
 */
package compose.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.demo.LocalI18n

import components.layout.defaultViewFooterPaddings

import jewel.Button
import jewel.unit

import unnamed.DIALOG_BACKGROUND
import unnamed.WARNING_TEXT_COLOR

/**
 * Tells below the current screen that configurations conflict ([description]); the button applies the configuration.
 */
@Composable
fun ConflictsDetectedFrame(description: String, applyConfiguration: () -> Unit) {
    // Read from the composition local, so the button label follows whichever translator the
    // surrounding tree provides.
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxWidth().background(DIALOG_BACKGROUND.current).padding(defaultViewFooterPaddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(description, color = WARNING_TEXT_COLOR.current, style = MaterialTheme.typography.body2)
        // One unit of space separates the warning text from the button.
        Spacer(Modifier.height(1.unit))
        Button(i18n.tr("Apply configuration"), applyConfiguration, primary = true)
    }
}

/**
 * A warning below the current screen about a link that was opened through an unsafe protocol.
 */
@Composable
fun UnsafeProtocolMessage(message: String) {
    // Uses the same frame as ConflictsDetectedFrame so both messages look alike in the footer.
    Column(
        modifier = Modifier.fillMaxWidth().background(DIALOG_BACKGROUND.current).padding(defaultViewFooterPaddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(message, color = WARNING_TEXT_COLOR.current, style = MaterialTheme.typography.body2)
    }
}
