package compose.components

internal object ProjectsListNoop : () -> Unit {
    override fun invoke() {}
}
