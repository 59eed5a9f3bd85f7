/*
 * Holds one shared, nullable IntArray in a singleton, with static accessors for Java callers.
 */
package jewel.icons

/**
 * jewel icons
 *
 */
object Icon {
    @JvmStatic
    var array: IntArray? = null

    init {
        if (array != null) array = IntArray(size = 3)
    }
}
