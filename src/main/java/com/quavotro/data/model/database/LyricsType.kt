/*
 * Four plain constants tagging lyrics, with no fields or behavior attached.
 */
package com.quavotro.data.model.database

enum class LyricsType {
    TYPE_VK, TYPE_QUAVOTRO, TYPE_TAG, TYPE_CACHE
}
