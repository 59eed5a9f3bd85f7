/*
 * Shows a snackbar styled like a dialog. The message is split into a title and a body, and the
 * action label is split into up to two button labels. The content lambda stacks the title and body
 * with a small gap. The actions lambda exists only when an action label is present. It places a
 * primary confirm button that calls performAction and a plain dismiss button that calls dismiss,
 * and the same two callbacks also go to keyboardActions.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarData
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.Strings

import compose.components.DialogShape
import compose.components.decorations.keyboardActions

import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit

import unnamed.DIALOG_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun DismissableSnackbar(data: SnackbarData, modifier: Modifier = Modifier) {
    // Built as a composable lambda so that Snackbar decides where and when the text is composed.
    val content = @Composable {
        // The message holds a title and a body text
        val strings = Strings.split(data.message)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The !! here and on the body text throw a NullPointerException during composition
                // if splitting the message yields no such part.
                Text(
                    text = strings.string1!!,
                    color = MaterialTheme.colors.onSurface,
                    style = MaterialTheme.typography.dialogTitle
                )
            }
            Spacer(Modifier.height(0.75.unit))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(
                    text = strings.string2!!,
                    style = MaterialTheme.typography.dialogText
                )
            }
        }
    }

    // A null actionLabel leaves actions null, so the snackbar shows no button row.
    val actions: (@Composable () -> Unit)? = data.actionLabel?.let { actionLabel ->
        {
            Row(
                modifier = Modifier.padding(bottom = 1.25.unit).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The action label holds the confirm and the dismiss button labels
                val labels = Strings.split(actionLabel)
                val confirmLabel = labels.string1
                // Each button appears only if its label part is non-null, so a label that splits
                // into just one part gives a single button.
                confirmLabel?.let {
                    Button(
                        textContent = confirmLabel,
                        onClick = { data.performAction() },
                        primary = true
                    )
                }
                val dismissLabel = labels.string2
                // The gap is added only between two buttons, so a lone button has no leading
                // space.
                if (confirmLabel != null && dismissLabel != null)
                    Spacer(modifier = Modifier.width(1.unit))
                dismissLabel?.let {
                    Button(
                        textContent = dismissLabel,
                        onClick = { data.dismiss() },
                    )
                }
            }
        }
    }

    // actionOnNewLine puts the buttons below the text.
    Snackbar(
        modifier = modifier
            .padding(2.unit)
            .keyboardActions({ data.performAction() }, { data.dismiss() }),
        content = content,
        action = actions,
        actionOnNewLine = true,
        shape = DialogShape(),
        backgroundColor = DIALOG_BACKGROUND.current,
        contentColor = SECONDARY_TEXT_COLOR.current
    )
}
