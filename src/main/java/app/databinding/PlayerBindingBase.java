package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.ui.callbacks.SettingsCallback;

import com.quavotro.data.model.Audio;
import com.quavotro.views.ContentLoadingProgressBar;
import com.quavotro.views.bubble.LyricsView;

/**
 * Base for the player layout. It holds 22 views and three variables: audio, active, and the
 * SettingsCallback that takes the control clicks.
 */
public abstract class PlayerBindingBase extends ViewDataBinding {
  public final FrameLayout frameLayout;

  public final View topView;

  public final ImageView topImage;

  public final View bottomView;

  public final ImageView bottomImage;

  public final View divider;

  public final EditText editSearch;

  public final LinearLayout controls;

  public final ImageView iconA;

  public final ImageView iconB;

  public final ImageView iconC;

  public final ImageView iconD;

  public final ImageView iconE;

  public final LyricsView lyricsView;

  public final ConstraintLayout leftPanel;

  public final ContentLoadingProgressBar progressBar;

  public final ConstraintLayout rightPanel;

  public final SeekBar seekBar;

  public final Space spaceLeft;

  public final Space spaceRight;

  public final TextView textTitle;

  public final View bottomDivider;

  public Audio mAudio;

  public Boolean mActive;

  /**
   * Takes the clicks on the loop, previous, play/pause, next and shuffle buttons.
   */
  public SettingsCallback mPlaybackControls;

  /**
   * Subclasses must pass the views in exactly this parameter order. Each one is stored as given,
   * with no null check.
   */
  public PlayerBindingBase(Object _bindingComponent, View _root,
                           int _localFieldCount, FrameLayout frameLayout, View topView,
                           ImageView topImage, View bottomView, ImageView bottomImage, View divider,
                           EditText editSearch, LinearLayout controls, ImageView iconA, ImageView iconB,
                           ImageView iconC, ImageView iconD, ImageView iconE, LyricsView lyricsView,
                           ConstraintLayout leftPanel, ContentLoadingProgressBar progressBar,
                           ConstraintLayout rightPanel, SeekBar seekBar, Space spaceLeft, Space spaceRight,
                           TextView textTitle, View bottomDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.topView = topView;
    this.topImage = topImage;
    this.bottomView = bottomView;
    this.bottomImage = bottomImage;
    this.divider = divider;
    this.editSearch = editSearch;
    this.controls = controls;
    this.iconA = iconA;
    this.iconB = iconB;
    this.iconC = iconC;
    this.iconD = iconD;
    this.iconE = iconE;
    this.lyricsView = lyricsView;
    this.leftPanel = leftPanel;
    this.progressBar = progressBar;
    this.rightPanel = rightPanel;
    this.seekBar = seekBar;
    this.spaceLeft = spaceLeft;
    this.spaceRight = spaceRight;
    this.textTitle = textTitle;
    this.bottomDivider = bottomDivider;
  }

  /**
   * The setters are abstract, so each subclass records its own dirty bit and requests a rebind.
   */
  public abstract void setAudio(Audio audio);

  public abstract void setActive(Boolean active);

  public abstract void setPlaybackControls(SettingsCallback playbackControls);
}
