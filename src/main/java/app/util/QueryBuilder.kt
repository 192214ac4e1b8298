/*
 * Builds a search query from an optional title and subtitle, removing parenthesised and bracketed
 * sections.
 */
package app.util

object QueryBuilder {

    // Removes every closed "first ... second" section, innermost first, until none is left.
    tailrec fun StringBuilder.stripEnclosed(pair: Pair<Char, Char>): StringBuilder {
        // startPair keeps the last opener seen, so the first closer found pairs with the nearest
        // opener; "a(b(c)d)e" becomes "a(bd)e" and then "ae".
        var startPair: Int? = null
        var endPair: Int? = null
        for (i in indices) {
            if (this[i] == pair.first) {
                startPair = i
            } else if (this[i] == pair.second && startPair != null) {
                endPair = i
            }
            if (endPair != null && startPair != null) {
                // Each removal restarts the scan, and a closer with no opener before it, or an
                // opener left unclosed, stays.
                return StringBuilder(removeRange(startPair, endPair + 1)).stripEnclosed(pair)
            }
        }
        return this
    }

    fun buildQuery(wrapperTitle: String?, wrapperSubtitle: String?): String {
        val query = StringBuilder()
        val hasSubtitle = !wrapperSubtitle.isNullOrEmpty()
        val hasTitle = !wrapperTitle.isNullOrEmpty()
        // A subtitle already containing " - " drops the title; title "A" with subtitle "B (live)"
        // gives "A - B " with a trailing space.
        val hasSeparator = wrapperSubtitle != null && wrapperSubtitle.indexOf(" - ") != -1
        if (hasTitle && !hasSeparator) {
            query.append(wrapperTitle)
            if (hasSubtitle) {
                query.append(" - ")
            }
        }
        return query.append(wrapperSubtitle.orEmpty())
            .stripEnclosed('(' to ')')
            .stripEnclosed('[' to ']')
            .toString()
    }
}
