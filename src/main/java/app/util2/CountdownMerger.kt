package app.util2

import app.player.Result
import io.reactivex.Observable

object CountdownMerger {

    /* Merges the sources and flags each result with whether the emission count reached the source count */
    fun <DATA> mergeWithLastFlag(list: List<Observable<DATA>>): Observable<Result<DATA>> {
        var countDown = list.size
        // Example: three sources emitting once each give flags false, false, true; an empty list
        // emits nothing.
        return Observable.merge(list).map(
                { value -> countDown--; Result(value, countDown == 0) }
        )
    }

}
