/*
 * Base for fragments that list Audio tracks in the shared list layout through a TrackListAdapter
 * and push the current audio and the play state into that adapter's data.
 */
package com.quavotro.ui.main.tabs.fragment

import android.content.Context

import app.ui.fragment.BaseListFragment
import app.ui.adapter.TrackListAdapter
import app.ui.tabs.adapter.TrackAdapterData

import com.quavotro.data.model.Audio

import io.quavotro.R

abstract class AbstractTrackFragment<ADAPTER : TrackListAdapter<Audio, *>> : BaseListFragment<Audio, ADAPTER>() {

	protected val layoutId = R.layout.fragment_list

	override val layoutResId: Int
		get() = layoutId

	override fun createAdapter(context: Context): ADAPTER {
		// The cast is unchecked, so a subclass whose ADAPTER is a narrower TrackListAdapter type
		// must override this method.
		return TrackListAdapter<Audio, TrackAdapterData>(context, this) as ADAPTER
	}

	fun updateAudio(audio: Audio?) {
		adapter.updateData { this.audio = audio }
	}

	fun updatePlaying(isPlaying: Boolean) {
		adapter.updateData { playing = isPlaying }
	}
}
