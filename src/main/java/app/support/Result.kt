/*
 * Helpers over kotlin.Result that rethrow a stored failure or build one.
 */
package app.support

inline fun throwOnFailure(result: Result<*>) {
    result.exceptionOrNull()?.let { throw it }
}

inline fun failure(exception: Throwable): Result<Nothing> = Result.failure(exception)
