/*
 * Stores per-SKU billing state in two places: price amount and currency go in the given
 * SharedPreferences, and the bought flag, activation code and bind go in a SecurePrefs instance.
 * Each key is the SKU followed by a fixed suffix. A SKU counts as purchased when its bought key
 * exists or either activation value is non-blank.
 */
package price.store

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.storage.secure.prefs.SecurePrefs
import org.solovyev.android.checkout.Sku

/**
 * 计费数据存储管理类
 * 负责管理商品价格信息和激活状态的存储与获取
 *
 * @param mPreferences 普通存储实例(用于价格信息)
 */
class BillingStore(context: Context, private val mPreferences: SharedPreferences) {

    /**
     * 安全存储实例(用于敏感的激活信息)
     */
    private val secureStorage: SecurePrefs = SecurePrefs.getInstance(context, "s_pref")

    /**
     * 获取商品价格信息
     * @param sku 商品SKU
     * @return 价格对象，不存在则返回null
     */
    fun getPrice(sku: String): Sku.Price? {
        val priceKey = buildKey(sku, "_price_amount")
        val currencyKey = buildKey(sku, "_price_currency")

        // -1 marks a missing amount, and a Price is built only when both the amount and the
        // currency are present.
        val amount = mPreferences.getLong(priceKey, -1)
        val currency = mPreferences.getString(currencyKey, null)

        return if (amount != -1L && currency != null) {
            Sku.Price(amount, currency)
        } else null
    }

    /**
     * 获取激活状态信息
     * @param sku 商品SKU
     * @return Pair(激活码, 绑定信息)
     */
    fun getActivation(sku: String): Pair<String?, String?> {
        val codeKey = buildKey(sku, "_activation_code")
        val bindKey = buildKey(sku, "_activation_bind")

        return secureStorage.getString(codeKey) to secureStorage.getString(bindKey)
    }

    /**
     * 检查是否存在激活信息
     * @param sku 商品SKU
     * @return 激活码或绑定信息任一非空白返回true
     */
    fun isActivationIncomplete(sku: String): Boolean {
        val (code, bind) = getActivation(sku)
        // Returns true when either value has non-whitespace content; for example, code "AB12" with
        // bind null gives true.
        return !code.isNullOrBlank() || !bind.isNullOrBlank()
    }

    /**
     * 检查商品购买状态
     * @param sku 商品SKU
     * @return 已购买或存在激活信息返回true
     */
    fun isPurchased(sku: String): Boolean =
        secureStorage.contains(buildKey(sku, "_is_bought")) ||
                isActivationIncomplete(sku)

    // 通用存取方法
    internal fun setLongValue(key: String, value: Long?) {
        mPreferences.edit {
            mPreferences.edit {
                // A null value removes the key, so getPrice later reads the -1 default and returns
                // null.
                if (value == null) remove(key)
                else putLong(key, value)
            }
        }
    }

    internal fun setStringValue(key: String, value: String?) {
        mPreferences.edit {
            if (value == null) remove(key)
            else putString(key, value)
        }
    }

    /**
     * bought defaults to price == null. setPrice(sku, null) marks the SKU bought and removes both
     * price keys, while passing a price clears the bought flag unless bought is given.
     */
    internal fun setPrice(sku: String, price: Sku.Price?, bought: Boolean = price == null) {
        setBought(sku, bought)
        val priceKey = buildKey(sku, "_price_amount")
        val currencyKey = buildKey(sku, "_price_currency")

        setLongValue(priceKey, price?.amount)
        setStringValue(currencyKey, price?.currency)
    }

    internal fun setActivationBind(sku: String, bind: String?) {
        secureStorage.putString(
            buildKey(sku, "_activation_bind"), bind
        )
    }

    internal fun setActivationCode(sku: String, code: String?) {
        secureStorage.putString(
            buildKey(sku, "_activation_code"), code
        )
    }

    internal fun setBought(sku: String, bought: Boolean) {
        val record = buildKey(sku, "_is_bought")
        // isPurchased tests only whether this key exists, so the stored value itself is never
        // read.
        if (bought) secureStorage.putString(record, "") else secureStorage.remove(record)
    }

    // 私有辅助方法
    private fun buildKey(sku: String, suffix: String) = sku + suffix
}
