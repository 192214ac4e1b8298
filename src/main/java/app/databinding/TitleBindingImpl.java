/*
 * Binds a title string to a layout whose root view is itself the TextView. setTitle stores the
 * string, sets bit 0x1 and requests a rebind. executeBindings clears the bits under the lock and
 * sets the text if bit 0x1 or the invalidateAll bit 0x2 was set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class TitleBindingImpl
  extends TitleBinding
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * No id table is needed, because the only slot, 0, is the root TextView, whose tag the
   * constructor clears.
   */
  public static final SparseIntArray sViewsWithIds = null;
  public long mDirtyFlags = -1L;
  public final TextView mboundView0;
  
  public TitleBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  
  public TitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    super(bindingComponent, root, 0);
    mboundView0 = ((TextView)bindings[0]);
    mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public void executeBindings()
  {
    long dirtyFlags;
    synchronized (this)
    {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    String title = mTitle;
    // Before any setTitle call, the constructor's invalidateAll still sets bit 0x2, so the null
    // title is passed through on the first pass.
    if ((dirtyFlags & 0x3) != 0L) {
      TextViewBindingAdapter.setText(mboundView0, title);
    }
  }
  
  @Override
  public boolean hasPendingBindings()
  {
    synchronized (this)
    {
      if (mDirtyFlags != 0L) {
        return true;
      }
      return false;
    }
  }
  
  @Override
  public void invalidateAll()
  {
    synchronized (this)
    {
      mDirtyFlags = 2L;
    }
    requestRebind();
  }
  
  @Override
  public void setTitle(String title)
  {
    mTitle = title;
    synchronized (this)
    {
      mDirtyFlags |= 0x1;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }
}
