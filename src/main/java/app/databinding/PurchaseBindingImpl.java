/*
 * Shows the bound Sku.Price in priceText and hides that view when there is no price. setPrice
 * stores the value, sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings takes and clears the bits under the lock. If either bit is set, it updates
 * priceText's visibility and passes the price to BindingAdapters.pasteText. The other views are
 * only wired up by slot.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quavotro.helper.BindingAdapters;

import io.quavotro.R;

import org.solovyev.android.checkout.Sku;

public class PurchaseBindingImpl
  extends PurchaseBinding
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  /**
   * Starts at -1, so every bit counts as pending until the constructor's invalidateAll narrows it
   * to 0x2.
   */
  public long mDirtyFlags = -1L;
  
  static
  {
    // Slots 0 and 1 have no id entry. Slot 0 is the ScrollView root and slot 1 is priceText, the
    // two views whose tags are cleared.
    sViewsWithIds.put(R.id.content, 2);
    sViewsWithIds.put(R.id.textHeader, 3);
    sViewsWithIds.put(R.id.textDescription, 4);
    sViewsWithIds.put(R.id.imageItem1, 5);
    sViewsWithIds.put(R.id.textItem1, 6);
    sViewsWithIds.put(R.id.buttonBuy, 7);
    sViewsWithIds.put(R.id.textBuy, 8);
    sViewsWithIds.put(R.id.textThanks, 9);
    sViewsWithIds.put(R.id.textSupport, 10);
    sViewsWithIds.put(R.id.buttonEnterCode, 11);
    sViewsWithIds.put(R.id.divider, 12);
  }
  
  public PurchaseBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    // mapBindings fills 13 slots, numbered 0 to 12, and the other constructor casts each one to
    // its view type.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  
  public PurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    // Slot 0 becomes scrollView and slot 1 becomes priceText. The rest follow the id table, for
    // example slot 7 becomes buyButton and slot 11 becomes enterCodeButton.
    super(bindingComponent, root, 0, (LinearLayout)bindings[7], (TextView)bindings[11], (ConstraintLayout)bindings[2], (View)bindings[12], (ImageView)bindings[5], (ScrollView)bindings[0], (TextView)bindings[8], (TextView)bindings[4], (TextView)bindings[3], (TextView)bindings[6], (TextView)bindings[1], (TextView)bindings[10], (TextView)bindings[9]);
    scrollView.setTag(null);
    priceText.setTag(null);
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
    Sku.Price price = mPrice;
    // This stays VISIBLE when no bit is set, but then it is not applied, because the apply step
    // tests the same 0x3 mask.
    int priceVisibility = View.VISIBLE;
    // 0x3 means setPrice (0x1) or full invalidation (0x2). Bits 0x4 and 0x8 are set on the
    // local copy only.
    long changed = dirtyFlags & 0x3L;
    if (changed != 0L)
    {
      boolean hasPrice = price != null;
      if (changed != 0L)
      {
        if (hasPrice) {
          dirtyFlags |= 0x8L;
        } else {
          dirtyFlags |= 0x4L;
        }
      }
      // A null price hides priceText (GONE); otherwise it stays VISIBLE. pasteText is called
      // either way, even with null.
      if (!hasPrice) {
        priceVisibility = View.GONE;
      }
    }
    // Example: invalidateAll before any setPrice gives flags 0x2 with a null price, so priceText
    // is hidden and pasteText receives null.
    if ((dirtyFlags & 0x3L) != 0L)
    {
      priceText.setVisibility(priceVisibility);
      BindingAdapters.pasteText(priceText, price);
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
      mDirtyFlags = 2L;
    }
    requestRebind();
  }
  
  @Override
  public void setPrice(Sku.Price price)
  {
    mPrice = price;
    synchronized (this)
    {
      mDirtyFlags |= 0x1;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }
}
