package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.player.Folder;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Folder row with an image, a name and a track count, bound from a Folder.
 */
public abstract class FolderBinding
  extends ViewDataBinding
{
  public Folder mFolder;
  public final TextView nameText;
  public final SimpleDraweeView folderImage;
  public final TextView trackCountText;
  
  /**
   * The argument order is image, track count, then name, not the field order.
   */
  public FolderBinding(Object paramObject, View paramView, int paramInt, SimpleDraweeView paramSimpleDraweeView, TextView paramTextView1, TextView paramTextView2)
  {
    super(paramObject, paramView, paramInt);
    folderImage = paramSimpleDraweeView;
    trackCountText = paramTextView1;
    nameText = paramTextView2;
  }
  
  public abstract void setFolder(Folder paramFolder);
}
