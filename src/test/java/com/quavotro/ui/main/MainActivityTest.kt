/*
 * Exercises the main screen through MainScreen's helpers: launch grants the access that gets past
 * the permission screen, settle drains the main looper and the work handed to Rx io threads, and
 * closeAll in @After destroys what launch opened. The tests cover the five-tab pager, the player
 * and queue sliding panels, the order in which the back key undoes them, a premium deep link
 * arriving on an open screen, and the banner that a free licence sees. screen keeps the controller
 * from open() so that a test can deliver a new intent to the running activity.
 */
package com.quavotro.ui.main

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.ui.fragment.HistoryFragment
import app.ui.fragment.PlayerTrackFragment
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.quavotro.purchase.model.License
import com.quavotro.ui.PurchaseActivity
import com.quavotro.ui.main.MainScreen.drag
import com.quavotro.ui.main.MainScreen.openTab
import com.quavotro.ui.main.MainScreen.rows
import com.quavotro.ui.main.tabs.fragment.FolderFragment
import com.quavotro.ui.main.tabs.fragment.QueueTrackFragment
import com.quavotro.ui.main.tabs.fragment.SearchFragment
import com.quavotro.views.ViewPager
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.quavotro.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.MediaStoreProvider

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Set only by open(), so a test that uses it must call open first.
     */
    private lateinit var screen: ActivityController<MainActivity>

    @After
    fun close() = MainScreen.closeAll()

    private fun open(): MainActivity = MainScreen.launch().also { screen = it }.get()

    /**
     * Sends a full key press, down then up, and settles so that panel animations end before the
     * assertions.
     */
    private fun MainActivity.pressBack() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        MainScreen.settle()
    }

    @Test
    fun launcherStartShowsFiveTabsThatThePagerMovesBetween() {
        val activity = open()
        assertFalse(activity.isFinishing)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        val pages = listOf(QueueTrackFragment::class, PlayerTrackFragment::class, FolderFragment::class, HistoryFragment::class, SearchFragment::class)
        // Visits the tabs in an order where each step jumps to a page that does not neighbour the
        // current one, so the pager cannot pass just by swiping one step.
        for (index in listOf(3, 1, 4, 2, 0)) {
            assertEquals(pages[index], activity.openTab(index)::class)
            assertEquals(index, pager.currentItem)
        }
    }

    @Test
    fun playerPanelAndQueuePanelExpandAndCollapse() {
        val activity = open()
        val panel = activity.findViewById<SlidingUpPanelLayout>(R.id.slidingPanel)
        val queuePanel = activity.findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel)
        val lyrics = activity.findViewById<View>(R.id.lyricsView)
        val tabs = activity.findViewById<View>(R.id.root)

        // The queue panel stays put while the player panel is collapsed.
        queuePanel.drag(queuePanel.width / 2f, queuePanel.height - 30f, -queuePanel.height / 2f)
        assertFalse(queuePanel.isPanelExpanded)
        // A drag with dy 0 is a tap near the panel's bottom-left, and it expands the player panel.
        panel.drag(20f, panel.height - 20f, 0f)
        assertTrue(panel.isPanelExpanded)
        assertEquals(View.VISIBLE, lyrics.visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.panelControls).visibility)
        assertEquals(View.INVISIBLE, tabs.visibility)

        // The same drag now opens the queue panel, and the player panel stops sliding while the
        // queue panel is open.
        queuePanel.drag(queuePanel.width / 2f, queuePanel.height - 30f, -queuePanel.height / 2f)
        assertTrue(queuePanel.isPanelExpanded)
        assertFalse(panel.isSlidingEnabled)
        // The header click closes the queue panel and lets the player panel slide again.
        activity.findViewById<View>(R.id.panelHeader).performClick()
        MainScreen.settle()
        assertFalse(queuePanel.isPanelExpanded)
        assertTrue(panel.isSlidingEnabled)

        activity.findViewById<View>(R.id.buttonCollapsed).performClick()
        MainScreen.settle()
        assertFalse(panel.isPanelExpanded)
        assertEquals(View.INVISIBLE, lyrics.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.panelControls).visibility)
        assertEquals(View.VISIBLE, tabs.visibility)
    }

    @Test
    fun backClosesTheQueuePanelThenThePlayerPanelThenGoesUpAFolderThenFinishes() {
        // Two tracks in different folders, so that going into one folder leaves a parent folder to
        // go back up to.
        MediaStoreProvider.install().run {
            addAudio("/music/rock/one.mp3", "One", "Band")
            addAudio("/music/jazz/two.mp3", "Two", "Trio")
        }
        val activity = open()
        val folders = activity.openTab(2)
        // The second shown row opens /music/jazz, as the next assertion checks.
        folders.rows().getChildAt(1).performClick()
        MainScreen.settle()
        // The folder path comes first, then the track row's duration, title and artist.
        assertEquals(listOf("/music/jazz", "03:00", "Two", "Trio"), MainScreen.texts(folders.requireView()))
        val panel = activity.findViewById<SlidingUpPanelLayout>(R.id.slidingPanel)
        val queuePanel = activity.findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel)
        // Each expansion is settled on its own so that the queue panel opens over an already open
        // player panel.
        panel.expandPanel()
        MainScreen.settle()
        queuePanel.expandPanel()
        MainScreen.settle()

        activity.pressBack()
        assertFalse(queuePanel.isPanelExpanded)
        assertTrue(panel.isPanelExpanded)
        activity.pressBack()
        assertFalse(panel.isPanelExpanded)
        activity.pressBack()
        assertEquals("/music", MainScreen.texts(folders.requireView())[0])
        assertFalse(activity.isFinishing)
        // With both panels closed and the folder at its top, back finishes the activity.
        activity.pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPremiumLinkWhileTheScreenIsOpenOpensThePurchaseScreenWithItsCode() {
        val activity = open()
        // Delivered to the already running activity instead of a new launch.
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("quavotro://premium_screen/AB12-CD34-EF56-GH78")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, started.component!!.className)
        // The code from the link's path travels as the activation_code extra.
        assertEquals("AB12-CD34-EF56-GH78", started.getStringExtra("activation_code"))
    }

    @Test
    fun aFreeLicenceSeesTheFallbackBannerInTheOpenPanelAndPremiumRemovesIt() {
        val activity = open()
        // Tapping the panel open makes the banner in the playback fragment visible.
        activity.findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).run { drag(20f, height - 20f, 0f) }
        val ads = activity.supportFragmentManager.findFragmentById(R.id.playbackFragment)!!.requireView().findViewById<ViewGroup>(R.id.adsContainer)
        val banner = ads.getChildAt(0) as UnifiedNativeAdView
        // A non-zero height together with a visible global rect means the banner is actually on
        // screen.
        assertTrue(banner.height > 0 && banner.getGlobalVisibleRect(Rect()))
        banner.headlineView.performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A premium licence posted on the default EventBus hides the whole ads container after
        // settling.
        EventBus.getDefault().post(License.PREMIUM)
        MainScreen.settle()
        assertEquals(View.GONE, ads.visibility)
    }
}
