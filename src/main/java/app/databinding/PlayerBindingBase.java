/*
 * Holds references to the player screen's views and declares its variables, but binds nothing
 * itself. The constructor only stores the views it receives, and the three variables can be set
 * only through abstract setters that a concrete subclass provides. Callers reach controls such as
 * the seek bar, the query box and the lyrics view directly through the public final fields.
 */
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
  public final FrameLayout adsContainer;

  public final View background;

  public final ImageView buttonCollapsed;

  /**
   * This field is a plain View, like buttonShuffle and buttonCollapsed's neighbours background and
   * viewBackground, while the arrow and image controls are ImageViews.
   */
  public final View buttonLoop;

  public final ImageView buttonSearch;

  public final View buttonShuffle;

  public final EditText editQuery;

  public final LinearLayout header;

  public final ImageView imageLoop;

  public final ImageView imageNext;

  public final ImageView imagePlayPause;

  public final ImageView imagePrevious;

  public final ImageView imageShuffle;

  public final LyricsView lyricsView;

  public final ConstraintLayout panelButtons;

  public final ContentLoadingProgressBar progressBar;

  public final ConstraintLayout rootLayout;

  public final SeekBar seekBar;

  public final Space spaceLoop;

  public final Space spaceShuffle;

  public final TextView textTime;

  public final View viewBackground;

  /**
   * This field is written only through setAudio, which this class leaves abstract.
   */
  public Audio mAudio;

  /**
   * This is a boxed Boolean, so it can be null until it is set.
   */
  public Boolean mActive;

  /**
   * Takes the clicks on the loop, previous, play/pause, next and shuffle buttons.
   */
  public SettingsCallback mPlaybackControls;

  /**
   * Each view argument is stored unchanged in the field with the same name. _bindingComponent,
   * _root and _localFieldCount go straight to ViewDataBinding.
   */
  public PlayerBindingBase(Object _bindingComponent, View _root,
                           int _localFieldCount, FrameLayout adsContainer, View background,
                           ImageView buttonCollapsed, View buttonLoop, ImageView buttonSearch,
                           View buttonShuffle, EditText editQuery, LinearLayout header,
                           ImageView imageLoop, ImageView imageNext, ImageView imagePlayPause,
                           ImageView imagePrevious, ImageView imageShuffle, LyricsView lyricsView,
                           ConstraintLayout panelButtons, ContentLoadingProgressBar progressBar,
                           ConstraintLayout rootLayout, SeekBar seekBar, Space spaceLoop,
                           Space spaceShuffle, TextView textTime, View viewBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adsContainer = adsContainer;
    this.background = background;
    this.buttonCollapsed = buttonCollapsed;
    this.buttonLoop = buttonLoop;
    this.buttonSearch = buttonSearch;
    this.buttonShuffle = buttonShuffle;
    this.editQuery = editQuery;
    this.header = header;
    this.imageLoop = imageLoop;
    this.imageNext = imageNext;
    this.imagePlayPause = imagePlayPause;
    this.imagePrevious = imagePrevious;
    this.imageShuffle = imageShuffle;
    this.lyricsView = lyricsView;
    this.panelButtons = panelButtons;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.seekBar = seekBar;
    this.spaceLoop = spaceLoop;
    this.spaceShuffle = spaceShuffle;
    this.textTime = textTime;
    this.viewBackground = viewBackground;
  }

  /**
   * The setters have no body here; the matching fields are written only by a subclass's
   * implementation.
   */
  public abstract void setAudio(Audio audio);

  public abstract void setActive(Boolean active);

  public abstract void setPlaybackControls(SettingsCallback playbackControls);
}
