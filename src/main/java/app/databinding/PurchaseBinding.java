package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import org.solovyev.android.checkout.Sku;

/**
 * Purchase screen views plus the bound Sku.Price value. PurchaseBindingImpl binds only infoText from
 * it.
 */
public abstract class PurchaseBinding
  extends ViewDataBinding
{
  public final LinearLayout buyButton;
  public final TextView buyText;
  public final TextView descriptionText;
  public final TextView enterCodeButton;
  public final ScrollView scrollView;
  public final TextView headerText;
  public final TextView supportText;
  public final TextView thanksText;
  public final TextView infoText;
  public final ImageView itemImage;
  public Sku.Price mPurchase;
  public final TextView itemText;
  public final ConstraintLayout content;
  public final View divider;
  
  /**
   * The arguments run buyButton, enterCodeButton, content, divider, itemImage, scrollView, then
   * the text views. This differs from the field order, so the casts in the subclass must match it.
   */
  public PurchaseBinding(Object paramObject, View paramView, int paramInt, LinearLayout paramLinearLayout, TextView paramTextView1, ConstraintLayout paramConstraintLayout, View paramView2, ImageView paramImageView, ScrollView paramScrollView, TextView paramTextView2, TextView paramTextView3, TextView paramTextView4, TextView paramTextView5, TextView paramTextView6, TextView paramTextView7, TextView paramTextView8)
  {
    super(paramObject, paramView, paramInt);
    buyButton = paramLinearLayout;
    enterCodeButton = paramTextView1;
    content = paramConstraintLayout;
    divider = paramView2;
    itemImage = paramImageView;
    scrollView = paramScrollView;
    buyText = paramTextView2;
    descriptionText = paramTextView3;
    headerText = paramTextView4;
    itemText = paramTextView5;
    infoText = paramTextView6;
    supportText = paramTextView7;
    thanksText = paramTextView8;
  }
  
  public abstract void setPurchase(Sku.Price paramb);
}
