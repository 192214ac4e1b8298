/*
 * Wires the main screen's views into MainBinding, but no bound value reaches a view.
 * executeBindings only clears the dirty bits. setAudio just stores the Audio, without setting a
 * bit or requesting a rebind. As a result, hasPendingBindings is true only until the first
 * executeBindings after construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quavotro.data.model.Audio;
import com.quavotro.ui.main.tabs.MotionTab;
import com.quavotro.views.ViewPager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.quavotro.R;

public class MainBindingImpl
  extends MainBinding
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  public long mDirtyFlags = -1L;
  
  static
  {
    // Slot 0, the SlidingUpPanelLayout root, has no id entry. The constructor passes it as
    // slidingPanel and clears its tag.
    sViewsWithIds.put(R.id.root, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.motionTab, 3);
    sViewsWithIds.put(R.id.viewPager, 4);
    sViewsWithIds.put(R.id.slidingQueuePanel, 5);
  }
  
  public MainBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  
  public MainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    super(bindingComponent, root, 0, (FrameLayout)bindings[2], (MotionTab)bindings[3], (ConstraintLayout)bindings[1], (SlidingUpPanelLayout)bindings[0], (SlidingUpPanelLayout)bindings[5], (ViewPager)bindings[4]);
    slidingPanel.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public void executeBindings()
  {
    synchronized (this)
    {
      mDirtyFlags = 0L;
      return;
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
      // A single bit replaces the starting -1, so hasPendingBindings reports work until
      // executeBindings clears it.
      mDirtyFlags = 2L;
    }
    requestRebind();
  }
  
  @Override
  public void setAudio(Audio audio)
  {
    mAudio = audio;
  }
}
