/*
 * Version with its three parts packed into one int, one byte per part. That packed value drives
 * ordering, equality and hashing.
 */
package app.support

class Version(
    val major: Int,
    val minor: Int,
    val patch: Int,
) : Comparable<Version> {
    private val code = encode(major, minor, patch)

    override fun compareTo(other: Version): Int = code - other.code

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is Version -> false
        else -> code == other.code
    }

    fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // For example, 1.4.10 packs to 65536 + 1024 + 10 = 66570. The 0..255 limits keep the parts
        // from overlapping and the codes non-negative, so the subtraction in compareTo cannot
        // overflow.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        val CURRENT = Version(1, 4, 10)
    }
}
