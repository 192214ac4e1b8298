package com.quavotro.ui.main.tabs.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.quavotro.R

class QueueFragment : QueueTrackFragment() {

    override val layoutResId = R.layout.fragment_queue
    /**
     * Null until the first setListAtTop call, so that first call always applies a state,
     * whichever value it gets.
     */
    private var listAtTop: Boolean? = null

    /**
     * Sets up the listeners once the view exists, because setupListeners looks views up through
     * requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    fun refreshIfVisible(inQueue: Boolean) {
        // Only a true value refreshes the panel; false leaves it as it is.
        if (inQueue) updatePanelState()
    }

    fun setupListeners() {
        requireView().findViewById<LinearLayout>(R.id.panelHeader)
            .setOnClickListener {
                val slidingPanel: SlidingUpPanelLayout = mainActivity.findViewById(R.id.slidingQueuePanel)
                slidingPanel.collapsePanel()
            }

        // Each scroll re-checks whether the list is at the top.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updatePanelState()
            }
        })
    }

    // The list counts as being at the top when its first item starts at the top edge;
    // an empty list counts as being at the top as well.
    fun updatePanelState() {
        val firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
        val isAtTop = firstVisibleItem <= 0 &&
            (mRecyclerView.getChildAt(0)?.top ?: 0) == 0

        setListAtTop(isAtTop)
    }

    fun setListAtTop(atTop: Boolean) {
        // onScrolled fires for every scroll step, so an unchanged state returns here instead of
        // reapplying the panel each time.
        if (listAtTop == atTop) return
        listAtTop = atTop

        val slidingPanel: SlidingUpPanelLayout = mainActivity.findViewById(R.id.slidingQueuePanel)
        if (atTop) {
            slidingPanel.setDragExcludedView(null, false, null, 0, COLLAPSED_SLIDE_OFFSET)
        } else {
            slidingPanel.setDragExcludedView(requireView().findViewById(R.id.recyclerView), true, view, 0, COLLAPSED_SLIDE_OFFSET)
        }
    }

    fun onPanelExpandedChanged(expanded: Boolean) {}

    companion object {
        const val COLLAPSED_SLIDE_OFFSET = 10
    }
}
