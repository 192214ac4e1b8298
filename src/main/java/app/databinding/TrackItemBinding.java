/*
 * Binds one track row from four independent variables: an Audio for the cover and texts, a
 * selected flag for the cover, an AppInfo for the app icon and name, and an active flag for
 * colours, the title typeface and activated states. Each setter sets its own bit in the shared
 * mDirtyFlags and requests a rebind. executeBindings takes a snapshot of those bits and tests each
 * group with its own mask, so changing one variable touches only its dependent views.
 * invalidateAll sets a bit that every mask includes, forcing a full bind.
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

import app.player.AppInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.Audio;
import com.quavotro.helper.BindingAdapters;

import io.quavotro.R;

public class TrackItemBinding extends TrackBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Starting at -1L makes hasPendingBindings true until the first bind; the constructor's
     * invalidateAll then sets the value to 0x10.
     */
    public long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    public final ImageView appIcon;
    public final TextView appNameView;

    public TrackItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 8 gives an eight-slot array; the second constructor reads slots 0 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public void setInfo(AppInfo info) {
        this.mInfo = info;
        synchronized (this) {
            // Bits by owner: audio 0x1, selected 0x2, info 0x4, active 0x8; invalidateAll uses
            // 0x10.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setActive(Boolean active) {
        this.mActive = active;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setSelected(Boolean selected) {
        this.mSelected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setAudio(Audio audio) {
        this.mAudio = audio;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Each setter reports a different property id: info 1, active 3, selected 10, audio 13.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Audio audio = this.mAudio;
        Boolean selected = this.mSelected;
        AppInfo info = this.mInfo;
        Boolean active = this.mActive;

        String audioDurationText;
        String audioTitle;
        String audioArtist;
        Uri audioUri;
        // Mask 0x11 is the audio bit or the full-rebind bit. A null Audio leaves all four values
        // null, so the row's texts are cleared and the cover gets a null URI.
        if ((dirtyFlags & 0x11L) != 0L && audio != null) {
            audioDurationText = audio.getDurationText();
            audioTitle = audio.getTitle();
            audioUri = audio.getCoverUri();
            audioArtist = audio.getArtist();
        } else {
            audioArtist = null;
            audioDurationText = null;
            audioTitle = null;
            audioUri = null;
        }

        // Mask 0x12 is the selected bit or the full-rebind bit; safeUnbox turns a null flag into
        // false.
        boolean selectedValue = (dirtyFlags & 0x12L) != 0L ? ViewDataBinding.safeUnbox(selected) : false;

        long infoDirty = dirtyFlags & 0x14L;
        Bitmap infoIcon;
        String infoName;
        int appIconVisibility;
        int appLayoutVisibility;
        if (infoDirty != 0L) {
            if (info != null) {
                infoName = info.getName();
                infoIcon = info.getIcon();
            } else {
                infoIcon = null;
                infoName = null;
            }
            // Null checks decide visibility. For example, an AppInfo with a name but no icon gives
            // appIcon GONE and appLayout VISIBLE.
            boolean infoNameNull = infoName == null;
            boolean infoIconNull = infoIcon == null;
            if (infoDirty != 0L) {
                dirtyFlags |= infoNameNull ? 0x40L : 0x20L;
            }
            if ((dirtyFlags & 0x14L) != 0L) {
                dirtyFlags |= infoIconNull ? 0x1000L : 0x800L;
            }
            // The two parts hide independently: a null icon hides appIcon, and a null name
            // hides appLayout.
            appIconVisibility = infoIconNull ? View.GONE : View.VISIBLE;
            appLayoutVisibility = infoNameNull ? View.GONE : View.VISIBLE;
        } else {
            infoIcon = null;
            infoName = null;
            appIconVisibility = 0;
            appLayoutVisibility = 0;
        }

        long activeDirty = dirtyFlags & 0x18L;
        String titleTypeface;
        int artistColor;
        int durationColor;
        boolean activeValue;
        if (activeDirty != 0L) {
            // A null active flag counts as inactive.
            activeValue = ViewDataBinding.safeUnbox(active);
            if (activeDirty != 0L) {
                if (activeValue) {
                    dirtyFlags |= 0x100L | 0x400L | 0x4000L;
                } else {
                    dirtyFlags |= 0x80L | 0x200L | 0x2000L;
                }
            }
            // Only active rows use the medium sans-serif face for the title.
            titleTypeface = activeValue ? "sans-serif-medium" : "";
            TextView artistView = this.artistView;
            // Colours are resolved against each view, and durationView uses the same two artist
            // colour resources as artistView, so both lines always switch together.
            artistColor = activeValue ? ViewDataBinding.getColorFromResource(artistView, R.color.track_list_text_artist_active)
                    : ViewDataBinding.getColorFromResource(artistView, R.color.track_list_text_artist);
            durationColor = activeValue ? ViewDataBinding.getColorFromResource(this.durationView, R.color.track_list_text_artist_active)
                    : ViewDataBinding.getColorFromResource(this.durationView, R.color.track_list_text_artist);
        } else {
            // These placeholders are never applied, because the view updates below use the same
            // 0x18 test.
            titleTypeface = null;
            activeValue = false;
            durationColor = 0;
            artistColor = 0;
        }

        if ((dirtyFlags & 0x18L) != 0L) {
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                // setActivated exists only from API 11, so on older builds the text colours and
                // typeface still change but no activated state is set.
                this.cover.setActivated(activeValue);
                this.rootLayout.setActivated(activeValue);
                this.appLayout.setActivated(activeValue);
            }
            this.artistView.setTextColor(artistColor);
            this.durationView.setTextColor(durationColor);
            // The typeface is set only inside this block, where it is always "sans-serif-medium"
            // or an empty string, never null.
            BindingAdapters.bindTypeface(this.titleView, titleTypeface);
        }
        // The cover's selected state follows the selected variable, separately from its activated
        // state, which follows active. For example, setSelected(true) alone gives flags 0x2 and
        // runs only this block.
        if ((dirtyFlags & 0x12L) != 0L) {
            this.cover.setSelected(selectedValue);
        }
        if ((dirtyFlags & 0x11L) != 0L) {
            SimpleDraweeView cover = this.cover;
            // Unlike the history row, no bitmap is passed: the cover comes only from the Audio's
            // URI, sized by a separate integer resource.
            BindingAdapters.bindImage(cover, cover.getResources().getInteger(R.integer.adapter_track_list_image_size), 7.5F,
                    audioUri, null,
                    AppCompatResources.getDrawable(this.cover.getContext(), R.drawable.shadow_cover_track_list),
                    AppCompatResources.getDrawable(this.cover.getContext(), R.drawable.shadow_cover_default_track_list));
            TextViewBindingAdapter.setText(this.artistView, audioArtist);
            TextViewBindingAdapter.setText(this.durationView, audioDurationText);
            TextViewBindingAdapter.setText(this.titleView, audioTitle);
        }
        if ((dirtyFlags & 0x14L) != 0L) {
            // Visibility is set before pasteBitmap, so a null icon is hidden and then handed the
            // null bitmap.
            this.appIcon.setVisibility(appIconVisibility);
            BindingAdapters.pasteBitmap(this.appIcon, infoIcon);
            TextViewBindingAdapter.setText(this.appNameView, infoName);
            this.appLayout.setVisibility(appLayoutVisibility);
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
                // This is an assignment, not an OR: 0x10 replaces pending bits and still falls
                // inside every mask, so nothing is skipped.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public TrackItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot numbers differ from the parameter order: cover is 1, artistView 4, durationView
        // 2, appLayout 5 and titleView 3. Slots 0, 6 and 7 fill this class's rootLayout, appIcon
        // and appNameView.
        super(bindingComponent, root, 0, (SimpleDraweeView) bindings[1], (TextView) bindings[4], (TextView) bindings[2],
                (LinearLayout) bindings[5], (TextView) bindings[3]);
        this.cover.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        appIcon = (ImageView) bindings[6];
        appIcon.setTag(null);
        appNameView = (TextView) bindings[7];
        appNameView.setTag(null);
        this.artistView.setTag(null);
        this.durationView.setTag(null);
        this.appLayout.setTag(null);
        this.titleView.setTag(null);
        // setRootTag attaches the binding to its root view, and invalidateAll queues the first
        // full bind.
        setRootTag(root);
        invalidateAll();
    }
}
