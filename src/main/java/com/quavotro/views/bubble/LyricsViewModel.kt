package com.quavotro.views.bubble

import android.content.Context
import app.utils.plusAssign
import app.utils.runOnMainThread
import app.player.LyricsData
import app.player.Result2
import app.storage.toLyricsData
import app.util2.subscribeEmpty
import app.util2.io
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


    fun loadLyrics(query: String, showExpandedIfExists: Boolean, context: Context = App.INSTANCE) {
        // These are lambdas so each source is built only when called; in the expanded branch the
        // search is started only after the cached source fails.
        val cacheSource = {
            val cacheValue = database.getCurrentLyrics(query)
            val request = LyricsManager.buildRequest(context, query)
            database.saveTrackLyrics(context, request.query, request.album, request.audio)
                .flatMap { cacheValue }
                .map {
                    Result2(listOf(it!!.toLyricsData()), showExpandedIfExists)
                }
        }
        
        val searchSource = {
            lyricsManager.search(context, query)
        }
        // Expanded mode falls back to the search only on error; otherwise a cache failure becomes
        // an empty result instead of ending the stream.
        val results = if (showExpandedIfExists) {
            cacheSource().onErrorResumeNext { _: Throwable -> searchSource() }
        } else {
            Observable.merge(cacheSource().onErrorReturn(EmptyLyricsOnError.instance), searchSource())
        }
        
        // Dispose the previous load first, so results for an older query can never replace the
        // items shown for the newer one.
        disposable?.dispose()

        // Presenter calls are posted to the main thread because the chain is subscribed on the io
        // scheduler.
        disposable = results
            .map(LyricsFoundNotifier.instance)
            .io()
            .doOnSubscribe { runOnMainThread { mPresenter.reset() } }
            .doOnTerminate { runOnMainThread { mPresenter.showError(query) } }
            .subscribe({ result: Result2<List<LyricsData>> ->
                if (result.isSuccess && result.data.size == 1 && mPresenter.getItemCount() == 0) {
                    mPresenter.addExpandLyricsItem(result.data[0])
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
        compositeDisposable += database.saveLyrics(query, item.query, item.lyrics,
            item.type).subscribeOn(Schedulers.io()).subscribeEmpty(
            "Error during save current lyrics")
    }

    fun cancelLoading() {
        disposable?.dispose()
    }

    fun updateCurrentLyrics(query: String, lyrics: String) {
        compositeDisposable += database.updateCurrentLyrics(query, lyrics).subscribeOn(Schedulers.io()).subscribeEmpty(
            "Error during setDataInner lyrics current")
    }
}
