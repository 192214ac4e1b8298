// A replacement with the API that the app's code calls (no served version has it): a layout with
// a main child and a sliding panel child that is dragged or moved from code between collapsed
// (only the panel height shows at the bottom) and expanded (the panel covers the layout). As the
// code expects, slide offset 0 means expanded and 1 collapsed.
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

/**
 * Unlike the library, this layout draws no shadow above the panel and no fading overlay on the
 * main child as the panel expands.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** Listener for the panel's slides and its resting states. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        /**
         * This layout has no anchor point and never calls this, while the library calls it when
         * the panel settles at its anchor.
         */
        void onPanelAnchored(View panel);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int MAX_SETTLE_DURATION_MS = 400;

    private int mPanelHeight;
    private int mSlideRange;
    /** 0 when expanded, 1 when collapsed. */
    private float mSlideOffset = 1f;
    private boolean mExpanded = false;
    private boolean mSlidingEnabled = true;
    private int mRightTouchOffset;
    private boolean mIgnoreRightTouchOnlyDownUp;
    private boolean mIgnoreTouchOnlyUpDown;
    private boolean mTouchableEverywhere;

    private View mScrollableView;
    private boolean mScrollableDragUp;
    private boolean mScrollableDragDown;

    private View mExcludedView;
    private boolean mExcluded;
    private View mDragView;
    private int mExcludedTop;
    private int mExcludedBottom;

    private PanelSlideListener mPanelSlideListener;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionY;
    private boolean mIsDragging;
    private boolean mIsUnableToDrag;
    private ValueAnimator mAnimator;
    private final Rect mTmpRect = new Rect();

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = context.getResources().getDisplayMetrics().density;
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    /** Touches that start within this many px of the right edge are not the panel's. */
    public void setRightTouchOffset(int offset) {
        mRightTouchOffset = offset;
    }

    /** With true, only taps within the right touch offset are left alone; drags there still move the panel. */
    public void setIgnoreRightTouchOnlyDownUp(boolean ignore) {
        mIgnoreRightTouchOnlyDownUp = ignore;
    }

    /** With true, the panel takes only moves that go mainly up or down. */
    public void setIgnoreTouchOnlyUpDown(boolean ignore) {
        mIgnoreTouchOnlyUpDown = ignore;
    }

    /** With true, a drag may start anywhere on the layout, not only on the panel. */
    public void setTouchableEverywhere(boolean touchable) {
        mTouchableEverywhere = touchable;
    }

    /**
     * A drag that starts on this scrolling view moves the panel only in the allowed directions, and
     * only once the view cannot scroll further that way.
     */
    public void setScrollableView(View view, boolean dragUp, boolean dragDown) {
        mScrollableView = view;
        mScrollableDragUp = dragUp;
        mScrollableDragDown = dragDown;
    }

    /**
     * While excluded, a drag that starts on the view (its area grown by top and bottom px) is left
     * to the view; the drag view, when given, is where drags may start.
     */
    public void setDragExcludedView(View view, boolean excluded, View dragView, int top, int bottom) {
        mExcludedView = view;
        mExcluded = excluded;
        mDragView = dragView;
        mExcludedTop = top;
        mExcludedBottom = bottom;
    }

    public boolean isPanelExpanded() {
        return mExpanded;
    }

    public boolean expandPanel() {
        return slideTo(0f);
    }

    public boolean collapsePanel() {
        return slideTo(1f);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean slideTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        View panel = getPanel();
        if (panel == null || mSlideRange <= 0 || !isLaidOut()) {
            // Applied by the next layout.
            mSlideOffset = target;
            mExpanded = target == 0f;
            requestLayout();
            return true;
        }
        if (mSlideOffset == target) {
            updateState();
            return true;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, target);
        animator.setDuration((long) (MAX_SETTLE_DURATION_MS * Math.abs(target - mSlideOffset)) + 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                if (!mCancelled) {
                    updateState();
                }
            }
        });
        mAnimator = animator;
        animator.start();
        return true;
    }

    private int getExpandedTop() {
        View panel = getPanel();
        return getHeight() - getPaddingBottom() - (panel != null ? panel.getMeasuredHeight() : 0);
    }

    private void setSlideOffset(float offset) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        offset = Math.max(0f, Math.min(1f, offset));
        int newTop = getExpandedTop() + Math.round(offset * mSlideRange);
        panel.offsetTopAndBottom(newTop - panel.getTop());
        if (mSlideOffset != offset) {
            mSlideOffset = offset;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(panel, offset);
            }
        }
    }

    private void updateState() {
        View panel = getPanel();
        if (mSlideOffset == 0f) {
            mExpanded = true;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelExpanded(panel);
            }
        } else if (mSlideOffset == 1f) {
            mExpanded = false;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        final int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        final int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = child.getLayoutParams();
            int height = i == 0 ? layoutHeight - mPanelHeight : layoutHeight;
            int childHeightSpec;
            if (i == 0 || lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, height), MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (i == 1) {
                mSlideRange = Math.max(0, child.getMeasuredHeight() - mPanelHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int childTop = i == 0 ? top : getExpandedTop() + Math.round(mSlideOffset * mSlideRange);
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private boolean isOverPanel(float x, float y) {
        View panel = getPanel();
        return panel != null && y >= panel.getTop() && y < getHeight() - getPaddingBottom()
                && x >= panel.getLeft() && x < panel.getRight();
    }

    private boolean isInRightArea(float x) {
        return mRightTouchOffset > 0 && x >= getWidth() - mRightTouchOffset;
    }

    private boolean isOverView(View view, float x, float y, int extraTop, int extraBottom) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] myLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(myLocation);
        int viewLeft = viewLocation[0] - myLocation[0];
        int viewTop = viewLocation[1] - myLocation[1];
        mTmpRect.set(viewLeft, viewTop - extraTop, viewLeft + view.getWidth(), viewTop + view.getHeight() + extraBottom);
        return mTmpRect.contains((int) x, (int) y);
    }

    private boolean canStartDragAt(float x, float y) {
        if (!isEnabled() || !mSlidingEnabled || mSlideRange <= 0) {
            return false;
        }
        if (!isOverPanel(x, y) && !mTouchableEverywhere) {
            return false;
        }
        if (isInRightArea(x) && !mIgnoreRightTouchOnlyDownUp) {
            return false;
        }
        if (mDragView != null && !isOverView(mDragView, x, y, 0, 0)) {
            return false;
        }
        return !(mExcluded && isOverView(mExcludedView, x, y, mExcludedTop, mExcludedBottom));
    }

    /** Whether a move of dx, dy from the start point may begin a drag of the panel. */
    private boolean canDrag(float dx, float dy) {
        final float adx = Math.abs(dx);
        final float ady = Math.abs(dy);
        if (ady <= mTouchSlop || (mIgnoreTouchOnlyUpDown && adx > ady)) {
            return false;
        }
        final boolean up = dy < 0;
        if (up ? mSlideOffset <= 0f : mSlideOffset >= 1f) {
            return false;
        }
        if (isOverView(mScrollableView, mInitialMotionX, mInitialMotionY, 0, 0)) {
            if (up) {
                return mScrollableDragUp && !mScrollableView.canScrollVertically(1);
            }
            return mScrollableDragDown && !mScrollableView.canScrollVertically(-1);
        }
        return true;
    }

    private void startDrag(float y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mIsDragging = true;
        mLastMotionY = y;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void resetTouch() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (!mSlidingEnabled) {
            resetTouch();
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetTouch();
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsUnableToDrag = !canStartDragAt(mInitialMotionX, mInitialMotionY);
                trackVelocity(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (mIsDragging) {
                    return true;
                }
                if (!mIsUnableToDrag && canDrag(ev.getX() - mInitialMotionX, ev.getY() - mInitialMotionY)) {
                    startDrag(ev.getY());
                    return true;
                }
                return false;
            default:
                resetTouch();
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return super.onTouchEvent(ev);
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetTouch();
                mInitialMotionX = x;
                mInitialMotionY = y;
                mIsUnableToDrag = !canStartDragAt(x, y);
                trackVelocity(ev);
                return isOverPanel(x, y) || !mIsUnableToDrag;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!mIsDragging) {
                    if (mIsUnableToDrag || !canDrag(x - mInitialMotionX, y - mInitialMotionY)) {
                        return true;
                    }
                    startDrag(y);
                }
                View panel = getPanel();
                if (panel != null && mSlideRange > 0) {
                    setSlideOffset(mSlideOffset + (y - mLastMotionY) / mSlideRange);
                }
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (mIsDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float yVelocity = mVelocityTracker.getYVelocity();
                    final float target;
                    if (yVelocity < -mMinFlingVelocity) {
                        target = 0f;
                    } else if (yVelocity > mMinFlingVelocity) {
                        target = 1f;
                    } else {
                        target = mSlideOffset < 0.5f ? 0f : 1f;
                    }
                    resetTouch();
                    slideTo(target);
                } else {
                    final float dx = x - mInitialMotionX;
                    final float dy = y - mInitialMotionY;
                    resetTouch();
                    // A tap on the panel outside the right touch offset toggles it.
                    if (dx * dx + dy * dy < mTouchSlop * mTouchSlop && isOverPanel(x, y) && !isInRightArea(x)
                            && mSlideRange > 0) {
                        playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        if (mExpanded) {
                            collapsePanel();
                        } else {
                            expandPanel();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    resetTouch();
                    slideTo(mSlideOffset < 0.5f ? 0f : 1f);
                } else {
                    resetTouch();
                }
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }
}
