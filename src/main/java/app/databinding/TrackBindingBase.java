/*
 * Declares a track row's cover, text views and app layout along with four variables: audio,
 * selected, info and active. It binds nothing itself: the four setters are abstract, and
 * TrackItemBinding implements them and maps the views.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.player.AppInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.Audio;

public abstract class TrackBindingBase extends ViewDataBinding {
  public final SimpleDraweeView cover;

  public final TextView artistView;

  public final LinearLayout appLayout;

  public final TextView titleView;

  public final TextView durationView;

  public Audio mAudio;

  /**
   * This is boxed, so a selected flag that was never set is null rather than false.
   */
  public Boolean mSelected;

  public AppInfo mInfo;

  public Boolean mActive;

  /**
   * The parameter order differs from the field order: durationView comes before appLayout,
   * and titleView comes last.
   */
  public TrackBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
                          SimpleDraweeView cover, TextView artistView, TextView durationView,
                          LinearLayout appLayout, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cover = cover;
    this.artistView = artistView;
    this.durationView = durationView;
    this.appLayout = appLayout;
    this.titleView = titleView;
  }

  /**
   * The setters have no body here; each field is written only through a subclass's implementation.
   */
  public abstract void setActive(Boolean active);

  public abstract void setSelected(Boolean selected);

  public abstract void setInfo(AppInfo info);

  public abstract void setAudio(Audio audio);
}
