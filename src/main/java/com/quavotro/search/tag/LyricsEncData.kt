/*
 * Holds lyrics read from an audio file's tag through a native call and repairs their text
 * encoding. readLyricsFromAudio fills a fresh instance through the native readLyricsFromTag.
 * decodeLyrics then re-reads the string's bytes in a target charset, according to the encLyrics
 * code the tag reader set. When the result is null or blank, readLyricsFromAudio returns null
 * instead of the instance.
 */
package com.quavotro.search.tag

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

@Suppress("ConvertSecondaryConstructorToPrimary")
class LyricsEncData {
    /**
     * Set by the native reader; the default 0 tells decodeLyrics to leave the text as it is.
     */
    var encLyrics = 0
    var lyrics: String? = null
    fun hasLyrics(): Boolean {
        return !lyrics.isNullOrBlank()
    }

    companion object {
        private fun convertFromUtf8(lyrics: String?, targetEnc: String): String? {
            var converted = lyrics
            try {
                // Encodes as UTF-8 and decodes those bytes as targetEnc; with the default UTF-8
                // target the text round-trips unchanged.
                converted = lyrics?.toByteArray(Charsets.UTF_8)
                    ?.let { String(it, Charset.forName(targetEnc)) }
            } catch (e: UnsupportedEncodingException) {
                //ignore
            }
            return converted
        }

        private fun convertFromLatin1(lyrics: String?, targetEnc: String): String? {
            var converted = lyrics
            try {
                // Each character up to U+00FF becomes one byte, so text such as "Ã©" re-read as
                // UTF-8 becomes "é"; characters above U+00FF turn into '?' first.
                converted = lyrics?.toByteArray(Charset.forName("ISO8859_1"))
                    ?.let { String(it, Charset.forName(targetEnc)) }
            } catch (e: UnsupportedEncodingException) {
                //ignore
            }
            return converted
        }

        fun readLyricsFromAudio(audioPath: String): LyricsEncData? {
            val data = LyricsEncData()
            // Must run before decodeLyrics, because it sets both lyrics and encLyrics on data.
            readTag(audioPath, data)
            data.lyrics = decodeLyrics(data.lyrics, data.encLyrics)
            return if (data.hasLyrics()) data else null
        }

        private fun readTag(path: String, data: LyricsEncData) {
            readLyricsFromTag(path, data)
        }

        /**
         * Native; readLyricsFromAudio relies on it to fill the fields of the object passed in.
         */
        @Suppress("unused")
        @JvmStatic
        external fun readLyricsFromTag(audioPath: String?, data: LyricsEncData?)

        /**
         * Decodes lyrics depending on encLyrics,
         * re-reading the text as if it was encoded in
         * 1 UTF8
         * 2 Latin1
         * Any other value leaves the lyrics unchanged.
         */
        fun decodeLyrics(
            lyricsFromTag: String?,
            encLyrics: Int,
            convertToStr: String? = "UTF-8"
        ): String? {
            var lyrics = lyricsFromTag
            // A null charset, null text or a code outside 1..2 returns the input as is.
            if (convertToStr != null && lyrics != null && encLyrics in 1..2) {
                lyrics = if (encLyrics == 2) {
                    convertFromLatin1(lyrics, convertToStr)
                } else {
                    convertFromUtf8(lyrics, convertToStr)
                }
            }
            return lyrics
        }
    }
}
