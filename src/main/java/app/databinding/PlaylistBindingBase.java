/*
 * Keeps the playlist screen's save button, header layout and list for direct access, and declares
 * the header Folder and active variables. It binds nothing itself: the setters are abstract, and
 * PlaylistHeaderBinding supplies them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.player.Folder;

/**
 * Base for a playlist screen. It holds the save-folder button, header layout and list, plus the
 * Folder header and active variables.
 */
public abstract class PlaylistBindingBase extends ViewDataBinding {
  public final ImageView buttonSaveFolder;

  public final LinearLayout headerLayout;

  public final RecyclerView recyclerView;

  public Folder mPlaylistHeader;

  /**
   * This is a boxed Boolean and can be null until setActive runs.
   */
  public Boolean mActive;

  /**
   * The three views are stored as given; the other arguments go to ViewDataBinding.
   */
  public PlaylistBindingBase(Object _bindingComponent, View _root,
                             int _localFieldCount, ImageView buttonSaveFolder, LinearLayout headerLayout,
                             RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonSaveFolder = buttonSaveFolder;
    this.headerLayout = headerLayout;
    this.recyclerView = recyclerView;
  }

  public abstract void setPlaylistHeader(Folder playlistHeader);

  public abstract void setActive(Boolean active);
}
