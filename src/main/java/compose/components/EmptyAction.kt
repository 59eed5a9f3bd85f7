package compose.components

private object EmptyAction : () -> Unit {
  override fun invoke() = Unit
}
