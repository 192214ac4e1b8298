package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavotro.data.model.Audio;
import com.quavotro.ui.main.tabs.MotionTab;
import com.quavotro.views.ViewPager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Holds the main layout's views and the bound audio. How setAudio affects the views is left to the
 * subclass.
 */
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
  
  /**
   * The argument order differs from the field order. The ConstraintLayout comes third and is
   * stored as root, and the outer panel comes before the queue panel.
   */
  public MainBinding(Object paramObject, View paramView, int paramInt, FrameLayout paramFrameLayout, MotionTab paramMotionTab, ConstraintLayout paramConstraintLayout, SlidingUpPanelLayout paramSlidingUpPanelLayout1, SlidingUpPanelLayout paramSlidingUpPanelLayout2, ViewPager paramPagerView)
  {
    super(paramObject, paramView, paramInt);
    header = paramFrameLayout;
    motionTab = paramMotionTab;
    root = paramConstraintLayout;
    slidingPanel = paramSlidingUpPanelLayout1;
    slidingQueuePanel = paramSlidingUpPanelLayout2;
    viewPager = paramPagerView;
  }
  
  public abstract void setAudio(Audio paramAudio);
}
