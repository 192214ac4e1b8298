/*
 * Default-mode lazy is synchronized, so the initializer runs once even across threads.
 */
package app.support

inline fun <T> synchronizedLazy(noinline initializer: () -> T): Lazy<T> = lazy(initializer)
