package app.util2

import app.player.Result2
import io.reactivex.Observable

object CountdownMerger {

    /* Merges the sources and flags each result with whether the emission count reached the source count */
    fun <DATA> mergeWithLastFlag(list: List<Observable<DATA>>): Observable<Result2<DATA>> {
        var countDown = list.size
        // Example: three sources emitting once each give flags false, false, true; an empty list
        // emits nothing.
        return Observable.merge(list).map(
                { value -> countDown--; Result2(value, countDown == 0) }
        )
    }

}
