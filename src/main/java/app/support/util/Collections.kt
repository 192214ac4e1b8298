/*
 * Array and list helpers backed by java.util.
 */
package app.support.util

import java.util.Arrays
import java.util.Collections

/**
 * An Object[] passed as varargs is reused without copying. Any other array is copied into a new
 * Object[] of the same size.
 */
inline fun <T> Array<out T>.copyToArrayOfAny(isVarargs: Boolean): Array<out Any?> =
    @Suppress("UNCHECKED_CAST")
    if (isVarargs && this.javaClass == Array<Any?>::class.java) this as Array<Any?>
    else Arrays.copyOf(this, this.size, Array<Any?>::class.java)

inline fun <T> singletonList(element: T): List<T> = Collections.singletonList(element)
