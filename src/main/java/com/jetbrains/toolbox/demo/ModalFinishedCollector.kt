/*
 * Navigates the window back each time a modal action reports that it has finished.
 */
package com.jetbrains.toolbox.demo

internal class ModalFinishedCollector(
    private val window: ToolboxWindow
) : suspend (Unit) -> Unit {

    override suspend operator fun invoke(unit: Unit) {
        window.navigator.back(true)
    }
}
