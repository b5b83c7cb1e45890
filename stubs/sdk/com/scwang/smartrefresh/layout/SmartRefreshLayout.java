// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served here): a layout
// around one content view. Pulling the content down past the header height while it is at its top
// calls the refresh listener; pulling it up past the footer height while it is at its bottom calls
// the load-more listener. finishRefresh/finishLoadMore put the content back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private View mContent;
    private int[] mPrimaryColors;
    private final int mExtent;
    private final int mTouchSlop;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mRefreshing;
    private boolean mLoading;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private float mDownY;
    private int mDragDirection; // 1 pulling down, -1 pulling up, 0 not dragging
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExtent = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null && sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(mHeader.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, mExtent, Gravity.TOP));
        }
        if (mFooter == null && sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            addView(mFooter.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, mExtent, Gravity.BOTTOM));
        }
        colour(mHeader);
        colour(mFooter);
        moveTo(0);
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        mPrimaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            mPrimaryColors[i] = getContext().getResources().getColor(primaryColorId[i]);
        }
        colour(mHeader);
        colour(mFooter);
        return this;
    }

    private void colour(RefreshInternal part) {
        if (part == null || mPrimaryColors == null || mPrimaryColors.length == 0) return;
        part.getView().setBackgroundColor(mPrimaryColors[0]);
        if (mPrimaryColors.length > 1 && part.getView() instanceof TextView) {
            ((TextView) part.getView()).setTextColor(mPrimaryColors[1]);
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** As in the library, setting the listener turns load-more on unless it was set by hand. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
    }

    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        moveTo(0);
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        mLoading = false;
        moveTo(0);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragDirection == 0) {
            startsDrag(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - mDownY) / 2;
                moveTo(mDragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    /** True once a move goes past the touch slop in a direction the content cannot scroll. */
    private boolean startsDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing || mLoading || mContent == null) return false;
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
                    mDragDirection = 1;
                } else if (dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1)) {
                    mDragDirection = -1;
                } else {
                    return false;
                }
                mDownY = ev.getY();
                return true;
            default:
                return false;
        }
    }

    private void release() {
        int direction = mDragDirection;
        mDragDirection = 0;
        if (direction > 0 && mOffset >= mExtent && mRefreshListener != null) {
            mRefreshing = true;
            moveTo(mExtent);
            mRefreshListener.onRefresh(this);
        } else if (direction < 0 && -mOffset >= mExtent && mLoadMoreListener != null) {
            mLoading = true;
            moveTo(-mExtent);
            mLoadMoreListener.onLoadMore(this);
        } else {
            moveTo(0);
        }
    }

    private void moveTo(float offset) {
        mOffset = offset;
        if (mContent != null) mContent.setTranslationY(offset);
        int state = mRefreshing || mLoading ? RefreshInternal.STATE_WORKING
                : Math.abs(offset) >= mExtent ? RefreshInternal.STATE_RELEASE : RefreshInternal.STATE_PULLING;
        if (mHeader != null) {
            mHeader.getView().setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            mHeader.getView().setTranslationY(Math.min(0, offset - mExtent));
            mHeader.onStateChanged(offset > 0 ? state : RefreshInternal.STATE_NONE);
        }
        if (mFooter != null) {
            mFooter.getView().setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            mFooter.getView().setTranslationY(Math.max(0, offset + mExtent));
            mFooter.onStateChanged(offset < 0 ? state : RefreshInternal.STATE_NONE);
        }
    }
}
