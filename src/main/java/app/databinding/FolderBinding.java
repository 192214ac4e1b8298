/*
 * Declares the binding for a folder row: a Folder value plus the folder image, name and track
 * count views, which a subclass fills through setFolder. The constructor takes the image, then the
 * track count text, then the name text, which differs from the field order.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.player.Folder;

import com.facebook.drawee.view.SimpleDraweeView;

public abstract class FolderBinding
  extends ViewDataBinding
{
  public Folder mFolder;
  public final TextView nameText;
  public final SimpleDraweeView folderImage;
  public final TextView trackCountText;
  
  public FolderBinding(Object _bindingComponent, View _root, int _localFieldCount, SimpleDraweeView folderImage, TextView trackCountText, TextView nameText)
  {
    super(_bindingComponent, _root, _localFieldCount);
    this.folderImage = folderImage;
    this.trackCountText = trackCountText;
    this.nameText = nameText;
  }
  
  public abstract void setFolder(Folder folder);
}
