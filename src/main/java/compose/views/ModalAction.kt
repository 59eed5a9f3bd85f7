/*
 * A full-screen, centred loader that shows the given message within the default view paddings and
 * offers no controls of its own.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import components.layout.defaultViewContentPaddings

import compose.components.Loader

/**
 * Shown while a modal operation runs: [message] tells what is being done. The screen allows no navigation; the
 * operation's end leaves it.
 */
@Composable
fun ModalAction(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(defaultViewContentPaddings),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Loader(message)
    }
}
