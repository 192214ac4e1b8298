/*
 * Declares a binding that holds one String title and leaves setTitle, and how the title reaches a
 * view, to a subclass.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class TitleBinding
  extends ViewDataBinding
{
  public String mTitle;
  
  public TitleBinding(Object _bindingComponent, View _root, int _localFieldCount)
  {
    super(_bindingComponent, _root, _localFieldCount);
  }
  
  public abstract void setTitle(String title);
}
