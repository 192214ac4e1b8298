/*
 * Declares the binding for the main screen. It holds the root ConstraintLayout, a header frame,
 * the MotionTab, the ViewPager and two SlidingUpPanelLayout panels, plus an Audio value. The
 * constructor takes the views in the same order as the fields, and each view is set once. setAudio
 * is abstract.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavotro.data.model.Audio;
import com.quavotro.ui.main.tabs.MotionTab;
import com.quavotro.views.ViewPager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public abstract class MainBinding
  extends ViewDataBinding
{
  public Audio mAudio;
  public final FrameLayout header;
  public final MotionTab motionTab;
  public final ConstraintLayout root;
  public final SlidingUpPanelLayout slidingPanel;
  public final SlidingUpPanelLayout slidingQueuePanel;
  public final ViewPager viewPager;
  
  public MainBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout header, MotionTab motionTab, ConstraintLayout root, SlidingUpPanelLayout slidingPanel, SlidingUpPanelLayout slidingQueuePanel, ViewPager viewPager)
  {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.motionTab = motionTab;
    this.root = root;
    this.slidingPanel = slidingPanel;
    this.slidingQueuePanel = slidingQueuePanel;
    this.viewPager = viewPager;
  }
  
  public abstract void setAudio(Audio audio);
}
