package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.HistoryItem;

/**
 * History row views plus the bound HistoryItem. How setItem updates the views is left to the
 * subclass.
 */
public abstract class HistoryItemBinding
  extends ViewDataBinding
{
  public final TextView artistText;
  public final SimpleDraweeView coverImage;
  public HistoryItem mItem;
  public final TextView durationText;
  public final LinearLayout rowLayout;
  public final TextView titleText;
  
  /**
   * The arguments run cover, title, artist, row layout, then duration, which differs from the
   * field order.
   */
  public HistoryItemBinding(Object paramObject, View paramView, int paramInt, SimpleDraweeView paramSimpleDraweeView, TextView paramTextView1, TextView paramTextView2, LinearLayout paramLinearLayout, TextView paramTextView3)
  {
    super(paramObject, paramView, paramInt);
    coverImage = paramSimpleDraweeView;
    titleText = paramTextView1;
    artistText = paramTextView2;
    rowLayout = paramLinearLayout;
    durationText = paramTextView3;
  }
  
  public abstract void setItem(HistoryItem paramHistoryItem);
}
