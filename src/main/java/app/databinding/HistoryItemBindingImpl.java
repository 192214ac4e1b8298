/*
 * Binds one HistoryItem to a history row: a cover image, title, artist, duration, and a provider
 * icon and name. setItem stores the item and sets bit 0x1, invalidateAll sets bit 0x2, and both
 * request a rebind. executeBindings later takes a snapshot of the shared mDirtyFlags and clears it
 * under the object lock, reads each field of the item once, and pushes the values to the views.
 * Artist, duration, provider name and provider icon are optional: when one is null its view is set
 * to GONE rather than left showing empty content.
 */
package app.databinding;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.Audio;
import com.quavotro.data.model.HistoryItem;
import com.quavotro.helper.BindingAdapters;

import io.quavotro.R;

public class HistoryItemBindingImpl extends HistoryItemBinding  {

    /**
     * There are no included layouts and no views found by id, so mapBindings fills the slots only
     * from views tagged in the layout.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Starting at -1L sets every bit, so hasPendingBindings reports true from creation; the
     * constructor's invalidateAll then replaces this value with 0x2.
     */
    public long mDirtyFlags = -1L;
    /**
     * These three views exist only in this class and are filled from slots 0, 6 and 7 of the
     * bindings array.
     */
    public final ConstraintLayout rootLayout;
    public final ImageView providerIcon;
    public final TextView providerNameText;

    public HistoryItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 8 makes mapBindings return an eight-slot array, which the second constructor reads
        // by index 0 through 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public void setItem(HistoryItem item) {
        this.mItem = item;
        synchronized (this) {
            // The bit is set under the lock, so the snapshot-and-clear in executeBindings picks it
            // up exactly once.
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged(9) reports property id 9 to observers, and requestRebind schedules
        // executeBindings instead of binding right away.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags in one locked step means that a setter running while
            // the views are updated sets fresh bits for the next pass instead of having them
            // wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        HistoryItem item = this.mItem;
        // The mask 0x3 covers both the setItem bit and the invalidateAll bit. For example, after
        // setItem the flags are 0x1, and 0x1 & 0x3 = 1, so every view is rebound; there is no
        // partial update.
        long itemDirty = dirtyFlags & 0x3L;
        String itemTitle;
        int durationTextVisibility;
        Uri itemCoverUri;
        String itemArtist;
        int providerLayoutVisibility;
        String itemDurationText;
        Bitmap iconData;
        int artistTextVisibility;
        Bitmap itemCover;
        int providerIconVisibility;
        String itemProviderName;
        if (itemDirty != 0L) {
            Audio itemAudio;
            // A null item leaves every value null, which through the null checks below hides all
            // four optional views and clears the title.
            if (item != null) {
                iconData = item.getProviderIcon();
                itemTitle = item.getTitle();
                itemCoverUri = item.getCoverUri();
                itemArtist = item.getArtist();
                itemAudio = item.getAudio();
                itemProviderName = item.getProviderName();
                itemDurationText = item.getDurationText();
            } else {
                itemDurationText = null;
                iconData = null;
                itemTitle = null;
                itemCoverUri = null;
                itemArtist = null;
                itemAudio = null;
                itemProviderName = null;
            }

            boolean itemProviderIconNull = iconData == null;
            boolean itemArtistNull = itemArtist == null;
            boolean itemProviderNameNull = itemProviderName == null;
            boolean itemDurationTextNull = itemDurationText == null;

            if (itemDirty != 0L) {
                dirtyFlags |= itemProviderIconNull ? 0x80L : 0x40L;
            }
            if ((dirtyFlags & 0x3L) != 0L) {
                dirtyFlags |= itemArtistNull ? 0x200L : 0x100L;
            }
            if ((dirtyFlags & 0x3L) != 0L) {
                dirtyFlags |= itemProviderNameNull ? 0x20L : 0x10L;
            }
            if ((dirtyFlags & 0x3L) != 0L) {
                dirtyFlags |= itemDurationTextNull ? 0x8L : 0x4L;
            }

            // The cover bitmap comes from the item's Audio, not from the item itself; when there
            // is no Audio, only itemCoverUri is passed, with a null bitmap.
            itemCover = itemAudio != null ? itemAudio.getCover() : null;
            // Each optional view is GONE when its value is null and VISIBLE otherwise. For
            // example, a null artist with a provider name gives artistText GONE and providerLayout
            // VISIBLE.
            durationTextVisibility = itemDurationTextNull ? View.GONE : View.VISIBLE;
            providerLayoutVisibility = itemProviderNameNull ? View.GONE : View.VISIBLE;
            artistTextVisibility = itemArtistNull ? View.GONE : View.VISIBLE;
            providerIconVisibility = itemProviderIconNull ? View.GONE : View.VISIBLE;
        } else {
            // These defaults are never applied to views, because the view updates below test the
            // same 0x3 mask.
            iconData = null;
            itemCoverUri = null;
            itemTitle = null;
            itemArtist = null;
            itemDurationText = null;
            itemProviderName = null;
            itemCover = null;
            artistTextVisibility = 0;
            durationTextVisibility = 0;
            providerIconVisibility = 0;
            providerLayoutVisibility = 0;
        }

        // The image size is read from an integer resource through the view's own Resources. Two
        // drawables loaded from the view's context are passed together with the URI and the
        // bitmap, along with the fixed 7.5F argument.
        if ((dirtyFlags & 0x3L) != 0L) {
            SimpleDraweeView coverImage = this.coverImage;
            BindingAdapters.bindImage(coverImage, coverImage.getResources().getInteger(R.integer.adapter_history_image_size), 7.5F,
                    itemCoverUri, itemCover,
                    AppCompatResources.getDrawable(this.coverImage.getContext(), R.drawable.shadow_cover_track_list),
                    AppCompatResources.getDrawable(this.coverImage.getContext(), R.drawable.shadow_cover_default_track_list));
            // Visibility is set before pasteBitmap, so a null icon is first hidden and then handed
            // the null bitmap.
            this.providerIcon.setVisibility(providerIconVisibility);
            BindingAdapters.pasteBitmap(this.providerIcon, iconData);
            TextViewBindingAdapter.setText(this.providerNameText, itemProviderName);
            TextViewBindingAdapter.setText(this.durationText, itemDurationText);
            this.durationText.setVisibility(durationTextVisibility);
            TextViewBindingAdapter.setText(this.artistText, itemArtist);
            this.artistText.setVisibility(artistTextVisibility);
            this.providerLayout.setVisibility(providerLayoutVisibility);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This stays true while any bit remains, including the -1L starting value.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // This is an assignment, not an OR, so earlier bits are replaced; nothing is lost,
                // because 0x2 alone already triggers a full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public HistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 5 go to the superclass's views, and slots 0, 6 and 7 go to this class's own
        // fields.
        super(bindingComponent, root, 0, (SimpleDraweeView) bindings[1], (TextView) bindings[2], (TextView) bindings[4],
                (LinearLayout) bindings[5], (TextView) bindings[3]);
        // Each view's tag, which mapping used to find it, is cleared once the view is held in a
        // field.
        this.coverImage.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        providerIcon = (ImageView) bindings[6];
        providerIcon.setTag(null);
        providerNameText = (TextView) bindings[7];
        providerNameText.setTag(null);
        this.durationText.setTag(null);
        this.artistText.setTag(null);
        this.providerLayout.setTag(null);
        this.titleText.setTag(null);
        // setRootTag attaches this binding to the root view, and invalidateAll queues the first
        // full bind.
        setRootTag(root);
        invalidateAll();
    }
}
