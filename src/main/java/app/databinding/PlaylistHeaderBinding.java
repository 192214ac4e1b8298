/*
 * Binds a Folder and an active flag to the playlist header. The Folder's path fills titleView, and
 * folderIcon is marked activated when the folder has a parent; the active flag drives
 * buttonSaveFolder. Each setter sets its own bit in mDirtyFlags, and invalidateAll sets a third
 * bit. executeBindings then uses masks so that changing one variable updates only the views that
 * depend on it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.player.Folder;

import io.quavotro.R;

public class PlaylistHeaderBinding extends PlaylistBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The two views found by id rather than by tag land in slots 4 and 5, which the second
     * constructor reads as headerLayout and recyclerView.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    public long mDirtyFlags = -1L;
    public final LinearLayout rootLayout;
    public final ImageView folderIcon;
    public final TextView titleView;

    static {
        sViewsWithIds.put(R.id.header, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
    }

    public PlaylistHeaderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public void setPlaylistHeader(Folder playlistHeader) {
        this.mPlaylistHeader = playlistHeader;
        synchronized (this) {
            // The header owns bit 0x1 and reports property id 4.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setActive(Boolean active) {
        this.mActive = active;
        synchronized (this) {
            // The active flag owns bit 0x2 and reports property id 8.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Folder playlistHeader = this.mPlaylistHeader;
        Boolean active = this.mActive;

        String playlistHeaderPath = null;
        Object playlistHeaderParent = null;
        boolean activeValue = false;
        // Mask 0x5 is the header bit or the invalidateAll bit 0x4. For example, after only
        // setActive the flags are 0x2, and 0x2 & 0x5 = 0, so the title and folder icon are left
        // untouched.
        long headerDirty = dirtyFlags & 0x5L;
        boolean hasParent;

        if (headerDirty != 0L) {
            if (playlistHeader != null) {
                playlistHeaderParent = playlistHeader.getParent();
                playlistHeaderPath = playlistHeader.getPath();
            }
            // A null Folder leaves both the parent and the path null, so hasParent is false and
            // the title is cleared.
            hasParent = playlistHeaderParent != null;
        } else {
            hasParent = false;
        }
        // Mask 0x6 is the active bit or the invalidateAll bit, so a full rebind refreshes the
        // button too.
        long activeDirty = dirtyFlags & 0x6L;
        if (activeDirty != 0L) {
            // safeUnbox turns a null active flag into false.
            activeValue = ViewDataBinding.safeUnbox(active);
        }

        // buttonSaveFolder follows the active state, while folderIcon follows whether the folder
        // has a parent.
        if (activeDirty != 0L && ViewDataBinding.getBuildSdkInt() >= 11) {
            this.buttonSaveFolder.setActivated(activeValue);
        }
        if (headerDirty != 0L) {
            // setActivated exists only from API 11, so on older builds both activated states are
            // skipped while the title is still set.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.folderIcon.setActivated(hasParent);
            }
            TextViewBindingAdapter.setText(this.titleView, playlistHeaderPath);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigning 0x4 replaces any pending bits, and 0x4 already falls inside both
                // masks.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public PlaylistHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is the tagged save button, and slots 4 and 5 come from the id map; slots 0 to 2
        // are this class's own views.
        super(bindingComponent, root, 0, (ImageView) bindings[3], (LinearLayout) bindings[4], (RecyclerView) bindings[5]);
        this.buttonSaveFolder.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        folderIcon = (ImageView) bindings[1];
        folderIcon.setTag(null);
        titleView = (TextView) bindings[2];
        titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
