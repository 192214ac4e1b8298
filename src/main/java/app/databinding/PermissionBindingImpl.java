/*
 * Renders three permission rows from their Boolean flags and routes row clicks to a
 * PlayerCallback. Each setter stores its value, sets one dirty bit, notifies and requests a
 * rebind. executeBindings then takes and clears the bits under the lock, computes each row's
 * background and icon visibility plus the skip button's visibility, and applies only the parts
 * whose bits were set. An enabled row gets the active background and a visible icon. Clicks come
 * in through three ClickCallback objects whose ids onClick maps back to a row.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.generated.callback.ClickCallback;
import app.ui.PlayerCallback;

import io.quavotro.R;

public class PermissionBindingImpl
  extends PermissionBinding
  implements ClickCallback.ClickCallbackHandler
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  public final View.OnClickListener mCallback7;
  public final View.OnClickListener mCallback8;
  public final View.OnClickListener mCallback9;
  /**
   * Bits 0x1, 0x2, 0x4 and 0x8 come from setFirstEnabled, setItem, setSecondEnabled and
   * setThirdEnabled, and bit 0x10 comes from invalidateAll. The starting -1 is overwritten by the
   * constructor's invalidateAll.
   */
  public long mDirtyFlags = -1L;
  public final ImageView mboundView3;
  public final ImageView mboundView5;
  public final ImageView mboundView7;
  public final ScrollView mboundView0;
  
  static
  {
    // Only the title and description are looked up by id. Slots 0 to 7 have no entry here, and the
    // constructor clears their tags.
    sViewsWithIds.put(R.id.textTitle, 8);
    sViewsWithIds.put(R.id.textDescription, 9);
  }
  
  public PermissionBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  
  public PermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    // Slot layout: 0 is the root ScrollView, 1 skip, 2 the first row, 3 its icon, 4 the second
    // row, 5 its icon, 6 the third row, 7 its icon, 8 the title and 9 the description.
    super(bindingComponent, root, 0, (LinearLayout)bindings[2], (LinearLayout)bindings[6], (TextView)bindings[1], (LinearLayout)bindings[4], (TextView)bindings[9], (TextView)bindings[8]);
    firstButton.setTag(null);
    thirdButton.setTag(null);
    skipButton.setTag(null);
    secondButton.setTag(null);
    mboundView0 = ((ScrollView)bindings[0]);
    mboundView0.setTag(null);
    mboundView3 = ((ImageView)bindings[3]);
    mboundView3.setTag(null);
    mboundView5 = ((ImageView)bindings[5]);
    mboundView5.setTag(null);
    mboundView7 = ((ImageView)bindings[7]);
    mboundView7.setTag(null);
    setRootTag(root);
    // The ids are 3, 2 and 1. executeBindings attaches these callbacks to the third, second and
    // first rows, so each row's id matches the dispatch in onClick.
    mCallback7 = new ClickCallback(this, 3);
    mCallback8 = new ClickCallback(this, 2);
    mCallback9 = new ClickCallback(this, 1);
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
    Boolean firstEnabled = mFirstEnabled;
    Boolean secondEnabled = mSecondEnabled;
    Boolean thirdEnabled = mThirdEnabled;
    // Starts as GONE, so the skip button stays hidden unless the skip block below finds both flags
    // on.
    int skipButtonVisibility = View.GONE;
    long firstDirty = dirtyFlags & 0x11L;
    Drawable firstBackground;
    int firstIconVisibility;
    if (firstDirty != 0L)
    {
      // safeUnbox turns a null flag into false, so a row that was never set renders as off.
      boolean firstOn = ViewDataBinding.safeUnbox(firstEnabled);
      if (firstDirty != 0L)
      {
        if (firstOn) {
          // These branch bits are added to the local copy only. mDirtyFlags is already cleared and
          // never receives them.
          dirtyFlags = dirtyFlags | 0x40L | 0x100000L;
        } else {
          dirtyFlags = dirtyFlags | 0x20L | 0x80000L;
        }
      }
      Context firstContext = firstButton.getContext();
      if (firstOn) {
        firstBackground = AppCompatResources.getDrawable(firstContext, R.drawable.permission_button_active_bg);
      } else {
        firstBackground = AppCompatResources.getDrawable(firstContext, R.drawable.permission_button_default_bg);
      }
      if (firstOn) {
        firstIconVisibility = View.VISIBLE;
      } else {
        firstIconVisibility = View.GONE;
      }
    }
    else
    {
      // Placeholders that are never applied, because the apply step repeats the 0x11 test.
      firstIconVisibility = 0;
      firstBackground = null;
    }
    boolean secondOn;
    Drawable secondBackground;
    int secondIconVisibility;
    // 0x1C covers second, third and full invalidation, because the skip button depends on second
    // and third together. 0x14 and 0x18 narrow this to each button's own views.
    if ((dirtyFlags & 0x1CL) != 0L)
    {
      secondOn = ViewDataBinding.safeUnbox(secondEnabled);
      // 0x14 means the second flag changed or a full invalidation happened. A third-only change
      // enters the outer block through 0x1C but skips these second-row views.
      if ((dirtyFlags & 0x14L) != 0L)
      {
        if (secondOn) {
          dirtyFlags = dirtyFlags | 0x400L | 0x4000L;
        } else {
          dirtyFlags = dirtyFlags | 0x200L | 0x2000L;
        }
      }
      if ((dirtyFlags & 0x1CL) != 0L)
      {
        if (secondOn) {
          // 0x10000 records that second is on, so the skip button also needs the third value, which
          // is read again below. Of the bits set on this local copy, only 0x10000 is tested later.
          dirtyFlags |= 0x10000L;
        } else {
          dirtyFlags |= 0x8000L;
        }
      }
      if ((dirtyFlags & 0x14L) != 0L)
      {
        Context secondContext = secondButton.getContext();
        if (secondOn) {
          secondBackground = AppCompatResources.getDrawable(secondContext, R.drawable.permission_button_active_bg);
        } else {
          secondBackground = AppCompatResources.getDrawable(secondContext, R.drawable.permission_button_default_bg);
        }
        if (secondOn) {
          secondIconVisibility = View.VISIBLE;
        } else {
          secondIconVisibility = View.GONE;
        }
      }
      else
      {
        // A third-only change ends up here. secondOn is still read for the skip button, and the
        // second row gets placeholders that are not applied.
        secondBackground = null;
        secondIconVisibility = 0;
      }
    }
    else
    {
      secondOn = false;
      secondBackground = null;
      secondIconVisibility = 0;
    }
    long thirdDirty = dirtyFlags & 0x18L;
    boolean thirdOn;
    Drawable thirdBackground;
    int thirdIconVisibility;
    if (thirdDirty != 0L)
    {
      thirdOn = ViewDataBinding.safeUnbox(thirdEnabled);
      if (thirdDirty != 0L)
      {
        if (thirdOn) {
          dirtyFlags = dirtyFlags | 0x100L | 0x1000L;
        } else {
          dirtyFlags = dirtyFlags | 0x80L | 0x800L;
        }
      }
      if (thirdOn) {
        thirdIconVisibility = View.VISIBLE;
      } else {
        thirdIconVisibility = View.GONE;
      }
      if (thirdOn) {
        thirdBackground = AppCompatResources.getDrawable(thirdButton.getContext(), R.drawable.permission_button_active_bg);
      } else {
        thirdBackground = AppCompatResources.getDrawable(thirdButton.getContext(), R.drawable.permission_button_default_bg);
      }
    }
    else
    {
      thirdBackground = null;
      thirdIconVisibility = 0;
      thirdOn = false;
    }
    // Example: setSecondEnabled(true) alone gives flags 0x4, so the third block above was skipped
    // and thirdOn is still false. Reloading it here lets the skip button use the current third
    // value.
    if ((dirtyFlags & 0x10000L) != 0L)
    {
      thirdOn = ViewDataBinding.safeUnbox(thirdEnabled);
      if ((dirtyFlags & 0x18L) != 0L)
      {
        if (thirdOn) {
          dirtyFlags = dirtyFlags | 0x100L | 0x1000L;
        } else {
          dirtyFlags = dirtyFlags | 0x80L | 0x800L;
        }
      }
    }
    // the skip button is visible only while the second and third buttons are both enabled
    long skipButtonDirty = dirtyFlags & 0x1CL;
    if (skipButtonDirty != 0L)
    {
      // When secondOn is false, thirdOn is forced to false, so from here on thirdOn means both are
      // on. The third row's views were already computed, so only the skip button uses this value.
      // Example: setThirdEnabled(true) with the second flag off gives flags 0x8, so thirdOn is
      // cleared and the skip button stays GONE.
      if (!secondOn) {
        thirdOn = false;
      }
      if (skipButtonDirty != 0L)
      {
        if (thirdOn) {
          dirtyFlags |= 0x40000L;
        } else {
          dirtyFlags |= 0x20000L;
        }
      }
      if (thirdOn) {
        skipButtonVisibility = View.VISIBLE;
      }
    }
    else
    {
      // Not applied, because skipButton is updated only under the same 0x1C test.
      skipButtonVisibility = 0;
    }
    if ((dirtyFlags & 0x11L) != 0L)
    {
      ViewBindingAdapter.setBackground(firstButton, firstBackground);
      mboundView3.setVisibility(firstIconVisibility);
    }
    // Only bit 0x10 attaches the listeners, so they are set on the first pass after construction
    // and again only after another invalidateAll.
    if ((dirtyFlags & 0x10L) != 0L)
    {
      firstButton.setOnClickListener(mCallback9);
      thirdButton.setOnClickListener(mCallback7);
      secondButton.setOnClickListener(mCallback8);
    }
    if ((dirtyFlags & 0x18L) != 0L)
    {
      ViewBindingAdapter.setBackground(thirdButton, thirdBackground);
      mboundView7.setVisibility(thirdIconVisibility);
    }
    if ((dirtyFlags & 0x1CL) != 0L) {
      skipButton.setVisibility(skipButtonVisibility);
    }
    if ((dirtyFlags & 0x14L) != 0L)
    {
      ViewBindingAdapter.setBackground(secondButton, secondBackground);
      mboundView5.setVisibility(secondIconVisibility);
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
      // 16 is bit 0x10, which every apply mask in executeBindings includes. The next pass
      // therefore redraws all three rows and the skip button, and it reattaches the listeners.
      mDirtyFlags = 16L;
    }
    requestRebind();
  }
  
  /**
   * Dispatches on the ClickCallback id. Id 1 is the notification access button, 2 the storage
   * button and 3 the overlay button.
   */
  @Override
  public final void onClick(int sourceId, View callbackArg_0)
  {
    // Ids other than 1, 2 and 3 do nothing. The flags and the item are read at click time, so a
    // setter call takes effect here even before the next executeBindings.
    if (sourceId != 1)
    {
      if (sourceId != 2)
      {
        if (sourceId == 3)
        {
          PlayerCallback item = mItem;
          // A click is forwarded only while that button's flag is false or unset and an item is set.
          if ((!ViewDataBinding.safeUnbox(mThirdEnabled)) && (item != null)) {
            item.onOverlayPermissionClick();
          }
        }
      }
      else
      {
        PlayerCallback item = mItem;
        if ((!ViewDataBinding.safeUnbox(mSecondEnabled)) && (item != null)) {
          item.onStoragePermissionClick();
        }
      }
    }
    else
    {
      Boolean localBoolean = mFirstEnabled;
      PlayerCallback item = mItem;
      if ((!ViewDataBinding.safeUnbox(localBoolean)) && (item != null)) {
        item.onNotificationAccessClick();
      }
    }
  }
  
  @Override
  public void setFirstEnabled(Boolean firstEnabled)
  {
    mFirstEnabled = firstEnabled;
    synchronized (this)
    {
      // Bit 0x1 matches only the 0x11 mask, so the rebind redraws the first row's background and
      // icon, not the skip button.
      mDirtyFlags |= 0x1;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  
  @Override
  public void setItem(PlayerCallback item)
  {
    mItem = item;
    synchronized (this)
    {
      // No apply mask matches bit 0x2 alone, so setItem changes nothing on screen. The new item is
      // used from the next click.
      mDirtyFlags |= 0x2;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  
  @Override
  public void setSecondEnabled(Boolean secondEnabled)
  {
    mSecondEnabled = secondEnabled;
    synchronized (this)
    {
      // Bit 0x4 redraws the second row and, through the 0x1C mask, the skip button. The third flag
      // is then reloaded through 0x10000.
      mDirtyFlags |= 0x4;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  
  @Override
  public void setThirdEnabled(Boolean thirdEnabled)
  {
    mThirdEnabled = thirdEnabled;
    synchronized (this)
    {
      // Bit 0x8 redraws the third row and the skip button. The second flag is read as well,
      // because the skip button needs both.
      mDirtyFlags |= 0x8;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
}
