/*
 * Types into the tab bar's search field and checks what the search tab, tab 4, lists from the
 * media store rows and the lyrics saved in the app database. The first test covers results under a
 * library header and a lyrics header, the not-found text, and playing a result. It also covers the
 * soft keyboard shown when the tab opens and hidden when another tab opens. The second test checks
 * that a query cleared before its answer arrives leaves the list empty. Each test starts from
 * MainScreen.emptyDatabase.
 */
package com.quavotro.ui.main.tabs.fragment

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.data.model.database.LyricsType
import com.quavotro.ui.main.MainScreen
import com.quavotro.ui.main.MainScreen.addTrack
import com.quavotro.ui.main.MainScreen.openTab
import com.quavotro.ui.main.MainScreen.rows
import com.quavotro.ui.main.MainScreen.tap
import io.quavotro.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.MediaStoreProvider

/** The search tab: the text typed in the tab bar's search field. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @Before
    fun open() = MainScreen.emptyDatabase()

    @After
    fun close() = MainScreen.closeAll()

    @Test
    fun findsLocalAudioAndHistoryUnderHeadersOrSaysNothingWasFound() {
        MediaStoreProvider.install().run {
            addTrack("/music/quokka.mp3", "Quokka Dance", "Marsupials")
            addTrack("/music/other.mp3", "Other", "Band")
        }
        // This lyrics entry appears as a search result split into title and artist. The write runs
        // on an io scheduler thread, and blockingAwait holds the test until it has finished.
        App.database.saveLyrics("Marsupials - Quokka Song", "Marsupials - Quokka Song", "Smile", LyricsType.TYPE_QUAVOTRO)
            .subscribeOn(Schedulers.io()).blockingAwait()
        val screen = MainScreen.launch()
        val search = screen.get().openTab(4)
        val field = screen.get().findViewById<EditText>(R.id.editSearch)
        val keyboard = shadowOf(screen.get().getSystemService(InputMethodManager::class.java))
        // Opening the search tab brings up the soft keyboard by itself.
        assertTrue(keyboard.isSoftInputVisible)

        field.setText("quokka")
        // The answer comes later than setText, so the view is polled until it has texts.
        MainScreen.await("the results") { MainScreen.texts(search.requireView()).isNotEmpty() }
        // "quokka" matches the local track by its title "Quokka Dance" and the lyrics entry by its
        // key, while "Other" matches neither. Each group sits under its own header.
        assertEquals(listOf("Your library", "03:00", "Quokka Dance", "Marsupials", "Lyrics", "Quokka Song", "Marsupials"),
            MainScreen.texts(search.requireView()))

        field.setText("zzqx")
        // A query that matches nothing shows only the not-found string.
        MainScreen.await("the not-found text") { MainScreen.texts(search.requireView()) == listOf(screen.get().getString(R.string.search_not_found)) }

        field.setText("dance")
        // "dance" matches only the local track, giving four texts: the header plus duration, title
        // and artist. Row 0 is the header and row 1 is the track.
        MainScreen.await("the results") { MainScreen.texts(search.requireView()).size == 4 }
        search.rows().getChildAt(1).tap()
        MainScreen.runPlayer()
        assertEquals("Quokka Dance", PlayingService.playlist.currentAudio?.title)

        // Leaving the tab puts the keyboard away.
        screen.get().openTab(1)
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun aSearchClearedBeforeItAnswersLeavesTheListEmpty() {
        MediaStoreProvider.install().addTrack("/music/quokka.mp3", "Quokka Dance", "Marsupials")
        val screen = MainScreen.launch()
        val search = screen.get().openTab(4)
        val field = screen.get().findViewById<EditText>(R.id.editSearch)
        // The two texts are submitted back to back with the search action, so the blank query
        // follows "quokka" before "quokka" can answer.
        for (text in listOf("quokka", "")) {
            field.setText(text)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        MainScreen.settle()
        // Once everything pending has run, a late answer to "quokka" must not refill the list that
        // the blank query emptied.
        assertEquals(emptyList<String>(), MainScreen.texts(search.requireView()))
    }
}
