package app.storage.secure.prefs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecurePrefsTest {
    @Test
    fun valuesRoundTripUnderTheirEncryptedKeys() {
        val prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication(), "s_pref")
        // A key always encrypts to the same name, so a second write replaces the first.
        prefs.putString("test_code", "AB12-CD34")
        prefs.putString("test_code", "EF56-GH78")
        assertEquals("EF56-GH78", prefs.getString("test_code"))
        assertTrue("test_code" in prefs)
        assertFalse("test_other" in prefs)
        assertNull(prefs.getString("test_other"))
        // An empty value is a record of its own (presence is what counts).
        prefs.putString("test_flag", "")
        assertTrue("test_flag" in prefs)
        assertEquals("", prefs.getString("test_flag"))

        prefs.putString("test_code", null)
        prefs.remove("test_flag")
        assertFalse("test_code" in prefs)
        assertFalse("test_flag" in prefs)
        assertNull(prefs.getString("test_code"))
    }
}
