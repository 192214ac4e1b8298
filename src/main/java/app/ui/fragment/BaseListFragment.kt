/*
 * Hosts a RecyclerView fed by a subclass's adapter and an RxJava stream of lists. onCreateView
 * inflates layoutResId and looks up the RecyclerView and its LinearLayoutManager; onViewCreated
 * then creates and attaches the adapter and calls loadData, whose subscription pushes each emitted
 * list through showData into adapter.updateData. The adapter is lateinit, so showData may only run
 * after onViewCreated.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navbar.AppLogger
import app.ui.adapter.BaseListAdapter
import app.util2.io
import com.quavotro.ui.main.MainActivity
import io.quavotro.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class BaseListFragment<DATA, ADAPTER: BaseListAdapter<DATA, *, *>> : Fragment(), BaseListAdapter.OnItemClickListener<DATA> {

    /**
     * The default emits nothing and completes, so the list stays empty unless a subclass overrides
     * it.
     */
    protected open val dataObservable: Observable<List<DATA>> = Observable.empty()

    protected abstract val layoutResId: Int

    protected lateinit var adapter: ADAPTER
    protected var disposable: Disposable? = null
    protected lateinit var mBinding: ViewDataBinding
    protected lateinit var mRecyclerView: RecyclerView
    protected lateinit var mLayoutManager: LinearLayoutManager

    protected val mainActivity: MainActivity
        get() = activity as MainActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = createAdapter(context!!)
        mRecyclerView.adapter = adapter
        loadData()
    }

    protected abstract fun createAdapter(context: Context): ADAPTER

    open fun showData(data: List<DATA>) {
        adapter.updateData(data)
    }

    protected open fun loadData() {
        // Disposing the previous subscription first keeps repeated reloads from delivering two
        // streams into the same adapter.
        disposable?.dispose()
        disposable = dataObservable
            .io()
            .subscribe(Consumer { showData(it) }, ErrorHandler)
    }

    open fun navigateUp(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DataBindingUtil.inflate(inflater, layoutResId, container, false)
        mRecyclerView = mBinding.root.findViewById(R.id.recyclerView) as RecyclerView
        // The layout must contain a view with id recyclerView whose layout manager is a
        // LinearLayoutManager, or these casts throw.
        mLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
        return mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onItemClick(item: DATA) {

    }

    private object ErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // the error itself is not reported, only the logger object is touched
            AppLogger
        }
    }
}
