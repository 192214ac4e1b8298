/*
 * Fills a folder row from a Folder. The short name goes to nameText, and the tracks string
 * followed by the audio count goes to trackCountText. setFolder stores the folder, sets bit 0x1
 * and requests a rebind, while invalidateAll sets bit 0x2. executeBindings takes and clears the
 * bits under the lock, then updates both texts if either bit was set. The folder image is looked
 * up by id but is not set here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.player.Folder;

import com.facebook.drawee.view.SimpleDraweeView;

import io.quavotro.R;

public class FolderBindingImpl
  extends FolderBinding
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  public long mDirtyFlags = -1L;
  public final ConstraintLayout mboundView0;
  
  static
  {
    // Slots 0 to 2 have no id entry here. The constructor clears the tags of the root, the name
    // view and the track count view.
    sViewsWithIds.put(R.id.imageFolder, 3);
  }
  
  public FolderBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  
  public FolderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    super(bindingComponent, root, 0, (SimpleDraweeView)bindings[3], (TextView)bindings[2], (TextView)bindings[1]);
    mboundView0 = ((ConstraintLayout)bindings[0]);
    mboundView0.setTag(null);
    trackCountText.setTag(null);
    nameText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public void executeBindings()
  {
    long dirtyFlags;
    synchronized (this)
    {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    Folder folder = mFolder;
    int audioCount = 0;
    String shortName = null;
    // Example: a folder with 12 audios gives the tracks string followed by ": 12". A null folder
    // still rebinds, with a null name and ": 0".
    long changed = dirtyFlags & 0x3L;
    String tracksText;
    if (changed != 0L)
    {
      if (folder != null)
      {
        shortName = folder.getShortName();
        audioCount = folder.countAudios();
      }
      tracksText = trackCountText.getResources().getString(R.string.tracks) + ": " + audioCount;
    }
    else
    {
      tracksText = null;
    }
    if (changed != 0L)
    {
      TextViewBindingAdapter.setText(trackCountText, tracksText);
      TextViewBindingAdapter.setText(nameText, shortName);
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
      // Replaces the starting -1, which has every bit set, with the full-invalidation bit alone.
      mDirtyFlags = 2L;
    }
    requestRebind();
  }
  
  @Override
  public void setFolder(Folder folder)
  {
    mFolder = folder;
    synchronized (this)
    {
      mDirtyFlags |= 0x1;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }
}
