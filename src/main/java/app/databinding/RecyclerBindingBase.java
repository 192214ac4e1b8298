/*
 * Gives bindings of a RecyclerView-only layout a typed, final recyclerView field, and passes
 * everything else to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBindingBase extends ViewDataBinding {
  public final RecyclerView recyclerView;

  public RecyclerBindingBase(Object _bindingComponent, View _root,
                             int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
