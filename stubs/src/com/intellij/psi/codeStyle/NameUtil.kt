// Stand-in for outside code: the IDE platform's name matcher, which no public registry serves as a small library.
// Only what this program calls is here: a fuzzy matcher for substrings and camel-hump / word-start abbreviations.
package com.intellij.psi.codeStyle

object NameUtil {
    enum class MatchingCaseSensitivity {
        NONE,
        FIRST_LETTER,
        ALL,
    }

    fun buildMatcher(pattern: String, options: MatchingCaseSensitivity): MinusculeMatcher =
        MinusculeMatcher(pattern, options)
}

/**
 * Matches names against a pattern. A name matches when it contains the pattern, or when each word of the pattern
 * (words are separated by spaces) can be spelled by fragments of the name that each begin at a word start of the
 * name (start, after a separator, a lower-to-upper case change or a letter/digit change): `tbx` matches `ToolBoX`,
 * `my pro` matches `my-project`.
 */
class MinusculeMatcher internal constructor(
    pattern: String,
    private val options: NameUtil.MatchingCaseSensitivity,
) {
    private val pattern: String = pattern.trim()
    private val words: List<String> = this.pattern.split(' ', '\t').filter { it.isNotEmpty() }

    fun matches(name: String): Boolean = words.isEmpty() || matchingDegree(name) > Int.MIN_VALUE

    /**
     * How well [name] matches: higher is better; [Int.MIN_VALUE] when it doesn't match. A whole-name match scores
     * above a prefix, a prefix above a match at a word start, that above an inner substring, and that above an
     * abbreviation; fewer and earlier fragments score higher.
     */
    fun matchingDegree(name: String): Int {
        if (words.isEmpty()) return 0
        if (name.contains(pattern, ignoreCase = options == NameUtil.MatchingCaseSensitivity.NONE) && caseOk(name, pattern)) {
            val index = name.indexOf(pattern, ignoreCase = true)
            return when {
                name.length == pattern.length -> 10000
                index == 0 -> 8000
                isWordStart(name, index) -> 6000
                else -> 4000
            } - index
        }
        var total = 0
        var from = 0
        for (word in words) {
            val fragments = fragments(word, name, from) ?: return Int.MIN_VALUE
            val first = fragments.first().first
            total += 2000 - 100 * (fragments.size - 1) - first
            from = fragments.last().last + 1
        }
        return total / words.size
    }

    private fun caseOk(name: String, part: String): Boolean = when (options) {
        NameUtil.MatchingCaseSensitivity.NONE -> true
        NameUtil.MatchingCaseSensitivity.ALL -> name.contains(part)
        NameUtil.MatchingCaseSensitivity.FIRST_LETTER ->
            name.indexOf(part, ignoreCase = true).let { it >= 0 && name[it] == part[0] }
    }

    private fun charsMatch(p: Char, n: Char, first: Boolean): Boolean = when (options) {
        NameUtil.MatchingCaseSensitivity.NONE -> p.equals(n, ignoreCase = true)
        NameUtil.MatchingCaseSensitivity.ALL -> p == n
        NameUtil.MatchingCaseSensitivity.FIRST_LETTER -> if (first) p == n else p.equals(n, ignoreCase = true)
    }

    /** The name's ranges that spell [word], starting the search at [from]; null when it can't be spelled. */
    private fun fragments(word: String, name: String, from: Int): List<IntRange>? {
        for (start in from until name.length) {
            if (!isWordStart(name, start) && word[0].isLetterOrDigit()) continue
            val result = spell(word, 0, name, start, first = true)
            if (result != null) return result
        }
        return null
    }

    private fun spell(word: String, wordIndex: Int, name: String, start: Int, first: Boolean): List<IntRange>? {
        if (wordIndex == word.length) return emptyList()
        // the longest run of matching characters first, so that the match has as few fragments as possible
        var length = 0
        while (wordIndex + length < word.length && start + length < name.length &&
            charsMatch(word[wordIndex + length], name[start + length], first && length == 0)
        ) {
            length++
        }
        for (taken in length downTo 1) {
            val nextWordIndex = wordIndex + taken
            if (nextWordIndex == word.length) return listOf(start until start + taken)
            val next = word[nextWordIndex]
            for (nextStart in start + taken until name.length) {
                if (next.isLetterOrDigit() && !isWordStart(name, nextStart)) continue
                val rest = spell(word, nextWordIndex, name, nextStart, first = false) ?: continue
                return listOf(start until start + taken) + rest
            }
        }
        return null
    }

    private fun isWordStart(name: String, index: Int): Boolean {
        if (index == 0) return true
        val previous = name[index - 1]
        val current = name[index]
        return !previous.isLetterOrDigit() && current.isLetterOrDigit() ||
            previous.isLowerCase() && current.isUpperCase() ||
            previous.isDigit() != current.isDigit() && current.isLetterOrDigit() && previous.isLetterOrDigit()
    }

    override fun toString(): String = pattern
}
