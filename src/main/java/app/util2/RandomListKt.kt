/*
 * Picks a random element, or returns null for an empty list.
 */
package app.util2

import kotlin.random.Random

fun <T> List<T>.randomItem(): T? {
	if (isEmpty()) return null
	val index = Random(System.currentTimeMillis()).nextInt(size)
	return get(index)
}
