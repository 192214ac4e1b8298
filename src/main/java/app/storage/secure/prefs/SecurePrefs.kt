/*
 * Stores string values in a named SharedPreferences file, with both keys and values AES-encrypted
 * and Base64-encoded. The init block builds three ciphers from one SHA-256-derived key. The writer
 * and reader ciphers share a CBC IV for values, while keyWriter encrypts names without an IV, so a
 * given name always maps to the same stored key. Every public accessor first runs the name through
 * encryptKey and then reads or writes the preference. Each accessor catches all exceptions, so a
 * failure shows up as null, false or a skipped write. A single instance is created lazily through
 * getInstance.
 */
package app.storage.secure.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SecurePrefs
private constructor(context: Context, prefName: String) {

  private lateinit var preferences: SharedPreferences
  private lateinit var writer: Cipher
  private lateinit var reader: Cipher
  private lateinit var keyWriter: Cipher

  init {
    try {
      writer = Cipher.getInstance("AES/CBC/PKCS5Padding")
      reader = Cipher.getInstance("AES/CBC/PKCS5Padding")
      // The writer cipher must be created before createIvSpec runs, because the IV length is read
      // from its block size.
      keyWriter = Cipher.getInstance(KEY_TRANSFORMATION)

      val ivSpec = createIvSpec()
      val secretKey = createSecretKey()

      this.writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
      this.reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
      this.keyWriter.init(Cipher.ENCRYPT_MODE, secretKey)

      this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    } catch (e: Exception) {
      // a failed setup leaves the properties uninitialized; the accessors below then fail quietly
    }
  }

  operator fun contains(key: String): Boolean {
    try {
      return this.preferences.contains(encryptKey(key))
    } catch (e: Exception) {
      return false
    }

  }

  private fun createSecretKey(): SecretKeySpec {
    val messageDigest : MessageDigest = MessageDigest.getInstance("SHA-256")
    messageDigest.reset()
    val hashedSecretKey = messageDigest.digest("SECRET_KEY_PLACEHOLDER".toByteArray(Charsets.UTF_8))
    return SecretKeySpec(hashedSecretKey, "AES/CBC/PKCS5Padding")
  }

  private fun createIvSpec(): IvParameterSpec {
    // For AES the block size is 16, so the first 16 bytes of the fixed string's bytes become the
    // IV.
    val ivSpecBytes = ByteArray(this.writer.blockSize)
    val ivBytes = "jlsdhasdhimvbqpngbssdksajhdkjofipsd".toByteArray()
    System.arraycopy(ivBytes, 0, ivSpecBytes, 0, this.writer.blockSize)
    return IvParameterSpec(ivSpecBytes)
  }

  private fun decrypt(cipherText: String): String {
    val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
    val res = this.reader.doFinal(bytes)
    return String(res, Charset.forName("UTF-8"))
  }

  private fun encrypt(value: String, writer: Cipher): String {
    var result = value.toByteArray(Charset.forName("UTF-8"))
    result = writer.doFinal(result)
    return Base64.encodeToString(result, Base64.NO_WRAP)
  }

  fun getString(key: String): String? {
    try {
      val encryptedKey = encryptKey(key)
      // Returns null when the name is absent, when the stored value is null, or when Base64
      // decoding or decryption throws.
      if (this.preferences.contains(encryptedKey)) {
        val key2 = this.preferences.getString(encryptedKey, null)
        return key2?.run(::decrypt)
      }
      return null
    } catch (e: Exception) {
      return null
    }

  }

  fun putString(key: String, value: String?) {
    try {
      val prefKey = encryptKey(key)
      try {
        // A null value deletes the entry, which is how remove deletes through putString.
        if (value == null) {
          removeRaw(prefKey)
        } else {
            val editor = this.preferences.edit()
            editor.putString(prefKey, encrypt(value, this.writer)).apply()
        }
      } catch (e: Exception) {
        // if there is an exception, we will reset the key
        removeRaw(prefKey)
        // The rethrow only reaches the outer catch, which swallows it. If encryptKey itself
        // throws, the outer catch is hit directly and no cleanup removal happens.
        throw e
      }

    } catch (e: Exception) {
    }

  }

  fun remove(key: String) {
    putString(key, null)
  }

  private fun removeRaw(encryptedKey: String) {
    this.preferences.edit().remove(encryptedKey).apply()
  }

  private fun encryptKey(key: String): String = encrypt(key, keyWriter)

  companion object {

    private var instance: SecurePrefs? = null
    private val KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding"

    fun getInstance(context: Context, prefName: String): SecurePrefs {
      // After the first call, later calls return that same instance and ignore their own context
      // and prefName.
      if (instance == null) {
        synchronized(this) {
          if (instance == null) {
            instance = SecurePrefs(context, prefName)
          }
        }
      }
      return instance!!
    }
  }
}
