/*
 * Lists history entries from the app database and reloads them when an EventBus String message
 * names the lyrics-found action. Each load reads dataObservable anew, so the query runs again on
 * every reload, and a clicked entry is handed to MainActivity.subscribeHistoryItem.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import app.ui.adapter.HistoryAdapter
import com.quavotro.App
import com.quavotro.data.model.HistoryItem
import io.quavotro.R
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryFragment: BaseListFragment<HistoryItem, HistoryAdapter>() {

    override fun createAdapter(context: Context) = HistoryAdapter(context, this)

    override val dataObservable: Observable<List<HistoryItem>>
        get() = App.database.getHistoryItemList(context!!)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after super so the adapter exists before an event can trigger loadData;
        // unregistered in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun onItemClick(item: HistoryItem) {
        super.onItemClick(item)
        mainActivity.subscribeHistoryItem(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceived(action: String) {
        if (action == "com.quavotro.action.LYRICS_FOUND") loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override val layoutResId: Int
        get() = R.layout.fragment_list

    companion object Factory {
        fun newInstance() = HistoryFragment()
    }
}
