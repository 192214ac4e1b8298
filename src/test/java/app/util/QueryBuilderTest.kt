package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class QueryBuilderTest {
    @Test
    fun joinsTitleAndSubtitleAndStripsBracketedParts() {
        assertEquals("Artist - Song ", QueryBuilder.buildQuery("Artist", "Song (live)"))
        // A subtitle that already holds " - " is the whole query.
        assertEquals("A - B", QueryBuilder.buildQuery("T", "A - B"))
    }
}
