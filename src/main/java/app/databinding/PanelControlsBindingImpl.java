/*
 * Keeps the mini player panel in step with one audio item. Each setter stores a value, sets a
 * dirty bit and requests a rebind, and executeBindings later reads the bits to update only the
 * affected views. The first pass carries the full-rebind bit, which also attaches the three click
 * listeners. Clicks return through _internalCallbackOnClick with a source id and go to whatever
 * SettingsCallback is stored at that moment.
 */
package app.databinding;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotro.data.model.Audio;
import com.quavotro.helper.BindingAdapters;

import io.quavotro.R;

import app.main.generated.callback.ClickCallback;
import app.ui.callbacks.SettingsCallback;

/**
 * Binds the cover, title, artist and active state of one audio item, and routes the three buttons
 * to a SettingsCallback.
 */
public class PanelControlsBindingImpl extends PanelControlsBinding implements ClickCallback.ClickCallbackHandler {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, the constructor's casts place the views in slots 0 root layout, 1 cover,
        // 2 title, 3 artist, 4 next, 5 play/pause and 6 previous.
        sViewsWithIds = null;
    }
    public final View.OnClickListener mCallback2;
    public final View.OnClickListener mCallback3;
    public final View.OnClickListener mCallback1;
    // dirty bits: 0x1 audio, 0x2 active, 0x4 playbackControls, 0x8 full rebind including listeners
    public long mDirtyFlags = -1L;

    public PanelControlsBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public PanelControlsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SimpleDraweeView) bindings[1]
            , (ImageView) bindings[4]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        // Clears the plain tags on the seven views; setRootTag then attaches this binding to the
        // root.
        this.mCover.setTag(null);
        this.mButtonNext.setTag(null);
        this.mButtonPlayPause.setTag(null);
        this.mButtonPrevious.setTag(null);
        this.mRoot.setTag(null);
        this.mArtist.setTag(null);
        this.mTitle.setTag(null);
        setRootTag(root);
        // sourceIds are 1 next, 2 play/pause and 3 previous button, the same numbers the switch
        // in _internalCallbackOnClick uses.
        mCallback2 = new ClickCallback(this, 2);
        mCallback3 = new ClickCallback(this, 3);
        mCallback1 = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every bit with 0x8, which each mask tested in executeBindings contains,
                // so one pass redraws all views and reattaches the listeners.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Same variable ids as the player binding: 13 audio, 10 active, 2 playbackControls. Other
        // ids return false.
        if (13 == variableId) {
            setAudio((Audio) variable);
        }
        else if (10 == variableId) {
            setActive((java.lang.Boolean) variable);
        }
        else if (2 == variableId) {
            setPlaybackControls((SettingsCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPlaybackControls(@Nullable SettingsCallback PlaybackControls) {
        this.mPlaybackControls = PlaybackControls;
        synchronized(this) {
            // No branch of executeBindings acts on 0x4 alone; the click handler reads
            // mPlaybackControls at click time, so a new callback takes effect with no view change.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setActive(@Nullable java.lang.Boolean Active) {
        this.mActive = Active;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setAudio(@Nullable Audio Audio) {
        this.mAudio = Audio;
        synchronized(this) {
            // Bits are ORed so that several setters called before the next pass all take effect in
            // that pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Worked example: setAudio(x) then setActive(true) before a pass leaves 0x3; 0x3 & 0x9 is 0x1,
     * so the cover and texts rebind; 0x3 & 0xa is 0x2, so activation is set; 0x8 is clear, so the
     * listeners are left alone.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing the flags in one locked step means a setter running while views
            // update sets a fresh bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Audio audio = mAudio;
        boolean activeBoolean = false;
        java.lang.Boolean active = mActive;
        java.lang.String audioArtist = null;
        java.lang.String audioTitle = null;
        Uri audioCoverUri = null;
        Bitmap audioCover = null;

        // 0x9 is audio or full rebind. With a null audio the four values stay null, so both texts
        // get null and bindImage gets null for the URI and the bitmap.
        if ((dirtyFlags & 0x9L) != 0) {
                if (audio != null) {
                    audioTitle = audio.getTitle();
                    audioCoverUri = audio.getCoverUri();
                    audioCover = audio.getCover();
                    audioArtist = audio.getArtist();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
                activeBoolean = ViewDataBinding.safeUnbox(active);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            SimpleDraweeView cover = this.mCover;
            // The size comes from the panel_controls_image_size resource and is read again on each
            // pass; both shadow drawables are resolved from the cover's context before the call.
            BindingAdapters.bindImage(cover, cover.getResources().getInteger(R.integer.panel_controls_image_size), 5.0F,
                    audioCoverUri, audioCover,
                    AppCompatResources.getDrawable(this.mCover.getContext(), R.drawable.shadow_cover_panel_control),
                    AppCompatResources.getDrawable(this.mCover.getContext(), R.drawable.shadow_cover_default_panel_control));
            TextViewBindingAdapter.setText(this.mArtist, audioArtist);
            TextViewBindingAdapter.setText(this.mTitle, audioTitle);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on a full rebind because the listener objects never change; the
            // callback they reach is looked up when clicked.
            this.mButtonNext.setOnClickListener(mCallback1);
            this.mButtonPlayPause.setOnClickListener(mCallback2);
            this.mButtonPrevious.setOnClickListener(mCallback3);
        }
        // 0xa is active or full rebind. A null active value unboxes to false, so the button shows as
        // not activated. setActivated needs API 11.
        if ((dirtyFlags & 0xaL) != 0 && getBuildSdkInt() >= 11) {
            this.mButtonPlayPause.setActivated(activeBoolean);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        SettingsCallback playbackControls = mPlaybackControls;
            boolean viewStateNotNull = false;

        // Each case checks for a null callback first, so clicks before setPlaybackControls, or
        // after it is given null, do nothing; an id outside 1 to 3 matches no case.
        switch(sourceId) {
            case 3: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onPreviousClick();
                }
                break;
            }
            case 1: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onNextClick();
                }
                break;
            }
            case 2: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onPlayPauseClick();
                }
                break;
            }
        }
    }
}
