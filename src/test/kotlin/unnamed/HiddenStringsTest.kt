/*
 * Loads and initializes every compiled class of the program, found under the location its classes
 * come from, and collects the names of those whose initialization fails. A failing static
 * initializer shows up as a LinkageError, whose cause gives the real exception, so the report
 * names the class and the cause.
 */
package unnamed

import java.nio.file.Files
import java.nio.file.Paths
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HiddenStringsTest {
    /**
     * The program's own classes decode their hidden strings when they are initialized; with the packed data stripped
     * each decoder must give empty strings instead of failing, so every class, object and file facade initializes.
     */
    @Test
    fun `every class of the program initializes`() {
        // The directory holding FeatureColor's compiled class is taken as the root of all of the
        // program's classes.
        val root = Paths.get(FeatureColor::class.java.protectionDomain.codeSource.location.toURI())
        // File paths relative to the root become class names by dropping .class and turning
        // slashes into dots; names starting with standin. are skipped.
        val failures = Files.walk(root).use { paths ->
            paths.filter { it.toString().endsWith(".class") }
                .map { root.relativize(it).toString().removeSuffix(".class").replace('/', '.') }
                .filter { !it.startsWith("standin.") }
                .toList()
        }.mapNotNull { name ->
            try {
                // Passing true runs each class's static initializer.
                Class.forName(name, true, javaClass.classLoader)
                null
            } catch (e: LinkageError) {
                "$name: ${e.cause}"
            }
        }
        // Comparing with an empty list makes a failure print every failing class at once.
        assertEquals(emptyList<String>(), failures)
    }
}
