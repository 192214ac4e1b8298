package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ui.PlayerCallback;

/**
 * The permission screen has three buttons, each with its own enabled flag, plus a PlayerCallback
 * that receives their clicks.
 */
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
  
  /**
   * The second LinearLayout argument becomes thirdButton and the third becomes secondButton.
   * Callers must pass them in this order.
   */
  public PermissionBinding(Object paramObject, View paramView, int paramInt, LinearLayout paramLinearLayout1, LinearLayout paramLinearLayout2, TextView paramTextView1, LinearLayout paramLinearLayout3, TextView paramTextView2, TextView paramTextView3)
  {
    super(paramObject, paramView, paramInt);
    firstButton = paramLinearLayout1;
    thirdButton = paramLinearLayout2;
    skipButton = paramTextView1;
    secondButton = paramLinearLayout3;
    descriptionView = paramTextView2;
    titleView = paramTextView3;
  }
  
  public abstract void setFirstEnabled(Boolean paramBoolean);

  public abstract void setItem(PlayerCallback paramPlayerCallback);

  public abstract void setSecondEnabled(Boolean paramBoolean);

  public abstract void setThirdEnabled(Boolean paramBoolean);
}
