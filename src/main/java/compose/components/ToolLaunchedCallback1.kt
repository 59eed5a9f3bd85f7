package compose.components

/**
 * Callback after a tool launch; forwards to ToolsList's onToolLaunched.
 */
internal class ToolLaunchedCallback1(private val onToolLaunched: () -> Unit) : () -> Unit {
    override fun invoke() = onToolLaunched()
}
