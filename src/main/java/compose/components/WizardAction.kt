package compose.components

data class WizardAction(
  /**
   * The optional text for the button
   */
  val buttonText: String? = null,
  /**
   * The optional click handler
   */
  val onClick: (WizardScope.() -> Unit)? = null
) {
  companion object {
    val Default: WizardAction = WizardAction()
  }
}
