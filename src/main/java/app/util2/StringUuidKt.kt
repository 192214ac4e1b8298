/*
 * Turns a string into a name-based version 3 UUID of its UTF-8 bytes; null stays null.
 */
package app.util2

import java.nio.charset.Charset
import java.util.UUID

fun String?.toUuid() = if (this == null) null else try {
	val bytes = toByteArray(Charset.forName("utf-8"))
	UUID.nameUUIDFromBytes(bytes).toString()
} catch (e: Exception) {
	null
}
