/*
 * Base type for a layout holding a RecyclerView and a TextView; a subclass passes both views in
 * through the constructor, and they stay fixed for the life of the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EmptyListBinding extends ViewDataBinding {
  public final RecyclerView mRecyclerView;
  public final TextView mTextNotFound;

  public EmptyListBinding(Object _bindingComponent, View _root, int _localFieldCount
      , RecyclerView recyclerView
      , TextView textNotFound
      ) {
    super(_bindingComponent, _root, _localFieldCount);
      this.mRecyclerView = recyclerView;
      this.mTextNotFound = textNotFound;
  }

}
