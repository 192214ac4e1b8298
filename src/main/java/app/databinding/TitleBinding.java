package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds one title string, which the subclass shows in the layout's root view.
 */
public abstract class TitleBinding
  extends ViewDataBinding
{
  public String mTitle;
  
  public TitleBinding(Object paramObject, View paramView, int paramInt)
  {
    super(paramObject, paramView, paramInt);
  }
  
  public abstract void setTitle(String paramString);
}
