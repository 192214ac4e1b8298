/*
 * Declares the purchase screen's views as final fields, each set once in the constructor. They are
 * a scroll view and content layout, a header, a description, an item image and item text, a price,
 * a buy button with its label, thanks and support texts, an enter-code button and a divider.
 * setPrice is left abstract.
 */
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
 * Purchase screen views plus the bound Sku.Price value. PurchaseBindingImpl binds only priceText from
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
  public final TextView priceText;
  public final ImageView itemImage;
  public Sku.Price mPrice;
  public final TextView itemText;
  public final ConstraintLayout content;
  public final View divider;
  
  /**
   * The arguments come in a different order from the fields. For example, the ScrollView comes
   * after the item image and all text views come last, so callers must follow this parameter list
   * rather than the field list.
   */
  public PurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout buyButton, TextView enterCodeButton, ConstraintLayout content, View divider, ImageView itemImage, ScrollView scrollView, TextView buyText, TextView descriptionText, TextView headerText, TextView itemText, TextView priceText, TextView supportText, TextView thanksText)
  {
    super(_bindingComponent, _root, _localFieldCount);
    this.buyButton = buyButton;
    this.enterCodeButton = enterCodeButton;
    this.content = content;
    this.divider = divider;
    this.itemImage = itemImage;
    this.scrollView = scrollView;
    this.buyText = buyText;
    this.descriptionText = descriptionText;
    this.headerText = headerText;
    this.itemText = itemText;
    this.priceText = priceText;
    this.supportText = supportText;
    this.thanksText = thanksText;
  }
  
  public abstract void setPrice(Sku.Price price);
}
