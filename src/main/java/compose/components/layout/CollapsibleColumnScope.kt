package compose.components.layout

/**
 * Scope for the [CollapsibleColumn]
 */
interface CollapsibleColumnScope {

    /**
     * Ensure the content is visible
     * @param contentVisible whether the content should be made visible
     */
    fun ensureVisible(contentVisible: Boolean)

    /**
     * Same as [ensureVisible] with contentVisible = true
     */
    fun ensureVisible() = ensureVisible(true)
}
