/*
 * Closed set of outcomes sent to a BannerEventListener: the success and refresh variants carry a
 * BannerAd, and the error variants take a throwable.
 */
package app.banner.model

sealed class BannerResult {
    /**
     * Initial and Updated subclasses separate the first event of a kind from repeats of it, as
     * BaseBanner chooses them.
     */
    abstract class SuccessResult<T : BannerAd>(val successResult: T) : BannerResult()
    abstract class ErrorResult(throwable: Throwable) : BannerResult()

    class InitialSuccess<T : BannerAd>(successResult: T) : SuccessResult<T>(successResult)
    class UpdatedSuccess<T : BannerAd>(successResult: T) : SuccessResult<T>(successResult)

    class InitialRefresh<T : BannerAd>(successResult: T) : SuccessResult<T>(successResult)
    class UpdatedRefresh<T : BannerAd>(successResult: T) : SuccessResult<T>(successResult)

    class LoadError(throwable: Throwable) : ErrorResult(throwable)
    class FailureError(throwable: Throwable) : ErrorResult(throwable)
}
