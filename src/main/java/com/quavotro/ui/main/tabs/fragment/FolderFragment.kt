/*
 * Browses the audio library as a folder tree and lets the user pin one folder as a saved path.
 * Each run of dataObservable rebuilds the tree and starts at the saved folder if it still exists,
 * or at the root otherwise. openFolder and navigateUp then move through that tree without
 * rebuilding it. The header and save button are refreshed through the binding after every move or
 * save change. From onViewCreated to onDestroy the fragment observes the shared playlist to mark
 * the current track and the play state.
 */
package com.quavotro.ui.main.tabs.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import app.player.Folder
import app.storage.toList
import app.ui.fragment.BaseListFragment
import app.util2.AudioRepository

import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.ui.main.tabs.fragment.adapter.FolderAdapter

import io.quavotro.R
import app.databinding.PlaylistBindingBase
import io.reactivex.Observable


import java.util.Observer
import java.util.concurrent.Callable

class FolderFragment : BaseListFragment<Any, FolderAdapter>(), Observer {

	/**
	 * The saved path is read from and written back to App.pref.folderPath. Null means no
	 * folder is saved.
	 */
	private var savedFolder: String? = App.pref.folderPath
	/**
	 * Set by the data load or by openFolder; navigation, the header and the save button read it,
	 * so they need a completed load first.
	 */
	private lateinit var currentFolder: Folder

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		(mBinding as PlaylistBindingBase).headerLayout.setOnClickListener {
			navigateUp()
		}
		(mBinding as PlaylistBindingBase).buttonSaveFolder.setOnClickListener {
			// Toggles the saved state: it unpins if the shown folder already counts as saved,
			// otherwise it pins the folder's path.
			setSavedFolder(if (isSavedFolderSelected) null else currentFolder.path)
		}
		// Paired with deleteObserver in onDestroy.
		PlayingService.playlist.addObserver(this)
	}

	override val layoutResId: Int get() {
		return R.layout.fragment_folder
	}

	override val dataObservable: Observable<List<Any>> get() {
		return Observable.fromCallable(
				Callable<List<Any>> {
					val library = AudioRepository.buildTree(context!!)
					var folder = savedFolder?.let { library.findByPath(it) }
					currentFolder = folder ?: library
					// A saved path that is no longer found is cleared, with the clear posted to
					// App.handler so that setSavedFolder's binding refresh runs there rather than
					// inside the callable.
					if (folder == null) {
						App.handler.post { setSavedFolder(null) }
					}
					return@Callable currentFolder.toList()
				}
		)
	}

	override fun navigateUp(): Boolean {
		// At the root there is no parent, so the method returns false and the folder stays
		// unchanged.
		val parent = currentFolder.parent
		if (parent != null) {
			openFolder(parent)
			return true
		}
		return false
	}

	override fun showData(data: List<Any>) {
		super.showData(data)
		refreshBinding()
	}

	override fun createAdapter(context: Context): FolderAdapter {
		return FolderAdapter(context, this)
	}

	val isRootFolder: Boolean
		get() = currentFolder.parent == null
	/**
	 * True when nothing is saved and the root is shown, or when the saved path equals the shown
	 * folder's path; with no saved path, only the root counts as saved.
	 */
	private val isSavedFolderSelected: Boolean
		get() = savedFolder == null && isRootFolder || savedFolder == currentFolder.path

	private fun setSavedFolder(path: String?) {
		// An unchanged value skips both the preference write and the refresh.
		if (savedFolder != path) {
			savedFolder = path
			App.pref.setFolderPath(savedFolder)
			refreshBinding()
		}
	}

	fun openFolder(folder: Folder) {
		currentFolder = folder
		adapter.updateData(currentFolder.toList())
		refreshBinding()
	}

	fun playAudio(audio: Audio?) {
		adapter.updateData { this.audio = audio }
	}

	fun updatePlaying(isPlaying: Boolean) {
		adapter.updateData { playing = isPlaying }
	}

	fun refreshBinding() {
		val binding = mBinding as PlaylistBindingBase
		binding.let {
			it.setPlaylistHeader(currentFolder)
			it.setActive(isSavedFolderSelected)
			it.executePendingBindings()
		}
	}

	override fun onItemClick(item: Any) {
		super.onItemClick(item)
		when (item) {
			is Folder -> openFolder(item)
			is Audio  -> {
				// Plays the tapped track with every Audio in the current list, in list order, as
				// its queue; folders are skipped.
				PlayingService.playPause(context!!, item, adapter.items.filterIsInstance(Audio::class.java))
			}
		}
	}

	override fun update(o: java.util.Observable?, arg: Any?) {
		// Notifications whose argument is not an Int are ignored.
		val state = (arg as? Int) ?: return
		val playlist = PlayingService.playlist
		// 2: current audio changed, 3: playing state changed, 4: reload the list
		when (state) {
			2 -> playAudio(playlist.currentAudio)
			3 -> updatePlaying(playlist.isPlaying)
			4 -> adapter.updateData()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		adapter.refresh()
		// Detaching here stops playlist updates from reaching the destroyed fragment.
		PlayingService.playlist.deleteObserver(this);
	}

	companion object {

		fun create(): FolderFragment {
			return FolderFragment()
		}
	}
}
