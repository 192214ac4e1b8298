/*
 * Declares the binding for a history list row: a HistoryItem value plus cover image, title,
 * artist, provider row and duration views. The views are final and are set once by the
 * constructor. setItem is abstract, so how the item reaches these views is decided by the
 * implementing subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.HistoryItem;

public abstract class HistoryItemBinding
  extends ViewDataBinding
{
  public final TextView artistText;
  public final SimpleDraweeView coverImage;
  public HistoryItem mItem;
  public final TextView durationText;
  public final LinearLayout providerLayout;
  public final TextView titleText;
  
  /**
   * The arguments run cover, title, artist, provider row, then duration, which differs from the
   * field order.
   */
  public HistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount, SimpleDraweeView coverImage, TextView titleText, TextView artistText, LinearLayout providerLayout, TextView durationText)
  {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.artistText = artistText;
    this.providerLayout = providerLayout;
    this.durationText = durationText;
  }
  
  public abstract void setItem(HistoryItem item);
}
