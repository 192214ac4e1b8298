/*
 * Accepts a toIndex equal to size, since it is an exclusive end bound. Larger values throw.
 */
package app.support.util

fun checkToIndex(toIndex: Int, size: Int): Unit {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
