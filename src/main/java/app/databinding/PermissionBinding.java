/*
 * Declares the binding for the permission screen: three button rows, a skip text button, a title
 * and a description. It also holds three nullable Boolean enabled flags and a PlayerCallback. The
 * constructor takes the views in the order first, third, skip, second, description, title, which
 * differs from the field order. Subclasses implement the four setters.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ui.PlayerCallback;

public abstract class PermissionBinding
  extends ViewDataBinding
{
  public final LinearLayout firstButton;
  public Boolean mFirstEnabled;
  public PlayerCallback mItem;
  public Boolean mSecondEnabled;
  public Boolean mThirdEnabled;
  public final TextView skipButton;
  public final TextView descriptionView;
  public final LinearLayout secondButton;
  public final TextView titleView;
  public final LinearLayout thirdButton;
  
  public PermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout firstButton, LinearLayout thirdButton, TextView skipButton, LinearLayout secondButton, TextView descriptionView, TextView titleView)
  {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.thirdButton = thirdButton;
    this.skipButton = skipButton;
    this.secondButton = secondButton;
    this.descriptionView = descriptionView;
    this.titleView = titleView;
  }
  
  public abstract void setFirstEnabled(Boolean firstEnabled);

  public abstract void setItem(PlayerCallback item);

  public abstract void setSecondEnabled(Boolean secondEnabled);

  public abstract void setThirdEnabled(Boolean thirdEnabled);
}
