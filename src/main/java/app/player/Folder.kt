/*
 * Builds an in-memory tree of Audio items: resolveSubfolder walks a list of names, creating
 * missing nodes through getOrCreateSubfolder, and addAudio files an audio in the node it reaches.
 * Each created child gets a parent link and a path of its parent's path, a separator and its name.
 * Lookups recurse depth-first through subfolders in insertion order, and flatten collapses chains
 * of empty single-child folders through merge.
 */
package app.player

import android.net.Uri
import com.quavotro.data.model.Audio
import java.io.File

/**
 * class represent folder in file system
 * @param folderName full name with separator ex: length/extra/aaa
 */
data class Folder(var folderName: String) {

    /**An absolute path hierarchy */
    var path = ""
    val audios: MutableList<Audio> = mutableListOf()
    val subfolders: MutableList<Folder> = mutableListOf()

    fun addAudio(audio: Audio, folderNameList: List<String>) {
        val folder = resolveSubfolder(folderNameList)
        folder.audios.add(audio)
    }

    fun findByPath(path: String): Folder? {
        // Depth-first search in subfolder order; the first match wins, and null means no node has
        // that path.
        if (path == this.path) return this
        else subfolders.forEach {
            val folder = it.findByPath(path)
            if (folder != null) return folder
        }
        return null
    }

    //first cover found in this folder, otherwise in its subfolders
    val firstUri: Uri?
        get() {
            // This folder's own audios come first; subfolders are searched in order only when none
            // of them has a cover.
            var uri: Uri? = audios.filter { it.coverUri != null }.firstOrNull()?.coverUri
            if (uri == null) {
                subfolders.forEach {
                    uri = it.firstUri
                    if (uri != null) return uri
                }
            }
            return uri
        }

    fun getOrCreateSubfolder(name: String): Folder {
        var folder = subfolders.find { it.folderName == name }
        if (folder == null) {
            folder = Folder(name).also { f ->
                f.parent = this
                // With the default root path "" and separator '/', a child named "Music" gets the
                // path "/Music".
                f.path = this.path + File.separatorChar + name
            }
            subfolders.add(folder)
        }
        return folder
    }

    fun resolveSubfolder(list: List<String>): Folder {
        var folder: Folder = this
        list.forEach {
            // Each name descends one level, creating the folder if missing; an empty list returns
            // this folder itself.
            folder = folder.getOrCreateSubfolder(name = it)
        }
        return folder
    }

    var parent: Folder? = null

    val shortName: String
        get() {
            val list = folderName.split(File.separatorChar)
            return when (list.size) {
                in 0..2 -> {
                    folderName
                }
                else -> list.first() + File.separatorChar + ".. " + File.separatorChar + list.last()
            }
        }

    fun countAudios(): Int {
        return audios.size + subfolders.sumOf { it.countAudios() }
    }

    /**
     * Takes over the child's name as a suffix, its path, audios and subfolders, and reparents
     * those subfolders to this folder.
     */
    fun merge(other: Folder) {
        folderName += File.separatorChar.toString() + other.folderName
        path = other.path
        audios.addAll(other.audios)
        subfolders.clear()
        subfolders.addAll(other.subfolders)
        subfolders.forEach { it.parent = this }
    }

    companion object {

        // collapses folders without audios that hold a single subfolder
        fun flatten(folder: Folder) {
            val size = folder.subfolders.size
            if (size == 0) return
            // For x (no audios) holding only a, which holds only b, two merges give folderName
            // "x/a/b" with b's path; after that, recursion goes into b's subfolders, or stops if
            // there are none.
            if (folder.audios.isEmpty() && folder.subfolders.size == 1) {
                val onlySubfolder = folder.subfolders[0]
                folder.merge(onlySubfolder)
                flatten(folder)
            } else {
                folder.subfolders.forEach {
                    flatten(it)
                }
            }
        }
    }
}
