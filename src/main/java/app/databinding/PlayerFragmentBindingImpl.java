/*
 * Binds the player screen: it holds audio, active and playbackControls, updates its own play/pause
 * button and duration text, and forwards all three values to an included panel_controls binding.
 * Setters mark dirty bits and request a rebind. executeBindings turns the bits into view updates
 * and setter calls on the panel, then runs the panel's own pass in the same step through
 * executeBindingsOn. invalidateAll and hasPendingBindings both reach into the panel, so the two
 * are refreshed and checked as one. Five click listeners route screen buttons to the stored
 * SettingsCallback.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quavotro.data.model.Audio;
import com.quavotro.views.ContentLoadingProgressBar;
import com.quavotro.views.bubble.LyricsView;

import app.main.generated.callback.ClickCallback;
import app.ui.callbacks.SettingsCallback;
import io.quavotro.R;

public class PlayerFragmentBindingImpl extends PlayerBindingBase implements ClickCallback.ClickCallbackHandler {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Registers panel_controls as included in the view at slot 0, with its binding stored at
        // slot 7 of a 24-slot array; slots 1 to 6 are the views this binding writes to and 8 to 23
        // are found by id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(24);
        sIncludes.setIncludes(0, 
            new String[] {"panel_controls"},
            new int[] {7},
            new int[] {R.layout.panel_controls});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewBackground, 8);
        sViewsWithIds.put(R.id.header, 9);
        sViewsWithIds.put(R.id.buttonCollapsed, 10);
        sViewsWithIds.put(R.id.editQuery, 11);
        sViewsWithIds.put(R.id.buttonSearch, 12);
        sViewsWithIds.put(R.id.adsContainer, 13);
        sViewsWithIds.put(R.id.panelButtons, 14);
        sViewsWithIds.put(R.id.background, 15);
        sViewsWithIds.put(R.id.spaceLoop, 16);
        sViewsWithIds.put(R.id.imageLoop, 17);
        sViewsWithIds.put(R.id.imageShuffle, 18);
        sViewsWithIds.put(R.id.spaceShuffle, 19);
        sViewsWithIds.put(R.id.textTime, 20);
        sViewsWithIds.put(R.id.seekbar, 21);
        sViewsWithIds.put(R.id.lyricsView, 22);
        sViewsWithIds.put(R.id.progressCircleLoading, 23);
    }
    /**
     * Filled from slot 7 by the mapping step rather than created here.
     */
    @NonNull
    public final PanelControlsBinding mPanelControls;
    /**
     * Shows the duration text of the current audio, and gets null text when audio is null.
     */
    @NonNull
    public final TextView mboundView6;
    public final View.OnClickListener mCallback5;
    public final View.OnClickListener mCallback3;
    public final View.OnClickListener mCallback1;
    public final View.OnClickListener mCallback4;
    public final View.OnClickListener mCallback2;
    // dirty bits: 0x1 audio, 0x2 active, 0x4 playbackControls, 0x8 full rebind including listeners
    public long mDirtyFlags = -1L;

    public PlayerFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    public PlayerFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[13]
            , (View) bindings[15]
            , (ImageView) bindings[10]
            , (View) bindings[1]
            , (ImageView) bindings[12]
            , (View) bindings[5]
            , (EditText) bindings[11]
            , (LinearLayout) bindings[9]
            , (ImageView) bindings[17]
            , (ImageView) bindings[4]
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            , (ImageView) bindings[18]
            , (LyricsView) bindings[22]
            , (ConstraintLayout) bindings[14]
            , (ContentLoadingProgressBar) bindings[23]
            , (ConstraintLayout) bindings[0]
            , (SeekBar) bindings[21]
            , (Space) bindings[16]
            , (Space) bindings[19]
            , (TextView) bindings[20]
            , (View) bindings[8]
            );
        this.buttonLoop.setTag(null);
        this.buttonShuffle.setTag(null);
        this.imageNext.setTag(null);
        this.imagePlayPause.setTag(null);
        this.imagePrevious.setTag(null);
        this.mPanelControls = (PanelControlsBinding) bindings[7];
        // Done before invalidateAll, so the panel is already linked when the first pass runs it.
        setContainedBinding(this.mPanelControls);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Click sourceIds are 1 loop, 2 previous, 3 play/pause, 4 next and 5 shuffle. Each number
        // must match a case in _internalCallbackOnClick.
        mCallback5 = new ClickCallback(this, 5);
        mCallback3 = new ClickCallback(this, 3);
        mCallback1 = new ClickCallback(this, 1);
        mCallback4 = new ClickCallback(this, 4);
        mCallback2 = new ClickCallback(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets to 0x8 only, dropping any set bits; because every mask executeBindings
                // tests contains 0x8, the next pass pushes all three values to the panel and
                // reattaches the five listeners.
                mDirtyFlags = 8L;
        }
        // Invalidates the panel as well, so its pass run by executeBindingsOn also redraws
        // everything.
        mPanelControls.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock since the panel keeps its own flags; the binding counts as
        // pending if either one has dirty bits.
        if (mPanelControls.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 13, 10 and 2 are audio, active and playbackControls. Any other id is left unset and
        // returns false.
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
    public void setAudio(@Nullable Audio Audio) {
        this.mAudio = Audio;
        synchronized(this) {
            // ORing keeps bits from earlier setters, so setAudio followed by setActive before a
            // pass gives 0x3 and both updates happen.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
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
    public void setPlaybackControls(@Nullable SettingsCallback PlaybackControls) {
        this.mPlaybackControls = PlaybackControls;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared together under the lock, so a setter running during the
            // view updates marks a new bit for the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String audioDurationText = null;
        Audio audio = mAudio;
        boolean activeBoolean = false;
        java.lang.Boolean active = mActive;
        SettingsCallback playbackControls = mPlaybackControls;

        // 0x9 is audio or full rebind; a null audio leaves the duration text null.
        if ((dirtyFlags & 0x9L) != 0) {
                if (audio != null) {
                    audioDurationText = audio.getDurationText();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
                activeBoolean = ViewDataBinding.safeUnbox(active);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Listeners are attached only on a full rebind; which callback runs is decided at
            // click time from mPlaybackControls.
            this.buttonLoop.setOnClickListener(mCallback1);
            this.buttonShuffle.setOnClickListener(mCallback5);
            this.imageNext.setOnClickListener(mCallback4);
            this.imagePlayPause.setOnClickListener(mCallback3);
            this.imagePrevious.setOnClickListener(mCallback2);
        }
        // Worked example: setActive(true) alone leaves 0x2, so only this branch and the final
        // panel pass do work: the play/pause image is activated, the panel's setActive(true) sets
        // its own 0x2 bit, and executeBindingsOn applies it to the panel's play/pause button.
        if ((dirtyFlags & 0xaL) != 0) {
            if (getBuildSdkInt() >= 11) {
                this.imagePlayPause.setActivated(activeBoolean);
            }
            // The panel gets the raw Boolean as its active value, null included.
            this.mPanelControls.setActive(active);
        }
        // 0xc is playbackControls or full rebind.
        if ((dirtyFlags & 0xcL) != 0) {
            // The panel stores the same callback, so its next, play/pause and previous buttons
            // reach the same SettingsCallback as the buttons here.
            this.mPanelControls.setPlaybackControls(playbackControls);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // This sets the panel's audio bit, so its cover, title and artist rebind in the
            // executeBindingsOn call that follows.
            this.mPanelControls.setAudio(audio);
            TextViewBindingAdapter.setText(this.mboundView6, audioDurationText);
        }
        // Runs last so the panel sees every value set above in this same pass, rather than in a
        // later pass of its own.
        executeBindingsOn(mPanelControls);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        SettingsCallback playbackControls = mPlaybackControls;
            boolean viewStateNotNull = false;

        // A null callback turns every case into a no-op, so clicks before setPlaybackControls are
        // dropped; an id outside 1 to 5 matches no case and does nothing.
        switch(sourceId) {
            case 5: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onShuffleClick();
                }
                break;
            }
            case 3: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onPlayPauseClick();
                }
                break;
            }
            case 1: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onLoopClick();
                }
                break;
            }
            case 4: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onNextClick();
                }
                break;
            }
            case 2: {
                viewStateNotNull = playbackControls != null;
                if (viewStateNotNull) {
                    playbackControls.onPreviousClick();
                }
                break;
            }
        }
    }
}
