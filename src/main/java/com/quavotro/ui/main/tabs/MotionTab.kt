/*
 * Draws a row of icon tabs followed by a search tab whose look follows a ViewPager's scroll
 * position. Construction reads size attributes, inflates the tab layout, counts the tabs and sets
 * their paddings, icon sizes and click handlers. setViewPager must be called afterwards so that
 * clicks can switch pages and scroll events arrive. Each scroll becomes a progress from 0 to 1
 * across all pages, and every tab gets a triangular weight from its distance to that progress. The
 * regular tabs can also shrink and fade through fadeFactor when the search tab accepts the
 * progress.
 */
package com.quavotro.ui.main.tabs

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout

import app.ui.callback.StringCallback
import app.ui.fragment.BaseListFragment
import app.ui.fragment.HistoryFragment
import app.ui.fragment.PlayerTrackFragment

import com.quavotro.ui.main.tabs.fragment.FolderFragment
import com.quavotro.ui.main.tabs.fragment.QueueTrackFragment
import com.quavotro.ui.main.tabs.fragment.SearchFragment
import com.quavotro.utils.ScreenUtils
import com.quavotro.utils.ViewUtils
import com.quavotro.views.TabItemView
import com.quavotro.views.TabSearchItemView
import com.quavotro.views.ViewPager

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.quavotro.R

import kotlin.math.pow

class MotionTab : ConstraintLayout {

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		readAttributes(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		readAttributes(context, attrs)
	}

	/**
	 * Both lateinit fields are set at different times: mTabSearchItemView by collectTabs during
	 * construction, and mViewPager only by setViewPager, so reading either earlier throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var mTabSearchItemView: TabSearchItemView
	private lateinit var mViewPager: ViewPager
	/**
	 * Number of pages, one per TabItemView plus the search tab, set once in inflateTabs.
	 */
	var tabCount = 0
		private set
	/**
	 * Progress distance between neighbouring pages, 1 / (tabCount - 1), so 0.25 with five tabs.
	 */
	private var pageStep = 0f
	private val pageListener = PageChangeListener()
	private val tabItems = mutableListOf<TabItemView>()
	/**
	 * Set to the SearchFragment when the adapter builds page 4; text typed in the search tab
	 * before that is dropped.
	 */
	private var tabListener: StringCallback? = null

	private inner class PageChangeListener : ViewPager.OnPageChangeListener {
		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			// Maps the scroll onto 0..1 across all pages: with five tabs, position 1 and offset
			// 0.5 give 1.5 / 4 = 0.375.
			val progress = (position + positionOffset) / (tabCount - 1)
			setProgress(progress)
		}
		override fun onPageSelected(position: Int) {}
		override fun onPageFocusChanged(position: Int, focused: Boolean) {}
	}

	// behavior 1: only the fragment of the current page is resumed
	inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {

		/**
		 * Holds the fragment last built by getItem for each position, so getCachedFragment returns
		 * null for positions not built yet.
		 */
		private val fragmentCache = SparseArray<BaseListFragment<*, *>>()

		override fun getCount(): Int {
			return tabCount
		}

		override fun getItem(position: Int): BaseListFragment<*, *> {
			// Position 1 and any position not listed get a PlayerTrackFragment.
			val fragment: BaseListFragment<*, *> = when (position) {
				0    -> QueueTrackFragment.create()
				2    -> FolderFragment.create()
				3    -> HistoryFragment.newInstance()
				4    -> SearchFragment.create().also { tabListener = it }
				else -> PlayerTrackFragment.newInstance()
			}
			fragmentCache.put(position, fragment)
			return fragment
		}

		fun getCachedFragment(position: Int): BaseListFragment<*, *>? {
			return fragmentCache.get(position)
		}
	}

	/**
	 * Each regular tab gets the weight for its own index and the search tab the weight for the
	 * last page, so the tab under the progress is near its peak and its neighbours fall off.
	 */
	private fun setProgress(progress: Float) {
		for ((index, view) in tabItems.withIndex()) {
			view.setProgress(proximityWeight(progress, index))
		}
		setProgressSearchTab(proximityWeight(progress, tabCount - 1))
	}

	private fun setProgressSearchTab(progress: Float) {
		// Sizes and alphas change only when applyProgress returns true; scale spans 0.8 to 1 and
		// alpha is the square root of fade, so fade 0.25 gives scale 0.85 and alpha 0.5.
		if (mTabSearchItemView.applyProgress(progress)) {
			val min = 0.8f
			val coeff = 0.2f
			for ((index, view) in tabItems.withIndex()) {
				// Tabs are matched to thresholds in reverse: with five tabs, index 0 uses n = 3
				// and index 3 uses n = 0.
				val fade = fadeFactor(progress, tabCount - index - 2)
				val scale = min + coeff * fade
				view.scaleX = scale
				view.scaleY = scale
				view.alpha = fade.toDouble().pow(0.5).toFloat()
			}
		}
	}

	/**
	 * Width left after both side paddings and tabCount - 1 icons with their gaps; screen 1080,
	 * padding 16, width 40, gap 24 and five tabs give 1080 - 32 - 4 * 64 = 792. tabCount must
	 * already be set.
	 */
	fun computeTabStep(tabWidth: Int, tabGap: Int, sidePadding: Int): Int {
		val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val screenWidth = ScreenUtils.getScreenSize(windowManager).x
		return screenWidth - sidePadding * 2 - (tabCount - 1) * (tabWidth + tabGap)
	}

	private fun inflateTabs(context: Context, tabWidth: Int, tabGap: Int, sidePadding: Int, tabHeight: Int) {
		val inflater = LayoutInflater.from(context)
		val content = inflater.inflate(R.layout.view_motion_tab, this, false) as ViewGroup
		val spaceView = content.findViewById<View>(R.id.space)
		// The spacer gets the icon size plus the left padding and half gap that initTabs gives the
		// first tab.
		ViewUtils.setSize(spaceView, tabWidth + tabGap / 2 + sidePadding)
		// Order matters: tabCount must be known before pageStep and computeTabStep use it, and the
		// search view must be found before initTabs configures it.
		tabCount = collectTabs(content)
		pageStep = 1f / (tabCount - 1)
		val tabStep = computeTabStep(tabWidth, tabGap, sidePadding)
		initTabs(tabWidth, tabStep, tabHeight, tabGap, sidePadding)
		addView(content)
	}

	private fun collectTabs(content: ViewGroup): Int {
		for (i in 0 until content.childCount) {
			val item = content.getChildAt(i)
			when (item) {
				is TabItemView      -> tabItems.add(item)
				is TabSearchItemView -> mTabSearchItemView = item
			}
		}
		// Adds one for the search view; the layout must contain a TabSearchItemView, or initTabs
		// fails on the uninitialised field.
		return tabItems.size + 1
	}

	private fun readAttributes(context: Context, attrs: AttributeSet) {

		var tabWidth = 0
		var tabHeight = 0
		var tabGap = 0
		var tabSidePadding = 0

		// indices into R.styleable.MotionTab
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MotionTab)
		try {
			// Missing attributes fall back to 0 px, and the finally block recycles the TypedArray
			// even if a read throws.
			tabWidth = typedArray.getDimensionPixelSize(R.styleable.MotionTab_motionTabIconWidth, 0)
			tabHeight = typedArray.getDimensionPixelSize(R.styleable.MotionTab_motionTabHeight, 0)
			tabGap = typedArray.getDimensionPixelSize(R.styleable.MotionTab_motionTabItemGap, 0)
			tabSidePadding = typedArray.getDimensionPixelSize(R.styleable.MotionTab_motionTabSidePadding, 0)
		} finally {
			typedArray.recycle()
		}
		inflateTabs(context, tabWidth, tabGap, tabSidePadding, tabHeight)
	}

	private fun initTabs(size: Int, tabStep: Int, tabHeight: Int, space: Int, startSpace: Int) {
		// Centres the icon inside the tab height. For example, tabHeight 56 and size 40 leave 8 px
		// above and below.
		val paddingVertical = (tabHeight - size) / 2f
		// Text goes to whatever tabListener holds at typing time, so it reaches the SearchFragment
		// once the pager has created it.
		mTabSearchItemView.addSearchTextListener { text -> tabListener?.accept(text) }
		// Mirrors the first tab: half a gap on the left and the side padding on the right.
		ViewUtils.setPaddings(mTabSearchItemView, space / 2, paddingVertical.toInt(), startSpace, paddingVertical.toInt())
		mTabSearchItemView.setProperty(size)
		// The search tab opens the last page, while each tab item opens the page matching its
		// index.
		mTabSearchItemView.setOnClickListener { mViewPager.setCurrentItem(tabCount - 1) }
		for ((index, view) in tabItems.withIndex()) {
			ViewUtils.setPaddings(
					view,
					if (index == 0) startSpace else space / 2, paddingVertical.toInt(), space / 2, paddingVertical.toInt()
			)
			view.setIconSizes(size, tabStep)
			view.setOnClickListener { mViewPager.setCurrentItem(index) }
		}
	}

	// 1 before tab n's position, then drops linearly and is 0 past the next tab's position
	fun fadeFactor(s: Float, n: Int): Float {
		// With pageStep 0.25 and n = 1, s = 0.3 gives 1 - 0.05 * 4 = 0.8; s up to 0.25 returns 1
		// and s past 0.5 returns 0. The slope is fixed at 4.
		val n_step = pageStep * n
		when {
			s >= n_step -> {
				return when {
					s <= pageStep * (n + 1) -> 1f - (s - n_step) * 4
					else                          -> 0f
				}
			}
			else                -> {
				return 1f
			}
		}
	}

	// Triangular weight peaking at tab n's position, 0 one page step away on either side
	fun proximityWeight(s: Float, n: Int): Float {
		// With pageStep 0.25 and n = 1, s = 0.375 gives (0.5 - 0.375) * 4 = 0.5, and s = 0.25
		// gives the peak 0.25 * 4 = 1.
		val weight =	when {
							s >= n * pageStep -> {
								val bound = pageStep * (n + 1f)
								when {
									s <= bound -> bound - s
									else   ->  0f
								}
							}
							else                -> {
								val bound = pageStep * (n - 1f)
								when {
									s >= bound ->  s - bound
									else   ->  0f
								}
							}
						}
		// The factor 4 lifts the peak pageStep to 1 only when pageStep is 0.25, that is with five
		// tabs.
		return weight * 4
	}

	fun setSearchVisible(isVisible: Boolean) {
		// The flag is inverted, so a visible search means the keyboard is not hidden.
		mTabSearchItemView.setKeyboardHidden(!isVisible)
	}

	fun setViewPager(viewPager: ViewPager) {
		this.mViewPager = viewPager
		// This is the only place the scroll listener is attached, so the tabs do not animate
		// before this call.
		viewPager.setOnPageChangeListener(pageListener)
	}
}
