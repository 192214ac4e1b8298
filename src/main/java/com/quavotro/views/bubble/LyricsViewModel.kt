package com.quavotro.views.bubble

import android.content.Context
import app.common.base.utils.addDisposable
import app.common.base.utils.runOnMainThread
import app.player.LyricsData
import app.core.data.model.LyricsResult
import app.core.data.toLyricsDataFromEntry
import app.core.extensions.subscribeEmpty
import app.core.extensions.subscribeEmptyObservable
import app.core.extensions.subscribeOnIo
import app.core.search.ConstantSource
import app.lyrics.vk.StellioResult
import app.lyrics.panel.LyricsController
import com.quavotro.App
import com.quavotro.search.LyricsManager
import com.quavotro.search.database.QuavotroDataSource
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LyricsViewModel(private var mPresenter: LyricsController) {

    private val lyricsManager: LyricsManager = LyricsManager()
    private var disposable : Disposable? = null
    private val compositeDisposable = CompositeDisposable()

    private val database : QuavotroDataSource
        get() = App.database


    fun loadLyrics(query: String, showExpandedIfExists: Boolean, context: Context = App.instance) {
        // These are lambdas so each source is built only when called; in the expanded branch the
        // search is started only after the cached source fails.
        val source = {
            val cacheValue = database.lyricsFromCurrent(query)
            val request = LyricsManager.createSearchRequest(context, query)
            database.saveTrackLyrics(context, request.title, request.artist, request.album)
                .s(ConstantSource(cacheValue))
                .map {
                    LyricsResult(listOf(toLyricsDataFromEntry(it)), showExpandedIfExists)
                }
        }
        
        val source2 = {
            lyricsManager.search(context, query)
        }
        // Expanded mode falls back to the search only on error; otherwise a cache failure becomes
        // an empty result instead of ending the stream.
        val s = if (showExpandedIfExists) {
            source().onErrorResumeNext { _: Throwable -> source2() }
        } else {
            Observable.D(source().onErrorReturn(EmptyLyricsOnError.instance), source2())
        }
        
        // Dispose the previous load first, so results for an older query can never replace the
        // items shown for the newer one.
        disposable?.dispose()

        // Presenter calls are posted to the main thread because the chain is subscribed on the io
        // scheduler.
        disposable = s
            .map(LyricsFoundNotifier.instance)
            .subscribeOnIo()
            .doOnSubscribe { runOnMainThread { mPresenter.reset() } }
            .m { runOnMainThread { mPresenter.showError(query) } }
            .subscribe({ result: LyricsResult<List<LyricsData>> ->
                if (result.showExpanded && result.data.size == 1 && mPresenter.position == 0) {
                    mPresenter.addLyricsItem(result.data[0])
                } else {
                    mPresenter.setItems(result.data)
                }
            }, ErrorIgnorer.instance)
    }

    fun handleStellioResult(stellioResult: StellioResult) {
        lyricsManager.onStellioResponse(stellioResult)
    }

    /**
     * Saves use the composite disposable, so cancelLoading and new loads never abort them.
     */
    fun saveCurrentLyrics(query: String, item: LyricsData) {
        addDisposable(compositeDisposable, subscribeEmpty(database.saveLyricsCurrent(query, item.query, item.lyrics,
            item.type).subscribeOn(Schedulers.io()),
            "Error during save current lyrics"))
    }

    fun cancelLoading() {
        disposable?.dispose()
    }

    fun updateCurrentLyrics(query: String, lyrics: String) {
        addDisposable(compositeDisposable, subscribeEmptyObservable(
            database.upateLyricsCurrent(query, lyrics).subscribeOn(Schedulers.io()),
            "Error during setDataInner lyrics current"))
    }
}
