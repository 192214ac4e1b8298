/*
 * Declares the panel's seven views and three variable slots. A subclass fills the views once
 * through the constructor and must implement the three setters, which are how callers hand in an
 * audio item, an active flag and a click callback.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.Audio;

import app.ui.callbacks.SettingsCallback;

/**
 * Base for the panel_controls binding. It holds the seven views and the last values given to the
 * three setters, which the implementation stores in mAudio, mPlaybackControls and mActive.
 */
public abstract class PanelControlsBinding extends ViewDataBinding {
  public Audio mAudio;
  public SettingsCallback mPlaybackControls;
  /**
   * Boxed so it can hold null; the implementation unboxes null to false when it sets the
   * play/pause button's activated state.
   */
  public java.lang.Boolean mActive;
  public final SimpleDraweeView mCover;
  public final ImageView mButtonNext;
  public final ImageView mButtonPlayPause;
  public final ImageView mButtonPrevious;
  /**
   * Filled with whatever ConstraintLayout the subclass passes; the root view given to the super
   * constructor is a separate argument.
   */
  public final ConstraintLayout mRoot;
  public final TextView mArtist;
  public final TextView mTitle;

  public PanelControlsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , SimpleDraweeView cover
      , ImageView buttonNext
      , ImageView buttonPlayPause
      , ImageView buttonPrevious
      , ConstraintLayout root
      , TextView artist
      , TextView title
      ) {
    super(_bindingComponent, _root, _localFieldCount);
      this.mCover = cover;
      this.mButtonNext = buttonNext;
      this.mButtonPlayPause = buttonPlayPause;
      this.mButtonPrevious = buttonPrevious;
      this.mRoot = root;
      this.mArtist = artist;
      this.mTitle = title;
  }
  public abstract void setPlaybackControls(@Nullable SettingsCallback PlaybackControls);

  public abstract void setActive(@Nullable java.lang.Boolean Active);

  public abstract void setAudio(@Nullable Audio Audio);

}
