/*
 * Base type for a layout holding a LinearLayout container and a RecyclerView; a subclass supplies
 * both views through the constructor, and the fields cannot be reassigned afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListContainerBinding extends ViewDataBinding {
  public final LinearLayout mContainer;
  public final RecyclerView mRecyclerView;

  public ListContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
      , LinearLayout container
      , RecyclerView recyclerView
      ) {
    super(_bindingComponent, _root, _localFieldCount);
      this.mContainer = container;
      this.mRecyclerView = recyclerView;
  }

}
