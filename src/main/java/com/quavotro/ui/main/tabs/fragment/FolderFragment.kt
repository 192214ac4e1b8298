package com.quavotro.ui.main.tabs.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import app.player.Folder
import app.core.data.toList
import app.ui.fragment.BaseListFragment
import app.util2.AudioRepository

import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.ui.main.tabs.fragment.adapter.FolderAdapter

import io.quavotro.R
import io.quavotro.databinding.FragmentFolderBinding
import io.reactivex.Observable

import kotlinx.android.synthetic.main.fragment_folder.*

import java.util.Observer
import java.util.concurrent.Callable

class FolderFragment : BaseListFragment<Any, FolderAdapter>(), Observer {

	/**
	 * The saved path is read from and written back to App.getInstance().lyrics. Null means no
	 * folder is saved.
	 */
	private var savedFolder: String? = App.getInstance().lyrics
	private lateinit var currentFolder: Folder

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		header.setOnClickListener {
			// Goes up one level. At the root nothing happens.
			isPaginated()
		}
		buttonSaveFolder.setOnClickListener {
			// Clears the saved path when the current folder is already the selected one. Otherwise
			// it saves the current path.
			setSavedFolder(if (isSavedFolderSelected) null else currentFolder.getPath())
		}
		// Paired with deleteObserver in w0.
		PlayingService.getPlaylist().addObserver(this)
	}

	override fun getLayoutResId(): Int {
		return R.layout.fragment_folder
	}

	override fun getDataObservable(): Observable<List<Any>> {
		return Observable.fromCallable(
				Callable<List<Any>> {
					// Runs when the observable is subscribed. context!! throws if the fragment is
					// detached by then.
					val library = AudioRepository.buildTree(context!!)
					var folder = savedFolder?.let { library.findByPath(it) }
					// A saved path that no longer resolves in the tree is cleared, and the root is
					// shown instead.
					if (folder == null) {
						setSavedFolder(null)
						folder = library
					}
					currentFolder = folder
					return@Callable currentFolder.toList()
				}
		)
	}

	override fun isPaginated(): Boolean {
		val parent = currentFolder.getParent()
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
		get() = currentFolder.getParent() == null
	private val isSavedFolderSelected: Boolean
		get() = savedFolder == null && isRootFolder || savedFolder == currentFolder.getPath()

	private fun setSavedFolder(path: String?) {
		// Skips the write and the rebind when the path is unchanged.
		if (savedFolder != path) {
			savedFolder = path
			App.getInstance().lyrics = savedFolder
			refreshBinding()
		}
	}

	fun openFolder(folder: Folder) {
		currentFolder = folder
		// Shows the folder's children from the tree already built, without rebuilding the library.
		adapter.updateData(currentFolder.toList())
		refreshBinding()
	}

	fun playAudio(audio: Audio) {
		adapter.updateData { setAudio(audio) }
	}

	fun updatePlaying(isPlaying: Boolean) {
		adapter.updateData { setPlaying(isPlaying) }
	}

	fun refreshBinding() {
		val binding = binding as FragmentFolderBinding
		binding.let {
			it.setPlaylistHeader(currentFolder)
			it.setActive(isSavedFolderSelected)
			it.l()
		}
	}

	override fun onItemClick(item: Any) {
		super.onItemClick(item)
		when (item) {
			is Folder -> openFolder(item)
			is Audio  -> {
				// The play queue holds only the Audio items of the current list; folders are
				// dropped.
				PlayingService.playPause(context!!, item, adapter.getItems().filterIsInstance(Audio::class.java))
			}
		}
	}

	override fun update(o: java.util.Observable?, arg: Any?) {
		// Notifications without an Int argument are ignored.
		val state = (arg as? Int) ?: return
		val playlist = PlayingService.getPlaylist()
		// 2: current audio changed, 3: playing state changed, 4: reload the list
		when (state) {
			2 -> playAudio(playlist.currentAudio)
			3 -> updatePlaying(playlist.isShuffled)
			4 -> adapter.updateData()
		}
	}

	override fun w0() {
		super.w0()
		adapter.refresh()
		PlayingService.getPlaylist().deleteObserver(this);
	}

	companion object {

		fun create(): FolderFragment {
			return FolderFragment()
		}
	}
}
