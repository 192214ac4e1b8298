/*
 * Maps a layout resource id to a new binding object for a view that has already been inflated.
 * getDataBinder compares the id against thirteen layouts in one if/else chain. The first id that
 * matches builds its binding class from the given component and root view. The method holds no
 * state, so each call returns a fresh binding.
 */
package androidx.databinding;

import android.view.View;

import app.databinding.EmptyListBindingImpl;
import app.databinding.FolderBindingImpl;
import app.databinding.HistoryItemBindingImpl;
import app.databinding.ListContainerBindingImpl;
import app.databinding.MainBindingImpl;
import app.databinding.PanelControlsBindingImpl;
import app.databinding.PermissionBindingImpl;
import app.databinding.PlayerFragmentBindingImpl;
import app.databinding.PlaylistHeaderBinding;
import app.databinding.PurchaseBindingImpl;
import app.databinding.RecyclerBinding;
import app.databinding.TitleBindingImpl;
import app.databinding.TrackItemBinding;

import io.quavotro.R;

/**
 * The app's layout-to-binding map, which the data binding build generates: each binding layout id
 * gives the binding class made for it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Called with the root view of an inflated binding layout. Each branch handles exactly one
     * layout id, so a layout missing from this chain cannot be bound through this mapper.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The ids are plain int resource constants compared with ==. The first equal branch wins,
        // and every branch returns at once.
        if (layoutId == R.layout.activity_main) {
            return new MainBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_permission) {
            return new PermissionBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_purchase) {
            return new PurchaseBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_playback) {
            return new PlayerFragmentBindingImpl(component, view);
        } else if (layoutId == R.layout.panel_controls) {
            return new PanelControlsBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_list) {
            return new RecyclerBinding(component, view);
        } else if (layoutId == R.layout.fragment_queue) {
            return new ListContainerBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_search) {
            return new EmptyListBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_folder) {
            return new PlaylistHeaderBinding(component, view);
        } else if (layoutId == R.layout.adapter_history) {
            return new HistoryItemBindingImpl(component, view);
        } else if (layoutId == R.layout.adapter_header) {
            return new TitleBindingImpl(component, view);
        } else if (layoutId == R.layout.adapter_track_list) {
            return new TrackItemBinding(component, view);
        } else if (layoutId == R.layout.adapter_folder_item) {
            return new FolderBindingImpl(component, view);
        }
        // An id outside the chain yields null rather than an exception, so a caller has to check
        // the result before using it.
        return null;
    }
}
