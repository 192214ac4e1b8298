/*
 * A binding for a layout whose only view is a RecyclerView, which it exposes through
 * RecyclerBindingBase. It has no variables. Its dirty flags only record that a rebind is pending,
 * and executeBindings clears them without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerBinding extends RecyclerBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Starting at -1L makes hasPendingBindings true until the first executeBindings, even though
     * there is nothing to bind.
     */
    public long mDirtyFlags = -1L;

    public RecyclerBinding(DataBindingComponent bindingComponent, View root) {
        // A single slot is enough, because the RecyclerView in slot 0 is the only mapped view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        // Nothing is bound here; only the pending flags are cleared
        synchronized (this) {
            mDirtyFlags = 0L;
            return;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x1 is the only bit used; it exists so that requestRebind has a pending state to
                // clear.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public RecyclerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 becomes recyclerView, and its mapping tag is cleared.
        super(bindingComponent, root, 0, (RecyclerView) bindings[0]);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
