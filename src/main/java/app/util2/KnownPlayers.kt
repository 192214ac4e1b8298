/*
 * Checks a package name against a fixed list; a null name never matches.
 */
package app.util2

object KnownPlayers {
	private val knownPackages = arrayOf("air.stellio.player", "io.stellio.music")
	
	fun isKnownPlayer(packageName: String?): Boolean {
		knownPackages.forEach {
			if (packageName == it) return true
		}
		return false
	}
}
