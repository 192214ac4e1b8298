// Stands in for the androidx.databinding runtime (not served): the map from a layout id to the
// binding class made for it. The app's generated DataBinderMapperImpl fills it.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
