/*
 * Builds the I18n instance for the UI language locale that the settings state holds at the moment
 * of each call.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.State
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.setupLocale
import org.xnap.commons.i18n.I18n

internal class CreateI18n(
  private val settingsState: State<SelfSettings>,
) : () -> I18n {
  override fun invoke(): I18n = setupLocale(settingsState.value.ui.language.locale)
}
