package price.store

import org.solovyev.android.checkout.Sku

/**
 * 将空状态（金额为0且货币为空）转换为 null 表示无价格信息
 * @return 金额为0且货币为空返回null，否则返回原价格对象
 */
fun Sku.Price.nullIfEmpty(): Sku.Price? = if (this.amount == 0L && this.currency == "") null else this

/**
 * 格式化价格为"金额 货币"形式的字符串，金额按百万分之一单位换算
 * @return 格式化的价格字符串，0元返回空
 */
fun Sku.Price.str(): String {
    // The amount is in millionths and divides to a Double, so 1990000 prints as "1.99 <currency>"
    // and 2000000 prints as "2.0 <currency>".
    return if (amount == 0L) "" else "${amount / 1e6} $currency"
}
