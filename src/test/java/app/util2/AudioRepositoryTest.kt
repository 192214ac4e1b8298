/*
 * Fills a Robolectric media store with three tracks under two folders. It then checks
 * AudioRepository's search, its match on artist, title and length, its folder tree, and how
 * history queries split into artist and title.
 */
package app.util2

import com.quavotro.data.model.HistoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.MediaStoreProvider

@RunWith(RobolectricTestRunner::class)
class AudioRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun addAudio() {
        MediaStoreProvider.install().apply {
            addAudio("/storage/Music/Rock/one.mp3", "Bohemian Rhapsody", "Queen", 354_900L)
            addAudio("/storage/Music/Rock/two.mp3", "Under Pressure", "Queen & Bowie", 248_000L)
            addAudio("/storage/Music/Pop/three.mp3", "Song of Queens", "Other", 200_000L)
        }
    }

    @Test
    fun searchMatchesArtistOrTitleAndFindNeedsTheWholeSeconds() {
        assertEquals(3, AudioRepository.searchAudio(app).size)
        // The match ignores case and covers titles too: "Song of Queens" is found by its title
        // although its artist is Other. Results keep insertion order.
        assertEquals(listOf("one.mp3", "two.mp3", "three.mp3"),
            AudioRepository.searchAudio(app, "QUEEN").map { it.path!!.substringAfterLast('/') })
        assertEquals(listOf("Under Pressure"), AudioRepository.searchAudio(app, "pressure").map { it.title })

        assertEquals(1, AudioRepository.findByArtistAndTitle(app, "Queen", "Bohemian Rhapsody", 354).size)
        // 354_900 ms is cut to 354 whole seconds rather than rounded, so 355 finds nothing.
        assertEquals(0, AudioRepository.findByArtistAndTitle(app, "Queen", "Bohemian Rhapsody", 355).size)
    }

    @Test
    fun treeCollapsesSingleFolderChains() {
        val root = AudioRepository.buildTree(app)
        // The root is the deepest folder that holds every track, named by its full path, since
        // /storage has only one child.
        assertEquals("/storage/Music", root.folderName)
        assertEquals(listOf("Rock", "Pop"), root.subfolders.map { it.folderName })
        assertEquals(listOf(2, 1), root.subfolders.map { it.audios.size })
        assertSame(root, root.findByPath("/storage/Music/Rock")!!.parent)
    }

    @Test
    fun historyQuerySplitsAtTheFirstHyphen() {
        val item = HistoryItem("Queen - Bohemian Rhapsody ", null, null, lyrics = "")
        // The trailing space after the title is trimmed.
        assertEquals("Queen" to "Bohemian Rhapsody", item.artist to item.title)
        val plain = HistoryItem("Bohemian Rhapsody", null, null, lyrics = "")
        assertEquals("Bohemian Rhapsody", plain.title)
        assertNull(plain.artist)
        assertEquals("Queen - Bohemian Rhapsody", AudioRepository.joinArtistTitle("Queen", "Bohemian Rhapsody"))
        // An empty title gives the artist alone, with no separator.
        assertEquals("Queen", AudioRepository.joinArtistTitle("Queen", ""))
    }
}
